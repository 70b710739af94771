// Replaces GPUImage's GPUImageContrastFilter: scales each colour channel's distance from mid grey by contrast.
package gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {

    private final float _contrast;

    public GPUImageContrastFilter(float contrast) {
        _contrast = contrast;
    }

    @Override
    protected void apply(float[] rgba) {
        for (int c = 0; c < 3; c++) {
            rgba[c] = (rgba[c] - 0.5f) * _contrast + 0.5f;
        }
    }
}

// Replaces GPUImage's GPUImageSaturationFilter: moves each colour from its grey (0) through itself (1) and beyond.
package gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {

    private final float _saturation;

    public GPUImageSaturationFilter(float saturation) {
        _saturation = saturation;
    }

    @Override
    protected void apply(float[] rgba) {
        float grey = luminance(rgba);
        for (int c = 0; c < 3; c++) {
            rgba[c] = mix(grey, rgba[c], _saturation);
        }
    }
}

// Replaces GPUImage's GPUImageBrightnessFilter: adds brightness (-1 to 1) to each colour channel.
package gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {

    private final float _brightness;

    public GPUImageBrightnessFilter(float brightness) {
        _brightness = brightness;
    }

    @Override
    protected void apply(float[] rgba) {
        for (int c = 0; c < 3; c++) {
            rgba[c] += _brightness;
        }
    }
}

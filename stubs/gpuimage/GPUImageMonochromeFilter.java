// Replaces GPUImage's GPUImageMonochromeFilter: overlays the colour's luminance with one tint colour, mixed in by intensity.
package gpuimage;

public class GPUImageMonochromeFilter extends GPUImageFilter {

    private final float _intensity;
    private final float[] _color;

    /**
     * color holds red, green, blue and alpha from 0 to 1.
     */
    public GPUImageMonochromeFilter(float intensity, float[] color) {
        _intensity = intensity;
        _color = color;
    }

    @Override
    protected void apply(float[] rgba) {
        float grey = luminance(rgba);
        for (int c = 0; c < 3; c++) {
            float tinted = grey < 0.5f
                    ? 2f * grey * _color[c]
                    : 1f - 2f * (1f - grey) * (1f - _color[c]);
            rgba[c] = mix(rgba[c], tinted, _intensity);
        }
    }
}

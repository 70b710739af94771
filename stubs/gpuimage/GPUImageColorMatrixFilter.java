// Replaces GPUImage's GPUImageColorMatrixFilter: each output channel is the colour dotted with four matrix entries, mixed in by intensity.
package gpuimage;

public class GPUImageColorMatrixFilter extends GPUImageFilter {

    private final float _intensity;
    private final float[] _matrix;

    /**
     * Entries 0-3 make red, 4-7 green, 8-11 blue and 12-15 alpha, each weighting red, green, blue
     * and alpha in turn.
     */
    public GPUImageColorMatrixFilter(float intensity, float[] colorMatrix) {
        _intensity = intensity;
        _matrix = colorMatrix;
    }

    @Override
    protected void apply(float[] rgba) {
        float[] result = new float[4];
        for (int out = 0; out < 4; out++) {
            for (int in = 0; in < 4; in++) {
                result[out] += rgba[in] * _matrix[out * 4 + in];
            }
        }
        for (int c = 0; c < 4; c++) {
            rgba[c] = mix(rgba[c], result[c], _intensity);
        }
    }
}

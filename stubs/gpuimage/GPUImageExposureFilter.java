// Replaces GPUImage's GPUImageExposureFilter: multiplies each colour channel by 2 to the power of exposure.
package gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {

    private final float _factor;

    public GPUImageExposureFilter(float exposure) {
        _factor = (float) Math.pow(2.0, exposure);
    }

    @Override
    protected void apply(float[] rgba) {
        for (int c = 0; c < 3; c++) {
            rgba[c] *= _factor;
        }
    }
}

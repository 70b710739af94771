// Replaces GPUImage's GPUImageGrayscaleFilter: turns each colour into its luminance grey.
package gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageSaturationFilter {

    public GPUImageGrayscaleFilter() {
        super(0f);
    }
}

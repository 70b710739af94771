// Replaces GPUImage's GPUImageSepiaFilter: a full-intensity colour matrix that gives brown tones.
package gpuimage;

public class GPUImageSepiaFilter extends GPUImageColorMatrixFilter {

    public GPUImageSepiaFilter() {
        super(1f, new float[] {
                0.393f, 0.769f, 0.189f, 0f,
                0.349f, 0.686f, 0.168f, 0f,
                0.272f, 0.534f, 0.131f, 0f,
                0f, 0f, 0f, 1f
        });
    }
}

// Replaces GPUImage's GPUImageFilter: the base of the CPU filters, turning each pixel's colour.
package gpuimage;

import android.graphics.Color;

public abstract class GPUImageFilter {

    /**
     * Turns one colour, given as red, green, blue and alpha from 0 to 1, in place.
     */
    protected abstract void apply(float[] rgba);

    void applyToPixels(int[] pixels) {
        float[] rgba = new float[4];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            rgba[0] = Color.red(pixel) / 255f;
            rgba[1] = Color.green(pixel) / 255f;
            rgba[2] = Color.blue(pixel) / 255f;
            rgba[3] = Color.alpha(pixel) / 255f;
            apply(rgba);
            pixels[i] = Color.argb(toByte(rgba[3]), toByte(rgba[0]), toByte(rgba[1]), toByte(rgba[2]));
        }
    }

    static float luminance(float[] rgba) {
        return 0.2125f * rgba[0] + 0.7154f * rgba[1] + 0.0721f * rgba[2];
    }

    static float mix(float from, float to, float amount) {
        return from + (to - from) * amount;
    }

    private static int toByte(float value) {
        return Math.round(Math.max(0f, Math.min(1f, value)) * 255f);
    }
}

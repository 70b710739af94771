// Replaces GPUImage's GPUImage: applies the set filter on the CPU, pixel by pixel, instead of on the GPU.
package gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private Bitmap _image;
    private GPUImageFilter _filter;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        _image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        _filter = filter;
    }

    /**
     * A new bitmap: the image with the filter applied; a plain copy when no filter is set. Null
     * when no image is set.
     */
    public Bitmap getBitmapWithFilterApplied() {
        if (_image == null) {
            return null;
        }
        int width = _image.getWidth();
        int height = _image.getHeight();
        int[] pixels = new int[width * height];
        _image.getPixels(pixels, 0, width, 0, 0, width, height);
        if (_filter != null) {
            _filter.applyToPixels(pixels);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}

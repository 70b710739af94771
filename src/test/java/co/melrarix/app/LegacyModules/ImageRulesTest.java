package co.melrarix.app.LegacyModules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import co.melrarix.app.LegacyModules.FragmentHelpers.H_EditPhotoLayouts;
import co.melrarix.app.LegacyModules.Utils.BitmapHelper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageRulesTest {

    /** 300 wide, 500 high: red above 100 and below 400, blue between. */
    private static Bitmap stripes() {
        Bitmap bitmap = Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int y = 100; y < 400; y++) for (int x = 0; x < 300; x++) bitmap.setPixel(x, y, Color.BLUE);
        return bitmap;
    }

    @Test
    public void bitmapsScaleSquareSplitAndRebuild() {
        Bitmap scaled = BitmapHelper.scaleDownBitmap(stripes(), 100, false);
        assertEquals(60, scaled.getWidth());
        assertEquals(100, scaled.getHeight());

        Bitmap square = BitmapHelper.createSquaredBitmapOfSize(stripes(), 30);
        assertEquals(30, square.getWidth());
        assertEquals(30, square.getHeight());
        assertEquals("the centre is kept", Color.BLUE, square.getPixel(15, 0));
        assertEquals(Color.BLUE, square.getPixel(15, 29));

        ArrayList<Bitmap> parts = BitmapHelper.splitBitmapIntoArrayOfBitmapParts(stripes(), 5);
        assertEquals(5, parts.size());
        assertEquals(Color.RED, parts.get(0).getPixel(0, 99));
        assertEquals(Color.BLUE, parts.get(1).getPixel(0, 0));
        assertTrue(stripes().sameAs(BitmapHelper.buildBitmapFromBitmapParts(parts)));
    }

    @Test
    public void layoutsHoldOneToFourPhotos() {
        int[] views = {1, 2, 2, 3, 3, 3, 3, 4};
        for (int i = 0; i < views.length; i++) {
            assertEquals(H_EditPhotoLayouts.ALL_LAYOUTS.get(i), views[i],
                    H_EditPhotoLayouts.getNumberOfViewsSupportedByLayout(H_EditPhotoLayouts.ALL_LAYOUTS.get(i)));
        }
        assertEquals("an unknown layout holds one", 1, H_EditPhotoLayouts.getNumberOfViewsSupportedByLayout("layoutnone"));
        for (int count = 1; count <= 4; count++) {
            assertEquals(count, H_EditPhotoLayouts.getNumberOfViewsSupportedByLayout(H_EditPhotoLayouts.getLayoutThatSupportsNumberOfViews(count)));
        }
        assertEquals(H_EditPhotoLayouts.LAYOUT_FOUR, H_EditPhotoLayouts.getLayoutThatSupportsNumberOfViews(5));
        assertTrue(H_EditPhotoLayouts.doesLayoutSupportNumberOfViews(3, H_EditPhotoLayouts.LAYOUT_SIDE_BY_SIDE));
        assertTrue(!H_EditPhotoLayouts.doesLayoutSupportNumberOfViews(3, H_EditPhotoLayouts.LAYOUT_FOUR));
    }
}

/*
 * Checks the photo editor's image rules apart from its screens: BitmapHelper's scaling, square
 * cropping, splitting and rebuilding, read pixel by pixel on a striped bitmap; how an iImage
 * centres a bitmap larger than its slot and takes a pinch; K_EditImage's slot sizing and edit
 * callback; and how H_EditPhotoLayouts maps layouts to photo counts.
 */
package co.melrarix.app.LegacyModules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import co.melrarix.app.LegacyModules.Chicklets.K_EditImage;

import co.melrarix.app.LegacyModules.FragmentHelpers.H_EditPhotoLayouts;
import co.melrarix.app.LegacyModules.Utils.BitmapHelper;
import co.melrarix.app.LegacyModules.iFlex.iImage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives real pixels, which the getPixel and sameAs checks below depend on.
 */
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
        // The 500 px height goes to 100 and the width keeps the ratio: 300 × 100 / 500 = 60.
        Bitmap scaled = BitmapHelper.scaleDownBitmap(stripes(), 100, false);
        assertEquals(60, scaled.getWidth());
        assertEquals(100, scaled.getHeight());

        // A centred 300 × 300 crop of the 300 × 500 source spans rows 100 to 399, exactly the blue
        // band, so the 30 px square reads blue at its top and bottom rows; a crop from the top
        // would read red at row 0.
        Bitmap square = BitmapHelper.createSquaredBitmapOfSize(stripes(), 30);
        assertEquals(30, square.getWidth());
        assertEquals(30, square.getHeight());
        assertEquals("the centre is kept", Color.BLUE, square.getPixel(15, 0));
        assertEquals(Color.BLUE, square.getPixel(15, 29));

        // Five horizontal strips of 100 rows each: strip 0 is rows 0 to 99, all red, and strip 1
        // starts at row 100, the first blue row.
        ArrayList<Bitmap> parts = BitmapHelper.splitBitmapIntoArrayOfBitmapParts(stripes(), 5);
        assertEquals(5, parts.size());
        assertEquals(Color.RED, parts.get(0).getPixel(0, 99));
        assertEquals(Color.BLUE, parts.get(1).getPixel(0, 0));
        assertTrue(stripes().sameAs(BitmapHelper.buildBitmapFromBitmapParts(parts)));
    }

    private static MotionEvent fingers(long time, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 50;
        }
        return MotionEvent.obtain(0, time, action, xs.length, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    /** Two fingers spread from 200 px apart to 400 px apart. */
    private static void spread(View view) {
        // Shifts pointer index 1 into the action bits, so the POINTER_DOWN and POINTER_UP below
        // refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(fingers(0, MotionEvent.ACTION_DOWN, 0));
        view.dispatchTouchEvent(fingers(10, MotionEvent.ACTION_POINTER_DOWN | second, 0, 200));
        // At step s the fingers sit at -25s and 200 + 25s, so 200 + 50s apart: 250, 300, 350, then
        // 400 at step 4.
        for (int step = 1; step <= 4; step++) view.dispatchTouchEvent(fingers(10 + 20 * step, MotionEvent.ACTION_MOVE, -25 * step, 200 + 25 * step));
        view.dispatchTouchEvent(fingers(120, MotionEvent.ACTION_POINTER_UP | second, -100, 300));
        view.dispatchTouchEvent(fingers(130, MotionEvent.ACTION_UP, -100));
    }

    @Test
    public void aSlotImageIsCentredAndZoomsWithinItsBounds() {
        iImage image = new iImage(RuntimeEnvironment.getApplication());
        image.setWidth(200);
        image.setHeight(100);
        image.setImageBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888), true);
        // (200 - 400) / 2 = -100 and (100 - 400) / 2 = -150: offsets that match the bitmap's own
        // 400 px size centred in the 200 × 100 slot.
        assertEquals("centred though it covers the slot", new PointF(-100, -150), image.getOffsetPoint());
        image.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        image.layout(0, 0, 200, 100);

        spread(image);
        // The finger distance doubles; only a range is checked, and the message shows the scale
        // reached.
        assertTrue(String.valueOf(image.getScale()), image.getScale() > 1f && image.getScale() < 5f);

        image.setImageBitmap(null, false);
        image.setImageBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888), false);
        float[] shown = new float[9];
        ((ImageView) image.getMainImageView()).getImageMatrix().getValues(shown);
        // After the null and a fresh bitmap, the shown matrix's x scale is 1, so the earlier pinch
        // does not carry over.
        assertEquals("a new bitmap starts unzoomed", 1f, shown[Matrix.MSCALE_X], 0f);
    }

    @Test
    public void aNewPhotoInASlotKeepsItsSizeAndEditCallback() {
        K_EditImage slot = new K_EditImage(RuntimeEnvironment.getApplication());
        List<String> edits = new ArrayList<>();
        slot.setEditActionCallback(() -> edits.add("edit"));
        slot.setWidth(200);
        slot.setHeight(100);
        slot.setDisplayedBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888), false, true);
        // The image view takes the slot's 200 × 100, not the 400 × 400 bitmap's size.
        assertEquals(200, slot.getiImage().getMainImageView().getLayoutParams().width);
        assertEquals(100, slot.getiImage().getMainImageView().getLayoutParams().height);
        slot.getiImage().dispatchTouchEvent(fingers(0, MotionEvent.ACTION_DOWN, 10));
        assertEquals(List.of("edit"), edits);
    }

    @Test
    public void layoutsHoldOneToFourPhotos() {
        // Expected photo counts for ALL_LAYOUTS in its order: one layout for one photo, two for
        // two, four for three, one for four; each message names the layout.
        int[] views = {1, 2, 2, 3, 3, 3, 3, 4};
        for (int i = 0; i < views.length; i++) {
            assertEquals(H_EditPhotoLayouts.ALL_LAYOUTS.get(i), views[i],
                    H_EditPhotoLayouts.getNumberOfViewsSupportedByLayout(H_EditPhotoLayouts.ALL_LAYOUTS.get(i)));
        }
        assertEquals("an unknown layout holds one", 1, H_EditPhotoLayouts.getNumberOfViewsSupportedByLayout("layoutnone"));
        for (int count = 1; count <= 4; count++) {
            assertEquals(count, H_EditPhotoLayouts.getNumberOfViewsSupportedByLayout(H_EditPhotoLayouts.getLayoutThatSupportsNumberOfViews(count)));
        }
        // Five is more than any layout holds, so the four-photo layout is returned.
        assertEquals(H_EditPhotoLayouts.LAYOUT_FOUR, H_EditPhotoLayouts.getLayoutThatSupportsNumberOfViews(5));
        assertTrue(H_EditPhotoLayouts.doesLayoutSupportNumberOfViews(3, H_EditPhotoLayouts.LAYOUT_SIDE_BY_SIDE));
        assertTrue(!H_EditPhotoLayouts.doesLayoutSupportNumberOfViews(3, H_EditPhotoLayouts.LAYOUT_FOUR));
    }
}

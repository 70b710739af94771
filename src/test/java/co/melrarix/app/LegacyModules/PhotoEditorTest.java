/*
 * Runs the camera editor activity end to end on Robolectric: Host supplies two cameras, a shadow
 * camera whose shutter returns a real JPEG of Host.JpegCamera.seen, MediaStore gallery images and
 * a promise in Bridge.cameraCallback whose answer lands in _answer. Each test sets up in host(),
 * opens A_CameraEditor through open() or by hand, then presses the editor's named buttons and
 * advances the host clock so posted work and layout run. Photo decoding and filter previews finish
 * off the main thread, so those waits use real time as well.
 */
package co.melrarix.app.LegacyModules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import co.melrarix.app.Bridge;
import co.melrarix.app.Host;
import co.melrarix.app.LegacyModules.Activities.A_CameraEditor;
import co.melrarix.app.LegacyModules.Fragments.F_EditPhoto;
import co.melrarix.app.LegacyModules.Fragments.F_SelectPhoto;
import co.melrarix.app.LegacyModules.iFlex.iCamera;
import co.melrarix.app.LegacyModules.iFlex.iHorizontalScrollView;
import co.melrarix.app.LegacyModules.iFlex.iImage;
import co.melrarix.app.LegacyModules.iFlex.iTextView;
import co.melrarix.app.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The shadow makes the shutter produce a JPEG of one colour, which the centre pixel checks later
 * compare against.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.JpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {

    private final AtomicReference<Object> _answer = new AtomicReference<>();
    private A_CameraEditor _activity;
    private F_EditPhoto _editor;

    @Before
    public void host() {
        Host.cameras();
        Host.device();
        // Declares a camera flash, which the flash button checks below rely on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Bridge.cameraCallback = Host.promise(_answer);
    }

    private void open() {
        // Granting first means setup requests nothing, unlike the refused-permissions test that
        // builds the activity without grants.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        _activity = Robolectric.buildActivity(A_CameraEditor.class).setup().get();
        Host.run(1_000);
        _editor = Host.fragment(_activity, F_EditPhoto.class);
    }

    private View button(String name) {
        return _editor.objects.get(name);
    }

    private View root() {
        return _editor.getView();
    }

    /** The photo a slot shows, or null when it shows none. */
    private static Bitmap photo(iImage slot) {
        // A slot counts as empty while fully transparent, whatever bitmap it still holds.
        return slot.getAlpha() > 0f ? slot.getBitmap() : null;
    }

    /** The slots the layout shows, top to bottom and left to right. */
    private List<iImage> slots() {
        ViewGroup area = (ViewGroup) _editor.objects.get("fullEditPhotoArea");
        List<View> slotViews = new ArrayList<>();
        for (int i = 0; i < area.getChildCount(); i++) {
            if (Host.find(area.getChildAt(i), iImage.class) != null) slotViews.add(area.getChildAt(i));
        }
        // Sorting by y then x makes index 0 the top-left slot, whatever order the layout adds its
        // children in.
        slotViews.sort(Comparator.comparing((View v) -> v.getY()).thenComparing(View::getX));
        List<iImage> slots = new ArrayList<>();
        for (View slot : slotViews) slots.add(Host.find(slot, iImage.class));
        return slots;
    }

    private void takePhoto() {
        button("takePhotoButton").performClick();
        Host.run(1_000);
    }

    private ViewGroup optionsRow() {
        // The row holds the 8 layout choices in live mode and the 16 filter previews once a photo
        // is taken.
        return (ViewGroup) Host.find(root(), iHorizontalScrollView.class).getChildAt(0);
    }

    private GridView openGallery() {
        button("galleryButton").performClick();
        Host.run(1_500);
        return Host.find(Host.fragment(_activity, F_SelectPhoto.class).getView(), GridView.class);
    }

    private int filledSlots() {
        int filled = 0;
        for (iImage slot : slots()) if (photo(slot) != null) filled++;
        return filled;
    }

    /** Taps a gallery cell; a selection waits until its photo is decoded and placed. */
    private void tapCell(GridView grid, int position, boolean fills) throws InterruptedException {
        // Counted before the tap, so the wait below ends only when one more slot holds a photo.
        int filled = filledSlots();
        grid.performItemClick(grid.getChildAt(position), position, position);
        // Decoding runs off the main thread, so the wait uses real time, up to 30 s; taps that
        // unselect or find no open slot skip it.
        if (fills) assertTrue(Host.runInRealTimeUntil(30_000, () -> filledSlots() > filled));
        Host.run(500);
    }

    private static String number(View cell) {
        iTextView text = Host.find(cell, iTextView.class);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    @Test
    public void refusedPermissionsCloseTheEditorWithEmptyAnswer() {
        _activity = Robolectric.buildActivity(A_CameraEditor.class).setup().get();
        // Without grants, setup asks for two permissions in one request.
        assertEquals(2, shadowOf(_activity).getLastRequestedPermission().requestedPermissions.length);
        // A single denied result is enough: the promise resolves to an empty string and the
        // activity finishes.
        _activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("", _answer.get());
        assertTrue(_activity.isFinishing());

        _activity = Robolectric.buildActivity(A_CameraEditor.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        _activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        Host.run(1_000);
        assertNotNull(Host.fragment(_activity, F_EditPhoto.class).getView());
    }

    @Test
    public void theShutterFillsTheSelectedSlotAndSavesThePicture() {
        open();
        // The editor stores pictures in a MelraRix folder under the public Pictures directory; one
        // shot should leave exactly one file there.
        File album = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "MelraRix");
        assertNull(photo(slots().get(0)));
        takePhoto();
        Bitmap photo = photo(slots().get(0));
        assertNotNull(photo);
        // The centre lies outside the white band jpeg() paints along one edge, and the 12-step
        // tolerance per channel absorbs JPEG compression changes.
        int centre = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        assertTrue(Integer.toHexString(centre), Math.abs(Color.red(centre) - 200) < 12 && Math.abs(Color.green(centre) - 60) < 12 && Math.abs(Color.blue(centre) - 40) < 12);
        assertEquals(1, album.listFiles().length);
        assertNotNull(button("filtersButton").getParent());
        assertNull("the gallery button leaves in edit mode", button("galleryButton").getParent());
    }

    @Test
    public void aPhotoThatCannotBeStoredLeavesTheCameraReady() throws Exception {
        File album = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "MelraRix");
        open();
        // A link to nowhere stands where the album folder goes, so the folder cannot be made.
        Files.createSymbolicLink(album.toPath(), Paths.get("/nowhere"));
        takePhoto();
        assertNull(photo(slots().get(0)));
        assertTrue(button("takePhotoButton").isClickable());

        // Deleting the link removes the link itself, not its target, so the next shot can create
        // the folder.
        assertTrue(album.delete());
        takePhoto();
        assertNotNull("the next try works", photo(slots().get(0)));
    }

    @Test
    public void flashIsKeptAndSwapChangesFacing() {
        open();
        ImageButton flash = (ImageButton) button("flashButton");
        // No flash is stored yet, so the button starts on the no-flash icon; a tap switches the
        // icon and writes flashSettingsKey to the editPhotoString preferences.
        assertEquals(R.drawable.noflashicon, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(R.drawable.flashicon, shadowOf(flash.getDrawable()).getCreatedFromResId());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("editPhotoString", 0).getBoolean("flashSettingsKey", false));

        iCamera camera = Host.find(root(), iCamera.class);
        assertTrue(camera.isBackFacing());
        button("rotateCameraButton").performClick();
        assertFalse(camera.isBackFacing());
        assertNull("no flash on the front camera", flash.getParent());

        // A second activity reads the stored preference, so its flash button opens on the flash
        // icon.
        open();
        assertEquals(R.drawable.flashicon, shadowOf(((ImageButton) button("flashButton")).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void layoutsRearrangeTheSlotsAndGrowWithMorePhotos() throws Exception {
        Host.galleryImages(Color.RED, Color.GREEN, Color.BLUE);
        open();
        assertEquals(1, slots().size());
        // One slot in the default layout and eight layout choices; choice 1 holds two slots side
        // by side, sharing one y.
        assertEquals(8, optionsRow().getChildCount());
        optionsRow().getChildAt(1).performClick();
        Host.run(500);
        assertEquals(2, slots().size());
        assertEquals(slots().get(0).getY(), slots().get(1).getY(), 0f);

        GridView grid = openGallery();
        // Each of the three taps waits for a photo to be placed; the third finds both slots full
        // and the layout grows to three.
        tapCell(grid, 0, true);
        tapCell(grid, 1, true);
        tapCell(grid, 2, true);
        assertEquals("a third photo grows the layout", 3, slots().size());
        for (iImage slot : slots()) assertNotNull(photo(slot));
    }

    @Test
    public void aFilterTapChangesTheShownPhotoAndNoneRestoresIt() throws Exception {
        open();
        takePhoto();
        ViewGroup row = optionsRow();
        // The 16 previews are rendered in the background, so the row is polled in real time.
        assertTrue(Host.runInRealTimeUntil(30_000, () -> row.getChildCount() == 16));
        Bitmap original = photo(slots().get(0));
        int before = original.getPixel(original.getWidth() / 2, original.getHeight() / 2);

        row.getChildAt(5).performClick();
        Bitmap filtered = photo(slots().get(0));
        int after = filtered.getPixel(filtered.getWidth() / 2, filtered.getHeight() / 2);
        assertFalse(Integer.toHexString(before) + " " + Integer.toHexString(after), before == after);

        row.getChildAt(0).performClick();
        // Choice 0 is no filter: the slot shows pixels identical to the photo before filtering.
        assertTrue(original.sameAs(photo(slots().get(0))));
    }

    @Test
    public void galleryNumbersSelectionsUpToTheOpenSlots() throws Exception {
        Host.galleryImages(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN);
        open();
        // The camera photo takes one slot, leaving three of the four-photo maximum for gallery
        // picks.
        takePhoto();
        GridView grid = openGallery();
        assertEquals(5, grid.getCount());
        tapCell(grid, 0, true);
        tapCell(grid, 1, true);
        assertEquals("1", number(grid.getChildAt(0)));
        assertEquals("2", number(grid.getChildAt(1)));

        // Tapping a numbered cell again unselects it: its photo leaves its slot, its number clears
        // and later numbers move down by one.
        tapCell(grid, 0, false);
        assertEquals("the photo leaves its slot", 2, filledSlots());
        assertEquals("", number(grid.getChildAt(0)));
        assertEquals("1", number(grid.getChildAt(1)));

        tapCell(grid, 2, true);
        tapCell(grid, 3, true);
        // The camera photo and three gallery picks fill four slots, the most any layout holds, so
        // the fifth cell is not selected.
        tapCell(grid, 4, false);
        assertEquals("the fourth photo has no open slot", "", number(grid.getChildAt(4)));
        assertTrue("no decoded photo is kept", Host.fragment(_activity, F_SelectPhoto.class)._bitmapToUri.isEmpty());

        Host.find(_activity.getWindow().getDecorView(), ImageButton.class,
                b -> shadowOf(b.getDrawable()).getCreatedFromResId() == R.drawable.selectimageicon).performClick();
        Host.run(2_000);
        assertNull(grid.getParent().getParent());
        assertEquals(4, filledSlots());
    }

    private static MotionEvent touch(int action, float rawY) {
        return MotionEvent.obtain(0, 0, action, 100, rawY, 0);
    }

    @Test
    public void theGalleryDraggedToTheTopStaysThereOnATap() throws Exception {
        Host.galleryImages(Color.RED);
        open();
        GridView grid = openGallery();
        View panel = Host.fragment(_activity, F_SelectPhoto.class).getView();
        View handle = Host.find(panel, ImageView.class, view -> view.getMinimumWidth() == panel.getWidth() && view.getDrawable() == null);
        handle.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200));
        handle.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0));
        // Dragging from y 200 to 0 should leave the panel's top within a tenth of its height of
        // the screen top.
        handle.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0));
        Host.run(1_000);
        float top = panel.getY();
        assertTrue(top < panel.getHeight() / 10f);

        handle.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, top + 10));
        // A down and up at the same point is a tap, which must neither close the panel nor move
        // it.
        handle.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, top + 10));
        Host.run(1_000);
        assertNotNull(grid.getParent().getParent());
        assertEquals(top, panel.getY(), 0f);
    }

    private int noneFilterColour() throws InterruptedException {
        ViewGroup row = optionsRow();
        assertTrue(Host.runInRealTimeUntil(30_000, () -> row.getChildCount() == 16));
        // Preview 0 is the unfiltered one, so its centre colour follows the photo in the slot.
        Bitmap preview = ((BitmapDrawable) Host.find(row.getChildAt(0), ImageView.class).getDrawable()).getBitmap();
        return preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2);
    }

    @Test
    public void aNewPhotoInASlotGetsFreshFilterPreviews() throws Exception {
        open();
        takePhoto();
        assertTrue(Color.red(noneFilterColour()) > 150);
        // The slot's own image button deletes its photo, so the next shot fills the same slot with
        // a blue picture.
        Host.find((View) slots().get(0).getParent(), ImageButton.class).performClick();
        Host.JpegCamera.seen = Color.BLUE;
        try {
            takePhoto();
            assertTrue(Color.blue(noneFilterColour()) > 150);
        } finally {
            // seen is static, so it is reset even on failure to keep later tests on the default
            // colour.
            Host.JpegCamera.seen = Color.rgb(200, 60, 40);
        }
    }

    @Test
    public void deleteEmptiesTheSelectedSlot() {
        open();
        takePhoto();
        Host.find((View) slots().get(0).getParent(), ImageButton.class).performClick();
        assertNull(photo(slots().get(0)));
        assertNotNull("live mode again", button("galleryButton").getParent());
    }

    @Test
    public void saveNeedsEverySlotAndAnswersWithTheJpeg() {
        open();
        optionsRow().getChildAt(1).performClick();
        Host.run(500);
        takePhoto();
        // In edit mode the shutter button saves; with slot 1 still empty it shows a Missing Photos
        // notice and answers nothing.
        button("takePhotoButton").performClick();
        Host.run(1_000);
        assertNotNull(Host.find(root(), iTextView.class, text -> "Missing Photos".contentEquals(text.getText())));
        assertNull(_answer.get());

        Host.find(root(), iTextView.class, text -> "I Understand".contentEquals(text.getText())).performClick();
        // Tapping slot 1 selects it, so the next shot goes there rather than into slot 0.
        slots().get(1).performClick();
        Host.run(500);
        takePhoto();
        button("takePhotoButton").performClick();
        Host.run(1_000);
        // The answer is the saved file's URI string; the file is in the MelraRix folder and
        // decodes to a square as wide as the photo area.
        Uri saved = Uri.parse((String) _answer.get());
        assertEquals("MelraRix", new File(saved.getPath()).getParentFile().getName());
        Bitmap composite = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(_editor.objects.get("fullEditPhotoArea").getLayoutParams().width, composite.getWidth());
        assertEquals(composite.getWidth(), composite.getHeight());
        assertTrue(_activity.isFinishing());
    }
}

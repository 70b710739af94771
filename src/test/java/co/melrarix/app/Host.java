package co.melrarix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the host gives the app on a device and Robolectric does not: the React Native context and
 * the arguments it passes, media that plays, a camera that takes a real picture and gallery images.
 */
public final class Host {

    private Host() {
    }

    /** A plain host activity with a React context resumed on it, as React Native's host does. */
    public static ReactApplicationContext reactContext() {
        device();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(host.getApplicationContext());
        context.onResume(host);
        return context;
    }

    /**
     * A device as the app meets it here: screen frames every 50 ms of the host's clock rather than
     * all at once, and no network, so Mixpanel's events wait in its local database.
     */
    public static void device() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(50));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** The first fragment of that type in the activity. */
    public static <T> T fragment(Activity activity, Class<T> type) {
        for (Object fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Activities that startNextActivity started and closeStarted has not yet closed. */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** The activity the host was asked to start, started as Android would. */
    public static <T extends Activity> T startNextActivity(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Closes the started activities, so no workout timer ticks on into the next test. */
    public static void closeStarted() {
        for (ActivityController<?> controller : started) controller.close();
        started.clear();
    }

    /** A promise whose answer is read back, as JavaScript would receive it. */
    public static Promise promise(final AtomicReference<Object> answer) {
        return new PromiseImpl(args -> answer.set(args.length > 0 ? args[0] : null),
                args -> answer.set(new AssertionError(Arrays.toString(args))));
    }

    /** The media each player was given, in order. */
    public static final List<String> media = new ArrayList<>();

    /** Every clip plays for 300 ms. */
    public static void playableMedia() {
        media.clear();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            media.add(ReflectionHelpers.getField(source, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
    }

    /** The first view under root that the condition accepts, depth first. */
    public static <T extends View> T find(View root, Class<T> type, java.util.function.Predicate<T> condition) {
        if (type.isInstance(root) && condition.test(type.cast(root))) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, condition);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view of that type under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, view -> true);
    }

    /** The button under root that reads text. */
    public static Button button(View root, String text) {
        return find(root, Button.class, button -> text.contentEquals(button.getText()));
    }

    /** Lets the main looper run for the given host time. */
    public static void run(long millis) {
        runUntil(millis, () -> false);
    }

    /** Lets the main looper run while the same real time passes, for the real-clock second ticks. */
    public static void runInRealTime(long millis) throws InterruptedException {
        runInRealTimeUntil(millis, () -> false);
    }

    /** Runs the main looper in real time, for background work, until the condition holds or the time is up. */
    public static boolean runInRealTimeUntil(long maxMillis, java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (long passed = 0; passed < maxMillis && !condition.getAsBoolean(); passed += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    /** Runs the main looper until the condition holds or the host time is up. */
    public static boolean runUntil(long maxMillis, java.util.function.BooleanSupplier condition) {
        for (long passed = 0; passed < maxMillis && !condition.getAsBoolean(); passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    public static String resource(String name) throws IOException {
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream(name)) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** A back and a front camera. */
    public static void cameras() {
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    /** A camera whose picture is a real JPEG of what it sees: one colour. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        public static int seen = Color.rgb(200, 60, 40);

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(jpeg(seen), null);
        }
    }

    /** A 64x48 JPEG of one colour with a white band. */
    public static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                bitmap.setPixel(x, y, y < 8 ? Color.WHITE : color);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** Gallery images in the device's MediaStore, each a JPEG file of its own colour. */
    public static void galleryImages(int... colors) throws IOException {
        MatrixCursor cursor = new MatrixCursor(new String[] {
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN});
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("gallery");
        for (int i = 0; i < colors.length; i++) {
            File file = new File(dir, "image" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(jpeg(colors[i]));
            }
            cursor.addRow(new Object[] {file.getAbsolutePath(), "Camera", String.valueOf(i)});
        }
        Gallery.images = cursor;
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** The device's MediaStore, answering every query with the registered images. */
    public static class Gallery extends ContentProvider {
        static Cursor images;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return images; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A ReadableMap as React Native passes one, from keys and values; lists become arrays. */
    public static ReadableMap map(Object... keysAndValues) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new Values(values, new ArrayList<>());
    }

    private static class Values implements ReadableMap, ReadableArray {
        private final Map<String, Object> _map;
        private final List<?> _list;

        Values(Map<String, Object> map, List<?> list) {
            _map = map;
            _list = list;
        }

        private static ReadableType type(Object value) {
            if (value == null) return ReadableType.Null;
            if (value instanceof Boolean) return ReadableType.Boolean;
            if (value instanceof Number) return ReadableType.Number;
            if (value instanceof String) return ReadableType.String;
            if (value instanceof List) return ReadableType.Array;
            return ReadableType.Map;
        }

        @SuppressWarnings("unchecked")
        private static Values values(Object value) {
            return value instanceof List ? new Values(new LinkedHashMap<>(), (List<?>) value) : new Values((Map<String, Object>) value, new ArrayList<>());
        }

        @Override public boolean hasKey(String key) { return _map.containsKey(key); }
        @Override public boolean isNull(String key) { return _map.get(key) == null; }
        @Override public boolean getBoolean(String key) { return (Boolean) _map.get(key); }
        @Override public double getDouble(String key) { return ((Number) _map.get(key)).doubleValue(); }
        @Override public int getInt(String key) { return ((Number) _map.get(key)).intValue(); }
        @Override public String getString(String key) { return (String) _map.get(key); }
        @Override public ReadableArray getArray(String key) { return values(_map.get(key)); }
        @Override public ReadableMap getMap(String key) { return values(_map.get(key)); }
        @Override public ReadableType getType(String key) { return type(_map.get(key)); }

        @Override public ReadableMapKeySetIterator keySetIterator() {
            final Iterator<String> keys = _map.keySet().iterator();
            return new ReadableMapKeySetIterator() {
                @Override public boolean hasNextKey() { return keys.hasNext(); }
                @Override public String nextKey() { return keys.next(); }
            };
        }

        @Override public int size() { return _list.size(); }
        @Override public boolean isNull(int index) { return _list.get(index) == null; }
        @Override public boolean getBoolean(int index) { return (Boolean) _list.get(index); }
        @Override public double getDouble(int index) { return ((Number) _list.get(index)).doubleValue(); }
        @Override public int getInt(int index) { return ((Number) _list.get(index)).intValue(); }
        @Override public String getString(int index) { return (String) _list.get(index); }
        @Override public ReadableArray getArray(int index) { return values(_list.get(index)); }
        @Override public ReadableMap getMap(int index) { return values(_list.get(index)); }
        @Override public ReadableType getType(int index) { return type(_list.get(index)); }
    }
}

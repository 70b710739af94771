/*
 * Checks each JavaScript-facing call of Bridge and MixpanelManager under Robolectric: what each
 * promise is answered with, which activity starts, whether it finishes, and which permission is
 * requested. It also checks what Mixpanel writes to its local event database and shared
 * preferences. host() builds fresh modules before every test and also checks their names and
 * order. closeScreens runs after each test.
 */
package co.melrarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.melrarix.app.LegacyModules.Activities.A_CameraEditor;
import co.melrarix.app.LegacyModules.Activities.A_Permissions;
import co.melrarix.app.LegacyModules.Activities.A_StartWorkout;
import co.melrarix.app.LegacyModules.DataObjects.Tuple;
import co.melrarix.app.LegacyModules.Fragments.FragmentAutoUI;
import co.melrarix.app.LegacyModules.Utils.MixpanelUtil;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * The smallest workout: one section with one exercise whose single set lasts one second, so
     * the player reaches its end quickly.
     */
    private static final String ONE_SET = "{\"workoutSections\": [{\"type\": 1, \"workoutExercises\": [{\"exercise\": "
            + "{\"name\": \"Plank\", \"video\": \"https://media.test/plank.mp4\", \"audio\": \"https://media.test/plank.mp3\"}, "
            + "\"setData\": [{\"time\": 1}]}]}]}";

    private ReactApplicationContext _context;
    private Bridge _bridge;
    private MixpanelManager _mixpanel;
    /**
     * A single holder for a test's promise answers; it is cleared between two runs of the same
     * call.
     */
    private final AtomicReference<Object> _answer = new AtomicReference<>();

    @Before
    public void host() {
        Host.playableMedia();
        Host.cameras();
        _context = Host.reactContext();
        List<NativeModule> modules = new BridgePackage().createNativeModules(_context);
        assertEquals(Arrays.asList("Bridge", "MixpanelManager"), Arrays.asList(modules.get(0).getName(), modules.get(1).getName()));
        _bridge = (Bridge) modules.get(0);
        _mixpanel = (MixpanelManager) modules.get(1);
    }

    @After
    public void closeScreens() {
        Host.closeStarted();
    }

    @Test
    public void startWorkoutAnswersFalseOnCompletionAndTrueOnDiscard() {
        _bridge.startWorkout(ONE_SET, false, Host.promise(_answer));
        Activity workout = Host.startNextActivity(A_StartWorkout.class);
        // Finishing the workout answers the string "false" and closes the screen.
        assertTrue(Host.runUntil(30_000, () -> _answer.get() != null));
        assertEquals("false", _answer.get());
        assertTrue(workout.isFinishing());

        // Cleared so the second check cannot pass on the first run's answer.
        _answer.set(null);
        _bridge.startWorkout(ONE_SET, false, Host.promise(_answer));
        FragmentAutoUI player = Host.fragment(Host.startNextActivity(A_StartWorkout.class), FragmentAutoUI.class);
        // Closing mid-workout shows a choice, and choosing Discard answers "true".
        player.objects.get("closeButton").performClick();
        Host.button(player.getView(), "Discard").performClick();
        assertEquals("true", _answer.get());
    }

    @Test
    public void openCameraEditorAnswersEmptyWhenClosed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        _bridge.openCameraEditor(Host.promise(_answer));
        Activity editor = Host.startNextActivity(A_CameraEditor.class);
        Host.run(1_000);
        Host.fragment(editor, FragmentAutoUI.class).objects.get("closeCameraButton").performClick();
        // Closing the editor without a photo resolves the empty string.
        assertEquals("", _answer.get());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void requestPermissionAsksForStorageOnlyAndClosesWhenAnswered() {
        // The name sent from JavaScript is not used as is: asking for "read_external_storage"
        // requests WRITE_EXTERNAL_STORAGE.
        _bridge.requestPermission("read_external_storage");
        Activity screen = Host.startNextActivity(A_Permissions.class);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(screen.isFinishing());
        // Any answer closes the screen, a denial included.
        screen.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());

        _bridge.requestPermission("camera");
        screen = Host.startNextActivity(A_Permissions.class);
        // For "camera" no request is made and the screen finishes straight away.
        assertNull(shadowOf(screen).getLastRequestedPermission());
        assertTrue("nothing to ask, so nothing to show", screen.isFinishing());
    }

    /** The event Mixpanel keeps in its local database until its server can be reached. */
    static JSONObject queuedEvent(String name) throws Exception {
        // The database may not exist yet, so this polls up to 200 times, 50 ms apart (about 10 s),
        // and returns the first row whose event name matches.
        File database = RuntimeEnvironment.getApplication().getDatabasePath("mixpanel");
        for (int tries = 0; tries < 200; tries++) {
            Thread.sleep(50);
            if (!database.exists()) continue;
            // The database is opened read-only and closed on each try, so rows written later are
            // seen on the next pass.
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor cursor = db.rawQuery("SELECT data FROM events ORDER BY _id", null)) {
                while (cursor.moveToNext()) {
                    JSONObject event = new JSONObject(cursor.getString(0));
                    if (name.equals(event.getString("event"))) return event;
                }
            }
        }
        throw new AssertionError("no event " + name);
    }

    @Test
    public void mixpanelManagerReachesTheClient() throws Exception {
        _mixpanel.initialize("test-token");
        // Mixed value types check how the map from JavaScript is converted: text, a fraction, a
        // boolean, and a list of mixed items.
        _mixpanel.track("Shared", Host.map("name", "x", "rating", 2.7, "liked", true, "tags", Arrays.asList("a", 3, 0.5)));
        JSONObject properties = queuedEvent("Shared").getJSONObject("properties");
        assertEquals("x", properties.get("name"));
        assertEquals("fractions are kept", 2.7, properties.get("rating"));
        assertEquals(true, properties.get("liked"));
        assertEquals("[\"a\",3,0.5]", properties.get("tags").toString());

        // identify gets a promise whose answer is not checked. getDistinctId then resolves with
        // the id just set.
        _mixpanel.identify("user-7", Host.promise(new AtomicReference<>()));
        _mixpanel.getDistinctId(Host.promise(_answer));
        assertEquals("user-7", _answer.get());

        _mixpanel.alias("user-8", "user-7");
        _mixpanel.peopleSet(Host.map("plan", "pro"));
        _mixpanel.peopleIncrement("visits");
        // People updates are read as JSON text from the shared preferences file named with the
        // token, then checked for both the set and the increment by 1.
        String people = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.mixpanel.android.mpmetrics.MixpanelAPI_test-token", 0).getString("waiting_array", "");
        assertTrue(people, people.contains("\"plan\":\"pro\"}") && people.contains("{\"$add\":{\"visits\":1}"));
    }

    @Test
    public void mixpanelUtilLogsAnEventWithItsProperties() throws Exception {
        // MixpanelUtil.Log takes the application context plus key and value tuples, which become
        // the event's properties.
        MixpanelUtil.Log(RuntimeEnvironment.getApplication(), "Photo Editor Filter Saved", new Tuple<String, String>("Filter", "Zion"));
        JSONObject event = queuedEvent("Photo Editor Filter Saved");
        assertEquals("Zion", event.getJSONObject("properties").getString("Filter"));
    }
}

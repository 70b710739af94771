/*
 * Drives the app's native side under Robolectric the way a React Native host would. It builds the
 * modules from BridgePackage and sends two analytics calls. It then plays a workout from a bundled
 * JSON resource and opens and closes the photo editor. Along the way it prints what each promise
 * was resolved with, read back from the AtomicReference handed to Host.promise.
 */
package co.melrarix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import co.melrarix.app.LegacyModules.Activities.A_CameraEditor;
import co.melrarix.app.LegacyModules.Activities.A_StartWorkout;
import co.melrarix.app.LegacyModules.Fragments.FragmentAutoUI;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Plays the React Native host: registers the package, then calls the modules as JavaScript does.
 * Run it with: mvn -q test -Dtest=BridgeExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.JpegCamera.class)
public class BridgeExample {

    @Test
    public void run() throws Exception {
        Host.playableMedia();
        Host.cameras();
        ReactApplicationContext context = Host.reactContext();
        List<NativeModule> modules = new BridgePackage().createNativeModules(context);
        // The casts follow the order in which BridgePackage lists the modules.
        Bridge bridge = (Bridge) modules.get(0);
        MixpanelManager mixpanel = (MixpanelManager) modules.get(1);

        mixpanel.initialize("example-token");
        mixpanel.track("Example Opened", Host.map("screen", "home"));

        AtomicReference<Object> workoutAnswer = new AtomicReference<>();
        bridge.startWorkout(Host.resource("sample_workout.json"), false, Host.promise(workoutAnswer));
        A_StartWorkout workout = Host.startNextActivity(A_StartWorkout.class);
        // Waits, with a limit of 300_000, until the workout promise holds an answer, so the
        // workout screen has to reach its end first.
        Host.runUntil(300_000, () -> workoutAnswer.get() != null);
        System.out.println("startWorkout resolved: \"" + workoutAnswer.get() + "\" (workout finished: " + workout.isFinishing() + ")");

        // Camera and storage permissions are granted before the editor opens, as in the editor
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        AtomicReference<Object> editorAnswer = new AtomicReference<>();
        bridge.openCameraEditor(Host.promise(editorAnswer));
        Activity editor = Host.startNextActivity(A_CameraEditor.class);
        Host.run(1000);
        // The close button is found by name in the fragment's objects map. Clicking it settles the
        // editor promise, which is printed next.
        FragmentAutoUI editPhoto = Host.fragment(editor, FragmentAutoUI.class);
        editPhoto.objects.get("closeCameraButton").performClick();
        System.out.println("openCameraEditor resolved: \"" + editorAnswer.get() + "\"");
    }
}

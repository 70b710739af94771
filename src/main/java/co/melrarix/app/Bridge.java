/*
 * Exposes three calls to JavaScript, and each one starts an activity from the current one with an
 * Intent. startWorkout and openCameraEditor keep their Promise in a static field, so the started
 * activity can settle it later without holding a reference to this module. requestPermission takes
 * no promise, so JavaScript gets no answer from that call.
 */
package co.melrarix.app;

import android.app.Activity;
import android.content.Intent;

import co.melrarix.app.LegacyModules.Activities.A_CameraEditor;
import co.melrarix.app.LegacyModules.Activities.A_Permissions;
import co.melrarix.app.LegacyModules.Activities.A_StartWorkout;
import co.melrarix.app.LegacyModules.Constants.WorkoutConstants;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * React Native module "Bridge": opens the workout player, the photo editor and the permission
 * screen. The activities answer through the promises kept here.
 */
public class Bridge extends ReactContextBaseJavaModule {
    /**
     * These fields are static so the activities can reach them. Each call replaces the promise
     * kept from the call before.
     */
    public static Promise startWorkoutCallback;
    public static Promise cameraCallback;
    public static boolean IS_DEBUG = false;

    public Bridge(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Bridge";
    }

    @ReactMethod
    public void startWorkout(String workoutJson, boolean isWalkthrough, Promise promise) {
        // The promise is stored before the activity starts, so it is already in place once the
        // screen can answer.
        startWorkoutCallback = promise;
        Activity activity = getCurrentActivity();
        Intent intent = new Intent(activity, A_StartWorkout.class);
        intent.putExtra(WorkoutConstants.BUNDLE_KEY_WORKOUT_JSON, workoutJson);
        intent.putExtra(WorkoutConstants.BUNDLE_KEY_IS_WALKTHROUGH, isWalkthrough);
        activity.startActivity(intent);
    }

    @ReactMethod
    public void openCameraEditor(Promise promise) {
        cameraCallback = promise;
        Activity activity = getCurrentActivity();
        activity.startActivity(new Intent(activity, A_CameraEditor.class));
    }

    @ReactMethod
    public void requestPermission(String permission) {
        Activity activity = getCurrentActivity();
        Intent intent = new Intent(activity, A_Permissions.class);
        // The name passed from JavaScript goes unchanged under the key "permission"; A_Permissions
        // decides what to request from it.
        intent.putExtra("permission", permission);
        activity.startActivity(intent);
    }
}

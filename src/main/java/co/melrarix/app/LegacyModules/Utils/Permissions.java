/*
 * Reports whether the app holds the camera, external-storage write or external-storage read
 * permission, given by an app-level name. It maps that name to the Android Manifest permission and
 * asks ContextCompat.
 */
package co.melrarix.app.LegacyModules.Utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import co.melrarix.app.LegacyModules.Constants.PermissionConstants;

public class Permissions
{
    public static boolean hasPermission(String permission, Context context)
    {
        //camera or storage
        int permisionValid = -1;

        if(permission.equals(PermissionConstants.CAMERA))
            permisionValid = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);

        if(permission.equals("write_external_storage"))
            permisionValid = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if(permission.equals(PermissionConstants.READ_EXTERNAL_STORAGE))
            permisionValid = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);

        // Names matching none of the three checks leave -1, which is not PERMISSION_GRANTED, so
        // the result is false.
        boolean result = permisionValid == PackageManager.PERMISSION_GRANTED;
        Log.d("Permission", "Permission check: " + permission + " result: " + result);
        return result;
    }
}

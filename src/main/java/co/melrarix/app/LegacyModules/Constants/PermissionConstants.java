/*
 * Lowercase keys for the camera and for reading external storage; they are not the
 * android.permission names.
 */
package co.melrarix.app.LegacyModules.Constants;

public final class PermissionConstants {

    public static final String CAMERA = "camera";
    public static final String READ_EXTERNAL_STORAGE = "read_external_storage";

}

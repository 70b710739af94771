/*
 * Shows a blank black screen that asks for the storage permission named by the launching intent's
 * "permission" extra, then closes as soon as the user answers.
 */
package co.melrarix.app.LegacyModules.Activities;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.RelativeLayout;

import co.melrarix.app.LegacyModules.Constants.PermissionConstants;

public class A_Permissions extends Activity {

    private static final int WRITE_EXTERNAL_STORAGE = 1;
    private static final int READ_EXTERNAL_STORAGE = 2;

    private RelativeLayout _root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _root = new RelativeLayout(this);
        _root.setPadding(0, 0, 0, 0);
        _root.setBackgroundColor(Color.BLACK);

        this.setContentView(_root);

        // The extras and the "permission" string are dereferenced without checks, so the launching
        // intent must carry that extra.
        Bundle extras = getIntent().getExtras();
        String permission = extras.getString("permission");
        // Both accepted values lead to the same WRITE_EXTERNAL_STORAGE request.
        if (permission.equals("write_external_storage")) {
            requestPermissionWriteExternalStorage();
        } else if (permission.equals(PermissionConstants.READ_EXTERNAL_STORAGE)) {
            requestPermissionWriteExternalStorage();
        } else {
            // Any other value is only logged; no request is made and the screen closes.
            Log.d("A_Permisions", "Bad permission requested: " + permission);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The screen exists only for the request, so it closes once the user has answered.
        finish();
    }

    public void requestPermissionWriteExternalStorage() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                WRITE_EXTERNAL_STORAGE
        );
    }

}

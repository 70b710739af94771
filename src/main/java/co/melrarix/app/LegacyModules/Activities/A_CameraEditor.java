/*
 * Runs a full-screen black photo editor that hosts an edit fragment and, on demand, a
 * photo-library selection fragment inside one RelativeLayout. Setup waits for camera and
 * storage-read permissions; once both are held, initializeAll adds the edit fragment and builds
 * two corner buttons. The public methods form the rest of the flow: openSelectPhoto adds the
 * selection fragment, showSelectionButtons attaches the buttons, onFragmentClose detaches them,
 * and removeSelectPhotoFragment removes the fragment and re-enables editing. The result goes to
 * Bridge.cameraCallback, either as an image URI string from passImageToCordova or as an empty
 * string from closeActivity.
 */
package co.melrarix.app.LegacyModules.Activities;

import android.Manifest;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.melrarix.app.Bridge;
import co.melrarix.app.LegacyModules.Constants.MixpanelConstants;
import co.melrarix.app.LegacyModules.Constants.PermissionConstants;
import co.melrarix.app.LegacyModules.Fragments.F_EditPhoto;
import co.melrarix.app.LegacyModules.Fragments.F_SelectPhoto;
import co.melrarix.app.LegacyModules.Utils.IDGenerator;
import co.melrarix.app.LegacyModules.Utils.MixpanelUtil;
import co.melrarix.app.LegacyModules.Utils.Permissions;
import co.melrarix.app.LegacyModules.Utils.ViewHelper;
import co.melrarix.app.R;

public class A_CameraEditor extends FragmentActivity {

    // UI
    private RelativeLayout _root;
    /**
     * Both buttons are built in initButtons but stay detached from _root until
     * showSelectionButtons adds them.
     */
    private ImageButton _cancelSelectPhotoButton; // X button
    private ImageButton _confirmSelectPhotoButton; // Done Button

    // Fragments
    private F_EditPhoto _editPhotoFragment;
    /**
     * Constructed along with the edit fragment but added to _root only by openSelectPhoto, and
     * taken out again by removeSelectPhotoFragment.
     */
    private F_SelectPhoto _selectPhotoFragment;

    // Misc
    boolean _photoSelectIsOpen;

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult never compares against
     * it.
     */
    private final int PERMISSIONS = 1;
    private int _permissionsChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The root must exist first: hideSystemUI does nothing while _root is null, and the
        // fragments later need its view id as their container.
        initRoot();

        // Sets full screen
        hideSystemUI();

        _permissionsChecked = 0;

        // When permissions are missing, setup is deferred to onRequestPermissionsResult, so the
        // fragment and button fields stay null until the user answers.
        if (!hasPermissions()) {
            requestPermissions();
        } else {
            initializeAll();
        }

    }

    /**
     * Both the camera and the storage-read permission must be held; if either is missing the
     * result is false.
     */
    private boolean hasPermissions() {
        boolean hasCameraPermission = Permissions.hasPermission(PermissionConstants.CAMERA, this);
        boolean hasWriteExternalStorage = Permissions.hasPermission(PermissionConstants.READ_EXTERNAL_STORAGE, this);
        return hasCameraPermission && hasWriteExternalStorage;
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                },
                PERMISSIONS
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Rechecks the actual grants instead of reading requestCode or grantResults, so a partial
        // grant counts as a refusal and ends the activity with an empty result.
        if (hasPermissions()) {
            initializeAll();
        } else {
            Log.d("A_CameraEditor", "Missing permissions for camera editor");
            closeActivity();
        }
    }

    /**
     * Runs only once permissions are held; the public fragment and button methods below depend on
     * it having run.
     */
    private void initializeAll() {
        initThreadPolicy();
        initFragments();
        initButtons();
        // Selection starts closed; only showSelectionButtons sets this to true and only
        // removeSelectPhotoFragment clears it.
        _photoSelectIsOpen = false;
        MixpanelUtil.Log(this, MixpanelConstants.ACTION_PHOTO_EDITOR_OPENED);
    }

    private void initThreadPolicy() {
        // permitAll lets the calling thread, the main thread here, do work StrictMode would
        // otherwise flag, such as disk or network access.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    private void initRoot() {
        _root = new RelativeLayout(this);
        _root.setPadding(0, 0, 0, 0);
        _root.setBackgroundColor(Color.BLACK);
        // View.generateViewId exists only from API 17, so older devices take an id from
        // IDGenerator; an id is required because fragment transactions name their container by id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            _root.setId(IDGenerator.generateViewId());
        else
            _root.setId(View.generateViewId());
        setContentView(_root);
    }

    private void initFragments() {
        FragmentManager fragmentManager = this.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        _editPhotoFragment = F_EditPhoto.newInstance();
        // Only constructed here; openSelectPhoto adds this same instance each time selection is
        // opened.
        _selectPhotoFragment = new F_SelectPhoto();

        fragmentTransaction.add(_root.getId(), _editPhotoFragment);
        fragmentTransaction.commit();
    }

    private void initButtons() {
        // Sizes scale with screen width: on a 1080 px wide screen the buttons are 108 px square
        // with a 21 px margin (21.6 truncated).
        int baseDimension = (int) (0.10 * ViewHelper.screenWidthPX(this));
        int margin = (int) (0.02 * ViewHelper.screenWidthPX(this));

        initCancelSelectPhotoButton(baseDimension, margin);
        initConfirmSelectPhotoButton(baseDimension, margin);
    }

    private void initCancelSelectPhotoButton(int baseDimension, int margin) {
        _cancelSelectPhotoButton = createButton(baseDimension, margin, R.drawable.deselecticon);
        _cancelSelectPhotoButton.setX(margin);
        _cancelSelectPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAllSelectionsAndClose();
            }
        });
    }

    private void initConfirmSelectPhotoButton(int baseDimension, int margin) {
        _confirmSelectPhotoButton = createButton(baseDimension, margin, R.drawable.selectimageicon);
        // Right-aligned: with width 1080, size 108 and margin 21, x is 1080 - 108 - 21 = 951.
        float xOffset = ViewHelper.screenWidthPX(this) - baseDimension - margin;
        _confirmSelectPhotoButton.setX(xOffset);
        // Confirm calls beginClose directly, the same call cancel reaches through
        // removeAllSelectionsAndClose.
        _confirmSelectPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _selectPhotoFragment.beginClose();
            }
        });
    }

    private ImageButton createButton(int baseDimension, int margin, int drawable) {
        ImageButton button = new ImageButton(this);
        button.setAdjustViewBounds(true);
        button.setImageResource(drawable);
        button.setBackgroundColor(Color.TRANSPARENT);
        // Minimum and maximum are both baseDimension, so the icon, stretched by FIT_XY, fills a
        // fixed square.
        button.setMinimumHeight(baseDimension);
        button.setMaxHeight(baseDimension);
        button.setMinimumWidth(baseDimension);
        button.setMaxWidth(baseDimension);
        button.setPadding(0, 0, 0, 0);
        button.setScaleType(ImageView.ScaleType.FIT_XY);

        // Both buttons sit along the bottom edge: on a 1920 px tall screen with size 108 and
        // margin 21, y is 1920 - 108 - 21 = 1791.
        float yOffset = ViewHelper.screenHeightPX(this) - baseDimension - margin;
        button.setY(yOffset);

        return button;
    }

    public void prepareForImageToBeAddedFromLibrary() {
        _editPhotoFragment.prepareForImageToBeAddedFromLibrary();
    }

    /**
     * Logs the analytics event before delegating; listPosition is passed through unchanged.
     */
    public void addImageFromLibrary(Bitmap image_bitmap, int listPosition) {
        MixpanelUtil.Log(this, MixpanelConstants.ACTION_PHOTO_EDITOR_CAMERA_ROLL_SELECTION);
        _editPhotoFragment.addImageFromLibrary(image_bitmap, listPosition);
    }

    public void removeImageFromLibrary(int position) {
        MixpanelUtil.Log(this, MixpanelConstants.ACTION_PHOTO_EDITOR_CAMERA_ROLL_DESELECTION);
        _editPhotoFragment.removeImageFromLibrary(position);
    }

    public int numberOfOpenEditImages() {
        return _editPhotoFragment.getNumberOfOpenEditImages();
    }

    /**
     * Edit buttons are disabled while the selection fragment sits on top, and
     * removeSelectPhotoFragment re-enables them; the open flag is set later by
     * showSelectionButtons, not here.
     */
    public void openSelectPhoto() {
        _editPhotoFragment.disableAllButtons();
        FragmentManager fragmentManager = this.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(_root.getId(), _selectPhotoFragment);
        fragmentTransaction.commit();
        MixpanelUtil.Log(this, MixpanelConstants.ACTION_PHOTO_EDITOR_CAMERA_ROLL_OPENED);
    }

    public void showSelectionButtons() {
        // The flag keeps the buttons from being added twice, since addView throws
        // IllegalStateException for a view that already has a parent.
        if (_photoSelectIsOpen == false) {
            _photoSelectIsOpen = true;
            _root.addView(_cancelSelectPhotoButton);
            _root.addView(_confirmSelectPhotoButton);
        }
    }

    public void removeAllSelectionsAndClose() {
        _selectPhotoFragment.beginClose();
    }

    /**
     * Detaches the buttons but leaves _photoSelectIsOpen true, so showSelectionButtons stays a
     * no-op until removeSelectPhotoFragment resets the flag.
     */
    public void onFragmentClose() {
        _root.removeView(_cancelSelectPhotoButton);
        _root.removeView(_confirmSelectPhotoButton);
    }

    public void removeSelectPhotoFragment() {
        // Acts only after showSelectionButtons has set the flag; otherwise nothing is removed and
        // the edit buttons are not re-enabled.
        if (_photoSelectIsOpen) {
            _photoSelectIsOpen = false;
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(_selectPhotoFragment).commit();
            _editPhotoFragment.enableAllButtons();
        }
    }

    public void closeActivity() {
        MixpanelUtil.Log(this, MixpanelConstants.ACTION_PHOTO_EDITOR_CLOSED_WITHOUT_SAVING);
        this.finish();
        // Resolves with an empty string, whereas passImageToCordova resolves with the file URI.
        Bridge.cameraCallback.resolve("");
    }

    public void passImageToCordova(Uri fileUri) {
        Bridge.cameraCallback.resolve(fileUri.toString());
        this.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Sets full screen
        hideSystemUI();

        super.onWindowFocusChanged(hasFocus);
        // Immersive sticky mode dates from API 19, so on KitKat and later the flags are reapplied
        // after 500 ms and again after 6000 ms; each focus change posts both runnables.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideSystemUI();
                }
            }, 6000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideSystemUI();
                }
            }, 500);
        }
    }

    public void hideSystemUI() {
        // The guard lets this be called before initRoot has created the root.
        if (_root != null) {
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            _root.setSystemUiVisibility(uiOptions);
        }
    }

}

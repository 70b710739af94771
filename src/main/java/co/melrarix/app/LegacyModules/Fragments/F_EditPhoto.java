/*
 * Runs a camera-and-collage editor with up to four image slots laid out inside a square edit area.
 * In live mode a camera preview is sized and centred behind the selected empty slot, and a capture
 * or a library import fills that slot. Filling a slot switches to edit mode: the camera is
 * released, and a background task builds filter previews for the selected slot and caches them by
 * slot position. The done button renders the edit area to a JPEG and passes its URI to the host
 * activity. The slots, the selected slot, the layout name, the edit-mode flag and the
 * options-display mode are shared by nearly every method, so the init calls in onCreateView must
 * keep their order.
 */
package co.melrarix.app.LegacyModules.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.melrarix.app.LegacyModules.Activities.A_CameraEditor;
import co.melrarix.app.LegacyModules.Chicklets.K_EditImage;
import co.melrarix.app.LegacyModules.Chicklets.K_FilterPreview;
import co.melrarix.app.LegacyModules.Chicklets.K_LayoutPreview;
import co.melrarix.app.LegacyModules.Constants.ColorConstants;
import co.melrarix.app.LegacyModules.Constants.MixpanelConstants;
import co.melrarix.app.LegacyModules.DataObjects.Tuple;
import co.melrarix.app.LegacyModules.FragmentHelpers.H_EditPhotoLayouts;
import co.melrarix.app.LegacyModules.Misc.Callbacks;
import co.melrarix.app.LegacyModules.Utils.BitmapHelper;
import co.melrarix.app.LegacyModules.Utils.ExifReader;
import co.melrarix.app.LegacyModules.Utils.FilterProcessor;
import co.melrarix.app.LegacyModules.Utils.MixpanelUtil;
import co.melrarix.app.LegacyModules.Utils.ViewHelper;
import co.melrarix.app.LegacyModules.Widgets.AlertBox;
import co.melrarix.app.LegacyModules.iFlex.iCamera;
import co.melrarix.app.LegacyModules.iFlex.iHorizontalScrollView;
import co.melrarix.app.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base class supplies root and the name-keyed objects and values maps that CreateViewFromJSON
 * fills, and this class reads them instead of declaring views itself.
 */
public class F_EditPhoto extends FragmentAutoUI
{
    //Options.
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * getOutputMediaFile turns 1 into an IMG_ .jpg name and 2 into a VID_ .mp4 name, and returns
     * null for any other value.
     */
    public static final int MEDIA_TYPE_VIDEO = 2;

    //Modes
    private final int OPTIONS_DISPLAY_MODE_NONE = 0;
    /**
     * _optionsDisplayMode starts at the int default 0, the NONE mode, so the first displayLayouts
     * or displayFilters call always builds its items.
     */
    private final int OPTIONS_DISPLAY_MODE_FILTER = 1;
    private final int OPTIONS_DISPLAY_MODE_LAYOUT = 2;
    private final int OPTIONS_DISPLAY_MODE_TEXT = 3;
    /**
     * Sizes the slot array and the filter cache. getNumberOfOpenEditImages subtracts the filled
     * count from it, so with two slots filled it reports 2.
     */
    private final int MAX_NUM_IMAGES = 4;

    //Main Parent Views.
    private ImageButton _takePhotoButton;
    private ImageButton _rotateCameraButton;
    private ImageButton _closeButton;
    private ImageButton _flashButton;
    private ImageButton _layoutsButton;
    private ImageButton _galleryButton;
    private ImageButton _filtersButton;
    private ImageButton _textButton;
    private RelativeLayout _fullEditPhotoArea;
    private ImageView _darknessView;
    private ImageView _fullEditPhotoAreaLoadingView;
    /**
     * A placeholder box from the JSON layout whose position and size the options scroll view
     * copies. The box itself holds no items.
     */
    private ImageView _optionsDisplayArea;
    private iHorizontalScrollView _optionsDisplayScrollView;

    //Selection Bracket Views.
    private ImageView _topLeftBracket;
    private ImageView _topRightBracket;
    private ImageView _bottomLeftBracket;
    private ImageView _bottomRightBracket;

    //iCamera, Editor Views.
    private iCamera _iCamera;
    /**
     * Each slot's position field equals its index here. isOpen true means the slot has no photo,
     * and that flag drives both counting and mode selection.
     */
    private K_EditImage[] _editImages;
    private AlertBox _alert;
    public ImageView imageView;

    //Options Display Scrollview Items.
    private ArrayList<K_LayoutPreview> _layouts;
    /**
     * Maps a slot position to the previews built from that slot's photo. Deleting or removing a
     * slot's photo drops its entry, so the next filter display rebuilds the previews from the new
     * photo.
     */
    private Map<Integer, List<K_FilterPreview>> _positionToFiltersCacheMap;
    /**
     * Holds the most recent filter task. displayLayouts and updateFilters cancel it before moving
     * on.
     */
    private FiltersAsyncTask _filtersAsyncTask;

    //SharedPreferences.
    private SharedPreferences _sharedPrefs;
    /**
     * The name of the private preferences file. The key below stores the flash choice across
     * sessions.
     */
    private final String _EDIT_PHOTO_KEY = "editPhotoString";
    private final String _FLASH_SETTINGS_KEY = "flashSettingsKey";

    //Variables
    private int _optionsDisplayMode;
    /**
     * Set by handlePictureCapture and cleared by setToEditMode or the failed-file path. While it
     * is set, a second capture and layout taps are ignored.
     */
    private boolean _isTakingPhoto;
    /**
     * False means live camera mode with the preview shown. True means the camera is released and
     * the filter tools are shown. setToEditMode and setToLiveMode act only when they change this
     * flag.
     */
    private boolean _editMode;
    private boolean _flash; //Determines if the flash will be on when taking the photo.
    /**
     * Set by flagPhotoEditEvent when a slot reports an edit or when a layout other than the single
     * one is applied.
     */
    private boolean _photoEditOccured;
    private String _previousLayout;
    private String _layout;
    private A_CameraEditor _activity;
    private K_EditImage _selectedEditImage;

    //Constant Values
    private int BITMAP_SIZE = 1024;
    /**
     * BITMAP_SIZE is the limit handed to scaleDownBitmap for captured photos, and captured photos
     * are written at JPEG quality 100. The saved composite uses quality 85.
     */
    private int BITMAP_COMPRESSION = 100;
    /**
     * The edit area's width, used as both sides of a square: the mask hole, the camera's first
     * minimum size and the composite bitmap.
     */
    private int FULL_EDIT_PHOTO_AREA_DIMENSION;
    private int LAYOUT_PREVIEW_DIMENSION;
    private int DELETE_BUTTON_DIMENSION;
    /**
     * BRACKET_DIMENSION is a corner bracket's width. BRACKET_BAR_HALF_THICKNESS pushes each
     * bracket outward so its bar straddles the slot edge.
     */
    float BRACKET_DIMENSION;
    float BRACKET_BAR_HALF_THICKNESS;
    private int FILTER_PREVIEW_HEIGHT;
    private int FILTER_PREVIEW_WIDTH;
    private int OPTIONS_DISPLAY_WIDTH;
    private int OPTIONS_DISPLAY_HEIGHT;
    /**
     * Filled by initVars as the gap that centres a preview vertically in the options box. A 120 px
     * box with 80 px previews gives (120 - 80) / 2 = 20.
     */
    private int OPTIONS_DISPLAY_ITEM_SPACING;

    public static F_EditPhoto newInstance() {
        return new F_EditPhoto();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before super.onCreateView runs, so the base class already has this value when it
        // builds the view.
        _compactRatio = 1.75f;

        // The cast throws if the host is not A_CameraEditor. The gallery, close and save paths all
        // call that activity.
        _activity = (A_CameraEditor) getActivity();
        super.onCreateView(inflater, container, savedInstanceState);
        root.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // Builds the views from the raw JSON resource. assignReferences can only find buttons by
        // name after this call.
        CreateViewFromJSON(R.raw.editphotofragment);

        // The order matters. initVars reads sizes that initOptionsDisplayScrollview and
        // initEditImages use. The loading view must exist before initEditImages, whose selection
        // hides it. initLayout needs the slots and the selected slot. initCamera must run before
        // updateFlash, which queries the camera.
        assignReferences();
        assignCallbacks();
        initVars();
        initLoadingView();
        initAlertBox();
        initEditImages();
        initOptionsDisplayScrollview();
        initMask();
        initLayout();
        initCamera();

        // Shows the flash button to match the camera and saved setting, opens the layouts tab, and
        // lets refreshAllEditImages hide the loading screen and place the brackets.
        updateFlash();
        displayLayouts();
        refreshAllEditImages();

        // With one camera, the swap button is hidden. INVISIBLE keeps its space in the layout.
        if (_iCamera.getNumberOfCameras() == 1)
            _rotateCameraButton.setVisibility(View.INVISIBLE);

        return root;
    }

    private void initAlertBox(){
        // The alert is built once but not attached. The save listener adds it when the layout has
        // empty slots, and confirming removes it from root again.
        AlertBox.Callback callback = new AlertBox.Callback() {
            @Override
            public void callback() {
                 root.removeView(_alert);
            }
        };
        // Sized at 80% of screen width and 30% of screen height. On a 1080x1920 screen that gives
        // 864x576.
        _alert = new AlertBox(_activity, (int) (screenWidthPX() * 0.8), (int) (screenHeightPX() * 0.3), callback);
        _alert.setTitleText("Missing Photos");
        _alert.setBodyText("Please fill in the missing blocks in this layout with photos or choose a different layout.");
        _alert.setConfirmText("I Understand");
    }

    private void initLoadingView(){
        // A black cover filling the edit area. showLoadingScreen raises it above the slots and
        // hideLoadingScreen makes it invisible.
        _fullEditPhotoAreaLoadingView = new ImageView(_activity);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        _fullEditPhotoAreaLoadingView.setBackgroundColor(Color.BLACK);
        _fullEditPhotoAreaLoadingView.setLayoutParams(params);
        _fullEditPhotoArea.addView(_fullEditPhotoAreaLoadingView);
    }

    //Darkens the view except for the edit area.
    void initMask() {
        // Paints a screen-sized CAMERA_BLACK bitmap, then clears a square the size of the edit
        // area at the area's position. For example, a 1080 px area at y 300 leaves rows 300 to
        // 1379 transparent, so only the area shows what lies beneath.
        Bitmap squareMask = Bitmap.createBitmap(FULL_EDIT_PHOTO_AREA_DIMENSION, FULL_EDIT_PHOTO_AREA_DIMENSION, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(squareMask);
        Paint black = new Paint();
        black.setStyle(Paint.Style.FILL);
        black.setColor(ColorConstants.CAMERA_BLACK);
        canvas.drawRect(0, 0, FULL_EDIT_PHOTO_AREA_DIMENSION, FULL_EDIT_PHOTO_AREA_DIMENSION, black);

        Bitmap darknessView = Bitmap.createBitmap((int) screenWidthPX(), (int) screenHeightPX(), Bitmap.Config.ARGB_8888);
        Canvas darknessCanvas = new Canvas(darknessView);
        black.setStyle(Paint.Style.FILL);
        black.setColor(ColorConstants.CAMERA_BLACK);
        darknessCanvas.drawRect(0, 0, (int) screenWidthPX(), (int) screenHeightPX(), black);

        Bitmap darknessViewMasked = Bitmap.createBitmap((int) screenWidthPX(), (int) screenHeightPX(), Bitmap.Config.ARGB_8888);
        Canvas maskedCanvas = new Canvas(darknessViewMasked);
        Paint clearPaint = new Paint();
        // CLEAR makes every pixel covered by the square fully transparent, whatever colour the
        // square holds.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskedCanvas.drawBitmap(darknessView, 0, 0, null);
        maskedCanvas.drawBitmap(squareMask, _fullEditPhotoArea.getX(), _fullEditPhotoArea.getY(), clearPaint);
        clearPaint.setXfermode(null);
        _darknessView = new ImageView(_activity);
        _darknessView.setImageBitmap(darknessViewMasked);
        // Index 1 puts the mask over root's first child. initCamera later inserts the camera at
        // index 0, so the mask stays directly above the preview and below the controls.
        root.addView(_darknessView, 1);
    }

    void assignReferences() {
        // Each name must match an id in the JSON layout. A wrong name gives null and fails at the
        // first setOnClickListener in assignCallbacks.
        _takePhotoButton = (ImageButton) objects.get("takePhotoButton");
        _galleryButton = (ImageButton) objects.get("galleryButton");
        _closeButton = (ImageButton) objects.get("closeCameraButton");
        _rotateCameraButton = (ImageButton) objects.get("rotateCameraButton");
        _flashButton = (ImageButton) objects.get("flashButton");
        _layoutsButton = (ImageButton) objects.get("layoutButton");
        _filtersButton = (ImageButton) objects.get("filtersButton");
        _textButton = (ImageButton) objects.get("textButton");

        _fullEditPhotoArea = (RelativeLayout) objects.get("fullEditPhotoArea");

        _optionsDisplayArea = (ImageView) objects.get("greyContainerBox");

        _topLeftBracket = (ImageView) objects.get("topLeftCornerBracket");
        _topRightBracket = (ImageView) objects.get("topRightCornerBracket");
        _bottomLeftBracket = (ImageView) objects.get("bottomLeftCornerBracket");
        _bottomRightBracket = (ImageView) objects.get("bottomRightCornerBracket");
    }

    //This is for the layouts.
    void initLayout(){
        // Hands the slots and the area size to the layout helper and starts with the single
        // layout. The selected slot is hidden so the camera shows through, and the loading cover
        // stays up until refreshAllEditImages hides it.
        H_EditPhotoLayouts.setMainViewPropertiesAndImages(_editImages, _fullEditPhotoArea, this.getWidthFromName("fullEditPhotoArea"), this.getHeightFromName("fullEditPhotoArea"), this);
        _layout = H_EditPhotoLayouts.LAYOUT_SINGLE;
        H_EditPhotoLayouts.setLayout(_layout);

        _selectedEditImage.getView().setVisibility(View.INVISIBLE);
        showLoadingScreen();

        // The filters and text buttons start detached. setToEditMode re-adds the filters button
        // and setToLiveMode removes it again. The brackets are raised above the slots.
        root.removeView(_filtersButton);
        root.removeView(_textButton);
        root.bringChildToFront(_topLeftBracket);
        root.bringChildToFront(_topRightBracket);
        root.bringChildToFront(_bottomLeftBracket);
        root.bringChildToFront(_bottomRightBracket);
    }

    public void hideSelectionBrackets() {
        _topLeftBracket.setVisibility(View.INVISIBLE);
        _topRightBracket.setVisibility(View.INVISIBLE);
        _bottomLeftBracket.setVisibility(View.INVISIBLE);
        _bottomRightBracket.setVisibility(View.INVISIBLE);
    }

    /**
     * In live mode, the preview move is posted rather than run directly, so it happens after the
     * current main-thread message completes. Then the slots are redrawn and the buttons
     * re-enabled, which enableAllButtons does after its own 500 ms delay.
     */
    public void updateLayoutCompletedCallback(){
        if (!_editMode){
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateCameraPreview();
                }
            }, 1);
        }

        refreshAllEditImages();
        enableAllButtons();
    }

    private void showSelectionBrackets() {
        _topLeftBracket.setVisibility(View.VISIBLE);
        _topRightBracket.setVisibility(View.VISIBLE);
        _bottomLeftBracket.setVisibility(View.VISIBLE);
        _bottomRightBracket.setVisibility(View.VISIBLE);
    }

    //Centers the camera preview over the full edit area.
    private void initCamera() {
        // The minimum size is set to the square area before the surface dimensions are read. The
        // excess is then split evenly, so the preview is centred on the area. A 1440x1080 surface
        // over a 1080 area gives widthExcess 180, placing the camera 180 px left of the area.
        _iCamera = new iCamera(getActivity(), true);
        _iCamera.setMinimumAspectDisplayDimensions(FULL_EDIT_PHOTO_AREA_DIMENSION, FULL_EDIT_PHOTO_AREA_DIMENSION);

        int widthExcess = (_iCamera.currentSurfaceHolderWidth - FULL_EDIT_PHOTO_AREA_DIMENSION) / 2;
        int heightExcess = (_iCamera.currentSurfaceHolderHeight - FULL_EDIT_PHOTO_AREA_DIMENSION) / 2;

        _iCamera.setX(_fullEditPhotoArea.getX() - widthExcess);
        _iCamera.setY(_fullEditPhotoArea.getY() - heightExcess);

        // Index 0 keeps the preview behind every other view in root, including the mask.
        root.addView(_iCamera, 0);
    }

    private void initEditImages() {
        // Every slot starts open, empty, with no filter, and with associatedListPosition -1, which
        // matches no library item. Its callbacks route delete, edit and touch events back to this
        // fragment.
        _editImages = new K_EditImage[MAX_NUM_IMAGES];

        for (int i = 0; i < _editImages.length; i++) {
            K_EditImage photo = new K_EditImage(getActivity());
            photo.filterName = FilterProcessor.NONE;

            // deleteImage acts on the selected slot, not on the slot passed to this callback.
            // refreshAllEditImages shows the delete button only on the selected filled slot, so
            // the two agree.
            photo.addDeleteButton(DELETE_BUTTON_DIMENSION, new K_EditImage.DeleteButtonCallback(){
                @Override
                public void callback() {
                    deleteImage();
                }
            });

            photo.setEditActionCallback(new Callbacks.VoidCallback() {
                @Override
                public void callback() {
                    flagPhotoEditEvent();
                }
            });

            photo.isOpen = true;

            photo.setTouchActionCallback(new K_EditImage.EditImageTouched() {
                @Override
                public void callback(K_EditImage editImage) {
                    handleEditImageTouched(editImage);
                }
            });

            photo.setToEmpty();

            photo.position = i;
            photo.associatedListPosition = -1;
            _editImages[i] = photo;
        }
        // At this point _iCamera is still null and the mode is NONE. Selecting slot 0 therefore
        // only redraws the slots and places the brackets. setToLiveMode does nothing because edit
        // mode is false.
        setSelectedEditImage(_editImages[0]);
    }

    private void assignCallbacks(){
        // This is the initial capture listener. setToEditMode swaps in the save listener and
        // setToLiveMode installs a capture listener again.
        _takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                handlePictureCapture();

            }
        });

        _galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Opens the image select menu.
                _activity.openSelectPhoto();
            }
        });

        _rotateCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                swapCamera();

            }
        });

        _flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleFlash();

            }
        });

        _closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _activity.closeActivity();
            }
        });

        _filtersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFilters();
            }
        });

        _layoutsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayLayouts();
            }
        });
    }

    private void initVars(){
        _isTakingPhoto = false;
        _editMode = false;
        _photoEditOccured = false;

        // These sizes come from the JSON layout. Later placement code assumes the edit area is
        // square and uses its width for both sides.
        FULL_EDIT_PHOTO_AREA_DIMENSION = getWidthFromName("fullEditPhotoArea");
        BRACKET_DIMENSION = getWidthFromName("topLeftCornerBracket");
        DELETE_BUTTON_DIMENSION = values.get("deleteButtonOffset").intValue();
        BRACKET_BAR_HALF_THICKNESS = values.get("bracketBarThickness").floatValue();

        FILTER_PREVIEW_HEIGHT = values.get("filterPreviewHeight").intValue();
        FILTER_PREVIEW_WIDTH = values.get("filterPreviewWidth").intValue();

        OPTIONS_DISPLAY_HEIGHT = getHeightFromName("greyContainerBox");
        OPTIONS_DISPLAY_ITEM_SPACING = (OPTIONS_DISPLAY_HEIGHT - FILTER_PREVIEW_HEIGHT) / 2;

        // Layout previews are squares whose side equals the filter preview height.
        LAYOUT_PREVIEW_DIMENSION = FILTER_PREVIEW_HEIGHT;

        //For caching of filter bitmaps
        _positionToFiltersCacheMap = new HashMap<>(MAX_NUM_IMAGES);
        _sharedPrefs = _activity.getSharedPreferences(_EDIT_PHOTO_KEY, Context.MODE_PRIVATE);
        // The saved flash choice is read only on API 17 and later. On older versions flash always
        // starts off, and toggleFlash does not save it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            _flash = _sharedPrefs.getBoolean(_FLASH_SETTINGS_KEY, false);
        else
            _flash = false;
    }

    private void initOptionsDisplayScrollview() {
        // The scroll view is created unattached. displayLayouts and displayFilters add it to root
        // only when it has no parent, which avoids adding it twice.
        OPTIONS_DISPLAY_WIDTH = getWidthFromName("greyContainerBox");
        OPTIONS_DISPLAY_HEIGHT = getHeightFromName("greyContainerBox");

        _optionsDisplayScrollView = new iHorizontalScrollView(_activity, OPTIONS_DISPLAY_ITEM_SPACING);
        _optionsDisplayScrollView.setWidth(OPTIONS_DISPLAY_WIDTH);
        _optionsDisplayScrollView.setHeight(OPTIONS_DISPLAY_HEIGHT);

        _optionsDisplayScrollView.setX(_optionsDisplayArea.getX());
        _optionsDisplayScrollView.setY(_optionsDisplayArea.getY());
    }

    private void updateLayout(){
        // The buttons stay disabled until some later enableAllButtons call, such as the one in
        // updateLayoutCompletedCallback.
        disableAllButtons();

        if (!_layout.equals(_previousLayout))
            H_EditPhotoLayouts.setLayout(_layout);

        // Any layout other than the single one counts as an edit.
        if (_layout != H_EditPhotoLayouts.LAYOUT_SINGLE) flagPhotoEditEvent();

        // Moves the selection back to slot 0 when the new layout does not show the selected slot.
        // With slot 2 selected and a two-view layout, 2 >= 2 selects slot 0.
        if (_selectedEditImage.position >= H_EditPhotoLayouts.getNumberOfViewsSupportedByLayout(_layout)) {
            System.out.println("K_EditImage was no longer in the layout, setting selection to 0");
            setSelectedEditImage(_editImages[0]);
        }
    }

    private void displayLayouts() {

        //Cancel any running filter task.
        if (_filtersAsyncTask != null)
            _filtersAsyncTask.cancel(true);

        // The filter task is cancelled even when the layouts tab is already showing. Only the
        // rebuild is skipped.
        if (_optionsDisplayMode == OPTIONS_DISPLAY_MODE_LAYOUT)
            return;

        MixpanelUtil.Log(getActivity(), MixpanelConstants.ACTION_PHOTO_EDITOR_LAYOUT_TAB_OPENED);

        _optionsDisplayMode = OPTIONS_DISPLAY_MODE_LAYOUT;

        // The scroll view is cleared first so reused previews are not listed twice.
        _optionsDisplayScrollView.removeItems();
        if (_optionsDisplayScrollView.getParent() == null)
            root.addView(_optionsDisplayScrollView);

        /*Adds items to Scrollview. */
        if (_layouts == null) {
            // Previews are built once, one per entry in ALL_LAYOUTS, and reused on later visits.
            // Each click listener captures its own preview.
            _layouts = new ArrayList<K_LayoutPreview>();
            for (String type : H_EditPhotoLayouts.ALL_LAYOUTS) {
                final K_LayoutPreview layoutPreview = new K_LayoutPreview(_activity, type);

                layoutPreview.setHeight(LAYOUT_PREVIEW_DIMENSION);
                layoutPreview.setWidth(LAYOUT_PREVIEW_DIMENSION);

                layoutPreview.layout = type;

                layoutPreview.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layoutTapped(layoutPreview);
                    }
                });

                _optionsDisplayScrollView.addItem(layoutPreview.getView());
                _layouts.add(layoutPreview);
            }
        } else {
            for (K_LayoutPreview layout : _layouts) _optionsDisplayScrollView.addItem(layout.getView());
        }

        // Marks the preview for the current layout and centres it. All other previews are
        // unselected.
        for (K_LayoutPreview layoutPreview : _layouts) {
            if (layoutPreview.layout == _layout) {
                layoutPreview.setSelected(true);
                _optionsDisplayScrollView.centerSelection(layoutPreview.getView());
            } else {
                layoutPreview.setSelected(false);
            }
        }

    }

    private void layoutTapped(K_LayoutPreview layoutPreview) {

        // Taps during a capture are ignored, so the layout cannot change under a photo that is
        // being taken.
        if (!_isTakingPhoto) {
            MixpanelUtil.Log(getActivity(), MixpanelConstants.ACTION_PHOTO_EDITOR_LAYOUT_OPTION_TAPPED);
            for (K_LayoutPreview layoutPreviewToUnselect : _layouts)
                layoutPreviewToUnselect.setSelected(false);

            layoutPreview.setSelected(true);
            _layout = layoutPreview.layout;
            _optionsDisplayScrollView.centerSelection(layoutPreview.getView());
            updateLayout();
        }

    }


    /*Filter Section*/

    private void displayFilters() {

        // Returns early when the filters tab is already showing. Otherwise it clears the items and
        // attaches the scroll view, and updateFilters fills it asynchronously.
        if (_optionsDisplayMode == OPTIONS_DISPLAY_MODE_FILTER)
            return;

        MixpanelUtil.Log(getActivity(), MixpanelConstants.ACTION_PHOTO_EDITOR_FILTER_TAB_OPENED);

        _optionsDisplayMode = OPTIONS_DISPLAY_MODE_FILTER;

        _optionsDisplayScrollView.removeItems();
        if (_optionsDisplayScrollView.getParent() == null)
            root.addView(_optionsDisplayScrollView);

        updateFilters();
    }

    private void updateFilters() {
        // Cancels the previous task before starting a new one. The task receives the slot at the
        // selected position, which is the selected slot itself.
        if (_filtersAsyncTask != null)
            _filtersAsyncTask.cancel(true);

        _filtersAsyncTask = new FiltersAsyncTask();
        K_EditImage[] editImage = {_editImages[_selectedEditImage.position]};
        _filtersAsyncTask.execute(editImage);
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground runs on a worker
     * thread. A cancelled AsyncTask skips onPostExecute, but its doInBackground runs to completion
     * and still stores its previews.
     */
    class FiltersAsyncTask extends AsyncTask<K_EditImage, Void, Void> {
        @Override
        protected void onPreExecute() {
            _optionsDisplayScrollView.removeItems();
        }

        @Override
        protected Void doInBackground(K_EditImage... editImages) {

            K_EditImage editImage = editImages[0];
            // On a cache hit no bitmaps are made, and onPostExecute only re-lists the stored
            // previews.
            List<K_FilterPreview> filtersCache = _positionToFiltersCacheMap.get(editImage.position);
            if (filtersCache == null) {
                filtersCache = new ArrayList<K_FilterPreview>();
                // One small unfiltered preview is made at preview width, and each filter is
                // applied to it, not to the full photo.
                Bitmap unfilteredBitmap = editImage.createPreview(FILTER_PREVIEW_WIDTH);

                for (String filterName : FilterProcessor.ALL_FILTERS) {
                    K_FilterPreview preview = new K_FilterPreview(_activity);

                    preview.setWidth(FILTER_PREVIEW_WIDTH);
                    preview.setHeight(FILTER_PREVIEW_HEIGHT);

                    preview.filterName = filterName;
                    preview.setText(filterName);

                    Bitmap filteredBitmap = FilterProcessor.generateFilter(_activity, unfilteredBitmap, filterName);
                    preview.setImageBitmap(filteredBitmap);

                    filtersCache.add(preview);
                }
                _positionToFiltersCacheMap.put(editImage.position, filtersCache);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The cache is read by the currently selected position, not by the slot the task was
            // given. A null result means nothing has been cached yet for that position.
            List<K_FilterPreview> filtersCache = _positionToFiltersCacheMap.get(_selectedEditImage.position);
            if (filtersCache == null) {
                System.err.println("Filter cache was null and it should not be");
            } else {

                for (final K_FilterPreview preview : filtersCache) {

                    // The click listener is reassigned on every showing. Cached preview views are
                    // reused across showings.
                    preview.getView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            filterTapped(preview);
                        }
                    });
                    _optionsDisplayScrollView.addItem(preview.getView());

                    // The preview whose name matches the slot's current filter is selected and
                    // centred. All other previews are unselected.
                    if (preview.filterName == _selectedEditImage.filterName) {
                        preview.setSelected(true);
                        _optionsDisplayScrollView.centerSelection(preview.getView());
                    } else {
                        preview.setSelected(false);
                    }
                }
            }
        }
    }

    private void filterTapped(K_FilterPreview preview) {
        // Clears every preview's selection in the slot's cache before marking the tapped one.
        List<K_FilterPreview> filtersCache = _positionToFiltersCacheMap.get(_selectedEditImage.position);

        if (filtersCache == null || filtersCache.iterator() == null)
            System.err.println("Filter cache was null");

        for (K_FilterPreview previewToUnselect : filtersCache) {
            previewToUnselect.setSelected(false);
        }

        preview.setSelected(true);
        // The filter is applied to the slot's original bitmap, not to the displayed one. Choosing
        // a second filter therefore replaces the first rather than stacking on it.
        _selectedEditImage.setDisplayedBitmap(FilterProcessor.generateFilter(_activity, _selectedEditImage.getOriginalBitmap(), preview.filterName), true, false);
        _selectedEditImage.filterName = preview.filterName;
        _optionsDisplayScrollView.centerSelection(preview.getView());

        MixpanelUtil.Log(getActivity(), MixpanelConstants.ACTION_PHOTO_EDITOR_FILTER_OPTION_TAPPED, new Tuple<String, String>("Filter", preview.filterName));
    }

    private void flagPhotoEditEvent() {
        _photoEditOccured = true;
    }

    private void toggleFlash(){
        // Flips the setting, saves it synchronously with commit on API 17 and later, then
        // reapplies it through updateFlash.
        _flash = !_flash;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            SharedPreferences.Editor editor = _sharedPrefs.edit();
            editor.putBoolean(_FLASH_SETTINGS_KEY, _flash);
            editor.commit();
        }

        updateFlash();
    }

    private void updateFlash(){
        // The flash button is attached only when the device has a flash and the back camera is
        // active. Otherwise it is removed. The getParent check keeps addView from running on a
        // view that is already attached.
        if (_activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

            if (_iCamera.isBackFacing()) {
                if (_flashButton.getParent() == null) root.addView(_flashButton);
                if (_flash) {
                    _flashButton.setImageResource(R.drawable.flashicon);
                    _iCamera.setFlash(true);
                } else {
                    _flashButton.setImageResource(R.drawable.noflashicon);
                    _iCamera.setFlash(false);
                }
            } else {
                root.removeView(_flashButton);
            }
        } else {
            root.removeView(_flashButton);
        }
    }

    private void swapCamera(){
        // After the swap, the preview is re-fitted to the selected slot and the flash button is
        // refreshed, since front cameras hide it.
        _iCamera.swapCamera();
        updateCameraPreview();
        updateFlash();
        MixpanelUtil.Log(getActivity(), MixpanelConstants.ACTION_PHOTO_EDITOR_CAMERA_FACING_SWAPPED);
    }

    private void updateCameraPreview(){
        // Runs only in live mode with a camera. The preview is sized to cover the slot and centred
        // on it. A 540x540 slot at (540, 300) with a 720x540 surface gives camera x = 540 - 90 =
        // 450 and y = 300.
        if (_iCamera != null && !_editMode) {
            View view = _selectedEditImage.getView();
            int[] globalViewPos = ViewHelper.getRealGlobalPosition(getActivity(), view, Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT);
            int height = _selectedEditImage.getHeight();
            int width = _selectedEditImage.getWidth();
            float x = globalViewPos[0];
            float y = (globalViewPos[1]);

            _iCamera.setMinimumAspectDisplayDimensions(width, height);
            int widthExcess = (_iCamera.currentSurfaceHolderWidth - width) / 2;
            int heightExcess = (_iCamera.currentSurfaceHolderHeight - height) / 2;

            _iCamera.setX(x - widthExcess);
            _iCamera.setY(y - heightExcess);

            // The slot is hidden so the camera image shows through its place. refreshAllEditImages
            // makes it visible again.
            _selectedEditImage.getView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The flag blocks a second capture until setToEditMode, or a failed save, clears it. The
     * selected image is shown with its loading view over the preview while the picture is taken.
     */
    private void handlePictureCapture(){
        if (!_isTakingPhoto) {
            _isTakingPhoto = true;
            // The buttons stay disabled until addImageFromCamera or the failed-file path calls
            // enableAllButtons.
            disableAllButtons();
            _selectedEditImage.getView().setVisibility(View.VISIBLE);
            _selectedEditImage.showLoadingView();
            _iCamera.takePicture(pictureCallback);
        }
    }

    private static Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Create a File for saving an image or video
     */
    private static File getOutputMediaFile(int type) {
        // Returns null when the folder cannot be created or when the type is neither constant.
        // Names use the current time to the second, so two calls within one second return the same
        // path.
        File mediaFile = null;

        System.out.println("Value is " + Environment.getExternalStorageState());

        // The public Pictures directory, with an app folder inside it.
        File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File mediaStorageDir = new File(sdCard, "MelraRix");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MelraRix", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Helper function to correctly rotate the picture.
     */
    private void orientPicture(Bitmap bitmap, File pictureFile){
        // The photo is scaled down to BITMAP_SIZE before it is rotated by the camera's reported
        // rotation. For a front camera the image is first flipped vertically, because preScale is
        // applied before preRotate.
        Matrix matrix = new Matrix();

        matrix.preRotate(_iCamera.getRotationOrientation());

        if (!_iCamera.isBackFacing())
            matrix.preScale(1.0f, -1.0f);

        Bitmap rotatedMaxBitmap = BitmapHelper.scaleDownBitmap(bitmap, BITMAP_SIZE, false);

        rotatedMaxBitmap = Bitmap.createBitmap(rotatedMaxBitmap,
                                                              0,
                                                              0,
                                                              rotatedMaxBitmap.getWidth(),
                                                              rotatedMaxBitmap.getHeight(), matrix, true);


        try {
            // The JPEG is encoded into memory and then written in one call. Any exception is
            // printed and swallowed, which can leave the file missing or partial.
            FileOutputStream fos = new FileOutputStream(pictureFile);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            rotatedMaxBitmap.compress(Bitmap.CompressFormat.JPEG, BITMAP_COMPRESSION, stream);
            byte[] byteArray = stream.toByteArray();
            fos.write(byteArray);
            fos.flush();
            fos.close();
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Listener called when a picture has been taken.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        // Runs when the camera delivers JPEG bytes. Success decodes the bytes, makes a mutable
        // copy and writes the oriented file. It then starts a media scan on another thread and
        // fills the slot from the file it just wrote.
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            MixpanelUtil.Log(getActivity(), MixpanelConstants.ACTION_PHOTO_EDITOR_PHOTO_TAKEN);

            File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
            // A null file means the folder could not be created. The screen goes back to the live
            // camera, ready for another try.
            if (pictureFile == null) {
                Log.d("EditPhotoFragment", "Error creating media file, check storage permissions");
                _isTakingPhoto = false;
                _selectedEditImage.hideLoadingView();
                enableAllButtons();
                _iCamera.startPreview();
                updateCameraPreview();
                return;
            } else {
                // The EXIF orientation is only logged. orientPicture rotates by the camera's
                // reported rotation instead.
                System.out.println("Orientation is " + ExifReader.getOrientation(data));
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                Bitmap mutableBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
                orientPicture(mutableBitmap, pictureFile);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        galleryAddPic(pictureFile);
                    }
                }).start();

                // The slot gets the scaled and rotated version read back from disk, not the raw
                // camera bitmap.
                addPictureFromCamera(pictureFile);
            }

        }
    };

    private void galleryAddPic(File file) {
        // Broadcasts a media-scanner request so the system gallery indexes the new file.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }

    /**
     * Places the corner brackets so each bar straddles the slot edge. For a slot at (100, 200),
     * 400x400, with half thickness 3 and bracket 40, top-left is at (97, 197) and top-right x is
     * 100 + 400 + 3 - 40 = 463. A position of 0 or less falls back to the edit area's coordinates.
     */
    private void setBracketsToEditImage(K_EditImage editImageBase){
        /*Set corner brackets.*/

        View view = editImageBase.getView();
        int[] globalViewPos = ViewHelper.getRealGlobalPosition(getActivity(), view, Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT);
        int height = editImageBase.getHeight();
        int width = editImageBase.getWidth();
        float x = globalViewPos[0];
        float y = globalViewPos[1];

        if (x <= 0)
            x = _fullEditPhotoArea.getX();

        if (y <= 0)
            y = _fullEditPhotoArea.getY();

        _topLeftBracket.setX(   x          - BRACKET_BAR_HALF_THICKNESS);
        _topLeftBracket.setY(   y          - BRACKET_BAR_HALF_THICKNESS);
        _topRightBracket.setX(  x + width  + BRACKET_BAR_HALF_THICKNESS - BRACKET_DIMENSION);
        _topRightBracket.setY(  y          - BRACKET_BAR_HALF_THICKNESS);
        _bottomLeftBracket.setX(x          - BRACKET_BAR_HALF_THICKNESS);
        _bottomLeftBracket.setY(y + height + BRACKET_BAR_HALF_THICKNESS - BRACKET_DIMENSION);
        _bottomRightBracket.setX(x + width + BRACKET_BAR_HALF_THICKNESS - BRACKET_DIMENSION);
        _bottomRightBracket.setY(y + height + BRACKET_BAR_HALF_THICKNESS - BRACKET_DIMENSION);
    }

    private void addPictureFromCamera(File imageFile){
        // Reads the file back, so a failed write in orientPicture leaves this with whatever
        // decodeFile returns.
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        addImageFromCamera(bitmap);
    }

    public void prepareForImageToBeAddedFromLibrary(){
        // Hides the brackets and covers the area while a library image loads. A later
        // refreshAllEditImages removes the cover.
        hideSelectionBrackets();

        showLoadingScreen();
    }

    public void addImageFromLibrary(Bitmap bitmap, int listPosition){

        // Returns early when all four slots hold photos.
        if (!isAnEditImageOpen()) {
            System.out.println("Error: No edit image is open to take from the library");
            return;
        }

        hideSelectionBrackets();

        // The selected slot is used when it is open. Otherwise the first open slot is used.
        // Storing listPosition lets removeImageFromLibrary find the slot again.
        K_EditImage editImage = _selectedEditImage.isOpen ? _selectedEditImage : getFirstOpenImage();

        editImage.associatedListPosition = listPosition;
        editImage.isOpen = false;
        editImage.setDisplayedBitmap(bitmap, false, true);
        editImage.setOriginalBitmap(bitmap);
        // Selecting the now-filled slot switches to edit mode when the fragment is still in live
        // mode.
        setSelectedEditImage(editImage);

        int numberFilled = getNumberOfFilledEditImages();
        // When the fill count exceeds the layout's capacity, a layout for that count is chosen. A
        // two-view layout with three filled slots switches to the layout for three, and
        // updateLayout applies it.
        if (H_EditPhotoLayouts.getNumberOfViewsSupportedByLayout(_layout) < numberFilled) {
            _layout = H_EditPhotoLayouts.getLayoutThatSupportsNumberOfViews(numberFilled);
        }

        updateLayout();
    }

    public void removeImageFromLibrary(int listPostion){
        // Only the first slot tied to that list position is cleared. No match changes nothing.
        // Clearing the selected slot returns the fragment to live mode.
        for (K_EditImage editImage : _editImages) {
            if (editImage.associatedListPosition == listPostion) {
                System.out.println("");
                editImage.removeBitmaps();
                editImage.hideDeleteButton();
                editImage.filterName = FilterProcessor.NONE;
                editImage.isOpen = true;
                editImage.setToEmpty();
                editImage.associatedListPosition = -1;
                _positionToFiltersCacheMap.remove(editImage.position);

                if (_selectedEditImage.position == editImage.position)
                    setToLiveMode();

                break;
            }
        }

    }

    private int getNumberOfFilledEditImages(){
        // Counts filled slots across all four, whether or not the current layout shows them.
        int numberFilled = 0;
        for (K_EditImage editImage : _editImages) {
            if (!editImage.isOpen) {
                numberFilled++;
            }
        }
        return numberFilled;
    }

    public int getNumberOfOpenEditImages(){
        return MAX_NUM_IMAGES - getNumberOfFilledEditImages();
    }

    private boolean isAnEditImageOpen(){
        boolean found = false;
        for (K_EditImage editImage : _editImages) {
            if (editImage.isOpen) {
                found = true;
                break;
            }
        }
        return found;
    }

    private K_EditImage getFirstOpenImage() {
        // Returns slot 0 even when it is filled. addImageFromLibrary checks isAnEditImageOpen
        // before reaching here.
        for (K_EditImage editImage : _editImages) {
            if (editImage.isOpen) {
                return editImage;
            }
        }

        System.out.println("Warning: Using _editImages[0] because all are full!");
        return _editImages[0];
    }

    private void addImageFromCamera(Bitmap bitmap) {
        // The loading view is removed and the buttons are re-enabled before the bitmap is set.
        // updateLayout then disables the buttons again, and the delayed enable from
        // enableAllButtons turns them back on when it fires.
        hideSelectionBrackets();
        _selectedEditImage.hideLoadingView();
        enableAllButtons();


        _selectedEditImage.setDisplayedBitmap(bitmap, false, true);
        _selectedEditImage.setOriginalBitmap(bitmap);
        updateLayout();

        _selectedEditImage.showDeleteButton();

        _selectedEditImage.setToFilled();
        _selectedEditImage.isOpen = false;

        // The first filled slot switches the fragment to edit mode, which shows filters. In edit
        // mode, the previews are rebuilt for the selected slot instead.
        if (!_editMode)
            setToEditMode();
        else
            updateFilters();

    }

    private void deleteImage(){

        // Clears the selected slot's bitmaps, filter and cache entry and marks it open, then
        // returns to live mode so the camera can refill it.
        MixpanelUtil.Log(getActivity(), MixpanelConstants.ACTION_PHOTO_EDITOR_PHOTO_DELETED);

        _selectedEditImage.removeBitmaps();

        _selectedEditImage.hideDeleteButton();
        _selectedEditImage.filterName = FilterProcessor.NONE;
        _selectedEditImage.isOpen = true;
        _positionToFiltersCacheMap.remove(_selectedEditImage.position);

        setToLiveMode();
    }

    private void handleEditImageTouched(K_EditImage editImage){
        // Touching the slot that is already selected does nothing.
        if (_selectedEditImage.position != editImage.position) {
            setSelectedEditImage(editImage);
        }
    }

    private void setSelectedEditImage(K_EditImage editImage) {
        // After the slots are redrawn, an open slot gets the live camera fitted to it and a filled
        // slot enters edit mode. If the filters tab is showing, its previews are rebuilt, and
        // updateFilters cancels any task that setToEditMode started.
        _selectedEditImage = editImage;
        refreshAllEditImages();

        if (_selectedEditImage.isOpen) {
            setToLiveMode();
            updateCameraPreview();
        } else {
            setToEditMode();
        }

        if (_optionsDisplayMode == OPTIONS_DISPLAY_MODE_FILTER)
            updateFilters();
    }

    private void refreshAllEditImages(){
        // Every slot is made visible and shown empty or filled, and all delete buttons are hidden.
        // Only the selected filled slot gets its delete button back. The cover is then hidden and
        // the brackets moved.
        for (int i = 0; i < _editImages.length; i++) {
            K_EditImage editImage = _editImages[i];
            editImage.getView().setVisibility(View.VISIBLE);

            if (editImage.isOpen)
                editImage.setToEmpty();
            else
                editImage.setToFilled();

            editImage.hideDeleteButton();
        }

        if (!_selectedEditImage.isOpen)
            _selectedEditImage.showDeleteButton();

        hideLoadingScreen();
        setBracketsToEditImage(_selectedEditImage);
        showSelectionBrackets();
    }

    private void setToEditMode(){
        // Acts only on the switch from live mode. It ends any capture, releases the camera,
        // detaches the live-only controls and attaches the filters button. The capture button
        // becomes a done button with the save listener.
        if (!_editMode) {
            _editMode = true;
            _isTakingPhoto = false;

            _iCamera.releaseCamera();
            root.removeView(_rotateCameraButton);
            root.removeView(_flashButton);
            root.removeView(_galleryButton);
            root.removeView(_iCamera);
            root.addView(_filtersButton);

            refreshAllEditImages();

            if (isCompact())
                _takePhotoButton.setImageResource(R.drawable.doneicon);
            else
                _takePhotoButton.setImageResource(R.drawable.doneicon_nc);

            _takePhotoButton.setOnClickListener(saveCompositeOnClickListener());

            // The filters tab is opened, or refreshed when it is already showing.
            if (_optionsDisplayMode != OPTIONS_DISPLAY_MODE_FILTER)
                displayFilters();
            else
                updateFilters();
        }
    }

    private View.OnClickListener saveCompositeOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts filled slots only among those the layout shows. With a three-view layout
                // and slots 0 and 2 filled, filled is 2, which is below 3, so the alert is shown
                // instead of saving.
                int filled = 0;
                for (int i = 0; i < H_EditPhotoLayouts.getNumberOfViewsSupportedByLayout(_layout); i++){
                    if (!_editImages[i].isOpen)
                        filled++;
                }

                if (filled < H_EditPhotoLayouts.getNumberOfViewsSupportedByLayout(_layout)){
                    if (_alert.getParent() == null)
                        root.addView(_alert);
                } else {

                    disableAllButtons();

                    MixpanelUtil.Log(getActivity(), MixpanelConstants.ACTION_PHOTO_EDITOR_CLOSED_WITH_SAVING);

                    // One filter event is logged for each filled slot of all four, including any
                    // that the current layout does not show.
                    for (K_EditImage editImage : _editImages) {
                        if (!editImage.isOpen) {
                            MixpanelUtil.Log(getActivity(), MixpanelConstants.ACTION_PHOTO_EDITOR_FILTER_SAVED,
                                    new Tuple<String, String>("Filter", editImage.filterName));
                        }
                    }

                    MixpanelUtil.Log(getActivity(), MixpanelConstants.ACTION_PHOTO_EDITOR_LAYOUT_OPTION_SAVED,
                            new Tuple<String, String>("Layout", _layout));

                    // Saving and handing the URI to the activity run on the main thread 500 ms
                    // after the buttons are disabled.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Uri uri = saveImageAndReturnUri();
                            _activity.passImageToCordova(uri);
                        }
                    }, 500);
                }

            }
        };
    }

    private void setToLiveMode(){
        // Acts only on the switch from edit mode. The camera is re-added at index 0 when it is
        // detached and its preview restarted. The live controls return, the capture listener is
        // reinstalled, the layouts tab opens and the preview is fitted to the selected slot.
        if (_editMode) {
            _editMode = false;

            if (_iCamera.getParent() == null) root.addView(_iCamera, 0);
            _iCamera.startPreview();

            root.addView(_rotateCameraButton);
            updateFlash();
            root.addView(_galleryButton);
            root.removeView(_filtersButton);

            if (isCompact())
                _takePhotoButton.setImageResource(R.drawable.snapimageicon);
            else
                _takePhotoButton.setImageResource(R.drawable.snapimageicon_nc);

            _takePhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handlePictureCapture();
                }
            });

            displayLayouts();
            updateCameraPreview();
        }
    }

    private Uri saveImageAndReturnUri(){

        // The delete button and the brackets are removed before drawing the area into a square
        // bitmap of its width.
        _selectedEditImage.hideDeleteButton();

        root.removeView(_topLeftBracket);
        root.removeView(_topRightBracket);
        root.removeView(_bottomLeftBracket);
        root.removeView(_bottomRightBracket);

        Bitmap bitmap = Bitmap.createBitmap(FULL_EDIT_PHOTO_AREA_DIMENSION, FULL_EDIT_PHOTO_AREA_DIMENSION, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        _fullEditPhotoArea.draw(canvas);

        Uri outputFileUri = null;
        File mediaFile;
        OutputStream fOut;
        try
        {
            File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File mediaStorageDir = new File(sdCard, "MelraRix");
            // The mkdirs result is not checked. A missing folder surfaces when FileOutputStream
            // throws, and then null is returned.
            mediaStorageDir.mkdirs();

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

            // Points to the same path as mediaFile. The returned URI and the file handed to the
            // media scan therefore match.
            File sdImageMainDirectory = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

            outputFileUri = Uri.fromFile(sdImageMainDirectory);

            fOut = new FileOutputStream(sdImageMainDirectory);
        } catch (Exception e)
        {
            e.printStackTrace();
            return outputFileUri;
        }

        try {
            // Write to SD Card
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
            // A failed compress or close is printed, and the URI is still returned.
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    galleryAddPic(mediaFile);
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return outputFileUri;
    }

    public void disableAllButtons(){
        // Every button is made unclickable, including those currently detached from root, so later
        // re-attaching does not restore clicks early.
        _takePhotoButton.setClickable(false);
        _closeButton.setClickable(false);
        _rotateCameraButton.setClickable(false);
        _flashButton.setClickable(false);
        _layoutsButton.setClickable(false);
        _galleryButton.setClickable(false);
        _filtersButton.setClickable(false);
        _textButton.setClickable(false);
        _optionsDisplayScrollView.disableTouch();
        disableEditImages();
    }

    public void enableAllButtons(){
        // Disabling is immediate but enabling runs 500 ms later. A disableAllButtons call made
        // inside that window is undone when the delayed run fires.
        final Handler handler = new Handler();

        //Re-enable after a short delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _takePhotoButton.setClickable(true);

                _closeButton.setClickable(true);
                _rotateCameraButton.setClickable(true);
                _flashButton.setClickable(true);
                _layoutsButton.setClickable(true);
                _galleryButton.setClickable(true);
                _filtersButton.setClickable(true);
                _textButton.setClickable(true);
                _optionsDisplayScrollView.enableTouch();
                enableEditImages();
            }
        }, 500);
    }

    public void disableEditImages(){
        // Stops touch handling on all four slots, visible or not.
        for (int i = 0; i < _editImages.length; i++){
            _editImages[i].disableTouchEvents();
        }
    }

    public void enableEditImages(){
        for (int i = 0; i < _editImages.length; i++){
            _editImages[i].enableTouchEvents();
        }
    }

    public void showLoadingScreen(){
        // Raising the cover inside the edit area places it above every slot before it is shown.
        _fullEditPhotoArea.bringChildToFront(_fullEditPhotoAreaLoadingView);
        _fullEditPhotoAreaLoadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingScreen(){
        _fullEditPhotoAreaLoadingView.setVisibility(View.INVISIBLE);
    }

    protected void onDestory(){
        releaseCamera();
        super.onDestroy();
    }

    private void releaseCamera(){
        // Detaches and releases the camera and clears the field. onResume builds a new camera
        // whenever the field is null.
        root.removeView(_iCamera);
        _iCamera.releaseCamera();
        _iCamera = null;
    }

    @Override
    public void onPause(){
        // The camera is released on every pause, so a resumed fragment always works with a new
        // instance.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();

        if (_iCamera == null) {
            System.out.println("Creating new CAMERA INSTANCE: CAREFUL SURFACE WILL BE NULL");
            _iCamera = new iCamera(getActivity(), true);
            // In edit mode it is closed again at once; setToLiveMode adds it and opens it.
            if (_editMode)
                _iCamera.releaseCamera();
            else
                root.addView(_iCamera, 0);
            // Fits the new camera to the selected slot in live mode. In edit mode the call does
            // nothing.
            updateCameraPreview();
        }

        // On API 19 and later, the system bars are hidden again after every resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            hideSystemUI();

        root.invalidate();
    }

}

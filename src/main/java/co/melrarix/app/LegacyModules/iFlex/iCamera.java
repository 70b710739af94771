package co.melrarix.app.LegacyModules.iFlex;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.List;

/**
 * A surface showing the live preview of the back or front camera.
 */
public class iCamera extends SurfaceView implements SurfaceHolder.Callback
{
    private static final String TAG = "iCamera";

    // The size the surface was last given by setMinimumAspectDisplayDimensions
    public int currentSurfaceHolderWidth;
    public int currentSurfaceHolderHeight;

    private Camera _camera;
    private int _cameraId;
    private boolean _backFacing;

    public iCamera(Context context, boolean backFacing)
    {
        super(context);
        _backFacing = backFacing;
        getHolder().addCallback(this);
        openCamera();
    }

    /**
     * Opens the first camera with the wanted facing, or camera 0 when there is none.
     */
    private void openCamera()
    {
        int wantedFacing = _backFacing ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        _cameraId = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++)
        {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == wantedFacing)
            {
                _cameraId = i;
                break;
            }
        }
        _camera = Camera.open(_cameraId);
    }

    public int getNumberOfCameras()
    {
        return Camera.getNumberOfCameras();
    }

    public boolean isBackFacing()
    {
        return _backFacing;
    }

    public void swapCamera()
    {
        releaseCamera();
        _backFacing = !_backFacing;
        startPreview();
    }

    /**
     * Turns the flash on or off where the camera supports that mode.
     */
    public void setFlash(boolean on)
    {
        if (_camera == null)
            return;

        Camera.Parameters parameters = _camera.getParameters();
        String mode = on ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
        List<String> supportedModes = parameters.getSupportedFlashModes();
        if (supportedModes != null && supportedModes.contains(mode))
        {
            parameters.setFlashMode(mode);
            _camera.setParameters(parameters);
        }
    }

    /**
     * Opens the camera again if it was released, then shows its preview on this surface.
     */
    public void startPreview()
    {
        if (_camera == null)
            openCamera();

        try
        {
            _camera.setPreviewDisplay(getHolder());
        }
        catch (IOException e)
        {
            Log.e(TAG, "Could not set the preview display " + e);
        }
        _camera.setDisplayOrientation(getPreviewOrientation());
        _camera.startPreview();
    }

    public void releaseCamera()
    {
        if (_camera != null)
        {
            _camera.stopPreview();
            _camera.release();
            _camera = null;
        }
    }

    public void takePicture(Camera.PictureCallback jpegCallback)
    {
        _camera.takePicture(null, null, jpegCallback);
    }

    /**
     * Degrees that turn a picture from this camera upright on the current display rotation.
     */
    public int getRotationOrientation()
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(_cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            return (info.orientation + getDisplayRotationDegrees()) % 360;
        return (info.orientation - getDisplayRotationDegrees() + 360) % 360;
    }

    // The front preview is mirrored, so it turns the other way
    private int getPreviewOrientation()
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(_cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            return (360 - getRotationOrientation()) % 360;
        return getRotationOrientation();
    }

    private int getDisplayRotationDegrees()
    {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation())
        {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Sizes the surface at the preview's aspect ratio so that it covers width x height.
     */
    public void setMinimumAspectDisplayDimensions(int width, int height)
    {
        float previewWidth = width;
        float previewHeight = height;
        if (_camera != null)
        {
            Camera.Size size = _camera.getParameters().getPreviewSize();
            // The preview size is given for the sensor; it is turned with the picture
            boolean turned = getRotationOrientation() % 180 != 0;
            previewWidth = turned ? size.height : size.width;
            previewHeight = turned ? size.width : size.height;
        }

        float scale = Math.max(width / previewWidth, height / previewHeight);
        currentSurfaceHolderWidth = Math.round(previewWidth * scale);
        currentSurfaceHolderHeight = Math.round(previewHeight * scale);
        setLayoutParams(new RelativeLayout.LayoutParams(currentSurfaceHolderWidth, currentSurfaceHolderHeight));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        if (_camera != null)
            startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }
}

package co.melrarix.app.LegacyModules.iFlex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.melrarix.app.LegacyModules.Misc.Callbacks;
import co.melrarix.app.LegacyModules.Utils.BitmapHelper;

/**
 * The image view with pinch zooming and centering of rendered content.
 */
public class iImage extends RelativeLayout
{
    // Internal properties
    private Context _context;
    private Bitmap _bitmap;
    private ImageView _mainView;
    private ScaleGestureDetector _scaleDetector;

    // The displayed image dimension
    private float _bitmapWidth;
    private float _bitmapHeight;

    // The contained view dimension
    private float _displayWidth;
    private float _displayHeight;

    // The currently zoom value
    private float _currentZoom;

    // The minimum zooming possible to view the image
    private float _minZoom;

    // The maximum possible zooming
    private float _maxZoom;

    // The touch event callback
    private Callbacks.VoidCallback _touchEventCallback;

    // The image matrix
    private float [] _matrixValues;
    private Matrix _matrix;

    // The list of touch points
    private PointF _startPoint;
    private PointF _previousPoint;

    // The touching mode
    private int _mode;
    private static final int _NONE_MODE = 0;
    private static final int _DRAG_MODE = 1;
    private static final int _ZOOM_MODE = 2;

    // The resting bound between min and max zoom
    private static final int _ZOOM_DIFFERENCE = 4;

    // Whether or not the image is expected to be centered on canvas
    private boolean _centerWhenReady;

    public iImage(Context context)
    {
        super(context);
        // Clickable makes the view's own touch handling consume the gesture, so MOVE events keep
        // arriving even though the touch listener returns false.
        super.setClickable(true);

        // We need to resize the canvas and insert a new ImageView inside so we can pinch-zoom it
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

        // This is the context
        _context = context;

        // Initiates the scale detector
        _scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        // Holds the values of the matrix, refreshed after each pan or centering; getOffsetPoint
        // reads this array rather than the matrix.
        _matrixValues = new float[9];

        // Add a new ImageView to the current view containing this one
        _mainView = new ImageView(_context);

        // And make sure it's scroll type is a matrix
        _mainView.setScaleType(ImageView.ScaleType.MATRIX);

        // Add this view into our contained view
        addView(_mainView);

        _matrix = new Matrix();

        _mode = _NONE_MODE;

        // And hook to the touch handler
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(v, event);
            }
        });

        // Initiate the zoom levels
        _minZoom = 1f;
        _maxZoom = 5f;
        _currentZoom = _minZoom;

        _startPoint = new PointF();
        _previousPoint = new PointF();
    }

    /**
     * The main touch callback that is expected to handle the pinch-zooming functionality plus
     * preventing the image from being moved past the edges.
     */
    private boolean handleTouch(View v, MotionEvent event)
    {
        // Call the touch event listener
        if (_touchEventCallback != null)
        {
            _touchEventCallback.callback();
        }

        // The detector runs before the switch so that onScale has already applied this event's
        // scale to the matrix when the translation is read below.
        _scaleDetector.onTouchEvent(event);

        _matrix.getValues(_matrixValues);

        float x = _matrixValues[Matrix.MTRANS_X];
        float y = _matrixValues[Matrix.MTRANS_Y];
        PointF currentEventPoint = new PointF(event.getX(), event.getY());

        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                _previousPoint.set(event.getX(), event.getY());
                _startPoint.set(_previousPoint);

                _mode = _DRAG_MODE;

                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                _previousPoint.set(event.getX(), event.getY());
                _startPoint.set(_previousPoint);

                _mode = _ZOOM_MODE;

                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any pointer stops panning until the next ACTION_DOWN or
                // ACTION_POINTER_DOWN.
                _mode = _NONE_MODE;

                break;

            case MotionEvent.ACTION_MOVE:

                // Both modes pan, using the first pointer's position.
                if ((_mode == _ZOOM_MODE) || (_mode == _DRAG_MODE))
                {
                    float deltaX = currentEventPoint.x - _previousPoint.x;
                    float deltaY = currentEventPoint.y - _previousPoint.y;
                    float scrollTo;

                    // Scroll to left side
                    if (x + deltaX > 0)
                    {
                        // Don't scroll past the left edge
                        scrollTo = Math.abs(x + deltaX);
                        deltaX -= scrollTo;
                    }

                    // Scroll to right side
                    float scaledBitmapWidth = (_bitmapWidth) * _currentZoom;
                    // The lowest allowed translation is displayWidth - scaledWidth, e.g. 500 - 400
                    // * 2 = -300. This check runs after the left one, so when the scaled image is
                    // narrower than the display, the image is pinned to the right edge.
                    if (x + deltaX < (-scaledBitmapWidth + _displayWidth))
                    {
                        // Always let the edges be viewed fit on the display
                        deltaX = (-scaledBitmapWidth + _displayWidth) - x;
                    }

                    // Scroll to top
                    if (y + deltaY > 0)
                    {
                        scrollTo = Math.abs(y + deltaY);
                        deltaY -= scrollTo;
                    }

                    // Scroll to bottom
                    float scaledBitmapHeight = _bitmapHeight * _currentZoom;

                    if (y + deltaY < (-scaledBitmapHeight + _displayHeight))
                    {
                        deltaY = (-scaledBitmapHeight + _displayHeight) - y;
                    }

                    // The translation is applied after the existing scale, so deltas are in screen
                    // pixels.
                    _matrix.postTranslate(deltaX, deltaY);
                    _matrix.getValues(_matrixValues);

                    // The point is updated only after the move is applied, so each MOVE
                    // contributes only its own step.
                    _previousPoint.set(currentEventPoint.x, currentEventPoint.y);
                }

                break;
        }

        // The matrix is pushed on every event, including scale-only changes made in onScale.
        _mainView.setImageMatrix(_matrix);
        invalidate();

        return false;
    }

    /**
     * Set a new bitmap, optionally defining if the image will have to be centered once the ImageView
     * gets rendered.
     */
    public void setImageBitmap(Bitmap bitmap, boolean centerImageOnceViewIsRendered)
    {
        if (bitmap == null)
        {
            _mainView.setImageDrawable(null);
            _bitmap = null;
            // The zoom value and the matrix are both reset, so the next bitmap starts unscaled.
            _currentZoom = 1;
            _matrix.reset();
            _mainView.setImageMatrix(_matrix);
            resetOffsetPoint();
        }
        else
        {
            _bitmap = bitmap;
            _mainView.setImageBitmap(bitmap);

            // Remember the new bitmap dimension
            _bitmapWidth = bitmap.getWidth();
            _bitmapHeight = bitmap.getHeight();

            // Revise some of the viewing parameters and restrict them if we'll end up viewing this bitmap
            // larger than intended
            if ((_bitmapWidth < _displayWidth) || (_bitmapHeight < _displayHeight))
            {
                _minZoom = Math.max(_displayWidth / _bitmapWidth, _displayHeight / _bitmapHeight);
                _maxZoom = _minZoom + _ZOOM_DIFFERENCE;
            }

            // The flag is stored before the size check so centering can happen right away if the
            // display size is already known.
            _centerWhenReady = centerImageOnceViewIsRendered;
            ensureBitmapSizeIsValid();
        }
    }

    /**
     * Measure the managed layout parameters and if it's ready, concludes if the Rectangle should be
     * redimensionanzed.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The display size can arrive after the bitmap, so the cover check is repeated on every
        // measure.
        ensureBitmapSizeIsValid();
    }

    /**
     * Ensures that the size is always as associated by this class, preventing the View from being
     * morphed by external constants.
     */
    private void ensureBitmapSizeIsValid()
    {
        // While the display size is still 0, both scales are 0 and no rescale happens.
        if (_bitmap != null)
        {
            float scaleX = _displayWidth / _bitmapWidth;
            float scaleY = _displayHeight / _bitmapHeight;

            // The zoom must cover the display on both axes; only a smaller zoom triggers the
            // rescale below.
            if ((_currentZoom >= scaleX) && (_currentZoom >= scaleY))
            {
                // We are alright, don't need to be zoomed
            }
            else
            {
                // Values have been screwed up, let's fix them
                float bestScaleFactor = Math.max(scaleX, scaleY);

                // Zoom the matrix
                _matrix.setScale(bestScaleFactor, bestScaleFactor);

                // And tell the view to display it
                _mainView.setImageMatrix(_matrix);

                // Record new values
                _currentZoom = bestScaleFactor;
                _minZoom = bestScaleFactor;
            }

            // A requested centering runs once, whether or not the zoom changed, as soon as the
            // display size is known.
            if (_centerWhenReady && (_displayWidth > 0) && (_displayHeight > 0))
            {
                _centerWhenReady = false;
                actuallyCenterImage();
            }
        }
    }

    /**
     * Revert the rendering matrix to default values
     */
    public void resetOffsetPoint()
    {
        // Only the cached values are cleared, not the matrix, so getOffsetPoint reports (0, 0)
        // until the next pan or centering.
        _matrixValues = new float[] {
                0, 0, 0,
                0, 0, 0,
                0, 0, 0
        };
    }

    /**
     * Once the image data is complete, call this method to advise center once any layout is
     * rendered.
     */
    public void centerImage()
    {
        // And tell the ImageView to center the image on its next frame, once we already know that the layout
        // contains proper layout margins and sizes.
        _centerWhenReady = true;
        requestLayout();
    }

    /**
     * Render the centering of the bitmap image into the view.
     */
    private void actuallyCenterImage()
    {
        // This works the following way:
        //
        // First we calculate the amount of space we are missing when displaying the image on the current view.
        // It's negative when the image is larger than the view
        // We want to keep this empty space evenly distributed, or at least as close as possible to that
        float spaceForX = (_displayWidth - (_bitmap.getWidth() * _currentZoom)) / 2;
        // A negative value centers the overflow, e.g. (500 - 400 * 2) / 2 = -150.
        float spaceForY = (_displayHeight - (_bitmap.getHeight() * _currentZoom)) / 2;

        // Then we tell the matrix to move to a position designed to fill these empty spaces,
        // starting from the plain zoom so an earlier pan does not add to it.
        _matrix.setScale(_currentZoom, _currentZoom);
        // We don't need to limit what we do here, as when the user first touches the view, the listener
        // will just push it back to its limits.
        _matrix.postTranslate(spaceForX, spaceForY);
        // Keeps the cached values in sync for getOffsetPoint.
        _matrix.getValues(_matrixValues);

        // Ok, now that this is done, just notify the main view.
        _mainView.setImageMatrix(_matrix);
        invalidate();
    }

    /**
     * Returns an squared bitmap of the edited image
     */
    public Bitmap createSquaredBitmapOfSize(int size)
    {
        // Requires a bitmap to be set, since the drawable is cast to BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) _mainView.getDrawable()).getBitmap();
        return BitmapHelper.createSquaredBitmapOfSize(bitmap, size);
    }

    /**
     * Revise the various zoom values
     */
    private void updateZoomProperties()
    {
        // Without a bitmap there is no size to divide by; setImageBitmap sets the zoom then.
        if (_bitmap == null)
            return;

        // Also make sure the zoom values are clearly set
        float scaleX = _displayWidth / _bitmapWidth;
        float scaleY = _displayHeight / _bitmapHeight;
        float bestScale = Math.max(scaleX, scaleY);

        _minZoom = bestScale;
    }

    public void setTouchEventCallback(Callbacks.VoidCallback callback)
    {
        _touchEventCallback = callback;
    }

    public void setScale(float scale)
    {
        _currentZoom = scale;
        // Replaces the matrix, so any previous offset is lost. ensureBitmapSizeIsValid may then
        // raise the zoom to the cover scale.
        _matrix.setScale(scale, scale);
        _mainView.setImageMatrix(_matrix);

        ensureBitmapSizeIsValid();
    }

    public void setOffsetPoint(PointF point)
    {
        // The offset is added to the current translation rather than set, and the cached values
        // are not refreshed.
        _matrix.postTranslate(point.x, point.y);
        _mainView.setImageMatrix(_matrix);

        ensureBitmapSizeIsValid();
    }

    public void setMaxZoom(float zoom)
    {
        // No clamping is done against the minimum zoom.
        _maxZoom = zoom;
    }

    public void setMinZoom(float zoom)
    {
        _minZoom = zoom;
    }

    public void setWidth(int width)
    {
        // Sizes the inner ImageView; _displayWidth is the bound used by panning and cover checks.
        _mainView.getLayoutParams().width = width;
        _displayWidth = width;
        requestLayout();

        updateZoomProperties();
    }

    public void setHeight(int height)
    {
        _mainView.getLayoutParams().height = height;
        _displayHeight = height;
        requestLayout();

        updateZoomProperties();
    }

    public void setImageResource(int id, boolean centerWhenReady)
    {
        Bitmap bitmap = BitmapFactory.decodeResource(_context.getResources(), id);
        setImageBitmap(bitmap, centerWhenReady);
    }

    public Bitmap getBitmap()
    {
        return _bitmap;
    }

    public View getMainImageView()
    {
        return _mainView;
    }

    public float getScale()
    {
        return _currentZoom;
    }

    public PointF getOffsetPoint()
    {
        return new PointF(_matrixValues[Matrix.MTRANS_X], _matrixValues[Matrix.MTRANS_Y]);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            // Ensures MOVE events keep panning for the whole pinch.
            _mode = _ZOOM_MODE;

            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            // Call the touch event listener
            if (_touchEventCallback != null)
            {
                _touchEventCallback.callback();
            }

            float scaleFactor = detector.getScaleFactor();
            float origScale = _currentZoom;
            _currentZoom = _currentZoom * scaleFactor;


            // The scale factor is clamped so the zoom lands exactly on the bound, e.g. zoom 4.5
            // with factor 1.2 gives 5.4, which exceeds 5, so the factor becomes 5 / 4.5.
            if (_currentZoom > _maxZoom)
            {
                _currentZoom = _maxZoom;
                scaleFactor = _maxZoom / origScale;
            }
            else if (_currentZoom < _minZoom)
            {
                _currentZoom = _minZoom;
                scaleFactor = _minZoom / origScale;
            }

            // Without a pivot, postScale scales about (0, 0), not the pinch focus; the next MOVE
            // clamps the edges back.
            _matrix.postScale(scaleFactor, scaleFactor);

            return true;
        }

    }

}

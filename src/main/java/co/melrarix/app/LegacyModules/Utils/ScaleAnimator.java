/*
 * Pulses a view inside a RelativeLayout by its size around its center. Each pass grows the view by
 * scaleFactor times its original size, the next pass shrinks it back, and the animation restarts
 * itself at every end.
 */
package co.melrarix.app.LegacyModules.Utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class ScaleAnimator extends Animation
{
    private View _view;
    private float _scaleFactor;
    private boolean _scalingUp;
    private float _originalYPos;
    private float _originalXPos;
    private float _originalWidth;
    private float _originalHeight;

    public ScaleAnimator(View view, float scaleFactor, float originalWidth, float originalHeight)
    {
        this._scalingUp = true;
        this._view = view;
        this._scaleFactor = scaleFactor;
        _originalXPos = view.getX();
        _originalYPos = view.getY();
        this._originalWidth = originalWidth;
        this._originalHeight = originalHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        float scaleTransform;

        if(_scalingUp)
            scaleTransform = _scaleFactor * interpolatedTime;
        else
            scaleTransform = _scaleFactor * (1 - interpolatedTime);

        // E.g. width 100, scaleFactor 0.5, interpolatedTime 1: scaleTransform is 0.5, the new
        // width is 150 and x moves left by 25 to keep the center.
        float newWidth = _originalWidth + (_originalWidth * scaleTransform);
        float newHeight = _originalHeight + (_originalHeight * scaleTransform);

        float newXPos = _originalXPos - ((_originalWidth * scaleTransform) / 2);
        float newYPos = _originalYPos - ((_originalHeight * scaleTransform) / 2);

        // The new params carry only width and height, so any rules the view's previous
        // RelativeLayout params held are replaced.
        _view.setLayoutParams(new RelativeLayout.LayoutParams((int)newWidth, (int)newHeight));
        _view.setX((newXPos));
        _view.setY(newYPos);

        // at the end of each pass, reverse direction and restart
        if(interpolatedTime == 1.0)
        {
            setDuration(getDuration());
            _scalingUp = !_scalingUp;
            _view.startAnimation(this);
        }
    }
}

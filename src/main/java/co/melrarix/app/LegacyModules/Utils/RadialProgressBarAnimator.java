/*
 * Animates a RadialProgressBar's fill linearly from its current value to a target, as an Android
 * Animation whose frames call applyTransformation. While it runs it invokes one callback after
 * each second of unpaused frame time and another once when the target is reached. Pausing freezes
 * progress by shifting the start time in getTransformation. setNewAnimation reuses the instance
 * for a new target.
 */
package co.melrarix.app.LegacyModules.Utils;

import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import co.melrarix.app.LegacyModules.Constants.TimeConstants;
import co.melrarix.app.LegacyModules.Misc.Callbacks;
import co.melrarix.app.LegacyModules.Widgets.RadialProgressBar;

public class RadialProgressBarAnimator extends Animation
{
    private String TAG = "RadialProgressBarAnimator";

    private RadialProgressBar _progressBar;

    private float _oldFillPercent;
    private float _newFillPercent;

    //once-per-second tick variables
    private long _lastAccumulatedTime = System.currentTimeMillis();
    /**
     * Frame time summed since the last second tick; it is reset to 0 on each tick, so any excess
     * over one second is dropped.
     */
    private long _accumulatedTickTime = 0;
    private Callbacks.VoidCallback _onSecondTick;

    private boolean _paused;
    private long _elapsedTimeAtPause;

    private Callbacks.VoidCallback _onFinish;
    private boolean _resetRequired;

    private boolean _hasBegunAnimating;

    public RadialProgressBarAnimator(RadialProgressBar progressBar, float newFillPercent, Callbacks.VoidCallback onSecondTick, Callbacks.VoidCallback
            onFinish)
    {
        _oldFillPercent = progressBar.getFillPercent();
        _newFillPercent = newFillPercent;
        _progressBar = progressBar;
        _onFinish = onFinish;
        _onSecondTick = onSecondTick;
        _hasBegunAnimating = false;
        _resetRequired = false;
        setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation)
    {
        // Frames while paused, or with no finish callback, only refresh _lastAccumulatedTime, so
        // that time is not added to the second-tick total.
        if (!_paused && _onFinish != null)
        {
            _hasBegunAnimating = true;
            _accumulatedTickTime += System.currentTimeMillis() - _lastAccumulatedTime;

            // The total must exceed SECOND_IN_MILLIS, not just reach it.
            if (_accumulatedTickTime > TimeConstants.SECOND_IN_MILLIS)
            {
                _accumulatedTickTime = 0;

                if (_onSecondTick != null)
                    _onSecondTick.callback();
            }

            _lastAccumulatedTime = System.currentTimeMillis();

            // Linear: going from 0.2 to 0.8, interpolatedTime 0.5 gives 0.5. At 1.0 the target is
            // taken as it is, since old + (new - old) can miss it by a rounding step.
            float newTimeAdjustedFillPercent = interpolatedTime == 1.0f ? _newFillPercent : _oldFillPercent + ((_newFillPercent - _oldFillPercent) * interpolatedTime);
            _progressBar.setFillPercent(newTimeAdjustedFillPercent);

            _progressBar.requestLayout();

            // Equality holds at interpolatedTime 1.0 (or from the start when the bar already stands
            // at the target), and _resetRequired keeps onFinish to one call until setNewAnimation.
            if (newTimeAdjustedFillPercent == _newFillPercent && !_resetRequired)
            {
                Log.d(TAG, "Animation finished");
                _resetRequired = true;
                _onFinish.callback();
            }
        }
        else
            _lastAccumulatedTime = System.currentTimeMillis();
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation)
    {
        // The first frame after pause records how far into the animation it was; the -1 set by
        // pause means not yet recorded.
        if (_paused && _elapsedTimeAtPause == -1)
            _elapsedTimeAtPause = currentTime - getStartTime();

        // Each paused frame moves the start time so currentTime minus start stays at that value,
        // freezing interpolatedTime. E.g. started at 1000 and paused at 3000, a frame at 5000 sets
        // start to 3000, still 2000 in. After play the shifted start remains, so progress resumes
        // from there.
        if (_paused)
            setStartTime(currentTime - _elapsedTimeAtPause);

        return super.getTransformation(currentTime, outTransformation);
    }

    public void pause()
    {
        _paused = true;
        _elapsedTimeAtPause = -1;
    }

    public void play()
    {
        _paused = false;
    }

    public boolean hasBegunAnimating()
    {
        return _hasBegunAnimating;
    }

    /**
     * Resets only this object's state, taking the bar's present fill as the new start; it does not
     * call start or reset on the Animation.
     */
    public void setNewAnimation(float newFillPercent, Callbacks.VoidCallback onSecondTick, Callbacks.VoidCallback onFinish)
    {
        _lastAccumulatedTime = System.currentTimeMillis();
        _accumulatedTickTime = 0;
        _oldFillPercent = _progressBar.getFillPercent();
        _newFillPercent = newFillPercent;
        _onFinish = onFinish;
        _onSecondTick = onSecondTick;
        _hasBegunAnimating = false;
        _resetRequired = false;
    }
}

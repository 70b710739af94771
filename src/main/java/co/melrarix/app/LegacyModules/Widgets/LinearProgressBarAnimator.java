/*
 * Animation that moves a LinearProgressBar's fill linearly from its value at construction toward a
 * target, and can freeze mid-run by shifting its start time.
 */
package co.melrarix.app.LegacyModules.Widgets;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class LinearProgressBarAnimator extends Animation {
    private LinearProgressBar _bar;
    private float _newFillPercent;
    private float _oldFillPercent;
    private int _interpolations;

    private boolean _paused;
    private long _elapsedTimeAtPause;

    public LinearProgressBarAnimator(LinearProgressBar bar, float newFillPercent) {
        _newFillPercent = newFillPercent;
        _oldFillPercent = bar.getFillPercent();
        _bar = bar;
        _paused = false;
        _interpolations = 0;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Until four frames have been applied, a frame at time 1.0 is ignored; otherwise fill =
        // old + (new - old) × time, so 0.25 to 1.0 at time 0.5 gives 0.625.
        if ((_interpolations >= 4) || (interpolatedTime != 1.0)) { // Skip a time of 1 during the first few interpolations
            float newTimeAdjustedFillPercent = _oldFillPercent + (_newFillPercent - _oldFillPercent) * interpolatedTime;
            _bar.setFillPercent(newTimeAdjustedFillPercent);
            _bar.requestLayout();
            _interpolations += 1;
        }
    }

    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        if (_paused && (_elapsedTimeAtPause == -1)) {
            // The first paused frame records how far the run had got; later paused frames move the
            // start time so that elapsed time stays fixed, and play resumes from there.
            _elapsedTimeAtPause = currentTime - this.getStartTime();
        }
        if (_paused) {
            setStartTime(currentTime - _elapsedTimeAtPause);
        }
        return super.getTransformation(currentTime, outTransformation);
    }

    public void pause() {
        _paused = true;
        _elapsedTimeAtPause = -1;
    }

    public void play() {
        _paused = false;
    }
}

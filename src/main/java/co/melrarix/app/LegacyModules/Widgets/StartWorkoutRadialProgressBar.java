/*
 * Draws the workout countdown ring. update() takes the mode from an S_Workout and starts a
 * RadialProgressBarAnimator, which calls setFillPercent as it runs. setFillPercent turns the fill
 * fraction into whole seconds left, redraws when that number changes, and fires the ready-audio
 * and halfway callbacks at most once per update. onDraw prints either the seconds left or the
 * set's rep count, with a label under it. pause and play act on the animator from the last update.
 */
package co.melrarix.app.LegacyModules.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import co.melrarix.app.LegacyModules.Constants.AudioConstants;
import co.melrarix.app.LegacyModules.Constants.ColorConstants;
import co.melrarix.app.LegacyModules.Constants.FillPercentConstants;
import co.melrarix.app.LegacyModules.Constants.SetConstants;
import co.melrarix.app.LegacyModules.Constants.WorkoutConstants;
import co.melrarix.app.LegacyModules.Constants.WorkoutSectionConstants;
import co.melrarix.app.LegacyModules.Misc.Callbacks;
import co.melrarix.app.LegacyModules.States.S_Workout;
import co.melrarix.app.LegacyModules.Utils.Fonts;
import co.melrarix.app.LegacyModules.Utils.RadialProgressBarAnimator;

//The workout clock: the ring drains over each mode's time and shows the seconds or reps left
public class StartWorkoutRadialProgressBar extends RadialProgressBar {
    /**
     * Length of the refill in a pre mode, which has no countdown of its own.
     */
    private static final int PRE_MODE_TRANSITION_MILLIS = 500;

    private RadialProgressBarAnimator _animator;
    private Callbacks.VoidCallback _onReadyAudioPlay;
    private Callbacks.VoidCallback _onHalfwayThroughExercise;

    private S_Workout _workoutState;
    private String _mode = WorkoutConstants.MODE_PRE_READY;
    /**
     * _totalSeconds is 0 in pre modes. _secondsLeft is the rounded-up share of it that the ring
     * still shows.
     */
    private int _totalSeconds;
    private int _secondsLeft;
    /**
     * These flags are reset by each update, so each mode can fire its cue once.
     */
    private boolean _hasTriggeredReadyAudio;
    private boolean _hasTriggeredHalfway;

    private Paint _valuePaint;
    private Paint _labelPaint;
    private int _dimension;

    public StartWorkoutRadialProgressBar(int dimension, Context context) {
        // The stroke is a sixteenth of the dimension but at least 1 px. For example, 240 px gives
        // a 15 px stroke, while 10 px gives 1 px, because 10/16 is 0 in integer division.
        super(dimension, Math.max(1, dimension / 16), context);
        _dimension = dimension;
        setInnerColor(ColorConstants.GREY_LIGHT);

        _valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _valuePaint.setTypeface(Fonts.HelveticaNeueThin(context));
        _valuePaint.setTextAlign(Paint.Align.CENTER);
        _valuePaint.setColor(Color.BLACK);
        // Text scales with the ring: at 240 px the value is 96 px tall and the label 28.8 px.
        _valuePaint.setTextSize(dimension * 0.4f);

        // The copy keeps the typeface, centre alignment and colour; only the size differs.
        _labelPaint = new Paint(_valuePaint);
        _labelPaint.setTextSize(dimension * 0.12f);
    }

    /**
     * Starts the animation for the state's mode, replacing the running one. A pre mode refills the
     * ring; ready, set, round and break drain it over their time. onFinish runs when it is done.
     */
    public void update(S_Workout workoutState, Callbacks.VoidCallback onFinish) {
        _workoutState = workoutState;
        _mode = workoutState.getMode();
        // Both cue flags are cleared before the animator starts, so a cue already fired in the
        // previous mode can fire again in this one.
        _hasTriggeredReadyAudio = false;
        _hasTriggeredHalfway = false;
        setOuterColor(WorkoutSectionConstants.COLORS.get(workoutState.getSection().type));

        float newFillPercent;
        long duration;
        if (workoutState.isInPreMode()) {
            // With _totalSeconds at 0, setFillPercent and onDraw skip the numbers, and the ring
            // only refills.
            _totalSeconds = 0;
            newFillPercent = FillPercentConstants.FULL;
            duration = PRE_MODE_TRANSITION_MILLIS;
        } else {
            _totalSeconds = getModeDurationInSeconds();
            // This calls the parent directly, so the drain always starts from a full ring without
            // running this class's countdown and cue checks.
            super.setFillPercent(FillPercentConstants.FULL);
            newFillPercent = FillPercentConstants.EMPTY;
            // The duration is seconds times 1000 as a long; for example, a 45 s set drains over
            // 45000 ms.
            duration = _totalSeconds * 1000L;
        }
        _secondsLeft = _totalSeconds;

        _animator = new RadialProgressBarAnimator(this, newFillPercent, null, onFinish);
        _animator.setDuration(duration);
        // Kept after it ends, so a new animation started from onFinish is not cleared with it.
        _animator.setFillAfter(true);
        // startAnimation replaces any animation still running on this view.
        startAnimation(_animator);
        invalidate();
    }

    /**
     * Ready uses a fixed constant and break uses the state's current break time. Every other mode
     * uses the set's time without breaks.
     */
    private int getModeDurationInSeconds() {
        if (WorkoutConstants.MODE_READY.equals(_mode)) {
            return WorkoutConstants.READY_DURATION;
        } else if (WorkoutConstants.MODE_BREAK.equals(_mode)) {
            return _workoutState.getCurrentBreakTime();
        }
        return _workoutState.getSet().getTimeWithoutBreaks();
    }

    /**
     * Called by the animator on every frame: counts the seconds left and fires the cues once.
     */
    @Override
    public void setFillPercent(float fillPercent) {
        super.setFillPercent(fillPercent);
        if (_workoutState == null || _workoutState.isInPreMode()) {
            return;
        }

        // Rounding up keeps the shown number above 0 until the ring is empty. With 10 s total, a
        // fill of 0.95 gives ceil(9.5) = 10 and a fill of 0.05 gives 1; only a fill of 0 gives 0.
        int secondsLeft = (int) Math.ceil(fillPercent * _totalSeconds);
        // The view redraws only when the whole second changes, not on every frame.
        if (secondsLeft != _secondsLeft) {
            _secondsLeft = secondsLeft;
            invalidate();
        }

        if (WorkoutConstants.MODE_READY.equals(_mode)) {
            // This fires on the first frame where the seconds left drop to the ready-audio
            // duration or below.
            if (!_hasTriggeredReadyAudio && _secondsLeft <= AudioConstants.DURATION_READY_AUDIO) {
                _hasTriggeredReadyAudio = true;
                if (_onReadyAudioPlay != null) _onReadyAudioPlay.callback();
            }
        } else if (isInSetOrRound()) {
            // Elapsed seconds are the total minus the seconds left. For example, with 30 s total
            // and a half time of 15, it fires once 15 s are left.
            if (!_hasTriggeredHalfway && _totalSeconds - _secondsLeft >= _workoutState.getHalfExerciseTime()) {
                _hasTriggeredHalfway = true;
                if (_onHalfwayThroughExercise != null) _onHalfwayThroughExercise.callback();
            }
        }
    }

    private boolean isInSetOrRound() {
        return WorkoutConstants.MODE_SET.equals(_mode) || WorkoutConstants.MODE_ROUND.equals(_mode);
    }

    private boolean isRepSet() {
        return isInSetOrRound() && _workoutState.getSet().getType() == SetConstants.TYPE_REPS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_workoutState == null || WorkoutConstants.PRE_MODES.contains(_mode)) {
            return;
        }

        // Rep sets show the fixed rep count instead of the countdown, although the ring still
        // drains over the set's time.
        int value = isRepSet() ? _workoutState.getSet().reps : _secondsLeft;
        String label = WorkoutConstants.SET_TYPE_LABEL.get(isRepSet() ? SetConstants.TYPE_REPS : SetConstants.TYPE_TIME);
        // The centre is the parent's stroke offset plus half the dimension.
        float centre = getStrokeOffset() + _dimension / 2f;
        // The baseline sits a third of the text size below the centre so the digits look
        // vertically centred. The label goes 1.5 label sizes lower.
        canvas.drawText(String.valueOf(value), centre, centre + _valuePaint.getTextSize() / 3, _valuePaint);
        canvas.drawText(label, centre, centre + _valuePaint.getTextSize() / 3 + _labelPaint.getTextSize() * 1.5f, _labelPaint);
    }

    public void fillInstantly() {
        // This goes through the parent, so the seconds and cues are not touched and the animator
        // is left as it is.
        super.setFillPercent(FillPercentConstants.FULL);
        invalidate();
    }

    public void pause() {
        // The animator is null until the first update.
        if (_animator != null) _animator.pause();
    }

    public void play() {
        if (_animator != null) _animator.play();
    }

    public void bindOnReadyAudioPlay(Callbacks.VoidCallback callback) {
        _onReadyAudioPlay = callback;
    }

    public void bindOnHalfwayThroughExercise(Callbacks.VoidCallback callback) {
        _onHalfwayThroughExercise = callback;
    }
}

/*
 * Runs the on-screen workout player: it builds the screen from a raw JSON layout, places the
 * controls, radial and linear progress bars, video player and end-session modal, then redraws them
 * each time the host activity passes a new S_Workout state. Each update resets the seconds counter
 * from the state and restarts a one-tick-per-second PausableTimer that counts the clock label
 * down. The pause and play methods keep the timer and both progress bars in step. The bind methods
 * only forward activity callbacks to buttons and widgets, so all workout logic stays with the
 * caller.
 */
package co.melrarix.app.LegacyModules.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.melrarix.app.LegacyModules.Activities.A_StartWorkout;
import co.melrarix.app.LegacyModules.Constants.ColorConstants;
import co.melrarix.app.LegacyModules.Constants.DownloadConstants;
import co.melrarix.app.LegacyModules.Constants.TimeConstants;
import co.melrarix.app.LegacyModules.Constants.WorkoutConstants;
import co.melrarix.app.LegacyModules.Misc.Callbacks;
import co.melrarix.app.LegacyModules.States.S_Workout;
import co.melrarix.app.LegacyModules.Utils.AudioUtil;
import co.melrarix.app.LegacyModules.Utils.Fonts;
import co.melrarix.app.LegacyModules.Utils.PausableTimer;
import co.melrarix.app.LegacyModules.Utils.ScaleAnimator;
import co.melrarix.app.LegacyModules.Utils.TextUtil;
import co.melrarix.app.LegacyModules.Utils.TimeUtil;
import co.melrarix.app.LegacyModules.Utils.ViewHelper;
import co.melrarix.app.LegacyModules.Utils.ViewUtil;
import co.melrarix.app.LegacyModules.Widgets.BackgroundScreen;
import co.melrarix.app.LegacyModules.Widgets.Controls;
import co.melrarix.app.LegacyModules.Widgets.LinearProgressBar;
import co.melrarix.app.LegacyModules.Widgets.Modal;
import co.melrarix.app.LegacyModules.Widgets.StartWorkoutRadialProgressBar;
import co.melrarix.app.LegacyModules.Widgets.VideoPlayer;
import co.melrarix.app.LegacyModules.iFlex.iTextView;
import co.melrarix.app.R;

import java.io.File;

public class F_StartWorkout extends FragmentAutoUI {

    /**
     * Held statically, so each newInstance call replaces the callback for every instance, and
     * newInstance must run before the fragment's activity is created because onActivityCreated
     * calls it without a check.
     */
    private static Callbacks.VoidCallback _onActivityCreated;
    /**
     * Height of each modal button as a fraction of screen width; on a 1080 px wide screen this
     * gives (int)(1080 * 0.1466) = 158 px.
     */
    private final float _END_SESSION_BUTTON_HEIGHT = 0.1466f;
    /**
     * Gap between the bottom controls and the radial bar, as a fraction of screen width.
     */
    private final float _PROGRESS_BAR_Y_OFFSET = 0.08f;
    private final float _ABOVE_PROGRESS_BAR_Y_OFFSET = 0.02f;
    private String TAG = "F_StartWorkout";

    public static F_StartWorkout newInstance(Callbacks.VoidCallback onActivityCreated){
        F_StartWorkout fragment = new F_StartWorkout();
        _onActivityCreated = onActivityCreated;
        return fragment;
    }

    private A_StartWorkout _activity;
    private Controls _controls;
    private ImageButton _closeButton;
    private ImageButton _audioButton;
    private Button _discardButton;
    private Button _finishButton;
    private Button _cancelButton;
    private Modal _closeModal;
    private View _videoFrame;
    private StartWorkoutRadialProgressBar _startWorkoutRadialProgressBar;
    private PausableTimer _timer;
    private LinearProgressBar _linearProgressBar;
    private VideoPlayer _videoPlayer;

    private TextView _aboveProgressBarText;
    private TextView _timeRemaining;
    private S_Workout _workoutState;
    /**
     * Seeded from the state on each update and lowered by one on every timer tick; it drives the
     * clock label only, not the progress bars.
     */
    private int _workoutTimeRemainingInSeconds;
    /**
     * The exercise video value that was last played, compared in playVideo so an update with the
     * same exercise does not restart the video.
     */
    private String _lastVideoURL = "";
    private View _progressBarFrame;
    private BackgroundScreen _screen;
    private TextView _exerciseName;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        _onActivityCreated.callback();
    }

    @Override
    public void onDestroy() {
        // The timer always exists here because onCreateView starts one, and destroying it stops
        // the ticks that would otherwise keep writing to the label after the fragment is gone.
        _timer.destroy();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _compactRatio = 1.75f;

        // Assigned before initViews because initControls and the radial bar are built with the
        // activity cast to A_StartWorkout.
        _activity = (A_StartWorkout) getActivity();

        // The base view creation runs after _compactRatio is set and before anything touches root
        // or the layout lookups below.
        super.onCreateView(inflater, container, savedInstanceState);
        root.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        CreateViewFromJSON(R.raw.startworkoutfragment);

        // Must come before initViews, since every init method reads the view fields assigned here.
        assignReferences();

        root.setBackgroundColor(Color.WHITE);

        // The bar is created after initViews and only joins root through hideEndSessionModal
        // below.
        initViews();

        _linearProgressBar = new LinearProgressBar(getActivity(), ViewHelper.screenWidthPX(getActivity()), 6);
        _linearProgressBar.setY(getHeightFromName("topBar"));
        _linearProgressBar.setFillPercent(0);
        _linearProgressBar.setBackgroundColor(ColorConstants.GREY_LIGHT);

        // Creates the first timer so pause, play and onDestroy always have one to act on.
        restartTimer();
        updateAudioButton();
        // Besides hiding the modal, this call adds the linear progress bar to root for the first
        // time.
        hideEndSessionModal();
        hideSystemUI();

        return root;
    }

    /**
     * Fetches views by the names used in the JSON layout; a name missing from it leaves the field
     * null and breaks the init steps that follow.
     */
    private void assignReferences() {
        _closeButton = (ImageButton) objects.get("closeButton");
        _audioButton = (ImageButton) objects.get("audioButton");
        _progressBarFrame = objects.get("progressBarFrame");
        _exerciseName = (TextView) objects.get("exerciseName");
        _aboveProgressBarText = (TextView) objects.get("progressBarTopText");
        _videoFrame = objects.get("exerciseVideo");
        _timeRemaining = (TextView) objects.get("workoutTime");
    }

    private void initViews() {
        // Order matters: controls come first because the radial bar's Y is measured from
        // _controls.getY(), and the radial bar comes before the above-bar text is placed relative
        // to it.
        initControls();
        initStartWorkoutRadialProgressBar();
        initVideoPlayer();
        initCloseModal();
        initExerciseNameText();
        initTimeRemaining();
    }

    private void initTimeRemaining() {
        _timeRemaining.setWidth(ViewHelper.screenWidthPX(getActivity()));
        // Replacing the layout params with MATCH_PARENT width, together with center gravity, keeps
        // the clock text centered across the screen.
        _timeRemaining.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        ));
        _timeRemaining.setGravity(Gravity.CENTER);
    }

    private void initExerciseNameText() {
        _exerciseName.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                getHeightFromName("exerciseName")
        ));
        _exerciseName.setX(0);
        _exerciseName.setGravity(Gravity.CENTER);
        _exerciseName.setPadding(0, 0, 0, 0);
    }

    private void initCloseModal() {
        _screen = new BackgroundScreen(getActivity());
        _screen.setBackgroundColor(Color.BLACK);
        _screen.setAlpha(0.8f);
        // Added before the modal so the modal draws above this dimmed backdrop.
        root.addView(_screen);

        int modalWidth = getWidthFromName("endSessionBackground");

        // The button height scales with screen width, so the buttons keep their proportions across
        // screen sizes.
        _closeModal = new Modal(getActivity(), modalWidth, 3, (int) ((ViewHelper.screenWidthPX(getActivity()) * _END_SESSION_BUTTON_HEIGHT)));
        _closeModal.setDescription("Are you sure you want to end this workout session?");

        _closeModal.setTitle("End Session");
        // An empty listener still makes the modal clickable, so taps on the modal body are
        // consumed there and do not fall through to the backdrop's close listener.
        _closeModal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Centers the modal horizontally, for example (1080 / 2) - (800 / 2) = 140 px for an 800
        // px modal on a 1080 px screen; Y is centered the same way using the modal's real height.
        _closeModal.setX(
                (ViewHelper.screenWidthPX(getActivity()) / 2) - (modalWidth / 2)
        );
        _closeModal.setY(
                (ViewHelper.screenHeightPX(getActivity()) / 2) - (_closeModal.getRealHeight() / 2)
        );
        root.addView(_closeModal);
        // References are kept so the bindOnClickFinish, bindOnClickDiscard and bindOnClickCancel
        // methods can attach the activity's handlers later.
        _finishButton = _closeModal.addButtonAndReturnReference("Finish", Color.WHITE, Color.BLACK, ColorConstants.MELRARIX_BLUE);
        _discardButton = _closeModal.addButtonAndReturnReference("Discard", Color.WHITE, Color.BLACK, ColorConstants.WORKOUT_RED);

        _cancelButton = _closeModal.addButtonAndReturnReference("Cancel", ColorConstants.GREY_MEDIUM, Color.BLACK, Color.WHITE);
    }

    private void initStartWorkoutRadialProgressBar() {
        _startWorkoutRadialProgressBar = new StartWorkoutRadialProgressBar(
                getWidthFromName("progressBarFrame"),
                _activity
        );
        // Centers the bar on the layout frame's width, then shifts it left by the stroke offset so
        // the stroke lands on the frame.
        _startWorkoutRadialProgressBar.setX(
                ViewHelper.screenWidthPX(getActivity()) / 2 - getWidthFromName("progressBarFrame") / 2 - _startWorkoutRadialProgressBar.getStrokeOffset()
        );
        // Places the bar above the bottom controls: its Y is the controls' Y minus the bar's frame
        // height minus a gap of 8% of screen width, about 86 px on a 1080 px wide screen.
        _startWorkoutRadialProgressBar.setY(_controls.getY() - ((int)(ViewHelper.screenWidthPX(getActivity()) * _PROGRESS_BAR_Y_OFFSET)) -
                getHeightFromName("progressBarFrame"));
        root.addView(_startWorkoutRadialProgressBar);

        _aboveProgressBarText.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        ));
        _aboveProgressBarText.setGravity(Gravity.CENTER);
        _aboveProgressBarText.setTypeface(Fonts.HelveticaNeueLightKerned(getActivity()));
        // Sits 2% of screen width above the radial bar, and is brought to front because the bar
        // was added to root after this text.
        _aboveProgressBarText.setY(_startWorkoutRadialProgressBar.getY() - ((int) (ViewHelper.screenWidthPX(getActivity()) * _ABOVE_PROGRESS_BAR_Y_OFFSET)) -
                getHeightFromName("progressBarTopText"));
        root.bringChildToFront(_aboveProgressBarText);
    }

    private void initControls() {
        _controls = new Controls(_activity, getHeightFromName("bottomNav"));
        _controls.setLayoutParams(new RelativeLayout.LayoutParams(
                getWidthFromName("bottomNav"),
                getHeightFromName("bottomNav")
        ));
        // Pins the controls to the bottom of the screen by subtracting their layout height from
        // the screen height.
        _controls.setY(ViewHelper.screenHeightPX(_activity) - getHeightFromName("bottomNav"));
        root.addView(_controls);
    }

    private void initVideoPlayer() {
        // The player is square, with both sides set to the layout frame's width, and it is placed
        // at the frame's Y so it covers the placeholder.
        int dimension = getWidthFromName("exerciseVideo");
        _videoPlayer = new VideoPlayer(getActivity(), dimension, dimension);
        _videoPlayer.setX(ViewHelper.screenWidthPX(getActivity()) / 2 - dimension / 2);
        _videoPlayer.setY(_videoFrame.getY());
        root.addView(_videoPlayer);
    }

    /**
     * Each update restarts the countdown from the state's remaining time including breaks, pauses
     * the clock in READY or pre modes, then refreshes text, video, clock and both bars. A paused
     * state is applied last, after the bars have started their new animations.
     */
    public void updateUIWithNewStateAndCallback(S_Workout workoutState, Callbacks.VoidCallback progressBarAnimationFinishedCallback) {
        _workoutState = workoutState;
        _workoutTimeRemainingInSeconds = _workoutState.getTimeRemainingWithBreaks();
        // Restarting rather than resuming gives the new state a full second before its first tick.
        restartTimer();

        if(WorkoutConstants.MODE_READY.equals(_workoutState.getMode()) || _workoutState.isInPreMode()) {
            _timer.pause();
        }

        _exerciseName.setText(_workoutState.getExercise().name);
        setTextVisibility();
        setAboveProgressBarText();
        playVideo(false);
        updateTimeRemaining();
        updateRadialProgressBar(progressBarAnimationFinishedCallback);
        updateLinearProgressBar();

        if(_workoutState.isPaused)
            pause();

    }

    private Button _gotchaButton;
    /**
     * Lays a walkthrough over the player: it dims the top bar and everything below the video,
     * leaving the video visible. Skip and the animated gotcha button both invoke the same
     * callback. Sizes here are fixed pixels or fractions of screen width.
     */
    public void addWalkthroughMode(final Callbacks.VoidCallback callback) {
        View topBg = new View(getActivity());
        topBg.setBackgroundColor(Color.BLACK);
        topBg.setAlpha(0.85f);
        topBg.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                getHeightFromName("topBar")
        ));
        root.addView(topBg);

        View botBg = new View(getActivity());
        botBg.setBackgroundColor(Color.BLACK);
        botBg.setAlpha(0.85f);
        // Starts right under the video frame and fills to the bottom, so only the video area stays
        // undimmed.
        botBg.setY(_videoFrame.getY() + getHeightFromName("exerciseVideo"));
        botBg.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));
        root.addView(botBg);

        Button skipButton = new Button(getActivity());
        skipButton.setText("Skip");
        skipButton.setBackground(null);
        skipButton.setLayoutParams(new RelativeLayout.LayoutParams(
                200,
                getHeightFromName("topBar")
        ));

        skipButton.setX(ViewHelper.screenWidthPX(getActivity()) - 210);
        skipButton.setTextColor(Color.LTGRAY);
        skipButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                callback.callback();
            }
        });
        root.addView(skipButton);

        // The gotcha button is 30.3% of screen width wide and 14.2% tall, which keeps its aspect
        // ratio the same on every screen.
        int width = (int)(0.303 * ViewHelper.screenWidthPX(getActivity()));
        int height = (int)(0.142 * ViewHelper.screenWidthPX(getActivity()));
        _gotchaButton = new Button(getActivity());
        _gotchaButton.setBackgroundResource(R.drawable.gotcha);
        _gotchaButton.setLayoutParams(new RelativeLayout.LayoutParams(
                width,
                height
        ));

        _gotchaButton.setX(ViewHelper.screenWidthPX(getActivity()) / 2 - width/2);
        _gotchaButton.setY(ViewHelper.screenHeightPX(getActivity()) - height - 50);
        _gotchaButton.setTextColor(Color.WHITE);
        _gotchaButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                callback.callback();
            }
        });

        // The fixed pivot is the point the scale animation grows from.
        _gotchaButton.setPivotX(150);
        _gotchaButton.setPivotY(100);
        root.addView(_gotchaButton);

        ScaleAnimator animator = new ScaleAnimator(_gotchaButton, 0.3f, width, height);
        animator.setDuration(TimeConstants.SECOND_IN_MILLIS);
        _gotchaButton.startAnimation(animator);


        iTextView text = new iTextView(getActivity());
        text.setText("Follow the video and watch the countdown");
        text.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                300
        ));
        // The 300 px tall text box is placed 600 px above the bottom edge, which puts it above the
        // gotcha button on most screens.
        text.setY(ViewHelper.screenHeightPX(getActivity()) - 600);
        text.setTextSizeToMaxFit();
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);

        root.addView(text);

    }

    public void refreshVideo() {
        // Forcing playback reloads the current video even when its value matches the last one
        // played.
        playVideo(true);
    }

    public void setPlayButtonDisplay() {
        _controls.setPlayButtonDisplay();
    }

    private void updateRadialProgressBar(Callbacks.VoidCallback progressBarAnimationFinishedCallback) {

        // When paused or on a short break, the ring is filled at once and the center text is shown
        // before the bar gets the new state.
        if (_workoutState.isPaused || _workoutState.isUsingShortBreak()) {
            _startWorkoutRadialProgressBar.fillInstantly();

            showCenterText();
        }

        _startWorkoutRadialProgressBar.update(_workoutState, progressBarAnimationFinishedCallback);
    }

    /**
     * The fill is the elapsed share of total time, for example 1 - (450 / 600) = 0.25 with 450 of
     * 600 seconds left. Float division is guaranteed because the total is held in a float. The bar
     * then animates to full over the remaining seconds times SECOND_IN_MILLIS.
     */
    private void updateLinearProgressBar() {
        float totalWorkoutTime = _workoutState.getTimeTotal();

        float percentFilled = 1 - (_workoutState.getTimeRemainingWithBreaks() / totalWorkoutTime);

        _linearProgressBar.setFillPercent(percentFilled);
        _linearProgressBar.requestLayout();
        _linearProgressBar.animateToFull(_workoutState.getTimeRemainingWithBreaks() * TimeConstants.SECOND_IN_MILLIS);

        // The animation is started and then paused, so in READY and pre modes the bar holds its
        // position until play is called.
        if(_workoutState.isInPreMode() || WorkoutConstants.MODE_READY.equals(_workoutState.getMode())) {
            _linearProgressBar.pause();
        }
    }

    private void updateTimeRemaining() {
        _timeRemaining.setText(TimeUtil.get12HClockTimeStampFromSeconds(_workoutTimeRemainingInSeconds));
    }

    public void updateAudioButton() {
        if(AudioUtil.isAudioEnabled()) {
            _audioButton.setImageResource(R.drawable.audio);
        }
        else {
            _audioButton.setImageResource(R.drawable.audiomute);
        }
    }

    /**
     * Removing the linear bar from root is paired with hideEndSessionModal adding it back, so the
     * two calls must alternate. Adding a view that already has a parent throws in Android.
     */
    public void showEndSessionModal() {
        _closeModal.setVisibility(Modal.VISIBLE);
        _screen.setVisibility(View.VISIBLE);

        _linearProgressBar.setVisibility(View.INVISIBLE);
        root.removeView(_linearProgressBar);
    }

    public void hideEndSessionModal() {
        _closeModal.setVisibility(Modal.INVISIBLE);
        _screen.setVisibility(View.INVISIBLE);
        _linearProgressBar.setVisibility(View.VISIBLE);
        root.addView(_linearProgressBar);
    }

    private void setTextVisibility() {
        // Pre modes hide the label above the radial bar; every other mode shows it.
        if (WorkoutConstants.PRE_MODES.contains(_workoutState.getMode())) {
            hideCenterText();
        }
        else {
            showCenterText();
        }
    }

    /**
     * Modes not matched here leave whatever label text was set before.
     */
    private void setAboveProgressBarText() {
        if (_workoutState.getMode().equals(WorkoutConstants.MODE_BREAK)) {
            _aboveProgressBarText.setText("Break");
        }
        else if (_workoutState.getMode().equals(WorkoutConstants.MODE_ROUND)) {
            // For index 1 of 5 this gives "Round 2/5", and length - 2 = 7 is the slash's position.
            // That offset only lands on the slash while the total has one digit.
            String rawText = "Round " + (_workoutState.getSetOrRoundIndex() + 1) + "/" + _workoutState.getSetOrRoundTotal();
            _aboveProgressBarText.setText(TextUtil.getFormattedStringBuilder(rawText, rawText.length() - 2));
        }
        else if (_workoutState.getMode().equals(WorkoutConstants.MODE_SET)) {
            String rawText = "Set " + (_workoutState.getSetOrRoundIndex() + 1) + "/" + _workoutState.getSetOrRoundTotal();
            _aboveProgressBarText.setText(TextUtil.getFormattedStringBuilder(rawText, rawText.length() - 2));
        }
        else if (_workoutState.getMode().equals(WorkoutConstants.MODE_READY)) {
            _aboveProgressBarText.setText("Ready?");
        }
    }

    /**
     * Uses a downloaded copy of the video when one exists: the last "/" segment of the exercise's
     * video value, for example "squat.mp4" from "a/b/squat.mp4", is looked up in the documents
     * directory. Otherwise it falls back to the video value itself.
     */
    private void playVideo(boolean forced) {
        // Prefer a locally stored copy of the video when one exists
        String originShareString = _workoutState.getExercise().video;
        String[] shareParts = originShareString.split("/");
        String filename = shareParts[shareParts.length-1]; //video file name

        //Converting to local share file path
        String path = DownloadConstants.DATA_DOCUMENTS_DIRECTORY + filename;
        if( !_lastVideoURL.equals(_workoutState.getExercise().video) || forced) {
            File video = new File(path);
            if (video.exists()) {
                _videoPlayer.playVideo(path);
            } else {
                _videoPlayer.playVideo(_workoutState.getExercise().video);
            }
            // Stores the exercise's video value, not the local path, so the next comparison
            // matches no matter which source was played.
            _lastVideoURL = _workoutState.getExercise().video;
        }
    }

    private void hideCenterText() {
        _aboveProgressBarText.setVisibility(View.INVISIBLE);
    }

    private void showCenterText() {
        _aboveProgressBarText.setVisibility(View.VISIBLE);
    }

    private void restartTimer() {
        // Destroying the old timer keeps two timers from both lowering the same counter.
        if(_timer != null)
            _timer.destroy();

        // Ticks every SECOND_IN_MILLIS with no end; it stops only through pause, destroy or a
        // later restart.
        _timer = new PausableTimer(TimeConstants.SECOND_IN_MILLIS, PausableTimer.DURATION_INFINITY);
        _timer.bindOnTick(new Callbacks.VoidCallback() {
            @Override
            public void callback() {
                decrementTimeRemaining();
            }
        });
        _timer.play();
    }

    public void pause() {
        // Stops the clock, both bars and switches the controls to show the play button, all in one
        // call.
        _timer.pause();
        _startWorkoutRadialProgressBar.pause();
        _linearProgressBar.pause();
        _controls.setPlayButtonDisplay();
    }

    public void play() {
        // In READY and pre modes the clock stays paused while both bars resume, which matches the
        // timer pause set in updateUIWithNewStateAndCallback.
        if(!WorkoutConstants.MODE_READY.equals(_workoutState.getMode()) && !_workoutState.isInPreMode() ) {
            _timer.play();
        }
        _linearProgressBar.play();
        _startWorkoutRadialProgressBar.play();
    }

    private void decrementTimeRemaining() {
        // Not clamped at zero; it keeps counting down until the next state update resets it.
        _workoutTimeRemainingInSeconds--;
        updateTimeRemaining();
    }


    /**
     * These bind methods forward the activity's handlers to the widgets that own the buttons; the
     * modal's buttons and the backdrop exist only after onCreateView has run.
     */
    public void bindOnClickNext(Callbacks.VoidCallback callback) {
        _controls.bindOnClickNext(callback);
    }

    public void bindOnClickPrevious(Callbacks.VoidCallback callback) {
        _controls.bindOnClickPrevious(callback);
    }

    public void bindOnClickAudio(Callbacks.VoidCallback callback) {
        ViewUtil.SetButtonOnClickListener(_audioButton, callback);
    }

    public void bindOnClickFinish(Callbacks.VoidCallback callback) {
        ViewUtil.SetButtonOnClickListener(_finishButton, callback);
    }

    public void bindOnClickCancel(Callbacks.VoidCallback callback) {
        ViewUtil.SetButtonOnClickListener(_cancelButton, callback);
    }

    public void bindOnClickDiscard(Callbacks.VoidCallback callback) {
        ViewUtil.SetButtonOnClickListener(_discardButton, callback);
    }

    public void bindOnClickClose(Callbacks.VoidCallback callback) {
        ViewUtil.SetButtonOnClickListener(_closeButton, callback);
    }

    public void bindOnClickCloseModalBackgroundScreen(final Callbacks.VoidCallback callback) {
        _screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.callback();
            }
        });
    }

    public void bindOnClickPauseAndPlay(Callbacks.VoidCallback pauseCallback, Callbacks.VoidCallback playCallback) {
        _controls.bindPauseAndPlayCallback(pauseCallback, playCallback);
    }

    /**
     * Both of these hooks are fired by the radial bar as its animation moves through the current
     * state.
     */
    public void bindOnTriggerReadyAudio(Callbacks.VoidCallback callback) {
        _startWorkoutRadialProgressBar.bindOnReadyAudioPlay(callback);
    }

    public void bindOnHalfwayThroughExercise(Callbacks.VoidCallback callback) {
        _startWorkoutRadialProgressBar.bindOnHalfwayThroughExercise(callback);
    }
}

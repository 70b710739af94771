package co.melrarix.app.LegacyModules.Activities;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import co.melrarix.app.Bridge;
import co.melrarix.app.LegacyModules.Constants.AudioConstants;
import co.melrarix.app.LegacyModules.Constants.MixpanelConstants;
import co.melrarix.app.LegacyModules.Constants.TimeConstants;
import co.melrarix.app.LegacyModules.Constants.WorkoutAudioConstants;
import co.melrarix.app.LegacyModules.Constants.WorkoutConstants;
import co.melrarix.app.LegacyModules.DataObjects.Tuple;
import co.melrarix.app.LegacyModules.Fragments.F_StartWorkout;
import co.melrarix.app.LegacyModules.Misc.Callbacks;
import co.melrarix.app.LegacyModules.Model.M_Workout;
import co.melrarix.app.LegacyModules.States.S_Workout;
import co.melrarix.app.LegacyModules.Utils.ActivityUtil;
import co.melrarix.app.LegacyModules.Utils.AudioUtil;
import co.melrarix.app.LegacyModules.Utils.MixpanelUtil;
import co.melrarix.app.LegacyModules.Utils.ParserUtil;
import co.melrarix.app.LegacyModules.Utils.PausableTimer;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Full-screen workout player. It moves the workout through a cycle of modes driven by callbacks
 * handed to the fragment for each mode, and reports the outcome through
 * Bridge.startWorkoutCallback when it finishes.
 */
public class A_StartWorkout extends Activity {

    private final String TAG = A_StartWorkout.class.getSimpleName();

    // Callbacks
    protected Callbacks.VoidCallback _onFinishBreak, _onFinishPreBreak, _onClickNext, _onClickPrevious, _onFinishSetOrRound, _onFinishPreSetOrRound, _onFinishReady, _onFinishPreReady;
    protected Callbacks.VoidCallback _onClickAudio, _onClickCancel, _onClickPause, _onClickPlay, _onStartReadyAudio, _onHalfwayThroughExercise;
    protected Callbacks.VoidCallback _onClickClose, _onClickDiscard, _onClickFinish;

    // State Helpers
    private S_Workout _workoutState;
    /**
     * Maps each mode to the callback that moves on from it; filled in initCallbacks, so it stays
     * null until the fragment has loaded.
     */
    private HashMap<String, Callbacks.VoidCallback> _modeCallbacksMap;
    /**
     * Its elapsed seconds are reported as actualDuration when the workout ends.
     */
    private PausableTimer _timeSpentInWorkoutTimer;

    // Views
    private RelativeLayout _root;
    protected F_StartWorkout _startWorkoutFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root must exist before initFragment adds the fragment into it by id.
        initRoot();
        AudioUtil.initialize(this);

        MixpanelUtil.Log(this, MixpanelConstants.ACTION_WORKOUT_STARTED);
    }


    /**
     * ui init function
     */
    protected void initRoot() {
        // init the fullscreen root
        _root = ActivityUtil.InitializeRoot(this);

        // init fragment
        initFragment();
    }

    /**
     * Continue initializing once the resources have loaded
     */
    protected void continueInitialization() {

        // Without the fragment nothing can be bound, so the mode cycle never starts.
        if (_startWorkoutFragment == null) {
            Log.d(TAG, "HACK: Reminder that instant run has a null artifact");
        } else {
            initVars();
            // The first mode also queues welcome audio, because initVars has just reset
            // hasPlayedWelcomeAudio.
            setMode(WorkoutConstants.MODE_PRE_READY);
        }

    }

    /**
     * load the fragment
     */
    protected void initFragment() {
        // Load fragment
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Workout state and callbacks are built only once the fragment reports its resources are
        // loaded, because initCallbacks binds straight onto the fragment.
        _startWorkoutFragment = F_StartWorkout.newInstance(new Callbacks.VoidCallback() {
            @Override
            public void callback() {
                continueInitialization();
            }
        });

        ft.add(_root.getId(), _startWorkoutFragment);
        // The commit is applied asynchronously, so continueInitialization comes after this method
        // returns.
        ft.commit();
    }

    /**
     * load and init all the vars for this activity (aside from UI ones, those will be handled above)
     */
    protected void initVars() {
        // Reflection errors are only printed; the workout state then stays null and the check
        // below throws. A null parse result throws directly.
        try {
            // Init workout state object
            String json = this.getIntent().getExtras().getString(WorkoutConstants.BUNDLE_KEY_WORKOUT_JSON);
            JSONObject jsonObj = ParserUtil.createJSONObjectFromJSONString(json);
            M_Workout workout = ParserUtil.createObjectFromJSONObject(jsonObj, M_Workout.class);
            if (workout == null) {
                throw new RuntimeException("Null workout");
            }
            _workoutState = new S_Workout(workout);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (_workoutState == null) {
            throw new RuntimeException("Null workout state");
        }

        // init the callbacks
        initCallbacks();

        // check if walkthrough mode or not
        if (this.getIntent().getBooleanExtra(WorkoutConstants.BUNDLE_KEY_IS_WALKTHROUGH, false)) {
            // In walkthrough mode the fragment's extra control ends the workout the same way as
            // Finish, logged as skipped.
            _startWorkoutFragment.addWalkthroughMode(new Callbacks.VoidCallback() {
                @Override
                public void callback() {
                    finishWorkoutBySkipping();
                }
            });
        }

        // init audio/video helpers
        _workoutState.hasPlayedWelcomeAudio = false;

        // init workout timer
        _timeSpentInWorkoutTimer = new PausableTimer(TimeConstants.SECOND_IN_MILLIS, PausableTimer.DURATION_INFINITY);
        // Elapsed time starts here, after the fragment has loaded and the workout is parsed, so
        // actualDuration excludes setup.
        _timeSpentInWorkoutTimer.play();
    }

    /**
     * Init the callbacks
     */
    protected void initCallbacks() {
        // Finish break callback
        _onFinishBreak = new Callbacks.VoidCallback() {
            @Override
            public void callback() {
                Log.d(TAG, "Finish break callback");
                // Go to ready
                setMode(WorkoutConstants.MODE_PRE_READY);
            }
        };
        _onFinishPreBreak = new Callbacks.VoidCallback() {
            @Override
            public void callback() {
                Log.d(TAG, "Finish pre break callback");
                // Go to break
                setMode(WorkoutConstants.MODE_BREAK);
            }
        };
        _onFinishPreSetOrRound = new Callbacks.VoidCallback() {
            @Override
            public void callback() {
                Log.d(TAG, "Finish pre set or round callback");
                // Begin set
                beginSetOrRound();
            }
        };
        _onFinishSetOrRound = new Callbacks.VoidCallback() {
            @Override
            public void callback() {
                Log.d(TAG, "Finish set or round callback");
                // Go to next part of the workout
                goToNextPartOfWorkout(false);
            }
        };
        _onFinishPreReady = new Callbacks.VoidCallback() {
            @Override
            public void callback() {
                Log.d(TAG, "Finish pre ready");
                // Go to ready
                setMode(WorkoutConstants.MODE_READY);
            }
        };
        _onFinishReady = new Callbacks.VoidCallback() {
            @Override
            public void callback() {
                Log.d(TAG, "Finish ready");
                // Go to set or round
                preBeginSetOrRound();
            }
        };
        // Next and Previous stop audio first so clips from the mode being left do not run into the
        // new one.
        _onClickNext = new Callbacks.VoidCallback() {
            @Override
            public void callback() {
                Log.d(TAG, "Next clicked");
                // Stop audio
                AudioUtil.stopAndClearAudio();
                // Go to next part of the workout
                goToNextPartOfWorkout(true);
            }
        };
        _startWorkoutFragment.bindOnClickNext(_onClickNext);
        _onClickPrevious = new Callbacks.VoidCallback() {
            @Override
            public void callback() {
                Log.d(TAG, "Previous clicked");
                // Stop audio
                AudioUtil.stopAndClearAudio();
                // Go to previous part of the workout
                goToPreviousPartOfWorkout(true);
            }
        };
        _startWorkoutFragment.bindOnClickPrevious(_onClickPrevious);

        // Each entry is the callback for when that mode ends. Sets and rounds share one pair, so
        // both section kinds follow the same cycle: pre break, break, pre ready, ready, pre set or
        // round, set or round, next part.
        _modeCallbacksMap = new HashMap<String, Callbacks.VoidCallback>();
        _modeCallbacksMap.put(WorkoutConstants.MODE_PRE_BREAK, _onFinishPreBreak);
        _modeCallbacksMap.put(WorkoutConstants.MODE_BREAK, _onFinishBreak);
        _modeCallbacksMap.put(WorkoutConstants.MODE_PRE_ROUND, _onFinishPreSetOrRound);
        _modeCallbacksMap.put(WorkoutConstants.MODE_PRE_SET, _onFinishPreSetOrRound);
        _modeCallbacksMap.put(WorkoutConstants.MODE_ROUND, _onFinishSetOrRound);
        _modeCallbacksMap.put(WorkoutConstants.MODE_SET, _onFinishSetOrRound);
        _modeCallbacksMap.put(WorkoutConstants.MODE_PRE_READY, _onFinishPreReady);
        _modeCallbacksMap.put(WorkoutConstants.MODE_READY, _onFinishReady);

        _onClickAudio = new Callbacks.VoidCallback() {
            @Override
            public void callback() {
                // Toggle the enabled state
                AudioUtil.toggleAudioEnabled();
                // Turning audio off also stops anything playing or queued; turning it on replays
                // nothing until the next clip is enqueued.
                if (!AudioUtil.isAudioEnabled()) {
                    AudioUtil.stopAndClearAudio();
                    MixpanelUtil.Log(A_StartWorkout.this, MixpanelConstants.ACTION_WORKOUT_AUDIO_OFF);
                } else {
                    MixpanelUtil.Log(A_StartWorkout.this, MixpanelConstants.ACTION_WORKOUT_AUDIO_ON);
                }

                // Update the ui to reflect the enabled state
                _startWorkoutFragment.updateAudioButton();
            }
        };
        _startWorkoutFragment.bindOnClickAudio(_onClickAudio);

        _onClickCancel = new Callbacks.VoidCallback() {
            @Override
            public void callback() {
                // hide the modal
                _startWorkoutFragment.hideEndSessionModal();
            }
        };

        // Cancel and tapping outside the modal only hide it; the workout stays paused from Close
        // until Play is pressed.
        _startWorkoutFragment.bindOnClickCancel(_onClickCancel);
        _startWorkoutFragment.bindOnClickCloseModalBackgroundScreen(_onClickCancel);

        _onClickFinish = new Callbacks.VoidCallback() {
            @Override
            public void callback() {
                // stop workout
                finishWorkoutBySkipping();
            }
        };
        _startWorkoutFragment.bindOnClickFinish(_onClickFinish);

        _onClickDiscard = new Callbacks.VoidCallback() {
            @Override
            public void callback() {
                // stop workout
                finishWorkoutByDiscarding();
            }
        };
        _startWorkoutFragment.bindOnClickDiscard(_onClickDiscard);

        _onClickClose = new Callbacks.VoidCallback() {
            @Override
            public void callback() {
                // Pausing first stops audio and the workout while the end-session modal is shown.
                onClickPause();
                _startWorkoutFragment.showEndSessionModal();

                MixpanelUtil.Log(A_StartWorkout.this, MixpanelConstants.ACTION_WORKOUT_STOPPED);
            }
        };
        _startWorkoutFragment.bindOnClickClose(_onClickClose);

        // Play and pause callbacks
        _onClickPlay = new Callbacks.VoidCallback() {
            @Override
            public void callback() {
                Log.d(TAG, "Play clicked");
                onClickPlay();
            }
        };
        _onClickPause = new Callbacks.VoidCallback() {
            @Override
            public void callback() {
                Log.d(TAG, "Pause clicked");
                // Pause is ignored while isInPreMode is true; those modes keep running.
                if (!_workoutState.isInPreMode()) {
                    onClickPause();
                }
            }
        };

        _startWorkoutFragment.bindOnClickPauseAndPlay(_onClickPause, _onClickPlay);
        _onStartReadyAudio = new Callbacks.VoidCallback() {
            @Override
            public void callback() {
                playReadyAudio();
            }
        };
        _startWorkoutFragment.bindOnTriggerReadyAudio(_onStartReadyAudio);

        // running halfway through exercise callback
        _onHalfwayThroughExercise = new Callbacks.VoidCallback() {
            @Override
            public void callback() {
                playHalfwayThroughExerciseAudio();
            }
        };
        _startWorkoutFragment.bindOnHalfwayThroughExercise(_onHalfwayThroughExercise);
    }

    /**
     * Sets the mode of the provided state object
     * @param mode The mode
     */
    protected void setMode(String mode) {
        // The callback is looked up with the requested mode, not the stored one, so when a
        // zero-time MODE_BREAK is stored as MODE_READY the fragment still gets the break-finish
        // callback, which leads on to MODE_PRE_READY.
        _workoutState.setMode(mode);
        // If the mode break has time 0, change mode to ready
        if (_workoutState.getMode().equals(WorkoutConstants.MODE_BREAK) && _workoutState.getCurrentBreakTime() == 0) {
            _workoutState.setMode(WorkoutConstants.MODE_READY);
        }
        // Play and enqueue audio appropriately
        _startWorkoutFragment.updateUIWithNewStateAndCallback(_workoutState, _modeCallbacksMap.get(mode));
        // Audio runs after the UI update and reads the stored mode, so a zero-time break turned
        // into MODE_READY announces the exercise name.
        playAudio();
    }

    /**
     * Plays audio appropriate for the state object
     */
    private void playAudio() {
        // Call order is queue order: welcome first, then exercise name, then break audio. The last
        // two test different modes, so at most one of them enqueues.
        enqueueWelcomeAudioIfAppropriate();
        enqueueExerciseNameIfAppropriate();
        enqueueBreakAudioIfAppropriate();
        AudioUtil.playQueuedAudio();
    }

    /**
     * Enqueues a random welcome audio if appropriate
     */
    private void enqueueWelcomeAudioIfAppropriate() {
        if (!_workoutState.hasPlayedWelcomeAudio) {
            AudioUtil.enqueueRandomAudio(WorkoutAudioConstants.WELCOME_AUDIOS_FILE_NAMES, AudioConstants.AUDIO_TYPE_BUNDLED);
            // The flag lives on the workout state, so later setMode calls, including the one in
            // onResume, do not repeat the welcome.
            _workoutState.hasPlayedWelcomeAudio = true;
        }
    }

    /**
     * Enqueues the exercise name audio if appropriate
     */
    private void enqueueExerciseNameIfAppropriate() {
        if (_workoutState.getMode().equals(WorkoutConstants.MODE_READY)) {
            // Entering MODE_READY announces the exercise, which also covers Next and Previous
            // since both end in MODE_READY.
            AudioUtil.enqueueAudio(_workoutState.getCurrentExerciseAudioPath(), AudioConstants.AUDIO_TYPE_DOWNLOADED);
        }
    }

    /**
     * Enqueues the break audio if appropriate
     */
    private void enqueueBreakAudioIfAppropriate() {
        if (_workoutState.getMode().equals(WorkoutConstants.MODE_BREAK)) {
            AudioUtil.enqueueRandomAudio(WorkoutAudioConstants.BREAK_AUDIOS_FILE_NAMES, AudioConstants.AUDIO_TYPE_BUNDLED);
        }
    }

    /**
     * Plays the ready audio
     */
    private void playReadyAudio() {
        // This plays when the fragment fires the ready-audio callback, not on a mode change.
        AudioUtil.enqueueAudio(WorkoutAudioConstants.EXERCISE_COUNTDOWN_AUDIO, AudioConstants.AUDIO_TYPE_BUNDLED);
        AudioUtil.playQueuedAudio();
    }

    /**
     * Plays switch-sides or motivational audio halfway through an exercise
     */
    private void playHalfwayThroughExerciseAudio() {
        if (_workoutState.getExercise().switchSidesHalfway) {
            AudioUtil.enqueueRandomAudio(WorkoutAudioConstants.SWITCH_SIDES_AUDIOS_FILE_NAMES, AudioConstants.AUDIO_TYPE_BUNDLED);
        } else {
            AudioUtil.enqueueRandomAudio(WorkoutAudioConstants.MOTIVATION_AUDIOS_FILE_NAMES, AudioConstants.AUDIO_TYPE_BUNDLED);
        }
        AudioUtil.playQueuedAudio();
    }


    /**
     * A callback that's called before starting a set or round
     */
    protected void preBeginSetOrRound() {
        Log.d(TAG, "Pre begin set or round");
        // Check what type of section this is
        if (_workoutState.getSection().isCircuit()) {
            // Round
            setMode(WorkoutConstants.MODE_PRE_ROUND);
        } else {
            // Set
            setMode(WorkoutConstants.MODE_PRE_SET);
        }
    }

    /**
     * A callback that's called when starting a set or round
     */
    protected void beginSetOrRound() {
        Log.d(TAG, "Begin set or round");
        // Check what type of section this is
        if (_workoutState.getSection().isCircuit()) {
            // Round
            setMode(WorkoutConstants.MODE_ROUND);
        } else {
            // Set
            setMode(WorkoutConstants.MODE_SET);
        }
    }

    /**
     * Navigates to the next part of the workout, handling the next and previous buttons as well as logically rolling through the sets/rpunds etc.
     */
    protected void goToNextPartOfWorkout(boolean isUsingShortBreak) {
        // isUsingShortBreak is true for the Next and Previous buttons and false when a set or
        // round ends by itself. When true, the break or pre-ready mode chosen below is replaced
        // right away by MODE_READY, so manual navigation goes straight to the ready screen.
        Log.d(TAG, "Going to next part of Workout");
        // Set appropriate mode to skip breaks
        _workoutState.setIsUsingShortBreak(isUsingShortBreak);
        // Check what type of section we're in
        if (_workoutState.getSection().isCircuit()) {
            // Circuit
            goToNextPartOfWorkoutInCircuit();
        } else {
            // Not circuit
            goToNextPartOfWorkoutInNonCircuit();
        }
        // unskip breaks, unless that finished the workout
        if (isUsingShortBreak && !isFinishing()) {
            setMode(WorkoutConstants.MODE_READY);
        }
    }

    /**
     * Navigates to the previous part of the workout, handling the next and previous buttons as well as logically rolling through the sets/rounds etc.
     */
    protected void goToPreviousPartOfWorkout(boolean isUsingShortBreak) {
        // Previous always passes true, so this always ends in MODE_READY.
        Log.d(TAG, "Going to previous part of Workout");
        // Set the appropriate mode to skip breaks
        _workoutState.setIsUsingShortBreak(isUsingShortBreak);
        // Check if we're in a circuit or not
        if (_workoutState.getSection().isCircuit()) {
            // Circuit
            goToPreviousPartOfWorkoutInCircuit();
        } else {
            // Not a circuit
            goToPreviousPartOfWorkoutInNonCircuit();
        }
        // unskip breaks
        if (isUsingShortBreak) {
            setMode(WorkoutConstants.MODE_READY);
        }
    }
    /**
     * Handles navigating to the previous part of the non-circuit workout section
     */
    protected void goToPreviousPartOfWorkoutInNonCircuit() {
        Log.d(TAG, "Loading previous outside circuit");
        // Sets are stepped back before exercises here; the circuit version checks the exercise
        // first because a round spans all exercises.
        if (!_workoutState.isFirstSetOrRound()) {
            // First set not reached, so we want just the previous set
            goToPreviousSetOrRound();
        } else if (!_workoutState.isFirstWorkoutExerciseInSection()) {
            // Go to the previous WorkoutExercise in the section
            goToPreviousWorkoutExercise();
        } else if (!_workoutState.isFirstWorkoutSection()) {
            // Go to the previous section
            goToPreviousSection();
        } else {
            // Is first workout exercise in section, first set in workout exercise
            // show the pre-ready view for said set
            setMode(WorkoutConstants.MODE_PRE_READY);
        }
    }

    /**
     * Handles navigating to the previous part of the circuit workout section
     */
    protected void goToPreviousPartOfWorkoutInCircuit() {
        Log.d(TAG, "Go to previous in circuit");
        if (!_workoutState.isFirstWorkoutExerciseInSection()) {
            // Go to the previous WorkoutExercise in the section
            goToPreviousWorkoutExercise();
        } else if (!_workoutState.isFirstSetOrRound()) {
            // First round not reached, so go to the previous round
            goToPreviousSetOrRound();
        } else if (!_workoutState.isFirstWorkoutSection()) {
            // Go to the previous section
            goToPreviousSection();
        } else {
            // Is first workout exercise in section, first round in section
            // show the pre-ready view for said set
            setMode(WorkoutConstants.MODE_PRE_READY);
        }
    }
    /**
     * Handles navigating to the next part of the circuit workout section
     */
    protected void goToNextPartOfWorkoutInCircuit() {
        Log.d(TAG, "Go to next in circuit");
        // In a circuit a round covers every exercise, so exercises advance before rounds: the
        // round moves on only after the last exercise of the round.
        if (!_workoutState.isLastWorkoutExerciseInCircuitRound()) {
            // Move to the next WorkoutExercise of the round
            goToNextWorkoutExercise();
        } else if (!_workoutState.isLastRoundInCircuit()) {
            // Move to the next round
            goToNextSetOrRound();
        } else if (!_workoutState.isLastWorkoutSection()) {
            // Move to the next section
            goToNextSection();
        } else {
            // Congratulations! You've finished the workout
            finishWorkoutByCompletion();
        }
    }

    /**
     * Handles navigating to the next part of the non-circuit workout section
     */
    protected void goToNextPartOfWorkoutInNonCircuit() {
        Log.d(TAG, "Go to next outside circuit");
        // Outside a circuit all sets of one exercise come first, e.g. 3 sets each of A then B run
        // A1 A2 A3 B1 B2 B3.
        if (!_workoutState.isLastSetInWorkoutExercise()) {
            // Move to next set in the WorkoutExercise
            goToNextSetOrRound();
        } else if (!_workoutState.isLastWorkoutExerciseInSection()) {
            // Move to the next WorkoutExercise in the same section
            goToNextWorkoutExercise();
        } else if (!_workoutState.isLastWorkoutSection()) {
            // Move to the next section
            goToNextSection();
        } else {
            // Congratulations! You've finished the workout
            finishWorkoutByCompletion();
        }
    }

    /**
     * Going back never shows a break; it lands on pre-ready for the earlier position.
     */
    protected void goToPreviousSetOrRound() {
        _workoutState.goToPreviousSetOrRound();
        setMode(WorkoutConstants.MODE_PRE_READY);
    }

    protected void goToNextSetOrRound() {
        Log.d(TAG, "Go to next set or round");
        _workoutState.goToNextSetOrRound();
        // Break time is read after the state has moved, so it is the break for the new position.
        setBreakModeOrSkip();
    }

    protected void goToNextWorkoutExercise() {
        Log.d(TAG, "Go to next WorkoutExercise");
        _workoutState.goToNextWorkoutExercise();
        setBreakModeOrSkip();
    }

    protected void goToPreviousWorkoutExercise() {
        Log.d(TAG, "Go to previous WorkoutExercise");
        _workoutState.goToPreviousWorkoutExercise();
        setMode(WorkoutConstants.MODE_PRE_READY);
    }

    protected void goToNextSection() {
        Log.d(TAG, "Go to next section");
        _workoutState.goToNextWorkoutSection();
        setBreakModeOrSkip();
    }

    protected void goToPreviousSection() {
        Log.d(TAG, "Go to previous section");
        _workoutState.goToPreviousWorkoutSection();
        setMode(WorkoutConstants.MODE_PRE_READY);
    }

    /**
     * Sets the break mode, or skips it if the break time is 0
     */
    protected void setBreakModeOrSkip() {
        Log.d(TAG, "Set break mode");
        // A zero break skips both MODE_PRE_BREAK and MODE_BREAK.
        if (_workoutState.getCurrentBreakTime() == 0) {
            // Skip this step
            setMode(WorkoutConstants.MODE_PRE_READY);
        } else {
            // Go to break
            setMode(WorkoutConstants.MODE_PRE_BREAK);
        }
    }

    public void onClickPause() {
        MixpanelUtil.Log(this, MixpanelConstants.ACTION_WORKOUT_PAUSED);
        AudioUtil.stopAndClearAudio();
        // Both pause paths go through here, keeping isPaused on the state in step with the
        // fragment.
        _workoutState.isPaused = true;
        _startWorkoutFragment.pause();
    }

    public void onClickPlay() {
        MixpanelUtil.Log(this, MixpanelConstants.ACTION_WORKOUT_PLAYED);
        _workoutState.isPaused = false;
        _startWorkoutFragment.play();
    }

    // UI callbacks
    /**
     * Finish the workout
     */

    protected void finishWorkoutBySkipping() {
        AudioUtil.stopAndClearAudio();

        // Skipping and completion log the same event, told apart by "Was Skipped", and both
        // resolve the bridge with "false".
        MixpanelUtil.Log(this,MixpanelConstants.ACTION_WORKOUT_COMPLETED, new Tuple<String, Object>("Was Skipped", true),  new Tuple<String, Object>("actualDuration", _timeSpentInWorkoutTimer.getElapsedTimeInSeconds()),  new Tuple<String, Object>("expectedDuration", _workoutState.getTotalWorkoutTime()));
        Bridge.startWorkoutCallback.resolve("false");
        finish();
    }

    protected void finishWorkoutByDiscarding() {
        AudioUtil.stopAndClearAudio();

        MixpanelUtil.Log(this,MixpanelConstants.ACTION_WORKOUT_DISCARDED, new Tuple<String, Object>("actualDuration", _timeSpentInWorkoutTimer.getElapsedTimeInSeconds()),  new Tuple<String, Object>("expectedDuration", _workoutState.getTotalWorkoutTime()));
        // Discarding is the only path that resolves the bridge with "true".
        Bridge.startWorkoutCallback.resolve("true");
        finish();
    }

    protected void finishWorkoutByCompletion() {
        AudioUtil.stopAndClearAudio();

        MixpanelUtil.Log(this,MixpanelConstants.ACTION_WORKOUT_COMPLETED, new Tuple<String, Object>("Was Skipped", false), new Tuple<String, Object>("actualDuration", _timeSpentInWorkoutTimer.getElapsedTimeInSeconds()),  new Tuple<String, Object>("expectedDuration", _workoutState.getTotalWorkoutTime()));
        Bridge.startWorkoutCallback.resolve("false");
        finish();
    }

    // On focus changed
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Hide at once, then again after 500 ms and 6000 ms on API 19 and up, since the system can
        // show the bars again after focus changes. IMMERSIVE_STICKY needs API 19.
        hideSystemUI();

        super.onWindowFocusChanged(hasFocus);
        // Return if not correct sdk version
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
        // Wait some time from resuming and try to hide the system ui again
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSystemUI();
            }
        }, 6000);

        // Hide the system ui again shortly after focus changes
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSystemUI();
            }
        }, 500);
    }

    public void hideSystemUI() {
        if(_root != null) {
            // Set the IMMERSIVE flag.
            // Set the content to appear under the system bars so that the content
            // doesn't resize when the system bars hide and show.
            _root.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onPause() {
        // Leaving the activity always pauses, logged the same as a user pause.
        onClickPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        _timeSpentInWorkoutTimer.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Pre modes are re-entered on return, replaying their UI and audio; other modes stay
        // paused from onPause until Play is pressed.
        if (_workoutState.isInPreMode()) {
            setMode(_workoutState.getMode());
        }
        _startWorkoutFragment.refreshVideo();
        super.onResume();
    }
}

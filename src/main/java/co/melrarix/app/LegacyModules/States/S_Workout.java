/*
 * Tracks the position inside one active workout with three cursors (section, exercise and
 * set-or-round), plus a mode string and a few flags. The go-to methods move these cursors. In a
 * circuit the set-or-round cursor is a round shared by all its exercises, so changing rounds
 * resets or ends the exercise cursor. Elsewhere it is a set within one exercise. Getters read the
 * model through the cursors without bounds checks, and the time methods hand the cursors to
 * M_Workout to total the seconds.
 */
package co.melrarix.app.LegacyModules.States;

import android.util.Log;

import co.melrarix.app.LegacyModules.Constants.WorkoutConstants;
import co.melrarix.app.LegacyModules.Model.M_Exercise;
import co.melrarix.app.LegacyModules.Model.M_Set;
import co.melrarix.app.LegacyModules.Model.M_Workout;
import co.melrarix.app.LegacyModules.Model.M_WorkoutExercise;
import co.melrarix.app.LegacyModules.Model.M_WorkoutSection;

// This state is only for the current active workout.
public class S_Workout {
	private final String TAG = "S_Workout";
	private M_Workout _workout;

	private int _workoutSectionIndex;
	private int _workoutExerciseIndex;
	private int _setOrRoundIndex;
	private String _mode; // Currently active mode

	private boolean _isUsingShortBreakTime;
	public boolean isPaused;
	public boolean hasPlayedWelcomeAudio;
	public boolean isWalkthrough;

	/**
	 * Both calls only assign zero and read nothing, so construction works even for an empty
	 * workout; the getters then need at least one section.
	 */
	public S_Workout(M_Workout workout) {
		_workout = workout;
		goToFirstSetOrRound();
		goToFirstWorkoutSection();
	}

	/* ============== Public state changing methods for section and exercise ==================== */
	// Section type 7 is a circuit
	public void goToNextSetOrRound() {
		// No upper bound is checked, so the index can move past the last set or round. In a
		// circuit a new round starts again at its first exercise.
		_setOrRoundIndex++;

		if (getSection().isCircuit()) {
			_workoutExerciseIndex = 0;
		}
	}

	public void goToPreviousSetOrRound() {
		if (_setOrRoundIndex == 0) {
			Log.e(TAG, "_setOrRoundIndex cannot be 0 in goToPreviousSetOrRound");
		} else {
			_setOrRoundIndex--;

			if (getSection().isCircuit()) {
				// Stepping back a round in a circuit lands on that round's last exercise.
				_workoutExerciseIndex = getSection().workoutExercises.length - 1;
			}
		}
	}

	public void goToFirstSetOrRound() {
		_setOrRoundIndex = 0;
	}

	/**
	 * For a plain section this reads the current exercise's sets, so the exercise cursor must
	 * already point at the target exercise.
	 */
	public void goToLastSetOrRound() {
		if (getSection().isCircuit()) {
			_setOrRoundIndex = getSection().circuitData.rounds - 1;
		} else {
			_setOrRoundIndex = getWorkoutExercise().setData.length - 1;
		}
	}

	public void goToFirstWorkoutSection() {
		_workoutSectionIndex = 0;
	}

	public void goToPreviousWorkoutSection() {
		// The section index moves first so that the last-exercise and last-set lookups read the
		// new section; no lower bound is checked.
		_workoutSectionIndex--;

		goToLastWorkoutExercise();
		goToLastSetOrRound();
	}

	public void goToNextWorkoutSection() {
		_workoutSectionIndex++;

		// Entering a section always starts at its first exercise and its first set or round.
		goToFirstWorkoutExercise();
		goToFirstSetOrRound();
	}

	public void goToNextWorkoutExercise() {
		_workoutExerciseIndex++;

		// In a circuit the round stays the same; elsewhere the next exercise starts at its first
		// set.
		if (!getSection().isCircuit()) {
			goToFirstSetOrRound();
		}
	}

	public void goToFirstWorkoutExercise() {
		_workoutExerciseIndex = 0;
	}

	/**
	 * Also moves to the last set or round, so a plain section lands on the last exercise's last
	 * set and a circuit on its last round.
	 */
	public void goToLastWorkoutExercise() {
		_workoutExerciseIndex = getSection().workoutExercises.length - 1;
		goToLastSetOrRound();
	}

	public void goToPreviousWorkoutExercise() {
		_workoutExerciseIndex--;

		// In a circuit the current round is kept when stepping back an exercise.
		if (!getSection().isCircuit()) {
			goToLastSetOrRound();
		}
	}

	/* ================= Public value setter methods ====================== */
	public void setIsUsingShortBreak(boolean yesNo) {
		_isUsingShortBreakTime = yesNo;
	}

	public void setMode(String mode) {
		_mode = mode;
	}

	/* ================== Public value getter methods ===================== */

	public M_Exercise getExercise() {
		return getWorkoutExercise().exercise;
	}

	public M_WorkoutSection getSection() {
		return _workout.workoutSections[_workoutSectionIndex];
	}

	public int getWorkoutSectionIndex() {
		return _workoutSectionIndex;
	}

	public M_Set getSet() {
		return getWorkoutExercise().setData[_setOrRoundIndex];
	}

	public M_Workout getWorkout() {
		return _workout;
	}

	public String getCurrentExerciseAudioPath() {
		return getExercise().audio;
	}

	public M_WorkoutExercise getWorkoutExercise() {
		return getSection().workoutExercises[_workoutExerciseIndex];
	}

	public int getWorkoutExerciseIndex() {
		return _workoutExerciseIndex;
	}

	public int getSetOrRoundIndex() {
		return _setOrRoundIndex;
	}

	public int getSetOrRoundTotal() {
		return getSection().isCircuit() ? getSection().circuitData.rounds : getWorkoutExercise().setData.length;
	}

	public String getMode() {
		// A null mode is replaced and stored, so later isInBreak and isInSetOrRound checks see
		// MODE_PRE_READY too.
		if (_mode == null) {
			_mode = WorkoutConstants.MODE_PRE_READY;
		}

		return _mode;
	}

	public int getHalfExerciseTime() {
		// Integer division truncates, so a time of 45 gives 22. The raw time is used, without the
		// minute conversion.
		return getSet().time / 2;
	}

	// Gives us the time total of the whole workout including breaks, without the final break
	public int getTimeTotal() {
		// The cursors are moved to the start, getTimeRemainingWithBreaks is reused, and then the
		// cursors are restored. The mode is left as it is, but getCurrentBreakTime returns 0 at
		// the first exercise, so a break mode adds nothing.
		int tmpWorkoutSectionIndex = _workoutSectionIndex;
		int tmpWorkoutExerciseIndex = _workoutExerciseIndex;
		int tmpSetOrRoundIndex = _setOrRoundIndex;

		_workoutExerciseIndex = 0;
		_workoutSectionIndex = 0;
		_setOrRoundIndex = 0;

		int totalTime = getTimeRemainingWithBreaks();

		_workoutExerciseIndex = tmpWorkoutExerciseIndex;
		_workoutSectionIndex = tmpWorkoutSectionIndex;
		_setOrRoundIndex = tmpSetOrRoundIndex;

		return totalTime;
	}

	public int getTimeRemainingWithBreaks() {
		// Each set in this sum carries its own trailing break, so the sum covers the current set
		// onward. In a break mode, the rest that precedes the current position belongs to the
		// previous set and is added back. The workout's final break is subtracted because nothing
		// follows it.
		int totalTime = getWorkout().getTimeWithBreaks(_workoutSectionIndex, _workoutExerciseIndex, _setOrRoundIndex);

		if (isInBreak()) {
			totalTime += getCurrentBreakTime();
		}

		return totalTime - getTimeOfLastBreakInWorkout();
	}

	/**
	 * Same value as getTimeTotal, computed straight from position zero without touching the
	 * cursors or the mode.
	 */
	public int getTotalWorkoutTime() {
		int totalTime = getWorkout().getTimeWithBreaks(0, 0, 0);

		return totalTime - getTimeOfLastBreakInWorkout();
	}

	/**
	 * Needs a non-empty section list. A circuit needs a non-empty breaks array, and a plain
	 * section needs a last exercise with at least one set. For a circuit the last array entry is
	 * taken, whatever the round count.
	 */
	private int getTimeOfLastBreakInWorkout() {
		M_WorkoutSection lastSection = getWorkout().workoutSections[getWorkout().workoutSections.length - 1];
		int lastBreakTime;

		if (lastSection.isCircuit()) {
			lastBreakTime = lastSection.circuitData.breaks[lastSection.circuitData.breaks.length - 1];
		} else {
			M_WorkoutExercise lastWorkoutExercise = lastSection.workoutExercises[lastSection.workoutExercises.length - 1];
			M_Set lastSet = lastWorkoutExercise.setData[lastWorkoutExercise.setData.length - 1];
			lastBreakTime = lastSet.breakTime;
		}

		return lastBreakTime;
	}

	/**
	 * Returns the rest just before the current position, which is the break owned by whatever was
	 * done last. Example: in a plain section at exercise 2, set 0, it is the breakTime of exercise
	 * 1's last set. In a circuit only the start of a round has a preceding break, so mid-round
	 * positions give 0.
	 */
	public int getCurrentBreakTime() {
		int breakTime = 0;

		if (!isFirstExerciseInWorkout()) {
			if (getSection().isCircuit()) {
				// Are we at the first round of a circuit
				if (_setOrRoundIndex == 0 && _workoutExerciseIndex == 0) {
					// isFirstExerciseInWorkout is false while the round and exercise are both
					// zero, so the section index is at least 1 here.
					M_WorkoutSection previousSection = _workout.workoutSections[_workoutSectionIndex - 1];

					if (previousSection.isCircuit()) {
						breakTime = previousSection.circuitData.breaks[previousSection.circuitData.breaks.length - 1];
					} else {
						M_Set[] sets = previousSection.workoutExercises[previousSection.workoutExercises.length - 1].setData;
						breakTime = sets[sets.length - 1].breakTime;
					}
				} else if (_workoutExerciseIndex == 0 && _setOrRoundIndex > 0) {
					// The break after the round just finished; starting round 2 reads breaks[1].
					breakTime = getSection().circuitData.breaks[_setOrRoundIndex - 1];
				} 
			} else { // Non circuit section
				if (_setOrRoundIndex > 0) {
					// The rest after the set just finished.
					breakTime = getWorkoutExercise().setData[_setOrRoundIndex - 1].breakTime;
				} else if (_workoutExerciseIndex > 0) {
					M_WorkoutExercise previousWorkoutExercise = getSection().workoutExercises[_workoutExerciseIndex - 1];
					breakTime = previousWorkoutExercise.setData[previousWorkoutExercise.setData.length - 1].breakTime;
				} else { // Sections
					// The exercise and set indexes are both zero but this is not the first
					// exercise, so an earlier section exists.
					M_WorkoutSection previousSection = getWorkout().workoutSections[_workoutSectionIndex - 1];

					if (previousSection.isCircuit()) {
						breakTime = previousSection.circuitData.breaks[previousSection.circuitData.breaks.length - 1];
					} else {
						M_WorkoutExercise previousWorkoutExercise = previousSection.workoutExercises[previousSection.workoutExercises.length - 1];
						breakTime = previousWorkoutExercise.setData[previousWorkoutExercise.setData.length - 1].breakTime;
					}
				}
			}
		}

		return breakTime;
	}

	/* ================== Public boolean based methods ===================== */

	public boolean isInPreMode() {
		// Reads _mode directly rather than through getMode, so a mode that was never set does not
		// get the default here.
		return WorkoutConstants.PRE_MODES.contains(_mode);
	}

	public boolean isBreakLongerThanTime(int time) {
		return getCurrentBreakTime() > time;
	}

	public boolean isFirstSetOrRound() {
		return _setOrRoundIndex == 0;
	}

	public boolean isLastWorkoutExerciseInCircuitRound() {
		// Same test as isLastWorkoutExerciseInSection.
		return getSection().workoutExercises.length == _workoutExerciseIndex + 1;
	}

	public boolean isLastSetInWorkoutExercise() {
		return getWorkoutExercise().setData.length == _setOrRoundIndex + 1;
	}

	public boolean isLastWorkoutExerciseInSection() {
		return getSection().workoutExercises.length == _workoutExerciseIndex + 1;
	}

	public boolean isFirstWorkoutExerciseInSection() {
		return _workoutExerciseIndex == 0;
	}

	public boolean isLastWorkoutSection() {
		return _workout.workoutSections.length == _workoutSectionIndex + 1;
	}

	public boolean isFirstWorkoutSection() {
		return _workoutSectionIndex == 0;
	}

	public boolean isLastRoundInCircuit() {
		return getSection().circuitData.rounds == _setOrRoundIndex + 1;
	}

	public boolean isFirstRoundInCircuit() {
		return _setOrRoundIndex == 0;
	}

	public boolean isUsingShortBreak() {
		return _isUsingShortBreakTime;
	}

	public boolean isFirstExerciseInWorkout() {
		// getCurrentBreakTime relies on this being true only at the very start, both to return 0
		// there and to know an earlier section exists elsewhere.
		return _workoutSectionIndex == 0 && _workoutExerciseIndex == 0 && _setOrRoundIndex == 0;
	}

	public boolean isInSetOrRound() {
		// Compares strings with ==, so it matches only when the exact String instances from
		// WorkoutConstants were stored through setMode or the getMode default. An equal but
		// separately built string does not match; the same holds in isInBreak.
		return _mode == WorkoutConstants.MODE_PRE_SET || _mode == WorkoutConstants.MODE_SET || _mode == WorkoutConstants.MODE_PRE_ROUND || _mode == WorkoutConstants.MODE_ROUND;
	}

	public boolean isInBreak() {
		return _mode == WorkoutConstants.MODE_PRE_BREAK || _mode == WorkoutConstants.MODE_BREAK;
	}

}

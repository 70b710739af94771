/*
 * Links an exercise to its ordered sets and sums their durations from a start index, with or
 * without each set's trailing break. Both sums log a null set and skip it, while the single-set
 * lookup indexes the array directly.
 */
package co.melrarix.app.LegacyModules.Model;

import android.util.Log;

public class M_WorkoutExercise extends Model {
	private final String TAG = "M_WorkoutExercise";

	public M_Workout workout;
	public M_Exercise exercise;

	public int order;

	public M_Set[] setData;

	public int getTimeWithBreaks(int startingSetDataIndex) {
		int totalTime = 0;
		for (int i = startingSetDataIndex; i < setData.length; i++) {
			if (setData[i] == null) {
				Log.e(TAG, "Null set data found");
			} else {
				int timeAddition = setData[i].getTimeWithBreaks();
				totalTime += timeAddition;
			}
		}

		return totalTime;
	}

	public int getTimeOfWithoutBreaks(int startingSetDataIndex) {
		int totalTime = 0;
		for (int i = startingSetDataIndex; i < setData.length; i++) {
			if (setData[i] == null) {
				Log.e("WorkoutExercise", exercise.name + " had a null access attempt at set data index " + i);
				// A null set is skipped, as in getTimeWithBreaks, and the sum carries on.
				continue;
			}

			totalTime += setData[i].getTimeWithoutBreaks();
		}

		return totalTime;
	}

	/**
	 * Circuit sections call this once per round, so setIndex is a round number; it must be below
	 * setData.length or the array access throws.
	 */
	public int getTimeOfSetWithoutBreaks(int setIndex) {
		return setData[setIndex].getTimeWithoutBreaks();
	}
}

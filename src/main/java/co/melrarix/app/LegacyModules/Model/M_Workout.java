/*
 * Workout record that sums the seconds left from a section, exercise and set-or-round position by
 * asking each section in turn from the starting one.
 */
package co.melrarix.app.LegacyModules.Model;

public class M_Workout extends Model {
	private final String TAG = "M_Workout";

	public Integer[] muscles;
	public Integer[] equipment;

	public String name;
	public int duration;
	public int level;
	public double calories;

	public M_WorkoutSection[] workoutSections;

	public int getTimeWithBreaks(int startingSectionIndex, int startingWorkoutExerciseIndex, int startingSetOrRoundIndex) {
		int totalTime = 0;
		for (int i = startingSectionIndex; i < workoutSections.length; i++) {
			// Only the starting section is entered part-way; every later section is counted from
			// its first exercise and first set or round.
			int startWorkoutExerciseIndex = (i == startingSectionIndex) ? startingWorkoutExerciseIndex : 0;
			int startSetOrRoundIndex = (i == startingSectionIndex) ? startingSetOrRoundIndex : 0;
			int timeAddition = workoutSections[i].getTimeWithBreaksInSeconds(startWorkoutExerciseIndex, startSetOrRoundIndex);
			totalTime += timeAddition;
		}

		return totalTime;
	}
}

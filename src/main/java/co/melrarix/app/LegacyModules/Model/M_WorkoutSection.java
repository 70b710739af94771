/*
 * Turns a start position inside one section into the seconds remaining, using one of two summing
 * strategies. A plain section walks its exercises in order, and each exercise adds its own sets
 * together with their breaks. A circuit walks rounds instead, adding the set whose index matches
 * the round from each exercise without set breaks, then adds the circuit's per-round breaks.
 * M_Workout calls the public entry for each section from the current one onward.
 */
package co.melrarix.app.LegacyModules.Model;

import co.melrarix.app.LegacyModules.Constants.WorkoutSectionConstants;

public class M_WorkoutSection extends Model {
	private final String TAG = "M_WorkoutSection";

	public M_CircuitData circuitData;

	public int type; // Type 7 is a circuit
	public int order;

	public M_WorkoutExercise[] workoutExercises;

	/**
	 * Only TYPE_CIRCUIT is summed as a circuit; every other type is summed exercise by exercise.
	 */
	public int getTimeWithBreaksInSeconds(int startingWorkoutExerciseIndex, int startingSetOrRoundIndex) {
		return type != WorkoutSectionConstants.TYPE_CIRCUIT ? getTimeWithBreaksFromNonCircuitSection(startingWorkoutExerciseIndex, startingSetOrRoundIndex) : getTimeWithBreaksFromCircuitSection(startingWorkoutExerciseIndex,	startingSetOrRoundIndex);
	}

	private int getTimeWithBreaksFromNonCircuitSection(int startingWorkoutExerciseIndex, int startingSetDataIndex) {
		int totalTime = 0;
		for (int i = startingWorkoutExerciseIndex; i < workoutExercises.length; i++) {
			int startSetDataIndex = (i == startingWorkoutExerciseIndex) ? startingSetDataIndex : 0;
			int timeAddition = workoutExercises[i].getTimeWithBreaks(startSetDataIndex);
			totalTime += timeAddition;
		}

		return totalTime;
	}

	/**
	 * Example: 3 rounds, 2 exercises, starting at exercise 1 in round 1. Round 1 counts set 1 of
	 * exercise 1 only, round 2 counts set 2 of exercises 0 and 1, and then breaks[1] and breaks[2]
	 * are added. Each exercise needs at least rounds sets and breaks needs at least rounds
	 * entries.
	 */
	private int getTimeWithBreaksFromCircuitSection(int startingWorkoutExerciseIndex, int startingRoundIndex) {
		int totalTime = 0;
		boolean hasCalculatedInitialRound = false;
		for (int i = startingRoundIndex; i < circuitData.rounds; i++) {
			int workoutExerciseIndex = (hasCalculatedInitialRound) ? 0 : startingWorkoutExerciseIndex;
			hasCalculatedInitialRound = true;
			for (int j = workoutExerciseIndex; j < workoutExercises.length; j++) {
				int timeAddition = workoutExercises[j].getTimeOfSetWithoutBreaks(i);
				totalTime += timeAddition;
			}
		}

		for (int i = startingRoundIndex; i < circuitData.rounds; i++) {
			int breakTime = circuitData.breaks[i];
			totalTime += breakTime;
		}

		return totalTime;
	}

	public boolean isCircuit() {
		return type == WorkoutSectionConstants.TYPE_CIRCUIT;
	}

}

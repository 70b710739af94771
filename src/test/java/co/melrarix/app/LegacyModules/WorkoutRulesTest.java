/*
 * Tests the parts below the player: ParserUtil mapping JSON onto the model classes and rejecting
 * what does not fit, RadialProgressBarAnimator reaching a fractional fill, the pause and play
 * wiring of Controls, and S_Workout's navigation, break times and time totals. The S_Workout tests
 * all build on THREE_SECTIONS, made with WorkoutPlayerTest's helpers. Their expected totals imply
 * that one rep counts 3 s and timeUnit 2 counts minutes.
 */
package co.melrarix.app.LegacyModules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.animation.Transformation;

import co.melrarix.app.Host;
import co.melrarix.app.LegacyModules.Activities.A_StartWorkout;
import co.melrarix.app.LegacyModules.Constants.ParserConstants;
import co.melrarix.app.LegacyModules.Constants.WorkoutConstants;
import co.melrarix.app.LegacyModules.Model.M_Exercise;
import co.melrarix.app.LegacyModules.Model.M_Set;
import co.melrarix.app.LegacyModules.Model.M_Workout;
import co.melrarix.app.LegacyModules.Model.M_WorkoutExercise;
import co.melrarix.app.LegacyModules.States.S_Workout;
import co.melrarix.app.LegacyModules.Utils.ParserUtil;
import co.melrarix.app.LegacyModules.Utils.RadialProgressBarAnimator;
import co.melrarix.app.LegacyModules.Widgets.Controls;
import co.melrarix.app.LegacyModules.Widgets.RadialProgressBar;
import co.melrarix.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkoutRulesTest {

    /**
     * Wraps the parser for M_Workout. Input that is not a matching JSON object makes it throw a
     * RuntimeException.
     */
    private static M_Workout parse(String json) {
        return (M_Workout) ParserUtil.createObjectFromJSONString(RuntimeEnvironment.getApplication(), json, M_Workout.class);
    }

    /** Sets A 10+5, 10+6 and B 2 reps+7; a circuit of C 4 s and D 1 rep, rounds broken by 8 and 9; E 1 minute+3. */
    private static final String THREE_SECTIONS = WorkoutPlayerTest.workout(
            WorkoutPlayerTest.section(3, "",
                    WorkoutPlayerTest.exercise("A", "{\"time\": 10, \"break\": 5}, {\"time\": 10, \"break\": 6}"),
                    WorkoutPlayerTest.exercise("B", "{\"reps\": 2, \"break\": 7}")),
            WorkoutPlayerTest.section(7, ", \"circuitData\": {\"rounds\": 2, \"breaks\": [8, 9]}",
                    WorkoutPlayerTest.exercise("C", "{\"time\": 4}, {\"time\": 4}"),
                    WorkoutPlayerTest.exercise("D", "{\"reps\": 1}, {\"reps\": 1}")),
            WorkoutPlayerTest.section(1, "", WorkoutPlayerTest.exercise("E", "{\"time\": 1, \"timeUnit\": 2, \"break\": 3}")));

    /**
     * Loads the bundled sample and checks one value at each level of the tree, from workout down
     * to set and circuit data.
     */
    @Test
    public void workoutJsonBecomesTheModelTree() throws Exception {
        M_Workout workout = parse(Host.resource("sample_workout.json"));
        assertEquals("Sample workout", workout.name);
        assertEquals(20.5, workout.calories, 0.0);
        assertArrayEquals(new Integer[] {1, 4}, workout.muscles);
        assertEquals(2, workout.workoutSections.length);
        M_Set[] sets = workout.workoutSections[0].workoutExercises[0].setData;
        assertEquals("Jumping Jacks", workout.workoutSections[0].workoutExercises[0].exercise.name);
        assertEquals(4, sets[0].time);
        // The JSON key "break" fills the field breakTime rather than a field of the same name.
        assertEquals("\"break\" fills breakTime", 2, sets[0].breakTime);
        assertEquals("a set without time counts reps", 2, sets[1].getType());
        // A set counted in reps still reports a duration without breaks.
        assertEquals(6, sets[1].getTimeWithoutBreaks());
        assertTrue(workout.workoutSections[1].isCircuit());
        assertEquals(2, workout.workoutSections[1].circuitData.rounds);
        assertTrue(workout.workoutSections[1].workoutExercises[1].exercise.switchSidesHalfway);
    }

    @Test
    public void aWorkoutThatIsNotJsonFailsToStart() {
        Host.device();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), A_StartWorkout.class)
                .putExtra(WorkoutConstants.BUNDLE_KEY_WORKOUT_JSON, "not a workout");
        // The workout JSON is parsed while the activity is set up, so bad JSON fails the whole
        // setup() call.
        assertThrows(RuntimeException.class, () -> Robolectric.buildActivity(A_StartWorkout.class, intent).setup());
    }

    @Test
    public void parserMapsResourcesAndRejectsWhatDoesNotFit() {
        M_Exercise exercise = (M_Exercise) ParserUtil.createJSONFromResource(RuntimeEnvironment.getApplication(), R.raw.startworkoutfragment, M_Exercise.class);
        // A file of the wrong shape still parses. Keys that match no field are ignored, and fields
        // without a key keep their default of null.
        assertNull("no field of the layout file matches", exercise.name);
        // A top-level array cannot become an M_Workout.
        assertThrows(RuntimeException.class, () -> parse("[1, 2]"));
        assertThrows("a nested model must be an object", RuntimeException.class,
                () -> parse("{\"workoutSections\": [{\"workoutExercises\": [{\"exercise\": \"Squats\"}]}]}"));
    }

    @Test
    public void parserReadsNestedArraysAndSkipsNullEntries() throws Exception {
        // Class.toString gives "class " followed by the full name, and the lookup accepts that
        // form.
        assertEquals(M_Workout.class, ParserConstants.getClassForArrayElementGivenReflectionName(M_Workout.class.toString()));

        // With Integer[] as element type, each inner JSON array becomes its own Integer array.
        Integer[][] nested = ParserUtil.createArrayFromJSONArray(new JSONArray("[[1, 2], [3]]"), Integer[].class);
        assertArrayEquals(new Integer[][] {{1, 2}, {3}}, nested);

        M_Workout workout = parse(WorkoutPlayerTest.workout(WorkoutPlayerTest.section(1, "",
                WorkoutPlayerTest.exercise("A", "{\"time\": 10}, null, {\"time\": 5}"))));
        M_WorkoutExercise exercise = workout.workoutSections[0].workoutExercises[0];
        // A null entry stays null at its own index, so the set after it keeps index 2.
        assertNull(exercise.setData[1]);
        assertEquals(5, exercise.setData[2].time);
    }

    @Test
    public void theRingFinishesOnAFractionalTarget() {
        RadialProgressBar bar = new RadialProgressBar(100, 10, RuntimeEnvironment.getApplication());
        bar.setFillPercent(0.02f);
        List<String> finished = new ArrayList<>();
        // Animates from a fill of 0.02 to 0.1. The last argument runs when the animation ends.
        RadialProgressBarAnimator animator = new RadialProgressBarAnimator(bar, 0.1f, null, () -> finished.add("done"));
        // initialize must come before getTransformation, as with any Animation. setStartTime(0)
        // makes the times below count from 0.
        animator.initialize(100, 100, 100, 100);
        animator.setDuration(1_000);
        animator.setStartTime(0);
        // At 500 of 1 000 ms the animation is halfway, so the end callback has not run.
        animator.getTransformation(500, new Transformation());
        assertTrue(finished.isEmpty());
        animator.getTransformation(1_000, new Transformation());
        assertEquals(List.of("done"), finished);
        // At the full duration the callback runs exactly once, and the fill lands exactly on the
        // 0.1 target.
        assertEquals(0.1f, bar.getFillPercent(), 0f);
    }

    @Test
    public void thePauseButtonPausesAndThePlayButtonPlays() {
        Controls controls = new Controls(RuntimeEnvironment.getApplication(), 100);
        List<String> taps = new ArrayList<>();
        controls.bindPauseAndPlayCallback(() -> taps.add("pause"), () -> taps.add("play"));
        // Child 2 is pause and child 3 is play, and each calls only its own callback.
        controls.getChildAt(2).performClick();
        controls.getChildAt(3).performClick();
        assertEquals(List.of("pause", "play"), taps);
    }

    @Test
    public void breakTimeComesFromWhatWentBefore() {
        S_Workout state = new S_Workout(parse(THREE_SECTIONS));
        // Break times belong to the step just finished. A's first set ends in 5, A's last in 6,
        // and B's last in 7, the break taken on entering the circuit.
        assertEquals("nothing before the first set", 0, state.getCurrentBreakTime());
        state.goToNextSetOrRound();
        assertEquals("after the set just finished", 5, state.getCurrentBreakTime());
        state.goToNextWorkoutExercise();
        assertEquals("the next exercise starts at its first set", 0, state.getSetOrRoundIndex());
        assertEquals("after the previous exercise's last set", 6, state.getCurrentBreakTime());
        state.goToNextWorkoutSection();
        assertEquals("into a circuit, after the last set before it", 7, state.getCurrentBreakTime());
        // Inside a circuit the step runs from C to D within round 0, with no break between
        // exercises.
        state.goToNextWorkoutExercise();
        assertEquals("inside a round", 0, state.getCurrentBreakTime());
        assertEquals("the round stays", 0, state.getSetOrRoundIndex());
        // Leaving D goes to round 2 at C, after round 1's break of 8. With 2 rounds, this is the
        // last.
        state.goToNextSetOrRound();
        assertEquals("a round restarts at the first exercise", 0, state.getWorkoutExerciseIndex());
        assertEquals("the first round's break", 8, state.getCurrentBreakTime());
        assertTrue(state.isLastRoundInCircuit());
        state.goToNextWorkoutSection();
        // Leaving the circuit takes the break after its last round, 9.
        assertEquals("after a circuit, its last break", 9, state.getCurrentBreakTime());
    }

    @Test
    public void timesCountSetsRoundsAndBreaksButNotTheLastBreak() {
        S_Workout state = new S_Workout(parse(THREE_SECTIONS));
        // Section 1: A 10+5+10+6 plus B's 2 reps 6+7 gives 44. Circuit: (4+3) per round for two
        // rounds, plus 8 and 9, gives 31. E: 60+3 gives 63. E's closing break of 3 is not counted,
        // so the total is 135.
        assertEquals(44 + 31 + 63 - 3, state.getTotalWorkoutTime());
        assertEquals(state.getTotalWorkoutTime(), state.getTimeRemainingWithBreaks());

        state.goToNextWorkoutSection();
        state.goToNextSetOrRound();
        state.setMode(WorkoutConstants.MODE_READY);
        // In round 2 of the circuit in ready mode, what is left is C+D of 7, its break of 9, and E
        // without its last break, 60.
        assertEquals("round 2 and its break, then E", 7 + 9 + 63 - 3, state.getTimeRemainingWithBreaks());
        state.setMode(WorkoutConstants.MODE_BREAK);
        // In break mode, round 1's break of 8 still lies ahead, so it is added.
        assertEquals("in a break, the break before is still ahead", 7 + 9 + 63 - 3 + 8, state.getTimeRemainingWithBreaks());
        assertEquals(135, state.getTimeTotal());
        // getTimeTotal still gives 135 from mid-circuit and leaves the current round at index 1.
        assertEquals("measuring the total keeps the position", 1, state.getSetOrRoundIndex());
        assertEquals(2, state.getSetOrRoundTotal());
    }

    @Test
    public void firstAndLastPositions() {
        S_Workout state = new S_Workout(parse(THREE_SECTIONS));
        assertTrue(state.isFirstExerciseInWorkout());
        assertTrue(state.isFirstWorkoutSection());
        assertFalse(state.isLastSetInWorkoutExercise());
        // Half of A's 10 s set.
        assertEquals(5, state.getHalfExerciseTime());

        state.goToNextWorkoutSection();
        state.goToNextWorkoutSection();
        assertTrue(state.isLastWorkoutSection());
        assertTrue(state.isLastSetInWorkoutExercise());
        // E is 1 with timeUnit 2, which becomes 60 s.
        assertEquals("minutes turn to seconds", 60, state.getSet().getTimeWithoutBreaks());

        state.goToPreviousWorkoutSection();
        // Stepping back into a circuit lands on its last exercise, D, in its last round.
        assertEquals("back into a circuit at its last exercise", 1, state.getWorkoutExerciseIndex());
        assertEquals("and its last round", 1, state.getSetOrRoundIndex());
        state.goToPreviousWorkoutSection();
        // Stepping back into a sectioned list lands on B, the last exercise, at its last set.
        assertEquals("back at the last exercise's last set", "B", state.getExercise().name);
        assertTrue(state.isLastSetInWorkoutExercise());
        state.goToPreviousWorkoutExercise();
        assertEquals("A", state.getExercise().name);
        // Stepping back to A enters at its last set, index 1 of 2.
        assertEquals(1, state.getSetOrRoundIndex());
    }
}

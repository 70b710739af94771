/*
 * Runs the workout player A_StartWorkout end to end under Robolectric on workouts built from JSON
 * by the static helpers, which WorkoutRulesTest reuses. host() prepares the Host fakes and wires
 * Bridge.startWorkoutCallback to _answer. Each test starts a screen with start() and reads the
 * outcome from _answer: "true" after Discard, "false" after Finish, Skip or completion, null while
 * the workout is still open. Controls children are used by index: 0 previous, 1 next, 2 pause, 3
 * play. Every played media path is collected in Host.media. Paths containing "Documents" count as
 * downloaded and the rest as bundled. leave() closes the screen after each test.
 */
package co.melrarix.app.LegacyModules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import co.melrarix.app.Bridge;
import co.melrarix.app.Host;
import co.melrarix.app.LegacyModules.Activities.A_StartWorkout;
import co.melrarix.app.LegacyModules.Constants.WorkoutConstants;
import co.melrarix.app.LegacyModules.Fragments.F_StartWorkout;
import co.melrarix.app.LegacyModules.Widgets.BackgroundScreen;
import co.melrarix.app.LegacyModules.Widgets.Controls;
import co.melrarix.app.LegacyModules.Widgets.Modal;
import co.melrarix.app.LegacyModules.Widgets.StartWorkoutRadialProgressBar;
import co.melrarix.app.LegacyModules.Widgets.VideoPlayer;
import co.melrarix.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WorkoutPlayerTest {

    /**
     * Builds one workout exercise whose video and audio URLs end in the name. The name is spliced
     * in unescaped, so it must contain no quotes or slashes. sets is raw JSON for the setData
     * array, one object per set.
     */
    static String exercise(String name, String sets) {
        return "{\"exercise\": {\"name\": \"" + name + "\", \"video\": \"https://media.test/videos/" + name + ".mp4\", "
                + "\"audio\": \"https://media.test/audio/" + name + ".mp3\"}, \"setData\": [" + sets + "]}";
    }

    /**
     * circuit is either empty or a fragment that starts with a comma and is placed right after the
     * type. For example, section(1, "", x) gives {"type": 1, "workoutExercises": [x]}.
     */
    static String section(int type, String circuit, String... exercises) {
        return "{\"type\": " + type + circuit + ", \"workoutExercises\": [" + String.join(",", exercises) + "]}";
    }

    /**
     * Every workout is named "Test". The sections are joined with commas into workoutSections.
     */
    static String workout(String... sections) {
        return "{\"name\": \"Test\", \"workoutSections\": [" + String.join(",", sections) + "]}";
    }

    /** A 4 s set with a 2 s break, then a section of one rep. */
    static final String TWO_SECTIONS = workout(
            section(3, "", exercise("jacks", "{\"time\": 4, \"timeUnit\": 1, \"break\": 2}")),
            section(1, "", exercise("pushups", "{\"reps\": 1}")));

    /** Two sets of A and one of B, then a circuit of C and D in two rounds. */
    static final String NAVIGATION = workout(
            section(3, "", exercise("A", "{\"time\": 5, \"break\": 1}, {\"time\": 5, \"break\": 1}"), exercise("B", "{\"time\": 5, \"break\": 1}")),
            section(7, ", \"circuitData\": {\"rounds\": 2, \"breaks\": [1, 0]}",
                    exercise("C", "{\"time\": 2}, {\"time\": 2}"), exercise("D", "{\"time\": 2}, {\"time\": 2}")));

    /**
     * Receives the value handed to the start-workout callback, and stays null until the workout
     * ends or is left.
     */
    private final AtomicReference<Object> _answer = new AtomicReference<>();
    private ActivityController<A_StartWorkout> _screen;
    private A_StartWorkout _activity;
    private F_StartWorkout _fragment;

    @Before
    public void host() {
        // Runs before every test so each screen starts against the same Host fakes and a fresh
        // callback.
        Host.playableMedia();
        Host.device();
        Bridge.startWorkoutCallback = Host.promise(_answer);
    }

    /** A screen left open would keep its timers ticking into the next test. */
    @After
    public void leave() {
        // _screen is still null if a test failed before start().
        if (_screen != null) _screen.close();
    }

    /**
     * Sends the JSON and the walkthrough flag as intent extras. setup() then takes the activity
     * through create, start and resume, after which Host.fragment finds the F_StartWorkout it
     * holds.
     */
    private void start(String json, boolean walkthrough) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), A_StartWorkout.class)
                .putExtra(WorkoutConstants.BUNDLE_KEY_WORKOUT_JSON, json)
                .putExtra(WorkoutConstants.BUNDLE_KEY_IS_WALKTHROUGH, walkthrough);
        _screen = Robolectric.buildActivity(A_StartWorkout.class, intent).setup();
        _activity = _screen.get();
        _fragment = Host.fragment(_activity, F_StartWorkout.class);
    }

    private String text(String name) {
        // The view is cast to TextView, so only names that map to text views may be passed.
        return ((TextView) _fragment.objects.get(name)).getText().toString();
    }

    private View root() {
        return _fragment.getView();
    }

    private View control(int index) {
        // Index into the Controls row: 0 previous, 1 next, 2 pause, 3 play, as the tests below use
        // them.
        return Host.find(root(), Controls.class).getChildAt(index);
    }

    private StartWorkoutRadialProgressBar ring() {
        return Host.find(root(), StartWorkoutRadialProgressBar.class);
    }

    private void runUntilText(String name, String text) {
        // Fails with the awaited text if the label does not show it within 60 s of run time.
        assertTrue("waiting for " + text, Host.runUntil(60_000, () -> text.equals(text(name))));
    }

    private List<String> downloadedMedia() {
        List<String> downloaded = new ArrayList<>();
        // Keeps only the file name after the last '/', for example "jacks.mp3" out of a path
        // ending in "/Documents/jacks.mp3".
        for (String media : Host.media) if (media.contains("Documents")) downloaded.add(media.substring(media.lastIndexOf('/') + 1));
        return downloaded;
    }

    private int bundledMedia() {
        // Whatever Host.media holds that is not under Documents counts as bundled, so this only
        // grows.
        return Host.media.size() - downloadedMedia().size();
    }

    @Test
    public void aWorkoutRunsByItselfToItsEnd() {
        start(TWO_SECTIONS, false);
        // After 600 ms the first exercise is in its ready phase. One bundled sound has played, and
        // the first exercise's audio has been downloaded.
        Host.run(600);
        assertEquals("Ready?", text("progressBarTopText"));
        assertEquals("jacks", text("exerciseName"));
        assertEquals(1, bundledMedia());
        assertEquals(List.of("jacks.mp3"), downloadedMedia());

        // Each of the next steps adds exactly one bundled cue. The counts 2, 3 and 4 fix their
        // order: ready cue, halfway cue, break cue.
        Host.run(6_300);
        assertEquals("the ready cue plays with 4 s left", 2, bundledMedia());
        runUntilText("progressBarTopText", "Set 1/1");
        Host.run(2_100);
        // The set lasts 4 s, so its halfway point is 2 s in, and 2 100 ms leaves a little margin.
        assertEquals("the halfway cue plays after 2 s", 3, bundledMedia());
        runUntilText("progressBarTopText", "Break");
        assertEquals("the break cue", 4, bundledMedia());
        runUntilText("exerciseName", "pushups");

        // The second section's single rep then finishes the workout by itself. The callback gets
        // "false", as it does after Finish, and the activity finishes.
        assertTrue(Host.runUntil(60_000, () -> _answer.get() != null));
        assertEquals("false", _answer.get());
        assertTrue(_activity.isFinishing());
        assertEquals(List.of("jacks.mp3", "pushups.mp3"), downloadedMedia());
    }

    @Test
    public void aCircuitRunsEveryExerciseEachRound() {
        start(workout(section(7, ", \"circuitData\": {\"rounds\": 2, \"breaks\": [1, 0]}",
                exercise("C", "{\"time\": 1}, {\"time\": 1}"), exercise("D", "{\"time\": 1}, {\"time\": 1}"))), false);
        List<String> rounds = new ArrayList<>();
        // Polls until the callback fires. A label is recorded only while the top text is visible,
        // starts with "Round" and differs from the last one recorded, so repeated polls of one
        // exercise collapse into one entry.
        Host.runUntil(120_000, () -> {
            String seen = text("progressBarTopText") + " " + text("exerciseName");
            if (_fragment.objects.get("progressBarTopText").getVisibility() == View.VISIBLE && seen.startsWith("Round") && (rounds.isEmpty() || !rounds.get(rounds.size() - 1).equals(seen))) rounds.add(seen);
            return _answer.get() != null;
        });
        // Two rounds of C and D with every exercise in each round, in order.
        assertEquals(List.of("Round 1/2 C", "Round 1/2 D", "Round 2/2 C", "Round 2/2 D"), rounds);
        assertEquals("false", _answer.get());
    }

    @Test
    public void nextAndPreviousStepThroughSetsExercisesSectionsAndRounds() {
        start(NAVIGATION, false);
        // Each tap of next lands in the ready phase of the next set, exercise or round. From A's
        // first set the six taps give A's second set, B, C and D in round 1, then C and D in round
        // 2.
        Host.run(100);
        List<String> names = new ArrayList<>();
        List<Integer> clocks = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            control(1).performClick();
            Host.run(100);
            assertEquals("Ready?", text("progressBarTopText"));
            names.add(text("exerciseName"));
            clocks.add(seconds(text("workoutTime")));
        }
        assertEquals(List.of("A", "B", "C", "D", "C", "D"), names);
        // Skipping ahead must shorten the remaining time, so each clock reading is strictly below
        // the one before.
        for (int i = 1; i < clocks.size(); i++) assertTrue(clocks.toString(), clocks.get(i) < clocks.get(i - 1));

        names.clear();
        for (int i = 0; i < 6; i++) {
            control(0).performClick();
            Host.run(100);
            assertEquals("Ready?", text("progressBarTopText"));
            names.add(text("exerciseName"));
        }
        // Back from D in round 2: C in round 2, D and C in round 1, B, A's second set, then A's
        // first set.
        assertEquals(List.of("C", "D", "C", "B", "A", "A"), names);

        // From A's first set, six taps reach round 2's D and the seventh goes past the end.
        for (int i = 0; i < 7; i++) control(1).performClick();
        Host.run(100);
        assertEquals("Next past the last round completes the workout", "false", _answer.get());
    }

    private static int seconds(String clock) {
        // Expects "mm:ss" and returns whole seconds, for example "01:05" gives 65.
        assertTrue(clock, clock.matches("\\d\\d:\\d\\d"));
        return Integer.parseInt(clock.substring(0, 2)) * 60 + Integer.parseInt(clock.substring(3));
    }

    @Test
    public void pauseHoldsTheRingAndTheClockUntilPlay() throws Exception {
        start(TWO_SECTIONS, false);
        // Pressed during the pre-ready phase. The ring animation must still be running afterwards.
        control(2).performClick();
        Host.run(100);
        assertFalse("pause is ignored in pre-ready", ring().getAnimation() == null);
        runUntilText("progressBarTopText", "Set 1/1");
        Host.run(1_500);
        control(2).performClick();
        // Taken right after pausing, 1.5 s into the set, so both the ring and the clock have
        // something to freeze.
        float fill = ring().getFillPercent();
        String clock = text("workoutTime");
        // Real time is used here, as if the timers run on threads outside the simulated clock.
        Host.runInRealTime(1_200);
        assertEquals(fill, ring().getFillPercent(), 0f);
        assertEquals(clock, text("workoutTime"));
        // Makes sure the frozen fill was not simply an untouched empty ring.
        assertTrue(fill > 0f);

        control(3).performClick();
        Host.runInRealTime(1_200);
        // After play the ring keeps draining below the paused fill, and the clock has moved on.
        assertTrue(ring().getFillPercent() < fill);
        assertNotEquals(clock, text("workoutTime"));
    }

    /** Threads of the workout's timers: java.util.Timer's own and the scheduled pollers. */
    private static List<Thread> timerThreads() {
        List<Thread> threads = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // A thread counts if any frame of its stack belongs to a ScheduledThreadPoolExecutor,
            // or if the thread itself is java.util.Timer's TimerThread.
            boolean scheduled = Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().contains("ScheduledThreadPoolExecutor"));
            if (thread.getKey().isAlive() && (scheduled || thread.getKey().getClass().getName().equals("java.util.TimerThread"))) threads.add(thread.getKey());
        }
        return threads;
    }

    @Test
    public void leavingTheScreenStopsItsTimers() throws Exception {
        // The threads that already exist are taken as the baseline, so timers left by other code
        // do not count.
        List<Thread> before = timerThreads();
        start(TWO_SECTIONS, false);
        Host.runInRealTime(100);
        assertTrue(timerThreads().size() > before.size());
        // The whole lifecycle down to destroy. Threads end on their own schedule, so the check
        // below waits up to 2 s of real time until no new timer thread is left.
        _screen.pause().stop().destroy();
        assertTrue(Host.runInRealTimeUntil(2_000, () -> before.containsAll(timerThreads())));
    }

    @Test
    public void audioButtonMutesAndIsKept() {
        start(TWO_SECTIONS, false);
        ImageButton audio = (ImageButton) _fragment.objects.get("audioButton");
        // Robolectric's shadow tells which drawable resource the icon came from.
        assertEquals(R.drawable.audio, shadowOf(audio.getDrawable()).getCreatedFromResId());
        audio.performClick();
        assertEquals(R.drawable.audiomute, shadowOf(audio.getDrawable()).getCreatedFromResId());
        // The default is true, so false here means the tap wrote false to the preferences.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("AUDIO_PREFERENCES_KEY", 0).getBoolean("AUDIO_ENABLED_KEY", true));
        int heard = Host.media.size();
        // 12 s covers the ready phase and the set, during which cues would otherwise play.
        Host.run(12_000);
        assertEquals("nothing plays while muted", heard, Host.media.size());

        // A second screen in the same application reads the same preferences, so it must open
        // muted.
        start(TWO_SECTIONS, false);
        ImageButton again = (ImageButton) _fragment.objects.get("audioButton");
        assertEquals("the setting is kept", R.drawable.audiomute, shadowOf(again.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void closeShowsTheModalAndItsButtonsEndOrResume() {
        start(TWO_SECTIONS, false);
        Modal modal = Host.find(root(), Modal.class);
        // The modal exists from the start but is hidden until close is tapped.
        assertEquals(View.INVISIBLE, modal.getVisibility());
        _fragment.objects.get("closeButton").performClick();
        assertEquals(View.VISIBLE, modal.getVisibility());
        Host.button(root(), "Cancel").performClick();
        assertEquals(View.INVISIBLE, modal.getVisibility());
        _fragment.objects.get("closeButton").performClick();
        // Tapping the backdrop dismisses the modal the same way Cancel does. Neither ends the
        // workout, so _answer stays null.
        Host.find(root(), BackgroundScreen.class).performClick();
        assertEquals(View.INVISIBLE, modal.getVisibility());
        assertEquals(null, _answer.get());

        _fragment.objects.get("closeButton").performClick();
        Host.button(root(), "Discard").performClick();
        // Discard hands back "true" and closes the screen.
        assertEquals("true", _answer.get());
        assertTrue(_activity.isFinishing());

        // The first screen has already ended, so a new one is started to try Finish, which hands
        // back "false".
        start(TWO_SECTIONS, false);
        _fragment.objects.get("closeButton").performClick();
        Host.button(root(), "Finish").performClick();
        assertEquals("false", _answer.get());
    }

    @Test
    public void walkthroughSkipEndsTheWorkout() {
        start(TWO_SECTIONS, true);
        // In walkthrough mode the Skip button ends the workout with "false", the same value as
        // finishing.
        Host.button(root(), "Skip").performClick();
        assertEquals("false", _answer.get());
        assertTrue(_activity.isFinishing());
    }

    @Test
    public void clockCountsDownAndTheLocalVideoIsPreferred() throws Exception {
        // A local copy is made only for pushups. jacks must still play from its URL, while pushups
        // must play from the local file.
        File documents = new File("/data/data/co.melrarix.app/Documents");
        File local = new File(documents, "pushups.mp4");
        assertTrue(documents.isDirectory() || documents.mkdirs());
        try {
            local.createNewFile();
            start(TWO_SECTIONS, false);
            VideoPlayer video = Host.find(root(), VideoPlayer.class);
            assertEquals("https://media.test/videos/jacks.mp4", shadowOf(video).getVideoPath());
            // The total is 4 s of set plus a 2 s break plus 3 s for the single rep, as the totals
            // in WorkoutRulesTest also imply, giving 9 s.
            assertEquals("00:09", text("workoutTime"));
            runUntilText("progressBarTopText", "Set 1/1");
            // After 2.1 s of the set in real time the clock must show less than 9 s.
            Host.runInRealTime(2_100);
            assertTrue(text("workoutTime"), seconds(text("workoutTime")) < 9);
            runUntilText("exerciseName", "pushups");
            assertEquals(local.getPath(), shadowOf(video).getVideoPath());
        } finally {
            // Deleted even when an assertion fails, so no later test finds a local pushups video.
            local.delete();
        }
    }
}

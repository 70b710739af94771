/*
 * Names of spoken cue clips, grouped by the moment in a workout that they belong to. The names
 * hold spaces and apostrophes and carry no directory or extension. Groups with several entries
 * give alternative phrasings of the same cue.
 */
package co.melrarix.app.LegacyModules.Constants;

public final class WorkoutAudioConstants {

    /**
     * Five entries, so valid indexes run from 0 to 4.
     */
    public static final String[] BREAK_AUDIOS_FILE_NAMES = new String[] {
            "it's time for a break",
            "now is a good time to grab some water",
            "it's break time",
            "time to take it easy",
            "time to rest"
    };

    /**
     * A single String rather than an array, unlike every other group here.
     */
    public static final String EXERCISE_COUNTDOWN_AUDIO = "ready 3-2-1 go";

    /**
     * A one-element array, so only index 0 is valid.
     */
    public static final String[] EXERCISE_BEGIN_AUDIOS_FILE_NAMES = new String[] {
            "go"
    };

    /**
     * Eight entries, indexes 0 to 7.
     */
    public static final String[] MOTIVATION_AUDIOS_FILE_NAMES = new String[] {
            "almost there",
            "keep it up",
            "keep moving",
            "keep pushing",
            "keep pushing it",
            "you can do it",
            "keep up the good work",
            "let's finish this"
    };

    /**
     * Eleven entries, indexes 0 to 10.
     */
    public static final String[] COMPLIMENT_AUDIOS_FILE_NAMES = new String[] {
            "amazing",
            "awesome job",
            "cool",
            "fantastic",
            "good stuff",
            "good job",
            "great job",
            "great work",
            "that was great",
            "unreal",
            "wonderful"
    };

    /**
     * Seven entries, indexes 0 to 6.
     */
    public static final String[] WELCOME_AUDIOS_FILE_NAMES = new String[] {
            "it's time to workout",
            "let's begin",
            "let's get down to business",
            "let's get started shall we",
            "let's get started",
            "let's get to it",
            "let's go"
    };

    public static final String[] SWITCH_SIDES_AUDIOS_FILE_NAMES = new String[] {
            "switch sides"
    };

}

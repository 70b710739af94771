/*
 * Analytics event names for the photo editor and the workout player, kept as literal display
 * strings. Each constant holds a distinct string, so an event can be told apart by its text alone.
 * Changing a string changes the name the event is recorded under, and it will no longer group with
 * events sent under the old text.
 */
package co.melrarix.app.LegacyModules.Constants;

public class MixpanelConstants {

    /**
     * Photo editor events cover opening, closing with or without saving, camera roll picks,
     * capture, and the filter, layout and text tabs.
     */
    public static final String ACTION_PHOTO_EDITOR_OPENED =
            "Photo Editor Opened";

    public static final String ACTION_PHOTO_EDITOR_CLOSED_WITH_SAVING =
            "Photo Editor Closed With Saving";

    public static final String ACTION_PHOTO_EDITOR_CLOSED_WITHOUT_SAVING =
            "Photo Editor Closed Without Saving";

    public static final String ACTION_PHOTO_EDITOR_CAMERA_ROLL_OPENED =
            "Photo Editor Camera Roll Opened";

    public static final String ACTION_PHOTO_EDITOR_CAMERA_ROLL_SELECTION =
            "Photo Editor Camera Roll Selection";

    public static final String ACTION_PHOTO_EDITOR_CAMERA_ROLL_DESELECTION =
            "Photo Editor Camera Roll Deselection";

    public static final String ACTION_PHOTO_EDITOR_PHOTO_TAKEN =
            "Photo Editor Photo Taken";

    /**
     * The string sent reads "Swap Camera Tapped", which differs from the constant's name; search
     * recorded data by the string.
     */
    public static final String ACTION_PHOTO_EDITOR_CAMERA_FACING_SWAPPED =
            "Photo Editor Swap Camera Tapped";

    public static final String ACTION_PHOTO_EDITOR_FILTER_TAB_OPENED =
            "Photo Editor Filter Tab Opened";

    public static final String ACTION_PHOTO_EDITOR_FILTER_OPTION_TAPPED =
            "Photo Editor Filter Option Tapped";

    public static final String ACTION_PHOTO_EDITOR_FILTER_SAVED =
            "Photo Editor Filter Saved";

    public static final String ACTION_PHOTO_EDITOR_LAYOUT_TAB_OPENED =
            "Photo Editor Layout Tab Opened";

    public static final String ACTION_PHOTO_EDITOR_LAYOUT_OPTION_TAPPED =
            "Photo Editor Layout Option Tapped";

    public static final String ACTION_PHOTO_EDITOR_LAYOUT_OPTION_SAVED =
            "Photo Editor Layout Option Saved";

    public static final String ACTION_PHOTO_EDITOR_TEXT_TAB_OPENED =
            "Photo Editor Text Tab Opened";

    public static final String ACTION_PHOTO_EDITOR_PHOTO_DELETED =
            "Photo Editor Photo Deleted";

    public static final String ACTION_PHOTO_EDITOR_TEXT_OPTION_TAPPED =
            "Photo Editor Text Option Tapped";

    public static final String ACTION_PHOTO_EDITOR_TEXT_OPTION_SAVED =
            "Photo Editor Text Option Saved";



    /**
     * Workout player events cover its lifecycle: start, completion, discarding, pause, play and
     * stop, plus audio on and off.
     */
    public static final String ACTION_WORKOUT_STARTED =
            "Workout Started";

    public static final String ACTION_WORKOUT_COMPLETED =
            "Workout Completed";

    public static final String ACTION_WORKOUT_DISCARDED =
            "Workout Discarded";

    public static final String ACTION_WORKOUT_PAUSED =
            "Workout Paused";

    public static final String ACTION_WORKOUT_PLAYED =
            "Workout Played";

    public static final String ACTION_WORKOUT_STOPPED =
            "Workout Stopped";

    public static final String ACTION_WORKOUT_AUDIO_ON =
            "Workout Audio Turned On";

    public static final String ACTION_WORKOUT_AUDIO_OFF =
            "Workout Audio Turned Off";

}

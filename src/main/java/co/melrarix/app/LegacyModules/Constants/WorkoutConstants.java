/*
 * Mode names for the workout player, bundle keys, completion flags, a label per set type, and the
 * list of modes that count as preludes. Every mode string equals its constant's name. Both
 * collections are filled in static blocks when the class loads.
 */
package co.melrarix.app.LegacyModules.Constants;

import java.util.ArrayList;
import java.util.HashMap;

public final class WorkoutConstants {

    public static final String MODE_PRE_BREAK = "MODE_PRE_BREAK";
    public static final String MODE_PRE_SET = "MODE_PRE_SET";
    public static final String MODE_PRE_ROUND = "MODE_PRE_ROUND";
    public static final String MODE_PRE_READY = "MODE_PRE_READY";
    public static final String MODE_ROUND = "MODE_ROUND";
    public static final String MODE_SET = "MODE_SET";
    public static final String MODE_BREAK = "MODE_BREAK";
    public static final String MODE_READY = "MODE_READY";

    public static final String BUNDLE_KEY_WORKOUT_JSON = "BUNDLE_KEY_WORKOUT_JSON";
    public static final String BUNDLE_KEY_IS_WALKTHROUGH = "BUNDLE_KEY_IS_WALKTHROUGH";

    public static final String WORKOUT_COMPLETE_BY_SKIPPING = "WORKOUT_COMPLETE_BY_SKIPPING";

    public static final String WORKOUT_COMPLETE_BY_DISCARDING_FLAG = "WORKOUT_COMPLETE_BY_DISCARDING_FLAG";

    public static final int READY_DURATION = 10;

    public static final HashMap<Integer, String> SET_TYPE_LABEL = new HashMap<Integer, String>();

    static {
        // Type 2 gets the label "reps" and type 1 gets "secs"; get returns null for any other set
        // type.
        SET_TYPE_LABEL.put(SetConstants.TYPE_REPS, "reps");
        SET_TYPE_LABEL.put(SetConstants.TYPE_TIME, "secs");
    }

    /**
     * Holds only the four MODE_PRE_ values. A contains check on this list is true for a prelude
     * mode and false for MODE_ROUND, MODE_SET, MODE_BREAK and MODE_READY.
     */
    public static final ArrayList<String> PRE_MODES = new ArrayList<String>();

    static {
        PRE_MODES.add(MODE_PRE_BREAK);
        PRE_MODES.add(MODE_PRE_ROUND);
        PRE_MODES.add(MODE_PRE_SET);
        PRE_MODES.add(MODE_PRE_READY);
    }

}

/*
 * Workout section type codes, and a map from each code to its colour in ColorConstants. The map is
 * filled once in the static block.
 */
package co.melrarix.app.LegacyModules.Constants;

import java.util.HashMap;
import java.util.Map;

public final class WorkoutSectionConstants {

    /**
     * Holds five entries, one for each TYPE_ code below. get returns null for any other code, and
     * unboxing that null into an int throws NullPointerException.
     */
    public static final Map<Integer, Integer> COLORS;

    public static final int TYPE_CARDIO = 5;
    public static final int TYPE_CIRCUIT = 7;
    public static final int TYPE_COOLDOWN = 4;
    public static final int TYPE_STRENGTH = 1;
    public static final int TYPE_WARMUP = 3;

    static {
        COLORS = new HashMap<Integer, Integer>();

        COLORS.put(TYPE_CARDIO, ColorConstants.WORKOUT_GREEN);
        COLORS.put(TYPE_CIRCUIT, ColorConstants.WORKOUT_RED);
        COLORS.put(TYPE_WARMUP, ColorConstants.WORKOUT_YELLOW);
        COLORS.put(TYPE_COOLDOWN, ColorConstants.WORKOUT_PURPLE);
        COLORS.put(TYPE_STRENGTH, ColorConstants.WORKOUT_ORANGE);
    }

}

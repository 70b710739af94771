/*
 * Fixed colours packed by Color.rgb into ARGB ints with alpha set to 255. They are computed when
 * the class loads, so they are not compile-time constants.
 */
package co.melrarix.app.LegacyModules.Constants;

import android.graphics.Color;

public final class ColorConstants {

    public static final int BLACK_LIGHT = Color.rgb(52, 64, 69);
    public static final int CAMERA_BLACK = Color.rgb(52, 52, 52);
    public static final int CAMERA_GREY = Color.rgb(142, 142, 142);
    public static final int GREY_LIGHT = Color.rgb(235, 235, 235);
    public static final int GREY_MEDIUM = Color.rgb(169, 169, 169);
    /**
     * Packs to 0xFF2DBDF2: alpha FF, then 45, 189 and 242 as 2D, BD and F2.
     */
    public static final int MELRARIX_BLUE = Color.rgb(45, 189, 242);


    /**
     * WorkoutSectionConstants.COLORS maps section types to five of these six; WORKOUT_BLUE is not
     * in that map.
     */
    public static final int WORKOUT_BLUE = Color.rgb(0, 122, 255);
    public static final int WORKOUT_GREEN = Color.rgb(0, 169, 157);
    public static final int WORKOUT_ORANGE = Color.rgb(255, 121, 25);
    public static final int WORKOUT_PURPLE = Color.rgb(178, 61, 149);
    public static final int WORKOUT_RED = Color.rgb(243, 74, 90);
    public static final int WORKOUT_YELLOW = Color.rgb(254, 210, 48);

}

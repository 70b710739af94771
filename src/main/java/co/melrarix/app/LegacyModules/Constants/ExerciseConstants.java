/*
 * Exercise type codes and a seconds-per-rep figure. These type codes are separate from
 * WorkoutSectionConstants, where cardio is 5, not 3.
 */
package co.melrarix.app.LegacyModules.Constants;

public final class ExerciseConstants {

    public static final int SECONDS_PER_REP = 3;
    public static final int TYPE_CARDIO = 3;
    public static final int TYPE_PLYOMETRICS = 1;
    public static final int TYPE_STRENGHTH = 4;
    public static final int TYPE_STRETCHING_DYNAMIC = 5;
    public static final int TYPE_STRETCHING_STATIC = 6;

}

/*
 * Set type codes, plus -1 for a time that has not been set, the same value as
 * TimeConstants.NOT_SET.
 */
package co.melrarix.app.LegacyModules.Constants;

public final class SetConstants {

    public static final int TYPE_REPS = 2;
    public static final int TYPE_TIME = 1;

    public static final int TIME_NOT_SET = -1;

}

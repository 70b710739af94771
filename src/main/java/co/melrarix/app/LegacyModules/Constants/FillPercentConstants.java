/*
 * Fill levels stored as fractions from 0 to 1, not as 0 to 100 despite the class name.
 */
package co.melrarix.app.LegacyModules.Constants;

public final class FillPercentConstants {

    public static final float EMPTY = 0f;
    public static final float FULL = 1f;
    public static final float HALF = 0.5f;

}

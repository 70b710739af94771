/*
 * Draws random integers from min up to max - 1 using one shared Random.
 */
package co.melrarix.app.LegacyModules.Utils;

import java.util.Random;

public class MathUtil
{
    private static final Random RAND = new Random();

	public static int randInt(int min, int max)
	{
	    return RAND.nextInt((max - min)) + min;
	}
}

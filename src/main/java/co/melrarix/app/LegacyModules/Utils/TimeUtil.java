/*
 * Converts a count of seconds into whole minutes or a clock-style string.
 */
package co.melrarix.app.LegacyModules.Utils;

import co.melrarix.app.LegacyModules.Constants.TimeConstants;

public class TimeUtil
{
    /**
     * Integer division drops leftover seconds, so 119 gives 1.
     */
    public static int getMinuteFromSeconds(int seconds)
    {
        return seconds / TimeConstants.SECONDS_IN_MINUTE;
    }

    /**
     * E.g. 3725 gives 1:02:05, 125 gives 02:05 and 45 gives 00:45; hours are not zero-padded.
     */
    public static String get12HClockTimeStampFromSeconds(int seconds)
    {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / TimeConstants.SECONDS_IN_MINUTE;
        int secs = (seconds % 3600) % TimeConstants.SECONDS_IN_MINUTE;

        if(hours > 0)
            return hours + ":" + get0Adjusted12HTimerTime(minutes) + ":" + get0Adjusted12HTimerTime(secs);

        if(minutes > 0)
            return get0Adjusted12HTimerTime(minutes) + ":" + get0Adjusted12HTimerTime(secs);

        return "00:" + get0Adjusted12HTimerTime(secs);
    }

    /**
     * Pads single-digit values with one leading zero.
     */
    private static String get0Adjusted12HTimerTime(int time)
    {
        return time < 10 ? "0" + time : time + "";
    }
}

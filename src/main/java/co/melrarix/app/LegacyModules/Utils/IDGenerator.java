package co.melrarix.app.LegacyModules.Utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * View ids for devices below API 17, which lack View.generateViewId.
 */
public class IDGenerator
{
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    /**
     * Ids stay below 0x00FFFFFF, the range aapt never uses, and are never 0.
     */
    public static int generateViewId()
    {
        for (;;)
        {
            int result = NEXT_ID.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF)
                newValue = 1;
            if (NEXT_ID.compareAndSet(result, newValue))
                return result;
        }
    }
}

/*
 * Loads each of two bundled Helvetica Neue weights from the app's assets folder, building a new
 * Typeface object on every call rather than caching one.
 */
package co.melrarix.app.LegacyModules.Utils;

import android.content.Context;
import android.graphics.Typeface;

public class Fonts
{
    public static final Typeface HelveticaNeueLightKerned(Context context)
    {
        return Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Light-Kerned.ttf");
    }

    public static final Typeface HelveticaNeueThin(Context context)
    {
        return Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue Thin.ttf");
    }
}

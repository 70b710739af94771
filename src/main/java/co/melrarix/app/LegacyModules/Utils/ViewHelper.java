package co.melrarix.app.LegacyModules.Utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ViewHelper
{
    /**
     * Full display width in pixels, system bars included.
     */
    public static int screenWidthPX(Context context)
    {
        return realMetrics(context).widthPixels;
    }

    /**
     * Full display height in pixels, system bars included.
     */
    public static int screenHeightPX(Context context)
    {
        return realMetrics(context).heightPixels;
    }

    private static DisplayMetrics realMetrics(Context context)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /**
     * The view's position on screen; with subtractStatusBar the status bar's height is taken off y.
     */
    public static int[] getRealGlobalPosition(Context context, View view, boolean subtractStatusBar)
    {
        int[] position = new int[2];
        view.getLocationOnScreen(position);

        if (subtractStatusBar)
        {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0)
                position[1] -= context.getResources().getDimensionPixelSize(resourceId);
        }

        return position;
    }

    public static void removeViewFromParent(View view)
    {
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
    }

    /**
     * True when the screen point (x, y) lies inside the view's bounds on screen.
     */
    public static boolean isPointInsideView(float x, float y, View view)
    {
        int[] position = new int[2];
        view.getLocationOnScreen(position);

        return x >= position[0] && x <= position[0] + view.getWidth()
                && y >= position[1] && y <= position[1] + view.getHeight();
    }
}

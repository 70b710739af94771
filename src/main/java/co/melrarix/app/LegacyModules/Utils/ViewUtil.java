/*
 * Wraps a no-argument callback as a click listener, so callers need not write an anonymous
 * listener.
 */
package co.melrarix.app.LegacyModules.Utils;

import android.view.View;

import co.melrarix.app.LegacyModules.Misc.Callbacks;

public class ViewUtil
{
    public static void SetButtonOnClickListener(View button, final Callbacks.VoidCallback callback)
    {
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The clicked view is dropped, because the callback takes no arguments.
                callback.callback();
            }
        });
    }
}

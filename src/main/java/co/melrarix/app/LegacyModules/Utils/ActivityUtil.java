package co.melrarix.app.LegacyModules.Utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Shared helpers for setting up an activity's root view.
 */
public class ActivityUtil {

	public static RelativeLayout InitializeRoot (Activity activity)
	{
		RelativeLayout root = new RelativeLayout(activity);
		root.setPadding(0,0,0,0);
		root.setBackgroundColor(Color.WHITE);
		
		// View.generateViewId exists only from API 17, so older devices take their id from
		// IDGenerator instead.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
        	root.setId(IDGenerator.generateViewId());
        }
        else
        {
        	root.setId(View.generateViewId()); // JELLY BEAN 4.2 and up, or set minSdk to jelly bean if we want to use this method
        }
		
		// This replaces whatever content view the activity had before.
		activity.setContentView(root);
		return root;
	}

}

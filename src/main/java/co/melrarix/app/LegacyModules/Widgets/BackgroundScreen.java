package co.melrarix.app.LegacyModules.Widgets;

import android.app.Activity;
import android.view.View;

import co.melrarix.app.LegacyModules.Utils.ViewHelper;

//We use this view to implement a background for all our activities.
public class BackgroundScreen extends View {

    //Constructs a BackgroundScreen object
    public BackgroundScreen(Activity activity) {
        super(activity);
        // Setting the minimum size to the full screen in pixels lets the view cover the activity
        // even inside a wrap-content parent.
        setMinimumWidth(ViewHelper.screenWidthPX(activity));
        setMinimumHeight(ViewHelper.screenHeightPX(activity));
    }
}

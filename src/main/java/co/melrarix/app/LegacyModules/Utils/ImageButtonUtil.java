/*
 * Gives an ImageButton one drawable that swaps its image with the pressed state.
 */
package co.melrarix.app.LegacyModules.Utils;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;

public class ImageButtonUtil
{
    /**
     * Shows pressedDrawable while the button is pressed and defaultDrawable otherwise.
     */
    public static void setButtonPressedAndDefaultDrawables(Context context, ImageButton button, int defaultDrawable, int pressedDrawable)
    {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, context.getResources().getDrawable(pressedDrawable));
        // An empty state set matches every state, and StateListDrawable takes the first match, so
        // this entry must come after the pressed one.
        states.addState(new int[] {}, context.getResources().getDrawable(defaultDrawable));
        button.setImageDrawable(states);
    }
}

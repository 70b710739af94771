/*
 * Shows a drawable looked up by name that fills the chicklet, tinted blue when selected and white
 * otherwise.
 */
package co.melrarix.app.LegacyModules.Chicklets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.melrarix.app.LegacyModules.Constants.ColorConstants;

public class K_LayoutPreview extends Chicklet {

	private ImageView _image;

	public String layout;

	public K_LayoutPreview(Context c, String layout) {
		super(c);
		Resources resources = c.getResources();
		// getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws
		// Resources.NotFoundException.
		final int resourceId = resources.getIdentifier(layout, "drawable", c.getPackageName());
		_image = new ImageView(c);
		_image.setImageDrawable(resources.getDrawable(resourceId));
		_image.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		rootView.addView(_image);
	}

	public void setSelected(boolean b) {
		if (b) {
			_image.setColorFilter(ColorConstants.MELRARIX_BLUE);
		}
		else {
			// The image is tinted white rather than left untinted.
			_image.setColorFilter(Color.WHITE);
		}
	}

}

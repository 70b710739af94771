/*
 * Wraps a RelativeLayout that starts out sized to its content, hands it to callers through
 * getView, and lets them overwrite its width and height.
 */
package co.melrarix.app.LegacyModules.Chicklets;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class Chicklet {  //Basic Chicklet base class, only handles dimensions
	
	protected RelativeLayout rootView;
	protected Context _context;
	 
	public Chicklet(Context c) {
		_context = c;
		rootView = new RelativeLayout(c);
		// setWidth and setHeight write into these params, so they must be in place before either
		// is called.
		rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	}
	
	public View getView() {
		return rootView;
	}
	
	public void setWidth(int w) {
		rootView.getLayoutParams().width = w;
	}

	public void setHeight(int h) {
		rootView.getLayoutParams().height = h;
	}
}

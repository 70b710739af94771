/*
 * A filter thumbnail drawn inside a square frame with a caption under it. All positions and sizes
 * are derived from the chicklet's width and height in updateLayout, which runs after each
 * dimension is set. Selection turns both the frame and the caption blue, and deselection turns
 * them back to white.
 */
package co.melrarix.app.LegacyModules.Chicklets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.melrarix.app.LegacyModules.Constants.ColorConstants;
import co.melrarix.app.LegacyModules.iFlex.iTextView;

public class K_FilterPreview extends Chicklet {
	
	private FrameLayout _imageFrame;
	private ImageView _image;
	private iTextView _text;
	/**
	 * Fractions of the width: the image takes 95% of it, the inset is 2.5% per side, and the
	 * caption's text is 40% of its own height.
	 */
	private float _padding = 0.95f;
	private float _smallPadding = 0.025f;
	private float _textSize = 0.4f;
	private int _width;
	private int _height;
	public String filterName;  
	
	
	public K_FilterPreview(Context c) {
		super(c);
		rootView.setBackgroundColor(Color.TRANSPARENT);
		// The tile is zero-sized until setWidth and setHeight are called.
		rootView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(100, 100);
		imageParams.gravity = Gravity.TOP;
		_image = new ImageView(c);
		_image.setLayoutParams(imageParams);
		_image.setAdjustViewBounds(false);
		
		_imageFrame = new FrameLayout(c);
		_imageFrame.setLayoutParams(new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) _imageFrame.getLayoutParams();
		p.setMargins(0, 0, 0, 0);
		_imageFrame.setPadding(0, 0, 0, 0);
		_imageFrame.setBackgroundColor(Color.WHITE);
		
		rootView.addView(_imageFrame);
		_imageFrame.addView(_image);
		
		_text = new iTextView(c);
		_text.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
		// Placeholder caption until setText is called.
		_text.setText("Yosimite");
		_text.setTextColor(Color.WHITE);
		_text.setTextSize(15);
		_text.setBackgroundColor(Color.TRANSPARENT);
		_text.setGravity(Gravity.CENTER);
		rootView.addView(_text);
	}
	
	/**
	 * Example with width 200 and height 260: the frame is 200x200, the image is 190x190 at (5,5),
	 * h = 260-200-5 = 55, the text is placed at y = 200 and sized at 22 px. When the height is
	 * less than the width plus the inset, h falls back to 30.
	 */
	private void updateLayout() {
		_image.getLayoutParams().width = (int) (_width * _padding);
		_image.getLayoutParams().height = (int) (_width * _padding);
		_imageFrame.getLayoutParams().width = _width;
		_imageFrame.getLayoutParams().height = _width;
		_text.getLayoutParams().width = (int) (_width * _padding);
		int h = (int) (_height - _width - _width * _smallPadding);
		if (h < 0) h = 30;
		_text.getLayoutParams().height = h;
		_text.getLayoutParams().width = (int) (_width * _padding);
		_image.setX(_width * _smallPadding);
		_image.setY(_width * _smallPadding);
		_text.setY(_height - _width * _smallPadding - h);
		_text.setX(_width * _smallPadding);
		_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,h * _textSize);
	}
	
	/**
	 * Each setter relays out with whatever the other dimension holds, zero at first, so the layout
	 * is only right once both have been set.
	 */
	public void setHeight(int h) {
		_height = h;
		rootView.getLayoutParams().height = h;
		updateLayout();
	}
	
	public void setWidth(int w) {
		_width = w;
		rootView.getLayoutParams().width = w; 
		updateLayout();
	}

	public void setSelected(boolean b) {
		if (b) {
			_imageFrame.setBackgroundColor(ColorConstants.MELRARIX_BLUE);
			_text.setTextColor(ColorConstants.MELRARIX_BLUE);
		}
		else {
			_imageFrame.setBackgroundColor(Color.WHITE);
			_text.setTextColor(Color.WHITE);
		}
	}

	public void setImageBitmap(Bitmap bitmap) {
		_image.setImageBitmap(bitmap);
	}

	public void setText(String title) {
		_text.setText(title);
	}
}

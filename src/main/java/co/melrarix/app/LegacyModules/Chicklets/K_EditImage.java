/*
 * A photo tile that layers an iImage, a centred camera placeholder, a loading icon and an optional
 * delete button inside the base RelativeLayout. The caller first sets the size, then adds the
 * delete button and callbacks, then swaps bitmaps in through setDisplayedBitmap and switches
 * between the empty and filled states. The untouched source bitmap is kept so that a square
 * preview can be cut from it lazily. The size stored by setWidth and setHeight is reused when the
 * iImage is rebuilt and when the delete button is placed.
 */
package co.melrarix.app.LegacyModules.Chicklets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.melrarix.app.LegacyModules.Constants.ColorConstants;
import co.melrarix.app.LegacyModules.Misc.Callbacks;
import co.melrarix.app.LegacyModules.Utils.BitmapHelper;
import co.melrarix.app.LegacyModules.iFlex.iImage;
import co.melrarix.app.R;

public class K_EditImage extends Chicklet {
	
	public interface EditImageTouched { void callback(K_EditImage s); }
	
	public interface DeleteButtonCallback { void callback(); } 
	
	private Callbacks.VoidCallback _editActionCallback;
	/**
	 * Source for createPreview; replacing it does not clear an already cached preview.
	 */
	private Bitmap _originalBitmap;
	private Bitmap _filteredBitmap;
	private Bitmap _previewBitmap;
	private iImage _mainImage;
	/**
	 * Kept here because the slow path of setDisplayedBitmap and the delete button position read
	 * them back.
	 */
	private int _width;
	private int _height;
	private int _deleteButtonWidth;
	private ImageButton _deletePhotoButton;
	private ImageView _cameraIcon;
	private ImageView _loadingIcon;
	private EditImageTouched _wasTouchedCallback;
	
	public int position;
	public int associatedListPosition;
	public boolean isOpen;
	public String filterName;
    
	public K_EditImage(Context c) {
		super(c);
		_mainImage = new iImage(c);
		_mainImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		// The iImage starts with the loading drawable at alpha 0, so nothing of it shows until a
		// bitmap is set.
		_mainImage.setImageResource(R.drawable.loadingicon, true);
		_mainImage.setAlpha(0f);
		rootView.addView(_mainImage);
		
		RelativeLayout.LayoutParams cameraParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cameraParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// The camera and loading icons share one centred params object; neither is attached here,
		// so setToEmpty and showLoadingView add them.
		_cameraIcon = new ImageView(c);
		_cameraIcon.setImageResource(R.drawable.cameraicon);
		_cameraIcon.setLayoutParams(cameraParams);
		
		_loadingIcon = new ImageView(c);
		_loadingIcon.setImageResource(R.drawable.loadingicon);
		_loadingIcon.setLayoutParams(cameraParams);
		rootView.setBackgroundColor(ColorConstants.CAMERA_GREY);
	}

	/**
	 * Pair this with hideLoadingView before calling it again, because addView on an icon that
	 * already has a parent throws IllegalStateException.
	 */
	public void showLoadingView() {
		rootView.setBackgroundColor(Color.BLACK);
		rootView.removeView(_cameraIcon);
		rootView.addView(_loadingIcon);
	}
	
	/**
	 * The camera icon is not restored here; call setToEmpty if the tile should look empty again.
	 */
	public void hideLoadingView() {
		rootView.setBackgroundColor(ColorConstants.CAMERA_GREY);
		rootView.removeView(_loadingIcon);
	}
	
	public void removeBitmaps() {
		_mainImage.setImageBitmap(null,false);
		_originalBitmap = null;
		_filteredBitmap = null;
		_previewBitmap = null;
	}
	
	/**
	 * Caches the first result whatever size is passed: createPreview(200) followed by
	 * createPreview(100) returns the 200-pixel bitmap until removeBitmaps clears it. If the helper
	 * gives null, nothing is cached and the next call tries again.
	 */
	public Bitmap createPreview(int size) {
		if(_previewBitmap == null) {
			_previewBitmap = BitmapHelper.createSquaredBitmapOfSize(_originalBitmap, size);
		}
		
		if(_previewBitmap == null) {
			System.out.println("Bitmap of preview was null");
		}
		
		return _previewBitmap;
	}
	
	public void setX(float x) {
		rootView.setX(x);
	}
	
	public void setY(float y) {
		rootView.setY(y);
	}
	
	/**
	 * Needs addDeleteButton to have run first, since _deletePhotoButton is otherwise null.
	 */
	public void disableTouchEvents() {
		_mainImage.setClickable(false);
		_deletePhotoButton.setClickable(false);
	}
	
	public void enableTouchEvents() {
		_mainImage.setClickable(true);
		_deletePhotoButton.setClickable(true);
	}
	
	/**
	 * Builds a square, transparent, unpadded button but does not attach it; showDeleteButton does
	 * that.
	 */
	public void addDeleteButton(int deleteButtonSize, final DeleteButtonCallback deleteCallback) {
		_deleteButtonWidth=  deleteButtonSize;
		_deletePhotoButton = new ImageButton(_context);
		_deletePhotoButton.setImageResource(R.drawable.removephotoicon);
		_deletePhotoButton.setMinimumHeight(_deleteButtonWidth);
		_deletePhotoButton.setMinimumWidth(_deleteButtonWidth);
		_deletePhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				deleteCallback.callback();
            }
		});
		_deletePhotoButton.setBackgroundColor(Color.TRANSPARENT);
		_deletePhotoButton.setPadding(0,0,0,0);
	}
	
	public void showDeleteButton() {
		// The button is placed only when first attached, 10 pixels in from the top-right: width
		// 300 with a 40 button gives x = 250, y = 10.
		if(_deletePhotoButton.getParent() == null) {
			rootView.addView(_deletePhotoButton);
			_deletePhotoButton.setX(_width-_deleteButtonWidth - 10);
			_deletePhotoButton.setY(10);
		}
		// Raised every time, since a rebuilt iImage is added last and would otherwise draw over
		// the button.
		_deletePhotoButton.bringToFront();
		
	}
	
	public void hideDeleteButton() {
		rootView.removeView(_deletePhotoButton);
	}
	
	/**
	 * Call after setWidth changes, because showDeleteButton does not move a button that is already
	 * attached.
	 */
	public void updateDeleteButtonPosition() {
		_deletePhotoButton.setX(_width-_deleteButtonWidth - 10);
		_deletePhotoButton.setY(10);
	}
		
	public void setEditActionCallback(Callbacks.VoidCallback editAction) {
		this._editActionCallback = editAction;
		// The callback goes to the current iImage, and a non-fast setDisplayedBitmap passes it on
		// to the new one.
		_mainImage.setTouchEventCallback(_editActionCallback);
	}

	public void setTouchActionCallback(EditImageTouched cb) {
		// Captures the tile itself, because inside the anonymous listener this refers to the
		// listener.
		final K_EditImage s = this;
		this._wasTouchedCallback = cb;
		_mainImage.setOnClickListener(new View.OnClickListener(){
			@Override
            public void onClick(View v) {
				_wasTouchedCallback.callback(s);
			}
		});
	}
	
	/**
	 * Overrides the base so the iImage and the stored _width follow the new size too.
	 */
	public void setWidth(int width) {
		rootView.getLayoutParams().width = width;
		_mainImage.setWidth(width);
		_width = width;
	}
	
	public void setHeight(int height) {
		rootView.getLayoutParams().height = height;
		_mainImage.setHeight(height);
		_height = height;
	}	
	
	public void setOriginalBitmap(Bitmap bitmap) {
		_originalBitmap = bitmap;
	}
	
	public void setDisplayedBitmap(Bitmap filtered ,  boolean fast , boolean center) {
		// Read before anything changes; only the fast path uses them, to keep the user's zoom and
		// pan on the swapped bitmap.
		PointF offset = _mainImage.getOffsetPoint();
		float scale = _mainImage.getScale();
		if(fast == false) {
			rootView.removeView(_mainImage);
			// The slow path builds a fresh iImage, which takes over the size from setWidth/setHeight,
			// the edit callback and the touch listener.
			_mainImage = new iImage(_context);
			_mainImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			_mainImage.setImageBitmap(filtered, center);
			_mainImage.setWidth(_width);
			_mainImage.setHeight(_height);
			_mainImage.setTouchEventCallback(_editActionCallback);
			final K_EditImage s = this;
			_mainImage.setOnClickListener(new View.OnClickListener(){ public void onClick(View v) { _wasTouchedCallback.callback(s); } });
			// Added last, so it lands above the icons and the delete button until setToFilled or
			// showDeleteButton raises the button.
			rootView.addView(_mainImage);
		} else {
			_mainImage.setImageBitmap(filtered,center);
			_mainImage.setScale(scale);
			_mainImage.setOffsetPoint(offset);
		}
	}
	
	public void setToEmpty() {
		// The parent check keeps repeated calls from attaching the icon twice.
		if(_cameraIcon.getParent() == null) {
			rootView.addView(_cameraIcon);
		}
		
	}
	
	public void setToFilled() {
		rootView.removeView(_cameraIcon);
		// Needs the delete button to exist; it is raised above the photo whether or not it is
		// attached yet.
		rootView.bringChildToFront(_deletePhotoButton);
	}	
	
	public void setDisplayedBitmapOffsetPoint(PointF offset) {
		_mainImage.setOffsetPoint(offset);
	}
	
	public Bitmap getOriginalBitmap() {
		return _originalBitmap;
	}
	
	
	public int getWidth() {
		return _width;
	}
	
	public int getHeight() {
		return _height;
	}
	
	public iImage getiImage() {
		return _mainImage;
	}
}

package co.melrarix.app.LegacyModules.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

public class BorderDrawer {
	
	
	/**
	 * Returns an ImageView showing only a frame of borderThickness in borderColor, with a
	 * transparent inside. Twice the thickness must stay below both dimensions, or the mask bitmap
	 * cannot be created. For example, 100x80 with thickness 5 gives a 90x70 mask drawn at (5,5),
	 * leaving a 5px frame.
	 */
	public static ImageView createBorderImageView(Context context, int parentWidth, int parentHeight, int borderThickness, int borderColor)
	{
		ImageView borderImageView = new ImageView(context);
		
		// mask 
        Bitmap mask = Bitmap.createBitmap(
        		parentWidth - (2 * borderThickness),
        		parentHeight - (2 * borderThickness),
        		Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(mask);
        Paint maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(borderColor);
        // The rectangle is larger than the mask and is clipped to it, so the whole mask is filled.
        can.drawRect(0, 0, parentWidth, parentHeight, maskPaint);

        // an image filled entirely with the border colour
        Bitmap byeWhite = Bitmap.createBitmap(
                        parentWidth,
                        parentHeight,
                        Bitmap.Config.ARGB_8888);
        Canvas can2 = new Canvas(byeWhite);
        Paint onePaint = new Paint();
        onePaint.setStyle(Paint.Style.FILL);
        onePaint.setColor(borderColor);
        can2.drawRect(0, 0, parentWidth, parentHeight, onePaint);

        // this bitmap stores the combination of the filled image and the mask
        Bitmap finalBitmap = Bitmap.createBitmap(
                        parentWidth,
                        parentHeight,
                        Bitmap.Config.ARGB_8888);
        Canvas bah = new Canvas(finalBitmap);
        Paint paint = new Paint();

        // this xfermode clears the pixels covered by the drawn bitmap
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        // - draws the filled image
        // - clears its inside with the mask, offset by the border thickness
        // - what remains is a border of the chosen thickness
        bah.drawBitmap(byeWhite, 0, 0, null);
        paint.setXfermode(xfermode);
        bah.drawBitmap(mask, borderThickness,borderThickness, paint);
        paint.setXfermode(null);
        
        borderImageView.setImageBitmap(finalBitmap);
		
		return borderImageView;
	}

}

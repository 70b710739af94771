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
        Canvas maskCanvas = new Canvas(mask);
        Paint maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(borderColor);
        // The rectangle is larger than the mask and is clipped to it, so the whole mask is filled.
        maskCanvas.drawRect(0, 0, parentWidth, parentHeight, maskPaint);

        // an image filled entirely with the border colour
        Bitmap filledBitmap = Bitmap.createBitmap(
                        parentWidth,
                        parentHeight,
                        Bitmap.Config.ARGB_8888);
        Canvas filledCanvas = new Canvas(filledBitmap);
        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(borderColor);
        filledCanvas.drawRect(0, 0, parentWidth, parentHeight, fillPaint);

        // this bitmap stores the combination of the filled image and the mask
        Bitmap finalBitmap = Bitmap.createBitmap(
                        parentWidth,
                        parentHeight,
                        Bitmap.Config.ARGB_8888);
        Canvas finalCanvas = new Canvas(finalBitmap);
        Paint paint = new Paint();

        // this xfermode clears the pixels covered by the drawn bitmap
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        // - draws the filled image
        // - clears its inside with the mask, offset by the border thickness
        // - what remains is a border of the chosen thickness
        finalCanvas.drawBitmap(filledBitmap, 0, 0, null);
        paint.setXfermode(xfermode);
        finalCanvas.drawBitmap(mask, borderThickness,borderThickness, paint);
        paint.setXfermode(null);
        
        borderImageView.setImageBitmap(finalBitmap);
		
		return borderImageView;
	}

}

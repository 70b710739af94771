/*
 * Static bitmap helpers: resize to fit a square bound keeping aspect ratio, cut a bitmap into
 * equal horizontal strips, stack strips back into one bitmap, and centre-crop to a square of a
 * given size.
 */
package co.melrarix.app.LegacyModules.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;

public class BitmapHelper {
	
	/* Resizes while maintaining aspect ratio */
	public static Bitmap scaleDownBitmap(Bitmap originalImage, float maxImageSize,
			boolean filter) {
		// The smaller ratio puts the longer side on maxImageSize; e.g. 400x200 with 100 gives 0.25
		// and 100x50. Smaller images are enlarged, e.g. 50x25 becomes 200x100.
		float ratio = Math.min(
				maxImageSize / originalImage.getWidth(),
				maxImageSize / originalImage.getHeight());
		int width = Math.round(ratio * originalImage.getWidth());
		int height = Math.round(ratio * originalImage.getHeight());

		return Bitmap.createScaledBitmap(originalImage, width,
				height, filter);
	}
	
	// Helper function to split a bitmap into smaller bitmaps, export as list of smaller bitmaps
	public static ArrayList<Bitmap> splitBitmapIntoArrayOfBitmapParts(Bitmap bitmap, int numberOfFragments) {
		
		ArrayList<Bitmap> splitBitmaps = new ArrayList<Bitmap>(numberOfFragments);
		
		// Integer division drops leftover rows; e.g. height 1000 in 3 strips gives 333-row strips
		// and the last row is lost. Zero fragments throws ArithmeticException.
		int heightFragment = bitmap.getHeight()/numberOfFragments;
		
		for (int i = 0; i < numberOfFragments; i++) {
			Bitmap bp = Bitmap.createBitmap(bitmap, 0, (i * heightFragment), bitmap.getWidth(), heightFragment);	
			splitBitmaps.add(i, bp);
		}
		
		return splitBitmaps;
	}
	
	public static Bitmap buildBitmapFromBitmapParts(ArrayList<Bitmap> bitmapParts){
		
	    // Width and total height come from the first part, so every part is expected to match its
	    // size; an empty list throws.
	    Bitmap bmOverlay = Bitmap.createBitmap(bitmapParts.get(0).getWidth(), bitmapParts.get(0).getHeight() * bitmapParts.size(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bmOverlay);
	   
	    int y = 0;
	    
	    for (Bitmap bitmapPart : bitmapParts) {
	    	canvas.drawBitmap(bitmapPart, 0, y * bitmapPart.getHeight(), null);
	    	y++;
	    }
	    
	    return bmOverlay;
	}
	
	public static Bitmap createSquaredBitmapOfSize(Bitmap source, int size){
		
		if (source == null) {
			System.err.println("Bitmap was null when trying to create a square from it");
			return null;
		}
				
		boolean isTaller = source.getWidth() < source.getHeight();

		Bitmap squaredOriginal;
		
		if (isTaller) {
			// Crops the centred square; e.g. 300x500 gives offset 100 and keeps rows 100 to 399,
			// then scales to size.
			int offset = (source.getHeight() - source.getWidth()) / 2;
			 squaredOriginal = Bitmap.createBitmap(source, 0, offset,
					source.getWidth(), source.getWidth());
		} else {
			int offset = (source.getWidth() - source.getHeight()) / 2;
			squaredOriginal = Bitmap.createBitmap(source, offset, 0,
					source.getHeight(), source.getHeight());
		}

		return Bitmap.createScaledBitmap(squaredOriginal, size, size, false);
	}

}

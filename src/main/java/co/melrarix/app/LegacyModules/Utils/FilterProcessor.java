/*
 * Produces a filtered version of a bitmap for a preset name, using GPUImage. Each preset runs one
 * or more filters in sequence: every stage but the last is baked into the source image through
 * updateBitmap, and the last stage is set and rendered by the final getBitmapWithFilterApplied
 * call. The GPUImage instance and the filter objects live in static fields that every call
 * replaces. ALL_FILTERS lists each name the switch handles, with NONE first.
 */
package co.melrarix.app.LegacyModules.Utils;

import android.content.Context;
import android.graphics.Bitmap;

import gpuimage.GPUImage;
import gpuimage.GPUImageBrightnessFilter;
import gpuimage.GPUImageColorMatrixFilter;
import gpuimage.GPUImageContrastFilter;
import gpuimage.GPUImageExposureFilter;
import gpuimage.GPUImageGrayscaleFilter;
import gpuimage.GPUImageMonochromeFilter;
import gpuimage.GPUImageSaturationFilter;
import gpuimage.GPUImageSepiaFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterProcessor {

  public static final String YOSEMITE = "Yosemite";
  public static final String EVEREST = "Everest";
  public static final String MACHU_PICCHU = "Machu Picchu";
  public static final String MONSANTO = "Monsanto";
  public static final String MALAWI = "Malawi";
  public static final String TAHOE = "Tahoe";
  public static final String ZION = "Zion";
  public static final String NONE = "None";
  
  public static final String ACADIA = "Acadia";
  public static final String MUSKOKA = "Muskoka";
  public static final String ALGONQUIN = "Algonquin";
  public static final String KILLARNEY = "Killarney";
  public static final String YELLOWSTONE = "Yellowstone";
  public static final String LORIMER = "Lorimer";
  public static final String MANITOU = "Manitou";
  public static final String BANFF = "Banff";
  
  /**
   * Recreated by each generateFilter call and read by updateBitmap, so updateBitmap only works
   * during such a call.
   */
  private static GPUImage _gpuImage;
  /**
   * Sixteen-value matrix handed to the color matrix filter and reassigned by each matrix preset;
   * every preset here keeps 0 in the fourth column and 0,0,0,1 in the last row.
   */
  private static float[] colors;
  private static GPUImageColorMatrixFilter matrixFilter;
  private static GPUImageSaturationFilter saturationFilter;
  private static GPUImageMonochromeFilter monoChromeFilter;
  private static GPUImageBrightnessFilter brightnessFilter;
  private static GPUImageContrastFilter contrastFilter;
  private static GPUImageExposureFilter exposureFilter;


  /**
   * A mutable ArrayList of all sixteen names, NONE first; each entry has a matching case below.
   */
  public static final List<String> ALL_FILTERS = new ArrayList<>(Arrays.asList(
		  NONE,
  		YOSEMITE,
	    EVEREST,
	    MACHU_PICCHU,
	    MONSANTO,
	    MALAWI,
	    TAHOE,
	    ZION,
	    ACADIA,
	    MUSKOKA,
	    ALGONQUIN,
	    KILLARNEY,
	    YELLOWSTONE,
	    LORIMER,
	    MANITOU,
	    BANFF
  ));

  
  public static Bitmap generateFilter(Context mContext, Bitmap originalBitmap, String filterName) {
  	
    // A new GPUImage is made per call with the original as its source; intermediate stages replace
    // that source image.
    _gpuImage = new GPUImage(mContext);
    _gpuImage.setImage(originalBitmap);
     
    
    // Switching on a String throws NullPointerException when filterName is null.
    switch (filterName) {
	    // Returns the caller's own bitmap object, not a copy, and no filter is rendered.
	    case NONE:
	    	
	    	//Do nothing - return  unmodified
	    	return originalBitmap;
	  
	    case YOSEMITE:
	
	      // Two stages: sepia is baked in, then the monochrome filter set next is rendered by the
	      // return statement.
	      _gpuImage.setFilter(new GPUImageSepiaFilter());
	      updateBitmap();
	      monoChromeFilter = new GPUImageMonochromeFilter(0.4f, new float[]{0.f, 0.f, 0.4f, 1.0f});
	      _gpuImage.setFilter(monoChromeFilter);
	      break;
	
	    case EVEREST:
	
	      // Single stage, rendered directly at the return.
	      _gpuImage.setFilter(new GPUImageGrayscaleFilter());
	      break;
	
	    case MACHU_PICCHU:
	    	
	      // Four stages: brightness, exposure and monochrome are baked in turn, and contrast is
	      // rendered last.
	      brightnessFilter = new GPUImageBrightnessFilter(0.05f);
	      _gpuImage.setFilter(brightnessFilter);
	      updateBitmap();
	      exposureFilter = new GPUImageExposureFilter(0.05f);
	      _gpuImage.setFilter(exposureFilter);
	      updateBitmap();
	      monoChromeFilter = new GPUImageMonochromeFilter(0.5f, new float[]{0.8f, 0.4f, 0.08f, 1.0f});
	      _gpuImage.setFilter(monoChromeFilter);
	      updateBitmap();
	      contrastFilter = new GPUImageContrastFilter(0.6f);
	      _gpuImage.setFilter(contrastFilter);
	      break;
	
	    case MONSANTO:
	
	      // Three stages: the color matrix and exposure are baked, and contrast is rendered last.
	      colors = new float[] {
	        0.22f,0.22f,0.22f,0f,
	          0.01f,0.01f,0.01f,0f,
	          0.05f,0.05f,0.05f,0f,
	          0,0,0,1.0f,
	      };
	      matrixFilter = new GPUImageColorMatrixFilter(0.30f, colors);
	      _gpuImage.setFilter(matrixFilter);
	      updateBitmap();
	      _gpuImage.setFilter(new GPUImageExposureFilter(0.3f));
	      updateBitmap();
	      contrastFilter = new GPUImageContrastFilter(1.3f);
	      _gpuImage.setFilter(contrastFilter);
	      break;
	
	    case MALAWI:
	
	      colors = new float[] {
	        0.95f,0.95f,0.95f,0f,
	          0.66f,0.66f,0.66f,0f,
	          0.66f,0.66f,0.66f,0f,
	          0,0,0,1.0f,
	      };
	      // Matrix-only preset, as are TAHOE and MANITOU: one stage, rendered at the return.
	      matrixFilter = new GPUImageColorMatrixFilter(0.40f, colors);
	      _gpuImage.setFilter(matrixFilter);
	      break;
	
	    case TAHOE:
	
	      colors = new float[] {
	        0.80f,0.80f,0.80f,0f,
	          0.77f,0.77f,0.77f,0f,
	          0.92f,0.92f,0.92f,0f,
	          0,0,0,1.0f,
	      };
	      matrixFilter = new GPUImageColorMatrixFilter(0.40f, colors);
	      _gpuImage.setFilter(matrixFilter);
	      break;
	
	    case ZION:
	
	      // Saturation then monochrome are baked and contrast rendered last; each stage works on
	      // the previous stage's output, so the order changes the result.
	      saturationFilter = new GPUImageSaturationFilter(1.6f);
	      _gpuImage.setFilter(saturationFilter);
	      updateBitmap();
	      monoChromeFilter = new GPUImageMonochromeFilter(0.30f, new float[]{0.7f, 0.0f, 0.01f, 1.0f});
	      _gpuImage.setFilter(monoChromeFilter);
	      updateBitmap();
	      contrastFilter = new GPUImageContrastFilter(0.8f);
	      _gpuImage.setFilter(contrastFilter);
	      break;
	
	    case ACADIA:
	
	      // Two stages: monochrome baked, then contrast.
	      monoChromeFilter = new GPUImageMonochromeFilter(0.40f, new float[]{0.5f, 0.5f, 1.0f, 1.0f});
	      _gpuImage.setFilter(monoChromeFilter);
	      updateBitmap();
	      contrastFilter = new GPUImageContrastFilter(0.85f);
	      _gpuImage.setFilter(contrastFilter);
	      break;
	
	    case MUSKOKA:
	
	      colors = new float[] {
	        0.33f,0.33f,0.33f,0f,
	          0.11f,0.11f,0.11f,0f,
	          0.11f,0.11f,0.11f,0f,
	          0,0,0,1.0f,
	      };
	      // Matrix baked, contrast last; LORIMER follows the same two-stage pattern with other
	      // values.
	      matrixFilter = new GPUImageColorMatrixFilter(0.2f, colors);
	      _gpuImage.setFilter(matrixFilter);
	      updateBitmap();
	      contrastFilter = new GPUImageContrastFilter(0.6f);
	      _gpuImage.setFilter(contrastFilter);
	      break;
	
	    case ALGONQUIN:
	
	      // Exposure and then the matrix are baked, and contrast is rendered last.
	      _gpuImage.setFilter(new GPUImageExposureFilter(0.02f));
	      updateBitmap();
	      colors = new float[] {
	        0.16f,0.16f,0.16f,0f,
	          0.59f,0.59f,0.59f,0f,
	          0.11f,0.11f,0.11f,0f,
	          0,0,0,1.0f,
	      };
	      matrixFilter = new GPUImageColorMatrixFilter(0.40f, colors);
	      _gpuImage.setFilter(matrixFilter);
	      updateBitmap();
	      contrastFilter = new GPUImageContrastFilter(0.4f);
	      _gpuImage.setFilter(contrastFilter);
	      break;
	
	    case KILLARNEY:
	
	      // Same three-stage shape as ALGONQUIN, but starting with brightness.
	      _gpuImage.setFilter(new GPUImageBrightnessFilter(0.1f));
	      updateBitmap();
	      colors = new float[] {
	        0.80f,0.70f,0.60f,0f,
	          0.42f,0.32f,0.22f,0f,
	          0.55f,0.55f,0.25f,0f,
	          0,0,0,1.0f,
	      };
	      matrixFilter = new GPUImageColorMatrixFilter(0.25f, colors);
	      _gpuImage.setFilter(matrixFilter);
	      updateBitmap();
	      contrastFilter = new GPUImageContrastFilter(0.5f);
	      _gpuImage.setFilter(contrastFilter);
	      break;
	
	    case YELLOWSTONE:
	
	      // Exposure baked, matrix rendered last.
	      _gpuImage.setFilter(new GPUImageExposureFilter(0.05f));
	      updateBitmap();
	      colors = new float[] {
	        0.88f,0.88f,0.88f,0f,
	          0.59f,0.59f,0.59f,0f,
	          0.11f,0.11f,0.11f,0f,
	          0,0,0,1.0f,
	      };
	      matrixFilter = new GPUImageColorMatrixFilter(0.30f, colors);
	      _gpuImage.setFilter(matrixFilter);
	      break;
	
	    case LORIMER:
	
	      colors = new float[] {
	        0.33f,0.33f,0.33f,0f,
	          0.70f,0.70f,0.7f,0f,
	          0.77f,0.77f,0.77f,0f,
	          0,0,0,1.0f,
	      };
	      matrixFilter = new GPUImageColorMatrixFilter(0.25f, colors);
	      _gpuImage.setFilter(matrixFilter);
	      updateBitmap();
	      contrastFilter = new GPUImageContrastFilter(0.5f);
	      _gpuImage.setFilter(contrastFilter);
	      break;
	
	    case MANITOU:
	
	      colors = new float[] {
	        0.66f,0.66f,0.66f,0f,
	          0.22f,0.22f,0.22f,0f,
	          0.0f,0.0f,0.0f,0f,
	          0,0,0,1.0f,
	      };
	      matrixFilter = new GPUImageColorMatrixFilter(0.30f, colors);
	      _gpuImage.setFilter(matrixFilter);
	      break;
	
	    case BANFF:
	
	      // Reverse of the other two-stage matrix presets: contrast is baked first and the matrix
	      // rendered last.
	      contrastFilter = new GPUImageContrastFilter(0.4f);
	      _gpuImage.setFilter(contrastFilter);
	      updateBitmap();
	      colors = new float[] {
	        0.66f,0.66f,0.66f,0f,
	          0.00f,0.00f,0.0f,0f,
	          0.0f,0.0f,0.0f,0f,
	          0,0,0,1.0f,
	      };
	      matrixFilter = new GPUImageColorMatrixFilter(0.05f, colors);
	      _gpuImage.setFilter(matrixFilter);
	      break;
	
	    default:
	    	
	      // An unrecognised non-null name falls back to sepia rather than returning the original.
	      System.out.println("WARNING: Default filter applied, check filter name");
	      _gpuImage.setFilter(new GPUImageSepiaFilter());
	      break;
    }
    
    // Renders the last filter set on the current source, which already holds every earlier stage.
    return _gpuImage.getBitmapWithFilterApplied();
  }

  private final static void updateBitmap() {
    // If rendering yields null the source stays as it was, so the next stage runs on the previous
    // image and the chain still completes.
    if(_gpuImage.getBitmapWithFilterApplied() == null){
      System.err.println("Filter processor was passed a null bitmap");
    } else {
      _gpuImage.setImage(_gpuImage.getBitmapWithFilterApplied());
    }
  }
}

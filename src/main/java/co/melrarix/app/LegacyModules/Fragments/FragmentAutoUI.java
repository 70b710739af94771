/*
 * Builds a fragment's screen at runtime from a JSON raw resource. CreateViewFromJSON reads the
 * resource, walks the first object of its "layout" array and creates one view per entry by its
 * "type", storing each in objects under its name and adding it to root. Each entry carries
 * "compact" and "full" sub-objects, and which one applies depends on whether the screen's
 * height-to-width ratio is below _compactRatio. Sizes and positions are strings holding pixels or
 * percentages of screen width ("%w") or height ("%h"). onCreateView must run first so root exists,
 * and an anchor named by leftOf, rightOf, above or below must already be in objects when a later
 * entry refers to it.
 */
package co.melrarix.app.LegacyModules.Fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.melrarix.app.LegacyModules.Utils.ViewHelper;
import co.melrarix.app.LegacyModules.iFlex.iTextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAutoUI extends Fragment
{
    /**
     * Threshold for the screen's height-to-width ratio: below it every lookup uses the "compact"
     * variant, otherwise "full". It is only read here, so it must hold its intended value before
     * CreateViewFromJSON runs.
     */
    protected float _compactRatio;

    /**
     * Container created in onCreateView; every generated view is added to it and positioned with
     * absolute setX/setY offsets.
     */
    protected RelativeLayout root;

    /**
     * The whole parsed document; only its "layout" array and optional "values" object are read.
     */
    protected JSONObject _rootJSONObject;
    protected JSONArray _layoutJsonArray;
    /**
     * First element of the layout array; its keys are the element names that getWidthFromName and
     * getHeightFromName search.
     */
    protected JSONObject _layoutJSONObject;

    protected JSONObject _valuesJSONObject;

    /**
     * Element name to created view, filled in layout iteration order. Positioning reads anchors
     * from it, and a duplicate name replaces the earlier view here while both stay on root.
     */
    public Map<String, View> objects;

    /**
     * Named numbers from the "values" section, already converted to pixels for the current compact
     * or full mode.
     */
    public Map<String, Float> values;

    /**
     * assetref is a raw resource id. Both maps are replaced on every call, so names from an
     * earlier call are forgotten even though their views remain on root.
     */
    public void CreateViewFromJSON(int assetref)
    {
        objects = new HashMap<String, View>();
        values = new HashMap<String, Float>();
        InputStream is = getActivity().getResources().openRawResource(assetref);
        // The resource is read as UTF-8 in 1024-char chunks into a string before any parsing. The
        // stream is closed in finally, and a read error is only printed, so parsing then goes
        // ahead with whatever text was collected.
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try
        {
            try
            {
                Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1)
                {
                    writer.write(buffer, 0, n);
                }
            }
            finally
            {
                is.close();
            }
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }

        try
        {
            // Any JSONException stops the rest of the loop and the values pass, but views created
            // before it stay on root.
            _rootJSONObject = new JSONObject(writer.toString());
            _layoutJsonArray = _rootJSONObject.getJSONArray("layout");
            _layoutJSONObject = _layoutJsonArray.getJSONObject(0);

            Iterator<?> keys = _layoutJSONObject.keys();
            while( keys.hasNext() )
            {
                String key = (String)keys.next();
                // Entries with a type other than the five handled below are skipped without error;
                // the checks are separate ifs, but a type string can match only one.
                JSONObject obj = _layoutJSONObject.getJSONObject(key);

                if(obj.getString("type").equals("image"))
                {
                    this.createImage(obj, true);
                }
                if(obj.getString("type").equals("button"))
                {
                    this.createButton(obj);
                }
                if(obj.getString("type").equals("layout"))
                {
                    this.createRelativeLayout(obj, true);
                }
                if(obj.getString("type").equals("text"))
                {
                    this.createIText(obj);
                }
                if(obj.getString("type").equals("nativeText"))
                {
                    this.createNativeText(obj);
                }
            }

            // Get the name values
            if(_rootJSONObject.has("values"))
            {
                _valuesJSONObject = _rootJSONObject.getJSONObject("values");

                Iterator<?> keysValues = _valuesJSONObject.keys();

                while( keysValues.hasNext() )
                {
                    String key = (String)keysValues.next();
                    // Each value is shaped like {"name":..., "compactValue":..., "fullValue":...};
                    // the outer key is not used, and "name" becomes the map key. For example,
                    // "fullValue":"10%w" on a 1080 px wide screen in full mode stores 108.
                    JSONObject valueName = _valuesJSONObject.getJSONObject(key);

                    String jsonValue;
                    if(this.isCompact())
                    {
                        jsonValue = valueName.getString("compactValue");
                    }
                    else
                    {
                        jsonValue = valueName.getString("fullValue");
                    }
                    String name = valueName.getString("name");

                    float value = getFloatValueFromString(jsonValue);
                    values.put(name, value);
                }
            }



        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Plain platform text view; fontSize is applied after createText and falls back to 0 when
     * missing, since getFloatFromJSON returns 0 on error.
     */
    private void createNativeText(JSONObject obj)
    {
        TextView text = new TextView(getActivity());
        objects.put(getStringFromJSON(obj, "name"), text);

        createText(text, obj);

        text.setTextSize(getFloatFromJSON(obj, "fontSize"));
    }

    /**
     * Shared by both text kinds: the size comes from the mode variant, while color and text come
     * from the entry's top level. Color.parseColor throws IllegalArgumentException for a string it
     * does not recognize.
     */
    private void createText(TextView text, JSONObject obj)
    {
        JSONObject textElement = null;
        if(this.isCompact())
        {
            textElement = getJSONfromJSON(obj, "compact");
        }
        else
        {
            textElement = getJSONfromJSON(obj, "full");
        }

        String wString = getStringFromJSON(textElement, "w");
        String hString = getStringFromJSON(textElement, "h");

        int w = this.getWidthFromJSONString(wString);
        int h = this.getHeightFromJSONString(hString);

        String textColor = getStringFromJSON(obj, "color");
        text.setTextColor(Color.parseColor(textColor));

        // Plain ViewGroup layout params carry only the size; placement is done afterwards by
        // positionView through setX/setY.
        text.setLayoutParams(new ViewGroup.LayoutParams(w,h));

        String textValue = getStringFromJSON(obj, "text");
        text.setText(textValue);

        this.positionView(obj, text);
        root.addView(text);
    }

    private void createIText(JSONObject obj)
    {
        //create the text view
        iTextView text = new iTextView(getActivity());
        objects.put(getStringFromJSON(obj, "name"), text);

        this.createText(text, obj);

        // Fixed size set after createText, unlike the native variant, which reads fontSize from
        // JSON.
        text.setTextSize(100.0f);
    }

    /**
     * Builds a transparent image button whose minimum and maximum size both come from the
     * variant's w and h, so it stays at exactly that size.
     */
    private void createButton(JSONObject obj)
    {
        //create the button
        ImageButton button = new ImageButton(getActivity());
        objects.put(getStringFromJSON(obj, "name"), button);

        // First of all find out if we're in the compact screen or full screen mode.
        JSONObject buttonElement = null;
        if(this.isCompact())
        {
            buttonElement = getJSONfromJSON(obj, "compact");
        }
        else
        {
            buttonElement = getJSONfromJSON(obj, "full");
        }

        // Get the width...
        String wString = getStringFromJSON(buttonElement, "w");
        String hString = getStringFromJSON(buttonElement, "h");

        int w = this.getWidthFromJSONString(wString);
        int h = this.getHeightFromJSONString(hString);

        // Set the lengths.
        button.setMinimumWidth(w);
        button.setMinimumHeight(h);

        button.setMaxHeight(h);
        button.setMaxWidth(w);


        // Get the specific image for this button.
        int resourceId = 0;
        // A variant's assetNameOverride wins over the entry-level assetName; both are resolved by
        // name among the app's drawable resources.
        if(!buttonElement.isNull("assetNameOverride"))
        {
            String assetName = getStringFromJSON(buttonElement, "assetNameOverride");
            resourceId = getResources().getIdentifier(assetName, "drawable", "co.melrarix.app");
        }
        else
        {
            String assetName = getStringFromJSON(obj, "assetName");
            resourceId = getResources().getIdentifier(assetName, "drawable", "co.melrarix.app");
        }
        button.setImageResource(resourceId);

        // Center the icon. If the icon isnt the same size as the button we'll have to add extra padding.
        String iw = getStringFromJSON(buttonElement, "iconW");
        int iconWidth = this.getWidthFromJSONString(iw);

        // This looks up the same variant w already read above, so buttonWidth equals w; the
        // padding centers an icon of iconW by iconH inside it.
        int buttonWidth = this.getWidthFromName(getStringFromJSON(obj, "name"));

        // Half the size difference goes on each side; Math.abs gives the same padding whether the
        // icon is smaller or larger. Example: button 200 wide, icon 120 wide gives 40 px left and
        // right.
        int extraPaddingOffset = Math.abs(iconWidth - buttonWidth) / 2;

        String iconHeight = getStringFromJSON(buttonElement, "iconH");
        int iconH = this.getHeightFromJSONString(iconHeight);

        int buttonH = this.getHeightFromName(getStringFromJSON(obj, "name"));

        int extraPaddingIconOffset = Math.abs(iconH - buttonH) / 2;

        // Set the background to be transparent.
        button.setBackgroundColor(Color.TRANSPARENT);

        button.setPadding(extraPaddingOffset, extraPaddingIconOffset, extraPaddingOffset, extraPaddingIconOffset);
        // CENTER_INSIDE is used only when both paddings are positive; if either dimension matches
        // exactly, for example icon width equal to button width with a different height, the image
        // is stretched with FIT_XY.
        if(extraPaddingOffset > 0 && extraPaddingIconOffset>0)
        {
            button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        else
        {
            button.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // Get the x and y position
        this.positionView(obj, button);
        root.addView(button);
    }

    /**
     * Sizes are set only as minimums and no layout params are created. The compact check here
     * matches isCompact; attachToRoot false would register the view in objects without showing it.
     */
    private void createImage(JSONObject obj, boolean attachToRoot)
    {
        //create the imageview
        ImageView imageView = new ImageView(getActivity());

        objects.put(getStringFromJSON(obj, "name"), imageView);


        // First of all find out if we're in the compact screen or full screen mode.
        JSONObject imageElement = null;
        if(this.screenAspectRatio() < _compactRatio)
        {
            imageElement = getJSONfromJSON(obj, "compact");
        }
        else
        {
            imageElement = getJSONfromJSON(obj, "full");
        }


        // Get the imageView resolution
        String wString = getStringFromJSON(imageElement, "w");
        // Set the height and the width
        imageView.setMinimumWidth(this.getWidthFromJSONString(wString));
        String hString = getStringFromJSON(imageElement, "h");
        imageView.setMinimumHeight(this.getHeightFromJSONString(hString));

        // Now get the image

        // Does this element have an override for this specific element. If so, we want to use that
        int resourceId = 0;
        // If the variant has no override and the entry has no assetName, resourceId stays 0.
        if(!imageElement.isNull("assetNameOverride"))
        {
            String assetName = getStringFromJSON(imageElement, "assetNameOverride");
            resourceId = getResources().getIdentifier(assetName, "drawable", "co.melrarix.app");
        }
        else if(!obj.isNull("assetName"))
        {
            String assetName = getStringFromJSON(obj, "assetName");
            resourceId = getResources().getIdentifier(assetName, "drawable", "co.melrarix.app");
        }
        imageView.setImageResource(resourceId);

        // Get the x and y position
        this.positionView(obj, imageView);

        if(attachToRoot)
        {
            root.addView(imageView);
        }
    }

    /**
     * Creates an empty container sized by the variant's w and h; no child entries are read, so it
     * only reserves space and can serve as an anchor.
     */
    private void createRelativeLayout( JSONObject obj, boolean attachToRoot)
    {
        //create the relatve layout
        RelativeLayout layout = new RelativeLayout(getActivity());

        objects.put(getStringFromJSON(obj, "name"), layout);

        // First of all find out if we're in the compact screen or full screen mode.
        JSONObject layoutElement = null;
        if(this.screenAspectRatio() < this._compactRatio)
        {
            layoutElement = getJSONfromJSON(obj, "compact");
        }
        else
        {
            layoutElement = getJSONfromJSON(obj, "full");
        }

        // The 100x100 size is a placeholder, replaced just below by the parsed width and height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100,100);
        layout.setLayoutParams(params);

        String wString = getStringFromJSON(layoutElement, "w");
        layout.getLayoutParams().width = getWidthFromJSONString(wString);
        String hString = getStringFromJSON(layoutElement, "h");
        layout.getLayoutParams().height = getHeightFromJSONString(hString);

        this.positionView(obj, layout);
        if(attachToRoot)
        {
            root.addView(layout);
        }
    }


    /**
     * Picks the variant for the current mode and positions the view by its own entry name, which
     * the delegate needs to look up the view's size.
     */
    private void positionView(JSONObject obj, View view)
    {
        JSONObject viewObj = null;
        if(this.screenAspectRatio() < this._compactRatio)
        {
            viewObj = getJSONfromJSON(obj, "compact");
        }
        else
        {
            viewObj = getJSONfromJSON(obj, "full");
        }

        this.positionViewWithAspectProvidedJSON(getStringFromJSON(obj, "name"), viewObj, view);
    }
    /**
     * The view's position starts as the raw x or y offset, then anchors turn it into a gap from
     * another view. Anchor views come from objects, but their sizes are re-read from JSON rather
     * than measured.
     */
    private void positionViewWithAspectProvidedJSON(String name, JSONObject obj, View view)
    {
        // Now comes the complex part. Get the x and y position depending on a variety of factors.
        String xString = getStringFromJSON(obj, "x");
        float xPos = this.getRawXPositionFromJSONString(xString);

        if(!obj.isNull("leftOf"))
        {
            String viewToSubtractName = getStringFromJSON(obj, "leftOf");
            View viewToSubtractFrom = objects.get(viewToSubtractName);

            // Puts this view's right edge xPos pixels left of the anchor's left edge. Example:
            // anchor at x 500, own width 100, x "20" gives 380.
            xPos = viewToSubtractFrom.getX() - this.getWidthFromName(name) - xPos;
        }


        // If both leftOf and rightOf are set, this applies to the result of leftOf. It adds the
        // anchor's width, so the gap starts at the anchor's right edge.
        if(!obj.isNull("rightOf"))
        {
            String viewToAddName = getStringFromJSON(obj, "rightOf");
            View viewToAddFrom = objects.get(viewToAddName);

            xPos = viewToAddFrom.getX() + this.getWidthFromName(viewToAddName) + xPos;
        }

        view.setX(xPos);
        // Handle y positioning.

        String yString = getStringFromJSON(obj, "y");
        float yPos = this.getRawYPositionFromJSONString(yString);


        if(!obj.isNull("above"))
        {
            if(this.getStringFromJSON(obj, "above").equals("bot"))
            {
                // "bot" means the screen bottom: the bottom edge sits yPos above it. Example:
                // screen 1920 high, own height 200, y "10%h" (192) gives 1528.
                yPos = this.screenHeightPX() - this.getHeightFromName(name) - yPos;
            }
            else
            {
                String viewToSubtractName = getStringFromJSON(obj, "above");
                View viewToSubtractFrom = objects.get(viewToSubtractName);

                // Places this view's bottom edge yPos pixels above the anchor's top.
                yPos = viewToSubtractFrom.getY() - this.getHeightFromName(name) - yPos;
            }
        }

        if(!obj.isNull("below"))
        {
            // "top" leaves yPos as the plain offset from the top; any other name puts the top edge
            // yPos below that anchor's bottom.
            if(!this.getStringFromJSON(obj, "below").equals("top"))
            {
                String viewToAddName = getStringFromJSON(obj, "below");
                View viewToAddFrom = objects.get(viewToAddName);

                yPos = viewToAddFrom.getY() + this.getHeightFromName(viewToAddName) + yPos;
            }
        }
        view.setY(yPos);
    }


    /**
     * Accepts "N%w", "N%h" or a plain integer of pixels. "%w" is tested first, and percentages are
     * truncated to int. Example: "50%h" on a 1920 px high screen gives 960, while a plain "12.5"
     * throws NumberFormatException.
     */
    protected int getHeightFromJSONString(String hString)
    {
        int height = 0;

        if (hString.contains("%w"))
        {
            String[] parts = hString.split("%w");
            float percent = Float.parseFloat(parts[0]) / 100;
            height = (int)(this.screenWidthPX() * percent);
        }
        else if(hString.contains("%h"))
        {
            String[] parts = hString.split("%h");
            float percent = Float.parseFloat(parts[0]) / 100;
            height = (int)(this.screenHeightPX() * percent);
        }
        else
        {
            height = Integer.parseInt(hString);
        }

        return height;
    }

    /**
     * Same formats and truncation as the height variant; "25%w" on a 1080 px wide screen gives
     * 270.
     */
    protected int getWidthFromJSONString(String wString)
    {
        int width = 0;

        if(wString.contains("%w"))
        {
            String[] parts = wString.split("%w");
            float percent = Float.parseFloat(parts[0]) / 100;
            width = (int)(this.screenWidthPX() * percent);
        }
        else if(wString.contains("%h"))
        {
            String[] parts = wString.split("%h");
            float percent = Float.parseFloat(parts[0]) / 100;
            width = (int)(this.screenHeightPX() * percent);
        }
        else
        {
            width = Integer.parseInt(wString);
        }
        return width;
    }

    /**
     * Linear scan of the layout keys for an exact match, then reads h from the variant for the
     * current mode. An unknown name is logged and gives 0, which places a view relative to a
     * zero-size anchor.
     */
    protected int getHeightFromName(String name)
    {


        Iterator<?> keys = _layoutJSONObject.keys();
        while( keys.hasNext() )
        {
            String key = (String)keys.next();
            if(!key.equals(name))
            {
                continue;
            }
            else
            {

                JSONObject jsonOb = getJSONfromJSON(_layoutJSONObject,key);
                JSONObject posJSON;
                if(this.isCompact())
                {
                    posJSON = getJSONfromJSON(jsonOb, "compact");
                }
                else
                {
                    posJSON = getJSONfromJSON(jsonOb, "full");
                }

                String hString = getStringFromJSON(posJSON, "h");

                return this.getHeightFromJSONString(hString);
            }
        }
        Log.e("JSON ERROR", "Cannot find height of object for key " + name);
        return 0;
    }

    /**
     * Mirror of getHeightFromName for w; an unknown name also gives 0 after logging.
     */
    protected int getWidthFromName(String name)
    {
        Iterator<?> keys = _layoutJSONObject.keys();
        while( keys.hasNext() )
        {
            String key = (String)keys.next();
            if(!key.equals(name))
            {
                continue;
            }
            else
            {

                JSONObject jsonOb = getJSONfromJSON(_layoutJSONObject,key);
                JSONObject posJSON;
                if(this.isCompact())
                {
                    posJSON = getJSONfromJSON(jsonOb, "compact");
                }
                else
                {
                    posJSON = getJSONfromJSON(jsonOb, "full");
                }

                String wString = getStringFromJSON(posJSON, "w");

                return this.getWidthFromJSONString(wString);
            }
        }
        Log.e("JSON ERROR", "Cannot find width of object for key " + name);
        return 0;
    }

    /**
     * Same formats as the size parsers, but kept as float, so a plain value may be fractional,
     * such as "12.5".
     */
    protected float getRawYPositionFromJSONString(String yString)
    {
        float yPos = 0;

        if(yString.contains("%w"))
        {
            String[] parts = yString.split("%w");
            float percentY = Float.parseFloat(parts[0]) / 100;
            yPos = percentY * this.screenWidthPX();
        }
        else if(yString.contains("%h"))
        {
            String[] parts = yString.split("%h");
            float percentY = Float.parseFloat(parts[0]) / 100;
            yPos = percentY * this.screenHeightPX();
        }
        else
        {
            yPos = Float.parseFloat(yString);
        }

        return yPos;
    }

    /**
     * Same format as the y variant.
     */
    protected float getRawXPositionFromJSONString(String xString)
    {
        float xPos = 0;

        // "%w" is checked before "%h", so a string containing both is read as a width percentage.
        if(xString.contains("%w"))
        {
            String[] parts = xString.split("%w");
            float percentX = Float.parseFloat(parts[0]) / 100;
            xPos = percentX * this.screenWidthPX();
        }
        else if(xString.contains("%h"))
        {
            String[] parts = xString.split("%h");
            float percentX = Float.parseFloat(parts[0]) / 100;
            xPos = percentX * this.screenHeightPX();
        }
        else
        {
            xPos = Float.parseFloat(xString);
        }

        return xPos;
    }



    /**
     * Converts density-independent pixels to pixels with the current display metrics; 10 dp at
     * density 2.0 gives 20 px.
     */
    private float pxFromDP(float dp)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Float division of two floats, so for 1920 by 1080 this gives about 1.78. Height comes from
     * ViewHelper while width comes from the resources' display metrics.
     */
    protected float screenAspectRatio()
    {
        return this.screenHeightPX() / this.screenWidthPX();
    }

    /**
     * A missing key or a failed read prints the stack trace and returns null; callers pass the
     * result straight into string methods, so keys read through it are required in practice.
     */
    protected String getStringFromJSON(JSONObject obj, String key)
    {
        String value = null;
        try
        {
            value = obj.getString(key);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns 0 when the key is missing or not numeric; a double is narrowed to float.
     */
    protected float getFloatFromJSON(JSONObject obj, String key)
    {
        float value = 0;
        try
        {
            value = (float) obj.getDouble(key);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns null on failure after logging the key, so a missing "compact" or "full" variant
     * shows up later when a field is read from it.
     */
    protected JSONObject getJSONfromJSON(JSONObject obj, String key)
    {
        JSONObject value = null;
        try
        {
            value = obj.getJSONObject(key);
        }
        catch(Exception e)
        {
            Log.d("Error on key ", key);
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Same "%w", "%h" or plain number rules as the position parsers, used for the values section.
     */
    private float getFloatValueFromString(String jsonString)
    {
        float value;

        if(jsonString.contains("%w"))
        {
            String[] parts = jsonString.split("%w");
            float percent = Float.parseFloat(parts[0]) / 100;
            value = percent * this.screenWidthPX();
        }
        else if(jsonString.contains("%h"))
        {
            String[] parts = jsonString.split("%h");
            float percent = Float.parseFloat(parts[0]) / 100;
            value = percent * this.screenHeightPX();
        }
        else
        {
            value = Float.parseFloat(jsonString);
        }

        return value;
    }

    protected float screenHeightPX()
    {
        return ViewHelper.screenHeightPX(getActivity());
    }

    /**
     * Width comes from the resources' display metrics in pixels.
     */
    protected float screenWidthPX()
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Only creates the empty full-size root; content is built later by CreateViewFromJSON, which
     * needs this root and getActivity() to be available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        root = new RelativeLayout(getActivity());
        // Root fills its container.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(layoutParams);

        return root;
    }

    protected boolean isCompact()
    {
        // The single compact test used by text, buttons and the name lookups; images, layouts and
        // positionView repeat the same comparison inline.
        return this.screenAspectRatio() < _compactRatio;
    }

    public void hideSystemUI()
    {
        // Sticky immersive mode: the status and navigation bars are hidden while the layout stays
        // stable, and root must already exist.
        root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                   View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                   View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                   View.SYSTEM_UI_FLAG_FULLSCREEN |
                                   View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }
}

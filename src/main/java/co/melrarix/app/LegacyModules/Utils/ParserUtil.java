/*
 * Turns JSON, read from a raw resource or given as a string, into instances of a caller-chosen
 * class by reflection. The text is first parsed into a JSONObject. createObjectFromJSONObject then
 * creates an object with the class's no-argument constructor and fills each public field whose
 * name is a key. It recurses through createArrayFromJSONArray for array fields and back into
 * itself for nested objects. The two Object-returning entry points turn reflection failures into a
 * RuntimeException.
 */
package co.melrarix.app.LegacyModules.Utils;

import android.content.Context;
import android.util.Log;

import co.melrarix.app.LegacyModules.Constants.ParserConstants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserUtil
{
    static String TAG = "ParserUtil";

    /*
    used for resources from R.raw...
     */

    public static JSONObject createJSONFromResourceID(Context context, int resourceId)
    {
        // Reads the whole resource as UTF-8 in 1024-character chunks and closes the stream either
        // way. On a read error the trace is printed and whatever text was gathered is still
        // parsed.
        InputStream is = context.getResources().openRawResource(resourceId);

        Writer writer = new StringWriter();
        try
        {
            char[] buffer = new char[1024];
            try
            {
                Reader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));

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
        return createJSONObjectFromJSONString(writer.toString());
    }

    /**
     * Returns null rather than throwing when the string is not a valid JSON object.
     */
    public static JSONObject createJSONObjectFromJSONString(String jsonString)
    {
        JSONObject object = null;

        try
        {
            object = new JSONObject(jsonString);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Each public field, inherited ones included, is filled only when the JSON has a key of the
     * same name; absent keys leave the constructor's value. Primitive fields take the raw JSON
     * value, which Field.set must be able to unbox and widen, e.g. 3 into an int or long field.
     */
    public static <T> T createObjectFromJSONObject(JSONObject json, Class<T> classType) throws NoSuchFieldException, IllegalAccessException
    {
        if (json == null)
            throw new IllegalAccessException("createObjectFromJSON was passed null json");

        Object o = null;

        try
        {
            o = classType.newInstance();
        }
        catch (InstantiationException e)
        {
            Log.e(TAG, "InstantiationException");
            e.printStackTrace();
        }

        Field[] fields = classType.getFields();

        for (Field field : fields)
        {
            // A field named breakTime is filled from the JSON key "break", getting 0 from optInt
            // when that key is absent.
            if (field.getName().equals("breakTime"))
                field.set(o, json.optInt("break"));

            if (!json.has(field.getName()))
                continue;

            if (field.getType().isPrimitive())
                field.set(o, json.opt(field.getName()));
            else if (field.getType().equals(String.class))
                field.set(o, json.optString(field.getName()));
            else if (field.getType().isArray())
                field.set(o, createArrayFromJSONArray(json.optJSONArray(field.getName()), ParserConstants.getClassForArrayElementGivenReflectionName(field.getType().toString())));
            else
            {
                // A non-primitive, non-String, non-array field whose key holds anything other than
                // a JSON object stops the whole parse with this exception.
                if(json.optJSONObject(field.getName()) == null)
                    throw new RuntimeException("Field name: " + field.getName() + " was null, was type: " + field.getType());

                field.set(o, createObjectFromJSONObject(json.optJSONObject(field.getName()), field.getType()));
            }
        }

        return (T) o;
    }

    public static <T> T[] createArrayFromJSONArray(JSONArray jsonArray, Class<T> arrayElementClass) throws NoSuchFieldException, IllegalAccessException
    {
        // The result has one slot per JSON element, and JSON nulls leave their slot at its
        // default.
        T [] array = (T[]) Array.newInstance(arrayElementClass, jsonArray.length());

        for(int i = 0; i < jsonArray.length(); i++)
        {
            if(jsonArray.isNull(i))
                continue;

            if(arrayElementClass.isPrimitive() || arrayElementClass == Integer.class)
                array[i] = (T)jsonArray.opt(i);
            else if(arrayElementClass.isArray())
            {
                // One nested element that is not a JSON array makes the whole call return null.
                if(jsonArray.optJSONArray(i) == null)
                {
                    Log.e(TAG, "Null array access attempt on " + jsonArray.toString() + " at i = " + i);
                    return null;
                }

                // For a String[][] field the element class is String[], so String is passed down
                // for each inner array.
                Class<T> classType = (Class<T>)arrayElementClass.getComponentType();
                array[i] = (T)createArrayFromJSONArray(jsonArray.optJSONArray(i), classType);
            }
            else
                array[i] = createObjectFromJSONObject((JSONObject) jsonArray.opt(i), arrayElementClass);
        }

        return array;
    }

    /**
     * Throws a RuntimeException when the mapping fails. This includes a resource that did not
     * parse, since a null JSONObject raises IllegalAccessException.
     */
    public static Object createJSONFromResource(Context context, int resourceID, Class classType)
    {
        JSONObject object = createJSONFromResourceID(context, resourceID);

        try
        {
            return createObjectFromJSONObject(object, classType);
        }
        catch (NoSuchFieldException  e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }

        throw new RuntimeException(TAG + "Invalid JSON");
    }

    /**
     * Works like createJSONFromResource but takes JSON text, and malformed text also ends in the
     * RuntimeException.
     */
    public static Object createObjectFromJSONString(Context context, String json, Class classType)
    {
        JSONObject object = createJSONObjectFromJSONString(json);

        try
        {
            return createObjectFromJSONObject(object, classType);
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }

        throw new RuntimeException(TAG + "Invalid JSON");
    }
}

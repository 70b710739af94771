/*
 * Exposes Mixpanel analytics to React Native JavaScript as the native module "MixpanelManager".
 * initialize stores a MixpanelAPI client in a static field shared by every instance, and each
 * other method calls through it, so initialize must run first. Property maps from JavaScript are
 * turned into a JSONObject by convertMapToJson, which uses the two getCastValue overloads to
 * convert each value and to recurse into arrays.
 */
package co.melrarix.app;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelManager extends ReactContextBaseJavaModule {
    private static MixpanelAPI mixpanel;

    @Override
    public String getName() {
        // JavaScript looks the module up by this string.
        return "MixpanelManager";
    }

    public MixpanelManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void initialize(String token) {
        // The client is tied to the activity current at call time and overwrites whatever the
        // static field held before.
        mixpanel = MixpanelAPI.getInstance(this.getCurrentActivity(), token);
    }

    @ReactMethod
    public void getDistinctId(Promise promise) {
        promise.resolve(mixpanel.getDistinctId());
    }

    @ReactMethod
    public void alias(String alias, String distinctId) {
        mixpanel.alias(alias, distinctId);
    }

    @ReactMethod
    public void identify(String id, Promise promise) {
        mixpanel.identify(id);
        // Resolving with null lets the JavaScript caller await the identify call.
        promise.resolve(null);
    }

    @ReactMethod
    public void peopleSet(ReadableMap props) {
        mixpanel.getPeople().set(convertMapToJson(props));
    }

    @ReactMethod
    public void peopleIncrement(String property) {
        // Each call adds exactly 1.0 to the named people property.
        mixpanel.getPeople().increment(property, 1.0);
    }

    @ReactMethod
    public void track(String event, ReadableMap params) {
        mixpanel.track(event, convertMapToJson(params));
    }


    private JSONObject convertMapToJson(ReadableMap readableMap) {
        JSONObject object = new JSONObject();
        // Keys are copied one at a time; a put that throws JSONException, for example for a NaN or
        // infinite number, is printed and that key is skipped while the remaining keys continue.
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            Object value = getCastValue(key, readableMap);
            try {
                object.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return object;
    }

    /**
     * Numbers are read with getDouble, so 2.7 stays 2.7. Null and nested map values give null, and
     * JSONObject.put with a null value drops the key.
     */
    private Object getCastValue(String key, ReadableMap readableMap) {
        Object castObject = null;

        ReadableType type = readableMap.getType(key);
        if (type == ReadableType.Boolean) {
            castObject = readableMap.getBoolean(key);
        } else if (type == ReadableType.Number) {
            castObject = readableMap.getDouble(key);
        } else if (type == ReadableType.String) {
            castObject = readableMap.getString(key);
        } else if (type == ReadableType.Array) {
            ReadableArray array = readableMap.getArray(key);
            // Array elements go to the index overload, which recurses into nested arrays: [1, "a",
            // [true]] becomes [1.0, "a", [true]].
            castObject = new JSONArray();
            for (int i = 0; i < array.size(); i++) {
                Object value = getCastValue(i, array);
                try {
                    ((JSONArray) castObject).put(i, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return castObject;
    }

    /**
     * Mirrors the key overload for array elements; the int index is boxed to Integer to select
     * this overload, and null or map elements give null.
     */
    private Object getCastValue(Integer i, ReadableArray array) {
        Object castObject = null;

        ReadableType type = array.getType(i);
        if (type == ReadableType.Boolean) {
            castObject = array.getBoolean(i);
        } else if (type == ReadableType.Number) {
            castObject = array.getDouble(i);
        } else if (type == ReadableType.String) {
            castObject = array.getString(i);
        } else if (type == ReadableType.Array) {
            ReadableArray innerArray = array.getArray(i);
            castObject = new JSONArray();
            for (int j = 0; j < innerArray.size(); j++) {
                Object value = getCastValue(j, innerArray);
                try {
                    ((JSONArray) castObject).put(j, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return castObject;
    }
}

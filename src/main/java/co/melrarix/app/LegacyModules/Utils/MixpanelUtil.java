/*
 * Sends one analytics event to Mixpanel per Log call. Each call picks the debug or production
 * project token from Bridge.IS_DEBUG and fetches the MixpanelAPI instance for it. It then turns
 * the key-value tuples into a JSONObject of event properties and hands the event name and that
 * object to track.
 */
package co.melrarix.app.LegacyModules.Utils;

import android.content.Context;
import android.util.Log;

import co.melrarix.app.Bridge;
import co.melrarix.app.LegacyModules.DataObjects.Tuple;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

public final class MixpanelUtil
{
    private static final String TAG = "MixpanelUtil";

    private static final String DEBUG_KEY = "YOUR_MIXPANEL_DEBUG_TOKEN";
    private static final String PRODUCTION_KEY = "YOUR_MIXPANEL_PRODUCTION_TOKEN";

    private static MixpanelAPI _api;
    private static boolean _initialized = false;

    public static void Log(
            Context context,
            String event,
            Tuple<String, ?>... params)
    {
        if (Bridge.IS_DEBUG)
        {
            Log.d(TAG, "Logging in debug mode");
            _api = MixpanelAPI.getInstance(context, DEBUG_KEY);
        }
        else
        {
            Log.d(TAG, "Logging in production");
            _api = MixpanelAPI.getInstance(context, PRODUCTION_KEY);
        }

        JSONObject obj = new JSONObject();

        for (Tuple<String, ?> tuple : params)
        {
            try
            {
                // A pair that JSONObject rejects is logged and left out, and the remaining pairs
                // are still sent.
                obj.put(tuple.key, tuple.value);
            }
            catch (JSONException e)
            {
                Log.e(TAG, "Json exception " + e);
            }
        }

        Log.d(TAG, "Logging event: " + event + " with params " + obj.toString());
        // A key repeated among the tuples keeps the last value put.
        _api.track(event, obj);
    }
}

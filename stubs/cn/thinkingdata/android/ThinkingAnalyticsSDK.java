package cn.thinkingdata.android;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in for the ThinkingData analytics service, whose Android SDK no registry here serves:
 * it logs each event under the tag "ThinkingData" and keeps the user's properties as the service
 * does (user_add adds to the running total, user_set overwrites), logging them after each change.
 */
public class ThinkingAnalyticsSDK {
    public static final String TAG = "ThinkingData";
    private final JSONObject userProperties = new JSONObject();

    public void track(String eventName, JSONObject properties) {
        Log.i(TAG, "track " + eventName + (properties == null ? "" : " " + properties));
    }

    public void user_add(JSONObject properties) {
        try {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                double total = userProperties.optDouble(key, 0) + properties.getDouble(key);
                userProperties.put(key, total == Math.rint(total) ? (Object) (long) total : total);
            }
        } catch (JSONException e) {
            Log.w(TAG, "user_add takes numbers only: " + properties);
        }
        Log.i(TAG, "user " + userProperties);
    }

    public void user_set(JSONObject properties) {
        try {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                userProperties.put(key, properties.get(key));
            }
        } catch (JSONException ignored) {
            // keys come from the same object, so get() always finds them
        }
        Log.i(TAG, "user " + userProperties);
    }
}

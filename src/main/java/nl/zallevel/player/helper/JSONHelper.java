package nl.zallevel.player.helper;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

    /**
     * A missing key or a JSON null gives null instead of an exception. Non-string values come back
     * in their string form.
     */
    public static String getString(JSONObject inObject, String inKey) throws JSONException {
        // Return null if no JSONObject is loaded or no key was given.
        if (inObject == null || TextUtils.isEmpty(inKey)) {
            return null;
        }

        // Return null if it doesn't have it or the key exists, but the value has no valid value.
        if (!inObject.has(inKey) || inObject.isNull(inKey)) {
            return null;
        }

        return inObject.getString(inKey);
    }

}

package nl.zallevel.player.utils;

import android.content.Context;

import org.json.JSONObject;

public class Utilities {

    /**
     * The boolean under key, or defaultValue when the key is absent, null or not a boolean.
     */
    public static boolean getDefaultJsonBoolean(JSONObject json, String key, boolean defaultValue) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return defaultValue;
        }
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String && ("true".equalsIgnoreCase((String) value) || "false".equalsIgnoreCase((String) value))) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    public static float getDpFromPx(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * The string resource with the given name, or the name itself when there is none.
     */
    public static String getString(Context context, String name) {
        int resourceId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return resourceId != 0 ? context.getString(resourceId) : name;
    }
}

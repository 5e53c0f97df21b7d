/*
 * Process-wide store for Krux audience segments in a private SharedPreferences file. init must run
 * before getSegments or saveSegments; until then reads return an empty array and writes are
 * dropped, both with an error log.
 */
package com.drasalor.kit.analytics.krux;

import android.content.Context;
import android.content.SharedPreferences;

import com.drasalor.kit.base.DKLogger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class KruxPreferences {

    private static KruxPreferences instance;

    private SharedPreferences preferences;

    private KruxPreferences() {
        // Empty private constructor
    }

    /**
     * Created lazily on first call; every caller after that gets the same instance and so the same
     * preferences.
     */
    public static KruxPreferences getInstance() {
        if (instance == null) {
            instance = new KruxPreferences();
        }

        return instance;
    }

    /**
     * Returns a new array each call; it is empty when nothing has been stored yet.
     */
    public String[] getSegments() {
        if (preferences == null) {
            DKLogger.log(DKLogger.LogType.ERROR, "Krux preference helper is not initialized before accessing data.");
            return new String[0];
        }

        // The segments are stored as a string set, so the array order is not the order in which
        // they were received.
        Set<String> segments = preferences.getStringSet("Krux_Key_SEGMENTS", null);
        if (segments == null) {
            return new String[0];
        }

        String[] segmentArray = new String[segments.size()];
        segments.toArray(segmentArray);
        return segmentArray;
    }

    /**
     * Krux.initialize calls this with its context before the SDK is started.
     */
    void init(Context context) {
        preferences = context.getSharedPreferences("SKit_Krux_Preferences", Context.MODE_PRIVATE);
    }

    void saveSegments(String[] segments) {
        if (preferences == null) {
            DKLogger.log(DKLogger.LogType.ERROR, "Krux preference helper is not initialized before storing data.");
            return;
        }

        // The array is stored as a set, so duplicates collapse; apply writes in the background,
        // and a later getSegments on this instance already sees the new set.
        preferences.edit()
                .putStringSet("Krux_Key_SEGMENTS", new HashSet<>(Arrays.asList(segments)))
                .apply();
    }

}

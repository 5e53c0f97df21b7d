package nl.melveza.android.ellano.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.collection.ArrayMap;

import app.config.AppConfig;
import app.support.PrefsHelper;

import java.util.Iterator;

import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.mgr.ChangeEventsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local usage statistics wrapper that keeps totals and pending deltas.
 */
public class VMUsageStatistics {
    /**
     * Any mode other than MODE_REPLACE keeps the existing totals. Any mode other than MODE_MERGE
     * overwrites matching keys with the incoming value instead of adding to them.
     */
    public static int MODE_REPLACE = 1;
    public static int MODE_MERGE = 2;
    private static final boolean DEBUG = AppConfig.IS_BETA;

    private long lastUpdateTime = 0;
    private long lastSyncTime = 0;
    /**
     * Only the totals are persisted by save(). The pending deltas live only in memory and record
     * what was added since the last clearDeltas().
     */
    private final ArrayMap<String, Long> totals = new ArrayMap<>();
    private final ArrayMap<String, Long> pendingDeltas = new ArrayMap<>();

    public VMUsageStatistics(SharedPreferences sharedPrefs) {
        loadFromPreferences(sharedPrefs);
    }

    /**
     * Initializes the usage statistics from the given {@link Context}.
     */
    public VMUsageStatistics(Context context) {
        if (context != null) {
            loadFromPreferences(PreferenceManager.getDefaultSharedPreferences(context));
        }
    }

    /**
     * A missing or unparseable "usageStats" value leaves the totals empty, and the parse error is
     * dropped.
     */
    private void loadFromPreferences(SharedPreferences sharedPrefs) {
        String jsonStr = sharedPrefs.getString("usageStats", null);
        if (jsonStr != null)
        {
            try {
                loadJson(new JSONObject(jsonStr));
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Increments the counter identified by the given key.
     */
    public void incrementCounter(final String key, final Context context) {
        increment(key, context);
    }

    /**
     * Saves the usage statistics with its "total" values.
     */
    public void save() {
        JSONObject json = toJsonTotals();
        // An empty set of totals is never written, so the previously stored value stays in place.
        if ((json != null) && (json.length() > 0)) {
            PrefsHelper.getPrefs(EllaNoApp.getInstance()).edit()
                    .putString("usageStats", json.toString())
                    .apply();
        }
    }

    /**
     * Returns a {@link JSONObject} of the current totals.
     */
    public JSONObject toJsonTotals() {
        final JSONObject json = new JSONObject();
        try {
            for (String key: totals.keySet()) {
                json.put(key, totals.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns a {@link JSONObject} with the current totals of the keys that have pending deltas.
     */
    public JSONObject toJsonDeltas() {
        // The values sent are the running totals, not the deltas. With a total of 12 of which 2
        // are pending, the key is sent as 12.
        final JSONObject json = new JSONObject();
        try {
            for (String key: pendingDeltas.keySet()) {
                json.put(key, totals.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Looks up the value with the associated key in the
     * map of usage statistics and returns the long value
     * as a primitive.
     *
     * @param key   The key that looks up the value.
     *
     * @return The long value.
     */
    public long getLongValue2(final String key) {
        long ret = 0;

        // An unknown key reads as 0.
        if (totals.containsKey(key)) {
            // Get the corresponding value of the given key.
            ret = totals.get(key);

            if (DEBUG) {
                StringBuilder sb = new StringBuilder();
                sb.append("[getLongValue(")
                        .append(key)
                        .append(")] HIT, ")
                        .append("ret=").append(ret);
            }

        } else {
            if (DEBUG) {
                StringBuilder sb = new StringBuilder();
                sb.append("[getLongValue(")
                        .append(key)
                        .append(")] MISS, ")
                        .append("ret=").append(ret);
            }
        }

        return ret;
    }

    /**
     * Increments the counter value with the corresponding key by a given delta value.
     */
    public void addDelta(final String key, long delta, final Context context) {
        // Deltas and totals grow by the same amount: a pending 3 and a total of 10 with delta 2
        // become 5 and 12.
        Long prevDelta = pendingDeltas.get(key);
        if (prevDelta == null) {
            prevDelta = delta;
        } else {
            prevDelta += delta;
        }
        if (DEBUG) {
            StringBuilder sb = new StringBuilder();
            sb.append("[increment] ").append(key)
                    .append(" delta is ").append(prevDelta);
        }
        pendingDeltas.put(key, prevDelta);

        //--Update the overall total:
        Long value = totals.get(key);
        if (value == null) {
            value = delta;
        } else {
            value += delta;
        }
        totals.put(key, value);

        // Update lastUpdateTime.
        lastUpdateTime = System.currentTimeMillis() / 1000;

        // The context is only checked for null, because save() writes through the application
        // instance. The change notification fires either way.
        if (context != null) {
            save();
        }
        ChangeEventsManager.getInstance().notifyStatisticsChanged();
    }

    /**
     * Increments the counter value by one with the corresponding key.
     */
    public void increment(final String key, final Context context) {
        addDelta(key, 1, context);
    }

    /**
     * Replaces the current storage with json data.
     *
     * @return true when successful, otherwise false.
     */
    public boolean loadJson(JSONObject json) {
        return mergeJson(json, MODE_REPLACE);
    }

    /**
     * Merges json data into the current storage.
     * With MODE_REPLACE the existing entries are removed first.
     * With MODE_MERGE the values with matching keys are added up.
     *
     * @return true when successful, otherwise false.
     */
    public boolean mergeJson(JSONObject json, int mode) {
        // Accept null values but don't do anything.
        if (json == null) {
            // Returns before the clear below, so a null object in replace mode keeps the current
            // totals.
            return false;
        }

        // Remove all existing entries before storing new values.
        if (mode == MODE_REPLACE) {
            // Pending deltas are left as they are.
            totals.clear();
        }

        // Iterate through the keys of the json object and store
        // each statistic item in the existing collection.
        final Iterator<String> it = json.keys();
        while (it.hasNext()) {
            final String key = it.next();
            // Values that cannot be read as a number are stored as 0.
            Long longVal = json.optLong(key, 0);

            // If we merge the data, add the new value to the existing
            // value and use that instead.
            if (mode == MODE_MERGE) {
                final Long current = totals.get(key);
                if (current != null) {
                    // Example: a stored 4 merged with an incoming 3 becomes 7.
                    longVal += current;
                }
            }

            totals.put(key, longVal);
        }

        return true;
    }

    /**
     * Resets the deltas.
     */
    public void clearDeltas() {
        // Totals are left untouched.
        pendingDeltas.clear();
    }
}

package appversion;

import com.welvelin.android.utility.logger.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class JsonMapParser implements parsing the JSON strings into
 * the Map<String, Object> type. It is designed for API response
 * strings parsing.
 *
 * Remark: Is not able to process data of nested JSON structure.
 */
class JsonMapParser {

    private static JsonMapParser instance;

    /**
     * Singleton Pattern Implementation
     *
     * @return instance JsonMapParser object
     */
    static JsonMapParser getInstance() {

        // Created on first use and reused. parse keeps its state in local variables only.
        if (instance == null) {
            instance = new JsonMapParser();
        }

        return instance;
    }


    /**
     * Parses the JSON string into the Map of key-value pairs
     *
     * @param json String with JSON string data to be parsed.
     * @return Map containing all the data with the respective types (if valid)
     */
    Map<String, Object> parse(String json) {

        Map<String, Object> data = new HashMap<>();

        try {
            // Throws JSONException for invalid text or a top-level array. The caller then receives
            // an empty map.
            JSONObject object = new JSONObject(json);

            for (Iterator it = object.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                Object value = object.get(key);
                // Only scalar values are kept. Nested objects, arrays and JSON null are skipped
                // silently, so {"a":1,"b":{}} yields {a=1}.
                if (value instanceof String) {
                    data.put(key, object.getString(key));
                } else if (value instanceof Integer) {
                    data.put(key, object.getInt(key));
                } else if (value instanceof Long) {
                    data.put(key, object.getLong(key));
                } else if (value instanceof Boolean) {
                    data.put(key, object.getBoolean(key));
                } else if (value instanceof Double) {
                    data.put(key, object.getDouble(key));
                }
            }

        } catch (JSONException e) {
            // The error is only logged, and the map collected so far is returned. For an
            // unparseable document that map is empty.
            Logger.logException(Logger.LogType.ERROR, e.toString(), e);
        }

        return data;
    }
}

package utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Converts a map, with its nested maps and collections, to a JSON object.
     */
    public static JSONObject mapToJson(Map<?, ?> map) {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            try {
                json.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            } catch (org.json.JSONException e) {
                // A non-finite number has no JSON form; it is left out.
            }
        }
        return json;
    }

    private static Object toJson(Object value) {
        if (value instanceof Map) {
            return mapToJson((Map<?, ?>) value);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        return value == null ? JSONObject.NULL : value;
    }
}

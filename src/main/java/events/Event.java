package events;

import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import utils.JsonUtils;

/**
 * The parameters of one tracker event, as a flat map of strings.
 */
public class Event implements EventSink {

    private final HashMap<String, Object> params = new HashMap<>();
    private final long timestamp = System.currentTimeMillis();

    /**
     * Adds a map as one JSON parameter: Base64 encoded under the first name when urgent (encoded)
     * is true, plain under the second otherwise.
     */
    @Override
    public void record(Map data, Boolean urgent, String tag, String id) {
        if (data == null) {
            return;
        }
        String json = JsonUtils.mapToJson(data).toString();
        if (Boolean.TRUE.equals(urgent)) {
            setProperty(tag, Base64.encodeToString(json.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        } else {
            setProperty(id, json);
        }
    }

    @Override
    public void send(Map<String, Object> params) {
        addMap(params);
    }

    @Override
    public void addMap(Map map) {
        if (map != null) {
            params.putAll(map);
        }
    }

    @Override
    public Map getParams() {
        return params;
    }

    /**
     * Empty keys and values are left out.
     */
    @Override
    public void setProperty(String key, String value) {
        if (key == null || key.isEmpty() || value == null || value.isEmpty()) {
            return;
        }
        params.put(key, value);
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return JsonUtils.mapToJson(params).toString();
    }
}

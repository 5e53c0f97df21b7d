package cache;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The JSON of collectables seen lately, by qualified id, so a detail page or dialog can rebuild an
 * item without asking the server again. Parsed content items are only kept while a detail
 * activity is in the foreground (isEnabled).
 */
public class BookmarkCache {
    private static final int MAX_ENTRIES = 500;
    private static final BookmarkCache instance = new BookmarkCache();
    private static boolean foreground = false;

    private final Map<String, JSONObject> items = new LinkedHashMap<String, JSONObject>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, JSONObject> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    public static BookmarkCache getInstance() {
        return instance;
    }

    public static void setForeground(boolean isForeground) {
        foreground = isForeground;
    }

    public static boolean isEnabled() {
        return foreground;
    }

    public synchronized void put(String key, JSONObject json) {
        if (key != null && json != null) {
            items.put(key, json);
        }
    }

    /** Stores the JSON under its own "id". */
    public void store(JSONObject json) {
        if (json != null) {
            put(json.optString("id", null), json);
        }
    }

    public synchronized JSONObject get(String key) {
        return key == null ? null : items.get(key);
    }
}

package app.json;

import org.json.JSONObject;

public class JsonInfo {

    /**
     * Whether the object has an info entry.
     * @param o the object to check
     * @return true if an "info" key is present
     */
    public static boolean hasInfo(JSONObject o) {
        // Only the key's presence counts, whatever value it holds.
        return o.has("info");
    }
}

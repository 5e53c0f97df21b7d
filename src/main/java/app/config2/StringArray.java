/*
 * Wraps the non-empty strings of a JSON array as a String[], and can copy them out or turn them
 * back into a JSONArray.
 */
package app.config2;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

public class StringArray {

    public String[] values;


    public StringArray(JSONArray src) {
        this(src, null);
    }

    public StringArray(JSONArray src, Object notused) {

        if (src != null) {

            ArrayList<String> list = new ArrayList<>();

            for (int i = 0; i < src.length(); i++) {
                String entry = src.optString(i);
                if (entry != null && !entry.isEmpty()) {
                    list.add(entry);
                }
            }

            // For ["a", ""] this yields {"a"}; values stays null when the source is null.
            Object[] tmp = list.toArray();
            this.values = Arrays.copyOf(tmp, tmp.length, String[].class);
        }
    }

    public int size() {
        return values == null ? 0 : values.length;
    }

    public String[] toArray(String[] target) {
        // The target's contents are not used: target itself is returned only when values is null,
        // otherwise a copy of values.
        return values == null ? target : Arrays.copyOf(values, values.length);
    }

    public JSONArray toJSONArray() {
        return new JSONArray(values == null ? new ArrayList<String>() : Arrays.asList(values));
    }
}

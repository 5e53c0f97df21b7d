/*
 * Parses a JSON array into an array of CollectableRef, keeping only entries that
 * CollectableRef.fromJson turns into a non-null, valid reference.
 */
package app.config2;

import app.content.CollectableRef;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

public class ItemArray {

    public CollectableRef[] items = null;


    public ItemArray() {
    }


    public ItemArray(JSONArray src) {

        this();

        if (src != null && src.length() > 0) {

            ArrayList<CollectableRef> items = new ArrayList<>();

            for (int i = 0; i < src.length(); i++) {
                CollectableRef item = CollectableRef.fromJson(src.optJSONObject(i));
                if (item != null && item.isValid()) {
                    items.add(item);
                }
            }

            // items stays null, not empty, when no entry survives or the source is null or empty.
            if (items.size() > 0) {
                Object[] tmp = items.toArray();
                this.items = Arrays.copyOf(tmp, tmp.length, CollectableRef[].class);
            }
        }
    }
}

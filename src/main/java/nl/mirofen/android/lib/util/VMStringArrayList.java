package nl.mirofen.android.lib.util;

import java.util.ArrayList;

/**
 * List of strings that takes and drops whole lists of items at once.
 */
public class VMStringArrayList extends ArrayList<String> {

    public void addItems(ArrayList<String> items) {
        if (items != null) {
            addAll(items);
        }
    }

    public void removeItems(ArrayList<String> items) {
        if (items != null) {
            removeAll(items);
        }
    }
}

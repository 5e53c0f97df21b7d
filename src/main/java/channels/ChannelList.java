/*
 * Holds the user's chosen channel ids or codes in a mutable list whose order is the display order.
 * setIds replaces the whole list, while move, remove and insert edit it in place. getIds,
 * toJsonArray and clone all build their output from the current list, so later edits do not change
 * an array already returned.
 */
package channels;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An ordered list of channel ids (or codes), as the user picked and sorted them.
 */
public class ChannelList {
    private final List<String> ids = new ArrayList<>();

    public ChannelList() {}

    public ChannelList(String[] ids) {
        setIds(ids);
    }

    public void setIds(String[] ids) {
        this.ids.clear();
        if (ids != null) this.ids.addAll(Arrays.asList(ids));
    }

    public String[] getIds() {
        return ids.toArray(new String[0]);
    }

    public String getId(int position) {
        return ids.get(position);
    }

    public int size() {
        return ids.size();
    }

    public void move(int from, int to) {
        // The target index counts positions after the removal: for [a,b,c], move(0,2) removes a to
        // get [b,c], then adds at 2 to give [b,c,a].
        ids.add(to, ids.remove(from));
    }

    public void remove(String id) {
        // Removes only the first equal entry; an id that is absent leaves the list unchanged.
        ids.remove(id);
    }

    public void insert(String id, int position) {
        // A position past the end appends instead of throwing, but a negative position still
        // throws.
        ids.add(Math.min(position, ids.size()), id);
    }

    public JSONArray toJsonArray() {
        return new JSONArray(ids);
    }

    @Override
    public ChannelList clone() throws CloneNotSupportedException {
        return new ChannelList(getIds());
    }
}

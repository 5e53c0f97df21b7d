/*
 * Keeps tag items keyed by code in insertion order, filled from a JSON array through the onArray
 * callback, by put, or from a Parcel. orderedItems is an array snapshot of the map values that
 * getItemAt indexes. onArray and the Parcel constructor rebuild that snapshot, while put leaves it
 * untouched. Lookups go by code (optionally checking the item's type id), by type-id prefix, or by
 * exact title or code. The static codesFromFlags turns a bit mask into tag codes.
 */
package nl.mirofen.android.lib.models.content.collections;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.LinkedHashMap;

import nl.mirofen.android.lib.models.content.VMTagItem;

import org.json.JSONArray;
import org.json.JSONObject;

import json.callback.JsonCallback;

public class VMTagCollection implements JsonCallback, Parcelable {
    public static final String TAG = "VMTagCollection";

    public static final String MARKER_PREFIX = "marker_";
    public static final String ICON_PREFIX = "icn_";

    /* TAGS */
    public static final String CODE_TIP = "atp";
    public static final String CODE_REPEAT = "arp"; // herhaling
    public static final String CODE_HD = "ahd"; // high def
    public static final String CODE_TELETEXT = "ats"; // ondertiteling
    public static final String CODE_SERIE = "asr"; // serie
    public static final String CODE_FIRST = "afi"; // eerste uitzending
    public static final String CODE_MOVIE = "amv"; // movie
    public static final String CODE_VOD = "avod";
    public static final String CODE_CLIP = "acl"; // clip

    /**
     * A repeated code replaces the stored item but keeps the key's first place in iteration order,
     * as LinkedHashMap does.
     */
    public final LinkedHashMap<String, VMTagItem> tags = new LinkedHashMap<>();
    /**
     * Snapshot of tags.values() for index lookups; null until the map is first copied with at
     * least one entry.
     */
    private VMTagItem[] orderedItems;

    public VMTagCollection() {
        orderedItems = null;
    }

    @Override
    public void onObject(JSONObject jsonObject) {
        // not used
    }

    /**
     * Parses each entry with VMTagItem.fromJson and keeps only available ones. A position of -1
     * becomes the 1-based JSON index, so the entry at index 2 gets 3 even if earlier entries were
     * dropped.
     */
    @Override
    public void onArray(JSONArray jsonArray) {
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                VMTagItem tag = VMTagItem.fromJson(jsonArray.optJSONObject(i));
                if ((tag != null) && tag.isAvailable()) {
                    if (tag.position == -1) {
                        tag.position = i + 1;
                    }
                    tags.put(tag.code, tag);
                }
            }
            refreshOrderedItems();
        }
    }

    /**
     * An empty map leaves any earlier snapshot in place.
     */
    private void refreshOrderedItems() {
        Object[] orderedItems_ = tags.values().toArray();
        if (orderedItems_.length > 0) {
            orderedItems = Arrays.copyOf(orderedItems_, orderedItems_.length, VMTagItem[].class);
        }
    }

    /**
     * Counts set bits only at the nine positions codesFromFlags maps (0 to 6, 9 and 12), so the
     * result is exactly the array size that method fills; other bits are ignored. Both methods
     * must list the same bits.
     */
    private static int countFlags(int tagFlags) {
        int total = 0;

        if (isFlagSet(tagFlags, 0)) {
            total = total + 1;
        }

        if (isFlagSet(tagFlags, 1)) {
            total = total + 1;
        }

        if (isFlagSet(tagFlags, 2)) {
            total = total + 1;
        }

        if (isFlagSet(tagFlags, 3)) {
            total = total + 1;
        }

        if (isFlagSet(tagFlags, 4)) {
            total = total + 1;
        }

        if (isFlagSet(tagFlags, 5)) {
            total = total + 1;
        }

        if (isFlagSet(tagFlags, 6)) {
            total = total + 1;
        }

        if (isFlagSet(tagFlags, 9)) {
            total = total + 1;
        }

        if (isFlagSet(tagFlags, 12)) {
            total = total + 1;
        }

        return total;
    }

    /**
     * True when bit number flag is set: flag 5 tests mask 32.
     */
    private static boolean isFlagSet(int userFlags, int flag) {
        return (userFlags & (1 << flag)) == (1 << flag);
    }

    /**
     * Returns null for 0. Otherwise it gives one code per mapped set bit, in a fixed order: VOD,
     * FIRST, MOVIE, TIP, SERIE, REPEAT, TELETEXT, HD, CLIP. Example: 33 has bits 0 and 5, giving
     * [CODE_FIRST, CODE_MOVIE]. A mask with only unmapped bits, such as 128, gives an empty array.
     */
    public static String[] codesFromFlags(int tagFlags) {
        String[] codes = null;

        if (tagFlags != 0) {
            codes = new String[countFlags(tagFlags)];

            int pos = 0;

            if (isFlagSet(tagFlags, 12)) {
                codes[pos++] = CODE_VOD;
            }

            if (isFlagSet(tagFlags, 5)) {
                codes[pos++] = CODE_FIRST;
            }

            if (isFlagSet(tagFlags, 0)) {
                codes[pos++] = CODE_MOVIE;
            }

            if (isFlagSet(tagFlags, 1)) {
                codes[pos++] = CODE_TIP;
            }

            if (isFlagSet(tagFlags, 2)) {
                codes[pos++] = CODE_SERIE;
            }

            if (isFlagSet(tagFlags, 3)) {
                codes[pos++] = CODE_REPEAT;
            }

            if (isFlagSet(tagFlags, 4)) {
                codes[pos++] = CODE_TELETEXT;
            }

            if (isFlagSet(tagFlags, 6)) {
                codes[pos++] = CODE_HD;
            }

            if (isFlagSet(tagFlags, 9)) {
                codes[pos++] = CODE_CLIP;
            }
        }

        return codes;
    }

    public VMTagItem getItemAt(int position) {
        if (tags == null) {
            return null;
        }

        // The snapshot is built here only while it is null, so items added by put after it exists
        // are not reachable by index.
        if (orderedItems == null) {
            refreshOrderedItems();
            if (orderedItems == null) {
                return null;
            }
        }

        if ((position >= 0) && (position < orderedItems.length)) {
            return orderedItems[position];
        }

        return null;
    }

    /**
     * Matches on the type name, not the type id, and keeps only searchable items. The result
     * shares the same VMTagItem objects, and its snapshot stays null until getItemAt builds it.
     */
    public VMTagCollection filterByReferenceType(String refType) {
        VMTagCollection filteredCollection = new VMTagCollection();

        if (tags != null) {
            for (VMTagItem tag : tags.values()) {
                if (tag.key != null && tag.key.type != null && tag.key.type.typeName.equals(refType)) {
                    if (tag.searchable) {
                        filteredCollection.tags.put(tag.code, tag);
                    }
                }
            }
        }

        return filteredCollection;
    }

    public VMTagItem getItem(String code) {
        return getItem(code, null);
    }

    public VMTagItem getItem(String code, String travelRefName) {
        if ((code != null) && (tags != null)) {
            VMTagItem item = tags.get(code);
            if (item != null) {
                // A null travelRefName skips the reference check; otherwise it is the type id, e.g.
                // "nl.v-m.tag.genre", as getTagItem and getTagItems pass it.
                if ((travelRefName == null) || (item.key != null && item.key.isValid() && item.key.type.typeId.equals(travelRefName))) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * The item with the given code when its type id starts with the namespace, e.g.
     * "nl.v-m.tag.genre"; null otherwise.
     */
    public VMTagItem findItemInNamespace(String code, String namespace) {
        VMTagItem item = getItem(code);
        if (item != null && item.key != null && item.key.type != null && item.key.type.typeId.startsWith(namespace)) {
            return item;
        }
        return null;
    }

    /**
     * csvTags must be non-null, since equals is called on it.
     */
    public VMTagItem findItem(String csvTags) {
        if (tags != null) {
            for (VMTagItem item : tags.values()) {
                // Returns the first exact match on title or code, in insertion order.
                if (csvTags.equals(item.title) || csvTags.equals(item.code)) {
                    return item;
                }
            }
        }

        return null;
    }

    public void put(VMTagItem tagItem) {
        tags.put(tagItem.code, tagItem);
    }

    /**
     * Codes only, in map iteration order.
     */
    public JSONArray toJsonArray() {
        JSONArray array = new JSONArray();

        for (VMTagItem item : tags.values()) {
            array.put(item.code);
        }

        return array;
    }

    // PARCELABLE

    public static final Parcelable.Creator<VMTagCollection> CREATOR = new Parcelable.Creator<VMTagCollection>() {
        public VMTagCollection createFromParcel(Parcel parcel) {
            return new VMTagCollection(parcel);
        }

        public VMTagCollection[] newArray(int size) {
            return new VMTagCollection[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the entry count, then each key followed by its item, in the order the Parcel
     * constructor reads them.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(tags.size());

        for (String ref : tags.keySet()) {
            VMTagItem tagItem = tags.get(ref);
            dest.writeString(ref);
            dest.writeParcelable(tagItem, flags);
        }
    }

    public VMTagCollection(final Parcel inputParcel) {
        super();
        int count = inputParcel.readInt();
        for (int i = 0; i < count; i++) {
            String ref = inputParcel.readString();
            VMTagItem tagItem = inputParcel.readParcelable(VMTagItem.class.getClassLoader());
            // Null items are skipped, so the restored map can hold fewer entries than the written
            // count.
            if (tagItem != null) {
                tags.put(ref, tagItem);
            }
        }

        // Same rebuild as refreshOrderedItems, so getItemAt indexes the restored order.
        Object[] orderedItems_ = tags.values().toArray();
        if (orderedItems_.length > 0) {
            orderedItems = Arrays.copyOf(orderedItems_, orderedItems_.length, VMTagItem[].class);
        }
    }

}

/*
 * Holds one titled, positioned group of collectable details and reorders it for display. Items
 * come from a JSON object or array through readCollectables, which keeps only available items, or
 * from a list or a Parcel, and they are stored in the collectables array, which stays null when
 * nothing was accepted. The sort methods chain the protected compareBy helpers: each helper
 * decides only when the value handed in is still 0, so the first helper called is the primary key
 * and later ones break ties. Sorting works in place on the collectables array, so later getters
 * see the new order.
 */
package nl.mirofen.android.lib.models.content.collections;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMCollectableType;

import app.core.AppConfig;
import app.core.CrashlyticsLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class VMCollectableCollection implements Parcelable {

    /**
     * Values for style. The JSON constructor maps "strip" in any case to STRIP and any other given
     * string to LIST; UNDEFINED remains when no style is supplied.
     */
    public static final int COLLECTION_STYLE_LIST = 0;
    public static final int COLLECTION_STYLE_STRIP = 1;
    public static final int COLLECTION_STYLE_UNDEFINED = -1;

    /**
     * Starts as the first position given (constructor argument, or JSON "position" with 0 when
     * absent). The original-position sorts treat values above 0 as fixed slots counted from 1, and
     * 0 as unplaced.
     */
    public int originalPosition;
    public int position;
    public int style = COLLECTION_STYLE_UNDEFINED;
    /**
     * Number of items accepted at load time; sorting never changes it, and the list constructor
     * sets it even for an empty list that leaves collectables null.
     */
    public int collectableCount = 0;
    public String title;
    public VMCollectableDetail[] collectables;

    /**
     * Creates an empty strip-style group; collectables stays null, so hasCollectables returns
     * false.
     */
    public VMCollectableCollection(String title, int position) {
        this.title = title;
        this.position = position;
        this.originalPosition = position;
        this.style = COLLECTION_STYLE_STRIP;

        if (AppConfig.DEBUG) {
            String msg = "[VMCollectableCollection(" + title + "," + position + ")] " + this.toString();
        }
    }

    /**
     * Loads items only; title stays null, positions stay 0 and style stays UNDEFINED.
     */
    public VMCollectableCollection(JSONArray jsonCollectables) {
        if (jsonCollectables != null) {
            readCollectables(jsonCollectables);
        }
    }

    /**
     * An empty list sets the count to 0 but leaves collectables null.
     */
    public VMCollectableCollection(List<VMCollectableDetail> collectables) {
        if (collectables != null) {
            collectableCount = collectables.size();

            if (collectables.size() > 0) {
                Object[] itemArray = collectables.toArray();
                this.collectables = Arrays.copyOf(itemArray, itemArray.length, VMCollectableDetail[].class);
            }
        }
    }

    public static VMCollectableCollection fromList(List<VMCollectableDetail> collectables) {
        VMCollectableCollection coll = null;
        if (collectables != null) {
            coll = new VMCollectableCollection(collectables);
        }

        return coll;
    }

    /**
     * Returns null for a null object or one without a "collectables" key; a key that holds no
     * array still yields a group with no items.
     */
    public static VMCollectableCollection fromJson(JSONObject jsonCollectable) {
        VMCollectableCollection coll = null;
        if ((jsonCollectable != null) && jsonCollectable.has("collectables")) {
            coll = new VMCollectableCollection(jsonCollectable);
        }

        return coll;
    }

    public VMCollectableCollection(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.title = jsonObject.optString("title");
            this.position = jsonObject.optInt("position");
            this.originalPosition = jsonObject.optInt("position", 0);
            String style = jsonObject.optString("style", null);
            if (style != null) {
                if (style.equalsIgnoreCase("strip")) {
                    this.style = COLLECTION_STYLE_STRIP;
                } else {
                    this.style = COLLECTION_STYLE_LIST;
                }
            }
            JSONArray jsonCollectables = jsonObject.optJSONArray("collectables");
            if (jsonCollectables != null) {
                readCollectables(jsonCollectables);
            }

            if (AppConfig.DEBUG) {
                String msg = "[VMCollectableCollection(JSON)] " + this.toString();
            }
        }
    }

    // COMPARATOR

    protected int compareByTitle(final VMCollectableDetail obj1, final VMCollectableDetail obj2, int value) {
        // Tie-breaker on title in String natural order; obj1's title must be non-null whenever
        // both objects are present.
        if (value == 0) {
            if ((obj1 != null) && (obj2 != null)) {
                value = obj1.title.compareTo(obj2.title);
            }
        }
        return value;
    }

    /**
     * Compares absolute offsets from nowSec and returns value unchanged when it is already nonzero
     * or an object is null. With both offsets above 0 the larger sorts first: |A| = 60 against |B|
     * = 300 gives 1, so A goes after B. An offset of exactly 0 sorts ahead of any nonzero one, and
     * two zeros stay tied. Swapping the arguments reverses each rule.
     */
    protected int compareByTimeOffset(final VMCollectableDetail obj1, final VMCollectableDetail obj2, int value, long nowSec) {
        if (value == 0) {
            if ((obj1 != null) && (obj2 != null)) {
                long timeOffsetA = Math.abs(obj1.getTimeOffset(nowSec));
                long timeOffsetB = Math.abs(obj2.getTimeOffset(nowSec));

                if ((timeOffsetA > 0) && (timeOffsetB > 0)) {
                    if (timeOffsetA < timeOffsetB) {
                        value = 1;
                    } else if (timeOffsetA > timeOffsetB) {
                        value = -1;
                    } else {
                        value = 0;
                    }
                } else if ((timeOffsetA > 0) && (timeOffsetB == 0)) {
                    value = 1;
                } else if ((timeOffsetA == 0) && (timeOffsetB > 0)) {
                    value = -1;
                }
            }
        }

        return value;
    }

    /**
     * Called as (obj1, obj2), positions above 0 order descending: 2 against 5 gives 1. If either
     * is 0 or below, the positive one gets 1 and sorts after, and equal values tie.
     */
    protected int compareByOriginalPosition(final VMCollectableDetail obj1, final VMCollectableDetail obj2, int value) {
        if (value == 0) {
            if ((obj1 != null) && (obj2 != null)) {
                int origPosA = obj1.originalPosition;
                int origPosB = obj2.originalPosition;

                if ((origPosA > 0) && (origPosB > 0)) {
                    if (origPosA < origPosB) {
                        value = 1;
                    } else if (origPosA > origPosB) {
                        value = -1;
                    } else {
                        value = 0;
                    }
                } else {
                    if (origPosA == origPosB) {
                        value = 0;
                    } else if (origPosA > 0) {
                        value = 1;
                    } else {
                        value = -1;
                    }
                }
            }
        }

        return value;
    }

    /**
     * Ascending by position, as a difference: 2 against 7 gives -5.
     */
    protected int comparePosition(final VMCollectableDetail obj1, final VMCollectableDetail obj2, int value) {
        if (value == 0) {
            if ((obj1 != null) && (obj2 != null)) {
                value = obj1.position - obj2.position;
            }
        }
        return value;
    }

    protected int compareByCount(final VMCollectableDetail obj1, final VMCollectableDetail obj2, int value) {
        if (value == 0) {
            if ((obj1 != null) && (obj2 != null)) {
                value = obj1.getCount() - obj2.getCount();
            }
        }
        return value;
    }

    /**
     * Returns null for indexes at or past the end; collectables must be non-null and position not
     * negative.
     */
    public VMCollectable getCollectable(int position) {
        if (collectables.length > position) {
            return collectables[position];
        }
        return null;
    }

    public boolean hasCollectables() {
        boolean yesno = false;

        if (collectables != null) {
            yesno = collectables.length > 0;
        }

        return yesno;
    }

    /**
     * Builds each entry with VMCollectableType.createCollectable and keeps only non-null,
     * available ones. An entry with a negative position gets the number of items kept before it,
     * counting from 0: if the first JSON entry is dropped, the second becomes 0. Every kept item
     * must be a VMCollectableDetail, or Arrays.copyOf throws ArrayStoreException. When nothing is
     * kept, the existing collectables array is left as it was.
     */
    protected void readCollectables(JSONArray jsonCollectables) {
        List<VMCollectable> collects = new ArrayList<>();

        collectableCount = 0;
        for (int i = 0; i < jsonCollectables.length(); i++) {
            VMCollectable coll = VMCollectableType.createCollectable(jsonCollectables.optJSONObject(i), null);

            if ((coll != null) && (coll.isAvailable())) {
                if (coll.position < 0) {
                    coll.position = collectableCount;
                }
                collects.add(coll);
                collectableCount = collectableCount + 1;
            }
        }

        if (collects.size() > 0) {
            Object[] itemArray = collects.toArray();
            collectables = Arrays.copyOf(itemArray, itemArray.length, VMCollectableDetail[].class);
        }
    }

    public int getCollectableCount() {
        return collectableCount;
    }

    /**
     * Orders in place by title, then count ascending, then time offset (zero offsets first, then
     * larger absolute offsets first), then position. A null or empty array is only logged as a
     * warning.
     */
    public void sortCollectablesByAlphabet() {
        // sort collectables alphabetically
        if ((collectables != null) && (collectables.length != 0)) {
            // Taking the time once makes every comparison in the sort use the same moment, so
            // offsets cannot drift while Arrays.sort runs.
            final long nowSec = Util.getNowSeconds();

            Arrays.sort(collectables, new Comparator<VMCollectable>() {
                @Override
                public int compare(VMCollectable coll1, VMCollectable coll2) {
                    int value = -1;

                    if ((coll1 instanceof VMCollectableDetail) && (coll2 instanceof VMCollectableDetail)) {
                        VMCollectableDetail obj1 = (VMCollectableDetail) coll1;
                        VMCollectableDetail obj2 = (VMCollectableDetail) coll2;

                        value = compareByTitle(obj1, obj2, 0);
                        value = compareByCount(obj1, obj2, value);
                        value = compareByTimeOffset(obj1, obj2, value, nowSec);
                        value = comparePosition(obj1, obj2, value);
                    }

                    return value;
                }
            });
        } else {
            CrashlyticsLogger.logWarning("VMCollectableCollection", "[sortCollectablesByAlphabet] collectabls is null or 0 length");
        }
    }

    /**
     * Orders in place by originalPosition ascending, with unplaced items (0 or below) after placed
     * ones, then by smaller absolute time offset, with zero offsets last.
     */
    public void sortCollectablesByOriginalPosition() {
        // sort collectables by original position, then by time offset
        if ((collectables != null) && (collectables.length != 0)) {
            final long nowSec = Util.getNowSeconds();

            Arrays.sort(collectables, new Comparator<VMCollectable>() {
                @Override
                public int compare(VMCollectable coll1, VMCollectable coll2) {
                    int value = -1;

                    if ((coll1 instanceof VMCollectableDetail) && (coll2 instanceof VMCollectableDetail)) {
                        VMCollectableDetail obj1 = (VMCollectableDetail) coll1;
                        VMCollectableDetail obj2 = (VMCollectableDetail) coll2;

                        // Swapping the arguments inverts both helpers: originals 2 and 5 now give
                        // -1, so 2 comes first.
                        value = compareByOriginalPosition(obj2, obj1, 0);
                        value = compareByTimeOffset(obj2, obj1, value, nowSec);
                    }

                    return value;
                }
            });
        } else {
            CrashlyticsLogger.logWarning("VMCollectableCollection", "[sortCollectablesByOriginalPosition] collectables is null or 0 length");
        }
    }

    /**
     * Keeps the outer array's order. For each item it sorts only the collectables of its first
     * featured collection, by position and then time offset. Returns the outer array, or null when
     * that array is null or empty. Every element must be non-null.
     */
    public VMCollectableDetail[] sortFeaturedCollectables() {
        // sort featured collectables by current/upcoming
        if ((collectables != null) && (collectables.length != 0)) {
            final long nowSec = Util.getNowSeconds();

            for (int i = 0; i < collectables.length; i++) {
                if ((collectables[i].featuredCollections != null) && (collectables[i].featuredCollections.length > 0)) {
                    if ((collectables[i].featuredCollections[0] != null) && (collectables[i].featuredCollections[0].collectables != null)) {
                        Arrays.sort(collectables[i].featuredCollections[0].collectables, new Comparator<VMCollectable>() {
                            @Override
                            public int compare(VMCollectable coll1, VMCollectable coll2) {
                                int value = -1;

                                if ((coll1 instanceof VMCollectableDetail) && (coll2 instanceof VMCollectableDetail)) {
                                    VMCollectableDetail obj1 = (VMCollectableDetail) coll1;
                                    VMCollectableDetail obj2 = (VMCollectableDetail) coll2;

                                    value = comparePosition(obj1, obj2, 0);
                                    value = compareByTimeOffset(obj1, obj2, value, nowSec);
                                }

                                return value;
                            }
                        });
                    }
                }
            }
            return collectables;
        }
        return null;
    }

    /**
     * Positions still 0 are first set to index + 1 (the item at index 2 gets 3), then the field
     * array is sorted in place by original position.
     */
    public VMCollectableDetail[] sortedCollectablesByOriginalPosition(boolean attemptReorder) {
        if ((collectables != null) && (collectables.length != 0)) {
            // first we need to make sure all items have a position. As long as we didn't filter out any, the original position should
            // be one more than the index because the collectables array is created an filtered based on this same JSON array, the order-
            // and more importantly, the index remains unchanged. Though not necessarily set by server, we can at least try to fill in the
            // position-field ourselves with this:

            for (int i = 0; i < collectables.length; i++) {
                VMCollectableDetail coll = collectables[i];
                if ((coll != null) && (coll.position == 0)) {
                    coll.position = i + 1;
                }
            }


            sortCollectablesByOriginalPosition();

            // Moves unplaced items (originalPosition 0) forward into slots that placed items
            // skipped. Sorted originals [3, 5, 0, 0]: at index 0 the 3 belongs in slot 3, so the
            // first 0 moves to the front, giving [0, 3, 5, 0]. At index 1 the 3 still belongs
            // later, so the other 0 moves up, giving [0, 0, 3, 5]. At index 2 the 3 sits in slot
            // 3. At index 3 no unplaced item is left. The result is a new array, and the field
            // keeps the sorted order.
            if (attemptReorder) {
                List<VMCollectableDetail> items = new ArrayList<>(Arrays.asList(collectables));
                int listSize = items.size();
                // A remove plus an add keeps the size constant, so listSize stays valid.
                for (int i = 0; i < listSize; i++) {
                    VMCollectableDetail coll = items.get(i);
                    if (coll.originalPosition > (i + 1)) {
                        // this item belongs further down, so move the next item without an original position to this index
                        for (int k = i + 1; k < listSize; k++) {
                            VMCollectableDetail coll2 = items.get(k);
                            if (coll2.originalPosition == 0) {
                                items.remove(k);
                                items.add(i, coll2);
                                break;
                            }
                        }
                    }
                }
                return items.toArray(new VMCollectableDetail[items.size()]);
            } else {
                // Returns the field itself, so the caller shares the array that later sorts
                // reorder.
                return collectables;
            }
        } else {
            CrashlyticsLogger.logWarning("VMCollectableCollection", "[sortedCollectablesByOriginalPosition] collectables is null or 0 length");
            return null;
        }
    }

    public String toString() {
        return "[VMCollectableCollection #" + this.position + ", (org#" + originalPosition + "), title=" + title + "collectableCount=" + String.valueOf(collectableCount) + "]";
    }

    // PARCELABLE

    public static final Parcelable.Creator<VMCollectableCollection> CREATOR = new Parcelable.Creator<VMCollectableCollection>() {
        public VMCollectableCollection createFromParcel(Parcel parcel) {
            return new VMCollectableCollection(parcel);
        }

        public VMCollectableCollection[] newArray(int size) {
            return new VMCollectableCollection[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them back; a change on one side
     * needs the same change on the other.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(title);
        dest.writeInt(position);
        dest.writeInt(originalPosition);
        dest.writeInt(collectableCount);
        dest.writeTypedArray(collectables, flags);
    }

    public VMCollectableCollection(final Parcel inputParcel) {
        title = inputParcel.readString();
        position = inputParcel.readInt();
        originalPosition = inputParcel.readInt();
        collectableCount = inputParcel.readInt();
        collectables = inputParcel.createTypedArray(VMCollectableDetail.CREATOR);
    }
}

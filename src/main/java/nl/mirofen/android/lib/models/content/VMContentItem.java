/*
 * Builds a content item from one of two JSON layouts and records in parseState which layout
 * parsed. It also picks a selected broadcast and answers queries about broadcasts, timing,
 * progress and display values. The static factories create an empty item and then parse into it,
 * while readJson re-parses an existing item in place. parseState then gates isAvailable,
 * findBroadcastById, getOldInfoText, isOldItem and toString. When BookmarkCache is enabled, the
 * raw JSON of each successful new-style parse is handed to it.
 */
package nl.mirofen.android.lib.models.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

import app.config2.ConfigStore;
import app.core.AppConfig;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.mirofen.android.lib.models.content.collections.VMMediaCollection;
import nl.mirofen.android.lib.models.content.collections.VMTagCollection;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.models.content.elements.VMEditorialElement;
import nl.mirofen.android.lib.models.content.elements.VMFlexibleEditorialElement;
import nl.mirofen.android.lib.models.content.elements.VMInfoElement;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.android.lib.models.content.elements.VMVideoElement;
import nl.mirofen.android.lib.models.user.VMAccessLevel;

import org.json.JSONArray;
import org.json.JSONObject;

import cache.BookmarkCache;

/**
 * Model for an individual content item.
 */
public class VMContentItem extends VMCollectableDetail {

    /**
     * Written only by the factories, readJson and markOld. The Parcel constructor and
     * copyWithBroadcast leave it at 0, so such items report isAvailable false until one of those
     * writers runs.
     */
    private int parseState = 0;  // 0=unparsed, 1=new, -1=old

    /**
     * Android uses this creator to rebuild items from a Parcel through the Parcel constructor, and
     * to size arrays for lists of items.
     */
    public static final Parcelable.Creator<VMContentItem> CREATOR = new Parcelable.Creator<VMContentItem>() {

        @Override
        public VMContentItem createFromParcel(Parcel in) {
            return new VMContentItem(in);
        }

        @Override
        public VMContentItem[] newArray(int size) {
            return new VMContentItem[size];
        }
    };

    // OLD style keys
    public static final String OLD_TITLE = "t";
    /**
     * Old-style keys serve parseOldJson, which reads title by OLD_TITLE but reads the flag bits as
     * the literal "fl".
     */
    public static final String OLD_FLAGS = "fl";
    public static final String OLD_CAPTION = "cap";
    public static final String OLD_DESCRIPTION = "descr";

    // NEW style keys
    public static final String CONTENT_ITEM_TITLE = "title";
    /**
     * New-style keys serve parseNewJson; "id", "flexible_elements", "top_series_id" and
     * "related_collectable_collections" are read there as literals instead.
     */
    public static final String CONTENT_ITEM_SUBTITLE = "subtitle";
    public static final String CONTENT_ITEM_DESCRIPTION = "description";
    public static final String CONTENT_ITEM_BROADCASTS = "broadcasts";
    public static final String CONTENT_ITEM_POSITION = "position";
    public static final String CONTENT_ITEM_ORIGINAL_POSITION = "original_position";
    public static final String CONTENT_ITEM_EDITORIALS = "editorial_items";
    public static final String CONTENT_ITEM_TAG_CODES = "tag_codes";
    public static final String CONTENT_ITEM_TAGS = "tags";
    public static final String CONTENT_ITEM_BROADCAST_CHANNELIDS = "broadcast_channel_ids";
    public static final String CONTENT_ITEM_TRIVIAS = "trivias"; // Array of VMEditorialElement objects
    public static final String CONTENT_ITEM_REVIEW = "review";
    public static final String CONTENT_ITEM_SUBGENRE = "subgenre";
    public static final String CONTENT_ITEM_TIP_TEXT = "tiptext";
    public static final String CONTENT_ITEM_INFO = "info";
    public static final String CONTENT_ITEM_IMAGE = "image";
    public static final String CONTENT_ITEM_MEDIA = "media";
    public static final String CONTENT_ITEM_VIDEOS = "videos";  // Collection of VMVideoElements
    public static final String CONTENT_ITEM_VIDEO_PLATFORM_CODES = "video_platform_codes";
    public static final String CONTENT_ITEM_SELECTED_VIDEO_PLATFORM_CODE = "selected_platform";
    public static final String CONTENT_ITEM_SELECTED_BROADCAST_ID = "selected_broadcast_id";
    public static final String CONTENT_ITEM_SETTINGS = "settings";
    public static final String CONTENT_ITEM_SERIES = "series";
    public static final String CONTENT_ITEM_RELATED_EDITORIAL_KEY = "related_editorial_id";
    public static final String CONTENT_ITEM_RELATED_EDITORIAL_ACL = "related_editorial_access_level";

    /**
     * Parse a new style JSON content item
     */
    public static VMContentItem createFromJson(JSONObject json) {
        VMContentItem item;
        item = new VMContentItem();
        // Returns null, not an unparsed item, when json is null or lacks "id" or "title";
        // createFromOldJson behaves differently and returns an unparsed item.
        if (!item.parseNewJson(json)) return null;
        // Only successful parses reach the cache, and the whole JSON object is stored; readJson
        // instead uses put keyed by the qualified id.
        if (BookmarkCache.isEnabled()) {
            BookmarkCache.getInstance().store(json);
        }
        // Set after parsing, so during parseNewJson the state is still 0 and findBroadcastById
        // takes its matching branch.
        item.parseState = 1;
        return item;
    }

    /**
     * Parse an old style JSON content item
     */
    public static VMContentItem createFromOldJson(JSONObject json) {
        VMContentItem item;
        item = new VMContentItem();
        // A failed old parse still returns an object, and its state 0 makes isAvailable false so
        // callers can drop it.
        if (!item.parseOldJson(json)) {
            // Could not parse, leave in 'unparsed' state
            item.parseState = 0;
            boolean debug = AppConfig.DEBUG;
            return item;
        }
        item.parseState = -1;
        return item;
    }

    /**
     * Constructs an empty item
     */
    public VMContentItem() {
        super();
        // Only this constructor sets defaultAccessLevel; the Parcel constructor leaves it to the
        // superclass.
        defaultAccessLevel = AppConfig.accessLevels.defaultLevel;
    }

    /** Constructor for Parcelable usage */
    public VMContentItem(Parcel p) {
        // parseState is private to this class and is not read here, so a rebuilt item starts in
        // state 0.
        super(p);
    }

    /**
     * Parse JSON from serialized new style JSON
     */
    private boolean parseNewJson(JSONObject json) {
        VMBroadcastElement broadcast;
        JSONArray array;
        JSONObject obj;
        ArrayList<VMEditorialElement> editorialArray;
        ArrayList<String> stringArray;
        ArrayList<VMBroadcastElement> broadcastArray;
        ArrayList<VMCollectableCollection> collectionArray;
        Object[] os;
        VMEditorialElement element;
        VMCollectableCollection collection;
        String str;
        int i;
        int l;
        long now;
        long start;
        // A null object, a missing "id" or a missing "title" makes the parse fail; optString with
        // a null fallback is what lets these checks detect absence.
        if (json == null) return false;
        // Mandatory fields
        str = json.optString("id", null);
        if (str == null) return false;
        key = new VMCollectableKey(str, null);
        title = json.optString(CONTENT_ITEM_TITLE, null);
        // On this early return key has already been replaced, so a failed readJson leaves a partly
        // updated item marked unparsed.
        if (title == null) return false;
        subtitle = json.optString(CONTENT_ITEM_SUBTITLE, null);
        position = json.optInt(CONTENT_ITEM_POSITION, 0);
        // Falls back to the parsed position, which itself defaults to 0. For example,
        // {"position":3} without original_position gives originalPosition 3.
        originalPosition = json.optInt(CONTENT_ITEM_ORIGINAL_POSITION, position);
        source = json.optString(CONTENT_ITEM_SUBGENRE, null);
        // optString without a fallback returns an empty string for a missing key, so text becomes
        // "" rather than null; the same holds at the top_series_id, related editorial id and
        // access level reads.
        text = json.optString(CONTENT_ITEM_TIP_TEXT);
        // Optional fields
        description = VMEditorialElement.fromJson(json.optJSONObject(CONTENT_ITEM_DESCRIPTION));

        flexibleElements = VMFlexibleEditorialElement.fromJsonArray(this, json.optJSONArray("flexible_elements"));

        // primaryElement is always assigned, built from the review object or from null when
        // "review" is absent.
        primaryElement = new VMEditorialElement(json.optJSONObject(CONTENT_ITEM_REVIEW));
        infoElement = VMInfoElement.fromJson(json, this);
        ownKey = VMCollectableKey.fromString(json.optString("top_series_id"));
        // Only trivia elements with text or a rating are kept. When the array is missing or yields
        // nothing, editorialElements keeps whatever value it already had.
        array = json.optJSONArray(CONTENT_ITEM_TRIVIAS);
        if (array != null && array.length() > 0) {
            editorialArray = new ArrayList<>();
            for (i = 0; i < array.length(); i++) {
                element = new VMEditorialElement(array.optJSONObject(i));
                if (element.hasTextOrRating()) editorialArray.add(element);
            }
            if (editorialArray.size() > 0) {
                // Arrays.copyOf with a class argument turns the untyped Object[] from toArray into
                // a typed array of the same length.
                os = editorialArray.toArray();
                editorialElements = Arrays.copyOf(os, os.length, VMEditorialElement[].class);
            }
        }
        // Non-empty tag codes become flags, which getGenreCode later scans for a "g" prefix.
        array = json.optJSONArray(CONTENT_ITEM_TAG_CODES);
        if (array != null && array.length() > 0) {
            stringArray = new ArrayList<>();
            for (i = 0, l = array.length(); i < l; i++) {
                str = array.optString(i);
                if (str != null && !str.isEmpty()) stringArray.add(str);
            }
            if (stringArray.size() > 0) {
                os = stringArray.toArray();
                flags = Arrays.copyOf(os, os.length, String[].class);
            }
        }
        // Non-empty channel ids are stored in relatedIds.
        array = json.optJSONArray(CONTENT_ITEM_BROADCAST_CHANNELIDS);
        if (array != null && array.length() > 0) {
            stringArray = new ArrayList<>();
            for (i = 0, l = array.length(); i < l; i++) {
                str = array.optString(i);
                if (str != null && !str.isEmpty()) stringArray.add(str);
            }
            if (stringArray.size() > 0) {
                os = stringArray.toArray();
                relatedIds = Arrays.copyOf(os, os.length, String[].class);
            }
        }
        // Non-empty platform codes are passed through VMVideoElement.filterPlatformCodes before
        // landing in tags.
        array = json.optJSONArray(CONTENT_ITEM_VIDEO_PLATFORM_CODES);
        if (array != null && array.length() > 0) {

            stringArray = new ArrayList<>();
            for (i = 0, l = array.length(); i < l; i++) {
                str = array.optString(i);
                if (str != null && !str.isEmpty()) stringArray.add(str);
            }

            if (stringArray.size() > 0) {
                os = stringArray.toArray();
                tags = VMVideoElement.filterPlatformCodes(Arrays.copyOf(os, os.length, String[].class));
            }
        }
        settings = ConfigStore.fromJsonArray(json.optJSONArray(CONTENT_ITEM_SETTINGS));
        mediaElement = VMMediaElement.fromVideoFields(this, json.optJSONObject(CONTENT_ITEM_IMAGE));
        mediaCollection = VMMediaCollection.create(this, json.optJSONArray(CONTENT_ITEM_MEDIA));
        // Entries that are not objects are skipped, and only broadcasts passing hasValidKey are
        // stored. findBroadcastById relies on this because it reads each element's key without a
        // null check.
        array = json.optJSONArray(CONTENT_ITEM_BROADCASTS);
        if (array != null && array.length() > 0) {
            i = array.length();
            broadcastArray = new ArrayList<>();
            for (int i1 = 0; i1 < i; i1++) {
                obj = array.optJSONObject(i1);
                if (obj != null) {
                    broadcast = VMBroadcastElement.fromJson(obj, this);
                    if (broadcast.hasValidKey()) broadcastArray.add(broadcast);
                }
            }
            if (broadcastArray.size() > 0) {
                os = broadcastArray.toArray();
                broadcasts = Arrays.copyOf(os, os.length, VMBroadcastElement[].class);
            }
        }
        // The embedded series is parsed with position 1.
        series = VMSeriesItem.fromJsonWithPosition(json.optJSONObject(CONTENT_ITEM_SERIES),1);
        this.collection = VMCollectableCollection.fromJson(json.optJSONObject(CONTENT_ITEM_EDITORIALS));
        contentKey = VMCollectableKey.create(json.optString(CONTENT_ITEM_RELATED_EDITORIAL_KEY),null);
        str = json.optString(CONTENT_ITEM_RELATED_EDITORIAL_ACL);
        // Because optString without a fallback returns "" for a missing key, this check always
        // passes and fromCode receives "" when the key is absent.
        if (str != null) {
            accessLevel = VMAccessLevel.fromCode(str);
        }
        // Related collections are kept only when they parse and contain collectables.
        array = json.optJSONArray("related_collectable_collections");
        if (array != null && array.length() > 0) {
            collectionArray = new ArrayList<>();
            for (i = 0; i < array.length(); i++) {
                collection = VMCollectableCollection.fromJson(array.optJSONObject(i));
                if (collection != null && collection.hasCollectables()) {
                    collectionArray.add(collection);
                }
            }
            if (collectionArray.size() > 0) {
                os = collectionArray.toArray();
                collections = Arrays.copyOf(os, os.length, VMCollectableCollection[].class);
            }
        }
        // Find the correct broadcast: if any
        if (broadcasts != null) {
            // Times are compared in epoch seconds, the unit the period start and end values are
            // compared against here.
            now = System.currentTimeMillis() / 1000L;
            str = json.optString(CONTENT_ITEM_SELECTED_BROADCAST_ID, null);
            if (str == null) {
                if (broadcasts.length != 0) {
                    // Find the matching broadcast: the one that includes "now", otherwise the first in the future.
                    for (i = 0, l = broadcasts.length; i < l; i++) {
                        if (broadcasts[i] != null && broadcasts[i].period != null) {
                            start = broadcasts[i].period.start;
                            if (start < now && broadcasts[i].period.end > now) {
                                selectedBroadcast = broadcasts[i];
                                break;
                            }
                            if (start > now) {
                                selectedBroadcast = broadcasts[i];
                                break;
                            }
                        }
                    }
                }
            } else {
                // parseState still holds its previous value here. An item previously marked old
                // therefore gets the single-broadcast rule of findBroadcastById instead of id
                // matching, and the result may be null.
                selectedBroadcast = findBroadcastById(str);
            }
        }
        // url holds the selected platform code, or null when none is given.
        url = json.optString(CONTENT_ITEM_SELECTED_VIDEO_PLATFORM_CODE, null);
        array = json.optJSONArray(CONTENT_ITEM_VIDEOS);
        if (array != null && array.length() > 0) {
            VMVideoElement videoElement;
            ArrayList<VMVideoElement> videoArray = new ArrayList<>();
            for (i = 0; i < array.length(); i++) {
                videoElement = VMVideoElement.fromJson(array.optJSONObject(i), this);
                // Only non-null, available videos are kept, and they are stored after ordering by
                // platform.
                if (videoElement != null && videoElement.isAvailable()) videoArray.add(videoElement);
            }
            if (videoArray.size() > 0) {
                os = videoArray.toArray();
                videoElements = VMVideoElement.orderByPlatform(Arrays.copyOf(os, os.length, VMVideoElement[].class));
            }
        } else videoElements = null;
        return true;
    }

    /**
     * Parse JSON from old JSON request
     */
    private boolean parseOldJson(JSONObject json) {
        // The id is read before any other field. The title is checked only after key, description
        // and primaryElement have been assigned.
        String id = json.optString("id", null);
        if (id == null) return false;
        key = new VMCollectableKey(id, null);
        title = json.optString(OLD_TITLE, null);
        description = VMEditorialElement.createEmpty(json);
        primaryElement = VMEditorialElement.createEmpty(json);
        // "rt" becomes the primary element's rating, and -1 stands for no rating.
        primaryElement.rating = json.optInt("rt", -1);
        if (title == null) return false;
        mediaElement = new VMMediaElement();
        mediaElement.imageUri = json.optString("im");
        infoElement = VMInfoElement.fromContentItemJson(json, this);
        subtitle = json.optString(OLD_CAPTION);
        // Old items always get exactly one broadcast slot, filled from the same JSON object and
        // immediately selected.
        broadcasts = new VMBroadcastElement[1];
        broadcasts[0] = VMBroadcastElement.fromJsonNullable(json, this);
        selectedBroadcast = broadcasts[0];
        // The integer at "fl", default 0, is turned into tag codes so old and new items share the
        // flags format.
        flags = VMTagCollection.codesFromFlags(json.optInt("fl", 0));
        return true;
    }

    @Override
    public String getDisplayName() {
        // The production year wins when present and non-empty. Otherwise a parent that is a
        // VMCollectableDetail supplies the name, and without either the result is null.
        if (infoElement != null && infoElement.productionYear != null && !infoElement.productionYear.isEmpty())
            return infoElement.productionYear;
        if (parentDetail instanceof VMCollectableDetail)
            return parentDetail.getDisplayName();
        return null;
    }

    /**
     * Return the info text for old style data or null
     */
    public String getOldInfoText() {
        // Only old-style items answer, with the primary genre name of their info element.
        if (parseState == -1 && infoElement != null) {
            return infoElement.getPrimaryGenreName();
        }
        return null;
    }

    /**
     * Return genre code or null if none available
     */
    public String getGenreCode() {
        if (flags != null) {
            // Returns the first flag starting with "g"; for example, flags ["new","g12","g4"] give
            // "g12".
            for (int i = 0, l = flags.length; i < l; i++) {
                if (flags[i].startsWith("g")) return flags[i];
            }
        }
        return null;
    }

    @Override
    public boolean isAvailable() {
        // Beyond the superclass check, a non-empty title and a parse state other than unparsed are
        // required.
        return super.isAvailable() && title != null && !title.isEmpty() && parseState != 0;
    }

    /**
     * Make a copy with a selected broadcast
     */
    public VMContentItem copyWithBroadcast(VMBroadcastElement broadcast) {
        // The copy shares every referenced object with this item rather than duplicating it.
        // Fields not assigned below, such as position, originalPosition, settings,
        // flexibleElements and parseState, keep the values a new item starts with.
        VMContentItem copy = new VMContentItem();
        copy.key = key;
        copy.title = title;
        copy.subtitle = subtitle;
        copy.description = description;
        copy.infoElement = infoElement;
        copy.mediaElement = mediaElement;
        copy.mediaCollection = mediaCollection;
        copy.text = text;
        copy.contentKey = contentKey;
        copy.accessLevel = accessLevel;
        copy.series = series;
        copy.primaryElement = primaryElement;
        copy.editorialElements = editorialElements;
        copy.collection = collection;
        copy.collections = collections;
        copy.parentDetail = parentDetail;
        copy.relatedIds = relatedIds;
        copy.tags = tags;
        copy.collectableCount = collectableCount;
        copy.seriesItem = seriesItem;
        copy.defaultCollection = defaultCollection;
        copy.featuredCollections = featuredCollections;
        copy.videoElements = videoElements;
        copy.video = video;
        copy.url = url;
        copy.code  = code;
        copy.flags  = flags;
        copy.source = source;
        copy.topics = topics;
        copy.ownKey = ownKey;

        // The copy's broadcast list holds only the given broadcast, which is also its selection,
        // so later lookups on the copy see just that one.
        copy.broadcasts = new VMBroadcastElement[1];
        copy.broadcasts[0] = broadcast;
        copy.selectedBroadcast = broadcast;
        return copy;
    }

    /**
     * Find a broadcast by its id string
     */
    public VMBroadcastElement findBroadcastById(String id) {
        // A null id never matches anything.
        if (id == null) return null;
        if (broadcasts != null) {
            // Old style items: use the only broadcast there is
            if (parseState == -1) {
                // For old items the id is ignored: the single broadcast is returned when there is
                // exactly one, otherwise null.
                if (broadcasts.length == 1) return broadcasts[0];
                else return null;
            }
            // Select correct broadcast by matching
            for (VMBroadcastElement broadcast : broadcasts) {
                if (broadcast.key.hasIdentifier(id)) {
                    return broadcast;
                }
            }
        }
        return null;
    }

    /**
     * Find the broadcast running at a certain time, otherwise the first one after it
     */
    public VMBroadcastElement findBroadcastAt(long when) {
        // Uses the same rule as the selection during parsing, but for any time. With when=1000 and
        // periods [1200-1300, 900-1100], the upcoming 1200 broadcast is returned because it comes
        // first. Null entries and entries without a period are skipped.
        if (broadcasts == null || broadcasts.length == 0) return null;
        for (int i = 0; i < broadcasts.length; i++) {
            if (broadcasts[i] == null || broadcasts[i].period == null) continue;
            if (broadcasts[i].period.start < when && broadcasts[i].period.end > when) return broadcasts[i];
            if (broadcasts[i].period.start > when) return broadcasts[i];
        }
        return null;
    }

    /**
     * Check if loaded item is old style or not
     */
    public boolean isOldItem() {
        return parseState == -1;
    }

    /**
     * Parse serialized data structure.
     */
    @Override
    public void readJson(JSONObject json) {
        // A null object is ignored. A failed parse marks the item unparsed and skips caching, and
        // fields assigned before the failure stay set.
        if (json != null) {
            if (!parseNewJson(json)) {
                parseState = 0;
                return;
            }
            parseState = 1;
            // The JSON is cached unless this is a series item whose JSON lacks the "series" key,
            // and it is stored under the item key's qualified id.
            if (!isSeriesItem() || json.has(CONTENT_ITEM_SERIES)) {
                if (BookmarkCache.isEnabled()) {
                    BookmarkCache.getInstance().put(key.qualifiedId, json);
                }
            }
        }
    }

    /**
     * Get text to display
     */
    public String getSelectedBroadcastLabel(boolean id) {
        if (selectedBroadcast != null) {
            // true returns the key's identifier and false returns its qualified id. The result is
            // null when nothing is selected.
            if (id) return selectedBroadcast.key.identifier;
            else return selectedBroadcast.key.qualifiedId;
        }
        return null;
    }

    /**
     * Mark this item as an old style item.
     */
    public void markOld() {
        // Only the state changes, with no re-parse. This switches findBroadcastById to the
        // single-broadcast rule and makes getOldInfoText and isOldItem treat the item as old.
        parseState = -1;
    }

    @Override
    public String toString() {
        if (parseState == 0) {
            return "[VMContentItem (unparsed)]";
        }
        // Parsed items show their style, key, title and subtitle; unparsed items show only a
        // marker.
        return "[VMContentItem " + (parseState == -1 ? "(old)" : "(new)") + "id=" + key.toString() + ",title=" + title + ",subtitle=" + subtitle + "]";
    }

    @Override
    public long getTimeOffset(long now) {
        // Starts from the distance between now and Long.MAX_VALUE, so an item with no usable start
        // times returns that value, for example Long.MAX_VALUE - 1000 when now is 1000.
        long offset = Math.abs(now - Long.MAX_VALUE);
        long dfsf;
        // The selected broadcast is used alone when it has a period; otherwise the nearest start
        // among all broadcasts counts. A distance of 0, a start exactly at now, is never taken.
        if (selectedBroadcast != null && selectedBroadcast.period != null) {
            dfsf = Math.abs(now - selectedBroadcast.period.start);
            if (dfsf > 0 && dfsf < offset) {
                offset = dfsf;
            }
        } else if (broadcasts != null && broadcasts.length > 0) {
            for (VMBroadcastElement broadcast : broadcasts) {
                if (broadcast == null || broadcast.period == null) continue;
                dfsf = Math.abs(now - broadcast.period.start);
                if (dfsf > 0 && dfsf < offset) {
                    offset = dfsf;
                }
            }
        }
        // Video availability is checked in the same way, so the result is the smallest non-zero
        // distance found. With now=1000, a selected broadcast start of 400 and a video start of
        // 1300, the offset goes to 600 and then 300, and 300 is returned.
        if (video != null && video.availabilityPeriod != null) {
            dfsf = Math.abs(now - video.availabilityPeriod.start);
            if (dfsf > 0 && dfsf < offset) {
                offset = dfsf;
            }
        } else {
            if (videoElements != null && videoElements.length > 0) {
                for (VMVideoElement ve : videoElements) {
                    if (ve != null && ve.availabilityPeriod != null) {
                        dfsf = Math.abs(now - ve.availabilityPeriod.start);
                        if (dfsf > 0 && dfsf < offset) {
                            offset = dfsf;
                        }
                    }
                }
            }
        }
        return offset;
    }

    @Override
    public int getCount() {
        String display = getDisplayName();
        // The display name is read as a number, e.g. production year "1999" gives 1999. A
        // non-numeric name, such as a parent person's name, gives 0.
        try {
            return (display!=null ? Integer.valueOf(display) : 0);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String  getSelectedBroadcastTitle() {
        // Returns the selected broadcast's identifier through the id branch of
        // getSelectedBroadcastLabel, or null when nothing is selected.
        return getSelectedBroadcastLabel(true);
    }

    public VMBroadcastElement getSelectedBroadcast() {
        return selectedBroadcast;
    }

    /**
     * The selected broadcast has progress while it is on air: getProgress gives the part that has
     * run, in percent.
     */
    public boolean hasProgress() {
        // The duration > 0 check keeps getProgress from dividing by zero, so callers should
        // confirm hasProgress before calling getProgress.
        long now = System.currentTimeMillis() / 1000;
        return selectedBroadcast != null && selectedBroadcast.period != null
                && selectedBroadcast.period.getDuration() > 0 && selectedBroadcast.period.contains(now);
    }

    public float getProgress() {
        // Dereferences selectedBroadcast and its period without checks. If offsetOf yields 50 for
        // a 200-second period, the result is 25.
        VMPeriod period = selectedBroadcast.period;
        return 100f * period.offsetOf(System.currentTimeMillis() / 1000) / period.getDuration();
    }

    public VMBroadcastElement resolveBroadcast(long now) {
        // An explicit selection wins; otherwise the broadcast running at now, or the first one
        // after it, is returned.
        return (selectedBroadcast != null ? selectedBroadcast : findBroadcastAt(now));
    }

    public boolean hasReadyEditorial() {
        // True only when a description exists and has text.
        return description != null && description.hasText();
    }

    /**
     * getSelectedBroadcastStart
     */
    public long getSelectedBroadcastStart() {
        if (selectedBroadcast != null && selectedBroadcast.period != null) {
            return selectedBroadcast.period.start;
        }
        // 0 signals that no broadcast with a period is selected.
        return 0;
    }

    public int getInfoPosition() {
        // Returns the info element's duration, or -1 when there is no info element.
        if (infoElement!=null) {
            return infoElement.duration;
        }
        return -1;
    }

}

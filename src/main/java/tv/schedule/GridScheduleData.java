/*
 * Holds one schedule entry for a TV grid: identity, title, start and end times, flags, channel and
 * display extras. Entries are built either from a content item's selected broadcast element or
 * from a compact JSON object with short keys. Helpers derive duration, elapsed offset and airing
 * state from startTime and endTime, which are used as seconds since getDurationMinutes divides by
 * 60. Fields are public and mutable, so callers fill the display extras after construction.
 */
package tv.schedule;

import android.graphics.Bitmap;

import nl.mirofen.android.lib.models.content.VMCollectableKey;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;

import org.json.JSONObject;

// Schedule entry, built from a VMContentItem or from JSON.
public class GridScheduleData {
    public String id = null;
    public String title = null;
    public long startTime = 0;
    public long endTime = 0;
    public int flags = 0;
    public String channelId = null;
    public String label = null;
    public String bookmarkId = null;
    public String bookmarkTitle = null;
    public String imageUrl = null;
    public VMBroadcastElement element = null;
    public String genre = null;
    public String category = null;
    public String summary = null;
    public String secondaryGenre = null;
    public String[] tags = null;
    public int duration = 0;
    /**
     * Boxed so null means the item reported no progress, unlike the zero defaults of the primitive
     * fields.
     */
    public Integer progress = null;
    public Bitmap thumbnail = null;
    public Bitmap icon = null;
    public boolean hasReplay = false;
    public boolean isReminderSet = false;
    public boolean isHighlighted = false;
    public String tlsId = null;

    public GridScheduleData() {
        element = null;
    }

    public GridScheduleData(String id, String title) {
        this.id = id;
        this.title = title;
        element = null;
    }

    /**
     * The id and times come from the broadcast element, not the item; the element must be
     * non-null, since its key is read first.
     */
    public GridScheduleData(VMContentItem item, VMBroadcastElement element) {
        this.element = element;
        this.id = element.key.getQualifiedId();

        this.title = item.title;
        // duration is taken from the item's info position, not from endTime minus startTime as
        // computed by getDuration.
        this.duration = item.getInfoPosition();
        VMCollectableKey collectableKey = item.ownKey;
        this.tlsId = (collectableKey != null)?(collectableKey.getQualifiedId()):null;

        this.startTime = element.getStart();
        this.endTime = element.getEnd();
        this.channelId = element.channelId;
        this.flags = element.flags;
    }

    public static GridScheduleData fromContentItem(VMContentItem item) {
        // With no selected broadcast there is nothing to place in the grid, so null is returned
        // instead of an entry.
        VMBroadcastElement element = item.getSelectedBroadcast();

        if (element != null) {
            GridScheduleData e = new GridScheduleData(item, element);

            if (item.hasProgress()) {
                e.progress = (int) item.getProgress();
            }

            e.tags = item.tags;

            return e;
        } else {
            return null;
        }
    }

    public static GridScheduleData fromJson(JSONObject json) {
        if (json != null) {
            String id = json.optString("id");
            String title = json.optString("t");

            if (id != null && title != null) {
                // org.json's optString returns an empty string for a missing key, and optLong or
                // optInt return 0, so absent fields become "" or 0 rather than null.
                GridScheduleData e = new GridScheduleData(id, json.optString("t"));

                e.startTime = json.optLong("st");
                e.endTime = json.optLong("et");
                e.flags = json.optInt("fl");
                e.channelId = json.optString("chid");
                e.bookmarkId = json.optString("bmk");
                e.bookmarkTitle = json.optString("bmt");
                e.imageUrl = json.optString("im");
                e.tlsId = json.optString("tlsid");

                return e;
            }
        }

        return null;
    }

    public VMContentItem getContentItem() {
        if (element == null)
            return null;

        return element.getItem();
    }

    public int getDuration() {
        // The long difference is cast to int, so it holds only for spans within the int range.
        return (int) (endTime - startTime);
    }

    public int getDurationMinutes() {
        int duration = getDuration();

        // For example 3600 gives 60 minutes, and 59 or any negative span gives 0.
        if (duration > 59) {
            return duration / 60;
        } else {
            return 0;
        }
    }

    public int getOffsetSince(long offset) {
        // Seconds elapsed since the start, clamped so a time before the start gives 0; for example
        // start 1000 and offset 1300 give 300.
        int positionOffset = (int) (offset - startTime);

        if (positionOffset > 0) {
            return positionOffset;
        } else {
            return 0;
        }
    }

    public String getDurationLabel() {
        return " | " + getDurationMinutes() + "m";
    }

    public boolean endsBefore(long time) {
        // Strict comparison: an entry ending exactly at time does not count as ended.
        return endTime < time;
    }

    public boolean isAiring(long now) {
        // Half-open interval: airing at startTime itself but no longer at endTime.
        return (startTime <= now && endTime > now);
    }

    public boolean hasFlag(int flag) {
        // flag is a bit index, not a mask: hasFlag(3) tests bit value 8 in flags.
        int value = 1 << flag;

        return ((this.flags & value) == value);
    }

    @Override
    public String toString() {
        return "[GridScheduleData id=" + id + ",title=" + title + ",st=" + startTime + ",et=" + endTime + ",chid=" + channelId + ",genre=" + genre + ",gen2=" + secondaryGenre + "]";
    }
}

/*
 * Holds the shared state of content items built from JSON, and classifies an item by the string
 * prefix of its key's qualifiedId. getSubtype, getCategory and the isX checks each return null or
 * false when the key or its qualifiedId is null. The two comparators order mixed lists: one by
 * title, with details last, and one by position. Subclasses supply JSON parsing, availability and
 * toString.
 */
package nl.mirofen.android.lib.models.content;

import android.os.Parcelable;

import java.util.Comparator;

import org.json.JSONObject;

public abstract class VMCollectable implements Parcelable {
    public static final String COLLECTABLE_ID = "id";
    public static final String COLLECTABLE_ORIGINAL_POSITION = "original_position";
    public static final String COLLECTABLE_POSITION = "position";
    public static final String COLLECTABLE_TOP_SERIES_ID = "top_series_id";
    /**
     * All type checks below read key.qualifiedId, so an item without a key has no subtype or
     * category and fails every isX check.
     */
    public VMCollectableKey key;
    public int position;
    public int originalPosition;
    public String text;
    /**
     * Stays 0 unless a subclass or caller sets it.
     */
    public int topSeriesId = 0;

    /**
     * Each call returns a new comparator instance.
     */
    public static Comparator<VMCollectable> detailComparator() {
        return new Comparator<VMCollectable>() {
            @Override
            public int compare(VMCollectable lhs, VMCollectable rhs) {
                // Non-details compare equal among themselves and sort before details, so a stable
                // sort leaves them in their current relative order.
                if (lhs instanceof VMCollectableDetail && rhs instanceof VMCollectableDetail) {
                    // Two details are ordered by their title's natural String order, which throws
                    // if the left title is null.
                    return ((VMCollectableDetail) lhs).title.compareTo(((VMCollectableDetail) rhs).title);
                } else {
                    // A detail against a non-detail gives 1 - 0 = 1, so the detail goes after it;
                    // the reverse gives -1.
                    return (lhs instanceof VMCollectableDetail ? 1 : 0) - (rhs instanceof VMCollectableDetail ? 1 : 0);
                }
            }
        };
    }

    public static Comparator<VMCollectable> positionComparator() {
        return new Comparator<VMCollectable>() {
            @Override
            public int compare(VMCollectable lhs, VMCollectable rhs) {
                // Gives an ascending order by position, e.g. positions 2 and 5 give -3, so 2 sorts
                // first.
                return lhs.position - rhs.position;
            }
        };
    }

    /**
     * Subclasses fill their fields from the given JSON object.
     */
    public abstract void readJson(JSONObject o);

    /**
     * Tests prefixes in order and returns the first match, e.g. "nl.v-m.sdb.episode.42" gives
     * "episode". An id that matches no prefix gives null.
     */
    public String getSubtype() {
        if (key != null && key.qualifiedId != null) {
            if (key.qualifiedId.startsWith("nl.v-m.editorial.article")) {
                return "article";
            }
            if (key.qualifiedId.startsWith("nl.v-m.editorial.gallery-article")) {
                return "gallery-article";
            }
            if (key.qualifiedId.startsWith("nl.v-m.editorial.video-article")) {
                return "video-article";
            }
            if (key.qualifiedId.startsWith("nl.v-m.editorial.text-poll")) {
                return "text_poll";
            }
            if (key.qualifiedId.startsWith("nl.v-m.editorial.giveaway")) {
                return "giveaway";
            }
            if (key.qualifiedId.startsWith("nl.v-m.sdb.series")) {
                return "series";
            }
            if (key.qualifiedId.startsWith("nl.v-m.sdb.season")) {
                return "season";
            }
            if (key.qualifiedId.startsWith("nl.v-m.search-item")) {
                return "search";
            }
            if (key.qualifiedId.startsWith("nl.v-m.sdb.production")) {
                return "production";
            }
            if (key.qualifiedId.startsWith("nl.v-m.editorial.series")) {
                return "editorial_series";
            }
            if (key.qualifiedId.startsWith("nl.v-m.fdb.movie")) {
                return "movie";
            }
            if (key.qualifiedId.startsWith("nl.v-m.sdb.episode")) {
                return "episode";
            }
            if (key.qualifiedId.startsWith("nl.v-m.epg.pg")) {
                return "program";
            }
            if (key.qualifiedId.startsWith("nl.v-m.person")) {
                return "person";
            }
            if (key.qualifiedId.startsWith("nl.v-m.sdb.production")) {
                return "production";
            }
            if (key.qualifiedId.startsWith("nl.v-m.tag.attr")) {
                return "attribute";
            }
            if (key.qualifiedId.startsWith("nl.v-m.tag.genre")) {
                return "genre";
            }
            if (key.qualifiedId.startsWith("nl.v-m.tag.special")) {
                return "special";
            }
            if (key.qualifiedId.startsWith("nl.v-m.tag.nicam")) {
                return "nicam";
            }
        }

        return null;
    }

    /**
     * Tests groups in order, so any id starting with "nl.v-m.editorial." returns "editorial"
     * before the later groups are checked. Channel ids match no group and give null.
     */
    public String getCategory() {
        if (key != null && key.qualifiedId != null) {
            if (key.qualifiedId.startsWith("nl.v-m.editorial.")) {
                return "editorial";
            }
            if (key.qualifiedId.startsWith("nl.v-m.fdb.movie") || key.qualifiedId.startsWith("nl.v-m.epg.pg") || key.qualifiedId.startsWith("nl.v-m.sdb.episode")) {
                return "content";
            }
            if (key.qualifiedId.startsWith("nl.v-m.sdb.series") || key
                    .qualifiedId.startsWith("nl.v-m.sdb.season") || key.qualifiedId.startsWith("nl.v-m.sdb.production") || key
                    .qualifiedId.startsWith("nl.v-m.editorial.series")) {
                return "series";
            }
            if (key.qualifiedId.startsWith("nl.v-m.search-item")) {
                return "search";
            }
            if (key.qualifiedId.startsWith("nl.v-m.person")) {
                return "person";
            }
            // Any id starting with "nl.v-m.tag" is enough to give "tag".
            if (key.qualifiedId.startsWith("nl.v-m.tag") || key.qualifiedId.startsWith("nl.v-m.tag.attr") || key.qualifiedId
                    .startsWith("nl.v-m.tag.genre") || key.qualifiedId.startsWith("nl.v-m.tag.editorial") || key.qualifiedId
                    .startsWith("nl.v-m.tag.special")) {
                return "tag";
            }
        }

        return null;
    }

    /**
     * Subclasses decide what availability means.
     */
    public abstract boolean isAvailable();

    public boolean isChannel() {
        return key != null && key.qualifiedId != null && key.qualifiedId.startsWith("nl.v-m.channel");
    }

    public boolean isEpisode() {
        return key != null && key.qualifiedId != null && key.qualifiedId.startsWith("nl.v-m.sdb.episode");
    }

    public boolean isMovie() {
        return key != null && key.qualifiedId != null && key.qualifiedId.startsWith("nl.v-m.fdb.movie");
    }

    public boolean isPerson() {
        return key != null && key.qualifiedId != null && key.qualifiedId.startsWith("nl.v-m.person");
    }

    public boolean isProduction() {
        return key != null && key.qualifiedId != null && key.qualifiedId.startsWith("nl.v-m.sdb.production");
    }

    public boolean isProgram() {
        return key != null && key.qualifiedId != null && key.qualifiedId.startsWith("nl.v-m.epg.pg");
    }

    public boolean isSeason() {
        return key != null && key.qualifiedId != null && key.qualifiedId.startsWith("nl.v-m.sdb.season");
    }

    public boolean isSeries() {
        return key != null && key.qualifiedId != null && key.qualifiedId.startsWith("nl.v-m.sdb.series");
    }

    /**
     * Null stays null. Otherwise leading and trailing whitespace is removed, so "  a " becomes
     * "a".
     */
    public String getTrimmedText() {
        if (text != null) {
            return text.trim();
        } else {
            return null;
        }
    }

    public boolean hasText() {
        // Checks the untrimmed text, so whitespace-only text such as " " still counts as having
        // text.
        return text != null && text.length() > 0;
    }

    @Override
    public abstract String toString();
}

/*
 * Models one collectable item: its titles, tags, flags, editorial, info and media elements,
 * collections, broadcasts and video elements, plus the inherited key, text and positions. Its
 * methods derive values from these fields and do not change them, except filterTags,
 * selectBroadcast and parseTopics. Display text, ratings and keys are each taken from the first of
 * several sources that is set. Search and tag lookups match the string flags against a
 * VMTagCollection's keys. writeToParcel and the Parcel constructor must handle the same fields in
 * the same order.
 */
package nl.mirofen.android.lib.models.content;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import app.config2.ConfigStore;
import app.core.AppConfig;
import channels.Channel;
import channels.ChannelRepository;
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

import org.json.JSONObject;

public class VMCollectableDetail extends VMCollectable implements Comparable<VMCollectableDetail> {
    /**
     * Read only by getAccessLevel, under the "access_level" key. It is not parcelled, so a
     * restored copy has it null and falls back to defaultAccessLevel.
     */
    public ConfigStore settings;
    public long timestamp;

    /**
     * Wins over seriesItem and key in getIdentifierString and resolveKey, but loses to series.
     */
    public VMCollectableKey ownKey = null;
    public VMCollectableKey contentKey;

    public String title;
    public String subtitle;

    /**
     * getVideoUrls returns this array as-is whenever it is non-empty, ahead of any videoElements.
     */
    public String[] tags;
    public String[] relatedIds;
    /**
     * Tag identifiers that are matched against VMTagCollection keys; the "acl" entry also switches
     * isCollectableType and isLinkType. Each entry is called with equals(), so entries must be
     * non-null.
     */
    public String[] flags;

    public String source;
    public String code;
    public String url;

    public VMAccessLevel accessLevel = null;

    public VMSeriesItem seriesItem;
    public VMSeriesItem series;

    public VMCollectableDetail parentDetail;

    public VMFlexibleEditorialElement[] flexibleElements;
    public VMEditorialElement description;
    public VMEditorialElement primaryElement;

    public VMEditorialElement[] editorialElements;

    public VMInfoElement infoElement;

    public VMMediaElement mediaElement;
    public VMMediaCollection mediaCollection;

    public VMCollectableCollection[] collections;
    public VMCollectableCollection collection;
    public VMCollectableCollection defaultCollection;
    public VMCollectableCollection[] featuredCollections;

    public VMBroadcastElement[] broadcasts;
    public VMBroadcastElement selectedBroadcast;

    /**
     * Set only as a side effect of filterTags, and carried through the parcel.
     */
    protected VMTagCollection filteredTags = null;
    public VMVideoElement[] videoElements;
    public VMVideoElement video;

    public VMEditorialItem.TopicGroup topics;

    public int collectableCount;

    /**
     * Field initializers also run in the Parcel constructor, so this is set on restored copies
     * too.
     */
    protected VMAccessLevel defaultAccessLevel = VMAccessLevel.getFree();

    public VMCollectableDetail() {}

    /**
     * Returns tags when non-empty. Otherwise it returns the uri of each non-null video element
     * whose platform is set and active, which may be an empty array. Returns null when both tags
     * and videoElements are null or empty.
     */
    public String[] getVideoUrls() {
        if(tags != null && tags.length > 0) {
            return tags;
        } else if(videoElements != null && videoElements.length > 0) {
            ArrayList<String> result = new ArrayList<>();
            for (VMVideoElement vMVideoElement : videoElements) {
                if (vMVideoElement != null) {
                    if ((vMVideoElement.platform != null) && (vMVideoElement.platform.active)) {
                        result.add(vMVideoElement.uri);
                    }
                }
            }

            // toArray() gives an Object[]; copying it with String[].class yields an array whose
            // runtime type is String[], as the return type needs.
            Object[] objectArray = result.toArray();
            return Arrays.copyOf(objectArray,objectArray.length,String[].class);
        }

        return null;
    }

    public boolean hasFlags() {
        return ((flags != null) && (flags.length > 0));
    }

    /**
     * Same result as hasFlag("acl").
     */
    public boolean hasAclFlag() {
        if(flags != null && flags.length != 0) {
            for(int i = 0; i < flags.length; i++) {
                if(flags[i].equals("acl")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null _flag returns false, because equals(null) is false for each entry.
     */
    public boolean hasFlag(String _flag) {

        if(flags != null && flags.length > 0) {
            for(int i = 0, len = flags.length; i < len; i++) {
                if(flags[i].equals(_flag)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean hasFlagExact(String _flag) {

        // Checks _flag for null up front; the result is then the same as hasFlag.
        if(_flag !=null && flags != null && flags.length != 0) {
            for(int i = 0, len = flags.length; i < len; i++) {
                if(flags[i].equals(_flag)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isContentItem() {
        return(this instanceof VMContentItem);
    }

    public boolean isSeriesItem() {
        return(this instanceof VMSeriesItem);
    }

    public boolean isPersonItem() {
        return(this instanceof VMPersonItem);
    }

    public boolean isEditorial() {
        return((this instanceof VMEditorialItem) || (this instanceof VMEditorialSeriesItem));
    }

    public boolean isEditorialItem() {
        return((this instanceof VMEditorialItem));
    }

    /**
     * True when the "acl" flag is present or the key's type id equals the video article type id.
     * key and key.type must be non-null, because both are dereferenced.
     */
    public boolean isCollectableType() {
        if((hasFlag("acl")) || (key.type.typeId != null && key.type.typeId.equals(VMCollectableType.getVideoArticle().typeId))) {
            return true;
        }
        return false;
    }

    public boolean isLinkType() {
        // The gallery article type counts only when the "acl" flag is absent, so a detail can't be
        // both a link type and a collectable type through that flag.
        if(!hasFlag("acl") && (key.type.typeId != null && key.type.typeId.equals(VMCollectableType.getGalleryArticle().typeId))) {
            return true;
        }
        return false;
    }

    public boolean isGiveaway() {
        if((key != null) && (key.qualifiedId != null)) {
            // Matching is by prefix on the whole "typeId:identifier" string.
            return key.qualifiedId.startsWith("nl.v-m.editorial.giveaway");
        }
        return false;
    }

    public boolean isPrimaryEditorial() {
        return((primaryElement != null) && (primaryElement.hasTextOrRating()));
    }

    /**
     * Only content and series items can pass; every other type returns false. The key must be
     * non-null and valid, with a type and a non-empty identifier.
     */
    public boolean hasValidSeriesKey() {
        if(isContentItem()) {
            VMCollectableKey seriesKey = ((VMContentItem)this).contentKey;
            if(seriesKey != null && seriesKey.isValid()) {
                return true;
            }
        } else if(isSeriesItem()) {
            VMCollectableKey seriesKey = ((VMSeriesItem)this).contentKey;
            if(seriesKey != null && seriesKey.isValid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same priority as resolveKey (series, ownKey, seriesItem, then key) and returns that
     * key's qualified id. For example, with both series and ownKey set, the series id wins.
     */
    public String getIdentifierString() {

        if(series != null) {
            return series.key.qualifiedId;
        }

        if((ownKey != null)) {
            return ownKey.qualifiedId;
        }

        if(seriesItem != null) {
            return seriesItem.key.qualifiedId;
        }
        return key.qualifiedId;
    }

    /**
     * The chosen key must be non-null when it is used, since the series and seriesItem branches
     * read .key without a check.
     */
    public VMCollectableKey resolveKey() {

        VMCollectableKey result;

        // always return the series content-item
        if(series != null) {
            result = series.key;
            return result;
        }

        if((ownKey != null)) {
            result = ownKey;
            return result;
        }

        if(seriesItem != null) {
            result = seriesItem.key;
            return result;
        }

        result = key;
        return result;
    }

    /**
     * Year shown with the title; subclasses that have one override this.
     */
    public String getYearText() {
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return null;
    }

    /**
     * Uses a different order from resolveKey: seriesItem's title first, then series' own
     * seriesItem title or series title, and only then this title.
     */
    public String getRootTitle() {
        if(seriesItem != null) {
            return seriesItem.title;
        }
        if(series != null) {
            if(series.seriesItem != null) {
                return series.seriesItem.title;
            }
            return series.title;
        }
        return title;
    }

    public int getCount() {
        return 0;
    }

    /**
     * Prefers the description's subtitle, then subtitle, then title, and trims the result. For
     * example, with no description, a null subtitle and title " Foo ", the result is "Foo". Null
     * only when every source is null.
     */
    public String getDisplayTitle() {
        String result = null;

        if((description != null) && (description.hasSubtitle())) {
            result = description.getSubtitle();
        } else {
            if(subtitle != null) {
                result = subtitle;
            } else {
                result = title;
            }
        }

        if(result != null) {
            result = result.trim();
        }
        return result;
    }

    /**
     * Prefers the description's title over this title; the subtitle field is not consulted.
     */
    public String getDisplaySubtitle() {
        String result = null;

        if((description != null) && (description.hasTitle())) {
            result = description.getTitle();
        } else {
            result = title;
        }

        if(result != null) {
            result = result.trim();
        }
        return result;
    }

    public String getKeyString() {
        return key.qualifiedId;
    }

    public VMAccessLevel getAccessLevel() {
        // The defaultAccessLevel is passed as the lookup's fallback as well, so the free level
        // applies when settings is missing.
        return (settings == null) ? (defaultAccessLevel) : (settings.getAccessLevelByKey("access_level",defaultAccessLevel));
    }

    /**
     * Priority is primaryElement, then description, then infoElement. The first source that
     * reports a rating wins even if a later source has a different value. -1 means none of them
     * has a rating.
     */
    public float getRating() {
        if(primaryElement != null && primaryElement.hasRating()) {
            return primaryElement.getRating();
        } else if(description != null && description.hasRating()) {
            return description.getRating();
        } else if((infoElement != null) && (infoElement.hasRating())) {
            int rating = infoElement.rating;
            if(rating == 0) {
                return 0f;
            }
            return (float)rating;
        }
        return -1f; // no rating
    }

    /**
     * Scales the same source choice as getRating onto 0..1 by dividing by 5, for example an info
     * rating of 4 becomes 0.8F. The -1 no-rating value is not scaled.
     */
    public Float getNormalizedRating() {
        if(primaryElement != null && primaryElement.hasRating()) {
            return new Float(primaryElement.getRating() / 5.0F);
        } else if(description != null && description.hasRating()) {
            return new Float(description.getRating() / 5.0F);
        } else if((infoElement != null) && (infoElement.hasRating())) {
            int rating = infoElement.rating;
            if(rating == 0) {
                return new Float(0);
            }
            return new Float(rating / 5.0F);
        }
        return new Float(-1); // no rating
    }

    /**
     * True exactly when getRating would not return its -1 no-rating value.
     */
    public boolean hasEditorialContent() {
        if((primaryElement != null) && (primaryElement.hasRating())) {
            return true;
        }
        if((description != null) && (description.hasRating())) {
            return true;
        }
        if((infoElement != null) && (infoElement.hasRating())) {
            return true;
        }
        return false;
    }

    /**
     * Joins all genres, for example "A, B en C".
     */
    public String genreText(VMTagCollection tags) {
        return(formatGenres(tags,false));
    }

    /**
     * Only searchable genre tags count, because getTagItems filters them. They come in the tag
     * collection's key-set order, not in flag order.
     */
    public String formatGenres(VMTagCollection tags, boolean firstOnly) {
        if(tags == null) {
            return null;
        }

        String result = "";
        VMTagItem[] genres = getTagItems(tags,"nl.v-m.tag.genre");

        boolean hasAnd = false;
        // Trace with titles A, B, C: j=1 adds ", " to give "A, B"; j=2 is the last, so it adds "
        // en " and sets hasAnd, which skips the comma, giving "A, B en C". Two genres give "A en
        // B"; none give "".
        int len = genres.length;
        for(int j = 0; j < len; j++) {
            if(j > 0) {
                if(len > 1 && j == (len - 1)) {
                    result += " en ";
                    hasAnd = true;
                }
                if(!hasAnd) {
                    result += ", ";
                }
            }
            result += genres[j].title;

            // firstOnly returns right after the first title, before any separator is added.
            if(firstOnly) {
                return result;
            }
        }

        return result;
    }

    /**
     * Null or empty terms match everything. Otherwise, a single field must satisfy all terms by
     * itself, checked in this order: title, related channel names, secondary genre, titles of
     * searchable flag tags, then the display name. Terms are not lowercased here, so callers must
     * pass lowercase terms.
     */
    public boolean matchesSearch(String[] terms, ChannelRepository channelRepository, VMTagCollection tagCollection, boolean matchAnywhere) {
        boolean match = false;
        int len;

        if(terms != null && terms.length > 0) {

            if(title != null) {
                match = matchesTerms(title,terms,matchAnywhere);
                if(match) {
                    return true;
                }
            }

            if(relatedIds != null) {
                len = relatedIds.length;
                for(int i = 0; i < len; i++) {
                    // channelRepository must be non-null whenever relatedIds is set; ids with no
                    // channel are skipped.
                    Channel relatedChannel = channelRepository.getChannel(relatedIds[i]);
                    if(relatedChannel != null) {
                        match = matchesTerms(relatedChannel.name,terms,matchAnywhere);
                        if(match) {
                            return true;
                        }
                    }
                }
            }

            if(infoElement != null) {
                if((infoElement.secondaryGenre != null)) {
                    match = matchesTerms(infoElement.secondaryGenre,terms,matchAnywhere);
                }
                if(match) {
                    return true;
                }
            }

            if((tagCollection != null) && (flags != null && flags.length > 0)) {
                len = flags.length;
                for(int i = 0; i < len; i++) {
                    // Only flags that resolve to a searchable tag in tagCollection add their title
                    // to the search.
                    VMTagItem t = tagCollection.getItem(flags[i]);
                    if(t != null) {
                        if(t.searchable) {
                            match = matchesTerms(t.title,terms,matchAnywhere);
                            if(match) {
                                return true;
                            }
                        }
                    }
                }
            }

            String displayName = getDisplayName();
            if(displayName != null) {
                match = matchesTerms(displayName,terms,matchAnywhere);
                if(match) {
                    return true;
                }
            }
        } else {
            return true;
        }

        return false;
    }

    // Every non-empty term must match a word of the text, by prefix or, with matchAnywhere, anywhere in it
    public boolean matchesTerms(String text, String[] terms, boolean matchAnywhere) {
        boolean match = false;
        if(text != null) {
            // Case folding uses AppConfig.DEFAULT_LOCALE, so results don't depend on the device's
            // locale.
            String lcText = text.toLowerCase(AppConfig.DEFAULT_LOCALE);
            String[] lowerCaseText = lcText.toLowerCase(AppConfig.DEFAULT_LOCALE).split("[\\/ ]");
            int termsCount = 0;
            int matchCount = 0;
            int len = lowerCaseText.length;
            if(len > 0) {
                for(int i = 0; i < terms.length; i++) {
                    if(!TextUtils.isEmpty(terms[i])) {
                        termsCount++;
                    }
                    for(int j = 0; j < len; j++) {
                        if(!TextUtils.isEmpty(terms[i]) && ((matchAnywhere && (lowerCaseText[j].contains(terms[i]))) || ((!matchAnywhere) && (lowerCaseText[j].startsWith(terms[i]))))) {
                            // Counts each non-empty term once, at its first word hit. For example,
                            // text "de de" with terms {"de","x"} gives 1 hit for 2 terms, which
                            // does not count as a match.
                            matchCount++;
                            break;
                        }
                    }
                }
                // When every term is empty, termsCount stays 0 and the result stays false.
                if(termsCount > 0) {
                    match = matchCount >= termsCount;
                }
            }
        }
        return match;
    }

    /**
     * Walks the tag collection's keys, not the flags. The result is the first key, in key-set
     * order, that is also a flag and resolves through getItem(key, type). Cost grows with keys
     * times flags.
     */
    public VMTagItem getTagItem(VMTagCollection tagCollection, String type) {
        if(flags == null || flags.length < 1 || tagCollection == null || tagCollection.tags == null) {
            return null;
        }
        Set<String> keySet = tagCollection.tags.keySet();
        if(keySet.size() > 0) {
            for(String tFlag : keySet) {
                for(int i = 0, len = flags.length; i < len; i++) {
                    if(flags[i].equals(tFlag)) {
                        VMTagItem t = tagCollection.getItem(tFlag,type);
                        if(t != null) {
                            return t;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The first of this detail's tags that lies in the namespace, e.g. "nl.v-m.tag.genre"; null
     * when there is none.
     */
    public VMTagItem findTagItem(VMTagCollection tagCollection, String namespace) {
        if (flags == null || tagCollection == null) {
            return null;
        }
        // Unlike getTagItem, the search follows the order of the flags array.
        for (String flag : flags) {
            VMTagItem item = tagCollection.findItemInNamespace(flag, namespace);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * Never returns null; it returns an empty array when flags or the collection are missing. The
     * break adds a key at most once, even when that flag appears twice.
     */
    public VMTagItem[] getTagItems(VMTagCollection tagCollection, String type) {
        ArrayList<VMTagItem> tagItems = new ArrayList<>();

        if((flags != null && flags.length > 0) && tagCollection != null && tagCollection.tags != null) {
            Set<String> keySet = tagCollection.tags.keySet();
            if(keySet.size() > 0) {
                for(String tFlag : keySet) {
                    for (int i = 0, len = flags.length; i < len; i++) {
                        if (flags[i].equals(tFlag)) {
                            VMTagItem t = tagCollection.getItem(tFlag, type);
                            if (t != null && t.searchable) {
                                tagItems.add(t);
                                break;
                            }
                        }
                    }
                }
            }
        }

        return tagItems.toArray(new VMTagItem[tagItems.size()]);
    }

    /**
     * Returns null and leaves filteredTags unchanged when either input is empty. Otherwise it
     * replaces filteredTags with a new collection of the items whose keys appear in flags.
     */
    public VMTagCollection filterTags(VMTagCollection tagCollection) {
        if((tagCollection == null) || (tagCollection.tags == null)) {
            return null;
        }
        if((flags == null) || (flags.length == 0)) {
            return null;
        }
        VMTagCollection result = this.filteredTags = new VMTagCollection();
        for(String k : tagCollection.tags.keySet()) {
            for(int i = 0, len = flags.length; i < len; i++) {
                if(flags[i].equals(k)) {
                    result.put(tagCollection.getItem(k));
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Matching is on the identifier only, so a broadcast key of another type with the same
     * identifier is still selected. The first hit wins. broadcasts and each element's key must be
     * non-null. When nothing matches, selectedBroadcast keeps its previous value.
     */
    public void selectBroadcast(VMCollectableKey _key) {

        boolean isFound = false;
        String identifier = _key.identifier;

        for (int i = 0; i < broadcasts.length; i++) {
            if(broadcasts[i].key.identifier.equals(identifier)) {
                selectedBroadcast = broadcasts[i];
                isFound = true;
                break;
            }
        }

        if(!isFound) {
            String message = "[setSelectedBroadcastId] " + _key + (" was not found!");
        }
    }

    @Override
    public void readJson(JSONObject json) {
    }

    /**
     * topics is replaced only when a non-empty "topics" object is present; otherwise the earlier
     * value stays.
     */
    protected void parseTopics(JSONObject json) {
        JSONObject topicsData = json.optJSONObject("topics");
        if(topicsData != null && topicsData.length() > 0) {
            topics = VMEditorialItem.TopicGroup.parse(this,topicsData);
        }
    }

    public long getTimeOffset(long timeNow) {
        return 0;
    }

    @Override
    public boolean isAvailable() {

        // Use VMCollectableKey.isValid()
        if(key != null && key.isValid()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof VMCollectableDetail) {
            return ((((VMCollectableDetail) obj).key != null) && (((VMCollectableDetail) obj).key.equals(key)));
        }
        return false;
    }

    @Override
    public String toString() {
        return "[VMCollectableDetail accessLevel=" + getAccessLevel() + ", title=" + title + ", subtitle=" + subtitle + ", description=" + description + ", collectableCount=" + String.valueOf(collectableCount) + "]";
    }

    @Override
    public int compareTo(VMCollectableDetail collectableDetail) {
        String lhsStringKey = key != null ? key.toString() : "";
        String rhsStringKey = collectableDetail.key != null ? collectableDetail.key.toString() : "";

        int compare = lhsStringKey.compareTo(rhsStringKey);

        if (compare == 0) {
            if (position < collectableDetail.position) {
                compare = -1;
            } else if (position > collectableDetail.position) {
                compare = 1;
            } else {
                if (originalPosition < collectableDetail.originalPosition) {
                    compare = -1;
                } else if (originalPosition > collectableDetail.originalPosition) {
                    compare = 1;
                }
            }
        }
        if (AppConfig.DEBUG) {
            String message = "[compareTo] compare=" + String.valueOf(compare);
        }
        return compare;
    }

    /**
     * Looks only at featuredCollections, not at collections or defaultCollection.
     */
    public VMCollectableCollection getFirstCollection() {
        if((featuredCollections != null) && (featuredCollections.length > 0)) {
            return featuredCollections[0];
        }
        return null;
    }

    @Override public int describeContents() {
        return 0;
    }
    /**
     * The flags parameter hides the String[] field, so the field is written as this.flags.
     * settings, timestamp, topics and defaultAccessLevel are not written.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(key, flags);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeParcelable(description, flags);

        dest.writeTypedArray(flexibleElements, flags);
        dest.writeParcelable(infoElement, flags);
        dest.writeParcelable(mediaElement, flags);
        dest.writeParcelable(mediaCollection, flags);
        dest.writeString(text);
        dest.writeInt(position);
        dest.writeInt(originalPosition);
        dest.writeParcelable(contentKey, flags);
        dest.writeParcelable(accessLevel, flags);
        dest.writeParcelable(series, flags);
        dest.writeParcelable(primaryElement, flags);
        dest.writeTypedArray(editorialElements,flags);
        dest.writeParcelable(collection, flags);
        dest.writeTypedArray(collections,flags);
        dest.writeParcelable(parentDetail, flags);

        dest.writeStringArray(relatedIds);
        dest.writeStringArray(tags);
        dest.writeInt(collectableCount);
        dest.writeParcelable(seriesItem, flags);
        dest.writeParcelable(defaultCollection, flags);
        dest.writeTypedArray(featuredCollections,flags);
        dest.writeTypedArray(broadcasts,flags);
        dest.writeParcelable(selectedBroadcast, flags);
        dest.writeTypedArray(videoElements,flags);
        dest.writeParcelable(video, flags);
        dest.writeString(url);
        dest.writeString(code);
        dest.writeStringArray(this.flags);
        dest.writeString(source);
        dest.writeParcelable(filteredTags, flags);
        dest.writeParcelable(ownKey, flags);
    }
    public static final Creator<VMCollectableDetail> CREATOR = new Creator<VMCollectableDetail>() {
        @Override
        public VMCollectableDetail createFromParcel(Parcel in) {
            return new VMCollectableDetail(in);
        }

        @Override
        public VMCollectableDetail[] newArray(int size) {
            return new VMCollectableDetail[size];
        }
    };
    /**
     * Must read each value in the exact order writeToParcel wrote it; reading one field out of
     * place shifts every later read.
     */
    public VMCollectableDetail(Parcel in) {
        key = (VMCollectableKey)in.readParcelable(VMCollectableKey.class.getClassLoader());
        title = in.readString();
        subtitle = in.readString();
        description = in.readParcelable(VMEditorialElement.class.getClassLoader());
        flexibleElements = in.createTypedArray(VMFlexibleEditorialElement.CREATOR);
        infoElement = in.readParcelable(VMInfoElement.class.getClassLoader());
        mediaElement = in.readParcelable(VMMediaElement.class.getClassLoader());
        mediaCollection = in.readParcelable(VMMediaCollection.class.getClassLoader());
        text = in.readString();
        position = in.readInt();
        originalPosition = in.readInt();
        contentKey = (VMCollectableKey)in.readParcelable(VMCollectableKey.class.getClassLoader());
        accessLevel = (VMAccessLevel)in.readParcelable(VMAccessLevel.class.getClassLoader());
        series = (VMSeriesItem)in.readParcelable(VMCollectableDetail.class.getClassLoader());
        primaryElement = in.readParcelable(VMEditorialElement.class.getClassLoader());
        editorialElements = in.createTypedArray(VMEditorialElement.CREATOR);
        collection = in.readParcelable(VMCollectableCollection.class.getClassLoader());
        collections = in.createTypedArray(VMCollectableCollection.CREATOR);
        parentDetail = in.readParcelable(VMCollectableDetail.class.getClassLoader());

        relatedIds = in.createStringArray();
        tags = in.createStringArray();
        collectableCount = in.readInt();
        seriesItem = (VMSeriesItem)in.readParcelable(VMSeriesItem.class.getClassLoader());
        defaultCollection = (VMCollectableCollection)in.readParcelable(VMSeriesItem.class.getClassLoader());
        featuredCollections = in.createTypedArray(VMCollectableCollection.CREATOR);
        broadcasts = in.createTypedArray(VMBroadcastElement.CREATOR);
        selectedBroadcast = in.readParcelable(VMBroadcastElement.class.getClassLoader());
        videoElements = in.createTypedArray(VMVideoElement.CREATOR);
        video = in.readParcelable(VMVideoElement.class.getClassLoader());
        url = in.readString();
        code = in.readString();
        flags = in.createStringArray();
        source = in.readString();
        filteredTags = (VMTagCollection)in.readParcelable(VMTagCollection.class.getClassLoader());
        ownKey = in.readParcelable(VMCollectableKey.class.getClassLoader());
    }

    public String getImageUri() {
        return (mediaElement != null) ? (mediaElement.imageUri) : (null);
    }
    /**
     * Returns the media element's imageHash, or 0 when there is no media element.
     */
    public int getMediaLength() {
        return (mediaElement != null) ? (mediaElement.imageHash) : (0);
    }
    /**
     * Does nothing at this level; the settings argument is not stored in the settings field.
     */
    public void applySettings(Context context, ConfigStore settings) {

    }
}

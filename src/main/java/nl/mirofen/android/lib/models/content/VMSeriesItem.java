/*
 * Builds a series detail object from a JSON response, fills fields inherited from
 * VMCollectableDetail, and picks an ad layout from its settings. fromJson and fromJsonWithPosition
 * create an item, run readJson, and return it only when isAvailable holds. readJson calls fromJson
 * for the super series, so nested series are built the same way. The production period text is
 * stored as the code, and getCount parses its leading number. Items can also be rebuilt from a
 * Parcel through the superclass.
 */
package nl.mirofen.android.lib.models.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

import nl.mirofen.android.lib.VMSizes;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.mirofen.android.lib.models.content.collections.VMMediaCollection;
import nl.mirofen.android.lib.models.content.elements.VMEditorialElement;
import nl.mirofen.android.lib.models.content.elements.VMFlexibleEditorialElement;
import nl.mirofen.android.lib.models.content.elements.VMInfoElement;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.android.lib.models.user.VMAccessLevel;

import app.config2.ConfigStore;
import app.core.AppConfig;
import app.layout.AdLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class VMSeriesItem extends VMCollectableDetail {
	public static final String SERIES_ITEM_TITLE = "title";
	public static final String SERIES_ITEM_SUBTITLE = "subtitle";
	public static final String SERIES_ITEM_MEDIA = "media";
	public static final String SERIES_ITEM_TAGS = "tag_codes";
	public static final String SERIES_ITEM_PRODUCTION_PERIOD = "production_period";
	public static final String SERIES_ITEM_INFO = "info";
	public static final String SERIES_ITEM_DESCRIPTION = "description";
	public static final String SERIES_ITEM_COLLECTABLECOLLECTIONS = "collectable_collections";
	public static final String SERIES_ITEM_RELATEDCOLLECTABLECOLLECTIONS = "related_collectable_collections";
	public static final String SERIES_ITEM_SUBSERIES = "subseries";
	public static final String SERIES_ITEM_COLLECTABLE_COUNT = "collectable_count";
	public static final String SERIES_ITEM_EDITORIALS = "editorial_items";
	public static final String SERIES_ITEM_SUPERSERIES = "super_series";
	public static final String SERIES_ITEM_TIP_TEXT = "tiptext";
	public static final String SERIES_ITEM_IMAGE = "image";
	public static final String SERIES_ITEM_RELATED_EDITORIAL_ID = "related_editorial_id";
	public static final String SERIES_ITEM_RELATED_EDITORIAL_ACL = "related_editorial_access_level";
	public static final String SERIES_ITEM_PLATFORM_CODES = "video_platform_codes";
	public static final String SERIES_ITEM_SETTINGS = "settings";
	public static final String SETTING_DATE = "date";
	public static final String SETTING_EXCLUSIVE_TEXT = "exclusive_text";
	public static final String SETTING_ACCESS_LEVEL = "access_level";
	public static final String SETTING_ENABLED = "enabled";
	public static final String SETTING_SHOW_POSITIONS = "show_positions";
    public static final String SETTING_WALLPAGE_IMAGE = "wallpaper_image";
    public static final String SETTING_TINT_COLOR = "tint_color";
	public static final String SETTING_LAYOUT_STYLE = "layout_style";

    public static final Parcelable.Creator<VMSeriesItem> CREATOR = new Parcelable.Creator<VMSeriesItem>() {
        public VMSeriesItem createFromParcel(Parcel in) {
            return new VMSeriesItem(in);
        }

        public VMSeriesItem[] newArray(int size) {
            return new VMSeriesItem[size];
        }
    };
	
	/**
	 * selectAdLayout chooses from this; readJson does not set it.
	 */
	public AdLayout adLayout = null;

	/**
	 * Only this constructor sets defaultAccessLevel; the Parcel constructor leaves it to the
	 * superclass.
	 */
	public VMSeriesItem() {		
		super();
		
		defaultAccessLevel = AppConfig.accessLevels.defaultLevel;
	}
	
	public VMSeriesItem(Parcel in) {
		super(in);
	}
	
	public static VMSeriesItem fromJson(JSONObject jsonObject) { 
	    return fromJsonWithPosition(jsonObject, 0);
	}
	
	/**
	 * A position above 0 replaces the one read from JSON, while originalPosition keeps the JSON
	 * value. Null input, or an item for which isAvailable is false, gives null.
	 */
	public static VMSeriesItem fromJsonWithPosition(JSONObject jsonObject, int position) {
	    if(jsonObject == null) {
	        return null;
	    }
	    
	    VMSeriesItem item = new VMSeriesItem();
	    item.readJson(jsonObject);
	    if(position > 0) {
	        item.position = position;
	    }
	    
	    if(item.isAvailable()) {
	        return item;
	    }
	    
	    return null;
	}
	
	/**
	 * Treats an empty code as null, so getCount sees only a non-empty production period.
	 */
	@Override
	public String getCode() {
        return (code != null && !code.isEmpty()) ? code : null;
    }
	
	@Override
	public boolean isAvailable() {
		return super.isAvailable();
	}
	
	@Override
    public int getCount() {
    	int count = 0;
    	String countString = getCode();
    	if(countString != null) {
    		if(countString.indexOf("-") > 0) {
    			countString = countString.substring(0, countString.indexOf("-")).trim();
    		}
    		
    		try{
    			count = Integer.valueOf(countString);
    		} catch(NumberFormatException nfe) {
    		}
    	}
    	
    	return count;
    }

	@Override
	public long getTimeOffset(long validAfter) {
		return validAfter - Long.MAX_VALUE;
	}
	
	/**
	 * Returns null when there is no adLayout. Otherwise it passes the sizes and the layout_style
	 * setting to AdLayout.select, with null in place of the style when there are no settings.
	 */
	public AdLayout selectAdLayout(VMSizes sizes) {
	    AdLayout l = null;
	    if(adLayout == null) {
	        return l;
	    }
	    
	    if(settings == null) {
	        l = adLayout.select(null, sizes);
	    } else {
	        l = adLayout.select(settings.getStringValue(SETTING_LAYOUT_STYLE, null), sizes);
	    }
	    
	    return l;
	}
	
	@Override
	public void readJson(JSONObject jsonObject) {
		String id = jsonObject.optString("id", null);
	    if(id == null) {
	        return;
	    }
	    
	    this.key = new VMCollectableKey(id, VMCollectableType.getSeries());
	    
	    this.position = jsonObject.optInt("position", 0);
	    this.originalPosition = jsonObject.optInt("position", 0);
	    this.title = jsonObject.optString(SERIES_ITEM_TITLE, null);
	    this.subtitle = jsonObject.optString(SERIES_ITEM_SUBTITLE, null);
        // Tag codes go into flags, not tags; empty strings are dropped, and flags is left
        // unchanged when none remain.
        JSONArray a = jsonObject.optJSONArray(SERIES_ITEM_TAGS);
        if (a != null && a.length() > 0) {
            ArrayList<String> tags = new ArrayList<String>();
            for (int j = 0, len = a.length(); j < len; j++) {
                String tag = a.optString(j);
                if (tag != null && !tag.isEmpty()) {
                    tags.add(tag);
                }
            }
            if (tags.size() > 0) {
                Object[] tagsArray = tags.toArray();
                this.flags = Arrays.copyOf(tagsArray, tagsArray.length, String[].class);
            }
        }
        this.ownKey = VMCollectableKey.fromString(jsonObject.optString("top_series_id"));
        this.description = VMEditorialElement.fromJson(jsonObject.optJSONObject(SERIES_ITEM_DESCRIPTION));
        this.flexibleElements = VMFlexibleEditorialElement.fromJsonArray(this, jsonObject.optJSONArray("flexible_elements"));
        this.text = jsonObject.optString(SERIES_ITEM_TIP_TEXT);
        // A media element is created even when "image" is absent, receiving null.
        this.mediaElement = new VMMediaElement(jsonObject.optJSONObject(SERIES_ITEM_IMAGE));
        this.infoElement = VMInfoElement.fromJson(jsonObject, this);
        
        this.contentKey = VMCollectableKey.create(jsonObject.optString(SERIES_ITEM_RELATED_EDITORIAL_ID), null);
        String acl = jsonObject.optString(SERIES_ITEM_RELATED_EDITORIAL_ACL);
        if(acl != null) {
            this.accessLevel = VMAccessLevel.fromCode(acl);
        }
        
        // Broadcast channel ids are kept in relatedIds and filtered the same way as the tag codes.
        a = jsonObject.optJSONArray("broadcast_channel_ids");
        if (a != null && a.length() > 0) {
            ArrayList<String> relatedIds = new ArrayList<String>();
            for (int j = 0, len = a.length(); j < len; j++) {
                String channel = a.optString(j);
                if (channel != null && !channel.isEmpty()) {
                    relatedIds.add(channel);
                }
            }
            if (relatedIds.size() > 0) {
                Object[] idsArray = relatedIds.toArray();
                this.relatedIds = Arrays.copyOf(idsArray, idsArray.length, String[].class);
            }
        }
        
        parseTopics(jsonObject);
        
        // Video platform codes are stored in tags, in JSON order, filtered like the lists above.
        a = jsonObject.optJSONArray(SERIES_ITEM_PLATFORM_CODES);
        if (a != null && a.length() > 0) {
            ArrayList<String> platforms = new ArrayList<String>();
            for (int j = 0, len = a.length(); j < len; j++) {
                String platformCode = a.optString(j);
                if (platformCode != null && !platformCode.isEmpty()) {
                    platforms.add(platformCode);
                }
            }
            if (platforms.size() > 0) {
                Object[] platformsArray = platforms.toArray();
                this.tags = Arrays.copyOf(platformsArray, platformsArray.length, String[].class);
            }
        }
        
        // selectAdLayout reads layout_style from these settings.
        this.settings = ConfigStore.fromJsonArray(jsonObject.optJSONArray(SERIES_ITEM_SETTINGS));
        this.collectableCount = jsonObject.optInt(SERIES_ITEM_COLLECTABLE_COUNT, 0);
        this.mediaCollection = new VMMediaCollection(jsonObject.optJSONArray(SERIES_ITEM_MEDIA));
        // Recursive call: a super_series object is parsed as a full series, and a missing one
        // gives null through fromJson.
        this.seriesItem = fromJson(jsonObject.optJSONObject(SERIES_ITEM_SUPERSERIES));
        JSONObject subseries = jsonObject.optJSONObject(SERIES_ITEM_SUBSERIES);
        this.defaultCollection = subseries != null ? new VMCollectableCollection(subseries) : null;
        // Cleared first, so an item read twice does not keep collections from the earlier JSON
        // when the new list is missing or yields none.
        this.featuredCollections = null;

        a = jsonObject.optJSONArray(SERIES_ITEM_COLLECTABLECOLLECTIONS);
        if (a != null && a.length() > 0) {
            ArrayList<VMCollectableCollection> list = new ArrayList<VMCollectableCollection>();
            for (int j = 0; j < a.length(); j++) {
                VMCollectableCollection collection = new VMCollectableCollection(a.optJSONObject(j));
                // Only collections holding collectables are kept, here and in the related list
                // below.
                if (collection.hasCollectables()) {
                    list.add(collection);
                }
            }

            if (list.size() > 0) {
                Object[] listArray = list.toArray();
                this.featuredCollections = Arrays.copyOf(listArray, listArray.length, VMCollectableCollection[].class);
            }
        }

        // A collection object is always built here, constructed with null when editorial_items is
        // absent.
        this.collection = new VMCollectableCollection(jsonObject.optJSONObject(SERIES_ITEM_EDITORIALS));

        // Related collections go into collections, kept apart from featuredCollections.
        a = jsonObject.optJSONArray(SERIES_ITEM_RELATEDCOLLECTABLECOLLECTIONS);
        if (a != null && a.length() > 0) {
            ArrayList<VMCollectableCollection> list = new ArrayList<VMCollectableCollection>();
            for (int j = 0; j < a.length(); j++) {
                VMCollectableCollection collection = new VMCollectableCollection(a.optJSONObject(j));
                if (collection.hasCollectables()) {
                    list.add(collection);
                }
            }

            if (list.size() > 0) {
                Object[] listArray = list.toArray();
                this.collections = Arrays.copyOf(listArray, listArray.length, VMCollectableCollection[].class);
            }
        }

        // The production period becomes code, which getCode and getCount read; optString gives an
        // empty string when the key is absent, and getCode turns that into null.
        this.code = jsonObject.optString(SERIES_ITEM_PRODUCTION_PERIOD);
	}
}

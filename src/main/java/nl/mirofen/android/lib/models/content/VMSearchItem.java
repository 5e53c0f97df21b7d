/*
 * Records one search a user ran: the keyword, how many times it was searched, when it was last
 * searched and an optional filter. A new item lowercases the keyword with the app's default locale
 * and derives its key from a slug of it, so searches that differ only in case share a key. merge
 * and toJson(other) add the counts together and keep the later timestamp. Items are written to and
 * read back from JSON.
 */
package nl.mirofen.android.lib.models.content;

import android.os.Parcel;

import nl.mirofen.android.lib.Util;

import app.core.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class VMSearchItem extends VMCollectable {
	
    public static final String SEARCH_ITEM_ID = "id";
    public static final String SEARCH_ITEM_KEYWORD = "keyword";
    public static final String SEARCH_ITEM_SEARCHCOUNT = "search_count";
    public static final String SEARCH_ITEM_TIMESTAMP = "timestamp";
    public static final String SEARCH_ITEM_FILTER = "filter";
    
    public String keyword = null;
    public int searchCount = 0;
    public long timestamp = 0L;
    public VMSearchFilterType filter = null;
    
    public VMSearchItem() {
        this(null, null);
    }
    
    public VMSearchItem(String keyword) {
        this(keyword, null);
    }
    
	/**
	 * A null keyword returns at once, leaving key, filter and timestamp unset and searchCount 0,
	 * so isAvailable is false. Otherwise the item starts at one search, stamped in whole seconds
	 * since the epoch.
	 */
	public VMSearchItem(String keyword, VMSearchFilterType filter) {
    	if(keyword == null) {
    		return;
    	}
    	
        this.keyword = keyword.toLowerCase(AppConfig.DEFAULT_LOCALE);
    	
    	this.key = VMCollectableKey.fromIdentifier(normalizeKeyword(this.keyword));
    	this.filter = filter;
    	this.searchCount = 1;
    	this.timestamp = System.currentTimeMillis() / 1000;
    }

    @Override
    public void readJson(JSONObject jsonObject) {
        String id = jsonObject.optString(SEARCH_ITEM_ID, null);
        if(id == null) {
            return;
        }
        
        this.key = new VMCollectableKey(id, VMCollectableType.getSearchItem());
        this.timestamp = jsonObject.optLong(SEARCH_ITEM_TIMESTAMP, 0);
        if(this.timestamp == 0) {
        	this.timestamp = Util.parseIsoTimestamp(jsonObject.optString(SEARCH_ITEM_TIMESTAMP), true);
        }
        
        this.keyword = jsonObject.optString(SEARCH_ITEM_KEYWORD, null);
        this.searchCount = jsonObject.optInt(SEARCH_ITEM_SEARCHCOUNT, 1);
        JSONObject o = jsonObject.optJSONObject(SEARCH_ITEM_FILTER);
        if(o != null) {
            this.filter = VMSearchFilterType.fromJson(o);
        }
        
        new StringBuilder().append("[initWithJsonObject] id=").append(key.toString()).append(",keyword=").append(keyword)
                .append(",count=").append(searchCount);
    }
    
    @Override
	public boolean isAvailable() {
    	return (keyword != null);
    }
    
    private static final String normalizeKeyword(String term) {
        return Util.slugify(term.toLowerCase(AppConfig.DEFAULT_LOCALE), true);
    }
    
    /**
     * Returns null unless the text parses as JSON and has a keyword key; parse errors are printed,
     * not thrown.
     */
    public static VMSearchItem fromJsonString(String searchItem) {
        VMSearchItem item = null;
        try {
            JSONObject o = new JSONObject(searchItem);
            if(o.has(VMSearchItem.SEARCH_ITEM_KEYWORD)) {
                item = new VMSearchItem();
                item.readJson(o);
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
        
        return item;
    }
    
    /**
     * Adds the other item's count and keeps the later timestamp, changing and returning this item:
     * counts 3 and 2 give 5. The keyword and filter stay as they are.
     */
    public VMSearchItem merge(VMSearchItem theSearchItem) {
        if(theSearchItem == null) {
            return this;
        }

        if(theSearchItem.timestamp > this.timestamp) {
            this.timestamp = theSearchItem.timestamp;
        }
        
        this.searchCount += theSearchItem.searchCount;
        return this;
    }
    
    public JSONObject toJson() {
        return toJson(null);
    }
	
	/**
	 * A non-null theSearchItem is merged into this item first, so the call changes this object's
	 * count and timestamp as well as writing them. The filter is stored as a JSON string and the
	 * timestamp as Util.formatDateTime output; a JSONException gives null.
	 */
	public JSONObject toJson(VMSearchItem theSearchItem) {
	    JSONObject o = null;
	    try {
	        o = new JSONObject();
	        o.put(SEARCH_ITEM_ID, key.toString());
            o.put(SEARCH_ITEM_KEYWORD, this.keyword);
            if(filter != null) {
                o.put(SEARCH_ITEM_FILTER, filter.toJson().toString());
            }
            
            if(theSearchItem != null) {
                this.searchCount += theSearchItem.searchCount;
                if(theSearchItem.timestamp > this.timestamp) {
                    this.timestamp = theSearchItem.timestamp;
                }
            }
            
            o.put(SEARCH_ITEM_TIMESTAMP, Util.formatDateTime(this.timestamp));
            o.put(SEARCH_ITEM_SEARCHCOUNT, this.searchCount);
	    } catch(JSONException e) {
	        o = null;
	    }
	    
        return o;
	}
	
	@Override
	public String toString() {
		return "[VMSearchItem]";
	}
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        
    }
}

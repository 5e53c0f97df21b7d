/*
 * Defines the fixed set of search filters, each tying a scope code, sent as a string, to a label
 * resource, a title resource and a menu position. The filters exist only as the static constants:
 * the public constructor and readJson throw, and fromCode and fromJson return one of those
 * constants rather than a new object. Several lazily built arrays group the constants for
 * different screens. Each constant resolves its label and title from resources once and caches
 * them.
 */
package nl.mirofen.android.lib.models.content;

import android.content.Context;
import android.os.Parcel;

import nl.mirofen.android.lib.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VMSearchFilterType extends VMCollectable {
    
    /**
     * Each scope's toString gives the code written to JSON and matched by fromCode; for example,
     * ONDEMAND gives "vod" and ONTV gives "linear".
     */
    public enum VMSearchFilterScope {
        ALL("all"),
        MOVIES("movies"),
        SERIES("series"),
        PROGRAMS("programs"),
        EXTRA("extra"),
        EDITORIALS("editorials"),
        ONDEMAND("vod"),
        ONTV("linear"),
        EDITORIAL_FOLLOWED("editorial");
        
        private final String scope;
        
        private VMSearchFilterScope(String theScope) {
            this.scope = theScope;
        }
        
        public String toString() {
            return scope;
        }
    }
    
    public static final VMSearchFilterType filterAll = new VMSearchFilterType(VMSearchFilterScope.ALL, R.string.SEARCH_FILTER_ALL, R.string.SEARCH_FILTER_TITLE_ALL, 0);
	public static final VMSearchFilterType filterMovies = new VMSearchFilterType(VMSearchFilterScope.MOVIES, R.string.SEARCH_FILTER_MOVIES, R.string.SEARCH_FILTER_TITLE_MOVIES, 1);
	public static final VMSearchFilterType filterSeries = new VMSearchFilterType(VMSearchFilterScope.SERIES, R.string.SEARCH_FILTER_SERIES, R.string.SEARCH_FILTER_TITLE_SERIES, 2);
	public static final VMSearchFilterType filterPrograms = new VMSearchFilterType(VMSearchFilterScope.PROGRAMS, R.string.SEARCH_FILTER_PROGRAMS, R.string.SEARCH_FILTER_TITLE_PROGRAMS, 3);
	public static final VMSearchFilterType filterEditorials = new VMSearchFilterType(VMSearchFilterScope.EDITORIALS, R.string.SEARCH_FILTER_EDITORIALS, R.string.SEARCH_FILTER_TITLE_EDITORIALS, 4);
	/**
	 * Shares its label, title and position 4 with filterEditorials and differs only in its scope
	 * code, "editorial"; filterOnTV likewise reuses the programs strings.
	 */
	public static final VMSearchFilterType filterEditorialFollowed = new VMSearchFilterType(VMSearchFilterScope.EDITORIAL_FOLLOWED, R.string.SEARCH_FILTER_EDITORIALS, R.string.SEARCH_FILTER_TITLE_EDITORIALS, 4);
	public static final VMSearchFilterType filterExtras = new VMSearchFilterType(VMSearchFilterScope.EXTRA, R.string.SEARCH_FILTER_EXTRAS, R.string.SEARCH_FILTER_TITLE_EXTRAS, 5);
	public static final VMSearchFilterType filterOnDemand = new VMSearchFilterType(VMSearchFilterScope.ONDEMAND, R.string.SEARCH_FILTER_ONDEMAND, R.string.SEARCH_FILTER_TITLE_ONDEMAND, 6);
	public static final VMSearchFilterType filterOnTV = new VMSearchFilterType(VMSearchFilterScope.ONTV, R.string.SEARCH_FILTER_PROGRAMS, R.string.SEARCH_FILTER_TITLE_PROGRAMS, 7);
	
	/**
	 * Each array is built on first use and returned as the same array afterwards; the getters are
	 * not synchronized.
	 */
	private static VMSearchFilterType[] allTypes = null;
	private static VMSearchFilterType[] defaultTypes = null;
	private static VMSearchFilterType[] searchTypes = null;
	private static VMSearchFilterType[] panelTypes = null;
	
	public VMSearchFilterScope scope;
	private String code = null;
	private int position = 0;
	
	private int labelRes = 0;
	private String cachedLabel = null;
	private int titleRes = 0;
	private String cachedTitle = null;
	
	/**
	 * Throws, so the class cannot be created from outside; use the static constants, fromCode or
	 * fromJson instead.
	 */
	public VMSearchFilterType() {
	    throw(new RuntimeException("Use newInstance to initialize this object!"));
	}
	
	private VMSearchFilterType(VMSearchFilterScope scope, int theLabelRes, int theTitleRes, int theMenuPosition) {
	    this.scope = scope;
	    this.position = theMenuPosition;
	    this.code = scope.toString();
	    this.labelRes = theLabelRes;
	    this.titleRes = theTitleRes;
	}
	
	public static VMSearchFilterType[] getPanelTypes() {
	    if(panelTypes == null) {
	        panelTypes = new VMSearchFilterType[] {filterEditorialFollowed, filterOnTV, filterOnDemand};
	    }
	    
	    return panelTypes;
	}
	
	/**
	 * Looks up the shared constant for "code" and writes the JSON "position" onto it, 0 when
	 * absent, so the new position is seen wherever that constant is used. An unknown code gives
	 * null.
	 */
	public static VMSearchFilterType fromJson(JSONObject json) {
	    VMSearchFilterType t = null;
	    String code = json.optString("code");
	    if(code != null) {
	        t = VMSearchFilterType.fromCode(code);
	    }
	    
	    if(t != null) {
	        t.position = json.optInt("position");
	    }
	    
	    return t;
	}
	
	/**
	 * Holds each scope once, so fromCode finds at most one match.
	 */
	private static VMSearchFilterType[] getAllTypes() {
	    if(allTypes == null) {
	        allTypes = new VMSearchFilterType[] {filterAll, filterMovies, filterSeries, filterPrograms, filterEditorials, filterExtras, filterOnDemand, filterOnTV, filterEditorialFollowed}; 
	    }
	    
	    return allTypes;
	}
	
	/**
	 * Scans linearly, comparing scope codes; it returns null when no scope matches, including for
	 * a null code.
	 */
	public static VMSearchFilterType fromCode(String theCode) {
	    VMSearchFilterType t = null;
	    for(VMSearchFilterType at : getAllTypes()) {
	        if(at.scope.toString().equals(theCode)) {
	            t = at;
	            break;
	        }
	    }
	    
	    return t;
	}
	
	public static VMSearchFilterType[] getDefaultTypes() {
	    if(defaultTypes == null) {
	        defaultTypes = new VMSearchFilterType[] {filterAll, filterMovies, filterSeries, filterPrograms, filterEditorials};
	    }
	    
	    return defaultTypes;
	}
	
	public static VMSearchFilterType[] getSearchTypes() {
	    if(searchTypes == null) {
	        searchTypes = new VMSearchFilterType[] {filterAll, filterMovies, filterSeries, filterPrograms, filterEditorials};
	    }
	    
	    return searchTypes;
	}
	
	@Override
	public void readJson(JSONObject jsonObject) {
	    throw(new RuntimeException("Use newInstance to initialize this object!"));
	}
	
	/**
	 * Compares enum scopes, so filterEditorials and filterEditorialFollowed do not match each
	 * other; theType must not be null.
	 */
	public boolean isSameScope(VMSearchFilterType theType) {
        return this.scope.equals(theType.scope);
    }
	
	public boolean isOnTV () {
	    return isSameScope(filterOnTV);
	}
	
	public boolean isOnDemand () {
	    return isSameScope(filterOnDemand);
	}
	
	/**
	 * Writes only code and position, the two keys fromJson reads back; returns null if JSONObject
	 * rejects a value.
	 */
	public JSONObject toJson() {
	    JSONObject o = null;
	    try {
	        o = new JSONObject();
	        o.put("code", code);
	        o.put("position", position);
	    } catch(JSONException e) {
	        o = null;
	    }
	    	    
	    return o;
	}
	
	@Override
	public String toString() {
	    return "[VMSearchFilterType code=" + code + "]";
	}
	
	/**
	 * Resolves labelRes once and keeps the string, so later calls return it whatever context is
	 * passed; with labelRes 0 it returns null.
	 */
	public String getLabel(Context context) {
        if(cachedLabel == null && labelRes > 0) {
            cachedLabel = context.getResources().getString(labelRes);
        }
        
        return cachedLabel;
    }
	
	/**
	 * Works like getLabel, with titleRes and its own cache.
	 */
	public String getTitle(Context context) {
        if(cachedTitle == null && titleRes > 0) {
            cachedTitle = context.getResources().getString(titleRes);
        }
        
        return cachedTitle;
    }
	
	@Override
    public int describeContents() {
        return 0;
    }
	
	/**
	 * Filters are never reported as available collectables.
	 */
	@Override
	public boolean isAvailable() {
		return false;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
	}
}

/*
 * Holds named URL templates parsed from a JSON config object, plus two expiry times, and builds
 * request URLs from them. onObject, also run by the JSON constructor, clears the map. It reads ttl
 * and advised_ttl into absolute expiries, then loads the "url" of each entry under "endpoints".
 * isValid holds only while at least one endpoint loaded and neither expiry has passed. The getters
 * look templates up by name, fill the {id} placeholder through UrlTemplate, and append query
 * strings.
 */
package app.endpoints;

import android.net.Uri;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.mirofen.android.lib.Util;

import json.callback.JsonCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EndpointConfig implements JsonCallback {
	/**
	 * Absolute Unix times in seconds, set by setTtl. At 0, isExpired is already true.
	 */
	private long expiry = 0;
	private long advisedExpiry = 0;
	
	private boolean valid = false;
	
	protected String source = null;
	
	public EndpointConfig () {}
	
	private final HashMap<String, UrlTemplate> endpoints = new HashMap<>();
	
	/**
	 * A null url gives null, and a null query returns url unchanged. For example "a?x=1" with
	 * "y=2" gives "a?x=1&y=2", and "a" gives "a?y=2". The query is not encoded.
	 */
	public static String appendQuery(String url, String query) {
		if (url == null) return null;
		if (query == null) return url;
		if (url.contains("?")) {
			return url + "&" + query;
		} else
			return url + "?" + query;
	}
	
	private boolean isExpired() {
		long nutik = System.currentTimeMillis() / 1000;
		// Expired once either time is reached, so the shorter of ttl and advised_ttl decides.
		return (expiry <= nutik || advisedExpiry <= nutik);
	}
	
	private void readTtl(JSONObject j) {
		// If either key is missing, the exception is caught and both expiries keep their previous
		// values.
		try {
			int advisedTtl = j.getInt("advised_ttl");
			int ttl = j.getInt("ttl");
			setTtl(ttl, advisedTtl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private void readEndpoints(JSONObject j) {
		Iterator<String> keys = j.keys();
		if (keys != null) {
			while (keys.hasNext()) {
				String key = keys.next();
				// An entry that is not an object, or has no "url", is skipped. The remaining
				// entries still load.
				if (key != null) try {
					JSONObject ep = j.getJSONObject(key);
					if (ep != null) {
						putEndpoint(key, ep.getString("url"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
		}
	}
	
	@Override
	public void onObject(JSONObject j) {
		// Cleared first, so a reload never mixes old and new endpoints, and a null object leaves
		// the config invalid.
		endpoints.clear();
		valid = false;
		if (j != null) try {
			readTtl(j);
			// A missing "endpoints" key throws and leaves valid false, even though the TTLs may
			// already be set.
			readEndpoints(j.getJSONObject("endpoints"));
			valid = endpoints.size() > 0;
		} catch (JSONException e) {
			valid = false;
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onArray(JSONArray j) {}
	
	public void putEndpoint(String name, String urlTemplate) {
		endpoints.put(name, new UrlTemplate(urlTemplate));
	}
	
	public String getCatchupFeedUrl(long startUnixTime, long endUnixTime) {
		// "tvcatchup" fills {id}. For example st 100 and et 200 give template + "?st=100&et=200".
		// The result is null if the template is absent or has no {id}.
		String url = getEndpointUrl("collectable_feed_items", "tvcatchup");
		return appendQuery(url, "st=" + startUnixTime + "&et=" + endUnixTime);
	}
	
	public String getTvMoviesFeedUrl(long startUnixTime, long endUnixTime, String vodSources) {
    	String url = getEndpointUrl("collectable_feed_items", "tvmovies");
    	url = appendQuery(url, "st="+startUnixTime+"&et="+endUnixTime);
    	if (vodSources != null) {
    		url = appendQuery(url, "vod_sources="+vodSources);
    	}
    	return url;
    }
	
	public String getVodNewMoviesFeedUrl(long startUnixTime, long endUnixTime, String channels) {
    	String url = getEndpointUrl("collectable_feed_items", "vodnewmovies");
    	url = appendQuery(url, "st="+startUnixTime+"&et="+endUnixTime);
    	if (channels != null) {
    		url = appendQuery(url, "channels="+channels);
    	}
    	return url;
    }
	
	public String getInteractiveUrl(String id) {
		return getRawEndpointUrl("collectable_get_interactive", id);
	}
	
	public String getCollectableUrl(String id) {
		return getRawEndpointUrl("collectable_get", id);
	}
	
	/**
	 * Turns the day offset into a date key through Util, then builds the URL with no time bounds.
	 */
	public String getGridBroadcastsUrl(String channelIds, int day) {
        String dayKey = Util.getDateKeyForDays(day);
        return getGridBroadcastsUrlForDay(channelIds, dayKey);
    }
    
    public String getGridBroadcastsUrlForDay(String channelIds, String dayKey) {
        return buildGridBroadcastsUrl(channelIds, dayKey, 0, 0);
    }
	
	public String buildGridBroadcastsUrl(String channelIds, String day, long startUnixTime, long endUnixTime) {
	    // The template must exist and contain {id}; a null URL here makes the StringBuilder
	    // constructor throw NullPointerException.
	    StringBuilder sb = new StringBuilder(getEndpointUrl("tv_grid_broadcasts", day));
        // Parts are always joined with "&", and times of 0 or less are left out. For example
        // channels "1,2", st 0 and et 50 append "&channels=1,2&et=50".
        if (channelIds != null) sb.append("&channels=").append(channelIds);
        if (startUnixTime > 0) sb.append("&st=").append(startUnixTime);
        if (endUnixTime > 0) sb.append("&et=").append(endUnixTime);
        return sb.toString();
    }
	
	/**
	 * Returns the stored template as is, with any {id} still in it.
	 */
	public String getEndpointUrl(String endpoint) {
		if (endpoints != null && endpoints.containsKey(endpoint)) {
			return endpoints.get(endpoint).url;
		} else
			return null;
	}
	
	public String buildEndpointUrl(String endpoint, androidx.collection.ArrayMap<String, String> params) {
		return buildEndpointUrlWithParams(endpoint, params, null);
	}
	
	/**
	 * A null optVariable uses the raw template; otherwise {id} is filled. Uri.Builder encodes each
	 * key and value. params is iterated without a null check once the URL resolves.
	 */
	public String buildEndpointUrlWithParams(String endpoint, androidx.collection.ArrayMap<String, String> params, String optVariable) {
		if (endpoints != null && endpoints.containsKey(endpoint)) {
			String url;
			if (optVariable == null) {
				url = endpoints.get(endpoint).url;
			 } else {
				 url = getEndpointUrl(endpoint, optVariable);
			 }
			
			if (url != null) {
				Uri.Builder builder = Uri.parse(url).buildUpon();
				for (Map.Entry<String, String> param : params.entrySet()) {
					builder.appendQueryParameter(param.getKey(), param.getValue());
				}
				
				return builder.build().toString();
			}
		}
		return null;
	}

	
	public String getEndpointUrl(String endpoint, String variable) {
		if (endpoints != null && endpoints.containsKey(endpoint)) {
			return endpoints.get(endpoint).buildUrl(variable);
		} else
			return null;
	}

	
	public String getGridChannelsUrl(String startDate, String channelIds, long startUnixTime, long endUnixTime) {
		// startDate fills {id}. A null channelIds becomes the text "channels=null".
		return appendQueryToEndpoint("tv_grid_broadcasts", startDate, "channels=" + channelIds);
	}
	
	public String getRawEndpointUrl(String endpoint, String id) {
    	return getEndpointUrl(endpoint, id);
    }
	
	public String appendQueryToEndpoint(String endpoint, String variable, String query) {
		String url = getRawEndpointUrl(endpoint, variable);
		if (url != null && query != null) {
			StringBuilder sb = new StringBuilder(url);
			// Picks "?" or "&" depending on whether the built URL already has a query.
			if (url.indexOf("?") < 0) {
				sb.append("?");
			} else {
				sb.append("&");
			}
			url = sb.append(query).toString();
		}
		return url;
	}
	
	/**
	 * The URL resolver's address for a collectable key, e.g. "nl.v-m.epg.pg:123" gives
	 * "<url_resolver>?key=nl.v-m.epg.pg%3A123". Null without a url_resolver endpoint.
	 */
	public String getCollectableKeyUrl(String key) {
		String url = getEndpointUrl("url_resolver");
		return url == null ? null : appendQuery(url, "key=" + Uri.encode(key));
	}
	
	public String getUserProfileSettingsUrl() {
		return getEndpointUrl("user_profile_settings");
	}
	
	public boolean isValid() {
		// The clock is checked on every call, so a loaded config turns invalid once either TTL
		// passes without a reload.
		return valid && !isExpired();
	}
	
	/**
	 * Both TTLs are seconds from now. For example, at now = 1000 with ttl 600 and advisedTtl 300,
	 * expiry is 1600 and advisedExpiry is 1300, so isExpired is true from 1300.
	 */
	public void setTtl(int ttl, int advisedTtl) {
		long nutik = System.currentTimeMillis()/1000;
		advisedExpiry = nutik + advisedTtl;
		expiry = nutik + ttl;
	}
	
	public EndpointConfig(JSONObject j) {
		this();
		onObject(j);
	}
}

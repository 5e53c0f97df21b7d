/*
 * Keeps configuration settings in a map keyed by each Setting's own key and offers typed lookups
 * over it. The map is filled from JSON through the constructors, the static factories or the
 * onArray callback. Each JSON element that is an object and yields a valid Setting is added, and a
 * later entry with the same key replaces an earlier one. Reads cast the stored value to the
 * expected type and fall back to a caller-given default when the key or value is absent. The named
 * accessors bind fixed keys to defaults from AppConfig or to literals.
 */
package app.config2;

import app.content.Setting;

import android.graphics.Color;

import androidx.collection.ArrayMap;

import app.core.AppConfig;

import java.util.Iterator;
import java.util.Set;

import json.callback.JsonCallback;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.android.lib.models.user.VMAccessLevel;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigStore implements JsonCallback {

	/// Getter and Setter Methods /// BEGIN
	public ArrayMap<String, Setting> getEntries() {
		return entries;
	}

	public Setting getItem(String key) {
		return (entries == null) ? null : entries.get(key);
	}

	public int size() {
		return (entries == null) ? 0 : entries.size();
	}

	/// Getter and Setter Methods /// END


	public void putEntry(Setting setting) {
		entries.put(setting.key, setting);
	}

	/**
	 * Stores under the given key, which need not match setting.key; passing null removes the key
	 * instead.
	 */
	public void setEntry(String key, Setting setting) {
		if (setting == null) {
			entries.remove(key);
		} else {
			entries.put(key, setting);
		}
	}

	/**
	 * Created in the no-argument constructor, which the JSON constructors call first, so the map
	 * exists before the loaders put into it.
	 */
	private final ArrayMap<String, Setting> entries;


	public ConfigStore() {
		entries = new ArrayMap<String, Setting>();
	}


	/**
	 * Returns null rather than an empty store when the source is null; the array factory below
	 * does the same.
	 */
	public static ConfigStore fromJsonObject(JSONObject src) {
		return (src == null) ? null : new ConfigStore(src);
	}


	public static ConfigStore fromJsonArray(JSONArray src) {
		return (src == null) ? null : new ConfigStore(src);
	}


	public ConfigStore(JSONObject src) {

		this();

		loadFromObject(src);
	}


	public ConfigStore(JSONArray src) {

		this();

		loadFromArray(src);
	}


	@Override
	public void onObject(JSONObject src) {

	}


	/**
	 * Adds the array's settings to what is already stored without clearing first, so a key missing
	 * from the new data keeps its old setting.
	 */
	@Override
	public void onArray(JSONArray src) {
		loadFromArray(src);
	}

	/**
	 * Elements that are not JSON objects, or whose Setting is not valid, are skipped; when two
	 * elements share a key, the later one is kept.
	 */
	public final void loadFromArray(JSONArray src) {

		if (src != null) {

			JSONObject obj;
			Setting setting;

			for (int i = 0; i < src.length(); i++) {
				obj = src.optJSONObject(i);
				if (obj != null) {
					setting = new Setting(obj);
					if (setting.isValid()) {
						entries.put(setting.key, setting);
					}
				}
			}
		}
	}


	/**
	 * Property names are not used as map keys: each entry is stored under setting.key as parsed
	 * from the property's object, and non-object or invalid values are skipped.
	 */
	private void loadFromObject(JSONObject src) {

		if (src != null) {

			Iterator<String> keys = src.keys();
			JSONObject obj;
			String key;
			Setting setting;

			while (keys.hasNext()) {
				key = keys.next();
				obj = src.optJSONObject(key);
				if (obj != null) {
					setting = new Setting(obj);
					if (setting.isValid()) {
						entries.put(setting.key, setting);
					}
				}
			}
		}
	}


	public boolean hasKey(String key) {
		return entries.containsKey(key);
	}


	public void removeKey(String key) {
		if (entries.containsKey(key)) {
			entries.remove(key);
		}
	}


	/**
	 * Falls back only when the key is absent; a present key returns its value cast to String.
	 */
	public String getStringValue(String key, String defaultValue) {
		return entries.containsKey(key) ? (String) entries.get(key).value : defaultValue;
	}


	/**
	 * The default applies when the key is absent or its setting or value is null; otherwise the
	 * value is unboxed from Boolean.
	 */
	public boolean getBooleanValue(String key, boolean defaultValue) {
		return (entries.containsKey(key) && entries.get(key) != null && entries.get(key).value != null) ? (boolean) entries.get(key).value : defaultValue;
	}


	public Double getDoubleValue(String key, double defaultValue) {
		return (entries.containsKey(key) && entries.get(key) != null && entries.get(key).value != null) ? (Double) entries.get(key).value : defaultValue;
	}


	/**
	 * The long default widens to double, so 120 becomes 120.0.
	 */
	public Double getDoubleOrDefault(String key, long defaultValue) {
		return getDoubleValue(key, defaultValue);
	}

	/**
	 * Expects the stored value to be a StringArray and returns a copy of its strings; the default
	 * is returned only when the key, setting or value is missing.
	 */
	public String[] getStringArray(String key, String[] defaultValues) {
		return (entries.containsKey(key) && entries.get(key) != null && entries.get(key).value != null) ? ((StringArray) entries.get(key).value).toArray(new String[((StringArray) entries.get(key).value).size()]) : defaultValues;
	}



	/**
	 * A "#" is prepended before parsing, so a stored "FF0000" is read as "#FF0000";
	 * Color.parseColor throws IllegalArgumentException for text it cannot parse.
	 */
	public int getColorValue(String key, int defaultValue) {

		Setting setting = entries.containsKey(key) ? entries.get(key) : null;

		if (setting != null && setting.value != null) {
			String color = (String) setting.value;
			return Color.parseColor("#" + color);
		} else {
			return defaultValue;
		}
	}


	/**
	 * Returns null, not a default, when the key has no url-typed entry; otherwise the template's
	 * fill places the replacement into it.
	 */
	public String getUrlValue(String key, String replacement) {

		Setting.UrlTemplate urlTemplate = getUrlEntry(key);

		return (urlTemplate != null) ? urlTemplate.fill(replacement) : null;
	}


	/**
	 * The lookup key is built by Util.VodKeys.vodUrlKey from the id and the item type, which the
	 * movie, episode and program helpers below fix.
	 */
	public String getLocalizedValue(String id, String itemType, String replacement) {
		return getUrlValue(Util.VodKeys.vodUrlKey(id, itemType), replacement);
	}


	public String getMovieField(String id, String replacement) {
		return getLocalizedValue(id, "movie", replacement);
	}


	public String getEpisodeField(String id, String replacement) {
		return getLocalizedValue(id, "episode", replacement);
	}


	public String getProgramField(String id, String replacement) {
		return getLocalizedValue(id, "program", replacement);
	}


	/**
	 * The stored value is read as a String and turned into a long by Util.parseIsoTimestamp; the
	 * default is used when the key, setting or value is missing.
	 */
	public long getLongValue(String key, long defaultValue) {

		String value = null;

		if (entries.containsKey(key) && entries.get(key) != null && entries.get(key).value != null) {
			value = (String) entries.get(key).value;
		}

		return (value != null) ? Util.parseIsoTimestamp(value, true) : defaultValue;
	}


	/**
	 * Returns a boxed Integer; getIntOrDefault unboxes it to int.
	 */
	public Integer getIntValue(String key, int defaultValue) {
		return (entries.containsKey(key) && entries.get(key) != null && entries.get(key).value != null) ? (Integer) entries.get(key).value : Integer.valueOf(defaultValue);
	}


	public int getIntOrDefault(String key, int defaultValue) {
		return getIntValue(key, defaultValue);
	}


	/**
	 * Returns null rather than an empty array when nothing is stored.
	 */
	public String[] getKeys() {

		if (entries.size() == 0) {
			return null;
		} else {
			Set<String> keySet = entries.keySet();
			String[] rv = new String[keySet.size()];

			return keySet.toArray(rv);
		}
	}

	/// global methods /// BEGIN

	public boolean isEnabled() {
		// This flag and the opt-in flag below both default to true when unset.
		return getBooleanValue("enabled", true);
	}


	public boolean isOptInMandatory() {
		return getBooleanValue("opt_in_mandatory", true);
	}


	/// newspanel

	public VMAccessLevel getNewsPanelAccessLevel() {
		// Each access-level getter reads its own key and falls back to the matching field of
		// AppConfig.accessLevels.
		return getAccessLevelByKey("news_panel_access_level", AppConfig.accessLevels.newsPanel);
	}


	/// missed panel

	public VMAccessLevel getMissedPanelAccessLevel() {
		return getAccessLevelByKey("missed_panel_access_level", AppConfig.accessLevels.missedPanel);
	}


	/// editorial

	public VMAccessLevel getEditorialAccessLevel() {
		return getAccessLevelByKey("editorial_access_level", AppConfig.accessLevels.editorial);
	}


	public VMAccessLevel getReviewAccessLevel() {
		return getAccessLevelByKey("review_access_level", AppConfig.accessLevels.review);
	}


	public VMAccessLevel getFavoritesAccessLevel() {
		return getAccessLevelByKey("favorites_access_level", AppConfig.accessLevels.favorites);
	}


	public VMAccessLevel getWatchlistAccessLevel() {
		return getAccessLevelByKey("watchlist_access_level", AppConfig.accessLevels.watchlist);
	}


	public VMAccessLevel getHomePanelAccessLevel() {
		return getAccessLevelByKey("home_panel_access_level", AppConfig.accessLevels.homePanel);
	}


	public VMAccessLevel getUserSettingsAccessLevel() {
		return getAccessLevelByKey("user_settings_access_level", AppConfig.accessLevels.userSettings);
	}


	public VMAccessLevel getMagazineAccessLevel() {
		return getAccessLevelByKey("magazine_access_level", AppConfig.accessLevels.magazine);
	}


	public VMAccessLevel getMagazinePanelAccessLevel() {
		return getAccessLevelByKey("magazine_panel_access_level", AppConfig.accessLevels.magazinePanel);
	}


	public VMAccessLevel getEditorialSharingAccessLevel() {
		return getAccessLevelByKey("editorial_sharing_access_level", AppConfig.accessLevels.editorialSharing);
	}


	public VMAccessLevel getSeriesAccessLevel() {
		return getAccessLevelByKey("series_access_level", AppConfig.accessLevels.series);
	}


	public VMAccessLevel getPersonAccessLevel() {
		return getAccessLevelByKey("person_access_level", AppConfig.accessLevels.person);
	}


	public VMAccessLevel getPlatformAccessLevel() {
		return getAccessLevelByKey("platform_access_level", AppConfig.accessLevels.platform);
	}


	/**
	 * The default is used only when the key is absent; a present key returns its value cast to
	 * CacheSettings.
	 */
	public Setting.CacheSettings getRequest(String key, Setting.CacheSettings defaultValue) {
		return entries.containsKey(key) ? (Setting.CacheSettings) entries.get(key).value : defaultValue;
	}


	/**
	 * Only entries whose type is "url" qualify; any other type gives null, as does a missing key.
	 */
	public Setting.UrlTemplate getUrlEntry(String key) {

		Setting entry = entries.get(key);

		if (entry != null && entry.type.equals("url")) {
			return (Setting.UrlTemplate) entry.value;
		}

		return null;
	}


	public Setting.CacheSettings getOnlineMovieRequest() {
		// Each request getter passes a new CacheSettings as its default, so no default instance is
		// shared between calls.
		return getRequest("online_movie_request", new Setting.CacheSettings());
	}


	public Setting.CacheSettings getLinearMovieRequest() {
		return getRequest("linear_movie_request", new Setting.CacheSettings());
	}


	public Setting.CacheSettings getProvidersRequest() {
		return getRequest("providers_request", new Setting.CacheSettings());
	}


	public Setting.CacheSettings getTagsRequest() {
		return getRequest("tags_request", new Setting.CacheSettings());
	}


	public Setting.CacheSettings getEditorialRequests() {
		return getRequest("editorial_requests", new Setting.CacheSettings());
	}


	public Setting.CacheSettings getMissedBroadcastRequest() {
		return getRequest("missed_broadcast_request", new Setting.CacheSettings());
	}


	public Setting.CacheSettings getSettingsRequest() {
		return getRequest("settings_request", new Setting.CacheSettings());
	}


	public Setting.CacheSettings getChannelsRequest() {
		return getRequest("channels_request", new Setting.CacheSettings());
	}


	public Setting.CacheSettings getPlacementsRequest() {
		return getRequest("placements_request", new Setting.CacheSettings());
	}


	public VMMediaElement getMediaElement(String key) {
		// Gives null when the key is absent; the placeholder getters below rely on this.
		return entries.containsKey(key) ? (VMMediaElement) entries.get(key).value : null;
	}


	public VMMediaElement getPlaceholderMovie() {
		return getMediaElement("placeholder_movie");
	}


	public VMMediaElement getPlaceholderSeason() {
		return getMediaElement("placeholder_season");
	}


	public VMMediaElement getPlaceholderEpisode() {
		return getMediaElement("placeholder_episode");
	}


	public VMMediaElement getPlaceholderProgram() {
		return getMediaElement("placeholder_program");
	}


	public VMMediaElement getPlaceholderPerson() {
		return getMediaElement("placeholder_person");
	}


	public VMMediaElement getPlaceholderProduction() {
		return getMediaElement("placeholder_production");
	}


	/**
	 * The stored value is read as a code string and converted with VMAccessLevel.fromCode; rv
	 * stays null when the key is absent, the value is null or fromCode gives null, and in each of
	 * these cases the given default is returned.
	 */
	public VMAccessLevel getAccessLevelByKey(String key, VMAccessLevel defaultValue) {

		Setting setting = entries.containsKey(key) ? entries.get(key) : null;
		VMAccessLevel rv = null;

		if (setting != null && setting.value != null) {
			rv = VMAccessLevel.fromCode((String) setting.value);
			if (AppConfig.DEBUG && rv != null) {
				String message = "[accessLevelByKey] " + key + " = " + rv.toString();
			} else if (rv == null) {
				String message = "[accessLevelByKey] " + key + ": Error parsing accessLevel for code \"" + setting.value + "\"";
			}
		}

		if (rv == null) {
			if (AppConfig.DEBUG) {
				String message = "[accessLevelByKey] " + key + " = " + ((defaultValue == null) ? "** null **" : defaultValue.toString()) + " (default)";
			}
			rv = defaultValue;
		}

		return rv;
	}


	public String getStyle() {
		return getStringValue("style", null);
	}


	public String getDefaultBannerService() {
		return getStringValue("default_banner_service", "appnexus");
	}


	public Double getTriggerShiftInterval() {
		// 2 * 60 is computed as the long 120 and widened to 120.0.
		return getDoubleOrDefault("trigger_shift_interval", 2 * 60l);
	}


	public Double getNewSessionInterval() {
		return getDoubleOrDefault("new_session_interval", 5l);
	}

	public String getBoardingVideoUri() {
		return getStringValue("boarding_video_uri", null);
	}

	public String getHowtoVideoUri() {
		return getStringValue("howto_video_uri", null);
	}


	public Double getTrialAccessPeriod() {
		return getDoubleOrDefault("trial_access_period", 0);
	}


	/**
	 * Non-positive periods, including the unset default 0, give 30 days; otherwise the quotient is
	 * truncated, so 2592000 gives 30 and 100000 gives 1.
	 */
	public int getTrialAccessDays() {
		double tmp = getTrialAccessPeriod();

		// period is given in seconds; 86400 seconds per day
		return (tmp > 0) ? (int) ((float) tmp / 86400.0F) : 30;
	}


	public Long getCurrentAppStoreReleaseDate() {
		// Returns 0 when unset; a stored value is parsed as an ISO timestamp and boxed to Long.
		return getLongValue("current_app_store_release_date", 0);
	}


	public int getCurrentAppStoreVersion() {
		// The Integer from getIntValue is unboxed into the int result.
		return getIntValue("current_app_store_version", 0);
	}

	/// global methods /// END
}

/*
 * Stores consent state in the app's default SharedPreferences and relays changes to registered
 * ConnectivityCallback listeners. The constructor registers this object as a change listener, so
 * any write to the watched keys, from these setters or from other code sharing those preferences,
 * reaches onSharedPreferenceChanged. That method sends the enable flag to onEnabledChanged and the
 * consent string to onIdChanged. Getters return defaults (empty string, false, null date) when a
 * key is absent.
 */
package consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import net.ixrino.ConnectivityCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ConsentPreferences implements SharedPreferences.OnSharedPreferenceChangeListener {
	private List<ConnectivityCallback> listeners = new ArrayList<>();

	/**
	 * Preferences to be set:
	 * SKit_Consent_USE_IAB			-> If consent manager should be used
	 * IABConsent_ConsentString		-> Consent string
	 * IABConsent_CMPPresent		-> If a CMP is available
	 * SKit_Consent_LAST_UPDATE_TIME-> Timestamp of last update
	 */

	private SharedPreferences preferences;

	ConsentPreferences(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	String getConsentString() {
		return preferences.getString("IABConsent_ConsentString", "");
	}

	Date getLastUpdateTime() {
		long time = preferences.getLong("SKit_Consent_LAST_UPDATE_TIME", 0);

		// A stored value of 0 or less, including the default for a missing key, means no update
		// was recorded, so callers get null.
		return time > 0 ? new Date(time) : null;
	}

	boolean isCmpPresent() {
		return preferences.getBoolean("IABConsent_CMPPresent", false);
	}

	boolean isUseIab() {
		return preferences.getBoolean("SKit_Consent_USE_IAB", false);
	}

	/**
	 * Duplicates are detected by equals, so each listener is notified at most once per change;
	 * false means it was already registered.
	 */
	boolean addListener(ConnectivityCallback listener) {
		if(listeners.contains(listener)) {
			return false;
		}

		return listeners.add(listener);
	}

	boolean removeListener(ConnectivityCallback listener) {
		if(!listeners.contains(listener)) {
			return false;
		}

		return listeners.remove(listener);
	}

	void setCmpPresent(boolean present) {
		preferences.edit().putBoolean("IABConsent_CMPPresent", present).apply();
	}

	void setConsentString(String consentString) {
		SharedPreferences.Editor editor = preferences.edit();
		// Null and empty strings both remove the key, so the getter then returns its empty
		// default.
		if(TextUtils.isEmpty(consentString)) {
			editor.remove("IABConsent_ConsentString");
		} else {
			editor.putString("IABConsent_ConsentString", consentString);
		}

		editor.apply();
	}

	void setLastUpdateTime(Date date) {
		SharedPreferences.Editor editor = preferences.edit();
		if(date != null) {
			editor.putLong("SKit_Consent_LAST_UPDATE_TIME", date.getTime());
		} else {
			editor.remove("SKit_Consent_LAST_UPDATE_TIME");
		}

		editor.apply();
	}

	void setSubjectToGdpr(String subjectToGdpr) {
		preferences.edit().putString("IABConsent_SubjectToGDPR", subjectToGdpr).apply();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if(listeners == null || listeners.isEmpty()) {
			return;
		}

		// Each listener gets the value re-read from the changed preferences; other keys, such as
		// the CMP flag, subject or update time, notify nobody.
		for (ConnectivityCallback listener : listeners) {
			if ("SKit_Consent_USE_IAB".equals(key)) {
				boolean enabled = sharedPreferences.getBoolean("SKit_Consent_USE_IAB", false);
				listener.onEnabledChanged(enabled);
			} else if ("IABConsent_ConsentString".equals(key)) {
				String id = sharedPreferences.getString("IABConsent_ConsentString", "");
				listener.onIdChanged(id);
			}
		}
	}
}

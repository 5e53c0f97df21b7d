/*
 * Persists the analytics login id, login type and a company ad id in a private SharedPreferences
 * file through a lazily created singleton. init must be called with a Context first. Until then
 * every setter does nothing and every getter returns its default.
 */
package com.drasalor.kit.analytics.base;

import android.content.Context;
import android.content.SharedPreferences;

class AnalyticsPrefs {
	/**
	 * Null until init; each accessor checks it before use.
	 */
	private SharedPreferences preferences;
	
	private static AnalyticsPrefs instance;
	
	public static AnalyticsPrefs getInstance() {
		if (instance == null) {
			instance = new AnalyticsPrefs();
		}
		return instance;
	}
	
	void init(Context context) {
		preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}
	
	void setLoginId(String id) {
		if (preferences == null) {
			return;
		}
		preferences.edit().putString(KEY_LOGIN_ID, id).apply();
	}

	String getLoginId() {
		if (preferences == null) {
			return "";
		}
		return preferences.getString(KEY_LOGIN_ID, "");
	}
	
	void setLoginType(Engine.LoginType login) {
		if (preferences == null) {
			return;
		}
		// A null login type is stored as LOGIN_TYPE_NONE.
		login = login == null ? Engine.LoginType.LOGIN_TYPE_NONE : login;
		// Stored by ordinal, so reordering or inserting LoginType constants changes how saved
		// values are read back in getLoginType.
		preferences.edit().putInt(KEY_LOGIN_TYPE, login.ordinal()).apply();
	}
	
	Engine.LoginType getLoginType() {
		if (preferences == null) {
			return Engine.LoginType.LOGIN_TYPE_NONE;
		}
		int login = preferences.getInt(KEY_LOGIN_TYPE, Engine.LoginType.LOGIN_TYPE_NONE.ordinal());
		return Engine.LoginType.values()[login];
	}
	
	String getCompanyAdId() {
		if (preferences == null) {
			return "";
		}
		return preferences.getString(KEY_COMPANY_AD_ID, "");
	}
	
	private static final String PREF_FILE_NAME = "SKit_SKAnalytics_Preferences";
	private static final String KEY_LOGIN_ID = "SKAnalytics_Key_LoginId";
	private static final String KEY_LOGIN_TYPE = "SKAnalytics_Key_LoginType";
	private static final String KEY_COMPANY_AD_ID = "SKAnalytics_Key_CompanyAdId";
}

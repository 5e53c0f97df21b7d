/*
 * Wraps the default SharedPreferences: most methods lazily cache it from the application context
 * of the first caller and then read or write through it, with writes committed by apply.
 * incrementVisits instead fetches the default preferences from the app instance on each call.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import nl.mirofen.ellano.EllaNoApp;

public class PrefsHelper {

    /**
     * Held for the life of the process once set; it is built from the application context, so no
     * activity is retained.
     */
    private static SharedPreferences prefs = null;

    public static void putInt(Context context, String key, int value) {
        if (PrefsHelper.prefs == null) {
            PrefsHelper.prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }

        Editor edit = PrefsHelper.prefs.edit();
        edit.putInt(key, value);
        // apply updates the in-memory values at once and writes to disk in the background.
        edit.apply();
    }

    /**
     * A null value removes the key rather than storing null.
     */
    public static void putString(Context context, String key, String value) {
        if (PrefsHelper.prefs == null) {
            PrefsHelper.prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }

        Editor edit = PrefsHelper.prefs.edit();
        if (value == null) {
            edit.remove(key);
        } else {
            edit.putString(key, value);
        }
        edit.apply();
    }

    /**
     * Keeps one counter per account under visits_ plus the name; the first call returns 1, the
     * next 2.
     */
    public static int incrementVisits(String accountName) {
        String key = "visits_" + accountName;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(EllaNoApp.getInstance());
        int visits = prefs.getInt(key, 0) + 1;
        prefs.edit().putInt(key, visits).apply();
        return visits;
    }

    public static SharedPreferences getPrefs(Context context) {
        if (PrefsHelper.prefs == null) {
            PrefsHelper.prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
        return prefs;
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getString(Context context, String name) {
        if (PrefsHelper.prefs == null) {
            PrefsHelper.prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
        return prefs.getString(name, null);
    }

    public static void remove(Context context, String name) {
        if (PrefsHelper.prefs == null) {
            PrefsHelper.prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }

        Editor edit = PrefsHelper.prefs.edit();
        edit.remove(name);
        edit.apply();
    }
}

/* Stand-in for the AppNexus mobile SDK (not served): called members only; loads no real ad. */
package com.appnexus.opensdk;

import android.content.Context;
import android.content.SharedPreferences;

/** The GDPR consent sent with ad requests, kept in the app's preferences. */
public class ANGDPRSettings {
    private static final String PREFS = "ANGDPRSettings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setConsentRequired(Context context, Boolean required) {
        prefs(context).edit().putString("consentRequired", String.valueOf(required)).apply();
    }

    public static void setConsentString(Context context, String consentString) {
        prefs(context).edit().putString("consentString", consentString).apply();
    }

    public static void reset(Context context) {
        prefs(context).edit().clear().apply();
    }

    /** null when not set. */
    public static Boolean getConsentRequired(Context context) {
        String value = prefs(context).getString("consentRequired", null);
        return value == null ? null : Boolean.valueOf(value);
    }

    public static String getConsentString(Context context) {
        return prefs(context).getString("consentString", "");
    }
}

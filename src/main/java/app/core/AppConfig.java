/*
 * Holds app-wide settings as static fields: build flags, locale and separators, network timing
 * values, the shared AccessLevels instance and labels for days around today. DEBUG and LOG_ENABLED
 * are compile-time constants that other classes read to gate their work; CrashlyticsLogger checks
 * both, and AccessLevels.updateFrom returns early while DEBUG is set. The non-final fields, such
 * as the timings and settings, can be reassigned while the app runs.
 */
package app.core;

import java.util.Locale;

import json.JsonCallbackBase;
import app.embed.SessionManager;

public class AppConfig extends JsonCallbackBase {
    public AppConfig()
    {
    }
    public static final boolean DEBUG = false;
    public static final boolean LOG_ENABLED = true;
    public static final Locale DEFAULT_LOCALE = Locale.US;
    /**
     * A zero-length array has no slots to write, so this one instance can be shared wherever an
     * empty result is needed.
     */
    public static final String[] EMPTY_STRINGS = new String[0];
    public static final String KEY_SEPARATOR = String.valueOf(':');
    public static final String VALUE_SEPARATOR = String.valueOf(',');

    public static final String defaultUrl = null;
    public static final String fallbackUrl = null;
    public static final boolean forceRefresh = false;
    /**
     * Builds the views of embedded social posts; the app sets it at start.
     */
    public static SessionManager settings;
    public static final boolean offlineMode = false;
    public static long retryDelayMillis = 1000;
    public static long timeoutMillis = 2000;
    /**
     * A tapped tile keeps its pressed look this long after its action ran, in milliseconds.
     */
    public static long touchReleaseDelay = 150;

    /**
     * One shared instance for the whole app; it keeps its built-in defaults until updateFrom is
     * called with a config.
     */
    public static AccessLevels accessLevels = new AccessLevels();
    public static long refreshIntervalSeconds = 30;
    /**
     * 10800 seconds is three hours.
     */
    public static long cacheMaxAgeSeconds = 10800;
    public static float scaleFactor = 1.145f;
    /**
     * Four labels counting forward from the current day; PAST_DAY_LABELS holds three counting
     * back.
     */
    public static final String[] FUTURE_DAY_LABELS = new String[]{
        "vandaag",
        "morgen",
        "overmorgen",
        "overmorgen+1"
    };
    public static final boolean skipAds = false;
    public static final String[] PAST_DAY_LABELS = new String[]{
        "gisteren",
        "eergisteren",
        "eergisteren-1"
    };
    /**
     * The body runs only when DEBUG is true. It then assembles the message in brackets, plus a
     * space and the detail when detail is non-null: msg "x" and detail "y" give "[x] y".
     */
    public static void logDebugDetail(final java.lang.String tag, final java.lang.String msg, final java.lang.String detail) {
        if (AppConfig.DEBUG == true) {
            java.lang.StringBuilder builder;
            builder = new java.lang.StringBuilder();
            builder = builder.append("[");
            builder = builder.append(msg);
            builder = builder.append("]");
            if (detail != null) {
                java.lang.StringBuilder append;
                append = builder.append(" ");
                append = append.append(detail);
            }
        }
    }
    /**
     * Passes a null detail, so this goes through the DEBUG gate and never reaches Crashlytics,
     * unlike CrashlyticsLogger.logError.
     */
    public static void log(final java.lang.String tag, final java.lang.String msg) {
        AppConfig.logDebugDetail(tag, msg, null);
    }

    /**
     * Passes a null detail exactly as log does, so it goes through the same DEBUG gate.
     */
    public static void logError(final java.lang.String tag, final java.lang.String msg) {
        AppConfig.logDebugDetail(tag, msg, null);
    }

    /**
     * UTF-8 is a charset that every Java platform must support, so this lookup at class load
     * cannot fail.
     */
    public static final java.nio.charset.Charset UTF8 = java.nio.charset.Charset.forName("UTF-8");
}

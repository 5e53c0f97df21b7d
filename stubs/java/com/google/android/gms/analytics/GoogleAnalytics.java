/* Stand-in for Google (Universal) Analytics of play-services-analytics (an analytics service; the served 8.4.0
   only compiles, its internals need a basement that clashes with the one the app runs on): called members only. */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * One instance per process; it hands out trackers and the logger.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}

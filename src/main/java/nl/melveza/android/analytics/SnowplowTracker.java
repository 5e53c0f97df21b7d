package nl.melveza.android.analytics;

import android.content.Context;

/**
 * The app's Snowplow tracker, made once by VMAnalytics.initTrackers and handed out by its getter; it
 * holds the application context the tracker reports for.
 */
public class SnowplowTracker {
    private final Context context;

    public SnowplowTracker(Context context) {
        this.context = context.getApplicationContext();
    }
}

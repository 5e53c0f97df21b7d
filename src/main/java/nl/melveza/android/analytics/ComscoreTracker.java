package nl.melveza.android.analytics;

import android.content.Context;

/**
 * The app's comScore tracker, made once by VMAnalytics.initTrackers and handed out by its getter; it
 * holds the application context the tracker reports for.
 */
public class ComscoreTracker {
    private final Context context;

    public ComscoreTracker(Context context) {
        this.context = context.getApplicationContext();
    }
}

/* Stand-in for Google (Universal) Analytics of play-services-analytics: called members only. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A tracker for one property: each hit gets the tracker's screen name and app version and is
 * kept (the last 100) as it would be dispatched; nothing is sent.
 */
public class Tracker {
    private static final int MAX_HITS = 100;

    private final String trackingId;
    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setAppVersion(String version) {
        fields.put("&av", version);
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        hit.put("&tid", trackingId);
        hits.add(hit);
        if (hits.size() > MAX_HITS) {
            hits.remove(0);
        }
        if (GoogleAnalytics.getInstance(null).getLogger().isVerbose()) {
            Log.v("GAv4", hit.toString());
        }
    }
}

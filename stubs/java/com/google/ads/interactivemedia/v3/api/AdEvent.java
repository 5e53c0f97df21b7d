// Stand-in for the Google IMA SDK (pre-3.19 API, not served): called members only.
package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

public class AdEvent {
    /**
     * Only seven event types are declared here; the IMA enum has more, such as COMPLETED, PAUSED
     * and RESUMED.
     */
    public enum AdEventType {
        LOADED,
        CONTENT_PAUSE_REQUESTED,
        CONTENT_RESUME_REQUESTED,
        STARTED,
        TAPPED,
        LOG,
        ALL_ADS_COMPLETED
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    private final AdEventType type;
    private final Ad ad;
    private final Map<String, String> adData;

    public AdEvent(AdEventType type, Ad ad, Map<String, String> adData) {
        this.type = type;
        this.ad = ad;
        this.adData = adData;
    }

    public AdEventType getType() {
        return type;
    }

    public Ad getAd() {
        return ad;
    }

    public Map<String, String> getAdData() {
        return adData;
    }
}

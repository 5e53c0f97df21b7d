// Stand-in for the Google IMA SDK (pre-3.19 API, not served): called members only.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * No ad server can be reached here: every request is answered, on the calling thread, with an
 * AdsManager that has no ads to play.
 */
public class AdsLoader {
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();

    AdsLoader(Context context, ImaSdkSettings settings) {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void removeAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.remove(listener);
    }

    public void contentComplete() {
    }

    public void requestAds(AdsRequest request) {
        if (request.getAdTagUrl() == null) {
            for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
                listener.onAdError(new AdErrorEvent(new AdError(AdError.AdErrorCode.VAST_LOAD_TIMEOUT, "No ad tag URL")));
            }
            return;
        }
        for (AdsLoadedListener listener : new ArrayList<>(loadedListeners)) {
            listener.onAdsManagerLoaded(new AdsManagerLoadedEvent(new AdsManager()));
        }
    }
}

/*
 * Forwards every AdListener callback, with the same arguments, to the wrapped listener. When that
 * listener is null the callback is dropped.
 */
package provider;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.NativeAdResponse;
import com.drasalor.kit.advertisement.AdvertisementType;

/**
 * Hands the ad view's callbacks on to the provider's listener, when one is set.
 */
public class AdListenerAdapter implements AdListener {
    private final AdvertisementType type;
    private final AdListener listener;
    private final int rendererIndex;

    public AdListenerAdapter(AdvertisementType type, AdListener listener, int rendererIndex) {
        this.type = type;
        this.listener = listener;
        this.rendererIndex = rendererIndex;
    }

    @Override
    public void onAdLoaded(AdView adView) {
        // A null listener turns each callback into a no-op instead of a NullPointerException.
        if (listener != null) listener.onAdLoaded(adView);
    }

    @Override
    public void onAdLoaded(NativeAdResponse nativeAdResponse) {
        // The native overload is forwarded to the matching overload of the listener, not to the
        // view one.
        if (listener != null) listener.onAdLoaded(nativeAdResponse);
    }

    @Override
    public void onAdRequestFailed(AdView adView, com.appnexus.opensdk.ResultCode resultCode) {
        // The result code is passed on as received; nothing here retries or maps it.
        if (listener != null) listener.onAdRequestFailed(adView, resultCode);
    }

    @Override
    public void onAdExpanded(AdView adView) {
        if (listener != null) listener.onAdExpanded(adView);
    }

    @Override
    public void onAdCollapsed(AdView adView) {
        if (listener != null) listener.onAdCollapsed(adView);
    }

    @Override
    public void onAdClicked(AdView adView) {
        if (listener != null) listener.onAdClicked(adView);
    }

    @Override
    public void onAdClicked(AdView adView, String clickUrl) {
        // Both onAdClicked overloads are forwarded separately, so a listener that handles only one
        // of them misses clicks reported through the other.
        if (listener != null) listener.onAdClicked(adView, clickUrl);
    }
}

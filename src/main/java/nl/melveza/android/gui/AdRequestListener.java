/*
 * Gives each AdListener callback an empty body, for banner views and native responses alike, so a
 * subclass compiles while overriding only the callbacks it needs.
 */
package nl.melveza.android.gui;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.NativeAdResponse;
import com.appnexus.opensdk.ResultCode;

/**
 * An ad listener that ignores every callback; the views override the ones they act on.
 */
public abstract class AdRequestListener implements AdListener {

    @Override
    public void onAdLoaded(AdView adView) {
    }

    /**
     * Native ad loads arrive through this overload rather than the AdView one.
     */
    @Override
    public void onAdLoaded(NativeAdResponse nativeAdResponse) {
    }

    @Override
    public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
    }

    @Override
    public void onAdExpanded(AdView adView) {
    }

    @Override
    public void onAdCollapsed(AdView adView) {
    }

    @Override
    public void onAdClicked(AdView adView) {
    }

    /**
     * The two onAdClicked overloads are separate; overriding one leaves the other empty.
     */
    @Override
    public void onAdClicked(AdView adView, String clickUrl) {
    }
}

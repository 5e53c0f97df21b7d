/*
 * Wraps a NativeAdRequestListener that may be null and forwards the loaded and failed results to
 * it unchanged; when it is null, both results are dropped.
 */
package provider;

import com.appnexus.opensdk.ANAdResponseInfo;
import com.appnexus.opensdk.NativeAdRequestListener;
import com.appnexus.opensdk.NativeAdResponse;
import com.appnexus.opensdk.ResultCode;

/**
 * Hands a native request's result on to the provider's listener, when one is set.
 */
public class NativeAdRequestListenerAdapter implements NativeAdRequestListener {
    private final NativeAdRequestListener listener;

    public NativeAdRequestListenerAdapter(NativeAdRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdLoaded(NativeAdResponse response) {
        if (listener != null) listener.onAdLoaded(response);
    }

    @Override
    public void onAdFailed(ResultCode errorcode, ANAdResponseInfo adResponseInfo) {
        // The error code and response info are passed on as received, including any null values.
        if (listener != null) listener.onAdFailed(errorcode, adResponseInfo);
    }
}

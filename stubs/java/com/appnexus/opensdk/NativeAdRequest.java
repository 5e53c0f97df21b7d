/* Stand-in for the AppNexus mobile SDK (not served): called members only; loads no real ad. */
package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A native ad request. With no ad server here it always answers "unable to fill".
 */
public class NativeAdRequest implements Ad {
    private NativeAdRequestListener listener;

    public NativeAdRequest(Context context, String placementId) {
    }

    public NativeAdRequest(Context context, String inventoryCode, int memberId) {
    }

    @Override
    public boolean loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed(ResultCode.getNewInstance(ResultCode.UNABLE_TO_FILL), new ANAdResponseInfo());
                }
            }
        });
        return true;
    }

    public void setListener(NativeAdRequestListener listener) {
        this.listener = listener;
    }

    public void setAge(String age) {
    }

    public void setGender(AdView.GENDER gender) {
    }

    public void setExternalUid(String uid) {
    }

    public void addCustomKeywords(String key, String value) {
    }

    public void setClickThroughAction(ANClickThroughAction action) {
    }

    public void setOpensNativeBrowser(boolean opens) {
    }

    public void setRendererId(int rendererId) {
    }

    public void shouldLoadIcon(boolean load) {
    }

    public void shouldLoadImage(boolean load) {
    }
}

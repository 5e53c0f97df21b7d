/* Stand-in for the AppNexus mobile SDK (not served): called members only; loads no real ad. */
package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appnexus.opensdk.mar.MultiAdRequestListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads several ad units in one go and reports when all requests went out.
 */
public class ANMultiAdRequest {
    private final ArrayList<WeakReference<Ad>> adUnits = new ArrayList<>();
    private final MultiAdRequestListener listener;

    public ANMultiAdRequest(Context context, MultiAdRequestListener listener, Ad... ads) {
        this.listener = listener;
        for (Ad ad : ads) {
            adUnits.add(new WeakReference<>(ad));
        }
    }

    /**
     * Each unit's own loadAd is called in turn and completion is posted at once, whereas the
     * AppNexus SDK sends the units in one combined request and reports when it answers.
     */
    public boolean load() {
        boolean started = false;
        for (WeakReference<Ad> unit : adUnits) {
            Ad ad = unit.get();
            if (ad != null && ad.loadAd()) {
                started = true;
            }
        }
        final boolean completed = started;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (completed) {
                    listener.onMultiAdRequestCompleted();
                } else {
                    listener.onMultiAdRequestFailed(ResultCode.getNewInstance(ResultCode.INVALID_REQUEST));
                }
            }
        });
        return started;
    }

    public ArrayList<WeakReference<Ad>> getAdUnitList() {
        return adUnits;
    }
}

/* Stand-in for the AppNexus mobile SDK (not served): called members only; loads no real ad. */
package com.appnexus.opensdk;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/** Keeps which view tracks which native ad; there are no impressions to count here. */
public class NativeAdSDK {
    private static final Map<View, NativeAdResponse> tracked = new WeakHashMap<>();

    public static void registerTracking(NativeAdResponse response, View view, NativeAdEventListener listener) {
        tracked.put(view, response);
    }

    public static void unRegisterTracking(View view) {
        tracked.remove(view);
    }
}

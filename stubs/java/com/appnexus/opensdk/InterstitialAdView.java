/* Stand-in for the AppNexus mobile SDK (not served): called members only; loads no real ad. */
package com.appnexus.opensdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAdView extends AdView {
    private List<AdSize> allowedSizes = new ArrayList<>();

    public InterstitialAdView(Context context) {
        super(context);
    }

    @Override
    List<AdSize> requestedSizes() {
        return allowedSizes;
    }

    public void setAllowedSizes(ArrayList<AdSize> sizes) {
        this.allowedSizes = new ArrayList<>(sizes);
    }

    public void setCloseButtonDelay(int delay) {
    }

    public void setDismissOnClick(boolean dismiss) {
    }
}

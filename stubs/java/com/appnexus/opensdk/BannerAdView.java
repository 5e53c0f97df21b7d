/* Stand-in for the AppNexus mobile SDK (not served): called members only; loads no real ad. */
package com.appnexus.opensdk;

import android.content.Context;

import com.appnexus.opensdk.transitionanimation.TransitionDirection;
import com.appnexus.opensdk.transitionanimation.TransitionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the requested sizes, refresh interval, alignment and reload-on-resume flag, while most
 * other setters have empty bodies, so max size, native and video demand, transitions and lazy load
 * change nothing here, unlike the SDK's banner, which applies them.
 */
public class BannerAdView extends AdView {

    public enum AdAlignment {
        TOP_LEFT, TOP_CENTER, TOP_RIGHT, CENTER_LEFT, CENTER, CENTER_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
    }

    private List<AdSize> adSizes = new ArrayList<>(Collections.singletonList(new AdSize(320, 50)));
    private int autoRefreshInterval;
    private AdAlignment alignment = AdAlignment.CENTER;
    private boolean shouldReloadOnResume;

    public BannerAdView(Context context) {
        super(context);
    }

    @Override
    List<AdSize> requestedSizes() {
        return adSizes;
    }

    public void setAdSizes(ArrayList<AdSize> adSizes) {
        this.adSizes = new ArrayList<>(adSizes);
    }

    public ArrayList<AdSize> getAdSizes() {
        return new ArrayList<>(adSizes);
    }

    public void setAdSize(int width, int height) {
        this.adSizes = new ArrayList<>(Collections.singletonList(new AdSize(width, height)));
    }

    public void setAutoRefreshInterval(int interval) {
        this.autoRefreshInterval = interval;
    }

    public void setMaxSize(int maxWidth, int maxHeight) {
    }

    public void setAllowNativeDemand(boolean allowed, int rendererId) {
    }

    public void setAllowVideoDemand(boolean allowed) {
    }

    public void setShouldReloadOnResume(boolean reload) {
        this.shouldReloadOnResume = reload;
    }

    public void setResizeAdToFitContainer(boolean resize) {
    }

    public void setExpandsToFitScreenWidth(boolean expand) {
    }

    public void setTransitionType(TransitionType type) {
    }

    public void setTransitionDirection(TransitionDirection direction) {
    }

    public void setTransitionDuration(long duration) {
    }

    public void enableNativeRendering(boolean enable) {
    }

    public void enableLazyLoad() {
    }

    public void setAdAlignment(AdAlignment alignment) {
        this.alignment = alignment;
    }

    /** Reloads when the view comes back and reloading on resume is on. */
    @Override
    public void activityOnResume() {
        boolean wasPaused = isPaused();
        super.activityOnResume();
        if (wasPaused && shouldReloadOnResume && getLastRequest() != null) {
            loadAd();
        }
    }
}

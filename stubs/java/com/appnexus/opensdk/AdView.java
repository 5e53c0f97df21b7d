/* Stand-in for the AppNexus mobile SDK (not served): called members only; loads no real ad. */
package com.appnexus.opensdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An ad view. loadAd builds the request from the view's targeting and the SDK settings (kept in
 * getLastRequest) and, as there is no ad server here, "loads" a plain grey placeholder of the
 * first requested size, reported to the listener on the main thread.
 */
public abstract class AdView extends FrameLayout implements Ad {

    public enum GENDER {
        UNKNOWN, MALE, FEMALE
    }

    private String placementID;
    private int memberID = -1;
    private String inventoryCode;
    private String age;
    private GENDER gender = GENDER.UNKNOWN;
    private String externalUid;
    private final Map<String, List<String>> customKeywords = new LinkedHashMap<>();
    private AdListener adListener;
    private AppEventListener appEventListener;
    private ANClickThroughAction clickThroughAction = ANClickThroughAction.OPEN_SDK_BROWSER;
    /**
     * These flags are stored but never read in this stub, whereas the AppNexus SDK uses them to
     * decide how clicks open, whether PSAs serve and how loading shows.
     */
    private boolean opensNativeBrowser;
    private boolean shouldServePSAs;
    private boolean showLoadingIndicator;
    private boolean loadsInBackground;
    private boolean paused;
    private boolean destroyed;
    private AdSize creativeSize;
    private Map<String, String> lastRequest;
    private final Handler handler = new Handler(Looper.getMainLooper());

    AdView(Context context) {
        super(context);
    }

    /** The sizes this view asks for. */
    abstract List<AdSize> requestedSizes();

    @Override
    public boolean loadAd() {
        if (destroyed) {
            return false;
        }
        if ((placementID == null || placementID.isEmpty()) && (memberID == -1 || inventoryCode == null)) {
            fail(ResultCode.INVALID_REQUEST);
            return false;
        }
        List<AdSize> sizes = requestedSizes();
        Map<String, String> request = new LinkedHashMap<>();
        request.put("placement", placementID != null ? placementID : memberID + "/" + inventoryCode);
        request.put("sizes", android.text.TextUtils.join(",", sizes));
        if (age != null) {
            request.put("age", age);
        }
        request.put("gender", gender.name());
        if (externalUid != null) {
            request.put("externalUid", externalUid);
        }
        for (Map.Entry<String, List<String>> keyword : customKeywords.entrySet()) {
            request.put("kw." + keyword.getKey(), android.text.TextUtils.join(",", keyword.getValue()));
        }
        Boolean consentRequired = ANGDPRSettings.getConsentRequired(getContext());
        request.put("gdpr", consentRequired == null ? "" : consentRequired ? "1" : "0");
        request.put("gdpr_consent", ANGDPRSettings.getConsentString(getContext()));
        if (SDKSettings.aaid != null) {
            request.put("aaid", SDKSettings.aaid);
        }
        if (SDKSettings.locationEnabled && SDKSettings.location != null) {
            request.put("loc", SDKSettings.location.getLatitude() + "," + SDKSettings.location.getLongitude());
        }
        lastRequest = request;

        final AdSize size = sizes.isEmpty() ? new AdSize(320, 50) : sizes.get(0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                creativeSize = size;
                removeAllViews();
                View placeholder = new View(getContext());
                placeholder.setBackgroundColor(Color.LTGRAY);
                addView(placeholder, new LayoutParams(size.width(), size.height()));
                if (adListener != null) {
                    adListener.onAdLoaded(AdView.this);
                }
            }
        });
        return true;
    }

    public boolean loadAdOffscreen() {
        return loadAd();
    }

    private void fail(final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdRequestFailed(AdView.this, ResultCode.getNewInstance(code));
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }

    public void activityOnDestroy() {
        destroy();
    }

    /**
     * Only sets the flag isPaused reports; the AppNexus SDK also pauses the ad's web view here.
     */
    public void activityOnPause() {
        paused = true;
    }

    public void activityOnResume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /** The parameters of the last ad request, null before the first. */
    public Map<String, String> getLastRequest() {
        return lastRequest;
    }

    public void setPlacementID(String placementID) {
        this.placementID = placementID;
    }

    public String getPlacementID() {
        return placementID;
    }

    public void setInventoryCodeAndMemberID(int memberID, String inventoryCode) {
        this.memberID = memberID;
        this.inventoryCode = inventoryCode;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAppEventListener(AppEventListener appEventListener) {
        this.appEventListener = appEventListener;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setGender(GENDER gender) {
        this.gender = gender;
    }

    public void setExternalUid(String externalUid) {
        this.externalUid = externalUid;
    }

    public void addCustomKeywords(String key, String value) {
        List<String> values = customKeywords.get(key);
        if (values == null) {
            values = new ArrayList<>();
            customKeywords.put(key, values);
        }
        if (!values.contains(value)) {
            values.add(value);
        }
    }

    public void setClickThroughAction(ANClickThroughAction action) {
        this.clickThroughAction = action;
    }

    public void setOpensNativeBrowser(boolean opensNativeBrowser) {
        this.opensNativeBrowser = opensNativeBrowser;
    }

    public void setShouldServePSAs(boolean shouldServePSAs) {
        this.shouldServePSAs = shouldServePSAs;
    }

    public void setShowLoadingIndicator(boolean show) {
        this.showLoadingIndicator = show;
    }

    public void setLoadsInBackground(boolean loadsInBackground) {
        this.loadsInBackground = loadsInBackground;
    }

    public int getCreativeWidth() {
        return creativeSize != null ? creativeSize.width() : 0;
    }

    public int getCreativeHeight() {
        return creativeSize != null ? creativeSize.height() : 0;
    }
}

/*
 * Adapts the ad SDK to the kit's AdProvider contract, building a banner, interstitial or native
 * request and feeding it targeting keywords, location and consent. Callers construct it with
 * either a placement id or a member id plus inventory code, chain the setters, then call
 * createView (banner or interstitial) or createNativeRequest (native), and finally loadAd. Setters
 * only fill fields, and createView and createNativeRequest copy them onto the SDK objects.
 * applyAllSettings then routes keywords from custom params, Engine ad keys, Glimr tags, Krux
 * segments, custom keyword maps and the pt1 value through addTargetingKeyword. An Engine key
 * listener and a consent listener re-apply targeting and consent later, and destroy removes both.
 */
package com.drasalor.kit.advertisement.providers;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.appnexus.opensdk.ANClickThroughAction;
import com.appnexus.opensdk.ANGDPRSettings;
import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdSize;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.AppEventListener;
import com.appnexus.opensdk.BannerAdView;
import com.appnexus.opensdk.InterstitialAdView;
import com.appnexus.opensdk.NativeAdRequest;
import com.appnexus.opensdk.NativeAdRequestListener;
import com.appnexus.opensdk.SDKSettings;
import com.appnexus.opensdk.transitionanimation.TransitionDirection;
import com.appnexus.opensdk.transitionanimation.TransitionType;
import com.drasalor.kit.advertisement.AdvertisementType;
import com.drasalor.kit.advertisement.DKAdException;
import com.drasalor.kit.advertisement.DKAdViewAlignment;
import com.drasalor.kit.advertisement.RatasAge;
import com.drasalor.kit.advertisement.RatasGender;
import com.drasalor.kit.analytics.base.Engine;
import com.drasalor.kit.analytics.base.backend.Backend;
import com.drasalor.kit.analytics.base.backend.BackendType;
import com.drasalor.kit.analytics.krux.Krux;
import com.drasalor.kit.base.ConsentHolder;
import com.drasalor.kit.base.DKLogger;
import com.drasalor.kit.base.InitializationException;
import com.drasalor.kit.base.util.LocationCollector;
import com.drasalor.kit.glimr.GlimrManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import provider.AdListenerAdapter;
import provider.AdProvider;
import provider.NativeAdRequestListenerAdapter;

import net.ixrino.ConnectivityCallback;

public class DKAdProviderAppNexus implements AdProvider, ConnectivityCallback {

    /**
     * Keys that collectAllowedPairs lets into the pt1 value; their order here also fixes the order
     * of pairs inside that value, through sortPairs.
     */
    private static final List<String> allowedKeys = Arrays.asList("a001",
            "a002",
            "a010",
            "a301",
            "a302",
            "a304",
            "a305",
            "a401",
            "a402",
            "a403",
            "a411",
            "a412",
            "a413",
            "a421",
            "a422",
            "a423",
            "a303",
            "info");

    /**
     * Engine keys that, while Glimr is off, applyEngineKeywords also sends under a "g" name, so
     * "a101" is sent as both "a101" and "g101".
     */
    private static final List<String> segmentKeys = Arrays.asList("a101",
            "a102",
            "a103",
            "a104",
            "a105",
            "a106");

    /**
     * Member id for inventory-code placement; -1 means unset, and then checkPlacement and
     * createNativeRequest need placementId instead.
     */
    private int inventoryCodeOrMemberId = -1;
    private String inventoryCode;
    private String placementId;

    /**
     * Default 30000 ms; a value of 0 or less makes loadAd post the load to a Handler instead of
     * returning the SDK's own result.
     */
    private int autoRefreshIntervalMs = (int) TimeUnit.SECONDS.toMillis(30);
    /**
     * Together with adHeight, the fallback size used whenever adSizes is null or empty.
     */
    private int adWidth = 320;
    private int adHeight = 50;

    /**
     * Chooses whether addTargetingKeyword sends each keyword under its own key, under a "kw_" key,
     * or both.
     */
    private TargetingMode targetingMode = TargetingMode.SEGMENT_TARGETING;

    private boolean reloadOnResume = true;
    private boolean opensNativeBrowser = true;
    private String age;
    private AdView.GENDER gender = AdView.GENDER.UNKNOWN;
    private boolean resizeToFit = false;
    private boolean expandsToFitScreenWidth = false;
    private boolean loadsInBackground = true;
    private boolean servePsas = false;
    private boolean loadOffscreen = false;
    private boolean pt1Enabled = false;
    private boolean glimrEnabled = false;
    private boolean kruxEnabled = false;
    private boolean shouldLoadImage = false;
    private boolean shouldLoadIcon = false;
    private boolean showLoadingIndicator = true;

    private int rendererIndex = -1;

    private String externalUid;

    private TransitionType transitionType = TransitionType.NONE;
    private TransitionDirection transitionDirection = TransitionDirection.UP;
    private long transitionDuration = 1000;

    /**
     * Pushed through the static SDKSettings on each createView, not onto the view itself.
     */
    private int locationDecimalDigits = 3;

    private List<Integer> rendererIds = Arrays.asList(-1, 2, 3, 4);

    /**
     * Passed as the limit to setAllowNativeDemand for banners and, only when non-zero, as the
     * renderer id of a native request.
     */
    private int nativeDemandLimit;

    private boolean allowVideoDemand;
    private boolean allowNativeDemand;

    private boolean enableLazyLoad;

    /**
     * Pairs sent as plain targeting keywords by addCustomParams; extraParams instead join the
     * engine pairs in the pt1 value.
     */
    private List<Pair<String, String>> customParams;
    private List<Pair<String, String>> extraParams;

    /**
     * Local opt-outs; isLocationAllowed and isAdsAllowed check them before consulting the Engine.
     */
    private boolean locationDisabled = false;
    private boolean adsDisabled = false;

    /**
     * Filled by loadGlimrTags each time addGlimrKeywords runs with Glimr enabled.
     */
    private HashMap<String, ArrayList<String>> glimrTags;
    private List<String> kruxSegments;

    /**
     * Each list is sent value by value under its map key by addAllCustomKeywords; null or empty
     * lists are skipped.
     */
    private Map<String, List<String>> customKeywords;

    private NativeAdRequest nativeAdRequest;

    /**
     * Raw Engine ad key string in "key=value;key=value" form, read by parseEngineKeywords on every
     * use.
     */
    private String engineKeywords;

    /**
     * Listener registered by setupEngine; kept so a second setupEngine call and destroy can remove
     * it.
     */
    private Engine.AdKeyListener engineCallback;

    private AppEventListener appEventListener;

    private DKAdViewAlignment alignment = DKAdViewAlignment.CENTER;

    /**
     * Created by createView; it stays null for native requests, which use nativeAdRequest instead.
     */
    private AdView adView;

    private AdListener adListener;

    private AdvertisementType advertisementType = AdvertisementType.BANNER;

    /**
     * Zero leaves the interstitial background at the SDK's default, because applyAdViewSettings
     * only sets non-zero colours.
     */
    private int backgroundColor;

    private int closeButtonDelay = 10000;

    private boolean dismissOnClick;

    /**
     * Both must be positive for applyAdViewSettings to call setMaxSize on a banner.
     */
    private int maxWidth;
    private int maxHeight;

    private ArrayList<AdSize> adSizes;

    private NativeAdRequestListener nativeAdRequestListener;

    private ANClickThroughAction clickThroughAction;

    private boolean enableNativeRenderingInAdView;

    /**
     * Fixed listener handed to the view, so the app-facing appEventListener can stay null; events
     * that arrive while it is null are dropped.
     */
    private AppEventListener internalAppEventListener = new AppEventListener() {
        @Override
        public void onAppEvent(AdView adView, String name, String data) {
            if (appEventListener == null) return;
            appEventListener.onAppEvent(adView, name, data);
        }
    };

    /**
     * Placement by id; init refreshes the advertising id and subscribes to consent changes before
     * any setter runs.
     */
    public DKAdProviderAppNexus(String placementId) {
        this.placementId = placementId;
        init();
    }

    /**
     * Placement by member id and inventory code; checkPlacement uses this pair only when
     * placementId is empty.
     */
    public DKAdProviderAppNexus(int memberId, String inventoryCode) {
        this.inventoryCodeOrMemberId = memberId;
        this.inventoryCode = inventoryCode;
        init();
    }

    // region Private methods

    private void addTargetingKeyword(String key, String value) {
        // Maps the mode to target keys: SEGMENT_TARGETING sends "a001"="x" as is,
        // KEY_VALUE_TARGETING sends "kw_a001"="x", and BOTH sends both pairs.
        final boolean segmentTargetingAllowed = (targetingMode == TargetingMode.SEGMENT_TARGETING) || (targetingMode == TargetingMode.BOTH);
        final boolean keyValueTargetingAllowed = (targetingMode == TargetingMode.KEY_VALUE_TARGETING) || (targetingMode == TargetingMode.BOTH);

        if (segmentTargetingAllowed) {
            addKeywordToViews(key, value);
        }

        if (keyValueTargetingAllowed) {
            addKeywordToViews("kw_" + key, value);
        }
    }

    /**
     * Splits a comma-separated value into one keyword per part, so "5,7" under "a101" becomes two
     * keywords with the same key.
     */
    private void addCustomKeywords(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            DKLogger.log(DKLogger.LogType.WARNING, "There is no valid value to add to the custom keywords.");
            return;
        }

        addKeywords(key, Arrays.asList(value.split(",")));
    }

    /**
     * Does nothing when ads are not allowed or the Engine string yields no pairs.
     */
    private void applyEngineKeywords() {
        if (!isAdsAllowed()) return;

        Map<String, String> engineKeywords = parseEngineKeywords();

        if (engineKeywords == null || engineKeywords.isEmpty()) return;

        for (Map.Entry<String, String> entry : engineKeywords.entrySet()) {
            String key = entry.getKey();

            // Age and gender are matched on the raw "kv" key, before stripping, and those entries
            // are still sent as ordinary keywords below.
            if ("kva001".equals(key)) {
                applyAge(entry.getValue());
            }

            if ("kva002".equals(key)) {
                applyGender(entry.getValue());
            }

            if (TextUtils.isEmpty(key)) continue;

            // replace removes every "kv" in the key, not just a leading one, so "kva001" becomes
            // "a001".
            if (key.startsWith("kv")) {
                key = key.replace("kv", "");
            }

            addCustomKeywords(key, entry.getValue());

            // substring(1) drops the leading letter, so the segment key "a103" is also sent as
            // "g103".
            if (!glimrEnabled && segmentKeys.contains(key)) {
                addCustomKeywords(String.format("g%s", key.substring(1)), entry.getValue());
            }
        }
    }

    /**
     * Copies builder fields onto the view; the casts depend on createView having built an
     * InterstitialAdView for INTERSTITIAL and a BannerAdView otherwise.
     */
    private void applyAdViewSettings() {
        if (adView == null) return;

        adView.setOpensNativeBrowser(opensNativeBrowser);

        adView.setLoadsInBackground(loadsInBackground);

        adView.setShouldServePSAs(servePsas);

        SDKSettings.setLocationDecimalDigits(locationDecimalDigits);

        if (!TextUtils.isEmpty(age)) {
            adView.setAge(age);
        }

        adView.setGender(gender);

        if (clickThroughAction != null) {
            adView.setClickThroughAction(clickThroughAction);
        }

        if (!TextUtils.isEmpty(externalUid)) {
            adView.setExternalUid(externalUid);
        }

        adView.setShowLoadingIndicator(showLoadingIndicator);

        if (advertisementType == AdvertisementType.INTERSTITIAL) {
            // The interstitial needs a list, so without adSizes the single default size, 320x50
            // unless changed, is wrapped in one.
            if (adSizes != null && !adSizes.isEmpty()) {
                ((InterstitialAdView) adView).setAllowedSizes(adSizes);
            } else {
                ((InterstitialAdView) adView).setAllowedSizes(new ArrayList(Collections.singletonList(new AdSize(adWidth, adHeight))));
            }

            ((InterstitialAdView) adView).setCloseButtonDelay(closeButtonDelay);
            ((InterstitialAdView) adView).setDismissOnClick(dismissOnClick);

            if (backgroundColor != 0) {
                ((InterstitialAdView) adView).setBackgroundColor(backgroundColor);
            }

            // Interstitials stop here, so none of the banner-only refresh, size or demand settings
            // below reach them.
            return;
        }

        ((BannerAdView) adView).setAutoRefreshInterval(autoRefreshIntervalMs);

        if (adSizes != null && !adSizes.isEmpty()) {
            ((BannerAdView) adView).setAdSizes(adSizes);
        } else {
            ((BannerAdView) adView).setAdSize(adWidth, adHeight);
        }

        if (maxWidth > 0 && maxHeight > 0) {
            ((BannerAdView) adView).setMaxSize(maxWidth, maxHeight);
        }

        ((BannerAdView) adView).setAllowNativeDemand(allowNativeDemand, nativeDemandLimit);

        ((BannerAdView) adView).setAllowVideoDemand(allowVideoDemand);

        ((BannerAdView) adView).setShouldReloadOnResume(reloadOnResume);

        ((BannerAdView) adView).setResizeAdToFitContainer(resizeToFit);

        ((BannerAdView) adView).setExpandsToFitScreenWidth(expandsToFitScreenWidth);

        ((BannerAdView) adView).setTransitionType(transitionType);
        ((BannerAdView) adView).setTransitionDirection(transitionDirection);
        ((BannerAdView) adView).setTransitionDuration(transitionDuration);

        ((BannerAdView) adView).enableNativeRendering(enableNativeRenderingInAdView);

        if (enableLazyLoad) {
            ((BannerAdView) adView).enableLazyLoad();
        }
    }

    /**
     * Maps the kit alignment one to one onto the banner alignment; any value without its own case
     * falls back to CENTER, and non-banner types are left alone.
     */
    private void applyAlignment() {
        if (adView == null || advertisementType != AdvertisementType.BANNER) return;

        switch (alignment) {

            case TOP_LEFT:
                ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.TOP_LEFT);
                break;

            case TOP_CENTER:
                ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.TOP_CENTER);
                break;

            case TOP_RIGHT:
                ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.TOP_RIGHT);
                break;

            case CENTER_LEFT:
                ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.CENTER_LEFT);
                break;

            case CENTER:
                ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.CENTER);
                break;

            case CENTER_RIGHT:
                ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.CENTER_RIGHT);
                break;

            case BOTTOM_LEFT:
                ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.BOTTOM_LEFT);
                break;

            case BOTTOM_CENTER:
                ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.BOTTOM_CENTER);
                break;

            case BOTTOM_RIGHT:
                ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.BOTTOM_RIGHT);
                break;

            default:
                ((BannerAdView) adView).setAdAlignment(BannerAdView.AdAlignment.CENTER);
                break;
        }
    }

    /**
     * With no Engine instance only the local adsDisabled flag counts; with one, the Engine's
     * device id flag must also be on.
     */
    private boolean isAdsAllowed() {
        Engine engine = Engine.getInstance();

        if (engine == null) {
            return !adsDisabled;
        } else {
            return !adsDisabled && Engine.getInstance().isDeviceIdEnabled();
        }
    }

    /**
     * Same rule as isAdsAllowed, using locationDisabled and the Engine's location flag.
     */
    private boolean isLocationAllowed() {
        Engine engine = Engine.getInstance();

        if (engine == null) {
            return !locationDisabled;
        } else {
            return !locationDisabled && Engine.getInstance().isLocationEnabled();
        }
    }

    /**
     * Turns SDK location on unconditionally; updateLocation, which runs later in createView and in
     * the Engine callback, sets the final state.
     */
    private void refreshAdvertisingId() {
        SDKSettings.setLocationEnabled(true);

        try {
            String advertisingId;

            final boolean limitTracking = com.appnexus.opensdk.utils.Settings.getSettings().limitTrackingEnabled;
            // When the SDK reports limited tracking, a fixed single-space string is sent instead
            // of the consent holder's advertising id, along with the limit flag.
            advertisingId = limitTracking ? " " : ConsentHolder.getInstance().getAdvertisingId();

            SDKSettings.setAAID(advertisingId, limitTracking);
        } catch (Exception exception) {
            // Any failure, including a consent holder that is not initialised, is only logged, so
            // construction and createView go on.
            DKLogger.logException(DKLogger.LogType.ERROR, "Failed to set AAID for AppNexus.", exception);
        }
    }

    private void init() {
        refreshAdvertisingId();
        registerConsentListener();
    }

    /**
     * Native requests skip this check. Otherwise a non-empty placementId wins; the member id and
     * inventory code are used only when placementId is empty and both are set.
     */
    private void checkPlacement() throws DKAdException {
        if (advertisementType == AdvertisementType.NATIVE) {
            DKLogger.log(DKLogger.LogType.DEBUG, "Native ad request won't create AdView.");
            return;
        }

        if (adView == null) {
            // Reached only if createView did not assign adView first.
            throw new DKAdException("AdView is not available at initialization.");
        }

        if (!TextUtils.isEmpty(placementId)) {
            adView.setPlacementID(placementId);
        } else if (inventoryCodeOrMemberId != -1 && !TextUtils.isEmpty(inventoryCode)) {
            adView.setInventoryCodeAndMemberID(inventoryCodeOrMemberId, inventoryCode);
        } else {
            throw new DKAdException("DKAdProviderAppNexus is not initialized. Initialize it either providing placementId or memberID and inventoryCode.");
        }
    }

    private boolean hasLocationPermission(Context context) {
        // Zero is PackageManager.PERMISSION_GRANTED; either fine or coarse permission is enough.
        return ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0 ||
                ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0;
    }

    /**
     * Appends to pairs in map order; sortPairs fixes the order afterwards, and empty values are
     * filtered later in addPt1Params.
     */
    private void collectAllowedPairs(Map<String, String> engineKeywords, List<Pair<String, String>> pairs) {
        if (engineKeywords == null || engineKeywords.isEmpty()) {
            return;
        }

        for (Map.Entry<String, String> entry : engineKeywords.entrySet()) {
            String key = entry.getKey();

            if (TextUtils.isEmpty(key)) continue;

            if (key.startsWith("kv")) {
                key = key.replace("kv", "");
            }

            if (allowedKeys.contains(key)) {
                pairs.add(new Pair<>(key, entry.getValue()));
            }
        }
    }

    /**
     * Example: "kva001=3;kvinfo=x;bad;k=;a=b=c" yields {kva001=3, kvinfo=x}; parts without exactly
     * one "=" or with an empty side are skipped, and a repeated key keeps its last value.
     */
    private Map<String, String> parseEngineKeywords() {
        if (TextUtils.isEmpty(engineKeywords)) return null;

        String[] engineKeywordPairs = engineKeywords.split(";");

        // This local map shadows the engineKeywords string field within this method.
        Map<String, String> engineKeywords = new HashMap<>();

        for (String kwPair : engineKeywordPairs) {
            String[] pair = kwPair.split("=");
            String key = pair[0];
            String value = pair.length == 2 ? pair[1] : null;

            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) continue;

            engineKeywords.put(key, value);
        }

        return engineKeywords;
    }

    /**
     * Subscribes this provider so consent changes arrive in onEnabledChanged and onIdChanged.
     */
    private void registerConsentListener() {
        try {
            ConsentHolder.getInstance().addConsentListener(this);
        } catch (InitializationException exception) {
            DKLogger.logException(DKLogger.LogType.ERROR, "Failed to register AdProvider in DPGKit to receiver consent change", exception);
        }
    }

    /**
     * Converts a Ratas age value; unknown values are ignored. It only updates the field, so it
     * reaches a view or native request created after this call.
     */
    private void applyAge(String ratasAge) {
        if (TextUtils.isEmpty(ratasAge)) return;

        RatasAge age = RatasAge.fromRatasValue(ratasAge);

        if (age == null) return;

        setAge(age.getAge());
    }

    /**
     * Same conversion for gender; an unknown value keeps the current gender.
     */
    private void applyGender(String ratasGender) {
        if (TextUtils.isEmpty(ratasGender)) return;

        RatasGender gender = RatasGender.fromRatasValue(ratasGender);

        if (gender == null) return;

        setGender(gender.getGender());
    }

    /**
     * Location goes to the SDK only when both the kit flags and a runtime permission allow it;
     * otherwise SDK location is switched off.
     */
    private void updateLocation(Context context) {
        if (isLocationAllowed() && hasLocationPermission(context)) {
            SDKSettings.setLocationEnabled(true);

            try {
                Location location = LocationCollector.getInstance().getLocation();

                // A missing fix leaves any earlier SDK location in place but still enabled.
                if (location == null) return;

                SDKSettings.setLocation(location);

            } catch (LocationCollector.LocationCollectorInitializationException exception) {
                DKLogger.logException(DKLogger.LogType.ERROR, "Failed to set location for AppNexus.", exception);
            }
        } else {
            SDKSettings.setLocationEnabled(false);
        }
    }

    /**
     * Orders pairs by their index in allowedKeys, and keys not in the list get 1000, after all 18
     * listed keys. Collections.sort is stable, so ("x"), ("info"), ("a001") becomes a001 (0), info
     * (17), x (1000), and unlisted keys keep their relative order.
     */
    private void sortPairs(List<Pair<String, String>> pairs) {
        if (pairs == null || pairs.isEmpty()) return;

        Collections.sort(pairs, new Comparator<Pair<String, String>>() {

            @Override
            public int compare(Pair<String, String> lhs, Pair<String, String> rhs) {
                int lhsIndex = allowedKeys.indexOf(lhs.first);
                int rhsIndex = allowedKeys.indexOf(rhs.first);
                lhsIndex = lhsIndex == -1 ? 1000 : lhsIndex;
                rhsIndex = rhsIndex == -1 ? 1000 : rhsIndex;
                if (lhsIndex < rhsIndex) return -1;
                if (lhsIndex == rhsIndex) return 0;
                return 1;
            }

        });
    }

    private void unregisterConsentListener() {
        try {
            ConsentHolder.getInstance().removeConsentListener(this);
        } catch (InitializationException exception) {
            DKLogger.logException(DKLogger.LogType.ERROR, "Failed to unregister AdProvider in DPGKit", exception);
        }
    }

    /**
     * Class.forName probes for Glimr on the classpath; NoClassDefFoundError is caught as well,
     * because a missing dependency can surface as either error.
     */
    private void loadGlimrTags() {

        try {

            Class.forName(GlimrManager.class.getName());

            glimrTags = GlimrManager.getInstance().getMapOfTags();

        } catch (ClassNotFoundException | NoClassDefFoundError exception) {

            DKLogger.logException(DKLogger.LogType.ERROR, "Glimr cannot be found on path.", exception);

            // Glimr stays off for this provider after a failed probe, so later keyword passes skip
            // it.
            glimrEnabled = false;
        }
    }

    /**
     * Probes for the Krux class, then reads segments from the Engine backend; either failure turns
     * kruxEnabled off.
     */
    private void loadKruxSegments() {

        try {

            Class.forName(Krux.class.getName());

        } catch (ClassNotFoundException exception) {

            DKLogger.logException(DKLogger.LogType.ERROR, "Krux cannot be found.", exception);

            kruxEnabled = false;
        }

        if (!kruxEnabled) return;

        try {

            Krux krux = (Krux) Engine.getInstance().getBackend(BackendType.KRUX);

            String[] segments = krux != null ? krux.getSegments() : null;

            if (segments == null || segments.length == 0) {
                // An empty or null segment array returns early and leaves any earlier kruxSegments
                // in place.
                return;
            }

            kruxSegments = new ArrayList<>(Arrays.asList(segments));

        } catch (Backend.BackEndInitializationException | NullPointerException exception) {
            DKLogger.logException(DKLogger.LogType.ERROR, "Failed to update Krux segment in ad provider. Krux backend is not available", exception);
            kruxEnabled = false;
        }
    }

    /**
     * Method to prepare Engine and to collect information.
     * NOTE: Engine should be initialized before Ratas can be used.
     */
    private void initEngineForContext(final Context context) {
        setupEngine(context);
    }

    /**
     * Order matters: setupEngine fills the engineKeywords field that applyEngineKeywords and
     * addPt1Params parse, so with Ratas off both see only whatever value the field already held.
     */
    private void applyAllSettings(Context context) {
        addCustomParams();

        if (Engine.ratasEnabled) {
            initEngineForContext(context);
        }

        applyEngineKeywords();

        addGlimrKeywords();

        addKruxKeywords();

        addAllCustomKeywords();

        if (pt1Enabled) {
            addPt1Params();
        }

        updateLocation(context);

        try {
            // Consent is applied last, through setConsentString, which itself decides between
            // setting and resetting GDPR data.
            setConsentString(context, ConsentHolder.getInstance().getConsentString());
        } catch (InitializationException exception) {
            DKLogger.log(DKLogger.LogType.ERROR, "Failed to get IAB Consent String from DPGKit.");
        }
    }

    private void addCustomParams() {
        if (customParams != null && !customParams.isEmpty()) {
            for (Pair<String, String> customParam : customParams) {
                addTargetingKeyword(customParam.first, customParam.second);
            }
        }
    }

    /**
     * Not null-safe; callers pass lists that are non-null here, unlike addKeywordsIfPresent.
     */
    private void addKeywords(String key, List<String> values) {
        for (String value : values) {
            addTargetingKeyword(key, value);
        }
    }

    /**
     * Example: engine "kva001=3;kvinfo=x;kvzz=1" and extraParams [("b","2")] give pairs a001, info
     * and b (zz is not allowed), which sort into "a001:3;info:x;b:2" and go out under key "pt1".
     */
    private void addPt1Params() {
        List<Pair<String, String>> pairs = new ArrayList<>();

        collectAllowedPairs(parseEngineKeywords(), pairs);

        if (extraParams != null && !extraParams.isEmpty()) {
            pairs.addAll(extraParams);
        }

        if (pairs.isEmpty()) return;

        sortPairs(pairs);

        List<String> pt1Values = new ArrayList<>();

        for (Pair<String, String> pair : pairs) {
            // Pairs with an empty key or value are dropped here, including extraParams, which
            // collectAllowedPairs never checked.
            if (TextUtils.isEmpty(pair.first) || TextUtils.isEmpty(pair.second)) continue;

            pt1Values.add(pair.first + ":" + pair.second);
        }

        if (pt1Values.isEmpty()) return;

        addTargetingKeyword("pt1", TextUtils.join(";", pt1Values));
    }

    /**
     * Reloads tags on each call so the Engine callback sends current Glimr data; keys lose "kv"
     * the same way as Engine keys.
     */
    private void addGlimrKeywords() {
        if (!isAdsAllowed()) return;

        if (glimrEnabled) {
            loadGlimrTags();
        }

        if (!glimrEnabled || glimrTags == null || glimrTags.isEmpty()) return;

        for (Map.Entry<String, ArrayList<String>> entry : glimrTags.entrySet()) {
            String key = entry.getKey();

            if (key.startsWith("kv")) {
                key = key.replace("kv", "");
            }

            addKeywords(key, entry.getValue());
        }
    }

    /**
     * Null-safe variant of addKeywords, used for the caller-supplied customKeywords map.
     */
    private void addKeywordsIfPresent(String key, List<String> values) {
        if (values == null || values.isEmpty()) return;

        for (String value : values) {
            addTargetingKeyword(key, value);
        }
    }

    /**
     * Each Krux segment is sent as a separate keyword under the fixed key "ksg", after a fresh
     * segment load.
     */
    private void addKruxKeywords() {
        if (!isAdsAllowed()) return;

        if (kruxEnabled) {
            loadKruxSegments();
        }

        if (!kruxEnabled || kruxSegments == null || kruxSegments.isEmpty()) return;

        for (String segment : kruxSegments) {
            addTargetingKeyword("ksg", segment);
        }
    }

    private void addAllCustomKeywords() {
        if (customKeywords == null) return;

        for (Map.Entry<String, List<String>> entry : customKeywords.entrySet()) {
            addKeywordsIfPresent(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Sends the keyword to whichever targets exist, so a provider with both a view and a native
     * request keeps them in step. Empty keys or values are logged and dropped.
     */
    private void addKeywordToViews(String key, String value) {
        if (adView == null && nativeAdRequest == null) {
            DKLogger.log(DKLogger.LogType.WARNING, "There is no available AdView and NativeAdRequest to add custom keywords.");
            return;
        }

        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            DKLogger.log(DKLogger.LogType.WARNING, "There is no valid key or value for AdView or NativeAdRequest to add custom keywords.");
            return;
        }

        if (adView != null) {
            adView.addCustomKeywords(key, value);
        }

        if (nativeAdRequest != null) {
            nativeAdRequest.addCustomKeywords(key, value);
        }
    }

    // endregion

    public DKAdProviderAppNexus createNativeRequest(Context context) throws DKAdException {
        // Switches the provider to native mode so loadAd calls loadNativeAd, builds the request
        // with the same placement precedence as checkPlacement, copies the builder fields, then
        // runs applyAllSettings so keywords reach the new request.
        advertisementType = AdvertisementType.NATIVE;

        if (!TextUtils.isEmpty(placementId)) {
            nativeAdRequest = new NativeAdRequest(context, placementId);
        } else if (inventoryCodeOrMemberId != -1 && !TextUtils.isEmpty(inventoryCode)) {
            nativeAdRequest = new NativeAdRequest(context, inventoryCode, inventoryCodeOrMemberId);
        } else {
            throw new DKAdException("DKAdProviderAppNexus is not initialized. Initialize it either providing placementId or memberID and inventoryCode.");
        }

        if (!TextUtils.isEmpty(age)) {
            nativeAdRequest.setAge(age);
        }

        if (!TextUtils.isEmpty(externalUid)) {
            nativeAdRequest.setExternalUid(externalUid);
        }

        if (clickThroughAction != null) {
            nativeAdRequest.setClickThroughAction(clickThroughAction);
        }

        if (nativeDemandLimit != 0) {
            nativeAdRequest.setRendererId(nativeDemandLimit);
        }

        nativeAdRequest.setGender(gender);

        nativeAdRequest.setOpensNativeBrowser(opensNativeBrowser);

        nativeAdRequest.shouldLoadIcon(shouldLoadIcon);

        nativeAdRequest.shouldLoadImage(shouldLoadImage);

        // The adapter wraps the listener held at this moment, so setNativeAdRequestListener must
        // be called before createNativeRequest.
        nativeAdRequest.setListener(new NativeAdRequestListenerAdapter(nativeAdRequestListener));

        applyAllSettings(context);

        return this;
    }

    /**
     * Sets an AdListener
     *
     * @param adListener AdListener to be set, or null if none should be set.
     */
    public DKAdProviderAppNexus setAdListener(AdListener adListener) {
        this.adListener = adListener;
        return this;
    }

    /**
     * Sets the banner auto refresh interval in milliseconds. Defaults to 30 seconds.
     */
    public DKAdProviderAppNexus setAutoRefreshInterval(int autoRefreshIntervalMs) {
        this.autoRefreshIntervalMs = autoRefreshIntervalMs;
        return this;
    }

    /**
     * Sets the ad sizes. They are used as allowed sizes for interstitials and as ad sizes for banners;
     * if none are given, the default width and height are used.
     *
     * @param sizes the acceptable ad sizes
     */
    public DKAdProviderAppNexus setAdSizes(ArrayList<AdSize> sizes) {
        this.adSizes = sizes;
        return this;
    }

    /**
     * Sets whether the banner should automatically reload when the application resumes.
     */
    public DKAdProviderAppNexus setShouldReloadOnResume(boolean shouldReloadOnResume) {
        this.reloadOnResume = shouldReloadOnResume;
        return this;
    }

    public DKAdProviderAppNexus setAge(String age) {
        this.age = age;
        return this;
    }

    public DKAdProviderAppNexus setGender(AdView.GENDER gender) {
        this.gender = gender;
        return this;
    }

    /**
     * @param resize Whether or not to resize the ad contents to fit the container
     */
    public DKAdProviderAppNexus setResizeToFit(boolean resize) {
        this.resizeToFit = resize;
        return this;
    }

    /**
     * @param enable whether or not to expand the banner to the full width of the screen
     */
    public DKAdProviderAppNexus setExpandsToFitScreenWidth(boolean enable) {
        this.expandsToFitScreenWidth = enable;
        return this;
    }

    /**
     * @deprecated Loads the ad offscreen instead of with a regular request.
     *
     * @param loadOffscreen set true if you want to use ad offscreen.
     */
    @Deprecated
    public DKAdProviderAppNexus setLoadOffscreen(boolean loadOffscreen) {
        this.loadOffscreen = loadOffscreen;
        return this;
    }

    /**
     * Enable or disable PT1 parameter for AppNexus ads.
     * <p>
     * Default is disabled.
     *
     * @param enable flag for enabling or disabling pt1 from DK Engine
     */
    public DKAdProviderAppNexus setPt1Enabled(boolean enable) {
        this.pt1Enabled = enable;
        return this;
    }

    /**
     * @param enable Enables collection of segments from Krux to send them as keywords with ads.
     */
    public DKAdProviderAppNexus setKruxEnabled(boolean enable) {
        // Loads segments at once when enabled; addKruxKeywords reloads them on each keyword pass.
        this.kruxEnabled = enable;
        if (enable) {
            loadKruxSegments();
        }
        return this;
    }

    public DKAdProviderAppNexus setAlignment(DKAdViewAlignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public DKAdProviderAppNexus useHttps() {
        SDKSettings.useHttps(true);
        return this;
    }

    /**
     * Sets the IAB consent string for AppNexus. The string is only applied when DPGKit reports
     * that consent is required; otherwise the GDPR settings are reset.
     *
     * @param context
     * @param consentString IAB consent string
     */
    public DKAdProviderAppNexus setConsentString(Context context, String consentString) {
        // If the consent holder is not initialised, consent counts as not required, and the GDPR
        // settings are reset.
        boolean consentRequired = false;

        try {
            consentRequired = ConsentHolder.getInstance().isConsentRequired();
        } catch (InitializationException e) {
            DKLogger.log(DKLogger.LogType.ERROR, "DPGKit not initialized when setting IAB consent string to AppNexus.");
        }

        if (consentRequired) {
            ANGDPRSettings.setConsentRequired(context, true);
            ANGDPRSettings.setConsentString(context, consentString);
        } else {
            // Reset runs before the flag is set, so stale consent from an earlier call does not
            // remain with the SDK.
            ANGDPRSettings.reset(context);
            ANGDPRSettings.setConsentRequired(context, false);
        }

        return this;
    }

    @Override
    public View createView(Context context) throws DKAdException {
        // Re-reads the advertising id because limited tracking or the consent holder may have
        // changed since construction.
        refreshAdvertisingId();

        if (advertisementType == AdvertisementType.INTERSTITIAL) {
            adView = new InterstitialAdView(context);
        } else {
            adView = new BannerAdView(context);
        }

        // Throws before any setting is applied when neither a placement id nor a member id with
        // inventory code is available.
        checkPlacement();

        applyAdViewSettings();

        applyAlignment();

        applyAllSettings(context);

        // The adapter captures adListener now, so setAdListener after createView does not reach
        // this view.
        adView.setAdListener(new AdListenerAdapter(advertisementType, adListener, rendererIndex));
        adView.setAppEventListener(internalAppEventListener);

        return adView;
    }

    @Override
    public boolean loadAd() {
        // Native loads always report false, because the result arrives through the native
        // listener.
        if (advertisementType == AdvertisementType.NATIVE) {
            loadNativeAd();
            return false;
        }

        if (adView == null) {
            DKAdException dkAdException = new DKAdException("DKAdProviderAppNexus is not initialized. Initialize it either providing placementId or memberID and inventoryCode.");
            DKLogger.logException(DKLogger.LogType.ERROR, "Failed to load ad.", dkAdException);
            return false;
        }

        // Offscreen loading also returns false, whatever the SDK does.
        if (loadOffscreen) {
            adView.loadAdOffscreen();
            return false;
        }

        // With a positive refresh interval the SDK's result is returned; otherwise the load is
        // posted to a Handler on the calling thread's Looper and true is returned before it runs.
        if (autoRefreshIntervalMs > 0) {
            return adView.loadAd();
        } else {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    adView.loadAd();
                }
            });
            return true;
        }
    }

    @Override
    public void destroy() {
        // The consent and Engine listeners are removed even when no view was created, such as in
        // native mode.
        unregisterConsentListener();

        if(engineCallback != null) {
            Engine.removeKeyListener(engineCallback);
            engineCallback = null;
        }

        if (adView == null) return;

        adView.destroy();
    }

    @Override
    public void onPause() {
        if (adView == null) return;

        adView.activityOnPause();
    }

    @Override
    public void onResume() {
        if (adView == null) return;

        adView.activityOnResume();
    }

    @Override
    public void onDestroy() {
        if (adView == null) return;

        adView.activityOnDestroy();
    }

    /**
     * The enabled flag is ignored; any change re-reads the consent string and applies it through
     * onIdChanged.
     */
    @Override
    public void onEnabledChanged(boolean enabled) {
        try {
            onIdChanged(ConsentHolder.getInstance().getConsentString());
        } catch (InitializationException exception) {
            DKLogger.logException(DKLogger.LogType.ERROR, "Failed to update consent change in AdProvider", exception);
        }
    }

    /**
     * Uses the consent holder's context, so it works outside createView; failures are only logged.
     */
    @Override
    public void onIdChanged(String consentString) {
        try {
            setConsentString(ConsentHolder.getInstance().getContext(), consentString);
        } catch (InitializationException exception) {
            DKLogger.logException(DKLogger.LogType.ERROR, "Failed to get context from DPGKit", exception);
        }
    }

    private void loadNativeAd() {
        if (nativeAdRequest == null) {
            DKAdException dkAdException = new DKAdException("DKAdProviderAppNexus is not initialized. Initialize it either providing placementId or memberID and inventoryCode.");
            DKLogger.logException(DKLogger.LogType.ERROR, "Failed to load ad.", dkAdException);
            return;
        }

        nativeAdRequest.loadAd();
    }

    public DKAdProviderAppNexus setNativeAdRequestListener(NativeAdRequestListener nativeAdRequestListener) {
        this.nativeAdRequestListener = nativeAdRequestListener;
        return this;
    }

    /**
     * How addTargetingKeyword names each keyword: plain key, "kw_" key, or both.
     */
    public enum TargetingMode {
        KEY_VALUE_TARGETING, SEGMENT_TARGETING, BOTH
    }

    /**
     * Reads the current Engine keywords and registers an Engine callback that re-applies
     * keywords, location and consent whenever the ad keywords change.
     */
    private void setupEngine(final Context context) {
        // Reads the current Engine keys, refreshes id and location, and swaps in a new key
        // listener; the old one is removed first, so repeated calls never leave two listeners
        // attached.
        try {
            engineKeywords = Engine.getAdKey();

            refreshAdvertisingId();

            updateLocation(context);

            if (engineCallback != null) {
                Engine.removeKeyListener(engineCallback);
            }

            // Repeats the keyword, location and consent steps of applyAllSettings with the new key
            // string, but not addCustomParams, onto the existing view or native request.
            engineCallback = new Engine.AdKeyListener() {
                @Override
                public void onAdKeyChanged(String kvs) {
                    refreshAdvertisingId();

                    engineKeywords = kvs;

                    applyEngineKeywords();

                    addGlimrKeywords();

                    addKruxKeywords();

                    addAllCustomKeywords();

                    if (pt1Enabled) {
                        addPt1Params();
                    }

                    updateLocation(context);

                    try {
                        setConsentString(context, ConsentHolder.getInstance().getConsentString());
                    } catch (InitializationException exception) {
                        DKLogger.log(DKLogger.LogType.ERROR, "Failed to get IAB Consent String from DPGKit.");
                    }
                }
            };

            Engine.addKeyListener(engineCallback);

        } catch (Exception exception) {
            // Any exception, such as an Engine that is not initialised, is logged; engineKeywords
            // then keeps whatever it held before.
            DKLogger.logException(DKLogger.LogType.ERROR, "Engine must be initialized before Ratas can be used.", exception);
        }
    }
}

package nl.melveza.android.gui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.NativeAdResponse;
import com.appnexus.opensdk.ResultCode;
import com.drasalor.kit.advertisement.DKAdException;
import com.drasalor.kit.advertisement.DKAdView;
import com.drasalor.kit.advertisement.providers.DKAdProviderAppNexus;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.concurrent.TimeUnit;

import ads.view.AdViewConfig;
import ads.provider.AdProviderFilter;
import app.ads.BannerManager;
import app.ads.DebugFlags;
import app.support.ImageSize;
import app.core.CrashlyticsLogger;
import nl.mirofen.android.lib.Util;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.ellano.SessionManager;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import app.content.PlacementElement;
import ellano.ui.helpers.TvGuideViewUtil;

/**
 * A view to contain a Ad Banner. The Banner can be of any type: It can contain a URL to tap, and a
 * URL to count the banner impressions.
 */
public class VMBannerView extends LinearLayout implements View.OnClickListener {
    /**
     * Kept separately from getContext(); every view this class builds and every service switch
     * uses this context.
     */
    protected Context context;
    /**
     * Only the Bitmap constructor creates this handler, so it is null after the other
     * constructors.
     */
    protected Handler handler;

    // Possible ad services are placements or appnexus.
    private String service;
    private String site;
    private String zone;

    // Whether the impression of the current banner has been tracked.
    private boolean impressionTracked = false;
    private boolean scrollable = false;
    protected boolean adTextVisible;
    private String currentService = null;

    private PlacementElement.PlacementValue bannerConfig;
    private PlacementElement placementConfig = null;

    // Views;
    private View bannerView;
    private TextView adTextView;

    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
    // Variables for resizing.
    // These are used for scalable ad-image providers.
    private int sideMargin;
    protected int widthPx = 0;
    protected int heightPx = 0;
    protected boolean heightFixed = false;
    protected boolean horizontallyStretched = false;
    protected boolean centerBanner = false;
    protected boolean isPanel = false;
    protected boolean attached = false;
    protected boolean sizeApplied = false;
    protected boolean resizeEnabled = true;
    protected int screenWidth = 0;
    protected int screenHeight = 0;
    protected int paddingLeft = 0;
    protected int paddingRight = 0;
    // If the image should tiled horizontally.
    private boolean tiledHorizontally = false;
    // Top margin of the 'Ad' text view.
    private int textTopMargin = 0;
    // Bottom margin of the banner view.
    private int bottomMargin = 0;

    /**
     * Ad configuration supplying the AppNexus settings and the listener for ad events.
     */
    private AdViewConfig adListener;
    private DKAdProviderAppNexus appNexusProvider;
    // Sizes for the banners.
    protected ImageSize bannerData;

    /**
     * Instantiate the view from XML.
     *
     * @param context
     * @param attrs
     */
    public VMBannerView(final Context context, final AttributeSet attrs)
    {
        // Passes defStyleAttr 0, so only the XML attributes and the theme style the view.
        this(context, attrs, 0);
    }

    /**
     * Adds the current banner view to the layout.
     */
    private void addBannerImageView() {
        bannerView.setId(R.id.vm_banner_view);
        bannerView.setId(R.id.vm_banner_view);

        // The banner fills the width and wraps its content in height. It is added after the ad
        // text, so in this vertical layout it sits below the text.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(bannerView, layoutParams);
    }


    /**
     * Adds a text view at the top of the ad view.
     *
     * @param context The Context
     */
    private void addAdTextView(final Context context) {
        // Guarded so repeated calls never add a second label. Only the first call creates and adds
        // it.
        if (adTextView == null) {
            // Initialize a TextView. We need to use the ContextThemeWrapper
            // because our custom styles are applied to
            // the activity.
            adTextView = new TextView(new ContextThemeWrapper(context,
                    R.style.vm_BannerViewAdTextView), null,
                    R.style.vm_BannerViewAdTextView);

            adTextView.setId(R.id.vm_BannerViewAdTextView);
            adTextView.setText(R.string.vm_BannerAdbannerLabel);
            adTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            // Uses adTextVisible as it is at creation. Later changes go through setAdTextVisible.
            adTextView.setVisibility(adTextVisible ? View.VISIBLE : View.GONE);

            // Add the TextView to the parent layout.
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // textTopMargin is read only here at creation. setBannerMargins changes the live
            // params afterwards.
            layoutParams.topMargin = textTopMargin;
            addView(adTextView, layoutParams);
        }
    }

    /**
     * Apply the banner service provider to the view.
     *
     * @param context
     * @param service
     */
    private void applyBannerService(final Context context, final String service) {
        // Recorded before branching. The appnexus branch tests this field, which equals the
        // service argument at this point.
        currentService = service;
        boolean is3rdPartyAd = false;

        // Remove the current ad view.
        if ("placements".equals(service)) {
            if (bannerView != null) {
                final ViewGroup parent = (ViewGroup) bannerView.getParent();
                if (parent != null) {
                    parent.removeView(bannerView);
                    // A DKAdView is torn down only if it still had a parent. A detached one is
                    // just dropped.
                    if (bannerView instanceof DKAdView) {
                        ((DKAdView) bannerView).resumeAd();
                        ((DKAdView) bannerView).pauseAd();
                        ((DKAdView) bannerView).destroyAd();
                    }
                }
                bannerView = null;
            }

            // Uses CENTER_INSIDE scaling. Taps on the drawee reach onClick and then
            // onBannerClicked.
            bannerView = new SimpleDraweeView(context);
            SimpleDraweeView view = (SimpleDraweeView) bannerView;
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                    .build();
            view.setHierarchy(hierarchy);
            bannerView.setClickable(true);
            bannerView.setOnClickListener(this);
            addBannerImageView();
        }  else if ("appnexus".equals(currentService)) {
            // An existing DKAdView is kept and reused. Any other view is detached and replaced.
            if (bannerView != null && !(bannerView instanceof DKAdView)) {
                // Remove the view.
                final ViewGroup parent = (ViewGroup) bannerView.getParent();
                if (parent != null) {
                    parent.removeView(bannerView);
                }
                bannerView = null;
            }

            if (bannerView == null) {
                bannerView = new DKAdView(context);

                setupAppNexusAd();
                addBannerImageView();
                is3rdPartyAd = true;
            } else {
                ((FrameLayout) bannerView).removeAllViews();
                if (appNexusProvider != null) {
                    appNexusProvider.destroy();
                    appNexusProvider = null;
                }
                setupAppNexusAd();
                is3rdPartyAd = true;
            }
        }

        // Load screen size variables if it's necessary.
        if (bannerView != null && is3rdPartyAd && bannerConfig instanceof PlacementElement.AppNexusValue) {
            loadScreenSize();
        }
    }

    /**
     * Prefers the screen config tied to the hosting Activity and otherwise uses the global one.
     * The fields hold dp values. If no config is found, the previous values stay.
     */
    private void loadScreenSize() {
        Context context = this.getContext();
        Util.ScreenConfig sc = null;
        if (context instanceof Activity) {
            sc = EllaNoApp.getInstance().getScreenInfo(context);
        } else {
            sc = VertigoUI.getInstance().getScreenConfig();
        }

        if (sc != null) {
            screenWidth = sc.screenWidthDp;
            screenHeight = sc.screenHeightDp;
        }
    }

    private void getBannerConfigForAppNexus() {
        // If site or zone is null, bannerConfig is left untouched.
        if (site != null && zone != null) {
            this.bannerConfig = BannerManager.getInstance().getBannerSpec(this.site, this.zone);
        }
    }

    /**
     * Does nothing without a config or while a provider is already set. Precondition: bannerView
     * must be a DKAdView, because that cast is not covered by the catch below.
     */
    private void setupAppNexusAd() {
        if (adListener != null && appNexusProvider == null) {
            try {
                DKAdProviderAppNexus provider;
                // A slot id of 0 means none is set, and the provider falls back to width plus
                // label. The auto-refresh interval below is 15 min = 900000 ms, which fits in an
                // int.
                if (adListener.getSlotId() != 0) {
                    provider = new DKAdProviderAppNexus(String.valueOf(adListener.getSlotId()));
                } else {
                    provider = new DKAdProviderAppNexus(adListener.getWidth(), adListener.getLabel());
                }
                ((DKAdView) bannerView).attachAd(
                        provider
                                .setAdSizes(adListener.getSizes())
                                .setAlignment(adListener.getAlignment())
                                .setShouldReloadOnResume(adListener.isVisible())
                                .setResizeToFit(adListener.isEnabled())
                                .setExpandsToFitScreenWidth(adListener.isPaused())
                                .setLoadOffscreen(adListener.isReady())
                                .setAutoRefreshInterval((int) TimeUnit.MINUTES.toMillis(15))
                                .setPt1Enabled(true)
                                .useHttps()
                                .setKruxEnabled(false)
                                .setAdListener(new AdRequestListener() {
                                    // Each callback reads getAdListener() on every call, so a
                                    // listener set after setup is still reached.
                                    @Override
                                    public void onAdClicked(AdView adView) {
                                        if (adListener.getAdListener() != null) {
                                            adListener.getAdListener().onAdClicked(adView);
                                        }
                                    }

                                    @Override
                                    public void onAdCollapsed(AdView adView) {
                                        if (adListener.getAdListener() != null) {
                                            adListener.getAdListener().onAdCollapsed(adView);
                                        }

                                    }

                                    @Override
                                    public void onAdExpanded(AdView adView) {
                                        if (adListener.getAdListener() != null) {
                                            adListener.getAdListener().onAdExpanded(adView);
                                        }

                                    }

                                    @Override
                                    public void onAdLoaded(AdView adView) {
                                        // Shows the whole banner view only once an ad has loaded.
                                        setVisibility(View.VISIBLE);
                                        if (adListener.getAdListener() != null) {
                                            adListener.getAdListener().onAdLoaded(adView);
                                        }

                                    }

                                    @Override
                                    public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
                                        // Hides the view on failure so no empty ad space is left.
                                        setVisibility(View.GONE);
                                        if (adListener.getAdListener() != null) {
                                            adListener.getAdListener().onAdRequestFailed(adView, resultCode);
                                        }

                                    }

                                    @Override
                                    public void onAdClicked(AdView adView, String url) {
                                        if (adListener.getAdListener() != null) {
                                            adListener.getAdListener().onAdClicked(adView, url);
                                        }
                                    }

                                    @Override
                                    public void onAdLoaded(NativeAdResponse nativeAdResponse) {
                                        if (adListener.getAdListener() != null) {
                                            adListener.getAdListener().onAdLoaded(nativeAdResponse);
                                        }
                                    }
                                }));
                appNexusProvider = provider;
            } catch (NullPointerException | DKAdException e) {
                // A failure is only logged and no ad is attached. The NullPointerException also
                // covers a null bannerView.
                e.printStackTrace();
            }
        }
    }

    /**
     * Switch the banner service, recreating the ad view if the service has changed.
     *
     * @param context
     * @param service
     */
    private void switchBannerService(final Context context, final String service) {
        // A null service is ignored. The same service is a no-op; setBannerService uses
        // applyBannerService to force a rebuild.
        if (service != null) {
            if (!service.equals(this.service)) {
                // Remove the current ad view if it exists.
                if (bannerView != null) {
                    // Detaches the view from this layout and releases a DKAdView.
                    releaseAd();
                    removeView(bannerView);
                    bannerView = null;
                }

                // Update the service
                this.service = service;

                // Add a new ad view.
                applyBannerService(context, this.service);
            }
        }
    }

    /**
     * Tries to release the ad from being displayed.
     */
    public void releaseAd() {
        // The ad is paused before it is destroyed.
        if (bannerView instanceof DKAdView) {
            ((DKAdView) bannerView).pauseAd();
            ((DKAdView) bannerView).destroyAd();
        }

        // Clearing the provider lets setupAppNexusAd attach a new one later.
        if (appNexusProvider != null) {
            appNexusProvider.onDestroy();
            appNexusProvider.destroy();
            appNexusProvider = null;
        }
    }

    /**
     * Performs the full tracking service for this banner.
     */
    protected void trackBannerView() {
        // At most one impression is counted per attach, because onAttachedToWindow resets the
        // flag. Only BannerValue configs are counted here.
        if (!impressionTracked) {
            if (this.bannerConfig instanceof PlacementElement.BannerValue) {
                PlacementElement.BannerValue bannerConfig = (PlacementElement.BannerValue) this.bannerConfig;
                // Update banner impression values
                if (placementConfig != null) {
                    // true records an impression; onBannerClicked passes false for a tap.
                    ContentManager.getInstance().updateBannerPlacement(placementConfig, true);
                }

                if (bannerConfig.impressionUri != null) {
                    RequestManager.getInstance().doTimestampedGetRequest(bannerConfig.impressionUri);
                }
                VMAnalytics.getInstance().trackBannerImpression(getContext(),
                        bannerConfig.campaign, bannerConfig.siteCode + "/" + bannerConfig.zoneCode);

                // Set only after a BannerValue was tracked. Otherwise the flag stays false so a
                // later config can still be counted.
                impressionTracked = true;
            }
        }
    }

    /**
     * Locate the banner configuration from the local database.
     */
    protected void getBannerConfigFromPlacements() {
        // Both site and zone are required; otherwise the placement and config are cleared.
        if (site != null && zone != null) {
            placementConfig = ContentManager.getInstance().getActiveBannerPlacement(site, zone);
        } else {
            placementConfig = null;
        }

        if (placementConfig != null) {
            bannerConfig = placementConfig.getBannerValue();
            // While detached, tracking waits for onAttachedToWindow. The flag is not reset here,
            // so a new placement loaded after a tracked one in the same attach is not counted.
            if (attached) {
                trackBannerView();
            }
        } else {
            bannerConfig = null;
        }
    }

    /**
     * Get the banner image view.
     *
     * @return The banner view
     */
    public View getBannerImage() {
        return bannerView;
    }

    /**
     * Actions for when a banner has been clicked.
     */
    protected void onBannerClicked() {
        if (this.placementConfig != null
                && this.bannerConfig instanceof PlacementElement.BannerValue) {
            if (this.bannerConfig instanceof PlacementElement.BannerValue) {
                PlacementElement.BannerValue bannerConfig = (PlacementElement.BannerValue) this.bannerConfig;

                // Check if the action URI is valid.
                if (bannerConfig.actionUri != null) {
                    // Update banner clicked properties
                    ContentManager.getInstance().updateBannerPlacement(placementConfig, false);

                    // Track the banner tap
                    VMAnalytics.getInstance().trackBannerTap(getContext(),
                            bannerConfig.campaign, bannerConfig.siteCode + "/" + bannerConfig.zoneCode);

                    // Handle the click URI
                    VertigoUI.getInstance().handleUrl(bannerConfig.actionUri);
                }
            }
        }
    }

    /**
     * Sets the advanced config listener to listen to events like load failing, pause, stop etc
     *
     * @param adListener configuration listener
     */
    public void setAdListener(AdViewConfig adListener) {
        // Setup runs at once and has no effect if a provider already exists.
        this.adListener = adListener;
        setupAppNexusAd();
    }

    /**
     * Resizes the banner, filling up all available space
     * Preferring width over height if both are set.
     * Keeping the images aspect ratio;
     */
    protected void resizeBanner() {
        // Nothing can be sized before a service is chosen.
        if (this.service == null) {
            return; // don't resize if we don't have a service.
        }

        // Load the current screen size.
        loadScreenSize();

        // AppNexus views size themselves and are only redrawn.
        if ("appnexus".equals(service)) {
            bannerView.invalidate();
            return;
        }

        // Loading the placement sets bannerData, which the aspect-ratio maths below needs.
        if (this.bannerData == null) {
            loadPlacementBanner();
        }
        // Without layout params or size data the size counts as not applied, so the next onMeasure
        // tries again.
        if (this.getLayoutParams() == null || this.bannerData == null
                || VertigoUI.getInstance() == null) {
            sizeApplied = false;
            this.requestLayout();
            return;
        }

        // We managed to fill in width and height.
        // now resize the views accordingly.
        sizeApplied = true;
        ((ImageView) bannerView).setScaleType(ImageView.ScaleType.FIT_XY);

        // Width wins over height and is applied only when the view's width differs. Example:
        // scaled data sizes 640x100 with widthPx 320 give heightPx 320/640*100 = 50.
        if (widthPx > 0 && bannerView.getLayoutParams().width != widthPx) {
            // scale the height according to the set width.
            heightPx = (int) (widthPx / Util.scaleByDensity(context, bannerData.width) * Util
                    .scaleByDensity(context, bannerData.height));

            bannerView.getLayoutParams().height = heightPx;
            bannerView.getLayoutParams().width = widthPx;

            // Offset location so it's always centered.
            if (centerBanner) {
                // The cast requires the banner's params to be LinearLayout.LayoutParams.
                LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) bannerView
                        .getLayoutParams();
                // Half of the leftover width becomes the left margin; a negative remainder clamps
                // to 0. Example: screenWidth 400 and widthPx 300 give leftMargin 50.
                final float remaining = screenWidth - widthPx;
                final int margin = remaining < 0 ? 0 : (int) (remaining);
                rlp.leftMargin = margin / 2;
            }
            bannerView.requestLayout();
            this.requestLayout();
        } else if (heightPx > 0 && bannerView.getLayoutParams().height != heightPx) {
            // When scrollable or tiled, widthPx stays 0, so onMeasure keeps calling this method.
            if (this.scrollable || this.tiledHorizontally) {
                // If we're scrollable or tiled, we keep the height and fill the width.
                bannerView.getLayoutParams().height = heightPx;
                bannerView.getLayoutParams().width = -1;// LayoutParams.MATCH_PARENT
            } else {
                // scale the width according to the set height.
                widthPx = (int) (heightPx / Util.scaleByDensity(context, bannerData.height) * Util
                        .scaleByDensity(context, bannerData.width));
                bannerView.getLayoutParams().height = heightPx;
                bannerView.getLayoutParams().width = widthPx;
                // Offset location so it's always centered.
                if (centerBanner) {
                    LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) bannerView
                            .getLayoutParams();
                    final float remaining = screenWidth - widthPx;
                    final int margin = remaining < 0 ? 0 : (int) (remaining);
                    rlp.leftMargin = margin / 2;
                }
            }
            bannerView.requestLayout();
        }
        // Requested in every path that reaches here, even when nothing changed.
        this.requestLayout();
    }

    /**
     * Set the service provider and Site+Zone for the new banner.
     *
     * @param service Ad service provider
     * @param site Site code
     * @param zone Zone code
     * @return FALSE If an error occurs
     */
    public boolean setServiceSiteAndZone(final String service, final String site, final String zone) {
        // Switches the banner view to the service before the loaders in setSiteAndZone run.
        switchBannerService(context, service);
        this.service = service;
        return this.setSiteAndZone(site, zone);
    }

    /**
     * Set the Site and zone for the new banner.
     *
     * @param site Site code
     * @param zone Zone code
     * @return FALSE If the data was not set successfully
     */
    public boolean setSiteAndZone(final String site, final String zone) {
        boolean result = true;

        this.site = site;
        this.zone = zone;

        // Cleared first so the result reflects only this call. A null site or zone returns false.
        bannerConfig = null;
        if ("placements".equals(service)) {
            if (this.zone != null && this.site != null) {
                getBannerConfigFromPlacements();
                loadPlacementBanner();
            }
            result = bannerConfig != null;
        } else if ("appnexus".equals(service)) {
            if (this.zone != null && this.site != null) {
                getBannerConfigForAppNexus();
                loadAppNexusBanner();
            }
            // A non-null config that is not an AppNexusValue makes this cast throw.
            result = bannerConfig != null
                    && ((PlacementElement.AppNexusValue) bannerConfig).appNexusPlacement != null;
        } else {
            CrashlyticsLogger.logWarning("VMBannerView", "[setSiteAndZone] The bannerService \"" + this.service
                    + "\" is not recognized.");
            result = false;
        }

        return result;
    }

    /**
     * Load the current AppNexus ad banner.
     */
    protected void loadAppNexusBanner() {
        switchBannerService(context, "appnexus");
    }

    /**
     * Load the current Placements banner.
     */
    protected void loadPlacementBanner() {
        // Valid configs are assumed to be BannerValue; any other type makes the cast throw.
        if (bannerConfig != null && bannerConfig.isValid()) {
            PlacementElement.BannerValue bannerValue = (PlacementElement.BannerValue) bannerConfig;

            // Switched first so the drawee exists before the image URI is set on it.
            switchBannerService(context, "placements");

            // The header banner size is used for the guide panel.
            if (SessionManager.getInstance().isGuideLayout() && isPanel) {
                bannerData = ImageSize.forHeaderType(bannerValue.bannerType, widthPx);
            } else {
                bannerData = ImageSize.forBannerType(bannerValue.bannerType, bannerValue.zoneCode, widthPx);
            }

            if (bannerData != null) {
                // bannerData is non-null here, so resizeBanner does not call back into this
                // method.
                String bannerUrl = bannerData.resolveUrl(bannerValue.imageUri);
                // Set the image URL
                ((SimpleDraweeView) bannerView).setImageURI(bannerUrl, EllaNoApp.getInstance().getProgramsCache());
                // The drawee cannot wrap an image that is still loading: it takes the banner's height.
                bannerView.getLayoutParams().height = (int) Util.scaleByDensity(context, bannerData.height);

                // Adjust the size
                resizeBanner();
                this.setVisibility(View.VISIBLE);
            } else {
                // Without a size for the banner type the view is hidden rather than shown empty.
                this.setVisibility(View.GONE);
            }
        } else {
            this.setVisibility(View.GONE);
        }
    }

    /**
     * Gets a notification from the parent that this view has been attached to the window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An AppNexus ad whose provider was destroyed on detach is set up again.
        if (bannerView instanceof DKAdView && appNexusProvider == null) {
            ((FrameLayout) bannerView).removeAllViews();
            setupAppNexusAd();
        }
        // Reset so every attach counts one impression. The impression is tracked before attached
        // is set, because trackBannerView does not check it.
        impressionTracked = false;
        trackBannerView();
        attached = true;
        // sizeApplied is cleared afterwards so the next onMeasure resizes again with the attached
        // layout.
        if (!sizeApplied) {
            resizeBanner();
        }
        sizeApplied = false;
    }

    /**
     * Called when the view has been clicked.
     *
     * @param view The clicked banner view
     */
    @Override
    public void onClick(final View view) {
        onBannerClicked();
    }

    /**
     * Gets a notification from the parent that this view has been detached from the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Cleared so that a later attach resizes the banner.
        sizeApplied = false;
        attached = false;
        super.onDetachedFromWindow();

        if (appNexusProvider == null) {
            return;
        }
        appNexusProvider.destroy();
        appNexusProvider = null;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Resizes until both sizes are positive and applied. With height-only sizing of a
        // scrollable or tiled banner, widthPx stays 0 and this runs on every measure.
        if (!sizeApplied || heightPx <= 0 || widthPx <= 0) {
            // Resize until a complete size has been applied.
            resizeBanner();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the visibility flag on the ad text view.
     *
     * @param isVisible TRUE to make the 'Ad' text visible.
     */
    public void setAdTextVisible(final boolean isVisible) {
        adTextVisible = isVisible;
        if (adTextView != null) {
            adTextView.setVisibility(adTextVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Set the banner configuration values for this banner.
     *
     * @param placementConfig The placement configuration for the banner.
     * @param bannerConfig The actual banner configuration.
     */
    public void setBannerConfig(final PlacementElement placementConfig,
    final PlacementElement.PlacementValue bannerConfig) {
        this.placementConfig = placementConfig;
        this.bannerConfig = bannerConfig;

        if (this.bannerConfig != null) {
            if ("placements".equals(this.bannerConfig.getKind())) {
                loadPlacementBanner();
            } else if ("appnexus".equals(this.bannerConfig.getKind())) {
                loadAppNexusBanner();
            }
        }
    }

    /**
     * Set the ScaleType for the banner view picture.
     *
     * @param scaleType
     */
    public void setBannerImageScaleType(final ImageView.ScaleType scaleType) {
        if (bannerView instanceof ImageView) {
            this.scaleType = scaleType;
            ((ImageView) bannerView).setScaleType(this.scaleType);
            ((ImageView) bannerView).setAdjustViewBounds(true);
        }
    }

    /**
     * Set banner margin.
     */
    public void setBannerMargin(final int left, final int top, final int right, final int bottom) {
        // The ad text always needs to be aligned with the banner view.
        final int banTop = adTextVisible ? 0 : top;
        // The banner view must exist and use LinearLayout params. If the params are null, the
        // margins are skipped.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
        if (params != null) {
            // When the ad text is visible the top margin goes to the text instead, so the label
            // stays above the banner.
            params.setMargins(left, banTop, right, bottom);
            bannerView.setLayoutParams(params);
        }

        if (adTextVisible) {
            // adTextView is non-null here because every constructor adds it.
            params = (LinearLayout.LayoutParams) adTextView.getLayoutParams();
            if (params != null) {
                params.setMargins(left, top, right, 0);
                adTextView.setLayoutParams(params);
            }
        }
    }

    /**
     * Sets margin of the Ad text and banner view.
     *
     * @param topMargin Top margin for the Ad text view.
     * @param bottomMargin Bottom margin for the banner view.
     */
    public void setBannerMargins(final int topMargin, final int bottomMargin) {
        // Each margin is stored only when its view exists. A call made before the banner exists
        // drops the bottom margin.
        if (adTextView != null) {
            textTopMargin = topMargin;
            ((LayoutParams) adTextView.getLayoutParams()).topMargin = topMargin;
            adTextView.requestLayout();
        }
        if (bannerView != null) {
            this.bottomMargin = bottomMargin;
            ((LayoutParams) bannerView.getLayoutParams()).bottomMargin = bottomMargin;
            bannerView.requestLayout();
        }
    }

    /**
     * Changes the banner service provider.
     *
     * @param service The new service.
     */
    public void setBannerService(final String service, final AdViewConfig adListener) {
        // The same service is re-applied to rebuild the view with the new config. A different
        // service goes through switch, which ignores null.
        this.adListener = adListener;
        // Don't change the current service if we are already using it
        if (this.service != null && this.service.equals(service)) {
            applyBannerService(context, this.service);
        } else {
            switchBannerService(context, service);
        }
    }

    /**
     * Set banner side margin.
     *
     * @param margin
     */
    public void setBannerSideMargin(final int margin) {
        sideMargin = margin;
    }

    /**
     * Enable or disable the bottom line of the ad view.
     *
     * @param lineEnabled TRUE to enable the bottom line
     */
    public void setBottomLineEnabled(final boolean lineEnabled) {
        // The line is created on the first enable and toggled by visibility afterwards. Disabling
        // before it exists does nothing.
        final View line = findViewById(R.id.vm_BannerViewLine);
        if (line == null) {
            if (lineEnabled) {
                final int lineHeight = getResources().getDimensionPixelSize(
                        R.dimen.vm_BannerLineHeight);
                final View vwLine = new View(getContext());
                vwLine.setId(R.id.vm_BannerViewLine);
                vwLine.setBackgroundColor(0xFFCCD9E3);
                final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, lineHeight);
                layoutParams.leftMargin = getResources().getDimensionPixelSize(
                        R.dimen.vm_BannerLineMargin);
                addView(vwLine, layoutParams);
            }
        } else {
            line.setVisibility(lineEnabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets whether or not we want to center the content of the ad.
     *
     * @param shouldCenterBanner TRUE to center the banner
     */
    public void setCenterBanner(final boolean shouldCenterBanner) {
        this.centerBanner = shouldCenterBanner;
    }

    public void setDoResizeBanner(boolean enabled) {
        resizeEnabled = enabled;
    }

    /**
     * Set the height in pixels of the desired ad.
     *
     * @param heightPx band height in pixels.
     */
    public void setHeight(final int heightPx) {
        setHeight(heightPx, false);
    }

    /**
     * Sets that the image should stretch to fill the horizontally of the view.
     *
     * @param stretch TRUE to enable stretching
     */
    public void setImageHorizontallyStretched(final boolean stretch) {
        horizontallyStretched = stretch;
    }

    /**
     * Force the current ad to be tiled horizontally (if such ad is currently displayed).
     *
     * @param tiled
     */
    public void setImageHorizontallyTiled(final boolean tiled) {

        // Ignored unless the service is placements.
        if ("placements".equals(service)) {
            tiledHorizontally = tiled;
        }

    }

    /**
     * Sets the isPanel value for this ad.
     * In the guide layout a panel ad uses the header banner size.
     *
     * @param isPanel TRUE if the ad is for the main panel
     */
    public void setIsPanel(final boolean isPanel) {
        this.isPanel = isPanel;
    }

    /**
     * Sets whether or not our ads should scroll.
     *
     * @param scrollable Flag to enable scrolling
     */
    public void setIsScrollable(final boolean scrollable) {
        this.scrollable = scrollable;
        // Scrollable drawees use FIT_CENTER. Otherwise they use CENTER_INSIDE with the centering
        // margin reset to 0.
        if (scrollable && bannerView instanceof SimpleDraweeView) {
            LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
            bannerView.setLayoutParams(rlp);
            ((SimpleDraweeView) bannerView).setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .build());
        } else if (bannerView instanceof SimpleDraweeView) {
            LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
            rlp.leftMargin = 0;
            bannerView.setLayoutParams(rlp);
            ((SimpleDraweeView) bannerView).setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                    .build());
            ((SimpleDraweeView) bannerView).setAdjustViewBounds(true);
        }
    }

    /**
     * Sets the width of the banner in pixels.
     *
     * @param widthPx Pixels wide
     */
    public void setWidth(int widthPx) {
        // A repeated width is a no-op. Clearing heightPx makes resizeBanner derive the height from
        // this width.
        if (this.widthPx != widthPx) {
            this.heightPx = 0; // Only one of the two at a time
            this.widthPx = widthPx;
            this.resizeBanner();
        }
    }

    /**
     * Sets the zone of the banner placement.
     *
     * @param zone The zone code
     */
    public void setZone(final String zone) {
        setZone(zone, 0);
    }

    /**
     * Constructor accepting a context.
     *
     * @param context The Context
     */
    public VMBannerView(final Context context) {
        // Both extra arguments are null; that constructor ignores them.
        this(context, null, null);
    }

    /**
     * Set the height in pixels of the desired ad.
     *
     * @param heightPx band height in pixels.
     * @param forceHeight Whether or not the height should stay the same
     */
    public void setHeight(final int heightPx, final boolean forceHeight) {
        // Also re-runs when only the fixed flag changes. Clearing widthPx lets the height path
        // run, because resizeBanner prefers width.
        if (this.heightPx != heightPx || forceHeight != this.heightFixed) {
            widthPx = 0; // Only one of the two at a time
            this.heightPx = heightPx;
            this.heightFixed = forceHeight;
            resizeBanner();
        }
    }

    /**
     * Sets the zone of the banner placement.
     *
     * @param def The zone code
     * @param widthPx The wanted provided image width
     */
    public void setZone(final String def, final int widthPx) {
        this.zone = def;

        // The site must already be set; otherwise only the zone is stored.
        if (zone != null && site != null) {
            // A width of 0 or less keeps the current width.
            if (widthPx > 0) {
                setWidth(widthPx);
            }

            // The loader is chosen by the current view type, not by the service. Without a banner
            // view nothing is loaded.
            if (bannerView instanceof SimpleDraweeView) {
                getBannerConfigFromPlacements();
                loadPlacementBanner();
            } else if (bannerView instanceof DKAdView) {
                getBannerConfigForAppNexus();
                loadAppNexusBanner();
            }
        }
    }

    /**
     * Constructor accepting a context and an ad configuration object.
     *
     * @param context The Context
     */
    public VMBannerView(final Context context, final AdViewConfig adInfo) {
        // No side margin and no horizontal stretching.
        this(context, adInfo, 0, false);
    }

    /**
     * Constructor accepting a context, ad configuration,
     * side margin and a bool indicating if the image should fit horizontally to the view.
     *
     * @param context The Context
     * @param adInfo The ad configuration.
     * @param sideMargin Side margins
     * @param horizontalStretch Flag to enable horizontal stretching.
     */
    public VMBannerView(final Context context, final AdViewConfig adInfo,
    final int sideMargin, final boolean horizontalStretch) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        adListener = adInfo;
        this.context = context;
        this.sideMargin = sideMargin;
        // Code-built banners show the ad text by default.
        adTextVisible = true;
        tiledHorizontally = false;
        horizontallyStretched = horizontalStretch;

        // The ad text is added before the banner so it sits above it.
        addAdTextView(context);

        this.switchBannerService(this.context,
                BannerManager.getInstance().getBannerService());
    }

    /**
     * Constructor accepting a context and a bitmap.
     *
     * @param context The Context.
     * @param src Unused.
     * @param impressionUri Unused.
     */
    public VMBannerView(final Context context, final Bitmap src,
    final String impressionUri) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        this.context = context;

        // The only constructor that creates a handler.
        handler = new Handler();

        adTextVisible = true;

        sideMargin = 0;
        tiledHorizontally = false;

        addAdTextView(context);
        this.switchBannerService(this.context,
                BannerManager.getInstance().getBannerService());
    }

    /**
     * Constructor accepting a context and attribute set to instantiate the view from XML.
     *
     * @param context The Context
     * @param attrs The attributeset to load from.
     */
    public VMBannerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);

        this.context = context;
        // This default is overridden by the XML service attribute only when the filter returns
        // non-null.
        service = BannerManager.getInstance().getBannerService();

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VMBannerView);
            if (a != null) {
                String serviceName = a.getString(0);
                serviceName = AdProviderFilter.filterProvider(serviceName);
                if (serviceName != null) {
                    service = serviceName;
                }

                // Styleable indices: 0 service, 1 scrollable, 2 ad text, 3 site, 4 zone.
                zone = a.getString(4);
                site = a.getString(3);
                scrollable = a.getBoolean(1, false);
                // XML-built banners hide the ad text unless the attribute is set.
                adTextVisible = a.getBoolean(2, false);

                // We must recycle TypedArrays.
                a.recycle();
            }
        }

        // The default site is not used in the layout editor, which keeps it null.
        if (site == null && !isInEditMode()) {
            site = DebugFlags.getDefaultSiteCode();
        }

        addAdTextView(context);

        // apply is needed rather than switch, because service is already set and switch would be a
        // no-op.
        applyBannerService(context, service);

        // In edit mode no banner config is read and no banner is loaded.
        if (!this.isInEditMode()) {
            if (zone != null && site != null) {
                if ("placements".equals(service)) {
                    getBannerConfigFromPlacements();
                    loadPlacementBanner();
                } else if ("appnexus".equals(service)) {
                    getBannerConfigForAppNexus();
                    loadAppNexusBanner();
                } else {
                    CrashlyticsLogger.logWarning("VMBannerView", "BannerService \"" + service
                            + "\" invalid in VMBannerView constructor");
                }
            }
        }
    }

}

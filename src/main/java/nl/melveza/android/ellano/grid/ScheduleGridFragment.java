/*
 * Hosts a TV schedule grid. It inflates the grid layout once, hooks its GridViewRenderer up to
 * this fragment as item, channel, now and program-options listener, and adds now and search
 * buttons to the panel header. Lifecycle calls drive the renderer: pause detaches listeners, stops
 * the render thread and saves the time shown, and resume re-registers, refreshes and either keeps
 * that time or centers on now. Change events and day rollovers from ChangeEventsManager redraw,
 * refresh or reset the grid. On each resume a banner is chosen by orientation and banner service:
 * either AppNexus ad views at three grid positions or a placement bitmap handed to the renderer.
 */
package nl.melveza.android.ellano.grid;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.appnexus.opensdk.AdSize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ellano.ui.helpers.TvGuideViewUtil;

import ads.view.AdViewConfig;

import app.ads.BannerManager;
import app.ads.DebugFlags;
import app.config.AppConfig;
import app.content.PlacementElement;
import app.support.ImageSize;
import app.support.UsageStats;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMSearchFilterType;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.base.VMFragment;
import nl.melveza.android.db.VMDbStore;
import nl.melveza.android.gui.SafeInflater;
import nl.melveza.android.gui.VMPanelBar;
import nl.melveza.android.gui.grid.GridRendererHost;
import nl.melveza.android.gui.grid.GridViewRenderer;
import nl.melveza.android.gui.slider.VMTimeSliderButtonOverlay;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.ellano.VertigoActivityTabhost;
import nl.melveza.android.ellano.network.AnalyticsTracker;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.help.HelpInfo;
import nl.melveza.android.ellano.vertigo.help.data.Help_GuidePanel;

/**
 * The fragment is its own renderer listener for items, channels, the now action and program
 * options; these callbacks only arrive once initGrid has passed this instance to the renderer.
 */
public class ScheduleGridFragment extends VMFragment implements GridViewRenderer.NowClickListener, GridViewRenderer.GridItemListener, GridViewRenderer.ChannelClickListener,
        ChangeEventsManager.TickListener, GridViewRenderer.ProgramUpdateListener, TvGuideViewUtil.ProgramOptionsListener, ChangeEventsManager.TimeChangeListener,
        VMAnalytics.ScreenViewPathProvider {




    @Override
    public String getAnalyticsContext() {
        return "tv-gids";
    }

    @Override
    public String getAnalyticsScreenViewPath() {
        return "/tv-gids/grid";
    }

    @Override
    protected boolean getAttachChangeEventsListener() {
        return true;
    }

    /**
     * Portrait screens use the "grid-wide" zone and all other orientations "grid-superwide", the
     * same split that loadBannerIfPresent makes from the display properties.
     */
    @Override
    public String getBannerZone(Util.ScreenConfig screenConfig) {
        if (screenConfig.isPortrait())
            return "grid-wide";
        else
            return "grid-superwide";
    }

    /**
     * Both help getters return the single Help_GuidePanel instance, so first-show help and eye-tap
     * help are the same content.
     */
    @Override
    protected HelpInfo getHelpInfoFirstShow() {
        return mHelpInfo;
    }

    @Override
    protected HelpInfo getHelpInfoForEyeTap() {
        return mHelpInfo;
    }

    @Override
    protected String getSearchType() {
        return VMSearchFilterType.VMSearchFilterScope.PROGRAMS.toString();
    }

    @Override
    public boolean getControlBarBackEnabled() {
        return false;
    }

    @Override
    public boolean getHasAssetsToPreload() {
        return false;
    }

    @Override
    protected String getStatisticsCodeForFragment() {
        return "guide_panel";
    }



    /**
     * Alert, favourite and user-edited favourites or watchlist changes invalidate the rows and
     * redraw them. A received bitmap only needs a redraw. Channel settings or provider changes
     * force a full refresh. Events of any other type are ignored.
     */
    @Override
    public void onChangeEvent(Object source, ChangeEventsManager.EventType type) {
        if (type == ChangeEventsManager.EventType.ALERT_CHANGED ||
                type == ChangeEventsManager.EventType.FAVOURITE_CHANGED ||
                type == ChangeEventsManager.EventType.LOCAL_FAVORITES_MODIFIED_BY_USER ||
                type == ChangeEventsManager.EventType.LOCAL_WATCHLIST_MODIFIED_BY_USER) {
            if (mRenderer != null) {
                mRenderer.invalidateRows(true);
                mRenderer.requestRedraw();
            }
        } else if (type == ChangeEventsManager.EventType.CONFIGURATION_CHANGED) {
            // A configuration change drops the cached banner state and the preload flag. The
            // banner and the renderer data are then rebuilt on the UI thread, because renderer and
            // view calls belong there.
            this.appNexusBannerConfig = null;
            mDidPreloadAssets = false;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshBannerBitmap();
                    mRenderer.onDataChanged();
                }
            });
        } else if (type == ChangeEventsManager.EventType.BITMAP_RECEIVED) {
            if (mRenderer != null) {
                mRenderer.requestRedraw();
            }
        } else if (type == ChangeEventsManager.EventType.CHANNEL_SETTINGS_CHANGED || type == ChangeEventsManager.EventType.LOCAL_PROVIDERS_MODIFIED) {
            if (mRenderer != null) {
                mRenderer.forceRefresh();
            }
        }
    }

    @Override
    public void onTickCoarse() {
    }

    @Override
    public void onTickFine() {
    }

    /**
     * Channel taps open a channel detail only when the host activity is a VertigoActivityTabhost;
     * under any other host the tap does nothing.
     */
    @Override
    public void onChannelItemClicked(String channelId) {
        if (mActivity instanceof VertigoActivityTabhost) {
            ChangeEventsManager.getInstance().openDetailWithDefaults(ChangeEventsManager.DetailType.CHANNEL, channelId, null, null, "/context/tv-gids");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflate the view for the fragment based on layout XML
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fragment is initialised before the view is inflated and the grid is wired.
        initialiseFragment();

        // The inflated view is kept across onCreateView calls. Inflation and the swoosh setup
        // happen only the first time, but initGrid runs on every call and rewires the renderer (the
        // header keeps the buttons of the first call).
        boolean viewCreated = (mInnerView == null);
        if (viewCreated) {
            mInnerView = SafeInflater.inflateWithRetry(inflater, R.layout.view_grid, container, false);
        }

        initGrid(mInnerView);

        if (viewCreated) {
            initialiseSwoosh(mInnerView, 1);
        }

        return mInnerView;
    }

    @Override
    public void onDestroy() {

        // The renderer releases its resources before the base fragment is destroyed.
        if (mRenderer != null) {
            mRenderer.cleanupRenderer();
        }

        super.onDestroy();
    }

    /**
     * Stops rendering and unsubscribes from tick and time-change events while the fragment is
     * hidden; onFragmentResumed undoes both.
     */
    @Override
    public void onFragmentPaused() {
        if (mRenderer != null) {
            mRenderer.stopRenderThread();
        }
        unregisterChangeEventListeners();
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();

        // The listeners are registered and the default database is opened before the grid is
        // refreshed.
        registerChangeEventListeners();
        VMDbStore.getInstance().openDefaultDatabase();
        if (mRenderer != null) {
            mRenderer.refreshGrid();
        }
    }

    @Override
    public void onGridBannerClicked(PlacementElement placement) {
        // Nothing happens unless a placement banner config was loaded. The placement is updated
        // with false, and then the tap tracking and the handling of the banner's action URI are
        // posted to mHandler, so they run after this callback returns.
        if (placementBannerConfig != null) {
            if (placement != null)
                ContentManager.getInstance().updateBannerPlacement(placement, false);

            Runnable trackAndHandle = new Runnable() {
                @Override
                public void run() {
                    VMAnalytics.getInstance().trackBannerTap(getActivity(),
                            placementBannerConfig.campaign,
                            placementBannerConfig.zoneCode
                    );
                    VertigoUI.getInstance().handleUrl(placementBannerConfig.actionUri);
                }
            };

            mHandler.post(trackAndHandle);
        }
    }

    @Override
    public void onGridBannerExternalClicked(String url) {
        VertigoUI.getInstance().openUrlText(url, true);
    }

    @Override
    public void onGridItemClicked(GridViewRenderer.GridItem item) {
        ChangeEventsManager.getInstance().openDetailWithDefaults(ChangeEventsManager.DetailType.BROADCAST, item, null, null, "/context/tv-gids");
    }

    @Override
    public void onNowClicked() {
        UsageStats.logAction("guide_panel_now_button");

        VMAnalytics.getInstance().trackNowView(mContext, getAnalyticsScreenViewPath());
    }

    /**
     * Saves the grid time as mPreviousStamp so that onResume can keep the position. If a touch is
     * held at pause, 0 is stored, and resume then centers on now.
     */
    @Override
    public void onPause() {
        boolean testMode = AppConfig.IS_BETA;

        // Clears the view that initGrid registered to be hidden while loading.
        mViewToHideWhileLoading = null;

        if (mRenderer != null) {
            mRenderer.detachListeners();
            mRenderer.stopRenderThread();

            if (mRenderer.isTouchHeld()) {
                mPreviousStamp = 0;
            } else {
                mPreviousStamp = mRenderer.getCurrentTimeMillis();
            }
        }
        super.onPause();
    }

    /**
     * Only the selected item is required; the anchor is not used. The item's collectable is handed
     * on with the grid view and the touch event.
     */
    @Override
    public void onProgramOptionsClick(View anchor, VMBroadcastElement selectedItem, MotionEvent event) {
        if (anchor == null && selectedItem == null && event == null)
            return;

        if (selectedItem == null)
            return;

        VertigoUI.getInstance().onTouchCollectableWithEvent(selectedItem.getItem(), mGrid, event);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Without a grid view from onCreateView there is no renderer to restart, so the resume
        // steps below are skipped.
        if (mGrid == null) {
            return;
        }

        VertigoUI.getInstance().setSelectedTag("/context/tv-gids");

        AnalyticsTracker.getInstance().trackGridPanel();


        setLoadingProgressVisibility(false);

        // Re-attach any listeners that were detached when we paused
        mRenderer.registerListeners();

        // Refresh GridView
        mRenderer.refreshGrid();
        // Listeners are re-attached and the grid is refreshed before the surface resumes, which
        // reverses the detach and stop done in onPause.
        mRenderer.onSurfaceResumed();

        // Forget a saved time older than 30 minutes
        if ((mPreviousStamp > 0) && System.currentTimeMillis() - mPreviousStamp >= 1800L * 1000L) {
            // 1800 × 1000 ms is 30 minutes. Example: paused at 10:00 and resumed at 10:20, the
            // stamp is kept; resumed at 10:40, it is dropped.
            mPreviousStamp = 0;
        }

        // Center on now unless a previous time was saved
        if (mPreviousStamp > 0) {
            // A kept stamp is consumed here, so the grid stays where it was. Otherwise the
            // renderer centers on now after 100 ms.
            mPreviousStamp = 0;
        } else {
            animateToNowDelayed(100);
        }

        if (mInitialResume) {
            mInitialResume = false;
        }

        // The preload flag is reset on each resume, before the banner for the current orientation
        // is loaded.
        mPreloadDone = false;

        loadBannerIfPresent();
    }

    @Override
    public void onRollOver(String prev, String next) {

        // a changed day value means the date rolled over
        if ((prev != null ? Integer.valueOf(next) : 0) - (prev != null ? Integer.valueOf(prev) : 0) != 0) {
            mRenderer.setInitialTime(Util.getDateForOffset(0));
            mRenderer.reset(true);
        }

    }

    /**
     * Both selection setters are ignored while no renderer is attached.
     */
    public void setSelectedChannel(String channelId) {
        if (mRenderer != null) {
            mRenderer.setSelectedChannel(channelId);
        }
    }

    public void setSelectedProgram(String channelId, String id) {
        if (mRenderer != null) {
            mRenderer.selectProgram(channelId, id);
        }
    }

    /**
     * The spec is parsed as date-time seconds. The grid is centered only when the result is
     * positive; a null spec or an unparsable one changes nothing.
     */
    public void animateToTimeSpec(String time) {
        if (time != null) {
            long timeStamp = Util.parseDateTimeSeconds(time);
            if (timeStamp > 0) {
                animateToTime(timeStamp);
            } else {
                new StringBuilder().append("[animateToTimeSpec] The time ").append(time).append(" could not be parsed.");
            }
        }
    }

    /**
     * Both bookmark callbacks forward straight to the renderer, so they expect initGrid to have
     * set it.
     */
    @Override
    public void updateProgram(String channelId, String pkey) {
        this.mRenderer.updateBookmark(channelId, pkey);

    }

    @Override
    public void updateProgramsWithBookmark(String reaction) {
        this.mRenderer.onBookmarkChanged(reaction);
    }

    /**
     * Posted on the fragment handler so that centering runs after the current resume work.
     * onResume uses 100 ms.
     */
    private void animateToNowDelayed(long delayMillis) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRenderer.centerOnNow();
            }
        }, delayMillis);
    }

    /**
     * Local / Internal
     */

    private static final boolean DEBUG = false;
    private static final String TAG = "ScheduleGridFragment";
    /**
     * mGrid is the grid view from the layout. It also serves as the GridRendererHost that supplies
     * mRenderer.
     */
    private View mGrid = null;
    private GridViewRenderer mRenderer = null;

    // used to determine if we resumed first time
    private boolean mInitialResume = true;
    /**
     * Grid time in milliseconds saved at pause; 0 means none, and resume then centers on now.
     */
    private long mPreviousStamp = 0;

    /**
     * Placement banner state, filled by loadBannerIfPresent when the banner service is not
     * AppNexus.
     */
    private PlacementElement placementElement = null;
    private PlacementElement.BannerValue placementBannerConfig = null;
    /**
     * AppNexus spec for the current zone. Once it is non-null, it takes precedence over the
     * placement banner in both refresh paths.
     */
    private PlacementElement.AppNexusValue appNexusBannerPlacementValue = null;
    /**
     * Cached placement bitmap. After it is loaded, later refreshes reuse it instead of downloading
     * it again.
     */
    private Bitmap bannerBitmap = null;
    private boolean mPreloadDone = false;

    private final HelpInfo mHelpInfo = new Help_GuidePanel();

    private void animateToTime(long time) {
        if (mRenderer != null)
            mRenderer.centerOnTime(time);
    }

    private void animateToTimeDelayed(final long time, long delayMillis) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRenderer.centerOnTime(time);
            }
        }, delayMillis);
    }

    /**
     * Maps a grid position to a placement id: 14 and 7 each have their own id, and every other
     * position, including 0, shares a third. The sizes offered are 728×90 plus the
     * orientation-dependent size, so position 0 in portrait gets 728×90 and 1200×130.
     */
    private AdViewConfig getBannerConfig(Context context, Integer position) {
        int placement;
        if (position == 14) {
            placement = 12579530;
        } else if (position == 7) {
            placement = 12579524;
        } else {
            placement = 12579540;
        }
        final com.appnexus.opensdk.AdSize adSizeWidth = getGridBoardAdSize(context);
        final com.appnexus.opensdk.AdSize adBanner = new com.appnexus.opensdk.AdSize(728, 90);

        ArrayList<AdSize> adSize = new ArrayList<AdSize>(Arrays.asList(adBanner, adSizeWidth));
        return new AdViewConfig(placement, adSize);
    }

    /**
     * Portrait gives 1200×130. Every other orientation gives 1800×195, which is 1.5 times that
     * size.
     */
    private com.appnexus.opensdk.AdSize getGridBoardAdSize(Context context) {
        boolean isPortrait = false;
        int mobileOrientation = context.getResources().getConfiguration().orientation;
        if (mobileOrientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        }
        com.appnexus.opensdk.AdSize adSize = null;
        if (isPortrait) {
            adSize = new com.appnexus.opensdk.AdSize(1200, 130);
        } else {
            // landscape
            adSize = new com.appnexus.opensdk.AdSize(1800, 195);
        }
        return adSize;
    }

    private void initGrid(View fragmentView) {

        // With no view there is nothing to wire, and mRenderer keeps its previous value.
        if (fragmentView == null) {
            return;
        }

        this.setLoadingProgressVisibility(true);

        mGrid = fragmentView.findViewById(R.id.scheduleGrid);
        // we register this view to be hidden while the loading spinner shows
        mViewToHideWhileLoading = mGrid;

        // Set up the renderer
        mRenderer = ((GridRendererHost) mGrid).getRenderer();

        VMTimeSliderButtonOverlay mTimeSliderButtonOverlay = (VMTimeSliderButtonOverlay) fragmentView.findViewById(R.id.timeSliderOverlay);

        if (mRenderer != null) {
            mRenderer.setTimeSliderOverlay(mTimeSliderButtonOverlay);
            mTimeSliderButtonOverlay.prepare();
            // The renderer gets its time-slider overlay, a selected index of -2, this fragment as
            // every listener, and then loads its bitmaps.
            mRenderer.setSelectedIndex(-2);
            mRenderer.setGridItemListener(this);
            mRenderer.setChannelClickListener(this);
            mRenderer.setNowClickListener(this);
            mRenderer.setProgramOptionsListener(this);
            mRenderer.loadBitmaps();
        }

        // Add the nowButton to the panelHeader
        Button nowButton = new Button(new ContextThemeWrapper(getActivity(), R.style.now_button_style), null, R.style.now_button_style);
        if (AppConfig.useTransitionNames) {
            Util.ViewHelper.setTransitionNameCompat(nowButton, getResources().getString(R.string.translation_nav_bar));
        }
        nowButton.setId(R.id.nowButton);
        nowButton.setText(R.string.nowTonightPanel_nowButton);
        int padding = getResources().getDimensionPixelSize(R.dimen.now_button_padding_right);
        nowButton.setPadding(padding, 0, padding, 0);
        nowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeEventsManager.getInstance().openDetailWithDefaults(ChangeEventsManager.DetailType.PRIMETIME, null, null, null, "/context/tv-gids");
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        nowButton.setLayoutParams(layoutParams);

        mPanelHeader = (VMPanelBar) fragmentView.findViewById(R.id.panelBar);
        if (mPanelHeader != null) {
            Util.ViewHelper.setElevationCompat(mPanelHeader, 10f);
            mPanelHeader.setHelpInfoForEyeTap(getHelpInfoForEyeTap());
        }

        final ImageView searchButton = new ImageView(mContext);
        searchButton.setClickable(true);
        if (AppConfig.useTransitionNames) {
            Util.ViewHelper.setTransitionNameCompat(searchButton, getResources().getString(R.string.translation_nav_bar));
        }
        searchButton.setImageResource(R.drawable.ic_filter_list_white_18dp);
        // MULTIPLY with an opaque red multiplies the icon's colour channels, so white pixels
        // become red and transparent pixels stay transparent.
        searchButton.setColorFilter(0xFFCC0000, android.graphics.PorterDuff.Mode.MULTIPLY);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchDetail(getAnalyticsContext(), searchButton, "/context/tv-gids", true);
            }
        });

        RelativeLayout.LayoutParams searchLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        searchButton.setPadding(Util.dpToPx(mContext, 10f), 0, Util.dpToPx(mContext, 10f), 0);
        searchLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        searchLayoutParams.setMargins(Util.dpToPx(mContext, 10f), 0, 0, 0);
        // Places the search button to the right of the now button by its id, with a 10 dp left
        // margin.
        searchLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.nowButton);
        searchButton.setLayoutParams(searchLayoutParams);

        // The buttons are new on each call: a header that holds a now button keeps the first ones.
        boolean headerHasButtons = mPanelHeader.findViewById(R.id.nowButton) != null;
        if (!headerHasButtons && !mPanelHeader.containsView(searchButton, VMPanelBar.VMPanelBarLocations.TOP_RIGHT))
            mPanelHeader.addViewToLocation(searchButton, VMPanelBar.VMPanelBarLocations.TOP_RIGHT);

        if (!headerHasButtons)
            mPanelHeader.addViewToLocation(nowButton, VMPanelBar.VMPanelBarLocations.TOP_RIGHT);

        setLoadingProgressVisibility(false);
    }

    /**
     * Chooses the zone from the display orientation, then asks BannerManager for an AppNexus spec
     * when that is the active service, or ContentManager for the active placement otherwise. Any
     * exception is printed and swallowed, so onResume finishes even when no banner loads.
     */
    private void loadBannerIfPresent() {
        try {
            String bannerZone;
            Util.ScreenConfig config = TvGuideViewUtil.getDisplayProperties(getActivity());

            if (config.isPortrait()) {
                bannerZone = "grid-wide";
            } else {
                bannerZone = "grid-superwide";
            }

            if ("appnexus".equals(BannerManager.getInstance().getBannerService())) {
                appNexusBannerPlacementValue = BannerManager.getInstance().getBannerSpec(DebugFlags.getDefaultSiteCode(), bannerZone);
            } else {
                placementElement = ContentManager.getInstance().getActiveBannerPlacement(DebugFlags.getDefaultSiteCode(), bannerZone);
                if (placementElement != null) {
                    placementBannerConfig = placementElement.getBannerValue();
                } else {
                    placementBannerConfig = null;
                }
            }
            if (appNexusBannerPlacementValue != null) {
                refreshMoceanBannerBitmap();
            } else if (this.placementBannerConfig != null) {
                refreshBannerBitmap();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used after configuration changes. Unlike loadBannerIfPresent, it does not look up the
     * placement again and reuses the state already loaded.
     */
    private void refreshBannerBitmap() {

        if (this.appNexusBannerPlacementValue != null) {
            refreshMoceanBannerBitmap();
        } else if (this.placementBannerConfig != null) {
            refreshPlacementBannerBitmap();
        }
    }

    private void refreshData() {

        if (mRenderer != null) {
            mRenderer.refreshData(true);
        }
    }

    /**
     * Returns without a context. Otherwise it adds an ad view at grid positions 0, 7 and 14, each
     * built by getBannerConfig. onAssetPreloadFinished(false) runs once per position, three times
     * in all.
     */
    private void refreshMoceanBannerBitmap() {
        if (getContext() == null) {
            return;
        }
        List<Integer> positions = Arrays.asList(0, 7, 14);
        for (Integer position : positions) {
            AdViewConfig bannerConfig = getBannerConfig(getContext(), position);
            mRenderer.addAd(getContext(), position, bannerConfig);
            onAssetPreloadFinished(false);
        }

    }

    /**
     * On the first call the bitmap is loaded for a size derived from banner type, zone and screen
     * size. On success, an impression is tracked and requested, the placement is marked, and the
     * bitmap goes to the renderer. If no size matches or loading returns null, nothing is set, and
     * the next call tries again. Later calls reuse the cached bitmap: they resend only the
     * impression GET and hand the same bitmap to the renderer.
     */
    private void refreshPlacementBannerBitmap() {
        if (this.bannerBitmap == null && this.placementBannerConfig != null) {
            Context renderForContext = mActivity;
            // From API 23 the fragment context measures the screen. Before that the activity is
            // used, or the application instance when there is no activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                renderForContext = getContext();
            } else if (mActivity == null) {
                renderForContext = EllaNoApp.getInstance();
            }
            ImageSize banner = ImageSize.forBannerType(placementBannerConfig.bannerType, placementBannerConfig.zoneCode, EllaNoApp.getInstance().getScreenSize(renderForContext));
            String imageUrl = null;
            if (banner != null) {
                imageUrl = banner.resolveUrl(placementBannerConfig.imageUri);
                this.bannerBitmap = RequestManager.getInstance().loadResizedBitmap(imageUrl, placementBannerConfig.imageHash, "banners", "banner", 0, 0, 0L);
                if (this.bannerBitmap != null) {
                    if (this.placementBannerConfig.impressionUri != null) {
                        VMAnalytics.getInstance().trackBannerImpression(getActivity(), this.placementBannerConfig.campaign, this.placementBannerConfig.siteCode);
                        RequestManager.getInstance().doTimestampedGetRequest(this.placementBannerConfig.impressionUri);
                    }
                    if (this.placementElement != null) {
                        ContentManager.getInstance().updateBannerPlacement(this.placementElement, true);
                    }
                    this.mRenderer.setBanner(this.bannerBitmap, this.placementElement);
                }
            }
        } else if (this.placementBannerConfig != null) {
            if (this.placementBannerConfig.impressionUri != null) {
                RequestManager.getInstance().doTimestampedGetRequest(this.placementBannerConfig.impressionUri);
            }

            if (this.placementElement != null) {
                ContentManager.getInstance().updateBannerPlacement(this.placementElement, true);
            }
            this.mRenderer.setBanner(this.bannerBitmap, this.placementElement);
        }

    }

    /**
     * Ticks and time changes reach this fragment only between onFragmentResumed and
     * onFragmentPaused.
     */
    private void registerChangeEventListeners() {
        ChangeEventsManager.getInstance().addTickListener(this);
        ChangeEventsManager.getInstance().addTimeChangeListener(this);
    }

    private void unregisterChangeEventListeners() {

        ChangeEventsManager.getInstance().removeTickListener(this);
        ChangeEventsManager.getInstance().removeTimeChangeListener(this);
    }



}

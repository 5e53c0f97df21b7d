/*
 * Shows an editorial panel as a list, fetching its content over the network and building the list
 * only after both the content and the banner step have finished. buildView inflates the layout and
 * starts refreshFeed, whose response stores mItem. The banner path is preloadAssets, then
 * onBannerAvailable or onAssetPreloadFinished. Each path ends in checkCanSetupList, which calls
 * setUpList to create or update the adapter. Change events, screen-size or access-level changes
 * and the stop/start cycle rebuild rows, restore the scroll position or refetch once the cache
 * interval has passed. Subclasses change the panel through the getters at the end, and the id "l8"
 * turns on day-based scroll restoring.
 */
package nl.melveza.android.ellano.vertigo.editorial;

import app.ads.BannerManager;
import app.config.AppConfig;
import app.content.PlacementElement;
import app.content.Setting;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;

import errors.ErrorResponse;

import device.DeviceUtils;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.VMSizes;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMCollectableKey;
import nl.mirofen.android.lib.models.content.VMCollectableType;
import nl.mirofen.android.lib.models.content.VMSeriesItem;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.base.VMFragment;
import nl.melveza.android.gui.VMPanelBar;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import ellano.ui.helpers.TvGuideViewUtil;

public class EditorialFragment extends VMFragment implements VMAnalytics.ScreenViewPathProvider {
    protected static final String TAG = "EditorialFragment";

    protected ViewGroup mContainer;
    protected LayoutInflater mInflater;
    protected ListView mParallaxListView;

    /**
     * Last content returned by the request; null before the first response, after an error and
     * after a response of another type.
     */
    protected VMSeriesItem mItem;
    /**
     * Stops refreshFeed from running twice at once; it is cleared in the response callback and in
     * onPause.
     */
    protected boolean mBusyRefreshing = false;
    /**
     * Cache interval in milliseconds; 0 means requests carry no expiration and onStart refetches
     * only when mItem is null.
     */
    protected long mTTL = 0;
    /**
     * Earliest time at which onStart refetches because the cache interval has run out.
     */
    protected long mNextRequestTime = 0;
    /**
     * Stops refreshScreenIfNeeded from running again while it is already running.
     */
    protected boolean isRefresh = false;
    protected VMAccessLevel previousAccessLevel = null;
    /**
     * Title of the row near the middle of the "l8" list, kept across a rebuild so that row can be
     * scrolled back into view.
     */
    protected String mCurrentL8Day = null;
    protected int mLastRowViewed = 0;
    /**
     * Completion callback passed to preloadAssets; it runs on each banner callback and is reused
     * when the banner is reloaded.
     */
    protected Runnable mRunOnAssetsDone = null;

    protected VMSizes mScreenSize;
    protected EditorialListAdapter mEditorialListAdapter = null;

    public EditorialFragment() {
    }

    /**
     * Both the data path and the banner path call this; the list is built only once the base class
     * reports that everything has loaded, so the later of the two does the work.
     */
    public void checkCanSetupList() {
        if( !getDidEverythingLoad() ) {
            return;
        }
        setUpList(mItem);
    }

    /**
     * Settings hold the interval in seconds, one value for wifi and one for cellular; e.g. 300
     * becomes 300000 ms. With no settings the interval stays 0.
     */
    protected void initializeTTL() {
        mTTL = 0;

        if( ContentManager.getSettings() != null ) {
            Setting.CacheSettings cacheSettings = ContentManager.getSettings().getEditorialRequests();

            // Calculate TTL in millis
            mTTL = DeviceUtils.isWifi(EllaNoApp.getInstance())?cacheSettings.wifiCacheInterval:cacheSettings.cellCacheInterval;
            mTTL *= 1000;

            if( VMFragment.DEBUG ) {
                new StringBuilder().append("[initializeTTL] TTL=").append(mTTL);
            }
        }
    }

    /**
     * The screen configuration is ignored; the zone is the same on every screen.
     */
    @Override
    public String getBannerZone(Util.ScreenConfig screenConfig) {
        return getBannerZone();
    }

    /**
     * Runs on the UI thread. Settings updates only recompute the interval, configuration changes
     * redo the layout and reload the banner, and profile, watchlist or favorites changes rebuild
     * the rows from the data already held, without a new request.
     */
    private void handleChangeEvent(Object object, final ChangeEventsManager.EventType eventType) {
        if( eventType == ChangeEventsManager.EventType.SETTINGS_REFRESHED ) {
            initializeTTL();
        } else if( eventType == ChangeEventsManager.EventType.CONFIGURATION_CHANGED ) {
            // Change in screen orientation and/or size
            refreshScreenIfNeeded(true);
        }  else if( eventType == ChangeEventsManager.EventType.PROFILE_CHANGED
                ||  eventType == ChangeEventsManager.EventType.LOCAL_WATCHLIST_MODIFIED
                ||  eventType == ChangeEventsManager.EventType.LOCAL_WATCHLIST_MODIFIED_BY_USER
                ||  eventType == ChangeEventsManager.EventType.LOCAL_FAVORITES_MODIFIED
                ||  eventType == ChangeEventsManager.EventType.LOCAL_FAVORITES_MODIFIED_BY_USER ) {
            refresh();
        }

    }

    /**
     * Reports work only until preloadAssets has run, and only for the "appnexus" banner service.
     */
    @Override
    public boolean getHasAssetsToPreload() {
        if( mDidPreloadAssets ) {
            return false;
        }

        String bannerService = BannerManager.getInstance().getBannerService();

        // Only appnexus needs to preload assets
        return "appnexus".equals(bannerService);
    }

    //////////////////////////////////////////////////////////////////////
    //// OVERRIDDEN METHODS

    @Override
    protected void onAssetPreloadFinished(boolean ignoreOffTopic) {
        // The banner step counts as done even when no banner was returned.
        mDidLoadBanner = true;

        if( !ignoreOffTopic ) {
            // Finish the list setup from within the UI thread
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EditorialFragment.this.checkCanSetupList();
                }
            });
        }

        super.onAssetPreloadFinished(ignoreOffTopic);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Called by the banner manager and also directly with null by preloadAssets. An AppNexus
     * placement is kept in appNexusBannerConfig so setUpList can pass it to a new adapter.
     */
    @Override
    public void onBannerAvailable(PlacementElement.PlacementValue banner) {
        if( banner != null && banner instanceof PlacementElement.AppNexusValue) {
            appNexusBannerConfig = ((PlacementElement.AppNexusValue) banner).appNexusPlacement;
        }

        if( mEditorialListAdapter != null ) {
            // The callback may come off the UI thread, and adapter changes must run on it.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEditorialListAdapter.setBannerData(appNexusBannerConfig);
                    mEditorialListAdapter.updateSeriesItem(mItem);
                }
            });
        }

        // The completion callback runs whether or not an adapter exists yet.
        if( mRunOnAssetsDone != null ) {
            mRunOnAssetsDone.run();
        }
    }

    /**
     * Events may be sent from any thread, so handling moves to the UI thread. Events that arrive
     * before an activity is attached are dropped.
     */
    @Override
    public void onChangeEvent(final Object publisher, final ChangeEventsManager.EventType eventType) {
        if (VMFragment.DEBUG) {
            new StringBuilder().append("[onChangeEvent] eventType=").append(eventType);
        }

        if( mActivity != null ) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EditorialFragment.this.handleChangeEvent(publisher, eventType);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before super so buildView can inflate into the same container.
        mInflater = inflater;
        mContainer = container;

        super.onCreateView(inflater, container, savedInstanceState);

        VertigoUI vertigoUI = VertigoUI.getInstance();

        VMSizes screenSizeCategory = vertigoUI.getDesiredUserSize();
        // A changed size class on a view that still exists only rebuilds the rows. A first call or
        // a view destroyed in onDestroyView gets a fresh build below.
        if( mScreenSize == null || mScreenSize != screenSizeCategory ) {
            mScreenSize = screenSizeCategory;

            if( mInnerView != null ) {
                // Screen size changed - trigger new layout
                refresh();
            }
        }

        // onDestroyView clears mInnerView, so each recreated view is built again, which also
        // starts a new request.
        if (mInnerView == null) {
            mInnerView = buildView();
        }

        ImageView button = null;

        // The base returns null, so the search button is added only by subclasses that give a
        // search type.
        final String searchType = getSearchType();
        if (searchType != null) {
            button = new ImageView(this.mContext);
            button.setClickable(true);

            if( AppConfig.useTransitions ) {
                Util.ViewHelper.setTransitionNameCompat(button,getResources().getString(R.string.panelSearch));
            }

            button.setImageResource(R.drawable.selector_search_b);
            button.setColorFilter(0xFFCC0000, PorterDuff.Mode.MULTIPLY);

            // A final copy so the click listener can pass the button along as the shared view for
            // the search screen.
            final ImageView button_ = button;

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSearchDetail(getAnalyticsContext(), searchType, button_,null,getFilterTabsEnabled());
                }
            });

            RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            button.setPadding(Util.dpToPx(this.mContext, 10.0f), 0, Util.dpToPx(this.mContext, 10.0f), 0);
            lparams.addRule(RelativeLayout.CENTER_VERTICAL);
            lparams.setMargins(Util.dpToPx(this.mContext, 10.0f), 0, 0, 0);
            lparams.addRule(RelativeLayout.RIGHT_OF, R.id.panel_logo);
            button.setLayoutParams(lparams);
        }

        // Checked so the header does not get a second button when the view is created again.
        if (button != null && !this.mPanelHeader.containsView(button, VMPanelBar.VMPanelBarLocations.TOP_RIGHT)) {
            this.mPanelHeader.addViewToLocation(button, VMPanelBar.VMPanelBarLocations.TOP_RIGHT);
        }

        return mInnerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if( mInnerView != null ) {
            // Detaches the view from its old parent so it does not stay in a container that is
            // going away.
            ViewGroup vg = (ViewGroup)mInnerView.getParent();
            if( vg != null ) {
                vg.removeAllViewsInLayout();
            }
            mInnerView = null;
        }
    }

    @Override
    public void onPause() {
        // A response still in flight would otherwise leave the flag set and block refreshFeed
        // after the fragment comes back.
        mBusyRefreshing = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        mPanelHeader.getLogoView().setImageResource(getUpperLeftLogoResId());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs before the request check so changes in size or access level made while stopped show
        // at once.
        refreshScreenIfNeeded();

        long currentTime = System.currentTimeMillis();
        boolean forceRefresh = false;

        // Example: with a 60000 ms interval and mNextRequestTime at 1060000, a start at 1070000
        // refetches and a start at 1050000 does not.
        if (mTTL > 0 && currentTime > mNextRequestTime) {
            forceRefresh = true;
        } else if (mItem == null) { // First time (when we don't have anything)
            forceRefresh = true;
        }

        if (forceRefresh)
            refreshFeed(false);

        // Removing first keeps the fragment registered once even if it is started again without
        // being stopped.
        ChangeEventsManager.getInstance().removeChangeListener(this);
        ChangeEventsManager.getInstance().addChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Captures the centred day before the fragment leaves view so the next layout pass can
        // scroll back to it.
        if (getEditorialId().equals("l8")) {
            setCurrentL8Day();
        }

        ChangeEventsManager.getInstance().removeChangeListener(this);
    }

    @Override
    public void preloadAssets(Context ctx, Runnable onCompleteRunnable ) {
        // Runs once until refreshScreenIfNeeded(true) clears mDidPreloadAssets.
        if( mDidPreloadAssets ) {
            return;
        }
        mDidLoadBanner = false;
        mDidPreloadAssets = true;
        boolean adAccepted = false;
        this.mRunOnAssetsDone = onCompleteRunnable;

        Activity activity = EllaNoApp.getInstance().getCurrentActivity();
        String bannerZone = getBannerZone(TvGuideViewUtil.getDisplayProperties(activity));
        // With no zone there is no banner to wait for, so the banner step is marked done at once.
        if ( bannerZone != null ) {
            if (VMFragment.DEBUG) {
                new StringBuilder().append("[preloadAssets] zone=").append(bannerZone);
            }
            adAccepted = BannerManager.getInstance().requestBanner(activity,bannerZone, this);
        } else {
            mDidLoadBanner = true;
        }

        // A refused or skipped request gets no callback, so the callback and the list check run
        // here on the calling thread.
        if( !adAccepted ) {
            // If we didn't accept banner request - just get init queued tasks
            onBannerAvailable(null);
            checkCanSetupList();
        }
    }

    public View buildView() {
        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        View view = mInflater.inflate(R.layout.fragment_editorial, this.mContainer, false);
        ListView listView = (ListView) view.findViewById(R.id.editorial_list);
        this.mViewToHideWhileLoading = listView;
        this.mParallaxListView = listView;

        //-- Panel bar
        this.mPanelHeader = (VMPanelBar) view.findViewById(R.id.panel_header);
        setupPanelBar();

        //-- Swoosh
        initialiseSwooshInView(view);

        //-- Refresh
        initializeTTL();

        refreshFeed(false);

        return view;
    }

    /**
     * ignoreCache is passed to the request manager. A call made while another request runs is
     * dropped, not queued.
     */
    public void refreshFeed(boolean ignoreCache) {
        if( mBusyRefreshing ) {
            if (VMFragment.DEBUG) {
                new StringBuilder().append("[refreshFeed(").append(String.valueOf(ignoreCache)).append(")] Already busy -- ignoring request!");
            }
            return;
        }

        VMCollectableKey key = new VMCollectableKey(VMCollectableType.getEditorialPanel(), getEditorialId());

        // Show loading only if this is first time (no existing info is available)
        if( mItem == null ) {
            setLoadingProgressVisibility(true);
        }

        if (VMFragment.DEBUG) {
            new StringBuilder().append("[refreshFeed(").append(String.valueOf(ignoreCache)).append(")] START");
        }
        mBusyRefreshing = true;

        long currentTime = System.currentTimeMillis();
        // The expiration sent with the request is absolute; 0 when no interval is set.
        long expirationTime = mTTL > 0 ? currentTime + mTTL : 0;

        // The next-request time moves only after it has passed, so repeated refreshes inside one
        // interval do not push it further out. Example: interval 60000 and a call at 1000000 set
        // it to 1060000; a call at 1030000 leaves it there.
        if (currentTime > mNextRequestTime) {
            mNextRequestTime = currentTime + mTTL;
        }

        // Perform request
        RequestManager.getInstance().getCollectableWithTimeout(new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                // A null response leaves mItem and mDidLoadData as they were but still clears the
                // busy flag and hides the loading indicator.
                if( response != null ) {
                    if( response instanceof ErrorResponse) {
                        VertigoUI.getInstance().showRestError((ErrorResponse)response, null, false);

                        // Set this to true to finish loading animations
                        mDidLoadData = true;
                        // Set series item explicitly to null
                        mItem = null;
                        // With mItem null, setUpList does nothing, so the list stays as it was.
                        checkCanSetupList();
                    } else {
                        mDidLoadData = true;

                        if (response instanceof VMSeriesItem) {
                            mItem = (VMSeriesItem)response;
                        } else {
                            mItem = null;
                        }

                        checkCanSetupList();
                    }
                }

                mBusyRefreshing = false;

                setLoadingProgressVisibility(false);
            }
        }, key, ignoreCache, expirationTime);
    }

    /**
     * Rebuilds the adapter rows from its current data and redraws visible rows; no request is
     * made.
     */
    public void refresh() {
        if( mEditorialListAdapter != null ) {
            mEditorialListAdapter.buildRows();
        }
        if( mParallaxListView != null ) {
            mParallaxListView.invalidateViews();
        }
    }

    public boolean refreshScreenIfNeeded() {
        return refreshScreenIfNeeded(false);
    }

    /**
     * Returns true whenever it ran, even if nothing needed a new layout, and false only when a
     * call is already running. A rebuild is needed on the first call, after a size class change or
     * when the user's access level changes priority.
     */
    public boolean refreshScreenIfNeeded(boolean reloadBanner) {
        boolean didRefresh = false;

        if( !isRefresh ) {
            isRefresh = true;

            VMSizes currSizeCat = VertigoUI.getInstance().getDesiredUserSize();
            VMAccessLevel accessLevel = ProfileManager.getInstance().getUser().accessLevel;
            boolean needsRefresh = false;

            if( mScreenSize == null || mScreenSize != currSizeCat ) {
                needsRefresh = true;
            } else {
                // Check use access change
                if( previousAccessLevel == null || !accessLevel.hasSamePriority(previousAccessLevel) ) {
                    needsRefresh = true;
                }
            }

            if( needsRefresh ) {
                // Stored before the rebuild so the next call compares against this access level.
                previousAccessLevel = accessLevel;

                mScreenSize = currSizeCat;
                EditorialListAdapter adapter = mEditorialListAdapter;

                if (adapter != null) {
                    // Other panels keep the index of the first visible row. "l8" keeps the centred
                    // day title unless onStop already captured one.
                    if (!getEditorialId().equals("l8")) {
                        mLastRowViewed = mParallaxListView.getFirstVisiblePosition();
                    } else if (mCurrentL8Day == null) {
                        setCurrentL8Day();
                    }
                }

                refresh();

                adapter = mEditorialListAdapter;

                // The adapter is read again after refresh; the position is restored only if an
                // adapter exists.
                if( adapter != null ) {
                    if (!getEditorialId().equals("l8")) {
                        mParallaxListView.setSelection(mLastRowViewed);
                    } else if (mCurrentL8Day != null) {
                        // Finds the row whose title matches the saved day. The title is cleared
                        // afterwards so a later rebuild takes a new reading.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            EditorialListAdapter.RowItem item = (EditorialListAdapter.RowItem) adapter.getItem(i);
                            if (item.item.title.equals(mCurrentL8Day)) {
                                mParallaxListView.setSelection(i);
                                break;
                            }
                        }
                        mCurrentL8Day = null;
                    }
                }
            }

            isRefresh = false;

            // The flags are cleared so preloadAssets runs again, and the saved completion callback
            // is reused.
            if( reloadBanner ) {
                mDidPreloadAssets = false;
                mDidLoadBanner = false;
                preloadAssets(mContext,mRunOnAssetsDone);
            }

            didRefresh = true;
        }

        return didRefresh;
    }

    /**
     * Saves the title of the row in the middle of the visible range. Example: first 3 and last 8
     * give round(2.5) = 3, so row 6; with one row visible the offset is 0.
     */
    public void setCurrentL8Day() {
        if (mEditorialListAdapter != null) {
            int firstPosition = mParallaxListView.getFirstVisiblePosition();
            int lastPosition = mParallaxListView.getLastVisiblePosition();

            int centerOffset = 0;

            if (lastPosition > firstPosition) {
                centerOffset = Math.round((lastPosition - firstPosition) / 2.0f);
            }

            int centerRowIdx = firstPosition + centerOffset;

            // Guards against a visible position beyond the adapter's rows, such as a footer.
            if (centerRowIdx < mEditorialListAdapter.getCount()) {
                EditorialListAdapter.RowItem rowItem = (EditorialListAdapter.RowItem) mEditorialListAdapter.getItem(centerRowIdx);

                if (rowItem != null) {
                    VMCollectableDetail currentDay = rowItem.item;

                    if (currentDay != null) {
                        mCurrentL8Day = currentDay.title;
                    }
                }
            }
        }
    }

    /**
     * A null argument keeps the current mItem. Nothing happens unless the default collection has
     * at least one item.
     */
    public void setUpList(VMSeriesItem seriesItem) {
        if (seriesItem != null)
            mItem = seriesItem;

        if (mItem != null) {
            VMCollectableCollection defaultCollection = this.mItem.defaultCollection;
            if (defaultCollection != null) {
                VMCollectableDetail[] collectionItems = defaultCollection.collectables;
                if (collectionItems != null && collectionItems.length > 0) {
                    if (getEditorialId().equals("l8")) {
                        int cGrayColor = Util.ViewHelper.getColorCompat(this.mResources, R.color.editorialL8BackgroundColor);
                        mParallaxListView.setBackgroundColor(cGrayColor);
                    }

                    // An adapter that is already attached is updated in place so the list is not
                    // reset. Otherwise a new one is created, which is also when the swoosh moves
                    // into the list.
                    if (mEditorialListAdapter != null && mParallaxListView.getAdapter() != null) {
                        mEditorialListAdapter.setBannerData(appNexusBannerConfig);
                        mEditorialListAdapter.updateSeriesItem(seriesItem);
                    } else {
                        moveSwooshToListView(mParallaxListView);

                        mEditorialListAdapter = new EditorialListAdapter(mActivity,
                                this.mItem,getBannerZone(), this.getShouldShowVOD(), this.getShouldShowAiringState(), this.getShouldShowOtherChannels(), this.getShouldShowPremiumContent());
                        mEditorialListAdapter.setBannerData(appNexusBannerConfig);

                        mParallaxListView.setAdapter(mEditorialListAdapter);
                    }

                }
            }
        }
    }

    public void setupPanelBar() {
        if (this.mPanelHeader != null) {
            Util.ViewHelper.setElevationCompat(this.mPanelHeader,10.0f);
            this.mPanelHeader.setTitle(getEditorialTitle());
            this.mPanelHeader.getLogoView().setImageResource(this.getUpperLeftLogoResId());

            this.mPanelHeader.setHelpInfoForEyeTap(getHelpInfoForEyeTap());
        }

        // The result is unused here.
        getSearchType();
    }

    @Override
    protected String getSearchType() {
        return null;
    }

    public int getUpperLeftLogoResId() {
        return R.drawable.logo_vertigo_white_h40;
    }

    /**
     * Key of the editorial panel to request; "l8" also changes the background and the way scroll
     * position is kept.
     */
    public String getEditorialId() {
        return "hp";
    }

    public String getEditorialTitle() {
        return "SUPERGUIDE";
    }

    public String getDocumentRequestTag() {
        return "editorial_request";
    }

    public boolean getShouldShowVOD() {
        return true;
    }

    public boolean getShouldShowAiringState() {
        return true;
    }

    public boolean getShouldShowOtherChannels() {
        return true;
    }
    public boolean getShouldShowPremiumContent() { return false; }

    @Override
    public boolean getFilterTabsEnabled() {
        return true;
    }

    public String getBannerZone() {
        return "detail-editorial";
    }

    @Override
    public String getAnalyticsScreenViewPath() {
        return null;
    }

    @Override
    public String getAnalyticsContext() {
        return null;
    }

    @Override
    public boolean getControlBarBackEnabled() {
        return false;
    }
}

/*
 * Shows an editorial panel as a list of collection items. buildView inflates the layout, sets up
 * the panel bar, computes the cache lifetime and starts a feed request keyed by getEditorialId.
 * The response is stored in mItem, and checkCanSetupList hands it to setUpList only once
 * getDidEverythingLoad returns true; mDidLoadData and mDidLoadBanner are set along the feed path
 * and the banner path. Between onStart and onStop the fragment listens to ChangeEventsManager,
 * moves each event to the UI thread and reacts in handleChangeEvent. Subclasses adjust the list
 * through the getShould… flags, getEditorialId, the title and logo getters and getSearchType.
 */
package nl.melveza.android.ellano.vertigo.editorial;

import app.ads.BannerManager;
import app.config.AppConfig;
import device.DeviceUtils;
import editorial.EditorialLineAdapter;
import editorial.VMColumnLayoutManager;
import errors.ErrorResponse;
import app.content.PlacementElement.AppNexusValue;
import app.content.PlacementElement.PlacementValue;
import app.content.Setting.CacheSettings;
import ellano.ui.helpers.TvGuideViewUtil;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.VMSizes;
import nl.mirofen.android.lib.models.content.VMCollectableKey;
import nl.mirofen.android.lib.models.content.VMCollectableType;
import nl.mirofen.android.lib.models.content.VMSeriesItem;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.base.VMFragment;
import nl.melveza.android.gui.VMPanelBar;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ChangeEventsManager.EventType;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.series.EditorialSeriesFragment;
import nl.melveza.android.ellano.vertigo.tips.EditorialTipsFragment;

public class EditorialPanelFragment extends VMFragment implements VMAnalytics.ScreenViewPathProvider {

	protected static final String 		TAG = "EditorialPanelFragment";

	protected LayoutInflater			mInflater;
	protected ListView					mParallaxListView;
	protected ViewGroup					mContainer;
	/**
	 * Only one feed request runs at a time: refreshFeed sets this, and its listener and onPause
	 * clear it.
	 */
	protected boolean					mBusyRefreshing		= false;
	protected VMSeriesItem				mItem;
	/**
	 * Cache lifetime in milliseconds, set by initializeTTL; 0 means onBannerAvailable refetches
	 * only when no item is loaded, and the request gets a maxTTL of 0.
	 */
	protected long						mTTL				= 0L;
	/**
	 * Wall-clock time after which onBannerAvailable fetches the feed again.
	 */
	protected long						mNextRequestTime	= 0L;
	/**
	 * Re-entry guard for refreshScreenIfNeeded, whose refresh path can trigger further calls.
	 */
	protected boolean					isRefresh		    = false;
	/**
	 * Access level seen at the last layout refresh; null forces the next refreshScreenIfNeeded to
	 * refresh.
	 */
	protected VMAccessLevel				previousAccessLevel	= null;
	
	/**
	 * First visible row, saved before a screen refresh and selected again afterwards.
	 */
	protected int						mLastRowViewed = 0;
	private VMColumnLayoutManager		mLayoutManager = null;
	private Point						mBannerSize;
	/**
	 * List position passed to the adapter for the banner when a placement config exists; -1 is
	 * passed otherwise.
	 */
	private static final int			PREFERRED_BANNER_POS = 1;
	/**
	 * Starts at 0, so the first refresh with any orientation other than 0 refreshes the adapter.
	 */
	private int mLastOrientation = 0;
	
	/**
	 * Callback given to preloadAssets; it runs at the end of each onBannerAvailable and is reused
	 * when a forced refresh reloads the assets.
	 */
	protected Runnable 					mRunOnAssetsDone = null;
	protected EditorialLineAdapter 		mEditorialAdapter = null;
	protected VMSizes 					mScreenSize;
	
	// ------------------------------------------------------------------------
	
	private void handleChangeEvent(final Object data, EventType eventType) {
		// Settings refreshes only recompute the TTL, configuration changes force a screen refresh
		// that also reloads the banner, and the profile, resume, watchlist and favorites events
		// refresh the list; any other event is ignored.
		if (eventType == EventType.SETTINGS_REFRESHED) {
			initializeTTL();
		} else if (eventType == EventType.CONFIGURATION_CHANGED) {
			refreshScreenIfNeeded(true);
		} else if (eventType == EventType.PROFILE_CHANGED || eventType == EventType.APP_RESUMED || eventType == EventType.LOCAL_WATCHLIST_MODIFIED
				|| eventType == EventType.LOCAL_WATCHLIST_MODIFIED_BY_USER || eventType == EventType.LOCAL_FAVORITES_MODIFIED
				|| eventType == EventType.LOCAL_FAVORITES_MODIFIED_BY_USER) {

			refresh();
		}
	}

	
	// ------------------------------------------------------------------------

	public String getEditorialTitle() {
		return "SUPERGUIDE";
	}
	
	public boolean getShouldShowPremiumContent() {
		return true;
	}

	public boolean getShouldShowNumbers() {
		return true;
	}

	public boolean getShouldShowAiringState() {
		return true;
	}

	public boolean getShouldShowOtherChannels() {
		return true;
	}

	public boolean getShouldShowVOD() {
		return true;
	}

	public String getEditorialId() {
		return "news";
	}

	@Override
	public boolean getControlBarBackEnabled() {
		return false;
	}

	@Override
	public String getBannerZone(Util.ScreenConfig config) {
		return getBannerZone();
	}

	public String getBannerZone() {
		return "detail-editorial";
	}

	@Override
	public boolean getFilterTabsEnabled() { return true; }

	@Override
	protected String getSearchType() { return null; }

    /**
     * initializeTTL must run before refreshFeed, because refreshFeed reads mTTL to build maxTTL
     * and mNextRequestTime.
     */
    public View buildView()
    {
        View retval = mInflater.inflate(R.layout.fragment_editorial, mContainer, false);

        mParallaxListView = (ListView) retval.findViewById(R.id.list_view);
        // The list is registered as the view to hide while loading.
        mViewToHideWhileLoading = mParallaxListView;

        mPanelHeader = (VMPanelBar) retval.findViewById(R.id.panelbar);
        setupPanelBar();

        initialiseSwooshInView(retval);

        initializeTTL();
        refreshFeed(false);
        
        return retval;
    }
    
	public int getDefaultViewType() {
        	return -1;
	}
    
    protected boolean getHalfColumnsAllowed() {
        return true;
    }
    
    /**
     * The adapter is refreshed only when the orientation differs from the last one seen, but the
     * list always gets a deferred data-set notification. Example: mLastOrientation 0 and
     * orientation 1 refresh the adapter and store 1; a second call with orientation 1 skips the
     * adapter refresh.
     */
    public void refresh() {
		Configuration newConfig = EllaNoApp.getInstance().getLastConfig();	
		
		 if (newConfig != null && newConfig.orientation != mLastOrientation) {
					
			Log.d(TAG, "[refresh] mLastOrientation=" + mLastOrientation + ", new Orientation=" + newConfig.orientation);
			if (mEditorialAdapter != null)
				mEditorialAdapter.refresh();
			mLastOrientation = newConfig.orientation;
		 }
           
		if (mParallaxListView != null)
			mParallaxListView.deferNotifyDataSetChanged();
    }
    
    public void checkCanSetupList() {
    	if (getDidEverythingLoad()) {
    		setUpList(mItem);
  		}
    }
    
    /**
     * Returns early without an activity. The layout manager is created once and re-evaluated on
     * later calls so columns match the current screen. A null newItem keeps the current mItem, and
     * an empty or missing collection stops before the adapter is touched.
     */
    public void setUpList(VMSeriesItem newItem) {
		if (mActivity == null) {
			return;
		}
		
		if (mLayoutManager == null) 
			mLayoutManager = new VMColumnLayoutManager(mActivity, getHalfColumnsAllowed());
		else
			mLayoutManager.determineBestLayout(mActivity, getHalfColumnsAllowed());
		
		if (newItem != null)
			mItem = newItem;

		if (mItem == null || mItem.defaultCollection == null || mItem.defaultCollection.collectables == null || mItem.defaultCollection.collectables.length == 0) {
			// Nothing to show without collection items
			return;
		}

		// A fresh adapter is built when none exists or the list has lost its adapter, as after
		// onDestroyView rebuilds the view; otherwise the existing adapter is reconfigured and
		// rebound.
		if (mEditorialAdapter == null || mParallaxListView.getAdapter() == null) {
			moveSwooshToListView(mParallaxListView);
			mEditorialAdapter = new EditorialLineAdapter(this, mActivity, mLayoutManager);
			// The header, banner and compact flags come from getShouldShowNumbers,
			// getShouldShowOtherChannels and getShouldShowVOD respectively.
			mEditorialAdapter.setShowHeaders(getShouldShowNumbers());
			mEditorialAdapter.setHasBanner(getShouldShowOtherChannels());
			mEditorialAdapter.setCompact(getShouldShowVOD());
			mEditorialAdapter.setFilterTabsEnabled(getFilterTabsEnabled());
			mEditorialAdapter.setBanner(appNexusBannerConfig);
			mEditorialAdapter.setBannerPosition(appNexusBannerConfig != null ? PREFERRED_BANNER_POS : -1);
			
			// Series and tips panels bind collection items, and the boolean tells the adapter
			// which of the two it is; every other panel binds the whole series.
			if (this instanceof EditorialSeriesFragment || this instanceof EditorialTipsFragment)
				mEditorialAdapter.bindCollectionItems(mItem,this instanceof EditorialSeriesFragment);
			else
				mEditorialAdapter.bindSeries(mItem);
				
			mParallaxListView.setAdapter(mEditorialAdapter);
			mEditorialAdapter.notifyDataSetChanged();
		} else {
			mEditorialAdapter.setShowHeaders(getShouldShowNumbers());
			mEditorialAdapter.setHasBanner(getShouldShowOtherChannels());
			mEditorialAdapter.setCompact(getShouldShowVOD());
			mEditorialAdapter.setBannerPosition(appNexusBannerConfig != null ? PREFERRED_BANNER_POS : -1);
			mEditorialAdapter.setBanner(appNexusBannerConfig);

			if (this instanceof EditorialSeriesFragment || this instanceof EditorialTipsFragment)
				mEditorialAdapter.bindCollectionItems(mItem,this instanceof EditorialSeriesFragment);
			else
				mEditorialAdapter.bindSeries(mItem);
			mEditorialAdapter.notifyDataSetChanged();
		}
	}
    
    // ------------------------------------------------------------------------
    
    public int getUpperLeftLogoResId() {
        return R.drawable.icon_news;
    }
    
    public void setupPanelBar()
    {
        // The bar is set up only when the layout contains it.
        if (mPanelHeader != null)
        {
            Util.ViewHelper.setElevationCompat(mPanelHeader, 10);

            mPanelHeader.setTitle(getEditorialTitle());
            mPanelHeader.getLogoView().setImageResource(getUpperLeftLogoResId());
            mPanelHeader.setHelpInfoForEyeTap(getHelpInfoForEyeTap());

        }

        getSearchType();
    }
    
    public String getDocumentRequestTag() {
        return "editorial_request";
    }
    
	// ------------------------------------------------------------------------
    
	@Override
	public void preloadAssets(Context context, Runnable runOnAssetsDone) {
		// Runs once until refreshScreenIfNeeded(true) clears mDidPreloadAssets.
		if (mDidPreloadAssets)
			return;

		mDidLoadBanner = false;
		mDidPreloadAssets = true;
		mRunOnAssetsDone = runOnAssetsDone;
		
		Activity activity = EllaNoApp.getInstance().getCurrentActivity();
		Util.ScreenConfig config = TvGuideViewUtil.getDisplayProperties(activity);
		String zone = getBannerZone(config);

		// Computes and caches mBannerSize now; the returned value is not needed here.
		getBannerPreferredSize();
		boolean loadZone = false;
		
		if (zone != null) {
			if (DEBUG) Log.d(TAG, "[preloadAssets] zone=" + zone);

			// requestBanner's result says whether a banner load is pending. When none is pending,
			// or there is no zone, onBannerAvailable(null) runs at once so the feed and the
			// callback still proceed, and list setup is attempted.
			loadZone = BannerManager.getInstance().requestBanner(activity, zone, this);
		} else
			mDidLoadBanner = true;

		if (!loadZone) {
			onBannerAvailable(null);
			checkCanSetupList();
		}
	}
	
	@Override
	public Point getBannerPreferredSize() {
		// 300 by 250 dp is converted to pixels once, using the application context when no
		// activity is attached.
		if (mBannerSize == null) {
			ContextWrapper mainActivity = mActivity != null ? mActivity : EllaNoApp.getInstance();
			mBannerSize = new Point(Util.dpToPx(mainActivity, 300), Util.dpToPx(mainActivity, 250));
		}
		
		return mBannerSize;
	}

	@Override
	public boolean getHasAssetsToPreload() {
		// True only before the first preload and when the banner service is "appnexus".
		if (mDidPreloadAssets)
			return false;
		
		String service = BannerManager.getInstance().getBannerService();

		if ("appnexus".equals(service)) {
			return true;
		} else {
			return false;
		}
	}

	// ------------------------------------------------------------------------

	@Override
	protected void onAssetPreloadFinished(boolean success) {
		// The banner counts as done even on failure so it cannot block the list. On failure, list
		// setup is posted to the UI thread because it touches views.
		mDidLoadBanner = true;
		
		if (!success && mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					checkCanSetupList();
				}
			});
		}

		super.onAssetPreloadFinished(success);
	}
	
	// ------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept for buildView, which inflates into this container.
		mInflater = inflater;
		mContainer = container;
		
		super.onCreateView(inflater, container, savedInstanceState);

		VMSizes newCategory = VertigoUI.getInstance().getDesiredUserSize();
		
		// A change in the size category refreshes an existing view before it is reused.
		if (mScreenSize == null || mScreenSize != newCategory) {
			mScreenSize = newCategory;
			
			if (mInnerView != null)
				refresh();
		}
		
		// The view is built once and reused when the fragment view is recreated, until
		// onDestroyView clears mInnerView.
		if (mInnerView == null)
			mInnerView = buildView(); 

		final String searchType = getSearchType();
		final ImageView searchIcon;

		// The search icon is added only when getSearchType returns a value, which this class never
		// does.
		if (searchType != null) {
			searchIcon = new ImageView(mContext);
			searchIcon.setClickable(true);

			if (AppConfig.useTransitions) {
				Util.ViewHelper.setTransitionNameCompat(searchIcon, getResources().getString(R.string.transition_search_action_button));
			}

			searchIcon.setImageResource(R.drawable.ic_action_search);
			searchIcon.setColorFilter(0xffcc0000, PorterDuff.Mode.MULTIPLY);
			searchIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					openSearchDetail(getAnalyticsContext(), searchType, searchIcon, getAnalyticsContext(), getFilterTabsEnabled());
				}
			});

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			searchIcon.setPadding(Util.dpToPx(mContext, 10), 0, Util.dpToPx(mContext, 10), 0);

			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.setMargins(Util.dpToPx(mContext, 10), 0, 0, 0);
			params.addRule(RelativeLayout.RIGHT_OF, R.id.button1);
			searchIcon.setLayoutParams(params);
		} else {
			searchIcon = null;
		}

		if (searchIcon != null && !mPanelHeader.containsView(searchIcon, VMPanelBar.VMPanelBarLocations.TOP_RIGHT))
			mPanelHeader.addViewToLocation(searchIcon, VMPanelBar.VMPanelBarLocations.TOP_RIGHT);

		return mInnerView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// The view is detached from its parent and dropped so the next onCreateView builds a new
		// one, and setUpList then creates a new adapter for the new list.
		if (mInnerView != null) {
			final ViewGroup parent = (ViewGroup) mInnerView.getParent();
			
			if (parent != null)
				parent.removeAllViewsInLayout();

			mInnerView = null;
		}
	}
	
	@Override
	public String getAnalyticsContext() {
		return null;
	}

	// ------------------------------------------------------------------------

	protected void initializeTTL() {
		// Stays 0 when no settings are loaded. The interval is chosen by the connection type and
		// multiplied by 1000; for example, a Wi-Fi interval of 300 gives an mTTL of 300000 ms.
		mTTL = 0L;
		
		if (ContentManager.getSettings() != null) {
			CacheSettings cacheSettings = ContentManager.getSettings().getEditorialRequests();
			mTTL = DeviceUtils.isWifi(EllaNoApp.getInstance()) ? cacheSettings.wifiCacheInterval : cacheSettings.cellCacheInterval;
			
	        mTTL *= 1000L;
	        
			if (DEBUG) Log.d(TAG, "[initializeTTL] TTL=" + mTTL);
		}
	}
	
    public void refreshFeed(final boolean forceRefresh)
    {
        // Calls made while a request is running are logged and dropped.
        if (!mBusyRefreshing)
        {
            VMCollectableKey key = new VMCollectableKey(VMCollectableType.getEditorialPanel(), getEditorialId());
            
            // The loading indicator is shown only when nothing is displayed yet.
            if (mItem == null)
            	setLoadingProgressVisibility(true);
            
        	if (DEBUG) Log.d(TAG, "[refreshFeed("+String.valueOf(forceRefresh)+")] START");
        	
            mBusyRefreshing = true;

            long curTime = System.currentTimeMillis();
            // Absolute expiry handed to the request manager. Example: curTime 1000000 and mTTL
            // 300000 give maxTTL 1300000; if curTime is past mNextRequestTime, that also becomes
            // 1300000.
            long maxTTL = mTTL > 0L ? (curTime + mTTL) : 0L;
            
            // The next request time moves forward only after the previous one has passed.
            if (curTime > mNextRequestTime) {
            	mNextRequestTime = curTime + mTTL; 
            }
            
            RequestManager.getInstance().getCollectableWithTimeout(new Response.Listener<Object>() {

								@Override
								public void onResponse(final Object response) {
									// Error responses show the error and clear mItem, and so do
									// responses of other types. Both paths mark the data as
									// loaded, so list setup can go ahead and then stop on the null
									// item.
									if (response != null) {
										if (response instanceof ErrorResponse) {
											VertigoUI.getInstance().showRestError((ErrorResponse)response, null, false);
                                            mDidLoadData = true;
											mItem = null;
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
                                    // Reached for every response, null included, so the busy flag
                                    // and indicator always reset.
                                    mBusyRefreshing = false;
                                    setLoadingProgressVisibility(false);
								}
							}, key, forceRefresh, maxTTL);
        } else {
        	if (DEBUG) Log.d(TAG, "[refreshFeed("+String.valueOf(forceRefresh)+")] Already busy -- ignoring request!");
        }
    }

	@Override
	public void onPause() {
		// Clearing the flag lets a later refreshFeed start even if the pending listener has not
		// run.
		mBusyRefreshing = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The logo is reapplied on every resume.
		mPanelHeader.getLogoView().setImageResource(getUpperLeftLogoResId());
	}
	
	@Override
	public void onStart() {
		super.onStart();
    	refreshScreenIfNeeded();
		
		// Removing before adding keeps the listener from being registered twice.
		ChangeEventsManager.getInstance().removeChangeListener(this);
		ChangeEventsManager.getInstance().addChangeListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		ChangeEventsManager.getInstance().removeChangeListener(this);
	}
	
	public boolean refreshScreenIfNeeded() {
		return refreshScreenIfNeeded(false);
	}

	/**
	 * Returns false only when a refresh is already in progress. The layout refreshes when the size
	 * category changed, no access level was recorded, or the user's access level differs in
	 * priority, and the scroll row is restored afterwards. The method returns true even when
	 * nothing changed.
	 */
	public boolean refreshScreenIfNeeded(final boolean force) {
		if (!isRefresh) {
			isRefresh = true;
			VMSizes newCategory = VertigoUI.getInstance().getDesiredUserSize();
			final VMAccessLevel user = ProfileManager.getInstance().getUser().accessLevel;

			if (mScreenSize == null || mScreenSize != newCategory || previousAccessLevel == null || !user.hasSamePriority(previousAccessLevel)) {
				previousAccessLevel = user;
				mScreenSize = newCategory;

				// The first visible row is kept across the refresh, except for the "l8" editorial id.
				if (mEditorialAdapter != null && !getEditorialId().equals("l8")) {
					mLastRowViewed = mParallaxListView.getFirstVisiblePosition();
				}

				refresh();

				if (mEditorialAdapter != null) {
					mParallaxListView.setSelection(mLastRowViewed);
				}
			}

			isRefresh = false;

			// A forced call clears the preload flags and reruns preloadAssets, which reloads the
			// banner and may refetch the feed.
			if (force){
				mDidPreloadAssets = false;
				mDidLoadBanner = false;

				preloadAssets(mContext, mRunOnAssetsDone);
			}

			return true;
		}

		return false;
	}
	
	@Override
	public String getAnalyticsScreenViewPath() {
		return null;
	}

	// ------------------------------------------------------------------------

	@Override
	public void onBannerAvailable(final PlacementValue appNexusConfigFromServer) {
		// Only AppNexusValue placements are stored; null or other types keep the previous config.
		if (appNexusConfigFromServer != null && appNexusConfigFromServer instanceof AppNexusValue) {
			appNexusBannerConfig = ((AppNexusValue) appNexusConfigFromServer).appNexusPlacement;
		}
		
		long curTime = System.currentTimeMillis();
		
		// The feed is refetched when the TTL has expired or nothing is loaded. Example: mTTL
		// 300000, mNextRequestTime 1300000 and curTime 1400000 trigger refreshFeed(false).
		if ((mTTL > 0L && curTime > mNextRequestTime) || mItem == null) {
			refreshFeed(false);
		}
		
		// The asset callback runs after every banner result, whether or not the feed was
		// refetched.
		if (mRunOnAssetsDone != null) 
			mRunOnAssetsDone.run();		
	}
	
	// ------------------------------------------------------------------------
	
	@Override
	public void onChangeEvent(final Object data, final EventType eventType) {
		if (DEBUG) Log.d(TAG, "[onChangeEvent] eventType=" + eventType);
		
		// Events are dropped while no activity is attached; the rest are handled on the UI thread.
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dispatchChangeEvent(EditorialPanelFragment.this, data, eventType);
				}
			});
		}
	}

	// ------------------------------------------------------------------------
	
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
	}

	// ------------------------------------------------------------------------
	
	static void dispatchChangeEvent(EditorialPanelFragment thiz, final Object data, final EventType eventType) {
		thiz.handleChangeEvent(data, eventType);
	}
}

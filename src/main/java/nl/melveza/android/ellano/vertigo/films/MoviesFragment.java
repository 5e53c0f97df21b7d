/*
 * Shows a movie list with two tabs, TV films by day and on-demand films by week, loading one time
 * section per request. refreshDataIfNeeded reuses a fully loaded adapter or starts a chain:
 * doRefreshForOffset posts a MovieRequestRunnable for one section, the response listener filters
 * the JSON by the user's channel or platform codes and feeds the adapter's setData, and
 * loadNextRangeIf asks for the next section until the range ends. mBusy, mListType and
 * mLoadSectionIndex carry that chain's state, so a tab switch cancels the tagged request and
 * resets mBusy first. Change events drop cached adapters and code lists and reload now or on the
 * next resume.
 */
package nl.melveza.android.ellano.vertigo.films;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.appnexus.opensdk.AdSize;

import ads.view.AdViewConfig;
import app.config.AppConfig;
import device.DeviceUtils;
import common.DeviceTypes;
import app.endpoints.EndpointConfig;
import errors.ErrorResponse;
import ellano.ui.helpers.TvGuideViewUtil;
import app.core.CrashlyticsLogger;
import app.content.PlacementElement;
import com.android.volley.toolbox.JsonArrayRequest;
import app.support.UsageStats;
import app.step.StepBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.VMSizes;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.VMPlatform;
import nl.mirofen.android.lib.models.content.VMSearchFilterType;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.mirofen.android.lib.view.CheckableButton;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.adapter.ContentItemAdapter;
import nl.melveza.android.adapter.DynamicListViewAdapter;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.base.VMFragment;
import nl.melveza.android.gui.DynamicLoadingListView;
import nl.melveza.android.gui.SafeInflater;
import nl.melveza.android.gui.VMListViewSimpleTopHeader;
import nl.melveza.android.gui.VMPanelBar;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.ellano.SessionManager;
import nl.melveza.android.ellano.network.AnalyticsTracker;
import nl.melveza.android.ellano.network.TaggedJsonRequest;
import nl.melveza.android.ellano.vertigo.NavigationItemSet;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.help.HelpInfo;
import nl.melveza.android.ellano.vertigo.help.data.Help_MoviesPanel;
import nl.melveza.android.views.TextCalloutDrawer;
import nl.melveza.android.views.VMListHeaderTextView;
import nl.melveza.android.views.VMListViewTopHeaderForList;
import nl.melveza.android.views.panelbar.VMSearchView;
import nl.melveza.android.views.panelbar.VMTabLikeNavigationGroup;
import nl.melveza.android.views.panelbar.VMToggleButtonGroup;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoviesFragment extends VMFragment
		implements VMAnalytics.ScreenViewPathProvider {
	protected static final String TAG = "MoviesFragment";
	private static final boolean APPLY_OFFSET_WHEN_RELOADING = false;

	protected DynamicLoadingListView mListView = null;
	protected MovieListAdapter mListViewAdapter;
	protected VMListHeaderTextView mHeader = null;
	protected int mLoadSectionStart = 0;
	protected int mLoadSectionEnd = 0;
	/**
	 * Section the running load chain requested last; refreshDataIfNeeded seeds it with the first
	 * offset and loadNextRangeIf steps it toward the end of the range.
	 */
	protected int mLoadSectionIndex = 0;
	protected int mPartOfToday = -1;
	/**
	 * Length of one section in seconds, shared with the adapters' setData; each adapter
	 * constructor and each doRefreshForOffset overwrite it, with 86400 for TV days and 604800 for
	 * VOD weeks.
	 */
	protected int mRangeInSeconds = 21600;
	/**
	 * Midnight timestamp taken on each full resume; TV section n starts at mStartOfToday + n *
	 * mRangeInSeconds.
	 */
	protected long mStartOfToday = 0;
	protected long mStartOfWeek = 0;
	/**
	 * BUSY_NOTHING while idle, otherwise the loading list type plus one (1 for TV, 2 for VOD);
	 * both the request tag and the cancel tag in doButtonAction are built from it.
	 */
	protected int mBusy = BUSY_NOTHING;

	private int mListType = LISTTYPE_TVMOVIES;
	/**
	 * Index 0 holds the TV adapter and index 1 the VOD adapter, matching the LISTTYPE constants;
	 * null means that list is loaded again from its first section.
	 */
	private MovieListAdapter[] mListViewAdapters = new MovieListAdapter[] { null, null };
	/**
	 * Per list type, whether the list view has already been given that adapter; onResponse uses
	 * false to run the first-time setup that moves the swoosh.
	 */
	private boolean[] mHadAdapter = new boolean[] { false, false };

	/**
	 * Loaded from the profile once by initUserData and reset to null by change events; they filter
	 * responses, and the channel codes also order equal start times.
	 */
	private String[] mChannelCodes = null;
	private String []mPlatformIds = null;
	private int mNumChannels = 0;
	/**
	 * Counts only active top-level platforms, while mPlatformIds also holds their sub-platform
	 * codes.
	 */
	private int mNumPlatforms = 0;

	protected VMToggleButtonGroup.ButtonSelectionListener mButtonDelegate;
	protected VMTabLikeNavigationGroup mFilmListTypeFilterView;
	protected VMSearchView mSearch;
	protected VMSearchView.SearchDelegate mSearchDelegete;
	/**
	 * List type values double as indexes into mListViewAdapters, mHadAdapter and GA_PATHS.
	 */
	private static final int LISTTYPE_TVMOVIES = 0;
	private static final int LISTTYPE_VODNEW = 1;

	/**
	 * mBusy values; BUSY_TV and BUSY_VOD equal the list type plus one.
	 */
	private static final int BUSY_NOTHING = 0;
	private static final int BUSY_TV = 1;
	private static final int BUSY_VOD = 2;

	/**
	 * Set when a change event arrives while the fragment is inactive, so the next onResume reloads
	 * even after a pause.
	 */
	private boolean mRefreshOnResume = false;

	private PlacementElement placementElement = null;
	private PlacementElement.BannerValue bannerConfig = null;
	private PlacementElement.AppNexusValue appNexusBannerPlacementValue = null;
	/**
	 * Both comparators are created on first use and then reused by every sort.
	 */
	private Comparator<VMContentItem> mRatingCompare = null;
	private Comparator<VMContentItem> mTimeChannelComparator = null;

	/**
	 * Analytics paths indexed by list type, so GA_PATHS[mListType] names the shown tab.
	 */
	private static final String[] GA_PATHS = {
			"/films_linear",
			"/films_online"
	};

	/**
	 * Only the first onResume schedules the delayed banner load.
	 */
	private boolean mFirstResume = true;
	/**
	 * One adapter instance per list type for the fragment's lifetime; getListViewAdapterForType
	 * returns these even after mListViewAdapters is cleared.
	 */
	private MovieListAdapter mMoviesTV = null;
	private MovieListAdapter mMoviesVODNew = null;
	/**
	 * Set by onPause and cleared by onFragmentPaused and onFragmentResumed; while it is set and no
	 * refresh is pending, onResume returns before reloading.
	 */
	private boolean mDidPause = false;
	/**
	 * Header views added above the list; setupHeaderViews keeps at most one of them attached, the
	 * one for the shown tab.
	 */
	private DynamicLoadingListView.HeaderMarker mOnTVHeader = null;
	private DynamicLoadingListView.HeaderMarker mOnDemandHeader = null;

	/**
	 * Navigation entry for this screen: free access, opens MoviesFragment, and supplies its label,
	 * icon and fixed description strings.
	 */
	public static class MoviesPanelInfo extends NavigationItemSet {
		public MoviesPanelInfo(Context _context, Bundle _bundle) { super(_context, _bundle); }

		@Override
		public VMAccessLevel getAccessLevel() { return VMAccessLevel.getFree(); }
		@Override
		public Class<?> getTargetClass() { return MoviesFragment.class; }

		@Override
		public String getLabel() { return context.getString(R.string.fragment_movies_title); }

		@Override
		public int getIconResource() { return R.drawable.ic_film_white; }

		@Override
		public String getSubtitle2() {
			return "filmTips";
		}

		@Override
		public String getDescription() { return "/panel/timelist/movie"; }
	}

	@Override
	protected HelpInfo getHelpInfoForEyeTap() {
		return new Help_MoviesPanel();
	}
	@Override
	protected String getStatisticsCodeForFragment() { return "movie_panel"; }
	@Override
	protected String getSearchType() {
		return VMSearchFilterType.VMSearchFilterScope.MOVIES.toString();
	}
	@Override
	protected boolean getAttachChangeEventsListener() { return true; }
	@Override
	public boolean getControlBarBackEnabled() { return false; }
	@Override
	public String getAnalyticsScreenViewPath() {
		return null;
	}

	/**
	 * Gives the same path as GA_PATHS[mListType], so the analytics context follows the selected
	 * tab.
	 */
	@Override
	public String getAnalyticsContext() {
		return (mListType == LISTTYPE_TVMOVIES) ? "/films_linear" : "/films_online";
	}

	@Override
	public String getBannerZone(Util.ScreenConfig screenConfig) {
		return "timelist-films";
	}

	/**
	 * Empty hooks called from MovieRequestRunnable and the error listener, so subclasses can react
	 * when a load starts or fails.
	 */
	protected void onDataRequestStarted() {
	}

	protected void onDataRequestFailed() {
	}

	@Override
	protected void onAssetPreloadFinished(boolean didLoad) {
		super.onAssetPreloadFinished(didLoad);
		// appNexusBannerConfig is inherited state; passing it on marks the banner step as done so
		// the list can fade in.
		setExternalBanner(appNexusBannerConfig);
	}

	@Override
	public void onChangeEvent(final Object sender, final ChangeEventsManager.EventType eventType) {
		// Change events may come from any thread; without an activity there is no UI thread to
		// post to, so the event is dropped.
		if (this.mActivity == null) {
			return;
		}
		this.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handleChangeEvent(sender, eventType);
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The padding comes from resources that can differ per configuration, so it is applied
		// again after a change.
		if (this.mHeader != null) {
			this.mHeader.setPadding(this.mResources.getDimensionPixelSize(R.dimen.left_right_padding), 0, 0, 0);
			this.mHeader.requestLayout();
		}
		// Cached header views belong to the old configuration; they are cleared before
		// invalidateViews redraws the rows.
		if (this.mAdapter != null) {
			((DynamicListViewAdapter)this.mAdapter).clearHeaderViews();
		}
		this.mListView.invalidateViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.mAppState = SessionManager.getInstance();
		this.initialiseFragment();
		// The inflated view is kept in mInnerView and returned again when the view is recreated,
		// so list, header and panel bar are set up only once.
		if (this.mInnerView == null) {
			View view = SafeInflater.inflateWithRetry(inflater, R.layout.fragment_dynamiclist, container, false);

			/* Initialise Swoosh */
			this.initialiseSwooshInView(view);

			this.mHeader = (VMListHeaderTextView)view.findViewById(R.id.listview_header_textview);
			this.mListView = (DynamicLoadingListView)view.findViewById(R.id.dynamiclist);
			// The list stays hidden during loading until setExternalBanner finds everything loaded
			// and fades it in.
			this.mViewToHideWhileLoading = mListView;
			this.mPanelHeader = (VMPanelBar)view.findViewById(R.id.vmpanelheader);
			if (this.mPanelHeader != null) {
				Util.ViewHelper.setElevationCompat(this.mPanelHeader, 10.0F);
				this.mPanelHeader.setHelpInfoForEyeTap(getHelpInfoForEyeTap());
			}
			setupPanelBar();

			// The fragment listens to scrolling so onScroll can move the floating header.
			this.mListView.setOnScrollListener(this);
			this.mInnerView = view;
		}
		return mInnerView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// mInnerView outlives view destruction; detaching it from its old parent lets onCreateView
		// return it for a new container, because Android rejects adding a view that still has a
		// parent.
		if (this.mInnerView != null) {
			ViewGroup parent = (ViewGroup)this.mInnerView.getParent();
			if (parent != null) {
				parent.removeAllViewsInLayout();
			}
		}
	}

	@Override
	public void onFragmentPaused() {
		super.onFragmentPaused();
		mDidPause = false;
	}

	@Override
	public void onFragmentResumed() {
		super.onFragmentResumed();
		mDidPause = false;
		// Channel and platform codes reload only if a change event cleared them; a deferred
		// refresh runs here when an activity is attached.
		initUserData();
		if (this.mRefreshOnResume && mActivity != null) {
			this.refreshDataIfNeeded();
		}
	}

	@Override
	public void onPause() {
		// Marks the pause so the following onResume can skip its reload.
		mDidPause = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		setupPanelBar();
		// A pending refresh forces the full resume path; otherwise a resume after onPause returns
		// here with no analytics and no reload.
		if (mRefreshOnResume) {
			this.mRefreshOnResume = false;
		} else {
			if (mDidPause) {
				return;
			}
		}

		VMAnalytics.getInstance().trackScreenView(this.mActivity, GA_PATHS[mListType]);

		VMAnalytics.getInstance().trackPath(GA_PATHS[mListType], null, null, null);

		// Time anchors and section counters are computed again on each full resume, so sections
		// are requested against the current day and week.
		long now = System.currentTimeMillis() / 1000L;
		this.mStartOfToday = Util.getMidnightTimestamp();
		this.mStartOfWeek = Util.getStartOfWeek();
		this.mPartOfToday = Util.getTimeOfDay(now);
		this.mLoadSectionStart = 0;
		this.mLoadSectionEnd = 2;
		this.mLoadSectionIndex = 2;
		// Clearing the current adapter lets refreshDataIfNeeded choose between the cache and a new
		// load chain.
		this.mListViewAdapter = null;

		this.refreshDataIfNeeded();

		/* Load banners if we need to */
		if (this.mFirstResume) {
			this.mFirstResume = false;
			// Runs once per fragment, 350 ms later on the handler; loadBannerIfPresent does
			// nothing if the context or the current adapter is null by then.
			Runnable loadBannerTask = new Runnable()
			{
				public void run() {
					MoviesFragment.this.loadBannerIfPresent(MoviesFragment.this.getContext());
				}
			};
			this.mHandler.postDelayed(loadBannerTask, 350);
		}

		VertigoUI.getInstance().setSelectedTag("/context" +GA_PATHS[mListType]);

		AnalyticsTracker.getInstance().trackMoviesLinear();
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// The floating header needs header, list and adapter; before an adapter is chosen,
		// scrolling changes nothing here.
		if (this.mHeader != null && this.mListView != null && this.mListViewAdapter != null) {
			this.mListView.updateFloatingHeader(firstVisibleItem, this.mListView, mListViewAdapter, this.mHeader, 0, 0);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the movie list's own scroll state is forwarded to it; the base class still sees
		// every event.
		if (view.equals(this.mListView)) {
			this.mListView.onScrollStateChanged(view, scrollState);
		}
		super.onScrollStateChanged(view, scrollState);
	}


	@Override
	public void setExternalBanner(AdViewConfig adViewConfig) {
		if (adViewConfig != null) {
			new StringBuilder().append("[setExternalBanner] appNexusBannerConfig=").append(adViewConfig.toString());
		}
		// The banner step counts as done even for a null config, so a missing banner does not by
		// itself keep the list hidden.
		mDidLoadBanner = true;
		if (getDidEverythingLoad()) {
			Util.ViewHelper.fadeIn(mViewToHideWhileLoading);
		}
	}

	public void setupPanelBar()  {
		// A new search icon is built on each call, and setupPanelBar runs from onCreateView and
		// again on every onResume.
		final ImageView nextIconView = new ImageView(mContext);
		nextIconView.setClickable(true);

		if (AppConfig.isLollipop) {
			Util.ViewHelper.setTransitionNameCompat(nextIconView, this.getResources().getString(R.string.search_open_close_transition));
		}

		nextIconView.setImageResource(R.drawable.ic_magnifier_white);
		nextIconView.setColorFilter(0xffcc0000, PorterDuff.Mode.MULTIPLY);

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Search opens only when this screen has a search scope; the context path follows
				// the selected tab.
				final String scope = getSearchType();
				if (scope != null) {
					String context = (mListType == LISTTYPE_TVMOVIES) ? "/context/films_linear" : "/context/films_online";
					openSearchDetail(context, scope, nextIconView, null, getFilterTabsEnabled());
				}
			}
		};

		nextIconView.setOnClickListener(onClickListener);

		RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		nextIconView.setPadding(Util.dpToPx(this.mContext, 10.0F), 0, Util.dpToPx(this.mContext, 10.0F), 0);
		vp.addRule(RelativeLayout.CENTER_VERTICAL);
		vp.setMargins(Util.dpToPx(this.mContext, 10.0F), 0, 0, 0);
		vp.addRule(RelativeLayout.RIGHT_OF, R.id.btn_favorite);
		nextIconView.setLayoutParams(vp);
		// The icon is new on each call: only the first call, before the tab group exists, adds it.
		if (this.mFilmListTypeFilterView == null && !this.mPanelHeader.containsView(nextIconView, VMPanelBar.VMPanelBarLocations.TOP_RIGHT)) {
			this.mPanelHeader.addViewToLocation(nextIconView, VMPanelBar.VMPanelBarLocations.TOP_RIGHT);
		}
		// The search view is added only once; the containsView check prevents a second copy on
		// later calls.
		if (this.mSearch != null && !this.mPanelHeader.containsView(this.mSearch, VMPanelBar.VMPanelBarLocations.TOP_RIGHT)) {
			this.mPanelHeader.addViewToLocation(this.mSearch, VMPanelBar.VMPanelBarLocations.TOP_RIGHT);
		}

		String[] labels = new String[] { this.mResources.getString(R.string.movies_filter_on_tv), this.mResources.getString(R.string.movies_filter_on_demand) };
		// A new listener is built on every call, but only the call that creates the tab group
		// hands it over.
		this.mButtonDelegate = new VMToggleButtonGroup.ButtonSelectionListener() {
			@Override
			public void onButtonSelected(CheckableButton button, int index) {
				doButtonAction(index);

				// These analytics run for every tab press, including a VOD press that
				// doButtonAction sends back to tab 0.
				VMAnalytics.getInstance().trackScreenView(mActivity, GA_PATHS[index]);
				VMAnalytics.getInstance().trackPath(GA_PATHS[index], null, null, null);

				VertigoUI.getInstance().setSelectedTag("/context" +GA_PATHS[index]);
			}
		};

		// The tab group is created once and kept, so its selection survives later calls; it is set
		// as the centre view every time.
		if (this.mFilmListTypeFilterView == null) {
			this.mFilmListTypeFilterView = new VMTabLikeNavigationGroup(getActivity());
			this.mFilmListTypeFilterView.setTabTextList(labels, true);
			this.mFilmListTypeFilterView.setDelegate(this.mButtonDelegate);
		}


		setAsPanelBarsCenterView(this.mFilmListTypeFilterView);
	}


	/**
	 * Switches between the TV list (0) and the VOD list (1); pressing the tab that is already
	 * selected does nothing.
	 */
	public void doButtonAction(int index) {
		if (DEBUG) {
			new StringBuilder().append("[doButtonAction(").append(index).append(")]");
		}

		// Without VOD access the tabs go back to TV without firing callbacks, and mListType stays
		// unchanged.
		if (index == LISTTYPE_VODNEW && !ProfileManager.getInstance().getUser().hasVodAccess(true)) {
			this.mFilmListTypeFilterView.setSelectedTabWithOutCallbacks(0, true);
		} else if (index != this.mListType)
		{

			this.mListType = index;

			if (this.mListType == LISTTYPE_TVMOVIES) {
				AnalyticsTracker.getInstance().trackMoviesLinear();
			} else {
				AnalyticsTracker.getInstance().trackMoviesOnDemand();
			}

			UsageStats.logAction(this.mListType == LISTTYPE_TVMOVIES ? "movie_panel_linear" : "movie_panel_vod");

			// Search text and filter are reset so the new list starts unfiltered.
			if (this.mSearch!=null) {
				this.mSearch.setText(null);
			}
			this.doFilter(null);

			// mBusy is the old list type plus one, so this rebuilds the running chain's tag: a VOD
			// chain (mBusy 2) gives req_1_2, the tag doRefreshForOffset used. Cancelling it, with
			// the list type check in onResponse, keeps old results off the new list.
			if (this.mBusy != BUSY_NOTHING) {
				String previousTag = "req_" + (mBusy - 1) + "_" + mBusy;
				if (DEBUG) {
					new StringBuilder().append("[doButtonAction] Cancel previous requests tagged ").append(previousTag);
				}
				RequestManager.getInstance().cancelRequest(previousTag);
			}
			// Reset so refreshDataIfNeeded does not treat the new tab as still busy.
			this.mBusy = BUSY_NOTHING;

			this.refreshDataIfNeeded();
		}
	}


	/**
	 * parseContextSearchItems reports whether search items were found; the custom scrollbar is off
	 * while they filter the list, and the adapter gets the current items.
	 */
	protected void doFilter(String filter) {
		if (DEBUG) {
			new StringBuilder().append("[doFilter(").append(filter).append(")]");
		}
		// Parse search items if present
		boolean hadSearchItems = parseContextSearchItems(filter);
		mListView.setCustomScrollBarEnabled(!hadSearchItems);
		// If there are changes, do the filtering
		if (this.mListViewAdapter != null) {
			this.mListViewAdapter.setContextSearchItems(getContextSearchItems());
		}
	}

	/* Banners go after the 4th and 10th item, and after the list when it is short */
	public void loadBannerIfPresent(Context context) {
		if (context != null && this.mListViewAdapter != null) {
			int sectionCount = this.mListViewAdapter.getSectionCount();
			// Position 1 always gets a banner, and bannerCount starts at 1 to count it.
			List<Integer> positions = new ArrayList<>(Collections.singletonList(1));
			int bannerCount = 1;
			int rowCount = 0;
			int filledSections = 0;
			int itemCount = 0;
			// Empty sections count as one row each; filled sections add one row per item and shift
			// later banners by one. Example: one filled section of 5 items puts a banner at 4 + 1
			// + 1 = 6, then rowCount 5 plus bannerCount 2 gives 7, at most 10, so a tail banner
			// goes at 8: positions 1, 6, 8.
			for (int section = 0; section < sectionCount; section++) {
				int itemsInSection = this.mListViewAdapter.getSectionItemCount(section);
				if (itemsInSection == 0) {
					rowCount++;
				} else {
					filledSections++;
					for (int i = 0; i < itemsInSection; i++) {
						rowCount++;
						if (++itemCount == 4 || itemCount == 10) {
							positions.add(itemCount + filledSections + bannerCount);
							bannerCount++;
						}
					}
				}
			}
			// A tail banner needs at least one item banner and a short list; 12 items give banners
			// after items 4 and 10 and 12 + 3 = 15 rows, so no tail.
			if (bannerCount > 1) {
				int lastPosition = rowCount + bannerCount;
				if (lastPosition <= 10) {
					positions.add(lastPosition + 1);
				}
			}
			// The loop index, not the row position, selects the ad placement for each banner.
			for (int i = 0; i < positions.size(); i++) {
				AdViewConfig bannerConfigForPosition = getBannerConfigForPosition(context, i);
				this.mListViewAdapter.addBanner(positions.get(i), bannerConfigForPosition, true);
			}
		}
	}

	/**
	 * position is the index into the positions list: indexes 1 and 2 each get their own placement
	 * and every other index shares a third. Tablets ask for the single 728x90 size, phones for
	 * three sizes.
	 */
	private AdViewConfig getBannerConfigForPosition(Context context, Integer position) {
		int placementId;
		ArrayList<AdSize> sizes;
		if (DeviceTypes.isTablet(context)) {
			placementId = position.intValue() == 2 ? 12579530 : position.intValue() == 1 ? 12579524 : 12579540;
			sizes = new ArrayList<>(Collections.singletonList(new AdSize(728, 90)));
		} else {
			placementId = position.intValue() == 2 ? 10861001 : position.intValue() == 1 ? 10861000 : 13861338;
			sizes = new ArrayList<>(Arrays.asList(new AdSize(320, 100), new AdSize(320, 240), new AdSize(300, 250)));
		}
		return new AdViewConfig(placementId, sizes);
	}


	/**
	 * Day-based adapter for TV films: seven 24-hour sections, 0 to 6 counted from today, whose
	 * setData keeps the items of one requested day and drops finished broadcasts.
	 * VodMovieListAdapter reuses its fields and overrides the section range.
	 */
	private class MovieListAdapter extends DynamicListViewAdapter {
		protected String[] sectionLabels = null;
		protected String[] sectionKeys = null;
		protected VMSizes vmSizes = null;
		protected int dayCount;

		public MovieListAdapter(Context context) {
			super(context);
		}

		public int getFirstSection() {
			return 0;
		}
		public int getSectionEnd() {
			return 6;
		}
		/**
		 * 86400 seconds for TV days; doRefreshForOffset copies this into mRangeInSeconds.
		 */
		public int getSectionSeconds() {
			return this.getHoursPerSection() * 3600;
		}

		public int getHoursPerSection() {
			return 24;
		}

		/**
		 * Returns the first section index with no adapter or no items, so a reload resumes there;
		 * no sections gives 0 and all sections filled gives 7, which refreshDataIfNeeded reads as
		 * fully loaded because it is past getSectionEnd.
		 */
		public int findFirstEmptySection() {
			int firstEmptySection;

			if (this.sections == null) {
				firstEmptySection = this.getFirstSection();
			} else {
				for (int i = 0; i < this.sections.size(); i++) {
					ContentItemAdapter adapter = this.sections.get(i);
					if (adapter == null || adapter.countItems() == 0) {
						return this.getFirstSection() + i;
					}
				}
				firstEmptySection = this.getSectionEnd() + 1;
			}
			return firstEmptySection;
		}

		/**
		 * When true, both setData versions strip ended broadcasts and drop items that have none
		 * left.
		 */
		protected boolean hidesFinishedBroadcasts() { return true; }

		/**
		 * showEmptySections says whether empty day sections are shown.
		 * Because hideHeaders is false and alwaysNotify is true, setData picks the time and
		 * channel comparator.
		 */
		public MovieListAdapter(Context context, int headerLayoutResource, int firstSectionIndex, boolean showEmptySections) {
			super(context);

			this.setShowEmptySections(showEmptySections);
			this.setBannerBottomLine(false);
			this.setShowFooters(true);
			this.setLoadingEnabled(true);
			this.setShowHeaders(false);
			this.setHideHeaders(false);
			this.setAlwaysNotify(true);
			this.setHeadersSticky(false);
			this.setDividersVisible(true);
			this.setShowEmptySections(showEmptySections);

			// Eight day slots plus one; fillDayLabels fills labels and keys for the days, and key
			// 7 is then replaced.
			this.dayCount = 8;
			this.sectionLabels = new String[this.dayCount + 1];
			this.sectionKeys = new String[this.dayCount + 1];
			TvGuideViewUtil.fillDayLabels(mResources, sectionLabels, sectionKeys, this.dayCount);

			sectionKeys[7] = mResources.getString(R.string.section_in_second_future);

			this.totalRows = 0;
			this.init(this.getFirstSection(), this.getSectionEnd(), this.getHoursPerSection(), this.sectionKeys, this.sectionLabels, true);
			this.setFirstSection(firstSectionIndex);
			this.setHeaderLayout(headerLayoutResource);
			// Besides its own setup, this constructor sets the fragment's shared section length to
			// one day.
			mRangeInSeconds = 86400;
			this.setTimeOffset(6L);
		}


		@Override
		public void bindItemDetails(TextCalloutDrawer table, DynamicListViewAdapter.DynamicListViewOffset position, long start, VMContentItem mCInfo, boolean showDayLabel) {
			if (table == null) { return; }

			/* Check input for fail or for nothing todo */
			if (mCInfo == null) { return; }

			// headerOffset shifts the section index into the label arrays; the loop walks down to
			// the nearest labelled section and sets no text if none down to index 0 has a label.
			// The second text is the selected broadcast's formatted start time, or null without
			// one.
			int index = (position.getSectionIndex() + headerOffset);
			new StringBuilder().append("[updateTimeView] offset=").append(position.toString()).append(", indexCorrection=").append(headerOffset).append(", idx=").append(index);

			/* Use the nearest section with a label */
			do {
				if (this.sectionLabels.length > index && this.sectionLabels[index] != null) {
					String label = showDayLabel ? this.sectionLabels[index] : null;
					VMBroadcastElement broadCast = mCInfo.getSelectedBroadcast();
					// Update
					table.setTexts(label, broadCast != null ? Util.formatTime(broadCast.getStart()) : null);
					return;
				}
			} while (--index >= 0);
		}

		/**
		 * Turns one JSON response into the items of one day section: it unwraps a bcs array, keeps
		 * items whose selected broadcast starts inside the day, strips ended broadcasts, sorts and
		 * stores the list with setItemsForSection.
		 */
		public void setData(JSONArray response, boolean addToCache, Integer sectionOffsetRequested, boolean forceProcess) {
			new StringBuilder().append("[setData] sectionOffsetRequested=").append(sectionOffsetRequested);
			boolean sort = true;
			Comparator<VMContentItem> compareFunction = null;

			if (sort) {
				if (this.hideHeaders) {
					compareFunction = getRatingComparator();
				} else if (this.alwaysNotify) {
					compareFunction = getTimeChannelComparator();
				}
			}

			Date scheduleDate = new Date();
			List<VMContentItem> tempList = new ArrayList<VMContentItem>();
			int numDays = this.sectionCount;
			int processDayOffset = numDays - 1;

			// The window is inclusive: dayEnd is dayStart plus the range minus one, so a broadcast
			// at the next midnight belongs to the next section.
			long dayStart = Util.getOffsetTimestamp(sectionOffsetRequested, mRangeInSeconds);
			long dayEnd = dayStart + mRangeInSeconds - 1;

			if (forceProcess) {
				new StringBuilder().append("[setData] sectionOffsetRequested=").append(sectionOffsetRequested).append(", RANGE=").append(Util.formatDisplayDate(dayStart, true, true, true)).append(" to ").append(Util.formatDisplayDate(dayEnd, true, true, true));
			}

			// Guess what kind of response this is and process accordingly
			JSONObject refObj = response.optJSONObject(0);
			JSONArray processedResponse = null;

			// A response whose first object has a non-null bcs array is treated as a wrapper and
			// only that array is read; any other shape is read as a flat item list.
			if (refObj != null && !refObj.isNull("bcs")) {
				processedResponse = refObj.optJSONArray("bcs");
			}

			if (processedResponse == null) {
				processedResponse = response;
			}

			new StringBuilder().append("[setData] Processing ").append(processedResponse.length()).append(" items...");

			int i = 0, end, delta = 1;
			// Ascending reads from index 0 up; otherwise reading runs from the last index down,
			// and the loop below stops after index 0.
			if (this.ascending) {
				i = 0;
				delta = 1;
				end = processedResponse.length();
			} else {
				i = processedResponse.length() - 1;
				delta = -1;
				end = 0;
			}

			boolean didChangeBroadcasts = false;
			long utcNow = (System.currentTimeMillis() / 1000L);

			while (this.ascending ? (i < end) : (i >= 0)) {
				JSONObject obj = processedResponse.optJSONObject(i);
				i += delta;
				if (obj == null) { continue; }

				VMContentItem contentItem = VMContentItem.createFromJson(obj);
				if (contentItem == null) { continue; }
				VMBroadcastElement broadcastElement = contentItem.getSelectedBroadcast();
				// Items without a selected broadcast skip the window check and are kept.
				if (broadcastElement != null ) {
					if (broadcastElement.getStart() < dayStart || broadcastElement.getStart() > dayEnd) {
						continue;
					}
				}

				/* Remove finished broadcasts from the item */
				if (this.hidesFinishedBroadcasts() && contentItem.broadcasts != null && contentItem.broadcasts.length > 0) {
					// The replacement array keeps the original length, so slots past the kept
					// broadcasts are null; an item whose broadcasts have all ended is dropped.
					// Example: three broadcasts with the first ended become [b2, b3, null].
					didChangeBroadcasts = false;
					VMBroadcastElement []iterBroadcasts = new VMBroadcastElement[contentItem.broadcasts.length];
					int iterIndex = 0;
					for (int j = 0, numBroadcasts = contentItem.broadcasts.length; j < numBroadcasts; j++) {
						//  If broadcast has ended and we hide finished broadcasts
						if (contentItem.broadcasts[j].hasEnded(utcNow)) {
							didChangeBroadcasts = true;
							continue;
						}
						iterBroadcasts[iterIndex] = contentItem.broadcasts[j];
						iterIndex++;
					}
					if (iterIndex == 0) {
						continue;
					} else {
						if (didChangeBroadcasts) {
							contentItem.broadcasts = iterBroadcasts;
						}
					}
				}
				// The fragment's response listener passes forceProcess true, so there this branch
				// never runs; without it, a requested offset equal to numDays - 1 flushes the
				// empty list once at the first item and moves processDayOffset past every section.
				if (!forceProcess && numDays > processDayOffset && processDayOffset == sectionOffsetRequested) {
					new StringBuilder().append("[setData] setItemsForSection(").append(processDayOffset).append(",...)");
					if (compareFunction != null) {
						//	 Sort (if needed)
						Collections.sort(tempList, compareFunction);
					}
					this.setItemsForSection(processDayOffset, tempList);
					tempList = new ArrayList<VMContentItem>();
					processDayOffset = numDays;
				}

				new StringBuilder().append("[setData] ").append(processDayOffset).append(", adding ").append(contentItem.toString());
				tempList.add(contentItem);
			}

			// When forcing, the items belong to the requested section.
			if (forceProcess) {
				processDayOffset = sectionOffsetRequested;
			}

			// Only a non-empty list is stored, so an empty day leaves its section as it was.
			if (tempList.size() > 0 && processDayOffset == sectionOffsetRequested) {
				new StringBuilder().append("[setData] tempList has data for ").append(processDayOffset);

				if (compareFunction != null) {
					//	 Sort (if needed)
					Collections.sort(tempList, compareFunction);
				}

				new StringBuilder().append("[setData] processDayOffset=").append(processDayOffset);

				this.setItemsForSection(processDayOffset, tempList);
			}
		}
	}

	/**
	 * Week-based adapter for on-demand films: sections -3 to 0, each 168 hours, counted back from
	 * the Monday that starts the current week.
	 */
	private class VodMovieListAdapter extends MovieListAdapter {
		long startTime = 0;

		@Override
		public int getFirstSection() {
			return -3;
		}
		@Override
		public int getSectionEnd() {
			return 0;
		}
		@Override
		public int getHoursPerSection() {
			return 24 * 7;
		}

		/**
		 * setItemsForSection stores week 0 at index 0 and week -3 at index 3, so index i is week
		 * -i. When all four weeks are filled it returns getSectionEnd() + 1.
		 */
		@Override
		public int findFirstEmptySection() {
			for (int i = 0; i <= this.getSectionEnd() - this.getFirstSection(); i++) {
				ContentItemAdapter adapter = (i < this.sections.size()) ? this.sections.get(i) : null;
				if (adapter == null || adapter.countItems() == 0) {
					return 0 - i;
				}
			}
			return this.getSectionEnd() + 1;
		}

		@Override
		public void setItemsForSection(int section, List<VMContentItem> contentItems) {
			new StringBuilder().append("[setItemsForSection(").append(section).append(",")
					.append(((contentItems == null) ? "**null**" : contentItems.size() + " items")).append(")]");
			// Example: week -2 with headerOffset 1 is stored at index (0 - (-2)) - 1 = 1.
			super.setItemsForSection((0 - section) - headerOffset, contentItems);
		}

		/**
		 * Calls the one-argument parent constructor, so none of MovieListAdapter's four-argument
		 * setup runs and every display setting is made here.
		 */
		public VodMovieListAdapter(Context context, int headerLayoutResource, int firstSectionIndex, boolean showEmptySections) {
			super(context);

			this.setShowEmptySections(showEmptySections);
			this.setHideHeaders(true);
			this.setShowHeaders(false);
			this.setBannerBottomLine(true);
			this.setShowFooters(false);
			this.setHeadersSticky(false);
			this.setDividersVisible(true);
			this.setShowEmptySections(false);

			// Four week slots plus one; keys 1 to 3 are the week offsets as text, and label 4
			// stays null.
			this.dayCount = 4;

			this.sectionLabels = new String[4 + 1];
			// WEEKS
			this.sectionKeys = new String[4 + 1];
			// Labels are fixed
			this.sectionKeys[0] = mResources.getString(R.string.week_section_indicator);
			this.sectionKeys[1] = "-1";
			this.sectionKeys[2] = "-2";
			this.sectionKeys[3] = "-3";
			this.sectionKeys[4] = mResources.getString(R.string.section_in_second_future);
			this.sectionLabels[0] = mResources.getString(R.string.section_this_week);
			this.sectionLabels[1] = mResources.getString(R.string.section_one_weeks_before);
			this.sectionLabels[2] = mResources.getString(R.string.section_two_weeks_before);
			this.sectionLabels[3] = mResources.getString(R.string.section_three_weeks_before);

			this.setLoadingEnabled(true);

			this.totalRows = 0;
			this.init(this.getFirstSection(), this.getSectionEnd(), this.getHoursPerSection(), this.sectionKeys, this.sectionLabels, true);
			this.setFirstSection(firstSectionIndex);
			this.setHeaderLayout(headerLayoutResource);
			// Sets the fragment's shared section length to one week, 604800 seconds.
			mRangeInSeconds = 604800;

			// Weeks start on Monday
			startTime = Util.getMidnightTimestamp();
			int dayOfWeek = Util.getDayOfWeek(new Date());
			int offDays = 0;
			// Day values 1 to 7 run Sunday to Saturday, as the case comments state, and offDays is
			// the distance back to Monday. Example: on a Wednesday (4) offDays is 2, so startTime
			// is today's midnight minus 172800 seconds.
			switch (dayOfWeek) {
				case 1: /* Sunday */
					offDays = 6;
					break;
				case 2: /* Monday */
					offDays = 0;
					break;
				case 3: /* Tuesday */
					offDays = 1;
					break;
				case 4: /* Wednesday */
					offDays = 2;
					break;
				case 5: /* Thursday */
					offDays = 3;
					break;
				case 6: /* Friday */
					offDays = 4;
					break;
				case 7: /* Saturday */
					offDays = 5;
					break;
			}
			startTime = startTime - (offDays * 86400);
			this.setTimeOffset(6L);
		}

		@Override
		public void bindItemDetails(TextCalloutDrawer table, DynamicListViewAdapter.DynamicListViewOffset position, long start, VMContentItem mCInfo, boolean showDayLabel) {
			if (table == null) {
				return;
			}

			/* Check input for fail or for nothing todo */
			if (mCInfo == null) {
				return;
			}

			/* Section data */
			String label = showDayLabel ? this.sectionLabels[(position.getSectionIndex() + headerOffset)] : null;

			/* Stars */
			StringBuilder stars = new StringBuilder("");
			int numStars = 0;

			// Stars show the rounded rating only for items with editorial content. Example: 3.6
			// rounds to 4, giving four filled stars and one empty one; a rating above 5 gives only
			// filled stars, and a negative one leaves the text empty.
			numStars = (mCInfo.hasEditorialContent()) ? Math.round(mCInfo.getRating()) : 0;

			int maxStars = 5;
			/* Fill in any of the selected stars */
			if (numStars >= 0) {
				for (int i = 0; i < numStars; i++) {
					stars.append(mResources.getString(R.string.vod_rating_star_filled));
				}
				for (int i = numStars; i < maxStars; i++) {
					stars.append(mResources.getString(R.string.vod_rating_star_empty));
				}
			}
			table.setTexts(label, stars.toString());
		}

		public long getStartTime() {
			return this.startTime;
		}

		@Override
		public void setData(JSONArray response, boolean addToCache, Integer sectionOffsetRequested, boolean forceProcess) {
			new StringBuilder().append("[setData] sectionOffsetRequested=").append(sectionOffsetRequested);
			Comparator<VMContentItem> compareFunction = null;

			// hideHeaders selects the rating comparator; otherwise alwaysNotify selects the time
			// and channel order.
			if (this.hideHeaders) {
				compareFunction = getRatingComparator();
			} else if (this.alwaysNotify) {
				compareFunction = getTimeChannelComparator();
			}

			Date scheduleDate = new Date();
			List<VMContentItem> tempList = new ArrayList<VMContentItem>();
			int numDays = this.sectionCount;
			int processDayOffset = numDays - 1;
			JSONArray processedResponse;

			// The week window starts at the Monday anchor: offset -1 covers startTime - 604800 up
			// to startTime - 1.
			long dayStart = this.startTime + (sectionOffsetRequested * MoviesFragment.this.mRangeInSeconds);
			long dayEnd = dayStart + MoviesFragment.this.mRangeInSeconds - 1;

			new StringBuilder().append("[setData] sectionOffsetRequested=").append(sectionOffsetRequested).append(", start=").append(Util.formatDisplayDate(dayStart, true, true, true)).append(" end=").append(Util.formatDisplayDate(dayEnd, true, true, true));

			// Guess what kind of response this is and process accordingly
			JSONObject refObj = response.optJSONObject(0);
			processedResponse = null;
			if (refObj != null && !refObj.isNull("bcs")) {
				processedResponse = refObj.optJSONArray("bcs");
			}

			if (processedResponse == null) {
				processedResponse = response;
			}
			new StringBuilder().append("[setData] Processing ").append(processedResponse.length()).append(" items...");

			// Items sorted by rating are processed from the end
			int i = 0, end, delta = 1;
			// With hideHeaders set, as this adapter's constructor does, reading always runs from
			// the last item down to index 0.
			if (this.ascending && !this.hideHeaders) {
				i = 0;
				delta = 1;
				end = processedResponse.length();
			} else {
				i = processedResponse.length() - 1;
				delta = -1;
				end = 0;
			}
			boolean didChangeBroadcasts = false;
			long utcNow = (System.currentTimeMillis() / 1000L);

			while (delta > 0 ? (i < end) : (i >= end)) {
				JSONObject obj = processedResponse.optJSONObject(i);
				i += delta;
				if (obj == null) { continue; }
				VMContentItem contentItem = VMContentItem.createFromJson(obj);
				if (contentItem == null) { continue; }
				VMBroadcastElement broadcastElement = contentItem.getSelectedBroadcast();
				if (broadcastElement != null ) {
					if (broadcastElement.getStart() > dayEnd || broadcastElement.getStart() < dayStart) {
						continue;
					}
				}

				/* Remove finished broadcasts from the item */
				if (this.hidesFinishedBroadcasts() && contentItem.broadcasts != null && contentItem.broadcasts.length > 0) {
					VMBroadcastElement []iterBroadcasts = new VMBroadcastElement[contentItem.broadcasts.length];
					int iterIndex = 0;
					didChangeBroadcasts = false;
					for (int j = 0; j < contentItem.broadcasts.length; j++) {
						//	If broadcast has ended and we hide finished broadcasts
						if (contentItem.broadcasts[j].hasEnded(utcNow)) {
							didChangeBroadcasts = true;
							continue;
						}
						iterBroadcasts[iterIndex] = contentItem.broadcasts[j];
						iterIndex++;
					}
					if (iterIndex == 0) {
						continue;
					} else {
						if (didChangeBroadcasts) {
							contentItem.broadcasts = iterBroadcasts;
						}
					}
				}

				if (!forceProcess && numDays > processDayOffset && processDayOffset == sectionOffsetRequested) {
					new StringBuilder().append("[setData] setItemsForSection(").append(processDayOffset).append(",...)");
					if (compareFunction != null) {
						//	 Sort (if needed)
						Collections.sort(tempList, compareFunction);
					}
					this.setItemsForSection(processDayOffset, tempList);
					tempList = new ArrayList<VMContentItem>();
					processDayOffset = numDays;
				}

				new StringBuilder().append("[setData] ").append(processDayOffset).append(", adding ").append(contentItem.toString());
				tempList.add(contentItem);
			}

			// When forcing, the items belong to the requested section.
			if (forceProcess) {
				processDayOffset = sectionOffsetRequested;
			}

			// Unlike the TV adapter, an empty result clears the section by storing null; with
			// forceProcess that section is the requested week.
			if (tempList.size() > 0 && processDayOffset == sectionOffsetRequested) {
				new StringBuilder().append("[setData] tempList has data for ").append(processDayOffset);

				if (compareFunction != null) {
					//	 Sort (if needed)
					Collections.sort(tempList, compareFunction);
				}

				this.setItemsForSection(processDayOffset, tempList);
			} else {
				this.setItemsForSection(processDayOffset, null);
			}
		}
	}

	/**
	 * Advances the running load chain by one section and requests it, returning true, or ends the
	 * chain by clearing mBusy and marking data loaded. TV (0 to 6) steps up from 0 until 6, so
	 * seven days are requested; VOD (-3 to 0) starts at 0 and steps down to -3, so four weeks are
	 * requested.
	 */
	private boolean loadNextRangeIf() {
		int currentSectionIndex;
		int low, high, limit;

		/* Do we need to load more sections? */
		if (this.mBusy != BUSY_NOTHING) {
			// Called after every response; when no chain is running it returns false and changes
			// nothing.
			currentSectionIndex = this.mLoadSectionIndex;
			low = this.mListViewAdapter.getFirstSection();
			high = this.mListViewAdapter.getSectionEnd();
			if (DEBUG) {
				new StringBuilder().append("[loadNextRangeIf] start=").append(low).append(",end=").append(high);
			}
			// A range that ends at 0 and starts below it counts down from 0, as for the VOD weeks.
			if ((high == 0) && (low < high)) {
				limit = low;

				if (DEBUG) {
					new StringBuilder().append("[loadNextRangeIf] 3. limit=").append(limit).append(", currentIndex=").append(this.mLoadSectionIndex);
				}

				if (currentSectionIndex > limit)
				{
					this.mLoadSectionIndex--;
					if (DEBUG) {
						new StringBuilder().append("[loadNextRangeIf] Next section=").append(this.mLoadSectionIndex);
					}
					this.doRefreshForOffset(this.mLoadSectionIndex);
					return true;
				} else
				{
					this.mBusy = BUSY_NOTHING;
				}
			} else if (high > low) {
				// Other ranges whose end is above the start count up to the end, as for the TV
				// days.
				limit = high;

				if (DEBUG) {
					new StringBuilder().append("[loadNextRangeIf] 1. limit=").append(limit).append(", currentIndex=").append(this.mLoadSectionIndex);
				}

				if (currentSectionIndex < limit)
				{
					// moving 'up', so increment the index
					this.mLoadSectionIndex++;
					if (DEBUG)
					{
						new StringBuilder().append("[loadNextRangeIf] Next section=").append(this.mLoadSectionIndex);
					}
					this.doRefreshForOffset(this.mLoadSectionIndex);
					return true;
				}
				else
				{
					this.mBusy = BUSY_NOTHING;
				}
			} else {
				// The remaining ranges, whose end is not above the start, also count down to the
				// start.
				limit = low;

				if (DEBUG) {
					new StringBuilder().append("[loadNextRangeIf] 2. limit=").append(limit).append(", currentIndex=").append(this.mLoadSectionIndex);
				}

				if (currentSectionIndex > limit)
				{
					this.mLoadSectionIndex--;
					if (DEBUG) {
						new StringBuilder().append("[loadNextRangeIf] Next section=").append(this.mLoadSectionIndex);
					}
					this.doRefreshForOffset(this.mLoadSectionIndex);
					return true;
				} else
				{
					this.mBusy = BUSY_NOTHING;
				}
			}

			// Reached only when one of the branches above ended the chain.
			this.mDidLoadData = true;
		}
		return false;
	}

	/**
	 * JSON array request for one schedule window; the same listener receives both the result and
	 * the error callback. The factory methods build the URL from the endpoint environment and
	 * return null when none is set.
	 */
	public static class MovieScheduleRequest extends JsonArrayRequest {

		public MovieScheduleRequest(String tag, String url, TaggedJsonRequest.ArrayResponseListener responseListener) {
			super(url, responseListener, responseListener);
			if (AppConfig.IS_BETA || AppConfig.SHOW_ADS) {
				new StringBuilder().append("[MovieScheduleRequest] url=").append(url);
			}
		}

		public static MovieScheduleRequest newInstanceForPeriodMoviesTV(Context context, String tag, long st, long et, String[] channelCodes, TaggedJsonRequest.ArrayResponseListener responseListener) {
			if (DEBUG) {
				new StringBuilder().append("[MovieScheduleRequest.newInstanceForPeriodMoviesTV] tag=").append(tag).append(", st=").append(st).append(", et=").append(et);
			}
			EndpointConfig environment = ContentManager.getInstance().getEnvironment();
			if (environment == null) {
				return null;
			}

			// Channel codes are joined into one string for the feed URL; st and et are the section
			// window in epoch seconds.
			String url = environment.getTvMoviesFeedUrl(st, et, Util.joinStrings(channelCodes));

			if (DEBUG) {
				new StringBuilder().append("[MovieScheduleRequest.newInstanceForPeriodMoviesTV] url=").append(url);
			}
			return new MovieScheduleRequest(tag, url, responseListener);
		}

		public static MovieScheduleRequest newInstanceForPeriodMoviesVOD(Context context, String tag, long st, long et, String[] providerIds, TaggedJsonRequest.ArrayResponseListener responseListener) {
			if (DEBUG) {
				new StringBuilder().append("[MovieScheduleRequest.newInstanceForPeriodMoviesVOD] tag=").append(tag).append(", st=").append(st).append(", et=").append(et);
			}
			EndpointConfig environment = ContentManager.getInstance().getEnvironment();
			if (environment == null) {
				return null;
			}
			String ids = Util.joinStrings(providerIds);
			String url = environment.getVodNewMoviesFeedUrl(st, et, ids);
			if (DEBUG) {
				new StringBuilder().append("[MovieScheduleRequest.newInstanceForPeriodMoviesVOD] url=").append(url);
			}
			return new MovieScheduleRequest(tag, url, responseListener);
		}
	}

	/**
	 * Fills the channel and platform code lists only while they are null, so change events reset
	 * them to force a fresh read from the profile, then removes an on-demand header that no longer
	 * fits the platform count.
	 */
	private void initUserData() {
		if (this.mChannelCodes == null) {
			this.mChannelCodes = ProfileManager.getInstance().getUser().getChannelCodeList().getIds();

			if (DEBUG) {
				new StringBuilder().append("[initUserData] mChannelCodes=").append(Util.joinStrings(this.mChannelCodes));
			}

			this.mNumChannels = (this.mChannelCodes == null) ? 0 : this.mChannelCodes.length;
		}

		if (this.mPlatformIds == null) {
			VMPlatform []rawPlatformList = ProfileManager.getInstance().getUser().getPlatforms();
			this.mNumPlatforms = 0;
			// No platforms gives an empty array rather than null, so this block is skipped on
			// later calls.
			if (rawPlatformList == null || rawPlatformList.length == 0) {
				this.mPlatformIds = new String[0];
			} else {
				// Determine number and flatten
				int selectedCount = 0;
				// Two passes: the first counts active platforms and their sub-platforms to size
				// the array, the second copies codes in order. Example: active A with subs a1 and
				// a2, inactive B, active C gives [A, a1, a2, C] and mNumPlatforms 2.
				for (VMPlatform platform : rawPlatformList) {
					if (platform.active) {
						selectedCount += 1;
						this.mNumPlatforms += 1;
						// Platform can have subs so count em!
						if (platform.subPlatforms != null) {
							selectedCount += platform.subPlatforms.length;

						}
					}
				}

				// Select
				this.mPlatformIds = new String[selectedCount];
				int ix = 0;
				for (VMPlatform platform : rawPlatformList) {
					if (platform.active) {
						this.mPlatformIds[ix] = platform.code;
						ix++;

						// Add the ids of the sub platforms
						if (platform.subPlatforms != null) {
							for (int j = 0; j < platform.subPlatforms.length; j++) {
								this.mPlatformIds[ix] = platform.subPlatforms[j].code;
								ix++;
							}
						}
					}
				}

				if (DEBUG) {
					new StringBuilder().append("[initUserData] mPlatformIds=").append(Util.joinStrings(this.mPlatformIds));
				}
			}
		}

		if (DEBUG) {
			new StringBuilder().append("[initUserData] numChannels=").append(mNumChannels).append(", numPlatforms=").append(this.mNumPlatforms);
		}

		if (this.mOnDemandHeader != null) {
			// Removing a header of the wrong kind lets setupHeaderViews build the matching one:
			// count text when platforms exist, the clickable selection header when none do.
			if (this.mNumPlatforms == 0 && this.mOnDemandHeader instanceof VMListViewSimpleTopHeader) {
				this.mListView.removeHeaderView((View)this.mOnDemandHeader);
				this.mOnDemandHeader = null;
			} else if (this.mNumPlatforms > 0 && this.mOnDemandHeader instanceof VMListViewTopHeaderForList){
				this.mListView.removeHeaderView((View)this.mOnDemandHeader);
				this.mOnDemandHeader = null;
			}
		}
	}

	/**
	 * Shows the selected list from the cache when every section is loaded, otherwise starts a load
	 * chain at the first missing section. It returns doRefreshForOffset's result, which is false
	 * on every path.
	 */
	private boolean refreshDataIfNeeded() {
		boolean didRefresh = false;

		// A missing adapter counts as empty from index 0.
		int firstEmptyCacheIndex = (mListViewAdapters[mListType] == null) ? 0 : mListViewAdapters[mListType].findFirstEmptySection();

		// Full cache: findFirstEmptySection gives 7 for TV and 1 for VOD, both past getSectionEnd,
		// so the adapter is shown without any request.
		if (mListViewAdapters[mListType] != null && firstEmptyCacheIndex > mListViewAdapters[mListType].getSectionEnd()) {

			moveSwooshToListView(this.mListView);
			this.mListViewAdapter = this.mListViewAdapters[mListType];

			// Makes sure the correct title is shown
			this.setupHeaderViews();

			/* Fire a GA call */
			String tracker = mListType == LISTTYPE_TVMOVIES ? "/films_linear" : "/films_online";
			VMAnalytics.getInstance().trackScreenView(mContext, tracker);

			String pageID = mListType == LISTTYPE_TVMOVIES ? "films_linear" : "films_online";
			VMAnalytics.getInstance().sendPageInfo(pageID, VMAnalytics.PageType.SECTION, "films", null, null);


			loadBannerIfPresent(mContext);
			/* Set adapter */
			this.mListView.setAdapter(this.mListViewAdapter);
			this.mHadAdapter[mListType] = true;
			return didRefresh;
		}

		// Only one chain runs at a time; a call while loading returns here.
		if (BUSY_NOTHING != this.mBusy) { return didRefresh; }
		// Marks the chain with the list type plus one, which also goes into the request tag.
		this.mBusy = mListType + 1;

		int offset = 0;
		//  Type of data is position dependent
		if (mListViewAdapters[mListType] == null) {
			this.mListViewAdapters[mListType] = this.getListViewAdapterForType(mListType);
			this.mListViewAdapter = this.mListViewAdapters[mListType];

			/* Had no adapter for this list before */
			mHadAdapter[mListType] = false;
			// A new adapter starts at its first section, but a negative first section means a
			// downward range that starts at its end: VOD starts at week 0.
			offset = this.mListViewAdapter.getFirstSection();
			if (offset < 0) {
				offset = this.mListViewAdapter.getSectionEnd();
			}
		} else {
			this.mListViewAdapter = this.mListViewAdapters[mListType];
			// A partly filled cache resumes at the first empty section; for VOD with weeks 0 and
			// -1 loaded this gives -2, and the chain then loads -3.
			if (firstEmptyCacheIndex <= this.mListViewAdapter.getSectionEnd()) {
				offset = firstEmptyCacheIndex;
			} else {
				mHadAdapter[mListType] = true;
			}
		}
		mLoadSectionIndex = offset;

		// GA
		if (this.mListType == LISTTYPE_TVMOVIES) {
			VMAnalytics.getInstance().trackLinearFilms(EllaNoApp.getInstance());
		} else {
			VMAnalytics.getInstance().trackOnlineFilms(EllaNoApp.getInstance());
		}

		/* Get data */
		if (this.mListViewAdapter != null) {
			didRefresh = this.doRefreshForOffset(offset);
		}

		return didRefresh;
	}

	/**
	 * Reuses mMoviesTV or mMoviesVODNew once created, so clearing mListViewAdapters drops only the
	 * array's reference, not the adapter's sections.
	 */
	private MovieListAdapter getListViewAdapterForType(int type) {
		MovieListAdapter resultAdapter;

		if (type == LISTTYPE_TVMOVIES) {
			if (this.mMoviesTV == null) {
				this.mMoviesTV = new MovieListAdapter(mActivity, R.layout.moviesheader, R.layout.moviesrow, true);
			}
			resultAdapter = this.mMoviesTV;
		} else {
			if (this.mMoviesVODNew == null) {
				this.mMoviesVODNew = new VodMovieListAdapter(mActivity, R.layout.moviesheader, R.layout.moviesrow, false);
			}
			resultAdapter = this.mMoviesVODNew;
		}
		resultAdapter.setHeadersSticky(false);
		return resultAdapter;
	}

	/**
	 * Requests one section: computes its time window, builds a MovieScheduleRequest whose listener
	 * stores the response and continues the chain, and posts it through a MovieRequestRunnable on
	 * the handler.
	 */
	private boolean doRefreshForOffset(final int requestedOffset) {
		boolean alreadyRequested = false;
		boolean isConnected = DeviceUtils.isOnline(mActivity);
		// Offline, an error is shown whose retry runs this method again for the same offset, and
		// mBusy stays set until that retry or a tab switch.
		if (!isConnected) {
			if (DEBUG) {
				new StringBuilder().append("[doRefreshForOffset] offset=").append(requestedOffset).append(", NOT CONNECTED!");
			}
			VertigoUI.getInstance().showRestError(ErrorResponse.noConnection(), new StepBase.StringMatcher() {
				@Override
				public boolean matches(String key, String extendedKey) {
					return doRefreshForOffset(requestedOffset);
				}
			}, false);
			return alreadyRequested;
		}

		// Captured so the listener can tell whether the tab changed before the response arrived.
		final int requestedListType = mListType;
		int currentIndex = requestedOffset;

		long startTimeInSeconds;
		long endTimeInSeconds;

		if (DEBUG) {
			new StringBuilder().append("[doRefreshForOffset] currentIndex=").append(currentIndex);
		}

		// Setup vars for case per type

		String tag = "req_" + mListType + "_" + mBusy;

		if (DEBUG) {
			new StringBuilder().append("[doRefreshForOffset] requestTag=").append(tag);
		}
		if (this.mListViewAdapters[mListType] == null) {
			this.mListViewAdapters[mListType] = this.getListViewAdapterForType(this.mListType);
		}

		this.mListViewAdapter = this.mListViewAdapters[mListType];

		if (this.mListViewAdapter == null) {
			throw new RuntimeException("The listViewAdapter is null!");
		}

		// The shared range is set from this adapter before the window is computed, and setData
		// reads it later.
		mRangeInSeconds = this.mListViewAdapter.getSectionSeconds();

		// TV example: offset 2 covers mStartOfToday + 172800 up to + 259200. VOD example: offset
		// -1 covers the week start minus 604800 up to the week start.
		if (mListType == LISTTYPE_TVMOVIES) {
			startTimeInSeconds = this.mStartOfToday + (currentIndex * mRangeInSeconds);
			endTimeInSeconds = startTimeInSeconds + mRangeInSeconds;
		} else {
			/* VOD times start at the adapter's week start */
			startTimeInSeconds = ((VodMovieListAdapter)this.mListViewAdapter).getStartTime() + (currentIndex * mRangeInSeconds);
			endTimeInSeconds = startTimeInSeconds + mRangeInSeconds;
		}

		if (DEBUG) {
			new StringBuilder().append("[doRefreshForOffset] offset=").append(requestedOffset).append(", st=").append(startTimeInSeconds).append(", et=").append(endTimeInSeconds);
		}

		final TaggedJsonRequest.ArrayResponseListener responseListener = new TaggedJsonRequest.ArrayResponseListener() {

			@Override
			public void onResponse(JSONArray results) {
				/* Ignore results for a list type that is no longer selected */
				if (mListType != requestedListType) {
					if (DEBUG) {
						new StringBuilder().append("[onResponse] Received data not meant for currently selected list (user switched before results received, forListType=").append(mListType).append(")");
					}
					return;
				}

				/* Check if we have an adapter, if not make one. */
				if (mListViewAdapters[mListType] == null) {
					if (DEBUG) {
						new StringBuilder().append("[onResponse] No adapter for type=").append(mListType).append(" -- creating!");
					}
					mListViewAdapters[mListType] = getListViewAdapterForType(mListType);
				} else {
					if (DEBUG) {
						new StringBuilder().append("[onResponse] Adapter for type=").append(mListType).append(" OK");
					}
				}

				mListViewAdapter = mListViewAdapters[mListType];
				// A null result clears the section and resets the movie throttle for this list
				// type.
				if (results == null) {
					mListViewAdapter.setItemsForSection(requestedOffset, null);
					RequestManager.getInstance().getThrottles().clearMovieThrottle((mListType == LISTTYPE_VODNEW));
				} else {
					/* For excluding possible errors */
					results = filterResultsForListType(results, requestedListType);
					/* Set data */
					if (results == null || results.length() == 0) {
						// Filtering left nothing, so mHadAdapter is reset and the list is set up
						// as new below, with the same cached adapter instance.
						mHadAdapter[requestedListType] = false;
						mListViewAdapters[requestedListType] = getListViewAdapterForType(requestedListType);
						mListViewAdapter = mListViewAdapters[requestedListType];
					} else {
						// forceProcess true makes setData put every kept item into the requested
						// section.
						mListViewAdapter.setData(results, false, requestedOffset, true);
					}

					// Each non-null response is recorded with the throttle that canRequestMovie
					// consulted before sending.
					RequestManager.getInstance().getThrottles().recordMovieRequest((requestedListType == LISTTYPE_VODNEW));
				}

				/* Setup ui */
				if (!mHadAdapter[requestedListType]) {
					// The first display of this list moves the swoosh to the list view; both
					// branches rebuild headers and banners and set the adapter again.
					moveSwooshToListView(mListView);
					setupHeaderViews();
					loadBannerIfPresent(mContext);
					mListView.setAdapter(mListViewAdapter);
					mHadAdapter[requestedListType] = true;
				} else {
					setupHeaderViews();
					loadBannerIfPresent(mContext);
					mListView.setAdapter(mListViewAdapter);
					mListViewAdapter.notifyDataSetChanged();
				}

				/* Load the next section if needed */
				loadNextRangeIf();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CrashlyticsLogger.logError(TAG, "[doRefreshForOffset.onErrorResponse]", error);
				// mBusy is cleared only if the failed request's list is still selected;
				// loadNextRangeIf is not called, so the chain stops at this section.
				if (mListType == requestedListType) {
					mBusy = BUSY_NOTHING;
				}
				onDataRequestFailed();
			}
		};

		MovieScheduleRequest request;

		if (mListType == LISTTYPE_TVMOVIES) {
			request = MovieScheduleRequest.newInstanceForPeriodMoviesTV(this.mContext, tag, startTimeInSeconds, endTimeInSeconds, this.mChannelCodes, responseListener);
		} else {
			request = MovieScheduleRequest.newInstanceForPeriodMoviesVOD(this.mContext, tag, startTimeInSeconds, endTimeInSeconds, this.mPlatformIds, responseListener);
		}
		// The throttle answer reaches the request queue as the runnable's last constructor
		// argument.
		boolean useNonthrottled = RequestManager.getInstance().getThrottles().canRequestMovie((mListType == LISTTYPE_VODNEW));
		if (DEBUG) {
			new StringBuilder().append("[doRefreshForOffset] st=").append(Util.formatDisplayDate(startTimeInSeconds, true, true, true)).append(",et=").append(Util.formatDisplayDate(endTimeInSeconds, true, true, true));
		}

		MovieRequestRunnable mMovieRunnable = new MovieRequestRunnable(this, request, tag, useNonthrottled);
		mHandler.post(mMovieRunnable);

		return alreadyRequested;
	}


	/**
	 * Keeps at most one top header on the list, for the shown tab: the other tab's header is
	 * removed and this tab's header is added once. Header text reads mNumChannels or mNumPlatforms
	 * when asked, and updateHeaderViews pushes later count changes.
	 */
	private void setupHeaderViews() {
		if (this.mListType == LISTTYPE_TVMOVIES) {
			if (this.mOnDemandHeader != null) {
				this.mListView.removeHeaderView((View)this.mOnDemandHeader);
				this.mOnDemandHeader = null;
			}

			if (this.mOnTVHeader == null) {
				this.mOnTVHeader = new VMListViewSimpleTopHeader(mContext) {
					@Override
					protected String getText() {
						return getChannelTextForCount(mNumChannels);
					}
				};

				int paddingLeftRight = mResources.getDimensionPixelSize(R.dimen.left_right_padding);
				int paddingTop = mResources.getDimensionPixelSize(R.dimen.half_left_right_padding);
				((View)this.mOnTVHeader).setPadding(paddingLeftRight, paddingTop, paddingLeftRight, 0);

				// Added as a header row that cannot be selected.
				this.mListView.addHeaderView((View)this.mOnTVHeader, null, false);
			}

		} else {
			if (this.mOnTVHeader != null) {
				this.mListView.removeHeaderView((View)this.mOnTVHeader);
				this.mOnTVHeader = null;
			}
			if (this.mOnDemandHeader == null) {
				// With no platforms the header is clickable and asks for platform selection,
				// tracking the platforms view only when that request succeeds.
				if (this.mNumPlatforms == 0) {
					this.mOnDemandHeader = new VMListViewTopHeaderForList(mContext)  {
						@Override
						public void onHeaderClick(View v) {
							if (VertigoUI.requestPlatformSelection(mActivity)) {
								VMAnalytics.getInstance().trackPlatformsView(mActivity);
							}
						}
					};
				} else {
					this.mOnDemandHeader = new VMListViewSimpleTopHeader(mContext) {
						@Override
						protected String getText() {
							return getProviderTextForCount(mNumPlatforms);
						}
					};
				}

				int paddingLeftRight = mResources.getDimensionPixelSize(R.dimen.left_right_padding);
				int paddingTop = mResources.getDimensionPixelSize(R.dimen.half_left_right_padding);
				((View)this.mOnDemandHeader).setPadding(paddingLeftRight, paddingTop, paddingLeftRight, 0);
				this.mListView.addHeaderView((View)this.mOnDemandHeader, null, false);
			}
		}
	}

	/**
	 * Refreshes the count text of headers that show one; the clickable no-platform header has no
	 * count and is left alone.
	 */
	private void updateHeaderViews() {
		if (this.mOnTVHeader != null && this.mOnTVHeader instanceof VMListViewSimpleTopHeader){
			((VMListViewSimpleTopHeader)this.mOnTVHeader).setText(getChannelTextForCount(this.mNumChannels));
		}
		if (this.mOnDemandHeader != null && this.mOnDemandHeader instanceof VMListViewSimpleTopHeader){
			((VMListViewSimpleTopHeader)this.mOnDemandHeader).setText(getProviderTextForCount(this.mNumPlatforms));
		}
	}

	/**
	 * Fixed Dutch sentence saying the results use the given number of configured channels;
	 * getProviderTextForCount does the same for on-demand sources.
	 */
	private String getChannelTextForCount(int channelCount) {
		return "Onderstaande resultaten zijn gebaseerd op je " + String.valueOf(channelCount) + " ingestelde zenders.";
	}

	private String getProviderTextForCount(int providerCount) {
		return "Onderstaande resultaten zijn gebaseerd op je " + String.valueOf(providerCount) + " ingestelde VOD bronnen.";
	}

	/**
	 * Keeps only result objects sharing at least one code with the user's list:
	 * broadcast_channel_ids for TV, video_platform_codes for VOD. Entries that are not objects,
	 * objects without the code array, and every object when the user list is empty are dropped;
	 * null input gives null.
	 */
	private JSONArray filterResultsForListType(JSONArray results, int forListType) {
		if (results == null) {
			new StringBuilder().append("[filterResultsForListType(").append(forListType).append(")] Response is null!");
			return null;
		}
		JSONArray filteredInfo = new JSONArray();

		if (DEBUG) {
			new StringBuilder().append("[filterResultsForListType(").append(forListType).append(")] Number of items in: ").append(results.length());
		}

		for (int i = 0, max = results.length(); i < max; i++) {
			JSONObject obj = results.optJSONObject(i);
			if (obj == null) {
				continue;
			}

			switch (forListType) {
				// TV
				case LISTTYPE_TVMOVIES: {
					JSONArray array = obj.optJSONArray("broadcast_channel_ids");
					if (matchCodes(array, this.mChannelCodes)) {
						filteredInfo.put(obj);
					}
				} break;
				// VOD
				case LISTTYPE_VODNEW: {
					JSONArray array = obj.optJSONArray("video_platform_codes");
					if (matchCodes(array, this.mPlatformIds)) {
						filteredInfo.put(obj);
					}
				} break;
				// Any other list type keeps every object.
				default:
					filteredInfo.put(obj);
					break;
			}
		}

		return filteredInfo;
	}

	/**
	 * Returns true at the first response code equal to a non-null user code, comparing by content
	 * with TextUtils.equals. Example: ["a", "b"] against {null, "b"} matches at "b".
	 */
	private boolean matchCodes(JSONArray simpleStringsToMatch, String [] codesToMatchAgainst) {
		// No specified simple strings -> fail
		if (simpleStringsToMatch == null || codesToMatchAgainst == null) {
			return false;
		}
		boolean didMatch = false;
		String tempString = null;
		int i, min, max, j;

		min = simpleStringsToMatch.length();
		max = codesToMatchAgainst.length;
		for (i = 0; i < min; i++) {
			tempString = simpleStringsToMatch.optString(i);
			/* Missing code in response */
			if (tempString == null) {
				continue;
			}
			for (j = 0; j < max; j++) {
				if (codesToMatchAgainst[j] == null) {
					continue;
				}
				/* Found a match!? */
				if (TextUtils.equals(tempString, codesToMatchAgainst[j])) {
					didMatch = true;
					return didMatch;
				}
			}
		}
		return didMatch;
	}

	/**
	 * Provider changes and profile or configuration changes drop both cached lists, channel
	 * changes only the TV list; each clears both code lists, reloads them and refreshes header
	 * counts. An active fragment reloads now, otherwise mRefreshOnResume defers it to the next
	 * resume.
	 */
	private void handleChangeEvent(Object sender, ChangeEventsManager.EventType eventType) {
		switch (eventType) {
			case LOCAL_PROVIDERS_MODIFIED:
			case LOCAL_PROVIDERS_MODIFIED_BY_USER:
			    this.mListViewAdapters[LISTTYPE_VODNEW] = null;
				this.mListViewAdapters[LISTTYPE_TVMOVIES] = null;
				this.mChannelCodes = null;
				this.mPlatformIds = null;
				this.initUserData();
				this.updateHeaderViews();
				if (this.getIsFragmentActive()) {
					this.refreshDataIfNeeded();
				} else {
					this.mRefreshOnResume = true;
				}
				break;
			case CHANNEL_SETTINGS_CHANGED:
				this.mListViewAdapters[LISTTYPE_TVMOVIES] = null;
				this.mChannelCodes = null;
				this.mPlatformIds = null;
				this.initUserData();
				this.updateHeaderViews();
				if (this.getIsFragmentActive()) {
					this.refreshDataIfNeeded();
				} else {
					this.mRefreshOnResume = true;
				}
				break;
			case PROFILE_CHANGED:
			case CONFIGURATION_CHANGED:
				this.mListViewAdapters[LISTTYPE_TVMOVIES] = null;
				this.mListViewAdapters[LISTTYPE_VODNEW] = null;
				this.mChannelCodes = null;
				this.mPlatformIds = null;
				this.initUserData();
				this.updateHeaderViews();
				if (this.getIsFragmentActive()) {
					this.refreshDataIfNeeded();
				} else {
					this.mRefreshOnResume = true;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Ratings are cut to whole numbers and sorted highest first, so 4.7 and 4.2 tie at 4 and items
	 * without editorial content rank as 0. Ties compare object2's display name to object1's,
	 * giving names in reverse order, then subtitles in normal order.
	 */
	private Comparator<VMContentItem> getRatingComparator() {
		if (this.mRatingCompare == null) {
			this.mRatingCompare = new Comparator<VMContentItem>() {
				@Override
				public int compare(VMContentItem object1, VMContentItem object2) {
					int result = 0;
					int rating1, rating2;

					rating1 = (int)(object1.hasEditorialContent() ? object1.getRating() : 0.0F);
					rating2 = (int)(object2.hasEditorialContent() ? object2.getRating() : 0.0F);
					// reverse, highest ratings first
					result = rating2 - rating1;
					if (result == 0) {
						String displayNameItem1 = object2.getDisplayName();
						if (displayNameItem1 != null) {
							result = displayNameItem1.compareTo(object1.getDisplayName());
							if (result == 0) {
								String displaySubTitleItem1 = object1.getDisplaySubtitle();
								if (displaySubTitleItem1 != null) {
									result = displaySubTitleItem1.compareTo(object2.getDisplaySubtitle());
								}
							}
						}
					}
					return(result);
				}
			};
		}

		return this.mRatingCompare;
	}


	/**
	 * Position of the item's selected broadcast channel in mChannelCodes, or -1 when broadcasts is
	 * null or the channel is not in the list.
	 */
	private int getIndexOfBroadcastChannel(VMContentItem object1) {
		int countItem1 = -1;
		if (object1.broadcasts != null) {
			String channelId = object1.selectedBroadcast.channelId;
			for (int i = 0, max =this.mChannelCodes.length; i < max; i++) {
				if (TextUtils.equals(channelId, this.mChannelCodes[i])) {
					countItem1 = i;
					break;
				}
			}
		}
		return countItem1;
	}

	private Comparator<VMContentItem> getTimeChannelComparator() {
		if (this.mTimeChannelComparator == null) {
			this.mTimeChannelComparator = new Comparator<VMContentItem>() {
				@Override
				public int compare(VMContentItem object1, VMContentItem object2) {
					// Earlier start comes first; the long difference is reduced to -1 or 1 so the
					// int cast keeps its sign. Equal starts order by channel position, and an
					// unlisted channel (-1) goes before listed ones.
					if (object1 == null || object2 == null) return 0;
					long result = 0;
					result = object1.selectedBroadcast.getStart() - object2.selectedBroadcast.getStart();
					if (result == 0) {
						result = getIndexOfBroadcastChannel(object1) - getIndexOfBroadcastChannel(object2);
					} else result = (result > 0)? 1 : -1;
					return((int)result);
				}
			};
		}

		return this.mTimeChannelComparator;
	}
}

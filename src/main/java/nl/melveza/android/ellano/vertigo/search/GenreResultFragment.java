/*
 * Shows the collectables that carry one tag, split into search-filter tabs, and lets the user mark
 * the tag as a favourite for each filter scope. onCreateView reads the arguments made by
 * newInstance once, picks the starting tab, builds the title bar and the list, and calls
 * getRecords. getRecords sends one request at a time through RequestManager with this fragment as
 * listener. onResponse then either asks again, when the tab changed during loading, or fills the
 * list through setUpList and refreshes the title. The fragment receives change events only between
 * onStart and onStop, and acts only on configuration changes, by resizing its content.
 */
package nl.melveza.android.ellano.vertigo.search;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.AccessLevels;
import app.ui.CollectableAdapter;
import channels.ChannelList;
import app.config.AppConfig;

import com.android.volley.Response;

import errors.ErrorResponse;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMPlatform;
import nl.mirofen.android.lib.models.content.VMSearchFilterType;
import nl.mirofen.android.lib.models.content.VMTagItem;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.mirofen.android.lib.view.LinkingListView;
import nl.mirofen.android.lib.view.LinkingRelativeLayout;
import nl.mirofen.android.lib.view.TabLikeNavigationGroup;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.base.VMFragment;
import nl.melveza.android.base.VMFragmentNoPreload;
import nl.melveza.android.gui.SafeInflater;
import nl.melveza.android.gui.VMTitleBar;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ChangeEventsManager.EventType;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.views.ParallaxVerticalFragmentPager;

/**
 * Lifecycle, favourite toggling and request handling share the state below; mActiveFilter and
 * mLoadingFilter are indexes into mFilterTypes and must stay below its length.
 */
public class GenreResultFragment extends VMFragmentNoPreload implements VMAnalytics.ScreenViewPathProvider, Response.Listener<Object> {
	private static final String TAG = "GenreResultFragment";

	protected VMTagItem mGenreTag;
	protected LinkingListView mList;
	protected BaseAdapter mListAdapter;
	protected TabLikeNavigationGroup mTabNavigation;
    protected VMSearchFilterType mFilterTypes[];
	/**
	 * True while a request is in flight; getRecords does nothing while it is set, and onResponse
	 * clears it.
	 */
	private boolean mIsLoading = false;
	/**
	 * Filter index the running request was made for; onResponse compares it with mActiveFilter to
	 * detect a tab switch during loading.
	 */
	private int mLoadingFilter = 0;
	/**
	 * Cached favourite state of mGenreTag for the active scope; setActiveFilterFavorite only acts
	 * when a new value differs from it.
	 */
	private boolean mActiveFilterIsFavorite = false;
	
	protected boolean mFilterTabsEnabled = true;



	/**
	 * Index of the selected tab in mFilterTypes; it stays 0 unless the arguments carry a matching
	 * filter or the user picks another tab.
	 */
	protected int mActiveFilter = 0;
	/**
	 * Decides which context tag onResume selects: the favourites list or the tag list.
	 */
	private boolean mIsFromFavorites = true;

	private static final String PARCELABLE_KEY_FILTER = "VMFilter";
	private static final String PARCELABLE_KEY_TAG_ITEM = "VMTagItem";
	private static final String KEY_FILTER_TABS_ENABLED = "tabsEnabled";
	private static final String KEY_IS_FROM_FAVORITES = "fromFavorites";

    private boolean getIsFromFavorites() {
		return mIsFromFavorites;
	}

	public static GenreResultFragment newInstance(
			VMTagItem tagItem,
			boolean isFromFavorites,
			boolean showFilterTabs
	){
		return newInstance(tagItem, null, isFromFavorites ,showFilterTabs);
	}
	public static GenreResultFragment newInstanceWithoutFilterTabs(
			VMTagItem tagItem,
			boolean isFromFavorites
	){
		return newInstance(tagItem, null, isFromFavorites ,false);
	}
	
	/**
	 * All options go into the argument bundle, so they survive fragment recreation. The filter is
	 * only stored when non-null, and without it onCreateView starts on tab 0. The favourites flag
	 * is also set on the field directly, and onCreateView reads the bundle with that field as the
	 * default.
	 */
	public static GenreResultFragment newInstance(
			VMTagItem tagItem,
            VMSearchFilterType filter,
			boolean isFromFavorites,
			boolean showFilterTabs
	){
		final Bundle args = new Bundle();
		args.putParcelable(PARCELABLE_KEY_TAG_ITEM, tagItem);
		args.putBoolean(KEY_FILTER_TABS_ENABLED, showFilterTabs);
		args.putBoolean(KEY_IS_FROM_FAVORITES, isFromFavorites);
		if(filter != null)
		args.putParcelable(PARCELABLE_KEY_FILTER, filter);
		
		GenreResultFragment instance = new GenreResultFragment();
		instance.setArguments(args);
		instance.setIsFromFavorites(isFromFavorites);
		return instance;
	}

	private void setIsFromFavorites(boolean favorites) {
		mIsFromFavorites = favorites;
	}

	/**
	 * Applies a new favourite state and repaints the heart icon in red, filled or empty. Only when
	 * the change comes from the user does it store or remove the favourite for the tag under the
	 * active filter's scope and send both change notifications. A call that passes the current
	 * state does nothing, so a repeated refresh never writes to the profile.
	 */
	private void setActiveFilterFavorite(boolean favorite, boolean fromUserAction) {
		if(VMFragment.DEBUG){
			new StringBuilder().append("[setActiveFilterFavorite(").append(String.valueOf(favorite)).append(")]");
		}
		if (mActiveFilterIsFavorite != favorite) {
			mActiveFilterIsFavorite = favorite;
			final ImageView favorite_icon = mDetailControls.getHeartControl();
			if (favorite_icon != null) {
				favorite_icon.setImageResource(mActiveFilterIsFavorite ? R.drawable.ic_heart_filled : R.drawable.ic_heart_empty);
				favorite_icon.setColorFilter(0xFFCC0000);
			}
			if(fromUserAction == true){
				if (mActiveFilterIsFavorite) {
					ProfileManager.getInstance().addTagFavorite(mGenreTag, mFilterTypes[mActiveFilter].scope.toString());
				} else {
					ProfileManager.getInstance().removeTagFavorite(mGenreTag, mFilterTypes[mActiveFilter].scope.toString());
				}
				ChangeEventsManager.getInstance().notifyFavouriteChanged(mGenreTag);
				ChangeEventsManager.getInstance().notifyFavoriteGenresModified();
			
			}
		}
	}
	
	/**
	 * Reads the stored favourite for the tag and active scope and applies it without writing it
	 * back, so each tab shows the state of its own scope.
	 */
	private void updateFavoriteStatus(boolean byUserAction){
		if (VMFragment.DEBUG) {
			new StringBuilder().append("[updateFavoriteStatus] activeFilter=").append(mActiveFilter);
		}
		setActiveFilterFavorite(ProfileManager.getInstance().isTagFavorite(mGenreTag, mFilterTypes[mActiveFilter].scope.toString()), byUserAction);	
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The resize touches views, so it is posted to the UI thread; with no activity attached the
	 * event is dropped.
	 */
	@Override
	public void onChangeEvent(final Object source, EventType event) {
		if (EventType.CONFIGURATION_CHANGED == event) {
			final Activity activity = mActivity;
			if( activity != null ){
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						setStandardDetailWidth(R.id.content_holder);
						
					}
				});
			}
			
		}
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.favorite_btn:
				// Only premium accounts can toggle; other accounts get the access request for the
				// favourites level instead.
				if (ProfileManager.getInstance().hasPremiumAccess())
				{
					setActiveFilterFavorite(!mActiveFilterIsFavorite , true);
				} else {
					VertigoUI.getInstance().requestAccess(AppConfig.accessLevels.favorites);
				}
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	@Override
	public void onResponse(Object response) {
		VertigoUI.getInstance().hideProgressSpinner(TAG);
		mIsLoading = false;
		// The tab changed while the request ran, so this result belongs to the old filter: it is
		// dropped and a fresh request is made for the current tab.
		if (mLoadingFilter != mActiveFilter) {
			getRecords();
			return;
		}

		// A null response leaves the list as it was.
		if (response != null) {
			if (response instanceof ErrorResponse) {
				VertigoUI.getInstance().showRestError((ErrorResponse) response, null, false);
				
			} else {
				// Non-error responses are expected to be a VMCollectableCollection. It is sorted by original position
				// before the list is built from it.
				VMCollectableCollection result = (VMCollectableCollection)response;
				result.sortCollectablesByOriginalPosition();	
				
				setUpList( result);
				updateTitle(mActiveFilter, mGenreTag.title);
				mTitleBar.invalidate();
			}
		}
	}

	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
        // The view is built only once; later calls return the cached mInnerView, which holds the
        // whole inflated view after the last step below.
        if (mInnerView == null) {
	        super.onCreateView(inflater, container, savedInstanceState);
	        final View view;
	        mFilterTypes = VMSearchFilterType.getSearchTypes();
			mFilterTabsEnabled = true;


	        //Bundle content to retrieve the genre given as input
	        final Bundle args = getArguments();
	        
	        if(args != null){
	        	mFilterTabsEnabled = args.getBoolean(KEY_FILTER_TABS_ENABLED, true);
	        	mIsFromFavorites = args.getBoolean(KEY_IS_FROM_FAVORITES, mIsFromFavorites);
	        	// Selects the first tab whose scope matches the passed filter; with no match
	        	// mActiveFilter keeps its previous value.
	        	if(args.containsKey(PARCELABLE_KEY_FILTER )){
		        	final VMSearchFilterType filter = (VMSearchFilterType) args.getParcelable(PARCELABLE_KEY_FILTER);
		        	if(filter != null){
			        	for(int i = 0; i < mFilterTypes.length; i++)
			        		if(filter.isSameScope(mFilterTypes[i]))
			        		{
			        			mActiveFilter = i;
			        			break;
			        		}
		        	}
				}
	        	if(args.containsKey(PARCELABLE_KEY_TAG_ITEM)){
					mGenreTag = (VMTagItem) args.getParcelable(PARCELABLE_KEY_TAG_ITEM);
				}
	        }
	        

	        view  = SafeInflater.inflateWithRetry(inflater, R.layout.fragment_genre_results, container, false);
	        initialiseSwooshInView(view);
	        
	        // Without arguments there is no tag to show, so the hosting activity is closed and the
	        // bare layout is returned without title, tabs or list.
	        if(args == null){
	        	mActivity.finish();
		        return view;
	        } 
	        
	        
	        
	        // Find title bar
	        mTitleBar = (VMTitleBar) view.findViewById(R.id.titlebar);
	        
	        mTabNavigation = (TabLikeNavigationGroup) view.findViewById(R.id.page_indicator);
	        if(mTabNavigation != null ){
	        	if( mFilterTabsEnabled ) {
					String [] labels = new String[mFilterTypes.length];
					for(int i =0; i < mFilterTypes.length; i++){
						labels[i] = mFilterTypes[i].getLabel(mContext);
					}
		        	mTabNavigation.setTabTextList(labels);
		        	mTabNavigation.setSelectedTab(mActiveFilter, false);
		        	mTabNavigation.setOnTabChangedListener(new TabLikeNavigationGroup.OnTabChangedListener() {
						
						@Override
						public void onCurrentItemChanged(TabLikeNavigationGroup source, int selectedTab) {
							// mActiveFilter changes at once; if a request is still running,
							// getRecords skips this call and onResponse asks again for this tab.
							mActiveFilter = selectedTab;
							getRecords();
						}
					});
	        	} else {
	        		mTabNavigation.setVisibility(View.GONE);
	        	}
	        }
	        if (mTitleBar != null) {
		        updateTitle(mActiveFilter, mGenreTag.title);
				mTitleBar.setCollectable(null);
				final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTitleBar.getLayoutParams();
				final int detailWidth = ChangeEventsManager.getInstance().getDetailIndex();
				// A detail index of -1 means no stored width. In that case the bar spans its
				// parent only when VertigoUI has an activity, and otherwise keeps its layout
				// width. Any other value is used as the bar's pixel width.
				if( detailWidth == -1){
					final int l_detailWidth = mResources.getDimensionPixelSize(R.dimen.width_detail);
					if (VertigoUI.getInstance().hasActivity() )
					{
						params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					}
				} else {
					params.width = detailWidth;
				}
			}

			mInnerView = view.findViewById(R.id.content_holder);

			// Initialise list view
			mList = (LinkingListView) view.findViewById(android.R.id.list);
			mList.setDividerHeight(0);
			mList.setOnScrollListener(this);
							mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										//do nothing
									}
								});

			// The list and the content holder report scrolling to the parallax pager only when
			// both exist.
			if (mParallaxPager != null && mInnerView != null) {
				mList.setLinkerCallBack((ParallaxVerticalFragmentPager) mParallaxPager);
				((LinkingRelativeLayout) mInnerView).setLinkerCallBack((ParallaxVerticalFragmentPager) mParallaxPager);

				setInternalScroller(mList);
			}
			checkControlBar();
			getRecords();
			// Replaces the content holder reference with the whole inflated view, so the guard at
			// the top finds it and returns this same view on the next call.
			mInnerView = view;
		

        }
        return mInnerView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears all children of the old container so the cached view has no parent when
		// onCreateView returns it again; a view can only be attached to one parent.
		if (mInnerView != null) {
			final ViewGroup parentContainer = (ViewGroup) mInnerView.getParent();

			if( parentContainer != null ){
				parentContainer.removeAllViewsInLayout();
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();

		setStandardDetailWidth(R.id.content_holder);
		VertigoUI.getInstance().setSelectedTag(mIsFromFavorites ? "/context/favoritelist" : "/context/taglist");
	}
	
	/**
	 * Registration here is paired with removal in onStop, so no change events reach the fragment
	 * while it is stopped.
	 */
	@Override
	public void onStart(){
		super.onStart();
		ChangeEventsManager.getInstance().addChangeListener(this);
	}
	@Override
	public void onStop(){
		ChangeEventsManager.getInstance().removeChangeListener(this);
		super.onStop();
	}

	
	
	/**
	 * Only one request runs at a time, and the filter it was made for is kept so onResponse can
	 * tell whether its result is stale.
	 */
	protected void getRecords() {
		if( !mIsLoading ){
			mIsLoading = true;
			mLoadingFilter = mActiveFilter;
			VertigoUI.getInstance().resetProgressSpinner(TAG);
			
			ChannelList channels = null;
			VMPlatform[] platforms = null;
			
			// Editorial results are requested without channel or platform limits; every other
			// scope is narrowed to the user's channels and filtered platforms.
			if(mFilterTypes[mActiveFilter].scope != VMSearchFilterType.VMSearchFilterScope.EDITORIALS ){
							channels = ProfileManager.getInstance().getUser().getChannelIdList();
				platforms = ProfileManager.getInstance().getUser().getPlatformsFiltered(true);
			}
			RequestManager.getInstance().getFilteredCollectables(
					this,
					"tags", 
					mGenreTag,
					null,
					mFilterTypes[mActiveFilter].scope.toString(), 
					null,
					channels,
					platforms,
					0,
					0
					);
		}
		
	}
	/**
	 * First syncs the heart icon with the stored state. It then shows either the results or a
	 * single empty-message row when the collection is null or has no items.
	 */
	protected void setUpList(VMCollectableCollection result) {
		updateFavoriteStatus( false);
		if (result != null && result.collectableCount > 0) {
			mListAdapter = new CollectableAdapter(result, mActivity);
		} else {
			mListAdapter = new EmptyResultAdapter();
		} 
		mList.setAdapter(mListAdapter);
		
		// The analytics path is /scope/title, or /scope alone when the tag or its title is null;
		// for example, scope S and title Jazz give /S/Jazz.
		final StringBuilder sb = new StringBuilder(64);
		if( this.mGenreTag != null && this.mGenreTag.title != null ){

			sb.append('/').append(mFilterTypes[mActiveFilter].scope.toString()).append('/').append(this.mGenreTag.title);
		}
		else {
			sb.append('/').append(mFilterTypes[mActiveFilter].scope.toString());
		}
		VMAnalytics.getInstance().trackFavoriteList(mActivity,sb.toString());
	}
	
	/**
	 * Adapter with exactly one row that shows the empty-list message centered; getItem returns
	 * null for that row.
	 */
	public static class EmptyResultAdapter extends BaseAdapter{


		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final RelativeLayout layout = new RelativeLayout(EllaNoApp.getInstance());
			
			final TextView text = new TextView(EllaNoApp.getInstance());
			text.setTextColor(0xFF163050);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, EllaNoApp.getInstance().getResources().getDimension(R.dimen.text_size_list_header));
	        text.setText(R.string.favorite_empty_list);
	        text.setTypeface(Typeface.DEFAULT_BOLD);
	        text.setGravity(Gravity.CENTER);
	        
	        // The text wraps to its content when the screen width in dp is below the 400 dp width
	        // converted to pixels minus twice the padding; otherwise its width is set to that
	        // converted 400 dp.
	        final int defaultMaxWidth = Util.dpToPx(EllaNoApp.getInstance(), 400.0F);
	        final int padding = (int) EllaNoApp.getInstance().getResources().getDimension(R.dimen.padding_search_bar);
	        final int maxTextWidth = VertigoUI.getInstance().getScreenConfig().screenWidthDp < defaultMaxWidth - padding * 2? RelativeLayout.LayoutParams.WRAP_CONTENT : defaultMaxWidth;
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(maxTextWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        params.addRule(RelativeLayout.CENTER_IN_PARENT);
	        
	        layout.setPadding(padding,padding,padding,padding);
	        layout.addView(text,params);
	        layout.setClickable(false);
	        return layout;
		}

	}

	@Override
	protected String getStatisticsCodeForFragment() {
		return "tag_result_detail";
	}
	@Override
	public String getAnalyticsContext() {
		return "/detail/favoritelist";
	}
	
	@Override
	public String getAnalyticsScreenViewPath() {
		return "/detail_tags";
	}

	@Override
	public boolean getShowFavoriteButton() {
		// We always show the fav button here.
		return true;
	}

	/**
	 * Fills the active filter's title template with the tag and upper-cases it with the US locale,
	 * so the casing does not depend on the device language. A null tag leaves the title unchanged.
	 */
	private void updateTitle(int filterNum, String tag) {
		if(tag != null){
			String title = String.format(mFilterTypes[filterNum].getTitle(mContext), tag).toUpperCase(AppConfig.LOCALE_US);
			// Cut a doubled "NIEUWS NIEUWS" back to a single "NIEUWS".
			final int pos = title.indexOf("NIEUWS NIEUWS");
			// pos + 6 is the end of the first six-letter word, so everything after it is cut,
			// including any text that follows the doubled word.
			if( pos > -1) {
				title = title.substring(0, pos + 6);
			}
			mTitleBar.setTitle( title, null);
			mTitleBar.postInvalidate();
		}
		
	}

}

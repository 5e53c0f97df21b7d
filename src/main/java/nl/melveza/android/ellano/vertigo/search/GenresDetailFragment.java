/*
 * Lists tags in one scrolling list and opens a result screen for the tag the user taps.
 * onCreateView inflates the layout, sizes the title bar and wires the parallax pager and item
 * clicks. setUpList then builds the adapter from the content manager's tag collection and records
 * analytics. Change events arrive between onStart and onStop and are handled on the UI thread:
 * configuration changes resize the detail area, and favourite changes refresh both adapters. On
 * the first visits onResume schedules a help screen.
 */
package nl.melveza.android.ellano.vertigo.search;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;

import app.config.AppConfig;
import app.support.PrefsHelper;

import java.util.Map;

import nl.mirofen.android.lib.models.content.VMCollectableType;
import nl.mirofen.android.lib.models.content.VMTagItem;
import nl.mirofen.android.lib.models.content.collections.VMTagCollection;
import nl.mirofen.android.lib.view.LinkingListView;
import nl.mirofen.android.lib.view.LinkingRelativeLayout;
import nl.mirofen.ellano.R;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.base.VMFragment;
import nl.melveza.android.base.VMFragmentNoPreload;
import nl.melveza.android.gui.SafeInflater;
import nl.melveza.android.gui.VMTitleBar;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ChangeEventsManager.DetailType;
import nl.melveza.android.mgr.ChangeEventsManager.EventType;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.ellano.network.AnalyticsTracker;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.help.HelpInfo;
import nl.melveza.android.ellano.vertigo.help.VMHelpActivity;
import nl.melveza.android.ellano.vertigo.help.data.Help_GenreDetail;
import nl.melveza.android.views.ParallaxVerticalFragmentPager;

public class GenresDetailFragment extends VMFragmentNoPreload implements VMAnalytics.ScreenViewPathProvider {
	

	private LinkingListView mList;
	/**
	 * Last adapter built by setUpList; after setUpList, mAdapter points to the same object.
	 */
	private TagItemAdapter standardAdapter;
	private BaseAdapter mAdapter;

	
	
	@Override
	public void onChangeEvent( final Object source, final EventType event) {
		if (this.mActivity != null) {
			this.mActivity.runOnUiThread (new Runnable() {
				
				@Override
				public void run() {

					if (EventType.CONFIGURATION_CHANGED == event) {
						if (AppConfig.IS_BETA) {
							new StringBuilder().append("[onChangeEvent] ").append(event).append(": updating detailWidth");
						}
						setStandardDetailWidth(2131362071);
					} else if(EventType.FAVOURITE_CHANGED == event  || (EventType.LOCAL_FAVORITES_MODIFIED == event ||  EventType.LOCAL_FAVORITES_MODIFIED_BY_USER == event  )) {
						if (AppConfig.IS_BETA) {
							new StringBuilder().append("[onChangeEvent] ").append(event).append(": invalidating adapters");
						}
						if (GenresDetailFragment.this.mAdapter!= null) {
							GenresDetailFragment.this.mAdapter.notifyDataSetChanged();
						}
						if (standardAdapter!= null) {
							standardAdapter.notifyDataSetChanged();
						}
						
						
					}
				}
			});
		}
		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        final View view;
        
        view  = SafeInflater.inflateWithRetry(inflater, R.layout.fragment_genre_detail, container, false);
        initialiseSwooshInView(view);
        
        mTitleBar = (VMTitleBar) view.findViewById(R.id.titlebar);
        if (mTitleBar != null) {
        	mTitleBar.setIconResource(R.drawable.ic_tag_tint_fill,0xFF163050);
        	mTitleBar.setCollectable(null);
        	int detailWidth = ChangeEventsManager.getInstance().getDetailIndex();
        	// With no stored detail index the width falls back to the dimension resource. When
        	// VertigoUI has an activity, it becomes 0 and the bar spans its parent instead. The
        	// resulting value is passed to setupTitleBar.
        	if( detailWidth == -1){
            	detailWidth = mResources.getDimensionPixelSize(R.dimen.width_detail);
            	if (VertigoUI.getInstance().hasActivity() )
            	{
            		((RelativeLayout.LayoutParams) mTitleBar.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
            		detailWidth = 0;
            	}
        	} else {
        		((RelativeLayout.LayoutParams) mTitleBar.getLayoutParams()).width = detailWidth;
        	}

			mTitleBar.setupTitleBar(getActivity(),view,R.id.content_holder,detailWidth,true);
		}

		mInnerView = view.findViewById(R.id.content_holder);

		// Initialise list view
		mList = (LinkingListView) view.findViewById(android.R.id.list);
		mList.setDividerHeight(0);
		mList.setOnScrollListener(this);

		// The tapped row's item is cast to VMTagItem. It opens a GenreResultFragment that is not
		// flagged as coming from favourites and shows filter tabs, and the tapped view is passed
		// to the detail opener.
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Adapter theAdapter = null;
				if (parent != null) {
					theAdapter = parent.getAdapter();
				}
				if (theAdapter != null) {
					final VMTagItem tag = (VMTagItem) theAdapter.getItem(position);
					if( tag != null){
						GenreResultFragment fragment = GenreResultFragment.newInstance(tag,false,true);
						if( fragment != null ){
							ChangeEventsManager.getInstance().openDetailWithDefaults(DetailType.CUSTOM, fragment, getActivityUUID(), view, null);
						}
					}

				}
			}
		});
		TextView mFirstEmptyRowItem = (TextView) view.findViewById(R.id.first_empty_row);

		if (mParallaxPager != null && mInnerView != null) {
			mList.setLinkerCallBack((ParallaxVerticalFragmentPager) mParallaxPager);
			((LinkingRelativeLayout) mInnerView).setLinkerCallBack((ParallaxVerticalFragmentPager) mParallaxPager);
			setInternalScroller(mList);
		}
		setUpList();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The visit counter for this screen decides whether the intro help appears: only while the
		// returned count is below 2.
		int visitCount = PrefsHelper.incrementVisits("genreDetail");
		if (visitCount < 2) {
			
			final HelpInfo helpInfo = getHelpInfoFirstShow();
			if (helpInfo != null) {
				final Runnable helpRunnable = new Runnable() {
					
					@Override
					public void run() {
						// The shared-logo transition needs the panel header and Lollipop or newer;
						// otherwise the help activity starts without it.
						if (mPanelHeader != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP  ) {
							final ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation
			                		(mActivity, mPanelHeader.getLogoView(), mResources.getString(R.string.transition_shared_logo));
							
			            	mActivity.startActivity(VMHelpActivity.createIntroIntent(mActivity, helpInfo), options.toBundle());
						} else {
							mActivity.startActivity(VMHelpActivity.createIntroIntent(mActivity, helpInfo));
						}
					}
				};
				// The help screen opens 1.5 seconds later through the fragment's handler.
				mHandler.postDelayed(helpRunnable, 1500);
				
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	
	}

	@Override
    public void onStart() {
    	super.onStart();
		ChangeEventsManager.getInstance().addChangeListener(this);
    }
    @Override
    public void onStop () {
		ChangeEventsManager.getInstance().removeChangeListener(this);
    	super.onStop();
    }
	

	@Override
	protected HelpInfo getHelpInfoFirstShow() {
		return new Help_GenreDetail();
	}

	@Override
	protected HelpInfo getHelpInfoForEyeTap() {
		return new Help_GenreDetail();
	}


	private void setUpList() {
		moveSwooshToListView(mLinkingListView);
		
		Map<String,VMCollectableType> listTypes = VMCollectableType.getTypesByName();
		
		// Each reference type with at least one tag builds a new adapter that replaces the
		// previous one. The list therefore shows the tags of the last such type in the map's
		// iteration order. If no type has tags, the earlier adapter is kept, which is null on the
		// first call.
		for( VMCollectableType type:listTypes.values() ){	
			VMTagCollection tags = (ContentManager.getInstance().getTagCollection().filterByReferenceType(type.typeName));

			if (tags != null && tags.tags != null && tags.tags.size() > 0) {
		    	standardAdapter = new TagItemAdapter(tags, mContext);
			}

		}
		mAdapter = standardAdapter;
		int rowCount = 0;
		int sectionCount = 0;
		
		if(VMFragment.DEBUG) {
			new StringBuilder().append("[setUpList] rowCount=").append(rowCount).append(",sectionCount=").append(sectionCount);
		}
		// Analytics for the tags detail go to both trackers each time the list is set up.
		mList.setAdapter(mAdapter);
		VMAnalytics.getInstance().trackTagsDetail(getActivity());		
		VertigoUI.getInstance().setSelectedTag("/context/tags");
        AnalyticsTracker.getInstance().trackTagsDetail();
	}
	
	@Override
	public String getAnalyticsContext() {
		return "tags_detail";
	}
	
	@Override
	public String getAnalyticsScreenViewPath() {
		return "/genre/search";
	}

}

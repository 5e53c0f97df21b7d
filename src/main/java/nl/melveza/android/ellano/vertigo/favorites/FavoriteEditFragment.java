/*
 * Shows the signed-in user's favourite tags as a list and lets them remove one after a
 * confirmation dialog. setupList reads the profile's tag references, sorts them by position,
 * resolves each against the content manager's tag collection and keeps only those that resolve, in
 * mUserData, which the inner adapter reads directly. A click on a view with the delete id opens
 * the dialog, and confirming removes the favourite through the profile manager and rebuilds the
 * list from scratch.
 */
package nl.melveza.android.ellano.vertigo.favorites;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import app.step.StepBase;

import java.util.ArrayList;
import java.util.Collections;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMTagItem;
import nl.mirofen.android.lib.models.content.VMTagReferenceItem;
import nl.mirofen.android.lib.models.content.collections.VMTagCollection;
import nl.mirofen.android.lib.view.LinkingListView;
import nl.mirofen.android.lib.view.LinkingRelativeLayout;
import nl.mirofen.ellano.R;
import nl.melveza.android.base.VMFragment;
import nl.melveza.android.gui.GlanceDialogs;
import nl.melveza.android.gui.SafeInflater;
import nl.melveza.android.gui.VMTitleBar;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.views.ParallaxVerticalFragmentPager;

public class FavoriteEditFragment
	extends VMFragment
	implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	protected FavoriteListAdapter mListAdapter;
	/**
	 * Resolved favourites in display order; replaced with a new list on every setupList call, so
	 * anything holding the old list sees stale data.
	 */
	protected ArrayList<VMCollectable> mUserData;
	protected boolean mSortOrderChange = false;

	private LinkingListView mList;


	/**
	 * Reads the outer mUserData on every call, so its count and items always follow whichever list
	 * the fragment currently holds.
	 */
	public class FavoriteListAdapter
	    extends BaseAdapter
	{
		@Override
		public boolean hasStableIds()
		{
			return true;
		}


		@Override
		public int getCount() { return mUserData.size(); }


		@Override
		public Object getItem(int position) { return mUserData.get(position); }


		/**
		 * The id is the row index, not anything tied to the favourite, so an item's id changes
		 * when rows above it are removed.
		 */
		@Override
		public long getItemId(int position) { return position; }


		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			// Inflates a row only when the list has no recycled view to reuse.
			if(view == null)
			{
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = SafeInflater.inflateWithRetry(inflater, R.layout.tag_item, parent, false);
			}

			return view;
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// inflate the fragment's own layout for the narrow/wide layout
		View fragRoot = SafeInflater.inflateWithRetry(inflater, R.layout.content_favoritelist_relativelayout, container, false);

		initialiseFragment();
		mInnerView = fragRoot.findViewById(R.id.content_favoritelist_innerview);

		mTitleBar = (VMTitleBar)fragRoot.findViewById(R.id.title_bar);
		mTitleBar.setTitle(this.getString(R.string.vc_mytvgids_menu), null);
		if(mTitleBar != null)
		{
			mTitleBar.setCollectable(null);
			setNarrowDetailWidth(R.id.content_favoritelist_innerview);
			mTitleBar.setOverlayVisible(false);
		}

		this.mList = (LinkingListView)fragRoot.findViewById(android.R.id.list);

		this.mList.setDividerHeight(0);
		this.mList.setOnScrollListener(this);
		this.mList.setDividerHeight(0);
		this.mList.setOnItemLongClickListener(this);
		this.mList.setOnItemClickListener(this);

		// List and inner layout are linked to the parallax pager only when both exist; the casts
		// assume the pager is a ParallaxVerticalFragmentPager and the inner view a
		// LinkingRelativeLayout.
		if(this.mParallaxPager != null && this.mInnerView != null)
		{
			this.mList.setLinkerCallBack((ParallaxVerticalFragmentPager) this.mParallaxPager);
			((LinkingRelativeLayout)this.mInnerView).setLinkerCallBack((ParallaxVerticalFragmentPager) this.mParallaxPager);
			setInternalScroller(this.mList);
		}

		setupList();

		return fragRoot;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		return false;
	}


	/**
	 * Builds mUserData from the profile's tag references and attaches a fresh adapter. For
	 * references [A pos 2, B pos 1, C whose tag is missing], the result is [B, A].
	 */
	protected void setupList()
	{
		this.mUserData = new ArrayList<>();

		VMTagCollection tags = ContentManager.getInstance().getTagCollection();

		ProfileManager profile = ProfileManager.getInstance();
		ArrayList<VMTagReferenceItem> favs = profile.getUser().getTagReferences();
		if(favs != null)
		{
			// Sorts the returned list in place by position before filtering, so display order
			// follows the stored positions.
			Collections.sort(favs, VMCollectable.positionComparator());

			for(int i = 0; i < favs.size(); i++)
			{
				VMTagReferenceItem fav = favs.get(i);
				// Null entries and references whose tag is not in the collection are skipped, not
				// shown.
				if(fav == null) continue;
				VMTagItem tag = tags.getItem(fav.tag);
				if(tag == null) continue;

				// Rewrites the reference's tag to the resolved item's key identifier and caches
				// the item, so later removal can pass tagItem.
				fav.tag = tag.key.identifier;
				fav.tagItem = tag;
				this.mUserData.add(fav);
			}

			// The adapter is only replaced when references exist; with none, mUserData stays empty
			// and the list keeps whatever adapter it had.
			this.mListAdapter = new FavoriteListAdapter();
			this.mList.setAdapter(this.mListAdapter);
		}
	}


	/**
	 * Asks for confirmation before removing; the message is formatted with the favourite's display
	 * title.
	 */
	protected void confirmRemoveFavorite(final VMTagReferenceItem favItem)
	{
		GlanceDialogs.showDialog("confirm",
			R.drawable.vc_icon_heart,
			mResources.getString(R.string.vc_list_favorites_edit_delete_title),
			String.format(mResources.getString(R.string.vc_list_favorites_edit_delete_message), favItem.getDisplayTitle(mContext)),
			mResources.getText(R.string.vc_button_delete).toString(),
			mResources.getText(R.string.vc_button_keep).toString(),
			new StepBase.StringMatcher() {
				@Override
				public boolean matches(String key, String value) {
					// Only the "ok" key removes the favourite and rebuilds the list; the matcher
					// returns false for every key.
					if(key.equals("ok"))
					{
						ProfileManager.getInstance().removeTagFavorite(favItem.tagItem, favItem.filter);
						setupList();
					}
					else if(key.equals("cancel"))
					{
					}
					else if(key.equals("close"))
					{
					}
					return false;
				}});
	}


	@Override
	protected String getStatisticsCodeForFragment()
	{
		return "tag_list_detail";
	}


	/**
	 * Delete clicks are handled only if the view's tag is a tag reference; any other view id goes
	 * to the superclass.
	 */
	@Override
	public void onClick(View view)
	{
		if(view.getId() == R.id.tag_favorite_delete)
		{
			Object viewTag = view.getTag();
			if(viewTag instanceof VMTagReferenceItem == false) return;
			confirmRemoveFavorite((VMTagReferenceItem)viewTag);
		}
		else
			super.onClick(view);
	}


	@Override
	public void onPause()
	{
		super.onPause();
		if(this.mSortOrderChange == true)
		{
			VertigoUI.getInstance().refreshNavigation();
			this.mSortOrderChange = false;
		}
	}
}

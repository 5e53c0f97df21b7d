/*
 * Shows the user's favourite genres as a drag-sortable list, each row with an icon, a title and a
 * delete button. setupList loads the profile's tag references sorted by position, keeps only those
 * found in the tag collection, and wires the drop listener and adapter. A drop rebuilds mUserData
 * in the new order, renumbers positions from 1, writes the order back to the profile, appending
 * references that were not shown, and raises a favourite-genres change event. The same save sets
 * mSortOrderChange, which onPause uses to refresh navigation once and clear. A delete button click
 * opens a confirmation dialog, and confirming removes the favourite and reloads the list.
 */
package nl.melveza.android.ellano.vertigo.favorites;

import nl.melveza.android.ellano.vertigo.LinkingDragSortListView;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mobeta.android.dslv.DragSortListView;

import app.step.StepBase;

import java.util.ArrayList;
import java.util.Collections;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMTagItem;
import nl.mirofen.android.lib.models.content.VMTagReferenceItem;
import nl.mirofen.android.lib.models.content.collections.VMTagCollection;
import nl.mirofen.android.lib.view.LinkingRelativeLayout;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMFragmentNoPreload;
import nl.melveza.android.gui.GlanceDialogs;
import nl.melveza.android.gui.GuiLayoutHelper;
import nl.melveza.android.gui.SafeInflater;
import nl.melveza.android.gui.VMTitleBar;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.views.ParallaxVerticalFragmentPager;

public class GenreOrderFragment
	extends VMFragmentNoPreload
	implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	private LinkingDragSortListView mList;
	protected GenreListAdapter mListAdapter;
	protected ArrayList<VMTagReferenceItem> mUserData;
	protected boolean mSortOrderChange = false;

	/**
	 * Moves the item at from to slot to by copying mUserData once. For [A,B,C,D], from 3 to 1: i=0
	 * adds A, i=1 adds D then B, i=2 adds C, i=3 is skipped, giving [A,D,B,C]. From 0 to 2: i=0
	 * skipped, i=1 adds B, i=2 adds C then A, i=3 adds D, giving [B,C,A,D].
	 */
	private DragSortListView.DropListener mLocalDropListener = new DragSortListView.DropListener()
	{
		@Override
		public void drop(int from, int to)
		{
			if(DEBUG) new StringBuilder().append("[drop] from=").append(from).append(", to=").append(to);
			// Dropping onto the same slot changes nothing, so no save or change event happens.
			if(from == to) return;

			ArrayList<VMTagReferenceItem> newUserData = new ArrayList<>();

			int userdataSize = mUserData.size();
			for(int i = 0; i < userdataSize; i++)
			{
				if(i == to && to < from)
					newUserData.add(mUserData.get(from));
				if(i != from)
					newUserData.add(mUserData.get(i));
				if(i == to && to > from)
					newUserData.add(mUserData.get(from));
			}

			// renumber the positions to match the new order
			for(int i = 0; i < userdataSize; i++)
			{
				VMTagReferenceItem item = newUserData.get(i);
				if(item == null) continue;
				// Positions are 1-based, so positionComparator in setupList restores this order on
				// the next load.
				item.position = i + 1;
			}

			// The adapter is refreshed before saving so the list shows the new order immediately.
			mUserData = newUserData;
			mListAdapter.notifyDataSetChanged();
			saveCurrentGenreOrder();
		}
	};


	/**
	 * Stores the displayed order in the profile. The saved list is mUserData in order, followed by
	 * every profile reference not in it (compared with equals); those appended keep their old
	 * position values.
	 */
	protected void saveCurrentGenreOrder()
	{
		// Consumed by onPause, which refreshes navigation once and clears it.
		mSortOrderChange = true;
		// Favourites that are not shown (null or missing from the tag collection) are kept.
		ArrayList<VMTagReferenceItem> allFavs = new ArrayList<>(mUserData);
		ArrayList<VMTagReferenceItem> favs = ProfileManager.getInstance().getUser().getTagReferences();
		if(favs != null)
		{
			for(VMTagReferenceItem fav : favs)
				if(!mUserData.contains(fav)) allFavs.add(fav);
		}
		ProfileManager.getInstance().getUser().setTagReferences(allFavs);
		// Sent only after the profile holds the new list, so listeners read the updated order.
		ChangeEventsManager.getInstance().notifyFavoriteGenresModified();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// inflate the fragment's own layout for the narrow/wide layout
		View fragRoot = SafeInflater.inflateWithRetry(inflater, R.layout.content_genrelist_relativelayout, container, false);

		initialiseFragment();
		mInnerView = fragRoot.findViewById(R.id.content_genrelist_innerview);

		mTitleBar = (VMTitleBar)fragRoot.findViewById(R.id.title_bar);
		if(mTitleBar != null)
		{
			mTitleBar.setTitle(this.getString(R.string.vc_category_menu), null);
			mTitleBar.setCollectable(null);
			setNarrowDetailWidth(R.id.content_genrelist_innerview);
			mTitleBar.setOverlayVisible(false);
		}

		// Assumes the layout's list view is a LinkingDragSortListView; the drop listener is
		// attached later in setupList.
		this.mList = (LinkingDragSortListView) fragRoot.findViewById(android.R.id.list);

		this.mList.setDividerHeight(0);
		this.mList.setOnScrollListener(this);
		this.mList.setDividerHeight(0);
		this.mList.setDragEnabled(true);
		this.mList.setOnItemLongClickListener(this);
		this.mList.setOnItemClickListener(this);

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
	 * Same loading as the favourites edit screen: sort by position, skip nulls and unresolved
	 * tags, normalise tag to the resolved key identifier and cache tagItem.
	 */
	protected void setupList()
	{
		this.mUserData = new ArrayList<>();

		VMTagCollection tags = ContentManager.getInstance().getTagCollection();

		ProfileManager profile = ProfileManager.getInstance();
		ArrayList<VMTagReferenceItem> favs = profile.getUser().getTagReferences();
		if(favs != null)
		{
			Collections.sort(favs, VMCollectable.positionComparator());

			for(int i = 0; i < favs.size(); i++)
			{
				VMTagReferenceItem fav = favs.get(i);
				if(fav == null) continue;
				VMTagItem tag = tags.getItem(fav.tag);
				if(tag == null) continue;

				fav.tag = tag.key.identifier;
				fav.tagItem = tag;
				this.mUserData.add(fav);
			}

			// Drop listener and adapter are set only when references exist; with none, dragging
			// has no listener from here.
			this.mList.setDropListener(this.mLocalDropListener);

			this.mListAdapter = new GenreListAdapter();
			this.mList.setAdapter(this.mListAdapter);

		}
	}


	protected void confirmRemoveGenre(final VMTagReferenceItem genreItem)
	{
		GlanceDialogs.showDialog("confirm",
			R.drawable.vc_icon_heart,
			mResources.getString(R.string.vc_list_favorites_edit_delete_title),
			String.format(mResources.getString(R.string.vc_list_favorites_edit_delete_message), genreItem.getDisplayTitle(mContext)),
			mResources.getText(R.string.vc_button_delete).toString(),
			mResources.getText(R.string.vc_button_keep).toString(),
			new StepBase.StringMatcher() {
				@Override
				public boolean matches(String key, String value) {
					if(key.equals("ok"))
					{
						ProfileManager.getInstance().removeTagFavorite(genreItem.tagItem, genreItem.filter);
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


	public class GenreListAdapter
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
		 * Ids are row indices, so after a drop each id belongs to whatever item now sits at that
		 * index.
		 */
		@Override
		public long getItemId(int position) { return position; }


		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;

			if(view == null)
			{
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = SafeInflater.inflateWithRetry(inflater, R.layout.tag_item, parent, false);
			}

			// Every item in mUserData had tagItem set in setupList, so tag is non-null here.
			VMTagReferenceItem genre = (VMTagReferenceItem)getItem(position);
			VMTagItem tag = genre.tagItem;

			SimpleDraweeView avatar = (SimpleDraweeView)view.findViewById(R.id.tag_avatar);
			ImageView deleteButton = (ImageView)view.findViewById(R.id.tag_favorite_delete);
			// The delete button carries its reference so onClick knows which genre to remove; the
			// fragment is the click listener.
			deleteButton.setTag(genre);
			deleteButton.setOnClickListener(GenreOrderFragment.this);

			if(avatar != null)
			{
				// The icon path is resolved through the layout helper and loaded using the app's
				// channels cache.
				avatar.setImageURI(GuiLayoutHelper.IconPaths.resolve(tag.icon.imageUri), EllaNoApp.getInstance().getChannelsCache());
			}

			TextView text = (TextView)view.findViewById(R.id.tag_text);
			// The title comes from the reference's own display title, not from the tag item.
			text.setText(genre.getDisplayTitle(mContext));

			return view;
		}
	}


	@Override
	protected String getStatisticsCodeForFragment()
	{
		return "tag_list_detail";
	}


	/**
	 * Routes delete-button clicks with a tag-reference tag to the confirmation dialog; other views
	 * go to the superclass.
	 */
	@Override
	public void onClick(View view)
	{
		if(view.getId() == R.id.tag_favorite_delete)
		{
			Object viewTag = view.getTag();
			if(viewTag instanceof VMTagReferenceItem == false) return;
			confirmRemoveGenre((VMTagReferenceItem)viewTag);
		}
		else
			super.onClick(view);
	}


	/**
	 * Navigation is refreshed at most once per pause, and only after a drop saved a new order.
	 */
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

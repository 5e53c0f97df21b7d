/*
 * Lets the user reorder the navigation tabs by dragging rows in a list. onCreateView inflates the
 * layout, wires the drag-sort list to this fragment's listeners and, when present, to the parallax
 * pager, then calls setupList. setupList builds mUserData from the user's stored tab order,
 * keeping only tabs that VertigoUI can resolve and that the user's access level allows. A drop
 * rebuilds mUserData, redraws the list and calls setNewTabOrder, which saves a merged order to the
 * profile, sends analytics and sets mSortOrderChange. That flag makes the next onPause refresh the
 * navigation once.
 */
package nl.melveza.android.ellano.vertigo.settings;

import nl.melveza.android.ellano.vertigo.LinkingDragSortListView;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.mirofen.android.lib.view.LinkingRelativeLayout;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.base.VMFragmentNoPreload;
import nl.melveza.android.gui.SafeInflater;
import nl.melveza.android.gui.VMTitleBar;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.R;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.ellano.vertigo.NavigationItemSet;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.views.ParallaxVerticalFragmentPager;

/**
 * Fragment to change the order of the menu tabs.
 *
 */
public class MenuOrderChoiceFragment extends VMFragmentNoPreload implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	private LinkingDragSortListView mList;
	protected MenuOrderAdapter mListAdapter;
	/**
	 * Visible tabs in display order. The adapter reads this list directly, so a drop must replace
	 * it before calling notifyDataSetChanged.
	 */
	protected ArrayList<NavigationItemSet> mUserData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View ret = SafeInflater.inflateWithRetry(inflater, R.layout.fragment_settings_order, container, false);

		initialiseFragment();

		mInnerView = ret.findViewById(R.id.inner_layout);
		mTitleBar = (VMTitleBar)ret.findViewById(R.id.title_bar);
		mTitleBar.setTitle(getString(R.string.fragment_menu_order), null);
		if (mTitleBar != null)
		{
			mTitleBar.setCollectable(null);
			setNarrowDetailWidth(R.id.inner_layout);
			mTitleBar.setOverlayVisible(false);
		}

		mList = (LinkingDragSortListView) ret.findViewById(android.R.id.list);
		mList.setDividerHeight(0);
		mList.setOnScrollListener(this);
		mList.setDividerHeight(0);
		mList.setDragEnabled(true);
		mList.setOnItemLongClickListener(this);
		mList.setOnItemClickListener(this);

		// The list and the inner layout are linked to the pager only when both exist. The cast
		// requires the inner layout to be a LinkingRelativeLayout.
		if ((mParallaxPager != null) && (mInnerView != null))
		{
			mList.setLinkerCallBack((ParallaxVerticalFragmentPager)mParallaxPager);
			((LinkingRelativeLayout)mInnerView).setLinkerCallBack((ParallaxVerticalFragmentPager)mParallaxPager);
			setInternalScroller(mList);
		}

		// This must come after mList is assigned, because setupList installs the drop listener and
		// the adapter on it.
		setupList();

		return ret;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The navigation is rebuilt only after a drop in this visit. Clearing the flag stops later
		// pauses from refreshing again when nothing has changed.
		if (mSortOrderChange)
		{
			VertigoUI.getInstance().refreshNavigation();
			mSortOrderChange = false;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// These are sent on every resume, not once per creation.
		VMAnalytics.getInstance().sendScreenView("/instellingen/tabbar");
		VMAnalytics.getInstance().sendPageInfo("tabbar", VMAnalytics.PageType.OTHER, "instellingen", null, null);
	}

	/**
	 * Moves the dragged tab by copying mUserData into a new list, then saves the resulting order.
	 */
	private DragSortListView.DropListener mLocalDropListener = new DragSortListView.DropListener()
	{
		@Override
		public void drop(int from, int to)
		{
			// A drop onto the item's own slot changes nothing, so nothing is saved or tracked.
			if (from != to)
			{
				ArrayList<NavigationItemSet> newUserData = new ArrayList<NavigationItemSet>();

				// Each index is copied except from. The dragged item is added before index to when
				// moving up and after it when moving down. For [A,B,C,D] with from=1, to=3, the
				// result is [A,C,D,B]; with from=3, to=1, it is [A,D,B,C].
				for (int i = 0; i < mUserData.size(); i++)
				{
					if ((i == to) && (to < from))
						newUserData.add(mUserData.get(from));
					if (i != from)
						newUserData.add(mUserData.get(i));
					if ((i == to) && (to > from))
						newUserData.add(mUserData.get(from));
				}
				mUserData = newUserData;
				mListAdapter.notifyDataSetChanged();

				setNewTabOrder();
			}
		}
	};

	/**
	 * Writes the new order back to the user. Visible tabs fill the front of the array in list
	 * order, then each stored key missing from the list is reinserted at its old index.
	 */
	protected void setNewTabOrder()
	{
		mSortOrderChange = true;
		VMUser user = ProfileManager.getInstance().getUser();
		String[] oldTabOrder = user.getTabMenuOrder();
		// The array has the same length as the stored order. The list is built from that order and
		// can only be shorter, so slots past the list's size stay null until hidden keys are
		// inserted.
		String[] newPart = new String[oldTabOrder.length];
		List<String> oldList;

		for (int i = 0; i < mUserData.size(); i++)
			newPart[i] = mUserData.get(i).getSubtitle2();
		// Arrays.asList returns a view backed by newPart, so keys inserted below are seen by later
		// contains checks.
		oldList = Arrays.asList(newPart);

		StringBuilder sb = new StringBuilder();
		// This walks the stored order from before the drop. The analytics string therefore lists
		// the mapped names in that old order, comma separated, skipping null keys and "missed".
		for (int i = 0; i < oldTabOrder.length; i++)
		{
			String key = oldTabOrder[i];
			if (key != null)
			{
				// Map the tab key to its analytics name; the missed tab gets no analytics name
				String name;
				if (key.equals("tvTips"))
					name = "tv-tips";
				else if (key.equals("guide"))
					name = "tv-gids";
				else if (key.equals("filmTips"))
					name = "films";
				else if (key.equals("news"))
					name = "nieuws";
				else if (key.equals("favorites"))
					name = "favorieten";
				else if (key.equals("missed"))
					name = null;
				else if (key.equals("watchlist"))
					name = "kijklijst";
				else if (key.equals("magazine"))
					name = "magazines";
				else if (key.equals("settings"))
					name = "instellingen";
				else
					name = oldTabOrder[i];

				// Only the "missed" key maps to null, so it is the only key left out of the
				// analytics string.
				if (name != null)
				{
					if (sb.length() > 0)
						sb.append(',');
					sb.append(name);
				}

				// Tabs that are not in the sortable list keep their old position
				if (!oldList.contains(key))
				{
					// Shifts the tail right by one, dropping the last slot, and puts the hidden
					// key back at its old index. With stored [a,b,c], b hidden and a list of
					// [c,a], newPart goes from [c,a,null] to [c,a,a] and then to [c,b,a].
					System.arraycopy(newPart, i, newPart, i + 1, newPart.length - (i + 1));
					newPart[i] = key;
				}
			}
		}
		user.setTabMenuOrder(newPart, true);

		// Sends the comma-separated names built in the loop above.
		VMAnalytics.getInstance().trackTabBarChanged(mContext, sb.toString());
	}

	/**
	 * Rebuilds mUserData from the profile and attaches a new adapter, so any earlier drag result
	 * not yet saved is replaced.
	 */
	protected void setupList()
	{
		mUserData = new ArrayList<NavigationItemSet>();
		VMUser user = ProfileManager.getInstance().getUser();
		String[] pinnedKeys = user.getTabMenuOrder();
		NavigationItemSet nis;

		// A null or empty stored order leaves the list empty. Unknown keys and tabs above the
		// user's access level are skipped.
		if (pinnedKeys != null && pinnedKeys.length > 0)
		{
            for (String key : pinnedKeys)
            {
                nis = VertigoUI.getInstance().findTabFragment(key);
                // Check if the access level is accepted
                if (nis != null && user.accessLevel.isAtLeast(nis.getAccessLevel()))
                    mUserData.add(nis);
            }
		}
		mList.setDropListener(mLocalDropListener);
		mListAdapter = new MenuOrderAdapter();
		mList.setAdapter(mListAdapter);
	}

	@Override
	protected String getStatisticsCodeForFragment()
	{
		return "menu_order_detail";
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

	public class MenuOrderAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mUserData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mUserData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows are reused as they are, and only the icon, tint and label are reset
			// for the new position.
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = SafeInflater.inflateWithRetry(inflater, R.layout.settings_order_item, parent, false);
			}
			NavigationItemSet item = (NavigationItemSet)getItem(position);

			ImageView icon = (ImageView)convertView.findViewById(R.id.settings_order_item_icon);
			icon.setImageResource(item.getIconResource());
			// Every icon gets the same fixed colour, applied with MULTIPLY.
			icon.setColorFilter(0xffcc0000, PorterDuff.Mode.MULTIPLY);

			TextView txt = ((TextView)convertView.findViewById(R.id.settings_order_item_label));
			txt.setText(item.getLabel());

			return convertView;
		}
	}

	/**
	 * Set by setNewTabOrder and cleared by onPause.
	 */
	protected boolean mSortOrderChange = false;
}

/*
 * Lets the user reorder media platforms by dragging and mark favorites by tapping rows.
 * onCreateView loads the user's platform preferences into mUserPlatforms before setupList installs
 * the adapter, because the adapter reads that array directly. A drop shifts entries in place,
 * renumbers their ranks and saves. A tap on a row flips that preference's favorite flag and saves
 * at once. Both paths save through commitPlatforms, which stores the array in the profile,
 * notifies ChangeEventsManager and sends tracking.
 */
package nl.melveza.android.ellano.vertigo.settings;

import nl.melveza.android.ellano.vertigo.LinkingDragSortListView;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import nl.mirofen.android.lib.models.content.VMPlatform;
import nl.mirofen.android.lib.view.CheckableButton;
import nl.mirofen.android.lib.view.LinkingRelativeLayout;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.base.VMFragmentNoPreload;
import nl.melveza.android.gui.SafeInflater;
import nl.melveza.android.gui.VMTitleBar;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.R;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.ellano.network.AnalyticsTracker;
import nl.melveza.android.views.ParallaxVerticalFragmentPager;

/**
 * Fragment to manage platform selection.
 */
public class PlatformChoiceFragment extends VMFragmentNoPreload implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	private static final String TAG = "PlatformChoiceFragment";

	private LinkingDragSortListView mList;
	protected PlatformAdapter mPlatformListAdapter;
	/**
	 * Preferences in display order. Both the drop listener and the row click listeners change
	 * these entries in place.
	 */
	protected VMUser.PlatformPreference[] mUserPlatforms;
	/**
	 * Counts favorite taps in either direction. Within this class it is only ever incremented.
	 */
	private int mFavoritesChanged = 0; //increased when a favorite is selected or deselected

	/**
	 * Stores the current array on the user, tells change listeners that providers were modified,
	 * and tracks the full platform list. It runs after every drop and after every favorite tap.
	 */
	private void commitPlatforms()
	{
		ProfileManager.getInstance().getUser().commitPlatformSettings(mUserPlatforms, null);
		ChangeEventsManager.getInstance().notifyProvidersModified();
		AnalyticsTracker.getInstance().trackMediaPlatforms(mUserPlatforms);		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View ret = SafeInflater.inflateWithRetry(inflater, R.layout.fragment_settings_order, container, false);

		initialiseFragment();

		mInnerView = ret.findViewById(R.id.inner_layout);
		mTitleBar = (VMTitleBar)ret.findViewById(R.id.title_bar);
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

		if ((mParallaxPager != null) && (mInnerView != null))
		{
			mList.setLinkerCallBack((ParallaxVerticalFragmentPager)mParallaxPager);
			((LinkingRelativeLayout)mInnerView).setLinkerCallBack((ParallaxVerticalFragmentPager)mParallaxPager);
			setInternalScroller(mList);
		}

		// Retrieve data
		mUserPlatforms = ProfileManager.getInstance().getUser().getPlatformPreferences(true);

		setupList();

		// Unlike the tab-order screen, these are sent once per view creation, not on every resume.
		VMAnalytics.getInstance().trackScreenView(getActivity(), "/instellingen/platformlijst");
		VMAnalytics.getInstance().sendPageInfo("platformlijst", VMAnalytics.PageType.OTHER, "instellingen", null, null);
		
		return ret;
	}

	/**
	 * Moves the dragged entry within the array, then renumbers, saves and redraws.
	 */
	private DragSortListView.DropListener mLocalDropListener = new DragSortListView.DropListener()
	{
		@Override
		public void drop(int from, int to)
		{
			if (from != to)
			{
				VMUser.PlatformPreference pp = mUserPlatforms[from]; //save for later
				// The number of entries between the two slots that must move one place toward
				// from.
				int all = Math.abs(to - from);
				int oldPositionRank = mUserPlatforms[from].position;
				int newPositionRank = mUserPlatforms[to].position;
				//shift the ones that are in the way
				if (to>from)
				{
					// Moving down: entries from+1..to slide left. For [A,B,C,D] with from=1, to=3,
					// the array becomes [A,C,D,D], and then [A,C,D,B] after the write below.
					System.arraycopy(mUserPlatforms, (from + 1), mUserPlatforms, from, all);
				}
				else
				{
					// Moving up: entries to..from-1 slide right. For [A,B,C,D] with from=3, to=1,
					// the array becomes [A,B,B,C], and then [A,D,B,C].
					System.arraycopy(mUserPlatforms, to, mUserPlatforms, (to + 1), all);
				}
				mUserPlatforms[to] = pp; // add on correct position
				boolean hotListItemHandled = false;
				StringBuilder sb = new StringBuilder();
				// position and index are both reset to the 1-based array order, so they always
				// match the displayed order after a drop.
				for (int i = 0; i < mUserPlatforms.length; i++)
				{
					//renumber the ranks and collect the favorites
					
					mUserPlatforms[i].position = i + 1;
					mUserPlatforms[i].index = i + 1;
					//favorite ?
					if (mUserPlatforms[i].favorite)
					{
						if (hotListItemHandled)
						{
							sb.append(",");
						}
						else
						{
							hotListItemHandled = true;
						}
						sb.append(mUserPlatforms[i].platformCode);
					}
				}
				
				// The drop is saved and tracked before the list is redrawn.
				commitPlatforms();
				VMAnalytics.getInstance().trackPlatformsChanged(PlatformChoiceFragment.this.mContext, sb.toString());
				mPlatformListAdapter.notifyDataSetChanged();
			}
		}
	};

	protected void setupList()
	{
		mList.setDropListener(mLocalDropListener);
		mPlatformListAdapter = new PlatformAdapter();
		mList.setAdapter(mPlatformListAdapter);
	}

	@Override
	protected String getStatisticsCodeForFragment()
	{
		return "media_platforms_detail";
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

	public class PlatformAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mUserPlatforms.length;
		}

		@Override
		public Object getItem(int position)
		{
			return mUserPlatforms[position];
		}

		@Override
		public long getItemId(int position)
		{
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = SafeInflater.inflateWithRetry(inflater, R.layout.settings_platform_item, parent, false);
			}
			final VMUser.PlatformPreference preference = (VMUser.PlatformPreference)getItem(position);
			// Looks up the platform's display data by code for the icon and name.
			final VMPlatform platform = VMPlatform.find(preference.platformCode, VMPlatform.getAll());
			ImageView icon = (ImageView)convertView.findViewById(R.id.settings_order_item_icon);
			TextView label = ((TextView)convertView.findViewById(R.id.settings_order_item_label));

			icon.setImageResource(platform.iconRes);
			final LinearLayout container = (LinearLayout)convertView.findViewById(R.id.platform_item_container);
			final CheckableButton checkButton = (CheckableButton)convertView.findViewById(R.id.platform_checkbox);
			checkButton.setTag(platform);
			// The checkbox ignores taps, so a tap on the row is handled only by the container
			// listener below.
			checkButton.setClickable(false);
			checkButton.setChecked(preference.favorite, false);
			// A new listener is attached on each bind, so a recycled row always toggles the
			// preference it currently shows.
			container.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					// Flips the flag on the shared preference object, so the next save and the
					// next bind both see the new value.
					preference.favorite = !preference.favorite;
					mFavoritesChanged++;
					checkButton.setChecked(preference.favorite);
					if (preference.favorite)
					{
						((ViewGroup)v.getParent()).setBackgroundResource(R.drawable.list_item_selected_bg);
					}
					else
					{
						((ViewGroup)v.getParent()).setBackgroundResource(R.drawable.list_item_normal_bg);
					}
					// Each tap saves the whole array immediately, with no batching.
					commitPlatforms();
				}
			});
			// The row background is set from the preference's favorite flag on every bind.
			if (preference.favorite)
				convertView.setBackgroundResource(R.drawable.list_item_selected_bg);
			else
				convertView.setBackgroundResource(R.drawable.list_item_normal_bg);
			// The row label shows the platform's name.
			label.setText(platform.name);

			return convertView;
		}
	}
}

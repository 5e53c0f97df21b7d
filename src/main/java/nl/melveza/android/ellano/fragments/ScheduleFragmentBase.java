/*
 * Base list fragment for schedule screens. It attaches its adapter to the list, handles the list's
 * scroll and item-click callbacks itself, and registers with the SessionManager singleton between
 * attach and detach. When a program or bookmark changes, it redraws the whole adapter. A click
 * takes an id from the view's tag. A long click on a view tagged with GridScheduleData sets the
 * broadcast on the content item and hands it to VertigoUI with a touch event, building one at the
 * view's centre if none was given.
 */
package nl.melveza.android.ellano.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.config.AppConfig;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.melveza.android.base.VMListFragment;
import nl.melveza.android.gui.ItemViewHolder;
import nl.melveza.android.gui.grid.GridViewRenderer;
import nl.melveza.android.ellano.SessionManager;
import nl.melveza.android.ellano.vertigo.VertigoUI;

import app.ui.adapter.FlagListener;

import tv.schedule.GridScheduleData;

public class ScheduleFragmentBase extends VMListFragment implements View.OnTouchListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener, View.OnLongClickListener, GridViewRenderer.ProgramUpdateListener
{
	/**
	 * Follows the beta build setting and guards the debug-only string building below.
	 */
	protected static final boolean	DEBUG	= AppConfig.IS_BETA;
	protected static final String		TAG		= "ScheduleFragmentBase";

	protected int					mFlags	= 0;
	protected SessionManager			mAppState				= null;
	protected boolean				mFirstResume			= true;
	/**
	 * Stored by setLoadingProgressVisibilityOnActivation and applied in onActivityCreated, so it
	 * must be set before the activity is created to have an effect.
	 */
	private boolean					mShowLoadingProgressOnActivate	= false;
	protected boolean				mFlushStackForInfo		= true;
	protected Handler				mLocalRequestHandler = new Handler();
	protected boolean				mLongPressed			= false;
	protected boolean				mDidOpen				= false;
	protected boolean				mOpenProgram			= false;
	/**
	 * Cleared on every resume and on every touch that mOnTouchListener handles.
	 */
	protected boolean				mIsClosing				= false;

	@Override
	public String getBannerZone(Util.ScreenConfig pScreenConfig)
	{
		// Portrait screens get the small grid banner zone, and all other orientations get the wide
		// one.
		return pScreenConfig.isPortrait() ? "grid-small" : "grid-wide";
	}
	
	@Override
	public void onActivityCreated(Bundle pSavedInstanceState)
	{
		super.onActivityCreated(pSavedInstanceState);

		mContext = getActivity().getApplicationContext();
		mResources = getResources();
		// Keeps a list view that was already assigned and fetches one only if none is set. The
		// adapter must implement ListAdapter, or the cast throws ClassCastException.
		if (null == mListView) mListView = getListView();
		if (null != mAdapter)
		{
			mListView.setAdapter((ListAdapter) mAdapter);
		}

		// The fragment receives scroll and item-click callbacks itself. onItemClick only sets
		// mDidOpen.
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);

		mListView.setDividerHeight(0);

		// Applies the stored flag, so a visibility requested before activation shows once the list
		// exists.
		setLoadingProgressVisibility(mShowLoadingProgressOnActivate);
	}

	@Override
	public void onAttach(Activity pActivity)
	{
		super.onAttach(pActivity);

		// Each registration here is matched by the removeListener call in onDetach.
		mAppState = SessionManager.getInstance();
		mAppState.addListener(this);
	}

	/**
	 * Resolves the id of the clicked item from the view's tag.
	 */
	@Override
	public void onClick(View pView)
	{
		String lId = null;

		// The tag may be an ItemViewHolder, whose channelId is used, or a plain String id. Any
		// other tag leaves the id null, and the method returns early.
		Object lTag = pView.getTag();
		if (null != lTag)
		{
			if (lTag instanceof ItemViewHolder)
			{
				lId = ((ItemViewHolder) pView.getTag()).channelId;
			}
			else
			{
				if (lTag instanceof String)
				{
					lId = (String) pView.getTag();
				}
			}
		}

		if (null == lId) return;

		if (DEBUG) new StringBuilder().append("[onClick] touch-to-open on id=").append(lId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		onScheduleFragmentSetup();

		return null;
	}

	@Override
	public void onDetach()
	{
		// Relies on mAppState having been set in onAttach, so a detach without that attach would
		// throw NullPointerException.
		mAppState.removeListener(this);

		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> pAdapter, View pView, int pPosition, long pId)
	{
		if (DEBUG) new StringBuilder().append("[onItemClick] Item click on ").append(pView.toString());

		mDidOpen = true;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> pAdapter, View pView, int pPosition, long pId)
	{
		if (DEBUG) new StringBuilder().append("[onItemLongClick] Item longClick on ").append(pView.toString());
		return false;
	}

	@Override
	public void onListItemClick(ListView pListView, View pView, int pPosition, long pId)
	{
		super.onListItemClick(pListView, pView, pPosition, pId);
	}
	
	@Override
	public boolean onLongClick(View pView)
	{
		// Passes a null event, so the two-argument overload builds a synthetic ACTION_DOWN at the
		// view's centre.
		return onLongClick(pView, null);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Fetches the singleton again in case it was not set during attach.
		if (null == mAppState) mAppState = SessionManager.getInstance();

		mIsClosing = false;
	}

	/**
	 * Called from onCreateView. It needs an attached activity, because getActivity() is
	 * dereferenced.
	 */
	public void onScheduleFragmentSetup()
	{
		mContext = getActivity().getApplicationContext();

		mAppState = SessionManager.getInstance();
	}

	public boolean onScheduleViewClick(View pView)
	{
		// Returns false only for a null view. Otherwise it reports the click as handled, even if
		// onClick found no id.
		if (null == pView) return false;

		onClick(pView);

		return true;
	}

	public void onScheduleViewLongClick(View pView)
	{
		onLongClick(pView);
	}

	private void initGestureDetector()
	{
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	/**
	 * Program-update listener method
	 * 
	 * @param pChannelId
	 *            The id of the channel which contains the given program id
	 * @param pProgramId
	 *            The id of the program to update
	 */
	@Override
	public void updateProgram(String pChannelId, String pProgramId)
	{
		// TODO: Redraw the proper list item instead of the whole list
		if (null != mAdapter)
		{
			((BaseAdapter) mAdapter).notifyDataSetChanged();

			// After the full redraw, an adapter that tracks flags is also told which program id
			// changed.
			if (mAdapter instanceof FlagListener)
			{
				((FlagListener) mAdapter).onFlagUpdated(pProgramId, false);
			}
		}
	}

	@Override
	public boolean onTouch(View pView, MotionEvent pEvent)
	{
		return false;
	}

	@Override
	public void updateProgramsWithBookmark(String pProgramBookmarkId)
	{
		if (null != mAdapter)
		{
			((BaseAdapter) mAdapter).notifyDataSetChanged();

			// Same sequence as updateProgram, but the adapter receives the bookmark id through
			// onFlagChanged.
			if (mAdapter instanceof FlagListener)
			{
				((FlagListener) mAdapter).onFlagChanged(pProgramBookmarkId, false);
			}
		}
	}

	/**
	 * Touch handler that resets the per-gesture flags at the start of every touch event it gets.
	 */
	protected View.OnTouchListener	mOnTouchListener	= new View.OnTouchListener()
													{

														@Override
														public boolean onTouch(View pView, MotionEvent pEvent)
														{
															// Ignores touches once the fragment is detached or
															// being removed.
															if (isDetached() || isRemoving()) { return false; }
															mOpenProgram = false;
															mLongPressed = false;
															mDidOpen = false;

															if (DEBUG)
															{
																if (pView instanceof ListView)
																{
																	ListView list = (ListView) pView;

																	// Turns the touch point into an adapter position and
																	// subtracts the first visible position to get the
																	// child index. For example, row 12 with row 10 first
																	// visible gives child 2. A touch over no row yields
																	// INVALID_POSITION, so getChildAt returns null and
																	// the log text reads NOTHING.
																	int position = list.pointToPosition((int) pEvent.getX(),
																			(int) pEvent.getY())
																			- list.getFirstVisiblePosition();
																	pView = list.getChildAt(position);
																}
																new StringBuilder()
																		.append("[mOnTouchListener::onTouch] Tapped on ")
																		.append(pView == null ? "NOTHING" : pView.toString());
															}

															mIsClosing = false;
															mLongPressed = false;

															// Consuming ACTION_DOWN lets the view keep receiving
															// the rest of that gesture. All other actions pass
															// through unconsumed.
															if (pEvent.getAction() == MotionEvent.ACTION_DOWN)
															{
																return true;
															}

															return false;
														}

													};

	public void setFlags(int pFlags)
	{
		mFlags = pFlags;
	}

	/**
	 * Sets whether to show the loading progress when the activity is created
	 * (default: false).
	 */
	public void setLoadingProgressVisibilityOnActivation(boolean pShow)
	{
		mShowLoadingProgressOnActivate = pShow;
	}

	public void setSelectedChannel(String pChannelId)
	{
	}

	public void setSelectedProgram(String pChannelId, String pProgramId)
	{
	}

	public boolean onLongClick(View pView, MotionEvent pEvent)
	{
		if (DEBUG) new StringBuilder().append("[onLongClick] Long click on ").append(pView.toString());

		Object lTag = pView.getTag();
		// Only GridScheduleData tags are handled. For them the method returns true even when the
		// content item is null, and for all other tags it returns false.
		if (null == lTag) { return false; }

		if (lTag instanceof GridScheduleData)
		{
			GridScheduleData lData = (GridScheduleData) lTag;
			VMCollectableDetail lItem = lData.getContentItem();
			VMBroadcastElement lSelectedBroadcast = lData.element;

			if (null != lItem)
			{
				// Set the broadcast to the instance
				lItem.selectedBroadcast = lSelectedBroadcast;

				// Calculate the position of the item
				MotionEvent.PointerCoords[] lPointerCoods = { new MotionEvent.PointerCoords() };

					// The view's window position plus half its size gives its centre. For example,
					// a view at (100, 400) sized 200×80 gives (200, 440).
					int[] lLocation = { 0, 0 };
					pView.getLocationInWindow(lLocation);
					lPointerCoods[0].x = lLocation[0] + pView.getWidth() / 2;
					lPointerCoods[0].y = lLocation[1] + pView.getHeight() / 2;
					// A caller's real event is kept as it is, so the computed centre is used only
					// for the synthetic event on the single-argument path.
					if (null == pEvent)
					{
						pEvent = Util.ViewHelper.MotionEventHelper.obtainMotionEvent(MotionEvent.ACTION_DOWN, lPointerCoods);
					}

				// The item already carries the selected broadcast when VertigoUI receives it.
				VertigoUI.getInstance().onTouchCollectableWithEvent(lItem, pView, pEvent);
			}
			else
			{
				// A GridScheduleData tag without a content item is logged as a should-never-happen
				// case.
				Log.wtf(TAG, "[onLongClick] The linked contentItem is null!");
			}

			return true;
		}

		return false;
	}

}

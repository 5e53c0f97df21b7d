/*
 * Lets the user edit their channel list on a cloned copy of the profile's channel id list, shown
 * in a drag-sortable list with a circular selector above it. Three edit states change the clone:
 * ADD_CHANNELS inserts the channel under the selector's needle, REMOVE_CHANNELS collects checked
 * ids for deletion, and SWAP_CHANNELS starts when a row is dragged. The adapter renders rows from
 * the clone and the shared content repository, and reads the edit state and selection map to
 * choose layouts. Edits reach the profile only through saveChannelsToProfile, which the save
 * button and confirmed removals reach; resetPage and onResume re-clone from the profile and drop
 * unsaved edits. Scroll callbacks record the visible window, which recalculatePaddings and
 * removeItemAtNeedle use to size spacer rows and pick insert positions.
 */
package nl.melveza.android.ellano.vertigo.serviceproviders;

import nl.melveza.android.ellano.vertigo.LinkingDragSortListView;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mobeta.android.dslv.DragSortListView;

import app.config.AppConfig;
import app.step.StepBase;
import image.ImageSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import channels.Channel;
import channels.ChannelList;
import channels.ChannelRepository;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.view.LinkingRelativeLayout;
import nl.mirofen.android.lib.view.VMTextView;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.base.VMFragmentNoPreload;
import nl.melveza.android.gui.GlanceDialogs;
import nl.melveza.android.gui.GuiLayoutHelper;
import nl.melveza.android.gui.VMTitleBar;
import nl.melveza.android.gui.channels.CircularViewControl;
import nl.melveza.android.gui.channels.VMCircularViewRenderer;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.network.AnalyticsTracker;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.views.ParallaxVerticalFragmentPager;

import ellano.ui.helpers.TvGuideViewUtil;

/**
 * Acts as its own listener for list clicks and long-clicks, selector taps and swipes, and row
 * checkbox changes; onClick and the scroll callbacks override the base fragment's handlers and
 * pass on to them.
 */
public class ChannelListFragment extends VMFragmentNoPreload implements
        AdapterView.OnItemClickListener, 
        AdapterView.OnItemLongClickListener, VMCircularViewRenderer.ItemListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "ChannelListFragment";
    private static final boolean DEBUG = false;
    
    /**
     * With FILTER_ENABLED the adapter counts the clone's ids; with FILTER_NONE it counts every
     * channel in the repository.
     */
    public static final int FILTER_NONE = 0;
    public static final int FILTER_ENABLED = 1;

    // GUI
    private LinkingDragSortListView mListView = null;
    private LinkingRelativeLayout mRootLayout = null;
    private ChannelAdapter mChannelListAdapter = null;
    
    private VMTextView mActionTextView;

    // DATA
    private int mChannelsAdded = 0;
    /**
     * Read and reset in leaveRemoveChannelMode, which fires a change notification only when it is
     * above zero.
     */
    private int mChannelsDeleted = 0;
    /**
     * Counts drops that changed a channel's position, after any header offset is taken off.
     */
    private int mChannelsMoved = 0;
    /**
     * When set, the next idle scroll state in add mode clears it and skips snapping.
     */
    private boolean mAnimatingToPosition = false;
    /**
     * initChannelList sets FILTER_ENABLED; setFilter changes it later.
     */
    private int mListFilter = FILTER_NONE;

    // enums
    private enum EditState {
        /**
         * NONE is the resting state. toggleAddChannel enters ADD_CHANNELS, toggleRemoveChannel
         * enters REMOVE_CHANNELS, and the first drop made in NONE enters SWAP_CHANNELS.
         */
        NONE, ADD_CHANNELS, REMOVE_CHANNELS, SWAP_CHANNELS
    }

    // vars
    private EditState mEditState = EditState.NONE;
    private LayoutInflater mInflater = null;
    private View mSelector = null;
    /**
     * Whole rows that fit in the upper half of the selector; removeItemAtNeedle adds it to the
     * first visible row to find the row at the needle.
     */
    private int mInsertAfterItems = 0;
    /**
     * Selector height in pixels, taken in recalculatePaddings.
     */
    private float mVisibleHeight = 0;
    /**
     * -1 means not yet known; recalculatePaddings fills it from the adapter once.
     */
    private float mItemHeight = -1;
    private Handler mHandler = null;
    /**
     * Negative distance from the top padding up to the next whole row boundary, set only when the
     * padding is not a whole number of rows.
     */
    private float mTopGoodOffset  = 0;
    private View mHeaderView = null;
    private View mFooterView = null;
    /**
     * Header and footer spacer views are created and added on the first applyPaddings call; later
     * calls only resize them.
     */
    private boolean mPaddingsInited = false;
    /**
     * Height given to the header spacer in edit mode, so rows can scroll down to the selector's
     * needle.
     */
    private float mTopPaddingHeight = 0;
    private float mBottomPaddingHeight = 0;
    private boolean mAllVisible = false;
    private boolean mFirstVisible = false;
    private boolean mLastVisible = false;
    /**
     * Id of the channel just inserted at the needle; getView plays the insert animation on the
     * matching row and clears it.
     */
    private String mInsertedId = null;
    /**
     * Set by the first long-click and not cleared here; from then on, clicks and long-clicks
     * toggle row selection.
     */
    private boolean mSelectToRemove = false;
    /**
     * Maps channel id to checked state. It is null outside remove mode, and the selection helpers
     * do nothing while it is null.
     */
    private HashMap<String, Boolean> mSelectedItems = null;
    /**
     * Count of true entries in mSelectedItems, recounted by setChannelChecked.
     */
    private int mSelectedItemTotal = 0;
    /**
     * When set, onResume clears it and refreshes the list.
     */
    protected boolean mDoChangeRoutine = false;
    
    /**
     * True while the removal confirmation dialog is open, so leaveRemoveChannelMode keeps the
     * selected total until the dialog's callback resets it.
     */
    public boolean dialogShowing = false;

    protected View rootView;

    /**
     * GUI references
     */
    protected Button mCancel;
    protected Button mSave;
    protected TextView mSelectedTitle;
    protected boolean mFlagChange = false;
    /**
     * Working copy of the profile's channel ids. Adds, moves and removes go here, and the profile
     * changes only when saveChannelsToProfile copies it back.
     */
    private ChannelList mChannelListClone;

    /**
     * Utilities
     */
    protected ImageSource mImageLoader;

    private static final int SMOOTH_SCROLL_DURATION = 250;

    /**
     * Disabled paddings give both spacers height zero. Example: with mTopPaddingHeight 301 and
     * enabled true, the header spacer becomes 301 px tall. The spacers are added as non-selectable
     * header and footer rows, so list positions include one extra row at the top.
     */
    private void applyPaddings(boolean enabled) {
        float paddingTop = (enabled? mTopPaddingHeight: 0);
        float paddingBottom = (enabled? mBottomPaddingHeight: 0);
        
        // A ListView keeps every header and footer view added to it, so the spacers are created
        // and added only once.
        if(!mPaddingsInited) {
            mHeaderView = new View(getActivity());
            mHeaderView.setBackgroundResource(0);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) paddingTop);
            mHeaderView.setLayoutParams(lp);
            
            this.mListView.addHeaderView(mHeaderView, null, false);

            mFooterView = new View(getActivity());
            AbsListView.LayoutParams lpFooter = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) paddingBottom);
            mFooterView.setLayoutParams(lpFooter);
            
            this.mListView.addFooterView(mFooterView, null, false);
            
            mPaddingsInited = true;

        } else {
            AbsListView.LayoutParams lp;
            // List children need AbsListView.LayoutParams, so params of that type are reused and
            // given the new height; any other params are replaced.
            if(mHeaderView.getLayoutParams() instanceof AbsListView.LayoutParams) {
                lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
                lp.height = (int) paddingTop;
            } else {
                lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) paddingTop);
            }
            mHeaderView.setLayoutParams(lp);
            
            AbsListView.LayoutParams lpFooter;
            if(mFooterView.getLayoutParams() instanceof AbsListView.LayoutParams) {
                lpFooter = (AbsListView.LayoutParams) mFooterView.getLayoutParams();
                lpFooter.height = (int) paddingBottom;
            }
            else {
                lpFooter = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) paddingBottom);
            }
            mFooterView.setLayoutParams(lpFooter);
            
            // postInvalidate asks the list to redraw with the new spacer heights.
            mListView.postInvalidate();
        }
    }

    /**
     * Confirms and then removes the checked channels. With nothing checked it just leaves delete
     * mode.
     */
    private void confirmAndRemoveSelectedChannels() {
        if(mSelectedItemTotal <=0) {
            finishDeleteMode();
            return;
        }

        // Refuses a removal that would leave no channel. Example: with 3 ids and 3 checked, 3 - 3
        // = 0 < 1, so a toast is shown and remove mode stays on.
        if(mChannelListClone.getIds().length - mSelectedItemTotal < 1) {
          String message = getString(2131821479);
          Util.showToastWithDuration(getActivity(), message, Toast.LENGTH_LONG);
          return;  
        }       
        
        // The callback handles the user's answer. Removal happens only on "ok", and both answers
        // go through finishDeleteMode.
        GlanceDialogs.showDialog("confirm", 2131231528, mResources.getText(2131821481).toString(), mResources.getText(2131821480).toString(), mResources.getText(2131821694).toString(), mResources.getText(2131821304).toString(),
                new StepBase.StringMatcher() {
            
            // Both answers end delete mode. On cancel the count and dialogShowing are cleared here.
            @Override
            public boolean matches(String action, String selectedId) {
                if(action.equals("ok")) {
                    removedSelectedChannels();
                }
                else {
                    mSelectedItemTotal = 0;
                    dialogShowing = false;
                }
                
                finishDeleteMode();
                
                return false;
            }
        });
        
        // Set after the dialog is shown; the callback clears it on either answer.
        dialogShowing = true;
    }

    /**
     * Receives from and to list positions when a dragged row is dropped.
     */
    private DragSortListView.DropListener mLocalDropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {

            // The first drop made while idle enters SWAP_CHANNELS. toggleControls then keeps
            // dragging enabled in that state and highlights the title bar.
            if (mEditState == EditState.NONE) {
                mEditState = EditState.SWAP_CHANNELS;
                toggleControls(false);
                mActionTextView.setText(2131821342);
            }

            // Only an adapter built with a header row has one, and initChannelList builds it
            // without.
            if (mChannelListAdapter.hasHeader()) {
                if(from==0||to==0) {
                    // the header row is not a channel
                    return;
                }
                // Converts list positions to clone indices. Example: a drop from 3 to 5 moves
                // clone entry 2 to 4.
                from = from - 1;
                to = to - 1;
            }
            
            // A drop back onto its own row changes neither the clone nor the counter.
            if(from!=to) {
                  mChannelListClone.move(from, to);
                  mChannelListAdapter.notifyDataSetChanged();

                  mChannelsMoved++;
              }
            
        }
    };
    
    /**
     * The adapter is created with no header, and setCircularEditMode runs before setAdapter. Its
     * first applyPaddings call therefore adds zero-height spacers before the adapter is attached.
     * The selector then gets the profile's channels sorted by id.
     */
    private void initChannelList(LayoutInflater inflater) {
        mListFilter = FILTER_ENABLED;
        mListView.setDropListener(mLocalDropListener);
        mChannelListAdapter = new ChannelAdapter(false);
        setCircularEditMode(false);
        mListView.setAdapter(mChannelListAdapter);

        if(mSelector!=null) {
            ((CircularViewControl)mSelector).stopAnimation();            
        }
        
        Channel[] channels = null;
        ChannelList channelList = ProfileManager.getInstance().getUser().getChannelIdList();

        ChannelRepository assetCollection = ContentManager.getInstance()
                .getAssetCollection();

        // Without a repository no items are built and the selector keeps its current items.
        if (assetCollection == null) {
            channels = null;
        } else {
            channels = assetCollection.getChannels(channelList.getIds());
        }

        ArrayList<VMCircularViewRenderer.ChannelItem> tempItems = new ArrayList<VMCircularViewRenderer.ChannelItem>();

        if (channels != null) {
            for (int i = 0; i < channels.length; i++) {
                Channel tvchannel = channels[i];

                // Ids that have no channel in the repository are skipped.
                if (tvchannel == null) {
                    continue;
                }

                tempItems
                        .add(new VMCircularViewRenderer.ChannelItem(
                                tvchannel.code, tvchannel.name, null,
                                tvchannel.iconId, tvchannel.logo));
            }
            
            // Orders items by id case-insensitively, with null ids first. Example: ids null, "b",
            // "A" sort as null, "A", "b".
            Collections.sort(tempItems, new Comparator<VMCircularViewRenderer.ChannelItem>() {
                @Override
                public int compare(VMCircularViewRenderer.ChannelItem arg0, VMCircularViewRenderer.ChannelItem arg1) {
                    if(arg0.equals(arg1)) return 0;
                    if(arg0.id==null) return (arg1 != null && arg1.id == null) ? 0 : -1;
                    if(arg1==null||arg1.id==null) return 1;
                    return arg0.id.compareToIgnoreCase(arg1.id);
                }
            });
            
            if(mSelector!=null) {
                ((CircularViewControl) mSelector).setItems(tempItems);
            }
                       
        }
    }

    /**
     * Needs a laid-out selector and an adapter. Example: visible height 600 and item height 100
     * give mInsertAfterItems = floor(300 / 100) = 3 and top padding 3 * 100 + 1 = 301. 301 % 100 =
     * 1, so mTopGoodOffset = -(100 - 1) = -99, and the bottom padding is 600 - 301 = 299.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void recalculatePaddings() {
      mVisibleHeight = mSelector.getHeight();
      if(mItemHeight==-1)
          mItemHeight = mChannelListAdapter.getItemHeight();
      
      int totalItems = mChannelListAdapter.getCount();
      // True only when the count exactly equals the number of whole rows that fit. Example: 6
      // channels at 100 px in a 600 px selector.
      mAllVisible = ((totalItems)==(int)(Math.floor(mVisibleHeight / mItemHeight)));
    
      mLastVisible = false;
    
      // Uses the window recorded by the last onScroll call.
      if(mFirstVisibleItem + mVisibleItemCount == totalItems) {
          mLastVisible = true;
      }
      
      mInsertAfterItems = (int)Math.floor((mVisibleHeight / 2) / (mItemHeight));
      mTopPaddingHeight = (float)mInsertAfterItems * mItemHeight + 1;
      float mod = mTopPaddingHeight % mItemHeight;
      if(mod != 0) {
        mTopGoodOffset = 0 - (mItemHeight - mod);
      }
    
      mBottomPaddingHeight = mVisibleHeight - mTopPaddingHeight;
    }

    /**
     * Every id whose entry is true is removed from the clone, and the clone is then saved to the
     * profile.
     */
    private void removedSelectedChannels() {
        if(mSelectedItemTotal <=0) return;
        
        Iterator<Entry<String, Boolean>> it = mSelectedItems.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Boolean> entry = it.next();
            if(entry.getValue().booleanValue()) {
                mChannelListClone.remove(entry.getKey());
            }
        }
        
        mChannelListAdapter.notifyDataSetChanged();
        
        saveChannelsToProfile();
        
        // Builds the toast text from resource strings around the count, choosing the singular
        // strings when exactly one channel was removed.
        String message = mResources.getString(2131821030) + " " + mResources.getString((mSelectedItemTotal == 1 ? 2131821215 : 2131821702)) + " " + mSelectedItemTotal + " " + mResources.getString(mSelectedItemTotal == 1 ? 2131821700 : 2131821701) + " " + mResources.getString(2131821663);
        Util.showToastWithDuration(getActivity(), message, Toast.LENGTH_LONG);
        
        // Cleared only after the message is built, because the message uses the count.
        mSelectedItemTotal = 0;
        dialogShowing = false;
        
        ChangeEventsManager.getInstance().notifyChannelSettingsChanged();
    }

    /**
     * Does nothing until both the adapter and the list exist; otherwise it jumps to list position
     * 0, the header spacer.
     */
    private void scrollToPosition() {
        if (mChannelListAdapter == null || mListView == null) {
            return;
        }
        mListView.setSelection(0);
    }

    /**
     * Recounts all entries instead of adding or subtracting, so checking the same id twice leaves
     * the total correct. Example: {a: true, b: false, c: true} gives 2.
     */
    private void setChannelChecked(String id, Boolean check) {
        if(mSelectedItems == null) return;
        
        mSelectedItems.put(id,check);
        
        int c = 0;
        Iterator<Entry<String, Boolean>> it = mSelectedItems.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Boolean> entry = it.next();
            if(entry.getValue().booleanValue())
                c++;
        }
        mSelectedItemTotal = c;
    }

    /**
     * Keeps the spacer heights and the adapter's edit flag in step.
     */
    private void setCircularEditMode(boolean enabled) {
        applyPaddings(enabled);
        mChannelListAdapter.setEditMode(enabled);
    }

    
    /**
     * Returns at once in ADD_CHANNELS, so toggleAddChannel calls this while the state is still
     * NONE.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void showSelector() {
        if (mEditState == EditState.ADD_CHANNELS) {
            return;
        }

        recalculatePaddings();
        // Offset between the top padding and the selector's vertical middle. With the 600 px
        // example it is 301 - 300 = 1.
        final float topOffset = (mTopPaddingHeight - (mVisibleHeight / 2));
        ((CircularViewControl)mSelector).setTopOffset(topOffset);

        mChannelListAdapter.setPaddings(true, mTopPaddingHeight, mBottomPaddingHeight);
        setCircularEditMode(true);

        mSelector.setVisibility(View.VISIBLE);
        
 
        // Posted so the jump happens after the current message, when the spacer heights set above
        // are in place. The +1 steps past the header spacer. Example: first visible row 0 selects
        // 1, and first visible row 4 selects 5. Nothing moves when every row fits.
        Runnable r = new Runnable() {
            
            @Override
            public void run() {
                // Executes on UI thread.
                if(mListView==null) return;
                if(!mAllVisible) {
                    if(mFirstVisibleItem < 1) {
                        mListView.setSelection(1);
                    }
                    else {
                        mListView.setSelection(mFirstVisibleItem + 1);
                    }
                }
            }
        };
        
        // Created here if onCreateView has not made one yet.
        if(mHandler == null) 
            mHandler = new Handler();
        
        mHandler.post(r);
        
    }

    /**
     * An id not yet in the map becomes checked; an id already there flips its state.
     */
    private void toggleChannelChecked(String id) {
        if(mSelectedItems == null) return;
        
        Boolean check = Boolean.valueOf(true);
        if(mSelectedItems.containsKey(id)) {
            check = !mSelectedItems.get(id);
        }
        setChannelChecked(id, check);
    }

    /**
     * The action text is set on every call, but the state changes only from NONE, moving to
     * ADD_CHANNELS. Controls are disabled, rows are rebound and the selection map is cleared.
     */
    @SuppressLint("NewApi")
    public void enterEditChannelOrderMode() {
        mActionTextView.setText(2131820816);
        
        if (mEditState == EditState.NONE) {
            toggleControls(false);
            mEditState = EditState.ADD_CHANNELS;
            mChannelListAdapter.notifyDataSetChanged();
            mSelectedItems = null;
        }
    }
    
    /**
     * Enters remove mode without checking the current state. A fresh selection map is created, and
     * rows are rebound so they inflate the checkbox layout.
     */
    public void enterRemoveChannelMode() {
            toggleControls(false);
            mActionTextView.setText(2131821445);
            mSelectedItems = new HashMap<String, Boolean>();
            
            mEditState = EditState.REMOVE_CHANNELS;
            mChannelListAdapter.notifyDataSetChanged();
    }
    
    /**
     * Paddings are recalculated, the spacers are collapsed to zero, and then the state goes back
     * to NONE.
     */
    protected void finishDeleteMode() {
            recalculatePaddings();
            applyPaddings(false);
            leaveRemoveChannelMode();
    }

    /**
     * Returns null while the fragment is not attached to an activity.
     */
    public LinkingDragSortListView getListView() {
        if(!isAdded())
            return null;
        
        return mListView;
    }

    @Override
    public String getTitle() {
        return mResources.getString(2131821580);
    }

    /**
     * Does nothing outside ADD_CHANNELS, so callers must run it before they change the state.
     */
    @SuppressLint("NewApi")
    public void hideSelector() {
        if (mEditState != EditState.ADD_CHANNELS) {
            return;
        }
        setCircularEditMode(false);
        mSelector.setVisibility(View.INVISIBLE);
    }

    /**
     * Refills the selector from the saved profile list in the profile's order, then returns to
     * NONE.
     */
    @SuppressLint("NewApi")
    public void leaveAddChannelMode() {
        ((CircularViewControl) mSelector).stopAnimation();

        ChannelList channelList = ProfileManager.getInstance().getUser().getChannelIdList();
        Channel[] channels = ContentManager.getInstance().getAssetCollection()
                .getChannels(channelList.getIds());

        ArrayList<VMCircularViewRenderer.ChannelItem> tempItems = new ArrayList<VMCircularViewRenderer.ChannelItem>();
        for (Channel tvchannel : channels) {
            if (tvchannel == null) {
                continue;
            }
            tempItems.add(new VMCircularViewRenderer.ChannelItem(tvchannel.code,
                    tvchannel.name, null, tvchannel.iconId,
                    tvchannel.logo));
        }

        ((CircularViewControl) mSelector).setItems(tempItems);
       
        // Dispatch changes to listeners
        if (mChannelsAdded > 0) {
            ChangeEventsManager.getInstance()
                    .notifyChannelSettingsChanged();
            mChannelsAdded = 0;
        }

        // The count passed on is the length of the channel array looked up from the profile's ids.
        AnalyticsTracker.getInstance().trackChannelSelection(channels.length);

        // Must run while the state is still ADD_CHANNELS, because hideSelector returns early in
        // any other state.
        hideSelector();

	    mListView.setDragEnabled(true);

        // Both branches jump to the top of the list.
        mEditState = EditState.NONE;
	    if(mAllVisible)
	        mListView.setSelection(0);
	    else 
	        mListView.setSelection(0);
	    
	    toggleControls(true);
    }

    /**
     * Gives the controls back and returns to NONE without saving.
     */
    @SuppressLint("NewApi")
    public void leaveEditChannelOrderMode() {
        toggleControls(true);
        mEditState = EditState.NONE;
    }

    /**
     * Leaves remove mode: refills the selector from the profile, fires a change notification if
     * any channel was counted as deleted, and rebinds rows without checkboxes.
     */
    @SuppressLint("NewApi")
    public void leaveRemoveChannelMode() {
        toggleControls(true);
        // Recomputed from the list's own positions, because the cached value may be stale after
        // removals.
        mVisibleItemCount = mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition();
        ((CircularViewControl) mSelector).stopAnimation();
        
        ChannelList channelList = ProfileManager.getInstance().getUser().getChannelIdList();
        Channel[] channels = ContentManager.getInstance().getAssetCollection().getChannels(channelList.getIds());

        ArrayList<VMCircularViewRenderer.ChannelItem> tempItems = new ArrayList<VMCircularViewRenderer.ChannelItem>();
        for (Channel tvchannel : channels) {
            if (tvchannel == null) {
                continue;
            }
            tempItems.add(new VMCircularViewRenderer.ChannelItem(tvchannel.code,
                    tvchannel.name, null, tvchannel.iconId,
                    tvchannel.logo));
        }

        ((CircularViewControl) mSelector).setItems(tempItems);
       
        // Dispatch changes to listeners
        if (mChannelsDeleted > 0) {
            ChangeEventsManager.getInstance()
                    .notifyChannelSettingsChanged();
            mChannelsDeleted = 0;
        }

        AnalyticsTracker.getInstance().trackChannelSelection(channels.length);

        mEditState = EditState.NONE;
        // Rebinds rows so they inflate the layout without a checkbox, now that the state is NONE.
        mChannelListAdapter.notifyDataSetChanged();

        mSelectedItems = null;
        // While the confirmation dialog is open the total is kept, and the dialog callback resets
        // it.
        if(!dialogShowing) {
            mSelectedItemTotal = 0;
        }
        
        
    }

    /**
     * In add or remove mode Back only leaves the mode, gives the controls back and is consumed;
     * the cloned edits are neither saved nor discarded here.
     */
    @Override
    @SuppressLint("NewApi")
    public boolean onBackPressed() {
        // Add mode hides the selector before the state becomes NONE, since hideSelector only acts
        // in ADD_CHANNELS. invalidateViews then redraws rows for the new state.
        switch (mEditState) {
        case ADD_CHANNELS:
            hideSelector();
            toggleControls(true);
            mEditState = EditState.NONE;
            mListView.invalidateViews();
            return true;
        case REMOVE_CHANNELS:
            toggleControls(true);
            mSelectedItemTotal = 0;
            mEditState = EditState.NONE;
            mListView.invalidateViews();
            
            return true;
        default:
            break;
        }
        return false;
    }

    /**
     * getView tags each remove-mode checkbox with its channel id; checkboxes without a tag are
     * ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String id = (String) buttonView.getTag();
        if(id == null) return;
        setChannelChecked(id, isChecked);

    }

    /**
     * In remove mode, save asks for confirmation before anything is saved; in the other states it
     * saves the clone directly. Every click, handled or not, is also passed to the base class.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case 2131362005: // add channel button
            toggleAddChannel(v);
            break;
        case 2131362009: // remove channel button
            toggleRemoveChannel(v);
            break;
        case 2131362622: // save button
            if (mEditState == EditState.REMOVE_CHANNELS) {
                confirmAndRemoveSelectedChannels();
            } else {
                saveChannelsToProfile();                
            }
            break;
        case 2131361985: // cancel button
            resetPage();
            break;
        default:
            boolean isBeta = AppConfig.IS_BETA;
            break;
        }
        super.onClick(v);
    }
    
    /**
     * After a configuration change, tells detail listeners for this activity to close.
     */
    @Override
    public void onConfigurationChanged(Configuration c) {
        super.onConfigurationChanged(c);
        
        ChangeEventsManager.getInstance().notifyDetailListeners(
                ChangeEventsManager.DetailType.CLOSE, null,this.getActivityUUID(), null);
    }

    /**
     * Builds the title bar buttons, list and selector. The clone must exist before
     * initChannelList, because setting the adapter and setTitleChannelCount both read it.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        
        super.onCreateView(inflater, container, savedInstanceState);
        
        initialiseFragment();
        mHandler = new Handler();
        
        rootView = inflater
                .inflate(2131558592, container, false);

        ImageView removeButton = Util.createTintedImageView(mContext, 2131362009,
                2131231489, -3407872);
        removeButton.setOnClickListener(this);
        ImageView addButton = Util.createTintedImageView(mContext,
                2131362005, 2131231464,
                -3407872);
        addButton.setOnClickListener(this);        
        
        // Cloned so edits stay off the profile until saved.
        try {
            mChannelListClone = ProfileManager.getInstance().getUser()
                    .getChannelIdList().clone();
        } catch (CloneNotSupportedException e) {
            mChannelListClone = null;
        }
        
        // circular view selector
        mRootLayout = (LinkingRelativeLayout) rootView
                .findViewById(2131362661);
        mInnerView = mRootLayout;

        mTitleBar = (VMTitleBar) rootView.findViewById(2131362845);
        if(mTitleBar != null) {
            mTitleBar.addStickyView(addButton);
            mTitleBar.addStickyView(removeButton);

            mTitleBar.setTitle(null, null);

            if(VertigoUI.getInstance().hasActivity()) {
                ((RelativeLayout.LayoutParams)mTitleBar.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT; 
            }
        }
        // The selector starts invisible and sends taps and swipes to this fragment.
        mSelector = rootView.findViewById(2131362020);
        if (mSelector instanceof CircularViewControl) {
            mSelector.setVisibility(View.INVISIBLE);
            ((CircularViewControl) mSelector).setOnItemClickListener(this);
        }

        setHasOptionsMenu(true); // use default action bar
        mImageLoader = EllaNoApp.getInstance().getChannelsCache();

        mSelectedTitle = (TextView) rootView
                .findViewById(2131362649);
         
        mListView = (LinkingDragSortListView) rootView
                .findViewById(android.R.id.list);
        initChannelList(mInflater);

        mListView.setDividerHeight(0);
        mListView.setDragEnabled(true);

        // The base fragment's scroll handling is used, through the overridden onScroll and
        // onScrollStateChanged.
        mListView.setOnScrollListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setOnItemClickListener(this);

        // Links the layout and list to the parallax pager so scrolling can be shared with it.
        if (mParallaxPager != null) {
            if (mRootLayout != null) {
                mRootLayout.setLinkerCallBack((ParallaxVerticalFragmentPager)mParallaxPager);
            }
            if (mListView != null) {
                mListView.setLinkerCallBack((ParallaxVerticalFragmentPager)mParallaxPager);
                setInternalScroller(mListView);
            }
        }

        // style buttons
        Context c;
        // Uses getContext on Android M and later; on older versions it uses the activity, or the
        // application instance if there is no activity yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            c = getContext();
        } else {
            c = mActivity;
            if(c == null) {
                c = EllaNoApp.getInstance();
            }
        }

        int actionPadding = getResources().getDimensionPixelSize(2131165534);
        mCancel = TvGuideViewUtil.createAltStyledButton(c, 2131361985, 2131820805);
        mCancel.setOnClickListener(ChannelListFragment.this);

        mSave = TvGuideViewUtil.createAltStyledButton(c, 2131362622, 2131820809);
        mSave.setOnClickListener(ChannelListFragment.this);
        mActionTextView = new VMTextView(c);
        mActionTextView.setTextColor(Color.WHITE);
        
        // cancel, action text, save
        mTitleBar.addLeftButton(mCancel, actionPadding);
        mTitleBar.addTitleView(mActionTextView);
        mTitleBar.addRightButton(mSave, actionPadding);
        
        setTitleChannelCount();
        
        return rootView;
    }
    

    /**
     * The selector animation is paused and then stopped before teardown.
     */
    @Override
    public void onDestroy() {
        mSelectedItemTotal = 0;
        if(mSelector!=null) {
            ((CircularViewControl)mSelector).pauseAnimation();
            ((CircularViewControl)mSelector).stopAnimation();
        }
        super.onDestroy();
    }
    
    /**
     * Ignored until a long-click has started selection; after that, each click toggles the row
     * whose tag is a channel id.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int index,
            long id) {
        if(!mSelectToRemove) {
            return;
        }

        String channelId = (String) view.getTag();
        if (channelId == null)
            return;

        toggleChannelChecked(channelId);

    }

    /**
     * A tap on a selector item inserts the channel at the needle; this only acts in add mode.
     */
    @Override
    public void onItemClicked(VMCircularViewRenderer parent, VMCircularViewRenderer.ChannelItem item) {
        boolean isBeta = AppConfig.IS_BETA;
        
        removeItemAtNeedle();
    }

    /**
     * The first long-click starts a new selection with this channel checked, redraws rows and
     * returns false. Later long-clicks toggle the row and return true.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View view,
            int index, long id) {
        
        String channelId = (String) view.getTag();
        if (channelId == null)
            return false;
        
        if(mSelectToRemove) {
            toggleChannelChecked(channelId);
            return true;
        }
        
        mSelectedItems = new HashMap<String, Boolean>();
        mSelectedItems.put(channelId, Boolean.valueOf(true));
        mSelectToRemove = true;
        mListView.invalidateViews();
        
        return false;
    }

    /**
     * A swipe on the selector inserts the channel at the needle, the same as a tap.
     */
    @Override
    public void onItemSwiped(VMCircularViewRenderer parent, VMCircularViewRenderer.ChannelItem item) {
        boolean isBeta = AppConfig.IS_BETA;
        
        removeItemAtNeedle();
    }

    /**
     * The selector animation is paused while the fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        if(mSelector!=null) {
            ((CircularViewControl)mSelector).pauseAnimation();
        }
        super.onPause();
    }

    /**
     * Re-clones from the profile, so unsaved edits are dropped on every resume. If cloning fails,
     * analytics and the pending refresh are skipped.
     */
    @Override
    public void onResume() {
        
        super.onResume();
        
        try {
            mChannelListClone = ProfileManager.getInstance().getUser()
                    .getChannelIdList().clone();
        } catch (CloneNotSupportedException e) {
            return;
        }
        
        VMAnalytics.getInstance().trackScreenView(getActivity(), "/instellingen/zenderlijst");

        VMAnalytics.getInstance().sendPageInfo("zenderlijst", VMAnalytics.PageType.OTHER, "instellingen", null, null);
        
        if(mDoChangeRoutine) {
            mDoChangeRoutine = false;
            refreshDataSet();
        }

        setNarrowDetailWidth(2131362661);
    }

    /**
     * Caches the visible window for padding and insert calculations. Header and footer spacers
     * count as rows. Example: first 3, visible 5, total 8 gives mLastVisible true and mAllVisible
     * false.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        mAllVisible = totalItemCount == visibleItemCount;
        mLastVisible =  firstVisibleItem + visibleItemCount >= totalItemCount;
        mFirstVisible = (firstVisibleItem == 0);

        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

    }

    /**
     * Outside add mode the base class handles scroll states. In add mode an idle list is snapped
     * so a row boundary sits at the top.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mEditState != EditState.ADD_CHANNELS) {
            super.onScrollStateChanged(view, scrollState);
            return;
        }

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (mAnimatingToPosition) {
                mAnimatingToPosition = false;
                return;
            }
        
            // offset is how far the first child is scrolled above the list top, and rest is the
            // part of a row showing past a boundary. Example: item 100 and offset 130 give rest
            // 30, which scrolls back 30. Offset 170 gives rest 70, which scrolls forward 30. rest
            // equal to half does not move.
            final int offset = 0-mListView.getChildAt(0).getTop();
            final int amount = (int) mChannelListAdapter.getItemHeight();
            final int half = amount / 2;
            final int rest = (offset % amount);

            //when the first visible position is the top of the list
            if (view.getFirstVisiblePosition() == 0
                    && mTopPaddingHeight > 0) {

                // Near the top, when less than half of the first row is hidden, the list locks to
                // position 0, the header spacer.
                if (offset < amount && rest < half) {
                    // lock to top
                    mListView.setSelection(0);
                } else if (rest < half) {
                    mListView.scrollBy(0, 0 - rest);
                } else if (rest > half) {
                    mListView.scrollBy(0, amount - rest);
                }
            } else {
                if (offset < amount && rest < half) {
                    // lock to current
                    mListView.setSelection(mListView.getFirstVisiblePosition());
                } else if (rest < half) {
                    mListView.scrollBy(0, 0 - rest);
                } else if (rest > half) {
                    // find the bottom of the last visible row
                    int bottom = -1;

                    // Walks back from the last expected child to the last one that exists, to read
                    // the bottom edge of the last visible row.
                    for(int i=mVisibleItemCount; i>=0; i--) {
                        View v = mListView.getChildAt(i);
                        if(v != null) {
                            bottom = v.getBottom();
                            break;
                        }
                    }
                    
                    // A last row ending exactly at the selector's height means the list already
                    // sits flush, so no forward snap is done.
                    if (bottom == mVisibleHeight) {
                        return;
                    }
                    mListView.scrollBy(0, amount - rest);
                }
            }

        }
    }

    /**
     * Rebinds rows from the clone and redraws the list.
     */
    public void refreshDataSet() {
        mChannelListAdapter.notifyDataSetChanged();
        mListView.invalidate();
    }
    
    /**
     * Inserts the channel under the needle into the clone at the row facing the middle of the
     * selector; only acts in add mode.
     */
    public void removeItemAtNeedle() {
        if (EditState.ADD_CHANNELS != mEditState) {
            return;
        }
        View it0 = mListView.getChildAt(0);
        final int it0top = it0 == null ? 0 : it0.getTop();
        
        // -1 when the first row lies within one item height of the top
        int factor = ((float)it0top + mTopPaddingHeight <= mItemHeight?-1:0);
        
        // 1 when the first row sits exactly at the top, which moves the insert position one row
        // up.
        final int dropTopHalfVisible = (it0top == 0?1:0);   
        
        int index = 0;
        if(mFirstVisibleItem == 0) {
            // without rows the channel is added at 0
            if(it0 != null) {
                // Counts the rows scrolled past the top, rounded up. Example: top -250 with item
                // 100 gives ceil(2.5) = 3, and factor -1 lowers that to 2.
                index = (int) Math.ceil(((float)0 - (float)it0top) / mItemHeight);
                if(factor==-1)
                    index--;
            }        
        }
        else {
            // Example: first visible 4, mInsertAfterItems 3 and first row top 0 give 4 + 3 - 1 =
            // 6.
            index = mFirstVisibleItem + mInsertAfterItems - dropTopHalfVisible;
        }
        
        // atCount is true when the insert lands after the last row. atTop is true only when
        // onScroll reported no rows.
        boolean atCount = index == mChannelListAdapter.getCount();
        boolean atTop = mFirstVisibleItem + mVisibleItemCount == 0;

        // row to select after the insert
        int selectIndex = -1;
        ChannelRepository col = null;
        if ((mInsertAfterItems > -1)) {
            // The needle returns a channel code; the channel found for that code gives the id that
            // is inserted.
            String id = ((CircularViewControl) mSelector).getIdAtNeedle();

            if (id != null) {
                col = ContentManager.getInstance().getAssetCollection();
                Channel tv = col.getChannelByCode(id);
                
                if (tv != null) {
                    mInsertedId = tv.id;
                }
            }

            // Keeps the id from an earlier insert when the needle lookup finds nothing.
            if (mInsertedId != null) {
                ((CircularViewControl) mSelector).resumeAnimation();
                mChannelsAdded++;

                mChannelListClone.insert(mInsertedId, index);
                setTitleChannelCount();

                mChannelListAdapter.notifyDataSetChanged();

                mListView.invalidateViews();
                
                // if the inserted item was dropped at the top, select the first row
                if(atTop) {
                    selectIndex = 1;
                }
                else if(atCount) {
                    selectIndex = mFirstVisibleItem+2;
                }
                
                // Counts the new row before recalculating, so mLastVisible and the paddings
                // include it.
                mVisibleItemCount++;
                recalculatePaddings();
                applyPaddings(true);
                                 
                // Only an insert into an empty list or at the end moves the selection.
                if(selectIndex >= 0) {
                    mListView.setSelection(selectIndex);
                }
            }
        }
    }

    /**
     * Leaves any add or remove mode and re-clones from the profile, dropping unsaved edits.
     */
    public void resetPage() {
        mFlagChange = false;
        toggleControls(true);
        
        // hideSelector must run while the state is still ADD_CHANNELS; leaveAddChannelMode then
        // resets the state.
        if (mEditState == EditState.ADD_CHANNELS) {
            hideSelector();
            leaveAddChannelMode();
        } else if (mEditState == EditState.REMOVE_CHANNELS) {
            finishDeleteMode();
        }

        try {
            mChannelListClone = ProfileManager.getInstance().getUser()
                    .getChannelIdList().clone();
        } catch (CloneNotSupportedException e) {
            mChannelListClone = null;
        }
        
        mChannelListAdapter.notifyDataSetChanged();
        mEditState = EditState.NONE;
        mListView.invalidateViews();
        setTitleChannelCount();
    }
    
    /**
     * Leaves add or swap mode first. Remove mode is left by its caller.
     */
    protected void saveChannelsToProfile() {        
        if (mEditState == EditState.ADD_CHANNELS) {
            hideSelector();
            leaveAddChannelMode();           
        } else if(mEditState == EditState.SWAP_CHANNELS) {
            toggleControls(true);
            mEditState = EditState.NONE;            
        }
        
        setTitleChannelCount();
        
        VMAnalytics.getInstance().trackChannelListChanged(mContext, mChannelListClone.getIds().length);

        // The profile is given the ids of a fresh clone rather than the working list itself, and
        // listeners are notified. If cloning fails, the profile stays unchanged.
        try {
            ChannelList tempList = mChannelListClone.clone();
            ProfileManager.getInstance().getUser().setChannelCodes(tempList.getIds());
            ProfileManager.getInstance().getUser().savePlatforms(mContext);

            ChangeEventsManager.getInstance().notifyProvidersModified();
        } catch (CloneNotSupportedException e) {
            // the profile stays unchanged
        }
    }
    
    /**
     * Rows are rebound only when the filter really changes and an adapter exists.
     */
    public void setFilter(int filter) {
        if(mListFilter != filter) {
            mListFilter = filter;
            if(mChannelListAdapter!= null)
                mChannelListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the clone's channel count against the repository total; a missing repository or a null
     * id array counts as 0.
     */
    protected void setTitleChannelCount() {
        ChannelRepository col = ContentManager.getInstance()
                .getAssetCollection();

        int totalChannels = col == null ? 0 : col.getChannelCount();
        String[] ids = mChannelListClone.getIds();
        int channelCount = ids == null ? 0 : ids.length;
        mSelectedTitle.setText(mResources.getString(
                2131821484,
                channelCount, totalChannels));
    }
    
    /**
     * Only acts from NONE. showSelector runs first because it returns early once the state is
     * ADD_CHANNELS.
     */
    public void toggleAddChannel(View v) {
        if (mEditState == EditState.NONE) {
            mSelectedItemTotal = 0;
            showSelector();
            enterEditChannelOrderMode();
        }
    }

    /**
     * While editing, linking is disabled and the title bar is highlighted. Dragging stays on in
     * SWAP_CHANNELS and otherwise follows enabled, so add and remove modes turn it off.
     */
    @Override
    public void toggleControls(boolean enabled) {
        mRootLayout.setDisableLinking(!enabled);
        mListView.setDisableLinking(!enabled);
        
        if(mEditState == EditState.SWAP_CHANNELS) {
            mListView.setDragEnabled(true);
        }
        else {
            mListView.setDragEnabled(enabled);
        }
        
        mTitleBar.setHighlighted(!enabled);
                
        toggleControlBar(enabled);
    }
    
    
    /**
     * Remove mode needs more than two channels: 3 enters it, while 2 shows a toast and stays in
     * NONE.
     */
    public void toggleRemoveChannel(View v) {
        if (mEditState == EditState.NONE) {
            if (mChannelListClone.getIds().length > 2) {
                enterRemoveChannelMode();
            } else {
                String message = getString(2131821479);
                Util.showToastWithDuration(getActivity(), message, Toast.LENGTH_LONG);
            }
        } 
    }


    private void saveState() {
    }
    

    @Override
    public int getIcon() {
        return 2131230845;
    }

    /**
     * A new holder is made for every getView call; actionButton is always left null.
     */
    private class ViewHolder {
        SimpleDraweeView thumbnail = null;
        ImageView handle = null;
        TextView title = null;
        Button actionButton = null;
        CheckBox checkBox = null;
    }

    /**
     * Renders the fragment's clone through the repository and reads the fragment's edit state and
     * selection map.
     */
    public class ChannelAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private boolean headerEnabled = false;
        private boolean editMode = false;
        private float paddingTop = 0;
        private float paddingBottom = 0;
        /**
         * Row height in pixels, read from a dimension resource when the adapter is built.
         */
        private float itemHeight = 0;
        public ChannelAdapter(boolean headerEnabled) {
            this.inflater = LayoutInflater.from(mContext);
            this.headerEnabled = headerEnabled;
            itemHeight = mResources.getDimensionPixelSize(2131165349);
        }
        
        public float getItemHeight() {
            return itemHeight;
        }
        
        public boolean hasHeader() {
            return this.headerEnabled;
        }
        
        public void setEditMode(boolean on) {
            this.editMode = on;
        }
        
        /**
         * Sets the edit flag and stores both padding heights.
         */
        public void setPaddings(boolean on, float paddingTop,
                float paddingBottom) {
            this.editMode = on;
            this.paddingTop = paddingTop;
            this.paddingBottom = paddingBottom;
        }

        /**
         * FILTER_ENABLED gives the clone's size; any other filter gives the repository's total
         * channel count.
         */
        @Override
        public int getCount() {
            if (mListFilter == FILTER_ENABLED) {
                return mChannelListClone.getIds().length;
            }
            return ContentManager.getInstance().getAssetCollection()
                    .getChannelCount();
        }

        /**
         * With a header, position 0 has no channel and later positions shift down by one. Example:
         * 3 maps to clone index 2.
         */
        @Override
        public Object getItem(int posV) {
            int pos = posV;

            if (headerEnabled) {
                if (posV == 0) {
                    return null;
                } else {
                    pos = posV - 1;
                }
            }

            return ContentManager.getInstance().getAssetCollection().getChannel(mChannelListClone.getIds()[pos]);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Inflates a new view on every call and does not reuse cv for known channels. Remove mode
         * uses the layout with a checkbox.
         */
        @Override
        public View getView(int posV, View cv, ViewGroup parent) {
            Channel item = ContentManager.getInstance().getAssetCollection()
                    .getChannel(mChannelListClone.getId(posV));

            // Ids with no channel in the repository get the recycled view back as is, or an empty
            // view when there is none.
            if (item == null) {                
                return cv != null ? cv : new View(parent.getContext());
            }

            View view = null;
            ViewHolder holder = new ViewHolder();
            
            if (posV == 0 && headerEnabled) {
                view = inflater.inflate(2131558497, parent,
                        false);

            } else {
                
                if (mEditState == EditState.REMOVE_CHANNELS) {
                    view = inflater.inflate(2131558478,
                            parent, false);
                    holder.checkBox = (CheckBox) view
                            .findViewById(2131362002);                    
                    holder.checkBox.setOnCheckedChangeListener(ChannelListFragment.this);
                }
                else {
                    view = inflater.inflate(2131558477, parent, false);
                }
                holder.thumbnail = (SimpleDraweeView) view
                        .findViewById(2131362003);
                
                holder.title = (TextView) view
                        .findViewById(2131362004);
                
                holder.handle = (ImageView) view
                        .findViewById(2131362105);
                holder.actionButton = null;                
                
                // Checkboxes show only in remove mode, where drag handles are hidden so rows
                // cannot be dragged.
                if(holder.checkBox != null)
                    holder.checkBox.setVisibility(mEditState == EditState.REMOVE_CHANNELS ? View.VISIBLE : View.GONE);
                
                holder.handle.setVisibility(mEditState == EditState.REMOVE_CHANNELS ? View.INVISIBLE : View.VISIBLE);
            }

            // The tag is the holder, not the channel id.
            view.setTag(holder);

            if (headerEnabled && posV == 0) {
                return view;
            }
            
            // a freshly inserted channel gets the insert animation
            boolean wasInserted = mInsertedId != null && item.code.equals(mInsertedId);
                      
            String url = item.logo;
            // A logo URL is resolved and loaded through the channels cache. Without a logo, the
            // channel code is left in the thumbnail's tag.
            if (url != null) {
                holder.thumbnail.setImageURI(GuiLayoutHelper.IconPaths.resolve(url),EllaNoApp.getInstance().getChannelsCache());
                holder.thumbnail.setTag(null);
            } else {
                holder.thumbnail.setTag(item.code);
            }
            
            holder.title.setText(item.name);

            if (holder.checkBox != null) {
                if (mEditState != EditState.REMOVE_CHANNELS) {
                    holder.checkBox.setVisibility(item.selected ? View.VISIBLE
                            : View.INVISIBLE);
                } else if (mEditState == EditState.REMOVE_CHANNELS) {
                    // Unchecked unless the selection map marks the id. The listener is already
                    // attached, so setChecked(true) calls setChannelChecked with the same value,
                    // and the recount stays the same.
                    Boolean check = Boolean.valueOf(false);
                    if (mSelectedItems != null
                            && mSelectedItems.containsKey(item.id)) {
                        check = mSelectedItems.get(item.id);
                    }

                    holder.checkBox.setTag(item.id);
                    holder.checkBox.setChecked(check.booleanValue());

                }

            }
            
            // The animation plays once, because the id is cleared after the matching row is bound.
            if(wasInserted) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(),2130771997));
                mInsertedId = null;
            }

            return view;        
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
        }

        /**
         * Every row is reported as disabled.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }

    /**
     * Code that identifies this screen to the statistics tracking.
     */
    @Override
    protected String getStatisticsCodeForFragment() {
        return "channel_selection_detail";
    }

    protected void onSaveInstanceStateXXX(Bundle bundle) {
    }
}

/*
 * Shows the user's watchlist in one of two modes. The on-TV mode lists each upcoming broadcast,
 * grouped by local day, through the inner WatchListAdapter. The alphabetical mode lists programmes
 * A to Z through a CollectableAdapter built from getData, and that list supports selecting several
 * rows and deleting them through an action mode. createListViewAdapter rebuilds both adapters from
 * VMDbStore and attaches the one for mListType; a tab switch, a resume, a finished refresh thread,
 * a change event and a confirmed delete all end in that call. The change listener is registered in
 * onAttach and removed in onDetach, so events arrive only while the fragment is attached.
 */
package nl.melveza.android.ellano.vertigo.favorites;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.config.AppConfig;
import app.core.CrashlyticsLogger;
import ellano.ui.helpers.TvGuideViewUtil;
import app.step.StepBase;
import app.support.ImageSize;
import app.support.UsageStats;
import app.ui.CollectableAdapter;
import app.watchlist.WatchListUpdateThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.mirofen.android.lib.view.CheckableButton;
import nl.melveza.android.adapter.DynamicListViewAdapter;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.base.VMFragmentNoPreload;
import nl.melveza.android.db.VMDbStore;
import nl.melveza.android.gui.DynamicLoadingListView;
import nl.melveza.android.gui.GlanceDialogs;
import nl.melveza.android.gui.VMPanelBar;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.SessionManager;
import nl.melveza.android.ellano.R;
import nl.melveza.android.ellano.network.AnalyticsTracker;
import nl.melveza.android.ellano.vertigo.NavigationItemSet;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.help.HelpInfo;
import nl.melveza.android.ellano.vertigo.help.data.Help_WatchListPanel;
import nl.melveza.android.ellano.vertigo.search.SearchDetailFragment;
import nl.melveza.android.views.TextCalloutDrawer;
import nl.melveza.android.views.VMListHeaderTextView;
import nl.melveza.android.views.panelbar.VMTabLikeNavigationGroup;
import nl.melveza.android.views.panelbar.VMToggleButtonGroup;

/**
 * Class WatchListFragment
 *  Implements the Watchlist panel
 *
 */
public class WatchListFragment extends VMFragmentNoPreload implements VMAnalytics.ScreenViewPathProvider, DynamicListViewAdapter.OnListItemAlertListener, WatchListUpdateThread.WatchListListener {

    protected static final String TAG = "WatchListFragment";

    /**
     * Tied to the beta flag; every use only builds a StringBuilder that is never read.
     */
    protected static final boolean DEBUG = AppConfig.IS_BETA;

    /*
       PANEL STATE
     */
    private static final String[] GA_PATHS = { "/watchlist/tv", "/watchlist/list" };

    // listtype - LISTTYPE_ONTV - shows subheaders with day-names
    private static final int LISTTYPE_ONTV = 0;

    // listtype - LISTTYPE_ALPHABETICAL - shows single aphabetically-sorted list (no segmented control or headers)
    private static final int LISTTYPE_ALPHABETICAL = 1;

    // Default allocations
    protected VMToggleButtonGroup.ButtonSelectionListener mButtonDelegate;

    // View related
    protected Button mEditButton;
    /**
     * The list view is shared by both modes; createListViewAdapter swaps its adapter, and onScroll
     * drives the floating day header from it in on-TV mode.
     */
    protected DynamicLoadingListView mListView = null;
    /**
     * Adapter for the on-TV mode; it is replaced on every createListViewAdapter call.
     */
    protected DynamicListViewAdapter mListViewAdapter = null;
    /**
     * Adapter for the alphabetical mode; it holds the selection state used by the delete action
     * mode.
     */
    protected CollectableAdapter mListViewAdapterAlpha = null;
    protected VMListHeaderTextView mHeader = null;
    protected View mEmpty = null;
    protected VMTabLikeNavigationGroup mWatchListFilterView = null;

    // Action mode (trash can)
    private boolean mIsSelecting = false; // Similar to mIsInActionMode
    /**
     * Starts true so the first resume builds the list; onChangeEvent sets it again so the next
     * resume reloads, and checkOnResume clears it.
     */
    private boolean mMustReloadOnResume = true;
    /**
     * Set once the panel bar has been faded out, so doRestoreBottomRow fades it back in only after
     * a hide.
     */
    private boolean mDidHideBottomRow;

    // The most recently-recorded analytics name for this panel
    private int mLastAnalyticsIndex = -1;

    /*
        VIEW/UI ITEMS
     */
    protected int mRangeInSeconds = 24*60*60;

    /*
        Action mode
     */
    protected boolean mIsInActionMode = false;
    protected ActionMode mActionMode = null;
    /**
     * Drives the contextual bar for deleting selected alphabetical rows. The mode is started from
     * enterSelectionActionMode, and mActionMode holds it until onDestroyActionMode resets all
     * selection state.
     */
    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        int color = Color.BLACK;
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (DEBUG) {
                new StringBuilder().append("[onActionItemClicked(").append(mode.toString()).append(",")
                        .append(item.toString()).append(")]");
            }

            // Only the delete item is handled here; returning false for any other id lets the
            // system treat the click as unhandled.
            switch (item.getItemId()) {
                case R.id.menu_action_delete: {
                    int selectedCount = mListViewAdapterAlpha.getSelectedCount();
                    if (DEBUG) {
                        new StringBuilder().append("[onActionItemClicked] menu_action_delete, ").append(selectedCount)
                                .append(" items selected.");
                    }
                    // With nothing selected the click is consumed, no dialog appears and the mode
                    // stays open.
                    if (selectedCount <= 0) {
                        break;
                    }
                    confirmDeleteFromWatchList(selectedCount, new Runnable() {
                        public void run() {
                            // All removals go into one store transaction, and endTransaction(true)
                            // closes it only after the loop has handled every selected row.
                            VMDbStore.getInstance().beginTransaction();
                            int selectedIds[] = mListViewAdapterAlpha.getSelectedIds();
                            VMContentItem content;
                            VMBroadcastElement bc;
                            final int broadcastCount = selectedIds.length;
                            for (int i = 0; i < broadcastCount; i++) {
                                // Each selected id is passed to getItem; a null result is skipped,
                                // so that row is neither removed nor tracked.
                                content = (VMContentItem) mListViewAdapterAlpha.getItem(selectedIds[i]);
                                if (content != null) {
                                    // The list holds programmes: every broadcast of the item
                                    // leaves the watchlist (no broadcast named).
                                    bc = null;
                                    if (DEBUG) {
                                        new StringBuilder().append("[confirmedDelete] Removing \"")
                                                .append(content.getDisplaySubtitle()).append("\"...");
                                    }
                                    // A null broadcast is passed deliberately, so the store
                                    // removes every alert of the programme rather than a single
                                    // broadcast.
                                    VMDbStore.getInstance().removeAlertsForItem(content, bc);

                                    // Reports each removed programme under a context path built
                                    // from its sanitized subtitle.
                                    VMAnalytics.getInstance().trackWatchlist(mContext, "/context/watchlist/" + VMAnalytics.sanitizeValue(content.getDisplaySubtitle()), false);
                                }
                            }
                            VMDbStore.getInstance().endTransaction(true);
                            ChangeEventsManager.getInstance().notifyWatchlistModified();
                            // The list is rebuilt from the store before the mode is finished, so
                            // onDestroyActionMode clears selection on the fresh adapter.
                            createListViewAdapter();
                            if (mActionMode != null) {
                                mActionMode.finish();
                            }
                        }
                    }, new Runnable() {
                        // Runs for the negative button; the mode ends without changing the store,
                        // and onDestroyActionMode then resets the selection.
                        public void run() {
                            // The user canceled the action.
                            if (mActionMode != null) {
                                mActionMode.finish();
                            }
                        }
                    });
                } break;
                default:
                    return false;
            }
            return true;
        }

        // The panel bar is faded out first, before the null checks; returning true lets the mode
        // start with the inflated menu, and false refuses it.
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // hide the bottom bar
            doHideBottomRow();

            if (DEBUG) {
                new StringBuilder().append("[onCreateActionMode(").append(mode.toString()).append(")]");
            }

            if(null==mode || null==menu) {
                return false;
            }

            MenuInflater menuInflater = mode.getMenuInflater();
            if(null!=menuInflater) {
                menuInflater.inflate(R.menu.activity_search, menu);
            }
            return true;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (DEBUG) {
                new StringBuilder().append("[onDestroyActionMode(").append(mode.toString()).append(")]");
            }
            // Window.setStatusBarColor exists only from API 21, so older devices keep their status
            // bar unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mActivity.getWindow().setStatusBarColor(0xffe8f1f8);
            }
            // Clearing mActionMode lets enterSelectionActionMode start a new mode later, because
            // it only starts one while this field is null.
            mActionMode = null;
            mIsSelecting = false;

            mListViewAdapterAlpha.clearSelection();
            // Returns the adapter to its normal state, reversing the setSelectable(false) and
            // setSelectionMode(true) calls made on entry.
            mListViewAdapterAlpha.setSelectable(true);
            mListViewAdapterAlpha.setSelectionMode(false);
            mIsInActionMode = false;

            // Both the data set and the visible rows are invalidated, so checkboxes drawn in
            // selection mode disappear at once.
            mListViewAdapterAlpha.notifyDataSetInvalidated();
            mListView.invalidateViews();

            doRestoreBottomRow();
        }

        // Returning false tells the system the menu was not changed, so it is kept as it was
        // inflated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            if (DEBUG) {
                new StringBuilder().append("[onPrepareActionMode(").append(mode.toString()).append(")]");
            }
            return false;
        }

    };

    // Redraws the alphabetical list after a reminder was set
    private final Runnable mUpdateListRunnable = new Runnable() {

        // Passed to GlanceDialogs.showAlertDialog as its callback, so the alphabetical rows are
        // redrawn with the new reminder state.
        @Override
        public void run() {
            mListViewAdapterAlpha.notifyDataSetInvalidated();
            mListView.invalidateViews();
        }
    };

    /*
        METHODS
     */

    private int mListType = LISTTYPE_ONTV;

    /**
     * Toggle the mutually-exclusive "To see" and "Op TV" filters
     *
     * @param listType which list type option - LISTTYPE_ONTV or LISTTYPE_ALPHABETICAL
     */
    public void doButtonAction(int listType) {
        if (DEBUG) {
            new StringBuilder().append("[doButtonAction(").append(listType).append(")]");
        }

        // The margin changes only when the type really changes, but the adapter is rebuilt on
        // every call, so tapping the current tab still reloads the list.
        if (listType != mListType) {
            mListType = listType;

            if (null != mListView) {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)mListView.getLayoutParams();
                // The on-TV list sits flush at the top for its floating day header; the
                // alphabetical list is pushed down by the panel bar margin.
                rlp.topMargin = (mListType == LISTTYPE_ONTV) ? 0 : getResources().getDimensionPixelSize(R.dimen.panelbar_margin);
            }
        }

        createListViewAdapter();
    }

    private void trackViewForIndex(int analyticsIndex) {
        // A repeated index reports nothing. For example, selecting tab 1 twice sends
        // "/watchlist/list" once, and a later resume calling this with 0 reports "/watchlist/tv".
        if (analyticsIndex != mLastAnalyticsIndex) {
            mLastAnalyticsIndex = analyticsIndex;
            final VMAnalytics vma = VMAnalytics.getInstance();
            vma.trackScreenView(mActivity, GA_PATHS[analyticsIndex]);
            vma.trackPath(GA_PATHS[analyticsIndex], null, null, null);
            if (analyticsIndex == 0) {
                AnalyticsTracker.getInstance().trackWatchlistLinear();
            } else {
                AnalyticsTracker.getInstance().trackWatchlistItems();
            }
        }
    }

    public void setupPanelBar() {
        // The selected tab index is used directly as the list type, so the label order below must
        // match LISTTYPE_ONTV = 0 and LISTTYPE_ALPHABETICAL = 1.
        mButtonDelegate = new VMToggleButtonGroup.ButtonSelectionListener() {
            @Override
            public void onButtonSelected(CheckableButton btn, int selectedIndex) {
                doButtonAction(selectedIndex);
                UsageStats.logAction((selectedIndex == 0) ? "watchlist_panel_linear" : "watchlist_panel_list");

                trackViewForIndex(selectedIndex);
            }
        };

        String labels[] = {getResources().getString(R.string.lbl_watchlist_onair),
                getResources().getString(R.string.lbl_watchlist_toseelist)};

        // The tab group is built and given its delegate only once; later calls reuse it and only
        // hand it to the panel bar again.
        if (null == mWatchListFilterView) {
            mWatchListFilterView = new VMTabLikeNavigationGroup(getActivity());
            mWatchListFilterView.setTabTextList(labels, true);

            mWatchListFilterView.setDelegate(mButtonDelegate);
        }

        setAsPanelBarsCenterView(mWatchListFilterView);
    }

    protected void openSearchDetail() {
        SearchDetailFragment searchDetailFragment = new SearchDetailFragment();
        // Opens the search screen as a custom detail, tagged with the watchlist context path.
        ChangeEventsManager.getInstance().openDetailWithDefaults(ChangeEventsManager.DetailType.CUSTOM, searchDetailFragment, getActivityUUID(), null, "/context/watchlist");
    }

    @Override
    protected HelpInfo getHelpInfoForEyeTap() {
        return new Help_WatchListPanel();
    }

    @Override
    protected HelpInfo getHelpInfoFirstShow() {
        return new Help_WatchListPanel();
    }

    /**
     * Builds the on-TV list: it expands each watchlist programme into one copy per broadcast that
     * has not yet ended, sorts the copies by start time and files them into sections by local day
     * counted from today. The whole load happens in the constructor.
     */
    private class WatchListAdapter extends DynamicListViewAdapter {

        protected String dayLabels[] = null;
        protected String dayKeys[] = null;
        /**
         * Null until loadWatchListData first runs; only that first run reads the store and builds
         * the filtered list.
         */
        protected VMDbStore.VMWatchList watchList = null;

        protected int dayCount;
        protected int firstDayOffset;
        protected int lastDayOffset;
        /**
         * Added to the section index when a day label is picked in bindItemDetails; it is 0 here,
         * so sections map straight onto labels.
         */
        protected int indexCorrection;

        public WatchListAdapter(Context ctx, int headerLayoutId, int firstRowLayoutId, boolean drawFooterDeltas) {
            super(ctx, 8, 24, null, null);

            setShowEmptySections(drawFooterDeltas);
            setAnimateChanges(false);
            setShowFooters(true);
            setShowHeaders(false);
            setHeadersSticky(false);
            setKeepHeaders(false);
            setDividersVisible(true);
            setShowEmptySections(false);
            dayCount = 8;
            // This first fill only gives dayLabels and dayKeys a size before any data exists; they
            // are refilled below once the section count is known.
            dayLabels = new String[dayCount + 1]; // Required by bindItemDetails below if there are no results...
            dayKeys = new String[dayCount + 1];
            TvGuideViewUtil.fillDayLabels(WatchListFragment.this.mResources, dayLabels, dayKeys, dayCount);
            setLoadingEnabled(true);
            indexCorrection = 0;
            // Days are stored from section 0, as init below reads them for a first day of today.
            setHeaderOffset(0);

            // Runs before init, filling sections through setItemsForSection; firstDayOffset and
            // lastDayOffset are set here and passed to init below.
            loadWatchListData();


            // The label arrays are sized again from the real section count. The minimum of 1 keeps
            // room for a today label when the watchlist is empty.
            dayCount = sections.size();
            if (dayCount==0) {
                dayCount = 1;
            }
            dayLabels = new String[dayCount + 1]; // Required by bindItemDetails below if there are no results...
            dayKeys = new String[dayCount + 1];
            TvGuideViewUtil.fillDayLabels(WatchListFragment.this.mResources, dayLabels, dayKeys, dayCount);

            // init of super
            this.init(firstDayOffset, lastDayOffset, getDayCount(),
                    dayKeys, dayLabels, true);

            setFirstSection(firstRowLayoutId);
            setHeaderLayout(headerLayoutId);

            // Each section spans one day: 86400 seconds.
            mRangeInSeconds = 24*60*60;
            setTimeOffset(6L);
        }

        @Override
        public void bindItemDetails(TextCalloutDrawer textCallout, DynamicListViewAdapter.DynamicListViewOffset rowOffset, long startTimeSeconds, VMContentItem item, boolean showSectionHeader) {
            if (null==textCallout) {
                return;
            }
            if (null==item) {
                return;
            }

            // idx picks the day label. When idx is past the end of dayLabels or points at a null
            // label, the continue jumps to the while test, which lowers idx. For example, with idx
            // 5 and three labels, 5, 4 and 3 are skipped and label 2 is used. If no label is found
            // down to 0, the callout is left unchanged.
            int idx = rowOffset.getSectionIndex() + indexCorrection;
            new StringBuilder().append("[updateTimeView] offset=").append(rowOffset.toString())
                    .append(", indexCorrection=").append(indexCorrection).append(", idx=").append(idx);

            String leftLabel = null;
            String rightLabel = null;

            do {
                // Sanity check
                if (idx >= dayLabels.length || dayLabels[idx] == null) {
                    continue;
                }

                if (showSectionHeader) {
                    leftLabel = dayLabels[idx];
                }
                VMBroadcastElement bc = item.getSelectedBroadcast();
                // The right text is the clock time of the broadcast this copy was made for; it is
                // null when the item has no selected broadcast.
                rightLabel = (bc != null) ? Util.formatClock(bc.getStart()) : null;

                // Return when we successfully assign the label...
                textCallout.setTexts(leftLabel, rightLabel);
                return;

            } while (--idx >= 0);
        }

        public void loadWatchListData() {
            totalRows = 0;
            showEmptySections = false;

            List<VMContentItem> orderedAndFilteredResults = new ArrayList<VMContentItem>();

            // Today's local day number; every section index below is a day difference from it.
            long today = dayNumber(System.currentTimeMillis() / 1000L);
            int size, sectionIndex;
            VMBroadcastElement bc;
            VMContentItem content;
            long dayNumberProgram;

            if (watchList == null) {
                watchList = VMDbStore.getInstance().getWatchList();

                firstDayOffset = 0;
                lastDayOffset = 0;
                size = watchList.size();
                long now = System.currentTimeMillis() / 1000L;

                VMDbStore.WatchListItem watchListItem;
                // The store keeps a row per broadcast, each with its whole programme: a programme is listed once.
                HashSet<String> programmeIds = new HashSet<String>();
                for (int i = 0; i < size; i++) {
                    watchListItem = watchList.get(i);
                    if(watchListItem == null) {
                        continue;
                    }
                    content = watchListItem.getContentItem();
                    // Set.add returns false for an id seen before, so a programme stored once per
                    // broadcast is expanded only once. Rows with no content are skipped as well.
                    if (null == content || !programmeIds.add(watchListItem.id)) {
                        continue;
                    }

                    // Filter based on broadcast cache...
                    if (null == content.broadcasts) {
                        continue;
                    }

                    for (int j = 0, jcount = content.broadcasts.length; j < jcount; j++) {
                        bc = content.broadcasts[j];
                        // A broadcast that ends at or before now is dropped, while one still on
                        // air is kept. For example, a programme with three broadcasts, one already
                        // ended, adds two copies.
                        if (bc == null || bc.getEnd() <= now) {
                            continue;
                        }
                        orderedAndFilteredResults.add(content.copyWithBroadcast(bc));
                    }
                }

                // Sort the contents by broadcast start
                Collections.sort(orderedAndFilteredResults, new Comparator<VMContentItem>() {
                    // The comparison uses the sign of the long difference instead of casting it to
                    // int, so a large gap cannot overflow into a wrong order.
                    public int compare(VMContentItem leftCopy, VMContentItem rightCopy) {
                        long startDiff = leftCopy.getSelectedBroadcastStart() - rightCopy.getSelectedBroadcastStart();
                        if (startDiff < 0) {
                            return -1;
                        }
                        return (startDiff > 0) ? 1 : 0;
                    }
                });

                if (orderedAndFilteredResults.size() > 0) {
                    // The last offset counts calendar days from today by dayNumber, so 0 means
                    // today, also across a year's end. The sections run from today, as the day
                    // labels do, also when none is left today (firstDayOffset stays 0). For
                    // example, with the first and last starts tomorrow and in three days, the
                    // offsets are 0 and 3, and dayCount and sectionCount become 4.
                    lastDayOffset = (int) Math.max(0, dayNumber(orderedAndFilteredResults.get(orderedAndFilteredResults.size() - 1).selectedBroadcast.getStart()) - today); //  "day" starts from 0

                    // Because of the max above, lastDayOffset is never below firstDayOffset (0).
                    // When every broadcast falls today, there is one section and dayCount is 0.
                    if (lastDayOffset > firstDayOffset) {
                        dayCount = sectionCount = lastDayOffset + 1;
                    } else if (lastDayOffset == firstDayOffset) {
                        sectionCount = 1;
                        dayCount = 0;
                    } else {
                        sectionCount = 0;
                        dayCount = 0;
                    }
                    // Makes sure the adapter has storage for sectionCount sections before
                    // setItemsForSection fills them.
                    ensureSection(sectionCount); // ensure capacity
                }
            }

            // Collects the items of the day being processed; it is handed to the adapter each time
            // the day changes.
            List<VMContentItem> row = new ArrayList<VMContentItem>();

            int lastSectionIndex = 0;
            size = orderedAndFilteredResults.size();
            new StringBuilder().append("[setData] dayNumberNow=").append(today);
            sectionIndex = 0;

            // Process the broadcasts for presentation; break them into sections
            for (int i = 0; i < size; i++) {
                content = orderedAndFilteredResults.get(i);
                bc = content.selectedBroadcast;
                dayNumberProgram = dayNumber(bc.getStart());
                // A broadcast on air since an earlier day is listed under today.
                sectionIndex = (int) Math.max(0, dayNumberProgram - today);
                new StringBuilder().append("[setData] ").append(bc.getStart()).append(", dayNumberProgram=")
                        .append(dayNumberProgram).append(", currentSection=").append(sectionIndex);

                // The list is sorted by start, so a new section index means the previous day is
                // complete and its row is stored under lastSectionIndex. For example, starts
                // today, today and tomorrow give section 0 two items and leave tomorrow's item for
                // the final flush.
                if (lastSectionIndex != sectionIndex) {
                    if (row.size() > 0) {
                        new StringBuilder().append("[setData] Calling setItemsForSection(").append(lastSectionIndex)
                                .append(")");
                        this.setItemsForSection(lastSectionIndex, row);
                        row = new ArrayList<VMContentItem>();
                        sectionCount++;
                    }
                    lastSectionIndex = sectionIndex;
                }
                row.add(content);
            }

            // Add the current row to the adapter as the last section's list of rows
            if (sectionIndex <= dayCount) {
                if (row.size() > 0) {
                    new StringBuilder().append("[setData] (LAST) calling setItemsForSection(").append(sectionIndex)
                            .append(")");
                    this.setItemsForSection(sectionIndex, row);
                }
            } else {
                new StringBuilder().append("[setData] The data is for ").append(sectionIndex)
                        .append(" days in the future -- ignoring.");
            }


            new StringBuilder().append("[setData] Adapter processed ").append(size).append(" results...");
        }

        public int getDayCount() {
            // A fixed 24 is passed to init, independent of the dayCount computed from the data.
            return 24;
        }

        /** The local calendar day of the time, counted from 1 January 1970, so it runs on across a year's end. */
        private long dayNumber(long seconds) {
            // The zone offset for that instant is added before dividing by the milliseconds in a
            // day, giving the local date rather than the UTC date. For example, in UTC+1 a start
            // at 23:30 UTC is 00:30 local, so it counts as the next day.
            return (seconds * 1000L + TimeZone.getDefault().getOffset(seconds * 1000L)) / 86400000L;
        }

        @Override
        public CollectableAdapter.ImageConfigProvider getHeaderStyle() {

            CollectableAdapter.ImageConfigProvider imageConfigProvider = new CollectableAdapter.ImageConfigProvider() {
                @Override
                public ImageSize provide() {

                    // Tablets use square 130 images and phones use wide 100 images for the section
                    // rows.
                    if (!!SessionManager.getInstance().isTablet()) {
                        return ImageSize.getSquare130();
                    } else {
                        return ImageSize.getWide100();
                    }
                }
            };

            return imageConfigProvider;
        }
    }

    /**
     * Builds the alphabetical list from the same store as the on-TV list. Each programme with
     * content appears once, including those whose broadcasts have all ended.
     */
    protected VMCollectableCollection getData() {

        final List<VMCollectableDetail> watchListItems = new ArrayList<VMCollectableDetail>();


        VMDbStore.VMWatchList watchList = VMDbStore.getInstance().getWatchList();

        VMContentItem content;

        int size = watchList.size();
        long now = System.currentTimeMillis() / 1000L;

        VMDbStore.WatchListItem watchListItem;
        HashSet<String> programmeIds = new HashSet<String>();
        // The alphabetical list includes every watchlist programme that has content, once, whether
        // or not its broadcasts have ended.
        for (int i = 0; i < size; i++) {
            watchListItem = watchList.get(i);
            content = watchListItem.getContentItem();
            // Duplicate ids are skipped as in loadWatchListData, so a programme stored once per
            // broadcast appears once here.
            if(null==content || !programmeIds.add(watchListItem.id)) {
                continue;
            }
            watchListItems.add(content);
         }


        // Sort the items from A to Z
        Collections.sort(watchListItems, new Comparator<VMCollectableDetail>() {
            @Override
            public int compare(VMCollectableDetail lhs, VMCollectableDetail rhs) {
                // String.compareTo orders by UTF-16 code units, so titles are sorted
                // case-sensitively: for example, "Zorro" comes before "apple".
                return lhs.title.compareTo(rhs.title);
            }
        });

        // Wrap the alphabetical data in a collection
        return VMCollectableCollection.fromList(watchListItems);
    }

    /**
    * MAIN APP LIFECYCLE  (onCreateView and onDestroyView)
    */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mAppState = SessionManager.getInstance();

        // Fragment setup happens on every call, but the views below are built only when mInnerView
        // is still null, so a recreated view reuses the existing hierarchy.
        this.initialiseFragment();

        if(null==mInnerView) {
            mInnerView = inflater.inflate(R.layout.fragment_watchlist_revised, container, false);
            initialiseSwooshInView(mInnerView);

            // Find the inner "empty" view (TextView in middle, "no results" message)
            mEmpty = mInnerView.findViewById(android.R.id.empty);
            if(null!=mEmpty) {
                mEmpty.setVisibility(View.GONE);
            }

            // Get hold of the section header view
            mHeader = (VMListHeaderTextView)mInnerView.findViewById(R.id.id_list_header_text_view);

            mListView = (DynamicLoadingListView)mInnerView.findViewById(R.id.id_listview);
            mListView.setCustomScrollBarEnabled(false);

            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)mListView.getLayoutParams();
            // The starting margin follows the current list type, using the same rule as
            // doButtonAction.
            rlp.topMargin = (mListType == LISTTYPE_ONTV) ? 0 : getResources().getDimensionPixelSize(R.dimen.panelbar_margin);

            mPanelHeader = (VMPanelBar)mInnerView.findViewById(R.id.id_panel_bar);
            if (null != mPanelHeader) {
                // Raises the panel bar so it draws a shadow over the list.
                Util.ViewHelper.setElevationCompat(mPanelHeader, 10.0f);
                mPanelHeader.setHelpInfoForEyeTap(getHelpInfoForEyeTap());
            }

            // Set up buttons in TOP right corner
            // Edit Button
            mEditButton = new Button(new ContextThemeWrapper(getActivity(), R.style.WatchListEditButtonStyle) , null, R.style.WatchListEditButtonStyle);
            // The id must be set before the search button's RIGHT_OF rule below, because that rule
            // refers to it.
            mEditButton.setId(R.id.id_watchlist_edit);
            mEditButton.setText(R.string.edit);
            mEditButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    enterSelectionActionMode();
                }
            });
            RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp2.addRule(RelativeLayout.CENTER_VERTICAL);       // align center_vertical
            mEditButton.setLayoutParams(rlp2);
            mEditButton.setVisibility(View.INVISIBLE);

            //add search button
            ImageView searchButton = new ImageView(mContext);

            searchButton.setClickable(true);
            searchButton.setImageResource(R.drawable.padded_search);
            searchButton.setColorFilter(0xffcc0000, PorterDuff.Mode.MULTIPLY);
            searchButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                        openSearchDetail();
                }
            });

            //search_layout
            RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            searchButton.setPadding(Util.dpToPx(mContext, 10.0f),0, Util.dpToPx(mContext, 10.0f),0);
            rlp3.addRule(RelativeLayout.CENTER_VERTICAL);       // align center_vertical
            rlp3.setMargins(Util.dpToPx(mContext, 10.0f),0,0,0); // Set a nice left margin
            rlp3.addRule(RelativeLayout.RIGHT_OF, mEditButton.getId());

            searchButton.setLayoutParams(rlp3);

            // The check keeps the two buttons from being added again to the panel bar's top-right
            // area; the search button is added first.
            if(!mPanelHeader.containsView(mEditButton, VMPanelBar.VMPanelBarLocations.TOP_RIGHT)) {
                mPanelHeader.addViewToLocation(searchButton, VMPanelBar.VMPanelBarLocations.TOP_RIGHT);
                mPanelHeader.addViewToLocation(mEditButton, VMPanelBar.VMPanelBarLocations.TOP_RIGHT);
            }

            // This call is used to create the segmented control(s)
            setupPanelBar();

            // Allows multi-select through the list view, while the alphabetical adapter also
            // tracks its own selection.
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

            // Event-handling
            mListView.setOnScrollListener(this);
        }

        return mInnerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view can only have one parent, so the cached mInnerView is detached from its old
        // container here and can be returned again by the next onCreateView.
        if (mInnerView != null) {
            ViewGroup parent = (ViewGroup) mInnerView.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        VertigoUI.getInstance().setSelectedTag("/context/watchlist");

        checkDelayedHelpScreen("watchList");
        checkOnResume();
    }

    /**
     * Reloads only while the reload flag is set. If a refresh thread starts, the list is built
     * later in onWatchListUpdateCompleted instead of here. The on-TV analytics index is reported
     * on every call.
     */
    protected void checkOnResume() {
        if (mMustReloadOnResume) {
            if (!checkForWatchListDataRefresh()) {
                updateListViewAdapter();
            }
            mMustReloadOnResume = false;
        }
        trackViewForIndex(0);
    }

    private boolean checkForWatchListDataRefresh() {
        // Per the comment below, loadIds reports whether there are watchlist items to refresh;
        // only then is the thread started and true returned.
        WatchListUpdateThread loadWatchListThread = new WatchListUpdateThread(this);
        // If we have watchlist items to refresh, start the thread and return (when thread
        //  completes, list will update and result will be posted to onWatchListUpdateCompleted
        if(loadWatchListThread.loadIds()) {
            loadWatchListThread.start();
            return true;
        }
        return false;
    }

    @Override
    public void onWatchListUpdateCompleted() {
        updateListViewAdapter();
    }

    private void updateListViewAdapter() {
        createListViewAdapter();
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        // Checking mContext keeps the reload away from a fragment that has no context yet.
        if (this.mContext != null) {
            checkOnResume();
        }
    }

    @Override
    public void onFragmentPaused() {
        // An open delete mode is ended before pausing, and its selection is cleared so it does not
        // remain for the next visit.
        if (mActionMode != null) {
            mActionMode.finish();
            if (null != mListViewAdapterAlpha) {
                mListViewAdapterAlpha.clearSelection();
                mListViewAdapterAlpha.notifyDataSetInvalidated();
            }
        }
        super.onFragmentPaused();
    }

    @Override
    public void onDetach() {
        unregisterChangeEventListeners();
        super.onDetach();
    }

    /**
     * Called from onAttach and undone by unregisterChangeEventListeners in onDetach, so events
     * arrive only between the two.
     */
    private void registerChangeEventListeners() {
        ChangeEventsManager.getInstance().addChangeListener(this);
    }

    private void unregisterChangeEventListeners() {
        ChangeEventsManager.getInstance().removeChangeListener(this);
    }

    @Override
    protected String getStatisticsCodeForFragment() {
        return "watchlist_panel";
    }

    @Override
    public void onListItemAlertClicked(nl.melveza.android.adapter.CollectableAdapter adapter, View view, int position) {
        // In the on-TV list each item is a copy carrying one broadcast, so the reminder toggle
        // acts on that single broadcast.
        VMContentItem content = (VMContentItem) adapter.getItem(position);

        if (null == content) {
            return;
        }

        VMBroadcastElement bc = content.selectedBroadcast;

        if (null == bc) {
            return;
        }

        if (bc != null) {
            if (DEBUG) {
                new StringBuilder().append("[onListItemAlertClicked] broadcast=").append(bc.toString());
            }

            // If the broadcast's identifier is already a favourite, the reminder is switched off
            // at once with a toast. Otherwise a dialog lets the user set one, and
            // mUpdateListRunnable redraws the list afterwards.
            if (ProfileManager.getInstance().isFavoriteId(bc.key.identifier)) {
                ProfileManager.getInstance().setAlertState(bc, false, -1);
                Toast.makeText(mContext, getResources().getString(R.string.msg_reminderoff), Toast.LENGTH_SHORT).show();
                mListViewAdapter.notifyDataSetChanged();
            } else {
                GlanceDialogs.showAlertDialog(mContext, bc, mUpdateListRunnable);
            }
        }
    }

    @Override
    public void onChangeEvent(Object sender, ChangeEventsManager.EventType event) {

        // Captured so the Runnable below can set the reload flag on this fragment.
        final WatchListFragment thisFragment = this;
        switch (event) {

            // Whether the change comes from the user interface or some other module (e.g. sync/refresh)...
            case LOCAL_WATCHLIST_MODIFIED_BY_USER:
            case LOCAL_WATCHLIST_MODIFIED: {
                if (DEBUG) {
                    new StringBuilder().append("[handleChangeEvent] The Watchlist has been modified via ")
                            .append(event).append("; update list.");
                }

                if (null != mActivity) {
                    // Invalidate the adapter and notify the list view it's time to reload
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            createListViewAdapter();
                            thisFragment.mMustReloadOnResume = true;
                        }
                    });
                } else {
                    // With no activity there is nothing to post to, so the change is only logged
                    // and the reload flag stays as it was.
                    CrashlyticsLogger.logWarning(TAG, "[onChangeEvent] mActivity is null!");
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        registerChangeEventListeners();
    }

    /**
     * Called when we make total changes to the listview - new category, new size, etc.
     */
    private void createListViewAdapter() {

        DynamicListViewAdapter adapter;

        // Both adapters are recreated on every call and each reads the store again, so the list
        // always reflects the current watchlist.
        adapter = new WatchListAdapter(getActivity(), R.layout.grid_header_section, (!SessionManager.getInstance().isTablet()) ? R.layout.grid_overview_section_phone : R.layout.grid_overview_section, true);
        mListViewAdapter = adapter;


        mListViewAdapter.setItemAlertListener(this);

        // The alphabetical list shows no section headers and uses the square checkbox row layout.
        mListViewAdapterAlpha = new CollectableAdapter(getData(), mContext, false) {
            protected boolean hasSectionHeaders() {
                return false;
            }

        @Override
            protected int getLayoutId() {
                return R.layout.watchlist_cab_list_item_square;
            }
        };

        mListViewAdapterAlpha.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (DEBUG) {
                    new StringBuilder().append("[onItemClick] view=").append(view.toString()).append(", position=")
                            .append(position);
                }

                // The checkbox is set directly from the toggle result, so the tapped row updates
                // without a rebind, and the action-mode title shows the new count.
                boolean selected = mListViewAdapterAlpha.toggleSelection(position);

                CheckBox cb = (CheckBox) view.findViewById(R.id.checked_item);
                if (cb != null) {
                    cb.setChecked(selected);
                }
                updateActionBarSelection();
            }
        });

        mListViewAdapterAlpha.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                new StringBuilder().append("[onItemLongClick] view=").append(view.toString()).append(", position=")
                        .append(position);

                CheckBox cb = null;
                boolean selected = true;

                // The first long press starts selecting with only the pressed row, which opens the
                // action mode. Later long presses toggle rows like a tap.
                if (!mIsSelecting) {
                    mIsSelecting = true;
                    mListViewAdapterAlpha.clearSelection();
                    mListViewAdapterAlpha.select(position);
                    view.setSelected(true);
                    enterSelectionActionMode();


                } else {
                    selected = mListViewAdapterAlpha.toggleSelection(position);
                    updateActionBarSelection();
                }

                cb = (CheckBox) view.findViewById(R.id.checked_item);
                if (cb != null) {
                    cb.setChecked(selected);
                }
                return true;
            }
        });

        // Set up the list view for watchlist, according to the configured List Mode (On TV or
        //  Alphabetical)

        BaseAdapter adapterToUse; // The adapter governing the ListView data, as this logic alters listview settings to match type
        if(mListType == LISTTYPE_ONTV) {
            adapterToUse = mListViewAdapter;
            if(null != mListView) {
                mListView.setDrawHeader(true);  // The TV view mode has section headers
            }
            if(null != mEditButton) {
                mEditButton.setVisibility(View.GONE);
            }
        } else {
            adapterToUse = mListViewAdapterAlpha;
            // The new alphabetical adapter starts with no selection, so an open delete mode is
            // finished instead of being left pointing at the old selection.
            if(mIsInActionMode) {
                if(null!=mActionMode) {
                    mActionMode.finish();
                }
            }
            if(null!=mListView) {
                mListView.setDrawHeader(false);  // The alphabetical list has no section headers
            }
            if(null!=mEditButton) {
                mEditButton.setVisibility(View.VISIBLE);
            }
            mHeader.setVisibility(View.GONE);
        }

        // Checked after the adapter is chosen; an empty watchlist shows the empty view and hides
        // the list.
        final boolean hasData = adapterToUse.getCount() > 0;

        // Toggle visibility depending on 'there are results' state
        if (null != mEmpty) {
            mEmpty.setVisibility(hasData ? View.GONE : View.VISIBLE);
        }
        if (null != mListView) {
            mListView.setVisibility(hasData ? View.VISIBLE : View.GONE);
        }

        // If we must display the section header...
        if(mListType == LISTTYPE_ONTV) {
            // Note! Show header positioner if and only if we have data...
            mHeader.setVisibility(hasData ? View.VISIBLE : View.GONE);
        }

        // Assign the listview adapter for whichever list type is set
        if (hasData) {
            if(mListView != null) {
                moveSwooshToListView(mListView);
                mListView.setAdapter(adapterToUse);
                // Returning here keeps the Edit button visibility chosen above; the line below
                // runs only when there is no data or no list view.
                return;
            }
        }

        // Hide the Edit Button in its current location
        mEditButton.setVisibility(View.GONE);
    }


    /**
     * Hide bottom row if in selection mode.
     */
    private void doHideBottomRow() {
        // Fades the panel bar out over 250 ms while selecting and records the hide for the later
        // restore.
        mPanelHeader.fadeOut(250L);
        mDidHideBottomRow = true;
    }

    private void doRestoreBottomRow() {
        if (mDidHideBottomRow) {
            // Fades the panel bar back in over 125 ms.
            mPanelHeader.fadeIn(125L);
        }
    }

    protected void confirmDeleteFromWatchList(int count, final Runnable onConfirm, final Runnable onCancel) {
        String title = mResources.getString(R.string.lbl_watchlist_delete);
        String message = mResources.getString(R.string.lbl_watchlist_delete_confirm,
                mResources.getQuantityString(R.plurals.items_watchlist, count, count));
        AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        // One listener serves both buttons. Only the positive button runs onConfirm; the negative
        // button runs onCancel when one was given.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    onConfirm.run();
                } else if (onCancel != null) {
                    onCancel.run();
                }
            }
        };
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, mResources.getText(R.string.btn_delete), listener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mResources.getText(R.string.btn_cancel), listener);
        // The dialog is shown only when the activity exists and is not finishing. If it is not
        // shown, neither callback runs and an open action mode stays open.
        if (mActivity != null && !mActivity.isFinishing()) {
            dialog.show();
        }
    }

    public static void confirmDeleteFromWatchList(Context c, final Runnable onConfirm) {

        GlanceDialogs.showConfirmRemoveWatchList(c, new StepBase.StringMatcher() {
            @Override
            public boolean matches(String s, String later) {
                // onConfirm runs only when the matcher receives "ok"; the matcher always returns
                // false.
                if (s.equals("ok") && onConfirm != null) {
                    onConfirm.run();
                }
                return false;
            }
        });


    }

    /**
     * Describes the watchlist entry for navigation: free access, this fragment as target, the
     * on-TV icon and fixed analytics strings.
     */
    public static class WatchListPanelDescriptor extends NavigationItemSet {
        public WatchListPanelDescriptor(Context context, Bundle extras) {
            super(context, extras);
        }

        @Override
        public VMAccessLevel getAccessLevel() {
            return VMAccessLevel.getFree();
        }

        @Override
        public Class<?> getTargetClass() {
            return WatchListFragment.class;
        }

        @Override
        public int getIconResource() {
            return R.drawable.drawable_icon_nav_watchlist_ontv;
        }

        @Override
        public String getSubtitle2() {
            return "watchlist";
        }

        @Override
        public String getDescription() {
            return "/panel/watchlist";
        }

        @Override
        public String getLabel() {
            // A fixed literal rather than a string resource.
            return "Kijklijst";
        }
    }

    private void enterSelectionActionMode() {
        // Only one mode is started at a time. startActionMode calls onCreateActionMode, which
        // fades out the panel bar, and the title then shows the current count.
        if (mActionMode == null) {
            mActionMode = getActivity().startActionMode(mActionModeCallback);
            mListViewAdapterAlpha.setSelectable(false);
            mListViewAdapterAlpha.setSelectionMode(true);
            mIsInActionMode = true;
            putListInActionMode();
            updateActionBarSelection();
        }
    }

    private void updateActionBarSelection() {
        if (mActionMode != null) {
            int selectedCount = mListViewAdapterAlpha.getSelectedCount();
            // Plural resource with the count passed twice, once to choose the quantity and once as
            // the format argument; for example, 3 gives the "other" form with 3 filled in.
            mActionMode.setTitle(getResources().getQuantityString(R.plurals.items_selected, selectedCount, selectedCount));
        }
    }

    @Override
    public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Continue only if 'mHeader' is not null
        if(null != mHeader) {
            if(null != mListView && null != mListViewAdapter) {
                // Only the on-TV list has day headers, so the floating header is updated only in
                // that mode.
                if(mListType == LISTTYPE_ONTV) {    // Go ahead and set up calculations if we are in tab(ish) mode
                    mListView.updateFloatingHeader(firstVisibleItem, mListView, mListViewAdapter, mHeader, 0, 0);
                }
            }
        }

    }

    protected void putListInActionMode() {
        // Repeats the adapter flags set in enterSelectionActionMode, putting the alphabetical rows
        // into checkbox selection mode.
        mListViewAdapterAlpha.setSelectable(false);
        mListViewAdapterAlpha.setSelectionMode(true);
    }

    @Override
    public boolean getControlBarBackEnabled() {
        return false;
    }

    @Override
    public String getAnalyticsScreenViewPath() {
        // Returns null; screen views for this panel are sent by trackViewForIndex with the
        // GA_PATHS entries.
        return null;
    }

    @Override
    public String getAnalyticsContext() {
        return "watchlist";
    }

}

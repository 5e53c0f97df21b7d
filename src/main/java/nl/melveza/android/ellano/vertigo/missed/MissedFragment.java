/*
 * Shows catch-up broadcasts from today back to the day before yesterday as a sectioned list,
 * loaded in six-hour windows one after another. On a fresh resume it computes the current part of
 * the day and the window range, and requestRange posts a schedule request for the newest window
 * through MissedDelayedRequest. Each response, or error treated as an empty response, is grouped
 * into a section by MissedListAdapter and then triggers the next, older window until the index
 * passes mLoadSectionEnd. The first response builds the adapter and attaches it to the list, and
 * later responses only refresh it. A banner placement is looked up 350 ms after resume and kept in
 * fields that the adapter reads when it is created, or is applied directly if the adapter already
 * exists.
 */
package nl.melveza.android.ellano.vertigo.missed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import app.config.AppConfig;
import app.ads.DebugFlags;
import app.content.PlacementElement;
import app.content.PlacementElement.BannerValue;
import app.core.CrashlyticsLogger;
import app.endpoints.EndpointConfig;
import app.ui.broadcast.BroadcastCardView;
import ellano.ui.helpers.TvGuideViewUtil;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.mirofen.ellano.R;
import nl.melveza.android.adapter.DynamicListViewAdapter;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.base.VMFragment;
import nl.melveza.android.gui.DynamicLoadingListView;
import nl.melveza.android.gui.VMBannerView;
import nl.melveza.android.gui.VMPanelBar;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.ellano.SessionManager;
import nl.melveza.android.ellano.network.TaggedJsonRequest;
import nl.melveza.android.ellano.vertigo.NavigationItemSet;
import nl.melveza.android.views.panelbar.VMSearchView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @brief User interface for the catch up information panel
 *
 */
public class MissedFragment extends VMFragment implements VMAnalytics.ScreenViewPathProvider {

    /**
     * Log tag passed to CrashlyticsLogger when a window request fails.
     */
    protected final static String TAG = "MissedFragment";


    /**
     * Analytics screen path for this panel; getAnalyticsContext below reports the same name
     * without the leading slash.
     */
    @Override
    public String getAnalyticsScreenViewPath() {
        return "/gemist";
    }
    @Override
    public String getAnalyticsContext() {
        return "gemist";
    }

    /**
     * The control bar shows no back action for this panel.
     */
    @Override
    public boolean getControlBarBackEnabled() {
        return false;
    }

    /**
     * Set once in onCreateView together with the reused inner view; onScroll and
     * notifyDataSetUpdated skip their work while it is null.
     */
    protected DynamicLoadingListView mListView = null;


    /**
     * @brief Adapter used to render the information
     *
     */
    protected MissedListAdapter mListViewAdapter;
    /**
     * @brief Delegate configured for search
     *
     */
    protected VMSearchView.SearchDelegate mSearchDelegate;
    /**
     * @brief Search view (UI)
     *
     */
    protected VMSearchView mSearch;

    /**
     * The header with the channel/broadcast information
     */
    protected BroadcastCardView mHeader = null;
    /**
     * Section labels per relative day in the order night, morning, afternoon, evening; the adapter
     * walks each array from the highest index down, so the latest part of each day comes first.
     */
    protected final String[] mSectionEergisteren = new String[]         {"Eergisternacht", "Eergisterochtend", "Eergistermiddag", "Eergisteravond"};
    protected final String[] mSectionGisteren = new String[]            {"Gisternacht", "Gisterochtend", "Gistermiddag", "Gisteravond"};
    protected final String[] mSectionToday = new String[]               {"Vannacht", "Vanochtend", "Vanmiddag", "Vanavond"};

    /**
     * Window indexes count down from 0, the window starting at mStartOfToday, to mLoadSectionEnd,
     * which onResume sets to -(8 + mPartOfToday); mLoadSectionIndex is the window being loaded,
     * and its absolute value is used as section index and request tag.
     */
    protected int mLoadSectionStart = 0;
    protected int mLoadSectionEnd = 0;
    protected int mLoadSectionIndex = 0;
    /**
     * Stays -1 until onResume sets it from Util.getTimeOfDay; the adapter puts mPartOfToday + 1
     * sections for today ahead of the four each for yesterday and the day before.
     */
    protected int mPartOfToday = -1;
    /**
     * Width of one window: 24/4 is 6 in integer arithmetic, so 6 * 3600 = 21600 seconds, and
     * window n covers mStartOfToday + n*21600 up to but not including mStartOfToday + (n+1)*21600.
     */
    protected int mRangeInSeconds = (24)/4*3600;
    /**
     * Reference start for window 0, taken from Util.getNextDayPartStart on each fresh resume;
     * older windows are reached with negative multiples of mRangeInSeconds.
     */
    protected long mStartOfToday = 0;
    /**
     * Full and short labels built by the adapter constructor, both sized totalSections + 1; short
     * labels are set only at the first section of each day and in the last slot.
     */
    protected String[] mSectionNames = null;
    protected String[] mSectionShort = null;

    /////////////////////////////////////
    // banner
    private PlacementElement placementElement;
    /**
     * Derived from placementElement.getBannerValue(), so it is null whenever no placement is
     * known; setBannerPlacement treats either field being null as a request to remove the banner.
     */
    private BannerValue bannerConfig;
    /////////////////////////////////////

    private boolean mDidPause = false;
    /**
     * Section count for the adapter: mPartOfToday + 1 for today plus 4 each for yesterday and the
     * day before, which equals the number of windows from 0 down to mLoadSectionEnd. Example:
     * mPartOfToday 2 gives 11 sections and windows 0 to -10.
     */
    private int totalSections, totalSectionsBefore;

    /**
     * Returns the part of the day for the given timestamp
     */
    private int getPartOfDay(long timestamp){
        // Hours 0-5 map to 3, 6-11 to 0, 12-17 to 1 and 18-23 to 2; an hour outside 0-23 keeps the
        // -1 default. Example: 14 is not below 6 or 12 but is below 18, so the result is 1.
        int hours = Util.getHourOfDay(timestamp);

        int timeOfDay = -1;
        if(hours < 6){
            timeOfDay = 3;
        } else if(hours < 12){//Morning
            timeOfDay = 0;
        } else  if(hours < 18){//Afternoon
            timeOfDay = 1;
        } else  if(hours >= 18 && hours <= 23){//Evening
            timeOfDay = 2;
        }

        return timeOfDay;
    }

    /**
     * Adapter for the catch-up items
     *
     */
    private class MissedListAdapter extends DynamicListViewAdapter{
        /** The section the grouping of a whole response starts after. */
        protected int currentSectionIndex = 0;

        /**
         * Builds the label tables from fragment state, so onResume must have set mPartOfToday and
         * totalSections before the first response creates it. Example with mPartOfToday 2: names
         * 0-2 take today's entries 2, 1 and 0; names 3-6 take yesterday's entries 3 down to 0;
         * names 7-10 take the day before's. Short labels get today's day name at 0, yesterday's at
         * 3, the day before's at 7 and the section_older string at 11.
         */
        public MissedListAdapter(Context context, int headerLayout, int messageLayout) {
            super(context);
            setShowEmptySections(false);
            boolean doShort = true;
            //Show footers
            setShowFooters(true);
            setShowHeaders(false);

            mSectionNames = new String[totalSections + 1];
            mSectionShort = new String[totalSections + 1];

            int sectionIndex = 0;
            // Today's sections run from the current part of the day down to index 0 of
            // mSectionToday; the short label for slot 0 is written on the first pass only, and
            // with mPartOfToday -1 nothing is added for today.
            for(int today = mPartOfToday; today >= 0; today--, sectionIndex++){
                if(mSectionShort[0] == null){
                    mSectionShort[0] = Util.getDayName(new Date(System.currentTimeMillis()), false).toUpperCase(AppConfig.LOCALE_US);
                }
                mSectionNames[sectionIndex] = mSectionToday[today].toUpperCase(AppConfig.LOCALE_US);
            }

            // Yesterday and the day before are filled in one pass: each yesterday slot has its
            // matching day-before slot four positions later, and doShort limits the day-name
            // labels to the first slot of each day.
            for(int i = 3; i >= 0; i--){
                mSectionNames[sectionIndex] = mSectionGisteren[i].toUpperCase(AppConfig.LOCALE_US);
                int eergisterenIndex = sectionIndex + 4;
                mSectionNames[eergisterenIndex] = mSectionEergisteren[i].toUpperCase(AppConfig.LOCALE_US);

                if(doShort){
                    // Day names come from the current clock minus whole 24-hour steps, not from
                    // mStartOfToday.
                    mSectionShort[sectionIndex] = Util.getDayName(new Date(System.currentTimeMillis()-3600*24*1000),false).toUpperCase(AppConfig.LOCALE_US);
                    mSectionShort[eergisterenIndex] = Util.getDayName(new Date(System.currentTimeMillis()-3600*24*2*1000),false).toUpperCase(AppConfig.LOCALE_US);
                    doShort = false;
                }
                sectionIndex++;
            }
            // After both loops sectionIndex is mPartOfToday + 5, so +4 lands on totalSections, the
            // extra last slot; its full name stays null.
            mSectionShort[sectionIndex+4] = mResources.getString(R.string.section_older);

            totalRows = 0;

            // Hands the window range, end first, and the label tables built above to the parent
            // adapter.
            init(mLoadSectionEnd, mLoadSectionStart, 2 * 3, mSectionShort, mSectionNames, false);
            headerOffset = 0;
            setFirstSection(messageLayout);
            setHeaderLayout(headerLayout);
            setTimeOffset(2 * 3);
        }

        /**
         * Adds the banner to the list, or removes it when no placement or config is given
         */
        public void setBannerPlacement(PlacementElement element, BannerValue config, int rowPosition){
            // Showing a banner needs both values non-null. A single VMBannerView is reused from
            // the banners list, so repeated calls reconfigure that view instead of adding another
            // one. The element and config are also written to the fragment fields, keeping them in
            // step with what the adapter shows.
            if(config != null && element != null){
                VMBannerView banner;
                if(banners.isEmpty()){
                    banner = new VMBannerView(getActivity());
                    banner.setAdTextVisible(true);
                    banners.add(banner);
                }
                else{
                    banner = banners.get(0);
                }
                placementElement = element;
                bannerConfig = config;

                banner.setZone("timelist-missed");
                int topSpacing = mResources.getDimensionPixelSize(R.dimen.default_list_item_margin);
                banner.setBannerMargin(0,topSpacing,0,topSpacing);
                banner.setIsPanel(true);
                banner.setCenterBanner(true);
                banner.setBannerConfig(element, config);

                // onResponse passes row 3 when it creates the adapter, and loadBannerIfPresent
                // passes row 2.
                addBanner(rowPosition, null, true);
            }
            else{
                // Removal path: clears the fragment fields, releases every banner's ad and zeroes
                // the extra row count; the list is refreshed only when banner positions had been
                // recorded.
                placementElement = null;
                bannerConfig = null;
                if(!banners.isEmpty()){
                    for(VMBannerView banner : banners){
                        banner.releaseAd();
                    }
                }
                extraRows = 0;
                if(!bannerPositions.isEmpty()){
                    bannerPositions.clear();
                    notifyDataSetUpdated();
                }
            }
        }

        @Override
        public int getCount(){
            // The parent's count already holds the banner rows (extraRows).
            return super.getCount();
        }


        /**
         * Groups one response into sections. In range mode, as onResponse calls it,
         * dayOffsetRequested must be non-null because it is unboxed for the window bounds, and
         * every kept item goes to section abs(dayOffsetRequested). Otherwise items are grouped by
         * TvGuideViewUtil.getDayOffset of their start, and a non-null dayOffsetRequested keeps
         * only that day. Items collect in tempList, which is handed to setItemsForSection whenever
         * the day offset rises and once more after the loop.
         */
        public void setContentFromJson(final JSONArray array, final boolean toggleFirstAiringToZero, final Integer dayOffsetRequested, final boolean rangeRequested){
            final boolean DEBUG = AppConfig.IS_BETA;
            if(DEBUG) new StringBuilder().append("[setData] dayOffsetRequested=")
                    .append(dayOffsetRequested);

            // Current time in seconds, used by the ended and airing-now checks below.
            long currentTime = (new Date()).getTime()/1000;
            List<VMContentItem> tempList = new ArrayList<>();
            // With the default currentSectionIndex of 0 this starts at -1; in grouping mode
            // without a requested day it is replaced when element 0 is reached.
            int dayOffset = currentSectionIndex-1;

            long st = 0;
            long et = 0;
            if(rangeRequested){
               // Example: dayOffsetRequested -2 with the 21600-second range gives st =
               // mStartOfToday - 43200 and et = mStartOfToday - 21600, the same bounds
               // requestRange used for that window.
               st = mStartOfToday+ dayOffsetRequested *mRangeInSeconds;
               et = st+mRangeInSeconds;
                if(DEBUG){
                    new StringBuilder().append("[setData] dayOffsetRequested=")
                            .append(dayOffsetRequested)
                            .append(", RANGE=")
                            .append(Util.formatDisplayDate(st, true, true, true))
                            .append(" to ")
                            .append(Util.formatDisplayDate(et, true, true, true));
                }
            }

            final long startTime = st;
            final long endTime = et;

            JSONArray elementsArray = array;
            JSONObject tempContent = array.optJSONObject(0);
            // When the first object carries a non-null "bcs" array, that inner array is processed
            // instead of the top-level array.
            final JSONArray bcsArray = (tempContent != null && !tempContent.isNull("bcs")) ? tempContent.optJSONArray("bcs") : null;

            if(bcsArray != null){
                elementsArray = bcsArray;
            }

            if(DEBUG){
                new StringBuilder().append("[setData] Processing ").append(elementsArray.length()).append(" items...");
            }

            int startIndex = 0;
            int endIndex = 0;
            int increment = 0;
            // ascending comes from the parent adapter and decides whether elements are walked from
            // first to last or from last to first.
            if(ascending){
                endIndex = elementsArray.length();
                increment = 1;
                startIndex = 0;
            }
            else{
                endIndex = -1;
                increment = -1;
                startIndex = elementsArray.length()-1;
            }
            final boolean filterOption = rangeRequested;
            boolean firstItemPresent = true;
            for(int i = startIndex; ascending ? i < endIndex : i > endIndex; i += increment){
                tempContent = elementsArray.optJSONObject(i);
                if(tempContent != null){
                    VMContentItem content = VMContentItem.createFromJson(tempContent);
                    if(content != null){
                        // Elements without a "broadcasts" array are skipped; only the first
                        // broadcast is read, and it becomes the item's selected broadcast.
                        JSONArray contentArray = tempContent.optJSONArray("broadcasts");
                        if(contentArray != null){
                            VMBroadcastElement channelElement = new VMBroadcastElement(contentArray.optJSONObject(0), content);
                            content.selectedBroadcast = channelElement;

                            // In range mode, only finished broadcasts that start at or after the
                            // window start and before the window end are kept.
                            if(filterOption){
                                //Skip items that have not ended yet
                                if(!channelElement.hasEnded(currentTime)){
                                    if(AppConfig.IS_BETA){
                                        new StringBuilder().append("[setData] This program is currently airing; ignore:")
                                                .append(channelElement.toString());
                                    }
                                    continue;
                                }
                                else if(((channelElement.getStart() < startTime || channelElement.getStart() >= endTime))){
                                    if(AppConfig.IS_BETA){
                                        new StringBuilder().append("[setData] This broadcast does not fall in the requested period:")
                                                .append(channelElement.toString());
                                    }
                                    continue;
                                }
                            }

                            // Leading items are dropped until one is airing at currentTime; after
                            // that first match the check switches off and every later item passes.
                            // onResponse passes false, so window loads never use this.
                            if(toggleFirstAiringToZero && firstItemPresent){
                                //Skip items that are not airing now
                                if(!channelElement.isAiringAt(currentTime)){
                                    continue;
                                }
                                else{
                                    firstItemPresent = false;
                                }
                            }

                            // In range mode offset stays -1 and no grouping happens; the single
                            // group is stored after the loop.
                            int offset = -1;
                            //Present grouped values by date
                            if(!filterOption){
                                // Element 0 seeds dayOffset with its own offset, so it is not
                                // compared against the initial -1.
                                if(dayOffsetRequested == null){
                                    if(i == 0){
                                        offset = TvGuideViewUtil.getDayOffset(channelElement.period.start);
                                        dayOffset = offset;
                                    }
                                    else{
                                        offset = TvGuideViewUtil.getDayOffset(channelElement.period.start);
                                    }
                                }
                                else{
                                    // Items from other days are skipped, so dayOffset here only
                                    // ever takes the requested value.
                                    offset = TvGuideViewUtil.getDayOffset(channelElement.period.start);
                                    if(offset != dayOffsetRequested){
                                        continue;
                                    }
                                    dayOffset = offset;
                                }

                                if(DEBUG){
                                    new StringBuilder().append("[setData] programStartTime=")
                                    .append(channelElement.period.start)
                                    .append(", offset=")
                                            .append(offset);
                                }

                                // A higher offset closes the current group: it is stored in
                                // section abs(dayOffset) and a new list begins. Example: offsets
                                // 0, 0, 1 store the two 0 items in section 0 when the third item
                                // arrives. A lower offset starts no new section, and that item
                                // joins the open group.
                                if(offset > dayOffset
                                        && (dayOffsetRequested == null || dayOffset == dayOffsetRequested)){
                                    if(DEBUG){
                                        new StringBuilder().append("[setData] setItemsForSection(")
                                                .append(dayOffset)
                                                .append(",...)");
                                    }
                                    setItemsForSection(Math.abs(dayOffset), tempList);
                                    tempList = new ArrayList<>();
                                    dayOffset = offset;
                                }
                            }
                            if(DEBUG){
                                new StringBuilder().append("[setData] ")
                                        .append(dayOffset)
                                        .append(", adding ")
                                        .append(content.toString());
                            }
                            tempList.add(content);
                        }
                    }
                }
            }

            // In range mode the target is the requested window, so items go to section
            // abs(mLoadSectionIndex) as passed by onResponse. Example: window -3 fills section 3.
            if(rangeRequested){
                dayOffset = dayOffsetRequested;
            }

            //Only add the rest of items if it is meant for the parametrised day
            if(tempList.size() > 0){
                // An empty tempList makes no setItemsForSection call, so a window with no kept
                // broadcasts leaves its section untouched; only the null-response path in
                // onResponse passes null for a section.
                if(dayOffsetRequested == null
                        || dayOffset == dayOffsetRequested){
                    new StringBuilder().append("[setData] tempList has data for ").append(dayOffset);
                    if(DEBUG){
                        new StringBuilder().append("[setData] setItemsForSection(")
                                .append(dayOffset)
                                .append(",...)");
                    }
                    setItemsForSection(Math.abs(dayOffset), tempList);
                }
            }
        }
    }

    /**
     * Shows the query in a short toast.
     */
    protected void doFilter(String query) {
        Toast.makeText(mContext, "Filter: "+query,Toast.LENGTH_SHORT).show();
    }


    /**
     * onResume sets this to 0 before the first window is requested, so adapters created by that
     * load get a header offset of 0.
     */
    protected int mIndexCorrection = 2;

    /**
     * Called by MissedDelayedRequest before its request is handed to RequestManager; the body is
     * empty here.
     */
    protected void onDataRequestStarted() {
    }

    /**
     * Called by MissedDelayedRequest when RequestManager.doRequest2 returns false; the body is
     * empty here.
     */
    protected void onDataRequestFailed() {
    }

    /**
     * Moves to the next, older window after a response and requests it while the index has not
     * gone below mLoadSectionEnd. Example: with mLoadSectionEnd -10, the response for -10 moves
     * the index to -11 and the chain stops.
     */
    private void loadNextRangeIf(){
        mLoadSectionIndex--;
        if(DEBUG){
            new StringBuilder().append("[loadNextRangeIf] mLoadSectionIndex=").append(mLoadSectionIndex);
        }
        if(mLoadSectionIndex >= mLoadSectionEnd) requestRange();
    }

    /**
     * Static accessors that the anonymous response listener calls with MissedFragment.this to
     * reach the banner state and the private load and refresh methods.
     */
    static PlacementElement.BannerValue getBannerConfig(MissedFragment fragment) {
        return fragment.bannerConfig;
    }

    static PlacementElement getPlacementElement(MissedFragment fragment) {
        return fragment.placementElement;
    }

    static void loadNextRange(MissedFragment fragment) {
        fragment.loadNextRangeIf();
    }

    static void refreshDataSet(MissedFragment fragment) {
        fragment.notifyDataSetUpdated();
    }



    /**
     * Refreshes the adapter while keeping the list's selected position, which is read before
     * notifyDataSetChanged and set again afterwards when it is non-negative. Does nothing until
     * both the list and the adapter exist.
     */
    private void notifyDataSetUpdated() {
        if (mListView != null && mListViewAdapter != null){
            int firstVisiblePosition = mListView.getSelectedItemPosition();
            mListViewAdapter.notifyDataSetChanged();
            if(firstVisiblePosition >= 0){
                mListView.setSelection(firstVisiblePosition);
            }
        }
    }

    /**
     * Builds the request for window mLoadSectionIndex and posts it, and does nothing once the
     * index is below mLoadSectionEnd. Each call posts one window; the next window is requested
     * from the response handler, so windows load one after another from newest to oldest.
     */
    private void requestRange() {
        if(mLoadSectionIndex >= mLoadSectionEnd){
            if(AppConfig.IS_BETA){
                new StringBuilder().append("[requestRange] Requesting for ").append(mLoadSectionIndex);
            }
            // Example: index -4 gives section 4, tag grid_4, and bounds from mStartOfToday - 86400
            // to mStartOfToday - 64800.
            int currentIndex = Math.abs(mLoadSectionIndex);
            String tag = "grid_"+currentIndex;
            long st = mStartOfToday+(mLoadSectionIndex)*mRangeInSeconds;
            long et = st+mRangeInSeconds;
            if(AppConfig.IS_BETA){
                new StringBuilder().append("[requestRange] mLoadSectionIndex=")
                        .append(mLoadSectionIndex)
                        .append(",currentIndex=")
                        .append(currentIndex)
                        .append(", st=")
                        .append(Util.formatDisplayDate(st, true, true, true))
                        .append(", et=")
                        .append(Util.formatDisplayDate(et, true, true, true));

            }
            MissedScheduleRequest request = MissedScheduleRequest.newInstanceForPeriod(mContext, tag, st, et, new TaggedJsonRequest.ArrayResponseListener() {
                @Override
                public void onResponse(JSONArray response) {
                    // originallyNull is true when an adapter already exists; while it is false,
                    // this response builds the adapter with the banner state stored so far.
                    boolean originallyNull = (mListViewAdapter != null);
                    if(!originallyNull){
                        mListViewAdapter = new MissedListAdapter(mContext,R.layout.listview_header_missed, 2131558479);
                        mListViewAdapter.setLoadMore(false);
                        mListViewAdapter.setHeaderOffset(mIndexCorrection);
                        // The banner is applied at row 3 from whatever loadBannerIfPresent has
                        // stored; if the lookup finishes later, that method applies it again at
                        // row 2.
                        mListViewAdapter.setBannerPlacement(getPlacementElement(MissedFragment.this), getBannerConfig(MissedFragment.this), 3);
                        if(AppConfig.IS_BETA){
                            new StringBuilder().append("[onResponse] mIndexCorrection=").append(mIndexCorrection);
                        }
                    }

                    //Get items
                    if (response == null) {
                        // A null response, which onErrorResponse also produces, passes null for
                        // this window's section and clears the throttle; a real response is
                        // grouped into section abs(mLoadSectionIndex) and recorded with the
                        // throttle.
                        mListViewAdapter.setItemsForSection(currentIndex, null);
                        RequestManager.getInstance().getThrottles().clearMissedBroadcastThrottle();
                    }
                    else {
                        // mLoadSectionIndex still equals this request's window here, because
                        // loadNextRange decrements it only at the end of this handler.
                        mListViewAdapter.setContentFromJson(response, false, mLoadSectionIndex, true);
                        RequestManager.getInstance().getThrottles().recordMissedBroadcastRequest();
                    }
                    // The new adapter is attached to the list once; later responses refresh the
                    // attached adapter instead, and then the next, older window is requested.
                    if(!originallyNull){
                        mListView.setAdapter(mListViewAdapter);
                    }
                    else{
                        refreshDataSet(MissedFragment.this);
                    }
                    loadNextRange(MissedFragment.this);
                }

                // An error is logged and then handled like a null response, so the ranges after
                // this one are still requested.
                @Override
                public void onErrorResponse(VolleyError error) {
                    CrashlyticsLogger.logError(TAG, "[requestRange.onErrorResponse]",error);
                    onResponse(null);
                }
            });

            //Perform request
            boolean forceLoad = RequestManager.getInstance().getThrottles().canRequestMissedBroadcast();
            // The throttle check result travels as the throttled flag through MissedDelayedRequest
            // to the request queue.
            Runnable delayed = new MissedDelayedRequest(this, request, tag, forceLoad);
            // The delay grows with distance from now: (currentIndex + 1) * 125 ms, so window 0
            // waits 125 ms and window -10 waits 1375 ms.
            mHandler.postDelayed(delayed, (Math.abs(currentIndex) + 1) * 125L);
        }
    }

    /**
     * Inflates the layout only the first time; later calls return the same mInnerView, list and
     * header, which works because onDestroyView detaches that view from its old parent.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        mAppState = SessionManager.getInstance();

        initialiseFragment();

        //Use same inner view
        if(mInnerView == null){
            mInnerView = inflater.inflate(R.layout.fragment_list, container, false);
            mHeader = (BroadcastCardView) mInnerView.findViewById(R.id.card_view);
            mListView = (DynamicLoadingListView) mInnerView.findViewById(R.id.listView);
            mPanelHeader = (VMPanelBar) mInnerView.findViewById(R.id.panelBar);
            setupPanelBar();

            if(mListView != null){
                // The fragment receives the list's scroll events, so onScroll can update the
                // floating header.
                mListView.setOnScrollListener(this);
            }
        }

        return mInnerView;
    }

    /**
     * Looks up the timelist-missed placement only when display properties are available; otherwise
     * placementElement keeps its previous value. Any exception from the lookup drops the
     * placement, and a null placement also means a null config, which makes setBannerPlacement
     * remove the banner.
     */
    public void loadBannerIfPresent(){
        try{
            if(TvGuideViewUtil.getDisplayProperties(getActivity()) != null){
                placementElement = ContentManager.getInstance().getActiveBannerPlacement(DebugFlags.getDefaultSiteCode(), "timelist-missed");
            }
        }
        catch(Exception e){
            if(AppConfig.IS_BETA){
                e.printStackTrace();
            }
            placementElement = null;
        }
        bannerConfig = (placementElement != null ? placementElement.getBannerValue() : null);
        // Without an adapter, the fields wait for onResponse, which applies them at row 3 when it
        // creates the adapter.
        if(mListViewAdapter != null){
            mListViewAdapter.setBannerPlacement(placementElement, bannerConfig, 2);
        }
    }

    /**
     * Resets the header's left padding to the default margin after a configuration change; the
     * instanceof check also skips a null header.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(mHeader instanceof View){
            ((View)mHeader).setPadding(mResources.getDimensionPixelSize(R.dimen.default_left_margin),0,0,0);
        }
    }

    /**
     * Flags an Activity-level pause, so the next onResume skips reloading; onFragmentPaused and
     * onFragmentResumed clear the flag again.
     */
    public void onPause(){
        mDidPause = true;
        super.onPause();
    }

    protected String getStatisticsCodeForFragment() {
        return "missed_panel";
    }

    /**
     * A resume without a flagged pause restarts loading from scratch: all window state is
     * recomputed, the adapter is dropped so the next response builds a fresh one with new section
     * tables, and window 0 is requested.
     */
    public void onResume(){
        super.onResume();

        if(mDidPause){
            return;
        }

        long currentTime = (System.currentTimeMillis() / 1000);
        mStartOfToday = Util.getNextDayPartStart();

        mPartOfToday = Util.getTimeOfDay(currentTime);
        // Example: mPartOfToday 2 gives totalSections 11 and mLoadSectionEnd -10, so windows 0 to
        // -10 are requested, one per section.
        totalSections = (mPartOfToday+1+8);
        totalSectionsBefore = 4+4;
        mIndexCorrection = 0;
        mLoadSectionEnd = 0-(4+mPartOfToday+4);
        mLoadSectionStart = 0;
        mLoadSectionIndex = 0;
        mListViewAdapter = null;
        requestRange();

        //load after 350 ms
        Runnable postponed = new Runnable() {
            @Override
            public void run() {
                loadBannerIfPresent();
            }
        };
        // The banner lookup runs 350 ms later on the same handler that posts the window requests,
        // where window 0 waits 125 ms.
        mHandler.postDelayed(postponed, 350);
    }

    /**
     * Both fragment-level hooks clear mDidPause, so the onResume after them reloads the data.
     */
    @Override
    public void onFragmentPaused() {
        super.onFragmentPaused();
        mDidPause = false;
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        mDidPause = false;
    }


    /**
     * Removes the cached inner view from its parent, along with the parent's other children, so
     * onCreateView can hand the same view to a new container.
     */
    public void onDestroyView() {

        super.onDestroyView();

        if(mInnerView != null){
            ViewGroup parent = ((ViewGroup)mInnerView.getParent());
            if(parent != null){
                parent.removeAllViewsInLayout();
            }
        }
    }

    /**
     * Set in setupPanelBar from the panel bar minimum height dimension.
     */
    protected int mMinWidthForTopBar = 0;

    /**
     * After the parent handles the scroll, the floating header card is updated for the first
     * visible row once the list, adapter and header all exist.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if(mHeader != null && mListView != null && mListViewAdapter != null){
            mListView.updateFloatingHeader(firstVisibleItem, mListView, mListViewAdapter, mHeader, 0, 0);
        }
    }

    /**
     * Only events from this fragment's list are forwarded to DynamicLoadingListView; the parent
     * receives every event.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState){
        if(view.equals(mListView)){
            mListView.onScrollStateChanged(view, scrollState);
        }
        super.onScrollStateChanged(view, scrollState);
    }

    /**
     * Change events are ignored by this panel.
     */
    @Override
    public void onChangeEvent(Object data, ChangeEventsManager.EventType type) {
    }

    /**
     * Gives the panel bar an elevation of 10 and its help info when it exists; the min height
     * dimension is read either way.
     */
    public void setupPanelBar() {
        if(mPanelHeader != null){
            Util.ViewHelper.setElevationCompat(mPanelHeader, 10.0f);
            mPanelHeader.setHelpInfoForEyeTap(getHelpInfoForEyeTap());
        }
        mMinWidthForTopBar = mResources.getDimensionPixelSize(R.dimen.default_panelbar_min_height);
    }


    /**
     * @brief Navigation information class for this screen
     *
     */
    public static class MissedPanelInfo extends NavigationItemSet{
        /**
         * Navigation entry that opens MissedFragment, gated by the missedPanel access level; its
         * label is null when no context is available.
         */
        public MissedPanelInfo(Context context, Bundle args) {
            super(context, args);
        }

        @Override
        public VMAccessLevel getAccessLevel() {
            return AppConfig.accessLevels.missedPanel;
        }

        @Override
        public Class<?> getTargetClass(){
            return MissedFragment.class;
        }

        @Override
        public String getLabel(){
            String label = null;
            if(context != null){
                label = context.getResources().getString(R.string.section_missed);
            }
            return label;
        }

        @Override
        public int getIconResource() {
            return R.drawable.outline_missed;
        }

        @Override
        public String getSubtitle2(){
            return "missed";
        }

        @Override
        public String getDescription(){
            return "/panel/timelist/missed";
        }
    }

    /**
     * JSON array request for the catch-up feed; the same listener object receives both the parsed
     * array and any VolleyError.
     */
    public static class MissedScheduleRequest extends JsonArrayRequest {

        public MissedScheduleRequest(String tag, String url, TaggedJsonRequest.ArrayResponseListener responseListener){
            super(url, responseListener, responseListener);
            if(AppConfig.IS_BETA || AppConfig.SHOW_ADS){
                new StringBuilder().append("[MissedScheduleRequest] url=").append(url);
            }
        }

        /**
         * Returns null when ContentManager has no environment, because the feed URL for the given
         * start and end comes from it.
         */
        public static MissedScheduleRequest newInstanceForPeriod(Context context, String tag, long startTime, long endTime, TaggedJsonRequest.ArrayResponseListener listener){
            if(DEBUG){
                new StringBuilder().append("[MissedScheduleRequest.newInstanceForPeriod] tag=")
                        .append(tag)
                        .append(", st=").append(startTime)
                        .append(", et=").append(endTime);
            }
            MissedScheduleRequest missedScheduleRequest = null;
            EndpointConfig environment = ContentManager.getInstance().getEnvironment();
            if(environment != null){
                String url = environment.getCatchupFeedUrl(startTime, endTime);
                missedScheduleRequest = new MissedScheduleRequest(tag, url, listener);
            }
            return missedScheduleRequest;
        }
    }
}

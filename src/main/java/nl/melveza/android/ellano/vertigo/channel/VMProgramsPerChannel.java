/*
 * Shows the broadcast schedule of one channel as a list split into day sections, from two days
 * back to two days ahead. Loading runs as a chain: doDataRequest2 calls loadNextDayIf, which
 * requests one day offset from mLoadOrder. Each successful response re-enters loadNextDayIf
 * through onDataRequestSuccess until all five days have been asked for. Each response goes through
 * handleChannelResult, which builds the adapter on the first result and hands the broadcasts to
 * ProgramListAdapter.setDataFromArray to be grouped by day. The title bar, analytics and request
 * URLs depend on the channel resolved in updateChannelInfo, which onCreateView runs before any
 * data arrives.
 */
package nl.melveza.android.ellano.vertigo.channel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;

import app.ads.BannerManager;
import app.ads.DebugFlags;
import app.ui.broadcast.BroadcastCardView;
import channels.Channel;
import channels.ChannelRepository;
import app.config.AppConfig;
import app.endpoints.EndpointConfig;
import ellano.ui.helpers.TvGuideViewUtil;
import app.core.CrashlyticsLogger;
import app.content.PlacementElement;

import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectableKey;
import nl.mirofen.android.lib.models.content.VMCollectableType;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.android.lib.models.serviceprovider.ServiceProviderChannelPrefs;
import nl.mirofen.android.lib.view.LinkingRelativeLayout;
import nl.mirofen.android.lib.view.VMSwoosh;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.adapter.DynamicListViewAdapter;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.base.VMDataLoadingFragment;
import nl.melveza.android.gui.DynamicLinkedListView;
import nl.melveza.android.gui.GuiLayoutHelper;
import nl.melveza.android.gui.SafeInflater;
import nl.melveza.android.gui.VMTitleBar;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.ellano.network.AnalyticsTracker;
import nl.melveza.android.ellano.network.TaggedJsonRequest;
import nl.melveza.android.views.ParallaxVerticalFragmentPager;

import org.json.JSONArray;
import org.json.JSONObject;

public class VMProgramsPerChannel extends VMDataLoadingFragment {

    private static final String TAG = "VMProgramsPerChannel";
    private static final boolean DEBUG = AppConfig.IS_BETA;
    /**
     * Milliseconds passed to postDelayed before scrolling to the program airing now.
     */
    private static final long AUTO_SCROLL_DELAY = 60;
    private DynamicLinkedListView mListView = null;
    private DynamicListViewAdapter mListViewAdapter = null;
    /**
     * Channel id used in every day request; updateChannelInfo may replace it with the id of a
     * fallback channel.
     */
    private String mChannelIdRequested = null;
    /**
     * Set to the channel id when a response arrives while channel data is known, and cleared on
     * any request error.
     */
    private String mChannelIdLoaded = null;
    protected Channel mChannelData = null;
    private View mFooterView = null;
    private BroadcastCardView mHeader = null;
    private PlacementElement placementElement = null;
    private PlacementElement.BannerValue bannerConfig = null;
    private PlacementElement.AppNexusValue appNexusBannerPlacementValue = null;
    /**
     * Short section headers, filled once with upper-case day names for offsets -2 through 2 when
     * the adapter is first built; slot index is offset plus mIndexCorrection.
     */
    private final String[] mShortHdr = {null, null, null, null, null};
    /**
     * Fixed long section headers, in the same order as mShortHdr, from offset -2 to +2.
     */
    private final String[] mLongHdr = {"Eergisteren", "Gisteren", "Vandaag", "Morgen", "Overmorgen"};
    /**
     * Name of the channel last reported to analytics, so a repeat view of the same channel is not
     * tracked again.
     */
    private String prevChannel = null;

    /**
     * Lets onResume schedule the banner load only on the first resume.
     */
    private boolean mFirstResume = true;
    /**
     * One tag per day offset; a non-null tag marks that day as requested, and since only
     * doDataRequestForDayOffset writes these slots and never clears them, each day is fetched at
     * most once per fragment instance.
     */
    private String[] mRequestTags = {null, null, null, null, null};
    private int mIndexCorrection = 2;   // Amount with which each day offset is adjusted to get an array index, e.g. offset -2 is index 0

    /**
     * Set to true by loadNextDayIf for each step of mLoadOrder it reaches and never reset, so once
     * the first three are true, each later step also calls scrollToFirstAiringProgram.
     */
    private final boolean[] mLoaded = {false, false, false, false, false};
    /**
     * Order in which the day offsets are requested, oldest day first.
     */
    private final int[] mLoadOrder = {-2, -1, 0, 1, 2};
    /**
     * Index into mLoadOrder of the day last requested; -1 means no step has run yet, and
     * loadNextDayIf sets it back to -1 after stepping past the end.
     */
    private int mLoadIndex = -1;
    /**
     * Limits the footer move in handleChannelResult to the first result.
     */
    private boolean mDidAddToListView = false;

    /**
     * Adapter whose sections are the five day offsets -2 through 2, with header labels taken from
     * mShortHdr and mLongHdr.
     */
    public class ProgramListAdapter extends DynamicListViewAdapter {

        public ProgramListAdapter(Context context, int headerId, int headerCount) {
            // The offset range -2 to 2 matches the five slots of the header arrays.
            super(context, -2, 2, 24, mShortHdr, mLongHdr, true);
            setFirstSection(headerCount);
            setHeaderLayout(headerId);
            setTimeOffset(6L);
        }

        /**
         * Iterates over the broadcasts in the array, makes content items out of them and
         * sends them per day section to the list adapter.
         *
         * @param results           broadcasts, or an array whose first object holds them under "bcs"
         * @param allowFutureOnly   skip broadcasts until the first one that is airing now
         * @param selectedDayOffset day offset to keep, or null to keep all days
         */
        public void setDataFromArray(JSONArray results, boolean allowFutureOnly, Integer selectedDayOffset) {
            boolean allowFuture = !allowFutureOnly;
            Date dateNow = new Date();
            long nowSec = dateNow.getTime() / 1000;
            List<VMContentItem> tempList = new ArrayList<VMContentItem>();

            // The broadcasts may be nested under "bcs" in the first object
            JSONArray broadcasts = results;
            JSONObject jo0 = broadcasts.optJSONObject(0);
            JSONArray bcs = null;
            if ((jo0 != null) && !jo0.isNull("bcs")) {
                bcs = jo0.optJSONArray("bcs");
            }
            if (bcs != null) {
                broadcasts = bcs;
            }
            // 1 while broadcasts before the one airing now must still be skipped, 0 once every
            // broadcast may pass; with allowFutureOnly false this starts at 0.
            int searchingForFuture = allowFuture ? 0 : 1;
            // -3 lies below the lowest section, so it marks that no day has been seen yet.
            int curOffset = -3;
            for (int i = 0, ilen = broadcasts.length(); i < ilen; ++i) {
                VMContentItem contentItem = null;
                JSONObject jo = broadcasts.optJSONObject(i);
                if (jo != null) {
                    String vc_id = jo.optString("vc_id", null);

                    // Only broadcasts with a vc_id get a content item with an image and a
                    // broadcast key; otherwise contentItem stays null.
                    if (vc_id != null) {
                        contentItem = VMContentItem.createFromOldJson(jo);
                        contentItem.mediaElement = VMMediaElement.fromImageKey(contentItem, jo);
                        VMCollectableKey key = VMCollectableKey.create(vc_id, VMCollectableType.getBroadcast());
                        contentItem.key = key;
                    }

                    // Entries that yield no broadcast element are dropped.
                    VMBroadcastElement broadcastElement = VMBroadcastElement.fromJsonNullable(jo, contentItem);
                    if (broadcastElement == null) {
                        continue;
                    }
                    if (contentItem != null) {
                        contentItem.markOld();
                        contentItem.selectedBroadcast = broadcastElement;
                    }
                    // Once one broadcast airing at nowSec is found the flag drops to 0, and later
                    // broadcasts are no longer checked against the time.
                    if (searchingForFuture > 0) {
                        // Do NOT show programs before the one airing now
                        if (!broadcastElement.isAiringAt(nowSec)) {
                            continue;
                        }
                        searchingForFuture = 0; // From now on, we can show all items
                    }

                    int offsetReported;
                    // Without a selected day the list is grouped on the fly: offsetReported holds
                    // the previous broadcast's day and curOffset the current one, so a rise in day
                    // marks a section break.
                    if (selectedDayOffset == null) {
                        if (i == 0) {
                            curOffset = TvGuideViewUtil.getDayOffset(broadcastElement.period.start);
                            offsetReported = curOffset;
                        } else {
                            int thisOnset = TvGuideViewUtil.getDayOffset(broadcastElement.period.start);
                            offsetReported = curOffset;
                            curOffset = thisOnset;
                        }
                    } else {
                        // With a selected day, broadcasts from other days are skipped, so
                        // curOffset always equals offsetReported and the whole result lands in one
                        // section.
                        offsetReported = TvGuideViewUtil.getDayOffset(broadcastElement.period.start);
                        if (offsetReported != selectedDayOffset) {
                            continue;
                        }
                        curOffset = offsetReported;
                    }

                    // Example with day offsets 0, 0, 1: the first two broadcasts keep curOffset at
                    // 0 and go into tempList; at the third, offsetReported is 0 and curOffset is
                    // 1, so the first two are stored as section 0 and a new list starts with the
                    // third.
                    if ((curOffset > offsetReported) && ((selectedDayOffset == null) || (offsetReported == selectedDayOffset))) {
                        mListViewAdapter.setItemsForSection(offsetReported, tempList);   // Save old list

                        tempList = new ArrayList<VMContentItem>();   // Create new list for next day
                    } else {
                        curOffset = offsetReported;
                    }

                    tempList.add(contentItem);
                }
            }

            // The last open list is stored here, e.g. the third broadcast as section 1 in the
            // example above; with a selected day it is stored only if it belongs to that day.
            if ((tempList.size() > 0)
                    && ((selectedDayOffset == null) || (curOffset == selectedDayOffset))) {
                mListViewAdapter.setItemsForSection(curOffset, tempList);
            }
        }
    }

    /**
     * Builds the fragment for a channel; the day requests start here only when mActivity is
     * already set.
     */
    public static VMProgramsPerChannel newInstanceForChannelId(Context context, String channelId) {
        VMProgramsPerChannel fragment = new VMProgramsPerChannel();
        fragment.setChannelRequested(context, channelId, true);
        return fragment;
    }

    public void setChannelRequested(Context context, String channelId) {
        setChannelRequested(context, channelId, false);
    }

    /**
     * Stores the channel id; with loadNow set and mActivity present it also runs the first step of
     * the request chain.
     */
    public void setChannelRequested(Context context, String channelId, boolean loadNow) {
        mChannelIdRequested = channelId;
        if (loadNow && (mActivity != null)) {
            doDataRequest2();
        }
    }

    /**
     * Only the "placements" service looks up a placement for the "detail-channels" zone, and only
     * when display properties are available; any other service, a thrown lookup or a missing
     * placement leaves placementElement and bannerConfig null.
     */
    public void loadBannerIfPresent() {
        String bannerService = BannerManager.getInstance().getBannerService();
        if (bannerService == null) {
            return;
        }
        final String bannerZone = getBannerZone(null);
        if ("placements".equals(bannerService)) {
            try {
                if (TvGuideViewUtil.getDisplayProperties(getActivity()) != null) {
                    placementElement = ContentManager.getInstance().getActiveBannerPlacement(DebugFlags.getDefaultSiteCode(), bannerZone);
                }
            } catch (Exception ex) {
                // Stack traces are printed only in beta builds; in every build the error clears
                // the placement.
                if (AppConfig.IS_BETA) {
                    ex.printStackTrace();
                }
                placementElement = null;
            }
            if (placementElement != null) {
                bannerConfig = placementElement.getBannerValue();
            } else {
                bannerConfig = null;
            }
        } else {
            placementElement = null;
            bannerConfig = null;
        }

        // Set banner margins from resources
        if ((mListViewAdapter != null) && (appNexusBannerConfig != null)) {
            int margin1 = getResources().getDimensionPixelSize(2131165534);
            int margin3 = getResources().getDimensionPixelSize(2131165413);
            mListViewAdapter.setBannerMargins(margin1, margin1, margin3);
            mListViewAdapter.addAdRequest("appnexus", appNexusBannerConfig);
        }
    }

    /**
     * Scrolls to the row after the adapter's current position once AUTO_SCROLL_DELAY has passed; a
     * position of 0 or less does nothing.
     */
    private void scrollToFirstAiringProgram() {

        final int pos = mListViewAdapter.getCurrentPosition();
        if (pos > 0) {
            // Stores the target and the visible row count in the fragment's scroll state before
            // the delayed scroll runs.
            mFirstVisibleItem = pos;
            mVisibleItemCount = mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition();

            Runnable run = new Runnable() {

                @Override
                public void run() {
                    // The fragment may be detached by the time the post runs, and getResources on
                    // a detached fragment throws, so the scroll is skipped then.
                    if ((mActivity != null) && isAdded()) {
                        mListView.smoothScrollToPositionFromTop(pos + 1, getResources().getDimensionPixelSize(2131165722));
                    }
                }
            };
            mHandler.postDelayed(run, AUTO_SCROLL_DELAY);
        }
    }

    /**
     * Resolves mChannelData from the asset collection and, when a title bar exists, sets its
     * title, sub label and icon, tracking analytics only when the channel name changes.
     */
    private void updateChannelInfo() {
        if (mChannelIdRequested == null) {
            return;
        }
        ChannelRepository assets = ContentManager.getInstance().getAssetCollection();
        mChannelData = assets.getChannel(mChannelIdRequested);

        // An unknown id falls back to getChannelOrDefault, and the requested id is replaced by
        // that channel's id, so later day requests ask for the fallback channel.
        if (mChannelData == null) {
            mChannelData = assets.getChannelOrDefault(mChannelIdRequested);
            mChannelIdRequested = mChannelData.id;
        }

        if ((mChannelData != null) && (mTitleBar != null)) {
            if ((prevChannel == null) || !mChannelData.name.equals(prevChannel)) {
                prevChannel = mChannelData.name;

                VMAnalytics.getInstance().trackProgramOverview(getActivity(), VMAnalytics.sanitizeValue(prevChannel));
                AnalyticsTracker.getInstance().trackChannel(prevChannel);

            }
            ProfileManager pm = ProfileManager.getInstance();
            // Translate channel id to channel numbers if present
            String subLabel = null;
            // The sub label lists the user's provider channel numbers for this channel, and stays
            // null without provider prefs or numbers.
            ServiceProviderChannelPrefs channelPrefs = pm.getUser().getChannelPrefs(mContext);
            if ((channelPrefs != null) && (channelPrefs.providerPlatform != null)) {
                ServiceProviderChannelPrefs.ChannelNumberPair nums = channelPrefs.getChannelNR(mChannelData.id);
                if ((nums != null) && ((nums.hdNumber != null) || (nums.number != null))) {

                    // With both numbers present the lower one comes first: number "8" and HD "508"
                    // give "KANAAL 8 / 508 (HD)", while HD "3" and number "12" give "KANAAL 3 (HD)
                    // / 12"; a value that does not parse counts as 0.
                    if ((nums.number != null) && !nums.number.isEmpty() && (nums.hdNumber != null) && !nums.hdNumber.isEmpty()) {
                        int hdNum = Util.parseIntOrDefault(nums.hdNumber, 0);
                        int normNum = Util.parseIntOrDefault(nums.number, 0);

                        if (normNum < hdNum) {
                            subLabel = "KANAAL " + nums.number + " / " + nums.hdNumber + " (HD)";
                        } else {
                            subLabel = "KANAAL " + nums.hdNumber + " (HD) / " + nums.number;
                        }
                    } else if ((nums.number != null) && !nums.number.isEmpty()) {
                        subLabel = "KANAAL " + nums.number;
                    } else if ((nums.hdNumber != null) && !nums.hdNumber.isEmpty()) {
                        subLabel = "KANAAL " + nums.hdNumber + " (HD)";
                    }
                }
            }

            mTitleBar.setTitle(mChannelData.name.toUpperCase(AppConfig.LOCALE_US), subLabel);
            mTitleBar.setIconUrl(GuiLayoutHelper.IconPaths.getIconUrl(mChannelData.logo), EllaNoApp.getInstance().getChannelsCache(), mChannelData.iconId);
        }
    }

    @Override
    public String getBannerZone(Util.ScreenConfig screenConfig) {
        return "detail-channels";
    }

    @Override
    protected void checkForDataRefresh() {
        // Skips while the base request tag is set; because getMustRefreshData always returns true,
        // doDataRequest2 is otherwise posted after 125 ms.
        if (mRequestTag != null) {
            // A request is already busy
        } else if (getMustRefreshData()) {

            Runnable run = new Runnable() {
                @Override
                public void run() {
                    doDataRequest2();
                }
            };
            mHandler.postDelayed(run, 125);
        }
    }

    @Override
    protected TaggedJsonRequest getDataRequest() {
        return null;    // Not used; use doDataRequestForDayOffset instead
    }

    /**
     * Runs one step of the request chain through loadNextDayIf.
     */
    protected final void doDataRequest2() {
        loadNextDayIf();

    }

    /**
     * Requests the broadcasts of one day offset from -2 to 2; the offset maps to a slot in
     * mRequestTags, e.g. -2 to slot 0 and 2 to slot 4.
     */
    protected final void doDataRequestForDayOffset(final int secsOffset) {

        final int arrIdx = mIndexCorrection + secsOffset;
        if (mRequestTags[arrIdx] != null) {
            // Already requested; make sure the adapter is set
            if ((mListView != null) && (mListView.getAdapter() == null) && (mListViewAdapter != null)) {

                mListView.setAdapter(mListViewAdapter);
            }
            return;
        }
        // Tags take the form "chrq_-1" for offset -1; the slot is filled before the activity and
        // endpoint checks below.
        mRequestTags[arrIdx] = "chrq_" + secsOffset;

        final TaggedJsonRequest.ArrayResponseListener listener = new TaggedJsonRequest.ArrayResponseListener() {

            @Override
            public void onResponse(JSONArray response) {
                // A response counts as success only while channel data is resolved; otherwise it
                // is reported as a failure and its data is not shown.
                if (mChannelData != null) {
                    mChannelIdLoaded = mChannelData.id;

                    handleChannelResult(secsOffset, response);
                    onDataRequestSuccess();
                } else {
                    onDataRequestFailed();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                CrashlyticsLogger.logError(TAG, "[doDataRequestForDayOffset.onErrorResponse]", error);
                mChannelIdLoaded = null;
                // A failed day is passed on with null results, which sets that day's section to
                // null.
                handleChannelResult(secsOffset, null);
                onDataRequestFailed();
            }
        };

        final FragmentActivity parentActivity = getActivity();
        if (parentActivity == null) {
            CrashlyticsLogger.logError(TAG, "[doDataRequestForDayOffset] The parentActivity is null!");
            return;
        }

        final ProgramsPerChannelRequest request = ProgramsPerChannelRequest.newRequest(parentActivity, mRequestTags[arrIdx], secsOffset, mChannelIdRequested, listener);

        if (request == null) {
            return;
        }

        Runnable run = new Runnable() {
            @Override
            public void run() {
                EllaNoApp.getInstance().addToRequestQueue("channels", request, mRequestTags[arrIdx], false);
            }
        };
        // The request itself runs inside the Runnable handed to RequestManager and goes onto the
        // "channels" queue; a false return from doRequest2 reports failure at once.
        onDataRequestStarted();
        if (!RequestManager.getInstance().doRequest2(run, mRequestTags[arrIdx])) {
            onDataRequestFailed();
        }
    }

    /**
     * Advances mLoadIndex and requests the next day in mLoadOrder, returning true; after the last
     * day it sets the index back to -1 and returns false, ending the chain.
     */
    private boolean loadNextDayIf() {

        mLoadIndex++;

        if (mLoadIndex < mLoadOrder.length) {
            mLoaded[mLoadIndex] = true;

            // Scroll once the first three days have been requested
            boolean scrollTime = mLoaded[0] && mLoaded[1] && mLoaded[2];
            // This first holds at index 2, just before offset 0 is requested.
            if (scrollTime) {
                scrollToFirstAiringProgram();
            }

            // On the last step, offset 2, a banner is placed at list position 9.
            if ((mLoadIndex == mLoadOrder.length - 1) && mLoaded[3]) {
                final int pos = 9;
                mListViewAdapter.showBannerAt(pos);
            }

            doDataRequestForDayOffset(mLoadOrder[mLoadIndex]);

        } else {
            mLoadIndex = -1;

            return false;
        }

        return true;

    }

    /**
     * Puts the programs for a day offset into the list, creating the adapter on first use.
     *
     * @param dayOffset day offset of the results
     * @param results   the broadcasts, or null when the request failed
     */
    private void handleChannelResult(int dayOffset, JSONArray results) {

        // Without a list view the result is dropped and no adapter is built.
        if (mListView == null) {
            return;
        }
        boolean listExists = mListViewAdapter != null;

        if (!listExists) {
            // x runs over the day offsets -2 to 2 and y over the array slots 0 to 4.
            for (int x = -2, y = 0; x <= 2; ++x, ++y) {
                mShortHdr[y] = Util.getDayName(Util.toDate(Util.getDateSecondsForOffset(x)), false).toUpperCase(AppConfig.LOCALE_US);
            }
            mListViewAdapter = new ProgramListAdapter(getActivity(), 2131558482, 2131558486);
            ((ProgramListAdapter) mListViewAdapter).setShowHeaders(true);

            ((ProgramListAdapter) mListViewAdapter).setHeaderOffset(mIndexCorrection);
            ((ProgramListAdapter) mListViewAdapter).setBannerBottomLine(true);
        }
        // A null result, from a failed request, sets that day's section to null.
        if (results == null) {
            mListViewAdapter.setItemsForSection(dayOffset, null);
        } else {
            ((ProgramListAdapter) mListViewAdapter).setDataFromArray(results, false, dayOffset);
        }

        // On the first result the footer is moved from its place in the inflated layout into the
        // list as a non-selectable footer with loading turned off; the flag is set even when there
        // is no footer.
        if (!mDidAddToListView) {
            if (mFooterView != null) {
                ViewGroup vg = (ViewGroup) mFooterView.getParent();
                if (vg != null) {
                    vg.removeView(mFooterView);  // Remove from earlier parent
                    ((VMSwoosh) mFooterView).setLoading(false);
                    mFooterView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    mListView.addFooterView(mFooterView, null, false);
                }
            }
            mDidAddToListView = true;
        }

        // The adapter is attached only when just built; later results update it in place.
        if (!listExists) {
            mListView.setAdapter(mListViewAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The footer starts in its loading state until the first result moves it into the list.
        View v = SafeInflater.inflateWithRetry(inflater, 2131558659, container, false);
        mFooterView = v.findViewById(2131362745);
        if (mFooterView != null) {
            ((VMSwoosh) mFooterView).setLoading(true);
        }
        mInnerView = v.findViewById(2131362321);  // Needed to detect our parallax
        mTitleBar = (VMTitleBar) v.findViewById(2131362845);
        if (mTitleBar != null) {
            mTitleBar.setCollectable(null);
        }
        // Runs after the title bar is found, so the title and sub label can be set before any data
        // arrives.
        updateChannelInfo();

        mHeader = (BroadcastCardView) v.findViewById(2131362726);
        mListView = (DynamicLinkedListView) v.findViewById(2131362322);
        mListView.setCustomScrollBarEnabled(false);
        mListView.setOnScrollListener(this);

        // Without a parallax pager or inner view, the list is left unlinked.
        if ((mParallaxPager == null) || (mInnerView == null)) {
            return v;
        }

        mListView.setLinkerCallBack((ParallaxVerticalFragmentPager) mParallaxPager);
        ((LinkingRelativeLayout) mInnerView).setLinkerCallBack(((ParallaxVerticalFragmentPager) mParallaxPager));
        setInternalScroller(mListView);
        return v;
    }

    @Override
    public boolean getHasAssetsToPreload() {
        return true;
    }

    @Override
    protected boolean getMustRefreshData() {
        return true;
    }

    @Override
    protected void setDataRequestTag() {
        // No request tag used
    }

    @Override
    protected String getStatisticsCodeForFragment() {
        return "channel_result_detail";
    }

    /**
     * Each successful day response schedules the next step of the chain after 40 ms, as long as
     * mLoadIndex is within mLoadOrder.
     */
    @Override
    protected void onDataRequestSuccess() {

        super.onDataRequestSuccess();

        int target = mLoadIndex;
        if ((target > -1) && (target < mLoadOrder.length)) {
            // Load the next day
            Runnable run = new Runnable() {

                @Override
                public void run() {
                    loadNextDayIf();
                }
            };
            mHandler.postDelayed(run, 40);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setStandardDetailWidth(2131362321);

        // Each resume resets the title without the channel number sub label.
        if (mChannelData != null) {
            mTitleBar.setTitle(mChannelData.name.toUpperCase(AppConfig.LOCALE_US), null);
            mTitleBar.setIconUrl(GuiLayoutHelper.IconPaths.getIconUrl(mChannelData.logo), EllaNoApp.getInstance().getChannelsCache(), mChannelData.iconId);
        }

        // The banner is loaded only once per fragment, 350 ms after the first resume.
        if (mFirstResume) {
            mFirstResume = false;
            Runnable run = new Runnable() {

                @Override
                public void run() {
                    loadBannerIfPresent();
                }
            };
            mHandler.postDelayed(run, 350);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);

        // On every scroll, updates the pinned mHeader card from the first visible row.
        if (mHeader != null && mListView != null && mListViewAdapter != null) {
            mListView.updateItemHeader(firstVisibleItem, mListView, mListViewAdapter, mHeader, 0, 0);
        }

    }

    /**
     * Volley request that fetches one channel's broadcasts for one day as a JSON array.
     */
    public static class ProgramsPerChannelRequest extends JsonArrayRequest {

        public ProgramsPerChannelRequest(String requestTag, String url, final TaggedJsonRequest.ArrayResponseListener listener) {
            // The same listener receives both the response and the error.
            super(url, listener, listener);
        }

        /**
         * Returns null when no endpoint configuration is available, in which case
         * doDataRequestForDayOffset sends nothing.
         */
        public static ProgramsPerChannelRequest newRequest(Context ctx, String requestTag, int dayOffset, String channelId, TaggedJsonRequest.ArrayResponseListener listener) {

            EndpointConfig endpoints = EllaNoApp.getContent();
            if (endpoints == null) {
                return null;
            }

            String url = endpoints.getGridBroadcastsUrl(channelId, dayOffset);

            return new ProgramsPerChannelRequest(requestTag, url, listener);
        }
    }

}

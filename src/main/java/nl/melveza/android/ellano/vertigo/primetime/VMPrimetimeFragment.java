/*
 * Shows a user's primetime schedule as a channel-sectioned list for one of three day tabs.
 * Selecting a tab calls setDayOffset, which either reuses a cached adapter for that day or builds
 * a new HeaderAdapter and calls doDataRequestForDayOffset. The JSON response goes through
 * handleResult, which keeps only broadcasts inside the primetime window and fills one section per
 * channel, then the adapter is attached and the previous scroll section restored. Per-day adapters
 * and request tags live in parallel three-slot arrays indexed by day offset, and the channel id
 * arrays are shared with HeaderAdapter for binding sticky headers.
 */
package nl.melveza.android.ellano.vertigo.primetime;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.android.volley.VolleyError;

import app.config.AppConfig;

import java.util.ArrayList;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.models.serviceprovider.ServiceProviderChannelPrefs;
import nl.mirofen.android.lib.view.LinkingRelativeLayout;
import nl.mirofen.android.lib.view.TabLikeNavigationGroup;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.adapter.CollectableAdapter;
import nl.melveza.android.adapter.DynamicListViewAdapter;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.base.VMDataLoadingFragment;
import nl.melveza.android.gui.DynamicLinkedListView;
import nl.melveza.android.gui.SafeInflater;
import nl.melveza.android.gui.VMTitleBar;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.ellano.network.AnalyticsTracker;
import nl.melveza.android.ellano.network.TaggedJsonRequest;
import nl.melveza.android.views.ParallaxVerticalFragmentPager;

import channels.Channel;
import channels.ChannelRepository;
import app.core.CrashlyticsLogger;
import app.endpoints.EndpointConfig;
import com.android.volley.toolbox.JsonArrayRequest;
import app.support.ImageSize;
import app.ui.broadcast.BroadcastCardView;

import org.json.JSONArray;
import org.json.JSONObject;

public class VMPrimetimeFragment extends VMDataLoadingFragment implements TabLikeNavigationGroup.OnTabChangedListener
{
    protected View view;

    private BroadcastCardView mHeader;
    private DynamicLinkedListView mListView;
    private DynamicListViewAdapter mListViewAdapter;
    /**
     * One cached adapter per day tab; a null slot means that day has no loaded data and must be
     * requested when selected. Three slots means only day offsets 0 to 2 can be used without an
     * ArrayIndexOutOfBoundsException.
     */
    private DynamicListViewAdapter[] mListViewAdaptersPerOffset = new DynamicListViewAdapter[3];
    private String mGridId;
    private String mChannelsAsString;
    /**
     * Tag of the request in flight per day offset, or null when none is pending; setDayOffset only
     * starts a request for a day whose slot is null.
     */
    private String[] mRequestTags;
    private TabLikeNavigationGroup mDayOptionTab;

    private String[] mChannelListAsArray;
    /**
     * Resolved channel ids in section order, filled compactly, so slots past the number of
     * resolved channels stay null when some user channel ids are not found.
     */
    private String[] mChannelListAsIdArray;
    private String[] mSectionNames;

    private int mNumChannels;
    /**
     * Starts at -1 so the first setDayOffset call, with any valid offset, always differs and loads
     * the day.
     */
    private int mDayOffset = -1;

    private long mPrimeTimeStart = 0L;
    private long mPrimeTimeEnd = 0L;

    public VMPrimetimeFragment()
    {
        super();
        mNumChannels = -1;
        mRequestTags = new String[3];

        mRequestTags[0] = null;
        mRequestTags[1] = null;
        mRequestTags[2] = null;
    }

    public static VMPrimetimeFragment newInstance(Context context)
    {
        return newInstance(context,null);
    }

    public static VMPrimetimeFragment newInstance(Context context, String channelIdToScrollToMayBeNull)
    {
        if(DEBUG)
            new StringBuilder().append("[VMPrimetimeFragment] channelIdToScrollToMayBeNull=").append(channelIdToScrollToMayBeNull);

        if(channelIdToScrollToMayBeNull != null)
        {
            return(null);
        }

        VMPrimetimeFragment vmPrimetimeFragment = new VMPrimetimeFragment();

        return(vmPrimetimeFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept across view destruction and handed back unchanged, so layout
        // setup and listeners run only once per fragment instance.
        if(view != null)
        {
            return(view);
        }

        view = SafeInflater.inflateWithRetry(inflater,R.layout.vm_primetime_fragment,container,false);

        initialiseSwooshInView(view);

        mDayOptionTab = (TabLikeNavigationGroup) view.findViewById(R.id.primetime_day_tabs);

        mInnerView = view.findViewById(R.id.vm_primetime_detail_frag_inner_layout);

        // show the user's primetime window in the header
        mTitleBar = (VMTitleBar) view.findViewById(R.id.vm_primetime_title_bar_layout);
        if (mTitleBar != null) {
            mTitleBar.setCollectable(null);
            VMUser user = ProfileManager.getInstance().getUser();
            if (user != null) {
                String subTitle = Util.formatTime(user.getPrimetimeStartForDay(0)) + " - " + Util.formatTime(user.getPrimetimeEndForDay(0));
                mTitleBar.setTitle(getString(R.string.vm_primetime_overview_title), subTitle);
            }
        }

        mHeader = (BroadcastCardView) view.findViewById(R.id.vm_primetime_detail_frag_right_banner_holder);
        mListView = (DynamicLinkedListView) view.findViewById(R.id.primetime_detail_listing_list_view);
        mListView.setCustomScrollBarEnabled(false);
        mListView.setOnScrollListener(this);

        // Linking to the parallax pager happens only when both the pager and the inner layout
        // exist; otherwise the list scrolls on its own.
        if((mParallaxPager != null) && (mInnerView != null))
        {
            mListView.setLinkerCallBack((ParallaxVerticalFragmentPager) mParallaxPager);
            ((LinkingRelativeLayout) mInnerView).setLinkerCallBack((ParallaxVerticalFragmentPager) mParallaxPager);

            setInternalScroller(mListView);
        }

        // Restores the previously selected day after a view rebuild, defaulting to the first tab.
        int savedTab = 0;
        if(mDayOffset >= 0)
        {
            savedTab = mDayOffset;
            // reset so that setDayOffset below reapplies the day
            mDayOffset = -1;
        }

        if(mDayOptionTab != null)
        {
            // Selecting the tab before registering the listener avoids a second setDayOffset call
            // from the tab group itself.
            mDayOptionTab.setSelectedTab(savedTab,false);
            mDayOptionTab.setOnTabChangedListener(this);
        }

        setDayOffset(savedTab);

        return(view);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
    }

    @Override
    public void onCurrentItemChanged(TabLikeNavigationGroup group, int position)
    {
        // Only tab changes from the day tab group switch days; other groups passed here are
        // ignored.
        if(group.getId() == R.id.primetime_day_tabs)
        {
            setDayOffset(position);
        }
    }

    /**
     * Switches the list to the given day, doing nothing if that day is already selected. The
     * section currently at the top of the old list is remembered in mSectionOffset so that the new
     * day opens on the same channel section via applySectionOffset.
     */
    private void setDayOffset(int dayOffset)
    {
        if(mDayOffset != dayOffset)
        {
            if(DEBUG) new StringBuilder().append("[setDayOffset(").append(dayOffset).append(")]");

            mDayOffset = dayOffset;
            mGridId = Util.getDateKeyForDays(dayOffset);

            mSectionOffset = -1;

            if (mListViewAdapter != null) {
                // Must be read before mListViewAdapter is replaced, since it maps the old
                // adapter's first visible row to its section index.
                mSectionOffset = mListViewAdapter.getSectionForPosition(mListView.getFirstVisiblePosition());
            }

            if (DEBUG) new StringBuilder().append("[setDayOffset] currentDaySelection=").append(mSectionOffset);

            boolean requestDataFresh = false;

            if (mListViewAdaptersPerOffset[mDayOffset] == null)
            {
                if(DEBUG) new StringBuilder().append("[setDayOffset] No adapter yet, requesting fresh data for dayOffset=").append(mDayOffset);

                StringBuilder builder = new StringBuilder();
                VMUser user = ProfileManager.getInstance().getUser();
                // Rebuilds the channel arrays from the user's channel ids; ids that the content
                // manager cannot resolve are skipped, and the rest are packed into consecutive
                // sections and joined with commas for the request. For ids a, b, c where b is
                // unknown, the result is "a-id,c-id" with sections 0 and 1.
                if(user != null)
                {
                    mChannelListAsArray = user.getChannelIds();
                    mChannelListAsIdArray = new String[mChannelListAsArray.length];
                    mNumChannels = mChannelListAsArray.length;
                    mSectionNames = new String[mNumChannels+1];

                    int count = 0;

                    for (int i = 0; i < mChannelListAsArray.length; i++)
                    {
                        String channelName = mChannelListAsArray[i];
                        if (channelName != null)
                        {
                            Channel channel = ContentManager.getInstance().getAssetCollection().getChannel(channelName);
                            if (channel != null)
                            {
                                if(count > 0)
                                {
                                    builder.append(",");
                                }
                                builder.append(channel.id);
                                mChannelListAsIdArray[count] = channel.id;
                                mSectionNames[count] = channel.name;
                                count++;
                            }
                        }
                    }
                }
                mChannelsAsString = builder.toString();

                requestDataFresh = true;
            }
            else
            {
                if(DEBUG) new StringBuilder().append("[setDayOffset] There appears to be data for ").append(mNumChannels).append(" channels");
            }

            if(requestDataFresh)
            {
                // A fresh adapter is created and the list detached until the response arrives, so
                // the old day's rows are not shown under the new tab.
                mListViewAdaptersPerOffset[mDayOffset] = new HeaderAdapter(getActivity(), mNumChannels, mSectionNames);
                mListViewAdapter = mListViewAdaptersPerOffset[mDayOffset];

                mListView.setAdapter(null);

                // Skips a duplicate request when one for this day is already pending.
                if(mRequestTags[mDayOffset] == null)
                {
                    doDataRequestForDayOffset(mDayOffset);
                }
            }
            else
            {
                mListViewAdapter = mListViewAdaptersPerOffset[mDayOffset];

                // A cached day is shown straight away with no network call, and the earlier
                // section position is reapplied.
                moveSwooshToListView(mListView);

                mListView.setAdapter(mListViewAdapter);

                applySectionOffset();
            }
        }
    }

    /**
     * Fills the current adapter from a response array of channel objects, each with a "chid" id
     * and a "bcs" broadcast array. A null array, as passed on error, returns before anything is
     * tracked or cleared; an empty array clears the pending tag but adds no items.
     */
    private void handleResult(JSONArray results)
    {
        if(results == null)
        {
            return;
        }
        if(DEBUG) new StringBuilder().append("[handleResult] results=").append(results.toString());

        VMAnalytics.getInstance().trackPrimetimeDay(EllaNoApp.getInstance(), mDayOffset);
        AnalyticsTracker.getInstance().trackPrimetime(mDayOffset);

        // Clearing the tag marks the day as no longer loading, so a later selection without a
        // cached adapter may request again.
        mRequestTags[mDayOffset] = null;

        int count = results.length();

        if(count == 0)
        {
            return;
        }

        for(int i=0; i<count; i++)
        {
            JSONObject jsonChannel = results.optJSONObject(i);
            if (jsonChannel == null) {
                continue;
            }

            String channelId = jsonChannel.optString("chid");
            if (channelId == null) {
                continue;
            }

            // section of this channel; falls back to the first section
            int channelOffset = 0;
            for (int j=0; j < mChannelListAsIdArray.length; j++) {
                if (channelId.equals(mChannelListAsIdArray[j])) {
                    channelOffset = j;
                    break;
                }
            }

            // Channels without a broadcast array leave their section untouched.
            JSONArray broadcastListJSON = jsonChannel.optJSONArray("bcs");
            if (broadcastListJSON == null) continue;

            if (DEBUG) new StringBuilder().append("[handleResult] #").append(i).append(" = channelId=").append(channelId);

            ArrayList<VMContentItem> contentItemList = new ArrayList<VMContentItem>();
            int broadcastsCount = broadcastListJSON.length();
            for (int j=0; j < broadcastsCount; j++)
            {
                JSONObject jsonBroadcast = broadcastListJSON.optJSONObject(j);
                if (jsonBroadcast == null) continue;

                // keep broadcasts that start within, or overlap, the primetime window
                if (((jsonBroadcast.optLong("st") >= mPrimeTimeStart) && (jsonBroadcast.optLong("st") <= mPrimeTimeEnd)) ||
                        ((jsonBroadcast.optLong("et") >= mPrimeTimeStart) && (jsonBroadcast.optLong("st") <= mPrimeTimeEnd)))
                {
                    VMContentItem contentItem = VMContentItem.createFromOldJson(jsonBroadcast);
                    if (contentItem == null) continue;

                    VMBroadcastElement broadcastElement = VMBroadcastElement.fromJsonNullable(jsonBroadcast, contentItem);
                    if (broadcastElement == null) continue;

                    contentItem.selectedBroadcast = broadcastElement;
                    contentItemList.add(contentItem);
                }
            }
            // Replaces the whole item list of the channel's section, so two entries for the same
            // channel leave only the last one's broadcasts.
            mListViewAdapter.setItemsForSection(channelOffset, contentItemList);
        }
    }

    private int mSectionOffset = -1;

    /**
     * Scrolls the list to the first row of the remembered section; -1 means there is none and the
     * list keeps its position.
     */
    private void applySectionOffset()
    {
        if(DEBUG) new StringBuilder().append("[applySectionOffset] mSectionOffset=").append(mSectionOffset);

        if(mSectionOffset > -1)
        {
            int selectedPosition = mListViewAdapter.getSectionPosition(mSectionOffset);

            mListView.setSelection(selectedPosition);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Detaches the retained view from its old parent so onCreateView can return the same view
        // and attach it again; this removes every child of that parent.
        if(view != null)
        {
            ViewGroup parent = (ViewGroup)view.getParent();
            if(parent != null)
            {
                parent.removeAllViewsInLayout();
            }
        }

        // Only the current day's adapter releases its header views; other cached adapters keep
        // theirs.
        if(mListViewAdapter != null)
        {
            mListViewAdapter.releaseHeaderViews();
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();

        setStandardDetailWidth(R.id.vm_primetime_detail_frag_inner_layout);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        // The sticky channel header is only refreshed while the list is moving, not when it is
        // idle.
        if((mScrollState != SCROLL_STATE_IDLE) && (mHeader != null) && (mListView != null) && (mListViewAdapter != null))
        {
            mListView.updateItemHeader(firstVisibleItem, mListView, mListViewAdapter, mHeader, 0, 0);
        }
    }

    @Override
    protected String getStatisticsCodeForFragment()
    {
        return("primetime_detail");
    }

    /**
     * Always reports that data must be refreshed.
     */
    @Override
    protected boolean getMustRefreshData()
    {
        return(true);
    }

    /**
     * A Volley JSON array request using one listener for both success and error callbacks.
     */
    public static class PrimetimeScheduleRequest extends JsonArrayRequest
    {
        public PrimetimeScheduleRequest(String requestTag, String url,
                                        TaggedJsonRequest.ArrayResponseListener handleResultListener)
        {
            super(url, handleResultListener, handleResultListener);

            if(AppConfig.IS_BETA || AppConfig.SHOW_ADS) new StringBuilder().append("[PrimetimeScheduleRequest] url=").append(url);
        }

        /**
         * Builds the grid broadcasts URL from the current environment for the given channels and
         * date key. Returns null when there is no environment or no URL, and callers then start no
         * request.
         */
        public static PrimetimeScheduleRequest createRequest(
                Context context, String requestTag, String startDate, String channelsAsString, long start, long end,
                TaggedJsonRequest.ArrayResponseListener handleResultListener)
        {
            if(DEBUG) new StringBuilder().append("[PrimetimeScheduleRequest.newInstance(").append(startDate).append(",").append(channelsAsString).append(")]");
            EndpointConfig environment = ContentManager.getInstance().getEnvironment();
            String url = environment == null ? null : environment.buildGridBroadcastsUrl(channelsAsString, startDate, 0L, 0L);
            return url != null ? new PrimetimeScheduleRequest(requestTag, url, handleResultListener) : null;
        }
    }

    /**
     * The tag is set per day in doDataRequestForDayOffset, so the base class hook has nothing to
     * set.
     */
    @Override
    protected void setDataRequestTag()
    {
        // Do nothing, as it's set at request-time
    }

    /**
     * Requests are built per day in doDataRequestForDayOffset, so no single base class request
     * exists.
     */
    @Override
    protected TaggedJsonRequest getDataRequest()
    {
        return(null);
    }

    /**
     * Starts the schedule request for one day using the current mGridId and channel string. The
     * request tag is stored before the request is queued so setDayOffset sees the day as loading.
     * Any path where the request cannot be queued clears that day's tag and cached adapter so the
     * day is requested again on next selection.
     */
    protected final void doDataRequestForDayOffset(int dayOffset)
    {
        if(mGridId == null)
        {
            return;
        }
        // The tag is "pt_" plus the grid date key, so each day's tag differs by its date key.
        mRequestTags[dayOffset] = "pt_"+mGridId;

        String requestTag = mRequestTags[dayOffset];
        // Captured so the response can be checked against the day selected when it arrives.
        final int requestDayOffset = dayOffset;
        final TaggedJsonRequest.ArrayResponseListener responseListener = new TaggedJsonRequest.ArrayResponseListener() {
            @Override
            public void onResponse(JSONArray response) {
                // A response for a day that is no longer selected is dropped; that day reloads when shown again.
                if(requestDayOffset != mDayOffset)
                {
                    mRequestTags[requestDayOffset] = null;
                    mListViewAdaptersPerOffset[requestDayOffset] = null;
                    onDataRequestSuccess();
                    return;
                }
                // The list is attached only after the adapter is filled, then scrolled to the
                // remembered section.
                handleResult(response);
                onDataRequestSuccess();
                moveSwooshToListView(mListView);
                mListView.setAdapter(mListViewAdapter);

                applySectionOffset();
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                CrashlyticsLogger.logError("VMDataLoadingFragment", "[doDataRequestForDayOffset.onErrorResponse]", error);
                // Passing null makes handleResult return at once; the tag and adapter slot are
                // cleared here instead, so the day reloads when selected again.
                handleResult(null);
                mRequestTags[requestDayOffset] = null;
                mListViewAdaptersPerOffset[requestDayOffset] = null;
                onDataRequestFailed();
            }
        };

        VMUser user = ProfileManager.getInstance().getUser();
        if (user == null) return;

        // The window fields are shared with handleResult, which filters the response by whichever
        // window was set most recently.
        mPrimeTimeStart = user.getPrimetimeStartForDay(dayOffset);
        mPrimeTimeEnd = user.getPrimetimeEndForDay(dayOffset);

        final PrimetimeScheduleRequest request =  PrimetimeScheduleRequest.createRequest(getActivity(),
                requestTag, mGridId, mChannelsAsString, mPrimeTimeStart, mPrimeTimeEnd, responseListener);

        if(request != null)
        {
            final String finalRequestTag = requestTag;
            Runnable dataRequestRunner = new Runnable() {
                @Override
                public void run() {
                    EllaNoApp.getInstance().addToRequestQueue("grid", request, finalRequestTag, false);
                }
            };

            onDataRequestStarted();

            // A false result means the runner was not scheduled, so the loading state is rolled
            // back and reported as failed.
            if(!RequestManager.getInstance().doRequest2(dataRequestRunner, finalRequestTag))
            {
                mRequestTags[dayOffset] = null;
                mListViewAdaptersPerOffset[dayOffset] = null;
                onDataRequestFailed();
            }
        }
    }

    /**
     * Section adapter with one section per resolved channel, reading the fragment's channel arrays
     * to bind the sticky channel header.
     */
    private class HeaderAdapter extends DynamicListViewAdapter
    {
        protected ImageSize imageLoader;

        public HeaderAdapter(Context context, int sectionsCount, String[] sectionNames) {
            super(context, sectionsCount, sectionNames);
            // Square image size handed out through getHeaderStyle.
            imageLoader = ImageSize.getSquare130();

            setHeaderOffset(0);
            setDividersVisible(true);
            setFirstSection(R.layout.channel_header_item);
            setHeaderLayout(2131558485);
        }

        @Override
        public boolean hasCustomHeader() {
            return(true);
        }

        @Override
        public CollectableAdapter.ImageConfigProvider getHeaderStyle() {
            return new CollectableAdapter.ImageConfigProvider() {
                @Override
                public ImageSize provide() {
                    return HeaderAdapter.this.imageLoader;
                }
            };
        }

        /**
         * Binds the sticky header for the row at position to its section's channel logo, name and,
         * when available, channel number. Returns false when the row has no item, the section
         * index is outside the channel array, or the channel id cannot be resolved.
         */
        @Override
        public boolean bindHeaderView(BroadcastCardView boundHeaderView, int position, DynamicListViewOffset sectionOffset) {
            VMContentItem headerItem;
            headerItem = (VMContentItem)getItem(position);
            if(headerItem == null || sectionOffset == null)
            {
                return(false);
            }
            int sectionIndex = sectionOffset.getSectionIndex();
            int len = mChannelListAsArray == null ? 0 : mChannelListAsArray.length;

            // The range is checked against the user's channel id array, which has the same length
            // as the resolved id array.
            if((sectionIndex < 0) || (sectionIndex >= len))
            {
                new StringBuilder().append("[updateHeaderView] WARNING: index=").append(sectionIndex).append(", length of array is ").append(len);

                return(false);
            }

            ContentManager contentManager = ContentManager.getInstance();
            ChannelRepository assetCollection = contentManager == null ? null : contentManager.getAssetCollection();
            // The section index selects the resolved channel id, matching the section order built
            // in setDayOffset.
            String sectionChannelId = mChannelListAsIdArray == null ? null : mChannelListAsIdArray[sectionIndex];
            Channel channel = (assetCollection == null || sectionChannelId == null) ? null : assetCollection.getChannel(sectionChannelId);
            if (channel == null)
                return false;

            boundHeaderView.setPrimaryImage(ImageSize.getLogo40().resolveUrl(channel.logo), EllaNoApp.getInstance().getChannelsCache(), channel.iconId);
            boundHeaderView.setPrimaryText(channel.name);

            // show the channel number when the user has a provider platform set
            ServiceProviderChannelPrefs prefs = ProfileManager.getInstance().getUser().getChannelPrefs(VMPrimetimeFragment.this.mContext);
            if(prefs != null && prefs.providerPlatform != null)
            {
                boundHeaderView.setSecondaryText(prefs.getChannelNrText(channel.id));
            }

            return true;
        }
    }

    @Override
    protected void updateInnerViewForOrientation()
    {
        super.updateInnerViewForOrientation();

        setStandardDetailWidth(R.id.vm_primetime_detail_frag_inner_layout);
    }
}

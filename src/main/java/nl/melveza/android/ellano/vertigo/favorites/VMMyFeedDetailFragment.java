/*
 * Shows a list of collectables for one feed, with a tab row that switches the filter scope and an
 * optional header card for a single collectable. A static factory packs the feed parameters into
 * the fragment arguments. onCreateView builds the tabs, the list and a hidden header. onResume
 * parses the arguments into a FeedData and, only when it differs from the current one, refreshes
 * the header and sends a request with this fragment as the listener. onResponse sorts the returned
 * collectables when asked and installs a result adapter or an empty one. Parsing reads the tab
 * view and filter types that onCreateView sets up, so it must run after onCreateView.
 */
package nl.melveza.android.ellano.vertigo.favorites;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.facebook.drawee.view.SimpleDraweeView;

import app.ui.broadcast.BroadcastCardView;
import cache.BookmarkCache;
import nl.melveza.android.gui.CardTouchListener;
import app.config.AppConfig;
import app.support.ImageSize;

import java.util.Arrays;
import java.util.Comparator;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.VMSearchFilterType;
import nl.mirofen.android.lib.models.content.VMTagItem;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.android.lib.view.LinkingRelativeLayout;
import nl.mirofen.android.lib.view.TabLikeNavigationGroup;
import nl.melveza.android.adapter.CollectableAdapter;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.base.VMFragment;
import nl.melveza.android.gui.DynamicLinkedListView;
import nl.melveza.android.gui.ProgressImage;
import nl.melveza.android.gui.SafeInflater;
import nl.melveza.android.gui.VMTitleBar;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.ellano.R;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.search.GenreResultFragment;
import nl.melveza.android.views.ParallaxVerticalFragmentPager;

/**
 * Receives request results through onResponse. mFeedData, mFeedId and mScope together decide what
 * each request asks for, and mActiveFilter links the selected tab to mFeedId.
 */
public class VMMyFeedDetailFragment extends VMFragment
        implements Response.Listener<Object> {

    //----------------------------------------------------------------------------------------------
    // CONSTANTS - BUNDLE PARAMS
    //----------------------------------------------------------------------------------------------
    private static final String KEY_DETAIL_TITLE       = "detailTitle";
    private static final String KEY_DETAIL_SHOW_LINEAR = "detailShowLinear";
    private static final String KEY_DETAIL_SHOW_ONDEMAND = "detailShowOnDemand";
    private static final String KEY_SORT_MODE          = "detailSort";
    private static final String KEY_FEED_ID            = "feedId";
    private static final String KEY_TAG                = "tag";
    private static final String KEY_KEYWORD            = "keyword";
    private static final String KEY_SCOPE              = "scope";
    /**
     * Array parameters are each stored as one string joined with Util.joinStrings and split back
     * with Util.splitByDelimiter when read.
     */
    private static final String KEY_COLLECTABLE_IDS    = "collectables";
    private static final String KEY_CHANNEL_IDS        = "channels";
    private static final String KEY_PLATFORM_IDS       = "platforms";
    private static final String KEY_TAGS               = "tags";
    /**
     * Size keys are written only when positive. getFeedDataFromArguments falls back to 20 when
     * they are absent.
     */
    private static final String KEY_SIZE               = "size";
    private static final String KEY_PLATFORM_SIZE      = "platformSize";

    private static final String TAG = "VMMyFeedDetailFragment";

    //----------------------------------------------------------------------------------------------
    // CONSTANT - DEBUG
    //----------------------------------------------------------------------------------------------
    protected static final boolean DEBUG = AppConfig.IS_BETA;
    protected static final boolean CACHE_VIEW = false;

    /**
     * Holds one feed request. title, sort and the two show flags are not constructor parameters;
     * the parser fills them in after construction.
     */
    public static class FeedData {
        public String title = null;
        public String feedId = null;
        public String scope = null;
        public String keyword = null;
        public String tag = null;
        public String[] collectables = null;
        public String[] channels = null;
        public String[] platforms = null;
        /**
         * Passed unchanged as the last two arguments of getCollectablesByType.
         */
        int size = 0;
        int platformSize = 0;
        /**
         * onResponse reads these only when the active filter type is neither on TV nor on demand.
         * Both default to true.
         */
        boolean showLinear = true;
        boolean showOnDemand = true;
        public String sort = null;


        public FeedData(String feedId, String scope, String keyword, String tag,
                        String[] collectables, String[] channels, String[] platforms, int size,
                        int platformsSize) {
            this.feedId = feedId;
            this.scope = scope;
            this.keyword = keyword;
            this.tag = tag;
            this.collectables = collectables;
            this.channels = channels;
            this.platforms = platforms;
            this.size = size;
            this.platformSize = platformsSize;
        }


        /**
         * Compares only feedId, scope, keyword and tag. Two feeds that differ only in id lists,
         * sizes, title, sort or flags count as equal, so onResume will not reload for them. Null
         * or any other type gives false.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof FeedData) {
                FeedData other = (FeedData) o;
                return (TextUtils.equals(other.feedId, feedId) &&
                        TextUtils.equals(other.scope, scope) &&
                        TextUtils.equals(other.keyword, keyword) &&
                        TextUtils.equals(other.tag, tag));
            } else {
                return false;
            }
        }


        @Override
        public String toString() {
            return "[MyFeedDetailData feed=" + feedId + ",scope=" + scope + ",tag=" + tag +
                    ",keyword=" + keyword + "]";
        }
    };

    protected View view;
    private   FeedData mFeedData = null;
    private   VMSearchFilterType mFeedId = null;
    private   VMSearchFilterType mScope = null;

    protected int mActiveFilter = 0;
    protected TabLikeNavigationGroup mTabNavigation;
    protected VMSearchFilterType[] mFilterTypes;
    private BroadcastCardView mHeader;
    private DynamicLinkedListView mListView;
    private LinearLayout mTopItemView = null;

    // Collectable shown in the top item
    private VMContentItem mCollectable;


    /**
     * Returns null for null data. Otherwise it delegates to the full factory, which also returns
     * null when feedId is null or empty.
     */
    public static VMMyFeedDetailFragment newInstanceForFeed(FeedData data) {
        VMMyFeedDetailFragment fragment = null;
        if (data != null) {
            fragment = newInstanceForFeed(data.title, data.showLinear, data.showOnDemand,
                    data.sort, data.feedId, data.scope, data.tag, data.keyword, data.collectables,
                    data.channels, data.platforms, data.size, data.platformSize
            );
        }
        return fragment;
    }


    /**
     * Creates a new instance of this fragment for the specified params.
     *
     * @return    A new instance of this fragment, or null when no feed id is given.
     */
    public static VMMyFeedDetailFragment newInstanceForFeed(String title, boolean showLinear,
                                                            boolean showOnDemand, String sort,
                                                            String feedId, String scope, String tag,
                                                            String keyword, String[] collectables,
                                                            String[] channels, String[] platforms,
                                                            int size, int platformSize) {
        VMMyFeedDetailFragment fragment = null;

        // Without a feed id no fragment is built, and the caller receives null.
        if (feedId != null && feedId.length() != 0) {
            fragment = new VMMyFeedDetailFragment();

            Bundle args = new Bundle();
            args.putString(KEY_DETAIL_TITLE, title);
            args.putBoolean(KEY_DETAIL_SHOW_LINEAR, showLinear);
            args.putBoolean(KEY_DETAIL_SHOW_ONDEMAND, showOnDemand);
            if(sort != null) args.putString(KEY_SORT_MODE, sort);
            args.putString(KEY_FEED_ID, feedId);

            if (tag != null) args.putString(KEY_TAG, tag);
            if (keyword != null) args.putString(KEY_KEYWORD, keyword);
            if (scope != null) args.putString(KEY_SCOPE, scope);
            if (collectables != null) args.putString(KEY_COLLECTABLE_IDS,
                    Util.joinStrings(collectables));
            if (channels != null) args.putString(KEY_CHANNEL_IDS,
                    Util.joinStrings(channels));
            if (platforms != null) args.putString(KEY_PLATFORM_IDS,
                    Util.joinStrings(platforms));
            // Zero or negative sizes are left out, so they read back as the default. For example,
            // size 0 is not stored and getFeedDataFromArguments reads 20.
            if (size > 0) args.putInt(KEY_SIZE, size);
            if (platformSize > 0) args.putInt(KEY_PLATFORM_SIZE, platformSize);

            fragment.setArguments(args);
        }

        return fragment;
    }


    /**
     * Always sends a request and returns true. onResume does not use the result.
     */
    private boolean checkForDataRefresh(){
        boolean result;

        doDataRequest();
        result = true;

        return result;
    }


    /**
     * Builds a path from mCollectable, which updateTopItemView sets just before in onResume. A
     * single collectable gives "/" + subtype + "/" + display title + "/" + feed scope. Without one
     * the path is "/all/" + feed scope. Needs mFeedId to be set.
     */
    private void doAnalyticsRequest(){
        if(mCollectable != null){
            VMAnalytics.getInstance().trackFavoriteList(mActivity, "/" +  mCollectable.getSubtype() + "/" +  mCollectable.getDisplayTitle()
                    + "/" + mFeedId.scope);
        }else{
            VMAnalytics.getInstance().trackFavoriteList(mActivity, "/all/"+ mFeedId.scope);
        }
    }

    /**
     * Does nothing while no feed data has been parsed. Otherwise it resets the progress spinner,
     * tracks analytics and starts the request.
     */
    private void doDataRequest(){
        if(mFeedData != null) {
            VertigoUI.getInstance().resetProgressSpinner(TAG);

            String[] platforms = null;
            String[] channels = null;
            // Only one of the two id lists is sent: platforms for on-demand filter types, channels
            // for all others. The other list stays null.
            if (mFeedId.isOnDemand() == true)
                platforms = mFeedData.platforms;
            else
                channels = mFeedData.channels;

            doAnalyticsRequest();
            // The feed scope comes from mFeedId, which the tabs can change, while the scope
            // argument comes from mScope, which is parsed from the arguments. The tag goes in a
            // one-element array even when it is null.
            RequestManager.getInstance().getCollectablesByType(
                    this, mFeedId.scope.toString(),
                    new String[]{mFeedData.tag}, mFeedData.keyword,
                    mScope.scope.toString(), mFeedData.collectables,
                    channels, platforms,
                    mFeedData.size, mFeedData.platformSize
            );
        }
    }


    /**
     * Besides returning the parsed FeedData, this sets mFeedId, mScope and mActiveFilter and
     * selects the matching tab. Returns null when there are no arguments, no feed id, or no scope.
     */
    private FeedData getFeedDataFromArguments() {
        FeedData result = null;

        // Verify arguments
        Bundle args = getArguments();
        if (args != null) {
            // Get feed name
            String newFeedName = args.getString(KEY_FEED_ID);
            if (newFeedName != null) {
                // Get info about the feed
                mFeedId = VMSearchFilterType.fromCode(newFeedName);
                if (mFeedId != null) {
                    // Picks the first panel filter type with the same scope as the feed. With no
                    // match, mActiveFilter keeps its previous value, which starts at 0.
                    for (int index = 0; index < mFilterTypes.length; index++) {
                        if (mFeedId.isSameScope(mFilterTypes[index])) {
                            mActiveFilter = index;
                            break;
                        }
                    }
                }
                // The callback-free setter keeps the tab listener from calling getRecords here, so
                // onResume starts the only request.
                mTabNavigation.setSelectedTabWithOutCallbacks(mActiveFilter, false);

                String scopeType = args.getString(KEY_SCOPE);
                String keyword = args.getString(KEY_KEYWORD);
                if (scopeType != null) {
                    mScope = VMSearchFilterType.fromCode(scopeType);

                    String[] collectables = Util.splitByDelimiter(args.getString(KEY_COLLECTABLE_IDS));
                    String[] channels = Util.splitByDelimiter(args.getString(KEY_CHANNEL_IDS));
                    String[] platforms = Util.splitByDelimiter(args.getString(KEY_PLATFORM_IDS));
                    String tag = args.getString(KEY_TAG);
                    // Defaults apply when the factory skipped a size because it was not positive.
                    int size = args.getInt(KEY_SIZE, 20);
                    int platformSize = args.getInt(KEY_PLATFORM_SIZE, 20);

                    // Merge all parameters
                    result = new FeedData(mFeedId.scope.toString(), scopeType, keyword, tag,
                            collectables, channels, platforms, size, platformSize);

                    result.title = args.getString(KEY_DETAIL_TITLE);
                    result.showLinear = args.getBoolean(KEY_DETAIL_SHOW_LINEAR, true);
                    result.showOnDemand = args.getBoolean(KEY_DETAIL_SHOW_ONDEMAND, true);
                    result.sort = args.getString(KEY_SORT_MODE);
                }
            }
        }

        return result;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Select the image style for program images
        setProgramImageStyle();

        // Load the layout of this fragment's view
        view = SafeInflater.inflateWithRetry(inflater,
                R.layout.vm_myfeed_detail, container, CACHE_VIEW);

        initialiseSwooshInView(view);

        mInnerView = view.findViewById(R.id.navigableMediaInnerView);

        mTitleBar = (VMTitleBar) view.findViewById(R.id.include_TitleBar);
        mTabNavigation = (TabLikeNavigationGroup) view.findViewById(R.id.tabNavigation);
        // Tab labels are built in the same order as mFilterTypes. A tab index is thus also an
        // index into mFilterTypes, which getRecords and getFeedDataFromArguments rely on.
        String[] tabList = new String[(mFilterTypes = VMSearchFilterType.getPanelTypes()).length];
        for (int index = 0; index < mFilterTypes.length; index++) {
            tabList[index] = mFilterTypes[index].getLabel(mContext);
        }
        mTabNavigation.setTabTextList(tabList);
        // mActiveFilter is 0 on first creation and keeps its value if the view is created again.
        mTabNavigation.setSelectedTab(mActiveFilter, false);
        // A tab change stores the new index and requests again with that filter's scope. mFeedData
        // stays as it was.
        mTabNavigation.setOnTabChangedListener(new TabLikeNavigationGroup.OnTabChangedListener() {
            @Override
            public void onCurrentItemChanged(TabLikeNavigationGroup group, int activeFilter) {
                mActiveFilter = activeFilter;
                getRecords();
            }
        });

        mHeader = (BroadcastCardView) view.findViewById(R.id.broadcastCardView);
        mListView = (DynamicLinkedListView) view.findViewById(R.id.guideBroadcastListView);
        mListView.setCustomScrollBarEnabled(false);
        mListView.setOnScrollListener(this);

        /* Set internal scroller and do some ListView tweaks */
        if (mParallaxPager != null) {
            // The list and inner view are linked to the parallax pager only when both the pager
            // and the inner view exist. The casts expect a ParallaxVerticalFragmentPager and a
            // LinkingRelativeLayout.
            if (mInnerView != null) {
                mListView.setLinkerCallBack((ParallaxVerticalFragmentPager)mParallaxPager);

                ((LinkingRelativeLayout)mInnerView).setLinkerCallBack((ParallaxVerticalFragmentPager)mParallaxPager);
                setInternalScroller(mListView);
            }
        }

        // setup the list header
        int paddingSize = mResources.getDimensionPixelSize(R.dimen.content_padding_normal);

        // Inflated with the list as parent for layout parameters but not attached, then kept
        // hidden until updateTopItemView finds a collectable. The "everything" TextView is
        // appended after the inflated content.
        mTopItemView = (LinearLayout) mActivity.getLayoutInflater()
                .inflate(R.layout.list_item_favorite, mListView, false);
        mTopItemView.setVisibility(View.GONE);

        TextView itemText = new TextView(mActivity);
        itemText.setBackgroundResource(R.drawable.generic_list_selector);
        itemText.setTextColor(0xE6163050);
        itemText.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
        itemText.setText(R.string.label_genre_everything);

        mTopItemView.addView(itemText);
        // Added here once. updateTopItemView removes it when the feed does not have exactly one
        // collectable id.
        mListView.addHeaderView(mTopItemView);

        // Return the view
        return view;
    }

    /**
     * Shows the header card only when the feed lists exactly one collectable id. It also sets
     * mCollectable, which the analytics path and both click handlers use.
     */
    private void updateTopItemView(){
        if(mTopItemView != null && mFeedData != null) {

            if(mFeedData.collectables != null && mFeedData.collectables.length == 1) {

                // Looks the id up first as JSON in the bookmark cache, then in ProfileManager. If
                // neither yields an item, the header is hidden.
                mCollectable = VMContentItem.createFromJson(
                        BookmarkCache.getInstance().get(mFeedData.collectables[0]));
                if(mCollectable == null)
                    mCollectable =  ProfileManager.getInstance().getContentItem(mFeedData.collectables[0]);
                if(mCollectable == null){ //fall back on empty
                    mTopItemView.setVisibility(View.GONE);
                }else {

                    mTopItemView.setVisibility(View.VISIBLE);

                    RelativeLayout background = (RelativeLayout) mTopItemView.findViewById(R.id.background);
                    if (background != null) {
                        // The touch listener gets mTouchDelegate, whose onClick opens mCollectable
                        // in the same way as the click listener below.
                        final CardTouchListener touchListener = new CardTouchListener(mContext, mTopItemView, background, mCollectable, mTouchDelegate);
                        mTopItemView.setOnTouchListener(touchListener);
                    }

                    mTopItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VertigoUI.getInstance().onTouchCollectable(mCollectable,
                                    VMMyFeedDetailFragment.this.getActivityUUID(), mTopItemView);
                        }
                    });

                    // Hide the logo
                    ProgressImage logo = (ProgressImage) mTopItemView.findViewById(R.id.imageTopLogo);
                    if (logo != null)
                        logo.setVisibility(View.GONE);

                    SimpleDraweeView programImage = (SimpleDraweeView) mTopItemView.findViewById(R.id.imageBackgroundView);
                    if (programImage != null) {
                        VMMediaElement media = mCollectable.mediaElement;
                        // Falls back to ContentManager when the item has no media element or no
                        // image URI. With no media at all, the image is left unset.
                        if (media == null || media.imageUri == null) media = ContentManager.getMediaElement(mCollectable);
                        if (media != null)
                            programImage.setImageURI(mProgramImageStyle.resolveUrl(media.imageUri));
                    }

                    ImageView overlay = (ImageView) mTopItemView.findViewById(R.id.imageOverlay);
                    if (overlay != null) {
                        // Items with progress get the "current" overlay. Items without progress
                        // but with video elements get the on-demand overlay. All others hide the
                        // overlay.
                        if (mCollectable.hasProgress() || (mCollectable.videoElements != null)) {
                            overlay.setImageResource(mCollectable.hasProgress() ?
                                    R.drawable.icon_multi_overlay_current :
                                    R.drawable.icon_multi_overlay_ondemand
                            );
                        } else {
                            overlay.setVisibility(View.GONE);
                        }
                    }

                    ImageView iconFavorite = (ImageView) mTopItemView.findViewById(R.id.imageIconFavorite);
                    if (iconFavorite != null) {
                        iconFavorite.setVisibility(ProfileManager.getInstance().isDetailFavorite(mCollectable) ? View.VISIBLE : View.GONE);
                    }

                    TextView titleView = (TextView) mTopItemView.findViewById(R.id.textTitle);
                    if (titleView != null) {
                        titleView.setText(mCollectable.getDisplayTitle());
                    }

                    TextView genreView = (TextView) mTopItemView.findViewById(R.id.textGenre);
                    if (genreView != null) {
                        // Prefers the old info text. Otherwise the genre code is looked up in the
                        // tag collection, and if neither gives text the view is left unchanged.
                        if (mCollectable.getOldInfoText() != null) {
                            genreView.setText(mCollectable.getOldInfoText());
                        } else {
                            String tag = mCollectable.getGenreCode();
                            if (tag != null) {
                                VMTagItem itemTag = ContentManager.getInstance().getTagCollection().getItem(tag);
                                if (itemTag != null) genreView.setText(itemTag.title);
                            }
                        }
                    }

                }
            } else {
                // Covers a feed with zero ids, several ids, or a null id list.
                mTopItemView.setVisibility(View.GONE);
                mListView.removeHeaderView(mTopItemView);
            }
        }
    }

    /**
     * Maps the selected tab to its filter type and requests again. The feed arguments are not
     * re-read.
     */
    protected void getRecords(){
        mFeedId = mFilterTypes[mActiveFilter];
        if (mFeedId != null) {
            doDataRequest();
        }
    }

    /**
     * Marks this fragment's tag as selected for every response. Only a VMCollectableCollection is
     * shown; any other response object is ignored.
     */
    @Override
    public void onResponse(Object responseObject) {
        // Debug
        if (DEBUG) {
            String msg = "[onResponse] response=" + responseObject.toString();
        }
        VertigoUI.getInstance().setSelectedTag(TAG);

        // Handle the response object
        if (responseObject instanceof VMCollectableCollection) {
            // Set result
            VMCollectableCollection result = (VMCollectableCollection)responseObject;

            //sort collectables if requested
            if(result.collectables != null && mFeedData.sort != null
                    && mFeedData.sort.equals("broadcastStartTime")){
                // Sorts in place only when the sort mode is exactly "broadcastStartTime".
                // Arrays.sort on objects is stable, so items with equal start times keep the
                // response order.
                Arrays.sort(result.collectables, new Comparator<VMCollectableDetail>() {
                    @Override
                    public int compare(VMCollectableDetail lhs, VMCollectableDetail rhs) {

                        // Items without a selected broadcast sort before all items that have one.
                        if(lhs.selectedBroadcast == null) {
                            return rhs.selectedBroadcast == null ? 0 : -1;
                        } else if (rhs.selectedBroadcast == null){
                            return 1;
                        }else {

                            long lhs_start = lhs.selectedBroadcast.getStart();
                            long rhs_start = rhs.selectedBroadcast.getStart();
                            // The sign of the long difference is used instead of casting it to
                            // int, which could change its sign. For example, starts 5000 and 2000
                            // give a diff of 3000 and return 1, so the order is by ascending start
                            // time.
                            long diff = lhs_start - rhs_start;

                            if(diff > 0){
                                return 1;
                            } else if(diff < 0){
                                return -1;
                            }else {
                                return 0;
                            }
                        }


                    }
                });
            }

            // With no collectables, the empty-result adapter is shown instead.
            if (result.getCollectableCount() > 0) {
                CollectableAdapter adaptions = new app.ui.CollectableAdapter(
                        result, mContext
                );
                // Linear feeds show only channels, on demand feeds only platforms
                boolean showDuration = mFeedData.showLinear;
                boolean showVod = mFeedData.showOnDemand;
                // The active filter type overrides the feed flags. For example, with showLinear
                // false and showOnDemand true, an on-TV tab still gives duration true and VOD
                // false. Only a filter type that is neither on TV nor on demand uses the flags.
                if(mFeedId.isOnTV() == true) {
                    showDuration = true;
                    showVod = false;
                }
                else if(mFeedId.isOnDemand() == true) {
                    showDuration = false;
                    showVod = true;
                }
                adaptions.setShowDuration(showDuration);

                // Channels are shown exactly when durations are shown.
                adaptions.setDoChannels(showDuration);
                adaptions.setDoVod(showVod);
                mListView.setAdapter(adaptions);
            } else {
                mListView.setAdapter(new GenreResultFragment.EmptyResultAdapter());
            }

            // Runs after the adapter is set, for both the result list and the empty list.
            moveSwooshToListView(mListView);
        }
    }

    /**
     * Reloads only when the parsed data differs from mFeedData by equals. The header is updated
     * before the request so the analytics path sees the current collectable. When parsing yields
     * null, mFeedData becomes null, nothing is requested, and each later resume tries again.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Get the feed parameters
        boolean refresh = DEBUG;
        FeedData data = getFeedDataFromArguments();
        if ((mFeedData == null) || !mFeedData.equals(data)) {
            // Set new feed data
            mFeedData = data;

            if (refresh) {
                String msg = "[onResume] Refreshing for " +
                        ((mFeedData != null) ? mFeedData.toString() : "null");
            }

            // Refresh data
            updateTopItemView();
            checkForDataRefresh();
        }
    }


    /**
     * Reads the logo dimensions only once, using width 0 to mean not yet read. Unequal width and
     * height select the ultra-wide style; equal ones select the standard style. onCreateView calls
     * this before inflating, so mProgramImageStyle is set before updateTopItemView uses it.
     */
    protected void setProgramImageStyle() {
        if (mImageWidth == 0) { // only do once
            mImageWidth = mResources.getDimensionPixelOffset(R.dimen.program_logo_width);
            mImageHeight = mResources.getDimensionPixelOffset(R.dimen.program_logo_height);
        }

        if(mImageWidth != mImageHeight){
            mProgramImageStyle = ImageSize.getUltraWide243();
        }  else {
            mProgramImageStyle = ImageSize.getStandard217();
        }
    }


    /**
     * Only onClick consumes its event, and it opens mCollectable. The two touch callbacks return
     * false and leave their events unconsumed.
     */
    protected final CardTouchListener.ItemTouchListener mTouchDelegate =
            new CardTouchListener.ItemTouchListener() {
                @Override
                public boolean onItemTouch(View v, MotionEvent event) {
                    return false;
                }

                @Override
                public boolean onClick(View v) {
                    VertigoUI.getInstance().onTouchCollectable(mCollectable, VMMyFeedDetailFragment.this.getActivityUUID(), v);
                    return true;
                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            };





    /**
     * A width of 0 tells setProgramImageStyle that the dimensions have not been read yet.
     */
    protected int mImageWidth = 0;
    protected int mImageHeight = 0;
    protected ImageSize mProgramImageStyle = null;
}

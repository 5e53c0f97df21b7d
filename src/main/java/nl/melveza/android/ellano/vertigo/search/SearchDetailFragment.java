/*
 * Runs a search screen with a query field, scope tabs, a suggestion list and a results list.
 * Typing reaches doFilter, which asks the server for suggestions and merges them with matching
 * recent searches into a sectioned list with a sticky header. Submitting, pressing back, clicking
 * a suggestion row or changing tab ends in getRecords, which saves the query and loads filtered
 * results into mList through setUpList. mIsSearching blocks new searches and suggestion lookups
 * while a result request is pending. mSearchCount discards suggestion replies that arrive after a
 * search has started, and mIsResumed makes the field's callbacks act only while the fragment is
 * resumed.
 */
package nl.melveza.android.ellano.vertigo.search;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Arrays;

import channels.ChannelList;
import errors.ErrorResponse;
import app.ui.CollectableAdapter;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMSearchFilterType;
import nl.mirofen.android.lib.models.content.VMSearchItem;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.mirofen.android.lib.view.LinkingListView;
import nl.mirofen.android.lib.view.LinkingRelativeLayout;
import nl.mirofen.android.lib.view.TabLikeNavigationGroup;
import nl.mirofen.android.lib.view.VMTextView;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.base.VMFragmentNoPreload;
import nl.melveza.android.gui.SafeInflater;
import nl.melveza.android.gui.VMTitleBar;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.ellano.R;
import nl.melveza.android.ellano.network.AnalyticsTracker;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.views.ParallaxVerticalFragmentPager;
import nl.melveza.android.views.panelbar.VMSearchView;
import app.ui.adapter.SectionedAdapter;
import app.config2.StringArray;

/**
 * Registered as the tab-change listener and as the scroll listener of both lists, and added to
 * ChangeEventsManager between onStart and onStop.
 */
public class SearchDetailFragment extends VMFragmentNoPreload implements VMAnalytics.ScreenViewPathProvider,
        TabLikeNavigationGroup.OnTabChangedListener {

    protected static final String TAG = "SearchDetailFragment";
    protected static final boolean DEBUG = false;

    /**
     * The same keys serve the creation arguments and the saved instance state. Under KEY_SCOPE the
     * arguments hold a word such as "movies", while the saved state holds the scope's toString
     * value.
     */
    private static final String KEY_KEYWORD = "keyWord";
    private static final String KEY_SCOPE = "scope";
    private static final String KEY_FILTER = "filter";

    private static final boolean TERMS_GET_FOCUS = true;

    public static SearchDetailFragment newInstance(String keyword) {
        return newInstance(keyword, null);
    }

    /**
     * A null keyword or scope is simply left out of the arguments, so onCreateView keeps its
     * defaults. KEY_FILTER is never set here, so the tabs stay visible.
     */
    public static SearchDetailFragment newInstance(String keyword, String scope) {
        SearchDetailFragment fragment = new SearchDetailFragment();
        Bundle args = new Bundle();
        if (null != keyword) {
            args.putString(KEY_KEYWORD, keyword);
        }
        if (null != scope) {
            args.putString(KEY_SCOPE, scope);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public static SearchDetailFragment newInstanceForScope(String scope, String ctxAction) {
        return newInstanceForScope(scope, ctxAction, true);
    }

    /**
     * With a null or empty scope no arguments are attached at all, so the filter flag is lost and
     * the fragment opens with its default tab and visible tabs.
     */
    public static SearchDetailFragment newInstanceForScope(String scope, String ctxAction,
            boolean filter) {
        SearchDetailFragment fragment = new SearchDetailFragment();
        if (null != scope && scope.length() > 0) {
            Bundle args = new Bundle();
            args.putString(KEY_SCOPE, scope);
            args.putBoolean(KEY_FILTER, filter);
            if (ctxAction != null) {
                args.putString("analyticsContext", ctxAction);
            }
            fragment.setArguments(args);
        }
        return fragment;
    }

    protected View view;
    private RelativeLayout mHeader;
    protected LinkingListView mList;
    protected ListView mSuggestionsList;
    protected SearchDetailFragment.HeaderAdapter mHeaderAdapter;
    protected SectionedAdapter mAdapter;
    protected RelativeLayout mSuggestionListContainer;

    protected TabLikeNavigationGroup mTabNavigation;
    protected VMSearchView mSearchTerms;
    /**
     * Recent search keywords from the user's profile, filtered by prefix in bindSuggestions.
     * Reloaded after each saved search and replaced by an empty list when the history is cleared.
     */
    private ArrayList<String> mLastSearches;
    /**
     * Set by doSearch and by a suggestion-row click, and cleared when a result response arrives or
     * the keyword is empty. While set, doSearch and doFilter do nothing.
     */
    private boolean mIsSearching = false;
    /**
     * Incremented by every getRecords call. doSearchSuggestions captures it, so a suggestion reply
     * that comes back after a search has begun no longer matches and is dropped.
     */
    private int mSearchCount = 0;
    /**
     * True only between onResume and onPause. The search-field delegate ignores every event while
     * it is false.
     */
    private boolean mIsResumed = false;
    protected BaseAdapter mListAdapter;
    protected VMSearchView.SearchDelegate mSearchDelegate;
    /**
     * Index into mFilterTypes chosen by the tabs. It selects the scope string sent with the
     * request and the column options in setUpList.
     */
    protected int mActiveFilter = 0;
    protected VMSearchFilterType[] mFilterTypes;

    protected LayoutInflater mInflater = null;

    /**
     * Static accessors that the anonymous delegate and listener classes use to read or flip the
     * fragment's flags.
     */
    static boolean isResumed(SearchDetailFragment sdf) {
        return sdf.mIsResumed;
    }

    static void setSearching(SearchDetailFragment sdf, boolean state) {
        sdf.mIsSearching = state;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Filled before anything else, because the saved-scope lookup, the tab labels,
        // onSaveInstanceState and getRecords all index into it.
        mFilterTypes = VMSearchFilterType.getSearchTypes();
        mInflater = inflater;

        super.onCreateView(inflater, container, savedInstanceState);

        final View fv = SafeInflater.inflateWithRetry(inflater, R.layout.search_item_layout,
                container, false);

        mHeader = (RelativeLayout) fv.findViewById(R.id.search_section_header);
        mSearchTerms = (VMSearchView) fv.findViewById(R.id.search_terms);
        // -1 means no tab is selected programmatically, so the tab group keeps its own initial
        // selection.
        int preselectedScope = -1;
        boolean filter = true;

        Bundle args = getArguments();
        if (args != null) {
            // Defaults to true, so the tabs stay visible unless a caller passes false through
            // newInstanceForScope.
            filter = args.getBoolean(KEY_FILTER, true);
            String keyword = args.getString(KEY_KEYWORD);
            if (keyword != null && !keyword.isEmpty()) {
                mSearchTerms.setText(keyword);
            }
            // Maps the argument words to tab positions, for example "series" to 2. Any other word
            // leaves preselectedScope at -1.
            String scope = args.getString(KEY_SCOPE);
            if (scope != null) {
                if (scope.equals("all")) {
                    preselectedScope = 0;
                } else if (scope.equals("movies")) {
                    preselectedScope = 1;
                } else if (scope.equals("series")) {
                    preselectedScope = 2;
                } else if (scope.equals("programs")) {
                    preselectedScope = 3;
                } else if (scope.equals("editorials")) {
                    preselectedScope = 4;
                }
            }
        }
        // Applied after the arguments, so a restored keyword and scope override them. Scopes are
        // matched by comparing toString values. The loop has no break, so the last match wins, and
        // if nothing matches the argument's choice stands.
        if (savedInstanceState != null) {
            String savedKeyword = savedInstanceState.getString(KEY_KEYWORD);
            if (savedKeyword != null) {
                mSearchTerms.setText(savedKeyword);
            }
            String savedScope = savedInstanceState.getString(KEY_SCOPE);
            for (int i = 0; i < mFilterTypes.length; i++) {
                if (mFilterTypes[i].scope.toString().equals(savedScope)) {
                    preselectedScope = i;
                }
            }
        }

        // Text changes and focus gains refresh the suggestions, while submit and back both run a
        // full search. Each callback first checks isResumed, so setText calls made during
        // onCreateView trigger nothing.
        mSearchDelegate = new VMSearchView.SearchDelegate() {
            @Override
            public void onTextChanged2(String search) {
                if (isResumed(SearchDetailFragment.this)) {
                    doFilter(search);
                }
            }

            @Override
            public void onFocusChanged(boolean hasFocus) {
                if (hasFocus && isResumed(SearchDetailFragment.this)) {
                    doFilter(mSearchTerms.getText().toString());
                }
            }

            @Override
            public void onSubmit(String search) {
                if (isResumed(SearchDetailFragment.this)) {
                    doSearch();
                }
            }

            @Override
            public void onBackPressed(VMSearchView target, String search) {
                if (isResumed(SearchDetailFragment.this)) {
                    doSearch();
                }
            }
        };

        mSearchTerms.setAllowAnimation(false);
        mSearchTerms.expand();
        mSearchTerms.setDelegate(mSearchDelegate);

        mSuggestionsList = (ListView) fv.findViewById(R.id.suggest_list);
        mSuggestionsList.setDividerHeight(0);
        // Hides the keyboard on any touch. It returns false so the list still receives the event
        // and row clicks keep working.
        mSuggestionsList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();

                return false; // continue processing click actions
            }
        });

        mLastSearches = ProfileManager.getInstance().getUser().getSearchKeywords();

        // Scrolls of the suggestion list drive the sticky section header through onScroll and
        // updateItemHeader.
        mSuggestionsList.setOnScrollListener(this);
        mSuggestionListContainer = (RelativeLayout) fv.findViewById(R.id.suggest_list_container);
        // Stays hidden until bindSuggestions has at least one section to show. Clicks that reach
        // the container itself, rather than a row, run a search on the current text.
        mSuggestionListContainer.setVisibility(View.GONE);
        mSuggestionListContainer.setClickable(true);
        mSuggestionListContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });

        initialiseSwooshInView(fv);

        // title bar
        mTitleBar = (VMTitleBar) fv.findViewById(R.id.id_titlebar);

        mTabNavigation = (TabLikeNavigationGroup) fv.findViewById(R.id.tab_navigation);
        if (null != mTabNavigation) {
            // Hidden tabs are still filled and listened to, so a preselected scope still sets the
            // active filter.
            if (!filter) {
                mTabNavigation.setVisibility(View.GONE);
            }

            // Get all tab elements
            String[] tabTexts = new String[mFilterTypes.length];
            for (int i = 0; i < mFilterTypes.length; i++) {
                tabTexts[i] = mFilterTypes[i].getLabel(this.mContext);
            }
            mTabNavigation.setTabTextList(tabTexts);
            mTabNavigation.setOnTabChangedListener(this);

            // Selects the tab derived from the arguments or the saved state. The listener is
            // already registered at this point.
            if (preselectedScope > -1) {
                mTabNavigation.setSelectedTab(preselectedScope, true);
            }
        }

        if (null != mTitleBar) {
            mTitleBar.setTitle(mResources.getString(R.string.label_search_title), null);
            mTitleBar.setCollectable(null);

            // A value of -1 takes the default branch, which stretches the title bar to its parent
            // only when VertigoUI has an activity. Any other value becomes the title bar's width
            // in pixels.
            int width = ChangeEventsManager.getInstance().getDetailIndex();
            if (width == -1) {
                width = mResources.getDimensionPixelSize(R.dimen.gui_frontage_standard);

                if (VertigoUI.getInstance().hasActivity()) {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mTitleBar
                            .getLayoutParams();
                    p.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            } else {
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mTitleBar.getLayoutParams();
                p.width = width;
            }
        }

        // use this as innerview:.
        mInnerView = fv.findViewById(R.id.gui_inner_container);

        mList = (LinkingListView) fv.findViewById(android.R.id.list);
        mList.setDividerHeight(0);

        mList.setOnScrollListener(this);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            }
        });

        // Linking the list and the inner container to the parallax pager only happens when both
        // exist. setInternalScroller then makes mList the scroller the pager follows.
        if (null != mParallaxPager && null != mInnerView) {
            mList.setLinkerCallBack((ParallaxVerticalFragmentPager) mParallaxPager);
            ((LinkingRelativeLayout) mInnerView).setLinkerCallBack((ParallaxVerticalFragmentPager) mParallaxPager);
            setInternalScroller(mList);
        }

        this.view = fv;

        // Runs the first search right away, so a keyword passed as an argument or restored from
        // state loads its results without user input. With an empty field, getRecords clears
        // mIsSearching and returns without a request.
        doSearch();

        return view;
    }

    /**
     * Stores the tab index and calls getRecords directly, bypassing doSearch's mIsSearching check.
     * Every tab change therefore sends a request for the current text.
     */
    @Override
    public void onCurrentItemChanged(TabLikeNavigationGroup group, int currentItem) {
        mActiveFilter = currentItem;

        getRecords();
    }

    @Override
    public void onChangeEvent(final Object changeData, final ChangeEventsManager.EventType type) {
        // Only configuration changes matter here. The width is reapplied inside a Runnable on the
        // UI thread because it changes view layout.
        if (ChangeEventsManager.EventType.CONFIGURATION_CHANGED == type) {
            if (null != mActivity) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setStandardDetailWidth(R.id.gui_inner_container);
                    }
                });
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with removal in onStop, so change events are only handled while
        // the fragment is started.
        ChangeEventsManager.getInstance().addChangeListener(this);
    }

    @Override
    public void onStop() {
        ChangeEventsManager.getInstance().removeChangeListener(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag makes the search-field delegate ignore events until the next onResume.
        mIsResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        VMAnalytics.getInstance().trackSearchScreen(getActivity());

        VertigoUI.getInstance().setSelectedTag("/context/zoeken");

        // The flag is set before the field requests focus, so the focus gain below can already
        // reach doFilter through the delegate.
        mIsResumed = true;

        // Any suggestion list left over from before the pause is hidden. Focus is then forced onto
        // the query field and the soft keyboard is asked to appear.
        mSuggestionListContainer.setVisibility(View.GONE);
        mSearchTerms.setFocusable(true);
        mSearchTerms.setFocusableInTouchMode(true);
        mSearchTerms.requestFocus();

        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            imm.showSoftInput(mSearchTerms, InputMethodManager.SHOW_IMPLICIT);
        }

        setStandardDetailWidth(R.id.gui_inner_container);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(KEY_KEYWORD, mSearchTerms.getText().toString());
        // Stores the active scope as its toString value, which onCreateView matches against
        // mFilterTypes on restore.
        outState.putString(KEY_SCOPE, mFilterTypes[mActiveFilter].scope.toString());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        // Both mList and mSuggestionsList report scrolls here. Only scrolls of mSuggestionsList
        // move the sticky header, which follows mAdapter.
        if (view == mSuggestionsList) {
            updateItemHeader(firstVisibleItem, mSuggestionsList, mAdapter, mHeader);
        }
    }

    /**
     * pInt is the first visible position. getMappedPosition turns it into a section index, or -1
     * when no section applies, and elbow is the sticky header view that gets shifted, rebound,
     * shown or hidden.
     */
    public void updateItemHeader(int pInt, ListView listview, SectionedAdapter mAdapterr,
            ViewGroup elbow) {
        if (mAdapterr == null) return;
        Integer section = mAdapterr.getMappedPosition(pInt);

        View ff = listview.getChildAt(0);
        View second = listview.getChildAt(1);

        // Pushes the sticky header up as the next section header arrives. Take h = 40 and a first
        // row with th = 60 at ty = -30: since -30 <= -20, ot = -30 + 60 - 40 = -10, so the header
        // moves up 10 px. At ty = -10 the test fails and ot stays 0.
        if (elbow != null && ff != null) {
            int h = elbow.getHeight();
            int ty = ff.getTop();
            int ot = 0;
            // only lift when the 2nd view has no tag: rows carry their search term as tag, headers none
            if (second != null && second.getTag() == null) {
                int th = ff.getHeight();
                if (ty <= 0 - (th - h)) {
                    ot = ty + th - h;
                }
                if (ot > 0) ot = 0;
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) elbow
                    .getLayoutParams();

            params.topMargin = ot;
            elbow.setLayoutParams(params);
        }

        // With no section the header is hidden. Otherwise the adapter's header provider writes
        // that section's title and clear button into the header view, and the header is shown.
        if (section == -1) {
            if (elbow != null && elbow.isShown()) {
                elbow.setVisibility(View.GONE);
            }
        } else {

            if (elbow != null) {
                mAdapterr.headerProvider.bindHeader(section, elbow);
                if (!elbow.isShown()) {
                    elbow.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * A null or empty result installs EmptyResultAdapter, which shows one message row. Otherwise
     * the scope decides the row options: PROGRAMS hides subtitles, ALL shows badges and subtitles,
     * and other scopes keep the CollectableAdapter defaults.
     */
    protected void setUpList(VMCollectableCollection result) {
        if (result == null || result.collectableCount <= 0) {
            mListAdapter = new EmptyResultAdapter();
        } else {
            mListAdapter = new CollectableAdapter(result, mActivity);
            switch (mFilterTypes[mActiveFilter].scope) {
                case PROGRAMS: {
                    ((CollectableAdapter) mListAdapter).setShowSubtitle(false);
                }
                break;
                case ALL: {
                    ((CollectableAdapter) mListAdapter).setShowBadges(true);
                    ((CollectableAdapter) mListAdapter).setShowSubtitle(true);
                }
                break;
                default:
                    break;
            }
        }

        mList.setAdapter(mListAdapter);
    }

    /**
     * The flag stays set until the response listener in getRecords or the empty-keyword branch
     * clears it, so repeated submits send only one request.
     */
    protected void doSearch() {

        if (mIsSearching == false) {
            mIsSearching = true;
            getRecords();
        }

    }

    /**
     * The search argument is not used; doSearchSuggestions reads the field's text itself.
     */
    protected void doFilter(String search) {
        if (mIsSearching == false) {
            doSearchSuggestions();
        }
    }

    /**
     * Empties both the local list and the profile history. Rebinding then drops the
     * recent-searches section, leaving only server suggestions or a hidden container.
     */
    protected void clearSavedSearch() {
        mLastSearches = new ArrayList<String>();
        ProfileManager.getInstance().getUser().clearSearchHistory();

        doSearchSuggestions();
    }

    /**
     * Rebuilds the header and sectioned adapters on every call. Returns without changes when the
     * activity is gone or finishing.
     */
    protected void bindSuggestions(StringArray result) {
        if (null == mActivity || mActivity.isFinishing()) {
            return;
        }

        setLoadingProgressVisibility(false);

        mHeaderAdapter = new HeaderAdapter();
        mAdapter = new SectionedAdapter(mContext, mHeaderAdapter);
        mAdapter.resetPositionMap();

        // Each section takes one position for its header plus one per item. For example, 2
        // matching recent searches and 3 suggestions map positions 0 to 2 to section 0 and
        // positions 3 to 6 to section 1.
        int position = 0;
        int section = 0;
        boolean updated = false;
        if (null != mLastSearches && mLastSearches.size() > 0) {
            ArrayList<String> filter = new ArrayList<String>();
            String search = mSearchTerms.getText().toString();
            for (String sLast : mLastSearches) {
                // Case-insensitive prefix match on the current text. An empty field matches every
                // stored search.
                if (sLast.toLowerCase().startsWith(search.toLowerCase())) {
                    filter.add(sLast);
                }
            }

            if (filter.size() > 0) {
                // Only the recent-searches section, which is always section 0 when present, is
                // marked, so only its header shows the clear button.
                mHeaderAdapter.selectedPosition = section;
                mAdapter.mapPosition(position, section);
                ++position;
                for (String sLast : filter) {
                    mAdapter.mapPosition(position, section);
                    ++position;
                }

                Object[] objs = filter.toArray();
                // Converts the Object array returned by toArray into the String array that
                // StringArrayAdapter needs.
                String[] lastSearches = Arrays.copyOf(objs, objs.length, String[].class);
                StringArrayAdapter adp = new StringArrayAdapter(mContext,
                        R.layout.list_item_text, lastSearches);
                mAdapter.addSection(getString(R.string.search_last), adp);
                mHeaderAdapter.addItem(getString(R.string.search_last));
                ++section;
                updated = true;
            }
        }

        // Server suggestions come after the recent searches and form section 0 or 1 depending on
        // whether any recent search matched.
        if (null != result && null != result.values && result.values.length > 0) {
            mAdapter.mapPosition(position, section);
            ++position;
            for (String sResult : result.values) {
                mAdapter.mapPosition(position, section);
                ++position;
            }

            StringArrayAdapter adp = new StringArrayAdapter(mContext, R.layout.list_item_text,
                    result.values);
            mAdapter.addSection(getString(R.string.search_suggestions), adp);
            mHeaderAdapter.addItem(getString(R.string.search_suggestions));
            ++section;
            updated = true;
        }

        // When neither section has rows, the container is hidden and the list keeps its previous
        // adapter.
        if (updated) {
            mSuggestionListContainer.setVisibility(View.VISIBLE);
            mSuggestionsList.setAdapter(mAdapter);
        } else {
            mSuggestionListContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Get records, based on the entered keywords and the active filter.
     */
    protected void getRecords() {
        // Hides the suggestions at once. Incrementing mSearchCount invalidates every suggestion
        // request still in flight.
        if (null != mSuggestionListContainer) {
            mSuggestionListContainer.setVisibility(View.GONE);
        }
        mSearchCount++;

        hideKeyboard();

        // --- 1. Get the filter and keywords.
        String filter = null;
        String keywords = null == mSearchTerms ? null : mSearchTerms.getText().toString();
        String keysearch = null;

        // An out-of-range index stops here without touching mIsSearching.
        if (mActiveFilter < 0 || mActiveFilter >= mFilterTypes.length) {
            return;
        }

        filter = mFilterTypes[mActiveFilter].scope.toString();
        keysearch = keywords;

        // An empty query clears the searching flag so later submits and suggestions work again.
        if (null == keysearch || keysearch.isEmpty()) {
            mIsSearching = false;
            return;
        }

        // Only the PROGRAMS scope sends the user's channel list. Every other scope passes null.
        ChannelList ch = null;
        if (mFilterTypes[mActiveFilter].scope == VMSearchFilterType.VMSearchFilterScope.PROGRAMS) {
            ch = ProfileManager.getInstance().getUser().getChannelIdList();
        }

        VertigoUI.getInstance().resetProgressSpinner(TAG);
        VMAnalytics.getInstance().trackSearchQuery(keysearch, filter);

        AnalyticsTracker.getInstance().trackSearch(keywords,
                mFilterTypes[mActiveFilter].getTitle(this.mContext));

        // The query goes into the history before the request is sent, so it appears among recent
        // searches even if the request fails.
        addAndSaveSearch(keysearch);

        RequestManager.getInstance().getFilteredCollectables(new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                // The searching flag is cleared for every response, including errors and null,
                // which re-enables doSearch and doFilter. ErrorResponse shows the error and leaves
                // the old results in place, and any other non-null response is treated as a
                // VMCollectableCollection.
                mSuggestionListContainer.setVisibility(View.GONE);
                VertigoUI.getInstance().hideProgressSpinner(TAG);
                mSearchTerms.clearFocus();
                SearchDetailFragment.setSearching(SearchDetailFragment.this, false);
                if (null != response) {
                    if (response instanceof ErrorResponse) {
                        VertigoUI.getInstance().showRestError((ErrorResponse) response, null, false);
                    } else {
                        setUpList((VMCollectableCollection) response);
                    }
                }
            }
        }, "search", null, keysearch, filter, null, ch, null, 0, 0);
    }

    /**
     * Adds the query to the profile history and then reloads mLastSearches from the profile. Empty
     * strings are skipped, and ChangeEventsManager is notified that the search history changed.
     */
    protected void addAndSaveSearch(String keysearch) {
        if (!keysearch.isEmpty()) {
            VMSearchItem searchItem = new VMSearchItem(keysearch);
            ProfileManager.getInstance().addSearchHistory(searchItem);
            mLastSearches = ProfileManager.getInstance().getUser().getSearchKeywords();

            ChangeEventsManager.getInstance().notifySearchModified();
        }
    }

    protected void doSearchSuggestions() {
        String keywords = mSearchTerms.getText().toString();
        // Fewer than three characters make no request; bindSuggestions(null) then shows only the
        // recent searches that match.
        if (keywords.isEmpty() || keywords.length() <= 2) {
            bindSuggestions(null);
            return;
        }

        // Captures the current count, so the reply is dropped if getRecords ran in between. Null
        // and error replies are also dropped without changing the list.
        final int searchCount = mSearchCount;
        RequestManager.getInstance().suggestCollectables(new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                if (null != response && !(response instanceof ErrorResponse) && searchCount == mSearchCount) {
                    bindSuggestions((StringArray) response);
                }
            }
        }, keywords);
    }

    protected void hideKeyboard() {
        // With no context there is no InputMethodManager, and nothing happens.
        final InputMethodManager imm = (InputMethodManager) (mContext == null ? null
                : mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchTerms.getWindowToken(), 0);
        }
    }

    /**
     * Always reports one row and builds a new centred message view for it each time, ignoring
     * convertView. The row is not clickable.
     */
    public class EmptyResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout rr = new RelativeLayout(mContext);

            TextView tv = new TextView(mContext);
            tv.setTextColor(0xFF163050);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mResources.getDimension(R.dimen.gui_textsize_large));
            tv.setText(R.string.search_empty);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setGravity(Gravity.CENTER);

            // 400 dp is converted to pixels. When the screen's width in dp is below that value
            // minus both paddings, the text wraps its content instead of using the fixed width.
            int maxTextWidth = 400;
            maxTextWidth = Util.dpToPx(mContext, maxTextWidth);
            int pad = (int) mResources.getDimension(R.dimen.gui_scroller_paddingleft);
            int maxWidth = maxTextWidth;
            if (VertigoUI.getInstance().getScreenConfig().screenWidthDp < maxTextWidth - (pad * 2)) {
                maxWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(maxWidth,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rr.setPadding(pad, pad, pad, pad);
            rr.addView(tv, lp);

            rr.setClickable(false);

            return rr;
        }
    }

    /**
     * Plain string rows for the suggestion sections. It reuses convertView when one is given and
     * inflates the row layout otherwise.
     */
    public class StringArrayAdapter extends BaseAdapter {
        protected final Context context;
        protected final String[] items;
        protected final int layoutResId;

        public StringArrayAdapter(Context context, int layoutResId, String[] items) {
            this.context = context;
            this.layoutResId = layoutResId;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int pos) {
            return items[pos];
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            View rowView = null;
            if (view == null) {
                rowView = SafeInflater.inflateWithRetry(mInflater, layoutResId, parent, false);
            } else {
                rowView = view;
            }

            // The clicked row's tag holds its string, set below. The searching flag is set before
            // setText, so the text-change callback's doFilter does nothing, and getRecords then
            // runs directly.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchDetailFragment.setSearching(SearchDetailFragment.this, true);
                    hideKeyboard();
                    String search = (String) view.getTag();
                    mSearchTerms.setText(search);
                    getRecords();
                }
            });

            // The tag also marks the view as an item row; updateItemHeader relies on header views
            // having no tag.
            if (items != null && items.length > pos) {
                TextView tv = (TextView) rowView.findViewById(R.id.list_item_text);
                tv.setText(items[pos]);
                rowView.setTag(items[pos]);
            }

            return rowView;
        }
    }

    /**
     * Supplies the section titles. It binds them both to the sticky header through bindHeader and
     * to the in-list headers through getView.
     */
    public class HeaderAdapter extends app.ui.adapter.HeaderAdapter {
        /**
         * Section whose header shows the clear-history button; -1 means none. bindSuggestions sets
         * it only when a recent-searches section exists.
         */
        public int selectedPosition = -1;

        final ArrayList<String> items = new ArrayList<String>();

        protected VMTextView titleView;
        protected Button clearButton;

        @Override
        public void bindHeader(int section, View view) {
            // The views are looked up once and cached, because bindHeader is called with the same
            // sticky header view. A new HeaderAdapter is created on every rebind, so the cache
            // starts fresh each time.
            if (null == titleView) {
                titleView = (VMTextView) view.findViewById(R.id.list_item_header_title);
                clearButton = (Button) view.findViewById(R.id.list_item_header_clearbutton);
            }

            if (section != selectedPosition) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
                clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearSavedSearch();
                    }
                });
            }
            titleView.setText(items.get(section));
        }

        public void addItem(Object item) {
            this.items.add((String) item);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Unlike bindHeader, this looks up the child views on every call, because recycled header
         * views differ from call to call.
         */
        @Override
        public View getView(int section, View convertView, ViewGroup parent) {
            View view = null;

            if (convertView == null) {
                view = mInflater.inflate(R.layout.list_item_header, parent, false);
            } else {
                view = convertView;
            }

            // set item content in view
            TextView titleView = (VMTextView) view.findViewById(R.id.list_item_header_title);
            Button clearButton = (Button) view.findViewById(R.id.list_item_header_clearbutton);
            if (section != selectedPosition) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
                clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearSavedSearch();
                    }
                });
            }
            titleView.setText(items.get(section));
            return view;
        }
    }

    /**
     * Analytics tracking.
     */
    @Override
    public String getAnalyticsScreenViewPath() {
        return "/detail/zoeken";
    }

    @Override
    public String getAnalyticsContext() {
        return "zoeken";
    }

    @Override
    protected String getStatisticsCodeForFragment() {
        return "search_detail";
    }
}

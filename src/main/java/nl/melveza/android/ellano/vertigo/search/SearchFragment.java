/*
 * Runs a search screen: the user types a term into a search view in the panel bar, can add tag
 * chips below it and can pick a type tab, and doSearch sends the text, the joined tag identifiers
 * and the type filter in one request whose result fills the main list. While the user types,
 * doFilter and doSearchSuggestions fetch server suggestions, and bindSuggestions merges them with
 * matching past searches into a sectioned overlay list. A counter that doSearch raises lets late
 * suggestion replies be dropped. mCurrentSearchTerm and mCurrentTagSearch hold the last request
 * sent, so a repeat is skipped, and resetSearchTerms clears them to force the next request. URL
 * actions are kept by doAction and run once from onResume after the views exist, and the inner
 * adapters draw suggestions, result cells, an empty message and string rows.
 */
package nl.melveza.android.ellano.vertigo.search;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Arrays;

import app.ui.adapter.HeaderAdapter;
import app.ui.adapter.SectionedAdapter;
import channels.ChannelList;
import channels.ChannelRepository;
import app.config2.ConfigStore;
import app.config2.StringArray;
import app.core.AppConfig;
import errors.ErrorResponse;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMCollectableType;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.VMSearchItem;
import nl.mirofen.android.lib.models.content.VMTagItem;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.mirofen.android.lib.models.content.collections.VMTagCollection;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.android.lib.view.TabLikeNavigationGroup;
import nl.mirofen.android.lib.view.VMTextView;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.base.VMListFragmentNoPreload;
import nl.melveza.android.gui.GuiLayoutHelper;
import app.support.ImageSize;
import nl.melveza.android.gui.ItemViewHolder;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.melveza.android.gui.ProgressImage;
import nl.melveza.android.gui.SafeInflater;
import nl.melveza.android.gui.VMPanelBar;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.mgr.UrlActionObject;
import nl.melveza.android.ellano.vertigo.R;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.views.VMPlatformScrollView;
import nl.melveza.android.views.panelbar.VMSearchView;

import org.json.JSONArray;

import app.listeners.UrlActionHandler;

/**
 * The fragment is itself the click, touch and scroll listener for its rows, chips, overlay and
 * clear button, so onClick and onTouch switch on view ids set in onCreateView, fillTags and the
 * adapters.
 */
public class SearchFragment extends VMListFragmentNoPreload
        implements VMAnalytics.ScreenViewPathProvider, ChangeEventsManager.ChangeListener, UrlActionHandler, View.OnClickListener, View.OnTouchListener {
    protected static final boolean DEBUG = false;
    protected static final String TAG = "SearchFragment";

    private static final boolean TERMS_GET_FOCUS = true; // runs the suggestion filter when the search text input gets focus.

    /**
     * Tab ids as passed by the tab group to mTabNavigationListener; TAB_ALLES is the default and
     * clears the type filter.
     */
    private static final int TAB_ALLES = 0;
    private static final int TAB_FILMS = 1;
    private static final int TAB_SERIES = 2;

    /**
     * Holds the section header titles; bindSuggestions creates a new one on each call and passes
     * it into mAdapter.
     */
    protected SuggestionsAdapter mHeaderAdapter;
    /**
     * Sectioned suggestions adapter rebuilt by bindSuggestions; onScroll also passes it to
     * updateItemHeader for the pinned header.
     */
    protected SectionedAdapter mAdapter;
    /**
     * Adapter currently on mListView; doTouchAction maps a row's holder position back to its item
     * through it.
     */
    protected BaseAdapter mSearchAdapter;

    /**
     * Stays true until onResume has run executeAction, and onPause sets it again; while true, tab
     * changes and doAction do not start a search.
     */
    protected boolean mFirstResume = true;
    /**
     * True while a search request is in flight or a picked suggestion is being applied; doFilter
     * fetches no suggestions while it is set.
     */
    protected boolean mIsSearching = false;

    protected VMCollectableCollection mSearchResults;

    /**
     * Text and joined tag string of the last request sent; doSearch compares against them to skip
     * a repeat, and null forces a new request.
     */
    protected String mCurrentSearchTerm;
    protected String mCurrentTagSearch;
    protected String mCurrentTypeFilter;

    /**
     * Horizontal scroller in the panel bar that wraps mGenreToggleBlock, the row of tag chips
     * rebuilt by fillTags.
     */
    protected HorizontalScrollView mNavigationBlock;
    protected LinearLayout mGenreToggleBlock;
    /**
     * Remove icon drawn at the right end of each chip; onTouch hit-tests against its bounds.
     */
    protected Drawable mRemoveGenre;

    /**
     * Zero for the image width means updateImageOptions must read the dimensions again; it is
     * reset on a configuration change and in onStop.
     */
    protected int mDrawablePadding = 0;
    protected int mImageWidth = 0;
    protected int mImageHeight = 0;
    protected VMSearchView mSearchTerms;
    protected VMSearchView.SearchDelegate mSearchDelegete;
    protected ListView mSuggestionsList;
    protected RelativeLayout mSuggestionListContainer;
    /**
     * Title saved after setupPanelBar so toggleTitle can put it back in portrait.
     */
    protected String mOriginalPanelBarTitle = null;
    protected int mSelectedTab = TAB_ALLES;
    protected TabLikeNavigationGroup mTabNavigation;
    protected boolean mTabNavigationIsDetached = false;
    /**
     * Set by executeAction around its programmatic text change so doFilter does not request
     * suggestions for it.
     */
    protected boolean mNoSuggestion = false;
    protected TextView mAddTagTextView;

    /**
     * Past search terms from the profile, reloaded after each saved search and used by
     * bindSuggestions for the history section.
     */
    private ArrayList<String> mLastSearches;
    /**
     * Raised by each doSearch; a suggestion reply is only shown if this still equals the value
     * captured when it was requested.
     */
    private int mSearchCount = 0;
    /**
     * Root view inflated once and kept, so onCreateView returns the same view on later calls.
     */
    private View view;
    private RelativeLayout mHeader;
    /**
     * Selected tag codes in insertion order; addTagCode keeps them free of duplicates.
     */
    private ArrayList<String> mTagCodes;
    /**
     * Pending URL action, kept until executeAction can run it.
     */
    UrlActionObject mAction;

    /**
     * Maps the chosen tab to a type filter and an analytics event. For example, picking TAB_FILMS
     * stores the movie type id, and once the screen has resumed it clears the cached request so
     * doSearch sends again even though the text has not changed.
     */
    final protected TabLikeNavigationGroup.OnTabChangedListener mTabNavigationListener = new TabLikeNavigationGroup.OnTabChangedListener() {
        @Override
        public void onCurrentItemChanged(TabLikeNavigationGroup group, int newId) {
            mSelectedTab = newId;
            VMCollectableType type;

            switch (newId) {
                case TAB_FILMS:
                    type = VMCollectableType.getMovie();
                    mCurrentTypeFilter = type.typeId;
                    VMAnalytics.getInstance().trackSearch(mContext, "films");
                    break;

                case TAB_SERIES:
                    type = VMCollectableType.getSeries();
                    mCurrentTypeFilter = type.typeId;
                    VMAnalytics.getInstance().trackSearch(mContext, "series");
                    break;

                case TAB_ALLES:
                    mCurrentTypeFilter = null;
                    VMAnalytics.getInstance().trackSearch(mContext, "alle");
                    break;
            }

            // Tab changes before onResume has run only store the filter, so no search starts
            // before the view and any pending action are ready.
            if (!mFirstResume) {
                resetSearchTerms();
                doSearch();
            }
        }
    }; // mTabNavigationListener

    /**
     * Clears the row highlight set on touch down and calls enableCollectableTouch after the given
     * delay in milliseconds, posted on the fragment's handler so it runs on the UI thread.
     */
    private void doHideSelection(final RelativeLayout parentView, long delayValue) {
        Runnable closeMenuRunnable = new Runnable() {

            @Override
            public void run() {
                parentView.setBackgroundColor(0);
                VertigoUI.getInstance().enableCollectableTouch();
            }
        };

        getHandler().postDelayed(closeMenuRunnable, delayValue);
    }

    /**
     * Empty terms are not stored. Otherwise the term goes into the profile's search history,
     * mLastSearches is reloaded from the profile so bindSuggestions sees it, and listeners are
     * told the searches changed.
     */
    protected void addAndSaveSearch(final String searchTerm) {
        if (!searchTerm.isEmpty()) {
            VMSearchItem visitorSearch = new VMSearchItem(searchTerm);
            ProfileManager.getInstance().addSearchHistory(visitorSearch);
            mLastSearches = ProfileManager.getInstance().getUser().getSearchKeywords();
            ChangeEventsManager.getInstance().notifySearchModified();
        }
    }

    /**
     * Adds a code only once, rebuilds the chips and searches. Adding a code that is already
     * present leaves the joined tag string unchanged, so doSearch finds nothing new, clears the
     * cache and returns.
     */
    public void addTagCode(final String tagCode) {
        if (mTagCodes == null) {
            mTagCodes = new ArrayList<>();
        }

        if (!mTagCodes.contains(tagCode)) {
            mTagCodes.add(tagCode);
        }

        fillTags();
        doSearch();
    }

    /**
     * Builds the overlay list from server suggestions and matching past searches. Each section
     * takes one header position followed by its rows, all mapped to the section index. With 3
     * suggestions and 2 matches, positions 0 to 3 map to section 0 (header at 0) and positions 4
     * to 6 map to section 1 (header at 4).
     */
    protected void bindSuggestions(final StringArray stringArray) {
        // Shown at once and hidden again at the end if neither section has rows.
        mSuggestionListContainer.setVisibility(View.VISIBLE);
        setLoadingProgressVisibility(false);
        // New adapters on every call, so old sections never build up.
        mHeaderAdapter = new SuggestionsAdapter();
        mAdapter = new SectionedAdapter(mContext, mHeaderAdapter);
        mAdapter.resetPositionMap();

        int sectionCount = 0;
        int sectionSize = 0;
        String[] stringValues;
        boolean hasSuggestions = false;
        boolean hasSearches = false;

        if (    stringArray != null
                && stringArray.values != null
                && stringArray.values.length > 0) {
            // Header row of the suggestion section takes position 0.
            mAdapter.mapPosition(0, sectionCount);

            // add suggestions to the mAdapter
            sectionSize++;

            stringValues = stringArray.values;

            // The loop only counts rows; the values themselves go to the StringListAdapter below.
            for (String ignored : stringValues) {
                mAdapter.mapPosition(sectionSize, sectionCount);
                sectionSize++;
            }

            StringListAdapter tempAdapter = new StringListAdapter(mContext, R.layout.row_last_search, stringValues);
            mAdapter.addSection(getString(R.string.section_suggested_header), tempAdapter);
            mHeaderAdapter.addItem(getString(R.string.section_suggested_header));
            sectionCount++;
            hasSuggestions = true;
        } // stringValues

        // add last search to the mAdapter
        if (mLastSearches != null && mLastSearches.size() > 0) {
            // Case-insensitive prefix match against the current text: typing "Dr" keeps "drama"
            // and "Dragon", and empty text keeps every past search.
            ArrayList<String> searchTerms = new ArrayList<>();
            String currentSearch = mSearchTerms.getText().toString();
            String searchMatchValue;

            for (String searchTerm : mLastSearches) {
                searchMatchValue = searchTerm.toLowerCase();

                if (searchMatchValue.startsWith(currentSearch.toLowerCase())) {
                    searchTerms.add(searchTerm);
                }
            }

            if (searchTerms.size() > 0) {
                // Marks this section's header as the one showing the clear button, which onClick
                // routes to clearSavedSearch.
                mHeaderAdapter.selectedPosition = sectionCount;
                mAdapter.mapPosition(sectionSize, sectionCount);
                sectionSize++;

                for (String ignored : searchTerms) {
                    mAdapter.mapPosition(sectionSize, sectionCount);
                    sectionSize++;
                }

                Object[] searchValues = searchTerms.toArray();
                // The list is turned into a typed String array for StringListAdapter.
                String[] searchArray = Arrays.copyOf(searchValues, searchValues.length, String[].class);
                StringListAdapter tempAdapter = new StringListAdapter(mContext, R.layout.row_last_search, searchArray);
                mAdapter.addSection(getString(R.string.section_searches_header), tempAdapter);

                mHeaderAdapter.addItem(getString(R.string.section_searches_header));
                hasSearches = true;
            }
        }

        // With null input and no matching history the overlay is hidden; with null input but
        // matching history only the history section shows.
        if (hasSuggestions || hasSearches) {
            mSuggestionListContainer.setVisibility(View.VISIBLE);
            mSuggestionsList.setAdapter(mAdapter);
        } else {
            mSuggestionListContainer.setVisibility(View.GONE);
        }
    } // bindSuggestions

    /**
     * Empties history both locally and in the profile, then rebuilds the suggestions so the
     * history section goes away.
     */
    protected void clearSavedSearch() {
        mLastSearches = new ArrayList<>();
        ProfileManager.getInstance().getUser().clearSearchHistory();
        doSearchSuggestions();
    } // clearSavedSearch


    /**
     * Clears the text and the cached request but starts no search.
     */
    public void clearSearchText() {
        if (mSearchTerms != null) {
            mSearchTerms.setText(null);
            resetSearchTerms();
        }
    } // clearSearchText

    /**
     * Empties the code list and the cache without rebuilding the chips; executeAction follows it
     * with addTagCode or fillTags, which redraw them.
     */
    public void clearTags() {
        if (mTagCodes != null) {
            resetSearchTerms();
            mTagCodes.clear();
        }
    } // clearTags

    /**
     * Takes the tab bar out of its layout parent so setUpList can add it as a list header. If it
     * already sits in an AdapterView, it is left in place and false is returned. List children
     * need AbsListView layout params, here full width and 44dp high.
     */
    protected boolean detachTabNav() {
        ViewGroup parent = (ViewGroup) mTabNavigation.getParent();

        if (parent != null && !(parent instanceof AdapterView)) {
            parent.removeView(mTabNavigation);
            mTabNavigation.setVisibility(View.VISIBLE);
            mTabNavigation.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Util.dpToPx(mContext, 44)));

            return true;
        }

        return false;
    }


    /**
     * Runs the action at once if the fragment has already resumed; otherwise onResume runs it.
     */
    @Override
    public void doAction(UrlActionObject actions) {
        mAction = actions;

        if (!mFirstResume) {
            executeAction();
        }
    } // doAction

    /**
     * The passed text is not used; doSearchSuggestions reads the current text from the search
     * view.
     */
    protected void doFilter(String pText) {
        if (!mIsSearching && !mNoSuggestion) {
            doSearchSuggestions();
        }
    }

    /**
     * Collects text, tags and type filter, skips a repeat of the last request and sends the
     * search. The reply is bound by setUpList.
     */
    protected void doSearch() {
        boolean doNewSearch = false;
        String searchTerm;
        String searchTagCodes;
        String searchTypeFilter;
        // Hiding the overlay and raising the counter means a suggestion reply still in flight is
        // dropped when it arrives.
        mSuggestionListContainer.setVisibility(View.GONE);
        hideKeyboard();
        mIsSearching = true;
        mSearchCount++;

        searchTerm = mSearchTerms.getText().toString();
        searchTypeFilter = mCurrentTypeFilter;

        // Each code is resolved against the loaded tag collection and the identifiers are joined
        // with commas. For example, codes for identifiers "1" and "2" give "1,2".
        if (mTagCodes != null && mTagCodes.size() > 0) {
            VMTagCollection allTags = ContentManager.getInstance().getTagCollection();
            VMCollectable tagItem;
            StringBuilder tagBuilder = new StringBuilder();

            for (String tagCode : mTagCodes) {
                tagItem = allTags != null ? allTags.getItem(tagCode) : null;

                if (tagItem == null) {
                    continue;
                }

                if (tagBuilder.length() > 0) {
                    tagBuilder.append(",");
                }

                // Codes missing from the loaded tag collection are skipped above.
                tagBuilder.append(tagItem.key.identifier);
            }

            // The string can be empty when no code resolved; the check below then treats it as no
            // tags.
            searchTagCodes = tagBuilder.toString();
        } else {
            searchTagCodes = null;
        }

        // Empty text and no resolvable tags empty the main list without sending a request.
        if (searchTerm.isEmpty() && (searchTagCodes == null || searchTagCodes.isEmpty())) {
            // nothing to search for: clear the list
            mListView.setAdapter(null);
            mIsSearching = false;
            return;
        }

        // A null cache always counts as new. With no tags selected the stored tag value stays
        // null, so the tag check passes on every call and a text-only search is always sent again.
        if (mCurrentSearchTerm == null || !mCurrentSearchTerm.equals(searchTerm)) {
            mCurrentSearchTerm = searchTerm;
            doNewSearch = true;
        }

        if (mCurrentTagSearch == null || !mCurrentTagSearch.equals(searchTagCodes)) {
            mCurrentTagSearch = searchTagCodes;
            doNewSearch = true;
        }

        // Same text and tags as the last request: the cache is cleared so the next call goes
        // through, and the shown results stay.
        if (!doNewSearch) {
            resetSearchTerms();
            mIsSearching = false;
            return;
        }

        VertigoUI.getInstance().resetProgressSpinner(TAG);
        // Only requests that are actually sent are saved to the history.
        addAndSaveSearch(searchTerm);

        // The profile's channel ids are sent as a JSON array, or null when the profile has none.
        ChannelList collectionChannelCollection = ProfileManager.getInstance().getUser().getChannelIdList();
        JSONArray channelIds = null;

        if (collectionChannelCollection != null) {
            channelIds = collectionChannelCollection.toJsonArray();
        }

        // Runs on reply: clears the searching flag, the spinner and the focus. An ErrorResponse
        // shows the error and clears the cache so a retry is sent. Null shows the empty-results
        // row, and any other reply is treated as a collection, sorted and bound.
        RequestManager.getInstance().searchCollectables(new Response.Listener<Object>() {
            @Override
            public void onResponse(Object responseData) {
                mIsSearching = false;
                VertigoUI.getInstance().hideProgressSpinner(TAG);

                mSearchTerms.clearFocus();

                if (responseData != null) {
                    if (responseData instanceof ErrorResponse) {
                        VertigoUI.getInstance().showRestError((ErrorResponse) responseData, null, false);
                        resetSearchTerms();
                    } else {
                        VMCollectableCollection tvCollection = (VMCollectableCollection) responseData;

                        tvCollection.sortCollectablesByOriginalPosition();
                        setUpList(tvCollection);
                    }
                } else {
                    setUpList(null);
                }
            }
        }, searchTerm, searchTagCodes, searchTypeFilter, 0, 0, channelIds);
    }

    /**
     * Text of two characters or fewer sends no request; for example "ab" only shows matching
     * history, while "abc" asks the server.
     */
    protected void doSearchSuggestions() {
        String searchTerm = mSearchTerms.getText().toString();

        if (searchTerm.isEmpty() || searchTerm.length() <= 2) {
            bindSuggestions(null); // hide suggestions

            return;
        }

        // A suggestion reply is shown only if no doSearch ran after this request; error and null
        // replies leave the current overlay as it is.
        final int searchCount = mSearchCount;

        RequestManager.getInstance().suggestCollectables(new Response.Listener<Object>() {
            @Override
            public void onResponse(Object responseData) {
                if (responseData != null && !(responseData instanceof ErrorResponse) && searchCount == mSearchCount) {
                    bindSuggestions((StringArray) responseData);
                }
            }
        }, searchTerm);
    }

    /**
     * Opens the result under a touched row, using the adapter position its ItemViewHolder stored
     * in getView; views without a holder or with a negative position are ignored.
     */
    public void doTouchAction(View view) {
        Object viewTag = view.getTag();

        if (    viewTag instanceof ItemViewHolder
                && ((ItemViewHolder) viewTag).position > -1) {
            VMCollectableDetail detail = (VMCollectableDetail) mSearchAdapter.getItem(((ItemViewHolder) viewTag).position);

            VertigoUI.getInstance().onTouchCollectable(detail, getActivityUUID(), view);
        }
    }

    public String getAnalyticsContext() {
        return "zoeken";
    }

    @Override
    public String getAnalyticsScreenViewPath() {
        return "/zoeken";
    }

    /**
     * Reads the term from the action path: with three or more segments the third is a tag code,
     * with two the second is search text, otherwise nothing is searched. For example, segments [a,
     * b] search the text "b". While the search view does not exist yet, the action is kept for
     * later.
     */
    protected void executeAction() {
        if (mAction == null || mSearchTerms == null)
            return;

        String searchTerm;
        boolean isTag = false;

        if (mAction.pathSegments.size() > 2) {
            searchTerm = mAction.pathSegments.get(2);
            isTag = true;
        } else if (mAction.pathSegments.size() > 1) {
            searchTerm = mAction.pathSegments.get(1);
        } else {
            searchTerm = null;
        }

        if (searchTerm != null) {
            clearTags();
            clearSearchText();
            // Guards the programmatic text change below so doFilter does not fetch suggestions for
            // it.
            mNoSuggestion = true;

            if (isTag) {
                addTagCode(searchTerm);
            } else {
                mSearchTerms.setText(searchTerm);

                fillTags();
                doSearch();
            }

            mNoSuggestion = false;
        }

        mAction = null; // the action is handled only once.
    }

    /**
     * Rebuilds the chip row: the add-tag button first, then one chip per code found in the loaded
     * tag collection, each with the remove icon on its right. Chips share the add button's id, so
     * onTouch's remove hit-test applies to them.
     */
    protected void fillTags() {
        ArrayList<String> tagCodes = mTagCodes;
        mGenreToggleBlock.removeAllViews();

        VMTagCollection tagCollection = ContentManager.getInstance().getTagCollection();
        TextView genreTag;
        VMTagItem tag;

        int padding = getResources().getDimensionPixelSize(R.dimen.peek_value);

        if (tagCodes != null && tagCodes.size() > 0) {
            // The add-tag button is added first in both branches, so it is always shown.
            mGenreToggleBlock.addView(mAddTagTextView);

            for (String tagCode : tagCodes) {
                genreTag = new TextView(mContext);
                genreTag.setBackgroundResource(R.drawable.selection_background);
                genreTag.setCompoundDrawablePadding(mDrawablePadding);
                genreTag.setCompoundDrawables(null, null, mRemoveGenre, null);

                // Codes missing from the tag collection get no chip.
                tag = tagCollection != null ? tagCollection.getItem(tagCode) : null;

                if (tag == null) {
                    continue;
                }

                genreTag.setText(tag.title);
                // The code is kept as the view tag so onTouch can pass it to removeTag.
                genreTag.setTag(tagCode);
                genreTag.setTextColor(0xFF163050);
                genreTag.setOnTouchListener(this);
                genreTag.setId(R.id.id_add_tag_button);
                genreTag.setTextAppearance(mContext, R.style.ListIndicatorText);

                // The left padding is twice the right.
                genreTag.setPadding(padding * 2, 0, padding, 0);
                genreTag.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                params.setMargins(padding / 2, 0, padding / 2, 0);

                mGenreToggleBlock.addView(genreTag, params);
            }
        } else {
            mGenreToggleBlock.addView(mAddTagTextView);
        }
    }

    public ArrayList<String> getTagCodes() {
        return mTagCodes;
    }

    /**
     * Hides the soft keyboard using the search view's window token.
     */
    protected void hideKeyboard() {
        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mSearchTerms.getWindowToken(), 0);
    }

    /**
     * Back while the overlay shows commits the typed text through doSearch, which also hides the
     * overlay, and the event is consumed.
     */
    @Override
    public boolean onBackPressed() {
        if (mSuggestionListContainer.getVisibility() == View.VISIBLE) {
            doSearch();
            return true;
        }

        return super.onBackPressed();
    }

    /**
     * On a configuration change, runs on the UI thread to update the title for the new orientation
     * and to make result cells read their image dimensions again.
     */
    @Override
    public void onChangeEvent(final Object context, final ChangeEventsManager.EventType eventType) {
        if (eventType == ChangeEventsManager.EventType.CONFIGURATION_CHANGED && mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toggleTitle();
                    mImageWidth = 0;
                }
            });
        }
    }

    /**
     * Clear button, suggestion row (its tag holds the term), a tap on the overlay container
     * itself, and the add-tag button are each routed here by id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_clear:
                clearSavedSearch();
                break;

            case R.id.suggestion_list_item:
                Object valObject = v.getTag();

                if (valObject instanceof String) {
                    // The flag is set before setText so the text-change callback does not fetch
                    // suggestions for the picked term.
                    mIsSearching = true;
                    hideKeyboard();
                    mSearchTerms.setText((String) valObject);
                    doSearch();
                }

                break;

            case R.id.id_suggestion_container:
                doSearch();
                break;

            case R.id.id_add_tag_button:
                onTagClick(v);
                break;

            default:
                if (DEBUG)
                    Log.w(TAG, "[onClick] Unhandled click on " + v.toString());
        }
    }

    /**
     * Inflates and sets up the view only on the first call and returns the cached view after that.
     * setupPanelBar must run before fillTags because it creates the search view and the chip row,
     * and mAddTagTextView must exist before fillTags adds it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (this.view == null) {
            this.view = inflater.inflate(R.layout.fragment_search, container, false);

            initialiseFragment();

            initialiseSwooshInView(view);
            setLoadingProgressVisibility(false);

            mIsSearching = false;
            mFirstResume = true;
            mCurrentSearchTerm = null;
            mCurrentTagSearch = null;
            mHeader = (RelativeLayout) this.view.findViewById(R.id.id_suggestion_header);
            mInnerView = view.findViewById(R.id.id_inner_container);

            mTagCodes = new ArrayList<>();
            mListView = (ListView) view.findViewById(android.R.id.list);
            mPanelHeader = (VMPanelBar) view.findViewById(R.id.panel_header);
            setupPanelBar();

            mOriginalPanelBarTitle = mPanelHeader.getTitle();

            // suggestions
            mSuggestionsList = (ListView) view.findViewById(R.id.id_suggestion_list);
            mSuggestionsList.setDividerHeight(0);
            mSuggestionsList.setOnTouchListener(this);

            mLastSearches = ProfileManager.getInstance().getUser().getSearchKeywords();
            // Scroll events from the suggestion list drive onScroll, which keeps its section
            // header pinned.
            mSuggestionsList.setOnScrollListener(this);

            int paddingSpacing = getResources().getDimensionPixelSize(R.dimen.peek_value);
            getResources().getDimensionPixelSize(R.dimen.channel_button_height);

            // add other components
            mSuggestionListContainer = (RelativeLayout) view.findViewById(R.id.id_suggestion_container);
            // The overlay starts hidden and is clickable, so a tap on its empty area reaches
            // onClick and commits the search.
            mSuggestionListContainer.setVisibility(View.GONE);
            mSuggestionListContainer.setClickable(true);
            mSuggestionListContainer.setOnClickListener(this);

            mAddTagTextView = new TextView(mContext);
            mAddTagTextView.setId(R.id.id_add_tag_button);

            mDrawablePadding = getResources().getDimensionPixelSize(R.dimen.panel_indent);
            mAddTagTextView.setCompoundDrawablePadding(mDrawablePadding);
            Drawable addGenre = Util.ViewHelper.getDrawableCompat(getResources(), R.drawable.ic_add);

            // setCompoundDrawables uses the drawable's own bounds, so the bounds are set to the
            // icon's size first.
            if (addGenre != null) {
                addGenre.setBounds(0, 0, addGenre.getIntrinsicWidth(), addGenre.getIntrinsicHeight());
            }

            mRemoveGenre = Util.ViewHelper.getDrawableCompat(getResources(), R.drawable.ic_remove);

            if (mRemoveGenre != null) {
                // These bounds also give onTouch the width of the remove hit area.
                mRemoveGenre.setBounds(0, 0, mRemoveGenre.getIntrinsicWidth(), mRemoveGenre.getIntrinsicHeight());
            }

            mAddTagTextView.setText(R.string.addGenre);
            mAddTagTextView.setCompoundDrawables(addGenre, null, null, null);

            mAddTagTextView.setTextAppearance(mContext, R.style.ListIndicatorText);
            mAddTagTextView.setGravity(Gravity.CENTER_VERTICAL);

            mAddTagTextView.setTextColor(0xFFCC0000);
            mAddTagTextView.setPadding(paddingSpacing, 0, paddingSpacing, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.setMargins(paddingSpacing / 2, 0, paddingSpacing / 2, 0);
            mAddTagTextView.setLayoutParams(params);
            mAddTagTextView.setClickable(true);
            mAddTagTextView.setOnClickListener(this);

            // The code list is still empty here, so only the add-tag button is shown.
            fillTags();

            mTabNavigation = (TabLikeNavigationGroup) view.findViewById(R.id.id_tab_navigation_header);
            // The tab is selected before the listener is set, so this does not start a search; the
            // bar stays invisible until setUpList moves it into the list header.
            mTabNavigation.setSelectedTab(TAB_ALLES, false);
            mTabNavigation.setOnTabChangedListener(mTabNavigationListener);
            mTabNavigation.setVisibility(View.INVISIBLE);
            toggleTitle();
            setSwooshLoading(false);
        } // view

        return this.view;
    } // onCreateView

    /**
     * The cached root view is detached from its old parent so the next onCreateView can return it,
     * since a view that still has a parent cannot be added again. removeAllViewsInLayout removes
     * every child of that parent, not only this view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();

            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
        }

    }

    /**
     * Makes the next onResume run any pending action and keeps tab changes from searching until
     * then.
     */
    @Override
    public void onPause() {
        super.onPause();
        mFirstResume = true;
    }

    /**
     * Gives the search view focus on every resume; executeAction runs only on the first resume
     * after creation or a pause.
     */
    @Override
    public void onResume() {
        super.onResume();

        VertigoUI.getInstance().setSelectedTag("/context/zoeken");
        mAppState.refreshPrefs();

        setLoadingProgressVisibility(false);

        mSearchTerms.setFocusable(true);
        mSearchTerms.setFocusableInTouchMode(true);
        mSearchTerms.requestFocus();

        if (mFirstResume) {
            mFirstResume = false;
            executeAction();
        }
    }

    /**
     * Keeps the suggestion list's section header pinned to match the first visible row.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        updateItemHeader(firstVisibleItem, mSuggestionsList, mAdapter, mHeader);
    }

    /**
     * The fragment listens for change events only between onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        ChangeEventsManager.getInstance().addChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mImageWidth = 0;
        ChangeEventsManager.getInstance().removeChangeListener(this);
    }

    /**
     * Opens the tag picker as a custom detail screen and passes it this fragment through
     * setSearchFragment.
     */
    protected void onTagClick(View v) {
        SearchTagsList applicationScreen = new SearchTagsList();
        applicationScreen.setSearchFragment(this);

        ChangeEventsManager.getInstance().openDetail(ChangeEventsManager.DetailType.CUSTOM, applicationScreen, getActivityUUID(), mResources.getDimensionPixelSize(R.dimen.minDragThreshold), v, null);
    }

    /**
     * Handles the suggestion list, tag chips and result rows by view id; only the remove-icon hit
     * and result rows with a container consume the event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            // Touching the suggestion list hides the keyboard; returning false lets the list
            // scroll as normal.
            case R.id.id_suggestion_list:
                hideKeyboard();
                return false;

            case R.id.id_add_tag_button:
                TextView textView = (TextView) view;
                Drawable[] items = textView.getCompoundDrawables();
                Drawable item = null;

                // getCompoundDrawables returns left, top, right and bottom, so index 2 is the
                // remove icon on the right.
                if (items.length == 4) {
                    item = items[2];
                }

                if (item != null) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    Rect bounds = item.getBounds();

                    // The hit area is the icon width at the right edge, widened by 5px. For
                    // example, with width 200, icon width 40 and right padding 16, x must be from
                    // 155 to 189.
                    if (x >= (view.getWidth() - bounds.width() - 5) && x <= (view.getWidth() - view.getPaddingRight() + 5)
                            && y >= (view.getPaddingTop() - 5) && y <= ((view.getHeight() - view.getPaddingBottom()) + 5)) {
                        // removeTag does not rebuild the chips, so the touched chip is taken out
                        // of its parent here.
                        removeTag((String) view.getTag());

                        if (view.getParent() != null) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }

                        return true;
                    }
                }

                return false;

            // Result rows: touch down highlights the container, touch up opens the item if touches
            // are enabled and clears the highlight after a delay, and cancel clears it at once.
            // Returning true keeps the rest of the gesture coming to this listener.
            case R.id.id_collectable_details_background:
                final RelativeLayout parentView = (RelativeLayout) view.findViewById(R.id.id_collectable_container);

                if (parentView != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        parentView.setBackgroundColor(0x88B6D6FD);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (VertigoUI.getInstance().isCollectableTouchEnabled()) {
                            doTouchAction(view);
                            doHideSelection(parentView, AppConfig.retryDelayMillis);
                        } else {
                            parentView.setBackgroundColor(0);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        parentView.setBackgroundColor(0);
                        return false;
                    }

                    return true;
                }

                // Rows without a container fall through and return false.
                break;
            default:
                return false;
        }

        return false;
    }

    /**
     * Used by onTouch, which removes the chip view itself, so unlike removeTagCode it does not
     * call fillTags.
     */
    public void removeTag(String tagId) {
        mTagCodes.remove(tagId);
        resetSearchTerms();
        doSearch();
    } // removeTag

    /**
     * Removes a code, redraws the whole chip row and searches again.
     */
    public void removeTagCode(String tagCode) {
        mTagCodes.remove(tagCode);
        resetSearchTerms();
        fillTags();
        doSearch();
    } // removeTagCode

    /**
     * After this the next doSearch always sends a request.
     */
    protected void resetSearchTerms() {
        mCurrentSearchTerm = null;
        mCurrentTagSearch = null;
    }

    /**
     * Binds search results under the tab bar header; null or empty results get the single-row
     * EmptyResultsAdapter.
     */
    protected void setUpList(VMCollectableCollection searchResults) {
        mSearchResults = searchResults;
        setLoadingProgressVisibility(false);

        if (!mTabNavigationIsDetached) {
            detachTabNav();
        }

        moveSwooshToListView(mListView);

        // The header is removed first so it is not added twice when results are bound again; the
        // exception from a list without this header is ignored.
        try {
            mListView.removeHeaderView(mTabNavigation);
        } catch (Exception e) {
            // ignore exception for a listview without this header
        }

        mListView.addHeaderView(mTabNavigation);

        if (mSearchResults != null
                && mSearchResults.collectables != null
                && mSearchResults.collectables.length > 0) {
            mSearchAdapter = new SearchResultsAdapter(0, 0, mSearchResults);
        } else {
            mSearchAdapter = new EmptyResultsAdapter();
        }

        mListView.setAdapter(mSearchAdapter);
    } // setUpList

    /**
     * Builds the panel bar: a search view at the top centre wired to doFilter and doSearch, and
     * the scrollable chip row at the bottom centre. Nothing happens if the panel bar is missing.
     */
    public void setupPanelBar() {
        if (mPanelHeader != null) {
            Util.ViewHelper.setElevationCompat(mPanelHeader, 10);
            mPanelHeader.setHelpInfoForEyeTap(getHelpInfoForEyeTap());

            mSearchTerms = new VMSearchView(getActivity());
            mSearchDelegete = new VMSearchView.SearchDelegate() {
                @Override
                public void onTextChanged2(String pText) {
                    doFilter(pText);
                }

                @Override
                public void onFocusChanged(boolean focus) {
                    // Focus gained on the search view triggers the suggestion filter only when
                    // TERMS_GET_FOCUS is true.
                    if (TERMS_GET_FOCUS) {
                        if (focus) {
                            doFilter(mSearchTerms.getText().toString());
                        }
                    }
                }

                @Override
                public void onBackPressed(final VMSearchView source, final String searchText) {
                    doSearch();
                }

                @Override
                public void onSubmit(final String searchText) {
                    doSearch();
                }
            };
            // ui initialisation
            mSearchTerms.setAllowAnimation(false);
            mSearchTerms.expand();
            mSearchTerms.setDelegate(mSearchDelegete);
            mSearchTerms.setCurrentPanelBar(mPanelHeader);
            mSearchTerms.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.panelbar_width_taller);

            // tag navigation for the header bar.
            mNavigationBlock = new HorizontalScrollView(mContext);
            RelativeLayout.LayoutParams navParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            navParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mNavigationBlock.setLayoutParams(navParams);
            // add the views
            mGenreToggleBlock = new LinearLayout(mContext);
            RelativeLayout.LayoutParams toggleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mGenreToggleBlock.setLayoutParams(toggleParams);
            mGenreToggleBlock.setGravity(Gravity.CENTER_VERTICAL);
            mNavigationBlock.addView(mGenreToggleBlock);

            mPanelHeader.addViewToLocation(mSearchTerms, VMPanelBar.VMPanelBarLocations.TOP_CENTER);
            mPanelHeader.addViewToLocation(mNavigationBlock, VMPanelBar.VMPanelBarLocations.BOTTOM_CENTER);

            // final assembly
            mPanelHeader.expand();
        }
    } // setupPanelBar

    /**
     * In landscape the panel bar shows no title; in portrait it shows the title saved in
     * onCreateView.
     */
    public void toggleTitle() {
        if (VertigoUI.getInstance().isLandscape()) {
            mPanelHeader.setTitle(null);
        } else {
            mPanelHeader.setTitle(mOriginalPanelBarTitle);
        }
    }

    /**
     * Supplies section header titles for the suggestions list. selectedPosition marks the one
     * header, the history section, that shows the clear button, and -1 means none.
     */
    public class SuggestionsAdapter extends HeaderAdapter {
        public int selectedPosition = -1;
        protected VMTextView headerTitle;
        protected Button clearButton;
        final ArrayList<String> items = new ArrayList<>();

        @Override
        public void bindHeader(int position, View view) {
            // Header views are looked up from the first bound view and reused afterwards, so
            // bindHeader expects the same pinned header view each time.
            if (headerTitle == null) {
                headerTitle = (VMTextView) view.findViewById(R.id.id_suggestion_header_label);
                clearButton = (Button) view.findViewById(R.id.id_clear);
            }

            if (position != selectedPosition) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
                clearButton.setOnClickListener(SearchFragment.this);
            }

            headerTitle.setText(items.get(position));
        }

        /**
         * Items must be Strings; anything else fails the cast.
         */
        public void addItem(Object item) {
            items.add((String) item);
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
         * Draws a header row with the same clear-button rule as bindHeader.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                view = mInflater.inflate(R.layout.row_suggestion_list_item, parent, false);
            }

            VMTextView labelTextView = (VMTextView) view.findViewById(R.id.id_suggestion_header_label);
            Button clearButton = (Button) view.findViewById(R.id.id_clear);

            if (position != selectedPosition) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
                clearButton.setOnClickListener(SearchFragment.this);
            }

            labelTextView.setText(items.get(position));
            return view;
        }
    }

    /**
     * Draws search result cells and skips rebinding when a recycled row already shows the same
     * item.
     */
    public class SearchResultsAdapter extends BaseAdapter {
        public VMCollectableCollection collection;
        public VMCollectable[] collectables;
        public int columnCount = 3;
        protected int backgroundResId = R.drawable.bg_collectable_selector;
        protected int topBackgroundResId = R.drawable.bg_collectable_top;
        protected int count = -1;
        protected ImageSize defaultImageSize = null;
        protected ImageSize imageSize = null;
        protected ChannelRepository channelRepository = null;
        protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        };
        public boolean enabled = true;

        protected final Context context;

        /**
         * The padding arguments are not used. setCollection runs first, so the collection must be
         * non-null, which setUpList ensures before building this adapter.
         */
        @SuppressWarnings("UnusedParameters")
        public SearchResultsAdapter(int xPadding, int yPadding, VMCollectableCollection collectables) {
            setCollection(collectables);

            context = mContext;
            channelRepository = ContentManager.getInstance().getAssetCollection();
            defaultImageSize = ImageSize.getSquare94();
        }

        /**
         * Keeps the collection and its array; a null array gives a count of 0.
         */
        public void setCollection(VMCollectableCollection collectableCollection) {
            collection = collectableCollection;
            collectables = collectableCollection.collectables;

            if (collectables != null) {
                count = collectables.length;
            } else {
                count = 0;
            }
        } // setCollection

        /**
         * Reads the image dimensions only while mImageWidth is zero. Differing width and height
         * pick the wide image size, equal ones the square size.
         */
        protected void updateImageOptions() {
            if (mImageWidth == 0) {
                // can already have been initiated when previous screen line item is loaded.
                mImageWidth = getResources().getDimensionPixelOffset(R.dimen.single_line_image_width_large);
                mImageHeight = getResources().getDimensionPixelOffset(R.dimen.single_line_image_height);
            }

            if (mImageWidth != mImageHeight) {
                imageSize = ImageSize.getWide180();
            } else {
                imageSize = ImageSize.getSquare130();
            }
        } // updateImageOptions

        @Override
        public int getCount() {
            // Also refreshes the cached count from the array.
            return collectables == null ? 0 : (count = collectables.length);
        }

        @Override
        public Object getItem(int index) {
            // Indexes past the end return null instead of throwing.
            if (collectables != null && collectables.length > index) {
                return collectables[index];
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup parent) {
            // Positions past the end of the collection get no view.
            if (collection.collectables.length <= index) {
                return null;
            }

            // Determine view based on orientation.
            int viewType = 0;

            // viewType is 0 in landscape and 1 in portrait; a recycled view is reused only if it
            // has no holder or its holder was set up for the same orientation.
            if (!VertigoUI.getInstance().isLandscape()) {
                viewType = 1;
            }

            ItemViewHolder holder = null;
            View itemView = null;

            if (convertView != null) {
                // update view if needed.
                holder = (ItemViewHolder) convertView.getTag();

                if (holder == null || holder.state == viewType) {
                    itemView = convertView;
                }
            }

            if (collectables == null) {
                return itemView;
            }

            if (itemView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = SafeInflater.inflateWithRetry(vi, R.layout.collectable_cell_small, parent, false);
                holder = new ItemViewHolder();

                itemView.setTag(holder);
            } else {
                // A reused view without a holder is returned as it is, without binding.
                if (holder == null) {
                    return itemView;
                }
            }

            // The position is updated on every call, so doTouchAction maps touches correctly even
            // when binding below is skipped.
            holder.position = index; // keep track of the row
            // update or initialise layout settings.
            holder.state = viewType;

            VMCollectableDetail entry = (VMCollectableDetail) getItem(index);

            // current time in seconds since 1970 UTC for broadcast comparisons.
            final long currentUTCtimeSeconds = System.currentTimeMillis() / 1000;
            final String keyString = holder.cacheKey;

            // The binding runs only when the row held a different item. A row recycled for the
            // same item keeps its image and text, so nothing is loaded again.
            if (keyString == null || !keyString.equals(entry.key.identifier)) {
                updateImageOptions();
                // Only content items have a selected broadcast; others leave it null, which skips
                // the broadcast tags below.
                holder.broadcast = entry.isContentItem() ? ((VMContentItem) entry).getSelectedBroadcast() : null;

                holder.cacheKey = entry.key.identifier;

                // Child views are looked up once per holder and reused afterwards.
                if (holder.thumbnail == null) {
                    holder.container = (ViewGroup) itemView.findViewById(R.id.id_collectable_container);
                    holder.thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.id_collectable_picture);

                    holder.icon = (ImageView) itemView.findViewById(R.id.id_collectable_picture_status);
                    holder.titleText = (TextView) itemView.findViewById(R.id.id_collectable_title);
                    holder.timeText = (TextView) itemView.findViewById(R.id.id_collectable_program_info);

                    holder.indicator = (ImageView) itemView.findViewById(R.id.id_favorite_program_icon);
                    holder.favoriteIcon = (ImageView) itemView.findViewById(R.id.id_favorite_icon);

                    holder.tagLayout = (LinearLayout) itemView.findViewById(R.id.id_broadcast_tag_layout);
                    holder.progress = (ProgressImage) itemView.findViewById(R.id.id_progress_bar);

                    holder.badge = (ImageView) itemView.findViewById(R.id.id_collectable_small_item_type);
                    holder.label = (TextView) itemView.findViewById(R.id.id_collectable_small_item_genre);

                    holder.scrollView = (VMPlatformScrollView) itemView.findViewById(R.id.id_platform_view);
                }

                // Bind
                if (holder.scrollView != null) {
                    holder.scrollView.bindDetail(entry, true);
                }

                if (holder.thumbnail != null) {
                    // With an image URI, the image is loaded at the size chosen by
                    // updateImageOptions.
                    if (defaultImageSize != null
                            && entry.mediaElement != null
                            && entry.mediaElement.imageUri != null) {
                        holder.thumbnail.setImageURI(imageSize.resolveUrl(entry.mediaElement.imageUri));
                    } else {
                        // determine the placeholder image by subtype.
                        VMMediaElement imageElement = null;
                        // Without an image, the placeholder comes from the settings by subtype;
                        // unknown subtypes, a null subtype and missing settings all end in the
                        // image being cleared.
                        ConfigStore configStore = ContentManager.getSettings();

                        if (configStore != null) {
                            String subtype = entry.getSubtype();

                            if (subtype != null) {
                                switch (subtype) {
                                    case "movie":
                                        imageElement = configStore.getPlaceholderMovie();
                                        break;

                                    case "episode":
                                        imageElement = configStore.getPlaceholderEpisode();
                                        break;

                                    case "season":
                                        imageElement = configStore.getPlaceholderSeason();
                                        break;

                                    case "program":
                                        imageElement = configStore.getPlaceholderProgram();
                                        break;

                                    case "person":
                                        imageElement = configStore.getPlaceholderPerson();
                                        break;

                                    case "production":
                                        imageElement = configStore.getPlaceholderProduction();
                                        break;
                                }
                            }
                        }

                        if (imageElement != null) {
                            holder.thumbnail.setImageURI(imageSize.resolveUrl(imageElement.imageUri));
                        } else {
                            // no placeholder available: clear the image.
                            holder.thumbnail.setImageDrawable(null);
                        }
                    }
                }

                if (holder.icon != null) {
                    // The status icon shows only for content items carrying exactly the "acl"
                    // flag.
                    if (    entry instanceof VMContentItem
                            && entry.hasFlagExact("acl")) {
                        holder.icon.setVisibility(View.VISIBLE);
                    } else {
                        holder.icon.setVisibility(View.GONE);
                    }
                }

                holder.channelId = entry.key.identifier;

                String displayStr = entry.getDisplayName();

                // Appends the display name in brackets in smaller text. For title "Foo" and name
                // "Bar" the text is "Foo (Bar)", grayStart is 9 minus 5 = 4, "Foo " is bold and
                // "(Bar)" is 13dp.
                if (displayStr != null) {
                    String graytext = "(" + displayStr + ")";

                    Spannable spannable = new SpannableString(entry.title + " " + graytext);
                    int grayStart = spannable.length() - (graytext.length());

                    spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, grayStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new AbsoluteSizeSpan(13, true), grayStart, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.titleText.setTypeface(null, Typeface.NORMAL);
                    holder.titleText.setText(spannable);

                } else {
                    holder.titleText.setTypeface(null, Typeface.BOLD);
                    holder.titleText.setText(entry.title);
                }

                if (holder.badge != null) {
                    int typeImage = 0;

                    // Movies and series get a badge; any other type hides it, and resource id 0
                    // clears the image.
                    if (entry.isMovie()) {
                        typeImage = R.drawable.ic_collectable_sub_movie;
                    } else if (entry.isSeries()) {
                        typeImage = R.drawable.ic_collectable_sub_series;
                    }

                    holder.badge.setImageResource(typeImage);

                    if (typeImage == 0) {
                        holder.badge.setVisibility(View.GONE);
                    } else {
                        holder.badge.setVisibility(View.VISIBLE);
                    }
                }

                if (holder.label != null) {
                    VMTagCollection loadedTags = ContentManager.getInstance().getTagCollection();
                    // Shows the genre tag's title from the loaded tags, or clears the label when
                    // there is none.
                    VMTagItem tagItem = entry.getTagItem(loadedTags, "nl.v-m.tag.genre");
                    String tagLabel = null;

                    if (tagItem != null) {
                        tagLabel = tagItem.title;
                    }

                    holder.label.setText(tagLabel);
                }

                itemView.setClickable(true);
                itemView.setFocusable(true);

                // This id and listener send row touches to the result-row case in onTouch.
                itemView.setId(R.id.id_collectable_details_background);
                itemView.setOnTouchListener(SearchFragment.this); // assign the touch listener for the view

                holder.titleText.setTextColor(0xFF163050);

                if (holder.progress != null) {
                    if (entry.isContentItem()
                            && entry.isPrimaryEditorial()
                            && entry.primaryElement.hasRating()) {
                        // Content items with a primary editorial rating show it divided by 5 as
                        // stars; other items pass -1.
                        final float progress = entry.primaryElement.rating / 5;
                        holder.progress.setStars(progress);
                    } else {
                        holder.progress.setStars(-1);
                    }
                }

                if (holder.tagLayout != null
                        && holder.broadcast != null) {
                    // Airing status is worked out against the current time in seconds since 1970.
                    int broadcastStatus = holder.broadcast.airingStatus(currentUTCtimeSeconds);
                    boolean addFootprint = true;

                    // Entry flags are filled from the broadcast flags the first time they are
                    // needed and kept on the entry.
                    if (entry.flags == null) {
                        entry.flags = VMTagCollection.codesFromFlags(holder.broadcast.flags);
                    }

                    GuiLayoutHelper.addTagViews(context, mResources, holder.tagLayout, entry.flags, addFootprint, broadcastStatus);
                }

                if (holder.favoriteIcon != null) {
                    // Favorite icon follows the profile's favorite state for this entry.
                    holder.favoriteIcon.setVisibility(ProfileManager.getInstance().isDetailFavorite(entry) ? View.VISIBLE : View.GONE);
                }

                if (holder.indicator != null) {
                    if (entry.isContentItem()
                            && entry instanceof VMContentItem) {
                        // The indicator shows when the selected broadcast title is a favorite id
                        // in the profile.
                        holder.indicator.setVisibility(ProfileManager.getInstance().isFavoriteId(((VMContentItem) entry).getSelectedBroadcastTitle()) ? View.VISIBLE : View.GONE);
                    } else {
                        holder.indicator.setVisibility(View.GONE);
                    }
                }
            }

            return itemView;
        }

    }

    /**
     * Shows one row with the no-results message, built anew on each call without using
     * convertView.
     */
    public class EmptyResultsAdapter extends BaseAdapter {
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
            RelativeLayout horizontalLayout = new RelativeLayout(mContext);

            TextView messageTextView = new TextView(mContext);
            messageTextView.setTextColor(0xFF163050);
            messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.menu_text_size));
            messageTextView.setText(R.string.ERR_NO_SEARCH_RESULTS);
            messageTextView.setTypeface(Typeface.DEFAULT_BOLD);
            messageTextView.setGravity(Gravity.CENTER);

            int maxWidth = Util.dpToPx(mContext, 400);
            int padding = (int) getResources().getDimension(R.dimen.channel_header_height);
            // When screenWidthDp is below maxWidth minus twice the padding, the message wraps its
            // content; otherwise it is fixed at maxWidth.
            int tvWidth = (VertigoUI.getInstance().getScreenConfig().screenWidthDp < (maxWidth - padding * 2)
                    ? RelativeLayout.LayoutParams.WRAP_CONTENT
                    : maxWidth);

            RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(tvWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tvParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            horizontalLayout.setPadding(padding, padding, padding, padding);
            horizontalLayout.addView(messageTextView, tvParams);

            horizontalLayout.setClickable(false);
            return horizontalLayout;
        }
    }

    /**
     * Draws plain string rows for suggestions and past searches. Each row is tagged with its
     * string, so onClick's suggestion case can put it into the search view and search.
     */
    public class StringListAdapter extends BaseAdapter {
        protected final int layoutId;
        protected final String[] values;
        protected final Context context;

        public StringListAdapter(Context context, int mLayoutId, String[] data) {
            super();

            this.context = context;
            layoutId = mLayoutId;
            values = data;
        }

        @Override
        public int getCount() {
            return values.length;
        }

        @Override
        public Object getItem(int position) {
            return values[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = mInflater.inflate(R.layout.row_last_search, parent, false);
            }

            // The id routes clicks to the suggestion case in onClick.
            view.setId(R.id.suggestion_list_item);
            view.setOnClickListener(SearchFragment.this);

            String[] searches = values;

            if (searches != null && searches.length > position) {
                TextView content = (TextView) view.findViewById(R.id.id_search_term);
                content.setText(values[position]);
                // The tag carries the term that onClick puts into the search view.
                view.setTag(values[position]);
            }

            return view;
        }

    }

}

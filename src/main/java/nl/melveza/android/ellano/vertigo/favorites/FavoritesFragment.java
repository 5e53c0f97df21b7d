/*
 * Shows the favourites panel with three sections: followed content (on TV, on demand and
 * editorial), on demand, and one strip per genre. Each section is filled by collectable requests
 * filtered by the user's channels, platforms, favourite ids and genre tags. Change events from
 * ChangeEventsManager reset the cached user filters and set bits in mMustRefresh; checkRefreshData
 * turns each set bit into requests, either at once when the fragment is active or on the next
 * resume. Each request sets a bit in mIsLoading and its listener clears it, and the shared spinner
 * is hidden once no bit remains. Genres are loaded one after another by GenreLoader, where each
 * response starts the next request.
 */
package nl.melveza.android.ellano.vertigo.favorites;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.core.AccessLevels;

import com.android.volley.Response;

import app.config.AppConfig;

import errors.ErrorResponse;

import java.util.ArrayList;
import java.util.Collections;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMPlatform;
import nl.mirofen.android.lib.models.content.VMSearchFilterType;
import nl.mirofen.android.lib.models.content.VMTagItem;
import nl.mirofen.android.lib.models.content.VMTagReferenceItem;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.mirofen.android.lib.models.content.collections.VMTagCollection;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.base.VMFragment;
import nl.melveza.android.gui.VMPanelBar;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.ellano.SessionManager;
import nl.melveza.android.ellano.R;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.ellano.network.AnalyticsTracker;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.favorites.view.SectionFollowing;
import nl.melveza.android.ellano.vertigo.favorites.view.SectionGenres;
import nl.melveza.android.ellano.vertigo.favorites.view.SectionOnDemand;
import nl.melveza.android.ellano.vertigo.favorites.view.SectionView;
import nl.melveza.android.ellano.vertigo.favorites.view.SectionMoreTapListener;
import nl.melveza.android.ellano.vertigo.favorites.view.SectionViewTapListener;
import nl.melveza.android.ellano.vertigo.help.HelpInfo;
import nl.melveza.android.ellano.vertigo.help.data.Help_FavoritePanel;
import nl.melveza.android.ellano.vertigo.search.GenreResultFragment;
import nl.melveza.android.views.detail.panels.VMMyGenreCollectionsPanel;
import nl.melveza.android.views.detail.panels.VMMyGuideDetailStrip;

/**
 * Serves as the panel's fragment, as its analytics screen-path provider, and as the tap listener
 * for all three sections, which setUpMyGuide registers on it.
 */
public class FavoritesFragment extends VMFragment implements VMAnalytics.ScreenViewPathProvider,
    SectionViewTapListener, SectionMoreTapListener {

  private static final String TAG = "FavoritesFragment";

  /**
   * Debug blocks only run in beta builds, where AppConfig.IS_BETA is true.
   */
  private static final boolean DEBUG = AppConfig.IS_BETA;

  /**
   * Both flags are true, so every genre request in GenreLoader is filtered by the user's channel
   * ids and platform ids.
   */
  private static final boolean GENRE_SEARCH_APPLY_CHANNELS = true;
  private static final boolean GENRE_SEARCH_APPLY_PROVIDERS = true;
  /**
   * Kept after onCreateView so later taps can reuse the genre button in openGenreList and pass the
   * search button to the genre-results detail in onMoreClicked.
   */
  private View genreButton;
  private View searchButton;
  /**
   * Section views stay null until setUpMyGuide runs inside onCreateView. Code reached from change
   * events checks them for null, while the refresh path expects them to exist.
   */
  private SectionFollowing mFollowingSection = null;
  private SectionOnDemand mOnDemandSection = null;
  private SectionGenres mGenresSection = null;
  private LinearLayout mContentRoot;
  /**
   * Bit set of requests still outstanding. Each LOADING_ constant is a distinct bit (1, 2, 4, 512,
   * 1024), so flags combine with | and are cleared with &~ independently; zero means nothing is
   * loading.
   */
  private int mIsLoading = LOADING_NOTHING;
  private static final int LOADING_NOTHING = 0;
  private static final int LOADING_FOLLOW_LINEAR = 1;
  private static final int LOADING_FOLLOW_VOD = 2;
  private static final int LOADING_FOLLOW_EDITORIAL = 4;
  private static final int LOADING_ON_DEMAND = 512;
  private static final int LOADING_MY_GENRES = 1024;
  /**
   * Cached request filters. Null means not read yet: initUserData and initUserTags fill them
   * lazily, and change events null them to force a reread.
   */
  private String[] mChannelIds = null;
  private String[] mPlatformIds = null;
  private String[] mCollectableIds = null;
  private String[] mTags = null;
  /**
   * Bits naming which data groups still need fetching. REFRESH_ALL is 1|2|4 = 7, so a new fragment
   * fetches every group on its first refresh.
   */
  private static final int REFRESH_NONE = 0;
  private static final int REFRESH_FAVORITES = 1;
  private static final int REFRESH_ON_DEMAND = 2;
  private static final int REFRESH_GENRES = 4;
  private static final int REFRESH_ALL = (REFRESH_FAVORITES | REFRESH_ON_DEMAND | REFRESH_GENRES);
  private int mMustRefresh = REFRESH_ALL;
  /**
   * Starts true so the first resume with a logged-in user triggers a refresh. It is set again when
   * a change event arrives while the fragment is inactive or already refreshing.
   */
  private boolean mDoDataRefreshOnResume = true;
  /**
   * Set while a refresh round runs, so checkRefreshData and handleChangeEvent do not start a
   * second round. It is cleared by whichever spinner check finds nothing left.
   */
  private boolean mIsRefreshingData = false;
  /**
   * One help object serves both the first-show hook and the eye-tap hook.
   */
  private final HelpInfo mHelp5 = new Help_FavoritePanel();

  /**
   * Handles the on-demand section's single-item request. Unlike the followed-content listeners, a
   * null result only clears the loading bit and leaves the section as getOnDemandData already set
   * it.
   */
  private final Response.Listener<Object> mOnDemandRequestListener = new Response.Listener<Object>() {
    @Override
    public void onResponse(Object it) {
      // The bit is cleared before anything else, so the spinner check sees this request as
      // finished even when the result is an error.
      mIsLoading &= ~LOADING_ON_DEMAND;
      checkHideProgressSpinner();
      if (it != null) {
        if (it instanceof ErrorResponse) {
          VertigoUI.getInstance().showRestError((ErrorResponse) it, null, false);
        } else {
          setupOnDemandList((VMCollectableCollection) it);
        }
      }
    }
  };

  /**
   * A null result is passed on as null so the news strip is cleared rather than keeping old items.
   * An error is shown and leaves the strip unchanged.
   */
  private final Response.Listener<Object> mEditorialRequestListener = new Response.Listener<Object>() {
    @Override
    public void onResponse(Object it) {
      mIsLoading &= ~LOADING_FOLLOW_EDITORIAL;
      checkHideProgressSpinner();
      if (it != null) {
        if (it instanceof ErrorResponse) {
          VertigoUI.getInstance().showRestError((ErrorResponse) it, null, false);
        } else {
          setupEditorialList((VMCollectableCollection) it);
        }
      } else {
        setupEditorialList(null);
      }
    }
  };

  /**
   * Same pattern as the editorial listener, for the followed on-demand strip: null clears it, an
   * error leaves it as it was.
   */
  private final Response.Listener<Object> mVODRequestListener = new Response.Listener<Object>() {
    @Override
    public void onResponse(Object it) {
      mIsLoading &= ~LOADING_FOLLOW_VOD;
      checkHideProgressSpinner();
      if (it != null) {
        if (it instanceof ErrorResponse) {
          VertigoUI.getInstance().showRestError((ErrorResponse) it, null, false);
        } else {
          setupVODList((VMCollectableCollection) it);
        }
      } else {
        setupVODList(null);
      }
    }
  };

  /**
   * Also receives the direct null call from getLinearData when the user follows nothing, so the
   * linear bit is cleared without a request.
   */
  private final Response.Listener<Object> mLinearRequestListener = new Response.Listener<Object>() {
    @Override
    public void onResponse(Object it) {
      mIsLoading &= ~LOADING_FOLLOW_LINEAR;
      checkHideProgressSpinner();
      if (it != null) {
        if (it instanceof ErrorResponse) {
          VertigoUI.getInstance().showRestError((ErrorResponse) it, null, false);
        } else {
          setupLinearList((VMCollectableCollection) it);
        }
      } else {
        setupLinearList(null);
      }
    }
  };

  /**
   * Registration happens in both attach overloads so change events are received from attach
   * onwards; onDetach removes the listener again.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    registerChangeEventListeners();
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    registerChangeEventListeners();
  }

  /**
   * Builds the genre button for the panel bar. Its fixed id is the anchor of the search button's
   * RIGHT_OF rule, and a tap tracks the favourites list before opening the genre list with this
   * button as the source view.
   */
  private View addGenreButtonToPanel() {
    ImageButton button;
    button = new ImageButton(mContext);
    button.setBackgroundResource(2131231674);

    if (AppConfig.TRANSITIONS_ENABLED) {
      Util.ViewHelper.setTransitionNameCompat(button, getResources().getString(2131821618));
    }

    button.setId(R.id.panel_favorite_genre_btn);

    // Define a nested click listener, so we can access the button value there
    final ImageButton clickButton = button;
    View.OnClickListener clickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        VMAnalytics.getInstance().trackFavoriteList(mContext, "/favorites");
        openGenreList(clickButton, null);
      }
    };

    // Set settings & listener
    button.setOnClickListener(clickListener);

    // Finally, add the created button to the VMPanel
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    button.setLayoutParams(layoutParams);
    return button;
  }

  /**
   * Builds the search button to the right of the genre button, with a 10 dp left margin and 10 dp
   * horizontal padding. A tap opens search with this fragment's analytics context and filter-tab
   * setting.
   */
  private View addSearchButtonToPanel() {
    int fillColor = 0xFFCC0000;

    final ImageButton button;
    int indicatorIconId = 2131231490;

    button = Util.createIconButton(mContext, 2131886534, indicatorIconId, fillColor);

    // Both buttons get their transition name from the same string resource.
    if (AppConfig.TRANSITIONS_ENABLED) {
      Util.ViewHelper.setTransitionNameCompat(button, getResources().getString(2131821618));
    }

    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openSearchDetail(getAnalyticsContext(), button, null,
            getFilterTabsEnabled());
      }
    });

    final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    int barPadding = Util.dpToPx(mContext, 10.0f);
    layoutParams.setMargins(barPadding, 0, 0, 0);
    layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.panel_favorite_genre_btn);
    button.setLayoutParams(layoutParams);
    int textPadding = Util.dpToPx(mContext, 10.0f);
    button.setPadding(textPadding,0,textPadding,0);
    return button;
  }

  @Override
  protected String getStatisticsCodeForFragment() {
    return "favorites_panel";
  }

  private void unregisterChangeEventListeners() {
    ChangeEventsManager.getInstance().removeChangeListener(this);
  }

  /**
   * Runs one refresh round. It returns at once while a round is running or when no bit is set;
   * otherwise it rereads the user filters, resets the spinner and starts requests for each set
   * group, clearing each bit just before its requests. Example: with mMustRefresh = 5 (favourites
   * and genres), the on-demand block is skipped, the three followed-content requests and the genre
   * loader start, and mMustRefresh ends at 0.
   */
  private void checkRefreshData() {
    // Don't refresh if we are loading
    if (mIsRefreshingData) {
      return;
    }

    // Only refresh if the must refresh bitmask isn't zero
    if (mMustRefresh != REFRESH_NONE) {
      if (DEBUG) {
        new StringBuilder().append("[checkRefreshData] ** WE MUST REFRESH (mMustRefresh=")
            .append(mMustRefresh).append(") **");
      }

      // Check and update user info
      initUserData();

      VertigoUI.getInstance().resetProgressSpinner(TAG);

      mIsRefreshingData = true;

      // Only refresh when the corresponding data is set to 'true'
      if ((mMustRefresh & REFRESH_ON_DEMAND) == REFRESH_ON_DEMAND) {
        mMustRefresh &= ~REFRESH_ON_DEMAND;
        getOnDemandData();
      }

      // Only refresh when the corresponding data is set to 'true'
      if ((mMustRefresh & REFRESH_FAVORITES) == REFRESH_FAVORITES) {
        // Each bit is cleared before its fetch. setupLinearList, setupVODList and
        // setupEditorialList hide the spinner only when mMustRefresh is zero, so a synchronous
        // null response during this call still sees a pending genre bit and keeps the spinner up.
        mMustRefresh &= ~REFRESH_FAVORITES;
        getLinearData(mCollectableIds);
        getVODData(mCollectableIds);
        getEditorialData(mCollectableIds);
      }

      // Only refresh when the corresponding data is set to 'true'
      if ((mMustRefresh & REFRESH_GENRES) == REFRESH_GENRES) {
        mMustRefresh &= ~REFRESH_GENRES;
        getMyGenresData();
      }
    }
  }

  /**
   * With no favourite ids there is nothing to follow, so the listener is called directly with null
   * and no request is sent. Otherwise it passes 20 as offset and 0 as limit, with the user's
   * channel ids.
   */
  private void getLinearData(String[] collectableIds) {
    if (collectableIds != null && collectableIds.length != 0) {
      getDataFor("linear", LOADING_FOLLOW_LINEAR,
          mLinearRequestListener, collectableIds, true, false, false, 20, 0);
    } else {
      mLinearRequestListener.onResponse(null);
    }
  }

  /**
   * Requests with 0 as offset and 1 as limit, with the user's platform ids. It has no empty-id
   * shortcut like getLinearData.
   */
  private void getVODData(String[] collectableIds) {
    getDataFor("vod", LOADING_FOLLOW_VOD,
        mVODRequestListener, collectableIds, false, true, false, 0, 1);
  }

  private void getEditorialData(String[] collectableIds) {
    getDataFor("editorial", LOADING_FOLLOW_EDITORIAL,
        mEditorialRequestListener, collectableIds, false, false, false);
  }

  /**
   * Overload that passes 20 for both offset and limit, as the editorial request uses.
   */
  private void getDataFor(String type, int isLoadingMask, Response.Listener<Object> listener,
      String[] collectableIds, boolean addChannels, boolean addPlatformIds, boolean byTag) {
    getDataFor(type, isLoadingMask, listener, collectableIds, addChannels, addPlatformIds, byTag,
        20, 20);
  }

  /**
   * Starts one collectable request unless a request with the same loading bits is still
   * outstanding. Example: with mIsLoading = 3 (linear and VOD), mask 2 finds 3 & 2 == 2 and
   * returns with neither request nor callback, while mask 4 sets mIsLoading to 7 and sends.
   * Channel and platform filters go out only when their flag is true; mTags is always passed as it
   * is, null included.
   */
  private void getDataFor(String type, int isLoadingMask, Response.Listener<Object> listener,
      String[] collectableIds, boolean addChannels, boolean addPlatformIds, boolean byTag,
      int offset, int limit) {
    if ((mIsLoading & isLoadingMask) != isLoadingMask) {
      if (DEBUG) {
        new StringBuilder().append("[getDataFor] Fetching mypanel/").append(type)
            .append(" data...");
      }
      mIsLoading |= isLoadingMask;
      // The spinner is reset for every started request, even inside a round where checkRefreshData
      // already reset it.
      VertigoUI.getInstance().resetProgressSpinner(TAG);
      RequestManager.getInstance()
          .getCollectablesByType(
              listener, // End listener
              type, // The type
              mTags != null ? mTags : null, // Filter by mTags
              null, //No text search
              null, // no filter type
              collectableIds, // The ID's specified by the caller
              addChannels ? mChannelIds : null, // Channel ids (if requested)
              addPlatformIds ? mPlatformIds : null, // Platform ids (if requested)
              offset,
              limit);
    }
  }

  /**
   * The result of updateTiles decides whether the on-demand section has anything to show. If not,
   * the section is marked empty and the listener gets null to clear LOADING_ON_DEMAND; otherwise a
   * single VOD item is requested with the platform ids.
   */
  private void getOnDemandData() {
    if (mOnDemandSection.updateTiles()) {
      mOnDemandSection.setEmpty(false);
      getDataFor("vod", LOADING_ON_DEMAND, mOnDemandRequestListener, null, false,
          true, false, 0, 1); // We use only 1 item in here
    } else {
      mOnDemandSection.setEmpty(true);
      mOnDemandRequestListener.onResponse(null);
    }
  }

  /**
   * Genre collection fetching
   */
  private interface GenreListener {
    void onGenreDataReceived(int index, VMTagReferenceItem referenceItem,
        VMTagItem item, VMCollectableCollection collection);
    void onGenreDataCompleted(boolean success);
  }

  /**
   * Loads the user's genres one at a time: each response stores its result and then requests the
   * next genre, so at most one genre request is outstanding. The thread only posts the first
   * request to the main thread and then waits; the responses move currentIndex forward.
   */
  private class GenreLoader extends Thread implements Response.Listener<Object> {

    private final String[] tags;
    /**
     * Holds -1 while the constructor builds items and 0 afterwards. The response chain writes it,
     * and the waiting loop in run reads it on another thread, hence volatile.
     */
    private volatile int currentIndex = -1;
    final GenreListener listener;
    private final VMTagReferenceItem[] items;

    /**
     * Builds one reference item per tag string, with positions 1..n, and looks up its tag item in
     * the content tag collection. A tag that fromTagRef cannot parse leaves a null slot, which
     * requestGenreData skips.
     */
    public GenreLoader(String[] tags, GenreListener listener) {
      this.tags = tags;
      this.listener = listener;
      items = new VMTagReferenceItem[tags.length];

      // For ease of access, find & recreate the VMTagReferenceItems again
      VMTagCollection tagCollection = ContentManager.getInstance().getTagCollection();
      for (int i = 0; i < tags.length; i++) {
        VMTagReferenceItem tagReferenceItem = VMTagReferenceItem.fromTagRef(tags[i], i + 1);
        if (tagReferenceItem != null) {
          tagReferenceItem.tagItem = tagCollection.getItem(tagReferenceItem.tag);
          items[i] = tagReferenceItem;
        } else {
          items[i] = null;
        }
      }
      currentIndex = 0;
    }

    /**
     * Requests the collectables for the current genre with its filter type. A slot with no
     * reference item or no tag item is skipped by moving straight to the next genre, so one
     * unknown tag does not stall the chain.
     */
    private void requestGenreData(boolean withChannels, boolean withPlatforms, int offset,
        int limit) {
      if (DEBUG) {
        new StringBuilder().append("[loadDataForGenre(").append(String.valueOf(withChannels))
            .append(",").append(String.valueOf(withPlatforms)).append(",").append(offset)
            .append(",").append(limit).append(")] REQUESTING");
      }
      if (items[currentIndex] != null && items[currentIndex].tagItem != null) {
        RequestManager.getInstance()
            .getCollectablesByType(this, "tags",
                // tags
                new String[]{items[currentIndex].tagItem.key.identifier},
                // No text-based search
                null,
                // filterType
                items[currentIndex].filter,
                // No collectable ids
                null,
                // Channels (if applicable)
                withChannels ? mChannelIds : null,
                // Providers (if applicable)
                withPlatforms ? mPlatformIds : null,
                offset,
                limit);
      } else {
        loadNextGenre();
      }
    }

    private void loadCurrentGenre() {
      requestGenreData(GENRE_SEARCH_APPLY_CHANNELS, GENRE_SEARCH_APPLY_PROVIDERS,
          20,
          20);
    }

    /**
     * Advances the index and either requests that genre or, past the last one, reports completion.
     * Example with three tags where the second is null: index 0 is requested; its response moves
     * to 1, which is skipped; 2 is requested; its response moves to 3 and completes.
     */
    private void loadNextGenre() {
      currentIndex += 1;
      if (currentIndex < tags.length) {
        if (DEBUG) {
          new StringBuilder().append("[loadNextGenreData] mCurrentTag=").append(currentIndex)
              .append(", REQUESTING");
        }
        loadCurrentGenre();
      } else {
        if (DEBUG) {
          new StringBuilder().append("[loadNextGenreData] mCurrentTag=").append(currentIndex)
              .append(", COMPLETED!");
        }
        listener.onGenreDataCompleted(true);
      }
    }

    /**
     * Every response advances the chain, error or not. Only a non-error collection is sorted and
     * handed to the listener, tagged with the index that is still current before loadNextGenre
     * increments it.
     */
    @Override
    public void onResponse(Object response) {
      if (response != null) {
        if (response instanceof ErrorResponse) {
          VertigoUI.getInstance().showRestError((ErrorResponse) response, null, false);
        } else {
          VMCollectableCollection collection = (VMCollectableCollection) response;
          collection.sortCollectablesByOriginalPosition();
          listener.onGenreDataReceived(currentIndex, items[currentIndex], items[currentIndex].tagItem,
              collection);
        }
      }
      loadNextGenre();
    }

    /**
     * Posts the first request to the main looper, then polls every 5 seconds and ends once
     * currentIndex reaches tags.length. The thread can therefore outlive completion by up to one
     * sleep.
     */
    @Override
    public void run() {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          loadCurrentGenre();
        }
      });
      // Keep the thread alive until all genres have been handled
      while (currentIndex < tags.length) {
        if (DEBUG) {
          new StringBuilder().append("[run] Still running, mCurrentTag=").append(currentIndex);
        }
        try {
          Thread.sleep(5000);
        } catch (InterruptedException ignored) {
        }
      }
    }
  }

  /**
   * Called only with a non-null collection, from the on-demand listener.
   */
  private void setupOnDemandList(VMCollectableCollection collection) {
    if (collection != null && DEBUG) {
      new StringBuilder().append("[setupOnDemandList] returns ").append(collection.collectableCount)
          .append(" items");
    }
    mOnDemandSection.updateFromCollection(collection);
  }

  /**
   * Whether the following section is empty depends on the favourite ids, not on the response. With
   * favourites present, a null response still sets a null TV collection.
   */
  private void setupLinearList(VMCollectableCollection collection) {
    if (DEBUG && collection != null) {
      new StringBuilder().append("[setupLinearList] returns ").append(collection.collectableCount)
          .append(" items");
    }

    // Check the user's preference just to be safe
    if (mCollectableIds == null || mCollectableIds.length == 0) {
      mFollowingSection.setEmpty(true);
    } else {
      mFollowingSection.setEmpty(false);
      mFollowingSection.setTvCollection(collection);
      checkHideSpinner();
    }
  }

  private void setupVODList(VMCollectableCollection collection) {
    if (DEBUG && collection != null) {
      new StringBuilder().append("[setupVODList] returns ").append(collection.collectableCount)
          .append(" items");
    }
    mFollowingSection.setVodCollection(collection);
    checkHideSpinner();
  }

  private void setupEditorialList(VMCollectableCollection collection) {
    if (DEBUG && collection != null) {
      new StringBuilder().append("[setupEditorialList] returns ").append(collection.collectableCount)
          .append(" items");
    }
    mFollowingSection.setNewsCollection(collection);
    checkHideSpinner();
  }

  /**
   * With no tags, the genre bit and section are cleared at once. Otherwise the bit stays set until
   * the loader reports completion, so the spinner stays up across all genre requests.
   */
  private void getMyGenresData() {
    if (mTags == null || mTags.length == 0) {
      mIsLoading &= ~LOADING_MY_GENRES;
      if (mGenresSection != null) {
        mGenresSection.updateFromCollection(null);
      }
      checkHideProgressSpinner();
    } else {
      // The GenreLoader constructor runs on this thread and reads the tag collection here. Only
      // the wait for completion runs on the new thread.
      mIsLoading |= LOADING_MY_GENRES;
      new GenreLoader(mTags, new GenreListener() {
        @Override
        public void onGenreDataReceived(int index, VMTagReferenceItem item,
            VMTagItem tagItem,
            VMCollectableCollection collection) {
          if (DEBUG) {
            new StringBuilder().append("[onGenreDataThreadHasData] Received data for position ")
                .append(index);
          }
          // Prepare it for display and refresh the view
          setupMyGenresList(item, tagItem, collection);
        }

        @Override
        public void onGenreDataCompleted(boolean success) {
          mIsLoading &= ~LOADING_MY_GENRES;
          checkHideProgressSpinner();
        }
      }).start();
    }
  }

  /**
   * Any genre result makes the section non-empty. The collection comes from GenreLoader, which
   * passes only non-null ones.
   */
  private void setupMyGenresList(VMTagReferenceItem tagReferenceItem, VMTagItem tagItem,
      VMCollectableCollection collection) {
    if (DEBUG) {
      new StringBuilder().append("[setupMyGenresList] returns ").append(collection.collectableCount)
          .append(" items");
    }
    mGenresSection.setEmpty(false);
    mGenresSection.updatePanelCollections(tagReferenceItem, tagItem, collection);
  }

  @Override
  protected HelpInfo getHelpInfoFirstShow() {
    return mHelp5;
  }

  @Override
  protected HelpInfo getHelpInfoForEyeTap() {
    return mHelp5;
  }

  /**
   * Hides the spinner and ends the refresh round only when every loading bit is clear. For
   * example, mIsLoading = 1024 after the followed lists return keeps it showing until the genres
   * complete.
   */
  private void checkHideProgressSpinner() {
    if (DEBUG) {
      new StringBuilder().append("[checkHideProgressSpinner] mIsLoading=").append(mIsLoading);
    }

    if (mIsLoading == LOADING_NOTHING) {
      VertigoUI.getInstance().hideProgressSpinner(TAG);
      mIsRefreshingData = false;
    }
  }

  /**
   * Unlike checkHideProgressSpinner, this tests the pending-refresh bits rather than the
   * outstanding requests. It can therefore hide the spinner while other requests are still
   * outstanding.
   */
  private void checkHideSpinner() {
    if (DEBUG) {
      new StringBuilder().append("[checkHideSpinner] mMustRefresh=").append(mMustRefresh);
    }
    if (mMustRefresh == REFRESH_NONE) {
      mIsRefreshingData = false;
      VertigoUI.getInstance().hideProgressSpinner(TAG);
    }
  }

  @SuppressWarnings("unused")
  private void handleChangeEvent(Object data, ChangeEventsManager.EventType eventType) {
    boolean changeFlag = false;
    boolean isActive = getIsFragmentActive();
    switch (eventType) {
      case LOCAL_PROVIDERS_MODIFIED:
      case LOCAL_PROVIDERS_MODIFIED_BY_USER: {
        if (DEBUG) {
          new StringBuilder().append("[handleChangeEvent] ").append(eventType)
              .append(": Resetting channelIds/platformIds");
        }
        // (Re) set the channel/provider id's
        mChannelIds = null;
        mPlatformIds = null;
        mTags = null;
        // Reloads only because mTags was just nulled.
        initUserTags();
        if (mFollowingSection != null) {
          mFollowingSection.updateFavorites();
        }
        mMustRefresh |= (REFRESH_FAVORITES | REFRESH_ON_DEMAND | REFRESH_GENRES); // Refresh asap (all data)
        changeFlag = true;
        break;
      }
      case LOCAL_FAVORITES_MODIFIED: {
        // (Re) set the favorite collectable id's
        if (DEBUG) {
          new StringBuilder().append("[handleChangeEvent] ").append(eventType)
              .append(": Resetting platformIds/collectableIds");
        }
        mPlatformIds = null;
        mCollectableIds = null;
        mTags = null;
        initUserData();
        if (mFollowingSection != null) {
          mFollowingSection.updateFavorites();
        }
        mMustRefresh |= (REFRESH_FAVORITES | REFRESH_GENRES); // Refresh asap
        changeFlag = true;
        break;
      }
      case LOCAL_FAVORITE_GENRES_MODIFIED_BY_USER: {
        if (DEBUG) {
          new StringBuilder().append("[handleChangeEvent] ").append(eventType)
              .append(": Resetting userTags for Genre lists");
        }
        mTags = null;
        // Only the genre group is refreshed. The favourite ids are dropped too and are read again
        // by the next initUserData.
        mCollectableIds = null;
        initUserTags();
        mMustRefresh |= REFRESH_GENRES; // Refresh asap
        changeFlag = true;
        break;
      }
      case LOCAL_FAVORITES_MODIFIED_BY_USER: {
        if (DEBUG) {
          new StringBuilder().append("[handleChangeEvent] ").append(eventType)
              .append(": Resetting platformIds/collectableIds");
        }
        mPlatformIds = null;
        mCollectableIds = null;
        mTags = null;
        initUserData();
        if (mFollowingSection != null) {
          mFollowingSection.updateFavorites();
        }
        mMustRefresh |= (REFRESH_FAVORITES | REFRESH_GENRES); // Refresh asap
        changeFlag = true;
        break;
      }
      case USER_LOGGEDOUT: {
        if (DEBUG) {
          new StringBuilder().append("[handleChangeEvent] ").append(eventType)
              .append(": The user has logged out; clearing preferences...");
        }
        mChannelIds = null;
        mPlatformIds = null;
        mTags = null;
        mMustRefresh = REFRESH_NONE; // Remove the refresh triggers
        if (mFollowingSection != null) {
          mFollowingSection.updateFavorites();
        }
        if (mOnDemandSection != null) {
          mOnDemandSection.updateTiles();
          mOnDemandSection.updateFromCollection(null);
        }
        if (mGenresSection != null) {
          mGenresSection.updateFromCollection(null);
        }
        break;
      }
      default:
        if (AppConfig.IS_BETA) {
          new StringBuilder().append("[handleChangeEvent] ").append(eventType)
              .append(": Event unhandled here.");
        }
        break;
    }

    // An active fragment that is not already refreshing fetches at once. Otherwise the fetch waits
    // for the next resume, and the bits stay in mMustRefresh.
    if (changeFlag) {
      if (isActive && !mIsRefreshingData) {
        checkRefreshData();
      } else {
        // Needs to be refreshed when shown again
        mDoDataRefreshOnResume = true;
      }
    }
  }

  /**
   * Channel ids and favourite ids are fetched only when null, while platform ids are rebuilt on
   * every call.
   */
  private void initUserData() {
    // Cache the channel/provider id's
    if (mChannelIds == null) {
      mChannelIds = ProfileManager.getInstance().getUser().getChannelIds();
    }

    // initialize the Genres
    initUserTags();

    // Initialize the platform ID's
    VMPlatform[] userPlatforms = ProfileManager.getInstance().getUser().getPlatforms();
    // Counts first so the array has the exact size: each active platform adds one for itself plus
    // one per sub-platform. Example: one active platform with three sub-platforms and one inactive
    // platform give enabledCount 4, filled with the parent code followed by the three sub-platform
    // codes.
    if (userPlatforms != null && userPlatforms.length != 0) {
      int enabledCount = 0;
      for (VMPlatform p : userPlatforms) {
        if (p.active) {
          enabledCount += 1;
          if (p.subPlatforms != null) {
            enabledCount += p.subPlatforms.length;
          }
        }
      }
      mPlatformIds = new String[enabledCount];
      int index = 0;
      for (VMPlatform p : userPlatforms) {
        if (p.active) {
          mPlatformIds[index++] = p.code;
          if (p.subPlatforms != null) {
            for (int i = 0; i < p.subPlatforms.length; i++) {
              mPlatformIds[index++] = p.subPlatforms[i].code;
            }
          }
        }
      }
      if (DEBUG) {
        new StringBuilder().append("[initUserData] mPlatformIds=")
            .append(Util.joinStrings(mPlatformIds));
      }
    } else {
      // Respect the user's preferences
      mPlatformIds = new String[0];
    }
    // The following section's empty state is set from the favourite ids as soon as they are read.
    if (mCollectableIds == null) {
      mCollectableIds = ProfileManager.getInstance().getFavoriteIds();
      if (mFollowingSection != null) {
        mFollowingSection.setEmpty(mCollectableIds == null || mCollectableIds.length == 0);
      }
    }
  }

  /**
   * Loads tags only when mTags is null. Sorting by position and then renumbering 1..n keeps mTags
   * in display order with contiguous positions; stored positions 3, 7, 9 become 1, 2, 3. A missing
   * tag collection leaves mTags null so the next call retries, and a null reference leaves its
   * slot null.
   */
  private void initUserTags() {
    if (mTags == null) {
      ArrayList<VMTagReferenceItem> userTagReferences = ProfileManager.getInstance().getUser()
          .getTagReferences();
      if (userTagReferences != null) {
        // First sort them by their position indices
        Collections.sort(userTagReferences, VMCollectable.positionComparator());
        VMTagCollection tagCollection = ContentManager.getInstance().getTagCollection();
        if (tagCollection == null) {
          Log.wtf(TAG, "[initUserTags] No tagCollection?!");
        } else {
          // Initialize the tag ID's for the panel fetching
          VMTagReferenceItem tagRef;
          mTags = new String[userTagReferences.size()];
          int tagsCount = userTagReferences.size();
          for (int i = 0; i < tagsCount; i++) {
            tagRef = userTagReferences.get(i);
            if (tagRef != null) {
              // Make sure the position index is set now, if it wasn't before
              tagRef.position = i + 1;

              mTags[i] = tagRef.key.toString();

              if (tagRef.tagItem == null) {
                // Fill the tagItem in if we need it later
                tagRef.tagItem = tagCollection.getItem(tagRef.tag);
              }
            }
          }

          // Update our Genres in the Genre Section
          if (mGenresSection != null) {
            // The section receives the same sorted list whose positions were just renumbered.
            mGenresSection.updateTagReferences(userTagReferences);
          }
        }
      }
    }
  }

  // Make sure we get the events from the ChangeEventManager, to update our views...
  private void registerChangeEventListeners() {
    ChangeEventsManager.getInstance().addChangeListener(this);
  }

  /**
   * The inner view is built once and reused when the view is recreated. mInterfaceIsReady is set
   * only after that, so checkRefreshOnResume does not fetch before the sections exist.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // Initialize our app settings
    mAppState = SessionManager.getInstance();

    // Initialize our Fragment
    initialiseFragment();

    // Build the view on first run
    if (mInnerView == null) {
      mInnerView = inflater.inflate(2131558534, container, false);
      initialiseSwooshInView(mInnerView);
      mContentRoot = (LinearLayout) mInnerView.findViewById(R.id.vmnews_content_root);

      // Get the panel bar
      VMPanelBar panelBar = (VMPanelBar) mInnerView.findViewById(R.id.panelBar_panel_favorites);
      mPanelHeader = panelBar;

      // Set elevation of the panelbar above the content
      if (panelBar != null) {
        Util.ViewHelper.setElevationCompat(panelBar, 10.0f);
        panelBar.setHelpInfoForEyeTap(getHelpInfoForEyeTap());
      }

      genreButton = addGenreButtonToPanel();
      searchButton = addSearchButtonToPanel();

      // Skips adding the buttons when the genre button is already in the bar. The search button is
      // added before the genre button.
      if (!panelBar.containsView(genreButton, VMPanelBar.VMPanelBarLocations.TOP_RIGHT)) {
        if (searchButton != null) {
          panelBar.addViewToLocation(searchButton, VMPanelBar.VMPanelBarLocations.TOP_RIGHT);
        }
        panelBar.addViewToLocation(genreButton, VMPanelBar.VMPanelBarLocations.TOP_RIGHT);
      }

      setUpMyGuide();
    }
    mInterfaceIsReady = true;
    return mInnerView;
  }

  /**
   * Adds the following, on-demand and genre sections to the content root in that order, each full
   * width with the same top and bottom margin from a dimension resource. Nothing is built when the
   * content root is missing.
   */
  private void setUpMyGuide() {
    if (mContentRoot != null) {
      // Load the section margin
      int dimension = mResources.getDimensionPixelSize(2131165471);

      mFollowingSection = new SectionFollowing(mActivity);
      mFollowingSection.setSectionViewTapListener(this);
      mFollowingSection.setSectionMoreTapListener(this);
      LinearLayout.LayoutParams followingParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
          LayoutParams.WRAP_CONTENT);
      followingParams.setMargins(0, dimension, 0, dimension);
      mContentRoot.addView(mFollowingSection, followingParams);

      mOnDemandSection = new SectionOnDemand(mActivity);
      mOnDemandSection.setSectionViewTapListener(this);
      mOnDemandSection.setSectionMoreTapListener(this);
      LinearLayout.LayoutParams onDemandParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
          LayoutParams.WRAP_CONTENT);
      onDemandParams.setMargins(0, dimension, 0, dimension);
      mContentRoot.addView(mOnDemandSection, onDemandParams);

      mGenresSection = new SectionGenres(mActivity);
      mGenresSection.setSectionViewTapListener(this);
      mGenresSection.setSectionMoreTapListener(this);
      LinearLayout.LayoutParams genresParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
          LayoutParams.WRAP_CONTENT);
      genresParams.setMargins(0, dimension, 0, dimension);
      mContentRoot.addView(mGenresSection, genresParams);
    }
  }

  @Override
  public String getAnalyticsContext() {
    return "favorites";
  }

  @Override
  public String getAnalyticsScreenViewPath() {
    return "/favorites";
  }

  @Override
  public int getHelpOverlayResourceId() {
    return 0;
  }

  @Override
  public boolean getControlBarBackEnabled() {
    return false;
  }

  @Override
  public boolean getHasAssetsToPreload() {
    return false;
  }

  /**
   * Add in the genre section opens the genre list from the genre button, and add in the on-demand
   * section opens the platform choice. Other sections do nothing.
   */
  @Override
  public void onAddButtonTapped(SectionView caller) {
    if (DEBUG) {
      new StringBuilder().append("[onAddButtonTapped] from ").append(caller.toString());
    }
    if (caller instanceof SectionGenres) {
      openGenreList(genreButton, null);
    } else if (caller instanceof SectionOnDemand) {
      VertigoUI.openPlatformChoice(this, caller, null);
    }
  }

  /**
   * Editing the genre order needs premium access; without it, premium access is requested instead.
   * The following section toggles its own edit mode.
   */
  @Override
  public void onEditButtonTapped(SectionView caller) {
    if (DEBUG) {
      new StringBuilder().append("[onEditButtonTapped] from ").append(caller.toString());
    }
    if (caller instanceof SectionGenres) {
      if (ProfileManager.hasPremiumAccess()) {
        GenreOrderFragment frag = new GenreOrderFragment();
        ChangeEventsManager.getInstance()
            .openDetailWithDefaults(ChangeEventsManager.DetailType.CUSTOM, frag,
                getActivityUUID(), null, null);
      } else {
        VertigoUI.getInstance().requestAccess(VMAccessLevel.getPremium());
      }
    } else if (caller instanceof SectionOnDemand) {
      VertigoUI.openPlatformChoice(this, caller, null);
    } else if (caller instanceof SectionFollowing) {
      mFollowingSection.toggleSectionMode();
    }
  }

  @Override
  public boolean onBackPressed() {
    // In edit mode the back press returns the following section to normal mode and is consumed.
    if (mFollowingSection != null && mFollowingSection.getSectionMode() == SectionView.SECTIONMODE_EDIT) {
      mFollowingSection.setSectionMode(SectionView.SECTIONMODE_NORMAL);
      return true;
    } else {
      return super.onBackPressed();
    }
  }

  @Override
  public void onDetach() {
    unregisterChangeEventListeners();
    super.onDetach();
  }

  /**
   * Events are passed to the UI thread because handleChangeEvent changes fields and views. Events
   * that arrive without an activity are dropped.
   */
  @Override
  public void onChangeEvent(final Object data, final ChangeEventsManager.EventType eventType) {
    if (mActivity != null) {
      mActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          handleChangeEvent(data, eventType);
        }
      });
    }
  }

  /**
   * Both resume paths call checkRefreshOnResume. Its flag makes the second call a no-op once a
   * round has started.
   */
  @Override
  public void onFragmentResumed() {
    super.onFragmentResumed();
    checkRefreshOnResume();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Set the selected tag
    VertigoUI.getInstance().setSelectedTag("/context/favorites");

    checkDelayedHelpScreen("favorites");

    // Finally, check if we must refresh our content (just to be sure)
    checkRefreshOnResume();
  }

  /**
   * Leaving the fragment ends edit mode in the following section, so it shows normally on return.
   */
  @Override
  public void onFragmentPaused() {
    if (mFollowingSection != null) {
      mFollowingSection.exitEditMode();
    }
  }

  /**
   * Navigation entry for this panel: free access, fixed route and analytics subtitle, and a label
   * that is null when no context was given.
   */
  public static class FavoritesDescriptor extends nl.melveza.android.ellano.vertigo.NavigationItemSet {

    public FavoritesDescriptor(Context context, Bundle extras) {
      super(context, extras);
    }

    @Override
    public String getLabel() {
      return this.context != null ? this.context.getResources()
          .getString(2131821587) : null;
    }

    @Override
    public int getIconResource() {
      return 2131230834;
    }

    @Override
    public String getSubtitle2() {
      return "favorites";
    }

    @Override
    public String getDescription() {
      return "/panel/favorites";
    }

    @Override
    public VMAccessLevel getAccessLevel() {
      return VMAccessLevel.getFree();
    }

    @Override
    public Class<?> getTargetClass() {
      return FavoritesFragment.class;
    }
  }

  public String getRoute() {
    return "/panel/favorites";
  }

  /**
   * A refresh on resume needs the built interface, a logged-in user and a pending refresh. The
   * flag is cleared first so only one resume path starts the round.
   */
  private void checkRefreshOnResume() {
    VMUser user = ProfileManager.getInstance().getUser();

    // The interface is ready and we need to refresh (again), this time we
    // check for a valid user
    if (mInterfaceIsReady && user != null && user.isLoggedIn() && mDoDataRefreshOnResume) {
      mDoDataRefreshOnResume = false;
      checkRefreshData();
    }
  }

  /**
   * Followed-content strips open the feed detail with the filter scope of that strip and the
   * cached favourite, channel and platform ids. A genre strip opens genre results for the
   * reference item stored as the view's tag instead. Other strips do nothing.
   */
  @Override
  public void onMoreClicked(VMMyGuideDetailStrip sender) {
    VMMyFeedDetailFragment.FeedData feedData = null;
    if (sender instanceof SectionFollowing.VMMyNewsDetailStrip
        || sender instanceof SectionFollowing.VMMyOnDemandDetailStrip
        || sender instanceof SectionFollowing.VMMyOnTVDetailStrip) {
      VMSearchFilterType type;
      if (sender instanceof SectionFollowing.VMMyNewsDetailStrip) {
        type = VMSearchFilterType.filterEditorialFollowed;
        AnalyticsTracker.getInstance().trackFavoriteItems("editorial");
      } else if (sender instanceof SectionFollowing.VMMyOnDemandDetailStrip) {
        type = VMSearchFilterType.filterOnDemand;
        AnalyticsTracker.getInstance().trackFavoriteItems("media");
      } else {
        type = VMSearchFilterType.filterOnTV;
        AnalyticsTracker.getInstance().trackFavoriteItems("linear");
      }
      feedData = new VMMyFeedDetailFragment.FeedData(type.scope.toString(),
          "all", null,
          null, mCollectableIds, mChannelIds, mPlatformIds,
          0, 0);
    } else if (sender instanceof VMMyGenreCollectionsPanel.VMMyGuideGenreStrip) {
      VMTagReferenceItem tagRef = (VMTagReferenceItem) sender.getTag();
      if (tagRef != null) {
        VMSearchFilterType filterType = VMSearchFilterType.fromCode(tagRef.filter);
        GenreResultFragment genreFragment = GenreResultFragment
            .newInstance(tagRef.tagItem, filterType, true, true);

        ChangeEventsManager.getInstance()
            .openDetailWithDefaults(ChangeEventsManager.DetailType.CUSTOM, genreFragment,
                getActivityUUID(), searchButton, "/context/favorites");

        AnalyticsTracker.getInstance().trackTagItem(tagRef);
      }
    }

    if (feedData != null) {
      ChangeEventsManager.getInstance()
          .openDetailWithDefaults(ChangeEventsManager.DetailType.MY_FEED_DETAIL, feedData,
              getActivityUUID(), null, null);
    }
  }
}

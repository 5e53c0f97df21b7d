package nl.melveza.android.ellano.vertigo.platform;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import app.ui.broadcast.BroadcastCardView;

import com.android.volley.Response.Listener;

import app.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import errors.ErrorResponse;

import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.VMPlatform;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.mirofen.android.lib.view.LinkingListView;
import nl.mirofen.android.lib.view.LinkingRelativeLayout;
import nl.mirofen.android.lib.view.VMSwoosh;
import nl.melveza.android.adapter.ContentItemAdapter;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.base.VMFragmentNoPreload;
import nl.melveza.android.gui.SafeInflater;
import nl.melveza.android.gui.VMTitleBar;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.ellano.R;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.views.ParallaxVerticalFragmentPager;

/**
 * List component showing the VOD {@link VMContentItem content items} available on a given platform.
 *
 * These are {@link VMContentItem content items}, which are contained in a {@link VMCollectableCollection}.
 */
public class VMProgramsPerPlatform extends VMFragmentNoPreload implements Listener<Object> {

  private static final long AUTO_SCROLL_DELAY = 125;
  /**
   * This value also serves as the page key passed to selectPage when the list is shown.
   */
  private static final String TAG = "VMProgramsPerChannel";

  /**
   * Debug tracing is enabled only on beta builds.
   */
  private static final boolean DEBUG = AppConfig.IS_BETA;


  private LinkingListView mListView = null;
  private ContentItemAdapter mListViewAdapter = null;
  private View mFooterView = null;
  private BroadcastCardView mHeader = null;

  private String mPlatformId  = null;
  private VMPlatform mPlatform = null;

  /**
   * Starts true so that the first resume with a platform id sends exactly one request. It is never
   * set back to true, so later resumes reuse what was loaded.
   */
  private boolean mMustRefresh = true;
  private boolean mSwooshMoved = false;
  private boolean mDidAddToListView = false;

  /**
   * Does nothing until a platform id is set. After that it requests at most once per instance.
   */
  private void checkForDataRefresh() {

    if ((mPlatformId != null) && (mMustRefresh)) {
      doRequestForPlatformId();
      mMustRefresh = false;
    }
  }

  private void doRequestForPlatformId() {
    if (mPlatformId == null) return;

    if (DEBUG) new StringBuilder().append("[doRequestForPlatformId] Requesting info for platform ").append(mPlatformId);

    // Analytics are tracked on each request, under the path "/<platformId>/media".
    VMAnalytics.getInstance().trackFavoriteList(mActivity, "/" + mPlatformId + "/media");

    RequestManager.getInstance().getCollectablesByType(this, "vod", null, null, null, null, null, new String[] {mPlatformId}, 100, 1);

  }


  /**
   * The platform is set before the fragment is shown, so the first onResume already has an id to
   * fetch.
   */
  public static VMProgramsPerPlatform newInstanceForPlatformId(Context baseContext, String platformId) {
    if (DEBUG) new StringBuilder().append("[newInstanceForPlatformId] platformId=").append(platformId);
    VMProgramsPerPlatform result = new VMProgramsPerPlatform();
    result.setPlatformRequested(baseContext, platformId);
    return result;

  }

  /**
   * Sets up the list adapter for the given collection and attaches it to the ListView on the UI thread.
   * @param collection A collection of items to show the user. Note that this may be null or empty.
   */
  private void setupList(VMCollectableCollection collection) {
    // The adapter is built on the calling thread. Only attaching it to the ListView is posted to
    // the UI thread.
    mListViewAdapter = PlatformContentAdapter.createForCollection(mContext, collection);
    final Runnable showList = new Runnable() {
      @Override
      public void run() {
        VertigoUI.getInstance().hideProgressSpinner(TAG);
        mListView.setAdapter(mListViewAdapter);
      }
    };

    // Without an activity the list is never attached. mListViewAdapter is still replaced, though.
    if (mActivity != null)
      mActivity.runOnUiThread(showList);
  }

  /**
   * Updates the title bar with the platform's name and icon.
   */
  private void updateTitle() {
    // Skips the update until the title bar exists (set in onCreateView) and a platform has been
    // resolved.
    if (mTitleBar != null && mPlatform != null) {
      mTitleBar.setIconResource(mPlatform.iconRes);
      mTitleBar.setTitle(mPlatform.name, null);
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // Ancestral method override(s)
  ////////////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View result = SafeInflater.inflateWithRetry(inflater, R.layout.vm_program_list, container, false);

    mFooterView = result.findViewById(R.id.swoosh);
    // The swoosh shows a loading state until the first response arrives.
    if (mFooterView != null) ((VMSwoosh)mFooterView).setLoading(true);

    mInnerView = result.findViewById(R.id.inner_wrapper);

    mTitleBar = (VMTitleBar)result.findViewById(R.id.vm_title_bar);
    if (mTitleBar != null) mTitleBar.setCollectable(null);

    mHeader = (BroadcastCardView)result.findViewById(R.id.broadcast_currentbroadcast);

    mListView = (LinkingListView)result.findViewById(R.id.list);
    mListView.setOnScrollListener(this);

    // Links the list to the parallax pager only when the fragment is hosted in one. This assumes
    // the pager is a ParallaxVerticalFragmentPager and the inner wrapper is a
    // LinkingRelativeLayout.
    if ((mParallaxPager != null) && (mInnerView != null)) {
      mListView.setLinkerCallBack((ParallaxVerticalFragmentPager) mParallaxPager);
      ((LinkingRelativeLayout)mInnerView).setLinkerCallBack((ParallaxVerticalFragmentPager) mParallaxPager);
      setInternalScroller(mListView);
    }

    return result;
  }

  @Override
  public void onResponse(Object response) {
    // The swoosh moves into the list once, on the first response, whether that response is an
    // error or data.
    if (!mSwooshMoved) {
      // It is this page's own swoosh, not VMFragment's, so it leaves its layout for the list's foot here.
      if (mFooterView != null && mFooterView.getParent() != null) {
        ((ViewGroup) mFooterView.getParent()).removeView(mFooterView);
        ((VMSwoosh) mFooterView).setLoading(false);
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        mListView.addFooterView(mFooterView, null, false);
      }
      mSwooshMoved = true;
    }

    // A null response is ignored. Any response that is not an ErrorResponse is cast to
    // VMCollectableCollection, so a response of another type would throw.
    if (response != null) {
      if (response instanceof ErrorResponse) {
        VertigoUI.getInstance().showRestError((ErrorResponse) response, null, false);
      } else {
        setupList((VMCollectableCollection) response);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    setStandardDetailWidth(R.id.inner_wrapper);
    updateTitle();
    checkForDataRefresh();
  }

  /**
   * Allows passing of a platform ID to the component. Platform data will be fetched and filled in when we appear on screen.
   * @param platformId The requested platform ID.
   */
  public void setPlatformRequested(Context baseContext, String platformId)  {
    mPlatformId = platformId;
    // The platform is resolved right away so the title can be set. The data itself is only fetched
    // on resume.
    mPlatform = VMPlatform.fromCode(platformId);
  }

  @Override
  public boolean getHasAssetsToPreload() {
    return false;
  }

  /**
   * A small extension of the ContentItemAdapter, displaying the {@link VMContentItem content items} of a platform.
   */
  private static class PlatformContentAdapter extends ContentItemAdapter {

    public PlatformContentAdapter(List<VMContentItem> items, Context context) {
      super(items, context, false);
      setDoChannels(false);
      setDoVod(false);
    }

    /**
     * Creates an adapter for the content items found in the given collection.
     * @param context The context to create the adapter in.
     * @param collection The collection to take the items from; may be null.
     * @return An adapter holding all content items of the collection.
     */
    public static PlatformContentAdapter createForCollection(Context context, VMCollectableCollection collection) {
      // Entries that are not VMContentItem are dropped. A null collection or null items array
      // gives an empty adapter, never a null one.
      final List<VMContentItem> combined = new ArrayList<>();

      if (collection != null) {
        VMCollectableDetail[] returned = collection.collectables;
        if (returned != null) {
          for (VMCollectableDetail entry : returned) {
            if (entry instanceof VMContentItem) {
              combined.add((VMContentItem)entry);
            }
          }
        }
      }

      return new PlatformContentAdapter(combined, context);
    }


    @Override
    protected int getLayoutId() {
      return R.layout.vm_list_item_2;
    }

  }
}

/*
 * Base fragment that loads one tagged JSON request at a time and keeps its loading UI and refresh
 * flags in step. doDataRequest asks the subclass for a tag and a request, then posts the work on
 * mHandler after getDataRequestDelay. onResponse or onErrorResponse finish the request through
 * onDataRequestSuccess or onDataRequestFailed. mRequestTag is the shared busy marker: it is
 * non-null while a request is in flight and is cleared on success, failure, pause or network loss.
 * onResume checks again whether to refresh, onPause cancels, and clicks on views tagged with an
 * ItemViewHolder open a broadcast detail.
 */
package nl.melveza.android.base;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;

import app.config.AppConfig;
import app.core.CrashlyticsLogger;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.view.LinkingListView;
import nl.mirofen.android.lib.view.LinkingRelativeLayout;
import nl.mirofen.android.lib.view.LinkingScrollView;
import nl.mirofen.android.lib.view.ParallaxVerticalFragmentPagerBase;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.gui.ItemViewHolder;
import nl.melveza.android.gui.VMPanelBar;
import nl.melveza.android.gui.VMTitleBar;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.ellano.DetailActivity;
import nl.melveza.android.ellano.network.TaggedJsonRequest;
import nl.melveza.android.views.ParallaxVerticalFragmentPager;

import org.json.JSONObject;

public abstract class VMDataLoadingFragment extends VMFragment
   implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
      ParallaxVerticalFragmentPagerBase.DataRequestCallback, TaggedJsonRequest.ObjectResponseListener
{
    protected static final String TAG = "VMDataLoadingFragment";
    /**
     * Equals AppConfig.IS_BETA, since and-ing with true leaves the value unchanged.
     */
    protected static final boolean DEBUG = AppConfig.IS_BETA & true;

    /**
     * Non-null marks a request in flight; doDataRequest and checkForDataRefresh refuse to start
     * another while it is set.
     */
    protected String mRequestTag = null;
    protected JSONObject mResponse = null;
    /**
     * Set when onPause cancels a request and cleared in onResume; while set, onDataRequestStarted
     * keeps the progress indicator hidden.
     */
    private boolean mRequestsCancelledInPause = false;

    protected int mNumDataRequestsMade = 0;

    /**
     * One-shot callback, run and then dropped by onDataRequestReady.
     */
    private Runnable mOnDataReadyRunnable = null;

    /**
     * True from onDataRequestStarted until the request ends; mHasRefreshed becomes true once it
     * ends, whether it succeeded or failed.
     */
    protected boolean mIsRefreshing = false;
    protected boolean mHasRefreshed = false;

    protected boolean mTextOnly = false;

    // -------------------------------------------------------------------------------------------

    protected void checkForDataRefresh() {
        // A set tag means a request is still running, so nothing new is scheduled.
        if (this.mRequestTag != null) {
            if( DEBUG ) {
                new StringBuilder().append("[checkForDataRefresh] Already busy [").append(this.mRequestTag).append("]");
            }
        } else if (getMustRefreshData()) {
            Runnable runnable = new Runnable() {
                public void run() {
                    doDataRequest();
                }
            };
            // Runs doDataRequest 125 ms later on the fragment handler; doDataRequest checks the
            // tag again when it runs.
            this.mHandler.postDelayed(runnable, 125);
        }
    }

    protected abstract TaggedJsonRequest getDataRequest();

    /**
     * Delay in milliseconds before the request work is posted; zero posts it for the next handler
     * turn.
     */
    protected long getDataRequestDelay() {
        return 0L;
    }

    /**
     * Subclasses return true to have checkForDataRefresh, and so onResume, start a request.
     */
    protected boolean getMustRefreshData() {
        return(false);
    }

    @Override
    public boolean getOnDataRequestPending() {
        return(false);
    }

    protected abstract void setDataRequestTag();

    /**
     * Starts at most one request: it returns early when a tag is set, otherwise the subclass sets
     * mRequestTag and builds the request.
     */
    protected final void doDataRequest() {
        if (this.mRequestTag != null) {
            return;
        }
        setDataRequestTag();
        if (DEBUG) {
            new StringBuilder().append("[doDataRequest] mRequestTag=").append(this.mRequestTag);
        }
        TaggedJsonRequest request = getDataRequest();
        if (request != null) {
            final TaggedJsonRequest request2 = request;
            Runnable runnable = new Runnable() {
                public void run() {
                    Runnable addRequestRunnable = new Runnable() {
                        public void run() {
                            EllaNoApp.getInstance().addNetworkRequest(request2);
                        }
                    };
                    // Progress is shown before the add-request runnable is handed to
                    // RequestManager under the current tag.
                    onDataRequestStarted();
                    // A false return counts as a failure and resets tag, flags and progress
                    // through onDataRequestFailed.
                    if (!RequestManager.getInstance().doRequest2(addRequestRunnable, mRequestTag)) {
                        onDataRequestFailed();
                    }
                    if (DEBUG) {
                        new StringBuilder().append("[doDataRequest] Finished ").append(mRequestTag);
                    }
                }
            };
            this.mHandler.postDelayed(runnable, getDataRequestDelay());
            return;
        }
        // With no request to send, the tag set by setDataRequestTag is released so a later call
        // can try again.
        this.mRequestTag = null;
    }

    /**
     * Finds the header, title bar and scrolling child, and wires the scrolling child to this
     * fragment and the parallax pager. The header comes from mInnerView, while the other views
     * come from the innerView argument. A list view takes priority over a scroll view, and only
     * one of them is linked.
     */
    protected void initialiseDetailFragment(View innerView) {
        LinkingRelativeLayout linkingLayout = null;
        if (innerView != null) {
            this.mPanelHeader = (VMPanelBar) this.mInnerView.findViewById(R.id.panel_header);
            // Raises the header to an elevation of 10 so it draws above the scrolling content.
            Util.ViewHelper.setElevationCompat(this.mPanelHeader, 10.0F);

            this.mTitleBar = (VMTitleBar) innerView.findViewById(R.id.title_bar);
            this.mLinkingListView = (LinkingListView) innerView.findViewById(R.id.list);
            this.mLinkingScrollView = (LinkingScrollView) innerView.findViewById(R.id.innerLayout);
            this.mViewableHeight = EllaNoApp.getInstance().getScreenHeight(getActivity());
            new StringBuilder().append("[VMDataLoadingFragment] viewableHeight=").append(this.mViewableHeight);
            // The list path links item clicks, long clicks, scrolling and the pager, and makes the
            // list the internal scroller.
            if (this.mLinkingListView != null) {
                this.mLinkingListView.setOnScrollListener(this);
                this.mLinkingListView.setOnItemClickListener(this);
                this.mLinkingListView.setOnItemLongClickListener(this);
                this.mLinkingListView.setScrollCallBack(this);
                this.mLinkingListView.setLinkerCallBack((ParallaxVerticalFragmentPager) this.mParallaxPager);
                setInternalScroller(this.mLinkingListView);
                return;
            } else if (this.mLinkingScrollView != null) {
                // In the scroll view path, the inner linking layout is also tied to the pager when
                // that layout is present.
                linkingLayout = (LinkingRelativeLayout) innerView.findViewById(R.id.inner_layout);
                if (linkingLayout != null) {
                    linkingLayout.setLinkerCallBack((ParallaxVerticalFragmentPager) this.mParallaxPager);
                }
                this.mLinkingScrollView.setScrollCallBack(this);
                // Without a pager, the scroll view keeps only the scroll callback and is not set
                // as the internal scroller.
                if (this.mParallaxPager != null) {
                    this.mLinkingScrollView.setLinkerCallBack((ParallaxVerticalFragmentPager) this.mParallaxPager);
                    setInternalScroller(this.mLinkingScrollView);
                    return;
                }
                return;
            }
            return;
        }
    }

    // -------------------------------------------------------------------------------------------
    //
    // Methods
    //

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onChangeEvent(final Object value, ChangeEventsManager.EventType eventType) {
        if (DEBUG) {
            new StringBuilder().append("[onChangeEvent] eventType=").append(eventType);
        }
        // Only network changes matter, and only while an activity is attached; the work runs on
        // the UI thread because it touches request state.
        if (ChangeEventsManager.EventType.NETWORK_CHANGED.equals(eventType) && this.mActivity != null) {
            this.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Boolean connected = (Boolean) value;
                    if (connected) {
                        // Reconnecting retries the load; doDataRequest does nothing if a request
                        // is already tagged.
                        doDataRequest();
                    } else if (mRequestTag != null) {
                        new StringBuilder().append("[doChangeEvent] Cancel request ").append(mRequestTag);
                        // Losing the network cancels the tagged request and clears the tag so the
                        // next reconnect can start a new one.
                        RequestManager.getInstance().cancelRequest(mRequestTag);
                        mRequestTag = null;
                        return;
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        boolean isBeta = AppConfig.IS_BETA & true;
        // Views tagged with an ItemViewHolder are schedule items; every other click goes to the
        // base class.
        if (tag == null || !(tag instanceof ItemViewHolder)) {
            super.onClick(v);
        } else {
            isBeta = AppConfig.IS_BETA & true;
            onScheduleItemClick(v);
        }
    }

    /**
     * Ends a failed request. It clears the busy tag, marks the refresh finished and hides
     * progress. Inside a DetailActivity it also shows a load-failed toast and pages back or
     * closes. The pending ready runnable runs last.
     */
    protected void onDataRequestFailed() {
        this.mRequestTag = null;
        this.mIsRefreshing = false;
        this.mHasRefreshed = true;
        setLoadingProgressVisibility(false);

        if( this.mActivity instanceof DetailActivity ) {
            Util.showResourceToastWithDuration(this.mActivity, R.string.data_load_failed, 0);
        }

        if( this.mActivity instanceof DetailActivity ) {
            ( (DetailActivity)this.mActivity ).pageBackOrClose();
        }

        onDataRequestReady();
    }

    /**
     * Runs the runnable set by setOnDataRequestReadyRunnable once and clears it, so later calls in
     * the same cycle do nothing.
     */
    public void onDataRequestReady() {
        if (this.mOnDataReadyRunnable != null) {
            mOnDataReadyRunnable.run();
            mOnDataReadyRunnable = null;
        }
    }

    /**
     * Called on the handler just before the request is handed over. If the fragment was paused in
     * the meantime, progress stays hidden and the refresh flags are left as they were.
     */
    protected void onDataRequestStarted() {
        if (this.mRequestsCancelledInPause) {
            setLoadingProgressVisibility(false);
            return;
        }
        if (DEBUG) {
            new StringBuilder().append("[onDataRequestStarted] requestTag=").append(this.mRequestTag);
        }
        this.mHasRefreshed = false;
        this.mIsRefreshing = true;
        setLoadingProgressVisibility(true);
    }

    /**
     * Runs the ready runnable first, then clears the busy tag and flags; the further
     * onDataRequestReady call in onResponse finds nothing left to run.
     */
    protected void onDataRequestSuccess() {
        onDataRequestReady();
        this.mRequestTag = null;
        this.mIsRefreshing = false;
        this.mHasRefreshed = true;
        setLoadingProgressVisibility(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Logs the Volley error and ends the request as failed; the next ready call finds the
        // runnable already cleared by onDataRequestFailed.
        CrashlyticsLogger.logError(TAG, "[onErrorResponse]", error);
        onDataRequestFailed();
        onDataRequestReady();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        onScheduleItemClick(v);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View v, int position, long id) {
        return(onScheduleItemLongClick(v));
    }

    @Override
    public void onPause() {
        // Cancelling here keeps a response from arriving while paused; clearing the tag lets the
        // refresh check in onResume start a fresh request.
        if (this.mRequestTag != null) {
            if (DEBUG) {
                new StringBuilder().append("[onPause] Cancelling request tagged \"").append(this.mRequestTag).append("\"");
            }
            RequestManager.getInstance().cancelRequest(this.mRequestTag);
            this.mRequestsCancelledInPause = true;
            this.mRequestTag = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before checkForDataRefresh so a new request shows its progress
        // again.
        this.mRequestsCancelledInPause = false;
        checkForDataRefresh();
    }

    public void onScheduleItemClick(View view) {
        Object tag = view.getTag();
        boolean isBeta = AppConfig.IS_BETA & true;
        if (tag == null || !(tag instanceof ItemViewHolder)) {
            return;
        }
        // The holder's title is passed as the detail identifier for a broadcast.
        ItemViewHolder idx = (ItemViewHolder) tag;
        if (idx.title != null) {
            isBeta = AppConfig.IS_BETA & true;
            if (isBeta) {
                new StringBuilder().append("[onScheduleItemClick] id=").append(idx.title);
            }
            ChangeEventsManager.getInstance().openDetailWithDefaults(ChangeEventsManager.DetailType.BROADCAST, idx.title, null, this.mTitleBar, null);
            return;
        }
        // A holder without a title is logged, not thrown.
        CrashlyticsLogger.logError(TAG, "[onScheduleItemClick] The idx.id is null!");
    }

    /**
     * By default no action is taken and false is returned, leaving the long click unconsumed.
     */
    public boolean onScheduleItemLongClick(View v) {
        return(false);
    }

    /**
     * Last adjusted y passed to ScrollerOnScroll, used as the old position on the next call.
     */
    private int prevY = 0;
    @Override
    public void scrollVerticalTo(int y) {
        // Offsets y by the title bar's sticky height: y 500 with a sticky height of 120 scrolls to
        // 380, and 380 becomes prevY.
        y -= this.mTitleBar.getStickyHeight();
        ScrollerOnScroll(0, y, 0, this.prevY, null, true);
        this.prevY = y;
    }

    @Override
    public void setOnDataRequestReadyRunnable(Runnable runnable) {
        this.mOnDataReadyRunnable = runnable;
    }

    // -------------------------------------------------------------------------------------------
    //
    // Interface: TaggedJsonRequest.ObjectResponseListener
    //

    @Override
    public void onResponse(JSONObject response) {
        // Stored before success handling so onDataRequestSuccess and the ready runnable can read
        // the new data.
        this.mResponse = response;
        this.onDataRequestSuccess();
        onDataRequestReady();
    }

}

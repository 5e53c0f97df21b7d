/*
 * Base fragment for the app's detail screens. It wires the lifecycle into shared services:
 * onAttach fills the activity and context, onActivityCreated registers change events and the
 * control bar and then places the floating views, and the first onResume may preload a banner
 * through BannerManager. The banner callback posts mRunOnAssetsDone, which ends in
 * onAssetPreloadFinished to hide the spinner and fade the content in. Scroll callbacks move
 * registered floating views and the title bar. Layout helpers size the detail width and move a
 * loading swoosh view and a centre view between panel-bar rows. A one-off help intro is scheduled
 * after a delay and cancelled on pause or destroy.
 */
package nl.melveza.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;

import java.util.ArrayList;

import app.ads.BannerManager;
import app.config.AppConfig;
import app.content.PlacementElement;
import app.core.CrashlyticsLogger;
import app.support.PrefsHelper;
import app.support.UsageStats;
import app.step.StepSetting;
import app.ui.adapter.ArraySectionedAdapter;
import app.listeners.FragmentLifecycleListener;
import app.listeners.VideoUriProvider;
import ads.view.AdViewConfig;
import ellano.ui.helpers.TvGuideViewUtil;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMSearchFilterType;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.mirofen.android.lib.view.LinkingListView;
import nl.mirofen.android.lib.view.LinkingScrollView;
import nl.mirofen.android.lib.view.VMSwoosh;
import nl.mirofen.android.lib.viewgroup.VMFragmentBase;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.gui.GuiLayoutHelper;
import nl.melveza.android.gui.VMDetailControls;
import nl.melveza.android.gui.VMPanelBar;
import nl.melveza.android.gui.VMTitleBar;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.ellano.SessionManager;
import nl.melveza.android.ellano.WebActivity;
import nl.melveza.android.ellano.models.VMUsageStatistics;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.help.HelpInfo;
import nl.melveza.android.ellano.vertigo.help.VMHelpActivity;
import nl.melveza.android.ellano.vertigo.help.data.Help_HomePanel;
import nl.melveza.android.ellano.vertigo.search.GenresDetailFragment;
import nl.melveza.android.ellano.vertigo.search.SearchDetailFragment;

/**
 * Acts as its own listener for list scrolling, the linked scroll view, detail controls, clicks,
 * change events and banner results. Many of these callbacks are empty defaults for subclasses to
 * override.
 */
public class VMFragment extends VMFragmentBase implements AbsListView.OnScrollListener, FragmentLifecycleListener,
        LinkingScrollView.ScrollCallback, VMDetailControls.DetailControlsListener, View.OnClickListener, ChangeEventsManager.ChangeListener,
        BannerManager.BannerCallback {

    /**
     * Set by onBannerAvailable only when the result is an AppNexus value, and handed out by
     * getPreloadedAdDescriptor. Otherwise it stays null.
     */
    protected AdViewConfig appNexusBannerConfig = null;

    protected static final String TAG = "VMFragment";
    protected static final boolean DEBUG = AppConfig.IS_BETA;

    /**
     * Nothing in this class sets mDidLoadData or mDidLoadBanner. getDidEverythingLoad needs both
     * to be true, so subclasses must set them.
     */
    protected boolean mDidLoadData = false;
    protected boolean mDidLoadBanner = false;

    protected int mVMFragmentFlags = 0;
    /**
     * Read once during construction. A subclass override of getAttachChangeEventsListener runs
     * before that subclass's own fields are initialised, so it must return a constant. The same
     * value later decides both the attach and the detach.
     */
    protected boolean mAttachChangeEventsListener = getAttachChangeEventsListener();

    /**
     * True between resume and pause. Both the fragment lifecycle and the FragmentLifecycleListener
     * callbacks update it, and onDestroy clears it.
     */
    protected boolean mIsFragmentActive = false;
    protected boolean mInterfaceIsReady = false;

    protected VMTitleBar mTitleBar = null;
    protected LinkingListView mLinkingListView = null;
    protected LinkingScrollView mLinkingScrollView = null;
    protected Adapter mAdapter = null;

    /**
     * -1 matches no Configuration orientation, so until setInnerView runs, the inner view counts
     * as needing a rebuild.
     */
    protected int mInnerViewOrientation = -1;
    protected View mInnerView = null;

    /**
     * Made INVISIBLE when a preload starts and faded back in when it finishes.
     */
    protected View mViewToHideWhileLoading = null;

    protected SessionManager mAppState = null;

    // Make sure that, if we have a fragment with two different internal fragment views that
    // the swoosh doesn't get moved twice.
    private VMSwoosh mSwoosh = null;
    /**
     * The view that placeDynamicView moves between the top and bottom centre of mPanelHeader. It
     * is null until setAsPanelBarsCenterView runs.
     */
    private View mCenterMovingView;
    /**
     * Stops the move methods from re-parenting the swoosh twice. onCreateView and
     * initialiseSwooshInView reset it, but moveSwooshToMainView does not.
     */
    private boolean mSwooshMovedToOtherView = false;

    /**
     * Must be set by a subclass. Both the centre-view placement and the help transition do nothing
     * while it is null.
     */
    protected VMPanelBar mPanelHeader;

    // Remember the previous scroll state
    protected int mFirstVisibleItem = 0;
    /**
     * -1 until the list first reports a scroll.
     */
    protected int mVisibleItemCount = -1;
    protected int mTotalItemCount = 0;
    protected int mScrollState = 0;

    /**
     * Holds at most one entry per view, because addFloatableView reuses the entry for an equal
     * view.
     */
    private final ArrayList<FloatableView> mFloaties = new ArrayList<>();
    protected VMDetailControls mDetailControls = null;

    private int mOffsetCorrection = 0;

    protected String[] mContextSearchItems = null;
    protected int mContextSearchItemCount = 0;
    /**
     * Stays -1 until setDetailWidth runs while an activity is attached.
     */
    protected int mDetailWidth = -1;
    /**
     * True until the first onResume, so the asset preload check runs once per instance.
     */
    private boolean mResumedForLoadAssets = true;
    private String mTrackerContext = null;
    /**
     * mConfigIsPortrait follows configuration changes. placeDynamicView copies it into mIsPortrait
     * before measuring the screen.
     */
    private boolean mIsPortrait = false;
    private boolean mConfigIsPortrait = false;
    private boolean mIsOnTopRow = false;
    /**
     * Pixel threshold read in setAsPanelBarsCenterView. Screens at or below this width get the
     * centre view on the bottom row.
     */
    private int mMinWidthForTopBar = 0;
    boolean isFavorite = false;

    public VMFragment() {
        // The session singleton is fetched once, at construction.
        mAppState = SessionManager.getInstance();
        getHandler();
    }

    /**
     * topMargin is the resting offset at scroll 0, and minTopMargin is the lowest offset the view
     * may scroll to. The left and right margins are applied only when the view is added to the
     * layout, not on scroll.
     */
    public class FloatableView {
        public int rightMargin = 0;
        public int leftMargin = 0;

        public View view;
        public int topMargin;
        public int minTopMargin;
        public int gravity;

        public FloatableView(View view, int topMargin, int minTopMargin, int gravity) {
            this.view = view;
            this.topMargin = topMargin;
            this.minTopMargin = minTopMargin;
            this.gravity = gravity;
        }
    }

    /**
     * Linear search that compares views with equals. Returns the list position, or -1 when the
     * view is not registered.
     */
    private int findViewIndexInFloaties(View view) {
        int i = 0;
        for (FloatableView floatable : mFloaties) {
            if (floatable.view.equals(view)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Re-parents every floatie into the inner view's parent, using FrameLayout params built from
     * its margins and gravity. A view is removed from its old parent first, because addView throws
     * IllegalStateException for a child that already has a parent. Nothing happens until the inner
     * view exists and is attached.
     */
    private void addFloatableViewsToLayout() {
        if (mInnerView == null) {
            return;
        }

        // updateFloatableViews later casts each floatie's params to FrameLayout.LayoutParams, so
        // floaties must be placed here before the first scroll.
        ViewGroup group = (ViewGroup) mInnerView.getParent();

        if (group == null) {
            return;
        }
        int count = mFloaties.size();
        for (int i = 0; i < count; i++) {
            FloatableView floatable = mFloaties.get(i);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = floatable.gravity;
            layoutParams.topMargin = floatable.topMargin;
            layoutParams.rightMargin = floatable.rightMargin;
            layoutParams.leftMargin = floatable.leftMargin;
            ViewGroup parentViewGroup = (ViewGroup) floatable.view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(floatable.view);
            }
            group.addView(floatable.view, layoutParams);
        }
    }

    public FloatableView addFloatableView(View view) {
        final int defaultMarginTop = 0;
        // Defaults to zero top margin, zero minimum and gravity 0.
        return addFloatableView(view, defaultMarginTop, 0, 0);
    }

    /**
     * For an already registered view, only minTopMargin is updated; topMargin and gravity keep
     * their old values. New entries show up only when addFloatableViewsToLayout next runs.
     */
    public FloatableView addFloatableView(View view, int marginTop, int minMarginTop, int gravity) {
        final int viewIndexInFloaties = findViewIndexInFloaties(view);
        if (viewIndexInFloaties > -1) {
            FloatableView floatable = mFloaties.get(viewIndexInFloaties);
            floatable.minTopMargin = minMarginTop;
            return floatable;
        } else {
            final FloatableView floatableView = new FloatableView(view, marginTop, minMarginTop, gravity);
            mFloaties.add(floatableView);
            return floatableView;
        }
    }

    /**
     * The centre view moves only on init, or when shouldMoveRow allows it. Example with a 600 px
     * threshold: a 480 px width expands the bar and puts the view at BOTTOM_CENTER, while 800 px
     * collapses the bar and puts it at TOP_CENTER.
     */
    private void placeDynamicView(boolean init) {
        if (mIsPortrait != mConfigIsPortrait) {
            mIsPortrait = mConfigIsPortrait;
        }

        if (mCenterMovingView != null && mPanelHeader != null) {

            if (init || shouldMoveRow()) {
                final boolean reviewPortrait = VertigoUI.getInstance().getScreenWidth(mIsPortrait) <= mMinWidthForTopBar;
                if (reviewPortrait) {
                    mIsOnTopRow = false;
                    mPanelHeader.expand();
                    mPanelHeader.addViewToLocation(mCenterMovingView, VMPanelBar.VMPanelBarLocations.BOTTOM_CENTER);
                } else {
                    mIsOnTopRow = true;
                    mPanelHeader.collapse();
                    mPanelHeader.addViewToLocation(mCenterMovingView, VMPanelBar.VMPanelBarLocations.TOP_CENTER);
                }

            }

        }
    }

    /**
     * False only when the screen is at or below the threshold and the view is already on the
     * bottom row, so a view that is already there is not re-added.
     */
    private boolean shouldMoveRow() {
        return VertigoUI.getInstance().getScreenWidth(mIsPortrait) > mMinWidthForTopBar || (mIsOnTopRow);
    }

    /**
     * Each floatie's top margin becomes max(topMargin - scrollTop, minTopMargin). Example:
     * topMargin 200 and minimum 50 give 80 at scroll 120, and max(-100, 50) = 50 at scroll 300,
     * which pins the view.
     */
    private void updateFloatableViews(int scrollTop) {
        final int count = mFloaties.size();

        for (int i = 0; i < count; i++) {
            FloatableView floatable = mFloaties.get(i);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) floatable.view.getLayoutParams();
            layoutParams.topMargin = Math.max(floatable.topMargin - scrollTop, floatable.minTopMargin);
            floatable.view.requestLayout();
        }
    }

    /**
     * Subclass hook. It is called only while a title bar exists.
     */
    protected void onScrollerOnScroll(int l, int t, int oldL, int oldT, View view, boolean dragging) {
    }

    /**
     * Floaties follow the scroll even without a title bar. The method always returns true.
     */
    @Override
    public boolean ScrollerOnScroll(int l, int t, int oldL, int oldT, View view, boolean clampedY) {
        if (mTitleBar != null) {
            mTitleBar.onScrolled(l, t, oldL, oldT, view, this, clampedY);
            onScrollerOnScroll(l, t, oldL, oldT, view, clampedY);
        }

        updateFloatableViews(t);
        return true;
    }

    @Override
    public boolean ScrollerOnOverScroll(int deltaX, int deltaY, boolean clampedX, boolean clampedY, View view) {
        // Over-scroll is not handled, and false is reported.
        return false;
    }

    /**
     * Both paths end in onAssetPreloadFinished. The preload path gets there through
     * mPreloadFinishedRunnable with fast=false after the banner callback, while the other path
     * calls it at once with fast=true.
     */
    protected void checkLoadAssetsOnResume() {
        if (getHasAssetsToPreload() == true) {
            onAssetPreloadStarted();
            preloadAssets(mContext, mPreloadFinishedRunnable);
        } else {
            onAssetPreloadFinished(true);
        }
    }

    protected void attachChangeEventsListener() {
        ChangeEventsManager.getInstance().addChangeListener(this);
    }

    protected void detachChangeEventsListener() {
        ChangeEventsManager.getInstance().removeChangeListener(this);
    }

    /**
     * Hook called from onConfigurationChanged only when the orientation differs from the recorded
     * one.
     */
    protected void updateInnerViewForOrientation() {
    }

    /**
     * A non-null result enables the delayed intro in checkDelayedHelpScreen.
     */
    protected HelpInfo getHelpInfoFirstShow() {
        return null;
    }

    private static final int MAX_SHOW_FOR_HELP = 2;
    protected HelpInfo mFirstShowHelpInfo = null;

    protected Runnable mDelayedHelpScreenRunnable = null;
    protected boolean mDelayedHelpScreenCancelled = false;

    /**
     * Synchronized together with showDelayedHelpScreen. The flag also stops a runnable that has
     * already left the queue but has not yet entered the synchronized show.
     */
    protected synchronized void cancelDelayedHelpScreen() {
        if (mDelayedHelpScreenRunnable != null) {
            mDelayedHelpScreenCancelled = true;
            mHandler.removeCallbacks(mDelayedHelpScreenRunnable);
        }
    }

    /**
     * The visit counter is incremented before anything else, even when no HelpInfo exists. With a
     * returned count of 0 or 1 it proceeds, and from 2 on it returns false. It returns true only
     * when the intro was posted for 1.5 seconds later.
     */
    protected boolean checkDelayedHelpScreen(String preferenceKey) {
        final int totalVisits = PrefsHelper.incrementVisits(preferenceKey);
        final boolean canShow = totalVisits < MAX_SHOW_FOR_HELP;
        if (!canShow) {
            return false;
        }
        if ((mFirstShowHelpInfo = getHelpInfoFirstShow()) != null) {
            mDelayedHelpScreenCancelled = false;
            mDelayedHelpScreenRunnable = new Runnable() {
                @Override
                public void run() {
                    showDelayedHelpScreen();
                }

            };
            mHandler.postDelayed(mDelayedHelpScreenRunnable, 1500);
            return true;
        }
        return false;
    }

    protected synchronized void showDelayedHelpScreen() {
        // The fragment may have detached or lost its panel header during the delay.
        if (mActivity == null || mPanelHeader == null || mFirstShowHelpInfo == null) {
            return;
        }
        if (mDelayedHelpScreenCancelled == true) {
            return;
        }
        // On Lollipop and later, with the flag set, the panel logo becomes the shared element of
        // the scene transition, under the transition name from resources.
        if (AppConfig.USE_HELP_TRANSITION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    mActivity, mPanelHeader.getLogoView(), mActivity.getResources().getString(R.string.help_transition_name));

            mActivity.startActivity(VMHelpActivity.createIntroIntent(mActivity, mFirstShowHelpInfo), options.toBundle());
        } else {
            mActivity.startActivity(VMHelpActivity.createIntroIntent(mActivity, mFirstShowHelpInfo));
        }
    }

    /**
     * Default help content shown for the eye tap.
     */
    protected HelpInfo getHelpInfoForEyeTap() {
        return new Help_HomePanel();
    }

    /**
     * 0 means the fragment has no help overlay.
     */
    public int getHelpOverlayResourceId() {
        return 0;
    }

    /**
     * Counts showings per resource in preferences under "helpShown_" plus the id. The first two
     * calls return the id (stored count 0→1, then 1→2), and later calls return 0. Every call that
     * returns the id uses up one showing, and apply writes asynchronously.
     */
    public int getMustShowOverlayResourceId() {
        final int resId = getHelpOverlayResourceId();
        if (resId > 0 && mContext != null) {
            String prefsKey = "helpShown_" + resId;
            final SharedPreferences prefs = PrefsHelper.getPrefs(mContext);
            final int numShown = prefs.getInt(prefsKey, 0);
            if (numShown < MAX_SHOW_FOR_HELP) {
                prefs.edit().putInt(prefsKey, numShown + 1).apply();
                return resId;
            }
        }
        return 0;
    }

    public VMAccessLevel getAccessLevel() {
        return null;
    }

    public boolean getIsBlocked() {
        return false;
    }

    @Override
    public int getScrollFlags() {
        return 0;
    }

    @Override
    protected String getYouTubeDeveloperKey() {
        // Built from the configured bytes using the platform default charset.
        return new String(AppConfig.YOUTUBE_KEY_BYTES);
    }

    /**
     * True only before the first preload, and only while the banner service is "appnexus".
     */
    @Override
    public boolean getHasAssetsToPreload() {
        if (mDidPreloadAssets) {
            return false;
        } else if ("appnexus".equals(BannerManager.getInstance().getBannerService())) {
            return true;
        } else {
            return false;
        }
    }

    public int getVMFragmentFlags() {
        return mVMFragmentFlags;
    }

    public void setVMFragmentFlags(int flags) {
        mVMFragmentFlags = flags;
    }

    public boolean getIsFragmentActive() {
        return mIsFragmentActive;
    }

    protected String getStatisticsCodeForFragment() {
        return null;
    }

    /**
     * When the subclass supplies a statistics code, that code's counter is incremented on every
     * resume. A missing UsageStats instance or statistics object is skipped silently.
     */
    @Override
    public void onFragmentResumed() {
        mIsFragmentActive = true;
        // Need to count which fragment this is to track user stats
        final String code = getStatisticsCodeForFragment();
        if (code != null) {
            final UsageStats usage = UsageStats.getInstance();
            if (null != usage) {
                final VMUsageStatistics stats = usage.getStatistics();
                if (null != stats) {
                    stats.increment(code, EllaNoApp.getInstance());
                }
            }
        }
    }

    @Override
    public void onFragmentPaused() {
        mIsFragmentActive = false;
    }

    protected int getMaxFragmentDimensionResId() {
        return 0;
    }

    public int getDetailWidth() {
        return mDetailWidth;
    }

    /**
     * With an explicit width and no VertigoUI activity, widthResId is read as a raw pixel count
     * when isPixel is set, or else resolved as a dimension. In every other case the full screen
     * width is used and the title bar is stretched. Example: setDetailWidth(720, id, true) yields
     * 720. When no activity is attached, nothing changes and the previous value (initially -1) is
     * returned.
     */
    public int setDetailWidth(int widthResId, int innerViewResId, boolean isPixel) {
        int screenSizePixels;

        if (mActivity != null) {
            // Set detail width
            if (widthResId != -1 && !VertigoUI.getInstance().hasActivity()) {
                if (!isPixel) {
                    mDetailWidth = getResources().getDimensionPixelSize(widthResId);
                } else {
                    mDetailWidth = widthResId;
                }
            } else {
                // Use the full screen width, including the title bar
                if (mTitleBar != null) {
                    // The title bar must sit in a RelativeLayout for this cast to hold.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mTitleBar.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                screenSizePixels = EllaNoApp.getInstance().getScreenSize(mContext);
                mDetailWidth = screenSizePixels;
            }

            // Resize inner view
            if (mInnerView != null) {
                mInnerView.getLayoutParams().width = mDetailWidth;
                mInnerView.requestLayout();

                // Check the parent as well
                if (mInnerView.getParent() instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) mInnerView.getParent();
                    if (viewGroup != null) {
                        viewGroup.getLayoutParams().width = mDetailWidth;
                    }
                }

                // With no explicit width, the inner view and its child with innerViewResId are
                // switched to fill the parent after the fixed width was applied. FILL_PARENT has
                // the same value as MATCH_PARENT.
                if (innerViewResId > 0 && widthResId == -1 && !isPixel) {

                    ViewGroup.LayoutParams params = mInnerView.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.FILL_PARENT;
                    mInnerView.setLayoutParams(params);

                    View innerView = mInnerView.findViewById(innerViewResId);
                    if (innerView != null) {
                        params = innerView.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.FILL_PARENT;
                        innerView.setLayoutParams(params);
                    }
                    mInnerView.requestLayout();
                }
            }

            if (mTitleBar != null) {
                ViewGroup.LayoutParams params = mTitleBar.getLayoutParams();
                params.width = mDetailWidth;
                // Title bar setup runs after the inner view has been sized, and receives the final
                // width.
                mTitleBar.setupTitleBar(mActivity, mInnerView, innerViewResId, params.width, true);
                mTitleBar.setStickyTitleAlpha(1);
            }
        }
        return mDetailWidth;
    }

    public int setNarrowDetailWidth(int innerViewResId) {
        // Resolves the narrow detail dimension resource.
        return setDetailWidth(R.dimen.view_detail_width, innerViewResId, false);
    }

    public int setStandardDetailWidth(int innerViewResId) {
        // Resolves the maximum detail dimension resource.
        return setDetailWidth(R.dimen.view_max_detail_width, innerViewResId, false);
    }

    /**
     * Falls back to ORIENTATION_UNDEFINED when the resources or configuration are unavailable.
     */
    protected int getCurrentOrientation() {
        final Resources r = getResources();
        Configuration cfg = (r == null) ? null : r.getConfiguration();
        return (cfg == null) ? Configuration.ORIENTATION_UNDEFINED : cfg.orientation;
    }

    protected boolean getMustRebuildInnerView() {
        // True when no inner view exists yet, or when the orientation has changed since
        // setInnerView recorded it.
        return mInnerView == null || getCurrentOrientation() != mInnerViewOrientation;
    }

    protected String getSearchType() {
        return VMSearchFilterType.VMSearchFilterScope.ALL.toString();
    }

    protected void openSearchDetail(String subtitle, View sourceView, String urlForHeart, boolean isHeartVisible) {
        openSearchDetail(subtitle, getSearchType(), sourceView, urlForHeart, isHeartVisible);
    }

    /**
     * The search screen is tracked even when scope is null, in which case no fragment is opened.
     * The detail is opened through ChangeEventsManager and tagged with getActivityUUID.
     */
    protected void openSearchDetail(String subtitle, String scope, View sourceView, String urlForHeart, boolean isHeartVisible) {
        VMAnalytics.getInstance().trackSearchScreen(mActivity);
        if (scope != null) {
            SearchDetailFragment fragment = SearchDetailFragment.newInstanceForScope(scope, urlForHeart, isHeartVisible);
            if (fragment != null) {
                ChangeEventsManager.getInstance().openDetailWithDefaults(ChangeEventsManager.DetailType.CUSTOM, fragment, getActivityUUID(), sourceView, urlForHeart);
            }
        }
    }

    protected void openGenreList(View sourceView, String subtitle) {
        GenresDetailFragment fragment = new GenresDetailFragment();
        ChangeEventsManager.getInstance().openDetailWithDefaults(ChangeEventsManager.DetailType.CUSTOM, fragment, getActivityUUID(), sourceView, subtitle);
    }

    /**
     * Does nothing without a URL or an attached activity. The in-app path opens WebActivity with
     * -1L, and the other path parses the URL as-is for ACTION_VIEW.
     */
    protected void openUrl(String url, String title, boolean inApp) {
        if (url != null && mActivity != null) {
            // Either open inside the app or hand the url to the system
            Intent intent = inApp ? WebActivity.createIntent(mActivity, url, title, -1L)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivity(intent);
        }
    }

    /**
     * Exit animation resource for this fragment.
     */
    public int getHasCustomTransitionExit() {
        return R.anim.slide_out_downdown;
    }

    /**
     * Enter animation resource for this fragment.
     */
    public int getHasCustomTransition() {
        return R.anim.slide_in_downlower;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs after super so that getActivity already returns the new host.
        initialiseFragment();
    }

    /**
     * Fills only missing values. mContext takes the application context, not the activity, so it
     * outlives detach.
     */
    protected void initialiseFragment() {
        if (mActivity == null) {
            mActivity = getActivity();
        }
        if (mActivity != null && mContext == null) {
            mContext = mActivity.getApplicationContext();
        }
    }

    public VMTitleBar getTitleBar() {
        return mTitleBar;
    }

    /**
     * Unlike initialiseSwooshInView, this one applies a style and does not reset the moved flag. A
     * null view is ignored.
     */
    protected void initialiseSwoosh(View view, int styleResource) {
        if (view != null) {
            mSwoosh = (VMSwoosh) view.findViewById(R.id.swooshOverlay);
            if (mSwoosh != null) {
                mSwoosh.setSwooshStyle(styleResource);
                mSwoosh.setLoading(false);
            }
        }
    }

    protected void initialiseSwooshInView(View parentView) {
        // parentView must be non-null here.
        mSwoosh = (VMSwoosh) parentView.findViewById(R.id.swooshOverlay);
        if (mSwoosh != null) {
            mSwoosh.setLoading(false);
        }
        mSwooshMovedToOtherView = false;
    }

    protected void setSwooshLoading(boolean loading) {
        // The swoosh is made visible even when loading is being switched off.
        setSwooshVisible(true);
        if (mSwoosh != null) {
            mSwoosh.setLoading(loading);
        }
    }

    protected void setSwooshVisible(boolean visible) {
        if (mSwoosh != null) {
            mSwoosh.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The original parent is recorded only once, so moveSwooshToMainView returns the swoosh to
     * where it first lived. ListView.LayoutParams are required for list footers, and the footer is
     * added as not selectable.
     */
    public void moveSwooshToListView(ListView listView) {
        // Set footerview for loading/swoosh.
        if (listView == null) {
            return;
        }

        if (mSwooshMovedToOtherView == false && mSwoosh != null) {
            ViewGroup swooshParent = (ViewGroup) mSwoosh.getParent();

            if (mSwoosh.getHasPreviousParent() == false && swooshParent != null) {
                mSwoosh.setPreviousParent(swooshParent);

                swooshParent.removeView(mSwoosh);
            }
            // Make sure layout params are set
            ListView.LayoutParams params = new ListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            mSwoosh.setLayoutParams(params);

            // And now move swoosh to listview
            listView.addFooterView(mSwoosh, null, false);

            mSwoosh.setLoading(false);

            mSwooshMovedToOtherView = true;
        }
    }

    /**
     * Same one-time move as for the list, but appended as a child, with the standard margin above
     * and below.
     */
    public void moveSwooshToLinearLayout(LinearLayout linearLayout) {
        // Append the loading/swoosh view to the layout.
        if (linearLayout == null) {
            return;
        }

        if (mSwooshMovedToOtherView == false && mSwoosh != null) {
            ViewGroup swooshParent = (ViewGroup) mSwoosh.getParent();

            if (mSwoosh.getHasPreviousParent() == false && swooshParent != null) {
                mSwoosh.setPreviousParent(swooshParent);

                swooshParent.removeView(mSwoosh);
            }
            // Make sure layout params are set
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            int margin = getResources().getDimensionPixelSize(R.dimen.margin_standard);

            params.bottomMargin = params.topMargin = margin;

            mSwoosh.setLayoutParams(params);

            // And now move swoosh to the linear layout
            linearLayout.addView(mSwoosh);

            mSwoosh.setLoading(false);

            mSwooshMovedToOtherView = true;
        }
    }

    /**
     * Does not clear mSwooshMovedToOtherView, so later moves are skipped until that flag is reset.
     */
    public void moveSwooshToMainView() {
        if (mSwoosh != null) {
            mSwoosh.restoreToPreviousParent();
        }
    }

    /**
     * Completion handed to preloadAssets. It ends with the slower 333 ms fade-in.
     */
    private Runnable mPreloadFinishedRunnable = new Runnable() {
        @Override
        public void run() {
            onAssetPreloadFinished(false);
        }
    };

    protected void onAssetPreloadStarted() {
        // The content view is hidden while the shared progress spinner shows.
        ChangeEventsManager.getInstance().notifyShowProgressSpinner(null);
        if (mViewToHideWhileLoading != null) {
            mViewToHideWhileLoading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When detached, it returns at once. runOnUiThread runs the block immediately on the UI thread
     * or posts it there otherwise, and the view is checked again inside in case it changed before
     * the block runs.
     */
    protected void onAssetPreloadFinished(final boolean fast) {
        if (mActivity == null) {
            return;
        }
        if (mViewToHideWhileLoading != null) {
            final Activity activity = mActivity;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChangeEventsManager.getInstance().notifyHideProgressSpinner();
                    if (mViewToHideWhileLoading != null) {
                        if (fast) {
                            Util.ViewHelper.fadeIn(mViewToHideWhileLoading);
                        } else {
                            Util.ViewHelper.fadeIn(mViewToHideWhileLoading, 333, null);
                        }
                    }
                }
            });
        } else {
            ChangeEventsManager.getInstance().notifyHideProgressSpinner();
        }
    }

    /**
     * Returns null, so subclasses must supply the actual view. A new hierarchy means the swoosh
     * has not been moved yet.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        initFromCreateView(inflater);
        mSwooshMovedToOtherView = false;
        return null;
    }

    protected void initFromCreateView(LayoutInflater inflater) {
        mInflater = inflater;
        if (mContext == null) {
            // getActivity() must be non-null here.
            mContext = this.getActivity().getApplicationContext();
        }
        if (mResources == null) {
            mResources = this.getResources();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the detach in onDestroy through the same flag.
        if (mAttachChangeEventsListener) {
            attachChangeEventsListener();
        }

        // checkControlBar registers the controls as a floatie, so it must run before
        // addFloatableViewsToLayout or the controls would not be placed.
        if (getAddControlBar()) {
            checkControlBar();
        }

        // Floaties are added on a fresh creation and also when the fragment is restored from
        // saved state.
        addFloatableViewsToLayout();
    }

    public boolean getAddControlBar() {
        return true;
    }

    protected void toggleControlBar(boolean visible) {
        if (mDetailControls != null) {
            mDetailControls.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Runs only when the host activity implements DetailControlsListener. The controls are created
     * once and reused, with this fragment listening for back, close and heart clicks. Margins are
     * forced to 0, so the scroll formula max(0 - t, 0) keeps them pinned at the top.
     */
    protected void checkControlBar() {
        if (mActivity instanceof VMDetailControls.DetailControlsListener) {
            if (mDetailControls == null) {
                mDetailControls = new VMDetailControls(mActivity);
                mDetailControls.setOnBackClickListener(this);
                mDetailControls.setOnCloseClickListener(this);
                mDetailControls.setOnHeartClickListener(this);
            }
            mDetailControls.setStickyControlsVisible(getControlBarBackEnabled(), getShowShareButton(), getShowFavoriteButton());
            FloatableView fv = addFloatableView(mDetailControls);
            fv.topMargin = 0;
            fv.minTopMargin = 0;
        }
    }

    public boolean getControlBarBackEnabled() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Returns false, so the press is not consumed.
        return false;
    }

    public void closeFragment() {
        // Delegates to onBackPressed, which does nothing by default.
        onBackPressed();
    }

    public int getStackSize() {
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsFragmentActive = true;
        // Runs only on the first resume; later resumes skip the preload check.
        if (mResumedForLoadAssets) {
            checkLoadAssetsOnResume();
            mResumedForLoadAssets = false;
        }
    }

    @Override
    public void onPause() {
        // Cancels the pending help intro so it does not open after the fragment is left.
        cancelDelayedHelpScreen();
        mIsFragmentActive = false;
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An orientation value of 1 is Configuration.ORIENTATION_PORTRAIT.
        mConfigIsPortrait = (newConfig.orientation == 1) ? true : false; // newConfig.orientation == 1 -> Portrait

        EllaNoApp.getInstance().onConfigurationChanged(newConfig);

        // The hook runs before the new orientation is recorded, so it can still compare against
        // the old one.
        if (newConfig.orientation != mInnerViewOrientation) {
            updateInnerViewForOrientation();
            mInnerViewOrientation = newConfig.orientation;
        }

        // Passes false, so the centre view moves only when shouldMoveRow allows it.
        placeDynamicView(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Cleared before super, so later callbacks see no activity and their guards skip work.
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        mIsFragmentActive = false;
        cancelDelayedHelpScreen();
        // Uses the same flag that decided the attach.
        if (mAttachChangeEventsListener) {
            detachChangeEventsListener();
        }
        super.onDestroy();
    }

    protected void setInnerView(View view) {
        mInnerView = view;

        // Records the orientation so getMustRebuildInnerView stays false until the orientation
        // changes.
        mInnerViewOrientation = getCurrentOrientation();
    }

    protected void setLoadingProgressVisibility(boolean loading) {
        // Every instance uses the same fixed tag, so all fragments share one spinner entry.
        final String tagForOverlay = "VMFragment";
        if (loading == true) {
            VertigoUI.getInstance().resetProgressSpinner(tagForOverlay);
        } else {
            VertigoUI.getInstance().hideProgressSpinner(tagForOverlay);
        }
    }

    public String getTitle() {
        // Placeholder title for fragments that do not override it.
        return "Geen titel";
    }

    public String getSubtitle() {
        return null;
    }

    /**
     * Lowercases with the US locale and splits on '/' or space. Example: "Drama/Comedy Show" gives
     * ["drama","comedy","show"] and returns true. Doubled or leading separators produce empty
     * items ("a  b" gives 3 items), and trailing empties are dropped by split.
     */
    public boolean parseContextSearchItems(String text) {
        mContextSearchItemCount = 0;
        mContextSearchItems = null;

        if (text != null && text.length() > 0) {
            mContextSearchItems = text.toLowerCase(AppConfig.LOCALE_US).split("[\\/ ]");
            mContextSearchItemCount = mContextSearchItems.length;
        }
        return mContextSearchItemCount > 0;
    }

    public int getContextSearchItemCount() {
        return mContextSearchItemCount;
    }

    public String[] getContextSearchItems() {
        return mContextSearchItems;
    }

    public int getIcon() {
        return R.drawable.mbt_icon_detail;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Caches the list position for subclasses.
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        mTotalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
    }

    public void updateItemHeader(int firstVisibleItem, ListView listView, ArraySectionedAdapter adapter, TextView headerView) {
        // Header placement is delegated, with the offset set by setHeaderOffsetCorrection.
        GuiLayoutHelper.positionHeader(firstVisibleItem, listView, adapter, headerView, mOffsetCorrection);
    }

    public void setHeaderOffsetCorrection(int correction) {
        mOffsetCorrection = correction;
    }

    /**
     * Returns the activity's video URI when it provides one, and otherwise null, including while
     * detached.
     */
    public String getActivityUUID() {
        return (mActivity instanceof VideoUriProvider)
                ? ((VideoUriProvider) mActivity).getVideoUri()
                : null;
    }

    /**
     * Banner and control callbacks below are empty defaults for subclasses.
     */
    public void removeAnyBanners() {
    }

    @Override
    public void setExternalBanner(AdViewConfig adView) {
    }

    public void hideBanners() {
    }

    @Override
    public void toggleControls(boolean visible) {
    }

    @Override
    public void controlBarPageBack() {
    }

    public void controlBarClose() {
    }

    @Override
    public void onClick(View view) {
        // The heart button starts a share with the currently selected tag. The close button asks
        // the activity to go back a page; the cast holds because checkControlBar builds the
        // controls only for listener activities. Other ids are ignored.
        switch (view.getId()) {

            case R.id.clDetailHeartButton: {
                doShareAction(VertigoUI.getInstance().getSelectedTag());
                break;
            }
            case R.id.clDetailCloseButton: {
                if (mActivity != null) {
                    ((VMDetailControls.DetailControlsListener) mActivity).controlBarPageBack();
                } else {
                    CrashlyticsLogger.logError(TAG, "mActivity is null!");
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onChangeEvent(Object target, ChangeEventsManager.EventType type) {
    }

    @Override
    public void preloadAssets(Context context, /* @Nullable */ Runnable runOnAssetsDone) {
        boolean mustLoadAsset = false;
        // Set before the request, so getHasAssetsToPreload reports false from now on.
        mDidPreloadAssets = true;
        mRunOnAssetsDone = runOnAssetsDone;
        final Activity activity = EllaNoApp.getInstance().getCurrentActivity();
        // The zone depends on the display properties of the app's current activity. A null zone
        // skips the request.
        final String zoneName = getBannerZone(TvGuideViewUtil.getDisplayProperties(activity));
        getBannerPreferredSize();

        if (zoneName != null) {
            mustLoadAsset = BannerManager.getInstance().requestBanner(activity, zoneName, this);
        }
        // With no banner request pending, the result is delivered right away, which still posts
        // the completion. The content also fades in immediately when both load flags are already
        // set.
        if (!mustLoadAsset) {
            onBannerAvailable(null);
            if (getDidEverythingLoad()) {
                Util.ViewHelper.fadeIn(mViewToHideWhileLoading);
            }
        }
    }

    @Override
    public AdViewConfig getPreloadedAdDescriptor() {
        return appNexusBannerConfig;
    }

    protected Runnable mRunOnAssetsDone = null;

    @Override
    public void onBannerAvailable(PlacementElement.PlacementValue result) {
        // Only AppNexus placements are kept, and other results are ignored. The completion is
        // posted on mHandler even when the result is null.
        if( result != null ) {
            if( result instanceof PlacementElement.AppNexusValue) {
                appNexusBannerConfig = ((PlacementElement.AppNexusValue)result).appNexusPlacement;
            }
        }
        mHandler.post(mRunOnAssetsDone);
    }

    public boolean getDidEverythingLoad() {
        // Both the banner flag and the data flag must be true.
        if (mDidLoadBanner && mDidLoadData) {
            return true;
        }
        return false;
    }

    public String getAnalyticsContext() {
        return mTrackerContext;
    }

    public void setAnalyticsContext(String trackerContext) {
        mTrackerContext = trackerContext;
    }

    public void initialView(Object object) {
    }

    public void loadingView() {
    }

    protected boolean getAttachChangeEventsListener() {
        // Default means no change-events registration. It is read only once, during construction.
        return false;
    }

    protected void setAsPanelBarsCenterView(View view) {
        // Needs resources, so call this only while attached. The threshold and orientation are
        // initialised before the forced first placement.
        mCenterMovingView = view;
        mMinWidthForTopBar = getResources().getDimensionPixelSize(R.dimen.min_width_for_bar);
        mIsPortrait = !VertigoUI.getInstance().isLandscape();
        mConfigIsPortrait = mIsPortrait;
        placeDynamicView(true);
    }

    public StepSetting getStepSetting() {
        return mStepSetting;
    }

    public String getStepSettingTag() {
        return mSettingsTag;
    }

    /**
     * The setting and its tag are stored together and read back through the two getters above.
     */
    public void setStepSetting(StepSetting stepSetting, String tag) {
        mStepSetting = stepSetting;
        mSettingsTag = tag;
    }

    protected StepSetting mStepSetting;
    protected String mSettingsTag;
}

/*
 * Base list fragment that keeps list scroll stats, the context, view and session references its
 * subclasses fill in, and can hold back its content until a banner preload ends. When
 * checkLoadAssetsOnResume is called, it either starts preloadAssets or at once reports that there
 * was nothing to preload. preloadAssets asks BannerManager for a banner for the subclass's zone,
 * and the answer comes back through onBannerAvailable, which runs the stored done-callback.
 * onAssetPreloadFinished then shows mViewToHideWhileLoading again on the UI thread. The class also
 * schedules a one-time help screen through the handler, moves a swoosh view into another layout
 * and back, and slides a section header along with the first list child by changing its top
 * margin.
 */
package nl.melveza.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import app.ads.BannerManager;
import app.ui.adapter.SectionedAdapter;
import ads.view.AdViewConfig;
import app.listeners.FragmentLifecycleListener;
import app.listeners.VideoUriProvider;
import app.config.AppConfig;
import app.content.PlacementElement;
import app.support.PrefsHelper;
import ellano.ui.helpers.TvGuideViewUtil;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.view.VMSwoosh;
import nl.mirofen.android.lib.viewgroup.VMListFragmentBase;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.gui.VMPanelBar;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.ellano.SessionManager;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.help.HelpInfo;
import nl.melveza.android.ellano.vertigo.help.VMHelpActivity;

/**
 * Base list fragment, providing:<br>
 *
 * <ol>
 * 	<li>Section headers</li>
 * 	<li>Preloading assets (banners)</li>
 * 	<li>Swoosh support</li>
 * </ol>
 *
 */
public class VMListFragment extends VMListFragmentBase
        implements AbsListView.OnScrollListener, FragmentLifecycleListener, BannerManager.BannerCallback
{
    private static final boolean SWOOSH_ON_GRID = false;
    protected final static String TAG = "VMListFragment";
    protected final static boolean DEBUG = AppConfig.IS_BETA;

    protected int mSelectedPosition = 0; // the selected item, list view item style

    // ListView stats
    protected int mFirstVisibleItem = 0;
    protected int mVisibleItemCount = 0;
    /**
     * Starts at -1, which lies below every valid list position.
     */
    protected int mPrevLoadedFirstVisibleItem = -1;


    protected Activity mActivity;
    protected Context				mContext    = null;
    protected Resources				mResources	= null;
    protected LayoutInflater		mInflater	= null;
    protected LinearLayout			mEmpty		= null;
    protected ListView				mListView	= null;
    protected View					mInnerView						= null;
    protected VMPanelBar mPanelHeader                   = null;
    protected SessionManager			mAppState							= null;
    protected Adapter				mAdapter					= null;

    protected int					mVMFragmentFlags				= 0;
    protected VMSwoosh				mSwoosh							= null;
    protected boolean				mSwooshMovedToOtherView			= false;

    protected View					mViewToHideWhileLoading			= null; // set to not null to hide this view while assets are loading
    protected ImageView				mNavImage = null;
    protected HelpInfo mFirstShowHelpInfo = null; // to show an introduction on the first show
    /**
     * Set by checkDelayedHelpScreen. cancelDelayedHelpScreen removes it from the handler and sets
     * mDelayedHelpScreenCancelled, so a run that already started still stops early in
     * showDelayedHelpScreen.
     */
    protected Runnable mDelayedHelpScreenRunnable = null;
    protected boolean mDelayedHelpScreenCancelled = false;

    protected boolean				mDoAdjustView					= true;
    protected AdViewConfig appNexusBannerConfig                 = null; // the appNexusPlacement object used for banners
    protected Bitmap mPreloadedBannerBitmap	        = null; // the ad (if preloaded)
    protected String mClickUrl                      = null;

    /**
     * onBannerAvailable runs this whether or not a banner arrived, so it marks the end of the
     * preload in both cases.
     */
    protected Runnable mRunOnAssetsDone = null; // callback run when the assets are done


    /**
     * SessionManager.getInstance() can throw NullPointerException here; it is swallowed so
     * construction still succeeds, leaving mAppState null, so subclasses must null-check it.
     */
    public VMListFragment()
    {
        super();

        try
        {
            mAppState = SessionManager.getInstance();
        }
        catch (NullPointerException ex)
        {
            // ignored
        }

    }

    /**
     * Synchronized like showDelayedHelpScreen, so the cancelled flag cannot change between that
     * method's checks and its startActivity call.
     */
    synchronized protected void cancelDelayedHelpScreen()
    {
        if (mDelayedHelpScreenRunnable != null)
        {
            // The flag is set before removeCallbacks because removal cannot stop a run that has
            // already begun and is waiting on this lock.
            mDelayedHelpScreenCancelled = true;
            mHandler.removeCallbacks(mDelayedHelpScreenRunnable);
        }
    }

    /**
     * Counts one visit for the tag. Only while the returned count is below 2 and
     * getHelpInfoFirstShow gives non-null info does it schedule showDelayedHelpScreen 1500 ms
     * later and return true. For example, a returned count of 1 schedules the screen, while a
     * count of 2 or more returns false and leaves any earlier runnable as it is.
     */
    protected boolean checkDelayedHelpScreen(String tag)
    {
        int intVisits = PrefsHelper.incrementVisits(tag);

        if (intVisits < 2)
        {
            mFirstShowHelpInfo = getHelpInfoFirstShow();
            if (mFirstShowHelpInfo != null)
            {
                // The flag is reset so that an earlier cancel does not suppress this new schedule.
                mDelayedHelpScreenCancelled = false;
                mDelayedHelpScreenRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showDelayedHelpScreen();
                    }
                };
                mHandler.postDelayed(mDelayedHelpScreenRunnable, 1500L);
                return true;
            }
        }
        return false;
    }

    /**
     * The preload path passes mPreloadFinishedRunnable, which ends in
     * onAssetPreloadFinished(false), so the content fades in. The other path passes true, so the
     * hidden view just becomes visible.
     */
    protected void checkLoadAssetsOnResume()
    {
        if (getHasAssetsToPreload())
        {
            onAssetPreloadStarted();
            preloadAssets(mContext, mPreloadFinishedRunnable);
        }
        else
        {
            onAssetPreloadFinished(true);
        }
    }

    public void closeFragment()
    {
        onBackPressed();
    }

    /**
     * Returns the activity's video URI only when the activity implements VideoUriProvider. It
     * returns null otherwise, and also after onDetach has cleared mActivity.
     */
    public String getActivityUUID()
    {
        if (mActivity instanceof VideoUriProvider)
        {
            return ((VideoUriProvider) mActivity).getVideoUri();
        }
        else
        {
            return null;
        }
    }

    /**
     * A null zone makes preloadAssets skip the banner request and call onBannerAvailable(null)
     * directly. Subclasses return a real zone to get a banner.
     */
    @Override // empty
    public String getBannerZone(Util.ScreenConfig shittyLousyConfig)
    {
        return null;
    }

    @Override
    public boolean getHasAssetsToPreload()
    {
        // preloadAssets sets mDidPreloadAssets first. From then on this returns false, and
        // checkLoadAssetsOnResume takes the nothing-to-preload path.
        if ( mDidPreloadAssets  ) return false;

        // Preloading is only used by AppNexus ads
        return "appnexus".equals(BannerManager.getInstance().getBannerService());
    }

    /**
     * Subclasses return info here to get the first-show help screen. Null turns it off in
     * checkDelayedHelpScreen.
     */
    protected HelpInfo getHelpInfoFirstShow()
    {
        return null;
    }

    protected HelpInfo getHelpInfoForEyeTap()
    {
        return null;
    }

    public int getIcon()
    {
        return 2131231225;
    }

    /**
     * Returns the selected item position  (list view item)
     * @return the selected position
     */
    public int getLastSelectedItem()
    {
        return mSelectedPosition;
    }

    public String getSubtitle()
    {
        return null;
    }

    public String getTitle()
    {
        return "Geen titel";
    }

    public int getVMFragmentFlags()
    {
        return mVMFragmentFlags;
    }

    public int getHasCustomTransition()
    {
        return 2130771997;
    }

    public int getHasCustomTransitionExit()
    {
        return 2130771999;
    }


    public boolean getIsBlocked()
    {
        return false;
    }

    public void hideBanners()
    {
        // implemented by child class
    }

    /**
     * Fills mContext and mResources only when they are still unset, so values from
     * initialiseFragment are kept. When mContext is null the fragment must be attached, because
     * getActivity() is dereferenced.
     */
    protected void initFromCreateView(LayoutInflater inflater)
    {
        mInflater = inflater;

        if (mContext == null)
        {
            mContext = getActivity().getApplicationContext();
        }

        if (mResources == null)
        {
            mResources = getResources();
        }
    }

    /**
     * Called from both onAttach overloads after they set mActivity. The null check still lets it
     * pick up the activity when called at other times. It uses the application context, which does
     * not hold the activity.
     */
    protected void initialiseFragment()
    {
        if (mActivity == null)
        {
            mActivity = getActivity();
        }

        if (mContext == null && mActivity != null)
        {
            mContext = mActivity.getApplicationContext();
        }
    }

    /**
     * Looks up the swoosh in the given view and puts it in its not-loading state. Resetting the
     * moved flag lets moveSwooshToLinearLayout move this new instance once.
     */
    protected void initialiseSwooshInView(View view)
    {
        mSwoosh = (VMSwoosh) view.findViewById(2131362745);
        if (mSwoosh != null)
        {
            mSwoosh.setLoading(false);
        }

        mSwooshMovedToOtherView = false;
    }

    public void initialView(Object viewToDecorate)
    {
    }

    /**
     * Special version of the swoosh, for listviews which are fullscreen and
     * have their own header.
     *
     * @param into (Use this to display the swoosh inside this view)
     */
    public void moveSwooshToLinearLayout(LinearLayout into)
    {
        if (into == null) return;
        // mSwooshMovedToOtherView makes repeated calls do nothing until initialiseSwooshInView
        // resets it.
        if (mSwooshMovedToOtherView) return; // done

        if (mSwoosh != null)
        {
            ViewGroup swooshParent = (ViewGroup) mSwoosh.getParent();

            // Only remove it from the parent if *our* parent is not set yet
            if (!mSwoosh.getHasPreviousParent() && swooshParent != null)
            {
                // The first parent is recorded so that moveSwooshToMainView can put the swoosh
                // back through restoreToPreviousParent. A parent recorded earlier is kept.
                mSwoosh.setPreviousParent(swooshParent);
                swooshParent.removeView(mSwoosh);
            }

            // a little bit of margin
            LinearLayout.LayoutParams swooshParams;
            // MATCH_PARENT width and WRAP_CONTENT height, so the swoosh spans the target layout
            // and takes only its own height.
            swooshParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            Resources resources = getResources();
            int yMargin = resources.getDimensionPixelSize(2131165472);
            // The top and bottom margins get the same size, read from the fragment's resources.
            swooshParams.topMargin = swooshParams.bottomMargin = yMargin;

            mSwoosh.setLayoutParams(swooshParams);

            // addView appends the swoosh as the last child of the target layout.
            into.addView(mSwoosh);
            mSwoosh.setLoading(false);
        }
        else
        {
            return;
        }

        // The flag is set only after a real move. With no swoosh the method returns above, so a
        // later call can still try.
        mSwooshMovedToOtherView = true;
    }

    public void moveSwooshToListView(ListView view)
    {
    }

    /**
     * The moved flag is not cleared here, so moveSwooshToLinearLayout stays a no-op until
     * initialiseSwooshInView runs again.
     */
    public void moveSwooshToMainView()
    {
        if (mSwoosh != null)
        {
            mSwoosh.restoreToPreviousParent();
        }
    }

    @Override
    public boolean onBackPressed()
    {
        return false;
    }

    @Override
    public void onFragmentPaused()
    {
    }

    @Override
    public void onFragmentResumed()
    {
    }

    public boolean onNavigationItemSelected(int itemPosition, long itemId)
    {
        return false;
    }

    /**
     * Subclasses call super for initFromCreateView, then inflate and return their own view. The
     * base returns no view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Very important init
        initFromCreateView(inflater);

        return null;
    }

    @Override
    public void onDestroy()
    {
        // Removes the pending help runnable so it cannot start an activity after the fragment is
        // destroyed.
        cancelDelayedHelpScreen();
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        // Once this is cleared, showDelayedHelpScreen returns early and getActivityUUID returns
        // null.
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onPause()
    {
        // Pausing also cancels the pending help screen, so it does not appear over another screen.
        mNavImage = null;
        cancelDelayedHelpScreen();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Called back through the BannerCallback passed to requestBanner, or directly with null from
     * preloadAssets. Only AppNexusValue placements are stored. The done-callback runs in every
     * case, including a null banner.
     */
    @Override
    public void onBannerAvailable(PlacementElement.PlacementValue banner)
    {
        // if we're waiting for the banner to be ready, set the appnexus placement
        if(banner instanceof PlacementElement.AppNexusValue)
            appNexusBannerConfig = ((PlacementElement.AppNexusValue) banner).appNexusPlacement;
        if(mRunOnAssetsDone != null)
        {
            mRunOnAssetsDone.run();
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The context passed in must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) context;
        initialiseFragment();
    }

    /**
     * Older platform overload. It does the same setup, so initialiseFragment runs whichever
     * onAttach the platform calls.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = activity;
        initialiseFragment();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Only the first visible position and the visible count are stored, for subclasses to
        // read. totalItemCount is not kept.
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
	}

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    /**
     * Posts the callback on the handler, if there is one.
     */
    protected void postDelayed(Runnable extraCallback, long milliseconds)
    {
        if (mHandler != null)
        {
            mHandler.postDelayed(extraCallback, milliseconds);
        }
    }

    @Override
    public void preloadAssets(Context context, Runnable runOnAssetsDone)
    {
        // The flag is set before the request, so getHasAssetsToPreload returns false from now on,
        // even if no banner arrives.
        mDidPreloadAssets = true;
        mRunOnAssetsDone = runOnAssetsDone;

        // Display properties come from the app's current activity, not from this fragment's
        // activity.
        Activity activity = EllaNoApp.getInstance().getCurrentActivity();
        Util.ScreenConfig config = TvGuideViewUtil.getDisplayProperties(activity);

        String zone = getBannerZone(config);
        boolean b = false;
        if ( zone != null )
        {
            b = BannerManager.getInstance().requestBanner(activity, zone, this);
        }

        // b stays false when there is no zone or when requestBanner returns false. The
        // done-callback then runs synchronously, before preloadAssets returns.
        if ( b == false )
            onBannerAvailable(null); // if no ad, direct call
    }

    /**
     * Each call posts a new runnable, so several calls within 175 ms each run refreshDataIfNeeded
     * once.
     */
    protected void refreshDataDelayed()
    {
        Runnable doRefresh = new Runnable()
        {
            @Override
            public void run()
            {
                refreshDataIfNeeded();
            }
        };

        // wait 175ms
        getHandler().postDelayed(doRefresh, 175);
    }

    protected void refreshDataIfNeeded()
    {
        // implemented by child class
    }

    public void removeAnyBanners()
    {
    }

    /**
     * Runs the given Runnable on the UI thread of the activity,
     * if the fragment is still attached to one.
     *
     * @param run the Runnable to run
     */
    public void runOnUiThread(Runnable run)
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            activity.runOnUiThread(run);
        }
    }

    /**
     * Sets the selected item, list view item style
     * @param position the selected position
     */
    public void setLastSelectedItem(int position)
    {
        mSelectedPosition = position;
    }


    /**
     * TAG is the key for both showing and hiding, so the hide call matches the spinner shown here.
     */
    protected void setLoadingProgressVisibility(boolean visible)
    {
        if (visible)
        {
            VertigoUI.getInstance().showProgressSpinner(VertigoUI.getInstance().getTransitionView(), TAG);
        }
        else
        {
            VertigoUI.getInstance().hideProgressSpinner(TAG);
        }
    }

    /**
     * Sets swoosh to loading/done (or)
     *
     * @param loading true if loading
     */
    protected void setSwooshLoading(boolean loading)
    {
        // The swoosh is made visible even when loading is false.
        setSwooshVisible(true);

        if (mSwoosh != null)
        {
            mSwoosh.setLoading(loading);
        }
    }

    /**
     * Sets swoosh visibility
     *
     * @param visible if true, swoosh will be shown, if false it will be gone
     */
    protected void setSwooshVisible(boolean visible)
    {
        if (mSwoosh == null) return;
        mSwoosh.setVisibility((visible) ? View.VISIBLE : View.GONE);
    }

    // **********************************************************************************
    // -------------------------- UTILITY METHODS -------------------------------------
    // **********************************************************************************

    public void setVMFragmentFlags(int vmFragmentFlags)
    {
        mVMFragmentFlags = vmFragmentFlags;
    }


    protected void onAssetPreloadStarted()
    {
        // INVISIBLE rather than GONE keeps the view's layout space, so the layout does not shift
        // when it reappears.
        ChangeEventsManager.getInstance().notifyShowProgressSpinner(null);
        if (mViewToHideWhileLoading != null)
        {
            mViewToHideWhileLoading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Restores the view that was hidden while assets were loading.
     *
     * @param absent true when there was nothing to preload
     */
    protected void onAssetPreloadFinished(boolean absent)
    {
        // Does nothing unless a view was hidden. The hide-spinner notice is also sent only in that
        // case. The work goes through runOnUiThread because the caller may be the banner callback,
        // and nothing runs when the fragment is detached.
        if ( mViewToHideWhileLoading != null )
        {

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {

                    ChangeEventsManager.getInstance().notifyHideProgressSpinner();

                    // absent=true, meaning nothing was preloaded, shows the view at once. false
                    // fades it in over 333 ms.
                    if ( absent )
                    {
                        mViewToHideWhileLoading.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        Util.ViewHelper.fadeIn(mViewToHideWhileLoading, 333L, null);
                    }
                }
            });
        }
    }

    /**
     * Completion callback that checkLoadAssetsOnResume passes to preloadAssets. It reports
     * absent=false, so the content fades in.
     */
    private Runnable mPreloadFinishedRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            onAssetPreloadFinished(false);
        }
    };

    /**
     * Runs from the handler 1500 ms after scheduling. It returns early when detached, when there
     * is no panel header or help info, or when cancelled. With scene transitions on and Lollipop
     * or later, the header logo is the shared element into the help activity.
     */
    synchronized protected void showDelayedHelpScreen()
    {
        if (mActivity == null) return;
        if (mPanelHeader == null) return;
        if (mFirstShowHelpInfo == null) return;
        if (mDelayedHelpScreenCancelled) return;

        if (AppConfig.sceneTransitionsEnabled
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity, mPanelHeader.getLogoView(), mActivity.getResources().getString(2131821618));
            mActivity.startActivity(VMHelpActivity.createIntroIntent(mActivity, mFirstShowHelpInfo), options.toBundle());
        }
        else
        {
            mActivity.startActivity(VMHelpActivity.createIntroIntent(mActivity, mFirstShowHelpInfo));
        }

    }

    /**
     * Keeps a sticky section header in line with the list. The header's section comes from
     * adapter.getMappedPosition(position), and its vertical offset comes from the first two list
     * children.
     */
    public void updateItemHeader(int position, ListView list, SectionedAdapter adapter, TextView headerTextView)
    {
        if (adapter == null) return;

        Integer headerTag = adapter.getMappedPosition(position);
        View subviewPre = list.getChildAt(0);
        View subview = list.getChildAt(1);
        int translateIndex = 0;

        if (headerTextView != null && subviewPre != null)
        {
            int headerHeight = headerTextView.getHeight();
            int posY = subviewPre.getTop();

            // An untagged second child makes the header slide up with the first child. With a
            // header height of 40 and a first child of height 100, the limit is -60. At top -70
            // the offset is -70+100-40 = -10, so the header moves up 10 px. At top -30 it stays at
            // 0.
            if (subview != null && subview.getTag() == null)
            {
                // 1st position
                int height = subviewPre.getHeight();
                if (posY <= 0 - (height - headerHeight))
                {
                    translateIndex = (posY + height - headerHeight);
                }

                if (translateIndex > 0) translateIndex = 0;
            }

            RelativeLayout.LayoutParams headerLayoutParams = (RelativeLayout.LayoutParams) headerTextView.getLayoutParams();
            headerLayoutParams.topMargin = translateIndex; // push the header back up a bit
            headerTextView.setLayoutParams(headerLayoutParams);
        }

        if (headerTag != null)
        {
            // A mapped value of -1 hides the header. A null mapping leaves its visibility
            // unchanged.
            if (headerTag.intValue() == -1)
            {
                if (headerTextView != null && headerTextView.isShown())
                {
                    headerTextView.setVisibility(View.GONE);
                }
            }
            else
            {
                String header = adapter.getSectionTitle(headerTag);

                // A section with no title hides the header as well.
                if (header == null)
                {
                    if (headerTextView != null)
                    {
                        headerTextView.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if (headerTextView != null)
                    {
                        headerTextView.setText(header);
                        if (!headerTextView.isShown()) headerTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }


    /**
     * Same offset rule as the TextView version, but the header content is bound through
     * adapter.headerProvider.
     */
    public void updateItemHeader(final int position, final ListView list, final SectionedAdapter adapter, final ViewGroup headerView)
    {
        if (adapter == null) return;

        Integer headerTag = adapter.getMappedPosition(position);
        View subviewPre = list.getChildAt(0);
        View subview = list.getChildAt(1);
        int translateIndex = 0;

        if (headerView != null && subviewPre != null)
        {
            int headerHeight = headerView.getHeight();
            int posY = subviewPre.getTop();

            if (subview != null && subview.getTag() == null)
            {
                // 1st position
                int height = subviewPre.getHeight();
                if (posY <= 0 - (height - headerHeight))
                {
                    translateIndex = (posY + height - headerHeight);
                }

                if (translateIndex > 0) translateIndex = 0;
            }

            RelativeLayout.LayoutParams headerLayoutParams = (RelativeLayout.LayoutParams) headerView.getLayoutParams();
            headerLayoutParams.topMargin = translateIndex; // push the header back up a bit
            headerView.setLayoutParams(headerLayoutParams);
        }

        if (headerTag != null)
        {
            if (headerTag.intValue() == -1)
            {
                if (headerView != null && headerView.isShown())
                {
                    headerView.setVisibility(View.GONE);
                }
            }
            else
            {
                if (headerView != null)
                {
                    // The adapter's headerProvider fills in the content. Unlike the TextView
                    // version there is no missing-title case, so every tag other than -1 shows the
                    // header.
                    adapter.headerProvider.bindHeader(headerTag, headerView);

                    if (!headerView.isShown())
                    {
                        headerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}

/*
 * List-fragment counterpart of VMFragmentBase that caches the host activity, application context
 * and resources on attach. It releases them in onDetach rather than onDestroy. Its hooks do
 * nothing or return null or false. Unlike VMFragmentBase, its preloadAssets does not run the
 * callback it is given.
 */
package nl.mirofen.android.lib.viewgroup;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import ads.view.AdViewConfig;
import androidx.fragment.app.ListFragment;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.view.ParallaxVerticalFragmentPagerBase;

public class VMListFragmentBase extends ListFragment {
    protected static final String TAG = "VMListFragmentBase";
    protected static final boolean DEBUG = false;
    protected Activity mActivity;
    protected final Handler mHandler = new Handler();
    protected int mViewableHeight = 0;
    protected Context mContext;
    protected View mInternalScroller;
    protected ParallaxVerticalFragmentPagerBase mParallaxPager;
    protected Resources mResources;
    protected boolean mShowControls = true;
    protected boolean mDidPreloadAssets = false;
    protected Bitmap mPreloadedBannerBitmap = null;
    protected String mClickUrl = null;

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        mActivity = (Activity)context;
        mContext = context.getApplicationContext();
        mResources = mContext.getResources();

    }

    public Handler getHandler() {
        return mHandler;
    }

    public View getInternalScroller() {
        return mInternalScroller;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Always replaces the value set in onAttach with the fragment's own resources, whereas
        // VMFragmentBase only fills a null value.
        mResources = getResources();
    }

    @Override
    public void onDetach() {

        // Fields are cleared after super.onDetach(), so they stay null until the next onAttach.
        super.onDetach();
        mActivity = null;
        mContext = null;
        mResources = null;
    }


    public boolean showControls() {
        return mShowControls;
    }

    public String getBannerZone(Util.ScreenConfig screenConfig) {

        return null;
    }

    public void setInternalScroller(View scroller) {
        mInternalScroller = scroller;
    }

    /**
     * The default body is empty, so a caller waiting on callback waits until a subclass calls it.
     */
    public void preloadAssets(Context context, Runnable callback) {

    }


    public void setParallaxPager(ParallaxVerticalFragmentPagerBase pager) {
        mParallaxPager = pager;
    }

    public void setExternalBanner(AdViewConfig config) {

    }

    public Point getBannerPreferredSize() {

        return null;
    }

    public boolean getHasAssetsToPreload() {
        return false;
    }

    public AdViewConfig getPreloadedAdDescriptor() {
        return null;
    }
}

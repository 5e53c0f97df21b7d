/*
 * Base fragment for video-capable pages. It caches the host activity, its application context and
 * the resources when attached, and clears them in onDestroy. Most other methods are hooks that do
 * nothing or return a fixed default (null, false or true) until a subclass overrides them.
 * preloadAssets runs its callback at once, so callers that wait on it continue straight away.
 */
package nl.mirofen.android.lib.viewgroup;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import ads.view.AdViewConfig;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.video.VideoFragmentBase;
import nl.mirofen.android.lib.video.VideoType;
import nl.mirofen.android.lib.view.ParallaxVerticalFragmentPagerBase;

public class VMFragmentBase extends VideoFragmentBase{
    protected static final String TAG = "VMFragmentBase";
    protected static final boolean DEBUG = false;
    protected Activity mActivity;
    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * creates the fragment.
     */
    protected final Handler mHandler = new Handler();
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected View mInternalScroller;
    protected int mViewableHeight = 0;
    protected ParallaxVerticalFragmentPagerBase mParallaxPager;
    protected Resources mResources;
    protected boolean mShowControls = true;
    protected boolean mDidPreloadAssets = false;

    public Handler getHandler() {
        return mHandler;
    }

    public View getInternalScroller() {
        return mInternalScroller;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = activity;
        // mActivity keeps the activity itself, while mContext and mResources come from the
        // application context.
        mContext = mActivity.getApplicationContext();
        mResources = mContext.getResources();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the fragment's own getResources() only when neither onAttach overload has
        // set mResources.
        if (mResources == null) {
            mResources = getResources();
        }
    }

    @Override
    public void onDestroy() {
        // The cached references are cleared before super.onDestroy(), so subclass code that runs
        // later must not rely on them.
        mActivity = null;
        mContext = null;
        mResources = null;
        super.onDestroy();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The default runs whenDone synchronously on the caller's thread; a subclass that loads assets
     * must call whenDone itself once it finishes, and a null whenDone throws here.
     */
    public void preloadAssets(Context context, Runnable whenDone) {

        whenDone.run();
    }


    public void updateFromCollectable(VMCollectable itemToDisplay) {

    }

    public void setInternalScroller(View scroller) {
        mInternalScroller = scroller;
    }

    public void scrollVerticalTo(int y) {

    }


    public void setParallaxPager(ParallaxVerticalFragmentPagerBase pager) {
        mParallaxPager = pager;
    }

    public boolean showControls() {
        return mShowControls;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

        // This cast throws ClassCastException if the host context is not an Activity; both
        // onAttach overloads set the same three fields.
        mActivity = (Activity)context;
        mContext = context.getApplicationContext();
        mResources = mContext.getResources();

    }

    public boolean getShowFavoriteButton(){
        return false;
    }

    public boolean getShowShareButton(){
        return false;
    }

    public void onAboutToMoveToNextPage(){

    }


    public boolean getFilterTabsEnabled() {
        return true;
    }

    /**
     * A null return means this fragment names no banner zone.
     */
    public String getBannerZone(Util.ScreenConfig config) {
        return null;
    }

    public void setExternalBanner(AdViewConfig config) {

    }

    public AdViewConfig getPreloadedAdDescriptor() {
        return null;
    }

    public Point getBannerPreferredSize() {

        return null;
    }

    public boolean getHasAssetsToPreload() {
        return false;
    }

    public void doShareAction(String subject) {

    }

    public void playVideo(){

    }

    public void prepareVideo(VideoType videoType, String key){

    }

    /**
     * The default supplies no developer key to VideoFragmentBase.
     */
    @Override
    protected String getYouTubeDeveloperKey() {
        return null;
    }
}

/*
 * Shows a collectable's media collection as a full-screen pager of swipeable images, with a title
 * and caption bar on top and a counter bar below. The static factories build the launch intent. On
 * the first onResume the activity reads the parcelled collectable from the extras, clamps the
 * start page, builds a GalleryPagerAdapter and attaches a page listener that keeps the counter and
 * caption in step. Tapping a page opens VideoPlayActivity for items with video and otherwise shows
 * or hides the bars, whose state lives in barsHidden and is animated by updateBarsVisibility. Each
 * resume schedules the bars to fade out three seconds later, and later resumes restore saved state
 * from preferences instead of rebuilding the pager.
 */
package nl.melveza.android.ellano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tune.R;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.collections.VMMediaCollection;
import nl.mirofen.android.lib.models.content.elements.VMFlexibleEditorialElement;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.base.VMYouTubeBaseActivity;
import nl.melveza.android.ellano.vertigo.VertigoUI;

import app.support.PrefsHelper;
import app.support.ImageSize;

public class GalleryViewActivity extends VMYouTubeBaseActivity {

    /**
     * Session singleton, set in initSettings; when the start index is negative, its selected id
     * becomes currentIndex.
     */
    protected SessionManager settings = null;
    private Context context = null;
    private TextView titleView = null;
    private TextView captionView = null;
    private TextView subtitleView = null;
    private TextView counterView = null;
    private ViewPager pager = null;
    private LinearLayout topBar = null;
    private LinearLayout bottomBar = null;
    private boolean barsHidden = false;
    private int pageIndex = 0;
    /**
     * Position of the item openVideo plays, set from a page's tag on tap or from the start index
     * on first resume; it is null until one of these sets it, so openVideo must not run before
     * then.
     */
    private Integer currentIndex = null;
    private String collectableId = null;
    private String mediaId = null;
    private String defaultSizeCode = "m2";
    private Handler handler = null;

    private VMCollectableDetail collectable = null;
    private VMMediaCollection mediaCollection = null;

    /**
     * True until the first onResume has built the pager; later resumes only call restoreState.
     */
    protected boolean firstResume = true;
    protected int pendingIndex = -1;

    /**
     * Puts the deeplink under "programId" together with the start page, the flexible-element index
     * and the auto-play flag.
     */
    public static Intent createIntent(Activity activity, String deeplink, int pageIx,
                                      int flexIndex, boolean autoPlay) {

        Intent intent = new Intent(activity, GalleryViewActivity.class);
        intent.putExtra("programId", deeplink);
        intent.putExtra("index", pageIx);
        intent.putExtra("autoPlay", autoPlay);
        intent.putExtra("flexGalleryIndex", flexIndex);
        return intent;
    }

    /**
     * Create a new intent to "play" a media collection, attached to the passed collectable
     */
    public static Intent createCollectableIntent(Activity activity, VMCollectableDetail collectable,
                                              int pageIx, int flexIndex, boolean autoPlay) {

        // A null collectable yields a null intent, so callers must check the result before
        // starting it.
        if (collectable == null) {
            return null;
        }
        Intent intent = new Intent(activity, GalleryViewActivity.class);
        intent.putExtra("collectable", collectable);
        intent.putExtra("autoPlay", autoPlay);
        intent.putExtra("flexGalleryIndex", flexIndex);
        // A negative page leaves "index" out of the extras, so onResume falls back to page 0.
        if (pageIx > -1) {
            intent.putExtra("index", pageIx);
        }
        return intent;
    }

    /**
     * Writes the reset flag, hidden bars and a last index of -1 to the default shared preferences;
     * apply commits them asynchronously.
     */
    private void resetPreferences() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("galleryReset", true);
        editor.putBoolean("galleryBarsHidden", true);
        editor.putInt("galleryLastIndex", -1);
        editor.apply();
    }

    /**
     * After a reset flag the bars are shown; otherwise the saved hidden state and last page are
     * restored, and a missing page (-1) also forces the bars visible. It ends by re-applying the
     * visibility with its fade animation.
     */
    private void restoreState() {
        SharedPreferences prefs = PrefsHelper.getPrefs(context);
        boolean reset = prefs.getBoolean("galleryReset", true);
        if (reset) {
            barsHidden = false;
        } else {
            barsHidden = prefs.getBoolean("galleryBarsHidden", false);
            int index = prefs.getInt("galleryLastIndex", -1);
            if (index > -1) {
                pager.setCurrentItem(index);
            } else {
                barsHidden = false;
            }
        }
        updateBarsVisibility();
    }

    /**
     * Set on pages without video, so tapping them shows or hides both bars.
     */
    private View.OnClickListener barsToggleListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            toggleBars();
        }
    };

    private void toggleBars() {
        barsHidden = !barsHidden;
        updateBarsVisibility();
    }

    private void updateBarsVisibility() {

        // Both bars get the same visibility and one fade animation; INVISIBLE rather than GONE
        // keeps their space in the layout.
        final int visibility = barsHidden ? View.INVISIBLE : View.VISIBLE;
        final int animation = barsHidden ? android.R.anim.fade_out : android.R.anim.fade_in;
        Animation anim = AnimationUtils.loadAnimation(context, animation);
        topBar.setVisibility(visibility);
        topBar.startAnimation(anim);
        bottomBar.setVisibility(visibility);
        bottomBar.startAnimation(anim);
    }

    /**
     * Used by video pages; it reads the position that instantiateItem stored as the view's tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            currentIndex = (Integer)view.getTag();
            openVideo();
        }
    };

    /**
     * Last page reported by onPageSelected, -1 before any selection.
     */
    private int currentPage = -1;

    public void clickClose(View view) {
        finish();
    }

    /**
     * Play the media item at the current index, or toggle the bars when it cannot be played
     */
    protected void openVideo() {
        // Nothing happens until onResume has loaded a collectable. The collection is taken from
        // the adapter, so for a flexible-element gallery it can differ from mediaCollection.
        if (collectable != null) {
            VMMediaCollection mediaCollection2 = ((GalleryPagerAdapter) pager.getAdapter()).collection;
            if (mediaCollection2 != null && mediaCollection2.getElementCount() != 0) {
                VMMediaElement mediaItem = mediaCollection2.getElement(currentIndex);
                if (mediaItem != null) {
                    Intent playIntent = VideoPlayActivity.createIntent(this, mediaItem, true);
                    if (playIntent != null) {
                        // Request code 10 marks the player's result.
                        startActivityForResult(playIntent, 10);
                        return;
                    }
                }
                // Reached when the item is missing or the player returns no intent, so the tap
                // still shows or hides the bars.
                toggleBars();

            }
        }
    }

    @Override
    public void onBackPressed() {

        // Preferences are reset before the activity finishes, so the next gallery starts with the
        // reset flag set.
        resetPreferences();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up here, but the adapter is built in onResume, once the extras have
        // been read.
        setContentView(2131558658);
        overridePendingTransition(2130771993, android.R.anim.fade_out);

        // Must run before anything uses context or settings, since both are null until then.
        initSettings();

        titleView = (TextView) findViewById(R.id.title);
        captionView = (TextView) findViewById(2131361988);
        counterView = (TextView) findViewById(2131362851);

        pager = (ViewPager) findViewById(2131362197);
        // Pixel gap between neighbouring pages, taken from a dimension resource.
        pager.setPageMargin(getResources().getDimensionPixelSize(2131165497));

        topBar = (LinearLayout)findViewById(2131362973);
        bottomBar = (LinearLayout)findViewById(2131362972);
    }

    /**
     * Pager adapter over one media collection, chosen once in the constructor; count and
     * collection stay fixed for the adapter's lifetime.
     */
    public class GalleryPagerAdapter extends PagerAdapter {
        final int count;

        final VMMediaCollection collection;

        /**
         * Create a gallery handler
         *
         * @param flexIndex -1 to show the first gallery under the body, otherwise flexible element
         *                  to search for a gallery to display
         */
        public GalleryPagerAdapter(int flexIndex) {
            int size = 0;
            VMMediaCollection mediaCollection = null;
            // A flexIndex that is non-negative and inside the flexibleElements array picks that
            // element's media; otherwise the collectable's own mediaCollection is used. For
            // example, flexIndex 2 with three elements uses flexibleElements[2].media, while with
            // two elements it falls back.
            if (flexIndex > -1 && collectable.flexibleElements != null &&
                    collectable.flexibleElements.length > flexIndex) {
                VMFlexibleEditorialElement elem = collectable.flexibleElements[flexIndex];
                if (elem != null) {
                    mediaCollection = elem.media;
                }
            } else {
                if (collectable != null && collectable.mediaCollection != null) {
                    mediaCollection = collectable.mediaCollection;
                }
            }
            // A missing collection gives a count of zero, so the pager shows no pages.
            if (mediaCollection == null) {
                size = 0;
            } else {
                size = mediaCollection.getElementCount();
            }
            count = size;
            collection = mediaCollection;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View)view);
        }

        @Override
        public int getCount() {
            return count;
        }

        /**
         * Creates a fit-centre drawee for the page, adds it to the container and returns the view
         * itself as the page key.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            VMMediaElement mediaItem = collection.getElement(position);
            SimpleDraweeView image = new SimpleDraweeView(GalleryViewActivity.this);
            image.setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .build());

            ViewPager viewPager = (ViewPager)container;
            viewPager.addView(image);

            if (mediaItem != null && mediaItem.imageUri != null) {
                String imageUrl = mediaItem.imageUri;
                EllaNoApp app = EllaNoApp.getInstance();
                int screenSize = app.getScreenSize(GalleryViewActivity.this);
                int screenHeight = app.getScreenHeight(GalleryViewActivity.this);
                // The larger of the two screen values is passed as the width that picks the
                // gallery image size.
                if (screenSize <= screenHeight) {
                    screenSize = screenHeight;
                }
                ImageSize size = ImageSize.galleryForWidth(screenSize);
                String resolvedUrl = size.resolveUrl(imageUrl);
                // Only a URL the size could resolve is loaded, through the programs cache.
                if (resolvedUrl != null) {
                    image.setImageURI(resolvedUrl, app.getProgramsCache());
                }
            }
            // A video's page plays it; any other page toggles the bars.
            if (mediaItem != null && mediaItem.hasVideo()) {
                image.setTag(position);
                image.setOnClickListener(itemClickListener);
            } else {
                image.setOnClickListener(barsToggleListener);
            }

            return image;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Holds because instantiateItem returns the added view as its own key.
            return view == object;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Created lazily on the calling thread, which is the main thread when called from onResume, so
     * posted tasks run on the UI thread.
     */
    protected Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    @Override
    public void onResume() {
        // Allows every sensor orientation while the gallery is shown.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
        super.onResume();
        VertigoUI.getInstance().enableCollectableTouch();

        if (firstResume) {
            int flexIndex = -1;
            int pageIndex = 0;
            if (collectable == null) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    // Extras are read only when a collectable was parcelled in, and a missing
                    // "mediaCollection" falls back to the collectable's own collection.
                    if (bundle.containsKey("collectable")) {
                        collectable = bundle.getParcelable("collectable");
                        mediaCollection = bundle.getParcelable("mediaCollection");
                        pageIndex = bundle.getInt("index", 0);
                        flexIndex = bundle.getInt("flexGalleryIndex", 0);
                        if (mediaCollection == null) {
                            mediaCollection = collectable.mediaCollection;
                        }
                        // A start index past the end is clamped to the last page: index 7 with 5
                        // items becomes 4.
                        if (mediaCollection != null && pageIndex >= mediaCollection.getElementCount()) {
                            pageIndex = mediaCollection.getElementCount() - 1;
                        }
                    }
                }
            }

            if (collectable == null) {
                topBar.setVisibility(View.GONE);
            } else {
                topBar.setVisibility(View.VISIBLE);
                titleView.setText(collectable.title);
            }

            // Without a collection the activity shows a long toast and finishes, returning before
            // analytics, the firstResume update and the delayed bar hide.
            if (mediaCollection == null) {
                Util.showResourceToastWithDuration(this, 2131821032, Toast.LENGTH_LONG);
                finish();
                return;
            }
            if (pager != null) {
                final GalleryPagerAdapter adapter = new GalleryPagerAdapter(flexIndex);
                pager.setAdapter(adapter);
                pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    private int selectedPosition = 0;

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        String caption = "";
                        String pager = counterView.getText().toString();
                        // Replaces only the leading digits of the counter text with the 1-based
                        // page and keeps the total: selecting position 4 turns "3 / 10" into "5 /
                        // 10".
                        pager = pager.replaceAll("^[1234567890]*", String.valueOf(position + 1));
                        counterView.setText(pager);

                        currentPage = position;

                        if (adapter.collection != null) {
                            adapter.collection.getElementCount();
                            VMMediaElement mediaItem = adapter.collection.getElement(position);
                            // Captions are read from the collection the pager shows.
                            caption = mediaItem.caption;
                            captionView.setText(caption);
                        }
                        selectedPosition = position;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
                pager.setCurrentItem(pageIndex);
            }
            // A non-negative index sets the counter to "n / total" with a 1-based n and the caption
            // of that page, which the pager's listener only sets on a page change. An index of
            // -1 falls back to the id selected in settings.
            if (pageIndex > -1) {
                GalleryPagerAdapter shown = (GalleryPagerAdapter) pager.getAdapter();
                // This guard leaves the counter and caption unchanged when the start page is at or
                // beyond the adapter's count.
                if (counterView != null && shown.collection != null && pageIndex < shown.count) {
                    counterView.setText((pageIndex + 1) + " / " + shown.count);
                    captionView.setText(shown.collection.getElement(pageIndex).caption);
                }
                pager.setCurrentItem(pageIndex);
                currentIndex = pageIndex;

            } else {
                currentIndex = settings.getSelectedId();
                updateBarsVisibility();
            }

            // Tracked only on the first resume.
            VMAnalytics.getInstance().trackMediaGallery(getApplicationContext(), collectable);
            firstResume = false;
        } else {
            restoreState();
        }

        // Every resume posts a hide after 3000 ms; if the bars are already hidden by then, the
        // task does nothing.
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!barsHidden) {
                    barsHidden = true;
                    updateBarsVisibility();
                }
            }
        }, 3000);
    }

    /**
     * Overrides without calling the superclass, so focus changes have no effect here.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Stores the session singleton and the application context that the preference and animation
     * code uses.
     */
    public void initSettings() {
        settings = SessionManager.getInstance();
        context = getApplicationContext();
    }

    /**
     * Public view callback with the same effect as toggleBars; the view argument is ignored.
     */
    public void toggleBarsVisibility(View target) {
        barsHidden = !barsHidden;
        updateBarsVisibility();
    }

}

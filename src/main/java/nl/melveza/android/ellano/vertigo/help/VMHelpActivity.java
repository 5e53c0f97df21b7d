/*
 * Shows help pages in a pager with a crossfading image above them. Callers build an Intent through
 * the static helpers, either from a HelpInfo or from a panel name resolved by reflection. The
 * HelpInfo travels as the "help" parcelable, with an optional "userTap" label. onCreate reads the
 * label and measures a bottom inset, and onResume binds the HelpInfo to a HelpPagerAdapter. Each
 * page selection fades the image between two ImageView slots and reports the page path to
 * analytics, while page buttons come back through onClick, which dispatches their action tags.
 */
package nl.melveza.android.ellano.vertigo.help;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.config.AppConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import nl.mirofen.android.lib.Util;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.ellano.vertigo.help.data.Help_ContentDetail;
import nl.melveza.android.ellano.vertigo.help.data.Help_FavoritePanel;
import nl.melveza.android.ellano.vertigo.help.data.Help_GenreDetail;
import nl.melveza.android.ellano.vertigo.help.data.Help_GuidePanel;
import nl.melveza.android.ellano.vertigo.help.data.Help_HomePanel;
import nl.melveza.android.ellano.vertigo.help.data.Help_MagazinePanel;
import nl.melveza.android.ellano.vertigo.help.data.Help_MoviesPanel;
import nl.melveza.android.ellano.vertigo.help.data.Help_SeriesPanel;
import nl.melveza.android.ellano.vertigo.help.data.Help_SettingsPanel;
import nl.melveza.android.ellano.vertigo.help.data.Help_TipsPanel;
import nl.melveza.android.ellano.vertigo.help.data.Help_WatchListPanel;
import nl.melveza.android.views.VMCirclePageIndicator;

public class VMHelpActivity extends FragmentActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    private static final boolean debug = AppConfig.IS_BETA;

    private ViewPager viewPager;
    private HelpPagerAdapter pagerAdapter;
    private int bottomInset;

    /**
     * Length in milliseconds of each image crossfade.
     */
    private final long animDuration = 334L;
    /**
     * A fraction of the screen height, read from a dimension resource and used for the bottom
     * inset; 0 means it has not been read yet.
     */
    private float scale = 0.000f;

    /**
     * Label sent with each analytics event: "intro" from the intro helper, "action" from the panel
     * helpers, or "user" when the Intent has extras but no label.
     */
    private String userTap = null;

    private int shownPage = -1, hiddenPage = -1;
    private int previousImage = -1;
    private int nextImage = -1;
    /**
     * Stays -1 until updateImage first runs, and that first call shows its image without
     * animation.
     */
    private int currentImage = -1;

    private int[] imageViewIds = {R.id.image1,R.id.image2};
    private ImageView[] imageViews = {null, null};
    /**
     * Indexes into imageViews: currentSlot holds the visible image, fromSlot and toSlot are the
     * views fading out and in, and -1 means none.
     */
    private int currentSlot = -1, fromSlot = -1, toSlot = -1;

    private ValueAnimator slideAnimator = null;

    /**
     * The last page reported to analytics, used so that a repeat selection of the same page is not
     * reported again.
     */
    private int currentPage = 0;

    // Pairs of panel name and HelpInfo class
    private static final Object[] HELP_ENTRIES = {
            "home", Help_HomePanel.class,
            "tv-tips", Help_TipsPanel.class,
            "tv-gids", Help_GuidePanel.class,
            "films", Help_MoviesPanel.class,
            "favorites", Help_FavoritePanel.class,
            "series", Help_SeriesPanel.class,
            "watchlist", Help_WatchListPanel.class,
            "magazines", Help_MagazinePanel.class,
            "instellingen", Help_SettingsPanel.class,
            "content_detail", Help_ContentDetail.class,
            "genre_detail", Help_GenreDetail.class,
            null, null
    };

    /**
     * Builds the adapter for info, shows the first page's image and attaches the indicator; it
     * returns false only when info is null.
     */
    private boolean bindHelpInfo(HelpInfo info) {
        if (info == null) return false;

        // Create pager adapter
        pagerAdapter = new HelpPagerAdapter(this, this, info);
        // The minimum height is set before setAdapter so that every page the pager inflates gets
        // it.
        pagerAdapter.setMinPageHeight(bottomInset);

        // Attach adapter to pager
        viewPager.setAdapter(pagerAdapter);

        // Show first image
        this.updateImage(pagerAdapter.getImageResource(0));

        // Bind indicator
        if (pagerAdapter.getCount() > 1) {
            // A single page needs no indicator, so it is attached only when there are at least two
            // pages.
            VMCirclePageIndicator indicator = findViewById(R.id.page_indicator);
            if (indicator != null) indicator.setViewPager(viewPager);
        }
        return true;
    }

    private void trackCurrentPage() {
        // Sends the current page's path and the userTap label to analytics; this runs on each
        // resume and on each real change of page.
        String path = pagerAdapter.getPagePath(currentPage);
        if (path == null) return;
        VMAnalytics.getInstance().trackHelp(this, userTap, path);
    }

    private void handleHelpAction(String actionTag) {
        if (debug) {
            StringBuilder sb = new StringBuilder("[doHelpActionTap(");
                sb.append(String.valueOf(actionTag));
                sb.append(")]");
        }

        // What button was taped ?
        switch (actionTag) {
            // Opens a mail composer with a mailto: SENDTO Intent, taking the recipients from a
            // string resource; if no app can handle it, a toast is shown instead.
            case "mail:support":
                try {
                    Intent intentMail = new Intent(Intent.ACTION_SENDTO);
                    intentMail.setData(Uri.parse("mailto:"));
                    intentMail.putExtra(Intent.EXTRA_EMAIL,
                            new String[]{getResources().getString(R.string.help_mail_addresses)});
                    intentMail.putExtra(Intent.EXTRA_SUBJECT, "Superguide");

                    startActivity(intentMail);
                } catch (ActivityNotFoundException ex) {
                    Util.showResourceToast(this, R.string.error_no_application);
                }
                break;
            // "close" ends the activity like the close button does; any other tag is ignored.
            case "close": supportFinishAfterTransition();
                break;
        }
    }

    public static Intent createPanelIntent(Context context, String panelName, String userTap) {
        // HELP_ENTRIES holds name and class pairs, so it is walked two entries at a time, and the
        // closing null pair is skipped. On a name match the paired class is built through its
        // no-argument constructor and wrapped in a help Intent. Reflection errors are printed and
        // the loop carries on, so an unknown name or a failing class returns null.
        for (int i = 0; i < HELP_ENTRIES.length; i+=2) {
            if (HELP_ENTRIES[i] == null) continue;
            if (HELP_ENTRIES[i].equals(panelName)) {
                try {
                    Constructor constructor = ((Class) HELP_ENTRIES[i+1]).getConstructor();
                    if (constructor != null) return VMHelpActivity.createHelpIntent(context,
                            (HelpInfo) constructor.newInstance(), userTap);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static Intent createIntroIntent(Context context, HelpInfo info) {
        return VMHelpActivity.createHelpIntent(context, info, "intro");
    }

    public static Intent createHelpIntent(Context context, HelpInfo info, String userTap) {
        // A null HelpInfo gives a null Intent, which the start helpers check before starting
        // anything.
        if (info == null) return null;
        Intent intent = new Intent(context, VMHelpActivity.class);
        intent.putExtra("help", info);
        // Without this extra, onCreate labels the session "user".
        if (userTap != null) intent.putExtra("userTap", userTap);
        return intent;
    }

    @SuppressWarnings("unused")
    public static void startHelpFromList(Activity content, String className, List<String> helpList) {
        // Only the first panel name in the list is opened; a null or empty list does nothing.
        if (helpList == null || helpList.size() <= 0) return;
        Intent intent = createPanelIntent(content, helpList.get(0), "action");
        if (intent != null) content.startActivity(intent);
    }

    public static void startHelpPanel(Activity content, String panelName) {
        Intent intent = createPanelIntent(content, panelName, "action");
        if (intent != null) content.startActivity(intent);
    }

    private void updateImage(int resId) {
        // The first image is shown directly in slot 0, with slot 1 hidden; every later image goes
        // through the crossfade in animateSwap.
        if (currentImage == -1) {
            currentImage = resId;
            imageViews[0].setImageResource(resId);
            imageViews[0].setVisibility(View.VISIBLE);
            imageViews[1].setVisibility(View.GONE);
            currentSlot = 0;
        } else {
            previousImage = currentImage;
            nextImage = resId;
            animateSwap();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (debug) {
            StringBuilder sb = new StringBuilder("[onPageScrolled(");
                sb.append(position);
                sb.append(",");
                sb.append(positionOffset);
                sb.append(",");
                sb.append(positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (debug) {
            StringBuilder sb = new StringBuilder("[onPageScrollStateChanged(");
                sb.append(state);
                sb.append(")]");
        }
    }

    public void backgroundClicked(View view) {
        supportFinishAfterTransition();
    }

    @Override
    public void onPageSelected(int position) {
        if (debug) {
            StringBuilder sb = new StringBuilder("[onPageSelected(");
                sb.append(position);
                sb.append(")]");
        }
        if (pagerAdapter == null) return;

        // The image follows the selected page on every selection, but analytics is sent only when
        // the page actually changed.
        updateImage(pagerAdapter.getImageResource(position));

        if (this.currentPage != position) {
            this.currentPage = position;
            this.trackCurrentPage();
        }
    }

    @Override
    public void onClick(View view) {
        // The close button and every page button share this listener. Page buttons are told apart
        // by id and carry their action as a String tag.
        switch (view.getId()) {
            case R.id.close:
                supportFinishAfterTransition();
                break;
            case R.id.button:
                Object oTag = view.getTag();
                if (oTag instanceof String) {
                    this.handleHelpAction((String) oTag);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        Intent intentN = this.getIntent();

        if (intentN != null) {
            Bundle extras = intentN.getExtras();
            if (extras != null) {
                userTap = extras.getString("userTap");
                // The default applies only when the Intent has extras; with no extras, userTap
                // stays null.
                if (userTap == null) userTap = "user";
            }
        }

        // Get pager
        viewPager = findViewById(R.id.pager);
        viewPager.addOnPageChangeListener(this);
        pagerAdapter = null;

        // Get close button
        ImageButton closeButton = findViewById(R.id.close);
        if (closeButton != null) closeButton.setOnClickListener(this);

        Resources r = getResources();

        // Get resources
        if (this.scale == 0.000f) {
            // The scale is read once, as a raw float from a dimension resource, through
            // TypedValue.
            TypedValue value = new TypedValue();
            r.getValue(R.dimen.help_panel_scale, value, true);
            this.scale = value.getFloat();
        }

        // Get screen info
        Util.ScreenConfig sc = EllaNoApp.getInstance().getScreenInfo(this);
        // The inset is the screen height in dp times the scale, rounded down: 800 dp with a scale
        // of 0.25 gives 200. It becomes the image bottom margin and the minimum page height.
        if (sc != null) bottomInset = (int) Math.floor(sc.screenHeightDp * this.scale);

        // Get image views
        for (int i = 0; i < imageViewIds.length; i++) {
            imageViews[i] = findViewById(imageViewIds[i]);
            // Each image view gets the inset as its bottom margin, which keeps the image above the
            // page content.
            if (bottomInset > 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageViews[i].getLayoutParams();
                params.bottomMargin = bottomInset;
            }
        }
        // transition name
        if (AppConfig.TRANSITIONS_ENABLED) Util.ViewHelper.setTransitionNameCompat(viewPager,
                r.getString(R.string.transition_main_image));
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intentN = this.getIntent();
        if (intentN != null) {
            Bundle extras = intentN.getExtras();
            if (extras != null) {
                // The HelpInfo is bound again on each resume; if it is missing, bindHelpInfo
                // returns false and the activity closes.
                if (!bindHelpInfo((HelpInfo) extras.getParcelable("help"))) {
                    supportFinishAfterTransition();
                }
            }
        }
        // Each resume starts tracking again at page 0 and reports that page.
        this.currentPage = 0;
        this.trackCurrentPage();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Both views are made visible at the start so the fade in onAnimationUpdate can be seen;
        // the incoming view starts transparent and the outgoing one opaque.
        if (toSlot != -1) {
            imageViews[toSlot].setVisibility(View.VISIBLE);
            imageViews[toSlot].setAlpha(0.000f);
        }
        if (fromSlot != -1) {
            imageViews[fromSlot].setVisibility(View.VISIBLE);
            imageViews[fromSlot].setAlpha(1.000f);
        }
        shownPage = this.toSlot;
        hiddenPage = this.fromSlot;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // At the end the outgoing view is taken out of the layout and both slots are cleared, so
        // later updates touch no view until the next swap.
        if (toSlot != -1) imageViews[toSlot].setVisibility(View.VISIBLE);
        if (fromSlot != -1) imageViews[fromSlot].setVisibility(View.GONE);
        fromSlot = -1;
        toSlot = -1;
    }

    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationRepeat(Animator animation) {}

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The value runs from 0 to 1; at 0.25 the incoming view has alpha 0.25 and the outgoing
        // view 0.75.
        float Alpha = (float) valueAnimator.getAnimatedValue();
        if (toSlot > -1) imageViews[toSlot].setAlpha(Alpha);
        if (fromSlot > -1) imageViews[fromSlot].setAlpha(1.0f - Alpha);
    }

    public void animateSwap() {
        // A running fade is cancelled first. ValueAnimator.cancel also calls onAnimationEnd, which
        // hides the old outgoing view and clears the slots before they are set again below.
        if ((slideAnimator != null) && slideAnimator.isRunning()) {
            slideAnimator.cancel();
            slideAnimator = null;
        }

        fromSlot = this.currentSlot;
        // Slots alternate: from slot 0 the new image goes to slot 1, and from slot 1 or no slot it
        // goes to slot 0.
        toSlot = (fromSlot == -1 || fromSlot == 1) ? 0 : 1;

        // The new image is loaded into the target view before the fade starts, and currentSlot
        // moves there so the next swap fades from it.
        imageViews[toSlot].setImageResource(nextImage);
        currentSlot = toSlot;

        slideAnimator = ValueAnimator.ofFloat(0.000f, 1.000f);
        slideAnimator.addUpdateListener(this);
        slideAnimator.addListener(this);
        slideAnimator.setDuration(animDuration);
        slideAnimator.start();
    }
}

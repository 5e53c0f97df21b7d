/*
 * Shows step "glances" by swapping fragments between two frame layouts, sliding the outgoing frame
 * out to the left and the incoming one in from the right. Data events from ChangeEventsManager
 * arrive in onDataChanged, and only those carrying this instance's random video URI act. Each
 * resolves a step and either opens a boarding detail screen and closes with an animation, or
 * places a new glance into the "next" frame. The currentViewIsFirst flag decides which frame, id
 * and tag count as current or next, and it flips after every swap. Listeners and secondary-tag
 * blocking are registered in onStart and undone in onStop. Spinner change events show or hide a
 * progress overlay.
 */
package nl.melveza.android.ellano;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.config.AppConfig;
import app.step.StepSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ellano.ui.helpers.TvGuideViewUtil;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.glances.VMGlanceType;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.base.VMFragment;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.VMTriggerManager;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.glances.BoardingGenericGlance;
import nl.melveza.android.ellano.vertigo.glances.GlanceBaseFragment;
import nl.melveza.android.ellano.vertigo.glances.GlanceFragmentFactory;
import nl.melveza.android.ellano.vertigo.serviceproviders.ChannelListFragment;
import nl.melveza.android.ellano.vertigo.serviceproviders.ServiceProviders;
import nl.melveza.android.ellano.vertigo.settings.PlatformChoiceFragment;
import nl.melveza.android.views.VMSpinner;
import app.listeners.VideoUriProvider;

public class GlanceViewActivity extends FragmentActivity implements ChangeEventsManager.DataListener, VideoUriProvider, ChangeEventsManager.ChangeListener {

    private static final boolean DEBUG_LOG = AppConfig.IS_BETA;
    /**
     * Looked up lazily in showSpinner; hideSpinner changes visibility only once both have been
     * found.
     */
    RelativeLayout spinnerLayout;
    VMSpinner spinner;
    protected RelativeLayout rootLayout;
    protected String stepId;
    protected StepSetting currentStep;
    private View overlayView;

    /**
     * The two containers alternate: one holds the visible glance while the other receives the next
     * one.
     */
    protected FrameLayout frame1, frame2;

    protected FragmentManager fragmentManager;
    protected GlanceBaseFragment currentGlanceFragment;

    /**
     * In milliseconds: the overlay fade uses it directly, and the closing background transition
     * uses a third of it (500 / 3 = 166 by integer division).
     */
    private final int animationDuration = 500;
    /**
     * Fragment tags given on replace, so getCurrentViewTag lets findFragmentByTag return the
     * fragment now shown in the current frame.
     */
    private final String frame1Tag = "mFrame1_Id";
    private final String frame2Tag = "mFrame2_Id";
    /**
     * Ensures the background transition and the initial glance happen on the first onResume only.
     */
    protected boolean firstResume = true;
    protected int frame1ViewId = R.id.glance_frame1_id;
    protected int frame2ViewId = R.id.glance_frame2_id;

    //height variables
    protected int expandedHeight = 0;
    /**
     * Pixel sizes come from dimension resources in onCreate; currentHeight is the height last
     * applied to both frames and is compared in onConfigurationChanged so unchanged values are not
     * set again.
     */
    protected int collapsedHeight = 0;
    protected int currentHeight = 0;
    protected int initialHeight = 0;

    /**
     * Applied to both frames by updateLayoutSize, depending on orientation.
     */
    protected int portraitWidth = 0;
    protected int landscapeWidth = 0;

    /**
     * Root background; it runs forward on the first resume and is reversed when the close
     * animation starts.
     */
    protected TransitionDrawable transitionBackground = null;

    /**
     * Fixed per instance; returned as the video URI, so it both filters data events and keys the
     * secondary-tag blocking in VertigoUI.
     */
    private final String activityId = UUID.randomUUID()
            .toString();
    /**
     * True means frame1 is current and frame2 is next. It starts false, so the initial glance from
     * the first onResume goes into frame1, and the flip in onDataChanged then makes frame1
     * current.
     */
    protected boolean currentViewIsFirst = false;
    /**
     * orientation is -1 until known, then 1 for landscape and 2 for portrait; appliedOrientation
     * is the value whose widths were last applied, 0 meaning none.
     */
    public int orientation = -1;
    public int appliedOrientation = 0;
    /**
     * Back presses are ignored until setBackPressEnabled(true) is called.
     */
    protected boolean backPressEnabled = false;

    /**
     * Built lazily and cached; they are dropped on orientation change because their timing depends
     * on orientation.
     */
    private AnimationSet
            slideOutAnimation = null,
            slideInAnimation = null;

    Handler handler = null;

    /**
     * Wrapped as Runnables so onChangeEvent can pass them to runOnUiThread, which runs the view
     * changes on the UI thread whatever thread delivers the event.
     */
    Runnable
            showSpinnerTask = new Runnable() {
                public void run() {
                    showSpinner();
                }
            },
            hideSpinnerTask = new Runnable() {
                @Override
                public void run() {
                    hideSpinner();
                }
            };

    /**
     * After this, the next prepare call builds fresh sets with the timing for the current
     * orientation.
     */
    private void clearAnimations() {

        slideInAnimation = null;
        slideOutAnimation = null;
    }

    /**
     * Builds each set on first use; otherwise it rewinds the cached set so it can play again from
     * the start.
     */
    private void resetAnimations() {
        if (slideOutAnimation == null) {
            prepareSlideOutAnimation();
        } else {
            slideOutAnimation.reset();
        }

        if (slideInAnimation == null) {
            prepareSlideInAnimation();
        } else {
            slideInAnimation.reset();
        }
    }

    /**
     * Slides the frame from one parent width to the right back to its place. Landscape uses 888 ms
     * with the default elastic curve (period 0.8, decay -22); portrait uses 666 ms with period 1.0
     * and decay -14. Both settle slightly past and back to rest.
     */
    private void prepareSlideInAnimation() {

        if (slideInAnimation == null) {

            slideInAnimation = new AnimationSet(false);

            boolean isLandscape = isLandscape();

            TranslateAnimation
                    anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);

            if (isLandscape) {

                anim.setDuration(888);
                anim.setInterpolator(new ElasticInterpolator());
            } else {

                anim.setDuration(666);
                anim.setInterpolator(
                        new ElasticInterpolator(1.0f, 3.2f, -14.0f)
                );
            }

            // Fill before and after keep the off-screen start pose before the start offset and the
            // final pose once it ends.
            anim.setFillBefore(true);
            anim.setFillAfter(true);

            slideInAnimation.addAnimation(anim);
            slideInAnimation.setFillAfter(true);
            slideInAnimation.setFillBefore(true);
        } else {
            slideInAnimation.reset();
        }
    }

    /**
     * Slides the frame from its place to one parent width to the left: 333 ms decelerating in
     * landscape, 166 ms linear in portrait.
     */
    private void prepareSlideOutAnimation() {

        if (slideOutAnimation == null) {

            slideOutAnimation = new AnimationSet(false);

            TranslateAnimation
                    anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, -1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);

            boolean isLandscape = isLandscape();

            if (isLandscape) {

                anim.setDuration(333);
                anim.setInterpolator(new DecelerateInterpolator());
            } else {

                anim.setDuration(166);
                anim.setInterpolator(new LinearInterpolator());
            }

            anim.setFillBefore(true);
            anim.setFillAfter(true);

            slideOutAnimation.addAnimation(anim);
            slideOutAnimation.setFillAfter(true);
            slideOutAnimation.setFillBefore(true);

            // In landscape the slide-out starts 60 ms late, slightly behind the elastic slide-in.
            if (isLandscape) {

                slideOutAnimation.setStartOffset(60);

            }
        } else {
            slideOutAnimation.reset();
        }
    }

    // Collects the fragments that belong to the named entries of the back stack.
    private List<Fragment> getBackStackFragments(FragmentManager fragmentManager) {

        // Only entries that have a name are used, and the name serves as the fragment tag. Entries
        // whose tag finds no fragment are skipped, so the list can be empty but is never null.
        List<Fragment> fragments = new ArrayList<Fragment>();

        int count = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {

            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
            if (entry != null) {

                String name = entry.getName();
                if (name != null) {

                    Fragment fragment = fragmentManager.findFragmentByTag(name);
                    if (fragment != null) {
                        fragments.add(fragment);
                    }
                }
            }
        }

        return fragments;
    }

    /**
     * A missing configuration, or any orientation other than landscape, counts as portrait.
     */
    private boolean isLandscape() {

        Configuration configuration = getResources().getConfiguration();

        return configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Always the frame opposite to getCurrentView: frame2 when currentViewIsFirst is true,
     * otherwise frame1.
     */
    public FrameLayout getNextView() {

        if (DEBUG_LOG) {
            final String logMsg = "[getNextView] mCurrentViewIsFirst=" + currentViewIsFirst;
        }

        return currentViewIsFirst ?
                frame2
                : frame1;
    }

    /**
     * Same choice as getNextView but as a layout id, which the fragment transaction needs as its
     * container.
     */
    public int getNextViewId() {

        if (DEBUG_LOG) {
            final String logMsg = "[getNextViewId] mNextViewIsOther=" + currentViewIsFirst;
        }

        return currentViewIsFirst ?
                frame2ViewId
                : frame1ViewId;
    }

    /**
     * The pending show is cancelled first so a queued show cannot reopen the spinner after it has
     * been hidden.
     */
    protected void hideSpinner() {

        cancelShowSpinner();

        if (spinnerLayout != null && spinner != null) {
            // GONE also removes the overlay from layout, not just from view.
            spinnerLayout.setVisibility(View.GONE);    // collapse
        }
    }

    /**
     * Feeds the manager's current target object through the normal data path; passing
     * getVideoUri() makes it pass the URI check there.
     */
    protected void showInitialGlance() {

        onDataChanged(
                ChangeEventsManager.getInstance()
                        .getTargetObject(),
                null,
                getVideoUri(),
                null);
    }

    /**
     * Derives orientation if it is still unknown (below 1), then sets widths only when it differs
     * from the applied one. Example: first call in landscape sets orientation from -1 to 1;
     * applied 0 differs, so both frames get landscapeWidth and applied becomes 1; a second call
     * changes nothing.
     */
    protected void updateLayoutSize() {

        if (orientation < 1)
            orientation = isLandscape() ? 1 : 2;

        if (appliedOrientation != orientation) {

            // Alert glances size their height to their content.
            frame1.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            frame2.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            if (orientation == 1) {

                frame1.getLayoutParams().width = landscapeWidth;
                frame2.getLayoutParams().width = landscapeWidth;
            } else {

                frame1.getLayoutParams().width = portraitWidth;
                frame2.getLayoutParams().width = portraitWidth;
            }

            appliedOrientation = orientation;
        }
    }

    public void setBackPressEnabled(boolean enabled) {
        backPressEnabled = enabled;
    }

    /**
     * Looks the views up on first use and keeps them, then raises the overlay above the glance
     * frames before showing it.
     */
    protected void showSpinner() {

        if (spinnerLayout == null) {

            spinnerLayout = (RelativeLayout) findViewById(R.id.progress_spinner_Layout);
        }

        if (spinner == null) {

            spinner = (VMSpinner) findViewById(R.id.progress_spinner);
        }

        if (spinnerLayout != null && spinner != null) {

            // Without this the spinner could be drawn beneath whichever frame was last brought to
            // front.
            Util.ViewHelper.bringToFrontCompat(spinnerLayout);
            spinnerLayout.setVisibility(View.VISIBLE);    // expand
        }
    }

    /**
     * Turning off the window transition leaves the slide animation as the only visible exit.
     */
    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(0, 0);
    }

    @Override
    public String getVideoUri() {
        return activityId;
    }

    /**
     * Every event re-enables collectable touch, including events meant for other video URIs.
     */
    @Override
    public void onDataChanged(Object data, Object options, String videoUri, String requestUuid) {

        // enable
        VertigoUI.getInstance().enableCollectableTouch();

        // Any event carrying the "close" option finishes the activity, whatever its URI.
        if (options != null && options instanceof String && options.equals("close")) {

            finish();
        }

        // Events for other instances stop here.
        if (videoUri != null && videoUri.equals(getVideoUri())) {

            // Data may be a StepSetting or a step code String; both are turned into a matching
            // stepId and step, and any other type clears both.
            if (data instanceof StepSetting) {
                currentStep = (StepSetting) data;
                stepId = currentStep.getStepCode();
            } else if (data instanceof String) {
                stepId = (String) data;
                currentStep = VMTriggerManager.getInstance()
                        .getStepByCode(stepId);
            } else {
                stepId = null;
                currentStep = null;
            }

            // Without a resolvable step the activity closes instead of showing an empty frame.
            if (data == null || currentStep == null || stepId == null) {
                finish();
                return;
            }

            // The "generated_step" code is left out of glance-type tracking.
            if (!stepId.equals("generated_step")) {
                VMAnalytics.getInstance()
                        .trackGlanceType(EllaNoApp.getInstance(), currentStep);
            }

            // The three boarding detail types do not become glances: a detail fragment gets the
            // step and this URI, opens as a custom detail, and this activity slides out and
            // finishes.
            if (currentStep != null && currentStep.getGlanceType() == VMGlanceType.GlanceType.BOARDING_LINEAR_PLATFORM_DETAIL) {

                VMFragment fragment = new ServiceProviders();
                fragment.setStepSetting(currentStep, getVideoUri());
                ChangeEventsManager.getInstance()
                        .openDetailWithDefaults(
                                ChangeEventsManager.DetailType.CUSTOM,
                                fragment,
                                null,
                                null,
                                requestUuid);

                playCloseAnimation();
            } else if (currentStep != null && currentStep.getGlanceType() == VMGlanceType.GlanceType.BOARDING_LINEAR_CHANNEL_DETAIL) {

                VMFragment fragment = new ChannelListFragment();
                fragment.setStepSetting(currentStep, getVideoUri());
                ChangeEventsManager.getInstance()
                        .openDetailWithDefaults(
                                ChangeEventsManager.DetailType.CUSTOM,
                                fragment,
                                null,
                                null,
                                requestUuid);

                playCloseAnimation();
            } else if (currentStep != null && currentStep.getGlanceType() == VMGlanceType.GlanceType.BOARDING_ONLINE_PLATFORM_DETAIL) {

                VMFragment fragment = new PlatformChoiceFragment();
                fragment.setStepSetting(currentStep, getVideoUri());
                ChangeEventsManager.getInstance()
                        .openDetailWithDefaults(
                                ChangeEventsManager.DetailType.CUSTOM,
                                fragment,
                                null,
                                null,
                                requestUuid);

                playCloseAnimation();
            } else if (currentStep != null) {

                // Other step types get a glance from the factory, placed into the next frame under
                // the next tag; commitAllowingStateLoss avoids a failure if state was already
                // saved.
                currentGlanceFragment = GlanceFragmentFactory.createFragment(
                        currentStep,
                        this);
                fragmentManager
                        .beginTransaction()
                        .replace(getNextViewId(),
                                currentGlanceFragment,
                                getNextViewTag())
                        .commitAllowingStateLoss();

                // Alert glances get width set by orientation and heights set to wrap content.
                if (currentGlanceFragment.isAlertGlance()) {
                    updateLayoutSize();
                }

                // Captured before the flip at the end, so currentView is the outgoing frame and
                // nextView the incoming one.
                final View currentView = getCurrentView();
                final View nextView = getNextView();

                // reset
                resetAnimations();
                // Both frames are made opaque and visible again, since an earlier swap left the
                // outgoing one GONE.
                currentView.setAlpha(1.0f);
                currentView.setVisibility(View.VISIBLE);

                nextView.setAlpha(1.0f);
                nextView.setVisibility(View.VISIBLE);

                Util.ViewHelper.bringToFrontCompat(nextView);

                // Found by the current tag before the flip, so this is the fragment being
                // replaced.
                Fragment currentFragment = fragmentManager.findFragmentByTag(getCurrentViewTag());

                // Replaces any earlier listener. When the slide-out ends the outgoing frame is
                // hidden, and if it held a BoardingGenericGlance while the new glance is of
                // another type, the overlay is hidden too.
                slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        if (currentFragment instanceof BoardingGenericGlance
                                && !(currentGlanceFragment instanceof BoardingGenericGlance)) {

                            getOverlayView(GlanceViewActivity.this).setVisibility(View.GONE);
                        }

                        currentView.setVisibility(View.GONE);
                    }
                });

                // Switching to a BoardingGenericGlance fades the overlay in over
                // animationDuration.
                if (currentGlanceFragment instanceof BoardingGenericGlance) {

                    overlayView.setVisibility(View.VISIBLE);
                    overlayView
                            .animate()
                            .alpha(1.0f)
                            .setDuration(animationDuration)
                            .start();
                }

                currentView.startAnimation(slideOutAnimation);
                nextView.startAnimation(slideInAnimation);

                // Swaps the roles: with frame1 current, the new glance went into frame2, and after
                // this flip frame2 is current for the next event.
                currentViewIsFirst = !currentViewIsFirst;
            } else {
                if (DEBUG_LOG || AppConfig.IS_TEST_BUILD) {
                    final String logMsg = "[onGlanceEvent] Step not found: \"" + stepId + "\"! This may indicate a configuration problem.";
                }

                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go to every named back-stack fragment; an exception from one is caught so the
        // rest still receive it.
        List<Fragment> fragments = getBackStackFragments(getSupportFragmentManager());
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    try {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    } catch (Exception exc) {
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // When enabled, an active glance gets a "close" step action in place of the default back
        // handling; the default runs only when no glance exists.
        if (backPressEnabled) {

            if (currentGlanceFragment != null) {

                currentGlanceFragment.doStepAction("close");
            } else {

                super.onBackPressed();
            }
        }

    }

    @Override
    public void onChangeEvent(Object step, ChangeEventsManager.EventType eventType) {

        // Only the two spinner event types are handled; all others are ignored.
        if (eventType == ChangeEventsManager.EventType.SHOW_PROGRESS_SPINNER) {

            runOnUiThread(showSpinnerTask);
        } else if (eventType == ChangeEventsManager.EventType.HIDE_PROGRESS_SPINNER) {

            runOnUiThread(hideSpinnerTask);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Same 1/2 encoding as orientation; a change drops the cached animations so their next
        // build uses the new timing.
        int newOrientation = isLandscape() ?
                1
                : 2;

        if (newOrientation != orientation) {

            clearAnimations();

            orientation = newOrientation;
        }

        Util.ScreenConfig screenConfig = null;

        // If the display query throws, screenConfig stays null and the frames keep their size.
        try {
            screenConfig = TvGuideViewUtil.getDisplayProperties(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (screenConfig != null) {

            // Alert glances update widths (orientation has just changed, so they differ from the
            // applied value); other glances adjust height only.
            if (currentGlanceFragment != null && currentGlanceFragment.isAlertGlance()) {

                updateLayoutSize();
            } else {

                // Screen height in dp converted to pixels. Example: with collapsedHeight 300 px, a
                // 280 dp screen at density 1.0 gives 280, which is at most 300, so both frames
                // become 280; 800 dp at density 2.0 gives 1600, above 300, so both frames return
                // to 300.
                int newHeight = (int) (screenConfig.screenHeightDp * getResources().getDisplayMetrics().density);

                if (newHeight <= collapsedHeight
                        && currentHeight != newHeight) {

                    currentHeight = newHeight;

                    frame1.getLayoutParams().height = currentHeight;
                    frame2.getLayoutParams().height = currentHeight;
                } else if (newHeight > collapsedHeight
                        && currentHeight != collapsedHeight) {

                    currentHeight = collapsedHeight;

                    frame1.getLayoutParams().height = currentHeight;
                    frame2.getLayoutParams().height = currentHeight;
                }

            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (DEBUG_LOG) {
            final String logMsg = "[onCreate] " + System.currentTimeMillis();
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_glance_layout);

        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        // The cast requires the root background to be a TransitionDrawable when the root exists.
        transitionBackground = rootLayout == null ? null : (TransitionDrawable) rootLayout.getBackground();
        overlayView = findViewById(R.id.glanceOverlay);

        frame1 = (FrameLayout) findViewById(R.id.glance_frame1_id);
        frame2 = (FrameLayout) findViewById(R.id.glance_frame2_id);

        expandedHeight = getResources().getDimensionPixelSize(R.dimen.glance_height);
        collapsedHeight = getResources().getDimensionPixelSize(R.dimen.glance_height_collapsed);
        portraitWidth = getResources().getDimensionPixelSize(R.dimen.glance_width_portrait);
        landscapeWidth = getResources().getDimensionPixelSize(R.dimen.glance_width_landscape);

        // currentHeight starts at the collapsed value, which is the baseline
        // onConfigurationChanged compares against.
        initialHeight = expandedHeight;
        currentHeight = collapsedHeight;

        fragmentManager = getSupportFragmentManager();
    }

    @Override
    public void onDestroy() {

        if (DEBUG_LOG) {
            final String logMsg = "[onDestroy] " + System.currentTimeMillis();
        }

        super.onDestroy();

        // Undoes the blocking set in onStart, in case the stop path did not already.
        VertigoUI.getInstance()
                .setSecondaryTagBlocked(
                        getVideoUri(),
                        false);

        clearAnimations();
    }

    @Override
    public void onPause() {

        if (DEBUG_LOG) {
            final String logMsg = "[onPause] " + System.currentTimeMillis();
        }

        // The app is told before the superclass pauses.
        EllaNoApp.getInstance().onActivityPaused(this);

        super.onPause();
    }

    @Override
    public void onResume() {

        if (DEBUG_LOG) {
            final String logMsg = "[onResume] " + System.currentTimeMillis();
        }

        super.onResume();

        // The app is told after the superclass resumes.
        EllaNoApp.getInstance().onActivityResumed(this);

        // The first resume fades the background in over 333 ms and shows the initial glance; the
        // flag then blocks both on later resumes. Setting currentViewIsFirst to true keeps frame1
        // current even when the initial event did not run the swap.
        if (firstResume) {
            if (transitionBackground != null) {
                transitionBackground.startTransition(333);
            }

            showInitialGlance();

            firstResume = false;
            currentViewIsFirst = true;
        }

        if (DEBUG_LOG) {
            final String logMsg = "[onResume] DONE " + System.currentTimeMillis();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (DEBUG_LOG) {
            final String logMsg = "[onStart] " + System.currentTimeMillis();
        }

        // Registration here pairs with removal in onStop, so events reach this instance only while
        // it is started.
        EllaNoApp.getInstance()
                .setCurrentActivity(this);

        ChangeEventsManager.getInstance()
                .addChangeListener(
                        this);

        ChangeEventsManager.getInstance()
                .addDataListener(
                        this);

        // Blocks the secondary tag for this URI while started; onStop and onDestroy release it.
        VertigoUI.getInstance()
                .setSecondaryTagBlocked(
                        getVideoUri(),
                        true);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (DEBUG_LOG) {
            final String logMsg = "[onStop] " + System.currentTimeMillis();
        }

        ChangeEventsManager.getInstance()
                .removeChangeListener(
                        this);

        ChangeEventsManager.getInstance()
                .removeDataListener(
                        this);

        VertigoUI.getInstance()
                .setSecondaryTagBlocked(
                        getVideoUri(),
                        false);

    }

    /**
     * Drops any pending showSpinnerTask posts from handler, if one exists, and forgets the
     * handler.
     */
    protected void cancelShowSpinner() {
        if (handler != null) {

            handler.removeCallbacks(showSpinnerTask);
            handler = null;
        }
    }

    /**
     * Slides the current frame out and finishes the activity when that animation ends. At its
     * start the background reverses over 166 ms. The listener replaces the one set in
     * onDataChanged.
     */
    public void playCloseAnimation() {

        prepareSlideOutAnimation();

        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (DEBUG_LOG) {
                }

                if (transitionBackground != null) {
                    transitionBackground.reverseTransition(animationDuration / 3);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (DEBUG_LOG) {
                }

                finish();
            }
        });

        final View currentView = getCurrentView();
        final View nextView = getNextView();

        // The incoming frame is stopped and hidden so only the outgoing glance is seen leaving.
        nextView.clearAnimation();
        nextView.setVisibility(View.GONE);

        if (currentView != null) {

            currentView.startAnimation(slideOutAnimation);
        }
    }

    /**
     * Matches getCurrentView: frame1's tag when currentViewIsFirst, otherwise frame2's.
     */
    public String getCurrentViewTag() {

        return currentViewIsFirst ? frame1Tag : frame2Tag;
    }

    public FrameLayout getCurrentView() {
        if (DEBUG_LOG) {
            final String logMsg = "[getCurrentView] mCurrentViewIsFirst=" + currentViewIsFirst;
        }

        return currentViewIsFirst ? frame1 : frame2;
    }

    /**
     * Tag of the frame receiving the next glance, always the opposite of getCurrentViewTag.
     */
    public String getNextViewTag() {

        return currentViewIsFirst ? frame2Tag : frame1Tag;
    }

    /**
     * Gives the overlay to the animation listener inside onDataChanged.
     */
    static View getOverlayView(GlanceViewActivity activity) {
        return activity.overlayView;
    }

    static boolean isDebugEnabled() {
        return DEBUG_LOG;
    }

    /**
     * Computes 2^(decay·t) · sin((t − period/5) · frequency·π / period) + 1. With negative decay
     * the swing dies out, so the curve overshoots 1 and settles back. Example with the defaults:
     * at t = 0.05, 2^-1.1 ≈ 0.466 and sin(−0.11 · 4π) ≈ −0.982, giving about 0.54.
     */
    public static class ElasticInterpolator implements Interpolator {

        private final float period;
        private final float frequency;
        private final float decay;
        private final float phaseShift;

        public ElasticInterpolator() {

            this(
                    0.8f,
                    3.2f,
                    -22.0f
            );
        }

        public ElasticInterpolator(
                float period,
                float frequency,
                float decay) {

            this.period = period;
            // Stored already multiplied by π, so 3.2 becomes about 10.05 rad.
            this.frequency = frequency * (float) Math.PI;
            this.decay = decay;

            // The wave crosses 1 at t = period / 5, for example 0.16 for the default period 0.8.
            this.phaseShift = period / 5f;
        }

        @Override
        public float getInterpolation(float input) {

            // Exact endpoints are returned as given. Just after 0 the formula already starts near
            // 0.095 with the defaults, not at 0.
            if ((input == 0) || (input == 1))
                return input;

            final float parity = 1f;

            float val = (
                    parity * (float) Math.pow(2, decay * input)
                            * (float) Math.sin((input - phaseShift)
                            * (frequency / period))
                            + 1
            );

            return val;
        }
    }

}

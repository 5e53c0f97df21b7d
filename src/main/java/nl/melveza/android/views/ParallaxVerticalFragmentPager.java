/*
 * Vertical pager that shows adapter fragments one at a time and turns pages by sliding one frame
 * over the other, with a parallax and fade effect. Two LinkingFrameLayouts swap roles as front
 * (current page) and back (neighbour page) through frameOneActive, and each frame's tag holds the
 * page index it shows. Touch arrives from inner scroll or list views through the LinkerCallback
 * methods: once the pager claims a gesture, startPageTurn loads the neighbouring fragment into the
 * back frame, handleMove drags the frames with the finger, and on release settlePage either
 * completes the turn or reverts it through animatePageTurn. Every offset change is reported to the
 * registered ParallaxCallbacks, and during a turn currentPage and the front frame change only when
 * its animation ends. setFragmentManager must run before setAdapter, and
 * setUsableScreenWidthAndHeight supplies the pageHeight that all translations are measured
 * against.
 */
package nl.melveza.android.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.core.CrashlyticsLogger;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.view.LinkingFrameLayout;
import nl.mirofen.android.lib.view.LinkingListView;
import nl.mirofen.android.lib.view.LinkingScrollView;
import nl.mirofen.android.lib.view.ParallaxVerticalFragmentPagerBase;
import nl.mirofen.android.lib.view.VMImageViewWithPlayButton;
import nl.melveza.android.R;
import nl.melveza.android.mgr.ChangeEventsManager;
import app.listeners.VideoUriProvider;

/**
 * Implements the linker callback so that inner LinkingScrollView and LinkingListView children can
 * pass their touch stream and overscroll to this pager; isAtEdge tells them whether the pager owns
 * the current gesture.
 */
public class ParallaxVerticalFragmentPager extends ParallaxVerticalFragmentPagerBase implements LinkingScrollView.LinkerCallback {
    /**
     * Fragment tags of the two frames, used in FragmentManager replace and findFragmentByTag
     * calls; each frame keeps its own tag, and the getters choose one by frameOneActive.
     */
    private final String frameOneTag = "mFrame1_Id";
    private final String frameTwoTag = "mFrame2_Id";
    protected Activity activity;
    /**
     * Animator of the last page-turn or settle animation; a new animatePageTurn call cancels it if
     * it is still running.
     */
    protected ValueAnimator animator;

    /**
     * True if we're already animating a page flip
     */
    protected boolean animationRunning;

    /**
     * Callback for when the frames are translated
     */
    protected List<ParallaxCallback> callbacks;
    protected Context context;
    /**
     * Index of the adapter page shown in the front frame.
     */
    protected int currentPage;
    protected FragmentStatePagerAdapter adapter;
    protected FragmentManager fragmentManager;

    /**
     * This is the first frame of the two frames we're moving. At any point in
     * time, one is in the foreground and the other in the background. Don't
     * access directly, use getCurrentView() and getNextView() to get the
     * correct frame.
     */
    protected LinkingFrameLayout frameOne;
    /**
     * Container ids of the two frames, used as the target of fragment replace transactions.
     */
    protected int frameOneId = R.id.mFrame1_Id;

    /**
     * This is the second frame of the two frames we're moving. At any point in
     * time, one is in the foreground and the other in the background. Don't
     * access directly, use getCurrentView() and getNextView() to get the
     * correct frame.
     */
    protected LinkingFrameLayout frameTwo;
    protected int frameTwoId = R.id.mFrame2_Id;

    /**
     * Indicates which frame is currently in the foreground. Don't access
     * directly, use getCurrentView(), getCurrentViewId().
     */
    protected boolean frameOneActive = true;

    protected float dragOffset = 0f;

    /**
     * DRAG_DOWN moves the front frame down to uncover the previous page, and DRAG_UP pulls the
     * next page's frame up from below. DRAG_UNKNOWN makes handleMove choose a direction again on
     * the next move.
     */
    private enum DragDirection {
        DRAG_UP, DRAG_DOWN, DRAG_UNKNOWN
    }

    /**
     * handleMove only starts a new drag while the state is NO_DRAG; cancel, release and down
     * events reset it.
     */
    private enum DragState {
        NO_DRAG, HORIZONTAL_DRAG, VERTICAL_DRAG
    }

    /**
     * Direction chosen when the drag started; it fixes which frame moves until the turn settles.
     */
    protected DragDirection dragDirection;
    /**
     * Direction of the most recent finger step; settlePage reverts the turn when it differs from
     * dragDirection, so reversing at the end of a swipe cancels it.
     */
    protected DragDirection moveDirection;
    protected DragState dragState;
    /**
     * Raw screen coordinates of the previous touch event; the difference to the next event gives
     * the per-step drag offset.
     */
    protected float lastTouchY;
    protected float lastTouchX;
    /**
     * Page index loaded into the back frame for the turn in progress; -1 means there is no such
     * page, so the turn ends without changing currentPage.
     */
    protected int nextPage;
    /**
     * Masked action of the last handled linked event; a release settles the page only when the
     * event before it was a move.
     */
    protected int lastAction;
    /**
     * Smallest downward drag that can complete a turn, in pixels after the density scaling in the
     * constructor.
     */
    protected float minDragDistance;
    /**
     * Height of one page in pixels, action bar included; it is 0 until
     * setUsableScreenWidthAndHeight runs, and every translation and animation end point is
     * measured against it.
     */
    protected int pageHeight;
    /**
     * Divisor that makes the back frame move slower than the front one: with 1.9 it travels
     * pageHeight / 1.9, about 53% of the front frame's distance.
     */
    protected float parallaxFactor;
    /**
     * When true, startPageTurn posts a scroll of the back frame, to a fixed offset for the
     * previous page and to the top for the next one.
     */
    protected boolean scrollOnTurn = false;
    /**
     * True while the pager owns the gesture and moves the frames; isAtEdge returns it. It is
     * cleared when a drag hits its bounds, when a turn is refused or fails, and when a turn
     * animation ends.
     */
    private boolean linkedTouchDisabled;
    /**
     * Allows the first page to be dragged down with no page behind it; such a completed turn ends
     * with nextPage -1 and reports onDragStarted instead of onPageChanged.
     */
    protected boolean pullToClose;

    /**
     * The percentage of the total height that a drag must exceed for the page
     * animation to complete.
     */
    protected float swipeThreshold;
    /**
     * Listener for the view animation started by animateHitSlide. It sets the running flag, and at
     * the end reports resting offsets, using animatingBack to choose between frame at rest and
     * frame a full page down.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            setAnimationRunning(false, "2");
            if (animatingBack) {
                notifyOffsetChanged(computeParallaxY(0), 0);
            } else {
                notifyOffsetChanged(0, pageHeight);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            setAnimationRunning(true, "1");
        }

    };

    /**
     * Screen point set through the setLastHit methods; an x of -1 disables the hit-slide animation
     * in animatePageTurn.
     */
    private int lastHitX = -1;
    private int lastHitY = -1;
    /**
     * Copy of animateHitSlide's moveBack flag for animationListener, which cannot see that
     * method's parameters.
     */
    private boolean animatingBack = false;

    /**
     * Whether the inner view that last overscrolled reports itself scrollable; it keeps its
     * previous value when that view is neither a LinkingScrollView nor a LinkingListView.
     */
    private boolean innerAtEdge;
    /**
     * Lets the next animatePageTurn use the hit-slide animation; it is cleared once that animation
     * starts, so later turns slide normally unless it is set again.
     */
    protected boolean useLastHit = true;

    public ParallaxVerticalFragmentPager(Context context) {
        this(context, null);
    }

    public ParallaxVerticalFragmentPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets the drag defaults before buildLayout creates the frames.
     */
    public ParallaxVerticalFragmentPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        currentPage = 0;
        nextPage = 1;
        lastAction = 0;
        animator = null;
        parallaxFactor = 1.9f;
        swipeThreshold = .05f;
        minDragDistance = 10f;
        pageHeight = 0;
        animationRunning = false;
        dragState = DragState.NO_DRAG;
        dragDirection = DragDirection.DRAG_DOWN;
        moveDirection = DragDirection.DRAG_UNKNOWN;
        linkedTouchDisabled = false;
        innerAtEdge = false;
        this.context = context;

        // In the layout editor the density scaling is skipped, so minDragDistance stays at 10 raw
        // pixels there.
        if (!isInEditMode()) {
            minDragDistance = Util.scaleByDensity(this.context, minDragDistance);
        }

        // Only an Activity context gives animateHitSlide a window to measure; otherwise activity
        // stays null until setActivity is called.
        if (this.context instanceof Activity) {
            activity = (Activity) context;
        }
        buildLayout(this.context);
    }

    public void setLastHitX(int x) {
        lastHitX = x;
    }

    public void setLastHitY(int y) {
        lastHitY = y;
    }

    public void setLastHit(int x, int y) {
        lastHitX = x;
        lastHitY = y;
    }

    /**
     * Plays a 250 ms zoom-in from the hit point instead of a translation, and feeds the animation
     * fraction to callbacks. Returns false without animating when there is no activity or no
     * display, so that animatePageTurn falls back to the normal slide.
     */
    private boolean animateHitSlide(final View moveView, int x, int y, final boolean moveBack) {
        if (activity == null) {
            return false;
        }
        // For a frame built by buildLayout, the grandparent (frame, then inner RelativeLayout,
        // then pager) is this pager, so the whole pager is animated. The frame's own translation
        // is reset so that it is at rest when the animation ends.
        View view = (View) moveView.getParent().getParent();
        moveView.setTranslationY(0);

        Display display = activity.getWindowManager().getDefaultDisplay();
        if (display != null) {
            Point pointSize = new Point();
            Util.ViewHelper.getDisplaySizeCompat(display, pointSize);
            int screenSize = pointSize.x;

            // A hit in the left half is shifted one screen width to the left, so the zoom starts
            // off-screen: on a 1080 px wide display, x = 300 becomes -780, while hits at 540 or
            // beyond keep their value.
            if (x <= screenSize / 2) {
                x -= screenSize;
            }

            final AlphaAnimation alpha1 = new AlphaAnimation(0f, 2f);
            ScaleAnimation scale = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            TranslateAnimation slide = new TranslateAnimation(Animation.ABSOLUTE, x, Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, y, Animation.ABSOLUTE, 0);

            // Fade, translation from the hit offset to 0, and scale from 10% to full size about
            // the centre run together and linearly over 250 ms; fill-before applies the start
            // state before the first frame is drawn.
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setInterpolator(new LinearInterpolator());
            animationSet.setDuration(250);
            animationSet.setFillBefore(true);
            animationSet.addAnimation(alpha1);
            animationSet.addAnimation(slide);
            animationSet.addAnimation(scale);

            // Stored before the animation starts so that the shared listener knows at its end
            // which offsets to report.
            animatingBack = moveBack;
            animationSet.setAnimationListener(animationListener);

            // Parallel animator with the same duration, used only for its 0..1 fraction, so
            // callbacks receive onPageScrolled progress as they do during a normal turn.
            ValueAnimator va = ValueAnimator.ofInt(0, 255);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                @SuppressLint("NewApi") public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = animation.getAnimatedFraction();

                    if (callbacks != null) {
                        int size = callbacks.size();
                        for (int i = 0; i < size; i++) {
                            callbacks.get(i).onPageScrolled(progress, currentPage, nextPage, moveBack);
                        }
                    }
                }
            });
            va.setDuration(250);

            view.startAnimation(animationSet);
            va.start();
            return true;
        }
        return false;
    }

    /**
     * Animates the pages between their initial position and their ending
     * position. This is used for both flipping between pages and aborting a
     * page flip.
     *
     * @param staticView
     *         the view that follows the moving view with the parallax effect
     * @param movingView
     *         the view that moves between pages
     * @param animateBack
     *         If true, the page will switch back to its original
     *         position.
     * @param newPageOnAnimationEnd
     *         If true, the page change is applied when the animation ends
     */
    private void animatePageTurn(final View movingView, final View staticView, final boolean animateBack,
            final boolean newPageOnAnimationEnd) {
        // A set hit point replaces the slide once: if the hit slide starts, useLastHit is cleared
        // and the method returns, so the animator and its listeners below are not set up for this
        // call.
        if (useLastHit && lastHitX > -1) {
            if (animateHitSlide(movingView, lastHitX, lastHitY, animateBack)) {
                useLastHit = false;
                return;
            }
        }

        // Cancelling the running animator first keeps two animators from writing the same frames'
        // translations.
        if (animator != null && animationRunning) {
            animator.cancel();
            animator = null;
            setAnimationRunning(false, "animateTo()");
        }

        long animationDuration;
        // animateBack moves the frame to translation 0 (on-screen), otherwise it moves to
        // pageHeight (fully below). settlePage and showNextPage pass true for an upward turn that
        // completes, because the back frame comes to rest at 0.
        if (animateBack) {
            animationDuration = 220;
            animator = ValueAnimator.ofFloat(movingView.getTranslationY(), 0f);
        } else {
            // get the duration of the animation relative to how close we are to the end
            int ceiledTranslationY = (int) Math.ceil(movingView.getTranslationY());
            // Example: at translation 400 on a 1000 px page, perc is 0.4 and the duration is
            // ceil(300 * 0.6) = 180 ms. A frame at 0, or an unset pageHeight, gets 220 ms instead.
            if (ceiledTranslationY != 0 && pageHeight != 0) {
                float perc = (float) ceiledTranslationY / pageHeight;
                animationDuration = (long) Math.ceil(300f * (1f - perc));
            } else {
                animationDuration = 220;
            }
            animator = ValueAnimator.ofFloat(movingView.getTranslationY(), pageHeight);
        }
        // On each frame the moving view takes the animated value, the other view takes the
        // matching parallax position, and the same values go to callbacks, as handleMove does
        // during a finger drag.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                if (value != movingView.getTranslationY()) {
                    movingView.setTranslationY(value);
                    staticView.setTranslationY(computeParallaxY(value));
                    if (dragDirection == DragDirection.DRAG_UP) {
                        if (staticView instanceof LinkingFrameLayout) {
                            if (currentPage > 0) {
                            }
                        }
                    } else if (dragDirection == DragDirection.DRAG_DOWN) {
                        if (staticView instanceof LinkingFrameLayout) {
                            if (currentPage > 0) {
                            }
                        }
                    }
                    notifyOffsetChanged(computeParallaxY(value), value);

                    if (callbacks != null) {
                        int size = callbacks.size();
                        for (int i = 0; i < size; i++) {
                            callbacks.get(i).onPageScrolled(computeFadeAlpha(value), currentPage, nextPage,
                                    animateBack);
                        }
                    }
                    // The static frame's thumbnail follows the fade alpha, and the moving frame's
                    // untagged play button grows to 2 - alpha, e.g. scale 1.5 at alpha 0.5.
                    float alpha = computeFadeAlpha(value);
                    View thumbView = staticView.findViewById(R.id.mainThumbImage);
                    if (thumbView != null) {
                        thumbView.setAlpha(alpha);
                    }

                    View playButton = movingView.findViewById(R.id.gui_endscene_playbutton);
                    if (playButton != null && playButton.getTag() == null) {
                        alpha = 1f + (1f - alpha);
                        playButton.setScaleX(alpha);
                        playButton.setScaleY(alpha);
                    }
                }
            }
        });
        // Completion logic: snaps to the end position, reports progress, applies the page change,
        // then resets visibility and touch ownership.
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animation) {
                setAnimationRunning(false, "5");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setAnimationRunning(false, "4");
                // Snaps to the exact end position if the last update did not leave the frame
                // there, and reports those offsets once.
                if (animateBack) {
                    if (0f != movingView.getTranslationY()) {
                        movingView.setTranslationY(0f);
                        staticView.setTranslationY(computeParallaxY(0));
                        notifyOffsetChanged(computeParallaxY(0), 0);
                    }
                } else {
                    if (pageHeight != movingView.getTranslationY()) {
                        movingView.setTranslationY(pageHeight);
                        staticView.setTranslationY(0);
                        notifyOffsetChanged(0, pageHeight);
                    }
                }

                // Progress is 0 only for a page-changing turn that had no page (nextPage -1);
                // every other end reports 1.
                if (callbacks != null) {
                    float progress = 0f;
                    if (!newPageOnAnimationEnd || nextPage != -1) {
                        progress = 1f;
                    }
                    int size = callbacks.size();
                    for (int i = 0; i < size; i++) {
                        callbacks.get(i).onPageScrolled(progress, currentPage, nextPage, animateBack);
                    }
                }

                // Flipping frameOneActive makes the frame that just came in the current one, so
                // getCurrentView and getNextView swap results from here on.
                if (newPageOnAnimationEnd && nextPage >= 0) {
                    currentPage = nextPage;
                    frameOneActive = !frameOneActive;
                    // now call the callback
                    if (callbacks != null) {
                        int size = callbacks.size();
                        for (int i = 0; i < size; i++) {
                            callbacks.get(i).onPageChanged(currentPage);
                        }
                    }
                } else if (nextPage < 0 && newPageOnAnimationEnd) {
                    // A page-changing turn with nextPage -1 (pull-to-close on the first page, or
                    // snapToCurrent) reports onDragStarted instead of onPageChanged.
                    if (callbacks != null) {
                        int size = callbacks.size();
                        for (int i = 0; i < size; i++) {
                            callbacks.get(i).onDragStarted();
                        }
                    }
                }
                // The moved frame stays visible, and the frame now in back (read after the swap
                // above) is hidden. Touch is then handed back to the linked children, which ends
                // the pager's ownership of the gesture.
                movingView.setVisibility(View.VISIBLE);
                movingView.requestLayout();

                // hide the overlay if we're no longer animating
                View out = getNextView();
                out.setVisibility(View.INVISIBLE);
                setDisableLinkedTouch(false, "onAnimationEnd 1114");

                // dragDirection returns to its initial value for the next gesture.
                dragDirection = DragDirection.DRAG_DOWN;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                setAnimationRunning(true, "3");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // A frame close to its end gives a tiny duration, e.g. translation 990 of 1000 gives 3 ms;
        // the floor of 10 ms keeps the animation from being shorter than that.
        if (animationDuration < 10) {
            animationDuration = 10;
        }
        animator.setDuration(animationDuration);
        animator.start();
    }

    /**
     * Builds the fixed view tree: this pager holds a single RelativeLayout with two full-size
     * frames. Their tags 0 and 1 are the page indexes they start with, and startPageTurn later
     * retags the back frame.
     */
    private void buildLayout(Context context) {
        // add a RelativeLayout with two fragment containers as the only child
        // of this class
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setId(R.id.internalRelative);

        int[] ids = { R.id.mFrame1_Id, R.id.mFrame2_Id };
        for (int i = 0; i < 2; i++) {
            // Motion-event splitting is turned off so a gesture goes whole to one child, and
            // clipping is turned off so that translated or scaled children are not cut at the
            // frame bounds.
            FrameLayout frame = new LinkingFrameLayout(context);
            frame.setId(ids[i]);
            frame.setTag(i);
            frame.setMotionEventSplittingEnabled(false);
            frame.setClipChildren(false);
            frame.setClipToPadding(false);
            RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The second frame is added last, so it draws above the first one in the
            // RelativeLayout.
            relativeLayout.addView(frame, lparams);

        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        addView(relativeLayout, params);

        currentPage = 0;
        nextPage = 1;
        // The fields are looked up only after addView, because findViewById searches this view's
        // descendants.
        frameOne = (LinkingFrameLayout) findViewById(R.id.mFrame1_Id);
        frameTwo = (LinkingFrameLayout) findViewById(R.id.mFrame2_Id);

        // Being clickable makes this view consume the touches that reach it.
        setClickable(true);
    }

    /**
     * animationRunning blocks new drags, settles and programmatic page turns while it is true.
     */
    private void setAnimationRunning(boolean running, String caller) {
        animationRunning = running;
        if (AppConfig.IS_BETA) {
            if (caller != null) {
                caller = "[setAnimationRunning(" + animationRunning + ")] from " + caller;
            }
        }
    }

    /**
     * Calculates the position of the back frame for the parallax effect
     */
    protected float computeParallaxY(float y) {
        // Maps the dragged frame's translation to the back frame's position. With pageHeight 1000
        // and factor 1.9, y = 0 gives about -526, y = 500 about -263, and y = 1000 gives 0, so
        // both frames are level when the front one is a full page down.
        return (-pageHeight / parallaxFactor) + (y / parallaxFactor);
    }

    /**
     * Calculates the alpha used to blend the front frame
     */
    protected float computeFadeAlpha(float y) {
        // Returns 1 when the frame is at rest and 0 when it is a full page down; y = 250 of 1000
        // gives 0.75. Translations outside 0..pageHeight give values outside 0..1.
        return 1.0f - (y / pageHeight);
    }

    /**
     * Supplies the activity when the context is not one; animateHitSlide and the pre-API-17 branch
     * of setAdapter read it.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public FragmentStatePagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Tag under which the front frame's fragment is committed: the tag of whichever frame is in
     * front.
     */
    public String getCurrentTagName() {
        return (frameOneActive) ? frameOneTag : frameTwoTag;
    }

    /**
     * @return the frame that is currently in front
     */
    public LinkingFrameLayout getCurrentView() {
        return (frameOneActive) ? frameOne : frameTwo;
    }

    public int getCurrentViewId() {
        return (frameOneActive) ? frameOneId : frameTwoId;
    }

    public boolean getDisableLinkedTouch() {
        return linkedTouchDisabled;
    }

    /**
     * The caller label has no effect on state.
     */
    public void setDisableLinkedTouch(boolean bDisabled, String caller) {
        linkedTouchDisabled = bDisabled;
    }

    public String getNextTagName() {
        return (frameOneActive) ? frameTwoTag : frameOneTag;
    }

    /**
     * @return the frame that is currently in back
     */
    public LinkingFrameLayout getNextView() {
        return (frameOneActive) ? frameTwo : frameOne;
    }

    public int getNextViewId() {
        return (frameOneActive) ? frameTwoId : frameOneId;
    }

    /**
     * Sees each event from a linked child before the child handles it, drives the drag state
     * machine, and returns isAtEdge so the child hands the stream to the pager while the pager
     * owns the gesture. Events with two or more pointers are always claimed.
     */
    @Override public boolean onLinkerIntercept(MotionEvent ev, View touchView) {
        if (ev.getPointerCount() > 1) {
            // multi finger gestures are too complex to handle
            return true;
        }

        int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
        case MotionEvent.ACTION_MOVE:
            // A move with an unchanged raw Y is ignored entirely, and lastAction is not updated
            // for it.
            if (lastTouchY != ev.getRawY()) {
                handleMove(ev, touchView);
                lastAction = action;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            dragState = DragState.NO_DRAG;
            lastAction = action;
            break;
        case MotionEvent.ACTION_UP:
            // Only a release right after a move, while the pager owns the gesture and nothing is
            // animating, settles the page; a tap, or a release during an animation, leaves the
            // frames as they are.
            if (lastAction == MotionEvent.ACTION_MOVE && isAtEdge() && !animationRunning) {
                settlePage();
            }
            dragState = DragState.NO_DRAG;
            lastAction = action;
            break;
        case MotionEvent.ACTION_DOWN:
            lastTouchY = ev.getRawY();
            lastTouchX = ev.getRawX();
            dragState = DragState.NO_DRAG;
            // A down on a view that cannot scroll by itself gives the gesture to the pager at
            // once. Scroll and list views keep it until they overscroll, or until handleMove finds
            // they cannot scroll.
            if (!(touchView instanceof LinkingScrollView) && !(touchView instanceof LinkingListView)) {
                setDisableLinkedTouch(true, "LinkedScrollerInterceptTouch 1179, actiondown");
            }
            lastAction = action;
            break;
        // Any other action only resets the reference point and the drag state, and lastAction
        // keeps its value.
        default:
            lastTouchY = ev.getRawY();
            lastTouchX = ev.getRawX();
            dragState = DragState.NO_DRAG;
            break;
        }
        return isAtEdge();
    }

    /**
     * Keeps the reference point current while the child handles events itself, so the first move
     * handled by the pager measures from the latest position.
     */
    @Override
    public void onLinkerTouch(MotionEvent ev, View touchView) {
        lastTouchY = ev.getRawY();
        lastTouchX = ev.getRawX();
    }

    /**
     * Reports whether the pager owns the gesture, not a scroll position: it returns the
     * linked-touch-disabled flag.
     */
    @Override
    public boolean isAtEdge() {
        return getDisableLinkedTouch();
    }

    /**
     * Called when a linked child overscrolls. If the pager does not own the gesture yet and the
     * child reports itself scrollable, a turn is started and true is returned: a positive scrollY
     * with a next page available turns up, anything else turns down. adapter must be set, because
     * its count is read here.
     */
    @Override
    public boolean onLinkerOverScroll(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View scrollView) {
        if (scrollView instanceof LinkingScrollView) {
            innerAtEdge = ((LinkingScrollView) scrollView).isScrollable();
        } else if (scrollView instanceof LinkingListView) {
            innerAtEdge = ((LinkingListView) scrollView).isScrollable();
        }

        if (!isAtEdge() && innerAtEdge) {
            validateHeight();

            if (scrollY > 0 && (currentPage + 1 < adapter.getCount())) {
                moveDirection = dragDirection = DragDirection.DRAG_UP;
            } else {
                moveDirection = dragDirection = DragDirection.DRAG_DOWN;
            }
            startPageTurn();
            return true;
        }
        return false;
    }

    /**
     * Decides on release whether the drag completes or reverts, after first rereading nextPage
     * from the back frame's tag. With pageHeight 1000 and swipeThreshold 0.05, a downward drag
     * needs the front frame past 50 px (or past minDragDistance if that is larger), and an upward
     * drag needs the back frame above 950 px. In both cases the last step must also still be in
     * the drag direction.
     */
    public void settlePage() {
        View out = getNextView();
        View in = getCurrentView();

        nextPage = (Integer) out.getTag();
        float checkOffset;
        float limit;

        if (dragDirection == DragDirection.DRAG_DOWN) {
            checkOffset = in.getTranslationY();
        } else {
            checkOffset = out.getTranslationY();
        }

        if (dragDirection == DragDirection.DRAG_DOWN) {
            limit = pageHeight * swipeThreshold;
            // make sure we've moved at least a minimum amount
            limit = (limit < minDragDistance) ? minDragDistance : limit;
            // Down: reverting moves the front frame back to 0, and completing moves it to
            // pageHeight and changes page at the end.
            if (checkOffset <= limit || dragDirection != moveDirection) {
                animatePageTurn(in, out, true, false);
            } else {
                animatePageTurn(in, out, false, true);
            }
        } else if (dragDirection == DragDirection.DRAG_UP) {
            limit = pageHeight - (pageHeight * swipeThreshold);
            // Up: the back frame moves. animateBack false sends it back down to pageHeight with no
            // page change, and true brings it to 0 and changes page.
            if (checkOffset >= limit || dragDirection != moveDirection) {
                animatePageTurn(out, in, false, false);
            } else {
                animatePageTurn(out, in, true, true);
            }
        }
    }

    /**
     * Rejects only negative heights; a height of 0 passes.
     */
    protected void validateHeight() {
        if (pageHeight < 0) {
            throw new IllegalArgumentException("height must greater than 0");
        }
    }

    /**
     * Handles drag events
     */
    public void handleMove(MotionEvent event, View touchView) {
        // Raw screen coordinates keep the step offsets independent of the frames' own translation.
        float y = event.getRawY();
        float x = event.getRawX();

        boolean atEnd = false;

        // atEnd is true when the touched view cannot scroll any further, or when it is neither a
        // scroll view nor a list view.
        if (touchView instanceof LinkingScrollView) {
            atEnd = !((LinkingScrollView) touchView).isScrollable();
        } else if (touchView instanceof LinkingListView) {
            atEnd = !((LinkingListView) touchView).isScrollable();
        } else {
            atEnd = true;
        }
        // A jump of more than 50 px since the last event is reduced to a 1 px step by moving the
        // reference point: lastTouchY 100 and y 200 make lastTouchY 199, so the frame moves 1 px
        // instead of 100.
        if (Math.abs(lastTouchY - y) > 50) {
            if (lastTouchY < y) {
                lastTouchY = y - 1;
            } else {
                lastTouchY = y + 1;
            }

        }

        // initiate a drag only if we're not already dragging and when the
        // scrollView or the listview is at the beginning or the end
        if ((dragState == DragState.NO_DRAG && atEnd && !animationRunning && lastAction != MotionEvent.ACTION_MOVE)
                || (dragDirection == DragDirection.DRAG_UNKNOWN)) {
            // determine the direction of the drag; if there's no page in the
            // upward direction, drag down
            if (y >= lastTouchY || currentPage + 1 >= adapter.getCount()) {
                dragDirection = DragDirection.DRAG_DOWN;
            } else {
                dragDirection = DragDirection.DRAG_UP;
            }
            // With pullToClose set, an upward start hands touch back to the children instead of
            // starting a turn; otherwise the back frame is prepared and the drag becomes vertical.
            if (pullToClose && (dragDirection != DragDirection.DRAG_DOWN)) {
                setDisableLinkedTouch(false, "doMoveAction: NODRAG");
            } else {
                startPageTurn();
                dragState = DragState.VERTICAL_DRAG;
            }
        }
        // moveDirection is updated on every step so that settlePage can tell which way the finger
        // was moving at release; an unchanged y counts as up.
        if (y > lastTouchY) {
            moveDirection = DragDirection.DRAG_DOWN;
        } else {
            moveDirection = DragDirection.DRAG_UP;
        }

        // Frames follow the finger only while the pager owns the gesture; startPageTurn may have
        // refused the turn and cleared that flag.
        if (isAtEdge() && !animationRunning) {
            // drag the page
            View out = getNextView();
            View in = getCurrentView();

            float parallaxY;
            float translationY;
            boolean reachedEdge = true;
            float colorMenuAlpha = 0f;

            // The tags give the page indexes shown by the front and back frames.
            int inTag = (Integer) in.getTag();
            int outTag = (Integer) out.getTag();

            if (dragDirection == DragDirection.DRAG_DOWN) {
                // Down: the front frame moves by the finger step. At or below 0 it is clamped at
                // rest, alphas are restored, touch goes back to the children and no transition
                // styling is applied; e.g. translation 5 plus a step of -8 gives -3, which is
                // clamped to 0.
                float offset = y - lastTouchY;
                translationY = in.getTranslationY() + offset;
                boolean doTransitionUI = true;
                // check for dragging past bounds and constrain the drag
                if (translationY <= 0) {
                    translationY = 0;
                    in.setAlpha(1f);
                    out.setAlpha(1f);
                    setDisableLinkedTouch(false, "doMoveAction: drag down " + translationY);
                    setAnimationRunning(false, "6");
                    reachedEdge = false;
                    doTransitionUI = false;
                }
                // set up the parallax and fade
                parallaxY = computeParallaxY(translationY);
                colorMenuAlpha = computeFadeAlpha(translationY);

                notifyOffsetChanged(parallaxY, translationY);

                if (doTransitionUI) {
                    // Beyond the first page, the front thumbnail is hidden and the back one is set
                    // to half the fade alpha: 0.5 at rest, 0.3 at alpha 0.6, and 0 when the frame
                    // is fully down.
                    View frontThumbView = in.findViewById(R.id.mainThumbImage);
                    View backThumbView = out.findViewById(R.id.mainThumbImage);

                    // make the color menu gradually fade in from the back.
                    if (inTag > 0) {
                        if (frontThumbView != null) {
                            frontThumbView.setAlpha(0);
                        }
                        if (backThumbView != null) {
                            backThumbView.setAlpha(Math.max(0, (0.5f * colorMenuAlpha)));
                        }
                    }
                    VMImageViewWithPlayButton vmImageViewWithPlayButton = ((VMImageViewWithPlayButton) in
                            .findViewById(R.id.gui_endscene_playbutton));
                    if (vmImageViewWithPlayButton != null) {
                        if (vmImageViewWithPlayButton.getTag() == null) {
                            // An untagged play button grows as the frame moves down: alpha 0.75
                            // gives scale 1.25, reaching 2 at a full page.
                            float buttonScale = 1f + (1f - colorMenuAlpha);
                            vmImageViewWithPlayButton.setScaleX(buttonScale);
                            vmImageViewWithPlayButton.setScaleY(buttonScale);
                        }
                    }
                }
            } else {
                // dragDirection == DragDirection.DRAG_UP
                translationY = out.getTranslationY() - (lastTouchY - y);
                // Up: the back frame moves by the finger step from its start at pageHeight.
                // Dragging it to pageHeight or beyond clamps it there, hands touch back, and puts
                // the front frame at parallax 0 with its thumbnail shown.
                parallaxY = computeParallaxY(translationY);
                if (translationY >= pageHeight) {
                    translationY = pageHeight;
                    setDisableLinkedTouch(false, "doMoveAction: drag up");
                    setAnimationRunning(false, "7");
                    reachedEdge = false;

                    parallaxY = 0;
                    View frontThumbView = in.findViewById(R.id.mainThumbImage);
                    View backThumbView = out.findViewById(R.id.mainThumbImage);

                    if (frontThumbView != null) {
                        frontThumbView.setAlpha(1f);
                    }
                    if (backThumbView != null) {
                        backThumbView.setAlpha(0f);
                    }
                }

                colorMenuAlpha = computeFadeAlpha(translationY);
                notifyOffsetChanged(parallaxY, translationY);

                // While an upward drag is within bounds on a page after the first, the thumbnails
                // are set as below, and a play button with scaling enabled shrinks to the fade
                // alpha; e.g. translation 700 of 1000 gives scale 0.3.
                if (reachedEdge && inTag > 0) {
                    View frontThumbView = in.findViewById(R.id.mainThumbImage);
                    View backThumbView = out.findViewById(R.id.mainThumbImage);

                    if (frontThumbView != null) {
                        frontThumbView.setAlpha(0);
                    }
                    if (backThumbView != null) {
                        backThumbView.setAlpha(colorMenuAlpha);
                    }

                    VMImageViewWithPlayButton vmImageViewWithPlayButton = ((VMImageViewWithPlayButton) in
                            .findViewById(R.id.gui_endscene_playbutton));
                    if (vmImageViewWithPlayButton != null) {
                        if (vmImageViewWithPlayButton.getDoScaleEnabled()) {
                            vmImageViewWithPlayButton.setScaleX(colorMenuAlpha);
                            vmImageViewWithPlayButton.setScaleY(colorMenuAlpha);
                        }
                    }
                }
            }

            // the dragged frame takes translationY, the other one the parallax position
            if (dragDirection == DragDirection.DRAG_DOWN) {
                in.setTranslationY(translationY);
                out.setTranslationY(parallaxY);
            } else {
                in.setTranslationY(parallaxY);
                out.setTranslationY(translationY);
            }

            // change the alpha on the menu
            if (callbacks != null) {
                // Callbacks receive the fade alpha together with the front and back page indexes;
                // the last argument is true for an upward drag.
                int size = callbacks.size();
                for (int i = 0; i < size; i++) {
                    callbacks.get(i).onPageScrolled(colorMenuAlpha, inTag, outTag, dragDirection == DragDirection
                            .DRAG_UP);
                }
            }

            if (reachedEdge && (inTag) == 0) {
                //change the alpha only on the first page
                View frontThumbView = in.findViewById(R.id.mainThumbImage);
                View backThumbView = out.findViewById(R.id.mainThumbImage);

                if (frontThumbView != null) {
                    frontThumbView.setAlpha(0f);
                }
                if (backThumbView != null) {
                    backThumbView.setAlpha(0f);
                }
            }
        }

        // The reference point advances only after the frames have moved, so the next step is
        // measured from this event.
        lastTouchY = y;
        lastTouchX = x;
    }

    /**
     * Installs the adapter and shows page 0: its fragment is committed into the front frame, that
     * frame is placed a full page down and then slid up to rest with nextPage -1, so the animation
     * end changes no page. Throws unless setFragmentManager ran first. An empty adapter or a null
     * first item only resets the page index and the frame tag.
     */
    public void setAdapter(FragmentStatePagerAdapter adapter) {
        if (fragmentManager == null) {
            throw new IllegalArgumentException("setFragmentManager before adding ans adapter");
        }
        this.currentPage = 0;
        this.adapter = adapter;
        FrameLayout frame = getCurrentView();
        if (frame != null) {
            frame.setTag(currentPage);
        }

        if (adapter.getCount() > 0) {
            final Fragment currentFragment = adapter.getItem(currentPage);
            if(currentFragment == null) {
                return;
            }

            // Deferred when the fragment is still waiting on data, so that the page slides in only
            // once its content is ready.
            final Runnable setCurrentPage = new Runnable() {
                @Override
                public void run() {
                    nextPage = -1;
                    animatePageTurn(getCurrentView(), getNextView(), true, false);
                }
            };

            try {
                // Commits only while the fragment manager (API 17 and up) or, on older versions,
                // the activity is still alive. An IllegalStateException from the commit is logged,
                // and the rest of the setup is skipped.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)?!fragmentManager.isDestroyed():!activity.isFinishing()) {
                    fragmentManager.beginTransaction().replace(getCurrentViewId(), currentFragment, getCurrentTagName()).commitAllowingStateLoss();
                    LinkingFrameLayout currentView = getCurrentView();
                    // Starting a full page down lets the runnable's animateBack slide bring the
                    // frame up to 0.
                    currentView.setTranslationY(pageHeight);
                    notifyOffsetChanged(0, pageHeight);
                    boolean animateWhenReady = false;
                    if (currentFragment instanceof DataRequestCallback) {
                        DataRequestCallback dataRequestCallback = (DataRequestCallback) currentFragment;
                        if (dataRequestCallback.getOnDataRequestPending()) {
                            dataRequestCallback.setOnDataRequestReadyRunnable(setCurrentPage);
                            animateWhenReady = true;
                        }
                    }
                    if (!animateWhenReady) {
                        setCurrentPage.run();
                    }
                }
            } catch (IllegalStateException e) {
                CrashlyticsLogger.logError("ParallaxVerticalPager", "[setAdapter]", e);
            }
        }
    }

    /**
     * Sets only the index and the front frame's tag; the frame's fragment is not changed.
     */
    public void setCurrentPage(int page) {
        currentPage = page;
        this.getCurrentView().setTag(currentPage);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Appends to the callback list, creating it on first use; a callback added twice is notified
     * twice, in order of registration.
     */
    public void setParallaxFragmentPagerCallBack(ParallaxCallback adapter) {
        if (callbacks == null) {
            callbacks = new ArrayList<ParallaxCallback>();
        }
        callbacks.add(adapter);

    }

    /**
     * @param pullToClose
     *            If pullToClose is true the first page can be dragged down as
     *            well, otherwise not.
     */
    public void setPullToClose(boolean pullToClose) {
        this.pullToClose = pullToClose;
    }

    /**
     * Changes the layout of the frames to account for the usable space. The
     * height is used for setting up the animations.
     *
     * @param width
     *            the usable width available, in pixels
     * @param height
     *            the usable height available, in pixels
     */
    public void setUsableScreenWidthAndHeight(int width, int height) {
        // Rejects a height below 0 or a width below -1.
        if (height < 0) {
            throw new IllegalArgumentException("height must greater than 0");
        }
        if (width < -1) {
            throw new IllegalArgumentException("width must greater than 0");
        }

        // The action bar height is added, so a usable height of 1700 px with a 168 px bar gives
        // frames and a pageHeight of 1868 px.
        height += getResources().getDimensionPixelSize(R.dimen.actionbar_height);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameOne.getLayoutParams();
        if (params != null) {
            params.height = height;
            // -1 is MATCH_PARENT. Both frames and this view get the same height, and only layout
            // params that already exist are changed.
            params.width = -1;
        }

        params = (RelativeLayout.LayoutParams) frameTwo.getLayoutParams();
        if (params != null) {
            params.height = height;
            params.width = -1;
        }

        this.pageHeight = height;
        params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        if (params != null) {
            params.height = height;
            params.width = -1;
        }

        String funcName = "[setUsableScreenWidthAndHeight(";
        String s = funcName + width + "," + height + ")]";
    }

    /**
     * Animates the current frame down without a next page to show.
     */
    public void snapToCurrent() {
        // With nextPage -1 and newPageOnAnimationEnd true, the end of the slide reports progress 0
        // and onDragStarted, and currentPage stays as it is; the hidden back frame leaves the
        // space behind the sliding page empty.
        if (!animationRunning) {
            moveDirection = dragDirection = DragDirection.DRAG_DOWN;
            nextPage = -1;
            LinkingFrameLayout out = getNextView();
            out.setVisibility(View.INVISIBLE);
            animatePageTurn(getCurrentView(), out, false, true);
        }
    }

    /**
     * Prepares the next frame for a page turn in the current drag direction
     */
    public void startPageTurn() {
        // Claims the gesture first; each early return for a missing neighbour page or a failed
        // commit gives it back so the children keep scrolling.
        setDisableLinkedTouch(true, "startPageTurn");

        final LinkingFrameLayout out = getNextView();
        final LinkingFrameLayout in = getCurrentView();

        boolean adapterHasItems = adapter != null;
        boolean finished = false;
        if (dragDirection == DragDirection.DRAG_DOWN) {
            // A downward turn from the first page is allowed only with pullToClose.
            if (adapterHasItems && currentPage <= 0 && !pullToClose) {
                setDisableLinkedTouch(false, "startPageTurn dir DoWN");
                return;
            }
            if (adapterHasItems) {
                if (currentPage > 0 || pullToClose) {
                    if (currentPage > 0) {
                        // The previous page's fragment is committed into the back frame under its
                        // tag, unless the manager already holds that instance there. If the commit
                        // throws, a CLOSE detail is requested from ChangeEventsManager, with the
                        // activity's video URI when the activity provides one.
                        final String nextFragmentTag = getNextTagName();
                        if (currentPage < 1) {
                            String s = "[startPageTurn] ERROR: The currentPage is " + currentPage;
                        }
                        final Fragment fragmentToShow = adapter.getItem(currentPage - 1);
                        Fragment existingFragment = fragmentManager.findFragmentByTag(nextFragmentTag);
                        if ((existingFragment != fragmentToShow) && fragmentToShow != null) {
                            int nextViewId = getNextViewId();
                            try {
                                fragmentManager.beginTransaction().replace(nextViewId, fragmentToShow, nextFragmentTag).commitAllowingStateLoss();
                            }
                            catch(Exception e){
                                String videoUrl = null;
                                if(activity instanceof VideoUriProvider){
                                    videoUrl = ((VideoUriProvider)activity).getVideoUri();
                                }
                                ChangeEventsManager.getInstance().openDetailWithDefaults(ChangeEventsManager.DetailType.CLOSE,null, videoUrl, null, null);
                            }
                        }
                    } else {
                        // Pull-to-close on the first page: the back frame is hidden and emptied,
                        // and finished keeps it hidden below.
                        out.setVisibility(View.INVISIBLE);
                        out.requestLayout();
                        out.removeAllViews();
                        finished = true;
                    }
                    // On the first page nextPage becomes -1, which makes a completed turn report
                    // onDragStarted instead of a page change.
                    nextPage = currentPage - 1;
                    out.setTag(nextPage);
                }
            }

            // The back frame starts at the parallax position for a front frame at rest, and the
            // front frame is brought forward so it can be dragged down to uncover it.
            out.setTranslationY(computeParallaxY(0));
            notifyOffsetChanged(computeParallaxY(0), 0);
            Util.ViewHelper.bringToFrontCompat(in);
            if (scrollOnTurn) {
                // Posted, so the scroll runs on a later pass of the main thread's message loop,
                // after this call returns.
                out.post(new Runnable() {
                    @Override
                    public void run() {
                        out.scrollTo(0, 6000);
                    }
                });
            }
        } else {
            // DragDirection.UP
            if (adapterHasItems && currentPage + 1 >= adapter.getCount()) {
                // An upward turn from the last page is refused.
                setDisableLinkedTouch(false, "startPageTurn: dir UP");
                return;
            }
            if (adapterHasItems) {
                if (currentPage + 1 < adapter.getCount()) {
                    // The next page's fragment replaces the one in the back frame, and the old
                    // instance found under that tag is then removed in a separate transaction. A
                    // state exception is logged, gives touch back and leaves nextPage unchanged.
                    final Fragment fragmentToShow = adapter.getItem(currentPage + 1);

                    final Fragment existingFragment = fragmentManager.findFragmentByTag(getNextTagName());
                    try {
                        if (existingFragment != fragmentToShow) {
                            fragmentManager.beginTransaction()
                                    .replace(getNextViewId(), fragmentToShow, getNextTagName()).commitAllowingStateLoss();
                            if (existingFragment != null) {
                                fragmentManager.beginTransaction().remove(existingFragment).commitAllowingStateLoss();
                            }
                        }
                        nextPage = currentPage + 1;
                        out.setTag(nextPage);
                    } catch (IllegalStateException e) {
                        CrashlyticsLogger.logError("ParallaxVerticalPager", "[startPageTurn] Exception caught!", e);
                        setDisableLinkedTouch(false, "startPageTurn: exception");
                        return;
                    }
                }
            }

            // The back frame waits a full page below and is brought forward so it slides up over
            // the front frame.
            out.setTranslationY(pageHeight);// page is below the
            // visible part
            notifyOffsetChanged(0, pageHeight);
            Util.ViewHelper.bringToFrontCompat(out);
            if (scrollOnTurn) {
                out.post(new Runnable() {
                    @Override
                    public void run() {
                        out.scrollTo(0, 0);
                    }
                });
            }
        }
        // The back frame is made visible for the drag, unless pull-to-close emptied it.
        if (!out.isShown() && !finished) {
            out.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Turns to the next page without a drag: the back frame is prepared as for an upward turn,
     * then slid to 0, with the page change applied at the end. If the next fragment has a pending
     * data request, the slide waits until that request is ready. adapter must be set, because its
     * count is read first. Does nothing during an animation or on the last page.
     */
    public void showNextPage() {
        int count = adapter.getCount();
        if (!animationRunning) {
            if (currentPage + 1 < count) {
                moveDirection = dragDirection = DragDirection.DRAG_UP;
                startPageTurn();
                int pageNumber = nextPage;
                if (pageNumber > -1) {
                    final Fragment fragmentToShow = adapter.getItem(pageNumber);

                    final View out = getNextView();
                    final View in = getCurrentView();

                    boolean animateWhenReady = false;
                    if (fragmentToShow instanceof DataRequestCallback) {
                        DataRequestCallback dataRequestCallback = (DataRequestCallback) fragmentToShow;
                        if (dataRequestCallback.getOnDataRequestPending()) {
                            Runnable onDataRequestReady = new Runnable() {
                                @Override
                                public void run() {
                                    // out and in are captured now, so a deferred animation moves
                                    // the frames that were prepared here.
                                    animatePageTurn(out, in, true, true);
                                }
                            };
                            dataRequestCallback.setOnDataRequestReadyRunnable(onDataRequestReady);
                            animateWhenReady = true;
                        }
                    }
                    if (!animateWhenReady) {
                        animatePageTurn(out, in, true, true);
                    }
                }
            }
        }
    }

    /**
     * Turns back one page without a drag; with pullToClose on the first page it instead slides the
     * page down and reports onDragStarted. The front frame moves to pageHeight, and any page
     * change is applied when the animation ends.
     */
    public void showPreviousPage() {
        if (!animationRunning) {
            if (currentPage > 0 || pullToClose) {
                moveDirection = dragDirection = DragDirection.DRAG_DOWN;
                startPageTurn();
                animatePageTurn(getCurrentView(), getNextView(), false, true);
            }
        }
    }

    /**
     * Forwards the back frame's parallax offset and the dragged frame's translation to each
     * callback in order of registration; it does nothing before the first callback is registered.
     */
    protected void notifyOffsetChanged(float parallaxY, float translationY) {
        if (callbacks != null) {
            int size = callbacks.size();
            for (int i = 0; i < size; i++) {
                callbacks.get(i).onParallaxScroll(parallaxY, translationY);
            }
        }
    }

}

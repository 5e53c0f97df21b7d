/*
 * Pages vertically through an adapter's views using two scroll frames that take turns as the
 * current and the next page. Each frame reports touches and overscroll back through the linker
 * callback. A vertical drag, or an overscroll, loads the neighbouring position into the spare
 * frame and sets the transition flag. Later moves translate both frames, with the trailing frame
 * offset by the parallax factor. Release then animates to the nearer resting point and may swap
 * the frames' roles. Call setUsableScreenHeight and setAdapter before paging, because the offsets
 * and page bounds read the height and the adapter.
 */
package nl.mirofen.android.lib.view;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.core.view.MotionEventCompat;

import nl.mirofen.android.lib.R;

/**
 * Layout that contains two {@link LinkingScrollView}s that hold child views. Plus an animation and callback mechanism for easily moving between two
 * vertical 'pages'.
 */
public class ParallaxVerticalViewPager extends RelativeLayout implements LinkingScrollView.LinkerCallback {

    protected final Context context;

    /**
     * Two frames whose roles swap through firstIsCurrent; each frame's tag holds the adapter
     * position last loaded into it (0 and 1 at start).
     */
    protected LinkingScrollView firstFrame;
    protected LinkingScrollView secondFrame;

    /**
     * Adapter position of the current frame, copied from the other frame's tag when snapToNearest
     * commits a page change.
     */
    protected int currentPage = 0;

    protected BaseAdapter adapter;
    /**
     * Registered in setAdapter and unregistered when the adapter is replaced; both callbacks are
     * empty, so frame content only changes in setAdapter and loadAdjacentPage.
     */
    protected final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onInvalidated() {
        }

        @Override
        public void onChanged() {
        }
    };

    /**
     * Decided once per gesture on its first move and reset on up, cancel, down and other actions.
     */
    private enum CurrentDragState {
        NO_DRAG,
        HORIZONTAL_DRAG,
        VERTICAL_DRAG
    }

    /**
     * Raw screen coordinates from the previous event; raw values stay stable while the frames
     * themselves are being translated.
     */
    protected float lastTouchY;
    protected float lastTouchX;

    /**
     * True when heading toward the previous page (finger moving down, or overscroll at the top).
     */
    protected boolean pullingDown;
    /**
     * The trailing frame moves 1/1.9 of the leading frame's distance, which produces the parallax.
     */
    protected float parallaxFactor = 1.9f;
    /**
     * Pixel distance a frame travels between pages; it stays 0 until setUsableScreenHeight is
     * called.
     */
    protected int usableHeight = 0;
    protected CurrentDragState dragState = CurrentDragState.NO_DRAG;
    /**
     * Set when the snap animation starts and cleared when it ends; it blocks new drags and new
     * snaps while it is set.
     */
    protected boolean animating = false;
    /**
     * Set by loadAdjacentPage and cleared when no page can load, when a drag reaches a clamp, or
     * when an animation ends; isAtEdge reports it.
     */
    protected boolean transitioning = false;
    protected boolean firstIsCurrent = true;
    /**
     * When set, a freshly loaded previous page is scrolled toward its end and a next page is
     * scrolled to its top.
     */
    protected boolean resetScrollOnLoad = true;
    /**
     * Only consulted when pulling down past position 0; swiping up past the last position never
     * wraps.
     */
    protected boolean wrapAround = true;

    public ParallaxVerticalViewPager(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        this.context = ctx;

        initViews(ctx);
    }

    public ParallaxVerticalViewPager(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.context = ctx;

        initViews(ctx);
    }

    public ParallaxVerticalViewPager(Context ctx) {
        super(ctx);
        this.context = ctx;

        initViews(ctx);
    }

    /**
     * Inflates the two-frame layout into this view and registers this pager as the callback of
     * both frames.
     */
    private void initViews(Context ctx) {
        LayoutInflater mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.parallax_vertical_view_pager, this, true);

        firstFrame = (LinkingScrollView) findViewById(R.id.frame1);
        firstFrame.setLinkerCallBack(this);
        firstFrame.setTag(0);

        secondFrame = (LinkingScrollView) findViewById(R.id.frame2);
        secondFrame.setLinkerCallBack(this);
        secondFrame.setTag(1);

        setClickable(true);
    }

    /**
     * Here "at edge" means a page transition is under way; it gates overscroll loading, frame
     * translation and snapping.
     */
    @Override
    public boolean isAtEdge() {
        return transitioning;
    }

    @Override
    public boolean onLinkerOverScroll(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View originSrc) {
        // An overscroll starts a transition only when none is active; the return value tells the
        // caller whether one was started.
        if (!isAtEdge()) {
            checkHeight();
            // A non-positive scrollY means the frame overscrolled past its top, so the previous
            // page is wanted.
            pullingDown = (scrollY <= 0);
            loadAdjacentPage();

            return true;
        }

        return false;
    }

    @Override
    public void onLinkerTouch(MotionEvent ev, View originSrc) {

    }

    /**
     * Returns true for as long as a transition is active, so the frames' own scrolling gives way
     * to the page drag.
     */
    @Override
    public boolean onLinkerIntercept(MotionEvent ev, View originSrc) {
        switch (ev.getActionMasked()) {

            case MotionEvent.ACTION_MOVE: // a touch move is occurring
                float curY = ev.getRawY();
                float curX = ev.getRawX();

                // Only the first move of an idle gesture picks the axis, and only while the frame
                // isn't scrolling and nothing is animating.
                if (dragState == CurrentDragState.NO_DRAG && !getCurrentView().scrolling && !animating) { // if we're not already dragging
                    float deltaX = Math.abs(lastTouchX - curX);
                    float deltaY = Math.abs(lastTouchY - curY);
                    // Ties count as vertical. For example, from (100,500) to (110,540) deltaX is
                    // 10 and deltaY is 40, so this is a vertical drag and pullingDown is true
                    // because 500 <= 540.
                    if (deltaX > deltaY) {
                        dragState = CurrentDragState.HORIZONTAL_DRAG;
                    } else {
                        pullingDown = (lastTouchY <= curY);
                        loadAdjacentPage();
                        dragState = CurrentDragState.VERTICAL_DRAG;
                    }
                }

                // Each move shifts the leading frame by the finger delta, and the trailing frame
                // follows through parallaxOffset.
                if (isAtEdge() && !animating) { // if we can translate one of the 'frames'
                    float deltaY = 0;
                    float toMoveChand = 0;

                    View toMove = getNextView();
                    View toAlter = getCurrentView();

                    // The current frame slides down from 0 over the previous page. With a height
                    // of 1000 and current at 380, the previous page sits at (-1000+380)/1.9 =
                    // -326.3.
                    if (pullingDown) { // pulling down towards the previous page: move the current view
                        int newY = (int) (toAlter.getTranslationY() + (curY - lastTouchY));
                        // Dragging back above 0 ends the transition, so later moves no longer
                        // translate anything.
                        if (newY <= 0) {
                            newY = 0;
                            transitioning = false;
                            animating = false;
                        }
                        deltaY = newY;
                        toMoveChand = parallaxOffset(deltaY);

                        toAlter.setTranslationY(deltaY);
                        toMove.setTranslationY(toMoveChand);

                    } else { // swiping up towards the next page: move the next view
                        deltaY = toMove.getTranslationY() - (lastTouchY - curY);
                        toMoveChand = parallaxOffset(deltaY);

                        // Dragging the next frame back to its start puts the current frame back at
                        // 0 and ends the transition.
                        if (deltaY >= usableHeight) { // clamp at the usable height
                            toMoveChand = 0;
                            deltaY = usableHeight;
                            transitioning = false;
                            animating = false;
                        }

                        toMove.setTranslationY(deltaY);
                        toAlter.setTranslationY(toMoveChand);
                    }
                }

                // Updated on every move so that each event applies only its own increment.
                lastTouchY = curY;
                lastTouchX = curX;

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                // Releasing mid-transition snaps to a resting point; a transition that already
                // ended by clamping needs no snap.
                if (isAtEdge() && !animating) { // if one of the viewpager frames is currently at the edge
                    snapToNearest();
                }
                dragState = CurrentDragState.NO_DRAG;
                break;

            case MotionEvent.ACTION_DOWN: // touch-down event
                lastTouchY = ev.getRawY();
                lastTouchX = ev.getRawX();
                dragState = CurrentDragState.NO_DRAG;
                break;

            // Other actions, such as extra pointers, re-anchor the touch point and let the next
            // move pick the axis again.
            default:
                lastTouchY = ev.getRawY();
                lastTouchX = ev.getRawX();
                dragState = CurrentDragState.NO_DRAG;
                break;
        }

        return isAtEdge();
    }

    /**
     * The leading frame is the current one when pulling down and the next one when swiping up; its
     * position decides whether the page changes.
     */
    public void snapToNearest() {
        View top = getNextView();
        View bottom = getCurrentView();

        float focalPt = pullingDown ? bottom.getTranslationY() : top.getTranslationY();
        // Integer half of the height: with a height of 1000 the threshold is 500. A pull-down with
        // current at 620 exceeds it and switches to the previous page.
        if (focalPt <= usableHeight / 2) { // animate to 0
            if (pullingDown) {
                animateViews(bottom, top, true);
            } else {
                animateViews(top, bottom, true);
                // The next frame will cover the screen, so it becomes current. The page index and
                // role flip happen as the animation starts, not at its end.
                currentPage = (Integer) top.getTag();
                firstIsCurrent = !firstIsCurrent;
            }

        } else { // animate to usableHeight
            if (pullingDown) {
                animateViews(bottom, top, false);
                currentPage = (Integer) top.getTag();
                firstIsCurrent = !firstIsCurrent;
            } else {
                animateViews(top, bottom, false);
            }
        }
    }

    /**
     * Helper function that allows the two views to animate to a specified y-value.
     */
    private void animateViews(final View first, final View second, final boolean reset) {
        // Animates first from its present translation to 0 (reset) or to usableHeight over 200 ms,
        // while second trails through parallaxOffset.
        ValueAnimator animator = null;

        // animate the first view back to 0
        if (reset) {
            animator = ValueAnimator.ofFloat(first.getTranslationY(), 0);
        } else { // animate the first view to the usable height
            animator = ValueAnimator.ofFloat(first.getTranslationY(), usableHeight);
        }

        animator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float val = (Float) animation.getAnimatedValue();
                first.setTranslationY(val);
                second.setTranslationY(parallaxOffset(val));
            }
        });

        animator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Final positions are written exactly: reset leaves second at
                // -usableHeight/parallaxFactor, otherwise second rests at 0.
                if (reset) {
                    first.setTranslationY(0);
                    second.setTranslationY(parallaxOffset(0));
                } else {
                    first.setTranslationY(usableHeight);
                    second.setTranslationY(0);
                }

                transitioning = false;
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }
        });

        animator.setDuration(200);
        animator.start();
    }

    /**
     * Only a negative height fails; 0 passes.
     */
    protected void checkHeight() {
        if (usableHeight < 0) {
            throw new IllegalArgumentException("height must greater than 0");
        }
    }

    public LinkingScrollView getCurrentView() {
        return firstIsCurrent ? firstFrame : secondFrame;
    }

    public LinkingScrollView getNextView() {
        return firstIsCurrent ? secondFrame : firstFrame;
    }

    /**
     * Maps the leading frame's position to the trailing one's: 0 gives -H/f and H gives 0. With
     * H=1000 and f=1.9, 0 gives -526.3.
     */
    protected float parallaxOffset(float deltaY) {
        return (-usableHeight / parallaxFactor) + (deltaY / parallaxFactor);
    }

    /**
     * Loads the next 'Page' into its appropriate frame and ensures proper visibility.
     */
    public void loadAdjacentPage() {
        // Set first, so each early return below clears it again when there is no page to load.
        transitioning = true;

        LinkingScrollView toLoad = getNextView();
        LinkingScrollView unbounded = getCurrentView();

        boolean invis = false;

        boolean adapterPresent = adapter != null;
        if (pullingDown) { // if we're pulling-down, load the previous view
            // Position 0 without wrapping has no previous page. Wrapping from 0 targets
            // getCount()-1, which is -1 for an empty adapter and hides the frame.
            if (adapterPresent && ((currentPage <= 0) && !wrapAround)) { // if we can't load any more
                transitioning = false;
                return;

            } else if (adapterPresent && (currentPage > 0 || wrapAround)) {
                // Wrapping past the first page loads the last page. An empty adapter only hides
                // the frame.
                int target = (currentPage > 0) ? currentPage - 1 : adapter.getCount() - 1;
                if (target < 0) {
                    toLoad.setVisibility(View.INVISIBLE);
                    invis = true;

                } else {
                    View previous = null;
                    if (toLoad.getChildCount() > 0) {
                        previous = toLoad.getChildAt(0);
                    }

                    // The frame's existing child is offered for reuse, and it is replaced only
                    // when the adapter returns a different view.
                    View ret = adapter.getView(target, previous, toLoad);

                    if (ret != previous) {
                        toLoad.removeAllViews();
                        toLoad.addView(ret);
                    }

                    toLoad.setTag(target);
                    invis = false;
                }

            } else {
                invis = false;
            }

            // The current frame is raised so it slides down over the previous page, which waits
            // above at the parallax start offset.
            unbounded.bringToFront();
            unbounded.requestLayout();
            toLoad.setTranslationY(-usableHeight / parallaxFactor);
            if (resetScrollOnLoad) {
                // Posted so the scroll runs after the pending layout. ScrollView clamps the 6000
                // px request to its content, so the page opens at or toward its end.
                toLoad.post(new Runnable() {
                    @Override
                    public void run() {
                        toLoad.scrollTo(0, 6000);
                    }
                });
            }

        } else { // if we're swiping up to go to the next page
            // There is no wrap forward. With 5 items and currentPage 4, the sum 4+1 >= 5 aborts.
            if (adapterPresent && ((currentPage + 1 >= adapter.getCount()))) { // if we can't load any more
                transitioning = false;
                return;
            }

            if (adapterPresent && ((currentPage + 1) < adapter.getCount())) {
                View previous = null;
                if (toLoad.getChildCount() > 0) {
                    previous = toLoad.getChildAt(0);
                }

                View ret = adapter.getView(currentPage + 1, previous, toLoad);

                if (ret != previous) {
                    toLoad.removeAllViews();
                    toLoad.addView(ret);
                }

                toLoad.setTag(currentPage + 1);
            }

            // The next page starts one usable height below and is raised to slide up over the
            // current frame.
            toLoad.setTranslationY(usableHeight);
            toLoad.bringToFront();
            toLoad.requestLayout();

            if (resetScrollOnLoad) {
                toLoad.post(new Runnable() {

                    @Override
                    public void run() {
                        toLoad.scrollTo(0, 0);
                    }
                });
            }
        }

        // isShown also reflects ancestors' visibility; a frame hidden on purpose for an empty
        // adapter stays hidden.
        if (!(toLoad.isShown() || invis)) {
            toLoad.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the adapter that will be used to populate the display. Note - This replaces all data in the view with a new instance, and does not update any
     * currently held instances of the adapter.
     *
     * @param adapter the adapter the we're pulling the data from
     */
    public void setAdapter(BaseAdapter adapter) {
        // Restarts at position 0 in whichever frame is current, and empties the other frame until
        // the next load.
        currentPage = 0;
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;

        ScrollView currentView = getCurrentView();
        currentView.removeAllViews();
        getNextView().removeAllViews();
        currentView.setTag(currentPage);
        // The adapter must be non-null here, since getView is called on it directly.
        currentView.addView(this.adapter.getView(currentPage, null, currentView));

        this.adapter.registerDataSetObserver(dataObserver);
    }

    /**
     * Sets the height for usable screen space
     *
     * @param height the height in pixels that this view will occupy
     */
    public void setUsableScreenHeight(int height) {
        // Zero is accepted despite the message; only negative heights throw.
        if (height < 0) {

            throw new IllegalArgumentException(
                    "height must greater than 0");
        }
        this.usableHeight = height;
    }
}

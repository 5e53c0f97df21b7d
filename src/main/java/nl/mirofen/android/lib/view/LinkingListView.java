/*
 * Lets a ListView share touches and edge overscroll with a LinkerCallback and report its scroll
 * position to a ScrollCallback. At the top with linking on, touches go to the linker first.
 * Overscroll goes to the linker only at an edge or when clamped, and only while no fling is
 * running. onScrollChanged rebuilds a pixel offset from the first row's position and cached row
 * heights. A fling sets `scrolling` and starts a 100 ms poll that clears it.
 */
package nl.mirofen.android.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class LinkingListView extends ListView implements AbsListView.OnScrollListener {
    protected LinkingScrollView.LinkerCallback linkerCallBack;
    protected LinkingScrollView.ScrollCallback scrollCallBack;

    protected boolean linkingDisabled = false;
    private int previousScrollY = 0;

    /**
     * Offset from the previous poll. It is not reset when a poll starts, so the first poll
     * compares with the value left by the last run, or 0.
     */
    private int lastScrollY;
    /**
     * Polls every 100 ms. `scrolling` is cleared only when the list's scroll offset is unchanged
     * between two polls, so it stays true while movement continues. Rows scroll without changing
     * getScrollY(), so the offset comes from computeVerticalScrollOffset().
     */
    private final Runnable scrollCheckRunnable = new Runnable() {

        @Override
        public void run() {
            int scrollY = computeVerticalScrollOffset();
            int difference = lastScrollY - scrollY;
            if (difference == 0) scrolling = false;
            else {
                lastScrollY = scrollY;
                LinkingListView.this.postDelayed(scrollCheckRunnable, 100);
            }
        }
    };

    /**
     * True from a fling until the poll sees no movement; while true, overscroll is kept from the
     * linker.
     */
    protected boolean scrolling = false;
    protected boolean scrollable = false;

    public LinkingListView(Context context) {
        super(context);

        setUpScrollView();
    }

    public LinkingListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setUpScrollView();
    }

    public LinkingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setUpScrollView();
    }

    public boolean isScrollable() {
        scrollable = false;

        int firstPosition = this.getFirstVisiblePosition();
        int lastPosition = this.getLastVisiblePosition();
        int numberShowing = lastPosition - firstPosition + 1;

        // numberShowing counts first and last, so positions 3 to 7 give 5, and a count of 5 counts
        // as scrollable only when a row is cut off at the top or bottom. With linking disabled the
        // list always counts as scrollable.
        if (this.getCount() > numberShowing || canScrollList(1) || canScrollList(-1) || linkingDisabled) scrollable = true;

        return scrollable;
    }

    public void startScrollCheck() {
        scrolling = true;
        postDelayed(scrollCheckRunnable, 100);
    }

    /**
     * True with no rows yet, or when position 0 is shown with its top flush against the list's
     * top; onTouchEvent uses it to decide whether to offer touches to the linker.
     */
    public boolean isAtTop() {
        return (getChildCount() == 0) || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0) || (getLastVisiblePosition() == getCount());
    }

    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (scrollCallBack != null)
            scrollCallBack.ScrollerOnOverScroll(scrollX, scrollY, clampedX, clampedY, this);

        // The linker is asked only if it exists, reports an edge or the list is clamped
        // vertically, no fling is polled and linking is on; only a true answer skips super. When
        // an earlier test fails, short-circuiting means onLinkerOverScroll is not called at all.
        if (!(linkerCallBack != null && (linkerCallBack.isAtEdge() || clampedY) && !scrolling && !linkingDisabled) || !linkerCallBack.onLinkerOverScroll(scrollX, scrollY, clampedX, clampedY, this))
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }

    /**
     * Cached once and never re-measured, so offsets assume the position-0 row and all later rows
     * keep these heights.
     */
    private int headerHeight = 0;
    private int itemHeight = 0;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollCallBack != null) {
            View topView = getChildAt(0);

            if (topView != null) {
                // Get scroll Y position
                int scrollOffset = 0 - topView.getTop();
                int currentFirstVisibleItem = getFirstVisiblePosition();
                int visibleItemCount = getLastVisiblePosition() - currentFirstVisibleItem + 1;
                // With a 200 px header, 80 px rows, position 3 first and its top at -30, the
                // offset is 30 + 200 + 2 * 80 = 390.
                if (getHeaderViewsCount() > 0) {
                    // Add header heights
                    if (headerHeight == 0 && currentFirstVisibleItem == 0) {
                        headerHeight = topView.getHeight();
                        if (visibleItemCount > 1) {
                            itemHeight = getChildAt(1).getHeight();
                        }
                    } else if (itemHeight == 0 && currentFirstVisibleItem > 0) {
                        itemHeight = topView.getHeight();
                    }
                    if (currentFirstVisibleItem == 1) {
                        scrollOffset += headerHeight;
                    } else if (currentFirstVisibleItem > 1) {
                        scrollOffset += headerHeight + ((currentFirstVisibleItem - 1) * itemHeight);
                    }
                } else if (currentFirstVisibleItem > 0) {
                    // Add item heights
                    if (itemHeight == 0) {
                        itemHeight = topView.getHeight();
                    }
                    // headerHeight only gets a value while headers exist, so unless headers were
                    // present earlier it adds 0 here. Position 4 first, 80 px rows and top at -10
                    // give 10 + 4 * 80 = 330.
                    scrollOffset += headerHeight + (currentFirstVisibleItem * itemHeight);
                }

                // The old vertical value passed is the offset computed on the previous call, not
                // oldt, so the old and new values share units.
                scrollCallBack.ScrollerOnScroll(l, scrollOffset, oldl,
                        previousScrollY, this, false);

                previousScrollY = scrollOffset;
            }
        }

    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING && !linkingDisabled)
            startScrollCheck();
    }

    public boolean onTouchEvent(MotionEvent ev) {

        // At the top with linking on, the linker may consume the event; if it declines,
        // onLinkerTouch is skipped and the list handles the event. Elsewhere the linker only
        // observes through onLinkerTouch.
        if (linkerCallBack != null && isAtTop() && !linkingDisabled) {
            if (linkerCallBack.onLinkerIntercept(ev, this)) return true;
        } else if (linkerCallBack != null) {
            linkerCallBack.onLinkerTouch(ev, this);
        }

        return super.onTouchEvent(ev);
    }

    public void setDisableLinking(boolean linkingState) {
        linkingDisabled = linkingState;
    }

    public void setUpScrollView() { }

    public void setLinkerCallBack(LinkingScrollView.LinkerCallback linkerCallBack) {
        this.linkerCallBack = linkerCallBack;
    }

    public void setScrollCallBack(LinkingScrollView.ScrollCallback scrollCallBack) {
        this.scrollCallBack = scrollCallBack;
    }
}

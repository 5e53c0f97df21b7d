/*
 * A vertical ScrollView that lets a LinkerCallback claim touches and hear edge overscroll, and
 * reports scroll and overscroll to a ScrollCallback; it also declares both callback interfaces the
 * other linking views use. A fling sets `scrolling` and posts a 100 ms poll of getScrollY() that
 * clears it once two readings agree. While `scrolling` is set, overscroll is not passed to the
 * linker. Scroll bars are hidden in every constructor, since the shorter ones chain to the
 * three-argument one.
 */
package nl.mirofen.android.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class LinkingScrollView extends ScrollView {
    protected LinkerCallback linkerCallBack;
    protected ScrollCallback scrollCallBack;

    protected boolean linkingDisabled = false;

    private int lastScrollY;
    /**
     * Reposts itself every 100 ms while getScrollY() keeps changing, and clears `scrolling` at the
     * first unchanged reading.
     */
    private final Runnable scrollCheckRunnable = new Runnable() {

        @Override
        public void run() {
            int scrollY = getScrollY();
            int difference = lastScrollY - scrollY;
            if (difference == 0) scrolling = false;
            else {
                lastScrollY = getScrollY();
                LinkingScrollView.this.postDelayed(scrollCheckRunnable, 100);
            }
        }
    };

    protected boolean scrolling = false;
    protected boolean scrollable = false;

    public interface LinkerCallback {
        boolean onLinkerIntercept(MotionEvent ev, View pager);

        boolean isAtEdge();

        void onLinkerTouch(MotionEvent ev, View pager);

        boolean onLinkerOverScroll(int scrollX, int scrollY,
                                   boolean clampedX, boolean clampedY, View pager);
    }

    public interface ScrollCallback {
        boolean ScrollerOnOverScroll(int scrollX, int scrollY,
                                     boolean clampedX, boolean clampedY, View scroller);

        boolean ScrollerOnScroll(int l, int t, int oldl, int oldt, View scroller, boolean settled);

        int getScrollFlags();
    }

    public LinkingScrollView(Context context) {
        this(context, null);
    }

    public LinkingScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
    }

    public boolean isScrollable() {
        scrollable = false;

        View contentView = this.getChildAt(0);
        if (contentView != null) {
            int contentHeight = contentView.getHeight();
            // Scrollable only when the first child is taller than the view: 1200 px of content in
            // an 800 px view is scrollable. An equal or shorter child, or no child, is not.
            if (this.getHeight() < contentHeight) scrollable = true;
        }

        return scrollable;
    }

    public void fling(int velocityY) {
        super.fling(velocityY);
        scrolling = true;
        postDelayed(scrollCheckRunnable, 100);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The linker is asked on every intercepted event, even with linking disabled, and a true
        // answer takes the gesture from the children.
        if (linkerCallBack != null && linkerCallBack.onLinkerIntercept(ev, this)) return true;

        return super.onInterceptTouchEvent(ev);
    }

    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (scrollCallBack != null)
            scrollCallBack.ScrollerOnOverScroll(scrollX, scrollY, clampedX, clampedY, this);

        // The linker is told only at an edge or when clamped, and only while no fling is polled.
        // Its answer is ignored, and the default overscroll always follows.
        if (linkerCallBack != null && (linkerCallBack.isAtEdge() || clampedY) && !scrolling)
            linkerCallBack.onLinkerOverScroll(scrollX, scrollY, clampedX, clampedY, this);

        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollCallBack != null)
            scrollCallBack.ScrollerOnScroll(l, t, oldl, oldt, this, false);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (linkerCallBack == null || linkingDisabled || !linkerCallBack.onLinkerIntercept(ev, this))
            return super.onTouchEvent(ev) || linkingDisabled;

        return true;
    }

    public void setDisableLinking(boolean linkingState) {
        linkingDisabled = linkingState;
    }

    public void setLinkerCallBack(LinkerCallback linkerCallBack) {
        this.linkerCallBack = linkerCallBack;
    }

    public void setScrollCallBack(ScrollCallback scrollCallBack) {
        this.scrollCallBack = scrollCallBack;
    }
}

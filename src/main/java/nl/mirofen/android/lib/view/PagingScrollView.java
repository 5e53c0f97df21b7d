/*
 * Turns a HorizontalScrollView into a pager of pageWidth-wide pages centred on a screen width
 * given through setUpScreenWidth, with startOffset pixels before the first page. On release the
 * touch listener snaps to the page under the scroll position. A fling jumps by a distance scaled
 * from its velocity. Both go through scrollToPage, which sets currentPage and notifies the
 * PagingDelegate. A linked second PagingScrollView mirrors this one's scrolling at the ratio of
 * their page widths, and the `synchronizing` flags stop the echo back.
 */
package nl.mirofen.android.lib.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

import androidx.core.view.MotionEventCompat;

public class PagingScrollView extends HorizontalScrollView {
    public Point screenSize;
    protected ViewConfiguration viewConfiguration;
    protected GestureDetector gestureDetector;

    public int startOffset = 1000;
    public int endOffset = 1000;

    public int pageWidth;
    public int pageCount = 0;

    protected boolean pagingEnabled = true;

    protected int currentPage = 0;

    protected boolean pageChanging = false;

    protected Context context = null;

    private Runnable snapRunnable;
    /**
     * Set on entering onFling and cleared only by the next touch down; while set, snapRunnable
     * does not snap.
     */
    private boolean flinging;
    /**
     * When true, this view is following its partner and its own scroll changes are not mirrored
     * back.
     */
    private boolean synchronizing = false;

    public interface PagingDelegate {

        public void onPageSelected(int currentPage);

        void onSnapFinished();

        public void onPagingTouch(View view, MotionEvent event);
    }

    private PagingDelegate delegate = null;
    private PagingScrollView synchronizedView;
    private int leftPadding = 0;

    public PagingScrollView(Context context) {
        this(context, null, 0);
    }

    public PagingScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagingScrollView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void notifyPageSelected() {
        if (delegate != null) delegate.onPageSelected(currentPage);
    }

    protected void cancelSnap() {
        removeCallbacks(snapRunnable);
    }

    public void endSynchronizing() {
        synchronizing = false;
        if (synchronizedView != null) synchronizedView.synchronizing = false;
    }

    public int getPageForX(int xCoord) {
        if (screenSize == null) return 0;

        // Needs setUpScreenWidth and a nonzero pageWidth. Adding half a screen rounds to the
        // nearest page: with startOffset 1000, screen 1080 and pageWidth 900, x = 1900 gives (1900
        // - 1000 + 540) / 900 = 1, then the result is clamped to 0..pageCount-1.
        int page = (xCoord - startOffset + screenSize.x / 2) / pageWidth;

        if (page > (pageCount - 1)) page = (pageCount - 1);

        return page >= 0 ? page : 0;
    }

    public int getClosestPage() {
        if (screenSize == null) return 0;

        int page = (this.getScrollX() - startOffset + screenSize.x / 2) / pageWidth;

        if (page > (pageCount - 1)) page = (pageCount - 1);

        return page;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getFirstPageX() {
        return startOffset - leftPadding - (int) (screenSize.x / 2f - pageWidth / 2f);
    }

    public void scrollToPage(int pageNumber, boolean animate) {
        if (pageCount > 0 && screenSize != null) {
            int startPos = (int) (screenSize.x / 2f - pageWidth / 2f);

            int endPage = (pageCount - 1);

            if (pageNumber <= endPage) {
                currentPage = pageNumber;
                // The partner's page index is set without scrolling it; its position follows
                // through this view's onScrollChanged.
                if (synchronizedView != null) synchronizedView.currentPage = pageNumber;

                // startPos centres the page on screen. With startOffset 1000, leftPadding 0,
                // screen 1080 and pageWidth 900, startPos is 90 and page 2 scrolls to 1000 + 1800
                // - 90 = 2710.
                int scrollTo = (startOffset - leftPadding) + currentPage * pageWidth - startPos;

                if (animate) smoothScrollTo(scrollTo, 0);
                else scrollTo(scrollTo, 0);

                notifyPageSelected();
            }
        }
    }

    public void init(Context context) {
        this.context = context;

        snapRunnable = new Runnable() {
            public void run() {
                if (!flinging) snapToClosestPage();
            }
        };

        gestureDetector = new GestureDetector(new FlingListener());
        viewConfiguration = ViewConfiguration.get(this.context);
        setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int action = MotionEventCompat.getActionMasked(event);
                // The delegate sees every event first, whether or not paging is enabled.
                if (delegate != null) delegate.onPagingTouch(v, event);
                if (pagingEnabled) {
                    if (gestureDetector.onTouchEvent(event)) return true;
                    else if (action == MotionEvent.ACTION_DOWN) {
                        flinging = false;
                        cancelSnap();
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        int x = getScrollX();
                        int page = getPageForX(x);
                        scrollToPage(page, true);

                        // Consuming the release keeps HorizontalScrollView's onTouchEvent from
                        // starting its own fling, so the snap animation is the only motion.
                        return true;
                    }
                }

                return false;
            }
        });
    }

    public void finishSnap() {
        pageChanging = false;
        if (delegate != null) delegate.onSnapFinished();

        if (pagingEnabled) snapToClosestPage();
        endSynchronizing();
    }

    public void snapToClosestPage() {
        if (screenSize == null) return;

        int page = (getScrollX() - startOffset + screenSize.x / 2) / pageWidth;

        if (page > (pageCount - 1)) page = (pageCount - 1);
        else if (page < 0) page = 0;

        if (page != currentPage) currentPage = page;

        scrollToPage(getCurrentPage(), true);
    }

    public void beginSynchronizing() {
        // On a touch down this view becomes the leader: its own flag is cleared and the partner's
        // is set, so the partner does not mirror back.
        synchronizing = false;
        if (synchronizedView != null) synchronizedView.synchronizing = true;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);

        if (isEnabled()) {
            if (action == MotionEvent.ACTION_DOWN) beginSynchronizing();

            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Mirror the scroll position onto the synchronized view, scaled by the page widths
        if (!synchronizing && synchronizedView != null) {
            // Setting the partner's flag before scrolling it stops its onScrollChanged from
            // mirroring back. With page widths of 900 here and 300 there, being 900 px past page 0
            // here puts the partner 300 px past its page 0.
            synchronizedView.synchronizing = true;
            float f = (float) synchronizedView.pageWidth / (float) pageWidth;
            int synchronizedFromX = synchronizedView.getFirstPageX() + (int) ((l - getFirstPageX()) * f);
            synchronizedView.scrollTo(synchronizedFromX, t);
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A disabled view declines the touch down, so the rest of that gesture is not
            // delivered to it.
            if (isEnabled()) return super.onTouchEvent(ev);

            return isEnabled();
        }

        return super.onTouchEvent(ev);
    }

    public void setPagingEnabled(boolean paginEnabled) {
        pagingEnabled = paginEnabled;
    }

    public void setPagingScrollViewDelegate(PagingDelegate pagingDelegate) {
        delegate = pagingDelegate;
    }

    public void setSynchronizedView(PagingScrollView synchronizedView) {
        this.synchronizedView = synchronizedView;
    }

    public void setUpScreenWidth(int width, int height) {
        screenSize = new Point();
        screenSize.x = width;
        screenSize.y = height;
    }

    class FlingListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float maxVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
                flinging = true;

                int x = getScrollX();
                // At maximum velocity this projects the release position by four page widths,
                // opposite in sign to the finger's velocity. With maxVelocity 8000, velocityX
                // -4000 and pageWidth 900, the projection is +1800 px, two pages ahead.
                float velocityStuff = ((velocityX / maxVelocity) * (pageWidth * 4)) * -1;
                int page = getPageForX((int) (x + velocityStuff));

                // Both branches mean more than 5 px of horizontal travel and more than 150 px/s of
                // horizontal speed, in either direction. A smaller fling returns false, and the
                // release snap runs instead.
                if ((e1.getX() - e2.getX() > 5 && Math.abs(velocityX) > 150) || (e2.getX() - e1.getX() > 5 && Math.abs(velocityX) > 150)) {
                    scrollToPage(page, true);

                    if (synchronizedView != null) synchronizedView.scrollToPage(page, true);

                    return true;
                }
            } catch (Exception e) {
                String errorReason;
                errorReason = "There was an error processing the Fling event:" + e.getMessage();
                Log.w("PagingScrollView", errorReason, e);
            }

            return false;
        }
    }
}

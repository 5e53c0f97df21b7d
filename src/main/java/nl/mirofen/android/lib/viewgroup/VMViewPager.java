/*
 * Pager built on VMViewPagerBase that adds a swipe switch and an optional timed auto-advance. The
 * auto-advance works by a runnable that posts itself again after each run while the delay is
 * positive. setAutoFlipDelay starts or replaces that cycle and sets the offscreen page limit to
 * match.
 */
package nl.mirofen.android.lib.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VMViewPager extends VMViewPagerBase {
    protected final Context context;
    protected boolean swipeEnabled = true;
    private long autoFlipDelay = 0;
    /**
     * Moves forward one page and wraps to 0 past the end. With 3 pages, item 2 becomes 3, which is
     * at least 3, so it becomes 0. With 1 or 0 pages the target equals the current item, so
     * setCurrentItem is skipped.
     */
    private Runnable autoFlipRunnable = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null) {
                int count = getAdapter().getCount();
                int current = getCurrentItem();
                current++;
                if (current >= count){
                    current = 0;
                }
                if (current != getCurrentItem()){
                    setCurrentItem(current);
                }
            }
            // Nothing is posted again once the delay is 0 or negative. An already posted run still
            // flips once before the cycle ends.
            if (autoFlipDelay > 0) {
                postDelayed(autoFlipRunnable, autoFlipDelay);
            }
        }
    };

    public VMViewPager(Context context) {
        this(context, null, 0);
    }

    public VMViewPager(Context context, AttributeSet paramAttributeSet) {
        this(context, paramAttributeSet, 0);
    }

    public VMViewPager(Context context, AttributeSet paramAttributeSet, int paramInt) {
        super(context, paramAttributeSet, paramInt);
        this.context = context;
        setupPager(context);
    }

    private void setupPager(Context context) {
        // Keeps the offscreen limit at 0 until auto-flipping raises it.
        setOffscreenPageLimit(0);

    }

    @Override
    public boolean canScroll(View view, boolean checkV, int dx, int x, int y) {
        // While swiping is disabled, this returns false without asking the superclass.
        return swipeEnabled && super.canScroll(view, checkV, dx, x, y);
    }

    /**
     * 0 stops auto-flipping. Any other value replaces a running cycle with a new posted one.
     */
    public void setAutoFlipDelay(int seconds){
        if (seconds == 0){
            autoFlipDelay = 0;
            setOffscreenPageLimit(0);
        } else {
            // Auto-flipping raises the offscreen page limit to 2.
            setOffscreenPageLimit(2);
            // The cast to long comes before the multiply, so large second counts do not overflow
            // int. For example, 5 gives 5000 ms.
            autoFlipDelay = (long)seconds * 1000;
            // Removing the pending runnable first keeps a single cycle running. A negative value
            // also lands here, and that cycle runs once and then stops.
            removeCallbacks(autoFlipRunnable);
            postDelayed(autoFlipRunnable, autoFlipDelay);
        }
    }

    public void setSwipeEnabled(boolean enabled){
        swipeEnabled = enabled;
    }
}

/*
 * A RelativeLayout with no behaviour beyond its chained constructors. It declares two callback
 * interfaces: one carries drag start, page-scroll progress, page changes and parallax offsets, and
 * the other reports whether a data request is pending.
 */
package nl.mirofen.android.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ParallaxVerticalFragmentPagerBase extends RelativeLayout {

    public interface ParallaxCallback {
        public void onDragStarted();

        public void onPageScrolled(float activeFactor, int currentIndex, int swapIndex, boolean hasSwapped);

        public void onPageChanged(int index);

        public void onParallaxScroll(float x, float y);
    }

    public interface DataRequestCallback {
        boolean getOnDataRequestPending();

        /**
         * Takes a Runnable for the implementer to hold for when a pending data request is ready.
         */
        void setOnDataRequestReadyRunnable(Runnable dataRequestRunnable);
    }

    public ParallaxVerticalFragmentPagerBase(Context context) {
        this(context, null, 0);
    }

    public ParallaxVerticalFragmentPagerBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParallaxVerticalFragmentPagerBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

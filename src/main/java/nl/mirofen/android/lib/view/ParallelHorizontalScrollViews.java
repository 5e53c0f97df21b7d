package nl.mirofen.android.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ParallelHorizontalScrollViews extends RelativeLayout {
    private final Context context;

    /**
     * Both pagers are public and must be assigned before any setter here is called. Otherwise the
     * setters fail with a null dereference.
     */
    public PagingScrollView topPager;

    public PagingScrollView bottomPager;

    protected boolean enabled = true;

    public ParallelHorizontalScrollViews(Context context) {
        this(context, null, 0);
    }

    public ParallelHorizontalScrollViews(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParallelHorizontalScrollViews(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    /**
     * Get the current 'page' shown by the viewpager
     *
     * @return an integer representing the current page.
     */
    public int getCurrentPage() {
        // Only the bottom pager's page is reported.
        return bottomPager.getCurrentPage();
    }


    /**
     * Returns true if this view is enabled, false otherwise
     */
    @Override
    public boolean isEnabled() {
        // Reflects both the enabled field, which starts true, and View's own enabled state.
        return enabled && super.isEnabled();
    }


    public void setBounceOverFlow(int offset) {
        // Both ends of both pagers get the same overflow offset.
        bottomPager.startOffset = offset;
        bottomPager.endOffset = offset;
        topPager.startOffset = offset;
        topPager.endOffset = offset;
    }

    public void setNumberOfPages(int nr) {
        bottomPager.pageCount = nr;
        topPager.pageCount = nr;
    }

    /**
     * The widths are set separately, so the two pagers can page at different widths.
     */
    public void setPageWidthBottom(int pixels) {
        bottomPager.pageWidth = pixels;
    }

    public void setPageWidthTop(int pixels) {
        topPager.pageWidth = pixels;
    }

    public void setScreenWidth(int pixels, int densityDPI) {
        bottomPager.setUpScreenWidth(pixels, densityDPI);
        topPager.setUpScreenWidth(pixels, densityDPI);
    }
}

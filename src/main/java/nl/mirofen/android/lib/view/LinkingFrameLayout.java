package nl.mirofen.android.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Page frame of a parallax pager; its tag holds the index of the page it shows.
 */
public class LinkingFrameLayout extends FrameLayout {

    public LinkingFrameLayout(Context context) {
        super(context);
    }

    public LinkingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

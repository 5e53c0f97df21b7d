/*
 * Horizontal scroll view whose scrolling can be switched on and off at runtime. While disabled,
 * both touch methods return false, so the view neither intercepts nor consumes touches.
 */
package nl.mirofen.android.lib.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class VMHorizontalScrollView extends HorizontalScrollView {

    private boolean scrollingEnabled = true;


    public VMHorizontalScrollView(Context context) {
        this(context, null);
    }

    public VMHorizontalScrollView(Context context, AttributeSet paramAttributeSet) {
        this(context, paramAttributeSet, 0);
    }

    public VMHorizontalScrollView(Context context, AttributeSet paramAttributeSet, int paramInt) {
        super(context, paramAttributeSet, paramInt);
    }


    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The && short-circuits, so the superclass never sees the event while scrolling is
        // disabled.
        return scrollingEnabled && super.onInterceptTouchEvent(event);

    }

    public boolean onTouchEvent(MotionEvent event) {
        return scrollingEnabled && super.onTouchEvent(event);

    }

    public void setScrollingEnabled(boolean enable) {
        // Requests a new layout and redraw so the change shows at once.
        scrollingEnabled = enable;
        requestLayout();
        invalidate();
    }


}

/*
 * A RelativeLayout whose touch events are offered to a LinkerCallback first and are consumed when
 * it accepts them.
 */
package nl.mirofen.android.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class LinkingRelativeLayout extends RelativeLayout {
    protected LinkingScrollView.LinkerCallback linkerCallBack;

    protected boolean linkingDisabled = false;

    public LinkingRelativeLayout(Context context) {
        super(context);
    }

    public LinkingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // With linking disabled every event is consumed without reaching super. With no linker, or
        // when the linker declines, super decides. An accepted event returns true.
        if (linkerCallBack == null || linkingDisabled || !linkerCallBack.onLinkerIntercept(ev, this))
            return linkingDisabled || super.onTouchEvent(ev);

        return true;
    }

    public void setDisableLinking(boolean linkingState) {
        linkingDisabled = linkingState;
    }

    public void setLinkerCallBack(LinkingScrollView.LinkerCallback linkerCallBack) {
        this.linkerCallBack = linkerCallBack;
    }
}

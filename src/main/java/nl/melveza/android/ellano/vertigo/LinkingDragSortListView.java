package nl.melveza.android.ellano.vertigo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mobeta.android.dslv.DragSortListView;

import nl.mirofen.android.lib.view.LinkingScrollView;

/**
 * The reorder lists (channels, platforms, menu order, genres): a drag-sort list that hands its
 * touches to the detail pager, as LinkingListView does, so that a pull at its top moves the pager.
 */
public class LinkingDragSortListView extends DragSortListView {

    private LinkingScrollView.LinkerCallback linkerCallBack;
    private boolean linkingDisabled = false;

    public LinkingDragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLinkerCallBack(LinkingScrollView.LinkerCallback linkerCallBack) {
        this.linkerCallBack = linkerCallBack;
    }

    public void setDisableLinking(boolean linkingState) {
        linkingDisabled = linkingState;
    }

    private boolean isAtTop() {
        return (getChildCount() == 0) || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (linkerCallBack != null && isAtTop() && !linkingDisabled) {
            if (linkerCallBack.onLinkerIntercept(ev, this)) return true;
        } else if (linkerCallBack != null) {
            linkerCallBack.onLinkerTouch(ev, this);
        }
        return super.onTouchEvent(ev);
    }
}

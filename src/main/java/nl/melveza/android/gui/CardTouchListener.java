package nl.melveza.android.gui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import app.ui.TouchOverlay;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.melveza.android.ellano.vertigo.VertigoUI;

/**
 * Touch handling of a card: the overlay shows the pressed state while a finger is down, and a tap
 * (a touch that ends without moving further than the touch slop) opens the card's item at the
 * card's access level. A delegate sees every touch first and may take over a tap.
 */
public class CardTouchListener implements View.OnTouchListener {

    /**
     * onTouch sees every event first and consumes it by returning true. On a tap, onItemTouch and
     * then onClick may handle it by returning true; otherwise the card opens its item.
     */
    public interface ItemTouchListener {
        boolean onItemTouch(View v, MotionEvent event);

        boolean onClick(View v);

        boolean onTouch(View v, MotionEvent event);
    }

    private final ItemTouchListener delegate;
    private final int touchSlop;
    private View card;
    private ViewGroup overlay;
    private VMCollectableDetail item;
    private VMAccessLevel accessLevel = VMAccessLevel.getFree();
    private float downX;
    private float downY;
    private boolean tapping = false;

    public CardTouchListener(Context context, View card, ViewGroup overlay, VMCollectableDetail item, ItemTouchListener delegate) {
        this.delegate = delegate;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        bind(card, overlay, item);
    }

    /** Points the listener at another card, for views that are reused. */
    public void bind(View card, ViewGroup overlay, VMCollectableDetail item) {
        this.card = card;
        this.overlay = overlay;
        this.item = item;
    }

    public void setAccessLevel(VMAccessLevel accessLevel) {
        this.accessLevel = (accessLevel != null) ? accessLevel : VMAccessLevel.getFree();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (delegate != null && delegate.onTouch(v, event)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tapping = true;
                TouchOverlay.press(overlay);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tapping && (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop)) {
                    tapping = false;
                    TouchOverlay.release(overlay);
                }
                return tapping;
            case MotionEvent.ACTION_UP:
                TouchOverlay.release(overlay);
                if (tapping) {
                    tapping = false;
                    onTap(v, event);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                tapping = false;
                TouchOverlay.release(overlay);
                return false;
            default:
                return false;
        }
    }

    private void onTap(View v, MotionEvent event) {
        if (delegate != null && (delegate.onItemTouch(v, event) || delegate.onClick(v))) {
            return;
        }
        if (item != null) {
            VertigoUI.getInstance().onTouchCollectableWithLevel(item, accessLevel, null, card != null ? card : v, null);
        }
    }
}

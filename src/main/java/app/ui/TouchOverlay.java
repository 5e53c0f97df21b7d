package app.ui;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows and hides the overlays that the views lay over their content: the pressed highlight of
 * tiles and articles, loading spinners and player containers. It also tints images and blocks
 * touches to a view group while a full-screen view covers it.
 */
public final class TouchOverlay {

    /** Multiplied over an image to give it the blue pressed look. */
    private static final int BLUE_FILTER = 0xFF8FB4E8;
    /** Laid over an image to wash it out. */
    private static final int WHITE_FILTER = 0x99FFFFFF;

    /** Consumes every touch, so nothing below the blocked group reacts. */
    private static final View.OnTouchListener BLOCKER = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    private TouchOverlay() {
    }

    public static void show(View overlay) {
        if (overlay != null) overlay.setVisibility(View.VISIBLE);
    }

    public static void hide(View overlay) {
        if (overlay != null) overlay.setVisibility(View.GONE);
    }

    public static void showOverlay(View overlay) {
        show(overlay);
    }

    public static void hideOverlay(View overlay) {
        hide(overlay);
    }

    /** Shows the overlay in its pressed state. */
    public static void press(View overlay) {
        if (overlay == null || !overlay.isEnabled()) return;
        overlay.setPressed(true);
        overlay.setVisibility(View.VISIBLE);
    }

    /** Hides a pressed overlay again; an overlay that is disabled stays hidden. */
    public static void release(View overlay) {
        if (overlay == null) return;
        overlay.setPressed(false);
        overlay.setVisibility(View.INVISIBLE);
    }

    /** A disabled overlay is hidden and no longer shows presses. */
    public static void disable(View overlay) {
        if (overlay == null) return;
        overlay.setEnabled(false);
        overlay.setPressed(false);
        overlay.setVisibility(View.INVISIBLE);
    }

    public static void enable(View overlay) {
        if (overlay != null) overlay.setEnabled(true);
    }

    public static void blockTouches(ViewGroup group) {
        if (group != null) group.setOnTouchListener(BLOCKER);
    }

    public static void restoreTouches(ViewGroup group) {
        if (group != null) group.setOnTouchListener(null);
    }

    public static void applyBlueFilter(ImageView image, boolean enabled) {
        applyFilter(image, enabled, BLUE_FILTER, PorterDuff.Mode.MULTIPLY);
    }

    public static void applyWhiteFilter(ImageView image, boolean enabled) {
        applyFilter(image, enabled, WHITE_FILTER, PorterDuff.Mode.SRC_ATOP);
    }

    private static void applyFilter(ImageView image, boolean enabled, int color, PorterDuff.Mode mode) {
        if (image == null) return;
        if (enabled) {
            image.setColorFilter(color, mode);
        } else {
            image.clearColorFilter();
        }
        image.invalidate();
    }
}

/*
 * Drives the static TouchOverlay helpers on plain FrameLayouts, checking visibility, pressed and
 * enabled state after each call and whether a group consumes a touch event.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A pressed card shows its overlay, a released or disabled one hides it, and a covered screen takes no touches. */
@RunWith(RobolectricTestRunner.class)
public class TouchOverlayTest {

    @Test
    public void pressShowsTheOverlayAndReleaseOrDisableHidesIt() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout overlay = new FrameLayout(context);
        // Starts INVISIBLE so the next assertion shows it is press that makes it visible.
        overlay.setVisibility(View.INVISIBLE);

        TouchOverlay.press(overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(overlay.isPressed());

        TouchOverlay.release(overlay);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertFalse(overlay.isPressed());

        TouchOverlay.press(overlay);
        // Disabling while pressed must still hide the overlay and leave it disabled.
        TouchOverlay.disable(overlay);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertFalse(overlay.isEnabled());
    }

    @Test
    public void blockedGroupConsumesTouchesUntilRestored() {
        FrameLayout group = new FrameLayout(RuntimeEnvironment.getApplication());
        long now = SystemClock.uptimeMillis();
        // One ACTION_DOWN at (5, 5) is dispatched both while blocked and after restoring.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0);

        TouchOverlay.blockTouches(group);
        // An empty FrameLayout would not consume the event, so true here means blocking consumed
        // it.
        assertTrue(group.dispatchTouchEvent(down));

        TouchOverlay.restoreTouches(group);
        // After restoring, the same event is no longer consumed.
        assertFalse(group.dispatchTouchEvent(down));
    }
}

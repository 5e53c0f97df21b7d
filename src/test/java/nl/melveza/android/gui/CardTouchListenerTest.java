/*
 * Drives a CardTouchListener with hand-built touch events on a bare card and an invisible overlay.
 * A press must show the overlay and a release must hide it again, and only a press-and-release
 * without a large move may reach the item listener's onClick. The second gesture is checked
 * against the same click count, which must still be one after it.
 */
package nl.melveza.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A card shows its pressed look while touched, and a tap, not a drag, reaches its listener. */
@RunWith(RobolectricTestRunner.class)
public class CardTouchListenerTest {

    /**
     * Bumped only by the anonymous listener's onClick and read after each gesture, so it must
     * start at zero for both asserts of 1 to hold.
     */
    private int clicks = 0;

    @Test
    public void aTapPressesTheCardAndReachesItsListenerWhileADragDoesNot() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout card = new FrameLayout(context);
        FrameLayout overlay = new FrameLayout(context);
        overlay.setVisibility(View.INVISIBLE);
        // The null argument is passed as it stands; the other two callbacks return false, so only
        // onClick records anything.
        CardTouchListener listener = new CardTouchListener(context, card, overlay, null, new CardTouchListener.ItemTouchListener() {
            @Override
            public boolean onItemTouch(View v, MotionEvent event) {
                return false;
            }

            @Override
            public boolean onClick(View v) {
                clicks++;
                return true;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // A down at x=10 is consumed (returns true) and turns the overlay visible, which is the
        // pressed look.
        assertTrue(listener.onTouch(card, event(MotionEvent.ACTION_DOWN, 10f)));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The up lands 1 pixel from the down, close enough to count as a tap, so the overlay hides
        // and onClick runs once.
        listener.onTouch(card, event(MotionEvent.ACTION_UP, 11f));
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertEquals(1, clicks);

        listener.onTouch(card, event(MotionEvent.ACTION_DOWN, 10f));
        // The move to x=200 is 190 pixels from the down, so this gesture is a drag and the count
        // stays at 1.
        listener.onTouch(card, event(MotionEvent.ACTION_MOVE, 200f));
        listener.onTouch(card, event(MotionEvent.ACTION_UP, 200f));
        assertEquals(1, clicks);
    }

    /**
     * Down time and event time are both the current uptime; y is fixed at 10 and meta state is 0.
     */
    private static MotionEvent event(int action, float x) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, 10f, 0);
    }
}

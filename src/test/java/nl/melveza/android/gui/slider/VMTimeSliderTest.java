/*
 * Drives VMTimeSlider on a real activity with synthetic touches and its button overlay, then
 * checks the offset and the time it reports. The offset is moved on the slider's render thread, so
 * each step idles the main looper in short slices until the expected value appears or ten seconds
 * pass. A shared TimelineListener keeps the dates passed to onStart and onEnd, which the first
 * test reads after a one-hour drag; the second test sets no listener at all. Each test switches
 * drawing off at its end.
 */
package nl.melveza.android.gui.slider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.melveza.android.ellano.R;
import nl.melveza.android.gui.TimelineListener;

@RunWith(RobolectricTestRunner.class)
public class VMTimeSliderTest {

    /**
     * Filled by the listener's onStart and onEnd; null until the slider calls them.
     */
    private Date started;
    private Date ended;

    private final TimelineListener listener = new TimelineListener() {
        @Override public void onAnimate(float value) { }
        @Override public void onAnimationEnd() { }
        @Override public void onNowTouched() { }
        @Override public void onStart(Date nowDate) { started = nowDate; }
        @Override public void onEnd(Date nextDay) { ended = nextDay; }
        @Override public void onLoad(int dayHour) { }
        @Override public void onTime(Date d, float value) { }
    };

    /** Idles the main looper while the slider's render thread moves the offset. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Ten-second wall-clock limit; each round advances the main looper 20 ms and sleeps 5 ms
        // so the render thread can move.
        long end = System.currentTimeMillis() + 10000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5L);
        }
        // Fails the test if the condition never held within the limit.
        assertTrue(done.getAsBoolean());
    }

    /**
     * The down time stays the same for every event of one gesture while the event time moves on;
     * each event is recycled after dispatch.
     */
    private static void touch(VMTimeSlider slider, long down, long at, int action, float x) {
        MotionEvent event = MotionEvent.obtain(down, at, action, x, 10f, 0);
        slider.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A drag to the left moves the time under the needle later by the dragged minutes; the forward button moves it a day on. */
    @Test
    public void dragAndForwardButtonMoveTheTimeAtTheNeedle() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VMTimeSlider slider = new VMTimeSlider(activity);
        slider.setForPhone(true);
        slider.setTimeSliderEventListener(listener);
        // Pixels per minute, so a span in minutes becomes a distance: if pixelsPerHour were 120,
        // one minute would be 2 pixels and 60 minutes 120 pixels.
        float perMinute = slider.getRenderer().pixelsPerHour / 60f;

        long down = SystemClock.uptimeMillis();
        touch(slider, down, down, MotionEvent.ACTION_DOWN, 500f);
        // Moving left by one hour's worth of pixels within 500 ms; the wait below expects the
        // offset to become exactly minus that distance.
        touch(slider, down, down + 500, MotionEvent.ACTION_MOVE, 500f - 60 * perMinute);
        idleUntil(() -> slider.getOffsetX() == -60 * perMinute);
        touch(slider, down, down + 1000, MotionEvent.ACTION_UP, 500f - 60 * perMinute);

        assertNotNull(started);
        // The drag spans one hour, so the end date lies 3600 seconds after the start date.
        assertEquals(3600L, (ended.getTime() - started.getTime()) / 1000L);

        VMTimeSliderButtonOverlay overlay = new VMTimeSliderButtonOverlay(activity);
        slider.setButtonOverlay(overlay);
        // Taken before the click so the wait can look for a move of exactly one day, 86,400,000
        // ms.
        Date before = slider.getTimeAtNeedle();
        overlay.findViewById(R.id.forward).performClick();
        idleUntil(() -> slider.getTimeAtNeedle().getTime() - before.getTime() == 86400000L);
        // Stops the slider's drawing before the test ends.
        slider.setDrawingEnabled(false);
    }

    /** A slider without an event listener keeps a drag when the finger is released. */
    @Test
    public void aReleaseWithoutAListenerKeepsTheDrag() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VMTimeSlider slider = new VMTimeSlider(activity);
        slider.setForPhone(true);

        long down = SystemClock.uptimeMillis();
        touch(slider, down, down, MotionEvent.ACTION_DOWN, 500f);
        // A 100-pixel drag to the left; the offset follows the finger one to one, so the wait
        // expects -100.
        touch(slider, down, down + 500, MotionEvent.ACTION_MOVE, 400f);
        idleUntil(() -> slider.getOffsetX() == -100f);
        touch(slider, down, down + 1000, MotionEvent.ACTION_UP, 400f);

        // Without a listener, the release leaves the offset where the drag put it.
        assertEquals(-100f, slider.getOffsetX(), 0f);
        slider.setDrawingEnabled(false);
    }
}

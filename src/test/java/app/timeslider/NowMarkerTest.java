/*
 * Checks that NowMarker keeps its position inside the inner bounds of a time slider and records
 * which edge it was pushed against in direction: 0 inside, -1 at the left, 1 at the right.
 */
package app.timeslider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import nl.melveza.android.gui.slider.VMTimeSlider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NowMarkerTest {

    @Test
    public void markerFollowsItsTimeInsideTheBarAndTurnsAtTheEdges() {
        // A real, set-up activity gives the slider a context and resources for its measurements.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NowMarker marker = new NowMarker(new VMTimeSlider(activity, false));

        assertEquals(NowMarker.nowTag, marker.getLabel());
        assertTrue(marker.innerLeft < marker.innerRight);
        // innerLeft + 5 lies inside the bar, so it comes back unchanged and direction stays 0.
        assertEquals(marker.innerLeft + 5, marker.layoutAt(marker.innerLeft + 5));
        assertEquals(0, marker.direction);
        // One pixel left of outerLeft is clamped to innerLeft and direction turns to -1.
        assertEquals(marker.innerLeft, marker.layoutAt(marker.outerLeft - 1));
        assertEquals(-1, marker.direction);
        // One pixel right of outerRight is clamped to innerRight and direction turns to 1.
        assertEquals(marker.innerRight, marker.layoutAt(marker.outerRight + 1));
        assertEquals(1, marker.direction);
    }
}

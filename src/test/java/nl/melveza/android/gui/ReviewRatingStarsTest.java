/*
 * Checks how ReviewRatingStars turns a rating counted in stars into a filled share, when it hides,
 * and the halfway and complete callbacks of ProgressImage. The first test watches a flag set by
 * the halfway callback as the rating rises from 2 to 3.5 and is then cleared with null. The second
 * test records the callbacks of two ProgressImage instances in one shared string, which fixes
 * their order.
 */
package nl.melveza.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The review panel's stars show a rating counted in stars and hide without one. */
@RunWith(RobolectricTestRunner.class)
public class ReviewRatingStarsTest {

    /**
     * Set only by onProgressHalfway; it stays false until the filled share passes half.
     */
    private boolean halfway = false;

    @Test
    public void aRatingFillsItsShareOfTheStarsAndNoRatingHidesThem() {
        ReviewRatingStars stars = new ReviewRatingStars(RuntimeEnvironment.getApplication());
        stars.setProgressCallback(new ProgressImage.ProgressCallback() {
            @Override
            public void onProgressHalfway() {
                halfway = true;
            }

            @Override
            public void onProgressComplete() {
            }
        });

        // Two of five stars stay below half.
        stars.setStarsFromRating(2f);
        assertEquals(View.VISIBLE, stars.getVisibility());
        assertFalse(halfway);

        // 3.5 of five stars is 0.7 of the bar, past half, so the halfway callback has fired.
        stars.setStarsFromRating(3.5f);
        assertTrue(halfway);

        // A null rating hides the view with GONE rather than drawing empty stars.
        stars.setStarsFromRating(null);
        assertEquals(View.GONE, stars.getVisibility());
    }

    /** Full progress is told as halfway and then complete, whether it passes half first or not. */
    @Test
    public void fullProgressTellsHalfwayThenComplete() {
        // Shared by both images, so the asserted string fixes the order across them as well as
        // within each.
        final StringBuilder told = new StringBuilder();
        ProgressImage.ProgressCallback callback = new ProgressImage.ProgressCallback() {
            @Override
            public void onProgressHalfway() {
                told.append("halfway ");
            }

            @Override
            public void onProgressComplete() {
                told.append("complete ");
            }
        };
        ProgressImage passing = new ProgressImage(RuntimeEnvironment.getApplication());
        passing.setProgressCallback(callback);
        // 0.6 passes half and 1 then completes, giving the first "halfway complete".
        passing.setProgress(0.6f);
        passing.setProgress(1f);
        ProgressImage direct = new ProgressImage(RuntimeEnvironment.getApplication());
        direct.setProgressCallback(callback);
        // A jump straight to 1 still reports halfway before complete, giving the second pair.
        direct.setProgress(1f);
        assertEquals("halfway complete halfway complete ", told.toString());
    }
}

/*
 * Checks that the ad balloon's countdown restarts for each ad break, by drawing it on a bitmap
 * canvas and reading back the first text drawn.
 */
package nl.zallevel.player.ads.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBalloonViewTest {
    @Test
    public void aSecondBreakCountsDownFromItsOwnLength() {
        AdBalloonView balloon = new AdBalloonView(Robolectric.buildActivity(Activity.class).setup().get());
        balloon.show(0.5f, 45);
        balloon.setAdProgress(0, 0, 15);
        balloon.setAdProgress(1, 5, 30);

        // A new break of 30 is shown while the first break, 45 long with ads of 15 and 30, was
        // part way through; 10 into the new break the balloon must draw 30 − 10 = 20.
        balloon.show(0.5f, 30);
        balloon.setAdProgress(0, 0, 30);
        balloon.setAdProgress(0, 10, 30);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        balloon.draw(canvas);

        assertEquals("20", shadowOf(canvas).getDrawnTextEvent(0).text);
    }
}

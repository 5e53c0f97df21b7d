/*
 * Drives a tab group and a networked image view inside a real activity. The show helper puts each
 * view in a fresh FrameLayout as the activity's content, then measures and lays it out at a fixed
 * size, so touches and drawing work on real coordinates. The main looper is idled only where the
 * test waits for posted work.
 */
package nl.mirofen.android.lib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import image.ImageSource;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentViewsTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Width is measured AT_MOST and height EXACTLY, so a view may measure narrower than asked but
     * always gets the full height. layout then sets its bounds to the full given size in either
     * case.
     */
    private <T extends View> T show(T view, int width, int height) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    /**
     * Down time and event time are the same. The events are handed straight to onTouchEvent rather
     * than dispatched.
     */
    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void tabGroupSelectsTheTouchedTab() {
        TabLikeNavigationGroup tabs = new TabLikeNavigationGroup(activity);
        tabs.setTabTextList(new String[] {"Vandaag", "Morgen"}, true);
        final int[] selected = {-1};
        tabs.setOnTabChangedListener((parent, index) -> selected[0] = index);
        show(tabs, 400, 80);

        // x=300 of a 400-pixel group lies in the right-hand part, where the second tab, index 1,
        // is expected.
        tabs.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 40));
        tabs.onTouchEvent(touch(MotionEvent.ACTION_UP, 300, 40));

        // Both the group's own state and the listener must report index 1.
        assertEquals(1, tabs.getSelectedTab());
        assertEquals(1, selected[0]);
    }

    @Test
    public void tabGroupFollowsANewWidth() {
        TabLikeNavigationGroup tabs = new TabLikeNavigationGroup(activity);
        tabs.setTabTextList(new String[] {"Vandaag", "Morgen"}, true);
        show(tabs, 400, 80);
        // The group is remeasured at 200 without a new layout. The inner width must follow that
        // measure, and x=150 must then select the second tab.
        tabs.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));

        tabs.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 40));

        assertEquals(1, tabs.getSelectedTab());
        assertEquals(200, tabs.getInnerWidth());
    }

    @Test
    public void networkedImageShowsTheLoadedBitmap() {
        final Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        // The cache hands back the same bitmap for every url and ignores puts, and the test
        // expects that exact object on the view.
        ImageSource source = new ImageSource(new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack())),
                new ImageSource.Cache() {
                    @Override
                    public Bitmap getBitmap(String url) {
                        return bitmap;
                    }

                    @Override
                    public void putBitmap(String url, Bitmap b) {
                    }
                });
        VMNetworkedImageView image = show(new VMNetworkedImageView(activity), 40, 20);

        image.setImageUrl("http://localhost/a.png", source, 1);
        // Idling lets any work the view posts to the main thread run before the bitmap is read
        // back.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(bitmap, image.getImageBitmap());
    }

    @Test
    public void networkedImageScrollsABitmapSetBeforeScrolling() throws InterruptedException {
        VMNetworkedImageView image = show(new VMNetworkedImageView(activity), 40, 20);
        // The bitmap is set after the view has settled and before any horizontal offset is
        // applied.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        image.setImageBitmap(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888));

        image.setHorizontalOffset(10);
        // Drawn on its own thread so that a hang fails this case instead of stalling the run; a
        // JUnit timeout can't stop a loop on Robolectric's main thread.
        Thread draw = new Thread(() -> image.draw(new Canvas(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888))));
        draw.setDaemon(true);
        draw.start();
        // join waits at most 20 seconds. If drawing is still running, isAlive stays true and the
        // assertion fails, and the daemon flag keeps that stuck thread from holding the JVM open.
        draw.join(20000);

        assertFalse(draw.isAlive());
    }
}

package nl.melveza.android.gui.channels;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.concurrent.Semaphore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The channel selector's wheel, drawn on its own thread into the texture view's canvas. */
@RunWith(RobolectricTestRunner.class)
public class VMCircularViewRendererTest {

    /** A texture view whose canvas is handed out only when the test allows, as a device hands out its next buffer. */
    static class HeldCanvasView extends VMCircularTextureView {
        final Semaphore canvases = new Semaphore(0);

        HeldCanvasView(Context context) {
            super(context);
        }

        @Override
        public Canvas lockCanvas() {
            canvases.acquireUninterruptibly();
            return new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }
    }

    /** The surface goes while the wheel still turns: the waiting render thread draws its last frame and ends without a crash. */
    @Test
    public void surfaceDestroyedDuringAFlingEndsTheRenderThreadCleanly() throws Exception {
        HeldCanvasView view = new HeldCanvasView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 600);
        view.onSurfaceTextureAvailable(null, 400, 600);
        VMCircularViewRenderer renderer = ReflectionHelpers.getField(view, "renderer");
        renderer.animateTo(3, 60000);
        Thread thread = ReflectionHelpers.getField(renderer, "renderThread");
        Throwable[] crash = new Throwable[1];
        thread.setUncaughtExceptionHandler((t, e) -> crash[0] = e);

        view.onSurfaceTextureDestroyed(null);
        view.canvases.release(2);
        thread.join(10000);

        assertFalse(thread.isAlive());
        assertNull(String.valueOf(crash[0]), crash[0]);
    }
}

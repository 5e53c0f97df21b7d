/*
 * Each loadGif call starts its own named thread, reads the whole response into memory and decodes
 * it with BitmapFactory. It then posts exactly one callback to the main looper: onError when no
 * bitmap came out, otherwise onSuccess with a one-frame GifDrawable.
 */
package nl.zallevel.player.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import gifdecoder.GifDrawable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.log.TreeLogger;

/**
 * Downloads a loading animation on a background thread and hands it to the listener on the main
 * thread. The platform decoder gives the GIF's first frame.
 */
public class GifLoader {

    /**
     * Delay handed to every GifDrawable built here for its single frame.
     */
    private static final int FRAME_DELAY_MS = 100;

    public interface GifLoadListener {
        void onSuccess(GifDrawable gif);

        void onError();
    }

    public static void loadGif(final String url, final GifLoadListener listener) {
        // Created on the calling thread but bound to the main looper, so the listener runs on the
        // UI thread whichever thread calls loadGif.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = null;
                try {
                    // A failure to open, connect or read is caught below and logged, which leaves
                    // frame null.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        byte[] bytes = out.toByteArray();
                        // decodeByteArray returns null for bytes it cannot decode, and that also
                        // ends in onError.
                        frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    } finally {
                        // Runs after try-with-resources has closed the stream, whether reading
                        // succeeded or threw.
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    TreeLogger.logException(e);
                }
                // A final copy is needed because the posted Runnable can only capture effectively
                // final variables, and frame is reassigned above.
                final Bitmap result = frame;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            listener.onError();
                        } else {
                            // System Resources are used because no Context is passed to this
                            // loader.
                            listener.onSuccess(new GifDrawable(Resources.getSystem(), new Bitmap[] {result}, FRAME_DELAY_MS));
                        }
                    }
                });
            }
        }, "GifLoader").start();
    }
}

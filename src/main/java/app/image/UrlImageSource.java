package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.loopj.android.image.WebImageCache;

import app.log.TreeLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Loads images from a URL, using a shared WebImageCache.
 */
public class UrlImageSource implements ImageSource {

    /**
     * Shared by all instances and created on the first load, using that call's context.
     */
    private static WebImageCache imageCache;

    private String url;

    /** Creates an ImageSource which will load from the given URL. */
    public UrlImageSource(String url) {
        this.url = url;
    }

    private Bitmap downloadBitmap(String address) {
        Bitmap image = null;
        InputStream in = null;

        try {
            URLConnection connection = new URL(address).openConnection();
            // Waits at most 5 s to connect and 10 s per read.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            in = (InputStream)connection.getContent();
            image = BitmapFactory.decodeStream(in);
        } catch (Exception ex) {
            // Every exception ends here and the method returns null; HttpURLConnection signals a
            // missing resource with FileNotFoundException.
            if (ex instanceof FileNotFoundException) {
                TreeLogger.logError("Image not found for URL: " + address);
            } else {
                TreeLogger.logException(ex);
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }

        return image;
    }

    @Override
    public Bitmap load(Context context) {
        // Initialize Web Image Cache
        if (imageCache == null) {
            imageCache = new WebImageCache(context);
        }

        // Load or download the bitmap
        Bitmap bitmap = null;
        if (url != null) {
            // Try to get the image from the cache
            bitmap = imageCache.get(url);
            if (bitmap == null) {
                // Download the image from the url
                bitmap = downloadBitmap(url);
                // Only successful downloads are cached, so a failed URL is retried on the next
                // load.
                if (bitmap != null) {
                    imageCache.put(url, bitmap);
                }
            }
        }

        return bitmap;
    }

}

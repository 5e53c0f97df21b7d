/*
 * Answers device questions from Android system services and builds Volley request queues. isOnline
 * and isWifi share one lookup of the active network through ConnectivityManager, and they treat a
 * missing service or network as offline. newRequestQueue wires an HTTP stack into a BasicNetwork,
 * then backs it either with a disk cache in a subdirectory of the app's cache directory or with no
 * cache. clearCacheDir empties such a subdirectory.
 */
package device;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Device facts (tablet, connection) and the app's per-directory request queues and caches.
 */
public class DeviceUtils {
    /**
     * The disk cache limit is 10 * 1024 * 1024 = 10,485,760 bytes, the maximum size given to each
     * DiskBasedCache.
     */
    private static final int DISK_CACHE_BYTES = 10 * 1024 * 1024;

    public static boolean isTablet(Context context) {
        // The mask keeps only the screen size bits, so large and xlarge screens pass, and small,
        // normal and undefined ones fail.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** On wifi or ethernet, where the longer cache intervals apply. */
    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    /**
     * A started queue whose responses are cached on disk under the app's cache directory
     * cacheDir (or not at all with inMemoryOnly), sending userAgent with every request.
     */
    public static RequestQueue newRequestQueue(Context context, final String userAgent, String cacheDir, BaseHttpStack stack, boolean inMemoryOnly) {
        if (stack == null) {
            // The default HurlStack is built only when the caller passes no stack, and only this
            // default stack adds the User-Agent header; a stack from the caller is used unchanged.
            stack = new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpURLConnection connection = super.createConnection(url);
                    if (userAgent != null) {
                        connection.setRequestProperty("User-Agent", userAgent);
                    }
                    return connection;
                }
            };
        }
        Network network = new BasicNetwork(stack);
        RequestQueue queue = inMemoryOnly ? new RequestQueue(new NoCache(), network)
                : new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), cacheDir), DISK_CACHE_BYTES), network);
        // The queue is started here, so callers can add requests to it at once.
        queue.start();
        return queue;
    }

    /** Deletes the files in the named cache directory; the directory itself stays. */
    public static void clearCacheDir(Context context, String cacheDir) {
        File[] files = new File(context.getCacheDir(), cacheDir).listFiles();
        if (files != null) {
            for (File file : files) {
                // Subdirectories are skipped, and a failed delete is ignored.
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}

/*
 * Downloads and decodes images for an id-to-URL map in parallel, waiting with a timeout and
 * returning the decoded drawables keyed by id. awaitDownloads sets up a latch sized to the map,
 * starts one AsyncTask per entry on a thread pool shared by all instances, and blocks until every
 * task has counted down or 15 seconds pass. Each task first checks a shared LRU cache keyed by
 * URL, otherwise fetches over HTTP and caches the result; onPostExecute stores the result under
 * the lock and counts the latch down. Results that come in after the wait ends do not change the
 * returned map, which is a copy.
 */
package nl.zallevel.player.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.LruCache;
import android.util.Pair;

import app.log.TreeLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Downloading Drawable images asynchronously from a list of URLs and returning a Map.
 */
public class DrawableDownloader {

    /**
     * Since the cache does not override sizeOf, this limit counts entries rather than bytes.
     */
    private static int CONFIG_CACHE_SIZE = 16;
    /**
     * Shared by every instance, so a URL decoded once is reused by later downloaders until it is
     * evicted.
     */
    private static LruCache<String, Drawable> DRAWABLE_CACHE;
    private static int CONFIG_MAX_THREAD_POOL_SIZE = 16;
    /**
     * Created lazily by the first constructor and reused by every instance afterward.
     */
    private static ThreadPoolExecutor EXECUTOR;
    private static long CONFIG_DRAWABLE_DOWNLOAD_TIMEOUT_MILLIS = 15000;

    /**
     * Created fresh by each awaitDownloads call and counted down once per finished task.
     */
    private CountDownLatch _countDownLatch;
    private final Map<Integer, String> _urlMap;
    /**
     * Written by tasks and read by awaitDownloads, always under a lock on this map.
     */
    private final Map<Integer, Drawable> _drawableMap;

    /**
     * Creates a new DrawableDownloader object with a map list of
     * <ul>
     * <li>An integer as a key (can be anything), see {@link Pair}</li>
     * <li>An URL as a value</li>
     * </ul>
     *
     * @param urlMap map list with id => URL
     */
    public DrawableDownloader(Map<Integer, String> urlMap) {
        _urlMap = urlMap;
        _drawableMap = new HashMap<Integer, Drawable>();

        if (DRAWABLE_CACHE == null) {
            DRAWABLE_CACHE = new LruCache<String, Drawable>(CONFIG_CACHE_SIZE);
        }

        if (EXECUTOR == null) {
            EXECUTOR = new ThreadPoolExecutor(
                    8/* core pool size */,
                    CONFIG_MAX_THREAD_POOL_SIZE,
                    30 * 1000/* keep alive time */,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }
    }

    @SuppressWarnings("unchecked")
    private void _startTasks() {
        for (Map.Entry<Integer, String> entry : _urlMap.entrySet()) {
            new DownloaderTask().executeOnExecutor(EXECUTOR, new Pair<Integer, String>(entry.getKey(), entry.getValue()));
        }
    }

    /**
     * Start downloading the defined drawables.
     * <p>
     * This method is blocking until all drawables have been downloaded or a set timeout is reached.
     *
     * @return a map with the URL id and the downloaded Drawable; failed downloads are left out
     */
    public Map<Integer, Drawable> awaitDownloads() {
        // One count per URL; an empty map gives a count of zero, so the wait returns at once with
        // an empty map.
        _countDownLatch = new CountDownLatch(_urlMap.size());

        _startTasks();

        try {
            // On timeout, await returns false without throwing, and whatever results have arrived
            // so far are returned.
            _countDownLatch.await(CONFIG_DRAWABLE_DOWNLOAD_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            TreeLogger.logInfo("Config image downloads timed out! Images might be missing.");
        }

        synchronized (_drawableMap) {
            // Drops entries whose value is null, which tasks store when decoding fails or an
            // IOException occurs.
            _drawableMap.values().removeAll(Collections.singleton(null));

            // Returns a copy, so entries added by tasks that finish later do not show up in the
            // caller's map.
            return new HashMap<Integer, Drawable>(_drawableMap);
        }
    }

    public class DownloaderTask extends AsyncTask<Pair<Integer, String>, Void, Pair<Integer, BitmapDrawable>> {

        @SafeVarargs
        @Override
        protected final Pair<Integer, BitmapDrawable> doInBackground(Pair<Integer, String>... params) {
            // Only the first parameter is used; each task handles exactly one id and URL pair.
            Integer id = params[0].first;
            String urlToDownload = params[0].second;

            TreeLogger.logVerbose("Starting download of config drawable: %s", urlToDownload);

            // On a cache hit the same drawable instance is returned to every caller that asks for
            // that URL.
            if (DRAWABLE_CACHE.get(urlToDownload) != null) {
                TreeLogger.logVerbose("Drawable cached for URL: %s", urlToDownload);
                return new Pair<Integer, BitmapDrawable>(id,
                        (BitmapDrawable) DRAWABLE_CACHE.get(urlToDownload));
            }

            HttpURLConnection connection = null;
            InputStream in = null;
            try {
                connection = (HttpURLConnection) new URL(urlToDownload).openConnection();

                connection.connect();

                in = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null when the data cannot be decoded as an image; the id is
                // then reported with a null drawable.
                if (bitmap == null) {
                    return new Pair<Integer, BitmapDrawable>(id, null);
                }
                BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                TreeLogger.logInfo("Ended: " + urlToDownload);
                DRAWABLE_CACHE.put(urlToDownload, bitmapDrawable);
                return new Pair<Integer, BitmapDrawable>(id, bitmapDrawable);
            } catch (IOException e) {
                TreeLogger.logException(e);
                return new Pair<Integer, BitmapDrawable>(id, null);
            } finally {
                // Closes the stream and the connection on every path, including early returns and
                // caught exceptions.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Pair<Integer, BitmapDrawable> result) {
            synchronized (_drawableMap) {
                // Stores null results too; awaitDownloads removes them before returning.
                _drawableMap.put(result.first, result.second);
            }
            _countDownLatch.countDown();
        }
    }
}

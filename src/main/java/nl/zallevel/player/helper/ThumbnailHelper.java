/*
 * Fetches position thumbnails from the server. Each image is a horizontal strip of 100 frames
 * covering 300 seconds; it is downloaded once in an AsyncTask and kept as a BitmapRegionDecoder,
 * then one frame is cut out per request and handed to the listener. Requests in the same
 * 300-second window reuse the decoder, while a new window recycles it and starts a download.
 * _latestUrl, _decoder, _listener and the pending fragment index are shared between the public
 * calls and the task's onPostExecute, so the newest request is the one served when a download
 * finishes.
 */
package nl.zallevel.player.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.AsyncTask;

import app.log.TreeLogger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class ThumbnailHelper {

    private static final int THUMBS_PER_URL = 100;
    private static final int SECS_PER_THUMB = 3;

    private String _latestUrl;
    private int _nextPositionFragmentIdToLoadFromUrl;
    private BitmapRegionDecoder _decoder;
    private OnThumbLoadListener _listener;
    private AsyncTask<String, Void, Void> _task;


    public interface OnThumbLoadListener {
        void onThumbLoaded(Bitmap inThumb);
    }


    // <editor-fold desc="Public methods">

    public void loadThumbFromUrl(String inBaseUrl, int inPositionSeconds, OnThumbLoadListener inListener) {
        // The playerserver returns a thumbnail per 3 seconds for every 300 seconds (5 minutes) of video.
        // An index starts with _0001 and increments with 1 per 5 minutes.

        int id = (inPositionSeconds / 300) + 1; // + 1 because we need to start with 0001.
        // Example: position 125 s gives id 1 and suffix _0001.jpg, with fragment (125 / 3) % 100 =
        // 41; position 610 s gives _0003.jpg and fragment 203 % 100 = 3.
        String thumbnailUrl = inBaseUrl + String.format(Locale.US, "_%04d.jpg", id);

        // For every position needed, determine which part of above file to load via url.
        _nextPositionFragmentIdToLoadFromUrl = (inPositionSeconds / SECS_PER_THUMB) % THUMBS_PER_URL;
        _listener = inListener;

        // When the file is the same but _decoder is null, the download is still running, so
        // nothing is decoded now; the task's onPostExecute later uses the fragment index and
        // listener set above.
        if (_latestUrl != null && _latestUrl.equals(thumbnailUrl)) {
            // Still loaded, please proceed! :)
            if (_decoder != null) {
                _loadFragment(_nextPositionFragmentIdToLoadFromUrl);
            }
        } else {
            if (_decoder != null) {
                _decoder.recycle();
            }
            _decoder = null;
            _latestUrl = thumbnailUrl;
            _loadFragmentsFromUrl(thumbnailUrl);
        }
    }

    public void recycle() {
        if (_task != null) {
            _task.cancel(true);
            _task = null;
        }

        if (_decoder != null) {
            _decoder.recycle();
            _decoder = null;
        }

        _listener = null;
    }


    // </editor-fold> Public methods
    // <editor-fold desc="Private methods">

    private void _loadFragment(int inId) {
        // The strip width is split into 100 equal columns with integer division: a
        // 16000-pixel-wide image gives 160-pixel frames, so fragment 41 spans x 6560 to 6720 at
        // full height.
        Rect rect = new Rect(
                inId * (_decoder.getWidth() / THUMBS_PER_URL),
                0,
                (inId + 1) * (_decoder.getWidth() / THUMBS_PER_URL),
                _decoder.getHeight());

        BitmapFactory.Options options = new BitmapFactory.Options();

        // Get the bitmap and hand it to the listener once.
        Bitmap thumb = _decoder.decodeRegion(rect, options);
        if (_listener != null) {
            _listener.onThumbLoaded(thumb);
            // Clearing the listener delivers at most one thumbnail per loadThumbFromUrl call.
            _listener = null;
        }
    }

    private void _loadFragmentsFromUrl(String inUrl) {
        // Only a running task is cancelled here; its onCancelled recycles any decoder it already
        // built.
        if (_task != null && _task.getStatus() == AsyncTask.Status.RUNNING) {
            _task.cancel(true);
        }

        _task = new AsyncTask<String, Void, Void>() {
            private BitmapRegionDecoder _result;

            @Override
            protected Void doInBackground(String... inParams) {
                HttpURLConnection ucon = null;
                try {
                    URL url = new URL(inParams[0]);
                    ucon = (HttpURLConnection)url.openConnection();
                    ucon.setConnectTimeout(10000);
                    ucon.setReadTimeout(10000);
                    ucon.setDoOutput(false);

                    InputStream stream = ucon.getInputStream();
                    try {
                        _result = BitmapRegionDecoder.newInstance(stream, true);
                    } finally {
                        stream.close();
                    }
                }
                catch (Exception e) {
                    // On any failure _result stays null, so onPostExecute stores a null decoder
                    // and the listener is never called.
                    TreeLogger.logException(e);
                }
                finally {
                    if (ucon != null) {
                        ucon.disconnect();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void inResult) {
                // If we got something, a thumb should be loaded now.
                _decoder = _result;
                if (_decoder != null) {
                    _loadFragment(_nextPositionFragmentIdToLoadFromUrl);
                }
            }

            @Override
            protected void onCancelled(Void inResult) {
                if (_result != null) {
                    _result.recycle();
                    _result = null;
                }
            }
        };
        _task.execute(inUrl);
    }


    // </editor-fold> Private methods

}

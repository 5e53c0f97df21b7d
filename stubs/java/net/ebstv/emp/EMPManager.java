// Stand-in for the Ericsson EMP client SDK (not served): called members only. It renders and decodes nothing.
package net.ebstv.emp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.azuki.android.imc.IMCConf;
import com.azuki.android.imc.ImcManagerListener;

import net.ebstv.emp.util.Callback;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Drives a stream that shows nothing: it reports registration, readiness and the play states to
 * its listener on the main thread, and keeps the position by the clock while playing. The stream
 * has no known length (duration 0) and no video size or subtitles. createPlayer checks that the
 * media locator answers; when it does, the listener gets the (empty) surface and onPlayReady, when it does not, the listener gets onError with the HTTP status (or -1).
 */
public class EMPManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImcManagerListener listener;
    private boolean playing;
    private long positionMs;
    private long playingSince;
    private String subtitle;
    private final boolean timeshift;
    private final String mediaLocator;
    private final Activity activity;

    public EMPManager(EMPClient client, Activity activity, IMCConf config) {
        this.activity = activity;
        ImcPlaybackArguments arguments = client.getArguments();
        timeshift = arguments != null && arguments.timeshiftEnabled;
        mediaLocator = arguments == null ? null : arguments.mediaLocator;
    }

    public void setListener(ImcManagerListener listener) {
        this.listener = listener;
    }

    public void setLogLevel(int level) {
    }

    public void clearAnalyticsCustomAttributes() {
    }

    public void setProperty(String name, Object value) {
    }

    private void report(final int state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStateChanged(state);
                }
            }
        });
    }

    public void init(boolean offline) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDeviceRegistered();
                }
            }
        });
    }

    public void createPlayer(int type, String mediaId, String tempDir, String playToken, Object extra) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(mediaLocator).openConnection();
                    status = connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    status = -1;
                }
                final int code = status;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (code >= 200 && code < 300) {
                            listener.onSurfaceViewCreated(new SurfaceView(activity));
                            listener.onPlayReady();
                        } else {
                            listener.onError(code, "Media not available: " + mediaLocator);
                        }
                    }
                });
            }
        }, "EMPManager").start();
    }

    public void start() {
        playingSince = SystemClock.uptimeMillis();
        playing = true;
        report(6);
        report(7);
        report(3);
    }

    public void pause() {
        if (playing) {
            positionMs = getVideoPosition();
            playing = false;
        }
        report(2);
    }

    public void resume() {
        playingSince = SystemClock.uptimeMillis();
        playing = true;
        report(1);
    }

    public void seek(int position) {
        positionMs = position;
        playingSince = SystemClock.uptimeMillis();
        report(6);
        report(7);
        report(playing ? 1 : 2);
    }

    public void stop() {
        positionMs = getVideoPosition();
        playing = false;
        report(4);
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    public void reset() {
        playing = false;
        positionMs = 0;
    }

    public void reset(Callback<Boolean> callback) {
        reset();
        listener = null;
        if (callback != null) {
            callback.onResult(true);
        }
    }

    public void liveNow() {
    }

    public int getVideoPosition() {
        return (int) (positionMs + (playing ? SystemClock.uptimeMillis() - playingSince : 0));
    }

    public int getVideoDuration() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public boolean timeshiftEnabled() {
        return timeshift;
    }

    public String[] getSubtitles() {
        return null;
    }

    public String getCurrentSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String code) {
        subtitle = code;
    }

    public void setSubtitleFontBackgroundOpacity(int opacity) {
    }

    public void setSubtitleFontEdgeColor(int color) {
    }

    public void setSubtitleFontEdgeType(int type) {
    }
}

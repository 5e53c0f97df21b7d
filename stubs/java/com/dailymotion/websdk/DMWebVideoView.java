// Stand-in for the Dailymotion web SDK's DMWebVideoView (not served by any registry): a WebView that shows one
// Dailymotion video. No player is fetched here; the view shows the video's id, and playback never starts, so
// the completion listener is kept but not called.
package com.dailymotion.websdk;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class DMWebVideoView extends WebView {

    private String videoId = null;
    private boolean autoPlay = false;
    private View rootLayout = null;
    private MediaPlayer.OnCompletionListener completionListener = null;

    public DMWebVideoView(Context context) {
        super(context);
    }

    public DMWebVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setVideoId(String videoId) {
        setVideoId(videoId, autoPlay);
    }

    public void setVideoId(String videoId, boolean autoPlay) {
        this.videoId = videoId;
        this.autoPlay = autoPlay;
        loadDataWithBaseURL(null, "<html><body>Dailymotion " + videoId + "</body></html>", "text/html", "utf-8", null);
    }

    public String getVideoId() {
        return videoId;
    }

    /** The view the player's full-screen mode would attach to. */
    public void setRootLayout(View rootLayout) {
        this.rootLayout = rootLayout;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void pause() {
        autoPlay = false;
    }
}

// Stand-in for the Dailymotion web SDK (not served): called members only. It shows nothing.
package com.dailymotion.websdk;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;

/**
 * A web view for one Dailymotion video. Nothing is loaded: the video id and settings are kept.
 */
public class DMWebVideoView extends WebView {
    private String videoId;
    private boolean autoPlay;
    private View rootLayout;
    private MediaPlayer.OnCompletionListener onCompletionListener;

    public DMWebVideoView(Context context) {
        super(context);
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoId(String videoId, boolean autoPlay) {
        this.videoId = videoId;
        this.autoPlay = autoPlay;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setRootLayout(View rootLayout) {
        this.rootLayout = rootLayout;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }
}

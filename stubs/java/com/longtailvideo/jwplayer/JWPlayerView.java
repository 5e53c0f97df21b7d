// Stand-in for the JW Player SDK (not served): called members only.
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.widget.FrameLayout;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.events.PlayerEventBridge;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.ads.AdvertisingBase;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.List;

/**
 * A player view that shows nothing: it keeps its configuration and reports play, pause and
 * complete through the player event bridge, as the player page would.
 */
public class JWPlayerView extends FrameLayout {
    private final PlayerConfig config;
    private final PlayerEventBridge events = new PlayerEventBridge();
    private boolean controls;
    private boolean mute;
    private boolean fullscreen;
    private boolean playing;

    public JWPlayerView(Context context, PlayerConfig config) {
        super(context);
        this.config = config;
        if (Boolean.TRUE.equals(config.getAutostart()) && config.getPlaylist() != null && !config.getPlaylist().isEmpty()) {
            play();
        }
    }

    public PlayerConfig getConfig() {
        return config;
    }

    public void setControls(boolean controls) {
        this.controls = controls;
    }

    /**
     * This stub only stores the flag and no sound changes, whereas the SDK's view mutes or unmutes
     * the player.
     */
    public void setMute(boolean mute) {
        this.mute = mute;
    }

    /**
     * The rotate argument is ignored here, while the SDK's view also turns the screen when it is
     * true.
     */
    public void setFullscreen(boolean fullscreen, boolean rotate) {
        this.fullscreen = fullscreen;
    }

    public boolean getFullscreen() {
        return fullscreen;
    }

    public void addOnPlayListener(VideoPlayerEvents.OnPlayListener listener) {
        events.addPlayListener(listener);
    }

    public void addOnPauseListener(VideoPlayerEvents.OnPauseListener listener) {
        events.addPauseListener(listener);
    }

    public void addOnCompleteListener(VideoPlayerEvents.OnCompleteListener listener) {
        events.addCompleteListener(listener);
    }

    public void load(List<PlaylistItem> playlist, AdvertisingBase advertising) {
        config.setPlaylist(playlist);
        config.setAdvertising(advertising);
    }

    public void play() {
        if (!playing && config.getPlaylist() != null && !config.getPlaylist().isEmpty()) {
            playing = true;
            events.onPlay("{\"oldstate\": \"idle\"}");
        }
    }

    public void pause() {
        if (playing) {
            playing = false;
            events.onPause("{\"oldstate\": \"playing\"}");
        }
    }

    public void onPause() {
        pause();
    }

    /**
     * The body is empty in this stub, whereas the SDK's view resumes its player when the host
     * comes back.
     */
    public void onResume() {
    }
}

// Stand-in for the JW Player SDK (not served): called members only.
package com.longtailvideo.jwplayer.configuration;

import com.longtailvideo.jwplayer.media.ads.AdvertisingBase;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.List;

/**
 * What a player starts with: its playlist, ad schedule and whether it starts by itself.
 */
public class PlayerConfig {
    private List<PlaylistItem> playlist;
    private AdvertisingBase advertising;
    private Boolean autostart;

    private PlayerConfig(Builder builder) {
        playlist = builder.playlist;
        advertising = builder.advertising;
        autostart = builder.autostart;
    }

    public List<PlaylistItem> getPlaylist() {
        return playlist;
    }

    public void setPlaylist(List<PlaylistItem> playlist) {
        this.playlist = playlist;
    }

    public AdvertisingBase getAdvertising() {
        return advertising;
    }

    public void setAdvertising(AdvertisingBase advertising) {
        this.advertising = advertising;
    }

    public Boolean getAutostart() {
        return autostart;
    }

    public void setAutostart(Boolean autostart) {
        this.autostart = autostart;
    }

    /**
     * This builder takes only a playlist, an ad schedule and autostart, whereas the SDK's builder
     * also takes options such as mute, controls and repeat.
     */
    public static class Builder {
        private List<PlaylistItem> playlist;
        private AdvertisingBase advertising;
        private Boolean autostart;

        public Builder playlist(List<PlaylistItem> playlist) {
            this.playlist = playlist;
            return this;
        }

        public Builder advertising(AdvertisingBase advertising) {
            this.advertising = advertising;
            return this;
        }

        public Builder autostart(boolean autostart) {
            this.autostart = autostart;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}

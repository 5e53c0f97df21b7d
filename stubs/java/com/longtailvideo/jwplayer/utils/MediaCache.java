// Stand-in for the JW Player SDK (not served): called members only.
package com.longtailvideo.jwplayer.utils;

import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The media the player has been told about, by file, so that it can be looked up later.
 */
public final class MediaCache {
    private static final Map<String, PlaylistItem> ITEMS = new ConcurrentHashMap<>();
    private static final Map<String, Caption> TRACKS = new ConcurrentHashMap<>();

    private MediaCache() {
    }

    public static void cacheItem(PlaylistItem item) {
        if (item != null && item.getFile() != null) {
            ITEMS.put(item.getFile(), item);
        }
    }

    public static void cacheTracks(List<Caption> tracks) {
        for (Caption track : tracks) {
            TRACKS.put(track.getFile(), track);
        }
    }

    public static PlaylistItem getItem(String file) {
        return ITEMS.get(file);
    }

    public static Caption getTrack(String file) {
        return TRACKS.get(file);
    }
}

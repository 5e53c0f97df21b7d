/*
 * Feeds JSON payloads to the player event bridge and checks that the playlist, levels and error
 * listeners get typed events, all collected in one list in call order. trackResolver turns a
 * level's bitrate into its track index. An exception registered with the bridge is looked up by
 * its id from an error payload and is handed out only once.
 */
package com.longtailvideo.jwplayer.core.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.LevelsEvent;
import com.longtailvideo.jwplayer.events.PlaylistItemEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerEventBridgeTest {

    @Test
    public void pagePayloadsReachTheRegisteredListeners() {
        PlayerEventBridge bridge = new PlayerEventBridge();
        final List<Object> received = new ArrayList<>();
        bridge.addPlaylistItemListener(received::add);
        bridge.addLevelsListener(received::add);
        bridge.addErrorListener(received::add);
        // Each level's bitrate passes through this: 3000000 / 1000 gives track index 3000, as
        // asserted below.
        bridge.trackResolver = bitrate -> bitrate / 1000;

        bridge.onPlaylistItem("{\"index\": 2, \"item\": {\"file\": \"http://127.0.0.1/a.m3u8\", \"title\": \"A\"}}");
        bridge.onLevels("{\"levels\": [{\"label\": \"HD\", \"bitrate\": 3000000}]}");
        Exception cause = new IllegalStateException("decoder");
        // The returned id is what an error payload names as exceptionIdentifier to get this
        // exception attached.
        int id = bridge.registerException(cause);
        bridge.onError("{\"message\": \"failed\", \"exceptionIdentifier\": " + id + "}");
        // An exception is handed out once; a second error naming it has no cause.
        bridge.onError("{\"message\": \"again\", \"exceptionIdentifier\": " + id + "}");

        // Indexes follow call order: item, levels, first error, second error.
        assertEquals("A", ((PlaylistItemEvent) received.get(0)).getPlaylistItem().getTitle());
        assertEquals(3000, ((LevelsEvent) received.get(1)).getLevels().get(0).getTrackIndex());
        assertSame(cause, ((ErrorEvent) received.get(2)).getException());
        assertEquals("again", ((ErrorEvent) received.get(3)).getMessage());
        assertNull(((ErrorEvent) received.get(3)).getException());
    }
}

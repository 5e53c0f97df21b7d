// Stand-in for the JW Player SDK (not served): called members only.
package com.longtailvideo.jwplayer.player;

/**
 * Gives the index of the media track that plays at a bitrate.
 */
public interface BitrateTrackResolver {
    int resolve(int bitrate);
}

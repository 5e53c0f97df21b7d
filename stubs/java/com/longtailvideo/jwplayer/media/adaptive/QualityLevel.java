// Stand-in for the JW Player SDK (not served): called members only.
package com.longtailvideo.jwplayer.media.adaptive;

/**
 * A quality level of an adaptive stream and the media track that plays it.
 */
public class QualityLevel {
    private final String label;
    private final int bitrate;
    private int trackIndex;

    public QualityLevel(String label, int bitrate, int trackIndex) {
        this.label = label;
        this.bitrate = bitrate;
        this.trackIndex = trackIndex;
    }

    public String getLabel() {
        return label;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }
}

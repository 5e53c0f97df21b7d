// Stand-in for the Brightcove player SDK (not served): called members only. It renders and decodes nothing.
package com.brightcove.player.event;

public final class EventType {
    public static final String BUFFERING_STARTED = "bufferingStarted";
    public static final String BUFFERING_COMPLETED = "bufferingCompleted";
    public static final String PLAY = "play";
    public static final String PAUSE = "pause";
    public static final String DID_STOP = "didStop";
    public static final String COMPLETED = "completed";
    public static final String ERROR = "error";
    public static final String SEEK_TO = "seekTo";
    public static final String DID_SEEK_TO = "didSeekTo";
    public static final String DID_SET_VIDEO = "didSetVideo";

    private EventType() {
    }
}

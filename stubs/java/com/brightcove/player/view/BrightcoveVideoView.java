// Stand-in for the Brightcove player SDK (not served): called members only. It renders and decodes nothing.
package com.brightcove.player.view;

import android.content.Context;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventType;
import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * A video view that shows nothing: it emits the play, pause, seek and stop events and keeps the
 * position by the clock while playing. Videos have no known length (duration 0) and no size.
 */
public class BrightcoveVideoView extends FrameLayout {
    private final EventEmitter eventEmitter = new EventEmitter();
    private final List<Video> playlist = new ArrayList<>();
    private boolean playing;
    private int positionMs;
    private long playingSince;

    public BrightcoveVideoView(Context context) {
        super(context);
    }

    public void finishInitialization() {
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public void setMediaController(MediaController controller) {
    }

    public void add(Video video) {
        playlist.add(video);
        eventEmitter.emit(EventType.DID_SET_VIDEO);
    }

    public void start() {
        playingSince = SystemClock.uptimeMillis();
        playing = true;
        eventEmitter.emit(EventType.PLAY);
        eventEmitter.emit(EventType.BUFFERING_STARTED);
        eventEmitter.emit(EventType.BUFFERING_COMPLETED);
    }

    public void pause() {
        positionMs = getCurrentPosition();
        playing = false;
        eventEmitter.emit(EventType.PAUSE);
    }

    public void seekTo(int position) {
        eventEmitter.emit(EventType.SEEK_TO);
        positionMs = position;
        playingSince = SystemClock.uptimeMillis();
        eventEmitter.emit(EventType.DID_SEEK_TO);
    }

    public void stopPlayback() {
        positionMs = 0;
        playing = false;
        eventEmitter.emit(EventType.DID_STOP);
    }

    public int getCurrentPosition() {
        return (int) (positionMs + (playing ? SystemClock.uptimeMillis() - playingSince : 0));
    }

    public int getDuration() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }
}

/*
 * Forwards playback progress from player plugin events to an optional callback. When an event of
 * type 6 arrives, the plugin reads the position and duration in milliseconds from the event
 * metadata and passes them on. Every event, whatever its type, returns false.
 */
package nl.zallevel.player.viewtracker;

import nl.zallevel.player.plugin.Event;
import nl.zallevel.player.plugin.Plugin;

public class ViewTrackerPlugin extends Plugin {
    private ProgressCallback _progressCallback;

    public ViewTrackerPlugin(ProgressCallback progressCallback) {
        super();
        setProgressCallback(progressCallback);
    }

    @Override
    public String getTag() {
        // The tag is the fully qualified class name.
        return ViewTrackerPlugin.class.getName();
    }

    @Override
    public boolean onEvent(Event event) {
        switch (event.getType()) {
            // Unboxing the two metadata Long values throws a NullPointerException if either key is
            // absent.
            case 6:
                // With no callback set, progress events are dropped.
                if (_progressCallback != null) {
                    _progressCallback.onProgress((Long) event.getMetadata().get("metadata_video_position_millis"),
                            (Long) event.getMetadata().get("metadata_video_duration_millis"));
                }
                break;
        }

        return false;
    }

    /**
     * Set the {@link ProgressCallback}.
     */
    public void setProgressCallback(ProgressCallback progressCallback) {
        _progressCallback = progressCallback;
    }

    /**
     * Receives the position and duration, both in milliseconds.
     */
    public interface ProgressCallback {
        void onProgress(long position, long duration);
    }
}

/*
 * Connects player events to a MarkerDetector. When video data loads, it refills the detector and
 * announces each marker with a scheduling event (type 33) carrying its position. On video started
 * (28), position changed (6) and ended (9) events, it asks the detector for due markers and emits
 * one roll event: 30, 31 or 32. _pendingMarkers holds the batch returned by the latest query.
 */
package nl.zallevel.player.markers;

import app.log.TreeLogger;

import java.util.List;

import nl.zallevel.player.metadata.VideoData;
import nl.zallevel.player.plugin.Event;
import nl.zallevel.player.plugin.Plugin;
import nl.zallevel.player.roll.Marker;

public class MarkerPlugin extends Plugin {

    private MarkerDetector _markerDetector;
    private List<Marker> _pendingMarkers;

    public MarkerPlugin() {
        _markerDetector = new MarkerDetector();
    }

    private boolean _checkForPrerolls() {
        _pendingMarkers = _markerDetector.videoStarted();

        if (_pendingMarkers != null) {
            _emitSingleEvent(30); // run preroll
            return true;
        }

        return false;
    }

    private void _emitMarkerEvent(Marker inMarker) {
        Event schedulingEvent = new Event("KijkPlayer", 33); // marker scheduling
        schedulingEvent.getMetadata().put("metadata_marker_position_millis", inMarker.getStartOffsetMilliseconds());

        emitEvent(schedulingEvent);
    }

    private void _emitSingleEvent(int inEventType) {
        Event postEvent = new Event("KijkPlayer", inEventType);
        // Roll events are limited to one consume; scheduling events from _emitMarkerEvent are
        // emitted without this limit.
        postEvent.setMaxConsumes(1);
        emitEvent(postEvent);
    }

    @Override
    public String getTag() {
        // The tag is the fully qualified class name.
        return MarkerPlugin.class.getName();
    }

    @Override
    public boolean onEvent(Event inEvent) {
        switch (inEvent.getType()) {
            case 28: // video started
                // Returns true only when prerolls were found, whereas the position and ended cases
                // always return true and any other event type returns false.
                return _checkForPrerolls();

            case 6: // video position changed
                Long position = (Long)inEvent.getMetadata().get("metadata_video_position_millis");
                Long duration = (Long)inEvent.getMetadata().get("metadata_video_duration_millis");

                _pendingMarkers = _markerDetector.videoPositionMilliseconds(position, duration);

                // A position under 10000 ms selects 30, otherwise 31; for example, 45000 ms emits
                // 31.
                if (_pendingMarkers != null) {
                    TreeLogger.logVerbose("Run pre- or midroll");
                    // 30 runs a preroll, 31 a midroll
                    _emitSingleEvent(position < (1000 * MarkerDetector.POLICY_PREROLL_BEFORE_START_SECONDS) ?
                            30 : 31);
                }
                return true;

            case 9: // video ended
                _pendingMarkers = _markerDetector.videoEnded();

                if (_pendingMarkers != null) {
                    _emitSingleEvent(32); // run postroll
                }

                return true;
        }

        return false;
    }

    @Override
    public void onVideoDataLoaded(VideoData inVideoData) {
        super.onVideoDataLoaded(inVideoData);

        // Clearing first drops the previous video's markers even when an early return below leaves
        // the detector empty, so every later query returns null.
        _markerDetector.clear();

        if (inVideoData.getRollData() == null || inVideoData.getRollData().getMarkers() == null) {
            return;
        }

        // Don't request ads if video is starting on external display, or if they are disabled.
        if (getPlayer().isExternalDisplayEnabled() || inVideoData.getMetadata().getEntitlement().getDisableAds()) {
            return;
        }

        _markerDetector.addMarkers(inVideoData);

        // Dispatch all loaded markers.
        for (Marker marker : _markerDetector.getMarkers()) {
            _emitMarkerEvent(marker);
        }
    }
}

/*
 * Keeps the ad markers for the current video and decides which ones fire at start, at a playback
 * position or at the end. A marker fires at most once, because each query skips used markers and
 * calls use() on those it returns. clear() must run between videos, since addMarkers only appends.
 * Each query returns null rather than an empty list when nothing fires.
 */
package nl.zallevel.player.markers;

import app.log.TreeLogger;

import java.util.ArrayList;
import java.util.List;

import nl.zallevel.player.metadata.VideoData;
import nl.zallevel.player.roll.Marker;

public class MarkerDetector {

    /**
     * These policy values are in seconds and are multiplied by 1000 wherever they are compared
     * with millisecond offsets.
     */
    static final int POLICY_PREROLL_BEFORE_START_SECONDS = 10;
    static final int POLICY_NO_MIDROLL_UNTIL_SECONDS = 30;
    static final int POLICY_POSTROLL_BEFORE_IT_ENDS_SECONDS = 10;

    private List<Marker> _markers = new ArrayList<Marker>();
    private boolean _postrollsEnabled;

    public MarkerDetector() {
        clear();
    }

    public void addMarkers(VideoData inVideoData) {
        if (inVideoData.getParent() != null) {
            VideoData pData = inVideoData.getParent();

            // Example: in a playlist of 3 at current index 2, postrolls are enabled; at index 0 or
            // 1 they stay off, and only markers starting before this video's duration are kept.
            _postrollsEnabled = pData.getPlaylist().getCurrentIndex() == (pData.getPlaylist().size() - 1); // Only check for postrolls if it is the last videodata.

            Integer duration = inVideoData.getMetadata().getDurationInMilliseconds();
            if (inVideoData.hasRollData()) {
                List<Marker> markers = inVideoData.getRollData().getMarkers();

                if (_postrollsEnabled) {
                    // If postrolls are enabled, just add all the markers.
                    _markers.addAll(markers);
                } else {
                    for (Marker marker : markers) {
                        // For midrolls, we need to check if the marker is before the end of the video.
                        if (marker.getStartOffsetMilliseconds() < duration) {
                            _markers.add(marker);
                        }
                    }
                }
            }

        } else {
            // Without a parent, all markers are kept and _postrollsEnabled keeps its current
            // value, which is true after clear().
            if (inVideoData.hasRollData()) {
                _markers.addAll(inVideoData.getRollData().getMarkers());
            }
        }
    }

    public void clear() {
        _markers.clear();
        _postrollsEnabled = true;
    }

    public List<Marker> getMarkers() {
        return _markers;
    }

    public List<Marker> videoEnded() {
        // If postrolls are not enabled, we're not interested in markers right now.
        if (!_postrollsEnabled) {
            TreeLogger.logInfo("Not checking for postrolls because they have been disabled.");
            return null;
        }

        // Every still-unused marker is returned here, whatever its offset.
        List<Marker> result = new ArrayList<>();

        for (Marker marker : _markers) {
            if (!marker.isUsed()) {
                marker.use();

                result.add(marker);
            }
        }

        return result.size() == 0 ? null : result;
    }

    /**
     * Midrolls fire only from 30000 ms until 10000 ms before the end: with a total of 600000 ms,
     * positions 30000 to 589999 are checked. Any unused marker at or before the position fires, so
     * markers passed by seeking fire together.
     */
    public List<Marker> videoPositionMilliseconds(long inPositionMilliseconds, long inTotalMilliseconds) {
        // Don't run any midrolls right after the start or close to the end.
        if (inPositionMilliseconds < (POLICY_NO_MIDROLL_UNTIL_SECONDS * 1000) ||
                inPositionMilliseconds + (POLICY_POSTROLL_BEFORE_IT_ENDS_SECONDS * 1000) >= inTotalMilliseconds) {
            return null;
        }

        List<Marker> result = new ArrayList<>();

        for (Marker marker : _markers) {
            if (!marker.isUsed()) {
                if (marker.getStartOffsetMilliseconds() <= inPositionMilliseconds) {
                    marker.use();

                    result.add(marker);
                }
            }
        }

        return result.size() == 0 ? null : result;
    }

    public List<Marker> videoStarted() {
        List<Marker> result = new ArrayList<>();

        for (Marker marker : _markers) {
            // Only markers starting within the first 10000 ms count as prerolls.
            if (!marker.isUsed() && marker.getStartOffsetMilliseconds() < (POLICY_PREROLL_BEFORE_START_SECONDS * 1000)) {
                marker.use();

                result.add(marker);
            }
        }

        return result.size() == 0 ? null : result;
    }
}

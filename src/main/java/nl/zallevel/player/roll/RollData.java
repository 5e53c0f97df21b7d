package nl.zallevel.player.roll;

import java.util.List;

/**
 * The ad breaks (markers) of a video, read from its roll URL.
 */
public class RollData {
    private final List<Marker> _markers;
    private final String _seekThumbUrl;

    public RollData(List<Marker> markers, String seekThumbUrl) {
        _markers = markers;
        _seekThumbUrl = seekThumbUrl;
    }

    /**
     * Base URL of the thumbnails shown while seeking, or null when the video has none.
     */
    public String getSeekThumbUrl() {
        return _seekThumbUrl;
    }

    public List<Marker> getMarkers() {
        return _markers;
    }
}

package nl.zallevel.player.plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * A player event handed to the plugins: the source tag, the event type and its metadata. A plugin
 * that handles the event consumes it; maxConsumes limits how many may (-1 is unlimited).
 */
public class Event {

    public static final int EVENT_BUFFER_COMPLETED = 1;
    public static final int EVENT_CAN_PLAY = 3;
    public static final int EVENT_PAUSE = 4;
    public static final int EVENT_LOAD_STOPPED = 5;
    public static final int EVENT_SEEKING = 7;
    public static final int EVENT_SEEKED = 8;
    public static final int EVENT_ENDED = 9;

    private final String _source;
    private final int _type;
    private final Map<String, Object> _metadata = new HashMap<>();
    private int _maxConsumes = -1;

    public Event(String source, int type) {
        _source = source;
        _type = type;
    }

    public String getSource() {
        return _source;
    }

    public int getType() {
        return _type;
    }

    public Map<String, Object> getMetadata() {
        return _metadata;
    }

    public int getMaxConsumes() {
        return _maxConsumes;
    }

    public void setMaxConsumes(int maxConsumes) {
        _maxConsumes = maxConsumes;
    }

    @Override
    public String toString() {
        return "Event{source=" + _source + ", type=" + _type + ", metadata=" + _metadata + "}";
    }
}

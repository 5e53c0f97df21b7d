package nl.zallevel.player.roll;

/**
 * An ad break position in a video. A marker is used once.
 */
public class Marker {
    private final int _startOffsetMilliseconds;
    private boolean _used = false;

    public Marker(int startOffsetMilliseconds) {
        _startOffsetMilliseconds = startOffsetMilliseconds;
    }

    public int getStartOffsetMilliseconds() {
        return _startOffsetMilliseconds;
    }

    public boolean isUsed() {
        return _used;
    }

    public void use() {
        _used = true;
    }
}

// Stand-in for the JW Player SDK (not served): called members only.
package com.longtailvideo.jwplayer.events;

import org.json.JSONObject;

public class BufferChangeEvent {
    private final JSONObject data;

    public BufferChangeEvent(JSONObject data) {
        this.data = data;
    }

    public BufferChangeEvent() {
        this(new JSONObject());
    }

    /**
     * The event's payload as the player reported it.
     */
    public JSONObject getData() {
        return data;
    }
}

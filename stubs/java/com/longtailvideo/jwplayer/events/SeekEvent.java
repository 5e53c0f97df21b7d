// Stand-in for the JW Player SDK (not served): called members only.
package com.longtailvideo.jwplayer.events;

import org.json.JSONObject;

public class SeekEvent {
    private final JSONObject data;

    public SeekEvent(JSONObject data) {
        this.data = data;
    }

    public SeekEvent() {
        this(new JSONObject());
    }

    /**
     * The event's payload as the player reported it.
     */
    public JSONObject getData() {
        return data;
    }
}

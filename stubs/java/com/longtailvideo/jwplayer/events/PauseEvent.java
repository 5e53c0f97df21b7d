// Stand-in for the JW Player SDK (not served): called members only.
package com.longtailvideo.jwplayer.events;

import org.json.JSONObject;

public class PauseEvent {
    private final JSONObject data;

    public PauseEvent(JSONObject data) {
        this.data = data;
    }

    public PauseEvent() {
        this(new JSONObject());
    }

    /**
     * The event's payload as the player reported it.
     */
    public JSONObject getData() {
        return data;
    }
}

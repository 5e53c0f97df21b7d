// Stand-in for the JW Player SDK (not served): called members only.
package com.longtailvideo.jwplayer.events;

import org.json.JSONObject;

public class FirstFrameEvent {
    private final JSONObject data;

    public FirstFrameEvent(JSONObject data) {
        this.data = data;
    }

    public FirstFrameEvent() {
        this(new JSONObject());
    }

    /**
     * The event's payload as the player reported it.
     */
    public JSONObject getData() {
        return data;
    }
}

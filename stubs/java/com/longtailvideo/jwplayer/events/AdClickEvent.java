// Stand-in for the JW Player SDK (not served): called members only.
package com.longtailvideo.jwplayer.events;

import org.json.JSONObject;

public class AdClickEvent {
    private final JSONObject data;

    public AdClickEvent(JSONObject data) {
        this.data = data;
    }

    public AdClickEvent() {
        this(new JSONObject());
    }

    /**
     * The event's payload as the player reported it.
     */
    public JSONObject getData() {
        return data;
    }
}

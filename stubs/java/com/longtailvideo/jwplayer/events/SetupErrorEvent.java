// Stand-in for the JW Player SDK (not served): called members only.
package com.longtailvideo.jwplayer.events;

import org.json.JSONObject;

public class SetupErrorEvent {
    private final JSONObject data;

    public SetupErrorEvent(JSONObject data) {
        this.data = data;
    }

    public SetupErrorEvent() {
        this(new JSONObject());
    }

    /**
     * The event's payload as the player reported it.
     */
    public JSONObject getData() {
        return data;
    }
}

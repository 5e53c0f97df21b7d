// Stand-in for the JW Player SDK (not served): called members only.
package com.longtailvideo.jwplayer.events;

public class WarningEvent {
    private final String message;

    public WarningEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

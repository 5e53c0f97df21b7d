package com.cxense.cxensesdk.model;

/**
 * What became of one event: its id, whether it was sent and the error if it was not.
 */
public class EventStatus {
    private final String eventId;
    private final boolean sent;
    private final Throwable error;

    public EventStatus(String eventId, boolean sent, Throwable error) {
        this.eventId = eventId;
        this.sent = sent;
        this.error = error;
    }

    public String getEventId() {
        return eventId;
    }

    public Throwable getError() {
        return error;
    }

    public boolean isSent() {
        return sent;
    }
}

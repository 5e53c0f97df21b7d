package com.cxense.cxensesdk.model;

/**
 * What became of one event: its id (a), whether it was sent (c) and the error if it was not (b).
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

    public String a() {
        return eventId;
    }

    public Throwable b() {
        return error;
    }

    public boolean c() {
        return sent;
    }
}

package com.welvelin.dpns.client.android;

/**
 * The delivery statistics events of a push message. Intents carry an event as its ordinal, and the
 * server receives it by its name.
 */
public enum DPNSDeliveryStatisticsEvent {
    RECEIVED("received"),
    OPENED("opened"),
    DISMISSED("dismissed"),
    ACTION_1("action1"),
    ACTION_2("action2"),
    ACTION_OTHER("actionOther");

    private final String name;

    DPNSDeliveryStatisticsEvent(String name) {
        this.name = name;
    }

    /**
     * @return the name under which the server receives this event.
     */
    public String getName() {
        return name;
    }
}

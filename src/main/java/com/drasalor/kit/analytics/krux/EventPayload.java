/*
 * Holds the three values that Krux.send passes to the SDK for one event: its name, the event
 * bundle and the user bundle.
 */
package com.drasalor.kit.analytics.krux;

import android.os.Bundle;

class EventPayload {

    private String eventName;
    private Bundle eventBundle;
    private Bundle userBundle;

    Bundle getEventBundle() {
        return eventBundle;
    }

    String getEventName() {
        return eventName;
    }

    Bundle getUserBundle() {
        return userBundle;
    }

    void setEventBundle(Bundle eventBundle) {
        this.eventBundle = eventBundle;
    }

    void setEventName(String eventName) {
        this.eventName = eventName;
    }

    void setUserBundle(Bundle userBundle) {
        this.userBundle = userBundle;
    }
}

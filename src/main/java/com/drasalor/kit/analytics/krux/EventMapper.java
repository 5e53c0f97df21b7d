/*
 * Base of every Krux mapper: toPayload turns an event into an EventPayload by asking the subclass
 * for the event name and event bundle, and builds a separate user bundle from the user and session
 * ids set beforehand. Those ids are mutable state on the mapper, so the caller must set them
 * before each toPayload call.
 */
package com.drasalor.kit.analytics.krux;

import android.os.Bundle;
import android.text.TextUtils;

import com.drasalor.kit.analytics.base.events.Event;

import java.util.Locale;

abstract class EventMapper<E extends Event> {

    private static final CharSequence SEPARATOR = "/";

    /**
     * Set by Krux before each send; an empty value leaves the matching key out of the user bundle.
     */
    private String sessionId;
    private String userId;
    boolean strictMode;

    EventMapper(boolean strictMode) {
        this.strictMode = strictMode;
    }

    private void addUserIds(Bundle bundle) {
        if (!TextUtils.isEmpty(userId)) {
            bundle.putString("userID", userId);
        }
        if (!TextUtils.isEmpty(sessionId)) {
            bundle.putString("saID", sessionId);
        }
    }

    /**
     * The event is not read; the user bundle holds only "userID" and "saID", each when non-empty.
     */
    private Bundle buildBaseBundle(E event) {
        Bundle bundle = new Bundle();
        addUserIds(bundle);
        return bundle;
    }

    abstract Bundle buildBundle(E event);

    /**
     * Joins with "/", so ["news","sport"] gives "news/sport"; null or no arguments gives "".
     */
    String joinCategories(String... args) {
        if (args == null || args.length == 0) {
            return "";
        }
        return TextUtils.join(SEPARATOR, args);
    }

    /**
     * Lowercases with Locale.ROOT so the result does not depend on the device language; the first
     * element must be non-null.
     */
    String getPrimaryCategory(String... args) {
        if (args == null || args.length == 0) {
            return "";
        }
        return args[0].toLowerCase(Locale.ROOT);
    }

    abstract String getEventType(E event);

    /**
     * Returns a new array and leaves the input unchanged; each element must be non-null, and null
     * or empty input gives an empty array.
     */
    String[] lowercaseAll(String... args) {
        if (args == null || args.length == 0) {
            return new String[0];
        }
        String[] newArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            newArgs[i] = args[i].toLowerCase(Locale.ROOT);
        }
        return newArgs;
    }

    void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The event name, event bundle and user bundle are built independently from the same event.
     */
    EventPayload toPayload(E event) {
        EventPayload eventPayload = new EventPayload();
        eventPayload.setEventName(getEventType(event));
        eventPayload.setEventBundle(buildBundle(event));
        eventPayload.setUserBundle(buildBaseBundle(event));
        return eventPayload;
    }

}

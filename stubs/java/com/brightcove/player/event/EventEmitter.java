// Stand-in for the Brightcove player SDK (not served): called members only. It renders and decodes nothing.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands each emitted event to the listeners of its type, on the calling thread.
 */
public class EventEmitter {
    private final Map<String, List<EventListener>> listeners = new HashMap<>();

    public int on(String type, EventListener listener) {
        if (!listeners.containsKey(type)) {
            listeners.put(type, new ArrayList<EventListener>());
        }
        listeners.get(type).add(listener);
        return listeners.get(type).size();
    }

    public void emit(String type, Map<String, Object> properties) {
        Event event = new Event(type);
        if (properties != null) {
            event.properties.putAll(properties);
        }
        List<EventListener> registered = listeners.get(type);
        if (registered != null) {
            for (EventListener listener : new ArrayList<>(registered)) {
                listener.processEvent(event);
            }
        }
    }

    public void emit(String type) {
        emit(type, null);
    }
}

// Stand-in for the Brightcove player SDK (not served): called members only. It renders and decodes nothing.
package com.brightcove.player.event;

public interface EventListener {
    void processEvent(Event event);
}

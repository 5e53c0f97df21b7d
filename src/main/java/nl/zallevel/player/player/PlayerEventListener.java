/*
 * Receives the player's events, such as those built by BrightcovePlayer.
 */
package nl.zallevel.player.player;

import nl.zallevel.player.plugin.Event;

public interface PlayerEventListener {
    void onEvent(Event event);
}

package nl.zallevel.player.plugin;

import android.widget.LinearLayout;

/**
 * A plugin that adds its own controls to the player's control bar.
 */
public interface ControlPlugin {
    void createControlView(LinearLayout controller);
}

package nl.zallevel.player.plugin;

import nl.zallevel.player.configuration.ConfigurationDataRequest;
import nl.zallevel.player.metadata.VideoData;
import nl.zallevel.player.view.KijkPlayerView;

/**
 * A part that attaches to a KijkPlayerView and receives its events. onEvent returns true when the
 * plugin consumed the event.
 */
public abstract class Plugin {

    private KijkPlayerView _playerView;
    private boolean _enabled = true;

    public abstract String getTag();

    public abstract boolean onEvent(Event event);

    public void onAttachedToPlayer(KijkPlayerView player) {
    }

    public void onVideoDataLoaded(VideoData videoData) {
    }

    public void setPlayerView(KijkPlayerView playerView) {
        _playerView = playerView;
    }

    public KijkPlayerView getPlayer() {
        return _playerView;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }

    /**
     * Sends an event from this plugin to all plugins of the player, this one included.
     */
    protected void emitEvent(Event event) {
        if (_playerView != null) {
            _playerView.sendEventToPlugins(event);
        }
    }

    /**
     * The parser receives the plugin's section of the player configuration when it is loaded.
     */
    protected void addConfigurationParser(String key, ConfigurationDataRequest.PluginConfigurationParser parser) {
        ConfigurationDataRequest.registerPluginConfigurationParser(key, parser);
    }
}

package nl.zallevel.player.utils;

/**
 * Told when the player enters or leaves fullscreen, and when the fullscreen button is clicked.
 */
public interface FullscreenCallback {
    void onFullscreenModeChanged(boolean fullscreen);

    void onButtonClicked(boolean goFullscreen);
}

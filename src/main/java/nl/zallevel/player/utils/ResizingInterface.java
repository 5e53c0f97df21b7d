package nl.zallevel.player.utils;

/**
 * A control that can be hidden to make room; returns the width it frees or takes, in pixels.
 */
public interface ResizingInterface {
    int setVisibility(boolean visible);
}

/*
 * Contract for views that recolor themselves from a primary widget color, a foreground color and a
 * background color.
 */
package nl.zallevel.player.view;

public interface ControlView {
    void setViewTint(int primaryWidgetColor, int foregroundColor, int backgroundColor);
}

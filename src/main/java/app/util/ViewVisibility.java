/*
 * Decides whether a view's on-screen rectangle overlaps a visible area whose top, right and bottom
 * edges the caller supplies while the left edge is taken as x = 0. A view with zero width or
 * height always counts as not visible.
 */
package app.util;

import android.view.View;

public class ViewVisibility {
    public static boolean isViewOnScreen(View view, int screenTop, int screenRight, int screenBottom) {
        int[] viewPosition = {-1,-1};

        // Fills the array with the view's top-left corner in absolute screen coordinates, x first
        // and y second.
        view.getLocationOnScreen(viewPosition);

        int w = view.getWidth();
        int h = view.getHeight();
        boolean viewVisible = false;

        if (w != 0 && h != 0) {
            // The view lies fully left of the screen when its right edge is at or below 0, for
            // example x = -50 with width 50 gives 0 and counts as hidden.
            if (viewPosition[0]+w <= 0) {
                viewVisible = false;
            } else {
                // Edges are compared with <= and >=, so a view that only touches a boundary counts
                // as off screen.
                if (viewPosition[1]+h <= screenTop) {
                    viewVisible = false;
                } else {
                    if (viewPosition[0] >= screenRight) {
                        viewVisible = false;
                    } else {
                        if (viewPosition[1] >= screenBottom) {
                            viewVisible = false;
                        } else {
                            viewVisible = true;
                        }
                    }
                }
            }
        }

        return viewVisible;
    }
}

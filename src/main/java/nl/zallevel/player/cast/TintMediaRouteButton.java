/*
 * Makes a media route button whose cast icon can be recolored by state through the ControlView
 * tint call. It keeps the first indicator drawable it is given and builds a new ColorStateList for
 * it on each setViewTint.
 */
package nl.zallevel.player.cast;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.StateSet;

import androidx.mediarouter.app.MediaRouteButton;

import graphics.DrawableTint;

import nl.zallevel.player.view.ControlView;

public class TintMediaRouteButton extends MediaRouteButton implements ControlView {

    private Drawable _drawable;

    public TintMediaRouteButton(final Context context) {
        super(context);
    }

    private ColorStateList _createColorStateList(int disabled, int normal, int active) {
        // First match wins, so the pressed, checkable and checked entries take the active color
        // ahead of the enabled entry's normal color. The wildcard comes last to catch the rest,
        // such as a disabled button that is not pressed, checkable or checked.
        int[][] states = new int[5][];
        int[] colors = new int[5];
        int i = 0;
        states[i] = new int[]{android.R.attr.state_pressed};
        colors[i] = active;
        i++;
        states[i] = new int[]{android.R.attr.state_checkable};
        colors[i] = active;
        i++;
        states[i] = new int[]{android.R.attr.state_checked};
        colors[i] = active;
        i++;
        states[i] = new int[]{android.R.attr.state_enabled};
        colors[i] = normal;
        i++;
        states[i] = StateSet.WILD_CARD;
        colors[i] = disabled;
        return new ColorStateList(states, colors);
    }

    @Override
    public void setRemoteIndicatorDrawable(Drawable d) {
        super.setRemoteIndicatorDrawable(d);

        // Only the first drawable is kept, so the call from setViewTint, which passes the same
        // drawable back, leaves it in place.
        if (_drawable == null) {
            _drawable = d;
        }
    }

    @Override
    public void setViewTint(int disabled, int normal, int active) {
        // Does nothing until an indicator drawable has been set.
        if (_drawable != null) {
            DrawableTint.setTintList(_drawable, _createColorStateList(disabled, normal, active));
            setRemoteIndicatorDrawable(_drawable);
        }
    }
}

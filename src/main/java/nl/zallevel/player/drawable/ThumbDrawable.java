/*
 * A state list for a seek bar thumb with a disabled drawable, a pressed drawable and a required
 * default, sized so its intrinsic height equals the sp_custom_thumb_max_height dimension and its
 * width keeps the default drawable's aspect ratio.
 */
package nl.zallevel.player.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import nl.zallevel.player.R;

/**
 * Compatible thumb drawable, scaled to the configured maximum thumb height.
 */
public class ThumbDrawable extends StateListDrawable {

    private int _width = 0;
    private int _height = 0;

    /**
     * @throws IllegalArgumentException
     *         If the default unselected state is not defined.
     *         IE "drawable.xml" with an <item> without a state.
     */
    public ThumbDrawable(Context ctx, Drawable stateUnselectedDrawable, Drawable statePressedDrawable,
                         Drawable defaultSelectedDrawable) {
        int padding = ctx.getResources().getDimensionPixelSize(R.dimen.sp_custom_thumb_max_height);

        // Only the default drawable is required; the disabled and pressed drawables are optional.
        if (defaultSelectedDrawable == null) {
            throw new IllegalArgumentException("Default state has to be defined!");
        }

        if (stateUnselectedDrawable != null) {
            // The negated attribute matches the state where the view is not enabled.
            addState(new int[] { -android.R.attr.state_enabled }, stateUnselectedDrawable);
        }

        if (statePressedDrawable != null) {
            addState(new int[] { android.R.attr.state_pressed }, statePressedDrawable);
        }

        // default state
        addState(StateSet.WILD_CARD, defaultSelectedDrawable);

        int defaultWidth = defaultSelectedDrawable.getIntrinsicWidth();
        int defaultHeight = defaultSelectedDrawable.getIntrinsicHeight();

        // Scale factor from the default drawable's height to the target height; for a 20 by 30
        // drawable with a target of 45 it is 1.5, giving 30 by 45.
        float aspectRatio = (float) padding / (float) defaultHeight;

        _height = (int) (aspectRatio * defaultHeight);
        _width = (int) (aspectRatio * defaultWidth);
    }

    @Override
    public int getIntrinsicHeight() {
        return _height;
    }

    @Override
    public int getIntrinsicWidth() {
        return _width;
    }
}

/*
 * Builds tinted image drawables for player buttons that change with the view's state. Each state
 * gets its own freshly loaded and mutated copy of one image resource, paired with a SRC_IN color
 * filter that recolors the image's opaque pixels while keeping its shape. getButtonStatesDrawable
 * returns the result to the caller. The two play-button methods also recolor the view's existing
 * GradientDrawable background and install the result on the ImageView themselves, using a
 * lightened tint for the pressed state.
 */
package nl.zallevel.player.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.StateSet;
import android.widget.ImageView;

import nl.zallevel.player.R;
import nl.zallevel.player.drawable.FilterableStateListDrawable;

public class ButtonHelper {

    /**
     * inDrawable must resolve to a bitmap resource, since each load is cast to BitmapDrawable; a
     * vector or shape resource throws ClassCastException.
     */
    public static FilterableStateListDrawable getButtonStatesDrawable(Context inContext, int inDrawable, int inPressedColor, int inColor) {
        FilterableStateListDrawable statesDrawable = new FilterableStateListDrawable();

        BitmapDrawable pressed = (BitmapDrawable) inContext.getResources().getDrawable(inDrawable);
        // mutate gives this copy its own state, so the filter set for one state does not show up
        // on other drawables loaded from the same resource.
        pressed.mutate();
        BitmapDrawable disabled = (BitmapDrawable) inContext.getResources().getDrawable(inDrawable);
        disabled.mutate();
        ColorDrawable disabledColor = new ColorDrawable(inColor);
        // setAlpha scales the color's alpha by 75/255, so for an opaque inColor, getColor below
        // returns it at about 29 percent opacity for the disabled tint.
        disabledColor.setAlpha(75);
        BitmapDrawable regular = (BitmapDrawable) inContext.getResources().getDrawable(inDrawable);
        regular.mutate();

        // The negated state_enabled attribute makes this entry apply when the view is not enabled.
        statesDrawable.addState(new int[] { -android.R.attr.state_enabled }, disabled,
                new PorterDuffColorFilter(disabledColor.getColor(), PorterDuff.Mode.SRC_IN));
        statesDrawable.addState(new int[] { android.R.attr.state_pressed }, pressed,
                new PorterDuffColorFilter(inPressedColor, PorterDuff.Mode.SRC_IN));
        statesDrawable.addState(new int[] { android.R.attr.state_enabled }, regular,
                new PorterDuffColorFilter(inColor, PorterDuff.Mode.SRC_IN));

        return statesDrawable;
    }

    public static void setBigPlayButtonDrawable(Context inContext, ImageView inView, int inColor, int inBackgroundColor) {
        // The view's background must be a GradientDrawable, or this cast throws; its fill becomes
        // inBackgroundColor.
        GradientDrawable bgShape = (GradientDrawable)inView.getBackground();
        bgShape.setColor(inBackgroundColor);

        int modifyBy = 50;
        FilterableStateListDrawable statesDrawable = new FilterableStateListDrawable();
        Drawable pressed = inContext.getResources().getDrawable(R.drawable.sp_big_play_button);
        pressed.mutate();
        // The pressed tint adds 50 to each channel, capped at 255: inColor rgb(220, 100, 0)
        // becomes rgb(255, 150, 50), and Color.rgb makes it fully opaque whatever inColor's alpha
        // was.
        statesDrawable.addState(
                new int[] { android.R.attr.state_pressed },
                pressed,
                new PorterDuffColorFilter(Color.rgb(
                        Math.min(255, Color.red(inColor) + modifyBy),
                        Math.min(255, Color.green(inColor) + modifyBy),
                        Math.min(255, Color.blue(inColor) + modifyBy)), PorterDuff.Mode.SRC_IN));

        Drawable regular = inContext.getResources().getDrawable(R.drawable.sp_big_play_button);
        regular.mutate();
        // WILD_CARD matches every state, so this entry is the fallback whenever the pressed entry
        // does not apply.
        statesDrawable.addState(
                StateSet.WILD_CARD,
                regular,
                new PorterDuffColorFilter(inColor, PorterDuff.Mode.SRC_IN));

        inView.setImageDrawable(statesDrawable);
    }

    /**
     * Same steps as setBigPlayButtonDrawable, but with the sp_play_button image.
     */
    public static void setPlayButtonDrawable(Context inContext, ImageView inView, int inColor, int inBackgroundColor) {
        GradientDrawable bgShape = (GradientDrawable)inView.getBackground();
        bgShape.setColor(inBackgroundColor);

        int modifyBy = 50;
        FilterableStateListDrawable statesDrawable = new FilterableStateListDrawable();
        Drawable pressed = inContext.getResources().getDrawable(R.drawable.sp_play_button);
        pressed.mutate();
        statesDrawable.addState(
                new int[] { android.R.attr.state_pressed },
                pressed,
                new PorterDuffColorFilter(Color.rgb(
                        Math.min(255, Color.red(inColor) + modifyBy),
                        Math.min(255, Color.green(inColor) + modifyBy),
                        Math.min(255, Color.blue(inColor) + modifyBy)), PorterDuff.Mode.SRC_IN));

        Drawable regular = inContext.getResources().getDrawable(R.drawable.sp_play_button);
        regular.mutate();
        statesDrawable.addState(
                StateSet.WILD_CARD,
                regular,
                new PorterDuffColorFilter(inColor, PorterDuff.Mode.SRC_IN));

        inView.setImageDrawable(statesDrawable);
    }
}

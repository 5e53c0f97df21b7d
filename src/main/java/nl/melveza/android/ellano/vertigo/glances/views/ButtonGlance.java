/*
 * A Button styled in code with centered text, fixed padding, font and minimum height, plus methods
 * that restyle it later. measureTextWidth adds up the per-character widths of the current label
 * and caches the total, so a parent can check repeatedly whether labels fit a width.
 * applyWideLayout, applyFontStyle and the two plain styles each overwrite part of the
 * constructor's setup.
 */
package nl.melveza.android.ellano.vertigo.glances.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import nl.mirofen.android.lib.Util;

import ui.font.TypefaceCache;

public class ButtonGlance extends Button {

    /* Vars */
    // Remember most relevant dimensional variables for optimized layouting;
    // especially stretching labels out (on full width changes etc.)
    private int verticalPadding = 0;
    /**
     * Zero means "not measured", so a label that measures zero width is measured again on every
     * call.
     */
    private float cachedTextWidth = 0;


    /* Initialization */
    public ButtonGlance(Context context) {
        this(context, null);
    }

    public ButtonGlance(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonGlance(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Element layout
        this.setBackgroundResource(2131230995);
        int horizontalPadding = Util.dpToPx(context, 50);
        // Kept in a field so that applyWideLayout can remove the horizontal padding while
        // restoring this same vertical padding.
        this.verticalPadding = Util.dpToPx(context, 5);
        this.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        // Clearing the minimum width lets a short label stay as narrow as its text plus padding.
        this.setMinWidth(0);
        this.setMinHeight(this.getResources().getDimensionPixelSize(2131165282));

        // Element text labels
        this.setTypeface(TypefaceCache.loadTypeface(this.getContext(), "fonts/relaycond_black.otf", Typeface.NORMAL));

        this.setTextColor(0xFFFFFFFF);
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(2131165281));

        // Element placement specific
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,0,0,0);
        this.setGravity(Gravity.CENTER);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        this.setIncludeFontPadding(false);
        // Setting layout params here means getLayoutParams is already non-null when
        // applyWideLayout changes the width.
        this.setLayoutParams(params);
    }

    /**
     * Returns the cached width unless force is true. The cache is not cleared when the text or
     * typeface changes, so callers pass true after such a change. Example: a label whose two
     * glyphs measure 10 and 12 px gives 22. With no paint, the previous cached value (or zero) is
     * returned.
     */
    public float measureTextWidth(boolean force) {

        // Return the (cached) text width
        if (cachedTextWidth > 0 && !force) return cachedTextWidth;

        // When we don't have a cached width, measure it again
        float[] textSizeWidths;
        float textSizeWidth = 0;

        // Now measure the actual text contents
        if (this.getPaint() != null) {
            int text_length = this.getText().length();
            textSizeWidths = new float[text_length];
            this.getPaint().getTextWidths(this.getText().toString(), textSizeWidths);
            for (float textSizeWidth1 : textSizeWidths) {
                textSizeWidth += textSizeWidth1;
            }
            // Save the result internally
            cachedTextWidth = textSizeWidth;
        }

        // Return the desired width
        return cachedTextWidth;
    }

    // Apply the medium font style
    public void applyFontStyle() {
        this.setTypeface(TypefaceCache.loadTypeface(this.getContext(), "fonts/relaycond_medium.otf", Typeface.NORMAL));
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(2131165283));
    }

    public void applyWideLayout() {
        // Width becomes MATCH_PARENT and the horizontal padding becomes zero, so the label centers
        // across the full width.
        this.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
        this.setPadding(0, verticalPadding, 0, verticalPadding);
    }

    /* Interface: Public */
    public void applyPlainStyle() {
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(2131165269));
        this.setTypeface(Typeface.DEFAULT);
    }

    public void applyPlainStyleWithBackground() {
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(2131165269));
        this.setTypeface(Typeface.DEFAULT);
        this.setTextColor(0xFF163050);
        this.setBackgroundResource(2131230988);
    }
}

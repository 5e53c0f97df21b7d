/*
 * A VMTextView that styles chosen substrings of a fixed base text. setDefaultText stores the text
 * and a SpannableStringBuilder, and boldText, colorLink and underlineLink add spans to that same
 * builder and display it again. Spans accumulate, so several calls combine, while a new
 * setDefaultText starts over with no spans. Links respond to taps because the constructor installs
 * LinkMovementMethod, which callers can remove.
 */
package nl.melveza.android.ellano.vertigo.glances.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Gravity;

import nl.mirofen.android.lib.view.VMTextView;

public class LinkedTextView extends VMTextView {

    // Vars
    protected String defaultText;
    protected SpannableStringBuilder spannable;
    /**
     * State sets for the ColorStateList built in colorLink; one static array is shared by all
     * instances.
     */
    protected static int[][] stateColors = new int[][] {
            new int[] {android.R.attr.state_enabled},
            new int[] {-android.R.attr.state_enabled},
            new int[] {-android.R.attr.state_checked},
            new int[] {android.R.attr.state_pressed}};


    /* Public interface */
    // Coloring
    public void boldText(String text) {
        // Each of the three styling methods returns silently if setDefaultText has not run, if the
        // text is null, or if the substring is absent.
        if (spannable == null || defaultText == null || text == null) return;

        // Find substring's indices
        int start = defaultText.indexOf(text);
        if (start < 0) return;
        // Only the first occurrence is styled. Example: in "Read the terms here", "terms" gives
        // start 9 and an exclusive end of 14.
        int end = start + text.length();

        // Bold
        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);

        // Apply state to text, strip rest
        this.setText(spannable);
    }

    public void colorLink(String text, int targetColor, ClickableSpan optionalListener) {
        if (spannable == null || defaultText == null || text == null) return;

        // Find substring's indices
        int start = defaultText.indexOf(text);
        if (start < 0) return;
        int end = start + text.length();

        // Color the text and optionally add press behavior
        spannable.setSpan(new ForegroundColorSpan(targetColor), start, end, 0);

        // Optional click listener
        if (optionalListener != null) {
            // Every state maps to targetColor, so the linked range keeps one color whether
            // enabled, disabled or pressed.
            int[] colors = new int[] {
                    targetColor,
                    targetColor,
                    targetColor,
                    targetColor
            };

            // The TextAppearanceSpan carries this list as both text color and link color, and
            // reads the text size in pixels at call time, so setTextSize should be called first.
            ColorStateList csl = new ColorStateList(stateColors, colors);
            // Let new color(s) overwrite current color
            TextAppearanceSpan tas = new TextAppearanceSpan(null, 0, (int) this.getTextSize(), csl, csl);
            spannable.setSpan(tas, start, end, 0);

            // Listen for it
            spannable.setSpan(optionalListener, start, end, 0);
        }
        this.setText(spannable);
    }

    public void underlineLink(String text, ClickableSpan listener) {
        // Correct setup and applicable
        if (spannable == null || defaultText == null || text == null) return;

        // Find substring's indices
        int start = defaultText.indexOf(text);
        if (start < 0) return;
        int end = start + text.length();

        // Underline the difference
        spannable.setSpan(new UnderlineSpan(), start, end, 0);

        // Add listeners (if any)
        if (listener != null) {
            // Copies the view's current text colors, so setTextColor must run before this call for
            // the link to match the surrounding text.
            ColorStateList csl = this.getTextColors();
            TextAppearanceSpan tas = new TextAppearanceSpan(null, 0, (int) this.getTextSize(), csl, csl);
            spannable.setSpan(tas, start, end, 0);

            spannable.setSpan(listener, start, end, 0);
        }
        this.setText(spannable);
    }


    // Contents
    public void setDefaultText(String text) {
        defaultText = text;
        // Replaces any earlier builder, which discards the spans from previous styling calls.
        spannable = new SpannableStringBuilder(defaultText);
        this.setText(spannable);
    }

    /* Initialization */
    public LinkedTextView(Context context) {
        this(context, null);
    }

    public LinkedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkedTextView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

        // Enable listeners (in case any is added)
        this.setMovementMethod(LinkMovementMethod.getInstance());
        this.setGravity(Gravity.CENTER_HORIZONTAL);
    }

}

/*
 * Builds a clickable white footer strip that holds one centered LinkedTextView. Its label comes
 * from a string resource, and a second string resource names the substring to recolor. All setup
 * happens in the three-argument constructor, which the other two constructors reach with null
 * attributes and a zero style.
 */
package nl.melveza.android.ellano.vertigo.glances.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import nl.mirofen.android.lib.Util;

public class BasicVersionFooter extends LinearLayout {

    public BasicVersionFooter(Context context) {
        this(context, null);
    }

    public BasicVersionFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasicVersionFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Initialize view
        LinkedTextView linkedTextView = new LinkedTextView(context);
        int fontSize = getResources().getDimensionPixelSize(2131165283);
        linkedTextView.setTypefacePath("fonts/relaycond_medium.otf");
        linkedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        linkedTextView.setTextColor(0xFF163050);
        // setDefaultText has to run before colorLink, because colorLink does nothing while no
        // spannable exists. colorLink then colors only the first occurrence of the given
        // substring.
        linkedTextView.setDefaultText(getResources().getString(2131820558));
        linkedTextView.colorLink(getResources().getString(2131820559), Util.ViewHelper.getColorCompat(getResources(), 2131099682), null);
        linkedTextView.setMovementMethod(null);     // Links stay inert

        this.setClickable(true);
        this.setClipChildren(true);
        this.setId(2131361917);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(Color.WHITE);
        this.setGravity(Gravity.CENTER);

        // Add subviews
        this.addView(linkedTextView);

        // Adjust subview's contents
        int margin = getResources().getDimensionPixelSize(2131165295);
        // The cast works only after addView, because LinearLayout gives default
        // LinearLayout.LayoutParams to a child that has none; before that, getLayoutParams would
        // return null.
        LinearLayout.LayoutParams linkedTextViewParams = (LinearLayout.LayoutParams) linkedTextView.getLayoutParams();
        linkedTextViewParams.setMargins(0, margin, 0, margin);
    }
}

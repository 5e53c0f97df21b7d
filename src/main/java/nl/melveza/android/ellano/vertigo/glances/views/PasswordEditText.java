/*
 * An EditText with a tappable icon at its right end that switches the field between masked and
 * plain text. The constructor prepares both icons and a touch listener. A down event that lands on
 * the right icon calls togglePasswordVisibility, which swaps both the input type and the icon
 * shown.
 */
package nl.melveza.android.ellano.vertigo.glances.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import nl.mirofen.android.lib.Util;

public class PasswordEditText extends EditText {

    Drawable showIcon, hideIcon;

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, android.R.attr.editTextStyle);

        // Prepare the 'show' password drawable
        showIcon = Util.ViewHelper.getDrawableCompat(this.getResources(), 2131231482);
        // Bounds must be set because setCompoundDrawables draws a drawable at its existing bounds;
        // the hit test below also reads these bounds.
        showIcon.setBounds(0, 0, showIcon.getIntrinsicWidth(), showIcon.getIntrinsicHeight());

        // Prepare the 'hide' password drawable
        hideIcon = Util.ViewHelper.getDrawableCompat(this.getResources(), 2131231481);
        hideIcon.setBounds(0, 0, hideIcon.getIntrinsicWidth(), hideIcon.getIntrinsicHeight());

        // Display default drawable (show)
        this.setCompoundDrawables(null, null, showIcon, null);

        // Listen for any motion events
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus is requested on every touch event, before the action type is checked.
                v.requestFocusFromTouch();
                if(event.getAction() == MotionEvent.ACTION_DOWN){ // only on ACTION_DOWN
                    Drawable compundsDrawables[] = ((EditText) v).getCompoundDrawables();
                    Drawable rightDrawable = null;
                    if (compundsDrawables != null && compundsDrawables.length == 4) {
                        // getCompoundDrawables returns left, top, right and bottom in that order,
                        // so index 2 is the right icon.
                        rightDrawable  = compundsDrawables[2]; // only deal with compunds drawable on the right
                    }
                    if (rightDrawable != null) { //if the drawable is not null
                        //get your drawable bounds and compare them with the motion event.
                        int x, y;
                        x = (int) event.getX();
                        y = (int) event.getY();
                        Rect bounds = rightDrawable.getBounds();
                        int tolerance = 5; // touch tolerance
                        // Hit area example: with width 600, a 48 px icon and 16 px right padding,
                        // x must be between 547 and 589. Vertically the area spans the padded
                        // content height, with each edge widened by 5 px.
                        if (x >= (v.getWidth() - bounds.width() - tolerance) && x <= (v.getWidth() - v.getPaddingRight() + tolerance)
                                && y >= (v.getPaddingTop() - tolerance) && y <= ((v.getHeight() - v.getPaddingBottom()) + tolerance)) {
                            // Toggle it
                            togglePasswordVisibility();
                            // Consuming the down event stops the EditText from handling this tap
                            // itself.
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    protected void togglePasswordVisibility() {
        Drawable icon;

        // Text is hidden: make it visible
        if (getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)) {
            // Any input type other than this exact plain-text combination counts as hidden, so the
            // first toggle reveals the text unless the field started with exactly that type.
            icon = hideIcon;
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
        else {
            icon = showIcon;
            // Adding the password variation masks the characters again.
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        this.setCompoundDrawables(null, null, icon, null);
    }
}

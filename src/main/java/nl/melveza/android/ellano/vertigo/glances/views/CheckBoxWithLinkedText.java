/*
 * A horizontal row with a 24 dp CheckableButton and a LinkedTextView to its right. Tapping the box
 * toggles it and then notifies the single ChangeListener, if one is set. Callers reach both
 * subviews through the getters to read the checked state or fill in the linked text.
 */
package nl.melveza.android.ellano.vertigo.glances.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.view.CheckableButton;

public class CheckBoxWithLinkedText extends LinearLayout {

    // Listener interfaces
    public interface ChangeListener {
        void onChanged();
    }

    // Subviews
    protected CheckableButton checkBox;
    protected LinkedTextView textField;

    // Internal listeners
    private ChangeListener listener;

    /**
     * Constructor: defaults
     */
    public CheckBoxWithLinkedText(Context context) {
        this(context, null);
    }

    /**
     * Constructor: attributes
     */
    public CheckBoxWithLinkedText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor: full
     *
     * Main settings for this view
     */
    public CheckBoxWithLinkedText(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

        // Initialize view's main styling
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.LEFT);

        // Initialize subviews
        int topMargin = this.getResources().getDimensionPixelSize(2131165534);
        int rightMargin = this.getResources().getDimensionPixelSize(2131165367);

        // Checkbox
        LinearLayout checkBoxContainer = new LinearLayout(context);
        // The box sits inside its own LinearLayout, so the top and right margins apply to the
        // container while the box itself stays a fixed 24 dp square.
        checkBox = new CheckableButton(context);
        checkBox.setBackgroundResource(2131231657);
        checkBoxContainer.addView(checkBox);
        // Only taps on the box toggle it; the text beside it gets no click handler here. The
        // toggle runs before the callback, so a listener reading getCheckBox() sees the new state.
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle itself
                checkBox.toggle();

                // Alert interested listener of state change
                if (listener != null) {
                    listener.onChanged();
                }
            }
        });
        ((LayoutParams)checkBox.getLayoutParams()).height = Util.dpToPx(context, 24);
        ((LayoutParams)checkBox.getLayoutParams()).width = Util.dpToPx(context, 24);
        // The container's params are read only after addView, which gives it default
        // LinearLayout.LayoutParams. It is then sized to the same 24 dp square as the box.
        this.addView(checkBoxContainer);
        LinearLayout.LayoutParams checkboxContainerLayoutParams = ((LinearLayout.LayoutParams)checkBoxContainer.getLayoutParams());
        checkboxContainerLayoutParams.setMargins(0, topMargin, rightMargin, 0); // For anchoring layout
        checkboxContainerLayoutParams.height = Util.dpToPx(context, 24);
        checkboxContainerLayoutParams.width = Util.dpToPx(context, 24);

        // Textfield
        int textSizePx = this.getResources().getDimensionPixelSize(2131165297);
        textField = new LinkedTextView(context);
        // Left gravity replaces the centered gravity that the LinkedTextView constructor sets.
        textField.setGravity(Gravity.LEFT);
        textField.setTextColor(0xFFffffff);
        textField.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        // The text's left margin reuses the topMargin value, which adds to the container's
        // rightMargin to form the gap between box and text.
        this.addView(textField);
        ((LayoutParams)textField.getLayoutParams()).height = LayoutParams.WRAP_CONTENT;
        ((LayoutParams)textField.getLayoutParams()).setMargins(topMargin,0,0,0);
    }

    public CheckableButton getCheckBox() {
        return checkBox;
    }

    public LinkedTextView getTextField() {
        return textField;
    }

    /* Public interface */
    // Listeners
    public void setCheckBoxOnClickListener(ChangeListener listeningClass) {
        // Only one listener is kept: a later call replaces it, and null stops notifications.
        listener = listeningClass;
    }
}

package nl.melveza.android.views.panelbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.view.CheckableButton;

/**
 * A simple UIButtonView that can be used to show connected labels on a header.
 *
 * Take VPMToggleButtonGroup() and use buttonSelectionListener to listen for selected button.
 */

public class VMToggleButtonGroup extends LinearLayout {

    /// The context used to create the buttons.
    protected Context context;

    /// One of the buttons` has to be selected
    /// The default value is zero.
    protected int selectedIndex = 0;

    /// The array with all groupped buttons.
    private ArrayList<CheckableButton> buttons = new ArrayList<>();

    /// the parameter used for initialize a group a text
    private int buttonWidth = 0;
    /**
     * Sizes, text size and colours are only read when setButtonGroup builds the buttons. The
     * setters must therefore be called before it.
     */
    private int buttonHeight = 0;

    private int textSize = 0;

    private ColorStateList textColors;

    private ButtonSelectionListener delegate;

    public interface ButtonSelectionListener {

        void onButtonSelected(CheckableButton button, int index);

    }


    public VMToggleButtonGroup(Context context) {
        this(context, null);
    }

    public VMToggleButtonGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMToggleButtonGroup(Context context, AttributeSet attrs, int options) {
        super(context, attrs, options);

        this.context = context;

        /// Read in some fixed values
        buttonWidth = getResources().getDimensionPixelSize(2131165618);
        buttonHeight = getResources().getDimensionPixelSize(2131165315);
        textSize = getResources().getDimensionPixelSize(2131165482);
        textColors = Util.ViewHelper.getColorStateListCompat(getResources(), 2131099755);

        // Center vertically within the parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        setLayoutParams(params);

        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Initialise the button group.
     *
     * @param values An array of titles that will converted to one or more buttons
     */
    public void setButtonGroup(String[] values) {
        // Rebuilding drops all existing buttons. selectedIndex keeps its value, but no new button
        // is checked.
        this.removeAllViews();

        buttons = new ArrayList<>();

        // A null array leaves an empty list, not a null one.
        if (values != null) {

            for (int i = 0; i < values.length; i++) {
                final String title = values[i];

                final CheckableButton button = new CheckableButton(context);
                /// Set basic info
                button.setText(title);

                // With no transformation, titles are shown exactly as given, without a theme's
                // all-caps.
                button.setTransformationMethod(null);
                // Change text and layout styles
                button.setPadding(0, 0, 0, 0);
                button.setMaxLines(1);
                button.setEllipsize(TextUtils.TruncateAt.END);
                // Reduce the layout constraint minimum.
                button.setMinHeight(0);
                button.setMinWidth(0);

                /// Style properly
                if (i == 0) {
                    // First, last and middle buttons get different backgrounds. A single button
                    // takes the first one, since i == 0 is tested first.
                    button.setBackgroundResource(2131231013);
                } else if ((i + 1) == values.length) {
                    button.setBackgroundResource(2131231016);
                } else {
                    button.setBackgroundResource(2131231010);
                }

                /// Configure text attributes
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                button.setTextColor(textColors);
                // The tag stores the position, which the click handler reads back as an Integer.
                button.setTag(i);

                button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // deselect all buttons
                        for (CheckableButton button : buttons) {
                            // All buttons are unchecked first, so exactly one stays checked after
                            // the click.
                            button.setChecked(false);
                        }

                        selectedIndex = (int) v.getTag();
                        ((CheckableButton) v).setChecked(true);

                        if (delegate != null) {
                            delegate.onButtonSelected((CheckableButton) v, selectedIndex);
                        }
                    }
                });

                /// Assign the navigation
                buttons.add(button);

                /// Strict sizing and positioning.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        buttonWidth,
                        buttonHeight);
                // Every button gets the same fixed size. Example: 3 buttons of 100 px span 300 px.
                params.setMargins(0, 0, 0, 0);
                this.addView(button, params);
            }
        }
    }

    public void setDelegate(ButtonSelectionListener selectionListener) {
        this.delegate = selectionListener;
    }

    public void setHeight(int height) {
        this.buttonHeight = height;
    }

    public void setSelectedIndex(int index) {
        // This does not notify the delegate.
        this.selectedIndex = index;

        for (CheckableButton button : buttons) {
            button.setChecked(false);
        }

        // An index at or past the end leaves every button unchecked, while selectedIndex still
        // stores it.
        if (buttons.size() > index) {
            buttons.get(index).setChecked(true);
        }
    }

    public void setTextColor(ColorStateList color) {
        this.textColors = color;
    }

    public void setTextSize(int size) {
        this.textSize = size;
    }

    public void setWidth(int width) {
        this.buttonWidth = width;
    }


}

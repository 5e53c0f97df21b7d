package nl.melveza.android.ellano.vertigo.glances.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.boarding.ResultInfo;
import app.step.StepSetting;

/**
 * One ButtonGlance per ResultInfo. In alert mode the buttons form a single row when every label
 * fits; otherwise they stack vertically. A tap reports that item's resultCode.
 */
public class GenericButtonGroup extends LinearLayout
{
    // Listener interfaces
    public interface TapListener {
        void onTapped(String resultCode);
    }

    // Vars
    protected Context context;
    protected Boolean alertMode = false;
    protected int spacing = 0;

    // Listeners
    protected TapListener tapListener;

    // Subviews (and their attributes)
    protected ButtonGlance[] buttons;
    protected ResultInfo[] buttonItems;


    // Initializers
    public GenericButtonGroup(Context context) { super(context); this.init(context); }
    public GenericButtonGroup(Context context, AttributeSet attrs) { super(context, attrs); this.init(context); }
    public GenericButtonGroup(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); this.init(context); }

    // Utilities
    protected boolean fitsWidth(int width) {
        boolean responsiveWidth = false;
        if (buttons != null) {
            // Calculate if our buttons (including spacing) fit within one line
            // Algorithm and check is set up in such a way that we'll return early on
            float fraction = (float)width / buttons.length;

            // Integer division: spacing 25 gives 25 + 12 = 37.
            float minimumSize = spacing + (spacing / 2);

            for (int i=0; i < buttons.length; ++i) {
                // Uses cached widths and stops at the first label that is too wide.
                if (buttons[i].measureTextWidth(false) + minimumSize >= fraction) {
                    return responsiveWidth;
                }
            }

            // All buttons fit
            responsiveWidth = true;
        }
        // Return whether or not this is a responsive width
        return responsiveWidth;
    }

    /**
     * Class initialization
     */
    public void init(Context context) {
        this.context = context;
        this.setOrientation(VERTICAL);

        // Retrieve metadata
        spacing = this.getResources().getDimensionPixelSize(2131165268);
    }

    // Main callback to inject our data
    public void bindData(StepSetting ge) {
        // Must be set prior to initing the buttons in order to apply correct styling
        buttonItems = ge.getButtons();
        // alertMode also decides below which buttons get the medium font, and later whether
        // relayout may use a row.
        alertMode = ge.getGlanceType().isAlertGlance();

        // Flush previous entry
        this.removeAllViews();
        buttons = null;

        // Iterate buttons and add our items
        if (buttonItems != null && buttonItems.length > 0) {
            buttons = new ButtonGlance[buttonItems.length];

            // Tapping any button will propagate all information (to the publicly listening class)
            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Return if we don't have anyone listening
                    if (tapListener == null) return;

                    // Forward the tapped button's result code
                    Object indexTag = v.getTag();
                    // A missing or non-Integer tag is ignored. The bound check covers buttonItems
                    // being replaced by a shorter array after these buttons were made.
                    if (indexTag instanceof Integer) {
                        int buttonIndex = (Integer) indexTag;
                        if (buttonIndex < buttonItems.length) {
                            tapListener.onTapped(buttonItems[buttonIndex].resultCode);
                        }
                    }
                }
            };

            // Iterate buttons to initialize them and attach listeners
            for (int i = 0; i < buttonItems.length; i++) {
                // Setup contents and styling
                ButtonGlance btn = new ButtonGlance(context);
                // The index tag lets the one shared listener map a click back to buttonItems.
                btn.setTag(i);
                btn.setText(buttonItems[i].title);
                btn.setOnClickListener(onClickListener);

                // Append to the layout as a child
                this.addView(btn);

                // Apply styling
                btn.applyWideLayout();
                // Primary buttons keep the black typeface, except in alert mode, where every
                // button gets the medium font.
                if (!buttonItems[i].primary || alertMode) {
                    btn.applyFontStyle();
                }

                // Append to the list of buttons
                buttons[i] = btn;

                // Apply dimensional properties
                ((LinearLayout.LayoutParams) btn.getLayoutParams()).weight = 1f;
                ((LinearLayout.LayoutParams) btn.getLayoutParams()).setMargins(0,0,0,spacing); // When laying out vertically
            }
        }
    }


    /* Public interface */
    // On rotate or resize of main activity
    public void relayout(int widthInPx) {
        // Return early when no buttons are available
        if (buttonItems == null || buttonItems.length <= 0) return;

        // Vertical layout when not in alert mode or without a known width
        if (!alertMode || widthInPx <= 0) {
            // Only alert mode may switch to a row. A width of 0 (not yet measured) always falls
            // back to the stack.
            this.layoutVertical();
        } else {
            // Re-layout (again) when contents are about to fit the (sub)width of our parent
            if (this.fitsWidth(widthInPx)) {
                // Full-size when fits width
                this.layoutHorizontal();
            } else {
                // Stack in vertical layout for smaller sizes
                this.layoutVertical();
            }
        }
    }

    /**
     * Reload button styles
     */
    public void updateButtonStyles() {
        // Assumes buttons and buttonItems come from the same bind, so their indexes match.
        if (buttons == null) return;

        // Style all content items
        for (int i = 0; i < buttons.length; i++) {
            if (buttonItems[i].primary) {
                buttons[i].applyPlainStyle();
            } else {
                buttons[i].applyPlainStyleWithBackground();
            }
        }
    }

    /**
     * bringChildToFront in a LinearLayout moves the child to the end of the child list.
     * Non-primary buttons therefore end up below the primary ones, in their original order.
     */
    public void layoutVertical() {
        // Return early when we constructed no buttons yet
        if (buttons == null) return;

        // --- Plain (vertical) layout
        // Change layout orientation
        setOrientation(LinearLayout.VERTICAL);

        // Pre-layout styling (brings non-primary buttons to front)
        for (int i = 0; i < buttons.length; ++i) {
            ViewGroup.LayoutParams vglp = buttons[i].getLayoutParams();
            vglp.width = 0;

            // Update stacking order (bring primary last)
            if (!buttonItems[i].primary) {
                this.bringChildToFront(buttons[i]);
            }
        }

        // Every button, including the last, gets a bottom margin of spacing.
        for (int i=0; i < buttons.length; ++i) {
            ViewGroup.LayoutParams vglp = buttons[i].getLayoutParams();
            vglp.width = ViewGroup.LayoutParams.MATCH_PARENT;

            // Nudge every element (vertically)
            ((LinearLayout.LayoutParams)buttons[i].getLayoutParams()).setMargins(0, 0, 0, spacing);
        }
    }

    /**
     * Width 0 with weight 1 gives every button an equal share of the row. Primary buttons move to
     * the end of the child list, so they appear rightmost.
     */
    public void layoutHorizontal() {
        // Return early when we constructed no buttons yet
        if (buttons == null) return;

        // Change layout orientation
        setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 0; i < buttons.length; ++i) {
            ViewGroup.LayoutParams vglp = buttons[i].getLayoutParams();
            ((LinearLayout.LayoutParams)vglp).width = 0;
            ((LinearLayout.LayoutParams) vglp).weight = 1;

            // Update stacking order (bring primary last)
            if (buttonItems[i].primary) {
                this.bringChildToFront(buttons[i]);
            }
        }

        // Child order changed above, so margins go by child position, not by buttons index. The
        // last child keeps the margins it already had.
        int numChildren = this.getChildCount();
        int maxIndex = numChildren - 1;

        // Horizontal layout; don't stack next to each other, but apply interspacing
        for (int index = 0; index < numChildren; ++index) {
            ButtonGlance contentChild = (ButtonGlance) this.getChildAt(index);

            // Skip the last element and missing children
            if (index >= maxIndex || null == contentChild) continue;

            // Nudge all except for last element (horizontally)
            ((LinearLayout.LayoutParams)contentChild.getLayoutParams()).setMargins(0, 0, spacing, spacing);
        }
        // The params were edited in place, which alone does not schedule a layout pass.
        this.requestLayout();
    }

    /**
     * Events: bubble/consume
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Each size change re-decides row versus stack from the new width.
        super.onSizeChanged(w, h, oldw, oldh);

        // Re-fit the buttons to the new width
        this.relayout(w);
    }


    // Other setters
    public void setButtonTappedInterface(TapListener callBack) {
        // Only one listener is held. Null makes taps do nothing.
        this.tapListener = callBack;
    }
}

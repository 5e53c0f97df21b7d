/*
 * Button that keeps a checked flag and adds state_checked to its drawable state, so state-list
 * drawables can show it. Calls through the Checkable interface, setChecked(boolean) and toggle,
 * let the drawables animate to the new state.
 */
package nl.mirofen.android.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Checkable;

/**
 * Button with a checked state, shown through the state_checked drawable state.
 */
public class CheckableButton extends Button implements Checkable {
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked = false;

    public CheckableButton(Context context) {
        super(context);
    }

    public CheckableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    /**
     * With animate false the new state shows at once, skipping the drawables' state transition.
     */
    public void setChecked(boolean checked, boolean animate) {
        // Setting the same value does nothing, so no refresh or jump happens.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            if (!animate) {
                jumpDrawablesToCurrentState();
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot so mergeDrawableStates has room for the checked state.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}

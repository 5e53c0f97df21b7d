package nl.melveza.android.views.panelbar;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import android.view.ContextThemeWrapper;

import nl.mirofen.android.lib.view.TabLikeNavigationGroup;

/**
 * Tab-like navigation that reports tab changes to a button selection listener.
 */
public class VMTabLikeNavigationGroup extends TabLikeNavigationGroup implements TabLikeNavigationGroup.OnTabChangedListener {

    /**
     * As we're using an internal selection listener to communicate changes,
     * we can make this delegate refer to the external observer.
     */
    private VMToggleButtonGroup.ButtonSelectionListener delegate = null;

    public VMTabLikeNavigationGroup(Context context) {
        // The context is wrapped with the style resource, and the same id is passed as defStyle.
        this(new ContextThemeWrapper(context, 2131886534), null, 2131886534);
    }

    public VMTabLikeNavigationGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMTabLikeNavigationGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final Resources rs = getResources();

        setEqualTabs(true);
        setTabSpacing(rs.getDimensionPixelSize(2131165623));
        setSelectedTextColor(0xFFCC0000);
        setTextColor(0x99163050);
        setTextSize(rs.getDimensionPixelSize(2131165723));

        setTypeface("fonts/relaycond_medium.otf");

        setTouchedTextColor(0xFFB6D6FD);
        setClickable(true);
        setFocusable(true);

        setBackgroundColor(0x00ffffff);
        // The group listens to itself and forwards changes to delegate. Setting another tab
        // listener would stop delegate updates.
        setOnTabChangedListener(this);

    }

    /**
     * # Tab delegation.
     *
     * Passes the selected tab index on to the delegate.
     */
    @Override
    public void onCurrentItemChanged(TabLikeNavigationGroup group, int currentIndex) {
        if (delegate != null) {
            // Tabs have no CheckableButton, so null is passed and listeners must use the index.
            delegate.onButtonSelected(null, currentIndex);
        }
    }

    public void setDelegate(VMToggleButtonGroup.ButtonSelectionListener delegate) {
        this.delegate = delegate;
    }


}

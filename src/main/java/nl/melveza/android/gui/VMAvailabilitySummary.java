/*
 * Lays out two icon-and-text views side by side in a horizontal row, each with its own icon, the
 * same dark text colour and an initial count: 3 on the left, 9 on the right. The fields are
 * protected so subclasses can change these views after construction.
 */
package nl.melveza.android.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import nl.mirofen.ellano.R;
import nl.melveza.android.views.VMTextViewWithIcon;

public class VMAvailabilitySummary extends LinearLayout
{
    protected VMTextViewWithIcon leftSummary;
    protected VMTextViewWithIcon rightSummary;

    public VMAvailabilitySummary(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams layoutParams =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the left view gets these params, so this right margin is the gap between the two;
        // the right view is added with default params.
        layoutParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.default_margin);

        leftSummary = new VMTextViewWithIcon(context);
        // The colour is ARGB with alpha FF, so the text is fully opaque.
        leftSummary.setTextColor(0xFF163050);

        addView(leftSummary, layoutParams);

        leftSummary.setText(String.valueOf(3));
        leftSummary.setIconResId(R.drawable.trailer_icn);

        rightSummary = new VMTextViewWithIcon(context);
        rightSummary.setTextColor(0xFF163050);
        rightSummary.setIconResId(R.drawable.uitzending_icn);
        addView(rightSummary);

        rightSummary.setText(String.valueOf(9));
    }

    public VMAvailabilitySummary(Context context, AttributeSet attrs)
    {
        // Both shorter constructors route to the three-argument one, so views created from XML and
        // from code build the same children.
        this(context, attrs, 0);
    }

    public VMAvailabilitySummary(Context context)
    {
        this(context, null, 0);
    }
}

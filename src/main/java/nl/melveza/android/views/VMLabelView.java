/*
 * Single-line, centred text label with a fixed background drawable, text colour, text size and
 * horizontal padding, all set in the three-argument constructor that the other two constructors
 * delegate to.
 */
package nl.melveza.android.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import nl.mirofen.ellano.R;

public class VMLabelView extends TextView {
    public VMLabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.vm_menu_selected);
        // A packed ARGB colour int used directly rather than a colour resource.
        this.setTextColor(-15323056);
        final Resources resources = context.getResources();
        // getDimensionPixelSize already returns pixels, so the size is applied in PX units to
        // avoid scaling it a second time.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.fs_list_item));
        this.setEllipsize(TextUtils.TruncateAt.END);
        this.setSingleLine(true);
        // Padding is only added left and right, so vertical size comes from the text and
        // background.
        int extraPadding = resources.getDimensionPixelSize(R.dimen.margin11);
        setPadding(extraPadding, 0, extraPadding, 0);
    }
    public VMLabelView(Context context) {
        this(context, null, 0);

    }
    public VMLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

}

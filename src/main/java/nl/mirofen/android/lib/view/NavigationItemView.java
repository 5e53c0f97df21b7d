/*
 * A centred navigation entry whose icon and label switch together between an active and an
 * inactive tint. Only the four-argument constructor inflates the given layout into this view and
 * finds the icon and label by id; the other constructors leave them null. The icon is tinted with
 * a MULTIPLY filter of the same colour value used for the label text.
 */
package nl.mirofen.android.lib.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NavigationItemView extends RelativeLayout {
    private ImageView icon = null;
    private TextView label = null;
    /**
     * Only stored and returned here; -1 until set.
     */
    private int shadowNavigationIndex = -1;

    protected final ColorFilter activeColorFilter = new PorterDuffColorFilter(0xFFCC0000, PorterDuff.Mode.MULTIPLY);
    protected final ColorFilter inactiveColorFilter = new PorterDuffColorFilter(0x99163050, PorterDuff.Mode.MULTIPLY);

    public NavigationItemView(Context context) {
        this(context, null, 0);
    }

    public NavigationItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setGravity(Gravity.CENTER);
    }

    public NavigationItemView(Context context, int layoutId, int iconId, int labelId) {
        super(context, null, 0);

        setGravity(Gravity.CENTER);

        RelativeLayout navigationItemLayout = (RelativeLayout) RelativeLayout.inflate(context, layoutId, this);
        icon = (ImageView) navigationItemLayout.findViewById(iconId);
        label = (TextView) navigationItemLayout.findViewById(labelId);
    }

    public int getShadowNavigationIndex() {
        return shadowNavigationIndex;
    }

    /**
     * Needs the views from the four-argument constructor, as it does not check them for null,
     * unlike setIcon and setText.
     */
    public void setHighlited(boolean value) {
        int fontColor;
        ColorFilter iconColorFilter;

        if (value) {
            fontColor = 0xFFCC0000;
            iconColorFilter = activeColorFilter;
        } else {
            fontColor = 0x99163050;
            iconColorFilter = inactiveColorFilter;
        }

        icon.setColorFilter(iconColorFilter);
        label.setTextColor(fontColor);

        requestLayout();
    }

    /**
     * Does nothing when no icon view was found or inflated.
     */
    public void setIcon(int iconId) {
        if (icon != null) icon.setImageResource(iconId);
    }

    public void setIcon(int iconId, ColorFilter iconColorFilter) {
        if (icon != null) {
            icon.setImageResource(iconId);
            icon.setColorFilter(iconColorFilter);
        }
    }

    public void setShadowNavigationIndex(int index) {
        shadowNavigationIndex = index;
    }

    public void setText(CharSequence title) {
        if (label != null) label.setText(title);
    }

    /**
     * The colour set here lasts until the next setHighlited call, which overwrites it.
     */
    public void setText(CharSequence title, int highlitedFontColor) {
        if (label != null) {
            label.setTextColor(highlitedFontColor);
            label.setText(title);
        }
    }
}

/*
 * A 1 dp tall, full-width white ImageView that draws a divider line, with the same margin from one
 * dimension resource on all four sides. Its LinearLayout.LayoutParams suit a LinearLayout parent.
 */
package nl.melveza.android.ellano.vertigo.glances.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import nl.mirofen.android.lib.Util;

public class HorizontalLine extends ImageView {

    public HorizontalLine(Context context) {
        this(context, null);
    }

    public HorizontalLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The height is converted from 1 dp, so the line keeps the same physical thickness on
        // every screen density.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dpToPx(context, 1));

        int margin = this.getResources().getDimensionPixelSize(2131165293);
        lp.setMargins(margin, margin, margin, margin);
        this.setLayoutParams(lp);
        this.setBackgroundColor(0xFFffffff);
    }
}

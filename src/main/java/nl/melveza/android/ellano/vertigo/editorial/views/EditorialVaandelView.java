/*
 * Draws a section header: an optional 4 dp tint bar and an optional centred banner showing the
 * section title in upper case. setupView rebuilds the children from the row's style. wrapContent
 * adds the bar, and visible adds the banner plus the section background. applyTint then colours
 * them from the row's tint_color setting and shows or hides them. It only touches children that
 * exist, so setupView must run first.
 */
package nl.melveza.android.ellano.vertigo.editorial.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.config.AppConfig;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.VMSizes;
import nl.melveza.android.gui.VMVaandelView;
import nl.melveza.android.ellano.R;
import nl.melveza.android.ellano.vertigo.editorial.EditorialListAdapter;

public class EditorialVaandelView extends RelativeLayout {
    protected Context context;
    public ImageView tintBar;
    public VMVaandelView vaandel;

    public EditorialVaandelView(Context context) {
        this(context,null);
    }

    public EditorialVaandelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorialVaandelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);

    }

    public void applyTint (EditorialListAdapter.RowItem rowItem) {
        // The default here is the resource id R.color.transparent, not a colour value. The check
        // below treats that id as "no tint", while setupView uses 0 as its default instead.
        int tint_color = rowItem.item.settings.getIntOrDefault("tint_color", R.color.transparent);
        if (tintBar != null) {
            if (tint_color != R.color.transparent) {
                tintBar.setBackgroundColor(tint_color);
                tintBar.setVisibility(View.VISIBLE);
            } else {
                tintBar.setVisibility(View.GONE);
            }
        }

        if (vaandel != null) {
            // A null or empty title hides the banner even when setupView created it.
            if (rowItem.item.title != null && !rowItem.item.title.isEmpty()) {
                vaandel.setVaandelColor(tint_color);
                // Upper-casing with the US locale keeps titles the same on every device locale.
                vaandel.setText(rowItem.item.title.toUpperCase(AppConfig.LOCALE_US));
                vaandel.setVisibility(View.VISIBLE);
            } else {
                vaandel.setVisibility(View.GONE);
            }
        }
    }

    public void setupView (EditorialListAdapter.RowItem rowItem) {
        // A reused row drops the bar, the vaandel and the background of the section it showed.
        removeAllViews();
        tintBar = null;
        vaandel = null;
        setBackground(null);
        // Spacing values are in dp and converted to pixels. The top padding comes from topSpacing
        // and the bottom padding from startSpacing.
        setPadding(0,Util.dpToPx(context, rowItem.style.topSpacing), 0, Util.dpToPx(context, rowItem.style.startSpacing));
        int tint_color = rowItem.item.settings.getIntOrDefault("tint_color", 0);

        if (rowItem.style.wrapContent) {
            tintBar = new ImageView(context);
            LayoutParams ps = new LayoutParams(LayoutParams.MATCH_PARENT,
                    Util.dpToPx(context, 4f));
            addView(tintBar, ps);
            // A zero tint leaves the bar with no background colour.
            if (tint_color != 0) tintBar.setBackgroundColor(tint_color);
        }

        if (rowItem.style.visible) {
            vaandel = new VMVaandelView(context);
            // The banner starts hidden until applyTint finds a title to show.
            vaandel.setVisibility(View.GONE);
            vaandel.setVaandelColor(tint_color);
            LayoutParams vlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            vlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            addView(vaandel, vlp);
            vaandel.setVaandelSize(VMSizes.XXLARGE);
            // The section background is set only when a banner exists; otherwise the earlier
            // setBackground(null) leaves none.
            setBackgroundColor(getResources().getColor(R.color.editorialSectionVaandelBackground));
        }
    }
}

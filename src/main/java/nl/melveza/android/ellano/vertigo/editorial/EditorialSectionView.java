/*
 * Builds a section view for editorial content: the constructor stores the context and a size
 * preference, and setupAttributes then builds the child views from the section's style and a
 * series item's settings. The style field must be set before setupAttributes runs, since every
 * branch there reads it. The header, content and footer fields are only assigned by that call. A
 * full-width image is added first, then header, content and footer, placed one below another by id
 * rules. The item's tint colour is shared by the tint bar and the vaandel.
 */
package nl.melveza.android.ellano.vertigo.editorial;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.longtailvideo.jwplayer.R;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.VMSizes;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMSeriesItem;
import nl.melveza.android.gui.VMVaandelView;
import nl.melveza.android.ellano.vertigo.VertigoUI;

public class EditorialSectionView extends RelativeLayout {
    public VMVaandelView vaandel;
    public ImageView tintBar;
    public VMEditorialSectionStyle style;

    public RelativeLayout header;
    public RelativeLayout content;
    public RelativeLayout footer;
    protected SimpleDraweeView image;

    public boolean showPositions = false;
    public VMCollectable[] items = null;
    protected int position = 0;

    protected Context context;
    protected AttributeSet attributes;
    protected int defStyle;
    public VMSizes sizes;

    public EditorialSectionView(Context context) {
        this(context, (AttributeSet) null, 0);
    }

    public EditorialSectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public int getCenterPoint() {
        // Half the screen width in dp; a 360 dp wide screen gives 180.
        return VertigoUI.getInstance().getScreenConfig().screenWidthDp / 2;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Meant to run once, after style is assigned, because each call creates and adds a fresh set
     * of child views.
     */
    public void setupAttributes(VMSeriesItem item) {
        // Image view, added first so the other views are drawn on top of it
        image = new SimpleDraweeView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image);

        // header, holds the padding, the tint bar and the vaandel
        this.header = new RelativeLayout(context);
        // The header gets an id and is added only for padded styles. Its top and bottom padding
        // come from topSpacing and startSpacing, converted from dp to pixels.
        if (style.padded) {
            LayoutParams headerView = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            this.header.setId(R.id.header);
            this.header.setPadding(0, Util.dpToPx(context, style.topSpacing), 0, Util.dpToPx(context, style.startSpacing));
            addView(this.header, headerView);
        }

        this.content = new RelativeLayout(context);
        LayoutParams contentView = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Places content under the view carrying the header id, which the header receives only in
        // the padded case.
        contentView.addRule(RelativeLayout.BELOW, R.id.header);
        this.content.setId(R.id.content);
        addView(this.content, contentView);

        this.footer = new RelativeLayout(context);
        // The footer is added only for scrollable styles, below content, with bottomSpacing as top
        // padding and endSpacing as bottom padding.
        if (style.scrollable) {
            LayoutParams footerView = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            footerView.addRule(RelativeLayout.BELOW, R.id.content);
            this.footer.setPadding(0, Util.dpToPx(context, style.bottomSpacing), 0, Util.dpToPx(context, style.endSpacing));
            addView(this.footer, footerView);
        }

        // A missing tint_color yields 0, which the code below treats as no tint.
        int tint = item.settings.getIntOrDefault("tint_color", 0);

        if (style.wrapContent) {
            this.tintBar = new ImageView(context);
            LayoutParams barView = new LayoutParams(LayoutParams.MATCH_PARENT, Util.dpToPx(context, 4));
            this.header.addView(tintBar, barView);

            // With a tint of 0 the bar keeps its default background.
            if (tint != 0)
                this.tintBar.setBackgroundColor(tint);
        }

        if (style.visible) {
            this.vaandel = new VMVaandelView(context);
            // The vaandel starts hidden and is centred in the header. Its colour is set to the
            // tint even when that is 0.
            this.vaandel.setVisibility(View.GONE);
            this.vaandel.setVaandelColor(tint);
            LayoutParams vaandelView = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            vaandelView.addRule(RelativeLayout.CENTER_HORIZONTAL);
            this.header.addView(vaandel, vaandelView);
            this.vaandel.setVaandelSize(VMSizes.XXLARGE);
        }

        // Read from the item's settings, defaulting to false when absent.
        this.showPositions = item.settings.getBooleanValue("show_positions", false);
    }

    public EditorialSectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.attributes = attrs;
        this.defStyle = defStyle;
        // The size preference is read once, at construction, from the VertigoUI singleton.
        this.sizes = VertigoUI.getInstance().getDesiredUserSize();

        this.setBackgroundColor(Color.TRANSPARENT);
    }
}

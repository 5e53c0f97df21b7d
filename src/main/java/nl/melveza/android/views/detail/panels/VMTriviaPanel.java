package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.elements.VMEditorialElement;

/**
 * Displays the 'trivia'-panel of a content item.
 */
public class VMTriviaPanel extends VMDetailPanel {
    private static final String TAG = "VMTriviaPanel";


    @Override
    protected String getSectionTitle(Resources resources) {
        return resources.getString(2131821613);
    }

    @Override
    protected View onCreateSection(Context context) {
        // A fresh container is built on every call; content is later written through mInner.
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        return content;
    }

    @Override
    protected void onDetailPanelCreated() {

    }

    @Override
    public void onTileRemoved() {

    }

    @Override
    public void onAllTilesRemoved() {

    }

    @Override
    public int getTitleColor() {
        return 0x99163050;
    }

    public VMTriviaPanel(Context context) {
        this(context, null);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     * <p/>
     * <p/>
     * The method onFinishInflate() will be called after all children have been
     * added.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public VMTriviaPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style. This
     * constructor of View allows subclasses to use their own base style when
     * they are inflating. For example, a Button class's constructor would call
     * this version of the super class constructor and supply
     * <code>R.attr.buttonStyle</code> for <var>defStyle</var>; this allows the
     * theme's button style to modify all of the base view attributes (in
     * particular its background) as well as the Button class's attributes.
     *
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *                 will be applied (beyond what is included in the theme). This
     *                 may either be an attribute resource, whose value will be retrieved
     *                 from the current theme, or an explicit style resource.
     */
    public VMTriviaPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A content item fills the panel through updateFromContentItem; anything else returns false
     * and leaves visibility unchanged.
     */
    @Override
    public boolean updateFromCollectable(VMCollectable item) {
        return item instanceof VMContentItem && updateFromContentItem((VMContentItem) item);
    }


    /**
     * Fills this panel with information about the loaded content item.
     *
     * @param item The VMContentItem instance to display
     * @return true if this panel should be displayed, false if otherwise
     */
    public boolean updateFromContentItem(VMContentItem item) {
        // Item must not be null. A null or empty element array hides the panel.
        if ((item.editorialElements == null) || (item.editorialElements.length == 0)) {
            setVisibility(GONE);
            return false;
        } else {
            // Visibility is set before the entries are checked. If every entry is null, the panel
            // stays visible and holds no text.
            setVisibility(VISIBLE);
        }

        ((ViewGroup) mInner).removeAllViews();

        Context context = getContext();

        // Null entries are skipped. Each other entry becomes one TextView, in array order, under
        // mInner, which has already been cleared so that repeated calls replace the content rather
        // than append to it.
        int count = item.editorialElements.length;
        for (int i = 0; i < count; i++) {
            VMEditorialElement element = item.editorialElements[i];
            if (element == null) {
                continue;
            }

            // All entries share one text appearance and the container's default layout params.
            TextView tv = new TextView(context);
            tv.setTextAppearance(context, 2131886177);
            tv.setText(element.getText());
            ((ViewGroup) mInner).addView(tv);
        }

        return true;
    }
}

/*
 * Shows an editorial topic element's title and text in a VMTopicView section, with the panel
 * starting expanded. The inherited updateFromCollectable returns false and changes nothing.
 * Content instead comes through updateFromTopicElement, which hides the panel when the element
 * lacks a title or text and otherwise binds it into the section view.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMEditorialItem;
import nl.mirofen.ellano.R;
import nl.melveza.android.gui.ViewFactory;
import nl.melveza.android.views.VMTopicView;

public class VMTopicPanel extends VMDetailPanel {

    private String lastId = null;

    public VMTopicPanel(Context context) {
        this(context, null);
    }

    public VMTopicPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMTopicPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The panel starts expanded rather than collapsed.
        showExpanded();
    }

    @Override
    public int getTitleColor() {
        return 0x99163050;
    }

    @Override
    public boolean getApplyTitleMargin() {

        return false;
    }

    @Override
    public boolean updateFromCollectable(VMCollectable collectable) {


        // Returns false without touching any view; topic content is delivered through
        // updateFromTopicElement instead.
        return false;
    }

    private void addSeparator(LinearLayout ll) {

        View v = ViewFactory.newDividerView(getContext());

        LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);

        final int sm = getResources().getDimensionPixelSize(R.dimen.topicTitleMargin);

        ll_params.topMargin     = sm;
        ll_params.leftMargin    = sm;
        ll_params.rightMargin   = sm;
        ll_params.bottomMargin  = sm / 2;

        ll.addView(v, ll_params);
    }

    public boolean updateFromTopicElement(VMEditorialItem.VMTopicElement topic) {

        // Both a title and text are needed; a null element, or one missing either, hides the panel
        // and returns false.
        if( topic != null && topic.hasTitleAndText()) {
            setVisibility(VISIBLE);

            // Binds only when the section view is a VMTopicView, as onCreateSection creates; the
            // method returns true even when no binding happens.
            if(mInner != null && mInner instanceof VMTopicView) {
                ((VMTopicView)mInner).bindTopic( getContext(), topic, this, true);
            }
            return true;
        }
        else {
            setVisibility(GONE);

            return false;
        }
    }

    @Override
    protected View onCreateSection(Context context) {

        return new VMTopicView(context);
    }

    @Override
    protected String getSectionTitle(Resources resources) {
        return resources.getString(R.string.standfirst_title);
    }

    @Override
    public void onAllTilesRemoved() { }


    @Override
    public void onTileRemoved() {

    }

    @Override
    protected void onDetailPanelCreated() {

    }
}

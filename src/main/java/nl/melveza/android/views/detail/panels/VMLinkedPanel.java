/*
 * Shows a detail item's link to its parent as one LinkedResultView inside a panel with no title.
 * onCreateSection builds the vertical container, and updateFromContentItem later empties and
 * refills it, so the section must exist before any update. updateFromCollectable accepts only a
 * VMCollectableDetail and otherwise hides the panel. The panel is shown only while the item has a
 * parentDetail.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.melveza.android.ellano.vertigo.detail.LinkedResultView;

public class VMLinkedPanel extends VMDetailPanel {

    protected static final String TAG = "VMLinkedPanel";

    public VMLinkedPanel(Context context){
        this(context, null);
    }

    public VMLinkedPanel(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public VMLinkedPanel(Context context, AttributeSet attrs, final int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    public int getTitleColor() {
        return 0x99163050;
    }

    @Override
    public boolean getApplyCardViewCorrection() {
        return true;
    }

    /**
     * Container built by onCreateSection; it is null until then, so calling updateFromContentItem
     * earlier throws a NullPointerException.
     */
    private LinearLayout mInnerLayout;

    @Override
    protected View onCreateSection(Context context){

        mInnerLayout = new LinearLayout(context);
        mInnerLayout.setOrientation(LinearLayout.VERTICAL);

        mInnerLayout.setId(2131362320);

        mInnerLayout.setBackgroundColor(Color.TRANSPARENT);

        // add layoutparams to section body
        FrameLayout.LayoutParams layoutParams
                = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Margins of minus the inherited shadow correction push the container outward on both
        // sides; with a correction of 8 pixels it reaches 8 pixels further left and 8 further
        // right.
        layoutParams.leftMargin = -mCardViewShadowCorrection;
        layoutParams.rightMargin = -mCardViewShadowCorrection;

        mInnerLayout.setLayoutParams(layoutParams);

        return mInnerLayout;
    }

    @Override
    protected void onDetailPanelCreated() {

    }

    @Override
    protected String getSectionTitle(Resources r) {
        return null;
    }

    @Override
    public void onTileRemoved() {

    }

    @Override
    public void onAllTilesRemoved() {

    }

    /**
     * Forwards to updateFromContentItem with update flags of -2.
     */
    public void XXXsetupForContentItem(VMContentItem contentItem) {
        updateFromContentItem(contentItem, -2);
    }

    @Override
    public boolean updateFromCollectable(VMCollectable collectable){

        if( collectable instanceof VMCollectableDetail ){

            if (updateFromContentItem((VMCollectableDetail) collectable, 0)){
                setVisibility(View.VISIBLE);
                return true;
            }

        }

        setVisibility(View.GONE);
        return false;
    }

    public boolean updateFromContentItem(VMCollectableDetail contentItem, int updateFlags){

        // Old views are dropped first, so repeated updates never stack results and a hidden panel
        // is left empty.
        mInnerLayout.removeAllViews();

        if (contentItem.parentDetail != null) {

            setTitle(null);

            LinkedResultView linkedView = new LinkedResultView(getContext());

            LinearLayout.LayoutParams layoutParams
                    = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            mInnerLayout.addView(linkedView, layoutParams);

            // The whole detail item, not its parentDetail, is handed to the result view, which is
            // attached to the container before it is filled.
            linkedView.updateFromCollectable(contentItem);

            setVisibility(View.VISIBLE);
            return true;
        }

        setVisibility(View.GONE);
        return false;
    }
}

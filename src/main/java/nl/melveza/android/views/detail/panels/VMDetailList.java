/*
 * Shows a collection as a vertical column of suggestion tiles, with no section title, title
 * margin, side margin or card correction. onCreateSection supplies the inner layout, and
 * updateFromCollection refills it with one tile per non-null collectable, then sets the title and
 * visibility. updateFromCollectable does nothing here, so content only arrives through
 * updateFromCollection.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.config.AppConfig;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.melveza.android.gui.VMSuggestionTileView;

public class VMDetailList extends VMDetailPanel {

    protected static final String TAG = "VMDetailList";
    protected static final boolean DEBUG = AppConfig.IS_BETA;

    protected LinearLayout mInnerLayout;

    public VMDetailList(Context context) {
        this(context, null, 0);
    }

    public VMDetailList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("deprecation")
    public VMDetailList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateSection(Context context) {
        // updateFromCollection uses this field, so the section must be created before any update.
        mInnerLayout = new LinearLayout(context);
        mInnerLayout.setOrientation(LinearLayout.VERTICAL);

        return mInnerLayout;
    }

    @Override
    public boolean getApplyCardViewCorrection() {
        return false;
    }

    @Override
    public void setInnerMargins(int left, int right) {
        super.setInnerMargins(left, right);
    }

    @Override
    public int getTitleColor() {
        return 0x99163050;
    }

    @Override
    protected String getSectionTitle(Resources resources) {
        return null;
    }

    @Override
    protected boolean getApplyTitleMargin() {
        return false;
    }

    @Override
    protected int getContentSideMargin(Resources resources, int orientation) {
        return 0;
    }

    public int getPanelItemWidth() {
        return 320;
    }

    public int getPanelItemHeight() {
        return 320;
    }


    @Override
    public boolean updateFromCollectable(VMCollectable collectable) {
        // Always false, because this list is filled only through updateFromCollection.
        return false;
    }

    @Override
    public void updateFromCollection(VMCollectableCollection collection, boolean hideIfEmpty) {
        // Old tiles are cleared first, so a null collection leaves the list both empty and hidden.
        mInnerLayout.removeAllViews();

        if (collection == null) {
            setVisibility(GONE);
            return;
        }

        // collectableCount bounds the loop, so collectables must hold at least that many entries.
        final int count = collection.collectableCount;
        int counter = 0;

        for (int i = 0; i < count; i++) {
            // Null slots are skipped and not counted.
            if (collection.collectables[i] == null) {
                continue;
            }

            VMSuggestionTileView tile = new VMSuggestionTileView(getContext());
            tile.updateFromCollectable(collection.collectables[i]);
            mInnerLayout.addView(tile);
            counter++;
        }

        setTitle(collection.title);

        // With hideIfEmpty, 3 entries that are all null give counter 0 and the list is hidden;
        // without it, the list stays visible even with no tiles.
        if (hideIfEmpty) {
            setVisibility(counter > 0 ? VISIBLE : GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onDetailPanelCreated() {
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onTileRemoved() {

    }

    @Override
    public void onAllTilesRemoved() {

    }
}

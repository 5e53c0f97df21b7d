/*
 * Tile base that opens a collectable's detail on touch and supplies its own inner padding, which
 * is built once from dimension resources and then cached.
 */
package nl.melveza.android.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;

import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.melveza.android.ellano.vertigo.VertigoUI;

public class VMDetailOpeningTileView extends VMTileView {

    protected static final boolean DEBUG = false;
    protected static final String TAG = "VMDetailOpeningTileView";
    protected VMCollectableDetail mCollectableItem;

    public VMDetailOpeningTileView(Context context) {
        this(context, null, 0);
    }

    public VMDetailOpeningTileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMDetailOpeningTileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean getDoPreservePadding() {
        return false;
    }

    /**
     * Passes the stored collectable, the activity id and the thumbnail to the UI singleton.
     */
    protected void doTouchAction() {
        VertigoUI.getInstance().onTouchCollectable(this.mCollectableItem, this.getActivityUUID(), this.mThumb);
    }

    @Override
    public Rect getInnerPadding() {
        // Computed on the first call and reused afterwards. The left size also serves as the right
        // padding, giving equal sides.
        if (this.mInnerPaddingRect == null) {
            Resources resources = this.getResources();
            int paddingLeft = resources.getDimensionPixelSize(2131165326);
            int paddingTop = resources.getDimensionPixelSize(2131165327);
            int paddingBottom = resources.getDimensionPixelSize(2131165325);
            this.mInnerPaddingRect = new Rect(paddingLeft, paddingTop, paddingLeft, paddingBottom);
        }
        return this.mInnerPaddingRect;
    }
}

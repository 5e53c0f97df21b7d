/*
 * Abstract base for detail panels that turns on both side margins and makes subclasses implement
 * updateFromCollectable. updateFromCollection is a no-op hook that collection-backed panels such
 * as VMDetailList override.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.util.AttributeSet;

import collectable.CollectablePanel;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;

public abstract class VMDetailPanel extends VMDetailPanelBase implements CollectablePanel {

    protected static final String TAG = "VMDetailPanel";

    /**
     * Every panel starts with the ContentsBelowHeader style, and nothing in this class changes it.
     */
    protected DetailPanelStyle mPanelStyle = DetailPanelStyle.ContentsBelowHeader;

    public VMDetailPanel(Context context) {
        this(context, null, 0);
    }

    public VMDetailPanel(Context context, AttributeSet attrs) {
	this(context, attrs, 0);
    }

    @SuppressWarnings("deprecation")
	public VMDetailPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean getApplyLeftMargin() {
        return true;
    }

    @Override
    protected boolean getApplyRightMargin() {
        return true;
    }

    @Override
    public abstract boolean updateFromCollectable(VMCollectable collectable);

    /**
     * Collection-based panels override this; the default ignores both arguments.
     */
    public void updateFromCollection(VMCollectableCollection collection, boolean hideIfEmpty) {
	// no-op by default
    }
}

/*
 * A vertical container that shows the related-items section of a detail item in one of two
 * layouts. updateFromCollectable replaces its single child with a VMMoreList or a VMMoreStrip,
 * chosen by the collection style. setInnerMargins forwards margins only to that first child.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.config.AppConfig;

import collectable.CollectablePanel;
import app.ui.InnerMarginsAware;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;

public class VMMorePanel extends LinearLayout implements

                                CollectablePanel, InnerMarginsAware {

    private static final boolean DEBUG = AppConfig.IS_BETA;

    protected static final String TAG = "VMMorePanel";

    public VMMorePanel(Context context){
        this(context, null);
    }

    public VMMorePanel(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    protected Context mContext = null;

    public VMMorePanel(Context context, AttributeSet attrs, final int defStyle){

        super(context, attrs, defStyle);

        mContext = context;
        setOrientation( LinearLayout.VERTICAL);
    }

    @Override
    public void setInnerMargins(int horizontal, int vertical) {
        if( getChildCount() > 0 ){
            View child = getChildAt(0);
            if( child instanceof InnerMarginsAware){
                ((InnerMarginsAware) child).setInnerMargins(horizontal, vertical);
            }
        }
     }

    @Override
    public boolean updateFromCollectable(VMCollectable key){

        // Callers must pass a VMCollectableDetail; any other type throws ClassCastException at
        // this cast.
        VMCollectableDetail contentItem = (VMCollectableDetail) key;

        VMCollectableCollection moreContentItemCollection = contentItem.collection;

        if ( moreContentItemCollection == null || moreContentItemCollection.collectableCount == 0) {
            return false; // keep current content
        }

        // This point is reached only with a positive count, so the old panel is removed just
        // before a new one replaces it.
        removeAllViews();

        if ( moreContentItemCollection.collectableCount > 0) {

            int uiMode = moreContentItemCollection.style;

            VMDetailPanel panel;

            // A style of 0 or -1 picks the vertical list; any other value, such as 1, picks the
            // horizontal strip.
            if( uiMode == 0 || uiMode == -1 ) {
                // list layout
                panel = new VMMoreList(mContext);
            } else {
                // strip layout
                panel = new VMMoreStrip(mContext);
            }

            // The panel is filled before it is attached and its result is ignored, so this
            // container returns true and becomes visible even when the child hides itself because
            // every entry was the item itself.
            panel.updateFromCollectable(contentItem);
            addView(panel);
            setVisibility(View.VISIBLE);
            return true;
            }

        setVisibility(View.GONE);
        return false;
    }

}

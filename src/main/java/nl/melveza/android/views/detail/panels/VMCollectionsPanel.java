/*
 * Builds one child panel for each non-empty featured collection of a detail item and stacks them
 * vertically. Each collection becomes an episode strip or a plain list depending on its style, and
 * the panel hides itself when no collection qualifies. Inner margins set on this panel are passed
 * on to every child that accepts them.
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

public class VMCollectionsPanel extends LinearLayout implements CollectablePanel, InnerMarginsAware {

    protected static final String TAG = "VMCollectionsPanel";
    private static final boolean DEBUG = AppConfig.IS_BETA;
    protected Context mContext = null;

    public VMCollectionsPanel(Context context) {
        this(context, null, 0);
    }

    public VMCollectionsPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("deprecation")
    public VMCollectionsPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        setOrientation(VERTICAL);
    }

    @Override
    public void setInnerMargins(int left, int right) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof InnerMarginsAware) {
                ((InnerMarginsAware) view).setInnerMargins(left, right);
            }
        }
    }

    @Override
    public boolean updateFromCollectable(VMCollectable collectable) {
        // The collectable must be a non-null VMCollectableDetail; anything else throws here or at
        // the next field access.
        VMCollectableDetail detail = (VMCollectableDetail) collectable;

        // early exit without collections
        if (detail.featuredCollections == null || detail.featuredCollections.length == 0) {
            // Returns before removeAllViews, so the previous children and visibility are kept.
            return false;
        }

        removeAllViews();

        final VMCollectableCollection[] collections = detail.featuredCollections;
        final int length = collections.length;
        int collectionsCounter = 0;

        for (int i = 0; i < length; i++) {

            // ignore null or empty collections
            if (collections[i] == null || collections[i].collectables == null || collections[i].collectables.length == 0) {
                continue;
            }

            VMDetailPanel panel;

            // Styles -1 and 1 get the episode strip, and any other value falls back to the list.
            if (collections[i].style == -1 || collections[i].style == 1) {
                VMDetailStripEpisodes episodesPanel = new VMDetailStripEpisodes(mContext);
                episodesPanel.setIsEditorialContent(detail.isEditorial());
                panel = episodesPanel;
            } else {
                panel = new VMDetailList(mContext);
            }

            // false keeps the child visible even if it ends up with no tiles.
            panel.updateFromCollection(collections[i], false);

            addView(panel);
            collectionsCounter++;
        }

        // Every collection was null or empty, so the panel hides itself.
        if (collectionsCounter == 0) {
            setVisibility(GONE);
            return false;
        } else {
            setVisibility(VISIBLE);
            return true;
        }
    }
}

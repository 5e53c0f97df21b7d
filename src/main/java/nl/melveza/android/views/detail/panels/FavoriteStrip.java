/*
 * Builds and restyles a horizontal row of following tiles, one per collectable, inside the inner
 * layout it inherits from the following strip base. updateForCollectables rebuilds the row from a
 * list and gives every tile the same pixel size, taken from dimension resources. updateForTileMode
 * switches each existing tile to a new mode and resets its outer margins. Both methods share
 * mMode: a rebuild only happens while bit 1 of the current mode is set.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.melveza.android.gui.VMFollowingTileView;
import nl.melveza.android.ellano.vertigo.favorites.view.SectionFollowing;

public class FavoriteStrip extends SectionFollowing.FollowingBaseStrip {

    /**
     * Starts at 1, so a rebuild works before any mode change, and a later updateForTileMode(1) is
     * ignored as unchanged.
     */
    private int mMode = 1;

	public FavoriteStrip(Context context) {
		super(context);
	}

    protected boolean getHasTitle() {
        return false;
    }

    protected boolean getHasMoreButton() {
        return false;
    }
    protected Class<?> getViewItemClassForCollectable(VMCollectable item) {
        return VMFollowingTileView.class;
    }

    public boolean updateForCollectables(ArrayList<VMCollectable> items) {

        // Bit test on the current mode: mode 3 passes (3 & 1 = 1), while mode 2 fails and leaves
        // the existing tiles in place.
        if((mMode & 1) != 1){
            return false;
        }

        final Resources res = getResources();
        final int itemWidth = res.getDimensionPixelSize(2131165732);
        final int itemHeight = res.getDimensionPixelSize(2131165730);

        // Cleared before the empty check, so a null or empty list leaves the strip with no tiles
        // and returns false.
        mInnerLayout.removeAllViews();

        if (items == null || items.size() == 0){
            return false;
        }

        final int itemCount = items.size();

        for (int i = 0; i < itemCount; i++) {

            final  VMCollectable item = items.get(i);

            final VMFollowingTileView tile = new VMFollowingTileView(mContext);
            tile.setParentSection(mSectionView);
            tile.updateFromCollectable(item);

            LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            mInnerLayout.addView(tile, tileParams);

        }

        return true;
    }

    public void updateForTileMode(int mode) {
        updateForTileMode(mode, false);
    }

    public void updateForTileMode(int mode, boolean animated) {

        if (mode == mMode) {
            return;
        }

        mMode = mode;

        final int count = mInnerLayout.getChildCount();
        final int lastItem = count - 1;

        for (int i = 0; i < count; i++) {
            final View child = mInnerLayout.getChildAt(i);
            if (child == null) {
                continue;
            }

            // The cast relies on updateForCollectables being the code that adds the children, and
            // it only adds VMFollowingTileView instances.
            final VMFollowingTileView tile = (VMFollowingTileView) child;
            tile.setTileMode(mode, animated);

            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tile.getLayoutParams();

            // With three tiles, tile 0 gets the side margin minus the shadow correction on its
            // left. Tiles 0 and 1 get the horizontal spacing on their right, and tile 2 gets the
            // corrected side margin on its right. A single tile gets the corrected side margin on
            // both sides.
            if (i == 0) {
                params.leftMargin = mSideMargin - mCardViewShadowCorrection;
            }
            if (i == lastItem) {
                params.rightMargin = mSideMargin - mCardViewShadowCorrection;
            }else{
                params.rightMargin = mHorizontalSpacing;
            }
        }
    }
}

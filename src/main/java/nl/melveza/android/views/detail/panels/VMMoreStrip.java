/*
 * Shows a horizontal strip of VMMoreTileView tiles for a detail item's related items, using the
 * inner layout, title view and spacing inherited from VMDetailStrip. updateFromCollectable makes
 * one fixed-size tile per collection entry other than the item itself, with spacing between tiles
 * but none after the last. updateFromContentItem fills the strip with eight placeholder tiles for
 * a single item.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.config.AppConfig;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;

public class VMMoreStrip extends VMDetailStrip {

    protected static final String TAG = "VMMoreStrip";

    public VMMoreStrip(Context context){
        this(context, null);
    }

    public VMMoreStrip(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public VMMoreStrip(Context context, AttributeSet attrs, final int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    public boolean getApplyCardViewCorrection() {
        return true;
    }

    @Override
    protected int getContentSideMargin(Resources r, int horizontalPadding) {
        return 0;
    }

    // fixed layout size:
    @Override
    public int getPanelItemHeight(){
        // A resource dimension in pixels; only when both this height and the width are zero do
        // tiles wrap their content instead.
        return getResources().getDimensionPixelSize(2131165328);
    }
    @Override
    public int getPanelItemWidth(){
        return getResources().getDimensionPixelSize(2131165330);
    }

    @Override
    protected String getSectionTitle(Resources r) {
        return r.getString(2131821007);
    }

    @Override
    public boolean updateFromCollectable(VMCollectable collectable) {

        if( ! ( collectable instanceof VMCollectableDetail) ){
            setVisibility(View.GONE);
            return false;
        }

        if( mTitleView != null ) { mTitleView.setVisibility(View.GONE); }

        VMCollectableDetail contentItem = (VMCollectableDetail) collectable;

        // A missing or empty collection hides the strip and returns false before any tile is
        // removed.
        if(contentItem == null || contentItem.collection == null || contentItem.collection.collectableCount <= 0) {
            setVisibility(View.GONE);
            return false;
        }

        mInnerLayout.removeAllViews();

        // Only a tile whose cellCount equals the number of tiles minus 1 gets no right spacing. For
        // example, with 5 entries and none skipped, the fifth tile (cellCount 4) ends flush.
        int cellCount = 0, maxCells = contentItem.collection.collectableCount-1;
        for (int i = 0; i < contentItem.collection.collectableCount; i++) {
            // Each entry that matches contentKey lowers maxCells by one. For 5 entries with one
            // match, maxCells becomes 3, and the four added tiles take cellCount 0 to 3, so the
            // fourth ends flush.
            if (contentItem.contentKey != null && contentItem.contentKey.equals(contentItem.collection.collectables[i].key)) maxCells--;
        }

        // one tile per related item, skipping the item itself
        for (int i = 0; i < contentItem.collection.collectableCount; i++) {

            VMCollectable item = contentItem.collection.collectables[i];

            // The skip rule must match the counting loop above, or the wrong tile, or no tile,
            // ends flush.
            if (contentItem.contentKey == null || !contentItem.contentKey.equals(item.key)) {

                VMMoreTileView moreTileView = new VMMoreTileView(getContext());

                int itemHeight = getPanelItemHeight();
                int itemWidth = getPanelItemWidth();

                LinearLayout.LayoutParams layoutParams;

                if( itemHeight == 0 && itemWidth == 0 ){
                    layoutParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    layoutParams  = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                }

                if( cellCount == 0) layoutParams.leftMargin = 0;
                // mHorizontalSpacing is the inherited gap between neighboring tiles.
                layoutParams.rightMargin = cellCount==maxCells? 0 : mHorizontalSpacing;

                mInnerLayout.addView(moreTileView, layoutParams);
                moreTileView.updateFromCollectable(item);
                cellCount++;
            }
        }

        if( cellCount > 0 ){
            setVisibility(View.VISIBLE);
            // Uppercased with AppConfig.LOCALE_US, as in VMMoreList; a null collection title
            // throws here.
            setTitle(contentItem.collection.title.toUpperCase(AppConfig.LOCALE_US));
        } else {
            setVisibility(View.GONE);
            return false;
        }

        // Returns true when at least one tile was added.
        return true;
    }

    public void updateFromContentItem(VMCollectableDetail contentItem, int updateFlags){

        // The strip is cleared before the null check, so a null item leaves it empty with its
        // previous title.
        mInnerLayout.removeAllViews();

        if( contentItem == null ) return;

        if( contentItem.title != null ) {
            // The title is the section string, a space and the uppercased item title; without an
            // item title, the literal text "&#8230;" is appended with no space.
            setTitle(getResources().getString(2131821007)+" "+contentItem.title.toUpperCase(AppConfig.LOCALE_US));
        } else {
            setTitle(getResources().getString(2131821007)+"&#8230;");
        }

        // Eight tiles, indexes 0 to 7, where only index 7 gets no right spacing; every tile shows
        // the same contentItem and has premium marking disabled.
        for(int i=0;i<8;i++) {

            VMMoreTileView moreTileView = new VMMoreTileView(getContext());
            moreTileView.setPremiumEnabled(false);

            int itemHeight = getPanelItemHeight();
            int itemWidth = getPanelItemWidth();

            LinearLayout.LayoutParams layoutParams;

            if( itemHeight == 0 && itemWidth == 0 ){
                layoutParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams  = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            }

            if( i == 0) layoutParams.leftMargin = 0;
            layoutParams.rightMargin = i==7? 0 : mHorizontalSpacing;

            mInnerLayout.addView(moreTileView, layoutParams);
            moreTileView.updateFromCollectable(contentItem);
        }
    }

}

/*
 * Lists a detail item's related items as vertical rows of VMMoreListView. updateFromCollectable
 * builds one row per collection entry other than the item itself and titles the list with the
 * collection title. updateFlexibleMore builds a single row for the item and switches the panel to
 * a mode where it stops applying inner margins to itself. In both modes the rows still receive
 * inner margins through setInnerMargins.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.config.AppConfig;

import app.ui.InnerMarginsAware;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;

public class VMMoreList extends VMDetailPanel {

    protected static final String TAG = "VMMoreList";

    public VMMoreList(Context context){
        this(context, null);
    }

    public VMMoreList(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public VMMoreList(Context context, AttributeSet attrs, final int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    public int getTitleColor() {
        return 0x99163050;
    }

    /**
     * Row container created by onCreateSection; each update empties it and refills it.
     */
    protected LinearLayout mInnerLayout;

    @Override
    protected boolean getApplyTitleMargin() {
        return false;
    }

    @Override
    protected int getContentSideMargin(Resources r, int horizontalPadding) {
        return 0;
    }

    @Override
    public boolean getApplyCardViewCorrection() {
        return true;
    }

    @Override
    protected String getSectionTitle(Resources r) {
        return r.getString(2131821007);
    }

    @Override
    protected View onCreateSection(Context context){

        mInnerLayout = new LinearLayout(context);
        mInnerLayout.setOrientation(LinearLayout.VERTICAL);

        return mInnerLayout;
    }

    /**
     * Set by updateFlexibleMore and never cleared, so once this list has served a flexible detail,
     * setInnerMargins stops passing margins to the superclass for the rest of its life.
     */
    private boolean mIsForFlexibleDetail = false;

    @Override
    public void setInnerMargins(int horizontal, int vertical) {
        if( ! mIsForFlexibleDetail ) {
            super.setInnerMargins(horizontal, vertical);
        }

        // update margins in ALL child/ren
        for( int i=0; i < mInnerLayout.getChildCount(); i++ ){
            View child = mInnerLayout.getChildAt(i);
            // Only children that implement InnerMarginsAware are updated; VMMoreListView rows
            // implement it with an empty method, so they ignore the values.
            if( child instanceof InnerMarginsAware ){
                ((InnerMarginsAware) child).setInnerMargins(horizontal, vertical);
            }
        }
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

    public boolean updateFlexibleMore(VMCollectable collectable){

        // The flag is set before the checks, so even a rejected call switches the margin mode.
        mIsForFlexibleDetail = true;

        if( ! ( collectable instanceof VMCollectableDetail ) || mInnerLayout == null ){
            setVisibility(View.GONE);
            return false;
        }

        if( mTitleView != null ) { mTitleView.setVisibility(View.GONE); }

        Resources r = mContext.getResources();
        // Same side margin that updateFromCollectable gives each row.
        int side = r.getDimensionPixelSize( 2131165413 );
        mInnerLayout.removeAllViews();
        VMMoreListView moreRowView = new VMMoreListView(getContext());
        LinearLayout.LayoutParams layoutParams
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(side, 0, side, 0);

        mInnerLayout.addView(moreRowView, layoutParams);
        // This single row shows the detail item itself rather than its collection entries, and on
        // success the panel's visibility is left as it was.
        moreRowView.updateFromCollectable(collectable);
        return true;
    }

    @Override
    public boolean updateFromCollectable(VMCollectable collectable) {

        if( collectable instanceof VMCollectableDetail ){

            if( mTitleView != null ) { mTitleView.setVisibility(View.GONE); }

            VMCollectableDetail contentItem = (VMCollectableDetail) collectable;

            // A null collection or a zero count skips to the end, which hides the list.
            if (contentItem.collection != null && contentItem.collection.collectableCount > 0) {

                Resources r = mContext.getResources();
                int side = r.getDimensionPixelSize( 2131165413 );
                int cellCount = 0;

                mInnerLayout.removeAllViews();

                // one row per related item, skipping the item itself
                for (int i = 0; i < contentItem.collection.collectableCount; i++) {

                    VMCollectable item = contentItem.collection.collectables[i];

                    // Entries whose key equals contentKey are skipped; with a null contentKey
                    // every entry gets a row. For example, 4 entries with one matching key yield 3
                    // rows and a cellCount of 3.
                    if (contentItem.contentKey == null || !contentItem.contentKey.equals(item.key)) {

                        VMMoreListView moreRowView = new VMMoreListView(getContext());
                        LinearLayout.LayoutParams layoutParams
                                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(side, 0, side, 0);

                        mInnerLayout.addView(moreRowView, layoutParams);
                        moreRowView.updateFromCollectable(item);

                        cellCount++;
                    }
                }

                // When every entry was the item itself, no row is added and the list hides.
                if( cellCount > 0 ) {
                    setVisibility(View.VISIBLE);
                    // Uppercased with AppConfig.LOCALE_US rather than the device default, so the
                    // casing does not change with the user's language; a null collection title
                    // would throw here.
                    setTitle(contentItem.collection.title.toUpperCase(AppConfig.LOCALE_US));
                    return true;
                }
            }
        }

        setVisibility(View.GONE);

        return false;
    }

}

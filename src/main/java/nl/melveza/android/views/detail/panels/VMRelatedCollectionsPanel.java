/*
 * Fills a vertical panel with one tile per non-empty collection of a collectable, choosing a strip
 * tile or a list tile by each collection's style, and hides the panel when no tile is added.
 * updateFromCollectable reads the collections of a detail item and updateFromCollectableCollection
 * wraps a single collection. Both end in updateFromCollectableCollections, which rebuilds the
 * children from scratch.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.config.AppConfig;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;

/**
 * Contains a list of tiles extracted from a collectable.
 * 
 * If there are no tiles this entire panel will be set to View.GONE.
 */
public class VMRelatedCollectionsPanel extends VMCollectionsPanel { 
	
	protected static final String TAG = "VMRelatedPanel";
	private static final boolean DEBUG = AppConfig.IS_BETA;
	
	/**
	 * Kept from the constructor and used to build each tile.
	 */
	protected Context mContext = null;
	
	public VMRelatedCollectionsPanel(Context context) {
		this(context, null);
	}

	public VMRelatedCollectionsPanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public VMRelatedCollectionsPanel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		mContext = context;
		
		setOrientation(LinearLayout.VERTICAL);
	}
	
	/**
	 * Factory for list tiles; subclasses can override it and getDetailStrip to supply other tile
	 * types.
	 */
	protected VMDetailList getDetailList(Context context) {
		return new VMDetailList(context);
	}
	
	protected VMDetailStrip getDetailStrip(Context context) {
		// Strip tiles apply the inner-content and title margins but not the outer content margin.
		return new VMDetailStrip(context) {
			@Override
			protected boolean getApplyInnerContentMargin() {
				return true;
			}

			@Override
			protected boolean getApplyTitleMargin() {
				return true;
			}

			@Override
			protected boolean getApplyContentMargin() {
				return false;
			}
		};
	}
	
	/**
	 * Updates this view by taking the contents of an collectable and parsing the lists needed.
	 * 
	 * @param collectable The collectable object to create this panel from.
	 * @return returns true if visible.
	 */
	@Override
	public boolean updateFromCollectable(VMCollectable collectable) {
		// The cast is unchecked, so the collectable must be a VMCollectableDetail; any other type
		// throws ClassCastException.
		VMCollectableDetail collectableDetail = (VMCollectableDetail)collectable;
		VMCollectableCollection[] collections = collectableDetail.collections;
		if (collections == null || collections.length == 0) {
			setVisibility(View.GONE);
			return false;
		}
		return updateFromCollectableCollections(collectable, collections);
	}
	
	public boolean updateFromCollectableCollection(VMCollectable collectable, VMCollectableCollection collection) {
		// A null collection is skipped by the loop, so the panel ends hidden and false is
		// returned.
		return updateFromCollectableCollections(collectable, new VMCollectableCollection[] { collection });
	}
	
	public boolean updateFromCollectableCollections(VMCollectable collectable, VMCollectableCollection[] collections) {
		// All children are removed first so that repeated updates never stack tiles.
		removeAllViews();
		int visibleCount = 0;
		for(int i = 0; i < collections.length; i++) {
			if (collections[i] == null || collections[i].collectables == null || collections[i].collectables.length <= 0) {
				continue;
			}
			
			VMDetailPanel detailTile;
			// Style -1 or 1 selects a strip tile and every other style a list. For example, styles
			// 1, 3 and -1 give a strip, a list and a strip.
			if(collections[i].style != -1 && collections[i].style != 1) {
				detailTile = getDetailList(mContext);
			} else {
				detailTile = getDetailStrip(mContext);
				
				// Only strips are told whether the item is editorial, and only when the
				// collectable is a detail.
				if(collectable instanceof VMCollectableDetail) {
					VMCollectableDetail collectableDetail = (VMCollectableDetail)collectable;
					((VMDetailStrip)detailTile).setIsEditorialContent(collectableDetail.isEditorial());
				}
			}
			
			detailTile.updateFromCollection(collections[i], false);
			addView(detailTile);
			
			++visibleCount;
		}
		
		// visibleCount counts only tiles actually added, so a set made up only of null or empty
		// collections hides the panel.
		if(visibleCount == 0) {
			setVisibility(View.GONE);
			return false;
		} else {
			setVisibility(View.VISIBLE);
			return true;
		}
	}
	
}

/*
 * Shows a single list entry for the item in a detail's collection whose key equals the detail's
 * contentKey, and hides itself when there is no such item. onCreateSection supplies a vertical
 * inner layout to hold the entry, updateFromCollectable searches the collection and fills that
 * layout, and setInnerMargins passes margins on to its children. The base section title is hidden
 * on every update.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.ui.InnerMarginsAware;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.melveza.android.ellano.R;

public class VMRelatedEditorial extends VMDetailPanel {
	
	protected static final String TAG = "VMRelatedEditorial";

	protected LinearLayout mInnerLayout;
	
	public VMRelatedEditorial(Context context) {
		this(context, null);
	}

	public VMRelatedEditorial(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public VMRelatedEditorial(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected String getSectionTitle(Resources resources) {
		return null;
	}
	
	@Override
	public void setInnerMargins(int innerTopMargin, int innerBottomMargin) {
		for(int i = 0; i < mInnerLayout.getChildCount(); i++) {
			// Every child of the inner layout must implement InnerMarginsAware, or this cast
			// throws ClassCastException.
			InnerMarginsAware inner = (InnerMarginsAware)mInnerLayout.getChildAt(i);
			if(inner != null) {
				inner.setInnerMargins(innerTopMargin, innerBottomMargin);
			}
		}
	}
	
	@Override
	public int getTitleColor() {
		return 0;
	}
	
	@Override
	protected int getContentSideMargin(Resources resources, int collectableItemPosition) {
		return 0;
	}
	
	@Override
	public boolean getApplyCardViewCorrection() {
		return true;
	}

	@Override
	protected void onDetailPanelCreated() {}

	@Override
	protected View onCreateSection(Context context) {
		mInnerLayout = new LinearLayout(context);
		mInnerLayout.setOrientation(LinearLayout.VERTICAL);
		return mInnerLayout;
	}

	@Override
	public boolean updateFromCollectable(VMCollectable collectable) {
		mSectionTitleWrapLayout.setVisibility(View.GONE);
		if(collectable instanceof VMCollectableDetail) {
			VMCollectableDetail collectableDetail = (VMCollectableDetail)collectable;
			
			// Needs a contentKey and a collection with at least one item. Otherwise the panel
			// hides without clearing entries from an earlier update.
			if(collectableDetail.contentKey != null && collectableDetail.collection != null
					&& collectableDetail.collection.collectableCount > 0) {
				Resources res = mContext.getResources();
				int sideMargin = res.getDimensionPixelSize(R.dimen.margin_side);
				
				VMCollectable matchingItem = null;
				// Cleared before the search, so when no match is found the panel ends both empty
				// and hidden.
				mInnerLayout.removeAllViews();
				// Only the first collectableCount entries are searched, so the collectables array
				// must hold at least that many, and the first key match wins. For example,
				// contentKey "b" among items keyed a, b, b picks the second item.
				for(int i = 0; i < collectableDetail.collection.collectableCount; i++) {
					VMCollectable collectableItem = collectableDetail.collection.collectables[i];
					if(collectableDetail.contentKey.equals(collectableItem.key)) {
						matchingItem = collectableItem;
						break;
					}
				}

				if(matchingItem != null) {
					VMMoreListView listItem = new VMMoreListView(getContext());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					// The entry spans the full width minus margin_side on each side.
					params.setMargins(sideMargin, 0, sideMargin, 0);
					mInnerLayout.addView(listItem, params);
					listItem.updateFromCollectable(matchingItem);
					setVisibility(View.VISIBLE);
					return true;
				}
				
				setVisibility(View.GONE);
				return false;
			}
		}
		
		setVisibility(View.GONE);
		return false;
	}

	@Override
	public void onTileRemoved() {}

	@Override
	public void onAllTilesRemoved() {}
	
}

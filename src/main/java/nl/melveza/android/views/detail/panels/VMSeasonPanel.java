/*
 * Lists one VMSeasonView per entry of a detail item's default collection in a vertical inner
 * layout, titled with that collection's title. The panel hides itself when the collection is
 * missing or empty. Each successful update discards the previous season views and builds new ones.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.config.AppConfig;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.melveza.android.gui.VMSeasonView;
import nl.melveza.android.ellano.R;

/**
 * A list with a season view for each item of the collectable's season collection.
 */
public class VMSeasonPanel extends VMDetailPanel { 
		
	protected static final String TAG = "VMSeasonPanel";
	private static final boolean DEBUG = AppConfig.IS_BETA;
	
	public VMSeasonPanel(Context context) {
		this(context, null);
	}

	public VMSeasonPanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public VMSeasonPanel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected String getSectionTitle(Resources resources) {
		return resources.getString(R.string.seasons);
	}
	
	@Override
	public int getTitleColor() {
		return 0x99163050;
	}

	@Override
	protected void onDetailPanelCreated() {}

	@Override
	protected View onCreateSection(Context context) {
		LinearLayout inner = new LinearLayout(context);
		inner.setOrientation(LinearLayout.VERTICAL);
		return inner;
	}

	/**
	 * Updates this view by taking the contents of an collectable and parsing the lists needed.
	 * 
	 * @param collectable The collectable object to create this panel from.
	 * @return returns true if visible.
	 */
	@Override
	public boolean updateFromCollectable(VMCollectable collectable) {
		// The cast is unchecked, so a collectable that is not a VMCollectableDetail throws
		// ClassCastException.
		VMCollectableDetail collectableDetail = (VMCollectableDetail)collectable;
		VMCollectableCollection seasonCollection = collectableDetail.defaultCollection;
		if(seasonCollection != null && seasonCollection.collectables != null && seasonCollection.collectables.length != 0) {
			// On each successful update the section is titled with the collection's own title.
			setTitle(seasonCollection.title);
			((ViewGroup)mInner).removeAllViews();
			
			// mInner is cast to ViewGroup both to clear it and to add views, so it must be a
			// ViewGroup. Each item gets a fresh full-width view, so three seasons give three
			// stacked VMSeasonViews.
			final int count = seasonCollection.collectables.length;
			for(int i = 0; i < count; i++) {
				VMSeasonView seasonView = new VMSeasonView(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// Each season view is filled before it is added, with its own layout params.
				seasonView.updateFromCollectable(seasonCollection.collectables[i]);

				((ViewGroup)mInner).addView(seasonView, params);
			}
			setVisibility(View.VISIBLE);
			return true;
		} else {
			// Existing season views are left in place when the panel hides; only a successful
			// update replaces them.
			setVisibility(View.GONE);
			return false;
		}	
	}
	
	@Override
	public void onTileRemoved() {}
	
	@Override
	public void onAllTilesRemoved() {}

}

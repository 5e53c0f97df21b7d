/*
 * Shows each genre tag of a detail item as a clickable label in a flow layout beside the header.
 * updateFromCollectable clears the container and hides the panel for null or editorial items, then
 * adds one label per genre tag. Tapping a label records the tag in analytics and opens a genre
 * result screen. The container is created in onCreateSection, which must run before any update.
 */
package nl.melveza.android.views.detail.panels.horizontal;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Set;

import collectable.CollectablePanel;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMEditorialItem;
import nl.mirofen.android.lib.models.content.VMTagItem;
import nl.mirofen.android.lib.models.content.collections.VMTagCollection;
import nl.mirofen.ellano.R;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.gui.VMFlowLayout;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.ellano.vertigo.search.GenreResultFragment;
import nl.melveza.android.views.VMLabelView;
import nl.melveza.android.views.detail.panels.VMDetailPanelBase;

@SuppressWarnings("unused")
public class VMGenrePanel extends VMDetailPanelBase implements CollectablePanel {
	private static final String TAG = VMGenrePanel.class.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * Minimum label height in pixels, set in onCreateSection from the same dimension the sibling
	 * horizontal panels use for icons.
	 */
	private int mIconSize;

	public VMGenrePanel(Context context) {
		this(context, null, 0);
	}

	@Override
	public DetailPanelStyle getPanelStyle() {
		return DetailPanelStyle.ContentsBesidesHeader;
	}

	@Override
	public int getTitleColor() {
		return -1726599088;
	}

	@Override
	protected boolean getApplyLeftMargin() {
		return false;
	}

	@Override
	protected boolean getApplyRightMargin() {
		return false;
	}

    @Override
    protected int getInnerBottomMargin() {
        // Removes the inner bottom margin below the genre labels.
        return 0;
    }

    @Override
	protected String getSectionTitle(Resources resources) {
		return resources.getString(R.string.string_detail_header_genre);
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

    @Override
	protected View onCreateSection(Context context) {
		mContainer = new VMFlowLayout(context);

		Resources resources = getResources();
		mIconSize = resources.getDimensionPixelSize(R.dimen.detail_panel_genre_tag_icon_size);

		mContainer.setMinimumHeight(mIconSize);

		resources = context.getResources();
		((VMFlowLayout)mContainer).setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.detail_flow_layout_genre_hor_spacing));
		((VMFlowLayout)mContainer).setVerticalSpacing(resources.getDimensionPixelSize(R.dimen.detail_flow_layout_score_ver_spacing));
		return mContainer;
	}

    @Override
	public boolean updateFromCollectable(VMCollectable collectable) {
        mContainer.removeAllViews();

        // Editorial items never show genres, and the early return skips the tag lookup entirely.
        if (collectable == null || (collectable instanceof VMEditorialItem)) {
            setVisibility(GONE);
            return false;
        } else {
            setVisibility(VISIBLE);
        }

        int addedItems = 0;
		if (collectable instanceof VMCollectableDetail) {
			VMCollectableDetail detail = (VMCollectableDetail)collectable;

			Context context = getContext();

			// Only tags kept by the item's filter are walked, in the insertion order of the
			// LinkedHashMap, so labels appear in that order.
			VMTagCollection collection = detail.filterTags(ContentManager.getInstance().getTagCollection());
			if (collection != null) {
				LinkedHashMap<String, VMTagItem> itemLookup = collection.tags;
				Set<String> keySet = itemLookup.keySet();
				for (String key : keySet) {
					// Keys outside the genre namespace give null and are skipped, so other tag
					// types in the same collection never become labels.
					final VMTagItem tag = collection.findItemInNamespace(key, "nl.v-m.tag.genre");
					if (tag != null) {
						VMLabelView labelView = new VMLabelView(context);

						// The minimum height and vertical centering keep short labels centered
						// within a row at least mIconSize tall.
						labelView.setMinHeight(mIconSize);
						labelView.setGravity(Gravity.CENTER_VERTICAL);

						labelView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// The tag is captured as a final local, so each listener opens the
								// genre it was created for.
								VMAnalytics.getInstance().trackTag(tag.title);

								GenreResultFragment genreResultFragment = GenreResultFragment.newInstance(tag, false, true);
								// Opens the genre results as a custom detail, tied to this panel's
								// activity through getActivityUUID.
								ChangeEventsManager.getInstance().openDetailWithDefaults(ChangeEventsManager.DetailType.CUSTOM, genreResultFragment, getActivityUUID(), null, null);
							}
						});

						labelView.setText(tag.title);

						mContainer.addView(labelView);

						addedItems++;
					}
				}
			}
		}

        if (addedItems == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            ((VMFlowLayout) mContainer).setCollapsedMaxRows(1);
        }

        return addedItems > 0;
    }

    public VMGenrePanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VMGenrePanel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}

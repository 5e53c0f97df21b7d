/*
 * Shows classification icons and a production country for a detail item in a flow layout beside
 * its header. onCreateSection builds the container and caches the icon size. updateFromCollectable
 * then clears and refills that container on each call, so it must run after the section exists.
 * The panel hides itself when nothing was added, and its return value reports whether anything is
 * shown.
 */
package nl.melveza.android.views.detail.panels.horizontal;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedHashMap;
import java.util.Set;

import collectable.CollectablePanel;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMTagItem;
import nl.mirofen.android.lib.models.content.collections.VMTagCollection;
import nl.mirofen.android.lib.models.content.elements.VMInfoElement;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.gui.VMFlowLayout;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.views.detail.panels.VMDetailPanelBase;
import app.config.AppConfig;

@SuppressWarnings("unused")
public class VMFactsPanel extends VMDetailPanelBase implements CollectablePanel {
	private static final String TAG = VMFactsPanel.class.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * Icon edge in pixels, read in onCreateSection. It is used both as the container's minimum
	 * height and as the width and height of each icon.
	 */
	private int mIconSize;

	public VMFactsPanel(Context context) {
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
	protected boolean getMustCenterContents() {
		return true;
	}

	@Override
	protected String getSectionTitle(Resources resources) {
		return resources.getString(R.string.string_detail_header_facts);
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
		// Stored in the base class field so updateFromCollectable can later clear and refill it.
		// The casts below rely on it being a VMFlowLayout.
		mContainer = new VMFlowLayout(context);

		Resources resources = getResources();
		mIconSize = resources.getDimensionPixelSize(R.dimen.detail_panel_genre_tag_icon_size);

		mContainer.setMinimumHeight(mIconSize);

		resources = context.getResources();
		((VMFlowLayout)mContainer).setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.detail_flow_layout_score_hor_spacing));
		((VMFlowLayout)mContainer).setVerticalSpacing(resources.getDimensionPixelSize(R.dimen.detail_flow_layout_score_ver_spacing));
		return mContainer;
	}

    @Override
    public boolean updateFromCollectable(VMCollectable collectable) {
        // Views from a previous item are dropped first, so calling this again for a new item never
        // stacks old icons or countries.
        mContainer.removeAllViews();

        int addedItems = 0;

	    if (collectable instanceof VMCollectableDetail) {
		    VMCollectableDetail detail = (VMCollectableDetail)collectable;
		    // Both the icons and the production country are read only when the detail has flags.
		    // Otherwise nothing is added and the panel is hidden.
		    if (detail.hasFlags()) {
			    VMTagCollection unfilteredTagCollection = ContentManager.getInstance().getTagCollection();
			    // The filtered collection decides which tag keys apply to this item. Each key is
			    // then resolved in the unfiltered collection to get the full tag item, with its
			    // namespace and bitmap.
			    VMTagCollection tagCollection = detail.filterTags(ContentManager.getInstance().getTagCollection());
			    if (tagCollection != null) {
				    LinkedHashMap<String, VMTagItem> itemLookup = tagCollection.tags;
				    if (itemLookup != null) {
					    Set<String> keySet = itemLookup.keySet();
					    for (String key : keySet) {
						    VMTagItem tagItem = unfilteredTagCollection.findItem(key);
						    if (tagItem != null) {
							    String namespace = tagItem.key.type.typeId;
							    if (namespace.startsWith("nl.v-m.tag.nicam")) {
								    // Only NICAM classification tags are shown here
								    if (tagItem.hasBitmap()) {
									    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mIconSize, mIconSize);
									    // The image view is built on the app's current activity
									    // rather than on the panel's own context.
									    SimpleDraweeView simpleDraweeView = new SimpleDraweeView(EllaNoApp.getInstance().getCurrentActivity());
									    simpleDraweeView.setImageBitmap(tagItem.getBitmap());

                                        // Only beta builds give each icon a content description,
                                        // made of "mrk:" plus the tag code.
                                        if (AppConfig.IS_BETA) {
                                            simpleDraweeView.setContentDescription("mrk:" + tagItem.code);
                                        }

									    mContainer.addView(simpleDraweeView, layoutParams);

									    addedItems++;
								    }
							    }
						    }
					    }
				    }
			    }

                // If we have a production country, add that
                VMInfoElement infoElement = detail.infoElement;
                if (infoElement != null && infoElement.productionCountry != null) {
                    // The country style is applied both through the themed context and as the
                    // default style argument.
                    TextView textView = new TextView(new ContextThemeWrapper(getContext(), R.style.DetailFlowItemCountryName), null, R.style.DetailFlowItemCountryName);
                    textView.setText(detail.infoElement.productionCountry);

                    mContainer.addView(textView);

                    addedItems++;
                }
		    }
	    }

        // Example: two classification icons and a country give addedItems 3, so the panel is shown
        // and true is returned. With no flags the count stays 0, the panel is GONE and the method
        // returns false.
        if (addedItems == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
        return addedItems > 0;
    }

    public VMFactsPanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VMFactsPanel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}

/*
 * Base panel that lists the people in one role of a detail item as clickable names in a flow
 * layout. Subclasses choose the role by overriding getPersonPanelType, whose key is looked up in
 * the item's peopleByRole map, and may override the header and title color. onCreateSection builds
 * the container and updateFromCollectable refills it for each item. Tapping a name opens that
 * person's detail page.
 */
package nl.melveza.android.views.detail.panels.horizontal;

import app.content.CollectableRef;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import collectable.CollectablePanel;

import app.config2.ItemArray;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.ellano.R;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.gui.VMFlowLayout;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.views.VMLabelView;
import nl.melveza.android.views.detail.panels.VMDetailPanelBase;

@SuppressWarnings("unused")
public class VMHorizontalPersonPanel extends VMDetailPanelBase implements CollectablePanel {
	private static final String TAG = VMHorizontalPersonPanel.class.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * Icon size in pixels, set in onCreateSection. It is used as the container's minimum height
	 * and is passed to the title view in the constructor.
	 */
	private int mIconSize;

	public VMHorizontalPersonPanel(Context context) {
		this(context, null, 0);
	}

	@Override
	public DetailPanelStyle getPanelStyle() {
		return DetailPanelStyle.ContentsBesidesHeader;
	}

	@Override
	public int getTitleColor() {
		return -434753456;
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
		return resources.getString(R.string.string_common_by);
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

	/**
	 * Role key for peopleByRole. It is null here, so a plain instance of this class shows no
	 * names.
	 */
	protected String getPersonPanelType() {
		return null;
	}

    @Override
	public boolean updateFromCollectable(VMCollectable collectable) {
        mContainer.removeAllViews();

        int addedItems = 0;

		if (collectable instanceof VMCollectableDetail) {
			VMCollectableDetail detail = (VMCollectableDetail)collectable;

			String personPanelType = getPersonPanelType();

			// Without a role the method returns false at once, after the container has been
			// cleared but without changing visibility.
			if (personPanelType == null) {
				return false;
			}

			Context context = getContext();

			// Each level from infoElement down to the role entry is checked, so missing data just
			// leaves addedItems at 0 and hides the panel.
			if (detail.infoElement != null && detail.infoElement.peopleByRole != null && detail.infoElement.peopleByRole.containsKey(personPanelType)) {
				ItemArray itemArray = detail.infoElement.peopleByRole.get(personPanelType);
				if (itemArray != null && itemArray.items != null && itemArray.items.length > 0) {
					// Entries keep their array order, and null refs are skipped without a view.
					// For example, three refs with one null give two names and a shown panel.
					for (int i = 0, len = itemArray.items.length; i < len; i++) {
						final CollectableRef ref = itemArray.items[i];
						if (ref != null) {
							VMPersonView labelView = VMPersonView.create(context, ref);
							if (labelView != null) {
								labelView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// ref is final, so each listener tracks and opens the
										// person it was built for.
										VMAnalytics.getInstance().trackPerson(ref.name);

										ChangeEventsManager changeEventsManager = ChangeEventsManager.getInstance();
										// Opens a PERSON detail for the ref, tied to this panel's
										// activity through getActivityUUID.
										changeEventsManager.openDetailWithDefaults(ChangeEventsManager.DetailType.PERSON, ref, getActivityUUID(), null, null);
									}
								});

								mContainer.addView(labelView);

								addedItems++;
							}
						}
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

    public VMHorizontalPersonPanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VMHorizontalPersonPanel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		mTitleView.setMinimumHeight(mIconSize);
	}

    /**
     * Label for one person. create sets its text to the ref's name and its view tag to the
     * qualified id of the ref's key.
     */
    public static class VMPersonView extends VMLabelView {

        public VMPersonView(Context context) {
            this(context, null, 0);
        }

        public static VMPersonView create(Context context, CollectableRef ref) {
            VMPersonView view = new VMPersonView(context);
            // Both ref and ref.key must be non-null here.
            view.setTag(ref.key.getQualifiedId());
            view.setText(ref.name);
            return view;
        }

        public VMPersonView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public VMPersonView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
    }
}

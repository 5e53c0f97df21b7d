/*
 * Shows a detail item's primary editorial text as an HTML-enabled, non-expandable section with an
 * optional star rating, and hides itself for any other item. The constructor decides the premium
 * banner from the current user's access level, and getUserAccessLevel reports the review level
 * from AppConfig.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.R;
import nl.melveza.android.ellano.models.VMUser;

import app.config.AppConfig;

public class VMReviewPanel extends VMAlineaPanel {
	
	protected static final String TAG = "VMReviewPanel";
	
	public VMReviewPanel(Context context) {
		this(context, null);
	}

	public VMReviewPanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public VMReviewPanel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		setIntro(null);
		setWhiteBackground(true);

		VMAccessLevel targetLevel = AppConfig.accessLevels.review;
		// When ProfileManager has no instance, the user is treated as absent, which shows the
		// banner.
		VMUser user = (ProfileManager.getInstance() != null) ? ProfileManager.getInstance().getUser() : null;
		// The premium banner is hidden only for users at the review level or above. The check runs
		// once, in the constructor.
		if(user != null && user.accessLevel.isAtLeast(targetLevel)) {
			setPremiumVaandelVisible(false);
		} else {
			setPremiumVaandelVisible(true);
		}
	}
	
	@Override
	protected String getSectionTitle(Resources resources) {
		return resources.getString(R.string.review_section_title);
	}
	
	@Override
	protected boolean getHtmlTextEnabled() {
		return true;
	}
	
	@Override
	protected boolean getExpandEnabled() {
		return false;
	}
	
	@Override
	public int getTitleColor() {
		return 0x99163050;
	}
	
	@Override
	public VMAccessLevel getUserAccessLevel() {
		return AppConfig.accessLevels.review;
	}
	
	@Override
	public boolean updateFromCollectable(VMCollectable collectableIn) {
		if(collectableIn instanceof VMContentItem) {
			VMContentItem collectable = (VMContentItem)collectableIn;
			// Only primary editorial content is shown. The title is taken from primaryElement.title.
			if(collectable.isPrimaryEditorial()) {
				setVisibility(View.VISIBLE);
				setTitle(collectable.primaryElement.title);
				setText(collectable.primaryElement.text);
				// mRating may be absent, so every use of it is guarded. The stars come from
				// getRating only when the item has editorial content and are cleared otherwise.
				if(mRating != null) {
					if(collectable.hasEditorialContent()) {
						mRating.setStarsFromRating(collectable.getRating());
					} else {
						mRating.setStarsFromRating(null);
					}
				}
				return true;
			}
		} 
		
		// A rejected item clears the text and the stars as well as hiding the panel, so nothing
		// from an earlier item remains if the panel is shown again.
		setText(null);
		setVisibility(View.GONE);
		if(mRating != null) {
			mRating.setStarsFromRating(null);
		}
		return false;
	}
}

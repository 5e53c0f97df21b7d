/*
 * Shows one followed collectable as a stacked tile: a rounded 16:9 thumbnail, a two-line title
 * strip along the bottom, and a heart handle and a remove handle in the same spot, only one of
 * them visible at a time. onCardViewCreated builds the child views, updateFromCollectable fills
 * them, and setTileMode switches between the two handles, with an optional animated swap. In mode
 * 2, taps on the card are ignored and tapping the remove handle asks for confirmation; confirming
 * removes the favorite through ProfileManager, takes this tile out of its parent and notifies
 * listeners. In any other mode, a tap on the card opens a feed detail filtered to this
 * collectable.
 */
package nl.melveza.android.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;

import app.step.StepBase;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.view.VMNetworkedAspectImageView;
import nl.mirofen.android.lib.view.VMTextView;
import nl.mirofen.ellano.R;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.vertigo.favorites.VMMyFeedDetailFragment;

public class VMFollowingTileView extends VMTileView {
	// 1: heart (favorite) handle shown, 2: remove handle shown
	private int mTileMode = 1;
	/**
	 * Set only when updateFromCollectable receives a VMCollectableDetail. confirmRemoveFavorite
	 * and onCardViewTapped read it without a null check, so a detail must be bound before either
	 * runs.
	 */
	protected VMCollectableDetail mCollectable;
	protected final boolean DO_WIGGLE = false;
	protected TextView mTitle;
	Animation wiggle = null;

	public VMFollowingTileView(Context context) {
		this(context, null);
	}
	public VMFollowingTileView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VMFollowingTileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        setTileViewStyle(VMTileViewStyle.STACK);
	}

    /**
     * Visibility changes at once, before any animation. When animated, switching to 2 fades the
     * heart out and scales the remove handle in; any other mode does the reverse.
     */
    public void setTileMode(int tileMode, boolean animated) {
        mTileMode = tileMode;
        updateForTileMode();
        if (animated) {
            if (mTileMode == 2) {
                shrinkAndGrow(mHeartHandle, mRemoveHandle);
            } else {
                shrinkAndGrow(mRemoveHandle, mHeartHandle);
            }
        }
    }

	@Override
	public void setTileMode(int tileMode) {
        // The single-argument form never animates.
        setTileMode(tileMode, false);
	}

	/**
	 * The handles exist only after onCardViewCreated. Before that, this does nothing and the mode
	 * is only stored until the next call. In both modes it also hides the touch overlay.
	 */
	private void updateForTileMode() {
		if (mHeartHandle != null && mRemoveHandle != null) {
			if (mTileMode == 1) {
				mRemoveHandle.setVisibility(View.GONE);
				mHeartHandle.setVisibility(View.VISIBLE);
			} else {
				mRemoveHandle.setVisibility(View.VISIBLE);
				mHeartHandle.setVisibility(View.GONE);
			}
			mTouchOverlayView.setVisibility(View.INVISIBLE);
		}
	}

    /**
     * Both animations last 333 ms. toRemove fades linearly from alpha 1 to 0. toAdd scales from 0
     * to full size around its own centre (0.5, 0.5 relative to itself), and the overshoot tension
     * of 0.5 briefly carries it past full size. Neither animation sets fill-after, so the final
     * state comes from the visibility that setTileMode has already applied.
     */
    private void shrinkAndGrow(View toRemove, View toAdd) {
        float fromAlpha = 1.0f;
        float toAlpha = 0.0f;
        long duration = 333;
        AlphaAnimation ga = new AlphaAnimation(fromAlpha, toAlpha);
        ga.setInterpolator(new LinearInterpolator());
        ga.setDuration(duration);
        toRemove.startAnimation(ga);

        float fromXScale = 0.0f;
        float toXScale = 1.0f;
        float fromYScale = 0.0f;
        float toYScale = 1.0f;
        float midX = 0.5f;
        float midY = 0.5f;
        ScaleAnimation sa = new ScaleAnimation(
                fromXScale,
                toXScale,
                fromYScale,
                toYScale,
                Animation.RELATIVE_TO_SELF, midX,
                Animation.RELATIVE_TO_SELF, midY);
        sa.setInterpolator(new OvershootInterpolator(0.5f));
        sa.setDuration(duration);
        toAdd.startAnimation(sa);
    }

	@Override
	protected void onCardViewCreated() {
		Resources resources = mContext.getResources();
		int titlePadding = resources.getDimensionPixelSize(R.dimen.cardview_title_padding);
		int heartPadding = resources.getDimensionPixelSize(R.dimen.thumb_heart_padding);
		float titleSize = (float) resources.getDimensionPixelSize(R.dimen.default_body_text_size);
		resources.getDimensionPixelSize(R.dimen.grid_spacing);
        int cornerRadius = resources.getDimensionPixelSize(R.dimen.action_button_rounded_corner_radius);

		setId(R.id.cardview_holder);
		// Create image view to hold thumb
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		mThumb = new VMNetworkedAspectImageView(mContext);
        mThumb.setId(android.R.id.icon);
        // Centre-crops the image and rounds all four corners with the action-button corner radius,
        // drawing a 0.75 px light border.
        GenericDraweeHierarchy draweeHierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setRoundingParams(RoundingParams.fromCornersRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius)
                        .setBorderColor(0xffccd9e3)
                        .setBorderWidth(0.75f))
                .build();
        mThumb.setHierarchy(draweeHierarchy);
        // 1.7777778 is 16:9, so a 320 px width pairs with a 180 px height.
        mThumb.setAspectRatio(1.7777778f);
        mThumb.setWidthFixed(true);
        mThumb.setBackgroundColor(Color.TRANSPARENT);
        addView(mThumb, layoutParams);

		// create the simple underlay text view
		LinearLayout titleOverlay = new LinearLayout(mContext);
		titleOverlay.setOrientation(LinearLayout.VERTICAL);
		titleOverlay.setGravity(Gravity.TOP | Gravity.START);
		titleOverlay.setBackgroundResource(R.drawable.card_thumb_underlay);

		mTitle = new VMTextView(mContext);
		mTitle.setId(R.id.cardview_title);
		((VMTextView) mTitle).setTypefacePath("fonts/relaycond_black.otf");
		mTitle.setTextColor(Color.WHITE);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        // setAllCaps exists from API 14, the first level above HONEYCOMB_MR2 (13). On older
        // devices the title keeps its original case.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB_MR2) {
            mTitle.setAllCaps(true);
        }
        mTitle.setPadding(titlePadding, titlePadding, titlePadding, titlePadding);
		// Titles longer than two lines are cut with an ellipsis at the end.
		mTitle.setMaxLines(2);
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		titleOverlay.addView(mTitle);

		RelativeLayout.LayoutParams titleOverlayLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		titleOverlayLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleOverlayLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleOverlayLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		titleOverlay.setPadding(0, Util.dpToPx(mContext, 6.0f), 0, 0);
		this.addView(titleOverlay, titleOverlayLayoutParams);

        // The heart stays visible and the remove handle starts GONE, matching the default mode 1.
        // The remove handle gets a fixed id so that onClick can recognise it.
        mHeartHandle = addFavoriteIndicatorToRelativeLayout(mContext, this, heartPadding, heartPadding);
		mRemoveHandle = addRemoveIndicatorToRelativeLayout(mContext, this, heartPadding, heartPadding);
		mRemoveHandle.setVisibility(View.GONE);
		mRemoveHandle.setId(R.id.remove_indicator);
		mRemoveHandle.setOnClickListener(this);

		// Added last, so it sits above every other child; updateForTileMode hides it.
		mTouchOverlayView = Util.createHiddenOverlay(mContext);
		Util.addFillParent(this, mTouchOverlayView);
	}

	/**
	 * matches runs when the dialog reports an action, acts only on "ok" and returns false in every
	 * case. The parent is read before removeView, so setItemRemoved still receives the container
	 * the tile has just left. If the tile had no parent, setItemRemoved receives null.
	 */
	protected void confirmRemoveFavorite() {
		Resources res = getResources();
		GlanceDialogs.showDialog("confirmFavorite", R.drawable.ic_delete_black_24dp,
				res.getString(R.string.str_dialog_collectable_remove_title),
				res.getString(R.string.str_dialog_collectable_remove_text, mCollectable.getRootTitle()),
				res.getText(R.string.str_btn_delete).toString(),
				res.getText(R.string.str_btn_cancel).toString(),
				new StepBase.StringMatcher() {
			@Override
			public boolean matches(String actionName, String resultString) {
				if (actionName.equals("ok")) {
					ProfileManager.getInstance().removeFavoriteAndNotify(mCollectable.key.toString(), false);
					ViewGroup parent = (ViewGroup) getParent();
					if (parent!=null) {
						parent.removeView(VMFollowingTileView.this);
					}
					if (parentSection != null) {
						parentSection.setItemRemoved(parent);
					}
					ChangeEventsManager.getInstance().notifyFavoritesModified();
				}
				return false;
			}
		});
	}

	@Override
	public boolean updateFromCollectable(VMCollectable inCollectable) {
		// mKey starts as the raw key and is replaced by resolveKey() when a detail object is
		// given.
		mKey = inCollectable.key;
		if (inCollectable instanceof VMCollectableDetail) {
			VMCollectableDetail cd = (VMCollectableDetail) inCollectable;
			mCollectable = cd;
			mKey = cd.resolveKey();
		}
		updateThumbForContentItem((VMCollectableDetail) inCollectable, 0);
		// update my title
		if (mTitle != null) {
			mTitle.setText(mCollectable.getRootTitle());
		}
		return true;
	}
	@Override
	protected void onCardViewTapped() {
		// In remove mode the card body does nothing; only the remove handle reacts.
		if (mTileMode == 2) {
			return;
		}
		String source = "editorial";
		String type = "all";
		String title = mCollectable.getRootTitle();
		// The detail feed is filtered to the single identifier of this collectable and limited to
		// the user's current channel and platform ids.
		String[] filterIds = new String[1];
		filterIds[0] = mCollectable.getIdentifierString();
		String[] activeChannels = ProfileManager.getInstance().getUser().getChannelIds();
		String[] activeAMRs = ProfileManager.getInstance().getUser().getPlatformIds();
		VMMyFeedDetailFragment.FeedData data = new VMMyFeedDetailFragment.FeedData(source, type, null, null, filterIds, activeChannels, activeAMRs, 0, 0);
		data.title = title;
		ChangeEventsManager.getInstance().openDetailWithDefaults(ChangeEventsManager.DetailType.MY_FEED_DETAIL, data, getActivityUUID(), mThumb, null);
	}

	@Override
	public void onClick(View v) {
		// A click on the remove handle is consumed here and goes to confirmation. A click on any
		// other view goes to VMTileView's onClick.
		int passCall = 1;
		if (v.getId() == R.id.remove_indicator) {
			passCall = 0;
			confirmRemoveFavorite();
		}
		if (passCall == 1) {
			super.onClick(v);
		}
	}

}

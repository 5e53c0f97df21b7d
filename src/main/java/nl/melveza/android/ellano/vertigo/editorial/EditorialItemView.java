/*
 * Builds and binds a tile that shows one editorial item: an image with rounded corners, a gradient
 * info box holding an icon, a title and a subtitle, a number badge, a touch overlay and a sticker.
 * onCardViewCreated creates all child views and the shared CardTouchListener. setUpConstraints
 * then sizes and places the tile in dp relative to the screen centre. fillData fills the views
 * from a VMEditorialItem. fillData uses the child views without null checks, so onCardViewCreated
 * must run first, and fillData loads the image only once setUpConstraints has stored constraints.
 */
package nl.melveza.android.ellano.vertigo.editorial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.tune.R;

import app.config.AppConfig;
import app.ui.TouchOverlay;
import app.layout.AdLayout;
import nl.melveza.android.gui.CardTouchListener;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.VMSizes;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableType;
import nl.mirofen.android.lib.models.content.VMEditorialItem;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.mirofen.android.lib.view.VMNetworkedAspectImageView;
import nl.mirofen.android.lib.view.VMTextView;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.gui.VMTileView;
import nl.melveza.android.ellano.vertigo.VertigoUI;

public class EditorialItemView extends VMTileView implements EditorialItem {
	private static final String TAG = "EditorialItemView";

	protected VMTextView mTitle,
			mSubTitle,
			mNumber;

	protected ImageView mIconView;
	protected VMNetworkedAspectImageView mMainVisual;
	protected RelativeLayout mEditorInfoBox,
			mBoxedRelated;
	protected LinearLayout mTitleSubtitleBox;
	protected VMEditorialSectionStyle mStyle;
	protected VMEditorialItem mItem;
	/**
	 * Stored by setUpConstraints; while it is null, fillData loads no main image because the URL
	 * is resolved through its image style.
	 */
	protected VMEditorialSectionStyle.EditorialBlockConstraints mConstraint;
	protected CardTouchListener mTouchListener;
	protected VMAccessLevel mAccessLevel;
	/**
	 * Premium label offset in dp: it starts at 0 and setUpConstraints sets it to spec.baseWidth.
	 */
	protected int mPremiumOffSet = 0;
	protected boolean mShowPremium = true;
    private boolean mIsSized = false;
    protected VMStickerView mSticker;
	/**
	 * Built on the first call to getPremiumLabelOffset and reused after that, so later changes to
	 * mPremiumOffSet don't alter it.
	 */
	private Point mLabelOffset=null;

    public EditorialItemView(Context context) {
		this(context, null, 0);
	}

	public EditorialItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The null check lets the premium banner be hidden only if the base class has already created
	 * it at this point.
	 */
	public EditorialItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        mAccessLevel = null;
		if (mPremiumVaandel != null) mPremiumVaandel.setVisibility(View.GONE);
	}


	@Override
	public void fillData(VMCollectable[] elements, boolean showNumber) {
		if (elements != null && elements.length > 0) {
			fillData(elements[0], showNumber);
		}
	}


	@Override
	public void fillData(VMCollectable element, boolean showNumber) {
		if (element instanceof VMEditorialItem) {
			mItem = (VMEditorialItem) element;
			setVisibility(View.VISIBLE);
			if (mItem.title != null)
				mTitle.setText(mItem.title.toUpperCase(AppConfig.LOCALE_US));
			mIconView.setVisibility(View.VISIBLE);
			CollectableIconHelper.applyIcon(mItem, mIconView, mConstraint);
			if (showNumber) {
				mNumber.setText(String.valueOf(mItem.position));
				mNumber.setVisibility(View.VISIBLE);
			} else {
				mNumber.setVisibility(View.GONE);
			}
			if (mItem.subtitle != null)
				mSubTitle.setText(String.valueOf(mItem.subtitle).toUpperCase());

			VMMediaElement visual = mItem.mediaElement;
			if (visual != null && mConstraint != null)
				mMainVisual.setImageURI(mConstraint.imageStyle.resolveUrl(visual.imageUri), EllaNoApp.getInstance().getProgramsCache());
			// The same fixed default colour is used when the item has no settings and when the
			// settings have no tint_color entry.
			int mTintColor = mItem.settings != null ? mItem.settings.getIntValue("tint_color", -16731537) : -16731537;
			mSticker.setStickerColor(mTintColor);
			String text = mItem.settings != null ? mItem.settings.getStringValue("exclusive_text", null) : null;

			// Sticker and banner are hidden first so a reused tile doesn't keep them from an
			// earlier item; the sticker returns only for giveaway items with non-empty
			// exclusive_text.
			mSticker.setVisibility(View.GONE);
			mPremiumVaandel.setVisibility(View.GONE);
			if (text != null && !text.isEmpty() && mItem.key.type.typeId.equals(VMCollectableType.getGiveaway().typeId)) {
				mSticker.setStickerColor(mTintColor);
				mSticker.setText(text.toUpperCase());
				mSticker.setVisibility(View.VISIBLE);
			}

			// An item counts as disabled only when it has settings and SETTING_ENABLED is
			// explicitly false; no settings means enabled.
			mViewIsDisabled = mItem.settings!=null && !mItem.settings.getBooleanValue(VMEditorialItem.SETTING_ENABLED, true);
			// Disabled tiles drop the touch listener and disable the overlay; enabled tiles first
			// rebind the one shared listener to this item, then attach it.
			if(mViewIsDisabled){
				mBoxedRelated.setOnTouchListener(null);
				TouchOverlay.disable(mTouchOverlayView);
			}else{
				mTouchListener.bind(mBoxedRelated, mTouchOverlayView, mItem);
                mBoxedRelated.setOnTouchListener(mTouchListener);
				TouchOverlay.enable(mTouchOverlayView);
			}

		} else {
			mTitle.setText("not a series");
			setVisibility(View.GONE);
		}
	}

	@Override
	protected VMTileViewStyle getDefaultCardViewStyle() {
		return VMTileViewStyle.TILE_EDITORIAL;
	}

	/**
	 * Half the screen width in dp, or 0 without a screen config; for example 360 dp gives 180.
	 * setUpConstraints adds it to the left margin, so constraint positions count from the screen
	 * centre.
	 */
	public int getCenterPoint() {
		Util.ScreenConfig s = VertigoUI.getInstance().getScreenConfig();
		return s != null ? s.screenWidthDp / 2 : 0;
	}

	@Override
	public Rect getInnerPadding() {
		return null;
	}

	public void setStyle() {
	}

	/**
	 * Can be called before onCardViewCreated: the value is kept and handed to the listener when
	 * onCardViewCreated creates it.
	 */
	public void setAccessLevel(VMAccessLevel accessLevel) {
		mAccessLevel = accessLevel;
		if (mTouchListener != null)
			mTouchListener.setAccessLevel(accessLevel);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCardViewCreated() {
		// Pixel radius applied to all four corners of the main image.
		float r = mContext.getResources().getDimensionPixelSize(R.dimen.card_corner_radius_small);
		mBoxedRelated = new RelativeLayout(mContext) {

			@SuppressLint("NewApi")
			@Override
			public boolean hasOverlappingRendering() {
				return true;
			}
		};
		mBoxedRelated.setId(R.id.box_related);
        // 2 dp of padding on every side of the box, converted to pixels.
        int t = Util.dpToPx(mContext, 2.0F);
        int b = Util.dpToPx(mContext, 2.0F);
		mBoxedRelated.setBackgroundColor(Color.TRANSPARENT);
		mBoxedRelated.setPadding(t, t, b, b);

		mMainVisual = new VMNetworkedAspectImageView(mContext) {
			@SuppressLint("NewApi")
			@Override
			public boolean hasOverlappingRendering() {
				return true;
			}
		};
		mMainVisual.setBackgroundColor(Color.TRANSPARENT);
		mMainVisual.setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
				.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
				.setRoundingParams(RoundingParams.fromCornersRadii(r, r, r, r))
				.build());

		mMainVisual.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the image fills the whole box.
		RelativeLayout.LayoutParams vmniiparams = new RelativeLayout.LayoutParams(-1, -1);
		mBoxedRelated.addView(mMainVisual, vmniiparams);

		mEditorInfoBox = new RelativeLayout(mContext) {
			@SuppressLint("NewApi")
			@Override
			public boolean hasOverlappingRendering() {
				return true;
			}
		};
		mEditorInfoBox.setBackgroundColor(Color.TRANSPARENT);
		// The info box spans the full width and is pinned to the bottom of the box.
		vmniiparams = new RelativeLayout.LayoutParams(-1, -2);

		vmniiparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		mIconView = new ImageView(mContext);

		RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
		iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mIconView.setImageResource(R.drawable.editorial_symbol_default_red);
		// The icon id lets the title box be placed RIGHT_OF it, or BELOW it in the XSMALL layout.
		mIconView.setId(R.id.icon);
        mEditorInfoBox.addView(mIconView, iconLayoutParams);


		mTitleSubtitleBox = new LinearLayout(mContext);
		mTitleSubtitleBox.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams LlOParams = new RelativeLayout.LayoutParams(-1, -2);
		LlOParams.addRule(RelativeLayout.RIGHT_OF, R.id.icon);
		LlOParams.addRule(RelativeLayout.CENTER_VERTICAL);

		mTitleSubtitleBox.setBackgroundColor(Color.TRANSPARENT);

		mTitle = new VMTextView(mContext);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-2, -2);
		mTitle.setTextColor(Color.WHITE);
		// Beta builds show placeholder text until fillData sets a real title.
		if(AppConfig.IS_BETA) mTitle.setText("HOME TITLE");
		mTitle.setId(R.id.title);
		mTitle.setTypefacePath("fonts/relaycond_black.otf");
		mTitle.setMaxLines(2);
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		mTitleSubtitleBox.addView(mTitle, textParams);

		mEditorInfoBox.setBackgroundResource(R.drawable.drawable_box_gradient);


		mSubTitle = new VMTextView(mContext);
		textParams = new LinearLayout.LayoutParams(-2, -2);
		mSubTitle.setTypefacePath("fonts/relaycond_medium.otf");
        mSubTitle.setMaxLines(2);
        mSubTitle.setEllipsize(TextUtils.TruncateAt.END);
		mTitleSubtitleBox.addView(mSubTitle, textParams);

		mEditorInfoBox.addView(mTitleSubtitleBox, LlOParams);

		// Added after the image so the info box draws over it.
		mBoxedRelated.addView(mEditorInfoBox, vmniiparams);

		mNumber = new VMTextView(mContext);
		mNumber.setTypefacePath("fonts/relaycond_medium.otf");
		mNumber.setTextColor(Color.WHITE);
		mNumber.setBackgroundResource(R.drawable.number_background);
		mNumber.setGravity(Gravity.CENTER);
		vmniiparams = new RelativeLayout.LayoutParams(-2, -2);
		vmniiparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mBoxedRelated.addView(mNumber, vmniiparams);

        vmniiparams = new RelativeLayout.LayoutParams(-1, -1);
		// The overlay is added last inside the box, so it covers the image, the info box and the
		// number; fillData rebinds the listener created here to each item.
		mTouchOverlayView = Util.createHiddenOverlay(mContext);
		mTouchListener = new CardTouchListener(mContext, mBoxedRelated, mTouchOverlayView, null, null);
		mTouchListener.setAccessLevel(mAccessLevel);

		mBoxedRelated.addView(mTouchOverlayView, vmniiparams);

		vmniiparams = new RelativeLayout.LayoutParams(-1, -1);

		// The sticker is added after the box, so it draws above it.
		addView(mBoxedRelated, vmniiparams);
        setPremiumEnabled(true);

		mSticker = new VMStickerView(mContext);
		mSticker.setVisibility(GONE);
		addView(mSticker);

	}

	@Override
	public void setShowPremium(boolean showPremium) {
		mShowPremium = showPremium;
	}

	@Override
	public boolean viewIsResized() {
		return mIsSized;
	}

	@Override
	public Point getPremiumLabelOffset() {
		return mLabelOffset==null? mLabelOffset = new Point(0, (int) Util.scaleByDensity(mContext, mPremiumOffSet)):mLabelOffset;
	}

	@Override
	public void setUpConstraints(VMEditorialSectionStyle style, VMEditorialSectionStyle.EditorialBlockConstraints c) {
		// Must follow onCardViewCreated, because it changes the layout params of views added
		// there.
		mIsSized=true;
        mStyle = style;
		int centerPoint = getCenterPoint();

		mConstraint = c;
		// The badge's text size, height and width are read from the spec's rowCount, marginLeft
		// and columnCount fields, in sp and dp.
		mNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, c.spec.rowCount);
		mNumber.getLayoutParams().height = Util.dpToPx(mContext, c.spec.marginLeft);
		mNumber.getLayoutParams().width = Util.dpToPx(mContext, c.spec.columnCount);
		// lr is spec.baseWidth in pixels: the icon gets it at top and bottom with half on the
		// right, and the info box gets it on all sides.
		int lr = Util.dpToPx(mContext, c.spec.baseWidth);
		mIconView.setPadding(0, lr, lr/2, lr);
		mEditorInfoBox.setPadding(lr, lr, lr, lr);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, c.spec.baseHeight);

		mSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, c.spec.density);
		mSubTitle.setTextColor(-1510920);
		// In XSMALL blocks the title box moves below the icon instead of beside it, and neither
		// stays vertically centred; passing 0 to addRule removes that rule.
		if(c.size==VMSizes.XSMALL){

			RelativeLayout.LayoutParams l = ((RelativeLayout.LayoutParams) mIconView.getLayoutParams());
			l.addRule(RelativeLayout.CENTER_VERTICAL,0);
			l = ((RelativeLayout.LayoutParams)mTitleSubtitleBox.getLayoutParams());
			l.addRule(RelativeLayout.RIGHT_OF,0);
			l.addRule(RelativeLayout.BELOW,R.id.icon);
			l.addRule(RelativeLayout.CENTER_VERTICAL,0);

			mSticker.setStickerSize(c.spec.largeSizes,c.spec.flags);
		} else {

			mSticker.setStickerSize(c.spec.largeSizes,c.spec.flags);
		}

		// Read through the base type
		AdLayout.SizeEntry s = mConstraint;
		// Width is spec.baseWidth plus the block width, in dp, converted to pixels below; for example
		// baseWidth 8 and width 150 give 158 dp.
		int x = s.spec.baseWidth + s.width;

		// The tile height is the constraint height in dp, converted to pixels.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(Util.dpToPx(mContext, x), Util.dpToPx(mContext, mConstraint.height));
		rlp.topMargin = Util.dpToPx(mContext, mConstraint.top);
		// The tile starts baseWidth left of the constraint position; for example centre 180, left
		// 20 and baseWidth 8 give a 192 dp margin. The box's own left margin of baseWidth then
		// brings its content back to 200 dp.
		int q = mConstraint.left - s.spec.baseWidth;
		rlp.leftMargin = Util.dpToPx(mContext, centerPoint + q);
		setLayoutParams(rlp);
		// Saved in dp for getPremiumLabelOffset, which scales it by density.
		mPremiumOffSet = s.spec.baseWidth;
		mPremiumVaandel.setVaandelSize(mConstraint.spec.sizes);
		// The banner and sticker move down by baseWidth and the box moves right by it, all in
		// pixels.
		int lr2 = Util.dpToPx(mContext,s.spec.baseWidth);
		((RelativeLayout.LayoutParams) mPremiumVaandel.getLayoutParams()).topMargin = lr2;
		((RelativeLayout.LayoutParams) mSticker.getLayoutParams()).topMargin = lr2;
		((RelativeLayout.LayoutParams) mBoxedRelated.getLayoutParams()).leftMargin = lr2;

	}
}

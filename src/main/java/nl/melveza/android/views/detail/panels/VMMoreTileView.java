/*
 * Builds a news-style tile in code and fills it from content models. The top holds a 16:9 rounded
 * thumbnail, with a gradient strip over its lower edge that carries the media indicator, the title
 * and the subtitle. Below the thumbnail sit a content-type label, a rating bar and a bracketed
 * code, with an availability summary pinned to the bottom and a hidden touch overlay drawn over
 * everything. onCardViewCreated creates every child field, so it must run before either update
 * method. updateFromCollectable stores a detail item, which a later tap hands to VertigoUI
 * together with the thumbnail. updateFromContentItem fills the extra fields from a content item at
 * a caller-given image width.
 */
package nl.melveza.android.views.detail.panels;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;

import app.config.AppConfig;

import app.support.ImageSize;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.collections.VMMediaCollection;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.android.lib.view.VMNetworkedAspectImageView;
import nl.mirofen.android.lib.view.VMTextView;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.gui.ProgressImage;
import nl.melveza.android.gui.VMAvailabilitySummary;
import nl.melveza.android.gui.VMTileView;
import nl.melveza.android.ellano.vertigo.VertigoUI;

public class VMMoreTileView extends VMTileView {
    private static final String TAG = "VMMoreTileView";

    protected VMNetworkedAspectImageView mThumb;
    protected VMTextView mTitle;
    protected TextView mSubTitle;
    protected TextView mContentType;
    protected TextView mProductionYear;
    protected ImageView mMediaIndicator;
    protected ProgressImage mRatingBar;
    protected VMAvailabilitySummary mSummary;

    /**
     * Created on the first getPremiumLabelOffset call and reused after that, so the dp-to-px
     * conversion runs only once per view.
     */
    private Point mPremiumMarkerOffset = null;

    @Override
    public Rect getInnerPadding() {
        // The tile supplies no inner padding rectangle to the base class.
        return null;
    }

    private void setContentTypeText(CharSequence cs) {
        mContentType.setText(cs);
    }

    @Override
    public Point getPremiumLabelOffset() {
        // The offset is no horizontal shift and 20 dp downward. It is converted with this view's
        // context the first time it is asked for.
        if (mPremiumMarkerOffset == null) {
            mPremiumMarkerOffset = new Point(0, Util.dpToPx(mContext, 20.0F));
        }
        return mPremiumMarkerOffset;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCardViewCreated() {
        // informative data block
        Resources r = mContext.getResources();
        RelativeLayout dataBlock = new RelativeLayout(mContext);
        int cardDefPadding = r.getDimensionPixelSize(R.dimen.card_default_padding);
        // The top and bottom padding come from their own dimensions, while left and right share
        // the default card padding.
        dataBlock.setPadding(
                cardDefPadding,
                r.getDimensionPixelSize(R.dimen.card_padding_top),
                cardDefPadding,
                r.getDimensionPixelSize(R.dimen.card_padding_bottom)
        );
        dataBlock.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int interCardMargin = r.getDimensionPixelSize(R.dimen.intercard_margin);
        int interElementMargin = r.getDimensionPixelSize(R.dimen.inter_element_margin);
        // The radius is read as whole pixels but kept as a float, because RoundingParams takes
        // float radii for each corner.
        float cornerRadius = r.getDimensionPixelSize(R.dimen.card_corner_radius_small);

        RelativeLayout.LayoutParams thumbLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        thumbLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mThumb = new VMNetworkedAspectImageView(mContext);
        // Gives the thumbnail a transition name from a string resource when transitions are
        // supported. This is the same view passed to onTouchCollectable on tap.
        if (AppConfig.SUPPORTS_TRANSITIONS) Util.ViewHelper.setTransitionNameCompat(mThumb, r.getString(R.string.ACTIVITY_DETAIL_THUMBNAIL));
        // The ID is required because the gradient strip, content-type label and rating bar all
        // place themselves with rules that point at the thumbnail.
        mThumb.setId(R.id.VMMoreTile_mThumb);
        // With a MATCH_PARENT width, the height follows from the 16:9 ratio. For example, a width
        // of 320 px gives a height of 180 px.
        mThumb.setAspectRatio(16f / 9f);
        // CENTER_CROP fills the 16:9 box without letterboxing, and all four corners get the same
        // small card radius.
        mThumb.setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setRoundingParams(RoundingParams.fromCornersRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius))
                .build());
        mThumb.setBackgroundColor(Color.TRANSPARENT);
        dataBlock.addView(mThumb, thumbLayoutParams);

        // secondary data block
        LinearLayout dataBlock2 = new LinearLayout(mContext);
        dataBlock2.setOrientation(LinearLayout.VERTICAL);

        float titleTextSize = r.getDimensionPixelSize(R.dimen.text_size_medium);
        float subtitleTextSize = r.getDimensionPixelSize(R.dimen.text_size_smallerish);

        // Whether this indicator is shown is decided in updateFromContentItem by the "acl" flag.
        // updateFromCollectable leaves it untouched.
        mMediaIndicator = new ImageView(mContext);
        mMediaIndicator.setImageResource(R.drawable.ic_media);
        LinearLayout.LayoutParams mdp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mdp.gravity = Gravity.START;
        mdp.leftMargin = interElementMargin;
        mdp.bottomMargin = interElementMargin;
        dataBlock2.addView(mMediaIndicator, mdp);

        // setAllCaps only changes how the text is displayed. Two lines with an end ellipsis keep
        // long titles inside the strip.
        mTitle = new VMTextView(mContext);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setAllCaps(true);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        mTitle.setPadding(interElementMargin, 0, interElementMargin, 0);
        mTitle.setMaxLines(2);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        dataBlock2.addView(mTitle);

        mSubTitle = new TextView(mContext);
        mSubTitle.setTextColor(0xffdde7f0);
        mSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleTextSize);
        mSubTitle.setMaxLines(2);
        mSubTitle.setEllipsize(TextUtils.TruncateAt.END);
        mSubTitle.setPadding(interElementMargin, 0, interElementMargin, interCardMargin);

        dataBlock2.addView(mSubTitle);

        // The gradient sits behind the media indicator, title and subtitle, which are drawn over
        // the image.
        dataBlock2.setBackgroundResource(R.drawable.mm_edit_gradient);
        // This initial text is replaced by either update method.
        mSubTitle.setText("Subtitle text");

        RelativeLayout.LayoutParams dataBlock2Params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // ALIGN_BOTTOM with the thumbnail puts this strip's bottom edge on the image's bottom
        // edge, so the text overlays the picture instead of sitting below it.
        dataBlock2Params.addRule(RelativeLayout.ALIGN_BOTTOM, mThumb.getId());
        dataBlock.addView(dataBlock2, dataBlock2Params);

        float contentTypeTextSize = r.getDimensionPixelOffset(R.dimen.text_size_medium);
        // The ID is needed because the rating bar is placed RIGHT_OF this label and the summary is
        // placed BELOW it.
        mContentType = new TextView(mContext, null, 0);
        mContentType.setId(R.id.VMMoreTile_mContentType);
        mContentType.setTextColor(0xff163050);
        mContentType.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTypeTextSize);
        mContentType.setPadding(interCardMargin, 0, interCardMargin, 0);
        // No update method in this class changes this label, so it keeps this text.
        setContentTypeText("Serie");

        RelativeLayout.LayoutParams contentTypeParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentTypeParams.addRule(RelativeLayout.BELOW, mThumb.getId());
        dataBlock.addView(mContentType, contentTypeParams);

        int width = r.getDimensionPixelSize(R.dimen.rating_bar_width);
        int height = r.getDimensionPixelSize(R.dimen.rating_bar_height);

        RelativeLayout.LayoutParams ratingLayout = new RelativeLayout.LayoutParams(width, height);

        ratingLayout.addRule(RelativeLayout.BELOW, mThumb.getId());
        // The top margin is three quarters of the inter-card margin, truncated by the int cast.
        // For example, 16 px gives 12 and 10 px gives 7.
        ratingLayout.topMargin = (int) (interCardMargin * 0.75F);
        ratingLayout.leftMargin = interCardMargin;
        ratingLayout.addRule(RelativeLayout.RIGHT_OF, mContentType.getId());

        mRatingBar = new ProgressImage(mContext);
        // The production-year rules below refer to this framework ID, so the two must stay in
        // step.
        mRatingBar.setId(android.R.id.progress);
        mRatingBar.setBitmaps(R.drawable.checkmark_done, R.drawable.checkmark_empty);
        // The Integer cast picks the boxed overload so null can be passed. updateFromContentItem
        // uses the same call when there is no rating.
        mRatingBar.setStars((Integer) null);
        dataBlock.addView(mRatingBar, ratingLayout);

        mProductionYear = new TextView(mContext);
        mProductionYear.setGravity(Gravity.CENTER_VERTICAL);
        mProductionYear.setTextColor(0xff163050);
        RelativeLayout.LayoutParams productionYearLayout = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Aligning to both the top and bottom of the rating bar, combined with CENTER_VERTICAL
        // gravity, centres the code text on the bar's height, just to its right.
        productionYearLayout.addRule(RelativeLayout.ALIGN_TOP, android.R.id.progress);
        productionYearLayout.addRule(RelativeLayout.ALIGN_BOTTOM, android.R.id.progress);
        productionYearLayout.addRule(RelativeLayout.RIGHT_OF, android.R.id.progress);

        dataBlock.addView(mProductionYear, productionYearLayout);
        RelativeLayout.LayoutParams sbloParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        sbloParams.bottomMargin = interElementMargin;
        // BELOW the content-type label together with ALIGN_PARENT_BOTTOM ties the summary's top to
        // the label and its bottom to the block's bottom edge.
        sbloParams.addRule(RelativeLayout.BELOW, R.id.VMMoreTile_mContentType);
        sbloParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mSummary = new VMAvailabilitySummary(mContext);
        mSummary.setPadding(interCardMargin, 0, interCardMargin, 0);

        dataBlock.addView(mSummary, sbloParams);

        // The overlay spans the whole block and starts GONE. Because it is added after the other
        // children, it draws over them when it is shown.
        mTouchOverlayView = Util.createHiddenOverlay(mContext);
        mTouchOverlayView.setBackgroundColor(0x88b6d6fd);
        RelativeLayout.LayoutParams tol = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dataBlock.addView(mTouchOverlayView, tol);
        mTouchOverlayView.setVisibility(View.GONE);

        this.addView(dataBlock, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Set only by updateFromCollectable. onCardViewTapped passes whatever is stored here, which is
     * null if no detail item has ever been given.
     */
    private VMCollectableDetail contentItem = null;

    @Override
    protected void onCardViewTapped() {
        VertigoUI.getInstance().onTouchCollectable(contentItem, getActivityUUID(), mThumb);
    }

    @Override
    public boolean updateFromCollectable(VMCollectable item) {
        // A non-detail collectable returns false and keeps the previously stored detail item and
        // the views unchanged.
        if (item instanceof VMCollectableDetail) {
            this.contentItem = (VMCollectableDetail) item;
        } else {
            return false;
        }
        if (contentItem != null) {
            setStyleFromCollectable(contentItem);
            checkPremiumLabel();
            VertigoUI.getInstance().setupPremiumVaandelForDetail(contentItem, mPremiumVaandel);

            mTitle.setText(contentItem.title);
            mSubTitle.setText(contentItem.subtitle);

            // The image size is chosen from the view's current width, which is 0 until the view
            // has been laid out.
            ImageSize level = ImageSize.bestFit(getWidth(), 0);
            String url = level.resolveUrl(contentItem.getImageUri());
            if (url != null) {
                mThumb.setImageURI(url, EllaNoApp.getInstance().getProgramsCache());
            } else {
                // When no URL resolves, the drawable is cleared so an image from an earlier item
                // does not stay on screen.
                mThumb.setImageResource(0);
                mThumb.setBackgroundColor(Color.TRANSPARENT);
            }
            return true;
        }
        return false;
    }

    /**
     * Fills the tile from a content item at an explicit image width instead of getWidth(). A null
     * item clears the title, subtitle and rating and shows the placeholder image, but leaves the
     * code and indicator as they were.
     */
    public void updateFromContentItem(VMContentItem item, int videoWidth) {
        if (item == null) {
            mTitle.setText(null);
            mSubTitle.setText(null);
            mRatingBar.setStars((Integer) null);
            mThumb.setImageResource(mPlaceholderResId);
        } else {
            // The thumbnail changes only when the item has a media element and a URL resolves.
            // Otherwise the previous image stays.
            if (item.mediaElement != null) {
                ImageSize level = ImageSize.bestFit(videoWidth, 0);
                String imageUri = item.mediaElement.imageUri;
                // fall back to the first image found in the media collection
                if (imageUri == null && item.mediaCollection != null && item.mediaCollection.elements != null) {
                    for (VMMediaElement element : item.mediaCollection.elements) {
                        if (element != null && element.imageUri != null) {
                            imageUri = element.imageUri;
                            break;
                        }
                    }
                }
                String url = level.resolveUrl(imageUri);
                if (url != null) {
                    mThumb.setImageURI(url, EllaNoApp.getInstance().getProgramsCache());
                }
            }
            if (item.title != null) {
                // Upper-casing with a fixed US locale gives the same result on every device
                // locale. The displayed title is therefore upper case even before setAllCaps
                // applies.
                mTitle.setText(item.title.toUpperCase(AppConfig.LOCALE_US));
            } else {
                mTitle.setText(item.title);
            }

            if (item.subtitle != null) {
                mSubTitle.setText(item.subtitle);
                // Hiding the subtitle when it is null also removes its bottom padding from the
                // layout, because GONE views take no space.
                mSubTitle.setVisibility(View.VISIBLE);
            } else {
                mSubTitle.setText(null);
                mSubTitle.setVisibility(View.GONE);
            }

            int stars = item.infoElement.rating;
            // A negative rating means none, and the rating bar is cleared. Zero and higher are
            // passed on as the star count.
            if (stars >= 0) {
                mRatingBar.setStars(stars);
            } else {
                mRatingBar.setStars((Integer) null);
            }

            if (item.code != null && item.code.length() > 0) {
                // The code is wrapped in brackets, so for example "X1" shows as "(X1)". A null or
                // empty code hides the view.
                mProductionYear.setText("(" + item.code + ")");
                mProductionYear.setVisibility(View.VISIBLE);
            } else {
                mProductionYear.setVisibility(View.GONE);
            }

            // The media indicator is shown only for items carrying the "acl" flag.
            mMediaIndicator.setVisibility(item.hasFlag("acl") ? View.VISIBLE : View.GONE);

        }
    }

    public VMMoreTileView(Context context) {
        this(context, null);
    }

    public VMMoreTileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMMoreTileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor ends here, so each instance uses the editorial tile style.
        setTileViewStyle(VMTileViewStyle.TILE_EDITORIAL);
    }
}

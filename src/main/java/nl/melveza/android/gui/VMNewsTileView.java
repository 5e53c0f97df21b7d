/*
 * Builds and fills a news tile. onCardViewCreated assembles a full-bleed networked thumbnail, a
 * bottom-aligned overlay with a type indicator, a title and a subtitle, then a touch overlay on
 * top. updateFromCollectable stores the item, picks the PREMIUM or CARD style from its access
 * level, loads the best-fitting image and fills the indicator and texts. A tap hands the stored
 * item and the thumbnail view to VertigoUI, so the item is null if no update has run yet. Each
 * widget is null-checked in the update, so an update before the widgets exist only sets the style,
 * key and item.
 */
package nl.melveza.android.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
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
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.mirofen.android.lib.view.VMNetworkedAspectImageView;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.ellano.vertigo.VertigoUI;

public class VMNewsTileView extends VMTileView
{
    /**
     * Marker offset cache; null until getPremiumLabelOffset first runs.
     */
    private Point mPremiumMarkerOffset = null;

    public VMNewsTileView(Context context)
    {
        this(context, null);
    }

    public VMNewsTileView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public VMNewsTileView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Starting style only; updateFromCollectable replaces it for each item with PREMIUM or
        // CARD.
        setTileViewStyle(VMTileViewStyle.PREMIUM);
    }

    @Override
    public Point getPremiumLabelOffset()
    {
        // Converts x = 5 dp and y = 15 dp to pixels once, then returns the same Point instance on
        // every call, so a caller that changes it changes it for all later callers.
        if (mPremiumMarkerOffset == null) {
            mPremiumMarkerOffset = new Point(Util.dpToPx(mContext, 5), Util.dpToPx(mContext, 15));
        }
        return mPremiumMarkerOffset;
    }

    // UI widgets
    protected ImageView mVideoIndicator;
    protected TextView mTitle;
    protected TextView mSubTitle;

    // Internals
    private VMCollectableDetail theCollectable = null;

    @Override
    protected void onCardViewCreated()
    {
        final Resources aResources = mContext.getResources();

        final int kMargin = aResources.getDimensionPixelSize(R.dimen.tile_text_outer_margin);
        // Sizes are read as whole pixels and applied with COMPLEX_UNIT_PX below, so the
        // dimension's density scaling is not applied a second time.
        float textSize = (float)aResources.getDimensionPixelSize(R.dimen.tile_title_font_size);
        float subtextSize = (float)aResources.getDimensionPixelSize(R.dimen.tile_subtitle_font_size);

        this.setId(R.id.tileview_card_root);

        // ThumbView
        RelativeLayout.LayoutParams thumbLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // All four parent-alignment rules make the thumbnail cover the whole tile; the overlay
        // panel added later draws over its bottom part.
        thumbLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        thumbLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        thumbLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        thumbLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        // Controls the thumb view
        mThumb = new VMNetworkedAspectImageView(mContext);
        mThumb.setId(android.R.id.icon);

        // Only the top corners are rounded
        float dim = mCornerRadius;
        RoundingParams roundingParams = RoundingParams.fromCornersRadii(dim, dim, 0f, 0f);
        roundingParams.setBorderColor(0xFFCCD9E3).setBorderWidth(0.75f);

        mThumb.setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setRoundingParams(roundingParams)
                .build());

        mThumb.setAspectRatio(1.7777778f); // 16:9

        mThumb.setWidthFixed(true);

        mThumb.setBackgroundColor(0x00000000);

        // The transition name is set only when the config flag is on; this same thumbnail view is
        // what onCardViewTapped passes to VertigoUI.
        if (AppConfig.newsImageTransitionEnabled) {
            Util.ViewHelper.setTransitionNameCompat(mThumb, aResources.getString(R.string.newsImageTransitionName));
        }

        this.addView(mThumb, thumbLP);

        // Overlay panel
        LinearLayout overlayPanel = new LinearLayout(mContext);
        overlayPanel.setOrientation(LinearLayout.VERTICAL);
        overlayPanel.setGravity(Gravity.TOP | Gravity.START);
        overlayPanel.setBackgroundResource(R.drawable.rounded_tile_tile_bar);

        // Video/gallery indicator
        mVideoIndicator = new ImageView(mContext);
        // This icon is only a default; updateFromCollectable swaps in the video or gallery icon or
        // hides the view, depending on the item's type id.
        mVideoIndicator.setImageResource(R.drawable.ic_tile_video_indicator);
        LinearLayout.LayoutParams logoLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        logoLP.leftMargin = kMargin;
        overlayPanel.addView(mVideoIndicator, logoLP);

        // Title
        mTitle = new TextView(mContext);
        mTitle.setId(R.id.tileview_text_label_1);
        mTitle.setTextColor(0xFFFEC013);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The title has top and side padding and the subtitle has bottom and side padding, so the
        // two read as one block inset by kMargin; titles past two lines end in an ellipsis.
        mTitle.setPadding(kMargin, kMargin, kMargin, 0);
        mTitle.setMaxLines(2);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        overlayPanel.addView(mTitle);

        mSubTitle = new TextView(mContext);
        mSubTitle.setPadding(kMargin, 0, kMargin, kMargin);
        mSubTitle.setTextColor(Color.WHITE);
        mSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtextSize);
        overlayPanel.addView(mSubTitle);

        RelativeLayout.LayoutParams panelLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        panelLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        panelLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        panelLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        overlayPanel.setPadding(0, Util.dpToPx(mContext, 6.0f), 0, 0);
        this.addView(overlayPanel, panelLP);

        // Added last, so it is the topmost child and lies over the thumbnail and the panel.
        mTouchOverlayView = Util.createHiddenOverlay(mContext);
        Util.addFillParent(this, mTouchOverlayView);
    }

    @Override
    protected void onCardViewTapped()
    {
        // theCollectable stays null until updateFromCollectable has run at least once.
        VertigoUI.getInstance().onTouchCollectable(theCollectable, getActivityUUID(), mThumb);
    }

    @Override
    public boolean updateFromCollectable(VMCollectable content)
    {
        // The content must be a VMCollectableDetail; any other VMCollectable subtype makes this
        // cast throw ClassCastException.
        theCollectable = (VMCollectableDetail) content;
        mKey = content.key;

        final VMCollectableDetail aCollectable = (VMCollectableDetail) content;
        final VMAccessLevel aLevel = aCollectable.getAccessLevel();
        // When the access level reports the same priority as premium, the tile gets PREMIUM. Every
        // other level gets CARD, so a reused tile switches style as its items change.
        if (aLevel.hasSamePriority(VMAccessLevel.getPremium()))
            setTileViewStyle(VMTileViewStyle.PREMIUM);
        else
            setTileViewStyle(VMTileViewStyle.CARD);

        if (mThumb != null) {
            // getWidth() is 0 before the first layout. When no URL resolves, setImageURI is
            // skipped and the image already shown is cleared.
            final ImageSize aWantedSize = ImageSize.bestFit(getWidth(), 0);
            final String aBestImage = aWantedSize.resolveUrl(aCollectable.getImageUri());
            if (aBestImage != null)
                mThumb.setImageURI(aBestImage, EllaNoApp.getInstance().getProgramsCache());
            else
                mThumb.setController(null);
        }

        int aVideoMarker = 0;
        // The type id prefix chooses the indicator, and the video prefix is tested first. An id
        // with the gallery-article prefix gets the gallery icon. Any other id leaves the value at
        // 0, which hides the indicator below.
        if (content.key.type.typeId.startsWith("nl.v-m.editorial.video-article"))
            aVideoMarker = R.drawable.ic_tile_video_indicator;
        else if (content.key.type.typeId.startsWith("nl.v-m.editorial.gallery-article"))
            aVideoMarker = R.drawable.ic_tile_gallery_indicator;

        if (mVideoIndicator != null) {
            if (aVideoMarker == 0)
                mVideoIndicator.setVisibility(View.GONE);
            else {
                mVideoIndicator.setVisibility(View.VISIBLE);
                mVideoIndicator.setImageResource(aVideoMarker);
            }
        }

        // The title comes from the most specific source available: the series item when the series
        // has one, else the series itself, else the collectable's own display subtitle when there
        // is no series.
        if (mTitle != null) {
            if (aCollectable.series == null)
                mTitle.setText(aCollectable.getDisplaySubtitle());
            else {
                if (aCollectable.series.seriesItem != null)
                    mTitle.setText(aCollectable.series.seriesItem.getDisplaySubtitle());
                else
                    mTitle.setText(aCollectable.series.getDisplaySubtitle());
            }
        }

        if (mSubTitle != null)
            mSubTitle.setText(aCollectable.subtitle);

        // Always reports success; no path in this method returns false.
        return true;
    }
}

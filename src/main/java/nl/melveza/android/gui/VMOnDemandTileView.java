/*
 * Builds a tile for an on-demand provider. onCardViewCreated assembles a rounded networked
 * thumbnail, a bottom bar with the provider logo, a favorite indicator, a hidden loading indicator
 * and a touch overlay. The provider code and name are set only by the code-and-name constructor.
 * updateLogoView maps that code to a VMPlatform icon, getTag returns it, and a tap uses it.
 * updateFromCollectable sets the key and thumbnail from an item but never changes the provider
 * code. onTileModeChange shows the loading indicator only while loading.
 */
package nl.melveza.android.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMPlatform;
import nl.mirofen.android.lib.view.VMNetworkedAspectImageView;
import nl.mirofen.ellano.R;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.ellano.network.AnalyticsTracker;
import nl.melveza.android.ellano.vertigo.VertigoUI;

public class VMOnDemandTileView extends VMTileView
{
    public VMOnDemandTileView(Context context)
    {
        this(context, null);
    }

    public VMOnDemandTileView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public VMOnDemandTileView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        setTileViewStyle(VMTileViewStyle.STACK);
    }

    /**
     * Chains through the two-argument constructor, so this tile also gets the STACK style. It then
     * records the provider that the logo, tag and tap handler rely on.
     */
    public VMOnDemandTileView(Context context, String providerId, String providerName)
    {
        this(context, null);

        mPlatformCode = providerId;
        mPlatformName = providerName;
    }

    // UI widgets
    private ImageView mLogoView;

    // Internals
    private String mPlatformCode = null;
    private String mPlatformName = null;

    private void updateLogoView()
    {
        // mLogoView is not null-checked, so this must run after onCardViewCreated has created it.
        // When fromCode yields no platform, resource 0 leaves the logo with no image instead of a
        // stale one.
        final VMPlatform aPlatform = VMPlatform.fromCode(mPlatformCode);
        if (aPlatform != null)
            mLogoView.setImageResource(aPlatform.iconRes);
        else
            mLogoView.setImageResource(0);
    }

    @Override
    public Rect getInnerPadding()
    {
        // Built once from dimension resources and kept in mInnerPaddingRect; later calls return
        // the same Rect. The Rect constructor takes left, top, right, bottom in that order.
        if (mInnerPaddingRect == null) {
            final Resources aResources = getResources();

            final int kInnerPaddingRight = aResources.getDimensionPixelSize(R.dimen.tile_text_outer_inner_padding_left);
            final int kInnerPaddingLeft = aResources.getDimensionPixelSize(R.dimen.tile_text_outer_inner_padding_left);
            final int kInnerPaddingTop = aResources.getDimensionPixelSize(R.dimen.tile_text_outer_inner_padding_top);
            final int kInnerPaddingBottom = aResources.getDimensionPixelSize(R.dimen.tile_text_outer_inner_padding_bottom);

            mInnerPaddingRect = new Rect(kInnerPaddingLeft, kInnerPaddingTop, kInnerPaddingRight, kInnerPaddingBottom);
        }
        return mInnerPaddingRect;
    }

    @Override
    public Object getTag()
    {
        // Returns the provider code instead of any value stored with setTag, so setTag has no
        // effect on what callers read back here.
        return mPlatformCode;
    }

    @Override
    protected void onCardViewCreated()
    {
        final Resources aResources = mContext.getResources();

        final int kAdjustmentPadding = aResources.getDimensionPixelSize(R.dimen.tile_text_outer_margin);
        final int kMargin = aResources.getDimensionPixelSize(R.dimen.tile_text_outer_margin_small);
        aResources.getDimensionPixelSize(R.dimen.tile_title_font_size);
        aResources.getDimensionPixelSize(R.dimen.tile_subtitle_font_size);
        // One radius from resources is used for all four corners of the thumbnail.
        final float cornerRadius = aResources.getDimensionPixelSize(R.dimen.tiledimen_ondemand_round_corner);

        this.setId(R.id.tileview_card_root);

        // ThumbView
        RelativeLayout.LayoutParams rlayoutLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlayoutLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rlayoutLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        rlayoutLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rlayoutLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        // Controls the thumb view
        mThumb = new VMNetworkedAspectImageView(mContext);
        mThumb.setId(android.R.id.icon);

        RoundingParams roundingParams = RoundingParams.fromCornersRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
        roundingParams.setBorderColor(0xFFCCD9E3).setBorderWidth(0.75f);

        mThumb.setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setRoundingParams(roundingParams)
                .build());

        mThumb.setAspectRatio(1.7777778f); // 16:9

        mThumb.setBackgroundColor(0x00000000);

        this.addView(mThumb, rlayoutLP);

        // Overlay panel
        LinearLayout overlayPanel = new LinearLayout(mContext);
        overlayPanel.setOrientation(LinearLayout.VERTICAL);
        overlayPanel.setGravity(Gravity.TOP | Gravity.START);
        overlayPanel.setBackgroundResource(R.drawable.ondemand_tile_tilebar);
        // This call replaces the gravity set two lines above, so the logo is centred vertically
        // against the bar's minimum height.
        overlayPanel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        overlayPanel.setMinimumHeight(aResources.getDimensionPixelSize(R.dimen.tiledimen_ondemand_top_bar_height));

        // Provider logo
        mLogoView = new ImageView(mContext);
        LinearLayout.LayoutParams logoLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        logoLP.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        logoLP.leftMargin = kAdjustmentPadding;
        overlayPanel.addView(mLogoView, logoLP);

        // Add to parent
        RelativeLayout.LayoutParams panelLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        panelLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        panelLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        panelLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        this.addView(overlayPanel, panelLP);

        // Favorite indicator
        addFavoriteIndicatorToRelativeLayout(mContext, this, kMargin, kMargin);

        // Loading indicator
        mLoadingIndicator = addLoadIndicatorToRelativeLayout(mContext, this);
        // Hidden at creation; onTileModeChange makes it visible only for MODE_LOADING.
        mLoadingIndicator.setVisibility(View.GONE);

        // Added after the other children, so it is the topmost layer over the whole tile.
        mTouchOverlayView = Util.createHiddenOverlay(mContext);
        Util.addFillParent(this, mTouchOverlayView);

        // Applies any provider code already recorded now that the logo view exists.
        updateLogoView();
    }

    @Override
    protected void onCardViewTapped()
    {
        // A tile without a provider code ignores taps. Otherwise the provider name is logged for
        // analytics, and the provider detail opens with the thumbnail passed along.
        if (mPlatformCode != null) {
            AnalyticsTracker.getInstance().trackOnDemandItems(mPlatformName);
            VertigoUI.openDetail(ChangeEventsManager.DetailType.ONDEMAND_PROVIDER, mPlatformCode, null, mThumb, null);
        }
    }

    @Override
    protected void onTileModeChange(int mode)
    {
        // Every mode other than MODE_LOADING hides the indicator.
        if (mode == MODE_LOADING)
            mLoadingIndicator.setVisibility(View.VISIBLE);
        else
            mLoadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public boolean updateFromCollectable(VMCollectable content)
    {
        // Every item first sets the key from content.key; a VMCollectableDetail then overrides it
        // with its resolved key.
        mKey = content.key;
        if (content instanceof VMCollectableDetail) {
            final VMCollectableDetail aCollectableDetail = (VMCollectableDetail) content;
            mKey = aCollectableDetail.resolveKey();
        }

        // Only a VMCollectableDetail updates the thumb.
        if (content instanceof VMCollectableDetail)
            updateThumbForContentItem((VMCollectableDetail)content, 0);

        // The logo still follows mPlatformCode, which this method never changes, so the item does
        // not alter the provider shown.
        updateLogoView();

        // Always reports success.
        return true;
    }
}

/*
 * Builds one row of the related-items list: a fixed-width left area with a centered thumbnail, and
 * an area beside it with a title and a subtitle of up to two lines each. onCardViewCreated builds
 * the view tree and a hidden touch overlay. updateFromCollectable fills the title, subtitle and
 * image from a VMCollectableDetail and keeps that item. onCardViewTapped later hands the kept item
 * to VertigoUI together with the thumbnail view.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import app.config.AppConfig;

import app.ui.InnerMarginsAware;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.view.VMTextView;
import nl.mirofen.android.lib.view.VMVerticalTextView;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.gui.VMTileView;
import nl.melveza.android.ellano.vertigo.VertigoUI;

import app.support.ImageSize;

public class VMMoreListView extends VMTileView implements InnerMarginsAware {

    private static final String TAG = "VMMoreTileView";

    @Override
    public boolean getDoPreservePadding(){
        return false;
    }

    @Override
    protected boolean getResetPadding() {
        return true;
    }

    protected RelativeLayout mLeftView;
    protected VMVerticalTextView mPremiumText;
    protected SimpleDraweeView mThumb;
    protected VMTextView mTitle;
    protected TextView mContentType;
    protected TextView mProductionYear;
    protected TextView mSubTitle;

    /**
     * Takes no action, so margins that the parent panels pass down leave the row's layout
     * unchanged.
     */
    @Override
    public void setInnerMargins(int horizontal, int vertical) {

    }

    public VMMoreListView(Context context){
        this(context, null, 0);
    }

    public VMMoreListView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public VMMoreListView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    private Point mPremiumMarkerOffset = null;

    /**
     * Moves the premium label 20 dp down and not sideways; the Point is built on the first call
     * and reused afterwards.
     */
    @Override
    public Point getPremiumLabelOffset() {
        if( mPremiumMarkerOffset == null ) {
            mPremiumMarkerOffset = new Point(0, Util.dpToPx(mContext, 20.0F));
        }
        return mPremiumMarkerOffset;
    }

    @Override
    public Rect getInnerPadding(){
        return null;
    }

    @Override
    public VMTileViewStyle getDefaultCardViewStyle() {
        return VMTileViewStyle.CARD;
    }

    private void setContentTypeText(CharSequence type){
        mContentType.setText(type);
    }

    @Override
    public void onCardViewCreated() {

        Resources r = mContext.getResources();
        int paddingHorizontal = r.getDimensionPixelSize(2131165326);
        int paddingTop = r.getDimensionPixelSize(2131165327);
        int paddingBottom = r.getDimensionPixelSize(2131165325);
        r.getDimensionPixelSize(2131165581);
        int leftViewWidth = r.getDimensionPixelSize(2131165579);
        int thumbMargin = r.getDimensionPixelSize(2131165583);
        int subTitlePaddingBottom = r.getDimensionPixelSize(2131165534);
        int infoPadding = r.getDimensionPixelSize(2131165532);
        int thumbSize = r.getDimensionPixelSize(2131165580);
        r.getDimensionPixelSize(2131165582);

        // The dimensions arrive as whole pixels, which is why the text sizes are applied below
        // with COMPLEX_UNIT_PX instead of being scaled again.
        float titleSize = r.getDimensionPixelSize(2131165484);
        float subTitleSize = r.getDimensionPixelSize(2131165480);

        LinearLayout holdingView = new LinearLayout(mContext);
        // The overlay's ALIGN_TOP and ALIGN_BOTTOM rules below refer to this id, so the two must
        // stay equal.
        holdingView.setId(2131362372);
        holdingView.setOrientation(LinearLayout.HORIZONTAL);

        holdingView.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom);

        addView(holdingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The left area has a fixed width and the full row height; the info area added next takes
        // MATCH_PARENT width and fills the rest of the row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(leftViewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout leftView = new RelativeLayout(mContext);
        leftView.setId(2131362369);
        holdingView.addView(leftView, layoutParams);
        // Padding of thumbMargin inside the left area keeps the centered thumbSize-by-thumbSize
        // thumbnail away from its edges.
        leftView.setPadding(thumbMargin, thumbMargin, thumbMargin, thumbMargin);

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout infoHolder = new RelativeLayout(mContext);
        infoHolder.setId(2131362371);
        holdingView.addView(infoHolder, layoutParams);

        // ---------------------------
        // Thumb

        RelativeLayout.LayoutParams thumbLayoutParams = new RelativeLayout.LayoutParams(thumbSize, thumbSize);
        thumbLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        SimpleDraweeView thumbView = mThumb = new SimpleDraweeView(mContext);
        thumbView.setId(2131362373);

        // CENTER_CROP fills the square thumbnail and crops any overflow, so images of other shapes
        // leave no empty bars.
        thumbView.setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType( ScalingUtils.ScaleType.CENTER_CROP )
                .build());

        thumbView.setBackgroundColor( Color.TRANSPARENT );
        if( AppConfig.USE_TRANSITIONS ) {
            // Gives the thumbnail a shared-element transition name when transitions are on;
            // onCardViewTapped passes this same view on a tap.
            Util.ViewHelper.setTransitionNameCompat(mThumb, r.getString(2131821619));
        }

        leftView.addView(mThumb, thumbLayoutParams);


        // ---------------------------
        // Title + subtitle

        // wrapper, only info region, not left-region
        LinearLayout infoView = new LinearLayout(mContext);

        infoView.setOrientation(LinearLayout.VERTICAL);

        // Title
        mTitle = new VMTextView(mContext);
        mTitle.setTextColor( 0xFFFF932C );
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        mTitle.setTypeface(null, Typeface.ITALIC);
        mTitle.setPadding(infoPadding, 0,infoPadding,0);

        mTitle.setMaxLines(2); // maxLines=2
        mTitle.setEllipsize(TextUtils.TruncateAt.END);

        infoView.addView(mTitle);

        mSubTitle = new TextView(mContext);
        mSubTitle.setTextColor(0x99163050);
        mSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleSize );

        mSubTitle.setMaxLines(2); // maxLines=2
        mSubTitle.setEllipsize(TextUtils.TruncateAt.END);

        mSubTitle.setPadding(infoPadding,0,infoPadding, subTitlePaddingBottom);
        infoView.addView(mSubTitle);

        // Centering in infoHolder keeps both short and two-line text in the vertical middle of the
        // row.
        RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        infoHolder.addView(infoView, infoLayoutParams);

        // overlay on root-level for tap/touch, hidden until used
        mTouchOverlayView = Util.createHiddenOverlay(mContext);

        RelativeLayout.LayoutParams overlayLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        overlayLayoutParams.addRule(RelativeLayout.ALIGN_TOP, 2131362372);
        overlayLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 2131362372);

        // Top and bottom are aligned to holdingView, and the margins equal its padding, so the
        // overlay covers only the padded content area.
        overlayLayoutParams.setMargins(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom);

        addView(mTouchOverlayView, overlayLayoutParams);

        mTouchOverlayView.setVisibility(INVISIBLE);
    }

    protected void setupACLandIcons(){
    }


    @Override
    protected void onCardViewTapped() {
        // Uses the item stored by the last successful updateFromCollectable; before any such
        // update it is null.
        VertigoUI.getInstance().onTouchCollectable(contentItem, getActivityUUID(), mThumb);
    }

    /**
     * Last detail item shown; a later update with a non-detail collectable hides the row but keeps
     * this value.
     */
    private VMCollectableDetail contentItem = null;

    @Override
    public boolean updateFromCollectable(VMCollectable collectable) {

        if( collectable instanceof VMCollectableDetail ){

            contentItem = (VMCollectableDetail) collectable;

            mTitle.setText(contentItem.title);

            mSubTitle.setText(contentItem.subtitle);

            // Resolves the image URI through ImageSize.getLogo50(); a null result clears the
            // thumbnail, so a reused row never keeps an earlier image.
            String url = ImageSize.getLogo50().resolveUrl(contentItem.getImageUri());

            if( url != null ) {
                // Loaded through the app's programs cache.
                mThumb.setImageURI(url, EllaNoApp.getInstance().getProgramsCache());
            } else {
                mThumb.setImageResource(0);
                mThumb.setBackgroundColor(Color.TRANSPARENT);
            }

            setVisibility(View.VISIBLE);
            return true;

        }

        boolean debug = AppConfig.IS_BETA;

        setVisibility(View.GONE);

        return false;
    }
}

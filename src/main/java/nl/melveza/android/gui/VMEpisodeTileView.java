/*
 * Shows one content item as a tile: a 16:9 thumbnail with only the top corners rounded, a title
 * laid over its lower edge, a two-line type label below it, and platform icons at the bottom.
 * onCardViewCreated builds these children and positions them with RelativeLayout rules keyed on
 * the thumbnail's id. updateFromCollectable and updateFromContentItem then fill them from a
 * VMCollectableDetail and store its key. onCardViewTapped uses that stored key to open the detail
 * screen, passing mThumb along. setDoChannels and setDoVOD forward to mPlatformIcons, which only
 * onCardViewCreated assigns.
 */
package nl.melveza.android.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.view.VMNetworkedAspectImageView;
import nl.mirofen.android.lib.view.VMTextView;
import nl.mirofen.ellano.R;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.views.VMPlatformScrollView;

public class VMEpisodeTileView extends VMTileView
{
    protected static final String TAG = "VMEpisodeCardView";

    // The textview which holds the title of this detail
    protected VMTextView mTitle;

    protected VMPlatformScrollView mPlatformIcons;

    protected TextView mItemType;

    public VMEpisodeTileView(final Context context)
    {
        this(context, null, 0);
    }

    public VMEpisodeTileView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public VMEpisodeTileView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        setTileViewStyle(VMTileView.VMTileViewStyle.TILE);
    }

    @Override
    public void onCardViewCreated()
    {
        Resources r = mContext.getResources();
        int rightMargin = r.getDimensionPixelSize(R.dimen.normal_margin);
        int bottomMargin = r.getDimensionPixelSize(R.dimen.small_margin);
        // Pixel sizes are read once here; the text sizes are later applied with COMPLEX_UNIT_PX so
        // they are not scaled a second time.
        float titleTextSize = r.getDimensionPixelSize(R.dimen.extra_tiny_text_size);
        float rounding = r.getDimensionPixelSize(R.dimen.corner_radius);

        setId(R.id.episode_card);
        setGravity(Gravity.TOP);

        // These params fill the tile and pin it to the top, left and right edges; only the
        // thumbnail uses them before rlParams is replaced.
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        mThumb = new VMNetworkedAspectImageView(mContext);
        // The icon id is the anchor: the title container aligns its bottom to it and the type
        // label sits below it.
        mThumb.setId(android.R.id.icon);
        // The radii are given as top-left, top-right, bottom-right, bottom-left, so only the top
        // corners are rounded and the bottom edge meets the label area squarely.
        mThumb.setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setRoundingParams(RoundingParams.fromCornersRadii(rounding, rounding, 0, 0)
                        .setBorderColor(Color.rgb(204, 217, 227))
                        .setBorderWidth(0.75f))
                .build());
        // At 16:9, a 320 px wide thumbnail corresponds to a 180 px height.
        mThumb.setAspectRatio(16f / 9f);
        mThumb.setWidthFixed(true);
        mThumb.setBackgroundColor(Color.TRANSPARENT);
        addView(mThumb, rlParams);

        LinearLayout titleContainer = new LinearLayout(mContext);
        titleContainer.setOrientation(LinearLayout.VERTICAL);
        mTitle = new VMTextView(mContext);
        mTitle.setId(R.id.episode_title);
        mTitle.setTypefacePath("fonts/relaycond_black.otf");
        mTitle.setTextColor(Color.WHITE);
        // setAllCaps exists from API 14, the first level above HONEYCOMB_MR2; older devices show
        // the title in its original case.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            mTitle.setAllCaps(true);
        }

        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        // Side padding matches the type label's, and the bottom padding keeps the text off the
        // thumbnail's lower edge.
        mTitle.setPadding(rightMargin, 0, rightMargin, bottomMargin);
        mTitle.setMaxLines(2);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        titleContainer.addView(mTitle);
        titleContainer.setBackgroundResource(R.drawable.bg_episode_title_gradient);
        rlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Aligning the container's bottom with the thumbnail's bottom makes the gradient and title
        // overlay the image. The 6 dp top padding extends the gradient above the text.
        rlParams.addRule(RelativeLayout.ALIGN_BOTTOM, android.R.id.icon);
        titleContainer.setPadding(0, Util.dpToPx(mContext, 6.0f), 0, 0);
        addView(titleContainer, rlParams);

        // The type label takes its text appearance from the tile-type style through the wrapped
        // context.
        mItemType = new TextView(new ContextThemeWrapper(mContext, R.style.TextAppearance_Tile_Type), null, R.style.TextAppearance_Tile_Type);
        mItemType.setId(android.R.id.text2);
        mItemType.setPadding(rightMargin, bottomMargin, rightMargin, 0);
        // setLines(2) reserves two lines even for a short or blank label, so the icon row below
        // starts at the same height in every tile.
        mItemType.setLines(2);
        mItemType.setMaxLines(2);
        mItemType.setTextColor(0xFF163050);
        mItemType.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelOffset(R.dimen.tiny_text_size));

        rlParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.BELOW, android.R.id.icon);
        addView(mItemType, rlParams);

        mPlatformIcons = new VMPlatformScrollView(mContext);

        rlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The icon row is pinned to the tile bottom and placed below the type label. Its bottom
        // margin is twice the side margin.
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlParams.addRule(RelativeLayout.BELOW, android.R.id.text2);
        rlParams.rightMargin = rightMargin;
        rlParams.leftMargin = rightMargin;
        rlParams.bottomMargin = rightMargin * 2;
        addView(mPlatformIcons, rlParams);

        // Added last, the overlay is drawn above every other child and covers the whole tile.
        mTouchOverlayView = Util.createHiddenOverlay(mContext);
        Util.addFillParent(this, mTouchOverlayView);
    }

    @Override
    protected void onCardViewTapped()
    {
        // The key comes from the most recent updateFromContentItem, and mThumb is passed along
        // with it.
        VertigoUI.openDetail(ChangeEventsManager.DetailType.COLLECTABLE, mKey.getQualifiedId(), getActivityUUID(), mThumb, null);
    }

    public void setDoChannels(boolean value)
    {
        mPlatformIcons.setDoChannels(value);
    }

    public void setDoVOD(boolean value)
    {
        mPlatformIcons.setDoVOD(value);
    }

    @Override
    public boolean updateFromCollectable(VMCollectable collectable)
    {
        // Any collectable that is not a VMCollectableDetail returns false and leaves the views
        // unchanged. Details are bound with a count of 0.
        return collectable instanceof VMCollectableDetail && updateFromContentItem((VMCollectableDetail) collectable, 0);
    }

    /**
     * Returns false for a null item without touching any view. Otherwise it stores the key, binds
     * the thumbnail with count, fills each child that exists, and returns true.
     */
    public boolean updateFromContentItem(VMCollectableDetail item, int count)
    {
        if (item != null) {
            mKey = item.key;
            updateThumbForContentItem(item, count);
            if (mTitle != null) {
                // Title precedence: the series' own seriesItem subtitle, then the series subtitle,
                // then the item's subtitle.
                if (item.series != null && item.series.seriesItem != null) {
                    mTitle.setText(item.series.seriesItem.getDisplaySubtitle());
                } else if (item.series != null) {
                    mTitle.setText(item.series.getDisplaySubtitle());
                } else {
                    mTitle.setText(item.getDisplaySubtitle());
                }
            }

            if (mItemType != null) {
                String type = null;
                // The first matching check wins, so an item that reports both season and series
                // gets the season label.
                if (item.isMovie()) {
                    type = "Film";
                } else if (item.isSeason()) {
                    type = "Seizoen";
                } else if (item.isSeries() || item.isProduction()) {
                    type = "Serie";
                } else if (item.isEpisode()) {
                    // An episode shows its subtitle, prefixed with the series title when a series
                    // is known. Series "Show" and subtitle "Part 1" give "Show, Part 1". An
                    // episode without a subtitle gets no type label.
                    type = item.subtitle;
                    if (type != null) {
                        if (item.series != null) {
                            type = item.series.title + ", " + item.subtitle;
                        }
                    }
                }
                if (type != null) {
                    mItemType.setText(type);
                } else {
                    // A single space overwrites the text left by a previously bound item when no
                    // type applies.
                    mItemType.setText(" ");
                }
            }
            if (mPlatformIcons != null) {
                mPlatformIcons.bindDetail(item, false);
            }
            return true;
        }
        return false;
    }
}

/*
 * Renders a linked item as a tile: a rounded square thumbnail on the right and, to its left, a
 * title, a type label with an optional star rating and a date line, above a horizontally scrolling
 * row of channel and platform icons. onCardViewCreated builds the whole view tree once. bindView,
 * or updateFromCollectable (which binds the item's parent detail), then fills that tree and picks
 * the tile style. A touch overlay highlights the tile on press. On release, when VertigoUI allows
 * collectable touches, the tile passes the item and thumbnail to VertigoUI and hides the overlay a
 * second later.
 */
package nl.melveza.android.ellano.vertigo.detail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;

import app.support.ImageSize;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.VMSeriesItem;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.view.VMNetworkedAspectImageView;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.gui.ProgressImage;
import nl.melveza.android.gui.VMBroadcastTileView;
import nl.melveza.android.gui.VMTileView;
import nl.melveza.android.gui.DimensionHelper;
import nl.melveza.android.ellano.vertigo.VertigoUI;

public class LinkedResultView extends VMTileView {
    /**
     * Left margin of the date line, which sits next to the rating.
     */
    private static final int RIGHT_SIDE_COLUMN_PADDING = 0;
    private RelativeLayout mInnerBox;

    private TextView mTitle;
    private TextView mCollectableType;
    /**
     * Semi-transparent overlay shown while the tile is pressed.
     */
    private LinearLayout mTouchView;

    private VMCollectableDetail mCollectableItem;
    private ProgressImage mRating;
    private TextView mCollectableYear;
    /**
     * Holds the icon row; bindView empties and refills it on each bind.
     */
    private LinearLayout mViewAtLayout;
    /**
     * Posted one second after a handled release: hides the overlay and switches collectable
     * touches back on through VertigoUI.
     */
    private final Runnable mHideSelectionRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTouchView != null) {
                mTouchView.setVisibility(View.INVISIBLE);
                VertigoUI.getInstance().enableCollectableTouch();
            }
        }
    };

    /**
     * Passes the bound item, this tile's activity id and the thumbnail view to VertigoUI.
     */
    private void doTouchAction() {
        VertigoUI.getInstance().onTouchCollectable(mCollectableItem, getActivityUUID(), mThumb);
    }

    /**
     * Fills the views from the item and rebuilds the icon row. A null item leaves the text, image
     * and style from the last bind in place, and the icon row is then rebuilt from that earlier
     * item.
     */
    public void bindView(VMCollectableDetail collectableItem) {
        if (collectableItem != null) {
            this.mCollectableItem = collectableItem;

            // Checked in order: a series item with a valid series key gets SERIES_EDITORIAL, a
            // series item alone SERIES, a valid key alone PREMIUM, and anything else CARD.
            if (this.mCollectableItem.hasValidSeriesKey() && this.mCollectableItem.isSeriesItem())
                this.setTileViewStyle(VMTileView.VMTileViewStyle.SERIES_EDITORIAL, this.mInnerBox);
            else if (this.mCollectableItem.isSeriesItem())
                this.setTileViewStyle(VMTileView.VMTileViewStyle.SERIES, this.mInnerBox);
            else if (this.mCollectableItem.hasValidSeriesKey())
                this.setTileViewStyle(VMTileView.VMTileViewStyle.PREMIUM, this.mInnerBox);
            else
                this.setTileViewStyle(VMTileView.VMTileViewStyle.CARD, this.mInnerBox);

            setPremiumEnabled(true);
            Rect padding = this.getInnerPadding();
            // The padding moves from the tile onto the inner box, so the content inside that box
            // is inset rather than the whole tile.
            this.setPadding(0, 0, 0, 0);
            mInnerBox.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mPremiumVaandel.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The banner sits at the right, 6 dp below the inner top padding; e.g. a top padding
            // of 12 px plus 6 dp at 3x density (18 px) gives 30 px.
            layoutParams.topMargin = padding.top + Util.dpToPx(this.mContext, 6.0F);
            VertigoUI.getInstance().setupPremiumVaandelForDetail(this.mCollectableItem, this.mPremiumVaandel);

            // Stars appear only for content items with editorial content; for everything else the
            // rating takes no space.
            if (this.mCollectableItem.isContentItem() && this.mCollectableItem.hasEditorialContent()) {
                mRating.setVisibility(View.VISIBLE);
                mRating.setStarsFromRating(mCollectableItem.getRating());
            } else {
                mRating.setVisibility(View.GONE);
            }

            String typeName = mCollectableItem.key.type.typeName;
            mCollectableType.setText(typeName);

            if (this.mCollectableItem.getImageUri() != null) {
                mThumb.setVisibility(View.VISIBLE);
                // Requests the 94-square variant of the image URL through the app's programs
                // cache.
                mThumb.setImageURI(ImageSize.getSquare94().resolveUrl(mCollectableItem.getImageUri()), EllaNoApp.getInstance().getProgramsCache());
            } else {
                mThumb.setVisibility(View.GONE);
            }

            String fullDate = mCollectableItem.getDisplayName();
            // A non-empty display name is inserted into the "from date" string resource; otherwise
            // the line is blanked so that text from an earlier bind does not remain.
            if (fullDate != null && fullDate.length() > 0)
                mCollectableYear.setText(getResources().getString(R.string.linked_program_from_date, fullDate));
            else
                mCollectableYear.setText("");

            // An empty or null title clears the line.
            String showTitle = mCollectableItem.title;
            if (showTitle != null && !showTitle.isEmpty()) {
                mTitle.setText(mCollectableItem.title);
            } else {
                mTitle.setText("");
            }
        }
        mViewAtLayout.removeAllViews();

        VMBroadcastElement collectableBroadcast = null;
        String videoUrls[] = null;
        String broadcastChannels[] = null;

        // add broadcast view
        if (mCollectableItem.isSeriesItem()) {
            VMSeriesItem seriesItem = (VMSeriesItem)mCollectableItem;
            videoUrls = seriesItem.getVideoUrls();
            broadcastChannels = seriesItem.relatedIds;
        } else if (mCollectableItem.isContentItem()) {
            VMContentItem contentItem = (VMContentItem)mCollectableItem;
            videoUrls = contentItem.getVideoUrls();
            broadcastChannels = contentItem.relatedIds;
            collectableBroadcast = contentItem.selectedBroadcast;
        }

        // Gap after each VOD platform icon: 5 dp converted to pixels.
        int marginEnd = Util.dpToPx(mContext, 5.0F);

        // Icons are appended in this order: the selected broadcast's channel with its time, then
        // channel icons for the related ids, then VOD platform icons.
        if (collectableBroadcast != null)
            VMBroadcastTileView.addLinearChannelIconAndTime(getContext(), mViewAtLayout, collectableBroadcast, true);

        if (broadcastChannels != null)
            VMBroadcastTileView.addLinearChannelIcons(getContext(), mViewAtLayout, broadcastChannels, null);

        if (videoUrls != null) {
            VMBroadcastTileView.addVodPlatformIcons(getContext(), mViewAtLayout, videoUrls, marginEnd);
        }

        // When icons are present the title shrinks to one line. Otherwise it returns to two lines.
        if (mViewAtLayout.getChildCount() > 0) {
            mTitle.setMaxLines(1);
            mTitle.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            mTitle.setMaxLines(2);
            mTitle.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * DETAIL is only the default; bindView replaces it with a style chosen from the item.
     */
    @Override
    protected VMTileView.VMTileViewStyle getDefaultCardViewStyle() {
        return VMTileView.VMTileViewStyle.DETAIL;
    }

    /**
     * Built once and cached, with left and right both set to the horizontal cell padding.
     * onCardViewCreated clears the cache at its end, so the first call after that reads the
     * dimensions again.
     */
    @Override
    public Rect getInnerPadding() {
        if(this.mInnerPaddingRect == null) {
            Resources resources = this.getResources();
            int paddingLeft = resources.getDimensionPixelSize(R.dimen.cell_padding_horizontal);
            int paddingTop = resources.getDimensionPixelSize(R.dimen.cell_padding_top);
            int paddingBottom = resources.getDimensionPixelSize(R.dimen.cell_padding_buttom);
            this.mInnerPaddingRect = new Rect(paddingLeft, paddingTop, paddingLeft, paddingBottom);
        }

        return this.mInnerPaddingRect;
    }

    /**
     * Builds the view tree once. The inner box holds the thumbnail on the right, the text column
     * to its left and the touch overlay over both. size is the width of the 94 square image size
     * taken as dp and converted to pixels, and it sets the height of the thumbnail, the column and
     * the overlay.
     */
    @Override
    protected void onCardViewCreated() {
        float radius = DimensionHelper.getPixelSize(R.dimen.cell_corner_radius);
        int padding = DimensionHelper.getPixelSize(R.dimen.cell_padding_horizontal);
        int size = Util.dpToPx(this.mContext, ImageSize.getSquare94().width);
        mInnerBox = new RelativeLayout(this.mContext);

        mThumb = new VMNetworkedAspectImageView(this.mContext);
        mThumb.setId(android.R.id.icon);
        // Radii are given top-left, top-right, bottom-right, bottom-left, so only the two
        // right-hand corners are rounded.
        mThumb.setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                .setRoundingParams(RoundingParams.fromCornersRadii(0, radius, radius, 0))
                .build());
        mThumb.setId(android.R.id.icon);
        RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(size, size);
        thumbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mInnerBox.addView(mThumb, thumbParams);

        RelativeLayout.LayoutParams rightSideColumnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, size);
        // Anchored to the thumbnail's id, which is why the thumbnail gets android.R.id.icon.
        rightSideColumnParams.addRule(RelativeLayout.LEFT_OF, android.R.id.icon);
        rightSideColumnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        RelativeLayout rightSideColumn = new RelativeLayout(mContext);
        rightSideColumn.setPadding(padding, padding, padding, padding);

        mInnerBox.addView(rightSideColumn, rightSideColumnParams);

        HorizontalScrollView viewAtScrollView = new HorizontalScrollView(mContext);
        viewAtScrollView.setId(R.id.linked_item_viewat_scroll_view);
        mViewAtLayout = new LinearLayout(mContext);
        mViewAtLayout.setOrientation(LinearLayout.HORIZONTAL);
        mViewAtLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The icon row is pinned to the bottom of the column; the text box is placed above it by
        // its id.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        viewAtScrollView.addView(mViewAtLayout);
        viewAtScrollView.setHorizontalScrollBarEnabled(false);
        viewAtScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rightSideColumn.addView(viewAtScrollView, params);

        LinearLayout moreInfoLayout = new LinearLayout(mContext);
        moreInfoLayout.setOrientation(LinearLayout.VERTICAL);
        moreInfoLayout.setGravity(Gravity.CENTER_VERTICAL);

        ContextThemeWrapper titleWrapper = new ContextThemeWrapper(mContext, R.style.CellBrand);
        // The title style is applied both through the theme wrapper and as the default style.
        mTitle = new TextView(titleWrapper, null, R.style.CellBrand);
        mTitle.setTextColor(0xFF163050);
        mTitle.setMaxLines(2);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);

        LinearLayout detailsLayout = new LinearLayout(mContext);
        detailsLayout.setGravity(Gravity.CENTER_VERTICAL);

        mRating = new ProgressImage(mContext);
        mRating.setBitmaps(R.drawable.stars_full, R.drawable.stars_empty);
        mRating.setPadding(0, 0, padding, 0);

        mCollectableType = new TextView(mContext);
        mCollectableType.setTextColor(0xFF163050);

        mCollectableYear = new TextView(mContext);
        mCollectableYear.setTextColor(0xFF163050);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.rightMargin = padding;
        detailsLayout.addView(mCollectableType, linearLayoutParams);
        detailsLayout.addView(mRating, new LinearLayout.LayoutParams(DimensionHelper.getPixelSize(R.dimen.stars_small_width), DimensionHelper.getPixelSize(R.dimen.stars_small_height)));

        linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.leftMargin = RIGHT_SIDE_COLUMN_PADDING;
        detailsLayout.addView(mCollectableYear, linearLayoutParams);

        moreInfoLayout.addView(mTitle);
        moreInfoLayout.addView(detailsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, size);
        // Puts the text box above the icon row inside the column.
        params.addRule(RelativeLayout.ABOVE, R.id.linked_item_viewat_scroll_view);
        RelativeLayout textBoxView = new RelativeLayout(mContext);
        rightSideColumn.addView(textBoxView, params);

        RelativeLayout.LayoutParams textBoxLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, size);
        textBoxView.addView(moreInfoLayout, textBoxLayout);

        mTouchView = new LinearLayout(mContext);
        mTouchView.setBackgroundColor(0x88B6D6FD);

        setClickable(true);

        setOnTouchListener(new View.OnTouchListener() {
            // Down shows the overlay. Up runs the action and hides the overlay 1000 ms later if
            // VertigoUI allows collectable touches, and otherwise hides it at once. Cancel or
            // outside hides it and returns false. Every other action is consumed.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    mTouchView.setVisibility(View.VISIBLE);
                    return true;
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(VertigoUI.getInstance().isCollectableTouchEnabled()) {
                        doTouchAction();
                        // Each release posts on a new Handler bound to the current thread's
                        // looper.
                        new Handler().postDelayed(mHideSelectionRunnable, 1000);
                    } else {
                        mTouchView.setVisibility(View.INVISIBLE);
                    }
                    return true;
                } else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mTouchView.setVisibility(View.INVISIBLE);
                    return false;
                }
                return true;
            }
        });

        RelativeLayout.LayoutParams selectionViewLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, size);
        mInnerBox.addView(mTouchView, selectionViewLayout);
        // The overlay starts GONE; after the first press it switches between VISIBLE and
        // INVISIBLE.
        mTouchView.setVisibility(View.GONE);

        //final create card box view
        RelativeLayout.LayoutParams contentBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.addView(mInnerBox, contentBoxParams);
        // preservePadding gets the inner box, which is the view bindView pads.
        this.preservePadding(this.mInnerBox);
        //hack to get rid of the background
        this.setBackgroundResource(0);
        // Forces getInnerPadding to rebuild its rect from resources on its next call.
        this.mInnerPaddingRect = null;
    }

    /**
     * Binds the item's parent detail, not the item itself. Returns true only for a
     * VMCollectableDetail that has a parent; in every other case the view is left unchanged and
     * the result is false.
     */
    @Override
    public boolean updateFromCollectable(VMCollectable collectable) {
        if (collectable instanceof VMCollectableDetail) {
            VMCollectableDetail collectableItem = (VMCollectableDetail) collectable;
            VMCollectableDetail parentDetail = collectableItem.parentDetail;
            if (parentDetail != null) {
                bindView(parentDetail);
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Returns false; bindView sets the inner box's padding itself.
     */
    @Override
    protected boolean getDoPreservePadding() {
        return false;
    }

    /**
     * Every constructor passes on to the three-argument form, with null and 0 as defaults.
     */
    public LinkedResultView(Context context) {
        this(context, null, 0);
    }

    public LinkedResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkedResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

/*
 * Renders a season or series as a card with a square thumbnail on the right, title and count text
 * on the left, and platform icons along the bottom of the text area. onCardViewCreated builds the
 * whole view tree once, attaches one touch listener to the card and its text containers, and
 * places a hidden overlay in front. The update methods then fill those same views from a series
 * item and keep it in mCollectableItem for the platform icons. The episode count becomes a Dutch
 * label whose suffix depends on the count.
 */
package nl.melveza.android.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import app.core.AppConfig;
import app.support.ImageSize;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMSeriesItem;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.views.VMPlatformScrollView;
import app.ui.TouchOverlay;

public class VMSeasonView extends VMDetailOpeningTileView {

    protected RelativeLayout mInfoLayout;
    protected RelativeLayout mTextInfoLayout;
    protected RelativeLayout mItem;
    protected SimpleDraweeView mThumbnailView;
    protected TextView mTitle;
    protected TextView mText;
    protected VMPlatformScrollView mPlatformIcons;
    protected LinearLayout mTextInfoInsideBox;

    /**
     * Appended after the count, with EPISODE_PLURAL added for any count other than one, so 1 gives
     * "1 aflevering" and 3 gives "3 afleveringen".
     */
    private static final String EPISODE = " aflevering";
    private static final String EPISODE_PLURAL = "en";

    public VMSeasonView(Context context) {
        this(context, null, 0);
    }

    @Override
    protected VMTileViewStyle getDefaultCardViewStyle(){
        return VMTileViewStyle.SERIES;
    }

    @Override
    protected boolean getDoPreservePadding(){
        return false;
    }

    public VMSeasonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMSeasonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Rect getInnerPadding() {
        // The rectangle is built once from resources and cached in mInnerPaddingRect, and later
        // calls return that same instance, so callers must not modify it.
        if(mInnerPaddingRect == null){
            final Resources res = getResources();
            int left = res.getDimensionPixelSize(R.dimen.series_tile_inner_padding_left);

            int top = res.getDimensionPixelSize(R.dimen.series_tile_inner_padding_top);
            int bottom = res.getDimensionPixelSize(R.dimen.series_tile_inner_padding_bottom);
            // Same padding on the left and the right
            mInnerPaddingRect = new Rect(left, top, left, bottom);
        }
        return mInnerPaddingRect;
    }

    public SimpleDraweeView getThumbnailView(){
        return mThumbnailView;
    }

    @Override
    protected void onCardViewCreated(){
        float radius_tiles = mContext.getResources().getDimensionPixelSize(R.dimen.series_tile_radius);

        // 1. - Create subviews

        final ImageSize thumbAdSize = ImageSize.getSquare94();
        // The thumbnail is square, sized by the 94 square width converted from dp to px; that
        // pixel size also fixes the height of the info layout and the touch overlay so all three
        // line up.
        int imgSize = Util.dpToPx(mContext, thumbAdSize.width);

        mThumbnailView = new SimpleDraweeView(mContext);
        mThumbnailView.setId(android.R.id.icon);
        // Corner radii run top-left, top-right, bottom-right, bottom-left, so only the right
        // corners are rounded, matching the thumbnail's place on the card's right edge.
        mThumbnailView.setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                .setRoundingParams(RoundingParams.fromCornersRadii(0f, radius_tiles, radius_tiles, 0f)).build());
        mThumbnailView.setId(android.R.id.icon);

        // layout
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgSize, imgSize);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(mThumbnailView, lp);

        // Info Layout
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imgSize);
        // LEFT_OF finds the thumbnail through its id android.R.id.icon, so the info area fills the
        // width left of the thumbnail only while that id is set.
        lp.addRule(RelativeLayout.LEFT_OF, android.R.id.icon);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mInfoLayout = new RelativeLayout(mContext);
        addView(mInfoLayout, lp);

        mPlatformIcons = new VMPlatformScrollView(mContext);
        // The id lets the text layout below be placed ABOVE the platform icons.
        mPlatformIcons.setId(R.id.vm_platforms);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mInfoLayout.addView(mPlatformIcons, lp);

        // text inside info box
        mTextInfoInsideBox = new LinearLayout(mContext);
        mTextInfoInsideBox.setOrientation(LinearLayout.VERTICAL);
        // Centring vertically keeps the title and text together in the middle of the text area
        // when they are short.
        mTextInfoInsideBox.setGravity(Gravity.CENTER_VERTICAL);

        TextView title = new TextView(mContext);
        // The title colour has alpha 0x99, so it draws partly transparent; the text below uses the
        // same colour fully opaque.
        title.setTextColor(0x99163050);
        title.setTextAppearance(mContext, R.style.carousel_type_series_subtitle);
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.LEFT | Gravity.TOP);

        mTitle = title;

        TextView text = new TextView(mContext);
        text.setTextColor(0xff163050);
        text.setMaxLines(2);
        text.setEllipsize(TextUtils.TruncateAt.END);

        mText = text;

        mTextInfoInsideBox.addView(mTitle);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // With weight 1 the text takes whatever height the title leaves in the vertical box.
        llp.weight = 1.0f;
        mTextInfoInsideBox.addView(mText, llp);

        // Text info layout
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The text area ends at the top of the platform icons, so the icons do not overlap the
        // text.
        lp.addRule(RelativeLayout.ABOVE, mPlatformIcons.getId());

        mTextInfoLayout = new RelativeLayout(mContext);
        mInfoLayout.addView(mTextInfoLayout, lp);

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mTextInfoLayout.addView(mTextInfoInsideBox, lp);

        // 2. - Create touch-overlay view
        mTouchOverlayView = Util.createHiddenOverlay(mContext);

        OnTouchListener touchListener;
        touchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN shows the pressed state and returns true so the listener keeps receiving
                // the rest of the gesture.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    TouchOverlay.press(mTouchOverlayView);
                    return true;
                }
                else if(event.getAction() == MotionEvent.ACTION_UP){
                    // When collectable touches are enabled the action runs at once and the overlay
                    // is released only after AppConfig.touchReleaseDelay, keeping the press
                    // visible briefly; otherwise it is released at once without acting.
                    if (VertigoUI.getInstance().isCollectableTouchEnabled()) {
                        doTouchAction();
                        VertigoUI.DelayedAction releaseDelayedAction = new VertigoUI.DelayedAction(AppConfig.touchReleaseDelay) {
                            @Override
                            public void execute() {
                                TouchOverlay.release(mTouchOverlayView);
                            }
                        };
                        releaseDelayedAction.executeDelayed();
                    } else {
                        TouchOverlay.release(mTouchOverlayView);
                    }
                    return true;
                }
                else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    // Cancelled or outside touches only clear the pressed state and report the
                    // event as not handled.
                    TouchOverlay.release(mTouchOverlayView);
                    return false;
                }
                // Other actions, such as moves, are consumed so the gesture stays with this card.
                return true;
            }
        };

        // The same listener goes on the card and both inner containers, so a touch on any of them
        // presses and triggers the card.
        setOnTouchListener(touchListener);
        mInfoLayout.setOnTouchListener(touchListener);
        mTextInfoInsideBox.setOnTouchListener(touchListener);

        // Set inner padding
        Rect padding = getInnerPadding();
        // The cached inner padding goes on the info area only; the thumbnail stays flush with the
        // card edge.
        mInfoLayout.setPadding(padding.left, padding.top, padding.right, padding.bottom);


        // 3. - Position touch view

        // Setup as front view
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imgSize);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Added last so it draws in front of the thumbnail and info area, spanning the full width
        // at the thumbnail's height.
        addView(mTouchOverlayView, lp);
    }

    public void setText(CharSequence text) {
        if (mText != null) {
            mText.setText(text);
            // A null value hides the text, while an empty string leaves it visible.
            mText.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }

    public void setTitle(CharSequence title) {
        if (mTitle != null) {
            SpannableString boldTitle = null;

            // The bold span covers the whole title; a null title gets no span and hides the view.
            if (title != null) {
                boldTitle = new SpannableString(title);
                boldTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            mTitle.setText(boldTitle);
            mTitle.setVisibility(boldTitle == null ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean updateFromCollectable(VMCollectable collectable) {
        // The cast requires a series item; any other collectable throws ClassCastException here.
        VMSeriesItem series = (VMSeriesItem)collectable;
        // Sets the title as plain text, without the bold span that setTitle applies.
        mTitle.setText(series.title);

        // Example: code "S2" with 3 episodes gives "S2 - 3 afleveringen"; no code with 1 gives "1
        // aflevering"; a code with count 0 gives just the code; an empty result is still set, so
        // the text stays visible.
        StringBuilder sb = new StringBuilder();
        if (series.code != null && series.code.length() > 0) {
            sb.append(series.code);

            if (series.collectableCount > 0) {
                sb.append(" - ");
            }
        }

        if (series.collectableCount > 0) {
            sb.append(series.collectableCount);
            sb.append(EPISODE);

            if (series.collectableCount != 1) {
                sb.append(EPISODE_PLURAL);
            }
        }

        setText(sb.toString());

        String url = ImageSize.getSquare94().resolveUrl(series.getImageUri());
        // The URL is resolved for the same 94 square size that sets the view's pixel size and
        // loaded through the app's programs cache.
        mThumbnailView.setImageURI(url, EllaNoApp.getInstance().getProgramsCache());

        // The same collectable is kept as a detail for the platform icons, so it must also be a
        // VMCollectableDetail.
        mCollectableItem = (VMCollectableDetail)collectable;
        mPlatformIcons.bindDetail(mCollectableItem, false);

        return true;
    }

    public boolean updateFromSerieItem(VMSeriesItem item) {
        mTitle.setText(item.title);
        // Items whose type id starts with "nl.v-m.sdb.series" get a fixed "Serie" label, with the
        // code in brackets when present; others get the episode count.
        if (item.key.type.typeId.startsWith("nl.v-m.sdb.series")) {
            if (item.code != null && item.code.length() > 0) {
                setText("Serie (" + item.code + ")");
            } else {
                setText("Serie");
            }
        } else {
            // With a count of zero setText is not called, so the text from an earlier bind stays
            // in place.
            if (item.collectableCount != 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(item.collectableCount);
                sb.append(EPISODE);
                if (item.collectableCount != 1) {
                    sb.append("en");
                }
                setText(sb.toString());
            }
        }

        // Image and platform icons are bound the same way as in updateFromCollectable.
        String url = ImageSize.getSquare94().resolveUrl(item.getImageUri());
        mThumbnailView.setImageURI(url, EllaNoApp.getInstance().getProgramsCache());

        mCollectableItem = item;
        mPlatformIcons.bindDetail(mCollectableItem, false);
        return true;
    }
}

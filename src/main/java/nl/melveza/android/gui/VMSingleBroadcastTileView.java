/*
 * Shows a single broadcast as a card: a 16:9 thumbnail at the top with the title over a gradient
 * along its bottom edge, a two-line type or episode label beneath it, and a channel logo with
 * start time along the bottom. onCardViewCreated builds the views once. updateFromContentItem
 * refills them for each item, choosing the image size from the tile width and looking up the
 * channel through ContentManager's asset collection. A hidden touch overlay is laid over the card.
 */
package nl.melveza.android.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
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
import com.facebook.drawee.view.SimpleDraweeView;

import app.support.ImageSize;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.view.VMNetworkedAspectImageView;
import nl.mirofen.android.lib.view.VMTextView;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.mgr.ContentManager;
import channels.Channel;

public class VMSingleBroadcastTileView extends VMBroadcastTileView {
    protected LinearLayout mScheduleInfo;

    public VMSingleBroadcastTileView(Context context) {
        this(context, null, 0);
    }

    public VMSingleBroadcastTileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMSingleBroadcastTileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    @SuppressLint("NewApi")
    public void onCardViewCreated(){
        int padding = DimensionHelper.getPixelSize(R.dimen.keyline3);
        // Half of keyline3, used between the title and the label; a 16px keyline gives 8px.
        int paddingSmall = padding/2;
        float textSize = DimensionHelper.getPixelSize(R.dimen.vm_text_size_small);
        float radius_tiles = DimensionHelper.getPixelSize(R.dimen.series_tile_radius);

        setId(R.id.vm_tileview_broadcast);
        setGravity(Gravity.TOP);

        // 1. - Subviews

        // inner layout
        RelativeLayout.LayoutParams lp;
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // Thumbnail
        mThumb = new VMNetworkedAspectImageView(mContext);
        mThumb.setId(android.R.id.icon);
        // Radii run top-left, top-right, bottom-right, bottom-left, so only the top corners are
        // rounded, and a 0.75 border outlines the image.
        mThumb.setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
            .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
            .setRoundingParams(RoundingParams.fromCornersRadii(radius_tiles, radius_tiles, 0f, 0f).setBorderColor(0xffccd9e3).setBorderWidth(0.75f)).build());
        mThumb.setAspectRatio(1.77777777778f); // 16:9
        mThumb.setWidthFixed(true);
        mThumb.setBackgroundColor(Color.TRANSPARENT);
        addView(mThumb, lp);

        // Items
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);

        // title
        mTitle = new VMTextView(mContext);
        mTitle.setId(R.id.vm_tileview_title);
        mTitle.setTypefacePath("fonts/relaycond_black.otf");
        mTitle.setTextColor(Color.WHITE);
        // setAllCaps exists from API 14 on, so older devices show the title in its own case.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            mTitle.setAllCaps(true);
        }
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTitle.setPadding(padding, 0, padding, paddingSmall);
        mTitle.setMaxLines(2);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        layout.addView(mTitle);

        // background behind the title
        layout.setBackgroundResource(R.drawable.drawable_gradient_vg_ld);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Its bottom edge is aligned with the thumbnail's, so the title and its gradient sit over
        // the lower part of the image rather than below it.
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, android.R.id.icon);

        // padding on top
        layout.setPadding(0, Util.dpToPx(mContext, 6f), 0, 0);
        addView(layout, lp);

        // Subtitle
        mItemType = new TextView(new ContextThemeWrapper(mContext, R.style.ThemeOverlay_VM_Broadcast), null, R.style.ThemeOverlay_VM_Broadcast);
        mItemType.setId(android.R.id.text2);

        mItemType.setPadding(padding, paddingSmall, padding, 0);
        // setLines(2) keeps the label two lines tall even for short text, so the schedule row
        // below it sits at the same place on every card.
        mItemType.setLines(2);
        mItemType.setMaxLines(2);
        mItemType.setTextColor(0xff163050);
        mItemType.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionHelper.getPixelSize(R.dimen.vm_text_size_medium));
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, android.R.id.icon);

        addView(mItemType, lp);

        // Schedule info
        mScheduleInfo = new LinearLayout(mContext);
        mScheduleInfo.setOrientation(LinearLayout.HORIZONTAL);
        mScheduleInfo.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The row is pinned to the card's bottom and also kept under the label.
        lp.addRule(RelativeLayout.BELOW, android.R.id.text2);
        lp.rightMargin = padding;
        lp.leftMargin = padding;
        addView(mScheduleInfo, lp);

        // 2. - Touch overlay
        mTouchOverlayView = Util.createHiddenOverlay(mContext);

        // 3. - Position touch overlay to match broadcasttileview bounds
        Util.addFillParent(this, mTouchOverlayView);
    }

    @Override
    public boolean updateFromCollectable(VMCollectable collectable) {
        // test for correct instance
        if(!(collectable instanceof VMCollectableDetail))
            return false;
        return updateFromContentItem((VMCollectableDetail) collectable, 0);
    }

    @Override
    public boolean updateFromContentItem(VMCollectableDetail item, int width) {
        boolean result = true;
        if (item != null) {
            // always set key
            mKey = item.key;
            // mKey ends up holding the resolved key, overwriting the plain key assigned just
            // before.
            mKey = item.resolveKey();

            String url;
            boolean thumbSet = false;
            if (mThumb != null && item.mediaElement != null && item.mediaElement.imageUri != null) {
                // A width of 0 falls back to the view's current width before the best-fitting
                // image size is picked.
                if (width == 0) {
                    width = getWidth();
                }

                ImageSize as = ImageSize.bestFit(width, 0);
                url =  as.resolveUrl(item.mediaElement.imageUri);
                // If no URL resolves, no image is set and the thumbnail is cleared below.
                if (url != null) {
                    mThumb.setImageURI(url, EllaNoApp.getInstance().getProgramsCache());
                    thumbSet = true;
                }
            }
            // Clearing with a null URI keeps an image from a previously bound item from staying
            // when this item has no image or no URL resolves.
            if (mThumb != null && !thumbSet) {
                mThumb.setImageURI((Uri) null);
            }

            mTitle.setText(item.title);

            String subTitle = null;
            // Checked in the order movie, season, series, episode; the first match decides the
            // label.
            if (item.isMovie()) {
                subTitle = "Film";
            } else if (item.isSeason()) {
                subTitle = "Seizoen";
            } else if (item.isSeries()) {
                subTitle = "Serie";
            } else if (item.isEpisode()) {
                // For an episode with subtitle "Pilot" in series "Foo" the label reads "Foo,
                // Pilot"; without a series it reads "Pilot"; without a subtitle no label is set.
                subTitle = (item.subtitle != null) ? item.subtitle : null;
                if (subTitle != null) {
                    if (item.series != null)
                        subTitle = item.series.title + ", " + item.subtitle;
                }
            }

            if (subTitle != null) {
                mItemType.setText(subTitle);
            } else {
                // Without a label the view gets a single space instead of null.
                mItemType.setText(" ");
            }

            // The row is rebuilt on every update, so earlier logos and times are removed first.
            mScheduleInfo.removeAllViews();

            Channel c;
            SimpleDraweeView scheduleImage;
            // Each pass reads the selected broadcast's channel, not broadcasts[i]; the first pass
            // that finds the channel adds its logo and start time and breaks, so at most one entry
            // is shown, and an unknown channel or empty broadcasts array leaves the row empty.
            for (int i = 0; i < item.broadcasts.length; i++) {
                String channelKey = item.selectedBroadcast.channelId;

                c = ContentManager.getInstance().getAssetCollection().getChannel(channelKey);
                if(c == null){
                    continue;
                }
                scheduleImage = new SimpleDraweeView(getContext());
                scheduleImage.setPadding(0,0,15,0);
                ImageSize as = ImageSize.getLogo25();

                url = as.resolveUrl(c.logo);
                scheduleImage.setImageURI(url, EllaNoApp.getInstance().getChannelsCache());
                scheduleImage.setAdjustViewBounds(false);

                // Both sides use the 25 logo size converted from dp to px.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Util.dpToPx(getContext(),ImageSize.getLogo25().width),Util.dpToPx(getContext(),ImageSize.getLogo25().height));

                mScheduleInfo.addView(scheduleImage, lp);

                TextView scheduleText = new TextView(new ContextThemeWrapper(mContext, R.style.TextAppearance_VM_Small), null, R.style.TextAppearance_VM_Small);
                scheduleText.setText(Util.formatTime(item.selectedBroadcast.getStart()));
                mScheduleInfo.addView(scheduleText);

                break;
            }
        } else {
            result = false; // Invalid Collectable
        }

        return result;
    }
}

/*
 * Shows a suggested item as a tile: a rounded 16:9 image with a placeholder and a single-line
 * white title drawn over its top-left corner, all inside a padded inner layout. The constructor
 * sets the tile style and enables premium. updateFromCollectable stores the item's key and fills
 * the image and title, and onCardViewTapped then uses that key to open the item's detail.
 */
package nl.melveza.android.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.view.VMNetworkedAspectImageView;
import nl.mirofen.android.lib.view.VMTextView;
import nl.mirofen.ellano.R;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.mgr.ChangeEventsManager;

public class VMSuggestionTileView extends VMTileView {
    private VMTextView mTitle;

    public VMSuggestionTileView(Context context) {
        this(context, null, 0);
    }

    public VMSuggestionTileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMSuggestionTileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Some sensible defaults
        setTileViewStyle(VMTileViewStyle.TILE);
        setPremiumEnabled(true);
    }

    @Override
    @SuppressLint("NewApi")
    public void onCardViewCreated(){
        final Resources res = mContext.getResources();

        // 0. - layout
        RelativeLayout layout = new RelativeLayout(mContext);
        layout.setId(R.id.vm_tileview_suggestion);

        // Set padding, same on the left and the right
        int left = res.getDimensionPixelSize(R.dimen.series_tile_inner_padding_left);
        int top = res.getDimensionPixelSize(R.dimen.series_tile_inner_padding_top);
        int bottom = res.getDimensionPixelSize(R.dimen.series_tile_inner_padding_bottom);
        // Padding is set directly on the inner layout, with the same value on the left and the
        // right.
        layout.setPadding(left, top, left, bottom);

        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 1. - Subviews

        ViewGroup.LayoutParams lp;

        lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        int padS = res.getDimensionPixelSize(R.dimen.keyline3);

        float textSize = res.getDimensionPixelSize(R.dimen.vm_text_size_small);
        float radius_tiles = res.getDimensionPixelSize(R.dimen.series_tile_radius);

        // image
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.followed_tile_height));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mThumb = new VMNetworkedAspectImageView(mContext);
        mThumb.setId(android.R.id.icon);
        // Only the top corners are rounded; the placeholder, cropped the same way, shows until the
        // image loads.
        mThumb.setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setDesiredAspectRatio(1.7777778f)
                .setPlaceholderImage(R.drawable.vm_ic_img_fallback)
                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setRoundingParams(RoundingParams.fromCornersRadii(radius_tiles, radius_tiles, 0f, 0f)).build());
        mThumb.setAspectRatio(1.7777778f);
        layout.addView(mThumb, params);

        // Title
        mTitle = new VMTextView(mContext);
        mTitle.setId(R.id.vm_tileview_title);
        mTitle.setTypefacePath("fonts/relaycond_black.otf");
        mTitle.setTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            mTitle.setAllCaps(true);
        }
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTitle.setPadding(padS, 0, padS, 0);
        mTitle.setMaxLines(1);
        // Added without layout rules, so it sits at the inner layout's top-left and draws over the
        // image added before it.
        layout.addView(mTitle);

        addView(layout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public Rect getInnerPadding() {
        // Returns null for this tile; its padding is set on the inner layout in onCardViewCreated.
        return null;
    }

    /**
     * Shows the suggested item's image and title; anything that is not a detail is not shown.
     */
    @Override
    public boolean updateFromCollectable(VMCollectable collectable) {
        if (!(collectable instanceof VMCollectableDetail)) {
            return false;
        }
        VMCollectableDetail item = (VMCollectableDetail) collectable;
        // onCardViewTapped reads this key, so the tile must be updated before it is tapped.
        mKey = item.key;
        updateThumbForContentItem(item, 0);
        // The title shows the item's display subtitle, not its title.
        mTitle.setText(item.getDisplaySubtitle());
        return true;
    }

    @Override
    protected void onCardViewTapped() {
        // Opens the collectable detail by the key's qualified id and passes along the activity id
        // and the thumbnail view.
        VertigoUI.openDetail(ChangeEventsManager.DetailType.COLLECTABLE, mKey.getQualifiedId(), getActivityUUID(), mThumb, null);
    }
}

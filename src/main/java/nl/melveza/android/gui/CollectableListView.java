/*
 * Renders one collectable as a list tile: a rounded thumbnail pinned to the right, with an
 * inflated text block to its left holding the title, description, rating stars, and a broadcast
 * time with a channel logo. onCardViewCreated builds the child views and looks up the text views,
 * and bindView then fills them. The lookups must therefore happen before any bind, or those fields
 * are still null. bindView stores the collectable as the click tag, which onCardViewTapped later
 * passes on to open the detail screen. updateFromCollectable routes a generic collectable into
 * bindView.
 */
package nl.melveza.android.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;

import app.config.AppConfig;
import channels.Channel;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.models.content.elements.VMEditorialElement;
import nl.mirofen.android.lib.view.VMNetworkedAspectImageView;
import nl.mirofen.android.lib.view.VMTextView;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.views.VMTextViewWithIcon;

public class CollectableListView extends VMTileView {
    private static final String TAG = CollectableListView.class.getSimpleName();
    private static final boolean DEBUG = false;

    /* Fields */
    protected RelativeLayout mItem;
    protected VMTextView mTitle;
    protected TextView mDetail;
    protected VMTextViewWithIcon mWhereAndWhere;
    protected ProgressImage mRating;

    /**
     * Fetched once when the view is constructed; bindView uses it to decide whether the favourite
     * marker is shown.
     */
    private final ProfileManager mProfileMgr = ProfileManager.getInstance();

    public CollectableListView(Context context) {
        this(context, null, 0);
    }

    public CollectableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /* Implementation  */

    public void bindView(VMCollectableDetail collectable) {
        // Set the onClickListener so we can respond to click events
        setClickable(true);
        setOnClickListener(this);
        // A null collectable blanks every text, the rating and the icon, and clears the click tag,
        // so a reused tile shows nothing from its previous item; the favourite check after this
        // branch still runs with null.
        if (collectable == null) {
            // no collectable view
            setClickTag(null);
            mTitle.setText("");
            mDetail.setText("");
            // The cast selects the Integer overload of setStars, and null clears the stars.
            mRating.setStars((Integer)null);
            mWhereAndWhere.setText("");
            mWhereAndWhere.setIcon(null);
        } else {
            long currentTime = System.currentTimeMillis() / 1000L;

            setClickTag(collectable);

            String title = collectable.title;
            if (title != null) {
                // Upper-casing uses a fixed locale rather than the device default, so letters map
                // the same way whatever language the device is set to.
                mTitle.setText(title.toUpperCase(AppConfig.LOCALE_US));
            } else {
                mTitle.setText("");
            }

            int maxLineCount = 2; // we want a little more space for the description if the rating is not shown
            // With a rating the description gets 2 lines; without one the stars are cleared and it
            // gets 3, so a program with no infoElement shows up to 3 description lines.
            if (collectable.infoElement != null && collectable.infoElement.hasRating()) {
                mRating.setStars(collectable.infoElement.rating);
            } else {
                mRating.setStars((Integer)null);
                maxLineCount = 3;
            }
            mDetail.setMaxLines(maxLineCount); // set max lines depending on whether rating is shown or not

            VMEditorialElement description = collectable.description;
            if (description != null) {
                mDetail.setText(description.getText());
            } else {
                mDetail.setText("");
            }

            // Only content items carry a broadcast; for other collectables, and for a content item
            // with no selected broadcast, the time and icon keep whatever they showed before.
            if (collectable instanceof VMContentItem) {
                VMContentItem contentItem = (VMContentItem) collectable;
                VMBroadcastElement broadcastElement = contentItem.getSelectedBroadcast();
                if (broadcastElement != null) {
                    String time = Util.formatClock(broadcastElement.period.start);
                    mWhereAndWhere.setText(time);

                    // The channel is looked up by id in the shared asset collection; an unknown id
                    // removes the icon but keeps the time text set above.
                    Channel channel = ContentManager.getInstance().getAssetCollection().getChannel(broadcastElement.channelId);
                    if (channel != null) {
                        String logoUrlString = UrlResolver.ImageUrls.resolve(channel.logo);
                        mWhereAndWhere.setIconUrl(logoUrlString, EllaNoApp.getInstance().getChannelsCache(), channel.iconId);
                    } else {
                        mWhereAndWhere.setIcon(null);
                    }
                }
            }

            String thumb = UrlResolver.ThumbUrls.resolve(collectable.getImageUri());
            mThumb.setImageURI(thumb, EllaNoApp.getInstance().getProgramsCache());
        }

        boolean isFavorite = mProfileMgr.isDetailFavorite(collectable);
        setFavouriteVisible(isFavorite);

        // trigger a layout so changes are reflected
        requestLayout();
    }

    protected VMTileViewStyle getDefaultCardViewStyle () {
        return VMTileViewStyle.DETAIL;
    }

    protected void onCardViewCreated() {
        // Create the thumb views
        mThumb = new VMNetworkedAspectImageView(mContext);
        mThumb.setId(android.R.id.icon);
        // apply round corners
        float crt = (float)mContext.getResources().getDimensionPixelSize(R.dimen.vm_gui_corner_radius_tile);
        // Corner radii run top-left, top-right, bottom-right, bottom-left, so only the right-hand
        // corners of the thumbnail are rounded, matching its place at the parent's right edge.
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        GenericDraweeHierarchy hierarchy = builder.setPlaceholderImage(R.drawable.vm_placeholder_tile_program_thumb)
          .setRoundingParams(RoundingParams.fromCornersRadii(0.0f, crt, crt, 0.0f))
          .build();
        mThumb.setHierarchy(hierarchy);

        /* relative layout params */
        RelativeLayout.LayoutParams lpThumb = new RelativeLayout.LayoutParams(140, 140);
        // The thumb is 140 by 140 pixels, held against the right edge and aligned to both the top
        // and bottom of the parent.
        lpThumb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpThumb.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpThumb.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(mThumb, lpThumb);

        /* Inflate the item layout */
        View tile = RelativeLayout.inflate(mContext, R.layout.vm_collectable_list_item, null);
        RelativeLayout.LayoutParams lpTile = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 140);
        // LEFT_OF refers to the id given to the thumb above, so the text block fills the width to
        // its left; the two ids must stay the same.
        lpTile.addRule(RelativeLayout.LEFT_OF, android.R.id.icon);
        lpTile.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpTile.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        addView(tile, lpTile);
        // Ids are searched across the whole tile once the inflated layout is attached; the item
        // container is optional and only gets a click listener when present.
        mItem = (RelativeLayout) findViewById(R.id.vm_collectable_list_item);
        if (mItem != null ) {
            mItem.setOnClickListener(this);
        }

        mTitle = (VMTextView) findViewById(R.id.vm_collectable_list_title);
        mDetail = (TextView) findViewById(R.id.vm_collectable_list_detail);
        mWhereAndWhere = (VMTextViewWithIcon)findViewById(R.id.vm_collectable_list_where_and_when);
        mRating = (ProgressImage)findViewById(R.id.vm_collectable_list_rating);
    }

    protected void onCardViewTapped() {
        // Passes the collectable stored by bindView as click tag, which is null after a null bind.
        VertigoUI.openBroadcastDetail(getClickTag(), getActivityUUID(), mThumb, null);
    }

    @Override
    public boolean updateFromCollectable(VMCollectable collectable) {
        if (collectable == null) {
            return false;
        } else {
            bindView((VMCollectableDetail)collectable);
            return true;
        }
    }
}

/*
 * Builds and fills a media tile. onCardViewCreated assembles a 16:9 thumbnail, a title laid over
 * its lower edge, a two-line type label below it, a bottom row for channel info and a touch
 * overlay. updateFromContentItem then fills those children from a VMCollectableDetail and stores
 * the key that onCardViewTapped later uses to open the detail screen. The static helpers append
 * channel logos, an optional start time or platform icons to any LinearLayout. They look channels
 * up in the ContentManager repository and platforms on the ProfileManager user. onCardViewCreated
 * must run before an update, since each update skips children that are still null.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import channels.Channel;
import channels.ChannelRepository;
import app.config.AppConfig;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMPlatform;
import nl.mirofen.android.lib.models.content.VMTagItem;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.view.VMNetworkedAspectImageView;
import nl.mirofen.android.lib.view.VMTextView;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import app.support.ImageSize;

public class VMBroadcastTileView extends VMDetailOpeningTileView {

    protected static final String TAG = "VMBroadcastTileview";
    /**
     * Horizontal row under the type label that holds channel logos and the start time. It is
     * emptied and refilled on every update because the helpers only append.
     */
    protected LinearLayout mBroadcastInfo;
    /**
     * Horizontal inner padding in pixels, read from resources in onCardViewCreated and shared by
     * the title, the type label and the info row.
     */
    private int mSpaceInner;
    /**
     * Two-line label below the thumbnail that names the item type or its first tag.
     */
    protected TextView mItemType;
    /**
     * Title laid over the thumbnail's lower edge. It is null until onCardViewCreated runs, which
     * is why the update checks it.
     */
    protected VMTextView mTitle;

    public VMBroadcastTileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMBroadcastTileView(Context context) {
        this(context, (AttributeSet) null, 0);
    }

    /**
     * Both shorter constructors delegate here, so every instance gets the TILE style.
     */
    public VMBroadcastTileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTileViewStyle(VMTileView.VMTileViewStyle.TILE);
    }

    /**
     * Appends a channel logo to layout and, when showTime is true, the formatted broadcast start.
     * It returns false and adds nothing when the channel repository is not loaded. The logo is
     * added even when the channel id is unknown; the URL is then null and the image view stays
     * empty. The caller must clear layout first, since repeated calls keep appending.
     */
    public static boolean addLinearChannelIconAndTime(Context context, LinearLayout layout, VMBroadcastElement broadcastElement, boolean showTime) {
        ChannelRepository assetCollection = ContentManager.getInstance().getAssetCollection();
        if (assetCollection != null) {
            ImageSize adSize = ImageSize.getLogo25();
            Channel pvxAsset = assetCollection.getChannel(broadcastElement.channelId);
            SimpleDraweeView imageView = new SimpleDraweeView(context);
            imageView.setPadding(0, 0, 0, 0);
            String url = pvxAsset != null ? adSize.resolveUrl(pvxAsset.logo) : null;
            imageView.setImageURI(url);
            LinearLayout.LayoutParams params = adSize.getLayoutParams(context);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.rightMargin = DimensionHelper.getPixelSize(2131165534);
            layout.addView(imageView, params);
            if (showTime) {
                TextView timeText = new TextView(new ContextThemeWrapper(context, 2131886122), null, 0);
                timeText.setText(Util.formatTime(broadcastElement.getStart()));
                LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                timeParams.gravity = Gravity.CENTER_VERTICAL;
                // Weight 1 lets the time text take the row's leftover width after the fixed-size
                // logo.
                timeParams.weight = 1.0f;
                timeParams.rightMargin = DimensionHelper.getPixelSize(2131165534);
                layout.addView(timeText, timeParams);
            }
            return true;
        }
        return false;
    }

    /**
     * Convenience overload that always shows the start time.
     */
    public static boolean addLinearChannelIconAndTime(Context context, LinearLayout layout, VMBroadcastElement broadcastElement) {
        return addLinearChannelIconAndTime(context, layout, broadcastElement, true);
    }

    /**
     * Overload with no excluded channel.
     */
    public static void addLinearChannelIcons(Context context, LinearLayout layout, String[] channelIds) {
        addLinearChannelIcons(context, layout, channelIds, null);
    }

    /**
     * Appends one logo per usable id, in the order of channelIds. An id is skipped when it is
     * null, equals exceptChannelId, is unknown to the repository or is marked hidden. For example,
     * ids {"a", null, "b"} with exceptChannelId "b" give at most one logo, for "a". Duplicate ids
     * give duplicate logos, channelIds must not be null, and nothing is added when the repository
     * is missing.
     */
    public static void addLinearChannelIcons(Context context, LinearLayout layout, String[] channelIds, String exceptChannelId) {
        ChannelRepository assetCollection = ContentManager.getInstance().getAssetCollection();
        if (assetCollection != null) {
            ImageSize adSize = ImageSize.getLogo25();

            for (String channelId : channelIds) {
                if (channelId != null && (exceptChannelId == null || !exceptChannelId.equals(channelId))) {
                    Channel asset = assetCollection.getChannel(channelId);
                    if (asset != null && !asset.hidden) {
                        SimpleDraweeView imageView = new SimpleDraweeView(context);
                        imageView.setPadding(0, 0, 0, 0);
                        String imageUrl = adSize.resolveUrl(asset.logo);
                        // Unlike the single-channel helper, logos here are loaded through the
                        // app's channel image cache.
                        imageView.setImageURI(imageUrl, EllaNoApp.getInstance().getChannelsCache());
                        LinearLayout.LayoutParams params = adSize.getLayoutParams(context);
                        params.gravity = Gravity.CENTER_VERTICAL;
                        params.rightMargin = DimensionHelper.getPixelSize(2131165534);
                        layout.addView(imageView, params);
                    }
                }
            }
        }
    }

    /**
     * Adds an icon for each of the current user's platforms whose code appears in
     * objectRelatedIds, and does nothing when there is no user or no platforms. Icons follow the
     * user's platform order, not the id order: platforms [A, B, C] with ids {C, A} give A, then C.
     * The inner loop stops at the first match, so each platform yields at most one icon even if
     * its code repeats in the ids.
     */
    public static void addVodPlatformIcons(Context context, LinearLayout platformLayout, String[] objectRelatedIds, int paddingRight) {
        if (ProfileManager.getInstance().getUser() != null) {
            int relatedIdsCount = objectRelatedIds.length;
            VMPlatform[] platforms = ProfileManager.getInstance().getUser().getPlatforms();
            if (platforms != null && platforms.length > 0) {
                for (VMPlatform platform : platforms) {
                    boolean validPlatform = false;

                    for (int i = 0; i < relatedIdsCount; ++i) {
                        if (platform.code.equals(objectRelatedIds[i])) {
                            validPlatform = true;
                            break;
                        }
                    }

                    if (validPlatform) {
                        ImageView platformIcon = new ImageView(context);
                        // paddingRight is in pixels and spaces each icon from the next.
                        platformIcon.setPadding(0, 0, paddingRight, 0);
                        platformIcon.setImageResource(platform.iconRes);
                        platformIcon.setAdjustViewBounds(false);
                        platformLayout.addView(platformIcon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                }
            }

        }
    }

    /**
     * Builds the tile's children once. The order matters because the title, the type label and the
     * info row position themselves against the ids set on the thumbnail and the type label. Sizes
     * are read in pixels, so the later text sizes use COMPLEX_UNIT_PX without rescaling.
     */
    @Override
    public void onCardViewCreated() {
        Resources res = this.mContext.getResources();
        this.mSpaceInner = res.getDimensionPixelSize(2131165532);
        int bottomPadding = res.getDimensionPixelSize(2131165534);
        float imageCornerRadius = res.getDimensionPixelSize(2131165721);
        float titleTextSize = res.getDimensionPixelSize(2131165494);
        this.setId(2131362803);
        this.setGravity(Gravity.TOP);

        RelativeLayout.LayoutParams thumbLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        thumbLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        thumbLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        thumbLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.mThumb = new VMNetworkedAspectImageView(this.mContext);
        this.mThumb.setId(android.R.id.icon);
        // fromCornersRadii takes top-left, top-right, bottom-right and bottom-left, so only the
        // image's top two corners are rounded.
        this.mThumb.setHierarchy(new GenericDraweeHierarchyBuilder(this.getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setRoundingParams(RoundingParams.fromCornersRadii(imageCornerRadius, imageCornerRadius, 0.0f, 0.0f).setBorderWidth(0.75f).setBorderColor(0xFFCCD9E3))
                .build());
        // With the width fixed, the height follows from this 16:9 ratio: a 320 px wide tile gets a
        // 180 px tall thumbnail.
        this.mThumb.setAspectRatio(1.7777778f);
        this.mThumb.setWidthFixed(true);
        this.mThumb.setBackgroundColor(Color.TRANSPARENT);
        this.addView(this.mThumb, (ViewGroup.LayoutParams) thumbLayout);

        LinearLayout textLayout = new LinearLayout(this.mContext);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        this.mTitle = new VMTextView(this.mContext);
        this.mTitle.setId(2131362807);
        this.mTitle.setTypefacePath("fonts/relaycond_black.otf");
        this.mTitle.setTextColor(Color.WHITE);
        // setAllCaps exists from API 14, the first level above HONEYCOMB_MR2.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            this.mTitle.setAllCaps(true);
        }
        this.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        this.mTitle.setPadding(this.mSpaceInner, 0, this.mSpaceInner, bottomPadding);
        // Long titles stop at two lines and end with an ellipsis.
        this.mTitle.setMaxLines(2);
        this.mTitle.setEllipsize(TextUtils.TruncateAt.END);
        textLayout.addView(this.mTitle);
        textLayout.setBackgroundResource(2131230861);
        RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Aligning the text block's bottom to the thumbnail's bottom places the title over the
        // lower part of the image rather than below it.
        titleLayout.addRule(RelativeLayout.ALIGN_BOTTOM, android.R.id.icon);
        textLayout.setPadding(0, Util.dpToPx(mContext, 6.0f), 0, 0);
        this.addView(textLayout, titleLayout);

        this.mItemType = new TextView(new ContextThemeWrapper(this.mContext, 2131886552), null, 2131886552);
        this.mItemType.setId(android.R.id.text2);
        this.mItemType.setPadding(this.mSpaceInner, bottomPadding, this.mSpaceInner, 0);
        // setLines(2) keeps the label two lines tall even for one-line text, so tiles with
        // different types keep the same height.
        this.mItemType.setLines(2);
        this.mItemType.setMaxLines(2);
        this.mItemType.setTextColor(-15323056);
        this.mItemType.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) res.getDimensionPixelOffset(2131165477));
        RelativeLayout.LayoutParams specTextLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        specTextLayout.addRule(RelativeLayout.BELOW, android.R.id.icon);
        this.addView(this.mItemType, specTextLayout);

        this.mBroadcastInfo = new LinearLayout(this.mContext);
        this.mBroadcastInfo.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams tvXLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tvXLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tvXLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tvXLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The row sits under the type label and is also pinned to the tile's bottom edge.
        tvXLayout.addRule(RelativeLayout.BELOW, android.R.id.text2);
        this.mBroadcastInfo.setPadding(mSpaceInner, 0, mSpaceInner, 0);
        this.addView(this.mBroadcastInfo, tvXLayout);
        // The overlay is added last, so it lies above all other children and covers the whole
        // tile.
        this.mTouchOverlayView = Util.createHiddenOverlay(this.mContext);
        Util.addFillParent(this, mTouchOverlayView);
    }

    /**
     * Opens the collectable detail for the key stored by the last updateFromContentItem and passes
     * the thumbnail along. It relies on an update having set mKey first.
     */
    @Override
    protected void onCardViewTapped() {
        VertigoUI.openDetail(ChangeEventsManager.DetailType.COLLECTABLE, this.mKey.getQualifiedId(), this.getActivityUUID(), this.mThumb, null);
    }

    /**
     * Only VMCollectableDetail items are shown; anything else returns false and leaves the tile
     * unchanged. Position 0 is passed through to the thumbnail update.
     */
    @Override
    public boolean updateFromCollectable(VMCollectable tilable) {
        return tilable instanceof VMCollectableDetail && this.updateFromContentItem((VMCollectableDetail) tilable, 0);
    }

    /**
     * Fills the tile from detail and returns true, or returns false for null without touching the
     * views. Each section is skipped when its view was never created, so a call before
     * onCardViewCreated updates only the key and the thumbnail.
     */
    public boolean updateFromContentItem(VMCollectableDetail detail, int position) {
        boolean isBeta = AppConfig.IS_BETA;
        if (detail != null) {
            this.mKey = detail.resolveKey();
            this.updateThumbForContentItem(detail, position);
            if (this.mTitle != null) {
                // Title source in order of preference: the series' seriesItem subtitle, then the
                // series' own subtitle, then the item's own subtitle.
                VMCollectableDetail series = detail.series;
                if (series != null) {
                    VMCollectableDetail seriesItem = series.seriesItem;
                    if(seriesItem != null) {
                        this.mTitle.setText(seriesItem.getDisplaySubtitle());
                    } else {
                        this.mTitle.setText(series.getDisplaySubtitle());
                    }
                } else {
                    this.mTitle.setText(detail.getDisplaySubtitle());
                }
            }

            if (this.mItemType != null) {
                String typeText = null;
                // Checks run in a fixed order and the first match wins. An episode without a
                // subtitle falls through to the tag lookup, and only flags[0] is looked up.
                if (detail.isMovie()) {
                    typeText = "Film";
                } else if (detail.isSeason()) {
                    typeText = "Seizoen";
                } else if (detail.isSeries()) {
                    typeText = "Serie";
                } else if (detail.isEpisode() && detail.subtitle != null) {
                    typeText = detail.subtitle;
                } else if (detail.flags != null && detail.flags.length > 0) {
                    ContentManager contentManager = ContentManager.getInstance();
                    VMTagItem tagItem = contentManager.getTagCollection().getItem(detail.flags[0]);
                    if (tagItem != null) {
                        typeText = tagItem.title;
                    }
                }

                if (typeText != null) {
                    this.mItemType.setText(typeText);
                } else {
                    // A single space overwrites text from a previous update when no label applies,
                    // so stale text does not stay visible.
                    this.mItemType.setText(" ");
                }
            }

            if (this.mBroadcastInfo != null) {
                // Cleared first because both helpers only append; without this, each update would
                // add more logos.
                this.mBroadcastInfo.removeAllViews();
                // A first broadcast gives one logo plus its start time; otherwise the related ids
                // give a logo per visible channel. With neither, the row stays empty.
                if (detail.broadcasts != null && detail.broadcasts.length > 0 && detail.broadcasts[0] != null) {
                    VMBroadcastTileView.addLinearChannelIconAndTime(this.mContext, this.mBroadcastInfo, detail.broadcasts[0]);
                } else if (detail.relatedIds != null && detail.relatedIds.length > 0) {
                    VMBroadcastTileView.addLinearChannelIcons(this.mContext, this.mBroadcastInfo, detail.relatedIds);
                }
            }

            return true;
        } else {
            return false;
        }
    }
}

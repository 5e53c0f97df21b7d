/*
 * Draws one editorial card: a thumbnail with an optional icon and position number, a text column
 * with favorite marker, title, rating and detail, a scrolling row of channel and on-demand icons,
 * and a premium vaandel on top. The constructor builds every child view once through
 * onCardViewCreated. setUpConstraints sizes and places the card from an EditorialBlockConstraints,
 * and fillData binds a VMCollectable into the existing views, so a card can be refilled. fillData
 * reads mConstraint, so setUpConstraints must run first.
 */
package nl.melveza.android.ellano.vertigo.editorial;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tune.R;

import app.config.AppConfig;
import app.config2.ConfigStore;
import nl.melveza.android.gui.CardTouchListener;
import app.listeners.VideoUriProvider;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMCollectableKey;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.VMSeriesItem;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.view.VMTextView;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.gui.ProgressImage;
import nl.melveza.android.gui.VMBroadcastTileView;
import nl.melveza.android.gui.VMTileView;
import nl.melveza.android.gui.vaandels.VMPremiumVaandel;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.vertigo.VertigoUI;

public class EditorialCardView  extends RelativeLayout implements EditorialItem {
	private static final String TAG = "EditorialCardView";

    protected Context mContext;
    protected VMTextView  mTitle, mNumber;
    protected TextView     mDetail;
    protected ProgressImage mRating;
    protected SimpleDraweeView mThumbnailView;
    protected ImageView mIconView;
    protected ImageView     mFavorited;
    private RelativeLayout mBoxedRelated;
    protected RelativeLayout mNumberBox;

    protected RelativeLayout mTextInfoLayout;
    protected RelativeLayout mInfoLayout;
    protected LinearLayout mTextInfoInsideBox;
    protected ViewGroup mTouchOverlayView;
    /**
     * Set by fillData when the item's ConfigStore exists and reports not enabled.
     */
    protected boolean 	   mViewIsDisabled = false;

    protected VMCollectableDetail	     mCollectableItem;
    protected VMEditorialSectionStyle.EditorialBlockConstraints mConstraint;
    protected VMEditorialSectionStyle mStyle;
    /**
     * Starts as UNDEF, so the first setTileViewStyle call with any other style applies a
     * background.
     */
    protected VMTileView.VMTileViewStyle mTileViewStyle = VMTileView.VMTileViewStyle.UNDEF;

    protected HorizontalScrollView mViewAtWrapper;
    protected LinearLayout mViewAtLayout;

    protected CardTouchListener   mTouchListener;

    protected VMPremiumVaandel mPremiumVaandel;

    /**
     * Set to true by setTileViewStyle for PREMIUM and SERIES_EDITORIAL and never reset to false in
     * this class.
     */
    protected boolean isPremium = false;
    protected boolean mShowPremium = true;
    protected boolean mShowVOD = true;
    protected boolean mShowAiringData = true;
    protected boolean mShowOtherChannels = true;
    /**
     * Becomes true once setUpConstraints has run; viewIsResized returns it.
     */
    private boolean mIsSized = false;
    private boolean mShowVaandel = true;


    public EditorialCardView(Context pContext) {
        this(pContext,null);
    }

    public EditorialCardView(Context pContext, AttributeSet pAttributes) {
        this(pContext,pAttributes,0);
    }

    /**
     * Constructs a new EditorialCardView.
     *
     * @param pContext		Activity context
     */
    public EditorialCardView(Context pContext, AttributeSet pAttributes, int pDefStyleAttr) {
        super(pContext, pAttributes, pDefStyleAttr);
        mContext = pContext;
        // Because this is called from the constructor, an override in a subclass runs before that
        // subclass's own field initializers have run.
        onCardViewCreated();
    }

    /**
     * Builds the child views of the card.
     */
    protected void onCardViewCreated() {
        RelativeLayout root = this;
        Resources res = mContext.getResources();

        mBoxedRelated =	new RelativeLayout(mContext);
        RelativeLayout.LayoutParams lpBoxedRelated = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        root.addView(mBoxedRelated, lpBoxedRelated);

        mThumbnailView = new SimpleDraweeView(mContext);
        // This id is the anchor for the RelativeLayout rules of the icon, number box and info
        // layout below, so it has to stay set on the thumbnail.
        mThumbnailView.setId(android.R.id.icon);
        if (AppConfig.USE_TRANSITIONS) {
            Util.ViewHelper.setTransitionNameCompat(mThumbnailView, res.getString(2131821619));
        }

        /*rounded left corners for the thumbnail*/
        float radius = mContext.getResources().getDimensionPixelSize(2131165721);

        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setRoundingParams(RoundingParams.fromCornersRadii(radius,0,0,radius))
                .build();
        mThumbnailView.setHierarchy(hierarchy);


        RelativeLayout.LayoutParams lpThumbnailView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpThumbnailView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lpThumbnailView.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        mBoxedRelated.addView(mThumbnailView, lpThumbnailView);


        // Pins the icon to the thumbnail's bottom-right corner. It starts hidden.
        RelativeLayout.LayoutParams lpIconView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpIconView.addRule(RelativeLayout.ALIGN_RIGHT, android.R.id.icon);
        lpIconView.addRule(RelativeLayout.ALIGN_BOTTOM, android.R.id.icon);

        mIconView = new ImageView(mContext);
        mIconView.setImageResource(2131230934);
        mIconView.setId(R.id.icon);
        mIconView.setVisibility(GONE);
        mBoxedRelated.addView(mIconView, lpIconView);


        // The number box sits at the thumbnail's bottom-left corner and is shown only when
        // fillData is asked for a number. "3" is just the initial text.
        RelativeLayout.LayoutParams lpNumberView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpNumberView.addRule(RelativeLayout.ALIGN_LEFT, android.R.id.icon);
        lpNumberView.addRule(RelativeLayout.ALIGN_BOTTOM, android.R.id.icon);

        mNumberBox = new RelativeLayout(mContext);
        mNumberBox.setBackgroundResource(2131231070);

        mNumber = new VMTextView(mContext);
        RelativeLayout.LayoutParams lpInsideBox = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpInsideBox.addRule(RelativeLayout.CENTER_IN_PARENT);

        mNumber.setText("3");
        mNumber.setTypefacePath("fonts/relaycond_medium.otf");

        mNumberBox.addView(mNumber,lpInsideBox);
        mNumberBox.setVisibility(GONE);

        mBoxedRelated.addView(mNumberBox, lpNumberView);

        // Fills the width to the right of the thumbnail and matches its top and bottom, so the
        // text area is exactly as tall as the image.
        RelativeLayout.LayoutParams lpRelatedData = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpRelatedData.addRule(RelativeLayout.RIGHT_OF, android.R.id.icon);
        lpRelatedData.addRule(RelativeLayout.ALIGN_BOTTOM,android.R.id.icon);
        lpRelatedData.addRule(RelativeLayout.ALIGN_TOP, android.R.id.icon);
        mInfoLayout = new RelativeLayout(mContext);

        mBoxedRelated.addView(mInfoLayout, lpRelatedData);

        mViewAtWrapper = new HorizontalScrollView(mContext);
        // The ABOVE rule on lpTextInfoWrapper refers to this same id and keeps the text column
        // above the scrolling icon row, so the two must change together.
        mViewAtWrapper.setId(2131361926);
        mViewAtLayout = new LinearLayout(mContext);
        mViewAtLayout.setOrientation(LinearLayout.HORIZONTAL);
        mViewAtLayout.setGravity(Gravity.CENTER_VERTICAL);

        mTextInfoInsideBox = new LinearLayout(mContext);
        mTextInfoInsideBox.setOrientation(LinearLayout.VERTICAL);
        mTextInfoInsideBox.setGravity(Gravity.CENTER_VERTICAL);

        mTitle = new VMTextView(mContext);
        mTitle.setTypefacePath("fonts/relaycond_black.otf");
        mTitle.setTextColor(0xff163050);
        // The null checks keep any mRating or mFavorited that an overriding onCardViewCreated
        // assigned before calling this one.
        if (mRating == null) {
            mRating = new ProgressImage(mContext);
            mRating.setVisibility(GONE);
        }

        if (mFavorited == null) {
            mFavorited =  new ImageView(mContext);
            mFavorited.setImageResource(2131231579);
        }

        mDetail = new TextView(new ContextThemeWrapper(mContext, 2131886552), null, 2131886552);
        mDetail.setTextColor(0xff163050);
        mDetail.setMaxLines(3);
        mDetail.setEllipsize(TextUtils.TruncateAt.END);

        // The favorite marker and the title share one horizontal row, and the title is cut to a
        // single line with an ending ellipsis.
        LinearLayout favTitleInner = new LinearLayout(mContext);
        favTitleInner.setOrientation(LinearLayout.HORIZONTAL);
        favTitleInner.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        LinearLayout.LayoutParams fvil = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        fvil.rightMargin = res.getDimensionPixelSize(2131165346);
        favTitleInner.addView(mFavorited, fvil);
        favTitleInner.addView(mTitle);
        mTitle.setMaxLines(1);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);

        mTextInfoInsideBox.addView(favTitleInner);

        int starW = res.getDimensionPixelSize(2131165394);
        int starH = res.getDimensionPixelSize(2131165392);

        // The rating view gets a fixed width and height from two dimensions instead of wrapping
        // its content.
        LinearLayout.LayoutParams lpRating = new LinearLayout.LayoutParams(starW, starH);
        mTextInfoInsideBox.addView(mRating, lpRating);
        mTextInfoInsideBox.addView(mDetail);


        RelativeLayout.LayoutParams lpTextInfoWrapper = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lpTextInfoWrapper.addRule(RelativeLayout.ABOVE, 2131361926);

        mTextInfoLayout = new RelativeLayout(mContext);
        mInfoLayout.addView(mTextInfoLayout, lpTextInfoWrapper);

        RelativeLayout.LayoutParams lpTextInfoInsideBox = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mTextInfoLayout.addView(mTextInfoInsideBox, lpTextInfoInsideBox);

        RelativeLayout.LayoutParams lpViewAtWrapper = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpViewAtWrapper.addRule(ALIGN_PARENT_BOTTOM);

        mViewAtWrapper.addView(mViewAtLayout);
        mViewAtWrapper.setHorizontalScrollBarEnabled(false);
        mViewAtWrapper.setOverScrollMode(OVER_SCROLL_NEVER);
        mInfoLayout.addView(mViewAtWrapper, lpViewAtWrapper);

        // Added last to mBoxedRelated, so it draws over the thumbnail and info views. fillData
        // makes it visible only for a disabled card.
        RelativeLayout.LayoutParams lpOverlayView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mTouchOverlayView = Util.createHiddenOverlay(mContext);
        mBoxedRelated.addView(mTouchOverlayView, lpOverlayView);


        // mCollectableItem is still null at this point; fillData rebinds the listener to the real
        // item before attaching it.
        mTouchListener = new CardTouchListener(mContext, mBoxedRelated, mTouchOverlayView, mCollectableItem,null);

        mPremiumVaandel = new VMPremiumVaandel(mContext);
        mPremiumVaandel.setVisibility(GONE);
        // Added to the root after mBoxedRelated, so it draws above the whole card. With no params
        // given, RelativeLayout supplies RelativeLayout.LayoutParams, which setUpConstraints casts
        // to.
        root.addView(mPremiumVaandel);

    }

    public void setShowAiringData(boolean val) {mShowAiringData = val;}
    public void setShowOtherChannels(boolean val) {mShowOtherChannels = val;}

    /**
     * Half the screen width in dp, for example 180 on a 360 dp screen, or 0 when VertigoUI has no
     * screen config. setUpConstraints offsets the card's left margin from this point.
     */
    public int getCenterPoint() {
        int left = 0;

        Util.ScreenConfig conf = VertigoUI.getInstance().getScreenConfig();
        if (conf != null) {
            left = conf.screenWidthDp / 2;
        }
        return left;
    }


    /**
     * Returns the context's video URI when the context implements VideoUriProvider, and null
     * otherwise.
     */
    protected String getActivityUUID() {
        String result = null;

        if (mContext instanceof VideoUriProvider) {
            VideoUriProvider provider = (VideoUriProvider)mContext;
            result = provider.getVideoUri();
        }
        return result;
    }

    @Override
    public void setShowPremium(boolean val) {
        mShowPremium = val;
    }
    public void setShowVOD(boolean val) {
        mShowVOD = val;
    }
    public void setShowVaandel(boolean newValue) {mShowVaandel = newValue;}

    /**
     * Nothing happens when the style is unchanged, so mShowPremium is read only when the style
     * actually changes; setShowPremium must be called before the style is set for it to take
     * effect. CARD, UNDEF and any other unlisted style keep the default background, the same one
     * PREMIUM gets when mShowPremium is false. Padding is zeroed afterwards because setting a
     * background drawable can apply that drawable's own padding.
     */
    public void setTileViewStyle(VMTileView.VMTileViewStyle pStyle) {
        if (mTileViewStyle != pStyle) {
            mTileViewStyle = pStyle;

            int resId = 2131231020;
            switch (pStyle) {
                case PREMIUM: {
                    resId = mShowPremium ? 2131231021 : 2131231020;
                    isPremium = true;

                }
                break;

                case SERIES_EDITORIAL: {
                    resId = mShowPremium ? 2131231023 : 2131231022;
                    isPremium = true;
                } break;

                case SERIES: {
                    resId = 2131231022;
                } break;

                default:
                    break;
            }
            mBoxedRelated.setBackgroundResource(resId);
            mBoxedRelated.setPadding(0,0,0,0);
        }
    }

    /**
     * Set up the layout based on the supplied constraints.
     */
    @Override
    public void setUpConstraints(VMEditorialSectionStyle pStyle, VMEditorialSectionStyle.EditorialBlockConstraints pConstraint){
        mIsSized = true;
        mStyle = pStyle;

        int center = getCenterPoint();

        mConstraint = pConstraint;
        int leftPadding = mConstraint.spec.padding;

        // Example: width 100, padding 4 and left -50 on a 360 dp screen give a card 100 + 4 + 12 =
        // 116 dp wide. The card is 20 dp taller than the constraint's height, with a left margin
        // of 180 + (-50 - 4 - 6) = 120 dp.
        int w = mConstraint.width + leftPadding + 12;
        int leftFix = mConstraint.left - leftPadding - 6;

        RelativeLayout.LayoutParams lpView = new RelativeLayout.LayoutParams(Util.dpToPx(mContext, w), Util.dpToPx(mContext, mConstraint.height + 20));
        lpView.topMargin = Util.dpToPx(mContext, mConstraint.top);
        lpView.leftMargin = Util.dpToPx(mContext, center + leftFix);
        this.setLayoutParams(lpView);

        // The cast holds because the thumbnail was added with RelativeLayout.LayoutParams. Its
        // size is taken in dp from the constraint's image style.
        RelativeLayout.LayoutParams lpImgv = (RelativeLayout.LayoutParams)mThumbnailView.getLayoutParams();
        lpImgv.height = Util.dpToPx(mContext, mConstraint.imageStyle.height);
        lpImgv.width = Util.dpToPx(mContext, mConstraint.imageStyle.width);

        // 6 dp left margin, everything else leftPadding
        int leftVal = Util.dpToPx(mContext, leftPadding);
        int leftMargin = Util.dpToPx(mContext, 6);


        // The same 10 dp top offset and 6 dp side offset go to both the touch overlay and the
        // thumbnail, so the overlay lines up with the thumbnail's offset.
        int margins = Util.dpToPx(mContext, 10);

        RelativeLayout.LayoutParams lpEvent = (RelativeLayout.LayoutParams)mTouchOverlayView.getLayoutParams();
        lpEvent.topMargin = margins;
        lpEvent.bottomMargin = margins;
        lpEvent.leftMargin = leftMargin;
        lpEvent.rightMargin = leftMargin;


        // Example: padding 4 dp at a density of 2 gives 8 px on the top, left and bottom, and 8 +
        // 12 = 20 px on the right.
        mInfoLayout.setPadding(leftVal, leftVal, leftVal + leftMargin, leftVal);

        lpImgv.leftMargin = leftMargin;
        lpImgv.topMargin = margins;


        // Placing and sizing the vaandel is skipped when setShowVaandel(false) was called before
        // this method.
        if (mShowVaandel) {
            ((RelativeLayout.LayoutParams)mPremiumVaandel.getLayoutParams()).leftMargin = leftMargin;
            ((RelativeLayout.LayoutParams)mPremiumVaandel.getLayoutParams()).topMargin = margins + leftVal;
        }
        ((RelativeLayout.LayoutParams)mBoxedRelated.getLayoutParams()).leftMargin = leftVal;

        // Text sizes are set in sp and the number box size in dp, each taken directly from a field
        // of the constraint's spec.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, mConstraint.spec.baseHeight);
        mDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP, mConstraint.spec.density);
        mNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, mConstraint.spec.rowCount);

        mNumberBox.getLayoutParams().height = Util.dpToPx(mContext,  mConstraint.spec.marginLeft);
        mNumberBox.getLayoutParams().width = Util.dpToPx(mContext, mConstraint.spec.columnCount);

        mIconView.setPadding(leftPadding,leftPadding,leftPadding,leftPadding);

        if (mShowVaandel) {
            mPremiumVaandel.setVaandelSize(mConstraint.spec.sizes);
        }
    }

    @Override
    public boolean viewIsResized() {
        return mIsSized;
    }

    @Override
    public void fillData(VMCollectable pCollectable, boolean pShowNumber) {
        // Only a VMCollectableDetail updates the card's fields. The steps after this block read
        // mCollectableItem, so they use whatever item it holds at that point.
        if (pCollectable instanceof VMCollectableDetail) {
            mCollectableItem = (VMCollectableDetail)pCollectable;

            // A series item with a valid series key gets SERIES_EDITORIAL, a series item alone
            // gets SERIES, a valid series key alone gets PREMIUM, and anything else gets CARD.
            if (mCollectableItem.hasValidSeriesKey() && mCollectableItem.isSeriesItem()) {
                setTileViewStyle(VMTileView.VMTileViewStyle.SERIES_EDITORIAL);
            } else if (mCollectableItem.isSeriesItem()) {
                setTileViewStyle(VMTileView.VMTileViewStyle.SERIES);
            } else if (mCollectableItem.hasValidSeriesKey()) {
                setTileViewStyle(VMTileView.VMTileViewStyle.PREMIUM);
            } else {
                setTileViewStyle(VMTileView.VMTileViewStyle.CARD);
            }

            if (mFavorited != null && mCollectableItem != null) {
                // Prefer the series key, then the parent's key, over the item's own key
                String key = mCollectableItem.key.identifier;
                VMCollectableKey seriesKey = mCollectableItem.series != null ? mCollectableItem.series.key : null;
                if (seriesKey != null) {
                    key = seriesKey.identifier;
                } else if (mCollectableItem.parentDetail != null) {
                    key = mCollectableItem.parentDetail.key.identifier;
                }
                // When no key is found, the marker keeps its visibility from the previous bind.
                if (key != null) {
                    final boolean isFavorite = ProfileManager.getInstance().isInWatchlist(key);
                    int visible = isFavorite == false ? GONE : VISIBLE;
                    mFavorited.setVisibility(visible);
                }
            }

            // Stars appear only for content items with editorial content. Every other case hides
            // the rating, so a refilled card doesn't keep an earlier item's stars.
            if (mCollectableItem.isContentItem() &&
                    mCollectableItem.hasEditorialContent()) {
                mRating.setVisibility(VISIBLE);
                mRating.setStarsFromRating(mCollectableItem.getRating());
            } else {
                mRating.setVisibility(GONE);
            }

            // Clears any icon visibility left from an earlier bind before
            // CollectableIconHelper.applyIcon runs with the current constraint.
            mIconView.setVisibility(GONE);

            CollectableIconHelper.applyIcon(mCollectableItem, mIconView, mConstraint);


            // Needs mConstraint, which only setUpConstraints sets. The URL is resolved through the
            // constraint's image style and loaded with the app's programs cache.
            mThumbnailView.setImageURI(mConstraint.imageStyle.resolveUrl(mCollectableItem.getImageUri()), EllaNoApp.getInstance().getProgramsCache());

            if (pShowNumber) {
                mNumber.setText(String.valueOf(mCollectableItem.position));
                mNumberBox.setVisibility(View.VISIBLE);
            } else {
                mNumberBox.setVisibility(View.GONE);
            }

            // A null title leaves the previous title text in place.
            if (mCollectableItem.title != null) {
                mTitle.setText(mCollectableItem.title.toUpperCase(AppConfig.LOCALE_US));
            }

            // Falls back from text to the description's text. If both are missing, the detail is
            // set to null, which TextView shows as empty.
            String detail = mCollectableItem.text;
            if (detail == null && mCollectableItem.description != null) {
                detail = mCollectableItem.description.getText();
            }
            mDetail.setText(detail);
        }

        VertigoUI.getInstance().setupPremiumVaandelForDetail(mCollectableItem, mPremiumVaandel);

        // The icon row is emptied first because the card can be refilled. Up to three groups are
        // then appended in order: the airing broadcast's icon and time, other channels, and
        // on-demand platforms.
        mViewAtLayout.removeAllViews();
        VMBroadcastElement itemBroadcast = null;
        String[] relatedIds = null;
        String[] vodIds = null;

        // Series items supply video URLs and related ids, and content items also supply the
        // selected broadcast. Any other item leaves all three null, so the icon row stays empty.
        if (mCollectableItem.isSeriesItem()) {
            final VMSeriesItem seriesItem = (VMSeriesItem)mCollectableItem;
            vodIds = seriesItem.getVideoUrls();
            relatedIds = seriesItem.relatedIds;
        } else if (mCollectableItem.isContentItem()) {
            final VMContentItem contentItem = (VMContentItem)mCollectableItem;
            vodIds = contentItem.getVideoUrls();
            relatedIds = contentItem.relatedIds;
            itemBroadcast = contentItem.selectedBroadcast;
        }

        final int paddingX = Util.dpToPx(mContext, 5.0F);
        // Holds the airing broadcast's channel id only when its icon was added, and is passed on
        // to addLinearChannelIcons. Otherwise it stays null.
        String channel = null;
        if (itemBroadcast != null && mShowAiringData) {
            channel = itemBroadcast.channelId;
            VMBroadcastTileView.addLinearChannelIconAndTime(getContext(), mViewAtLayout, itemBroadcast, true);
        }
        if (mShowOtherChannels && relatedIds != null) {
            VMBroadcastTileView.addLinearChannelIcons(getContext(), mViewAtLayout, relatedIds, channel);
        }
        // An empty VOD array adds nothing, just as null does.
        if (mShowVOD && vodIds != null && vodIds.length > 0) {
            VMBroadcastTileView.addVodPlatformIcons(mContext, mViewAtLayout, vodIds, paddingX);
        }

        ConfigStore config = mCollectableItem.settings;
        // Missing settings count as enabled.
        mViewIsDisabled = config != null && !config.isEnabled();
        // A disabled card loses its touch listener and shows the overlay. An enabled card rebinds
        // the shared listener to this item and sets the overlay to INVISIBLE, which still takes up
        // layout space.
        if (mViewIsDisabled) {
            mBoxedRelated.setOnTouchListener(null);
            mTouchOverlayView.setVisibility(View.VISIBLE);
        } else {
            mTouchListener.bind(mBoxedRelated, mTouchOverlayView, mCollectableItem);
            mBoxedRelated.setOnTouchListener(mTouchListener);
            mTouchOverlayView.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Convenience method fills own image and data
     *
     * @param items VMCollectables[]
     */
    @Override
    public void fillData(VMCollectable[] items, boolean pShowNumber) {
        // Only the first item is bound; a null or empty array leaves the card as it was.
        if (items != null && items.length > 0) {
            fillData(items[0],pShowNumber);
        }
    }

}

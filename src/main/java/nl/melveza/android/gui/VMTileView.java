/*
 * Shows a collectable item as a styled card or tile, built on a RelativeLayout. The constructor
 * reads the tvp_style XML attribute, runs the padding hooks, applies the style's background and
 * padding, and then builds the children and the click or touch handling. The inner padding rect is
 * a cache shared by the padding methods and cleared on every style change. Subclasses shape
 * behaviour through overridable hooks for the default style, padding policy, child creation, taps,
 * mode changes and the premium label offset. Static helpers add overlay icons and a spinner to any
 * RelativeLayout.
 */
package nl.melveza.android.gui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;

import app.support.ImageSize;
import app.ui.TouchOverlay;
import collectable.CollectablePanel;
import nl.mirofen.android.lib.VMSizes;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMCollectableKey;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.mirofen.android.lib.view.VMNetworkedAspectImageView;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.gui.vaandels.VMPremiumVaandel;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.favorites.view.SectionView;
import app.listeners.VideoUriProvider;

/**
 * Acts as its own click listener; onClick forwards to onCardViewTapped, which is empty here, so a
 * tap has an effect only where a subclass overrides it.
 */
public class VMTileView extends RelativeLayout implements View.OnClickListener, CollectablePanel {

    protected static final boolean DEBUG = false;
    protected final static String TAG = VMTileView.class.getSimpleName();
    public static final int MODE_UNDEF = 0;
    /**
     * The four mode values are distinct powers of two, but setTileMode compares modes only by
     * equality.
     */
    public static final int MODE_VIEW = 1, MODE_EDIT = 2, MODE_LOADING = 4, MODE_EMPTY = 8;
    /**
     * Accepted values of the tvp_style XML attribute. The constructor maps each one to a
     * VMTileViewStyle, and some names differ from their constant: card_premium gives PREMIUM and
     * tile_series_editorial gives SERIES_EDITORIAL.
     */
    private final static String CARD = "card";
    private final static String CARD_PREMIUM = "card_premium";
    private final static String CARD_SERIES = "card_series";
    private final static String TILE = "tile";
    private final static String TILE_PREMIUM = "tile_premium";
    private final static String TILE_SERIES = "tile_series";
    private final static String TILE_EDITORIAL = "tile_editorial";
    private final static String TILE_SERIES_EDITORIAL = "tile_series_editorial";
    private final static String DETAIL = "detail";
    private final static String DETAIL_PREMIUM = "detail_premium";
    private final static String DETAIL_SERIES = "detail_series";
    private final static String STACK = "stack";
    private final static String SETTING = "setting";
    protected final Context mContext;

    @SuppressWarnings("UnnecessaryEnumModifier")
    public enum VMTileViewStyle {
        UNDEF, SETTING, CARD, PREMIUM, SERIES, SERIES_EDITORIAL, DETAIL, DETAIL_PREMIUM, DETAIL_SERIES, TILE, TILE_PREMIUM, TILE_SERIES, TILE_EDITORIAL, STACK
    }
    /**
     * If this is non-null once onCardViewCreated has run, createGUI installs a touch listener that
     * shows and hides this overlay instead of a plain click listener.
     */
    protected FrameLayout mTouchOverlayView;
    /**
     * Dimension resource read each time the inner padding is rebuilt, so changing it affects only
     * later rebuilds, such as the next setTileViewStyle call.
     */
    public int defaultPaddingDimen = R.dimen.default_padding_small;
    protected int mPlaceholderResId;
    protected float mCornerRadius;
    protected VMCollectableKey mKey;
    protected VMTileViewStyle mTileViewStyle;
    /**
     * Cached inner padding; null means getInnerPadding rebuilds it from resources on its next
     * call.
     */
    protected Rect mInnerPaddingRect;
    /**
     * Last per-side values written by preservePadding or resetPadding; setTileViewStyle does not
     * update them.
     */
    int padRight, padLeft, padTop, padBottom;
    protected boolean mViewIsDisabled;
    protected VMNetworkedAspectImageView mThumb;
    protected ImageView mHeartHandle, mRemoveHandle;
    protected VMPremiumVaandel mPremiumVaandel;
    protected ProgressBar mLoadingIndicator;
    protected SectionView parentSection;
    private Object mClickTag;
    /**
     * Starts at MODE_UNDEF, so a first setTileMode(MODE_UNDEF) fires no onTileModeChange.
     */
    private int mTileMode = MODE_UNDEF;

    public VMTileView(Context context) {
        this(context, null, 0);
    }

    public VMTileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMTileView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every instance gets the same id, so a lookup by R.id.tile_view inside a parent that
        // holds several tiles finds only the first.
        this.setId(R.id.tile_view);
        mHeartHandle = null;
        mRemoveHandle = null;
        mViewIsDisabled = false;
        mPlaceholderResId = 0;
        mCornerRadius = 0;
        mTileViewStyle = VMTileViewStyle.UNDEF;
        mInnerPaddingRect = null;

        mContext = context;
        // The tile_radius dimension in pixels, used for all four corners when the STACK style
        // rounds the thumb.
        mCornerRadius = context.getResources().getDimensionPixelSize(R.dimen.tile_radius);

        // With no attributes, an absent attribute or an unrecognised name, the style stays at this
        // default, which is CARD in this class.
        VMTileViewStyle style = getDefaultCardViewStyle();
        if (attrs != null) {
            TypedArray a = context.getResources().obtainAttributes(attrs, R.styleable.VMTileView);
            if (a != null) {
                // getString returns null when the attribute is absent, which leaves the default
                // style in place.
                String styleName = a.getString(R.styleable.VMTileView_tvp_style);
                if (styleName != null) {
                    switch (styleName) {
                        case CARD:
                            style = VMTileViewStyle.CARD;
                            break;
                        case CARD_PREMIUM:
                            style = VMTileViewStyle.PREMIUM;
                            break;
                        case CARD_SERIES:
                            style = VMTileViewStyle.SERIES;
                            break;
                        case DETAIL:
                            style = VMTileViewStyle.DETAIL;
                            break;
                        case DETAIL_PREMIUM:
                            style = VMTileViewStyle.DETAIL_PREMIUM;
                            break;
                        case DETAIL_SERIES:
                            style = VMTileViewStyle.DETAIL_SERIES;
                            break;
                        case TILE:
                            style = VMTileViewStyle.TILE;
                            break;
                        case TILE_PREMIUM:
                            style = VMTileViewStyle.TILE_PREMIUM;
                            break;
                        case TILE_SERIES:
                            style = VMTileViewStyle.TILE_SERIES;
                            break;
                        case TILE_EDITORIAL:
                            style = VMTileViewStyle.TILE_EDITORIAL;
                            break;
                        case TILE_SERIES_EDITORIAL:
                            style = VMTileViewStyle.SERIES_EDITORIAL;
                            break;
                        case STACK:
                            style = VMTileViewStyle.STACK;
                            break;
                        case SETTING:
                            style = VMTileViewStyle.SETTING;
                            break;
                    }
                }

                // Releases the TypedArray once the style name has been read.
                a.recycle();
            }
        }

        // getResetPadding is consulted only when getDoPreservePadding returns false, and it
        // returns true in this class. Either call stores a rect that setTileViewStyle on the next
        // line clears again.
        if (getDoPreservePadding())
            this.preservePadding();
        else if (getResetPadding())
            this.resetPadding();
        this.setTileViewStyle(style);
        createGUI();
        if (style == VMTileViewStyle.STACK)
            this.setTileViewStyle(style);
    }

    /**
     * Adds the favourite overlay at the layout's top-right corner, offset by the given pixel
     * margins.
     */
    public static ImageView addFavoriteIndicatorToRelativeLayout(Context context, RelativeLayout rl, int topMargin, int rightMargin) {
        return addImageResourceToRelativeLayout(context, rl, R.drawable.overlay_favorite, topMargin, rightMargin);
    }

    /**
     * Creates a wrap-content ImageView anchored to the top-right of rl and moved inward by the
     * given pixel margins. It adds the view to rl and returns it so callers can toggle its
     * visibility.
     */
    public static ImageView addImageResourceToRelativeLayout(Context context, RelativeLayout rl, int resId, int topMargin, int rightMargin) {
        ImageView indicator;
        indicator = new ImageView(context);
        indicator.setImageResource(resId);

        RelativeLayout.LayoutParams gp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        gp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        gp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        gp.rightMargin = rightMargin;
        gp.topMargin = topMargin;

        rl.addView(indicator, gp);
        return indicator;
    }

    /**
     * Adds a small indeterminate spinner, centred in the layout, as a square whose side is the
     * small_progress_wh dimension in pixels, and returns it.
     */
    public static ProgressBar addLoadIndicatorToRelativeLayout(Context context, RelativeLayout relativeLayout) {
        ProgressBar pb = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        pb.setIndeterminate(true);
        final int swh = context.getResources().getDimensionPixelSize(R.dimen.small_progress_wh);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(swh, swh);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.addView(pb, lp);
        return pb;
    }

    public static ImageView addRemoveIndicatorToRelativeLayout(Context context, RelativeLayout rl, int topMargin, int rightMargin) {
        return addImageResourceToRelativeLayout(context, rl, R.drawable.overlay_remove, topMargin, rightMargin);
    }

    /**
     * Makes the view clickable and focusable and lets the subclass build its children through
     * onCardViewCreated. Only then does it choose click or touch handling, because that choice
     * depends on mTouchOverlayView.
     */
    private void createGUI() {
        setClickable(true);
        setFocusable(true);
        onCardViewCreated();
        if (mTouchOverlayView == null) {
            setOnClickListener(this);
        } else {
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true on ACTION_DOWN is what makes the view receive the later UP
                    // and CANCEL events of the same gesture.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        TouchOverlay.show(mTouchOverlayView);
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // If collectable touch is enabled, the tap is delivered and the overlay
                        // stays up for 1000 ms, after which it is hidden and collectable touch is
                        // re-enabled. Otherwise the overlay is hidden at once and no tap is
                        // delivered.
                        if (VertigoUI.getInstance().isCollectableTouchEnabled()) {
                            VMTileView.this.onClick(v);
                            final Runnable r = new Runnable() {
                                public void run() {
                                    // Checked again because the overlay reference can change
                                    // during the 1000 ms delay.
                                    if (mTouchOverlayView != null) {
                                        TouchOverlay.hide(mTouchOverlayView);
                                        VertigoUI.getInstance().enableCollectableTouch();
                                    }
                                }
                            };
                            // A Handler made without arguments binds to the current thread's
                            // looper, which is the UI thread for touch events, so the runnable
                            // runs there.
                            final Handler handler = new Handler();
                            handler.postDelayed(r, 1000);
                        } else
                            TouchOverlay.hide(mTouchOverlayView);
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        TouchOverlay.hide(mTouchOverlayView);
                        return false;
                    }
                    return true;
                }
            });
        }

        addIndicatorViews();
    }

    // no indicators are added by default
    private void addIndicatorViews() {
    }

    /**
     * Creates the premium label once and adds it hidden; later calls do nothing, so visibility is
     * left to setPremiumEnabled.
     */
    protected final void checkPremiumLabel() {
        if (mPremiumVaandel == null) {
            mPremiumVaandel = new VMPremiumVaandel(mContext);
            mPremiumVaandel.setVaandelSize(VMSizes.MEDIUM);
            mPremiumVaandel.setId(R.id.vm_premium_vaandel);
            LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The label has no layout rules, so it sits at the top-left; a non-null offset only
            // shifts it by x and y pixels of margin.
            final Point offset = getPremiumLabelOffset();
            if (offset != null) {
                params.leftMargin = offset.x;
                params.topMargin = offset.y;
            }
            addView(mPremiumVaandel, params);
            mPremiumVaandel.setVisibility(View.GONE);
        }
    }

    protected boolean getDoPreservePadding() {
        return true;
    }

    // when a derived view needs to explicitly reset its padding, it returns true
    protected boolean getResetPadding() {
        return false;
    }

    /**
     * Returns the context's getVideoUri value when the hosting context implements
     * VideoUriProvider, otherwise null.
     */
    protected String getActivityUUID() {
        if (mContext instanceof VideoUriProvider) {
            return ((VideoUriProvider) mContext).getVideoUri();
        }
        return null;
    }

    public Object getClickTag() {
        return mClickTag;
    }

    public void setClickTag(Object clickTag) {
        mClickTag = clickTag;
    }

    /**
     * Style used when the XML gives no recognised tvp_style name; subclasses override this to
     * change it.
     */
    protected VMTileViewStyle getDefaultCardViewStyle() {
        return VMTileViewStyle.CARD;
    }

    /**
     * Builds the rect lazily and caches it. The left, top and right sides use defaultPaddingDimen,
     * while the bottom uses default_padding_tiny.
     */
    public Rect getInnerPadding() {
        if (mInnerPaddingRect == null) {
            Resources rz = getResources();
            int left = rz.getDimensionPixelSize(defaultPaddingDimen), right = rz.getDimensionPixelSize(defaultPaddingDimen), top = rz.getDimensionPixelSize(defaultPaddingDimen), bottom = rz.getDimensionPixelSize(R.dimen.default_padding_tiny);
            mInnerPaddingRect = new Rect(left, top, right, bottom);
        }

        return mInnerPaddingRect;
    }

    // derived views may return an offset for the premium label; null keeps the default position
    public Point getPremiumLabelOffset() {
        return null;
    }

    public SectionView getParentSection() {
        return parentSection;
    }

    protected void onCardViewCreated() {
        addIndicatorViews();
    }

    protected void onCardViewTapped() {
    }

    // derived classes can respond to tile mode transitions if need be
    protected void onTileModeChange(int mode) {}

    public void onClick(View v) {
        onCardViewTapped();
    }

    public void preservePadding() {
        preservePadding(null);
    }

    /**
     * Builds the inner rect from the view's own padding: each side above zero keeps its value, and
     * each zero side falls back to defaultPaddingDimen. For example, with an 8 px default and a
     * view padded 12 px only on the left, the rect is (12, 8, 8, 8). The view's padding itself is
     * not changed here.
     */
    public void preservePadding(View view) {
        Resources res = getResources();
        view = ( view == null) ? this : view;
        padRight = padLeft = padTop = padBottom = res.getDimensionPixelSize(defaultPaddingDimen);
        if (view.getPaddingLeft()>0) padLeft = view.getPaddingLeft();
        if (view.getPaddingTop()>0) padTop = view.getPaddingTop();
        if (view.getPaddingRight()>0) padRight = view.getPaddingRight();
        if (view.getPaddingBottom()>0) padBottom = view.getPaddingBottom();
        mInnerPaddingRect = new Rect(padLeft, padTop, padRight, padBottom);

    }

    /**
     * Zeroes the four stored side values and caches an all-zero rect. Nothing reaches the view
     * until a style change applies the padding.
     */
    public void resetPadding() {
        final int left = 0, right = 0, top = 0, bottom = 0;
        padRight = right;
        padLeft = left;
        padTop = top;
        padBottom = bottom;
        mInnerPaddingRect = new Rect(left, top, right, bottom);
    }

    /**
     * Does nothing while mHeartHandle is null, which is how the constructor leaves it.
     */
    public final void setFavouriteVisible(boolean show) {
        if (mHeartHandle != null)
            mHeartHandle.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setParentSection(SectionView parentSection) {
        this.parentSection = parentSection;
    }

    public void setPlaceholderResId(int placeholderResId) {
        mPlaceholderResId = placeholderResId;
    }

    /**
     * Enabling creates the label on first use; disabling before the label exists does nothing.
     */
    public void setPremiumEnabled(boolean enabled) {
        if (enabled)
            checkPremiumLabel();
        if (mPremiumVaandel != null)
            mPremiumVaandel.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * A null collectable leaves the current style. Series items get SERIES; other items get
     * DETAIL_PREMIUM at premium access level or above, and TILE below it.
     */
    public void setStyleFromCollectable(VMCollectableDetail collectable) {
        if (collectable != null) {
            VMAccessLevel al = collectable.getAccessLevel();
            if (collectable.isSeriesItem()) {
                if (al.isAtLeast(VMAccessLevel.getPremium()))
                    setTileViewStyle(VMTileViewStyle.SERIES);
                else
                    setTileViewStyle(VMTileViewStyle.SERIES);
            } else {
                if (al.isAtLeast(VMAccessLevel.getPremium()))
                    setTileViewStyle(VMTileViewStyle.DETAIL_PREMIUM);
                else
                    setTileViewStyle(VMTileViewStyle.TILE);
            }
        }
    }

    /**
     * Calls onTileModeChange only when the mode actually changes, so repeating the current mode
     * has no effect.
     */
    public void setTileMode(int tileMode) {
        if (mTileMode != tileMode) {
            mTileMode = tileMode;
            onTileModeChange(mTileMode);
        }
    }

    public void setTileViewStyle(VMTileViewStyle style) {
        setTileViewStyle(style, null);
    }
    /**
     * The background goes on view, or on this tile when view is null, and the style is recorded in
     * both cases. style must not be null, because a switch on a null enum throws
     * NullPointerException. UNDEF and SETTING fall through to the default border background.
     */
    public void setTileViewStyle(VMTileViewStyle style, View view) {

        view = ( view == null) ? this : view;

        mTileViewStyle = style;

        switch (style) {
            case CARD:
                view.setBackgroundResource(R.drawable.cardview_selector);
                break;
            case TILE:
                view.setBackgroundResource(R.drawable.tileview_blue);
                break;
            case TILE_PREMIUM:
                view.setBackgroundResource(R.drawable.tileview_purple);
                break;
            case TILE_SERIES:
                view.setBackgroundResource(R.drawable.tileview_orange);
                break;
            case PREMIUM:
                view.setBackgroundResource(R.drawable.cardview_premium_selector);
                break;
            case SERIES:
                view.setBackgroundResource(R.drawable.cardview_series_selector);
                break;
            case SERIES_EDITORIAL:
                view.setBackgroundResource(R.drawable.cardview_series_selector_editorial);
                break;
            case TILE_EDITORIAL:
                // Clearing the resource and setting a transparent colour leaves the editorial tile
                // with no visible background.
                view.setBackgroundResource(0);
                view.setBackgroundColor(Color.TRANSPARENT);
                break;
            case DETAIL:
                view.setBackgroundResource(R.drawable.detail_bar_selector);
                break;
            case DETAIL_PREMIUM:
                view.setBackgroundResource(R.drawable.detail_bar_premium_selector);
                break;
            case DETAIL_SERIES:
                view.setBackgroundResource(R.drawable.detail_bar_series_selector);
                break;
            // STACK rounds mThumb only when the thumb exists; the constructor applies its style
            // before createGUI runs and applies STACK again afterwards.
            case STACK:
                view.setBackgroundResource(R.drawable.stack_background);
                if (mThumb != null)
                mThumb.setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                        .setRoundingParams(RoundingParams.fromCornersRadii(mCornerRadius,mCornerRadius,mCornerRadius,mCornerRadius))
                        .build());
                break;
            default:
                view.setBackgroundResource(R.drawable.cardview_border_selector);
                break;
        }

        // Clearing the cache makes getInnerPadding rebuild the rect from resources, so the padding
        // applied to view replaces any rect stored earlier by preservePadding or resetPadding.
        mInnerPaddingRect = null;
        checkPaddings(view);
    }


    private void checkPaddings(){
        checkPaddings(null);
    }
    /**
     * Applies the inner rect as the view's padding on all four sides, or zero padding if
     * getInnerPadding returns null.
     */
    private void checkPaddings(View view){
        view = ( view == null) ? this : view;
        final Rect ipr = getInnerPadding();
        if (ipr != null) {
            view.setPadding(ipr.left, ipr.top, ipr.right, ipr.bottom);
        }else
            view.setPadding(0,0,0,0);
    }
    // does nothing by default; subclasses override this
    @Override
    public boolean updateFromCollectable(VMCollectable collectable) {
        return false;
    }

    /**
     * collectable must be non-null whenever mThumb exists, because its mediaElement is read
     * directly. When that field is null, the media element is looked up through ContentManager
     * instead.
     */
    protected void updateThumbForContentItem(VMCollectableDetail collectable, int width) {
        if (mThumb != null) {
            VMMediaElement media = collectable.mediaElement;
            if (media == null) {
                media = ContentManager.getMediaElement(collectable);
            }

            String thumbUrl = null;
            if (media != null && media.imageUri != null) {
                // fall back to the view's width when no width is given
                width = width == 0 ? getWidth() : width;
                // If width is 0 and the view has not been laid out yet, getWidth also returns 0,
                // so bestFit receives a width of 0.
                final ImageSize adSize = ImageSize.bestFit(width, 0);
                thumbUrl = adSize.resolveUrl(media.imageUri);
            }
            // When no image URI or resolved URL is found, the null URL clears the image the thumb
            // already shows.
            mThumb.setImageURI(
                    thumbUrl,
                    EllaNoApp.getInstance().getProgramsCache()
            );
        }
    }

}

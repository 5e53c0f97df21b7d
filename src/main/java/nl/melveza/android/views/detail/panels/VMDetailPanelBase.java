/*
 * Builds a detail panel: a FrameLayout holding one RelativeLayout that contains a horizontal
 * header row, an optional right-aligned button, and the subclass's content view placed below or
 * beside that header. The header row holds the title, an optional view next to it and extra header
 * views such as the premium vaandel. Expandable below-header panels also get a read-more overlay
 * made of a gradient and an icon. The constructor calls the subclass hooks in a fixed order,
 * ending with onDetailPanelCreated, so those overrides run before the subclass's own field
 * initialisers. Once setMaximumHeight sets a cap, onMeasure decides whether to clip the panel and
 * show the overlay, and a click runs a ValueAnimator whose values become the measured height until
 * onAnimationEnd records the new expanded state.
 */
package nl.melveza.android.views.detail.panels;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import app.config.AppConfig;

import app.ui.InnerMarginsAware;

import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.mirofen.ellano.R;
import nl.melveza.android.gui.ProgressImage;
import nl.melveza.android.gui.VMTileView;
import nl.melveza.android.gui.vaandels.VMPremiumVaandel;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.views.VMTextViewWithIcon;

import app.listeners.VideoUriProvider;

/**
 * Base class for the different panels in the app.
 *
 * <p>This class provides an interface for extending classes and subclasses and a common inner view (mInner), the
 * inner view is available via getInnerView() and you need to do everything to this by subclassing.</p>
 */
public abstract class VMDetailPanelBase extends FrameLayout implements View.OnClickListener, Animator.AnimatorListener,
        ValueAnimator.AnimatorUpdateListener, PremiumAwarePanel, InnerMarginsAware
    {
    /**
     * Only this exact attribute string selects ContentsBelowHeader in the constructor; any other
     * non-null vm_panelstyle value selects ContentsBesidesHeader.
     */
    private final static String CONTENTS_BELOW_HEADER = "contentsBelowHeader";
    /**
     * Duration in milliseconds of each expand or collapse run of the read-more animation.
     */
    private static final long READMORE_ANIMATION_DURATION = 225L;
    private final static String TAG = "VMDetailPanelBase";
    private final static boolean DEBUG = false;
    // values set through XML can be set here
    protected String mTitle = null;
    protected final Resources mResources;
    protected final Context mContext;
    protected ViewGroup mContainer;
    protected int mTitleColor;
    // spacing between header views
    protected int mInnerSpacing = 0;
    // margin correction for the cardview shadow
    protected int mCardViewShadowCorrection = 0;
    // margin space for inner contents
    protected int mSideMargin = 0;
    // actual view size and properties
    private int mMaxHeight = 0;
    /**
     * Height above which onMeasure considers clipping; setMaximumHeight sets it to the floor of
     * the given fraction of mMaxHeight, or to 0 when the fraction is not positive, so 0 lets any
     * positive height through to the clipping check.
     */
    private int mAllowedHeight = 0;
    /**
     * Full height seen by the last onMeasure: the laid-out height, or the measured height while
     * that is 0; -1 until the first measure pass.
     */
    private int mRealHeight = -1;
    /**
     * Progress of the running animation, used by onAnimationUpdate to fade the gradient in or out.
     */
    private float mAnimatedFraction = 0f;
    /**
     * True when the content is taller than mMaxHeight, which lets toggleReadMore start an
     * animation; onMeasure recomputes it whenever no animation runs.
     */
    private boolean mExpandEnabled = false;
    private boolean mPremiumBlockEnabled = false;
    /**
     * True once the panel shows its full height; set by onAnimationEnd after an expand, by
     * onMeasure when the content fits, and by showExpanded.
     */
    private boolean mExpanded = false;
    private boolean mReadMoreVisibility = false;
    private boolean mDidFlip = false;
    /** Title view. */
    protected final VMTextViewWithIcon mTitleView;
    protected boolean mWhiteBackground = true;
    /**
     * top level layout
     */
    protected RelativeLayout mMainLayout = null;
    /**
     * Created hidden in the constructor and attached to the header row through
     * mAdditionalHeaderViews; setPremiumVaandelVisible toggles it.
     */
    public final VMPremiumVaandel mPremiumVaandel;
    /**
     * Top view of this panel. Use this to add your content to.
     */
    protected final View mInner;
    protected int mExtraTopMarginIfTitleMissing = 0;
    /**
     * <p>Show or hide this button using the setButtonText(CharSequence) method from your subclasses of this class.</p>
     */
    private final Button mButton;
    protected LinearLayout mSectionTitleWrapLayout;
    /**
     * Views appended to the header row after the title by finaliseAdditionalHeaderViews;
     * subclasses add theirs in initAdditionalHeaderViews, which runs just before it.
     */
    protected ArrayList<View> mAdditionalHeaderViews = new ArrayList<View>();
    // read more stuff
    private final RelativeLayout mReadMoreWrap;
    private final View mReadMoreGradient;
    private final ImageView mReadMoreIcon;
    /**
     * Layout params of the read-more overlay; showReadMore and every animation frame rewrite its
     * topMargin to move the overlay.
     */
    private final RelativeLayout.LayoutParams mReadMoreWrapLayoutParams;
    /**
     * -1 means the gradient and read-more sizes have not been read from resources yet; each place
     * that needs them loads both when it sees -1.
     */
    private int mGradientHeight = -1;
    /**
     * Added to the text height to form mMaxHeight; onAnimationEnd sets it to 0, and because
     * mGradientHeight is no longer -1 by then, it is not reloaded.
     */
    private int mReadMoreHeight = -1;
    /**
     * Rounded current animator value, used as the measured height while an animation runs.
     */
    private int mAnimatedHeight = 0;
    /**
     * NONE when idle; while EXPAND or COLLAPSE, onMeasure reports mAnimatedHeight and
     * toggleReadMore ignores clicks.
     */
    private AnimateState mIsAnimating = AnimateState.NONE;
    /**
     * When true, setInnerMargins leaves the header row's margins unchanged.
     */
    private boolean mIsFlexible = false;
    /**
     * First non-zero height seen by onMeasure; later passes keep it until
     * clearInitialMeasuredHeight resets it to 0.
     */
    protected int initialMeasuredHeight = 0;
    /**
     * Resolved in the constructor from getPanelStyle() and then the vm_panelstyle attribute;
     * decides where the content sits and whether the read-more overlay is built.
     */
    protected DetailPanelStyle mPanelStyle;

    /**
     * Placement of the content view relative to the header: under it, or to its right and
     * top-aligned with it.
     */
    public static enum DetailPanelStyle {
        ContentsBelowHeader,
        ContentsBesidesHeader
    }

    private static enum AnimateState {
        COLLAPSE,
        NONE,
        EXPAND

    }

    /**
     * Passes no attributes, so the panel style and title colour come only from the overridable
     * getters.
     */
    public VMDetailPanelBase(final Context context) {
        this(context, null, 0);
    }

    public VMDetailPanelBase(final Context context, final AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Builds the whole view tree in an order later steps depend on: the button and content rules
     * refer to R.id.panel_header, and setWhiteBackground must run after the gradient exists so it
     * can restyle it.
     */
    public VMDetailPanelBase(final Context context, final AttributeSet attributeSet, final int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        mContext = context;
        mResources = context.getResources();
        // The subclass's default style; an XML vm_panelstyle read below may still replace it.
        mPanelStyle = getPanelStyle();
        mMainLayout = new RelativeLayout(context);
        boolean whiteBackground = true;

        // set filter from attrs.xml
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.VMDetailPanel);
        if (a != null) {
            // Title and colour are read by index rather than by styleable constant; the colour
            // falls back to getTitleColor() when the attribute is absent.
            mTitle = a.getString(3);
            mTitleColor = a.getColor(4, getTitleColor());
            whiteBackground = a.getBoolean(R.styleable.VMDetailPanel_vm_detailpanelwhitebg, true);
            final String panelStyle = a.getString(R.styleable.VMDetailPanel_vm_panelstyle);
            if(panelStyle != null) {
                if(panelStyle.equals(CONTENTS_BELOW_HEADER)) {
                    mPanelStyle = DetailPanelStyle.ContentsBelowHeader;
                } else {
                    mPanelStyle = DetailPanelStyle.ContentsBesidesHeader;
                }
            }
            a.recycle();
        } else {
            mTitleColor = getTitleColor();
        }

        final Resources resources = this.getResources();
        // VMAboutPanel and VMAlineaPanel use a separate title size dimension; every other panel
        // uses the regular big title size.
        final float titleTextSize = this instanceof VMAboutPanel || this instanceof VMAlineaPanel ? resources.getDimensionPixelSize(R.dimen.vm_detail_panel_title_size_big_override)
                : resources.getDimensionPixelSize(R.dimen.vm_detail_panel_title_size_big);

        mSideMargin = getDefaultSideMargin(resources);
        final int innerSideMargin = getContentSideMargin(resources, mSideMargin);
        // In the beside-header layout the content starts right after the header column, so it gets
        // no left margin of its own.
        final int leftInnerSideMargin = mPanelStyle == DetailPanelStyle.ContentsBesidesHeader ? 0 : innerSideMargin;

        // This correction is later subtracted from both content side margins, pulling the content
        // outward by that amount.
        if(getApplyCardViewCorrection()) {
            mCardViewShadowCorrection = context.getResources().getDimensionPixelSize(R.dimen.vm_cardview_shadow_correction);
        }
        resources.getDimensionPixelSize(R.dimen.vm_padding_generic);
        mInnerSpacing = resources.getDimensionPixelSize(R.dimen.vm_panel_small_item_margin);

        // header layout holding the title and the additional header views
        mSectionTitleWrapLayout = new LinearLayout(context);
        mSectionTitleWrapLayout.setOrientation(LinearLayout.HORIZONTAL);
        mSectionTitleWrapLayout.setGravity(Gravity.START | Gravity.TOP);
        mSectionTitleWrapLayout.setBackgroundResource(0);
        mSectionTitleWrapLayout.setId(R.id.panel_header);

        // The title view is built with a theme wrapper and the same value as its default style, so
        // its look comes from that style.
        mTitleView = new VMTextViewWithIcon(new ContextThemeWrapper(context, 2131886535), null,
                2131886535);
        mTitleView.setId(R.id.vm_detail_panel_title_view);
        mTitleView.setTextBold(false);


        // ### CREATE EXTRA VIEW NEXT TO TITLE
        final View viewNextToTitle = onCreateViewNextToTitle(context);
        // Requested before the title is configured, because whether it exists decides the title's
        // width and weight below.
        final boolean hasViewNextToTitle = viewNextToTitle != null;

        if(mTitle != null) {
            mTitleView.setText(mTitle);
        }

        // set up left outside title and View next to Title
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        mTitleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        mTitleView.setTextColor(mTitleColor);
        // With a view next to the title, the title gets width 0 and weight 1, so it takes whatever
        // space that view leaves over. Otherwise it takes its text's width, leaving room for the
        // header views added after it (rating, premium vaandel).
        LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(hasViewNextToTitle ? 0 : LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if(hasViewNextToTitle) {
            titleViewParams.weight = 1.0f;
        }

        // With the title margin on, only the left side gets the generic side padding; otherwise
        // both margins are 0.
        if(getApplyTitleMargin()) {
            titleViewParams.leftMargin = resources.getDimensionPixelSize(R.dimen.vm_padding_side_generic);
            titleViewParams.rightMargin = 0;
        } else {
            titleViewParams.rightMargin = 0;
            titleViewParams.leftMargin = 0;
        }
        // The title's top offset is applied as top padding of the title view itself, not as a
        // layout margin.
        mTitleView.setPadding(0, this.getTitleTopMargin(), 0, 0);
        mSectionTitleWrapLayout.addView(mTitleView, titleViewParams);
        // Hidden when getHasTitle() is false; the whole header row is then hidden too unless a
        // view next to the title needs it.
        mTitleView.setVisibility(getHasTitle() ? View.VISIBLE : View.GONE);

        // ### ADD EXTRA VIEW NEXT TO TITLE
        if (viewNextToTitle != null) {
            final LinearLayout.LayoutParams viewNextToTitleLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            viewNextToTitleLayoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            // Mirrors the title's left margin on the right, so the header row is inset equally on
            // both ends.
            viewNextToTitleLayoutParams.rightMargin = titleViewParams.leftMargin;
            mSectionTitleWrapLayout.addView(viewNextToTitle, viewNextToTitleLayoutParams);
        } else if (!getHasTitle()) {
            mSectionTitleWrapLayout.setVisibility(View.GONE);
        }


        // size wrap layout over entire width if there's a view next to the title, else use the title size
        final RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(viewNextToTitle == null ? RelativeLayout.LayoutParams.WRAP_CONTENT
                : RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Side margins come from getDefaultSideMargin and are applied only on the sides the
        // subclass asks for.
        if(getApplyLeftMargin()) {
            mainLayoutParams.leftMargin = mSideMargin;
        }
        if(getApplyRightMargin()) {
            mainLayoutParams.rightMargin = mSideMargin;
        }

        mainLayoutParams.topMargin = 0;
        mainLayoutParams.bottomMargin = 0;
        mainLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mMainLayout.addView(mSectionTitleWrapLayout, mainLayoutParams);
        mMainLayout.setBackgroundResource(android.R.color.transparent);

        // ADD premium vaandel
        mPremiumVaandel = new VMPremiumVaandel(context);
        // Hidden until setPremiumVaandelVisible or setIndicatorBackgroundAndText shows it; it is
        // queued here and attached in finaliseAdditionalHeaderViews.
        mPremiumVaandel.setVisibility(View.GONE);
        mAdditionalHeaderViews.add(mPremiumVaandel);

        // Hidden until setButtonText receives non-null text.
        mButton = new Button(new ContextThemeWrapper(context, R.style.vm_button_item), null, R.style.vm_button_item);
        mButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        btParams.rightMargin = mSideMargin;
        // Right-aligned, with its bottom edge matched to the header row's bottom edge.
        btParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.panel_header);
        mMainLayout.addView(mButton, btParams);

        // Runs after the XML title was applied, so the subclass's section title replaces it.
        mTitleView.setText(getSectionTitle(resources));
        final int resId = getSectionIconResourceId();
        // Only a positive resource id sets an icon; the default 0 leaves the title without one.
        if(resId > 0) {
            mTitleView.setIconResId(resId);
        }

        // set layout to show the title view and inner view right after eachother
        mMainLayout.setGravity(Gravity.TOP);
        // The subclass's content; when it is null no content view is added and getInnerView
        // returns null.
        mInner = onCreateSection(context);
        if (mInner != null) {
            // inner view layout
            RelativeLayout.LayoutParams innerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            if(getApplyContentMargin()) {
                // Example: an inner side margin of 16 and a correction of 4 give 12 on each side;
                // in the beside layout the left margin becomes 0 - 4 = -4.
                innerLayoutParams.leftMargin = leftInnerSideMargin - mCardViewShadowCorrection;
                innerLayoutParams.rightMargin = innerSideMargin - mCardViewShadowCorrection;
            }
            if(mPanelStyle == DetailPanelStyle.ContentsBelowHeader) {
                innerLayoutParams.addRule(RelativeLayout.BELOW, R.id.panel_header);
                // alignWithParent makes the BELOW rule fall back to the parent's top when the
                // header row is GONE, so a panel without a title starts its content at the top.
                innerLayoutParams.alignWithParent = true;
                innerLayoutParams.topMargin = getInnerTopMargin();
            } else {
                // In the beside layout the content starts at the header's right edge and shares
                // its top.
                innerLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.panel_header);
                innerLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.panel_header);
                innerLayoutParams.topMargin = getInnerTopMargin();
            }
            innerLayoutParams.bottomMargin = getInnerBottomMargin();
            mMainLayout.addView(mInner, innerLayoutParams);
        }

        // The overlay exists only when getExpandEnabled() is true and the content sits below the
        // header; every other path sets its four final fields to null, so later code checks
        // mReadMoreWrap before use.
        if(getExpandEnabled()) {
            // mReadMore stuff
            if(mPanelStyle == DetailPanelStyle.ContentsBelowHeader) {
                if (mGradientHeight == -1) {
                    mGradientHeight = getResources().getDimensionPixelSize(R.dimen.vm_alinea_panel_read_more_gradient_height);
                    mReadMoreHeight = getResources().getDimensionPixelSize(R.dimen.vm_alinea_panel_read_more_height);
                }
                // wrapper holding the read more gradient and icon
                RelativeLayout readMoreWrap = new RelativeLayout(context);
                mReadMoreWrap = readMoreWrap;
                final View readMoreGradient = new View(context);
                mReadMoreGradient = readMoreGradient;

                // The wrap, gradient, icon and the panel itself all send clicks to onClick, so a
                // tap on any of them toggles or requests premium access.
                readMoreWrap.setClickable(true);
                readMoreWrap.setOnClickListener(this);

                readMoreGradient.setId(R.id.vm_detail_background_gradient);
                readMoreGradient.setBackgroundResource(mWhiteBackground ? R.drawable.vm_detail_background_gradient_easeout_horizontal
                        : R.drawable.vm_detail_background_gradient_easeout_horizontal_transblack);
                readMoreGradient.setClickable(true);
                readMoreGradient.setOnClickListener(this);
                setOnClickListener(this);
                RelativeLayout.LayoutParams gradientLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                gradientLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // The gradient's height is fixed to the gradient dimension even though the params
                // are created as MATCH_PARENT.
                gradientLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.vm_alinea_panel_read_more_gradient_height);
                readMoreWrap.addView(readMoreGradient, gradientLayoutParams);

                final ImageView readMoreIcon = new ImageView(context);
                mReadMoreIcon = readMoreIcon;
                readMoreIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                readMoreIcon.setVisibility(View.VISIBLE);
                readMoreIcon.setId(R.id.vm_readmore);
                readMoreIcon.setImageResource(R.drawable.icons_01_readmore);
                readMoreIcon.setClickable(true);

                readMoreIcon.setOnClickListener(this);
                final int readMoreButtonSize = resources.getDimensionPixelSize(R.dimen.vm_read_more_button_dimen);
                RelativeLayout.LayoutParams lpReadMoreIcon = new RelativeLayout.LayoutParams(readMoreButtonSize, readMoreButtonSize);
                lpReadMoreIcon.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lpReadMoreIcon.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.vm_detail_background_gradient);
                // Lifts the icon by 60% of its size above the gradient's bottom edge; for example,
                // a 40 px button sits 24 px up.
                lpReadMoreIcon.bottomMargin = (int) (readMoreButtonSize * 0.6f);
                readMoreWrap.addView(readMoreIcon, lpReadMoreIcon);

                // Starts hidden; showReadMore or setMaximumHeight make it visible.
                readMoreWrap.setVisibility(View.GONE);
                mReadMoreVisibility = false;
                // Tall enough for the gradient plus one read-more button size.
                RelativeLayout.LayoutParams readMoreLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        mGradientHeight + readMoreButtonSize);
                mReadMoreWrapLayoutParams = readMoreLayoutParams;
                mReadMoreWrapLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                if (mMaxHeight > 0) {
                    mReadMoreWrapLayoutParams.topMargin = getMaxHeightOrTextHeight() - mGradientHeight - mReadMoreHeight;
                }
                mMainLayout.addView(readMoreWrap, mReadMoreWrapLayoutParams);
            } else {
                mReadMoreWrapLayoutParams = null;
                mReadMoreGradient = null;
                mReadMoreWrap = null;
                mReadMoreIcon = null;
            }
        } else {
            mReadMoreIcon = null;
            mReadMoreWrap = null;
            mReadMoreGradient = null;
            mReadMoreWrapLayoutParams = null;
        }

        // Runs after the overlay is built, so the gradient drawable matches the background flag
        // read from XML.
        setWhiteBackground(whiteBackground);

        // The subclass hook runs first, then every queued header view, including the premium
        // vaandel, is attached.
        initAdditionalHeaderViews(context);
        finaliseAdditionalHeaderViews();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        addView(mMainLayout, layoutParams);
        // The beside layout passes the left-side view width to setTitleWidth, giving the header
        // column that width.
        if(mPanelStyle == DetailPanelStyle.ContentsBesidesHeader) {
            this.setTitleWidth(context.getResources().getDimensionPixelSize(R.dimen.vm_left_side_view_width));
        }

        // Final hook; by this point every view has been created and attached.
        onDetailPanelCreated();
    }

    /**
     * Makes the next non-zero onMeasure result become initialMeasuredHeight again.
     */
    protected void clearInitialMeasuredHeight() {
        this.initialMeasuredHeight = 0;
    }

    /**
     * Finalise and add the headers; must be called once all additional headers are added.
     */
    protected void finaliseAdditionalHeaderViews() {
        // Must run only once: a second call would re-add views that already have a parent, which
        // ViewGroup.addView rejects with an IllegalStateException. The constructor already calls
        // it, so subclasses queue their views in initAdditionalHeaderViews.
        final int count = mAdditionalHeaderViews.size();
        for (int i = 0; i < count; i++) {
            final View additionalHeaderView = mAdditionalHeaderViews.get(i);
            // Keeps LinearLayout params the view already carries; a view with params of another
            // type would fail this cast.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)additionalHeaderView.getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            // Progress images and the premium vaandel get the same extra top margin, and every
            // view gets mInnerSpacing on its left.
            if (additionalHeaderView instanceof ProgressImage) {
                params.topMargin = mContext.getResources().getDimensionPixelSize(2131165393);
            } else if (additionalHeaderView instanceof VMPremiumVaandel) {
                params.topMargin = mContext.getResources().getDimensionPixelSize(2131165393);
            }
            params.leftMargin = mInnerSpacing;
            mSectionTitleWrapLayout.addView(additionalHeaderView, params);
        }
        if (count > 0) {
            mSectionTitleWrapLayout.requestLayout();
        }
    }

    /**
     * <p>Returns the UUID provided by the hosting activity, or null if the activity does not provide one.</p>
     *
     * @return The UUID if available.
     */
    public String getActivityUUID() {
        // Returns the hosting context's getVideoUri() value when that context implements
        // VideoUriProvider, otherwise null.
        if (mContext instanceof VideoUriProvider) {
            return ((VideoUriProvider)mContext).getVideoUri();
        }
        return null;
    }

    /**
     * Overridable; the constructor uses the result for the header row, the button's right margin
     * and, through getContentSideMargin, the content margins.
     */
    protected int getDefaultSideMargin(Resources resources) {
        return resources.getDimensionPixelSize(R.dimen.vm_padding_side_generic);
    }

    protected int getInnerBottomMargin() {
        return getResources().getDimensionPixelSize(R.dimen.vm_title_margin);
    }

    protected int getInnerTopMargin() {
        return getResources().getDimensionPixelSize(R.dimen.vm_title_margin);
    }

    public View getInnerView() {
        return mInner;
    }

    /**
     * Called from the constructor before any attribute is read; an XML vm_panelstyle overrides the
     * result.
     */
    public DetailPanelStyle getPanelStyle() {
        return DetailPanelStyle.ContentsBelowHeader;
    }

    protected int getTitleTopMargin() {
        return getResources().getDimensionPixelSize(2131165396);
    }

    /**
     *
     * @return the LinearLayout containing the panel title as a LinearLayout
     */
    public LinearLayout getTitleWrap() {
        return mSectionTitleWrapLayout;
    }

    /**
     * Return the given access level to the user for this panel.
     *
     * <p>Depending on the access level the contents and click behaviour can vary, subclasses are free to implement the
     * access level in any way they require.</p>
     *
     * @return VMAccessLevel with the current user's access level, the free access level if not overridden.
     */
    @Override
    public VMAccessLevel getUserAccessLevel() {
        return VMAccessLevel.getFree();
    }

    @Override
    public void onAnimationCancel(Animator animator) {}

    @Override
    public void onAnimationEnd(Animator animator) {
        // Records whether the finished run was an expand; after a collapse mExpanded is false, so
        // onMeasure caps the height again.
        mExpanded = (mIsAnimating == AnimateState.EXPAND);
        mIsAnimating = AnimateState.NONE;
        // Zeroing this lowers every later mMaxHeight computed by setMaximumHeight and the start
        // value of later collapse runs.
        mReadMoreHeight = 0;
        // The overlay is hidden once the run settles; the icon was already hidden when the run
        // started.
        mReadMoreWrap.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {}

    @Override
    public void onAnimationStart(Animator animator) {
        mDidFlip = false;
        mReadMoreGradient.setVisibility(View.VISIBLE);
        // The gradient starts opaque when expanding and transparent when collapsing, matching the
        // alpha that the first update sets.
        mReadMoreGradient.setAlpha(mIsAnimating == AnimateState.EXPAND ? 1.0f : 0.0f);
    }

    /**
     * Update the cached animation height so that as the view is animated the gradient fades in/out.
     */
    @Override
    @SuppressLint("NewApi")
    public void onAnimationUpdate(ValueAnimator animation) {
        mAnimatedFraction = animation.getAnimatedFraction();
        Float animatedHeight = (Float)animation.getAnimatedValue();
        if (animatedHeight != null) {
            // The animator was built with ofFloat, so the value is cast to Float and rounded to
            // whole pixels for measuring.
            mAnimatedHeight = Math.round(animatedHeight);
            if (mGradientHeight == -1) {
                mGradientHeight = getResources().getDimensionPixelSize(R.dimen.vm_alinea_panel_read_more_gradient_height);
                mReadMoreHeight = getResources().getDimensionPixelSize(R.dimen.vm_alinea_panel_read_more_height);
            }

            // Keeps the gradient's bottom at the current animated bottom; for example, an animated
            // height of 500 and a gradient of 80 put the overlay's top at 420.
            mReadMoreWrapLayoutParams.topMargin = mAnimatedHeight - mGradientHeight;
            mReadMoreWrap.requestLayout();
            // Collapsing fades the gradient in as the fraction grows; expanding fades it out.
            if (mIsAnimating == AnimateState.COLLAPSE) {
                mReadMoreGradient.setAlpha(mAnimatedFraction);
            } else {
                mReadMoreGradient.setAlpha(1.0f - mAnimatedFraction);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // With the premium block on, clicks ask ChangeEventsManager for premium access instead of
        // toggling.
        if(!mPremiumBlockEnabled) {
            toggleReadMore();
        } else {
            ChangeEventsManager.getInstance().requestPremiumAccess(null);
        }
    }

    @Override
    public void onLayout(boolean result, int left, int top, int right, int bottom) {
        // Layout is left entirely to FrameLayout.
        super.onLayout(result, left, top, right, bottom);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the first non-zero measurement is kept; a 0 result keeps being replaced until a
        // real height arrives.
        if (this.initialMeasuredHeight == 0) {
            this.initialMeasuredHeight = getMeasuredHeight();
        }
        final int width = getMeasuredWidth();
        // The laid-out height is preferred; before the first layout it is 0, so the fresh measured
        // height is used instead.
        mRealHeight = getHeight();
        if (mRealHeight == 0) {
            mRealHeight = getMeasuredHeight();
        }
        // while animating, the animated height is used as measured height
        if (mIsAnimating == AnimateState.NONE) {
            // Example with mMaxHeight 340 and mAllowedHeight 272: a height of 500 enables
            // expansion and is capped to 340, 320 fits and counts as expanded, and 250 disables
            // expansion.
            if (mRealHeight > 0 && mMaxHeight > 0) {
                if (mRealHeight > mAllowedHeight) {
                    mExpandEnabled = !getTextFits();
                    if (!mExpandEnabled) {
                        mExpanded = true;
                        hideReadMore();
                    } else if (!mExpanded) {
                        // Only the panel's own height is capped; its children keep the size
                        // super.onMeasure gave them, and the overlay's gradient ends at the cap.
                        setMeasuredDimension(width, mMaxHeight);
                        showReadMore();
                    }
                } else {
                    mExpandEnabled = false;
                    if (mReadMoreWrap != null) {
                        mReadMoreWrap.setVisibility(View.GONE);
                    }
                }
            } else {
                mExpandEnabled = false;
                if (mReadMoreWrap != null) {
                    mReadMoreWrap.setVisibility(View.GONE);
                }
            }
        } else {
            // During an animation the panel's height follows the animator, so it grows or shrinks
            // frame by frame.
            setMeasuredDimension(width, mAnimatedHeight);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Counts children of this FrameLayout, which include mMainLayout; at most one child left means
     * no other child, such as a tile, remains.
     */
    public void removeTileView(final VMTileView aTile) {
        removeView(aTile);
        onTileRemoved();
        if (getChildCount() <= 1) {
            onAllTilesRemoved();
        }
    }

    public void setButtonOnClickListener(final OnClickListener onClickListener) {
        if(mButton != null) {
            mButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * Null hides the button; any non-null text, even an empty one, shows it.
     */
    public void setButtonText(final CharSequence aText) {
        if(mButton != null) {
            mButton.setText(aText);
            mButton.setVisibility(aText != null ? View.VISIBLE : View.GONE);
        }
    }

    public void setExtraTopMarginIfTitleMissing(final int aSpacing) {
        mExtraTopMarginIfTitleMissing = aSpacing;
    }

    /**
     * Sets the vaandel's visibility and, separately, whether clicks are redirected to a premium
     * access request.
     */
    public void setIndicatorBackgroundAndText(boolean showPremiumVaandel, boolean blockPremiumAccess) {
        setPremiumVaandelVisible(showPremiumVaandel);
        mPremiumBlockEnabled = blockPremiumAccess;
    }

    /**
     * Applies the given side margins to the title wrap, the title and the inner view.
     */
    @Override
    public void setInnerMargins(int aLeftSideMargin, int aRightSideMargin) {
        RelativeLayout.LayoutParams seLayout = null;
        LinearLayout.LayoutParams titleLayout = null;
        // Flexible items keep the header row's constructor margins.
        if(!mIsFlexible) {
            if(mSectionTitleWrapLayout != null) {
                seLayout = (RelativeLayout.LayoutParams)mSectionTitleWrapLayout.getLayoutParams();
            }
            if(seLayout != null) {
                seLayout.leftMargin = aLeftSideMargin;
                seLayout.rightMargin = aRightSideMargin;
                mSectionTitleWrapLayout.setLayoutParams(seLayout);
            }
        }
        // The title's own margins follow the same switch that set them in the constructor.
        if(this.getApplyTitleMargin()) {
            if (mTitleView != null) {
                titleLayout = (LinearLayout.LayoutParams)mTitleView.getLayoutParams();
            }
            if (titleLayout != null) {
                titleLayout.leftMargin = aLeftSideMargin;
                titleLayout.rightMargin = aRightSideMargin;
                mTitleView.setLayoutParams(titleLayout);
            }
        }

        // The given margins replace the constructor's values outright, so the card shadow
        // correction and the zero left margin of the beside layout are not reapplied.
        if (this.getApplyContentMargin() && mInner != null) {
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mInner.getLayoutParams();
            if (params != null) {
                params.leftMargin = aLeftSideMargin;
                params.rightMargin = aRightSideMargin;
                mInner.setLayoutParams(params);
            }
        }
    }

    public void setIsFlexibleItem(boolean isFlexible) {
        this.mIsFlexible = isFlexible;
    }

    /**
     * Sets the measured maximum height of the alinea panel.
     *
     * @param aHeight The height of the text at the moment of measurement in standard mode.
     * @param maxPreferredHeightFraction The max height that the view should grow in 0..1
     */
    public void setMaximumHeight(final int aHeight, final float maxPreferredHeightFraction) {
        // Only below-header panels can have an overlay; beside-header panels are just remeasured.
        if(mPanelStyle == DetailPanelStyle.ContentsBelowHeader) {
            if(getExpandEnabled()) {
                if (mGradientHeight == -1) {
                    mGradientHeight = getResources().getDimensionPixelSize(R.dimen.vm_alinea_panel_read_more_gradient_height);
                    mReadMoreHeight = getResources().getDimensionPixelSize(R.dimen.vm_alinea_panel_read_more_height);
                }

                // Example: a text height of 300 and a read-more height of 40 give a cap of 340,
                // and a fraction of 0.8 gives an allowed height of floor(272.0) = 272.
                mMaxHeight = aHeight + mReadMoreHeight;
                mAllowedHeight = maxPreferredHeightFraction > 0 ? (int) Math.floor((maxPreferredHeightFraction * mMaxHeight)) : 0;
                // The overlay exists here only if getExpandEnabled() also returned true, with the
                // below style, during construction.
                mReadMoreWrap.setVisibility(View.VISIBLE);
                mReadMoreGradient.setVisibility(View.VISIBLE);
                // Once a cap exists, the content itself also toggles on click.
                mInner.setClickable(true);
                mInner.setOnClickListener(this);
            } else {
                // A cap of 0 makes onMeasure take its no-cap branch, disabling expansion.
                mMaxHeight = 0;
                if (mReadMoreWrap != null) {
                    mReadMoreWrap.setVisibility(View.GONE);
                    mReadMoreWrap.requestLayout();
                }
            }
        }
        // Remeasures at once so the new cap takes effect immediately.
        applyViewLimits();
    }

    public void setMaximumHeight(final int aHeight) {
        // A fraction of 0 makes mAllowedHeight 0, so any content taller than mMaxHeight is
        // clipped.
        setMaximumHeight(aHeight, 0);
    }

    @Override
    public void setPremiumBlockEnabled(boolean enabled) {
        mPremiumBlockEnabled = enabled;
    }

    public void setPremiumVaandelVisible(boolean visible) {
        if(mPremiumVaandel != null) {
            mPremiumVaandel.setVisibility(visible ? View.VISIBLE : View.GONE);
            mPremiumVaandel.requestLayout();
        }
    }

    public final void setTextAppearance(final Context aContext, final int resid) {
        // The layout editor skips styled-attribute reading entirely.
        if (isInEditMode()) {
            return;
        }
        final TypedArray ta = aContext.obtainStyledAttributes(resid, R.styleable.VMDetailPanel);
        if (ta != null) {
            mTitle = ta.getString(3);
            // Unlike the constructor, the colour fallback here is a fixed value rather than
            // getTitleColor().
            mTitleColor = ta.getColor(4, 0x99163050);
            ta.recycle();
            if (mTitleView != null) {
                mTitleView.setTextColor(mTitleColor);
                if(mTitle != null) {
                    mTitleView.setText(mTitle);
                }
            }
        }
    }

    /**
     * Sets the title in upper case, hiding the title view when the title is empty.
     */
    public final void setTitle(final CharSequence aTitle) {
        if (aTitle == null) {
            mTitleView.setText(null);
        } else {
            if(aTitle.length() > 0) {
                // Upper-cased with AppConfig.LOCALE_US, so the result does not depend on the
                // device locale.
                mTitleView.setText(aTitle.toString().toUpperCase(AppConfig.LOCALE_US));
            } else {
                mTitleView.setText(null);
            }
        }
        // Both null and empty titles hide the view; the header row's own visibility is not
        // changed.
        mTitleView.setVisibility((aTitle == null || aTitle.length() == 0 ? View.GONE : View.VISIBLE));
    }

    public void setTitleWidth(final int aWidthPx) {
        if (mTitleView != null) {
            mTitleView.setTextWidth(aWidthPx);
            requestLayout();
        }
    }

    public void setWhiteBackground(final boolean aWhiteBackground) {
        // White, or a fixed colour value otherwise; only below-header panels record the flag and
        // restyle the gradient.
        setBackgroundColor(aWhiteBackground ? android.graphics.Color.WHITE : 0xffe8f1f8);
        if(mPanelStyle == DetailPanelStyle.ContentsBelowHeader) {
            mWhiteBackground = aWhiteBackground;
            if (mReadMoreGradient != null) {
                mReadMoreGradient.setBackgroundResource(aWhiteBackground ? R.drawable.vm_detail_background_gradient_easeout_horizontal
                        : R.drawable.vm_detail_background_gradient_easeout_horizontal_transblack);
            }
        }
    }

    public void showExpanded() {
        // No-op when already expanded; otherwise it clears the cap, and the remeasure that follows
        // takes onMeasure's no-cap branch, clearing mExpandEnabled and hiding the overlay.
        if (!mExpanded) {
            hideReadMore();
            mExpanded = true;
            mMaxHeight = 0;
            applyViewLimits();
        }
    }

    /**
     * Toggles the expand/collapse state of the view.
     */
    public void toggleReadMore() {
        // Ignored while an animation runs or when the content fits within the cap.
        if (mIsAnimating == AnimateState.NONE) {
            if (mExpandEnabled) {
                if (mExpanded) {
                    startReadMoreAnimation(false);
                } else {
                    startReadMoreAnimation(true);
                }
            }
        }
    }

    /**
     * While collapsed this returns the cap, and after expanding it returns the full height.
     */
    private int getMaxHeightOrTextHeight() {
        return mExpanded ? mRealHeight : mMaxHeight;
    }

    /**
     * True when the full height does not exceed the cap; equal heights count as fitting.
     */
    private boolean getTextFits() {
        return mRealHeight <= mMaxHeight;
    }

    private void applyViewLimits() {
        // Measures now at the current width with unbounded height, so onMeasure re-evaluates the
        // cap before the next pass; before the first layout getWidth() is 0.
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        requestLayout();
        invalidate();
    }

    private void hideReadMore() {
        if (mReadMoreWrap != null) {
            // Keeps the wrap visible while expansion is possible but hides the gradient;
            // mReadMoreGradient is non-null whenever mReadMoreWrap is, because the constructor
            // assigns them together.
            mReadMoreWrap.setVisibility(mExpandEnabled ? View.VISIBLE : View.GONE);
            mReadMoreGradient.setVisibility(View.GONE);
            mReadMoreVisibility = false;
        }
    }

    private void showReadMore() {
        if (mReadMoreWrap != null) {

            if (mGradientHeight == -1) {
                mGradientHeight = getResources().getDimensionPixelSize(R.dimen.vm_alinea_panel_read_more_gradient_height);
                mReadMoreHeight = getResources().getDimensionPixelSize(R.dimen.vm_alinea_panel_read_more_height);
            }

            // Puts the gradient's bottom at the cap; for example, a cap of 340 and a gradient of
            // 80 give a top margin of 260.
            mReadMoreWrapLayoutParams.topMargin = getMaxHeightOrTextHeight() - mGradientHeight;
            mReadMoreWrap.setLayoutParams(mReadMoreWrapLayoutParams);
            mReadMoreWrap.setVisibility(View.VISIBLE);
            mReadMoreVisibility = true;
        }
    }

    /**
     * Animates the view and gradient.
     */
    private void startReadMoreAnimation(final boolean expand) {
        {
            // An expand runs from the cap to the full height (340 to 500 in the onMeasure
            // example); a collapse starts at mRealHeight minus mReadMoreHeight and ends at
            // getMaxHeightOrTextHeight(), read while mExpanded is still true.
            ValueAnimator animator;

            // This animates between the current cap and the full measured height.
            animator = ValueAnimator.ofFloat(expand ? getMaxHeightOrTextHeight() : (mRealHeight - mReadMoreHeight), expand ? mRealHeight
                    : getMaxHeightOrTextHeight());
            // Set before start(), so onAnimationStart and the first update see the direction.
            mIsAnimating = expand ? AnimateState.EXPAND : AnimateState.COLLAPSE;
            if (expand) {
                // The overshoot lets the height pass the full value briefly before it settles, and
                // onMeasure uses that value directly.
                animator.setInterpolator(new OvershootInterpolator());
            } else {
                // works... but missing overshoot effect
                animator.setInterpolator(new DecelerateInterpolator());
            }
            animator.setDuration(READMORE_ANIMATION_DURATION);
            // This panel receives both lifecycle and per-frame callbacks, which drive the height,
            // the overlay position and the gradient alpha.
            animator.addListener(this);
            animator.addUpdateListener(this);
            animator.start();

            // hide the actual icon right now
            mReadMoreIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Invoked from the constructor before the additional header views are finalised.
     */
    protected void initAdditionalHeaderViews(Context context) {
    }

    /**
     * Used as the title colour fallback and called from the constructor, so it must not rely on
     * subclass fields.
     */
    public abstract int getTitleColor();

    /**
     * True gives the header row mSideMargin on its left.
     */
    protected abstract boolean getApplyLeftMargin();

    /**
     * True gives the header row mSideMargin on its right.
     */
    protected abstract boolean getApplyRightMargin();

    /**
     * Returns the default side margin unchanged; the result becomes the content's side margin
     * before the shadow correction.
     */
    protected int getContentSideMargin(final Resources aRes, final int aDefaultMargin) {
        return aDefaultMargin;
    }

    /**
     * Both the constructor and setMaximumHeight consult this; setMaximumHeight touches the overlay
     * when it returns true, so it must have returned true, with the below style, during
     * construction.
     */
    protected boolean getExpandEnabled() {
        return false;
    }

    /**
     * False hides the title view and, when no view sits next to the title, the whole header row.
     */
    protected boolean getHasTitle() {
        return true;
    }

    protected boolean getMustCenterContents() {
        return false;
    }

    protected int getSectionIconResourceId() {
        return 0;
    }

    /**
     * Text shown in the title, replacing any title from XML attributes.
     */
    protected abstract String getSectionTitle(Resources res);

    protected boolean getApplyInnerContentMargin() {
        return false;
    }

    /**
     * True subtracts the card shadow correction from both content side margins.
     */
    public boolean getApplyCardViewCorrection() { return true; }

    protected boolean getApplyContentMargin() {
        return true;
    }

    protected boolean getApplyTitleMargin() {
        return true;
    }

    /**
     * Called by removeTileView once at most one child is left.
     */
    public abstract void onAllTilesRemoved();

    /**
     * Returns the content view placed below or beside the header; null leaves the panel without
     * content.
     */
    protected abstract View onCreateSection(Context aContext);

    /**
     * A non-null view is placed at the end of the header row and makes the title fill the
     * remaining width.
     */
    protected View onCreateViewNextToTitle(Context context) {
        return null;
    }

    /**
     * Runs last in the constructor, after all views are attached.
     */
    protected abstract void onDetailPanelCreated();

    /**
     * Called after every removeTileView, before the check for the last tile.
     */
    public abstract void onTileRemoved();

}

/*
 * Lays out children left to right and wraps to a new row when the next child does not fit or the
 * previous child asked for a break. onMeasure computes every child's position and stores it in
 * that child's LayoutParams left and top. onLayout then places each visible child at that stored
 * point using its measured size. Collapsing is optional: setCollapsedMaxRows adds an expand label
 * as the last child. While collapsed, measuring hides every child from the first wrap onward and
 * shows the label in their place. Tapping the label runs growToExpanded, which raises
 * mMaxToDisplay step by step so later measures reveal the hidden children one by one.
 */
package nl.melveza.android.gui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import nl.mirofen.ellano.R;
import nl.melveza.android.views.VMLabelView;

public class VMFlowLayout extends ViewGroup
{
    public static class LayoutParams extends ViewGroup.LayoutParams
    {
        /**
         * A value of -1 means the layout's own spacing applies. A value of 0 or more replaces it
         * for this child and for later children until another child sets its own.
         */
        public int horizontalSpacing;
        /**
         * When true, the next child starts a new row.
         */
        public boolean forceBreak;
        /**
         * Positions written by onMeasure and read by onLayout, in this view's coordinates.
         */
        int left, top;

        public LayoutParams(Context c, AttributeSet attrs)
        {
            super(c, attrs);
            horizontalSpacing = -1;
            forceBreak = false;
        }

        public LayoutParams(int width, int height)
        {
            super(width, height);
            horizontalSpacing = -1;
            forceBreak = false;
        }
    }

    private static final String TAG = "VMFlowLayout";
    private static final boolean DEBUG = false;

    private int mHorizontalSpacing = 0;
    private int mVerticalSpacing = 0;

    /**
     * Treated only as a switch: any positive value enables collapsing.
     */
    private int mMaxCollapsedHeight = 0;
    private String mExpandLabel = null;
    private boolean mCollapsed = false;

    private VMLabelView mExpandView = null;
    private int mTotalLines = 0;
    /**
     * Index of the last child shown on the collapsed row. Expansion starts from the child after
     * it.
     */
    private int mNumDisplayed = 0;
    private int mNumTotal = 0;

    /**
     * Highest child index that measuring may show. 0 means no limit.
     */
    private int mMaxToDisplay = 0;
    private boolean mIsGrowing = false;
    private boolean mVerticallyCenteredPerRow = true;

    public VMFlowLayout(final Context context)
    {
        this(context, null, 0);
    }

    public VMFlowLayout(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    private void growToExpanded()
    {
        // Repeated taps during the animation are ignored until onAnimationEnd clears the flag.
        if (mIsGrowing) {
            return;
        }
        mIsGrowing = true;
        // The label is made transparent rather than removed, and mCollapsed is cleared so the next
        // measure stops hiding children.
        mExpandView.setAlpha(0.0f);
        mCollapsed = false;
        // Steps from the first hidden child to the child count over 333 ms. Frames can skip
        // values, but onMeasure makes every child up to mMaxToDisplay visible, so skipped children
        // still appear, only without the fade.
        ValueAnimator anim = ValueAnimator.ofInt(mNumDisplayed + 1, mNumTotal);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator)
            {
                mMaxToDisplay = (Integer) valueAnimator.getAnimatedValue();
                View child = getChildAt(mMaxToDisplay);
                // The final value equals the child count, which has no child, so the last update
                // only sets mMaxToDisplay.
                if (child != null) {
                    child.setVisibility(View.VISIBLE);
                    Animation a = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
                    child.startAnimation(a);
                    requestLayout();
                }
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(final Animator animation)
            {
                mIsGrowing = false;
            }

            @Override
            public void onAnimationCancel(final Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(final Animator animation)
            {
            }
        });
        anim.setDuration(333);
        anim.start();
    }

    @Override
    protected boolean checkLayoutParams(final ViewGroup.LayoutParams p)
    {
        // Any other params type makes the platform convert it through generateLayoutParams, which
        // keeps only width and height.
        return p instanceof VMFlowLayout.LayoutParams;
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b)
    {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                VMFlowLayout.LayoutParams lp = (VMFlowLayout.LayoutParams) child.getLayoutParams();
                child.layout(lp.left, lp.top, lp.left + child.getMeasuredWidth(), lp.top + child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        /*
         Width available for the children, excluding the right padding.
        */
        int realWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();

        /*
         Check to see if we'll wrap children at all.
        */
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width there is no bound to wrap against, so every child stays on one
        // row.
        boolean wrap = widthMode != MeasureSpec.UNSPECIFIED;

        /*
         Position of the next top left-most part of a child.
        */
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineTop = 0;

        /*
         Aggregate flow parameters for this groupview.
        */
        final int childCount = getChildCount();

        int usedWidth = 0, lines = 0;

        // overflow: the remaining children are hidden and the expand view is shown in their place
        boolean overflow = false;
        // forceBreak: the previous child requested a line break after itself
        boolean forceBreak = false;
        boolean canDoOverflow = mMaxCollapsedHeight > 0;
        boolean hasOverflowed = canDoOverflow && mCollapsed;

        int overflowWidth = 0;
        if (mExpandView != null) {
            // The label's width is reserved on a row that must leave room for it. The label is
            // hidden up front, and only the loop below shows it again.
            measureChild(mExpandView, widthMeasureSpec, heightMeasureSpec);
            overflowWidth = mExpandView.getMeasuredWidth();
            mExpandView.setVisibility(View.GONE);
        }

        /*
         The horizontal spacing for the child being measured.
        */
        int hSpacing = mHorizontalSpacing;
        int numHidden = 0;
        int rowTop = 0;

        for (int i = 0; i < childCount; ++i) {
            final View child = getChildAt(i);
            // set when the expand view is shown on the current row, which suppresses wrapping
            boolean doingOverflow = false;

            // Only the label, which is the last child, reaches this branch. It is shown where
            // children were hidden; otherwise it stays hidden and overflow is set so it is still
            // given a position.
            if (hasOverflowed && child.equals(mExpandView)) {
                if (numHidden > 0) {
                    mExpandView.setVisibility(View.VISIBLE);
                    doingOverflow = true;
                } else {
                    mExpandView.setVisibility(View.GONE);
                    overflow = true;
                }
            } else if (canDoOverflow && !mCollapsed && i <= mMaxToDisplay) {
                child.setVisibility(View.VISIBLE);
            }
            if (overflow) {
                if (child.equals(mExpandView)) {
                    child.setVisibility(numHidden > 0 ? View.VISIBLE : View.GONE);
                    VMFlowLayout.LayoutParams lp = (VMFlowLayout.LayoutParams) child.getLayoutParams();
                    lp.left = left;
                    lp.top = top;
                } else {
                    child.setVisibility(View.GONE);
                    ++numHidden;
                }
            } else if ((mMaxToDisplay == 0 || i <= mMaxToDisplay)) {
                if (canDoOverflow) {
                    child.setVisibility(View.VISIBLE);
                }
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                final VMFlowLayout.LayoutParams vgLp = (VMFlowLayout.LayoutParams) child.getLayoutParams();

                final int overrideSpacing = vgLp.horizontalSpacing;
                if (overrideSpacing >= 0) {
                    hSpacing = overrideSpacing;
                }

                // This check reserves room for the label as well. With realWidth 300, left 200, a
                // 60 px child, a 50 px label and 8 px spacing, 318 > 300, so the child wraps
                // although 260 fits. The first child never wraps.
                boolean wrapWillEnd = wrap && (forceBreak || hSpacing + overflowWidth + left + child.getMeasuredWidth() > realWidth) && (i > 0);
                boolean wrapEsque = wrap && (forceBreak || child.getMeasuredWidth() + left > realWidth) && i > 0;
                boolean wrapMe = wrapEsque || wrapWillEnd;
                // While collapsed, the first child that would wrap becomes the overflow point. It
                // and every later child except the label are hidden and counted.
                if (hasOverflowed && wrapMe) {
                    overflow = true;
                    mNumDisplayed = i - 1;
                    child.setVisibility(View.GONE);
                    ++numHidden;
                    ++lines;
                    usedWidth += overflowWidth + hSpacing;
                } else if (child.getVisibility() != View.GONE) {
                    boolean isFirstChildOnRow = false;
                    if (wrapMe && !doingOverflow) {
                        // The new row starts below the tallest child of the previous row plus the
                        // vertical spacing. usedWidth keeps the widest finished row without its
                        // trailing spacing.
                        top += (lineTop + mVerticalSpacing);
                        usedWidth = Math.max(usedWidth, left - hSpacing);
                        left = getPaddingLeft();
                        ++lines;
                        isFirstChildOnRow = true;
                        lineTop = 0;
                    }

                    vgLp.left = left;
                    vgLp.top = top;
                    // Spacing is added after each child; the width calculations subtract the
                    // trailing spacing again.
                    left += child.getMeasuredWidth() + hSpacing;
                    lineTop = Math.max(lineTop, child.getMeasuredHeight());
                    forceBreak = vgLp.forceBreak;
                    if (hasOverflowed && isFirstChildOnRow) {
                        overflow = true;
                    }
                    // At each row start and at the last child, every child up to i whose height
                    // falls more than one pixel short of hDiff moves down by half the gap. With
                    // hDiff 40 and a 30 px child, it moves down 5. rowTop then records the current
                    // row's top.
                    if (mVerticallyCenteredPerRow && (isFirstChildOnRow || i > 0 && i == childCount - 1)) {
                        int hDiff = lineTop - rowTop;
                        for (int j = 0; j <= i; ++j) {
                            View cj = getChildAt(j);
                            if (cj != null) {
                                int cheight = cj.getMeasuredHeight();
                                int xSpare = hDiff - cheight;
                                if (xSpare > 1) {
                                    ((VMFlowLayout.LayoutParams) cj.getLayoutParams()).top += (xSpare >> 1);
                                }
                            }
                        }
                        rowTop = top;
                    }
                }
            }
        }

        mTotalLines = lines;
        mNumTotal = childCount;

        // The widest row plus padding, and the bottom of the last row plus padding. resolveSize
        // limits both to what the parent allows.
        int width = Math.max(usedWidth, left - hSpacing) + getPaddingRight();
        int height = top + lineTop + getPaddingBottom();

        // Outside the collapsed state the label ends up GONE, so onLayout skips it.
        if (!(mMaxCollapsedHeight > 0 && hasOverflowed) && mExpandView != null) {
            mExpandView.setVisibility(View.GONE);
        }

        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public LayoutParams generateLayoutParams(final AttributeSet attrs)
    {
        return new VMFlowLayout.LayoutParams(this.getContext(), attrs);
    }

    @Override
    protected VMFlowLayout.LayoutParams generateDefaultLayoutParams()
    {
        return new VMFlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(final ViewGroup.LayoutParams p)
    {
        // Margins and other fields of p are dropped. The copy gets default spacing and no forced
        // break.
        return new VMFlowLayout.LayoutParams(p.width, p.height);
    }

    /**
     * Sets the collapsed state even for a non-positive value, but without a positive value
     * onMeasure never collapses.
     */
    public void setCollapsedMaxRows(final int topCollapsedMaxRows)
    {
        mCollapsed = true;
        mMaxCollapsedHeight = topCollapsedMaxRows;
        if (mMaxCollapsedHeight > 0) {
            if (mExpandView == null) {
                // The label text is read when the view is created, so setExpandLabel only affects
                // a label created afterwards.
                mExpandView = new VMLabelView(this.getContext());
                mExpandView.setText(mExpandLabel);
                // These foreign params are converted on addView, keeping the 50 px width and the
                // wrap-content height.
                mExpandView.setLayoutParams(new LinearLayout.LayoutParams(50, LayoutParams.WRAP_CONTENT));
                mExpandView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v)
                    {
                        growToExpanded();
                    }
                });
            } else {
                // An existing label is detached and re-added so that it stays the last child,
                // which the overflow logic depends on.
                ViewGroup parent = (ViewGroup) mExpandView.getParent();
                if (parent != null) {
                    parent.removeView(mExpandView);
                }
            }
            this.addView(mExpandView);
        }
        invalidate();
    }

    public void setExpandLabel(final String expandText)
    {
        mExpandLabel = expandText;
        invalidate();
    }

    /**
     * No relayout is requested, so the new spacing is used from the next measure pass.
     */
    public void setHorizontalSpacing(final int horizontalSpacing)
    {
        mHorizontalSpacing = horizontalSpacing;
    }

    public void setVerticalSpacing(final int verticalSpacing)
    {
        mVerticalSpacing = verticalSpacing;
    }

    public VMFlowLayout(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);

        mExpandLabel = context.getResources().getString(R.string.flowlayout_expand_label);

        //
        // Pull defaults from XML.
        //
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VMFlowLayout);
        // The horizontal and vertical spacing attributes default to 0 px when absent. The typed
        // array is recycled even if reading fails.
        if (a != null) {
            try {
                mHorizontalSpacing = a.getDimensionPixelSize(R.styleable.VMFlowLayout_android_horizontalSpacing, 0);
                mVerticalSpacing = a.getDimensionPixelSize(R.styleable.VMFlowLayout_android_verticalSpacing, 0);
            } finally {
                a.recycle();
            }
        }
    }

}

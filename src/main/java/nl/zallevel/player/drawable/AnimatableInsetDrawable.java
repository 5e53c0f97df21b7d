/*
 * Wraps one child drawable, shrinks the child's bounds by four insets and adds those insets to the
 * padding it reports, and passes almost every other Drawable call straight to the child. draw
 * shifts the canvas sideways by the offset last given to notifyDrawWithOffset and then draws the
 * child, so the child can slide without new bounds. InsetState holds the child and the insets and
 * is the ConstantState this drawable hands out, so newDrawable builds a fresh wrapper around a
 * cloned child. The child's callback is this wrapper, which relays invalidate and schedule
 * requests to its own host under its own identity.
 */
package nl.zallevel.player.drawable;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * > AnimatableInsetDrawable is a re-write of the android.graphics.drawable.InsetDrawable
 * > whose wrapped drawable can be drawn with a horizontal offset.
 */
public class AnimatableInsetDrawable extends Drawable implements Drawable.Callback {

    /**
     * Guards mutate so the child is mutated only on the first call.
     */
    private boolean mMutated;
    /**
     * Horizontal translation in pixels applied in draw; it starts at 0, so nothing shifts until
     * notifyDrawWithOffset is called.
     */
    private int _drawOffset = 0;
    private final Rect mTmpRect = new Rect();
    /**
     * Holds the child and insets; every getter and setter reads through it, so a wrapper whose
     * state has no child fails on the first delegated call.
     */
    private InsetState mInsetState;

    /**
     * Leaves the state with a null child and zero insets.
     */
    AnimatableInsetDrawable() {
        this(null, null);
    }

    public AnimatableInsetDrawable(Drawable drawable, int inset) {
        this(drawable, inset, inset, inset, inset);
    }

    public AnimatableInsetDrawable(Drawable drawable, int insetLeft, int insetTop, int insetRight, int insetBottom) {
        // Builds an empty InsetState first, then fills the fields; the child is used as given and
        // is not cloned.
        this(null, null);
        mInsetState.drawable = drawable;
        mInsetState.left = insetLeft;
        mInsetState.top = insetTop;
        mInsetState.right = insetRight;
        mInsetState.bottom = insetBottom;

        // The wrapper becomes the child's callback, so the child's invalidate and schedule
        // requests reach this object first.
        if (drawable != null) {
            drawable.setCallback(this);
        }
    }

    /**
     * Used by InsetState.newDrawable; the copy constructor clones the child, so the new wrapper
     * does not share a child drawable with the source.
     */
    private AnimatableInsetDrawable(InsetState state, Resources res) {
        mInsetState = new InsetState(state, this, res);
    }

    @Override
    public boolean canApplyTheme() {
        // Reports true only when theme attributes were carried over in the state.
        return mInsetState != null && mInsetState.themeAttrs != null;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // The offset is applied to a saved canvas and undone by restore, so it never leaks into
        // later drawing on the same canvas.
        canvas.translate(_drawOffset, 0f);
        mInsetState.drawable.draw(canvas);
        canvas.restore();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public int getAlpha() {
        return mInsetState.drawable.getAlpha();
    }

    @Override
    public int getChangingConfigurations() {
        // Combines this drawable's own flags, those stored in the state and the child's live flags
        // with bitwise OR.
        return super.getChangingConfigurations() | mInsetState.changingConfigs |
                mInsetState.drawable.getChangingConfigurations();
    }

    @Override
    public ConstantState getConstantState() {
        if (mInsetState.canConstantState()) {
            // Caches the combined configuration flags in the state before handing it out, so
            // copies report the same flags.
            mInsetState.changingConfigs = getChangingConfigurations();
            return mInsetState;
        }
        return null;
    }

    public Drawable getDrawable() {
        return mInsetState.drawable;
    }

    @Override
    public int getIntrinsicHeight() {
        return mInsetState.drawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return mInsetState.drawable.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        return mInsetState.drawable.getOpacity();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void getOutline(Outline outline) {
        mInsetState.drawable.getOutline(outline);
    }

    @Override
    public boolean getPadding(Rect resPadding) {
        // The child fills resPadding first; the insets are then added on top, for example child
        // left padding 2 plus left inset 5 gives 7.
        final boolean pad = mInsetState.drawable.getPadding(resPadding);
        resPadding.left += mInsetState.left;
        resPadding.right += mInsetState.right;
        resPadding.top += mInsetState.top;
        resPadding.bottom += mInsetState.bottom;
        // The OR of the four insets is nonzero when any inset is nonzero, so insets alone make
        // this report padding even if the child has none.
        return pad || (mInsetState.left | mInsetState.right | mInsetState.top | mInsetState.bottom) != 0;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Relays the child's request with this wrapper as the source, so the host sees the
        // drawable it actually holds.
        final Callback callback = getCallback();
        if (callback != null) {
            callback.invalidateDrawable(this);
        }
    }

    @Override
    public boolean isStateful() {
        return mInsetState.drawable.isStateful();
    }

    @Override
    public Drawable mutate() {
        // Mutates the child only when the superclass returns this same object, and only once.
        if (!mMutated && super.mutate() == this) {
            mInsetState.drawable.mutate();
            mMutated = true;
        }
        return this;
    }

    /**
     * Only stores the offset; it shows on the next draw, so the caller must trigger a redraw.
     */
    public void notifyDrawWithOffset(int offset) {
        _drawOffset = offset;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Reuses one Rect to avoid allocating on every bounds change.
        final Rect r = mTmpRect;
        r.set(bounds);
        r.left += mInsetState.left;
        r.top += mInsetState.top;
        r.right -= mInsetState.right;
        r.bottom -= mInsetState.bottom;

        // Example: bounds (0,0,100,40) with every inset 10 gives the child (10,10,90,30).
        mInsetState.drawable.setBounds(r.left, r.top, r.right, r.bottom);
    }

    @Override
    protected boolean onLevelChange(int level) {
        return mInsetState.drawable.setLevel(level);
    }

    @Override
    protected boolean onStateChange(int[] state) {
        final boolean changed = mInsetState.drawable.setState(state);
        // Bounds are set again after a state change so the child's bounds match the current
        // insets.
        onBoundsChange(getBounds());
        return changed;
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.scheduleDrawable(this, what, when);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mInsetState.drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mInsetState.drawable.setColorFilter(colorFilter);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setHotspot(float x, float y) {
        mInsetState.drawable.setHotspot(x, y);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        mInsetState.drawable.setHotspotBounds(left, top, right, bottom);
    }

    /**
     * New insets take effect at once because the child's bounds are recomputed from the current
     * bounds.
     */
    public void setInsets(int insetLeft, int insetTop, int insetRight, int insetBottom) {
        mInsetState.left = insetLeft;
        mInsetState.top = insetTop;
        mInsetState.right = insetRight;
        mInsetState.bottom = insetBottom;
        onBoundsChange(getBounds());
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // The child's visibility result is ignored; the return value comes from the superclass
        // alone.
        mInsetState.drawable.setVisible(visible, restart);
        return super.setVisible(visible, restart);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
    }

    /**
     * Shared state holding the child, the insets, the theme attributes and the cached
     * changing-configuration flags.
     */
    static final class InsetState extends ConstantState {

        /**
         * Cached result of whether the child can provide a ConstantState; valid only once
         * checkedConstantState is true.
         */
        boolean canConstantState;
        int changingConfigs;
        boolean checkedConstantState;
        int[] themeAttrs;

        Drawable drawable;
        int left;
        int top;
        int right;
        int bottom;

        InsetState(InsetState orig, AnimatableInsetDrawable owner, Resources res) {

            // With no source the fields keep their defaults, and the public constructors fill
            // them.
            if (orig != null) {
                themeAttrs = orig.themeAttrs;
                changingConfigs = orig.changingConfigs;

                if (res != null) {
                    // Clones the child through its own ConstantState, using the given resources
                    // when there are any.
                    drawable = orig.drawable.getConstantState().newDrawable(res);
                } else {
                    drawable = orig.drawable.getConstantState().newDrawable();
                }

                drawable.setCallback(owner);
                // The clone takes over the source child's bounds and level so it draws the same
                // way before the new wrapper gets bounds.
                drawable.setBounds(orig.drawable.getBounds());
                drawable.setLevel(orig.drawable.getLevel());
                left = orig.left;
                top = orig.top;
                right = orig.right;
                bottom = orig.bottom;
                // A copy made from a ConstantState is marked as cloneable without checking again.
                canConstantState = checkedConstantState = true;
            }
        }

        boolean canConstantState() {
            // Checks the child once and caches the result for later getConstantState calls.
            if (!checkedConstantState) {
                canConstantState = drawable.getConstantState() != null;
                checkedConstantState = true;
            }
            return canConstantState;
        }

        @Override
        public int getChangingConfigurations() {
            return changingConfigs;
        }

        @Override
        public Drawable newDrawable() {
            return new AnimatableInsetDrawable(this, null);
        }

        @Override
        public Drawable newDrawable(Resources res) {
            return new AnimatableInsetDrawable(this, res);
        }
    }

}

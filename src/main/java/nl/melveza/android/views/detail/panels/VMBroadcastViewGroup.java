/*
 * Shows a content item's TV broadcasts as a stack of overlapping tiles that expands into a full
 * list when tapped. updateFromCollectable filters the broadcasts, puts the selected one first,
 * caps the count, and builds one VMBroadcastView per entry with a collapsed top margin and an
 * expanded target margin. A click on the group or its read-more icon starts a ValueAnimator, and
 * its update listener calls synchronizeViews to move every tile between those two margins.
 * mAnimating and mCollapsed are shared between the click handler and the animator listener, and
 * they record whether an expansion is running or has finished.
 */
package nl.melveza.android.views.detail.panels;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import collectable.CollectablePanel;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.melveza.android.R;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.models.VMUser;
import ellano.ui.helpers.TvGuideViewUtil;

public class VMBroadcastViewGroup extends RelativeLayout implements CollectablePanel, View.OnClickListener {

    private static final String TAG = "VMBroadcastViewGroup";
    private static final boolean DEBUG = false;

    /**
     * Above this many tiles the collapsed stack stops spreading out; see hardDivider in
     * updateFromCollectable.
     */
    private static final int MAX_DISPLAY_COUNT = 5; // number too fit on screen
    /**
     * Broadcasts past this count are dropped, both from the collapsed stack and from the expanded
     * list.
     */
    private static final int HARD_DISPLAY_LIMIT = 10; // item limit for large amount of broadcasts

    /**
     * Combined with mVerticalMargin to give the expanded row stride; with rowMargin 16, mHeight is
     * broadcastViewHeightSmall + 8 and each tile sits broadcastViewHeightSmall + 16 below the one
     * before.
     */
    private final int mHeight;
    private final int mVerticalMargin;
    /**
     * Spacing between stacked tiles while collapsed; it is broadcastViewHeightBig divided over
     * hardDivider steps.
     */
    private int mVerticalOffset;
    private boolean mCollapsed;

    private String mCurrentContentId;

    /**
     * Ordered tiles, with index 0 holding the selected broadcast and drawn on top; null until a
     * successful update.
     */
    private VMBroadcastElementWithView[] mBroadcastsWithViews;
    private int mCount;
    private boolean mSanitizeBroadcasts = true;

    private ImageView mReadMoreIcon = null;

    private ValueAnimator mAnimator;
    /**
     * 1 while expanding, -1 while collapsing and 0 when idle; the animator listener turns this
     * into mCollapsed when a run ends.
     */
    private int mAnimating = 0;
    private static final long ANIMATION_DURATION_EXPAND = 333L;
    private static final long ANIMATION_DURATION_COLLAPSE = 250L;

    /**
     * Number of tiles actually built, never more than HARD_DISPLAY_LIMIT; the layout loop and
     * synchronizeViews both iterate up to it.
     */
    private int mHardLimit;


    /**
     * Pairs a broadcast's data with its tile view and the two top margins the tile moves between.
     */
    private class VMBroadcastElementWithView extends VMBroadcastElement {

        public final VMBroadcastView view;
        /**
         * topOffset is the collapsed top margin and fullTop is the expanded one.
         */
        public int topOffset, fullTop;
        /**
         * Equals fullTop minus topOffset, so topOffset + travelDistance * fraction gives the
         * margin at any point of the animation.
         */
        public float travelDistance;

        public VMBroadcastElementWithView(Context context, VMBroadcastElement base) {
            super(base.getItem());
            view = new VMBroadcastView(context);
            view.setProgressUpdatesEnabled(true);
            // Copies the display data from the source element, because the superclass constructor
            // only receives the item.
            view.updateFromBroadcastElement(base);
        }

        public VMBroadcastElementWithView(Parcel in) {
            super(in);
            // A tile restored from a Parcel has no view, and synchronizeViews skips such entries.
            view = null;
        }

        private final Parcelable.Creator<VMBroadcastElementWithView> CREATOR =
                new Parcelable.Creator<VMBroadcastElementWithView>() {
                    @Override
                    public VMBroadcastElementWithView createFromParcel(Parcel in) {
                        return new VMBroadcastElementWithView(in);
                    }

                    @Override
                    public VMBroadcastElementWithView[] newArray(int size) {
                        return new VMBroadcastElementWithView[size];
                    }
                };
    }

    private final Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Only a run that reaches its end changes mCollapsed; a cancelled run clears
            // mAnimating but leaves mCollapsed as it was.
            if (mAnimating == 1) {
                mCollapsed = false;
            } else if (mAnimating == -1) {
                mCollapsed = true;
            }
            mAnimating = 0;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mAnimating = 0;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    private final ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // A fraction from 0 to 1; the overshoot interpolator pushes it briefly above 1, so
            // tiles move slightly past their expanded position before settling.
            float value = (Float) valueAnimator.getAnimatedValue();
            synchronizeViews(value);
        }
    };

    public VMBroadcastViewGroup(Context context) {
        this(context, null, 0);
    }

    public VMBroadcastViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMBroadcastViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final Resources resources = context.getResources();
        final int margin = resources.getDimensionPixelSize(R.dimen.rowMargin);
        final int heightSmall = resources.getDimensionPixelSize(R.dimen.broadcastViewHeightSmall);
        // Tile height plus half the row margin; mVerticalMargin adds the other half between
        // expanded rows.
        mHeight = heightSmall + (margin / 2);
        mVerticalMargin = margin / 2;

        // The group starts collapsed with no tiles, and onClick does nothing until
        // updateFromCollectable has built the read-more icon.
        resetState();

        setClickable(true);
        // The group itself is clickable, so a tap anywhere on the stack expands it, not only a tap
        // on the icon.
        setOnClickListener(this);
    }

    private void animateExpand() {
        // bail-out conditions
        if (mAnimating == 1) {
            // A second request while already expanding is ignored, so the running animation does
            // not restart from 0.
            return;
        }

        if (mAnimator != null) {
            // Cancelling fires onAnimationCancel, which clears mAnimating before it is set to 1
            // again below.
            mAnimator.cancel();
            mAnimator = null;
        }

        mAnimating = 1;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setInterpolator(new OvershootInterpolator());
        mAnimator.setDuration(ANIMATION_DURATION_EXPAND);
        mAnimator.addListener(mAnimatorListener);
        mAnimator.addUpdateListener(mAnimatorUpdateListener);
        mAnimator.start();
    }

    private void resetState() {
        mBroadcastsWithViews = null;
        mCount = 0;
        mAnimator = null;
        mCurrentContentId = null;
        mCollapsed = true;
    }

    private void synchronizeViews(float percentage) {
        // Runs on every animation frame and is bounded by mHardLimit, so broadcasts dropped by
        // HARD_DISPLAY_LIMIT are never touched.
        for (int i = 0; i < mHardLimit; i++) {
            final VMBroadcastView view = mBroadcastsWithViews[i].view;
            if (view == null) {
                continue;
            }

            view.setContentOpacity(0f);
            // Tiles hidden as GONE in the collapsed stack become visible once the expansion
            // starts.
            view.setVisibility(VISIBLE);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (layoutParams != null) {
                // Example: topOffset 40 and fullTop 200 give travelDistance 160; at 0.5 the margin
                // is floor(40 + 80) = 120, and at 1.0 it is 200.
                layoutParams.topMargin = (int) Math.floor(mBroadcastsWithViews[i].topOffset + mBroadcastsWithViews[i].travelDistance * percentage);
                view.setLayoutParams(layoutParams);
            }
        }
    }

    private void updateGUI() {
        setVisibility(VISIBLE);

        // The cast requires the group to sit in a LinearLayout; clearing both margins lets the
        // tiles span the parent's full width.
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        if (layoutParams != null) {
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
        }

        requestLayout();
    }

    @Override
    public void onClick(View view) {
        // Only the collapsed state with a built icon expands the group; once expanded, further
        // clicks are ignored.
        if (mCollapsed && mReadMoreIcon != null) {

            mReadMoreIcon.setEnabled(false); // prevent re-clicking the button

            TvGuideViewUtil.fadeOut(getContext(), mReadMoreIcon);

            // Reports the number of tiles built, which is at most HARD_DISPLAY_LIMIT.
            VMAnalytics.getInstance().trackBroadcastExpansion(mBroadcastsWithViews.length);
            animateExpand();
        }
    }

    /**
     * When false, updateFromCollectable shows the broadcasts as given, with no key, follow or
     * end-time checks; it only takes effect on the next update.
     */
    public void setSanitizeBroadcasts(boolean sanitizeBroadcasts) {
        this.mSanitizeBroadcasts = sanitizeBroadcasts;
    }

    @Override
    public boolean updateFromCollectable(VMCollectable collectable) {
        // A null collectable gives a null id and ends in the hide branch below.
        final String id = collectable == null ? null : collectable.key.getQualifiedId();
        final VMContentItem content = collectable instanceof VMContentItem ? (VMContentItem) collectable : null;
        // With nothing to show, the old tiles are cleared and the group is hidden, and callers
        // receive false.
        if (content == null || content.broadcasts == null || content.broadcasts.length == 0) {
            removeAllViews();
            setVisibility(GONE);
            return false;
        } else if (id == null) {
            removeAllViews();
            setVisibility(GONE);
            return false;
        } else if (mCurrentContentId != null && !mCurrentContentId.equals(id)) {
            // ignore outdated object
            return false;
        }

        mCurrentContentId = id;

        // Clears the tile array, count, animator and content id and returns to collapsed, so each
        // update rebuilds everything from scratch.
        resetState();
        removeAllViews();

        // Raw count before filtering; the filtered count is kept in broadcastCount.
        mCount = (content.broadcasts != null ? content.broadcasts.length : 0);

        if (mCount == 0) {
            return false;
        }

        final VMBroadcastElement[] broadcastDataElements; // temp array for the sanitized list
        int broadcastCount;

        if (mSanitizeBroadcasts) {
            // Sized for the case where nothing is filtered out; only the first broadcastCount
            // slots get filled.
            broadcastDataElements = new VMBroadcastElement[mCount];
            broadcastCount = 0;
            int i = 0;
            // Seconds since the epoch, the unit passed to hasEnded.
            final long now = System.currentTimeMillis() / 1000;

            ProfileManager pm = ProfileManager.getInstance();
            VMUser vmUser = null;
            if (pm != null) {
                vmUser = pm.getUser();
            }

            for (; i < mCount; i++) {
                VMBroadcastElement be = content.broadcasts[i];
                if (!be.hasValidKey()) {
                    // Incorrect data.
                    continue;
                }

                // The first entry skips the follow check but still needs a valid key and must not
                // have ended; with no profile user, only that first entry can pass.
                if (i > 0 && (vmUser == null || !vmUser.isFollowingChannel(be.channelId))) {
                    // Apart from the first one, only broadcasts on channels the user follows are shown.
                    continue;
                }

                if (be.hasEnded(now)) {
                    // Done.
                    continue;
                }

                broadcastDataElements[broadcastCount++] = be;
            }
        } else {

            // The source array is used directly and nothing is filtered out.
            broadcastDataElements = content.broadcasts;
            broadcastCount = broadcastDataElements.length;
        }

        final Context applicationContext = getContext();

        final int heightBig =
                applicationContext.getResources().getDimensionPixelSize(R.dimen.broadcastViewHeightBig);
        final VMBroadcastElement selectedBroadcast = content.getSelectedBroadcast();
        final VMBroadcastElement[] broadcastsSorted; // final sorted array
        int index = 0;

        // For example, 12 filtered broadcasts become 10 tiles.
        broadcastCount = Math.min(HARD_DISPLAY_LIMIT, broadcastCount);
        mHardLimit = broadcastCount;
        // Number of vertical steps in the collapsed stack: up to 5 tiles each get their own step,
        // and with more the stack uses 4 steps and later tiles pile onto the last one. For
        // example, 7 tiles give 4 steps and 3 tiles give 3.
        final int hardDivider = broadcastCount > MAX_DISPLAY_COUNT ? MAX_DISPLAY_COUNT - 1 : broadcastCount;

        if (hardDivider > 0) {
            // For example, heightBig 120 with hardDivider 4 gives an offset of 30 pixels.
            mVerticalOffset = heightBig / hardDivider;
        } else {
            // Only reached when broadcastCount is 0, and the layout branch below is then skipped.
            mVerticalOffset = heightBig;
        }

        // re-arrange the items order
        // - current broadcast as first tile
        // - consecutive tiles, with current tile excluded
        if (broadcastCount > 0) {

            broadcastsSorted = new VMBroadcastElement[broadcastCount];

            if (selectedBroadcast != null) {
                // The selected broadcast takes slot 0 even if the filters removed it.
                broadcastsSorted[index++] = selectedBroadcast;
            }

            // Only the first mHardLimit filtered entries are considered, and each is compared with
            // the selected broadcast by key.
            for (int i = 0; i < mHardLimit; i++) {

                // exclude the  current broadcast since we just re-added it above
                if (selectedBroadcast != null && broadcastDataElements[i].key.equals(selectedBroadcast.key)) {
                    continue;
                }

                // When the selected broadcast was not among those entries, the loop stops one
                // entry early, so the array holds exactly mHardLimit items.
                if (index >= mHardLimit) {
                    break;
                }

                broadcastsSorted[index++] = broadcastDataElements[i];
            }

            mBroadcastsWithViews = new VMBroadcastElementWithView[broadcastCount];

            int visibleViewCount = 0;
            int topMostViewId = 0;

            // Tiles are built from last to first, so lower indices are added later and drawn above
            // higher ones, which puts the selected tile on top.
            for (int i = mHardLimit - 1; i >= 0; i--) {
                // create view
                mBroadcastsWithViews[i] = new VMBroadcastElementWithView(applicationContext, broadcastsSorted[i]);

                // create layout params
                int topMarginCalculated;
                final int topMarginMax = mVerticalOffset * hardDivider;
                if (i >= hardDivider) {
                    // For example, with 7 tiles and an offset of 30, tiles 4 to 6 all get a margin
                    // of 120.
                    topMarginCalculated = topMarginMax; // stuck to last position
                } else {
                    topMarginCalculated = mVerticalOffset * i; // increment
                }
                final int topMargin = topMarginCalculated;

                final VMBroadcastElementWithView be = mBroadcastsWithViews[i];
                be.topOffset = topMargin;
                // The expanded position is one row stride per index, so tile 3 sits at 3 *
                // (mHeight + mVerticalMargin).
                be.fullTop = (mHeight + mVerticalMargin) * i;
                be.travelDistance = be.fullTop - be.topOffset;

                final RelativeLayout.LayoutParams tileLayoutParams =
                        new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT);
                tileLayoutParams.topMargin = topMargin;

                // set remaining parameters
                if (i > 0 && mVerticalOffset > 10) { // fade-out effect
                    // Tiles further down the stack get 0.55, 0.60 and so on; this is skipped when
                    // the offset is 10 pixels or less.
                    mBroadcastsWithViews[i].view.setContentOpacity((.5f + i * .05f));
                }

                // views stacked beyond the last position are hidden until expanded
                if (i > hardDivider) {
                    // For example, with 7 tiles, indexes 5 and 6 are hidden while tile 4 stays
                    // visible on the last step.
                    mBroadcastsWithViews[i].view.setVisibility(GONE);
                }

                if (topMostViewId == 0) {
                    mBroadcastsWithViews[i].view.setId(R.id.broadcast_0);
                    topMostViewId = R.id.broadcast_0;
                }

                if (i == 0) { // first
                    mBroadcastsWithViews[i].view.setId(R.id.broadcast_0);
                }

                addView(mBroadcastsWithViews[i].view, tileLayoutParams);
                // Counts every added tile, hidden ones included, so it ends equal to mHardLimit.
                visibleViewCount++;
            }

            // A single tile has nothing to expand, so no read-more icon is shown.
            if (visibleViewCount < 2) {
                if (mReadMoreIcon != null) {
                    mReadMoreIcon.setVisibility(GONE);
                }
            } else {
                // A new icon is created on each update; the earlier removeAllViews has already
                // removed the previous one.
                mReadMoreIcon = new ImageView(getContext());
                mReadMoreIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                mReadMoreIcon.setVisibility(VISIBLE);
                mReadMoreIcon.setId(R.id.broadcast_readmore);
                mReadMoreIcon.setImageResource(R.drawable.ic_hs_tvguide_tile_button);
                mReadMoreIcon.setClickable(true);
                mReadMoreIcon.setOnClickListener(this);

                final int iconWidth = getContext().getResources().getDimensionPixelSize(R.dimen.broadcastReadMoreWidth);
                // The icon is as tall as the collapsed stack and sits centred at the group's
                // bottom.
                final RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(iconWidth, heightBig);
                iconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                addView(mReadMoreIcon, iconLayoutParams);
            }

            updateGUI();

            // true tells the caller that the panel has content to show.
            return true;
        } else {
            if (mReadMoreIcon != null) {
                mReadMoreIcon.setVisibility(GONE);
            }
            setVisibility(GONE);
        }

        return false;
    }

    /**
     * Passes the layout request on to every child broadcast view.
     */
    public void doViewLayout() {
        // Null before the first successful update and after resetState.
        if (mBroadcastsWithViews != null) {
            for (int i = 0; i < mBroadcastsWithViews.length; i++) {
                mBroadcastsWithViews[i].view.doViewLayout();
            }
        }
    }
}

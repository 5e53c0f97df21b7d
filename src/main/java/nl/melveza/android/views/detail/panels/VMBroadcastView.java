/*
 * Shows one TV broadcast as a horizontal row: a channel logo, the channel name above either a
 * schedule text or a start-time/progress/end-time strip, and a block of alert or watch-live
 * buttons. Content arrives through updateFromCollectable or updateFromBroadcastElement, which
 * store mBroadcastElement, reset mViewState to UNDEF and let updateFromElement fill the widgets
 * and call checkViewState. checkViewState derives PENDING, AIRING or AIRED from the clock and, on
 * a change, applyViewState posts the widget changes to the view's message queue. While attached to
 * a window the view gets ticks from ChangeEventsManager that advance the progress bar and repeat
 * the state check. The button block is shown or hidden by animating its layout width between 0 and
 * mActionButtonWidth.
 */
package nl.melveza.android.views.detail.panels;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import app.ui.broadcast.BroadcastActionListener;
import app.config.AppConfig;
import ellano.ui.helpers.TvGuideViewUtil;
import channels.Channel;
import collectable.CollectablePanel;
import app.support.UsageStats;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.gui.GlanceDialogs;
import nl.melveza.android.gui.GuiLayoutHelper;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.views.VMAlertWatchLive;
import nl.melveza.android.views.VMTristateView;

/* Display Broadcast view with either schedule time or ProgressBar +  Reminder or Watch Live button */

public class VMBroadcastView extends LinearLayout implements
        ChangeEventsManager.TickListener, CollectablePanel, BroadcastActionListener {
    /***************************************************************************
     * Constants
     **************************************************************************/

    private static final String TAG = "VMBroadcastView";

    private static final boolean DEBUG = false;

    /**
     * Candidate check periods in milliseconds: one second and fifteen seconds.
     */
    private static final long CHECK_PERIOD_SHORT = 1000L;
    private static final long CHECK_PERIOD_LONG = 15000L;

    /**
     * Beta builds pick the 1000 ms period, all other builds the 15000 ms period.
     */
    private static final long BROADCAST_UPDATE_PERIOD = AppConfig.IS_BETA ? CHECK_PERIOD_SHORT : CHECK_PERIOD_LONG;

    private static final boolean ENABLED_SMOOTHSCROLL = false;

    /**
     * 15 * 1000 gives 15000 ms.
     */
    private static final long BROADCAST_WAIT_PENDING_PERIOD = 15 * 1000;

    /***************************************************************************
     * VMBroadcastViewState enum
     **************************************************************************/

    public enum VMBroadcastViewState {
        /**
         * No broadcast is set, or no state has been applied yet; checkViewState yields this only
         * when mBroadcastElement is null.
         */
        UNDEF,
        /**
         * The broadcast has neither ended nor reports itself as airing.
         */
        PENDING,
        /**
         * The broadcast reports itself as airing and has not ended.
         */
        AIRING,
        /**
         * The broadcast has ended at the current epoch second; this wins over AIRING.
         */
        AIRED
    }

    /***************************************************************************
     * Attributes
     **************************************************************************/

    private final TextView mText;
    /**
     * Square channel logo, channelSize pixels on each side.
     */
    private final SimpleDraweeView mChannel;
    /**
     * Shows the schedule text as its first view and the progress strip as its second view.
     */
    private final VMScheduleTimeOrProgress mScheduleTimeOrProgress;
    /**
     * Middle column holding the channel name and mScheduleTimeOrProgress; it takes whatever width
     * the logo and buttons leave.
     */
    private final LinearLayout mVerticalInner;
    /**
     * Alert / watch-live buttons; this view is registered as their listener, so their clicks
     * arrive in onAlertClicked and onWatchLiveClicked.
     */
    private final VMAlertWatchLive mActionButtons;

    /** the current View State */
    private VMBroadcastViewState mViewState = VMBroadcastViewState.UNDEF;

    /**
     * Vertical scroll offset to apply to mActionButtons after the first layout; -1 means nothing
     * is pending, and the value is reset to -1 once used.
     */
    private int mScrollToAfterLayout = -1;
    /**
     * Set after the first handled layout, by either mLayoutListener or doViewLayout; from then on
     * both skip the pending scroll.
     */
    private boolean mScrollViewLayedOut = false;

    /** the Live Url link to the video stream */
    private String mLiveURL = null;

    /** flag indicating if the progress updates should be enabled */
    private boolean mProgressUpdatesEnabled = false;

    /** the currently displayed broadcastElement */
    private VMBroadcastElement mBroadcastElement;

    /** Flag indicating if the action buttons are currently visible / displayed */
    private boolean mActionButtonsVisible = true;
    /**
     * Full width of the button block, taken from getViewWidth in the constructor; the show and
     * hide animations run between 0 and this value.
     */
    private int mActionButtonWidth = 0;

    /***************************************************************************
     * Private Methods
     **************************************************************************/

    /**
     * custom layout listener
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Runs its work only once: applies a pending scroll, unregisters itself and sets
        // mScrollViewLayedOut so later layout passes do nothing here.
        @Override
        public void onGlobalLayout() {
            if (!mScrollViewLayedOut) {
                if (mScrollToAfterLayout > -1) {
                    // Animated scroll; the offset is then reset so the scroll is not repeated.
                    mActionButtons.smoothScrollTo(0, mScrollToAfterLayout);

                    mScrollToAfterLayout = -1;
                }

                ViewTreeObserver obs = VMBroadcastView.this.getViewTreeObserver();
                Util.ViewHelper.removeGlobalLayoutListener(obs, this);

                mScrollViewLayedOut = true;
            }
        }
    };

    /**
     * Shows the action buttons and switches them to the alert button.
     */
    private void animateToAlertButton() {
        // showActionButtons returns at once when the block is already visible, so only the button
        // state changes in that case.
        this.showActionButtons();
        mActionButtons.resetState();
    }

    /**
     * Hides the action buttons and blanks them.
     */
    private void animateToBlank() {
        // The width animation and the switch to BLANK start together.
        this.hideActionButtons();
        mActionButtons.setState(VMTristateView.VMTristateState.BLANK);
    }

    /**
     * Shows the action buttons and switches them to the watch live button.
     */
    private void animateToWatchLiveButton() {
        this.showActionButtons();
        mActionButtons.refreshWatchState();
    }

    /**
     * Update the view according to the current broadcast state.
     */
    private void applyViewState(final VMBroadcastViewState state) {
        // The widget changes are posted to run later on the UI thread, and mViewState is only
        // updated inside that runnable; a check made before it runs still compares against the
        // previous state.
        post(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case PENDING:
                        // Pending broadcasts show their start-to-end range as text instead of the
                        // progress strip.
                        mScheduleTimeOrProgress.setScheduleTimeText(Util.formatDisplayDateRange(mBroadcastElement.getStart(), false, false, true, mBroadcastElement.getEnd()));
                        mScheduleTimeOrProgress.hideProgress();

                        if (isAlertable(mBroadcastElement) && state == VMBroadcastViewState.PENDING) {
                            animateToAlertButton(); // just animate
                        } else {
                            animateToAlertButton(); // just animate
                        }

                        break;

                    // Only this state enables progress updates, so onTickFine then pushes the
                    // elapsed seconds into the bar.
                    case AIRING:
                        // if the broadcast is currently airing, we display the progressbar and the watch
                        // live button
                        mScheduleTimeOrProgress.showProgress();

                        // enable progress updates
                        setProgressUpdatesEnabled(true);

                        // A null or empty live URL leaves nothing to watch, so the button block is
                        // collapsed.
                        if (mLiveURL == null || mLiveURL.isEmpty()) {
                            // there is no live stream available, so the action buttons are hidden
                            hideActionButtons();
                        } else {
                            showActionButtons();
                            animateToWatchLiveButton();
                        }

                        break;

                    // Ended broadcasts get the same range text as pending ones.
                    case AIRED:
                        // if the broadcast has aired, its schedule time is displayed like a pending one

                        mScheduleTimeOrProgress.setScheduleTimeText(Util.formatDisplayDateRange(mBroadcastElement.getStart(), false, false, true, mBroadcastElement.getEnd()));
                        // Since state is AIRED here, the buttons end up hidden and blanked.
                        mScheduleTimeOrProgress.hideProgress();
                        if (isAlertable(mBroadcastElement) && state == VMBroadcastViewState.PENDING) {
                            animateToAlertButton(); // just animate
                        } else {
                            animateToBlank(); // just animate
                        }

                        break;

                    // UNDEF also turns off progress updates, so ticks stop writing to the bar.
                    case UNDEF:
                        // hide the progress and disable the progress updates
                        mScheduleTimeOrProgress.hideProgress();
                        setProgressUpdatesEnabled(false);

                        hideActionButtons();

                        break;

                    default:
                        break;
                }

                // Recording the state here makes the next checkViewState compare against what was
                // actually applied.
                mViewState = state;

            }
        });
    }

    /**
     * Checks the current viewstate. Changes if required the view state.
     */
    private void checkViewState() {
        // Starts from UNDEF, so a null broadcast always resolves to UNDEF.
        VMBroadcastViewState newViewState = VMBroadcastViewState.UNDEF;

        if (mBroadcastElement != null) {
            // The clock is passed as epoch seconds by integer division, e.g. 1700000000999 ms
            // gives 1700000000; the end check runs first, so an ended broadcast is AIRED before
            // isAiring is asked.
            if (mBroadcastElement.hasEnded(System.currentTimeMillis() / 1000)) {
                // check if the current broadcast has ended
                newViewState = VMBroadcastViewState.AIRED;
            } else if (mBroadcastElement.isAiring()) {
                // check if the current broadcast is airing right now
                newViewState = VMBroadcastViewState.AIRING;
            } else {
                // default to pending
                newViewState = VMBroadcastViewState.PENDING;
            }
        }

        // if the new state differs from the old one, freaking apply the view state
        if (newViewState != mViewState) {
            // Applying only on a change keeps each tick from restarting the button animations.
            applyViewState(newViewState);
        }

        // trigger alert button refresh
        if (mViewState == VMBroadcastViewState.PENDING) {
            // While pending, the alert state is refreshed on every check, not just on a state
            // change.
            this.mActionButtons.refreshAlertState();
        }
    }

    /**
     * Hides the action buttons using an animation.
     */
    private void hideActionButtons() {
        // The flag makes repeated calls harmless; it flips immediately, before the 250 ms
        // animation finishes.
        if (!mActionButtonsVisible) {
            return;
        }

        mActionButtonsVisible = false;

        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mActionButtons.getLayoutParams();

        // Each frame writes the animated width into the buttons' LayoutParams and requests a
        // layout, so the weighted middle column grows into the freed space.
        ValueAnimator anim = ValueAnimator.ofInt(mActionButtonWidth, 0);
        anim.setDuration(250);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.width = (int) valueAnimator.getAnimatedValue();
                requestLayout();
            }

        });
        anim.start();
    }

    /**
     * Checks whether the given broadcast can be alerted
     *
     * @return true if alerting is possible
     */
    private boolean isAlertable(VMBroadcastElement broadcast) {
        // The user's alert interval is the look-ahead window; with no user it is 0, and the check
        // runs against the current epoch second.
        VMUser user = ProfileManager.getInstance().getUser();
        int token = (user != null) ? user.getAlertInterval() : 0;
        return broadcast.isStartingWithin(System.currentTimeMillis() / 1000, token);
    }

    /**
     * Resets the view. Cleans up
     */
    private void resetView() {
        // Clears every widget to its empty look and sets UNDEF directly, without applyViewState,
        // so the button block keeps its current visibility.
        mText.setText("");

        mChannel.setImageResource(R.drawable.asset_logo_placeholder);

        mScheduleTimeOrProgress.setStartTime("");
        mScheduleTimeOrProgress.setEndTime("");
        mScheduleTimeOrProgress.setProgress(0);
        mScheduleTimeOrProgress.setScheduleTimeText("Geen titel");
        mScheduleTimeOrProgress.hideProgress();

        // Same effect as the hideProgress call just above.
        setProgressVisibility(false);

        mViewState = VMBroadcastViewState.UNDEF;
    }

    /**
     * Sets the visibility of the Progressbar.
     */
    private void setProgressVisibility(boolean visible) {
        // Maps true to the progress strip and false to the schedule text.
        if (visible) {
            mScheduleTimeOrProgress.showProgress();
        } else {
            mScheduleTimeOrProgress.hideProgress();
        }
    }

    /**
     * Shows the action buttons using an animation.
     */
    private void showActionButtons() {
        // Mirror of hideActionButtons, animating from 0 to mActionButtonWidth; no duration is set,
        // so ValueAnimator's default duration applies.
        if (mActionButtonsVisible) {
            return;
        }

        mActionButtonsVisible = true;

        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mActionButtons.getLayoutParams();

        ValueAnimator anim = ValueAnimator.ofInt(0, mActionButtonWidth);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.width = (int) valueAnimator.getAnimatedValue();
                requestLayout();
            }

        });
        anim.start();

    }

    /**
     * Updates the view from the current broadcast element.
     *
     * @return true if the update was successful, false otherwise
     */

    private boolean updateFromElement() {
        // Needs a non-null mBroadcastElement: its channelId is read below without a check.
        if (mActionButtons != null) {
            mActionButtons.setBroadcast(mBroadcastElement);
        }

        // The channel is looked up by the broadcast's channelId; an unknown channel returns false
        // and leaves the widgets and mLiveURL as they were.
        Channel channel = ContentManager.getInstance().getAssetCollection().getChannel(mBroadcastElement.channelId);
        if (channel != null) {
            // A channel's own live URL wins; otherwise the URL is built from the channel id.
            if (channel.liveUrl != null) {
                mLiveURL = channel.liveUrl;
            } else {
                // fall back to the stream url derived from the channel id
                mLiveURL = TvGuideViewUtil.getLiveStreamUrl(mBroadcastElement.channelId);
            }

            // The logo comes from a URI built from the channel id, loaded through the app's
            // channel cache.
            mChannel.setImageURI(GuiLayoutHelper.IconPaths.getChannelIconUri(channel.id),
                    EllaNoApp.getInstance().getChannelsCache());

            mText.setText(channel.name);

            mScheduleTimeOrProgress.setScheduleTimeText(Util.formatDisplayDate(mBroadcastElement.getStart(), false, false, true));
            mScheduleTimeOrProgress.setStartTime(Util.formatTime(mBroadcastElement.getStart()));
            mScheduleTimeOrProgress.setEndTime(Util.formatTime(mBroadcastElement.getEnd()));
            // The bar is filled in the ratio elapsed to duration, e.g. progress 1800 of max 3600
            // fills half of it.
            mScheduleTimeOrProgress.setProgressMax(mBroadcastElement.getDuration());
            mScheduleTimeOrProgress.setProgress(mBroadcastElement.getElapsedSecondsNow());
            // The strip starts hidden; applyViewState shows it only for AIRING.
            mScheduleTimeOrProgress.hideProgress();

            setVisibility(View.VISIBLE);
            // The caller has just reset mViewState to UNDEF and the element is non-null, so this
            // check always applies a real state.
            checkViewState();

            return true;
        }

        return false;
    }

    /**
     * Does the actual viewUpdate depending on the current Broadcast state. Transitions to the
     * AIRING state if needs be
     */
    private void updateView() {
        // Needs a non-null mBroadcastElement whenever progress updates are on.
        if (mProgressUpdatesEnabled) {
            mScheduleTimeOrProgress.setProgress(mBroadcastElement.getElapsedSecondsNow());
        }

        checkViewState();
    }

    /***************************************************************************
     * Override Methods
     **************************************************************************/

    public void doViewLayout() {
        // Non-animated counterpart of mLayoutListener, sharing its flag: whichever runs first does
        // the scroll, with scrollTo here instead of smoothScrollTo.
        boolean _debug = AppConfig.IS_BETA;

        if (!mScrollViewLayedOut) {
            if (mScrollToAfterLayout > -1) {
                mActionButtons.scrollTo(0, mScrollToAfterLayout);
                mScrollToAfterLayout = -1;
            }

            mScrollViewLayedOut = true;
        }

    }

    /*
     * @see app.ui.broadcast.BroadcastActionListener#onAlertClicked(VMBroadcastElement, boolean)
     */
    @Override
    public boolean onAlertClicked(final VMBroadcastElement element, boolean isWatchable) {
        // Without a login nothing is changed and false is returned.
        if (!VertigoUI.requireLogin()) {
            return false;
        }

        final ProfileManager profileManager = ProfileManager.getInstance();
        final VMUser user = profileManager.getUser();

        final long millisecondElapsedSinceEpoch = System.currentTimeMillis();

        if (!element.isAiringAt(millisecondElapsedSinceEpoch / 1000)) {
            element.hasEnded(millisecondElapsedSinceEpoch / 1000);
        }

        // Watchlist membership is captured before any change so the dialog callback can tell
        // whether the user actually toggled it.
        final boolean originallyInWatchlist = profileManager.isElementInWatchlist(element);

        if (user != null) {
            // A broadcast already in the watchlist has its alert cleared at once, without a dialog
            // and without analytics tracking.
            if (originallyInWatchlist) {
                ProfileManager.getInstance().setAlertState(element, false, -1);
            } else {
                // Otherwise a dialog is shown; its callback runs later, re-checks the view and
                // tracks the toggle only when membership changed.
                GlanceDialogs.showAlertDialog(getContext(), element, new Runnable() {
                    @Override
                    public void run() {
                        checkViewState();

                        // track the alert only if the watchlist state has changed
                        boolean nowInWatchlist = profileManager.isElementInWatchlist(element);
                        if (nowInWatchlist != originallyInWatchlist) {
                            VMAnalytics.getInstance().trackAlertToggle(getContext(), nowInWatchlist);
                        }
                    }
                });

            }

            // Runs right away for the direct removal; the dialog path gets a second check from its
            // callback.
            checkViewState();

            return true;
        }

        // Reached when login passed but no user profile is set.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onAttachedToWindow()
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Ticks are only received while attached to a window.
        ChangeEventsManager.getInstance().addTickListener(this);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        // Unregistered before super so no tick reaches a detached view.
        ChangeEventsManager.getInstance().removeTickListener(this);

        super.onDetachedFromWindow();
    }

    /*
     * (non-Javadoc)
     * @see ChangeEventsManager.TickListener#onTickCoarse()
     */
    @Override
    public void onTickCoarse() {
        // Coarse ticks only re-evaluate the state; they never touch the progress bar.
        checkViewState();
    }

    /*
     * (non-Javadoc)
     * @see ChangeEventsManager.TickListener#onTickFine()
     */
    @Override
    public void onTickFine() {
        // Guards against ticks arriving before any broadcast is set, and advances the bar only
        // while the broadcast is airing.
        if (mProgressUpdatesEnabled && mBroadcastElement != null) {
            mScheduleTimeOrProgress.setProgress(mBroadcastElement.getElapsedSecondsNow());
        }
        checkViewState();
    }

    /*
     * (non-Javadoc)
     * @see app.ui.broadcast.BroadcastActionListener#onWatchLiveClicked()
     */
    @Override
    public void onWatchLiveClicked() {
        // Nothing happens without a current activity; with one, the action is logged even when
        // there is no URL.
        EllaNoApp app = EllaNoApp.getInstance();

        // trigger Live play
        if (app.getCurrentActivity() != null) {
            UsageStats.logAction("play_live");

            if (mLiveURL != null) {
                // ACTION_VIEW with the stream URL leaves the choice of player to the system.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mLiveURL));

                Activity activity = EllaNoApp.getInstance().getCurrentActivity();

                if (activity != null) {
                    activity.startActivity(intent);

                    // Live play is tracked under the channel name only after the activity was
                    // started and the channel still resolves.
                    Channel channel = ContentManager.getInstance().getAssetCollection().getChannel(mBroadcastElement.channelId);
                    if (channel != null) {
                        VMAnalytics.getInstance().trackPlayLive(channel.name);
                    }
                }
            } else if (!AppConfig.IS_BETA) {
                boolean _testBuild = AppConfig.IS_TEST_BUILD;
            }
        }
    }

    /**
     * Sets the transparency of the content; an opacity of 1 hides the content completely.
     */
    public void setContentOpacity(float opacity) {
        // Opacity is inverted into alpha, e.g. 0.25 gives alpha 0.75 and 1 gives 0; the row's own
        // background is left as it is.
        final float alpha = 1f - opacity;

        if (mChannel != null) {
            mChannel.setAlpha(alpha);
        }

        if (mText != null) {
            mText.setAlpha(alpha);
        }

        if (mScheduleTimeOrProgress != null) {
            mScheduleTimeOrProgress.setAlpha(alpha);
        }

        if (mActionButtons != null) {
            mActionButtons.setAlpha(alpha);
        }
    }

    /**
     * Enables or disables the progress updates.
     */
    public void setProgressUpdatesEnabled(boolean enable) {
        // Only stores the flag; onTickFine and updateView read it.
        if (enable != mProgressUpdatesEnabled) {
            mProgressUpdatesEnabled = enable;
        }
    }

    /**
     * Initializes the view with a broadcast element and displays the contents.
     *
     * @param broadcastElement the broadcast to display
     * @return true if the initialization was successful, false otherwise
     */
    public boolean updateFromBroadcastElement(VMBroadcastElement broadcastElement) {
        // Resetting to UNDEF means the next check always differs from it and applies a fresh
        // state; the element must be non-null.
        mBroadcastElement = broadcastElement;
        mViewState = VMBroadcastViewState.UNDEF;

        return updateFromElement();
    }

    /*
     * (non-Javadoc)
     * @see
     * panel.CollectablePanel#updateFromCollectable(VMCollectable)
     */
    @Override
    public boolean updateFromCollectable(VMCollectable collectable) {
        // Cleared first so a failed resolution leaves no stale broadcast for the tick handlers.
        mBroadcastElement = null;

        // only VMContentItems are valid
        if (collectable instanceof VMContentItem) {
            VMContentItem item = (VMContentItem) collectable;
            mViewState = VMBroadcastViewState.UNDEF;

            long millisecondElapsedSinceEpoch = System.currentTimeMillis();
            // The item picks its broadcast for the current epoch second.
            mBroadcastElement = item
                    .resolveBroadcast(millisecondElapsedSinceEpoch / 1000);

            // get the broadcast element associated with the item.
            if (mBroadcastElement != null) {
                // Returns updateFromElement's result; a failure there, such as an unknown channel,
                // does not reach resetView.
                return updateFromElement();
            }
        }

        // Reached for anything that is not a VMContentItem, or when no broadcast resolves.
        resetView();

        return false;
    }

    /***************************************************************************
     * Constructors
     **************************************************************************/

    public VMBroadcastView(Context context) {
        // Delegates to the three-argument constructor with no attributes and default style 0.
        this(context, null, 0);
    }

    public VMBroadcastView(Context context, AttributeSet attrs) {
        // Same delegation, keeping the given attributes.
        this(context, attrs, 0);
    }

    public VMBroadcastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final Resources res = context.getResources();
        // One dimension serves both as the logo's side and the row's height.
        final int channelSize = res.getDimensionPixelSize(2131165376);
        final int widgetPadding = res.getDimensionPixelSize(R.dimen.widget_default_padding);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        setBackgroundResource(2131230880);
        setPadding(0, 0, 0, 0);

        // add the channel logo
        mChannel = new SimpleDraweeView(context);
        // Square logo with no margins, flush against the row's edge.
        LinearLayout.LayoutParams channelParams = new LinearLayout.LayoutParams(channelSize, channelSize);
        channelParams.setMargins(0, 0, 0, 0);
        addView(mChannel, channelParams);

        // add the vertical container for the title and the schedule time / progress
        mVerticalInner = new LinearLayout(context);
        mVerticalInner.setOrientation(LinearLayout.VERTICAL);
        mVerticalInner.setPadding(widgetPadding, 0, widgetPadding, 0);
        // Zero width with weight 1 gives this column all the space left after the logo and
        // buttons.
        LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        innerParams.weight = 1.0f;
        addView(mVerticalInner, innerParams);

        // The same style is applied through a theme wrapper and the style argument.
        mText = new TextView(new ContextThemeWrapper(context, 2131886550), null, 2131886550);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mText.setText("");
        mVerticalInner.addView(mText, textParams);

        mScheduleTimeOrProgress = new VMScheduleTimeOrProgress(context);
        mVerticalInner.addView(mScheduleTimeOrProgress,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mScheduleTimeOrProgress.getViewHeight()));
        mScheduleTimeOrProgress.hideProgress();

        // add the alert / watch live buttons
        mActionButtons = new VMAlertWatchLive(context);
        mActionButtons.setAlertWatchLiveEventListener(this);
        // Captured before the block is added; mActionButtonsVisible starts true, so the block
        // starts at this full width.
        mActionButtonWidth = mActionButtons.getViewWidth();
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(mActionButtonWidth,
                mActionButtons.getViewHeight());
        // Only a left margin separates the buttons from the middle column.
        buttonParams.setMargins(widgetPadding, 0, 0, 0);
        addView(mActionButtons, buttonParams);

        // The whole row is as tall as the logo.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, channelSize));

        // The listener goes on the button block's tree observer, so it runs on global layouts of
        // that tree.
        mActionButtons.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);

        // Leaves the widgets empty and the state UNDEF until content is set.
        resetView();
    }

    /**
     * Inner class tied to an outer VMBroadcastView instance; it holds the schedule text as its
     * first view and a start-time, progress-bar and end-time strip as its second, and its setters
     * skip any widget not yet created by createFirstView or createSecondView.
     */
    public class VMScheduleTimeOrProgress extends VMTristateView {

        /** scheduled Time Text View widget */
        private TextView scheduleTimeView;

        /** start time Text View widget */
        private TextView startTimeView;

        /** end time Text View widget */
        private TextView endTimeView;

        /** progress bar widget */
        private ProgressBar progressBar;

        public VMScheduleTimeOrProgress(Context context) {
            // Delegates with no attributes and default style 0.
            this(context, null, 0);
        }

        public VMScheduleTimeOrProgress(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);

            // The schedule text is the initial view.
            showFirst();
        }

        public void setEndTime(CharSequence endTime) {
            // Skipped until the strip has been built.
            if (endTimeView != null) {
                endTimeView.setText(endTime);
            }
        }

        public void setProgress(int progress) {
            // Skipped until the bar exists, so progress set earlier is lost.
            if (progressBar != null)
                progressBar.setProgress(progress);
        }

        public void setProgressMax(int max) {
            if (progressBar != null)
                progressBar.setMax(max);
        }

        public void setScheduleTimeText(CharSequence text) {
            if (scheduleTimeView != null) {
                scheduleTimeView.setText(text);
            }
        }

        public void setStartTime(CharSequence startTime) {
            if (startTimeView != null) {
                startTimeView.setText(startTime);
            }
        }

        public void showProgress() {
            showSecond();
        }

        public void hideProgress() {
            // Hiding the progress means showing the schedule text again.
            showFirst();
        }

        @Override
        protected View createFirstView(Context context) {
            // The schedule text uses the shared time/progress text style.
            scheduleTimeView = new TextView(new ContextThemeWrapper(context, R.style.VMTextView_Broadcast_TimeProgress), null, R.style.VMTextView_Broadcast_TimeProgress);
            return scheduleTimeView;
        }

        @Override
        protected View createSecondView(Context context) {
            final Resources res = context.getResources();
            final LinearLayout result = new LinearLayout(context);

            final int widgetPadding = res.getDimensionPixelSize(R.dimen.widget_default_padding);

            result.setOrientation(LinearLayout.HORIZONTAL);
            result.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            // add the start time indicator
            startTimeView = new TextView(new ContextThemeWrapper(context, R.style.VMTextView_Broadcast_TimeProgress), null, R.style.VMTextView_Broadcast_TimeProgress);

            // Sample times are shown only in the layout editor preview.
            if (isInEditMode()) {
                startTimeView.setText("09:30");
            }

            result.addView(startTimeView);

            // add the progress
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setProgressDrawable(Util.ViewHelper.getDrawableCompat(res, R.drawable.prog_time_small));

            // Zero width with weight 1 lets the bar fill the space between the two times.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins(widgetPadding, 0, widgetPadding, 0);
            // A fixed height from resources replaces the WRAP_CONTENT given above.
            layoutParams.height = res.getDimensionPixelSize(R.dimen.progressbar_small_height);
            layoutParams.weight = 1.0f;

            result.addView(progressBar, layoutParams);

            // add the end time indicator
            endTimeView = new TextView(new ContextThemeWrapper(context, R.style.VMTextView_Broadcast_TimeProgress), null, R.style.VMTextView_Broadcast_TimeProgress);

            if (isInEditMode()) {
                endTimeView.setText("12:30");
            }

            result.addView(endTimeView);

            return result;

        }

        @Override
        public int getViewHeight() {
            // Height comes from a dimension resource; the outer view uses it for this strip's
            // layout height.
            return getContext().getResources().getDimensionPixelSize(R.dimen.progress_bg_medium_height);
        }

        @Override
        public int getViewWidth() {
            // Returns the MATCH_PARENT constant, not a pixel count.
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }

    }

}

/*
 * Puts a programme or collectable on the user's watch list and, for one broadcast that has not
 * started, can also schedule a reminder a chosen number of minutes before it starts. One of the
 * update methods must run before createView, because createView reads the mode, broadcast and
 * request flag they set to decide whether the AlertWrap is built. createView then builds the
 * title, text, the optional AlertWrap and a step button group whose taps go to doStepAction. On
 * "ok", doStepAction writes to VMDbStore, schedules through AlertScheduler, notifies
 * ChangeEventsManager and shows a toast. updateForBroadcastElement can load the full item from
 * BookmarkCache or the network, and onResponse feeds the result back through updateForContentItem.
 */
package nl.melveza.android.ellano.vertigo.glances;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import app.support.AlertScheduler;
import app.core.CrashlyticsLogger;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.models.glances.VMGlanceType;
import nl.mirofen.android.lib.view.CheckableButton;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.db.VMDbStore;
import nl.melveza.android.gui.seekbar.AlertSeekBar;
import nl.melveza.android.gui.seekbar.RangeSeekBar;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.ellano.network.TaggedJsonRequest;
import nl.melveza.android.ellano.vertigo.detail.GridCollectableRequest;
import nl.melveza.android.ellano.vertigo.glances.views.GenericButtonGroup;

import cache.BookmarkCache;

import org.json.JSONObject;

/**
 * Acts as its own listener for the item request made in updateForBroadcastElement, so onResponse
 * and onErrorResponse run on this dialog.
 */
public class WatchListDialog
        extends GlanceBaseFragment
        implements CompoundButton.OnCheckedChangeListener, TaggedJsonRequest.ObjectResponseListener
{
    protected static final String TAG = "WatchListDialog";

    /**
     * mDialogMode holds one of these two values, or 0 until an update method sets it; in mode 0
     * the "ok" branch of doStepAction adds nothing.
     */
    private static final int MODE_CONTENTITEM = 1;
    private static final int MODE_COLLECTABLE = 2;

    /**
     * Alert panel with three rows: an icon, a lead text and a two-button panel on top, a minutes
     * label in the middle and a slider at the bottom. The slider counts five-minute steps, and its
     * maximum is clamped to the steps left before the broadcast starts.
     */
    private class AlertWrap extends RelativeLayout
        implements RangeSeekBar.OnRangeSeekBarChangeListener<Integer>
    {
        private LinearLayout topRow;
        private LinearLayout middleRow;
        private LinearLayout bottomRow;
        @SuppressWarnings("FieldCanBeLocal")
        private TextView minutesLabel;
        /**
         * Tracks the collapsed or expanded state that animateExpand targets; setAlertState(false,
         * …) also sets it true, so doStepAction still reads the slider when the alert is off.
         */
        protected boolean expanded = false;
        private RelativeLayout.LayoutParams layoutParams;
        @SuppressWarnings("FieldCanBeLocal")
        private ValueAnimator animator = null;
        /**
         * Pixel heights for the running height animation; currentHeight is reset to 0 when an
         * animation ends, and animateExpand treats a value above zero as an animation still in
         * flight.
         */
        private int startHeight, targetHeight, heightDelta, currentHeight = 0;
        /**
         * Starts at -1 so the first value change always rewrites the minutes label.
         */
        private int lastMinutes = -1;
        private AlertSeekBar seekBar;
        private boolean alertEnabled = false;

        /**
         * The time is in epoch seconds, as onRangeSeekBarValuesChanged passes it, and is compared
         * with the broadcast start. Once the broadcast has started, the alert is switched off and
         * the maximum stays 0.
         */
        private void updateRangeForTime( long time )
        {
            int maxMinutes = 0;

            if ( time < mBroadcastElement.getStart() )
            {
                // Whole five-minute steps left until the start: 1830 seconds to go gives 1830/60 =
                // 30 minutes, then 30/5 = 6 steps.
                maxMinutes = (int)Math.floor( ( ( mBroadcastElement.getStart() - time ) / 60 ) / 5 );
            }
            else
            {
                alertEnabled = false;
            }
            // When fewer than one step is left, the second argument is true, which hides the
            // middle and bottom rows in the disabled state.
            setAlertState( alertEnabled, maxMinutes < 1 );

            if ( alertEnabled )
            {
                // Pulls the selection down to the new ceiling first. setMaxMinutes calls back into
                // this method, but the selection then equals the ceiling, so the check fails and
                // the recursion stops after one level.
                if ( seekBar.getSelectedMaxValue() > maxMinutes )
                    this.setMaxMinutes( maxMinutes * 5 );
                // The step count becomes the slider's upper bound: with 6 steps, the selection can
                // reach at most 30 minutes.
                seekBar.setRangeValues( seekBar.getAbsoluteMinValue(), maxMinutes );
            }
        }

        public AlertWrap( Context context )
        {
            this( context, null, 0 );
        }

        public AlertWrap( Context context, AttributeSet attrs, int defStyleAttr )
        {
            super( context, attrs, defStyleAttr );
            initViews();
        }

        private void initViews()
        {
            final Resources r = getResources();
            int buffer;

            // The resource id lets the button group and the orientation methods anchor below this
            // view with RelativeLayout.BELOW.
            this.setId( R.id.alert_wrap );

            this.topRow = new LinearLayout( mContext );
            this.topRow.setOrientation( LinearLayout.HORIZONTAL );
            this.topRow.setVerticalGravity( RelativeLayout.CENTER_VERTICAL );
            // The top row always keeps at least one button height, even while the whole wrap
            // animates between one and two and a half of those heights.
            this.topRow.setMinimumHeight( mWrapHeight );
            RelativeLayout.LayoutParams topLayout = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                    mWrapHeight );
            topLayout.addRule( RelativeLayout.ALIGN_PARENT_TOP );

            this.middleRow = new LinearLayout( mContext );
            this.middleRow.setOrientation( LinearLayout.HORIZONTAL );
            this.middleRow.setVerticalGravity( RelativeLayout.CENTER_VERTICAL );
            RelativeLayout.LayoutParams centerLayout = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                    mWrapHeight / 2 );
            centerLayout.addRule( RelativeLayout.CENTER_VERTICAL );

            this.bottomRow = new LinearLayout( mContext );
            this.bottomRow.setOrientation( LinearLayout.HORIZONTAL );
            this.bottomRow.setVerticalGravity( RelativeLayout.CENTER_VERTICAL );
            RelativeLayout.LayoutParams bottomLayout = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                    mWrapHeight );
            bottomLayout.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );

            // RelativeLayout draws children in the order they are added, so the top row comes last
            // and stays above the others where they overlap during the height animation.
            this.addView( bottomRow, bottomLayout );
            this.addView( middleRow, centerLayout );

            this.addView( topRow, topLayout );

            this.seekBar = new AlertSeekBar( mContext );
            // The slider starts hidden and transparent; animateExpand makes it visible and fades
            // it in together with the minutes label.
            seekBar.setVisibility( INVISIBLE );
            seekBar.setAlpha( 0.0f );
            seekBar.setNotifyWhileDragging( true );
            seekBar.setOnRangeSeekBarChangeListener( this );
            LinearLayout.LayoutParams sliderLayout = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            bottomRow.addView( seekBar, sliderLayout );

            this.minutesLabel = new TextView( new ContextThemeWrapper( mContext, R.style.serifParagraphMassive ),
                    null, R.style.serifParagraphMassive );
            // Placeholder text only; onRangeSeekBarValuesChanged replaces it with the plural
            // resource as soon as a value is set.
            minutesLabel.setText( "10 minuten" );
            minutesLabel.setAlpha( 0.0f );
            minutesLabel.setGravity( Gravity.BOTTOM | Gravity.END );
            middleRow.addView( minutesLabel, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                    mWrapHeight / 2 ) );

            final ImageView ic = new ImageView( mContext );
            ic.setImageResource( R.drawable.ic_notification );
            ic.setColorFilter( -15323056 );
            ic.setScaleType( ImageView.ScaleType.CENTER_INSIDE );
            topRow.addView( ic, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );

            final TextView kopText = new TextView( new ContextThemeWrapper( mContext, R.style.sansParagraphBold ),
                    null, R.style.sansParagraphBold );
            kopText.setTextColor( -15323056 );
            kopText.setText( R.string.DIALOG_WATCHLIST_ALERT_LEAD );
            LinearLayout.LayoutParams klayout = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT );
            klayout.weight = 1.0f;
            buffer = r.getDimensionPixelSize( R.dimen.base_margin_sides_horizontal );
            klayout.leftMargin = buffer;
            topRow.addView( kopText, klayout );

            String[] buttonCaptions = { r.getString( R.string.DIALOG_WATCHLIST_AN ),
                    r.getString( R.string.DIALOG_WATCHLIST_TI ) };
            // Index 0 starts checked, so the wrap starts collapsed. Choosing index 1 expands it to
            // show the slider, and index 0 collapses it; each call to animateExpand is skipped
            // when the state already matches.
            LinearLayout panel = generateButtonPanel( buttonCaptions, 0, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( DialogInterface dialog, int which )
                {
                    if ( which == 1 )
                    {
                        if ( !expanded ) animateExpand( true );
                    }
                    else
                    {
                        if ( expanded ) animateExpand( false );
                    }
                }
            } );
            LinearLayout.LayoutParams klayoutPanel = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            topRow.addView( panel, klayoutPanel );
        }

        public boolean isExpanded()
        {
            return expanded;
        }

        /**
         * The slider counts steps, so a selection of 3 returns 15 minutes.
         */
        public int getSelectedMinutes()
        {
            return seekBar.getSelectedMaxValue() * 5;
        }

        @Override
        public void onRangeSeekBarReleased( RangeSeekBar<?> bar )
        {

        }

        @Override
        public void onRangeSeekBarValuesChanged( RangeSeekBar<?> bar, Integer value, Integer minValue, Integer maxValue )
        {
            // The range spans minimum to selected maximum in steps; from 0 to 4 gives 20 minutes,
            // and the label is only reformatted when that number changes.
            int minutes = (maxValue-minValue) * 5;
            if ( lastMinutes != minutes )
            {
                lastMinutes = minutes;
                minutesLabel.setText(mContext.getResources().getQuantityString(R.plurals.minuten, minutes, minutes));
            }
            // Every slider change re-clamps the range against the current clock, so the choice can
            // never run past the broadcast start.
            updateRangeForTime( System.currentTimeMillis() / 1000 );
        }

        /**
         * Enabled shows every row. Disabled hides the top row, forces the expanded flag and shows
         * the slider and label fully opaque. The middle and bottom rows are hidden only when the
         * second argument is true.
         */
        public void setAlertState( boolean enabled, boolean visible )
        {
            this.alertEnabled = enabled;

            if ( enabled )
            {
                this.topRow.setVisibility( VISIBLE );
                this.middleRow.setVisibility( VISIBLE );
                this.bottomRow.setVisibility( VISIBLE );
                this.seekBar.setVisibility( VISIBLE );
            }
            else
            {
                this.topRow.setVisibility( GONE );
                expanded = true;
                if ( visible )
                {
                    this.middleRow.setVisibility(GONE);
                    this.bottomRow.setVisibility(GONE);
                }
                else
                {
                    this.middleRow.setVisibility(VISIBLE);
                    this.bottomRow.setVisibility(VISIBLE);
                }
                seekBar.setAlpha(1.0f);
                seekBar.setVisibility(VISIBLE);
                minutesLabel.setAlpha(1.0f);
                minutesLabel.setVisibility(VISIBLE);
            }
        }

        /**
         * Takes minutes and rounds down to whole five-minute steps: 12 minutes becomes 2 steps, so
         * 10 minutes are shown. It then runs the change handler by hand, so the label and the
         * range clamp update without a drag.
         */
        public void setMaxMinutes( int minutes )
        {
            int fiveMinuteSteps = minutes / 5;
            seekBar.setSelectedMaxValue( fiveMinuteSteps );
            this.onRangeSeekBarValuesChanged( null, 0, 0, fiveMinuteSteps);
        }

        /**
         * Both branches pass the flag straight through, so the effect is always
         * setAlertState(enabled, !canAlert).
         */
        public void setEnabledState( boolean enabled, boolean canAlert )
        {
            if ( enabled )
            {
                setAlertState( true, !canAlert );
            }
            else
            {
                setAlertState( false, !canAlert );
            }
        }

        /**
         * Hides the middle and bottom rows of a disabled wrap only when the broadcast starts after
         * the given time; createView passes the broadcast's own start, so that comparison is false
         * there.
         */
        public void applyBroadcastState( boolean enabled, long howfar )
        {
            setAlertState( enabled, mBroadcastElement.getStart() > howfar );
        }

        /**
         * Animates the wrap's height between one button height and two and a half of them, and
         * fades the slider and label with the same value. A call that matches the current state
         * does nothing.
         */
        public void animateExpand( boolean expand )
        {
            // The update listener writes heights into this same params object and then reapplies
            // it with setLayoutParams.
            this.layoutParams = (LayoutParams)this.getLayoutParams();

            if ( expand != this.expanded )
            {
                // Only one height animation may drive the layout params at a time, so any earlier
                // one is cancelled before the new one is built.
                if ( animator != null )
                {
                    animator.cancel();
                    animator = null;
                }

                if ( expand )
                {
                    animator = ValueAnimator.ofFloat(0f, 1f);
                    this.seekBar.setVisibility( VISIBLE );
                    startHeight = mWrapHeight;
                    // With a 100 px button height, expanding runs from 100 to 250 px, and
                    // collapsing from 250 back to 100.
                    targetHeight = (int) Math.floor((float) mWrapHeight * 2.5f);
                }
                else
                {
                    animator = ValueAnimator.ofFloat(1f, 0f);
                    startHeight = (int) Math.floor((float) mWrapHeight * 2.5f);
                    targetHeight = mWrapHeight;
                }

                // The delta is signed: -150 px when collapsing in the 100 px example.
                heightDelta = targetHeight - startHeight;

                int duration = 333;
                float dFactor = 1.0f;
                //keep earlier animation alive
                if ( this.currentHeight > 0 ) {
                    // Starting from the height already reached avoids a jump, and the duration is
                    // scaled by the distance that remains. Collapsing from 175 px in the example
                    // gives dFactor (100-175)/(-150) = 0.5, a delta of -75 px and ceil(333*0.5) =
                    // 167 ms.
                    startHeight = this.currentHeight;
                    dFactor = ((float) (targetHeight - startHeight) / (float) heightDelta);
                    heightDelta = targetHeight - startHeight;
                }

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // A collapsing animator runs from 1 to 0, so 1 - val still grows from 0 to
                        // 1 and the height moves from start toward target either way, while the
                        // alpha follows val and fades out.
                        float val = (float) animation.getAnimatedValue();
                        float factor = expand ? val : 1f - val;

                        float nextHeight = (float) startHeight + ((float) heightDelta * factor);
                        // Rounded up so a fractional height never leaves the wrap a pixel short of
                        // the target.
                        currentHeight = (int) Math.ceil((double) nextHeight);
                        layoutParams.height = currentHeight;
                        seekBar.setAlpha(val);
                        minutesLabel.setAlpha(val);
                        setLayoutParams(layoutParams);
                    }
                });
                animator.addListener( new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart( Animator animation )
                    {

                    }

                    @Override
                    public void onAnimationEnd( Animator animation )
                    {
                        // Clears the in-flight marker so the next animateExpand starts from the
                        // fixed heights again.
                        currentHeight = 0;
                        ValueAnimator a = (ValueAnimator) animation;
                        float val = (float) a.getAnimatedValue();
                        // Only a finished collapse, whose final value is 0, hides the slider
                        // again.
                        if ( val == 0.0f ) seekBar.setVisibility( INVISIBLE );
                    }

                    @Override
                    public void onAnimationCancel( Animator animation )
                    {

                    }

                    @Override
                    public void onAnimationRepeat( Animator animation )
                    {

                    }
                } );
                // The duration is scaled by dFactor, which is 1 unless a height was still in
                // flight.
                animator.setDuration((long) Math.ceil((double) ((float) duration * dFactor)));
                animator.start();

                // The flag changes as the animation starts, not when it ends, so an opposite tap
                // in mid-flight is treated as a real change.
                this.expanded = expand;
            }
        }
    }
    
    protected GenericButtonGroup mButtonGroup;
    protected int paddingTopLeft = 0;
    protected int paddingBottomRight = 0;
    protected int mOffsetVerticalPortrait = 0;
    protected int mButtonGroupWidthLandscape = 0;
    protected int mWrapHeight = 0;
    protected int mMinimumHeight = 0;
    /**
     * Built only in createView, and left null when neither a broadcast fetch nor content-item mode
     * applies. Every user checks for null.
     */
    private AlertWrap mAlertWrap;
    protected VMCollectableDetail mContentItem = null;

    /** The shown item as the watchlist stores it (with its broadcasts), or null for other kinds. */
    private VMContentItem watchListItem()
    {
        return ( mContentItem instanceof VMContentItem ) ? ( VMContentItem ) mContentItem : null;
    }
    /**
     * The broadcast the dialog acts on. It is set in content-item mode and by
     * updateForBroadcastElement, and cleared in collectable mode.
     */
    protected VMBroadcastElement mBroadcastElement = null;
    protected boolean mAlertToggleEnabled;
    private int mDialogMode = 0;
    /**
     * True while the full item for a broadcast is being fetched. getAlertToggleEnabled then
     * reports true, so createView builds an enabled wrap before the item arrives.
     */
    protected boolean mIsRequestingForBroadcast;

    /**
     * Resolves the dimensions every layout step below depends on before it builds any view. Then
     * it adds the optional alert wrap and the step buttons, applies the user's default alert
     * interval and anchors everything for the current orientation.
     */
    @Override
    protected void createView()
    {
        super.createView();

        mWrapHeight = getResources().getDimensionPixelSize( R.dimen.dialog_button_height );
        mMinimumHeight = getResources().getDimensionPixelSize( R.dimen.avatar_dialog_minimum_height );
        mMainContentRoot.addView( this.mTitle );
        setStyleAlertKop( this.mTitle );
        mMainContentRoot.addView( this.mText );
        setStyleAlertText( this.mText );
        paddingTopLeft = getResources().getDimensionPixelSize(R.dimen.padding_dialog_top_left);
        paddingBottomRight = getResources().getDimensionPixelSize(R.dimen.padding_dialog_bottom_right);
        mOffsetVerticalPortrait = getResources().getDimensionPixelSize(R.dimen.dialog_vertical_offset_nl_portrait);
        mButtonGroupWidthLandscape = getResources().getDimensionPixelSize(R.dimen.dialog_cta_panel_width_landscape);

        // While a broadcast is being fetched this is true by definition of getAlertToggleEnabled,
        // so a wrap built because of the fetch is always enabled.
        boolean alertsEnabled = this.getAlertToggleEnabled();

        // False when a fetch is running, or when alerts are enabled in content-item mode; both
        // cases get an enabled wrap.
        boolean contentItemModeHandlesBroadcast = !mIsRequestingForBroadcast && ( !alertsEnabled || mDialogMode != MODE_CONTENTITEM );

        if ( !contentItemModeHandlesBroadcast )
        {
            mAlertWrap = new AlertWrap( mContext );
            mAlertWrap.applyBroadcastState( alertsEnabled, this.mBroadcastElement.getStart() );
        }
        else if ( !alertsEnabled && mDialogMode == MODE_CONTENTITEM )
        {
            // Content-item mode with the toggle off, for a live or airing broadcast, still gets a
            // wrap, but in its disabled state.
            mAlertWrap = new AlertWrap( mContext );
            mAlertWrap.applyBroadcastState( false, this.mBroadcastElement.getStart() );
        }
        else
        {
            // Reached only when nothing is being fetched and the mode is not content-item mode.
            mAlertWrap = null;
        }

            if ( mAlertWrap != null )
            {
                // An enabled wrap starts one button high and grows by animation; a disabled one
                // shows its middle and bottom rows and is two button heights from the start.
                final int count = getAlertToggleEnabled() ? 1 : 2;
                RelativeLayout.LayoutParams alertWrapLayout = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, mWrapHeight * count );
                // Anchors the wrap below a view identified by a fixed numeric id; the button group
                // uses the same anchor when no wrap exists.
                alertWrapLayout.addRule( RelativeLayout.BELOW, 2131361918 );
                alertWrapLayout.topMargin = getResources().getDimensionPixelSize(R.dimen.base_margin_top_tight);
                this.mScrollingContainer.addView( mAlertWrap, alertWrapLayout );
            }

            this.mButtonGroup = new GenericButtonGroup(mContext);
            this.mButtonGroup.setOrientation(LinearLayout.HORIZONTAL);
            // The buttons and their actions come from the step settings held by the base class.
            this.mButtonGroup.bindData(mStepSetting);
            this.mButtonGroup.updateButtonStyles();

            GenericButtonGroup.TapListener btnListener = new GenericButtonGroup.TapListener()
            {
                @Override
                public void onTapped(String action)
                {
                    // Every button tap, whatever its action string, goes through this class's
                    // doStepAction before reaching the base class.
                    doStepAction(action);
                }
            };
            this.mButtonGroup.setButtonTappedInterface(btnListener);

            RelativeLayout.LayoutParams mainButtonGroupLayout = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mWrapHeight );
            // The buttons sit below the wrap when there is one, otherwise on the same anchor the
            // wrap would have used.
            if ( mAlertWrap == null ) mainButtonGroupLayout.addRule( RelativeLayout.BELOW, 2131361918 );
            else mainButtonGroupLayout.addRule(RelativeLayout.BELOW, this.mAlertWrap.getId());
            int margValue = getResources().getDimensionPixelSize(R.dimen.base_margin_sides_tight);
            mainButtonGroupLayout.bottomMargin = margValue;
            mainButtonGroupLayout.rightMargin = margValue;
            this.mScrollingContainer.addView(mButtonGroup, mainButtonGroupLayout);

        // Runs after the wrap exists, so the user's stored alert interval can preset the slider.
        this.updateViewFromSettings();

        // The orientation methods read and replace the layout params set above, so they must run
        // after both views are added.
        if ( this.isLandscape() )
            setLandscapeRelations();
        else
            setPortraitRelations();
    }

    @Override
    protected void doClose()
    {
        super.doClose();
    }

    /**
     * Handles "cancel" and "ok" for watch-list items, then always hands the action to the base
     * class. With neither an item nor a broadcast set, only the base class acts.
     */
    @Override
    public void doStepAction(String s)
    {
        if ( mContentItem == null && mBroadcastElement == null ) { super.doStepAction(s); return; }

        if ( TextUtils.equals(s, "cancel") )
        {
            // For a broadcast already on the watchlist this button reads "Uitzetten" (GlanceDialogs'
            // removeFromWatchListCheck): it takes the broadcast and its reminder off. Otherwise it only closes.
            if ( mStepSetting.getGlanceType() == VMGlanceType.GlanceType.WATCH_LIST_DIALOG && mBroadcastElement != null
                    && VMDbStore.getInstance().isCachedAlert( mBroadcastElement.key.identifier ) )
                ProfileManager.getInstance().removeFromWatchlist( mBroadcastElement );
        }
        else if (TextUtils.equals(s, "ok"))
        {
            Resources r = getResources();
            StringBuilder sb = new StringBuilder();
            int icon = 0;

            // Collectable mode stores the item without any broadcast or alert. watchListItem()
            // yields null when the shown item is not a VMContentItem.
            if ( mDialogMode == MODE_COLLECTABLE )
            {
                // Change listeners are notified, and the "added" toast shown, only when the store
                // reports that something was added (it holds programs with broadcasts alone).
                if ( VMDbStore.getInstance().addToWatchList( ProfileManager.getInstance().getUser().getUserData().getUserUuid(),
                        watchListItem(), null ) )
                {
                    ChangeEventsManager.getInstance().notifyWatchlistDetailModified( mContentItem );

                    sb.append(r.getString(R.string.TOAST_won_has_been_added_to_watchlist, mContentItem.getDisplayTitle()));
                    icon = R.drawable.ic_toast_watchlist;
                    Util.showIconToast(mContext, icon, sb.toString(), false);
                }

                // Tracked with the watch-list size after the attempt, whether or not anything was
                // added.
                VMAnalytics.getInstance().trackEventWithValue( "content", "watchlist",
                        "toegevoegd", (long) VMDbStore.getInstance().getWatchList().size() );
            }
            else if ( mDialogMode == MODE_CONTENTITEM )
            {
                // Stays 1 when the item was already listed. It becomes 0 when the "added" text was
                // written, so an alert line then needs a blank line before it.
                int os = 1;

                // Membership is keyed by the label of the selected broadcast, which onResponse
                // sets to the broadcast the dialog was opened for.
                boolean isOnWatchlist = ( ProfileManager.getInstance().getWatchList()
                        .getInfoForKey( watchListItem().getSelectedBroadcastLabel( false ) ) != null );

                if ( !isOnWatchlist )
                {
                    // Listeners hear about the change only when the store reports that an entry
                    // was added, yet the "added" text below is written either way.
                    if ( VMDbStore.getInstance().addToWatchList( ProfileManager.getInstance().getUser().getUserData().getUserUuid(),
                            watchListItem(), null ) )
                    {
                        ChangeEventsManager.getInstance().notifyWatchlistDetailModified( mContentItem );
                    }

                    sb.append( r.getString(R.string.TOAST_won_has_been_added_to_watchlist, mContentItem.getDisplayTitle() ) );
                    icon = R.drawable.ic_toast_watchlist;
                    os = 0;
                }
                else
                {
                    // An item already on the list gets this icon and no added-text, so the toast
                    // carries only the alert line, if any.
                    icon = R.drawable.ic_not_on_watchlist;
                }

                VMAnalytics.getInstance().trackEventWithValue( "content", "watchlist",
                        "toegevoegd", (long) VMDbStore.getInstance().getWatchList().size() );

                // With a wrap, the reminder is handled here and the toast is shown; without one,
                // the item is only stored.
                if ( mAlertWrap != null )
                {
                    VMAnalytics.getInstance().trackWatchlist( mContext, null, true );

                    // -1 means no alert; a collapsed wrap leaves it at -1.
                    int alarmTime = -1;
                    if(mAlertWrap.isExpanded())
                    {
                        alarmTime = mAlertWrap.getSelectedMinutes();
                    }

                    // Drops the alert when isAiringWithin reports false for the chosen minutes.
                    if ( !mBroadcastElement.isAiringWithin( alarmTime ) ) { alarmTime = -1; }

                    // Zero minutes is a valid alert at the start of the broadcast, so the check is
                    // greater than -1, not greater than 0.
                    if ( alarmTime > -1 )
                    {
                        // The id returned by the store is passed to the scheduler, so the stored
                        // alert and the scheduled one share it.
                        int alarmId = VMDbStore.getInstance().storeAlertForBroadcast2( (VMContentItem)mContentItem, mBroadcastElement, alarmTime );
                        AlertScheduler.getInstance( mActivity ).scheduleAlert( mActivity, alarmId, mBroadcastElement, alarmTime );
                        // With os at 0 the toast reads, for example, the added text, a blank line,
                        // then the minutes-before text for a 15-minute alert.
                        if ( os == 0 ) sb.append( "\n\n" );
                        if ( alarmTime == 0 ) sb.append( r.getString( R.string.TOAST_att_the_beginning ) );
                        else sb.append( r.getString( R.string.TOAST_x_minutes_before, alarmTime ) );

                        VMAnalytics.getInstance().trackAlertSwitch( true, alarmTime );
                    }
                    // Shown whenever a wrap exists, including when the item was already listed and
                    // no alert was set.
                    Util.showIconToast(mContext, icon, sb.toString(), false);
                }
                else
                {
                    // The no-wrap path stores the item again without reading the result or
                    // notifying detail listeners.
                    VMDbStore.getInstance().addToWatchList( ProfileManager.getInstance().getUser().getUserData().getUserUuid(),
                            watchListItem(), null );
                }

                // Sent in content-item mode whatever was added, so list views refresh.
                ChangeEventsManager.getInstance().notifyWatchlistModified();
            }

        }

        // Reached for every action that gets past the early return, including unknown ones, so the
        // base class can close or advance the dialog.
        super.doStepAction(s);
    }

    /**
     * Builds a row of checkable buttons that act as one exclusive choice and reports the newly
     * checked index, not the tapped one, to the listener. The dialog argument of that callback is
     * always null.
     */
    public LinearLayout generateButtonPanel( String[] captions, int selectedIndex,
                                                 DialogInterface.OnClickListener onClickListener )
    {
        LinearLayout panel = new LinearLayout( this.mContext );
        panel.setOrientation( LinearLayout.HORIZONTAL );

        int margin = getResources().getDimensionPixelSize(R.dimen.base_margin_top_tight);

        for ( int i = 0; i < captions.length; i++ )
        {
            // The first button gets the start style and the last the end style, so one caption
            // gets only the start style.
            int style;
            if ( i == 0 )
                style = R.style.digitAlertButton_button_start;
            else if ( i == captions.length-1 )
                style = R.style.digitAlertButton_button_end;
            else
                style = R.style.digitAlertButton_button_middle;
            CheckableButton dialogButton = new CheckableButton( new ContextThemeWrapper(
                    this.getActivity(), style ),
                    null, style );
            // The horizontal padding reuses the tight top margin dimension.
            dialogButton.setPadding(margin, 0, margin, 0);
            dialogButton.setText(captions[i]);

            // Only the button at selectedIndex starts checked; an index outside the range leaves
            // all of them unchecked.
            dialogButton.setChecked(selectedIndex == i);

            panel.addView(dialogButton);
            // Copied into a final local because the click listener must capture the index.
            final int buttonIndex = i;

            dialogButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    CheckableButton button = (CheckableButton) v;
                    // The tapped button takes the opposite of what isChecked reports when this
                    // runs, and every other button the reverse. With two buttons, tapping the
                    // checked one therefore checks the other, so each tap flips the choice.
                    boolean checked = !button.isChecked();
                    int foundIndex = -1;

                    for (int i = 0; i < panel.getChildCount(); i++)
                    {
                        CheckableButton btn = (CheckableButton) panel.getChildAt(i);

                        if (btn != null)
                        {
                            // foundIndex ends as the last checked button, or -1 if none; with
                            // three or more buttons, unchecking the tapped one checks all the
                            // others and reports the last.
                            boolean chk = i == buttonIndex ? checked : !checked;
                            if (chk) {
                                foundIndex = i;
                            }

                            btn.setChecked(chk);
                        }
                    }

                    if (onClickListener != null)
                    {
                        // The wrap's listener treats 1 as expand and any other index, -1 included,
                        // as collapse.
                        onClickListener.onClick(null, foundIndex);
                    }
                }
            });
        }

        return panel;
    }

    /**
     * True while a broadcast fetch is running, or when the toggle flag is set and the item has at
     * least one broadcast; a null or empty broadcast array gives false.
     */
    public boolean getAlertToggleEnabled()
    {
        return mIsRequestingForBroadcast || ( mAlertToggleEnabled && mContentItem != null &&
                mContentItem.broadcasts != null && mContentItem.broadcasts.length > 0 );
    }

    /**
     * False with no broadcast, or with one that is airing or live.
     */
    public boolean getCanAlert()
    {
        return mBroadcastElement != null && !mBroadcastElement.isAiring() && !mBroadcastElement.isLive();
    }

    /**
     * On a configuration change, re-anchors the wrap and buttons for the new orientation.
     */
    @Override
    public void onChangeEvent( Object object, ChangeEventsManager.EventType eventType )
    {
        super.onChangeEvent( object, eventType );
        if ( eventType == ChangeEventsManager.EventType.CONFIGURATION_CHANGED )
        {
            if (mActivity != null)
            {
                // Posted through runOnUiThread so the layout params change on the UI thread; with
                // no activity the event is ignored.
                mActivity.runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if ( isLandscape() )
                        {
                            setLandscapeRelations();
                        }
                        else
                        {
                            setPortraitRelations();
                        }
                    }
                });
            }
        }
    }

    /**
     * Left empty; orientation layout here comes from setLandscapeRelations and
     * setPortraitRelations.
     */
    @Override
    public void setPaddingAndWidthBasedOnOrientation()
    {
        //ignore this...
    }

    @Override
    public void onCheckedChanged( CompoundButton compoundButton, boolean isChecked )
    {
        if ( isChecked )
        {
            TranslateAnimation a = new TranslateAnimation( 0.0f, 0.0f, 0.0f, mWrapHeight );
            a.setFillEnabled( true );
            a.setFillAfter( true );
        }
    }

    /**
     * Places the wrap and buttons to the right of the avatar and switches the content panel to the
     * horizontal background. The margins use the base class's vertical margin.
     */
    protected void setLandscapeRelations()
    {
        if ( mAlertWrap != null )
        {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAlertWrap.getLayoutParams();

            // addRule adds to the params created in createView, so earlier rules such as BELOW
            // stay in force.
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.RIGHT_OF, this.mAvatar.getId());
            lp.setMargins(getVerticalMargin(), 0, getVerticalMargin(), getVerticalMargin());

            mAlertWrap.setLayoutParams(lp);
        }

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) this.mButtonGroup.getLayoutParams();
        // Repeats the anchor choice from createView: below the wrap when there is one, else below
        // the fixed id.
        lp2.addRule(RelativeLayout.BELOW, this.mAlertWrap == null ? 2131361918 : this.mAlertWrap.getId());
        lp2.addRule(RelativeLayout.RIGHT_OF, this.mAvatar.getId());
        lp2.setMargins(getVerticalMargin(), 0, getVerticalMargin(), getVerticalMargin());
        this.mButtonGroup.setLayoutParams(lp2);

        // Padding and margins are reapplied with each background swap.
        this.mMainContentRoot.setBackgroundResource( R.drawable.glanceviewhorz );
        this.mMainContentRoot.setPadding( paddingTopLeft, paddingTopLeft, paddingBottomRight, paddingBottomRight );
        RelativeLayout.LayoutParams lp3x2 = (RelativeLayout.LayoutParams) this.mMainContentRoot.getLayoutParams();
        lp3x2.setMargins(0, 0, getVerticalMargin(), getVerticalMargin());
    }

    /**
     * Moves the wrap and buttons under the avatar column. Once laid out, it pushes the first of
     * them down so it does not start above the avatar's height.
     */
    protected void setPortraitRelations()
    {
        if ( mAlertWrap != null )
        {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAlertWrap.getLayoutParams();
            // A RelativeLayout rule with anchor 0 removes that rule, which clears the landscape
            // RIGHT_OF on the wrap.
            lp.addRule(RelativeLayout.RIGHT_OF, 0);
            lp.setMargins(getVerticalMargin(), 0, getVerticalMargin(), 0);

            mAlertWrap.setLayoutParams(lp);
        }

        // The buttons get fresh params, so no landscape rule carries over; BELOW is added only
        // when a wrap exists.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        if ( mAlertWrap != null) lp2.addRule(RelativeLayout.BELOW, this.mAlertWrap.getId());
        lp2.setMargins(getVerticalMargin(), 0, getVerticalMargin(), getVerticalMargin());
        this.mButtonGroup.setLayoutParams(lp2);

        this.mMainContentRoot.setBackgroundResource( R.drawable.glanceview );
        this.mMainContentRoot.setPadding( paddingTopLeft, paddingTopLeft, paddingBottomRight, paddingBottomRight );
        RelativeLayout.LayoutParams lp3x2 = (RelativeLayout.LayoutParams) this.mMainContentRoot.getLayoutParams();
        lp3x2.setMargins(0, mOffsetVerticalPortrait, getVerticalMargin(), getVerticalMargin());
        if ( mAlertWrap != null )
        {
            // Waits for a layout pass because the heights and tops are 0 before one.
            mAlertWrap.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener()
                    {
                        @Override
                        public void onGlobalLayout()
                        {
                            int avatarHeight = mAvatar.getHeight();
                            int matchHeight = mAlertWrap.getTop();
                            // Compares the view's top inside its parent with the avatar's height.
                            // With an avatar 300 px high and a wrap top at 220 px, the top margin
                            // becomes 80 px.
                            if ( matchHeight < avatarHeight )
                            {
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAlertWrap.getLayoutParams();
                                lp.setMargins(getVerticalMargin(), avatarHeight-matchHeight, getVerticalMargin(), getVerticalMargin());
                                mAlertWrap.setLayoutParams(lp);
                            }
                            // Removes itself on the first layout pass, so the shift is applied
                            // once and the relayout it causes does not shift again.
                            Util.ViewHelper.removeGlobalLayoutListener( mAlertWrap.getViewTreeObserver(), this );
                        }
                    }
            );
        }
        else
        {
            // Without a wrap, the button group is the view aligned against the avatar, by the same
            // rule.
            mButtonGroup.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener()
                    {
                        @Override
                        public void onGlobalLayout()
                        {
                            int avatarHeight = mAvatar.getHeight();
                            int matchHeight = mButtonGroup.getTop();
                            if ( matchHeight < avatarHeight ) {
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mButtonGroup.getLayoutParams();
                                lp.setMargins(getVerticalMargin(), avatarHeight - matchHeight, getVerticalMargin(), getVerticalMargin());
                                mButtonGroup.setLayoutParams(lp);
                            }
                            Util.ViewHelper.removeGlobalLayoutListener( mButtonGroup.getViewTreeObserver(), this );
                        }
                    }
            );
        }
        this.mMainContentRoot.invalidate();
    }

    /**
     * Makes the broadcast the dialog's target and fetches its programme so content-item mode can
     * apply. A cached JSON copy is used at once; otherwise a tagged network request goes out and
     * onResponse finishes the setup later. A null broadcast is ignored.
     */
    public void updateForBroadcastElement( VMBroadcastElement broadcastElement )
    {
        if ( broadcastElement == null ) return;

        mBroadcastElement = broadcastElement;

        // The item is held through a WeakReference and can be cleared at any time, so each step
        // below checks it again.
        boolean needsToLoad = broadcastElement.item != null;
        JSONObject cached = null;

        if ( needsToLoad )
        {
            WeakReference<VMContentItem> r = broadcastElement.item;
            if ( r != null )
            {
                VMContentItem contentItemTemp = r.get();
                if ( contentItemTemp != null )
                {
                    if ( contentItemTemp.key != null )
                    {
                        // Cache hits are keyed by the item key's string form, the same key the
                        // network request uses.
                        cached = BookmarkCache.getInstance().get( contentItemTemp.key.toString() );
                        if ( cached != null )
                        {
                            // A cache hit is handled synchronously and no request flag is set.
                            onResponse( cached );
                            return;
                        }
                    }
                }
            }
        }

        // The short-circuit avoids calling get() on a null reference; a reference already cleared
        // leaves the flag false and queues nothing useful.
        mIsRequestingForBroadcast = needsToLoad && broadcastElement.item.get() != null;

        final VMBroadcastElement be = broadcastElement;

        // Runs later through RequestManager, so it rereads the reference and clears the flag if
        // the item was collected in between.
        Runnable networkTask = new Runnable()
        {
            @Override
            public void run()
            {
                if ( be.item != null )
                {
                    VMContentItem ci = be.item.get();
                    if ( ci != null )
                    {
                        // Passes this dialog as the listener, so the reply arrives in onResponse
                        // or onErrorResponse.
                        GridCollectableRequest r = GridCollectableRequest.newInstanceForCollectableKey(
                                mContext, "watchListRequest", mBroadcastElement.item.get().key.toString(),
                                WatchListDialog.this );
                        EllaNoApp.getInstance().addNetworkRequest( r );
                    }
                    else mIsRequestingForBroadcast = false;
                }
            }
        };

        if ( needsToLoad )
        {
            // Queued only when the broadcast had an item reference; otherwise the broadcast is
            // stored and nothing is fetched.
            RequestManager.getInstance().doRequest2( networkTask, "watchListRequest" );
        }
    }

    /**
     * Collectable mode has no broadcast, so createView builds no wrap unless a fetch is running;
     * the toggle flag is left as it was.
     */
    protected void updateForCollectableDetail( VMCollectableDetail contentItem )
    {
        mContentItem = contentItem;
        mBroadcastElement = null;
        mDialogMode = MODE_COLLECTABLE;
    }

    /**
     * Chooses the mode from the broadcast. With none, the item is treated as a collectable. With
     * one, content-item mode applies, and the alert toggle is on only if the broadcast is neither
     * live nor airing.
     */
    protected void updateForContentItem( VMContentItem contentItem, VMBroadcastElement broadcastElement )
    {
        mContentItem = contentItem;

        if ( broadcastElement == null )
        {
            mDialogMode = MODE_COLLECTABLE;
            mBroadcastElement = null;
        }
        else
        {
            mBroadcastElement = broadcastElement;
            mDialogMode = MODE_CONTENTITEM;

            // A broadcast that is live or airing cannot get a reminder before its start, so the
            // toggle is switched off.
            if ( mBroadcastElement.isLive() || mBroadcastElement.isAiring() )
            {
                setAlertToggleEnabled( false );
            }
            else
            {
                setAlertToggleEnabled( true );
            }
        }
    }

    public void setAlertToggleEnabled(boolean enabled)
    {
        this.mAlertToggleEnabled = enabled;

        // The wrap only exists after createView, so earlier calls just store the flag. The wrap
        // takes the toggle state as createView does, which a dialog without the toggle overrides.
        if (this.mAlertWrap != null) {
            mAlertWrap.setEnabledState(getAlertToggleEnabled(), getCanAlert());
        }
    }

    /**
     * Presets the slider from the user's stored alert interval; with no user or no wrap, the
     * slider keeps its defaults.
     */
    protected void updateViewFromSettings()
    {
        VMUser u = ProfileManager.getInstance().getUser();
        if ( u != null )
        {
            // setMaxMinutes rounds to five-minute steps and clamps to the time left before the
            // broadcast, so a 60-minute interval becomes 30 minutes when only 32 minutes remain.
            if ( mAlertWrap != null ) mAlertWrap.setMaxMinutes( u.getAlertInterval() );
        }
    }

    /**
     * Clears the request flag first, so a reply the parser rejects still ends the request; that
     * reply leaves the item and mode unchanged.
     */
    @Override
    public void onResponse(JSONObject jsonObject)
    {
        mIsRequestingForBroadcast = false;

        VMContentItem result = VMContentItem.createFromJson( jsonObject );
        if ( result != null )
        {
            // Kept as the programme's data for the watch list, which VMContentItem caches only under a DetailActivity.
            BookmarkCache.getInstance().store( jsonObject );
            // The loaded item selects a broadcast of its own; the dialog acts on the one it was opened for.
            result.selectedBroadcast = mBroadcastElement;
            mContentItem = result;
            // Reapplies content-item mode with the loaded item, which also sets the alert toggle
            // and updates an existing wrap.
            updateForContentItem( (VMContentItem) mContentItem, mBroadcastElement );
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError)
    {
        // The error is logged and the request flag cleared; the dialog keeps its state, and no
        // content-item mode follows.
        CrashlyticsLogger.logError( TAG, "[onErrorResponse]", volleyError );
        mIsRequestingForBroadcast = false;
    }
}

package nl.zallevel.player.view;

import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.loopj.android.image.SmartImageView;
import com.loopj.android.image.WebImageCache;

import app.log.Logger2;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import nl.zallevel.player.R;
import nl.zallevel.player.configuration.ConfigurationDataRequest;
import nl.zallevel.player.configuration.KijkPlayerConfiguration;
import nl.zallevel.player.configuration.Theme;
import nl.zallevel.player.drawable.AnimatableInsetDrawable;
import nl.zallevel.player.player.KijkPlayer;
import nl.zallevel.player.player.KijkPlayerLifecycleManager;
import nl.zallevel.player.player.LifecycleCallback;
import nl.zallevel.player.plugin.Event;
import nl.zallevel.player.plugin.Plugin;
import nl.zallevel.player.settings.PlayerSettings;
import nl.zallevel.player.utils.OnSeekBarChangeAdapter;
import nl.zallevel.player.utils.SoundController;

/**
 * The presentation of the KIJK Player. Instances register with the {@link KijkPlayerLifecycleManager}
 * while attached to a window.
 */
public class KijkPlayerView extends FrameLayout {

    /**
     * The states in which this Player can be at a given moment during the player lifecycle
     */
    public enum PlayButtonStatus {
        /**
         * Show the play button
         */
        PLAY,
        /**
         * Show the pause button
         */
        PAUSE,
        /**
         * Show the replay button
         */
        REPLAY
    }

    /**
     * The presentation mode, either Normal or Fullscreen
     */
    public enum PresentationMode {
        /**
         * Normal presentation mode
         */
        NORMAL,
        /**
         * Fullscreen presentation mode
         */
        FULLSCREEN
    }

    /**
     * The state of current position aka progress bar updates.
     */
    private enum PositionUpdatesState {
        /**
         * The position updates are enabled
         */
        ENABLED,
        /**
         * Like ENABLED, this value does not stop notifyVideoProgress from posting updates.
         */
        ONLY_SEEKBAR,
        ONLY_TEXT,
        /**
         * The position updates are disabled
         */
        DISABLED
    }

    /**
     * The layout states represent a way in which the main layout of this view can be in at a given time.
     */
    private enum OverlayState {
        /**
         * Show the full overlay
         */
        FULL,

        /**
         * Show minimalistic overlay
         */
        MINIMALISTIC,

        /**
         * Show no overlays at all
         */
        NONE,

        /**
         * Don't allow any of the above OverlayStates.
         */
        LOCKED,

        /**
         * A share overlay is shown; the other overlay states are not applied.
         */
        SHARED
    }

    /*
     *  Registered plugins
     */
    private List<Plugin> _plugins = new ArrayList<Plugin>();

    private GradientDrawable _defaultStateThumb;
    private GradientDrawable _pressedStateThumb;
    private GradientDrawable _disabledStateThumb;
    private AnimatableInsetDrawable _thumbDrawable;

    private FrameLayout _adContainer;
    private ImageView _bigPlayButton;
    private ViewGroup _controlBar;
    private ImageView _fullscreenButton;
    private Handler _hideAndShowHandler;
    private SmartImageView _placeholder;
    private ViewGroup _playerFooter;
    private ViewGroup _playerHeader;
    private AdSeekBar _seekBar;
    private OnSeekBarChangeAdapter _seekBarListener;
    private Handler _seekProgressHandler;

    /* The player instance wrapped within this Player View */
    private KijkPlayer _player;
    /* Until this moment, progress updates are ignored */
    private Date _seekbarUpdatesDisabledUntil = null;

    /* The settings loaded by the ConfigurationDataRequest */
    private PlayerSettings _playerSettings;

    private View _shareOverlay;
    private KijkPlayerConfiguration _kijkPlayerConfiguration;
    private Theme _theme;

    private PositionUpdatesState _positionUpdatesStatus = PositionUpdatesState.ENABLED;
    private PopupWindow _volumePopupWindow;

    /**
     * The current visibility of the headers and footers in the layout.
     */
    private OverlayState _overlayState = OverlayState.NONE;
    private PresentationMode _presentationMode = PresentationMode.NORMAL;
    /**
     * Flag conveying the visibility state of the header.
     */
    private boolean _isHeaderHidden = false;

    /**
     * True if player is destroyed, false otherwise.
     */
    private boolean _isDestroyed = false;

    private SoundController.OnVolumeChangeListener _onVolumeChangeListener;


    /**
     * Returns a new divider
     *
     * @return The newly created divider
     */
    public View getNewDivider() {
        int dividerWidth = getResources().getDimensionPixelSize(R.dimen.sp_separator_width);
        View divider = new View(getContext());
        // The "separator" tag lets dividers be found among other children.
        divider.setTag("separator");
        // This requires a theme, which is only set once player settings have loaded.
        divider.setBackgroundColor(_theme.getSeparatorColor());
        divider.setLayoutParams(new LinearLayout.LayoutParams(dividerWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        return divider;
    }

    /**
     * Returns the placeholder.
     *
     * @return The placeholder to be shown while the player is not playing.
     */
    public ImageView getPlaceholderImageView() {
        return _placeholder;
    }

    /**
     * Returns the PlayerSettings loaded for this instance of KijkPlayer.
     *
     * @return The loaded settings, or null when not loaded yet.
     */
    public PlayerSettings getPlayerSettings() {
        return _playerSettings;
    }

    /**
     * Returns the current PresentationMode of this KijkPlayerView instance.
     *
     * @return The current presentation mode.
     */
    public PresentationMode getPresentationMode() {
        return _presentationMode;
    }

    /**
     * Returns the seekbar within this player instance
     *
     * @return The seekbar contained within this {@code KijkPlayerView}
     */
    public SeekBar getSeekbar() {
        return _seekBar;
    }

    /**
     * Returns the theme currently applied to this {@link KijkPlayerView}.
     *
     * @return The current theme.
     */
    public Theme getTheme() {
        return _theme;
    }

    /**
     * Returns the SurfaceView that is used for our video playback
     *
     * @return The video SurfaceView,
     * or null when there was none.
     */
    public View getVideoSurface() {
        // This returns null when the holder has no child with the video surface id, for example
        // after reset has removed it.
        return ((ViewGroup) findViewById(R.id.videoHolder)).findViewById(R.id.videoSurface);
    }

    /**
     * Hides the overlay by sliding the footer out of view. From the full state the overlay is
     * first minified and hidden again later.
     */
    public void hideOverlay() {
        // Nothing changes while the overlay is already hidden, locked, showing a share overlay, or
        // while video goes to an external display.
        if (_overlayState == OverlayState.NONE
                || _overlayState == OverlayState.LOCKED
                || _overlayState == OverlayState.SHARED
                || (_player != null && _player.isExternalDisplayEnabled())) {
            return;
        }
        // From the full state the overlay is minified first, and another hide is queued 10000 ms
        // later on the hide-and-show handler. Execution then continues into the footer hide below.
        if (_overlayState == OverlayState.FULL) {
            Logger2.logFatalMessage("Tried to hide fully from full state!");
            minifyOverlay();
            _hideAndShowHandler.postDelayed(new Runnable() {
                public void run() {
                    hideOverlay();
                }
            }, 10000);
        }
        _overlayState = OverlayState.NONE;
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) _playerFooter
                .getLayoutParams();
        final int height = _playerFooter.getHeight();
        // The bottom margin animates from its current value to minus the footer height, which
        // moves the footer fully below the view.
        final ValueAnimator animator = ValueAnimator.ofInt(params.bottomMargin, -height);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                params.bottomMargin = (Integer) animation.getAnimatedValue();
                _playerFooter.requestLayout();
                // Past 0.99 the footer is set to GONE and its tag cleared, marking that no hide
                // animation is running.
                if (animation.getAnimatedFraction() > .99) {
                    _playerFooter.setVisibility(GONE);
                    _playerFooter.setTag(null);
                }
            }
        });
        // The tag holds the running animator until the end of the animation.
        _playerFooter.setTag(animator);
        animator.setDuration(500);
        animator.start();

        /*
         * Offer the volume bar popupWindow the opportunity to go away as well.
         */
        if (_volumePopupWindow != null) {
            _volumePopupWindow.dismiss();
        }
    }

    /**
     * Hides the custom share overlay
     */
    public void hideShareOverlay() {
        // The seekbar listener and position updates are restored, and the companion ad container
        // is shown, whenever a share overlay exists.
        if (_shareOverlay != null) {
            if (_seekBar != null) {
                _seekBar.setOnSeekBarChangeListener(_seekBarListener);
            }
            _positionUpdatesStatus = PositionUpdatesState.ENABLED;
            getCompanionAdContainer().setVisibility(VISIBLE);
            if (isShareOverlayVisible()) {
                ((ViewGroup) _shareOverlay.getParent()).removeView(_shareOverlay);
                _shareOverlay = null;
                // Header and footer visibility is recomputed once the share overlay is no longer
                // in the tree.
                _determineVisibilityHeaderAndFooter(true);
            }
        }
    }

    /**
     * Initialize the ViewTree, add the Plugins, etc.
     *
     * @param configuration The configuration instance to set. This should not be null.
     */
    public void init(final KijkPlayerConfiguration configuration) {
        // The destroyed flag is cleared before the request fires so this request's callbacks are
        // acted on, including when init is called again from retryConfigIfPossible.
        _isDestroyed = false;
        if (configuration == null) {
            throw new IllegalArgumentException("The Kijk player configuration should be a non-null object!");
        }
        this._kijkPlayerConfiguration = configuration;
        // Init the default plugins that need to be added to this player.
        _addInternalDefaultPlugins(getContext());
        // Fire off a request for KIJK's Player configuration settings.
        ConfigurationDataRequest.loadConfigForConsumerId(getContext(), configuration.getConsumerId(),
                configuration, new ConfigurationDataRequest.CompletionListener() {
                    public void onError(String errorMessage) {
                        // The request can complete after onDestroy. A destroyed view shows no
                        // error dialog.
                        if (!_isDestroyed) {
                            displayErrorDialog(nl.zallevel.player.log.Error.CONFIGURATION_ERROR);
                        }
                    }

                    public void onSuccess(PlayerSettings playerSettings) {
                        // Settings that arrive after destruction are dropped without touching the
                        // theme or plugins.
                        if (_isDestroyed) {
                            Logger2.logInfo("PlayerSettings loaded after player was destroyed.");
                            return;
                        }
                        _playerSettings = playerSettings;
                        // A successful load with null settings is treated as a programming error
                        // and throws.
                        if (_playerSettings == null) {
                            throw new IllegalArgumentException("The player configuration can not be null!");
                        }
                        // The fullscreen theme is used only when the view is fullscreen and that
                        // theme is set. Otherwise the normal theme applies.
                        if (isFullscreen() && _playerSettings.getFullscreenAppearanceTheme() != null) {
                            KijkPlayerView.this.setTheme(_playerSettings.getFullscreenAppearanceTheme());
                        } else {
                            KijkPlayerView.this.setTheme(_playerSettings.getNormalAppearanceTheme());
                        }

                        // Plugins are notified only after the settings and theme are in place.
                        Event e = new Event("KijkPlayer", 27);
                        sendEventToPlugins(e);
                    }
                }
        );
    }

    /**
     * Get whether this video is shown on an external display.
     */
    public boolean isExternalDisplayEnabled() {
        return _player != null && _player.isExternalDisplayEnabled();
    }

    /**
     * Returns whether this video is fullscreen or not.
     *
     * @return true if fullscreen, false if inline.
     */
    public boolean isFullscreen() {
        // Fullscreen is read from the fullscreen button's tag, not from the presentation mode
        // field.
        return _fullscreenButton.getTag() == "fullscreen_go_to_small";
    }

    /**
     * Gets whether this player is paused or not.
     *
     * @return true if paused, false otherwise or when there is no player.
     */
    public boolean isPaused() {
        return _player != null && _player.isPaused();
    }

    /**
     * Gets whether this player is playing or not.
     *
     * @return true if playing, false otherwise or when there is no player.
     */
    public boolean isPlaying() {
        return _player != null && _player.isPlaying();
    }

    /**
     * @return Whether the custom share overlay is present.
     */
    public boolean isShareOverlayVisible() {
        return _shareOverlay != null;
    }

    /**
     * Minimizes the overlay: hides the header and shrinks the footer down to the seekbar.
     */
    public void minifyOverlay() {
        // Nothing changes while the overlay is already minimal, locked, showing a share overlay,
        // or while video goes to an external display.
        if (_overlayState == OverlayState.MINIMALISTIC
                || _overlayState == OverlayState.LOCKED
                || _overlayState == OverlayState.SHARED
                || (_player != null && _player.isExternalDisplayEnabled())) {
            return;
        }
        _overlayState = OverlayState.MINIMALISTIC;
        PlayerSettings pSettings = getPlayerSettings();
        if (pSettings != null && pSettings.getShowHeader()) {
            // The header's tag holds its running animator. Cancelling it first stops two animators
            // from writing the same top margin.
            ValueAnimator headerAnimator = (ValueAnimator) _playerHeader.getTag();
            if (headerAnimator != null) {
                headerAnimator.cancel();
            }
            if (!_isHeaderHidden) {
                final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) _playerHeader
                        .getLayoutParams();
                int height = _playerHeader.getHeight();
                // A height of 0 means the header has not been laid out, for example while it is
                // GONE. It is measured unconstrained and made visible so there is a real distance
                // to animate.
                if (height == 0) {
                    _playerHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    height = _playerHeader.getMeasuredHeight();
                    _playerHeader.setVisibility(VISIBLE);
                }
                final ValueAnimator animator = ValueAnimator.ofInt(params.topMargin, -height);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        params.topMargin = (Integer) animation.getAnimatedValue();
                        _playerHeader.setAlpha(1f - animation.getAnimatedFraction());
                        _playerHeader.requestLayout();
                        // The end is detected by fraction rather than an end listener. Past 0.99
                        // the header is removed from layout and its tag cleared, which tells later
                        // calls no animation is running.
                        if (animation.getAnimatedFraction() > .99) {
                            _playerHeader.setVisibility(GONE);
                            _playerHeader.setTag(null);
                        }
                    }
                });
                _playerHeader.setTag(animator);
                animator.setDuration(500);
                animator.start();
            }
        }
        if (pSettings != null && pSettings.getShowControls()) {
            // The footer's tag holds its running animator, and it is cancelled before a new one
            // starts so margins and thumb insets are not written twice.
            ValueAnimator footerAnimator = (ValueAnimator) _playerFooter.getTag();
            if (footerAnimator != null) {
                footerAnimator.cancel();
            }
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) _playerFooter
                    .getLayoutParams();
            int footerHeight = _playerFooter.getHeight();
            // A height of 0 means the footer has not been laid out yet. It is measured
            // unconstrained and made visible before animating.
            if (footerHeight == 0) {
                _playerFooter.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                footerHeight = _playerFooter.getMeasuredHeight();
                _playerFooter.setVisibility(VISIBLE);
            }
            // When the measured footer height equals the control bar's own height, the seekbar has
            // not been counted, so its measured height and bottom margin are added. For example, a
            // 48 px bar plus a 20 px seekbar with a 4 px margin gives 72 px.
            if (footerHeight == _controlBar.getLayoutParams().height) {
                _seekBar.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                footerHeight += _seekBar.getMeasuredHeight() + ((ViewGroup.MarginLayoutParams) (_seekBar.getLayoutParams())).bottomMargin;
            }
            // The footer slides down by its full height less the seekbar correction, so a strip
            // containing the seekbar stays on screen in the minimalistic state.
            final ValueAnimator animator = ValueAnimator.ofInt(params.bottomMargin, -footerHeight + getResources().getDimensionPixelOffset(R.dimen.seekbar_correction));
            final int topSide = getResources().getDimensionPixelOffset(R.dimen.sp_minimal_thumb_inset_top);
            final int thumbInsetSides = getResources().getDimensionPixelOffset(R.dimen.sp_minimal_thumb_inset_sides);
            final int thumbInsetBottom = getResources().getDimensionPixelOffset(R.dimen.sp_minimal_thumb_inset_bottom);
            final int offset = getResources().getDimensionPixelOffset(R.dimen.sp_minimal_thumb_thumb_offset);
            final int bigStroke = getResources().getDimensionPixelSize(R.dimen.sp_scrubber_thumb_stroke_size);
            final int thinStroke = getResources().getDimensionPixelSize(R.dimen.sp_minimal_thumb_stroke_size);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    params.bottomMargin = (Integer) animation.getAnimatedValue();

                    // Every inset grows with the animated fraction, from 0 at the start to the
                    // full dimension at the end. A 10 px inset at fraction 0.5 rounds to 5.
                    final int insetHorizontal = Math.round(thumbInsetSides * animation.getAnimatedFraction());
                    final int insetTop = Math.round(topSide * animation.getAnimatedFraction());
                    final int insetBottom = Math.round(thumbInsetBottom * animation.getAnimatedFraction());
                    final int animThumbOffset = Math.round(offset * animation.getAnimatedFraction());
                    // The stroke narrows linearly from the big stroke to the thin stroke. With
                    // strokes of 6 and 2 at fraction 0.5, the result is 6 - 4 * 0.5 = 4.
                    final int animStrokeSize = Math.round(bigStroke - ((bigStroke - thinStroke) * animation.getAnimatedFraction()));

                    // The horizontal inset is scaled by the thumb's width-to-height ratio so the
                    // thumb shrinks in proportion. A 20x10 thumb with a horizontal inset of 3 gets
                    // side insets of 6.
                    int aspectInsetSides = (int) (insetHorizontal * ((float) _thumbDrawable.getIntrinsicWidth() / _thumbDrawable.getIntrinsicHeight()));

                    _thumbDrawable.setInsets(aspectInsetSides, insetTop, aspectInsetSides, insetBottom);

                    if (_defaultStateThumb != null) {
                        _defaultStateThumb.setStroke(animStrokeSize, Color.WHITE);
                    }
                    if (_pressedStateThumb != null) {
                        _pressedStateThumb.setStroke(animStrokeSize, _getStrokeColorPressed());
                    }
                    if (_disabledStateThumb != null) {
                        _disabledStateThumb.setStroke(animStrokeSize, Color.WHITE);
                    }

                    if (_seekBar != null) {
                        _seekBar.setThumbOffset(animThumbOffset);
                        _seekBar.updateThumbAndTrackPosition();
                    }
                    _playerFooter.requestLayout();
                    // The tag is cleared near the end so later calls see no running animator. The
                    // footer stays visible here, unlike in hideOverlay.
                    if (animation.getAnimatedFraction() > .99) {
                        _playerFooter.setTag(null);
                    }
                }
            });
            _playerFooter.setTag(animator);
            animator.setDuration(500);
            animator.start();
        }
        /*
         * Dismiss the volume bar popupWindow as well.
         */
        if (_volumePopupWindow != null) {
            _volumePopupWindow.dismiss();
        }
    }

    /**
     * Creates a secondary SurfaceView, centered in the video holder, and adds it on top.
     *
     * @return The new SurfaceView.
     */
    public SurfaceView newSecondarySurfaceView() {
        ViewGroup holder = (ViewGroup) findViewById(R.id.videoHolder);
        SurfaceView secondarySurfaceView = new SurfaceView(getContext());
        // Media-overlay Z order draws this surface above the primary video surface. Each call adds
        // another surface to the holder.
        secondarySurfaceView.setZOrderMediaOverlay(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        holder.addView(secondarySurfaceView, params);
        return secondarySurfaceView;
    }

    /**
     * Callback for updated playback progress / current position
     *
     * @param pos      The current position of the video
     * @param duration The total duration of the video
     */
    public void notifyVideoProgress(final long pos, final long duration) {
        // Only DISABLED stops updates here. ONLY_SEEKBAR and ONLY_TEXT still pass through.
        if (_positionUpdatesStatus == PositionUpdatesState.DISABLED) {
            return;
        }
        // The pause deadline is cleared lazily by the first progress update at or after it.
        if (_seekbarUpdatesDisabledUntil != null) {
            // When the updates are disabled for a moment and the date that the updates are disabled to hasn't arrived yet, ignore the updates.
            if (Calendar.getInstance().getTime().before(_seekbarUpdatesDisabledUntil)) {
                return;
            } else {
                // If the date HAS arrived, enable the updates again.
                _seekbarUpdatesDisabledUntil = null;
            }
        }
        // The update is posted so the seekbar and text change on the seek-progress handler's
        // looper, not on the caller's thread.
        _seekProgressHandler.post(new SeekProgressRunnable(pos, duration));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration with the lifecycle manager lasts only while the view is attached.
        // onDetachedFromWindow undoes it.
        KijkPlayerLifecycleManager.getInstance().registerPlayerView(this);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a visible share overlay needs re-measuring after a configuration change.
        if (_overlayState == OverlayState.SHARED) {
            // Re-measure the share overlay for the new configuration.
            _measureAndHandleShareOverlay();
        }
    }

    public void onDestroy(LifecycleCallback<Boolean> cb) {
        // Stop any loading.
        _isDestroyed = true;
        stopLoading();

        if (_seekBar != null) {
            _seekBar.setProgress(0);
        }

        // Remove the overlay.
        hideOverlay();
        setVideoTouchEnabled(false);

        SoundController.getInstance().unregisterVolumeChangeListener(_onVolumeChangeListener);

        Event e = new Event("KijkPlayer", 24);
        sendEventToPlugins(e);

        new WebImageCache(getContext()).f();

        // Queued progress and hide runnables are dropped so none run against a destroyed view.
        _seekProgressHandler.removeCallbacksAndMessages(null);
        _hideAndShowHandler.removeCallbacksAndMessages(null);

        if (_adContainer != null) {
            _adContainer.removeAllViews();
            _adContainer = null;
        }

        // The callback goes to the player when there is one. Without a player it is answered
        // directly with true, so the caller always gets a response on this path.
        if (_player != null) {
            _player.onDestroy(cb);
            Logger2.logVerbose("The player has been destroyed.");
        } else {
            if (cb != null) {
                cb.response(true);
            }

            Logger2.logVerbose("There was no player to destroy.");
        }


        // Plugins are cleared last, after they have received the destroy event.
        _clearPlugins();

        Logger2.logVerbose("On destroyed.");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        KijkPlayerLifecycleManager.getInstance().unregisterPlayerView(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Limit the height to a 16:9 ratio of the measured width.
        if ((!isFullscreen() && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            int width = getMeasuredWidth();
            int height = Math.min(MeasureSpec.getSize(heightMeasureSpec), (int) (width * 0.5625F));
            // The view is measured a second time with the capped height as EXACTLY, so children
            // lay out against it.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    public void onPause() {
        Event p = new Event("KijkPlayer", 21);
        sendEventToPlugins(p);

        if (_player != null) {
            _player.onPause();
        }
    }

    public void onRebind() {
        if (_hideAndShowHandler != null) {
            _hideAndShowHandler.removeCallbacksAndMessages(null);
        }

        if (_seekProgressHandler != null) {
            _seekProgressHandler.removeCallbacksAndMessages(null);
        }

        // The progress notifier is stopped before the player re-initialises so only one notifier
        // runs afterwards.
        if (_player != null) {
            _player.stopProgressNotifier();
            _player.init();
        }

        if (_seekBar != null) {
            _seekBar.setProgress(0);
        }

        // A rebound view accepts configuration callbacks again.
        _isDestroyed = false;
    }

    public void onResume() {

        // Notify the plugins of the resume.
        Event e = new Event("KijkPlayer", 20);
        // At most one consumption is allowed for this event.
        e.setMaxConsumes(1);
        sendEventToPlugins(e);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Plugin notification and relayout are posted to run after the current layout pass has
        // finished.
        post(new Runnable() {
            public void run() {
                // Notify plugins about the size of the view changing.
                Event e = new Event("KijkPlayer", 43);
                sendEventToPlugins(e);

                _doRelayout();
            }
        });
    }

    /**
     * Called when the size of the video within the SurfaceView is known (i.e. not trying to fill the SurfaceView).
     *
     * @param currentWidth  The width of the video in the SurfaceView.
     * @param currentHeight The height of the video in the SurfaceView.
     */
    public void onVideoSizeReady(int currentWidth, int currentHeight) {
        View video = getVideoSurface();
        onVideoSizeReady(currentWidth, currentHeight, video);
    }

    /**
     * Pauses/stops the player. Keeps the video surface in a state that it can be resumed from.
     */
    public void pause() {
        if (_player != null) {
            _player.pause();
        }
    }

    /**
     * Starts playback.
     */
    public void play() {
        if (_player != null) {
            _player.play();
        } else {
            Logger2.logFatalMessage("Player hasn't been initialized yet");
        }
    }

    /**
     * Prepares the video.
     *
     * @param url The link the video can be found at.
     */
    public void prepareToPlay(String url) {
        prepareToPlay(url, null);
    }

    /**
     * Remove a video player plugin.
     *
     * @param plugin The plugin to remove.
     * @return true if the plugin was properly removed.
     */
    public boolean removePlugin(Plugin plugin) {
        return _plugins.remove(plugin);
    }

    /**
     * Stops the player and remove all resources
     */
    public void reset() {
        if (_player != null) {
            _player.reset();
        }

        // The surface is removed from its parent, so getVideoSurface returns null until a new one
        // is added.
        if (getVideoSurface() != null) {
            ((ViewGroup) getVideoSurface().getParent()).removeView(getVideoSurface());
        }

        if (_seekBar != null) {
            _seekBar.setProgress(0);
        }

        _resetPosition();

        stopLoading();

        // The big play button is shown again only when a player exists and is not on an external
        // display.
        if (_player != null && !_player.isExternalDisplayEnabled()) {
            _bigPlayButton.setVisibility(VISIBLE);
            _bigPlayButton.setTag(null);
            _bigPlayButton.setClickable(true);
            _bigPlayButton.animate().scaleX(1).scaleY(1).alpha(10).setDuration(300)
                    .setInterpolator(new AccelerateInterpolator()).start();
        }
        setPlayButtonStatus(PlayButtonStatus.PLAY, false);

        _placeholder.setVisibility(VISIBLE);

        // Pending hide or show runnables are dropped before hiding, so a queued show cannot bring
        // the overlay back.
        _hideAndShowHandler.removeCallbacksAndMessages(null);
        hideOverlay();
    }

    /**
     * Retry init with the configuration set in the {@code init(KijkPlayerConfiguration)} method, if that method has been called before.
     */
    public void retryConfigIfPossible() {
        // Without an earlier init there is no configuration to retry, and nothing happens.
        if (_kijkPlayerConfiguration != null) {
            init(_kijkPlayerConfiguration);
        }
    }

    /**
     * Seek to a certain position in the video.
     *
     * @param position Position, in milliseconds.
     */
    public void seek(long position) {
        if (_player != null) {
            _player.seek(position);
        }
    }
}

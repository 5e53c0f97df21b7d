package nl.zallevel.player.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.loopj.android.image.SmartImageView;

import gifdecoder.GifDrawable;
import app.log.Logger2;
import java.util.ArrayList;
import java.util.List;

import nl.zallevel.player.R;
import nl.zallevel.player.configuration.KijkPlayerConfiguration;
import nl.zallevel.player.configuration.Theme;
import nl.zallevel.player.drawable.FilterableStateListDrawable;
import nl.zallevel.player.drawable.MarkerDrawable;
import nl.zallevel.player.metadata.VideoData;
import nl.zallevel.player.metadata.VideoDataRequest;
import nl.zallevel.player.player.KijkPlayer;
import nl.zallevel.player.plugin.Event;
import nl.zallevel.player.plugin.Plugin;
import nl.zallevel.player.utils.FullscreenCallback;
import nl.zallevel.player.utils.GifLoader;
import nl.zallevel.player.utils.SimpleWakeLock;

public class KijkPlayerView extends FrameLayout {
    private KijkPlayerConfiguration _kijkPlayerConfiguration;
    private View.OnClickListener _globalClickListener = null;

    private KijkPlayer _player;
    private Theme _theme;

    private VideoData _rootVideoData;
    private VideoData _currentVideoData;

    private Boolean _autoMute;

    private ViewGroup _playerHeader;
    private View _liveSeparator;
    private TextView _liveIndicator;
    private ViewGroup _playerFooter;
    private View _separator2;
    private View _separatorTop1;

    private ImageView _playButton;
    private ImageView _bigReplayButton;
    private ImageView _bigPlayButton;
    private TextView _playerPosition;
    private AdSeekBar _seekBar;
    private ImageView _settingsButton;
    private ImageView _fullscreenButton;

    private ImageView _bigExternalDisplayButton;

    private PopupWindow _volumePopupWindow;
    private VideoSuggestionView _videoSuggestionOverlay;

    private ImageView _playlistButton;

    private ImageView _nextButton;
    private ImageView _shareButton;

    private Handler _hideAndShowHandler;
    private FullscreenCallback _fullscreenCallback;

    private SmartImageView _placeholder;

    private boolean _isHeaderHidden = false;
    private boolean _isDestroyed = false;

    private List<Plugin> _plugins = new ArrayList<>();
    private int _seekPosition;

    private PositionUpdatesState _positionUpdatesStatus = PositionUpdatesState.ENABLED;
    private OverlayState _overlayState = OverlayState.NONE;

    public void sendEventToPlugins(Event event) {
        // A limit of zero would let no plugin handle the event and would make the loop stop
        // straight away, so the event is dropped before any plugin or default handling runs.
        if (event.getMaxConsumes() == 0) {
            Logger2.logError("The following event was discarded, because max. consumes was set to 0: " + event);
            return;
        }
        // outrun becomes true only when the number of consuming plugins reaches a positive
        // maxConsumes; it then stops the loop and makes several cases below skip the player's own
        // default action. With maxConsumes -1 it stays false. Disabled plugins are skipped and
        // never count.
        boolean outrun = false;
        int consumes = 0;

        // Loop the plugins and call their event handler
        for (Plugin plugin : _plugins) {
            if (!plugin.isEnabled()) {
                continue;
            }
            if (plugin.onEvent(event)) {
                consumes++;
            }

            // Stop when the maximum number of consumes was reached (-1 means unlimited).
            if (consumes >= event.getMaxConsumes() && event.getMaxConsumes() != -1) {
                outrun = true;
                break;
            }
        }

        switch (event.getType()) {
            case 0:
                // A pending seek is applied once, then reset to 0. A position of 0 or less never
                // triggers a seek.
                if (_seekPosition > 0) {
                    seek(_seekPosition);
                    _seekPosition = 0;
                }
                if (_player != null && !_player.isExternalDisplayEnabled()) {
                    _startLoading();
                }
                break;

            case 1:
                stopLoading();
                break;

            case 30:
                // A plugin that used up the consume limit takes over playback. The player then
                // hides the settings button and the big play button instead of playing.
                if (!outrun) {
                    _player.play();
                } else {
                    _showSettingsButton(false);
                    // The tag marks the big play button as already hidden, so the shrink-and-fade
                    // animation and the click disabling run only once.
                    if (_bigPlayButton.getTag() == null) {
                        _bigPlayButton.setClickable(false);
                        _bigPlayButton.setTag("play_button_hidden");
                        _bigPlayButton.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(300).setInterpolator(new AccelerateInterpolator());
                    }
                }
                break;

            case 28:
                _turnOnDefaultSubtitles();
                if (!outrun) {
                    _player.play();
                }
                break;

            case 2:
                if (_bigPlayButton.getTag() == null) {
                    _bigPlayButton.setClickable(false);
                    _bigPlayButton.setTag("play_button_hidden");
                    _bigPlayButton.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(300).setInterpolator(new AccelerateInterpolator());
                }

                // When the video is live, the rewind button isn't available.
                setRewindButtonEnabled(!_currentVideoData.getMetadata().getEntitlement().getIsLive());

                _showPlaylistButtons(_rootVideoData.isPlaylist());
                enableSubtitle();
                _showSettingsButton(_player.hasSubtitles());
                if (_isHeaderHidden) {
                    setHeaderOverlayHidden(false, true);
                }
                setVideoTouchEnabled(true);
                _startMinifyOverlay();
                _doRelayout();
                // The cast requires the view's context to be an Activity. The wake lock is
                // released again in cases 4 and 23.
                SimpleWakeLock.acquire((Activity) getContext());
                break;

            case 3:
                enableSubtitle();
                _bigPlayButton.setVisibility(View.GONE);
                SimpleWakeLock.acquire((Activity) getContext());
                break;

            case 43:
                // Posted to the view's message queue, so the resize and popup moves run after the
                // current event handling ends.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // When a video size is set, we want to change the view accordingly.
                        if (_player != null && _player.getVideoSize() != null) {
                            onVideoSizeReady(_player.getVideoSize()[0], _player.getVideoSize()[1]);
                        }

                        // When the video size changes, it is possible the volume popup views
                        // need to be moved, so we hide & show the popup.
                        if (_volumePopupWindow != null) {
                            // Dismissing and reopening the popup places it again against the new
                            // video size.
                            _volumePopupWindow.dismiss();
                            _showVolumePopup();
                        }

                        if (_videoSuggestionOverlay != null) {
                            _showVideoSuggestionOverlay();
                        }
                    }
                });
                break;

            case 4:
                stopLoading();
                SimpleWakeLock.release((Activity) getContext());
                break;

            case 5:
                disableSubtitle();
                break;

            case 22:
                // Event 23 follows only when no plugin used up the consume limit of event 22.
                if (!outrun) {
                    sendEventToPlugins(new Event("KijkPlayer", 23));
                }
                break;

            case 23:
                // Load the next video when there is one; otherwise show the configured end screen.
                View videoSurface = findViewById(R.id.videoHolder).findViewById(R.id.videoSurface);
                if (videoSurface != null) {
                    videoSurface.setVisibility(View.GONE);
                }

                if (_seekBar != null) {
                    _seekBar.setProgress(0);
                }
                // If the share overlay is shown, we hide it
                if (isShareOverlayVisible()) {
                    hideShareOverlay();
                }

                _doRelayout();
                SimpleWakeLock.release((Activity) getContext());

                if (!_isDestroyed) {
                    _nextVideo(new VideoDataRequest.VideoDataCallback() {
                        @Override
                        public void onSuccess(VideoData result) {
                            // A null result means there is no next video, so the configured end
                            // screen is shown. A non-null result starts the next video.
                            if (result != null) {
                                _setCurrentVideo(result);
                                // Position updates may have been disabled; they are enabled again for the next video.
                                _positionUpdatesStatus = PositionUpdatesState.ENABLED;
                            } else {
                                // Pending hide/show callbacks are cleared so they cannot change
                                // the overlay while the end screen is shown.
                                _hideAndShowHandler.removeCallbacksAndMessages(null);
                                setPlayButtonStatus(PlayButtonStatus.REPLAY, false);
                                if (_player != null && _player.isExternalDisplayEnabled()) {
                                    Event externalEvent = new Event("KijkPlayer", 5);
                                    sendEventToPlugins(externalEvent);
                                } else {
                                    _placeholder.setVisibility(VISIBLE);
                                    setHeaderOverlayHidden(true, true);
                                    setVideoTouchEnabled(false);

                                    // The literal is the receiver, so a null end screen setting
                                    // falls through to the full overlay.
                                    if ("replay".equals(getPlayerSettings().getEndScreen())) {
                                        _bigReplayButton.setVisibility(View.VISIBLE);
                                    } else if ("related".equals(getPlayerSettings().getEndScreen())) {
                                        showOverlay();
                                        _showVideoSuggestionOverlay();
                                    } else if ("social".equals(getPlayerSettings().getEndScreen())) {
                                        _showShareOverlay();
                                    } else {
                                        _showOverlay(true);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(String message) {
                            displayErrorDialog(nl.zallevel.player.log.Error.VIDEO_NOT_FOUND);
                        }
                    });
                }
                break;
            case 41:
                if (!outrun) {
                    // The replay button is hidden before playback restarts, but only when no
                    // plugin used up the consume limit.
                    _bigReplayButton.setVisibility(View.GONE);
                    play();
                    _playToast(ToastType.PLAY);
                }
                break;
            case 42:
                if (!outrun) {
                    pause();
                    _playToast(ToastType.PAUSE);
                }
                break;
            case 9:
                // Position updates stay off until case 23 loads a next video and switches them
                // back on.
                _positionUpdatesStatus = PositionUpdatesState.DISABLED;
                // Only one plugin may take the thumbnail event. If none consumes it, case 22 goes
                // on to send event 23, which ends the current video.
                Event thumbnailEvent = new Event("KijkPlayer", 22);
                thumbnailEvent.setMaxConsumes(1);
                sendEventToPlugins(thumbnailEvent);
                break;
            case 20:
                // Only when the player is available, and the data isn't empty do we need to
                // do something.
                if (_player != null && _currentVideoData != null) {
                    VideoDataRequest.requestVideoData(
                            getContext().getApplicationContext(),
                            _currentVideoData.getVpaKey(),
                            null,
                            _kijkPlayerConfiguration,
                            new VideoDataRequest.VideoDataCallback() {
                                @Override
                                public void onSuccess(VideoData result) {
                                    _player.onResume(result);
                                }

                                @Override
                                public void onError(String message) {
                                    stopLoading();
                                    displayErrorDialog(nl.zallevel.player.log.Error.VIDEO_NOT_FOUND);
                                }
                            }
                    );
                }
                break;
            default:
                break;
        }
    }

    public void setAutoMute(Boolean autoMute) {
        this._autoMute = autoMute;
    }

    /**
     * Puts the rewind, playlist, next and settings buttons in their initial disabled state.
     */
    public void setButtonsInitialDisabledState() {
        setRewindButtonEnabled(false);
        setPlaylistButtonEnabled(false);
        setNextButtonEnabled(false);
        _settingsButton.setEnabled(false);
    }

    public void setExternalDisplayDrawable(Drawable drawable) {
        // A null drawable leaves the current image in place.
        if (drawable != null) {
            _bigExternalDisplayButton.setImageDrawable(drawable);
        }
    }

    public void setExternalDisplayEnabled(boolean enabled) {
        _player.setExternalDisplayEnabled(enabled);
        _bigExternalDisplayButton.setVisibility(enabled ? VISIBLE : GONE);
        // Pending hide/show callbacks are cancelled so a queued toggle cannot undo the layout
        // chosen below.
        _hideAndShowHandler.removeCallbacksAndMessages(null);
        if (enabled) {
            // The seekbar markers are cleared while the external display is in use
            if (_seekBar != null) {
                ((MarkerDrawable) ((LayerDrawable) _seekBar.getProgressDrawable()).findDrawableByLayerId(android.R.id.background)).clearMarkers();
            }

            setPlayButtonStatus(PlayButtonStatus.PAUSE, false);
            _placeholder.setVisibility(VISIBLE);
            setRewindButtonEnabled(false);
            _separator2.setVisibility(VISIBLE);

            if (_currentVideoData != null && _currentVideoData.getMetadata().getEntitlement().getIsLive()) {
                _playerPosition.setVisibility(GONE);
                if (_seekBar != null) {
                    _seekBar.setEnabled(false);
                }
                _liveSeparator.setVisibility(VISIBLE);
                _liveIndicator.setVisibility(VISIBLE);
            } else {
                _playerPosition.setVisibility(VISIBLE);
                if (_seekBar != null) {
                    _seekBar.setEnabled(true);
                }
                _liveSeparator.setVisibility(GONE);
                _liveIndicator.setVisibility(GONE);
            }

            _showSettingsButton(false);
            _shareButton.setVisibility(GONE);
            _separatorTop1.setVisibility(GONE);
            _showFooter();
        } else {
            // The header and footer tags hold the running show/hide animator. It is cancelled
            // before the tag is cleared, so no later frame changes the margin or alpha of the
            // hidden views.
            ValueAnimator headerAnimator = (ValueAnimator) _playerHeader.getTag();
            if (headerAnimator != null) headerAnimator.cancel();
            ValueAnimator footerAnimator = (ValueAnimator) _playerFooter.getTag();
            if (footerAnimator != null) footerAnimator.cancel();
            _playerHeader.setVisibility(GONE);
            _playerHeader.setTag(null);
            _playerFooter.setVisibility(GONE);
            _playerFooter.setTag(null);
            _overlayState = OverlayState.NONE;
            _separatorTop1.setVisibility(VISIBLE);
            _showSettingsButton(_player.hasSubtitles());
            _fullscreenButton.setVisibility(VISIBLE);
            setButtonsInitialDisabledState();
            if (_currentVideoData != null) {
                _updateView();
            }
        }
    }

    public void setFullscreenCallback(FullscreenCallback fullscreenCallback) {
        _fullscreenCallback = fullscreenCallback;
    }

    public void setHeaderOverlayHidden(final boolean hidden, boolean animated) {
        // Only an explicit false in the settings blocks showing the header. A null setting allows
        // it, and hiding is always allowed.
        if (!hidden && getPlayerSettings() != null && getPlayerSettings().getShowHeader() != null && !getPlayerSettings().getShowHeader()) {
            Logger2.logInfo("Configuration disallows showing the header. The header overlay will not be shown therefore.");
            return;
        }

        _isHeaderHidden = hidden;
        int headerHeight = _playerHeader.getHeight();
        // A height of 0 means the header has not been laid out yet, for example while GONE. An
        // unspecified measure gives its natural height instead.
        if (headerHeight == 0) {
            _playerHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            headerHeight = _playerHeader.getMeasuredHeight();
        }

        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) _playerHeader.getLayoutParams();
        if (!animated) {
            layoutParams.topMargin = -headerHeight;
            _playerHeader.setVisibility(hidden ? GONE : VISIBLE);
        } else {
            // The animation starts from the current margin, so a reversal midway carries on from
            // where the header is. For example, a 120 px header half hidden at -60 returns to 0
            // from -60 when shown.
            int currentValue = layoutParams.topMargin;
            // The tag holds the animator that is still running. It is cancelled so two animators
            // never write the margin at once.
            if (_playerHeader.getTag() != null) {
                ((ValueAnimator) _playerHeader.getTag()).cancel();
            }

            ValueAnimator animation = ValueAnimator.ofInt(currentValue, hidden ? -headerHeight : 0);
            animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    layoutParams.topMargin = (Integer) animation.getAnimatedValue();
                    // Alpha follows the animation progress: 1 to 0 when hiding, 0 to 1 when
                    // showing.
                    float alpha = hidden ? 1f - animation.getAnimatedFraction() : animation.getAnimatedFraction();
                    _playerHeader.setAlpha(alpha);
                    _playerHeader.requestLayout();
                    // Values above 0.99 are treated as the end of the animation. Only at the end
                    // does a hidden header become GONE and the tag get cleared.
                    if (animation.getAnimatedFraction() > 0.99) {
                        if (hidden) {
                            _playerHeader.setVisibility(GONE);
                        }
                        _playerHeader.setTag(null);
                    }
                }
            });
            // The header must be visible during both directions, otherwise the hide animation
            // would not be seen.
            _playerHeader.setVisibility(VISIBLE);
            _playerHeader.setTag(animation);
            animation.setDuration(500);
            animation.start();
        }
    }

    public void setInterceptAutoplay(boolean interceptAutoPlay) {
        _player.setInterceptAutoplay(interceptAutoPlay);
    }

    public void setLoadingGif(String url) {
        GifLoader.GifLoadListener gifLoadListener = new GifLoader.GifLoadListener() {
            @Override
            public void onSuccess(GifDrawable gif) {
                _setLoadingAnimation(gif);
            }

            @Override
            public void onError() {
                AnimationDrawable gif = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.sp_loader_animation);
                _setLoadingAnimation(gif);
            }
        };

        // A null or empty URL uses the bundled loader animation without a download. A failed
        // download falls back to the same animation.
        if (TextUtils.isEmpty(url)) {
            gifLoadListener.onError();
        } else {
            GifLoader.loadGif(url, gifLoadListener);
        }
    }

    public void setNextButtonEnabled(boolean enabled) {
        _nextButton.setEnabled(enabled);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        // The listener is kept as well as passed on, so this view can reach it later.
        _globalClickListener = l;
    }

    public void setPlaceholderImage(Bitmap bitmap) {
        getPlaceholderImageView().setImageBitmap(bitmap);
    }

    public void setPlayButtonStatus(final PlayButtonStatus status, boolean unconditionally) {
        // If the button already shows the correct icon, don't do anything, unless unconditionally is set.
        if (_playButton.getTag() != null && !unconditionally) {
            if (status == PlayButtonStatus.PLAY && _playButton.getTag().equals("play_button_shows_play")) {
                return;
            } else if (status == PlayButtonStatus.PAUSE && _playButton.getTag().equals("play_button_shows_paused")) {
                return;
            } else if (status == PlayButtonStatus.REPLAY && _playButton.getTag().equals("play_button_shows_replay")) {
                return;
            }
        }

        // Pick the icon for the requested status; its pressed and default colors are set below.
        int drawableRes = 0;
        switch (status) {
            case PLAY:
                drawableRes = R.drawable.sp_play_button;
                _playButton.setTag("play_button_shows_play");
                break;
            case PAUSE:
                drawableRes = R.drawable.sp_pause_button;
                _playButton.setTag("play_button_shows_paused");
                break;
            case REPLAY:
                drawableRes = R.drawable.sp_replay_button;
                _playButton.setTag("play_button_shows_replay");
                break;

        }

        final FilterableStateListDrawable frogDrawable = new FilterableStateListDrawable();
        // The pressed state and the default state each get their own mutated copy of the drawable.
        BitmapDrawable t1 = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), drawableRes));
        if (t1 != null) t1.mutate();
        BitmapDrawable t2 = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), drawableRes));
        if (t2 != null) t2.mutate();
        frogDrawable.addState(new int[]{
                android.R.attr.state_pressed
        }, t1, new PorterDuffColorFilter(_theme.getPrimaryColor(), PorterDuff.Mode.SRC_IN));

        frogDrawable.addState(StateSet.WILD_CARD, t2, new PorterDuffColorFilter(_theme.getWidgetColor(), PorterDuff.Mode.SRC_IN));

        _playButton.setImageDrawable(frogDrawable);

        // Add handler for the button & the big play button
        if (status != PlayButtonStatus.PAUSE) {
            _playButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    _playButtonClicked(status);
                }
            });

            _bigPlayButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on the big play button are ignored while already playing.
                    if (!isPlaying()) {
                        _playButtonClicked(status);
                    }
                }
            });
        } else {
            _playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks before any root video is set do nothing.
                    if (_rootVideoData == null) {
                        return;
                    }
                    Event event = new Event("KijkPlayer", 42);
                    // At most one plugin handles the pause. The icon then switches back to play.
                    event.setMaxConsumes(1);
                    sendEventToPlugins(event);
                    setPlayButtonStatus(PlayButtonStatus.PLAY, false);
                }
            });
        }

        _playButton.requestLayout();
    }

    public void setPlaylistButtonEnabled(boolean enabled) {
        _playlistButton.setEnabled(enabled);
    }

    private enum OverlayState {
        FULL, MINIMALISTIC, NONE, LOCKED, SHARED
    }

    /**
     * Controls which position displays are updated: the seekbar, the text, both or neither.
     */
    private enum PositionUpdatesState {
        ENABLED,
        ONLY_SEEKBAR,
        ONLY_TEXT,
        DISABLED
    }

    public enum PlayButtonStatus {
        PLAY, PAUSE, REPLAY
    }

    private enum ToastType {
        PLAY, PAUSE
    }
}

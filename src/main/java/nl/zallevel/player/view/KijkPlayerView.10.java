package nl.zallevel.player.view;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.log.Logger2;

import nl.zallevel.player.R;
import nl.zallevel.player.configuration.KijkPlayerConfiguration;
import nl.zallevel.player.configuration.Theme;
import nl.zallevel.player.metadata.PrepareVideoDataRequest;
import nl.zallevel.player.metadata.VideoData;
import nl.zallevel.player.metadata.VideoDataRequest;
import nl.zallevel.player.player.KijkPlayer;
import nl.zallevel.player.plugin.Event;
import nl.zallevel.player.utils.SoundController;

public class KijkPlayerView extends FrameLayout {

    private static final int FADE_OFF_DELAY_MS = 10000;

    private enum OverlayState {
        FULL,
        MINIMALISTIC,
        NONE,
        LOCKED,
        SHARED
    }

    public enum PresentationMode {
        NORMAL,
        FULLSCREEN
    }

    private enum PositionUpdatesState {
        ENABLED,
        ONLY_SEEKBAR,
        ONLY_TEXT,
        DISABLED
    }

    public enum PlayButtonStatus {
        PLAY,
        PAUSE,
        REPLAY
    }

    private KijkPlayer _player;
    private KijkPlayerConfiguration _kijkPlayerConfiguration;
    private VideoData _rootVideoData;
    private Theme _theme;
    private int _startPosition;

    private OnClickListener _globalClickListener = null;
    private Handler _hideAndShowHandler;
    private PositionUpdatesState _positionUpdatesStatus = PositionUpdatesState.ENABLED;
    private OverlayState _overlayState = OverlayState.NONE;
    private PresentationMode _presentationMode = PresentationMode.NORMAL;
    private ViewGroup _playerFooter;
    private ViewGroup _sneakPeek;
    private View _separator9;
    private ImageView _rewindButton;
    private ImageView _settingsButton;
    private PopupWindow _volumePopupWindow;
    private boolean _isDestroyed = false;
    private View _touchDetector;

    final int _minHeightShare = 320;
    private String _retryKey;
    private String _retryPlaylistKeys;
    private AdSeekBar _seekBar;
    private View _loadingAnimation;
    private boolean _isInDelay = false;
    /**
     * After the delay the overlay is first minified and then fully hidden FADE_OFF_DELAY_MS later.
     */
    private Runnable _minifyOverlayRunnable = new Runnable() {
        @Override
        public void run() {
            _isInDelay = false;
            minifyOverlay();
            _hideAndShowHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideOverlay();
                }
            }, FADE_OFF_DELAY_MS);
        }
    };
    private ImageView _fullscreenButton;
    private SoundController.OnVolumeChangeListener _onVolumeChangeListener = new SoundController.OnVolumeChangeListener() {
        @Override
        public void onVolumeChanged(final int volume) {
            int maxVolume = SoundController.getInstance().getMaxVolume();

            _setVolumeIcon(_getVolumeButtonTagForVolume(volume, maxVolume));

            if(_volumePopupWindow != null && _volumePopupWindow.isShowing() && _volumePopupWindow.getContentView() != null) {
                // update the change to the volume seekbar as well, even if muted
                VerticalSeekBar barToUpdate = (VerticalSeekBar)_volumePopupWindow.getContentView().findViewById(R.id.volumeBar);
                // turn off change listener temporarily for not overriding system change
                SeekBar.OnSeekBarChangeListener backup = barToUpdate.getOnSeekBarChangeListener();
                barToUpdate.setOnSeekBarChangeListener(null);

                // The max is set before the progress so the new volume is not clamped to a stale
                // maximum.
                barToUpdate.setMax(maxVolume);
                barToUpdate.setProgress(volume);
                barToUpdate.updateThumbAndTrackPosition();

                // The listener restored here must be the one detached above, or user drags on the
                // bar stop changing the volume.
                barToUpdate.setOnSeekBarChangeListener(backup);
            }

            Logger2.logVerbose("Volume changed by user to: %s", volume);

            Event event = new Event("KijkPlayer", 26);
            // Current and maximum volume are both sent so plugins can work out the relative level.
            event.getMetadata().put("metadata_video_sound_volume", volume);
            event.getMetadata().put("metadata_video_sound_max", maxVolume);
            sendEventToPlugins(event);
        }
    };
    private OnClickListener _videoTouchDetector = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showHideOverlay();
        }
    };

    public KijkPlayerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        _init();
        // Every constructor applies the default Theme after _init, so _theme is never null once
        // constructed.
        _applyTheme(context, attrs, new Theme());
    }

    public KijkPlayerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        _init();
        _applyTheme(context, attrs, new Theme());
    }

    @TargetApi(21)
    public KijkPlayerView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        _init();
        _applyTheme(context, attrs, new Theme());
    }

    /*** UTILITY METHODS ***/
    public void setPresentationMode(PresentationMode presentationMode) {
        this._presentationMode = presentationMode;

        if(presentationMode == PresentationMode.FULLSCREEN) {
            // In fullscreen-only mode the fullscreen button and its separator collapse to zero
            // width instead of being removed.
            _fullscreenButton.getLayoutParams().width = 0;
            _separator9.getLayoutParams().width = 0;

            if (!isFullscreen()) {
                _goFullscreen();
            }
        } else {
            _fullscreenButton.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.sp_footer_button_width);
            _separator9.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.sp_separator_width);

            if (isFullscreen()) {
                exitFullscreen();
            }
        }

        // The layout params were changed in place, so a layout pass has to be requested
        // explicitly.
        _playerFooter.requestLayout();
    }

    public void setRewindButtonEnabled(boolean enabled) {
        this._rewindButton.setEnabled(enabled);
    }

    public void setSettingsButtonEnabled() {
        this._settingsButton.setEnabled(this._player.hasSubtitles());
    }

    public void setStartPosition(int startPosition) {
        this._startPosition = startPosition;
    }

    public void setTheme(Theme theme) {
        // No AttributeSet is passed here because the theme is applied at runtime rather than from
        // XML.
        _applyTheme(getContext(), null, theme);

        final Event event = new Event("KijkPlayer", 40);
        event.getMetadata().put("metadata_theme", theme);
        sendEventToPlugins(event);
    }

    /**
     * Enables or disables the option that you can show/hide the overlay on video click.
     * @param enabled enable touch for video
     */
    public void setVideoTouchEnabled(boolean enabled) {
        if(enabled) {
            _touchDetector.setOnClickListener(_videoTouchDetector);
        } else {
            // Disabling touch hands clicks to the global listener, which may be null and then
            // leaves the view without a click handler.
            _touchDetector.setOnClickListener(_globalClickListener);
        }
    }

    public void showHideOverlay() {
        // Clearing every pending message restarts the minify and hide timers on each tap, so the
        // overlay never hides straight after being reopened.
        _hideAndShowHandler.removeCallbacksAndMessages(null);

        if(_overlayState != OverlayState.FULL) {
            showOverlay();
        }

        _startMinifyOverlay();
    }

    public void showOverlay() {
        _showOverlay(false);
    }

    public void stopLoading() {
        if(_loadingAnimation != null) {
            _loadingAnimation.setVisibility(GONE);

            if(_loadingAnimation.getBackground() != null)
                ((AnimationDrawable) _loadingAnimation.getBackground()).stop();
        }
    }

    public void updatePlaytime(int position, int duration) {
        _setPlayerPositionText(position, duration);

        // The seekbar may not exist yet, in which case only the text is updated.
        if(_seekBar != null) {
            _seekBar.setMax(duration);
            _seekBar.setProgress(position);
        }
    }

    public void onVideoSizeReady(int width, int height, View videoViewContainerView) {
        if (videoViewContainerView == null) {
            return;
        }

        int availableWidth = getWidth();
        int availableHeight = getHeight();

        // Zero sizes occur before layout or before the video reports its size; they would give NaN
        // or infinite ratios.
        if(availableWidth == 0 || availableHeight == 0 || width == 0 || height == 0)
            return;

        float videoRatio = (float) width / (float) height;
        float frameRatio = (float) availableWidth / (float) availableHeight;

        int newWidth;
        int newHeight;

        // A 1920x1080 video (1.78) in a 1080x1080 frame (1.0) becomes 1080x607; a 1080x1920 video
        // (0.56) in a 1920x1080 frame becomes 607x1080.
        if (videoRatio >= frameRatio) {
            // as wide as the parent
            newWidth = availableWidth;
            newHeight = (int) (newWidth / videoRatio);
        } else {
            newHeight = availableHeight;
            newWidth = (int) (newHeight * videoRatio);
        }

        // The container's parent must be a RelativeLayout, or this cast fails.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoViewContainerView.getLayoutParams();
        lp.width = newWidth;
        lp.height = newHeight;
        videoViewContainerView.setLayoutParams(lp);
    }

    /**
     * Prepare present the current video with the given configuration.
     * Uses the application context to gain the video data and then automatically starts playing.
     *
     * @param key      Id of the video to load
     * @param fields   passed on to the video data request, kept for a retry
     */
    public void prepareToPlay(final String key, final String fields) {
        // init must run before any video can be requested.
        if (_kijkPlayerConfiguration == null) {
            throw new RuntimeException("KijkPlayerView is not initialized, init should be called first.");
        }

        Logger2.logVerbose("PrepareToPlay: %s", key);

        PrepareVideoDataRequest.requestVideoData(getContext().getApplicationContext(), key, fields, _kijkPlayerConfiguration,
                new PrepareVideoDataRequest.PrepareVideoDataCallback() {
                    @Override
                    public void onError() {
                        // display error
                        displayErrorDialog(nl.zallevel.player.log.Error.VIDEO_NOT_FOUND);

                        // set retry data
                        _retryKey = key;
                        _retryPlaylistKeys = fields;
                    }

                    /**
                     * We have loaded the VideoData meta-data to prepare the video for play
                     * @param videoData The prepared video data
                     */
                    @Override
                    public void onPrepared(VideoData videoData) {
                        // The request can finish after the view is destroyed; playing then would
                        // touch released views.
                        if(_isDestroyed) {
                            Logger2.logInfo("VideoData loaded after player was destroyed.");
                            return;
                        }

                        if (videoData == null) {
                            // A null result is handled as a failure, which also stores the retry
                            // data.
                            onError();
                        } else {
                            _rootVideoData = videoData;

                            // Play the video
                            if(videoData.isPlaylist()) {
                                // A playlist starts at the item matching the root's vpaKey, not at
                                // its first entry.
                                _playNextVideo(videoData.getPlaylist().getVideo(videoData.getVpaKey()));
                            } else {
                                _playNextVideo();
                            }
                        }
                    }
                }
        );
    }

    private void _playNextVideo() {
        // request the next video's data and make it the current video
        _nextVideo(new VideoDataRequest.VideoDataCallback() {
            @Override
            public void onError(String vpaKey) {
                displayErrorDialog(nl.zallevel.player.log.Error.VIDEO_NOT_FOUND);
            }

            @Override
            public void onSuccess(VideoData videoData) {
                if(videoData != null) {
                    _setCurrentVideo(videoData);
                } else if(_rootVideoData != null) {
                    // No mediaitem information found, use highest level videodata
                    _setCurrentVideo(_rootVideoData);
                }
            }
        });
    }

    /*** ERROR DIALOG ***/
    public void displayErrorDialog(final int error) {
        // The numeric code is inserted as text into the general error template.
        displayErrorDialog(getContext().getString(R.string.sp_error_general, Integer.toString(error)));
    }

    public void displayErrorDialog(final String errorMessage) {
        @SuppressLint("InflateParams")
        // Passing null as parent is fine in case of a dialog, so this should not generate lint errors but does.
        View layout = inflate(getContext(), R.layout.sp_dialog_error, null);

        final Dialog dialog = new Dialog(getContext(), R.style.spBorderlessDialog);
        dialog.setContentView(layout);

        ImageView closeButton = (ImageView) layout.findViewById(R.id.closeButton);
        ((GradientDrawable) closeButton.getBackground()).setColor(_theme.getWidgetColor());
        closeButton.setColorFilter(_theme.getBackgroundColor(), PorterDuff.Mode.SRC_IN);
        TextView errorText = (TextView) layout.findViewById(R.id.errorText);
        // The message is rendered as HTML, and the movement method makes its links clickable.
        errorText.setText(Html.fromHtml(errorMessage));
        errorText.setMovementMethod(LinkMovementMethod.getInstance());
        errorText.setTextColor(_theme.getTextColor());
        errorText.setLinkTextColor(_theme.getPrimaryColor());
        ((GradientDrawable) layout.getBackground()).setColor(_theme.getBackgroundColor());

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.sp_error_dialog_width);
        layoutParams.height = LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setAttributes(layoutParams);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // The view's context must be an Activity; showing a dialog for a finishing activity can
        // fail with a bad window token.
        boolean shouldShowDialog = !((Activity) getContext()).isFinishing();
        if(shouldShowDialog) {
            dialog.show();
            Logger2.logInfo("Showing error dialog with text: " + errorText.getText().toString());
        } else {
            Logger2.logInfo("Error dialog was not shown because the activity is already finishing!");
        }
    }

    private enum ToastType
    {
        PLAY, PAUSE;
    }

    /**
     * With a maximum of 15, volumes 1-4 map to 33, 5-9 to 66 and 10-15 to full; only 0 counts as
     * muted.
     */
    private String _getVolumeButtonTagForVolume(int volume, int maxVolume) {
        if(volume == 0) {
            return "volume_icon_muted";
        } else if(volume <= (0.33 * maxVolume)) {
            return "volume_icon_33_pt";
        } else if(volume <= (0.66 * maxVolume)) {
            return "volume_icon_66_pt";
        } else {
            return "volume_icon_full";
        }
    }

    protected class SeekProgressRunnable implements Runnable {
        protected long _progressMillis;
        protected long _durationMillis;

        /**
         * Both values are in milliseconds and are converted to seconds only in run().
         */
        public SeekProgressRunnable(long positionMillis, long durationMillis) {
            this._progressMillis = positionMillis;
            this._durationMillis = durationMillis;
        }

        @Override
        public void run() {
            // ONLY_SEEKBAR skips the text and ONLY_TEXT skips the seekbar; both are updated in
            // every other state.
            if (_positionUpdatesStatus != PositionUpdatesState.ONLY_SEEKBAR) {
                _setPlayerPositionText(_progressMillis/1000, _durationMillis/1000);
            }
            if (_positionUpdatesStatus != PositionUpdatesState.ONLY_TEXT) {
                // The seekbar works in whole seconds, so max and progress use the same truncation
                // as timeRemaining.
                _seekBar.setMax((int) (_durationMillis/1000));
                _seekBar.setProgress((int) (_progressMillis/1000));
            }

            // Both values are truncated to whole seconds before subtracting, so 125900 ms duration
            // at 3500 ms progress gives 125 - 3 = 122 seconds.
            int timeRemaining = (int) (_durationMillis/1000 - _progressMillis/1000);

            if(getPlayerSettings() != null) {
                float minTimeRemainingConfiguration = getPlayerSettings().getSneakPeakMinRemaining();
                float maxTimeRemainingConfiguration = getPlayerSettings().getSneakPeakMaxRemaining();
                // The share window is the percentage of the duration, clamped to the configured
                // bounds: a 40-second share with a minimum of 10 and a maximum of 30 becomes 30,
                // and a 5-second share becomes 10.
                int percentageRemainingConfiguration = Math.round((getPlayerSettings().getSneakPeakPercentage() / 100) * (_durationMillis/1000));

                int currentTimeRemaining = percentageRemainingConfiguration;

                if(currentTimeRemaining > maxTimeRemainingConfiguration)
                    currentTimeRemaining = (int) maxTimeRemainingConfiguration;
                else if(currentTimeRemaining < minTimeRemainingConfiguration)
                    currentTimeRemaining = (int) minTimeRemainingConfiguration;


                // The sneak peek first appears only inside the window and only when the playlist
                // has an item after the current one; once visible it just has its countdown
                // refreshed.
                if(timeRemaining < currentTimeRemaining) {
                    if(_sneakPeek.getVisibility() == GONE) {
                        // This requires _rootVideoData to be set whenever player settings exist.
                        if(_rootVideoData.isPlaylist() && _rootVideoData.getPlaylist().getCurrentIndex() < _rootVideoData.getPlaylist().size() - 1) {
                            _updateSneakPeek(timeRemaining);
                            _showSneakPeek(_rootVideoData.getPlaylist().getNextItem());
                        }
                    } else {
                        _updateSneakPeek(timeRemaining);
                    }
                } else if(_sneakPeek.isClickable()) {
                    _hideSneakPeek();
                }
                // In the last second the peek is hidden even inside the window, so it is gone
                // before the next item starts.
                if(timeRemaining <=  1) {
                    _hideSneakPeek();
                }
            }
        }
    }

}

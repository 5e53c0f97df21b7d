package nl.zallevel.player.view;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import app.log.Logger2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import nl.zallevel.player.R;
import nl.zallevel.player.configuration.Theme;
import nl.zallevel.player.drawable.MarkerDrawable;
import nl.zallevel.player.helper.ButtonHelper;
import nl.zallevel.player.metadata.Metadata;
import nl.zallevel.player.metadata.VideoData;
import nl.zallevel.player.metadata.VideoListItemData;
import nl.zallevel.player.player.KijkPlayer;
import nl.zallevel.player.plugin.Event;
import nl.zallevel.player.plugin.Plugin;
import nl.zallevel.player.settings.PlayerSettings;
import nl.zallevel.player.utils.FullscreenCallback;

public class KijkPlayerView extends FrameLayout {

    private OverlayState _overlayState = OverlayState.NONE;
    private Handler _hideAndShowHandler;
    private boolean _isInDelay;
    private Runnable _minifyOverlayRunnable;


    private int _seekPosition, _startPosition;
    private AdSeekBar _seekBar;
    private TextView _playerPosition;
    private TextView _videoDuration;
    private View _liveSeparator;
    private TextView _liveIndicator;
    private ViewGroup _nicam;
    private PopupWindow _volumePopupWindow;
    private TextView _videoTitle;
    private ImageView _volumeButton;

    private SmartImageView _thumbnail;

    private ImageView _rewindButton;
    private View _separator2;

    private View _separator6;
    private ImageView _nextButton;
    private View _separator7;
    private ImageView _playlistButton;

    private RatingBar _ratingBar;
    private Theme _theme;

    private FrameLayout _adContainer;
    private ViewGroup _playerFooter;

    private ViewGroup _sneakPeek;

    private ImageView _shareButton;

    private ImageView _logoButton;

    private View _loadingAnimation;
    private SmartImageView _placeholder;
    private VideoData _currentVideoData;
    private VideoData _rootVideoData;
    private VideoSuggestionView _videoSuggestionOverlay;

    private KijkPlayer _player;

    private Boolean _autoMute;

    /**
     * Delegate of the Player. Is used to notify the app when exiting fullscreen.
     */
    private FullscreenCallback _fullscreenCallback;

    /**
     * Displays the sneak peek view for the video that is going to play next.
     *
     * @param videoListItemData The video data for which is going to play next
     */
    private void _showSneakPeek(final VideoListItemData videoListItemData) {
        // Clear the previous sneak peek (in case there is one playing).
        if (_sneakPeek.getTag() != null) {
            // The tag holds the Runnable still pending for the previous sneak peek. It is
            // cancelled and the tag cleared so that a new sneak peek is not interrupted by the old
            // one.
            _sneakPeek.getHandler().removeCallbacks((Runnable) _sneakPeek.getTag());
            _sneakPeek.setTag(null);
        }
        // Clears the views inflated last time, so repeated calls do not stack layouts.
        _sneakPeek.removeAllViews();

        // The full layout is used only when the view is strictly taller than the minimum. At
        // exactly that height the minimal layout is used.
        if (getHeight() > getResources().getDimensionPixelSize(R.dimen.sp_sneak_peek_minimal_height)) {
            // Show complete sneak peek
            _sneakPeek.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.sp_sneak_peek_width);
            LayoutInflater.from(getContext()).inflate(R.layout.sp_sneak_peek, _sneakPeek, true);

            SmartImageView image = (SmartImageView) _sneakPeek.findViewById(R.id.sneakPeekImage);
            image.setImageUrl(videoListItemData.getPoster());

            TextView text = (TextView) _sneakPeek.findViewById(R.id.sneakPeekText);
            text.setText(getContext().getString(R.string.sp_sneak_peek_jump_to, videoListItemData.getTitle()));
        } else {
            // Show minimal sneak peek
            LayoutInflater.from(getContext()).inflate(R.layout.sp_sneak_peek_minimal, _sneakPeek, true);
        }

        // Color the play button of the sneak peek in the theme's colors
        ImageView playButton = (ImageView) _sneakPeek.findViewById(R.id.sneakPeakPlayButton);
        ButtonHelper.setPlayButtonDrawable(getContext(), playButton, _theme.getPrimaryColor(), _theme.getBackgroundColor());

        // Fades the sneak peek in over 500 ms from whatever alpha it currently has.
        _sneakPeek.animate().alpha(1f).setDuration(500);

        // Clicking the sneak peek jumps to the end of the current video.
        _sneakPeek.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                _player.seek(_player.getDuration());

                _hideSneakPeek();
            }
        });

        _sneakPeek.setVisibility(VISIBLE);
    }

    /**
     * Shows the related videos as suggestions over the player.
     */
    private void _showVideoSuggestionOverlay() {
        List<VideoListItemData> relatedVideos = _currentVideoData.getMetadata().getRelated();

        // A null or empty related list shows nothing and leaves the companion ad container as it
        // is.
        if (relatedVideos != null && relatedVideos.size() > 0) {

            // Only one suggestion overlay may be in the hierarchy, so an existing one is removed
            // first.
            if (_videoSuggestionOverlay != null) {
                _hideVideoSuggestionOverlay();
            }

            _videoSuggestionOverlay = new VideoSuggestionView(getContext());
            _videoSuggestionOverlay.setOnSuggestionChoice(new VideoSuggestionView.OnSuggestionChoice() {
                @Override
                public void onChoice(VideoListItemData videoListItemData) {
                    _hideVideoSuggestionOverlay();
                    setButtonsInitialDisabledState();
                    setPlayButtonStatus(PlayButtonStatus.PLAY, false);
                    _placeholder.setImageUrl(videoListItemData.getPoster());
                    // Drops every pending post on the handler, including the minify runnable,
                    // before the chosen video is prepared.
                    _hideAndShowHandler.removeCallbacksAndMessages(null);
                    prepareToPlay(videoListItemData.getAction().getVpaKey());
                }
            });


            // Hide other controls than the simple controls
            _rewindButton.setVisibility(View.GONE);
            _separator2.setVisibility(View.GONE);

            if (_seekBar != null) {
                _seekBar.setEnabled(false);
            }

            ViewGroup playerWindow = (ViewGroup) findViewById(R.id.playerRoot);
            int footerIndex = playerWindow.indexOfChild(_playerFooter);
            // Inserting at the footer's index puts the overlay before the footer in drawing order,
            // so the footer stays on top. If the footer is not a child, the index is -1 and the
            // overlay is appended last.
            playerWindow.addView(_videoSuggestionOverlay, footerIndex);

            int topMargin = getResources().getDimensionPixelOffset(R.dimen.sp_player_overlay_bottom_margin);
            int availableWidth = getWidth();
            // For a 720 px view, an 80 px footer and a 16 px margin, the grid gets 720 - 80 + 16 =
            // 656 px of height.
            int availableHeight = getHeight() - _playerFooter.getHeight() + topMargin;
            _videoSuggestionOverlay.createGrid(relatedVideos, availableWidth, availableHeight);

            // The companion ad is hidden while the suggestion grid covers the player.
            getCompanionAdContainer().setVisibility(INVISIBLE);
        }
    }

    private void _showVolumePopup() {
        _overlayState = OverlayState.LOCKED;

        _volumePopupWindow = new PopupWindow(getContext());
        _volumePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the popup unlocks the overlay. It also clears the field, so a null
                // _volumePopupWindow means no volume popup is showing.
                _overlayState = OverlayState.FULL;
                _startMinifyOverlay();
                _volumePopupWindow = null;
            }
        });
        _volumePopupWindow.setFocusable(false);
        _volumePopupWindow.setOutsideTouchable(true);
        // A non-null background is what lets outside touches dismiss the popup on older Android
        // versions.
        _volumePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Inflate the view from a predefined XML layout
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.sp_popup_volume, null);
        _styleVolumePopup(layout);
        int width = getResources().getDimensionPixelSize(R.dimen.sp_popup_window_width);
        // Measures at the fixed width with an unbounded height, so the popup gets the content's
        // natural height before it is shown.
        layout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int calculatedHeight = layout.getMeasuredHeight();
        _volumePopupWindow.setWidth(width);
        _volumePopupWindow.setHeight(calculatedHeight);
        _volumePopupWindow.setContentView(layout);

        // Centers the popup horizontally on the button. A 48 px button with a 200 px popup gives
        // (48 - 200) / 2 = -76.
        int xOffset = (_volumeButton.getWidth() - width) / 2;
        // showAsDropDown places the popup below the anchor, so this lifts it above the button with
        // a 24 px gap. For a 120 px popup and a 48 px button the offset is -(120 + 48 + 24) =
        // -192.
        int yOffset = -(calculatedHeight + _volumeButton.getHeight() + 24);
        _volumePopupWindow.showAsDropDown(_volumeButton, xOffset, yOffset);

        // Cancels any pending minify while the popup is open and the state is LOCKED. Because the
        // delay flag is reset, dismissing the popup starts a fresh 10 second wait.
        _isInDelay = false;
        _hideAndShowHandler.removeCallbacksAndMessages(null);
    }

    private void _startLoading() {
        if (_loadingAnimation != null) {
            _loadingAnimation.setVisibility(VISIBLE);
            if (_loadingAnimation.getBackground() != null) {
                ((AnimationDrawable) _loadingAnimation.getBackground()).start();
            }
        }
    }

    /**
     * Used to minify overlay after 10 seconds, or right away when a delay was already running.
     */
    private void _startMinifyOverlay() {
        // A second call while the 10 second delay is pending minifies right away. Every pending
        // message on the handler is dropped first, so the delayed copy cannot run a second time.
        if (_isInDelay) {
            _hideAndShowHandler.removeCallbacksAndMessages(null);
            _hideAndShowHandler.post(_minifyOverlayRunnable);
        } else {
            _isInDelay = true;
            _hideAndShowHandler.postDelayed(_minifyOverlayRunnable, 10000L);
        }
    }

    private void _styleSettingsPopup(View layout) {
        TriangleView triangle = (TriangleView) layout.findViewById(R.id.triangle);
        triangle.setColor(_theme.getBackgroundColor());

        GradientDrawable popupBackground = (GradientDrawable) layout.findViewById(R.id.settingsPopupFrame).getBackground();
        popupBackground.setColor(_theme.getBackgroundColor());

        TextView subtitlesLabel = (TextView) layout.findViewById(R.id.subtitlesLabel);
        subtitlesLabel.setTextColor(_theme.getTextColor());
    }

    private void _styleVolumePopup(View layout) {
        StateListDrawable stateListDrawable = new StateListDrawable();

        // Each thumb state needs its own drawable, because each disc gets a different color.
        LayerDrawable volume_bar_thumb_disabled = (LayerDrawable) getContext().getResources().getDrawable(R.drawable.sp_scrubber_thumb_small);
        LayerDrawable volume_bar_thumb_pressed = (LayerDrawable) getContext().getResources().getDrawable(R.drawable.sp_scrubber_thumb_small);
        LayerDrawable volume_bar_thumb_default = (LayerDrawable) getContext().getResources().getDrawable(R.drawable.sp_scrubber_thumb_small);

        // The XML drawable is a static reference, so when we color it, it changes the reference of the original
        // XML file. So we need to mutate to break this linkage.
        volume_bar_thumb_disabled.mutate();
        volume_bar_thumb_pressed.mutate();
        volume_bar_thumb_default.mutate();

        // Layer 1 of the thumb drawable is assumed to be the GradientDrawable disc that gets
        // colored.
        GradientDrawable volume_bar_thumb_disabled_disc = (GradientDrawable) volume_bar_thumb_disabled.getDrawable(1);
        GradientDrawable volume_bar_thumb_pressed_disc = (GradientDrawable) volume_bar_thumb_pressed.getDrawable(1);
        GradientDrawable volume_bar_thumb_default_disc = (GradientDrawable) volume_bar_thumb_default.getDrawable(1);

        volume_bar_thumb_disabled_disc.setColor(_theme.getDisabledWidgetColor());

        int red = Color.red(_theme.getPrimaryColor());
        int green = Color.green(_theme.getPrimaryColor());
        int blue = Color.blue(_theme.getPrimaryColor());
        int percentageLighter = 50; //percentage of how much lighter the color needs to be
        // Moves each channel halfway toward white: c becomes 255 - (int) ((255 - c) * 0.5). A red
        // of 200 becomes 255 - 27 = 228. The cast truncates, so results round toward white.
        int pressedThumbStrokeColor = Color.rgb(255 - (int) (((255 - red) * (percentageLighter / 100F))),
                255 - (int) (((255 - green) * (percentageLighter / 100F))),
                255 - (int) (((255 - blue) * (percentageLighter / 100F))));
        volume_bar_thumb_pressed_disc.setStroke(getResources().getDimensionPixelSize(R.dimen.sp_scrubber_thumb_stroke_size_small), pressedThumbStrokeColor);
        volume_bar_thumb_pressed_disc.setColor(_theme.getPrimaryColor());

        volume_bar_thumb_default_disc.setColor(_theme.getPrimaryColor());

        // A StateListDrawable uses the first state that matches, so the order matters. Disabled
        // has to come before pressed, and the wildcard default must stay last or it would hide the
        // other states.
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, volume_bar_thumb_disabled);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, volume_bar_thumb_pressed);
        stateListDrawable.addState(StateSet.WILD_CARD, volume_bar_thumb_default);

        SeekBar volumeBar = (SeekBar) layout.findViewById(R.id.volumeBar);

        LayerDrawable progress = (LayerDrawable) volumeBar.getProgressDrawable();
        // The fill level (0 to 10000) is read before the progress layer is replaced, so the new
        // ClipDrawable shows the same amount of fill as the old layer.
        int level = progress.findDrawableByLayerId(android.R.id.progress).getLevel();

        // Set Thumb.
        volumeBar.setThumb(stateListDrawable);
        volumeBar.setThumbOffset(0);

        GradientDrawable progressFill = (GradientDrawable) getResources().getDrawable(R.drawable.sp_scrubber_progress_popup_background);
        // The clip reveals the fill from the left in proportion to the level, where 10000 means
        // full.
        ClipDrawable clipDrawablePlayed = new ClipDrawable(progressFill, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        clipDrawablePlayed.setLevel(level);

        // Set the progress layer
        progress.setDrawableByLayerId(android.R.id.progress, clipDrawablePlayed);

        if (_theme.isExtendedThemingEnabled()) {
            progressFill.setColor(_theme.getProgressForegroundColor());
        } else {
            progressFill.setColor(_theme.getPrimaryColor());
        }

        GradientDrawable progressBackground = (GradientDrawable) progress.findDrawableByLayerId(android.R.id.background);
        progressBackground.setColor(_theme.getProgressBackgroundColor());

        TriangleView triangle = (TriangleView) layout.findViewById(R.id.triangle);
        triangle.setColor(_theme.getBackgroundColor());

        GradientDrawable popupBackground = (GradientDrawable) layout.findViewById(R.id.volumeBarHolder).getBackground();
        popupBackground.setColor(_theme.getBackgroundColor());

        _setVolumePopupListener(volumeBar);
    }

    private void _turnOnDefaultSubtitles() {
        if (_player.hasSubtitles()) {
            String[] availableSubtitles = _player.getAvailableSubtitles();

            // Picks a subtitle track only when exactly one exists. With none or several, nothing
            // is selected.
            if (availableSubtitles != null && availableSubtitles.length == 1) {
                _player.setSubtitle(availableSubtitles[0]);
            }
        }
    }

    private void _updateSneakPeek(int secondsRemaining) {
        View view = _sneakPeek.findViewById(R.id.sneakPeekTimeRemaining);
        // The time-remaining view is looked up each time. If the inflated layout has none, the
        // update does nothing.
        if (view != null) {
            ((TextView) view).setText(getContext().getString(R.string.sp_sneak_peek_time_remaining, secondsRemaining));
        }
    }

    /**
     * Triggers a full view update.
     */
    private void _updateView() {
        PlayerSettings playerSettings = getPlayerSettings();
        _seekPosition = _startPosition;

        if (playerSettings.getShowTitle()) {
            _videoTitle.setText(_currentVideoData.getMetadata().getTitle());
            _videoTitle.setVisibility(VISIBLE);
            ((ViewGroup.MarginLayoutParams) _videoTitle.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            ((ViewGroup.MarginLayoutParams) _videoTitle.getLayoutParams()).height = 0;
            _videoTitle.setVisibility(INVISIBLE);
        }

        if (playerSettings.getShowRating()) {
            _ratingBar.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.sp_show_rating_width);
            ((ViewGroup.MarginLayoutParams) _ratingBar.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(R.dimen.sp_show_rating_margin_right);
            _ratingBar.setRating(_currentVideoData.getMetadata().getRating());
        } else {
            _ratingBar.getLayoutParams().width = 0;
            ((ViewGroup.MarginLayoutParams) _ratingBar.getLayoutParams()).rightMargin = 0;
        }

        // With the duration enabled and a non-live video but a null duration, the label keeps its
        // previous visibility.
        if (playerSettings.getShowVideoDuration() && !_currentVideoData.getMetadata().getEntitlement().getIsLive()) {
            if (_currentVideoData.getMetadata().getDuration() != null) {
                _videoDuration.setText(_formatVideoDuration(_currentVideoData.getMetadata().getDuration()));
                _videoDuration.setVisibility(VISIBLE);
            }
        } else {
            _videoDuration.setVisibility(GONE);
        }

        // This value is overwritten by the live check below, which sets the seek bar's final
        // enabled state.
        _seekBar.setEnabled(!_currentVideoData.getMetadata().getEntitlement().getIsLive());

        if (TextUtils.isEmpty(_currentVideoData.getMetadata().getLinkUrl())) {
            _shareButton.setVisibility(GONE);
        } else {
            _shareButton.setVisibility(VISIBLE);
        }

        _placeholder.setImageUrl(_currentVideoData.getMetadata().getPosterUrl());

        if (playerSettings.getShowThumb()) {
            _thumbnail.setImageUrl(_currentVideoData.getMetadata().getThumbUrl());
            _thumbnail.setVisibility(VISIBLE);
        } else {
            _thumbnail.setVisibility(GONE);
        }

        if (_currentVideoData.isPlaylist() && playerSettings.getShowPlaylist()) {
            // Next shows only when the current item is not the last one. With 3 items, indexes 0
            // and 1 show it and index 2 hides it.
            if (_rootVideoData.getPlaylist().getCurrentIndex() < _rootVideoData.getPlaylist().size() - 1) {
                _separator6.setVisibility(VISIBLE);
                _nextButton.setVisibility(VISIBLE);
            } else {
                _separator6.setVisibility(GONE);
                _nextButton.setVisibility(GONE);
            }

            _separator7.setVisibility(VISIBLE);
            _playlistButton.setVisibility(VISIBLE);
        } else {
            _separator6.setVisibility(GONE);
            _nextButton.setVisibility(GONE);

            _separator7.setVisibility(GONE);
            _playlistButton.setVisibility(GONE);
        }

        // Live streams can not be rewound or seeked and show the live indicator instead of the position.
        if (_currentVideoData.getMetadata().getEntitlement().getIsLive()) {
            _rewindButton.setVisibility(GONE);
            _separator2.setVisibility(GONE);

            _playerPosition.setVisibility(GONE);
            _seekBar.setEnabled(false);

            _liveSeparator.setVisibility(VISIBLE);
            _liveIndicator.setVisibility(VISIBLE);
        } else {
            _rewindButton.setVisibility(VISIBLE);
            _separator2.setVisibility(VISIBLE);

            _playerPosition.setVisibility(VISIBLE);
            _seekBar.setEnabled(true);

            _liveSeparator.setVisibility(GONE);
            _liveIndicator.setVisibility(GONE);
        }

        // Icons from the previous video are removed so they do not pile up across updates.
        _nicam.removeAllViews();
        if (!playerSettings.getShowNicam()) {
            _nicam.setVisibility(GONE);
        } else {
            if (_currentVideoData.getMetadata().getNicam() != null) {
                _nicam.setVisibility(VISIBLE);
                for (Metadata.Nicam nicam : _currentVideoData.getMetadata().getNicam()) {
                    // A null id marks an unmapped Nicam value. It is logged and skipped instead of
                    // adding an empty icon.
                    Integer resourceId = null;
                    switch (nicam) {
                        case AGE_6:
                            resourceId = R.drawable.sp_nicam_6;
                            break;
                        case AGE_12:
                            resourceId = R.drawable.sp_nicam_12;
                            break;
                        case AGE_16:
                            resourceId = R.drawable.sp_nicam_16;
                            break;
                        case AGE_ALL:
                            resourceId = R.drawable.sp_nicam_al;
                            break;
                        case DISCRIMINATION:
                            resourceId = R.drawable.sp_nicam_discrimination;
                            break;
                        case DRUGS:
                            resourceId = R.drawable.sp_nicam_drugs;
                            break;
                        case FEAR:
                            resourceId = R.drawable.sp_nicam_fear;
                            break;
                        case SEX:
                            resourceId = R.drawable.sp_nicam_sex;
                            break;
                        case SWEARING:
                            resourceId = R.drawable.sp_nicam_swearing;
                            break;
                        case VIOLENCE:
                            resourceId = R.drawable.sp_nicam_violence;
                            break;
                    }

                    if (resourceId != null) {
                        ImageView imageView = new ImageView(getContext());
                        imageView.setAdjustViewBounds(true);
                        imageView.setImageResource(resourceId);
                        // With adjustViewBounds, each icon fills the row height and its width
                        // follows the image's aspect ratio.
                        _nicam.addView(imageView, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                    } else {
                        Logger2.logDebug("Could not map the following Nicam item: " + nicam.name());
                    }
                }
            }
        }

        // The state is reset before _showOverlay(true), so the overlay is shown from a known state
        // after each update.
        _overlayState = OverlayState.NONE;
        _showOverlay(true);
        _hideAllPopups();

        if (_currentVideoData.getMetadata().getDuration() != null && _seekBar != null) {
            LayerDrawable progress = (LayerDrawable) _seekBar.getProgressDrawable();
            // The seek bar's background layer is assumed to be a MarkerDrawable. It is given the
            // duration in milliseconds.
            MarkerDrawable markerDrawable = (MarkerDrawable) progress.findDrawableByLayerId(android.R.id.background);
            markerDrawable.setMillisecondsDuration(_currentVideoData.getMetadata().getDurationInMilliseconds());
        }

        // Runs last, after all visibility and size changes above.
        _doRelayout();
    }

    private String _urlEncode(String str) {
        try {
            // Java platforms must support UTF-8, so the fallback that returns the string unencoded
            // should not be reached.
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger2.logException(e);
            return str;
        }
    }

    /**
     * Gives how far the position label, or the live indicator when the position is gone, plus an 8
     * px gap reaches past the logo's left edge. Left 100, width 60 and a logo at 150 give 18,
     * meaning an 18 px overlap. A negative value means there is room.
     */
    private int _validLayoutDifference() {
        if (_playerPosition.getVisibility() == GONE) {
            return _liveIndicator.getLeft() + _liveIndicator.getWidth() + 8 - _logoButton.getLeft();
        } else {
            return _playerPosition.getLeft() + _playerPosition.getWidth() + 8 - _logoButton.getLeft();
        }
    }

    public void addPlugin(Plugin plugin) {
        _addPlugin(plugin, true);
    }

    public void addVideoView(View videoView) {
        _placeholder.setVisibility(GONE);
        ViewGroup videoHolder = (ViewGroup) findViewById(R.id.videoHolder);
        videoView.setId(R.id.videoSurface);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        videoHolder.addView(videoView, params);
    }

    public void disableSubtitle() {
        _player.disableSubtitle();
    }

    public void displayErrorDialog(nl.zallevel.player.log.Error error) {
        displayErrorDialog(getContext().getString(R.string.sp_template_error_text,
                error.getErrorCode(), error.getErrorText(getContext())));
    }

    public void enableSubtitle() {
        _player.enableSubtitle();
    }

    public void exitFullscreen() {
        if (_fullscreenCallback != null) {
            _fullscreenCallback.onFullscreenModeChanged(false);
        } else {
            Logger2.logDebug("Tried to notify app about fullscreen mode change, but there's no subscribed callback!");
        }

        _setFullscreenButtonMode("fullscreen_go_to_full");

        PlayerSettings playerSettings = getPlayerSettings();
        if (playerSettings != null && playerSettings.getFullscreenAppearanceTheme() != null) {
            setTheme(playerSettings.getNormalAppearanceTheme());
        }

        sendEventToPlugins(new Event("KijkPlayer", 45));
    }

    public FrameLayout getAdContainer() {
        return _adContainer;
    }

    public Boolean getAutoMute() {
        return _autoMute;
    }

    public ViewGroup getCompanionAdContainer() {
        return (ViewGroup) findViewById(R.id.adCompanionContainer);
    }

    public long getCurrentPosition() {
        if (_player != null) {
            return _player.getCurrentPosition();
        }
        // Without a player, the position is reported as 0 along with a warning. getDuration also
        // returns 0, but without logging.
        Logger2.logWarning("Current position can not be retrieved, because player is null!");
        return 0L;
    }

    public long getDuration() {
        if (_player == null) {
            return 0L;
        }
        return _player.getDuration();
    }

    /**
     * Possible states to set the overlay.
     */
    private enum OverlayState {
        FULL, MINIMALISTIC, NONE,
        LOCKED, SHARED
    }

    /**
     * Possible states of the play button.
     */
    public enum PlayButtonStatus {
        PLAY, PAUSE, REPLAY
    }
}

package nl.zallevel.player.view;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.loopj.android.image.SmartImageView;

import app.log.Logger2;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import nl.zallevel.player.R;
import nl.zallevel.player.configuration.KijkPlayerConfiguration;
import nl.zallevel.player.configuration.Theme;
import nl.zallevel.player.drawable.FilterableStateListDrawable;
import nl.zallevel.player.drawable.MarkerDrawable;
import nl.zallevel.player.metadata.VideoData;
import nl.zallevel.player.metadata.VideoDataRequest;
import nl.zallevel.player.metadata.VideoListItemData;
import nl.zallevel.player.player.KijkPlayer;
import nl.zallevel.player.plugin.Event;
import nl.zallevel.player.plugin.Plugin;
import nl.zallevel.player.utils.FullscreenCallback;
import nl.zallevel.player.utils.Utilities;

public class KijkPlayerView extends FrameLayout
{
    private enum ToastType
    {
        PLAY, PAUSE
    }

    private enum PositionUpdatesState
    {
        ENABLED, ONLY_SEEKBAR, ONLY_TEXT, DISABLED
    }

    private KijkPlayer _player;
    private Theme _theme;
    private KijkPlayerConfiguration _kijkPlayerConfiguration;

    private List<Plugin> _plugins = new ArrayList<>();
    private VideoData _rootVideoData;
    private VideoData _currentVideoData;

    private ViewGroup _playerHeader;
    private ViewGroup _playerFooter;
    private ImageView _shareButton;
    private TextView _videoTitle;
    private TextView _videoDuration;

    private AdSeekBar _seekBar;

    private ViewGroup _controlBar;

    private SmartImageView _placeholder;
    private ImageView _bigPlayButton;
    private ImageView _bigReplayButton;
    private ImageView _bigExternalDisplayButton;
    private View _loadingAnimation;

    private View _separator1;
    private View _separator2;
    private View _separator3;
    private View _separator4;
    private View _separator5;
    private View _separator6;
    private View _separator7;
    private View _separator8;
    private View _separator9;

    private View _separatorTop1;
    private View _liveSeparator;
    private TextView _liveIndicator;

    private ImageView _playButton;
    private ImageView _rewindButton;

    private RatingBar _ratingBar;

    private SmartImageView _thumbnail;
    private ImageView _volumeButton;
    private ImageView _logoButton;

    //The footer buttons.
    private ImageView _settingsButton;
    private ImageView _nextButton;
    private ImageView _playlistButton;
    private ImageView _fullscreenButton;

    private ImageView _smallLogo;

    private TextView _playerPosition;

    private FrameLayout _adContainer;

    private String _retryKey, _retryPlaylistKeys;

    private View _touchDetector;

    private NumberFormat _twoDigitFormat;

    private ViewGroup _sneakPeek;
    private ViewGroup _nicam;

    private View _toast;

    private PositionUpdatesState _positionUpdatesStatus = PositionUpdatesState.ENABLED;
    private LinearLayout _pluginLayout;
    private View _shareOverlay;
    private PopupWindow _settingsPopupWindow;

    private FullscreenCallback _fullscreenCallback;

    public static enum PlayButtonStatus
    {
        PLAY, PAUSE, REPLAY
    }

    private void _initViews()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.sp_player_view, this);

        _playerHeader = (ViewGroup) findViewById(R.id.playerHeader);
        _playerFooter = (ViewGroup) findViewById(R.id.footer);
        _shareButton = (ImageView) findViewById(R.id.shareButton);
        _videoTitle = (TextView) findViewById(R.id.videoTitle);
        _videoDuration = (TextView) findViewById(R.id.videoDuration);
        _seekBar = (AdSeekBar) findViewById(R.id.seekbar);
        _controlBar = (ViewGroup) findViewById(R.id.controlBar);
        _placeholder = (SmartImageView) findViewById(R.id.placeholder);
        _bigPlayButton = (ImageView) findViewById(R.id.bigPlayButton);
        _bigReplayButton = (ImageView) findViewById(R.id.bigReplayButton);
        _bigExternalDisplayButton = (ImageView) findViewById(R.id.bigExternalDisplay);
        _loadingAnimation = findViewById(R.id.loadingAnimation);
        _separator1 = findViewById(R.id.separator1);
        _separator2 = findViewById(R.id.separator2);
        _separator3 = findViewById(R.id.separator3);
        _separator4 = findViewById(R.id.separator4);
        _separator5 = findViewById(R.id.separator5);
        _separator6 = findViewById(R.id.separator6);
        _separator7 = findViewById(R.id.separator7);
        _separator8 = findViewById(R.id.separator8);
        _separator9 = findViewById(R.id.separator9);

        _separatorTop1 = findViewById(R.id.separatorTop1);
        _liveSeparator = findViewById(R.id.liveSeparator);
        _liveIndicator = (TextView) findViewById(R.id.liveIndicator);

        _playButton = (ImageView) findViewById(R.id.playButton);
        _rewindButton = (ImageView) findViewById(R.id.rewindButton);

        _ratingBar = (RatingBar) findViewById(R.id.videoRating);
        _thumbnail = (SmartImageView) findViewById(R.id.thumbnailImage);
        _volumeButton = (ImageView) findViewById(R.id.volumeButton);
        _logoButton = (ImageView) findViewById(R.id.logoButton);

        _settingsButton = (ImageView) findViewById(R.id.settingsButton);
        _nextButton = (ImageView) findViewById(R.id.nextButton);
        _playlistButton = (ImageView) findViewById(R.id.playlistButton);
        _fullscreenButton = (ImageView) findViewById(R.id.fullscreenButton);

        _playerPosition = (TextView) findViewById(R.id.playerPosition);

        _adContainer = (FrameLayout) findViewById(R.id.adContainer);
        _touchDetector = findViewById(R.id.touchDetector);
        _sneakPeek = (ViewGroup) findViewById(R.id.sneakPeek);
        _nicam = (ViewGroup) findViewById(R.id.nicamIcons);

        _toast = findViewById(R.id.toast);

        _pluginLayout = (LinearLayout) findViewById(R.id.pluginLayout);

        _smallLogo = (ImageView) findViewById(R.id.smallLogo);

        _initListeners();
        // Minutes and seconds are always 0..59, so two fixed integer digits turn 5 into "05" and
        // never cut a digit. Fractions are dropped.
        _twoDigitFormat = new DecimalFormat();
        _twoDigitFormat.setMinimumIntegerDigits(2);
        _twoDigitFormat.setMaximumIntegerDigits(2);
        _twoDigitFormat.setMaximumFractionDigits(0);

        //Disable next button and playlist button by default.
        _separator6.setVisibility(GONE);
        _nextButton.setVisibility(GONE);
        _nextButton.setEnabled(false);
        _separator7.setVisibility(GONE);
        _playlistButton.setVisibility(GONE);
        _playlistButton.setEnabled(false);
    }

    private void _measureAndHandleShareOverlay()
    {
        _shareOverlay.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The listener removes itself, so the share overlay padding is handled only on the first
        // layout pass. JELLY_BEAN renamed the removal method.
        _shareOverlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout()
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    _shareOverlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    _shareOverlay.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // The height is converted from px to dp before it is passed on.
                float padding = Utilities.getDpFromPx(getContext(), _shareOverlay.getHeight());
                _handleFragmentSelectionOption(padding);
            }
        });
    }

    private void _nextVideo(final VideoDataRequest.VideoDataCallback callback)
    {
        if (_rootVideoData == null)
        {
            callback.onSuccess(null);
            return;
        }

        if (_rootVideoData.isPlaylist())
        {
            VideoListItemData nextItem = _rootVideoData.getPlaylist().nextItem();
            if (nextItem != null)
            {
                VideoDataRequest.requestVideoData(getContext().getApplicationContext(), nextItem.getAction().getVpaKey(), null, _kijkPlayerConfiguration, new VideoDataRequest.VideoDataCallback()
                {
                    @Override
                    public void onError(String description)
                    {
                        callback.onError(description);
                    }

                    @Override
                    public void onSuccess(VideoData videoData)
                    {
                        videoData.setParent(_rootVideoData);
                        if (_seekBar != null)
                        {
                            // The cast assumes the seek bar's background layer is a
                            // MarkerDrawable. Markers from the previous video are cleared before
                            // the new one is handed on.
                            LayerDrawable layers = (LayerDrawable) _seekBar.getProgressDrawable();
                            MarkerDrawable markerDrawable = (MarkerDrawable) layers.findDrawableByLayerId(android.R.id.background);
                            markerDrawable.clearMarkers();
                        }
                        callback.onSuccess(videoData);
                    }
                });
            }
            else
            {
                callback.onSuccess(null);
            }
        }
        else
        {
            // For a single video, the root is handed back only while nothing has been played yet.
            // After that there is no next video and null is returned.
            callback.onSuccess(_currentVideoData != null ? null : _rootVideoData);
        }
    }

    private void _playButtonClicked(PlayButtonStatus status)
    {
        boolean success = true;

        // Both checks run before returning, so one click can retry the configuration and the video
        // load together.
        if (getPlayerSettings() == null)
        {
            retryConfigIfPossible();
            success = false;
        }

        if (_rootVideoData == null)
        {
            if (_retryKey != null)
            {
                this.prepareToPlay(_retryKey, _retryPlaylistKeys);
                // The retry keys are cleared after use, so a failed prepare is retried only once
                // per stored key.
                _retryPlaylistKeys = null;
                _retryKey = null;
            }

            success = false;
        }

        if (!success)
        {
            return;
        }

        if (_currentVideoData == null)
        {
            _currentVideoData = _rootVideoData;
        }

        // The tag marks the big play button as hidden, so the shrink animation and the click
        // disabling run only on the first play.
        if (_bigPlayButton.getTag() == null)
        {
            _bigPlayButton.setClickable(false);
            _bigPlayButton.setTag("play_button_hidden");

            _bigPlayButton.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(300).setInterpolator(new AccelerateInterpolator());
        }

        _hideVideoSuggestionOverlay();

        setPlayButtonStatus(PlayButtonStatus.PAUSE, false);

        hideShareOverlay();

        // The position display is reset before the video is prepared again, so the old position
        // does not stay visible during the replay load.
        if (status == PlayButtonStatus.REPLAY)
        {
            _positionUpdatesStatus = PositionUpdatesState.ENABLED;
            _resetPosition();
        }

        _bigReplayButton.setVisibility(GONE);
        setVideoTouchEnabled(true);

        if (status == PlayButtonStatus.REPLAY)
        {
            _replayVideo();
        }

        Event e = new Event("KijkPlayer", 41);
        e.setMaxConsumes(1);
        sendEventToPlugins(e);
    }

    private void _playNextVideo(final VideoListItemData finalItem)
    {
        if (finalItem != null)
        {
            VideoDataRequest.requestVideoData(getContext().getApplicationContext(), finalItem.getAction().getVpaKey(), null, _kijkPlayerConfiguration, new VideoDataRequest.VideoDataCallback()
            {
                @Override
                public void onError(String description)
                {
                    _playNextVideo();
                }

                @Override
                public void onSuccess(VideoData videoData)
                {
                    videoData.setParent(_rootVideoData);
                    if (_seekBar != null)
                    {
                        LayerDrawable layers = (LayerDrawable) _seekBar.getProgressDrawable();
                        MarkerDrawable markerDrawable = (MarkerDrawable) layers.findDrawableByLayerId(android.R.id.background);
                        markerDrawable.clearMarkers();
                    }

                    // The playlist position moves only after the item's data has loaded. A failed
                    // request falls back to the no-argument overload without changing the current
                    // item.
                    _rootVideoData.getPlaylist().setCurrentItem(finalItem);
                    _setCurrentVideo(videoData);
                }
            });
        }
        else
        {
            _playNextVideo();
        }
    }

    private void _playToast(final ToastType type)
    {
        // On the first call the tag is set to PLAY without changing the background, so the
        // layout's initial toast background is taken to be the play drawable.
        if (_toast.getTag() == null)
        {
            _toast.setTag(ToastType.PLAY);
        }

        // Alpha and scale are reset first, so a repeated call restarts the animation from the
        // start.
        _toast.setAlpha(0f);
        _toast.setScaleX(.5f);
        _toast.setScaleY(.5f);

        if (_toast.getTag() != type)
        {
            _toast.setTag(type);
            _toast.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), type == ToastType.PAUSE ? R.drawable.sp_toast_pause : R.drawable.sp_toast_play));
        }

        // The fade-in takes 100 ms and the fade-out starts at 200 ms while the 300 ms scale is
        // still running, so the toast fades as it grows.
        _toast.animate().scaleX(1.5f).scaleY(1.5f).setDuration(300).start();
        _toast.animate().alpha(1f).setDuration(100).start();
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                _toast.animate().alpha(0f).setDuration(100).start();
            }
        }, 200);
    }

    private void _preHideOverlays()
    {
        // UNSPECIFIED specs give the natural height before layout has run. The negative margins
        // then push the header and footer just outside the view. For example, a 48 px header gets
        // topMargin -48.
        int overlayWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int overlayHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        _playerHeader.measure(overlayWidthMeasureSpec, overlayHeightMeasureSpec);
        _playerFooter.measure(overlayWidthMeasureSpec, overlayHeightMeasureSpec);

        int headerHeight = _playerHeader.getMeasuredHeight();
        int footerHeight = _playerFooter.getMeasuredHeight();

        ((MarginLayoutParams) _playerHeader.getLayoutParams()).topMargin = -headerHeight;
        ((MarginLayoutParams) _playerFooter.getLayoutParams()).bottomMargin = -footerHeight;

        _playerHeader.setVisibility(GONE);
        _playerFooter.setVisibility(GONE);
    }

    private void _replayVideo()
    {
        // This expects _currentVideoData to be set. _playButtonClicked assigns it before calling
        // here.
        this.prepareToPlay(_currentVideoData.getVpaKey());
    }

    private void _resetPosition()
    {
        // The duration is a nullable object, so it is checked before it is unboxed into the long
        // parameter.
        if (_currentVideoData == null || _currentVideoData.getMetadata() == null || _currentVideoData.getMetadata().getDuration() == null)
        {
            return;
        }

        _setPlayerPositionText(0, _currentVideoData.getMetadata().getDuration());
    }

    private void _selectSubtitle(String selectedItem)
    {
        if (_settingsPopupWindow != null)
        {
            _settingsPopupWindow.dismiss();
        }

        // The "off" entry is matched by its localized label and maps to no subtitle.
        if (selectedItem.equals(getContext().getString(R.string.sp_off)))
        {
            _player.setSubtitle(null);
        }
        else
        {
            _player.setSubtitle(selectedItem);
        }
    }

    private void _setCurrentVideo(VideoData videoData)
    {
        // The video is stored even when settings are missing, so a later play click can still use
        // it.
        _currentVideoData = videoData;

        if (getPlayerSettings() == null)
        {
            return;
        }

        // A new player is created when there is none yet or when the video's hosting service
        // differs from the current player's type.
        if (_player == null || _currentVideoData.getHostingService() != _player.getType())
        {
            _createNewPlayer(_currentVideoData.getHostingService());
        }

        // Plugins receive the video data before the player does.
        for (Plugin plugin : _plugins)
        {
            Logger2.logVerbose("onVideoDataLoaded for " + plugin.getTag());
            plugin.onVideoDataLoaded(_currentVideoData);
        }

        _player.setVideoData(_currentVideoData);
        _positionUpdatesStatus = PositionUpdatesState.ENABLED;
        _resetPosition();
        _updateView();
    }

    private void _setFullscreenButtonMode(Object tag)
    {
        int resource;
        // Tags are compared by reference, so callers must pass these exact string constants. Any
        // other tag, including an equal string built at runtime, throws.
        if (tag == "fullscreen_go_to_full")
        {
            resource = R.drawable.sp_fullscreen;
            _fullscreenButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (_fullscreenCallback != null)
                    {
                        _fullscreenCallback.onButtonClicked(true);
                    }

                    _goFullscreen();
                }
            });
        }
        else if (tag == "fullscreen_go_to_small")
        {
            resource = R.drawable.sp_smallscreen;
            _fullscreenButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (_fullscreenCallback != null)
                    {
                        _fullscreenCallback.onButtonClicked(false);
                    }

                    exitFullscreen();
                }
            });
        }
        else
        {
            throw new RuntimeException("Wrong tag supplied for setting the fullscreen button properties!");
        }

        FilterableStateListDrawable stateListDrawable = new FilterableStateListDrawable();

        // Two separate instances are mutated so each one can carry its own color filter without
        // tinting the other or other users of the same resource.
        BitmapDrawable pushedImg = (BitmapDrawable) getResources().getDrawable(resource);
        pushedImg.mutate();

        BitmapDrawable defaultImg = (BitmapDrawable) getResources().getDrawable(resource);
        defaultImg.mutate();

        // The pressed state must be added before WILD_CARD, because a state list uses the first
        // entry that matches.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pushedImg, new PorterDuffColorFilter(_theme.getPrimaryColor(), PorterDuff.Mode.SRC_IN));
        stateListDrawable.addState(StateSet.WILD_CARD, defaultImg, new PorterDuffColorFilter(_theme.getWidgetColor(), PorterDuff.Mode.SRC_IN));

        _fullscreenButton.setImageDrawable(stateListDrawable);
        _fullscreenButton.setTag(tag);
    }

    private void _setLoadingAnimation(final AnimationDrawable animationDrawable)
    {
        // The view is sized to the animation's minimum size so its frames are not stretched.
        _loadingAnimation.getLayoutParams().width = animationDrawable.getMinimumWidth();
        _loadingAnimation.getLayoutParams().height = animationDrawable.getMinimumHeight();

        _loadingAnimation.setBackground(animationDrawable);
    }

    private void _setPlayerPositionText(final long positionSeconds, final long durationSeconds)
    {
        long position = positionSeconds;
        long duration = durationSeconds;

        // Hours are added outside _twoDigitFormat, so they can grow past two digits. For example,
        // position 125 and duration 3725 give "0:02:05 / 1:02:05".
        String positionText = _twoDigitFormat.format(position % 3600 / 60) + ":" + _twoDigitFormat.format(position % 60);
        if (position >= 3600)
        {
            positionText = position / 3600 + ":" + positionText;
        }
        else if (duration >= 3600)
        {
            // Pad the hours so position and duration line up
            positionText = ((duration / 3600 >= 10) ? "00:" : "0:") + positionText;
        }

        String durationText = _twoDigitFormat.format(duration % 3600 / 60) + ":" + _twoDigitFormat.format(duration % 60);
        if (duration >= 3600)
        {
            durationText = duration / 3600 + ":" + durationText;
        }

        String fullText = positionText + " / " + durationText;

        SpannableString spannable = new SpannableString(fullText);
        // The highlighted span covers the position and the " / " separator. The duration part gets
        // the plain text color.
        spannable.setSpan(new ForegroundColorSpan(_theme.getHighlightedTextColor()), 0, (positionText + " / ").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(_theme.getTextColor()), (positionText + " / ").length(), fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        _playerPosition.setText(spannable);
    }

    private void _setVolumeIcon(Object tag)
    {
        _volumeButton.setTag(tag);

        int resource;
        // Tags are compared by reference, as in _setFullscreenButtonMode. An unknown tag throws
        // after it has already been stored on the button.
        if (tag == "volume_icon_muted")
        {
            resource = R.drawable.sp_volume_muted;
        }
        else if (tag == "volume_icon_33_pt")
        {
            resource = R.drawable.sp_volume_33pt;
        }
        else if (tag == "volume_icon_66_pt")
        {
            resource = R.drawable.sp_volume_66pt;
        }
        else if (tag == "volume_icon_full")
        {
            resource = R.drawable.sp_volume_full;
        }
        else
        {
            throw new RuntimeException("Wrong tag supplied for setting the volume button icon!");
        }

        FilterableStateListDrawable stateListDrawable = new FilterableStateListDrawable();

        Drawable pushedImg = getResources().getDrawable(resource);
        pushedImg.mutate();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pushedImg, new PorterDuffColorFilter(_theme.getPrimaryColor(), PorterDuff.Mode.SRC_IN));

        Drawable defaultImg = getResources().getDrawable(resource);
        defaultImg.mutate();
        stateListDrawable.addState(StateSet.WILD_CARD, defaultImg, new PorterDuffColorFilter(_theme.getWidgetColor(), PorterDuff.Mode.SRC_IN));

        _volumeButton.setImageDrawable(stateListDrawable);
        _volumeButton.setTag(tag);
    }

}

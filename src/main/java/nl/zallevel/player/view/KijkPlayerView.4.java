package nl.zallevel.player.view;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.log.Logger2;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

import nl.zallevel.player.R;
import nl.zallevel.player.configuration.Theme;
import nl.zallevel.player.drawable.AnimatableInsetDrawable;
import nl.zallevel.player.drawable.MarkerDrawable;
import nl.zallevel.player.helper.ThumbnailHelper;
import nl.zallevel.player.metadata.VideoData;
import nl.zallevel.player.player.KijkPlayer;
import nl.zallevel.player.plugin.Event;
import nl.zallevel.player.utils.OnSeekBarChangeAdapter;
import nl.zallevel.player.utils.SoundController;

/**
 * The main video player view.
 */
public class KijkPlayerView extends FrameLayout {

    /**
     * Status shown by the play button.
     */
    public enum PlayButtonStatus {
        PLAY,
        PAUSE,
        REPLAY
    }

    private enum PositionUpdatesState {
        ENABLED, ONLY_SEEKBAR, ONLY_TEXT, DISABLED
    }

    /**
     * After a user seeks, we disable seek bar updates for a little while to give the player some time
     * to allow the video to seek to the right position. This time in future defines until when we
     * block seek bar updates.
     */
    private Date _seekbarUpdatesDisabledUntil = null;
    private PositionUpdatesState _positionUpdatesStatus = PositionUpdatesState.ENABLED;

    private Handler _hideAndShowHandler;
    private Handler _seekProgressHandler;

    private Theme _theme;

    private AdSeekBar _seekBar;
    private AdSeekBar _seekBarShare;
    private OnSeekBarChangeAdapter _seekBarListener;
    private NumberFormat _twoDigitFormat;
    private ViewGroup _sneakPeek;

    private PopupWindow _volumePopupWindow;
    private PopupWindow _settingsPopupWindow;

    private View _playlistOverlay;
    private View _shareOverlay;
    private VideoSuggestionView _videoSuggestionOverlay;
    private GradientDrawable _disabledStateThumb;
    private GradientDrawable _pressedStateThumb;
    private GradientDrawable _defaultStateThumb;
    private ImageView _settingsButton;
    private ImageView _rewindButton;
    private ImageView _shareButton;
    private ImageView _volumeButton;
    private ImageView _playlistButton;
    private ImageView _bigReplayButton;
    private ImageView _bigPlayButton;
    private ImageView _logoButton;
    private ImageView _nextButton;

    private KijkPlayer _player;

    private VideoData _rootVideoData;
    private VideoData _currentVideoData;

    private SoundController.OnVolumeChangeListener _onVolumeChangeListener;

    private void _handleFragmentSelectionOption(float aScreenWidth) {
        TextView shareLinkText = (TextView) _shareOverlay.findViewById(R.id.shareLinkText);
        // The share seek bar is hidden for live streams and for widths of 320 or less, and
        // _seekBarShare is cleared so nothing keeps pointing at it.
        if (_currentVideoData.getMetadata().getEntitlement().getIsLive() || !(aScreenWidth > 320.0f)) {
            _shareOverlay.findViewById(R.id.seekbarContainer).setVisibility(GONE);
            _seekBarShare = null;
            shareLinkText.setText(this._shareUrlWithFragments(this._currentVideoData.getMetadata().getLinkUrl()));
        } else {
            TextView startTimeText = (TextView) _shareOverlay.findViewById(R.id.startTime);
            final AdSeekBar shareSeekBar = (AdSeekBar) _shareOverlay.findViewById(R.id.seekbar);
            _seekBarShare = shareSeekBar;
            final Rect seekShareBounds = new Rect();
            startTimeText.getPaint().getTextBounds(startTimeText.getText().toString(), 0, startTimeText.getText().length(), seekShareBounds);

            // Three separate copies are loaded and mutated so that recoloring one state's thumb
            // does not recolor the others, which share constant state with every drawable loaded
            // from the same resource.
            LayerDrawable thumbShare = (LayerDrawable) getContext().getResources().getDrawable(R.drawable.sp_scrubber_thumb);
            LayerDrawable thumbPressedShare = (LayerDrawable) getContext().getResources().getDrawable(R.drawable.sp_scrubber_thumb);
            LayerDrawable thumbNormalShare = (LayerDrawable) getContext().getResources().getDrawable(R.drawable.sp_scrubber_thumb);
            if (thumbShare != null)
                thumbShare = (LayerDrawable) thumbShare.mutate();
            if (thumbPressedShare != null)
                thumbPressedShare = (LayerDrawable) thumbPressedShare.mutate();
            if (thumbNormalShare != null)
                thumbNormalShare = (LayerDrawable) thumbNormalShare.mutate();

            if (thumbShare != null) {
                // Layer 1 of the thumb drawable is the GradientDrawable that takes the per-state
                // color.
                _disabledStateThumb = (GradientDrawable) thumbShare.getDrawable(1);
                _disabledStateThumb.setColor(_theme.getDisabledWidgetColor());
            }
            if (thumbPressedShare != null) {
                _pressedStateThumb = (GradientDrawable) thumbPressedShare.getDrawable(1);
                _pressedStateThumb.setStroke(getResources().getDimensionPixelSize(R.dimen.sp_scrubber_thumb_stroke_size), _getStrokeColorPressed());
                _pressedStateThumb.setColor(_theme.getPrimaryColor());
            }
            if (thumbNormalShare != null) {
                _defaultStateThumb = (GradientDrawable) thumbNormalShare.getDrawable(1);
                _defaultStateThumb.setColor(_theme.getPrimaryColor());
            }

            // StateListDrawable uses the first state that matches. The disabled entry must come
            // first and the wildcard last, or the wildcard would shadow the other two.
            StateListDrawable stateThumbShare = new StateListDrawable();
            stateThumbShare.addState(new int[]{-android.R.attr.state_enabled}, thumbShare);
            stateThumbShare.addState(new int[]{android.R.attr.state_pressed}, thumbPressedShare);
            stateThumbShare.addState(StateSet.WILD_CARD, thumbNormalShare);

            shareSeekBar.setThumb(new AnimatableInsetDrawable(stateThumbShare, 0));

            LayerDrawable seekBarDrawableShare = (LayerDrawable) shareSeekBar.getProgressDrawable();

            Drawable progress = seekBarDrawableShare.findDrawableByLayerId(android.R.id.progress);
            // The current level is copied to the replacement clip, so the fill does not jump to
            // empty until the next progress change.
            int progressLevel = progress.getLevel();

            int color = _theme.getPrimaryColor();
            if (_theme.isExtendedThemingEnabled()) {
                color = _theme.getProgressForegroundColor();
            }
            ColorDrawable colorDrawableShare = new ColorDrawable(color);
            ClipDrawable clipDrawableShare = new ClipDrawable(colorDrawableShare, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            clipDrawableShare.setLevel(progressLevel);

            seekBarDrawableShare.setDrawableByLayerId(android.R.id.progress, clipDrawableShare);

            MarkerDrawable markerDrawableShare = new MarkerDrawable(getContext());

            // make marker color slightly darker than the progress color
            int colorStrokeShare = Color.rgb((int) (Color.red(color) * 0.8),
                    (int) (Color.green(color) * 0.8),
                    (int) (Color.blue(color) * 0.8));

            markerDrawableShare.setMarkerColor(colorStrokeShare);
            markerDrawableShare.setColor(_theme.getProgressBackgroundColor());

            seekBarDrawableShare.setDrawableByLayerId(android.R.id.background, markerDrawableShare);

            // While the share seek bar is in use, position updates are narrowed to ONLY_TEXT. The
            // replay button and hiding the playlist overlay set it back to ENABLED.
            _positionUpdatesStatus = PositionUpdatesState.ONLY_TEXT;

            final int canvasPadding = 8;
            final int arrowWidth = 32;

            shareSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeAdapter() {
                private View thumbContainer;
                private TriangleView thumbTriangle;
                private ImageView thumbImage;

                private ThumbnailHelper thumbnailHelper;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    float ratio = progress / (float) seekBar.getMax();

                    int seekBarWidth;
                    // The share bar may not be laid out yet. In that case the main bar's width is
                    // used as its width.
                    if (seekBar.getWidth() == 0 && _seekBar != null) {
                        // slightly dirty hack
                        seekBarWidth = _seekBar.getWidth();
                    } else {
                        seekBarWidth = seekBar.getWidth();
                    }

                    int thumbWidth = ((AdSeekBar) seekBar).getSeekBarThumb().getIntrinsicWidth();
                    int thumbOffset = seekBar.getThumbOffset();
                    int progressOffsetRight = thumbOffset / 2;

                    // + 0.5f is to round to nearest integer value
                    float pixelSeekX = ratio * (seekBarWidth - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) + 0.5f;
                    int drawSeekThumbX = (int) pixelSeekX;
                    int containerTranslateX = 0;

                    // The preview container only exists between onStartTrackingTouch and
                    // onStopTrackingTouch, so programmatic progress changes move only the time
                    // text.
                    if (thumbContainer != null) {
                        int thumbContainerWidth = thumbContainer.getWidth();
                        int thumbContainerWidthMidpoint = thumbContainerWidth / 2;

                        int thumbTriangleTranslateX = 0;
                        // The preview is clamped near the left edge, clamped near the right edge,
                        // or centred on the thumb. When it is clamped, the triangle shifts to keep
                        // pointing at the thumb, but it stays at least arrowWidth from the
                        // container's edge. For a 160-wide container the limits are -48 and +48.
                        if (drawSeekThumbX + (thumbWidth / 2) - thumbContainerWidthMidpoint < canvasPadding) {
                            containerTranslateX = seekBar.getPaddingLeft();
                            int triangleOffset = drawSeekThumbX + (thumbWidth / 2) - thumbContainerWidthMidpoint - canvasPadding;
                            thumbTriangleTranslateX = Math.max(triangleOffset, -thumbContainerWidthMidpoint + arrowWidth);
                        } else if (seekBarWidth - (drawSeekThumbX + (thumbWidth / 2) - thumbContainerWidthMidpoint) - thumbContainerWidth < canvasPadding) {
                            containerTranslateX = seekBarWidth + canvasPadding - thumbContainerWidth;
                            int triangleOffset = thumbContainerWidthMidpoint - (seekBarWidth - drawSeekThumbX) + (thumbWidth / 2) + canvasPadding - (seekBar.getPaddingLeft()) + progressOffsetRight;
                            thumbTriangleTranslateX = Math.min(triangleOffset, thumbContainerWidthMidpoint - arrowWidth);
                        } else {
                            containerTranslateX = drawSeekThumbX + (thumbWidth / 2) - thumbContainerWidthMidpoint;
                            containerTranslateX += progressOffsetRight;
                        }

                        thumbContainer.setTranslationX(containerTranslateX);
                        thumbTriangle.setTranslationX(thumbTriangleTranslateX);

                        if (_currentVideoData != null && _currentVideoData.hasRollData() && !TextUtils.isEmpty(_currentVideoData.getRollData().getSeekThumbUrl())) {
                            thumbnailHelper.loadThumbFromUrl(_currentVideoData.getRollData().getSeekThumbUrl(), progress, new ThumbnailHelper.OnThumbLoadListener() {
                                @Override
                                public void onThumbLoaded(Bitmap bitmap) {
                                    if (thumbImage != null) {
                                        thumbImage.setImageBitmap(bitmap);
                                        thumbContainer.setVisibility(VISIBLE);
                                    }
                                }
                            });
                        }
                    }

                    // Progress is in seconds and is shown as minutes and seconds: 125 becomes 2
                    // and 5.
                    startTimeText.setText(getContext().getString(R.string.sp_time_format,
                            _twoDigitFormat.format(progress / 60),
                            _twoDigitFormat.format(progress % 60)));

                    // The bounds were measured once from the text present at setup and are not
                    // remeasured as the text changes.
                    int textWidth = seekShareBounds.width();
                    int textTranslateX = 0;

                    // The text stays at the left edge until the thumb centre is a full text width
                    // in. Near the right edge it is pinned canvasPadding from the end.
                    if (drawSeekThumbX + (thumbWidth / 2) - (textWidth / 2) >= (textWidth / 2)) {
                        if (seekBarWidth - (drawSeekThumbX + (thumbWidth / 2) - (textWidth / 2)) - textWidth - startTimeText.getPaddingRight() < canvasPadding) {
                            textTranslateX = seekBarWidth - thumbWidth - textWidth - canvasPadding;
                        } else {
                            textTranslateX = drawSeekThumbX - (textWidth / 2);
                        }
                    }
                    startTimeText.setTranslationX(textTranslateX);
                    // The share link is rebuilt on every progress change, so it follows the
                    // selected time.
                    shareLinkText.setText(_shareUrlWithFragments(_currentVideoData.getMetadata().getLinkUrl()));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    RelativeLayout box = (RelativeLayout) _shareOverlay.findViewById(R.id.innerContainer);

                    // Inflating with the parent but without attaching it yields RelativeLayout
                    // params, so the ABOVE rule can be added before addView.
                    thumbContainer = LayoutInflater.from(getContext()).inflate(R.layout.sp_player_scrubber_thumb, box, false);
                    RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) thumbContainer.getLayoutParams();
                    relativeLayoutParams.addRule(RelativeLayout.ABOVE, R.id.seekbarContainer);
                    box.addView(thumbContainer);

                    thumbImage = (ImageView) thumbContainer.findViewById(R.id.thumbImage);
                    thumbTriangle = (TriangleView) thumbContainer.findViewById(R.id.thumbTriangle);

                    GradientDrawable background = (GradientDrawable) thumbImage.getBackground();
                    background.setColor(_theme.getBackgroundColor());
                    thumbTriangle.setColor(_theme.getBackgroundColor());

                    thumbnailHelper = new ThumbnailHelper();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // This assumes onStartTrackingTouch ran first. The preview is detached and the
                    // thumbnail helper is recycled for each drag.
                    ViewGroup parent = (ViewGroup) thumbContainer.getParent();
                    parent.removeView(thumbContainer);
                    thumbContainer = null;

                    thumbnailHelper.recycle();
                    thumbnailHelper = null;
                }
            });

            if (_seekBar != null) {
                // A width of 0 means the bar has not been laid out. Max is set before progress
                // because setProgress clamps to the current max.
                if (shareSeekBar.getWidth() == 0) {
                    //setMax before setProgress to make sure thumb position is in right place
                    shareSeekBar.setMax(_seekBar.getMax());
                    shareSeekBar.setProgress(_seekBar.getProgress());
                } else {
                    shareSeekBar.refreshProgress();
                }
            } else {
                // Without a main seek bar there is no position to copy, so sharing starts at 0.
                shareSeekBar.setProgress(0);
            }

            _shareOverlay.findViewById(R.id.seekbarContainer).setVisibility(VISIBLE);
        }
        _shareOverlay.requestLayout();
    }

    private void _hideAllPopups() {
        if (_volumePopupWindow != null) {
            _volumePopupWindow.dismiss();
        }
        if (_settingsPopupWindow != null) {
            _settingsPopupWindow.dismiss();
        }
    }

    private void _hidePlaylistOverlay(boolean fromUser) {
        if (_playlistOverlay != null) {
            if (_seekBar != null) {
                // This restores the main seek bar's own listener, kept in _seekBarListener.
                _seekBar.setOnSeekBarChangeListener(_seekBarListener);
            }
            _positionUpdatesStatus = PositionUpdatesState.ENABLED;

            getCompanionAdContainer().setVisibility(VISIBLE);

            // This assumes the overlay is still attached; the field is cleared so a second call
            // does nothing.
            ViewGroup parent = (ViewGroup) _playlistOverlay.getParent();
            parent.removeView(_playlistOverlay);
            _playlistOverlay = null;

            _determineVisibilityHeaderAndFooter(fromUser);
        }
    }

    private void _hideSneakPeek() {
        // The listener is removed first so a fading sneak peek no longer reacts to taps.
        _sneakPeek.setOnClickListener(null);
        _sneakPeek.animate().
                alpha(0.0f).
                setDuration(500);

        // The hiding runnable is kept in the view's tag for the 500 ms fade. It clears the tag and
        // sets GONE when it runs.
        _sneakPeek.setTag(new Runnable() {
            @Override
            public void run() {
                _sneakPeek.setTag(null);
                _sneakPeek.setVisibility(GONE);
            }
        });

        _sneakPeek.postDelayed((Runnable) _sneakPeek.getTag(), 500);
    }

    private void _hideVideoSuggestionOverlay() {
        if (_videoSuggestionOverlay != null) {
            // The view is updated before the overlay is detached.
            this._updateView();
            _videoSuggestionOverlay.setOnSuggestionChoice(null);
            ViewGroup parentOfSuggestionView = (ViewGroup) _videoSuggestionOverlay.getParent();
            parentOfSuggestionView.removeView(_videoSuggestionOverlay);
            _videoSuggestionOverlay = null;

            getCompanionAdContainer().setVisibility(KijkPlayerView.VISIBLE);
        }
    }

    private void _init() {
        // SUPPORTED_ABIS exists from API 21; older versions fall back to CPU_ABI.
        Logger2.logVerbose("_init for os: %s", Build.VERSION.SDK_INT < 21 ? Build.CPU_ABI : Build.SUPPORTED_ABIS[0]);
        _hideAndShowHandler = new Handler();
        _seekProgressHandler = new Handler();

        _initViews();
        _preHideOverlays();

        // SoundController is not initialised in layout previews.
        if (!this.isInEditMode()) {
            SoundController.getInstance().init(getContext());
        }
    }

    private void _initListeners() {
        _bigPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until video data has been set.
                if (_rootVideoData == null) {
                    return;
                }

                // Clicks are disabled and the tag is marked at once, so a second tap during the
                // 300 ms shrink and fade cannot start play again.
                _bigPlayButton.setClickable(false);
                _bigPlayButton.setTag("play_button_hidden");
                _bigPlayButton.animate().
                        scaleX(0).
                        scaleY(0).
                        alpha(0).
                        setDuration(300).
                        setInterpolator(new AccelerateInterpolator());

                setPlayButtonStatus(PlayButtonStatus.PAUSE, false);
                play();
            }
        });

        _bigReplayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPlayButtonStatus(PlayButtonStatus.PAUSE, false);
                _bigReplayButton.setVisibility(GONE);
                _positionUpdatesStatus = PositionUpdatesState.ENABLED;

                _resetPosition();
                setVideoTouchEnabled(true);
                _replayVideo();
                Event playerEvent = new Event("KijkPlayer", 41);
                // The event is consumed by at most one plugin.
                playerEvent.setMaxConsumes(1);
                sendEventToPlugins(playerEvent);
            }
        });

        if (_seekBar != null) {

            // Padding is zeroed so the preview maths in the listener works on the bar's full
            // width.
            _seekBar.setPadding(0, 0, 0, 0);

            //Seek bar change so user can see what he/she is about to watch
            _seekBar.setOnSeekBarChangeListener(_seekBarListener = new OnSeekBarChangeAdapter() {
                private View thumbContainer;
                private TriangleView thumbTriangle;
                private ImageView thumbImage;

                private ThumbnailHelper thumbnailHelper;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (thumbImage != null && thumbContainer != null) {
                        float ratio = progress / (float) seekBar.getMax();

                        int seekBarWidth = seekBar.getWidth();

                        int thumbWidth = ((AdSeekBar) seekBar).getSeekBarThumb().getIntrinsicWidth();
                        int thumbOffset = seekBar.getThumbOffset();

                        // The declared layout width is used because the container added at the
                        // start of the drag may not be measured yet.
                        int thumbContainerWidth = thumbContainer.getLayoutParams().width;

                        // a bit hackish: double offset to fix handle center offset calculation
                        int progressSeekBarWidth = seekBarWidth - seekBar.getPaddingLeft() - seekBar.getPaddingRight() - thumbWidth + thumbOffset * 2;

                        // + 0.5f is to round to nearest integer value
                        float pixelSeekX = ratio * progressSeekBarWidth + 0.5f;
                        int drawSeekThumbX = (int) pixelSeekX;

                        int containerTranslateX = drawSeekThumbX + (thumbWidth / 2) - (thumbContainerWidth / 2);
                        int triangleTranslateX = 0;

                        // Do not hide the preview behind the side of the screen.
                        // Also keep a margin for dragging the preview handle.
                        int minimalMargin = 8;
                        int triangleWidth = 32;

                        containerTranslateX = containerTranslateX - thumbOffset;

                        // The preview is kept at least 8 px inside both edges, and the triangle
                        // moves toward the thumb by the clamped amount. It stops triangleWidth
                        // from the container edge.
                        if (containerTranslateX < minimalMargin) {
                            int delta = containerTranslateX - minimalMargin;
                            triangleTranslateX = Math.max(delta, -(thumbContainerWidth / 2) + triangleWidth);

                            containerTranslateX = minimalMargin;
                        } else if (seekBarWidth - containerTranslateX - thumbContainerWidth < minimalMargin) {
                            containerTranslateX = seekBarWidth - minimalMargin - thumbContainerWidth;
                            int delta = (thumbContainerWidth / 2) - (seekBarWidth - drawSeekThumbX) + (thumbWidth / 2) + minimalMargin - thumbOffset;
                            triangleTranslateX = Math.min(delta, (thumbContainerWidth / 2) - triangleWidth);
                        }

                        thumbContainer.setTranslationX(containerTranslateX);
                        thumbTriangle.setTranslationX(triangleTranslateX);

                        if (_currentVideoData != null && _currentVideoData.hasRollData() && !TextUtils.isEmpty(_currentVideoData.getRollData().getSeekThumbUrl())) {
                            thumbnailHelper.loadThumbFromUrl(_currentVideoData.getRollData().getSeekThumbUrl(), progress, new ThumbnailHelper.OnThumbLoadListener() {
                                @Override
                                public void onThumbLoaded(Bitmap bitmap) {
                                    thumbImage.setImageBitmap(bitmap);
                                    thumbContainer.setVisibility(VISIBLE);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Only the text is updated while dragging, so playback progress does not pull
                    // the thumb from under the finger. onStopTrackingTouch restores ENABLED.
                    _positionUpdatesStatus = PositionUpdatesState.ONLY_TEXT;

                    RelativeLayout playerRootView = (RelativeLayout) findViewById(R.id.playerRoot);

                    thumbContainer = LayoutInflater.from(getContext()).inflate(R.layout.sp_player_scrubber_thumb, playerRootView, false);
                    RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) thumbContainer.getLayoutParams();
                    relativeLayoutParams.addRule(RelativeLayout.ABOVE, R.id.footer);
                    // The bottom margin is in pixels.
                    relativeLayoutParams.bottomMargin = 6;
                    playerRootView.addView(thumbContainer);

                    thumbImage = (ImageView) thumbContainer.findViewById(R.id.thumbImage);
                    thumbTriangle = (TriangleView) thumbContainer.findViewById(R.id.thumbTriangle);

                    GradientDrawable background = (GradientDrawable) thumbImage.getBackground();
                    background.setColor(_theme.getBackgroundColor());
                    thumbTriangle.setColor(_theme.getBackgroundColor());

                    //cancel pending hide/show callbacks while seeking
                    _hideAndShowHandler.removeCallbacksAndMessages(null);

                    thumbnailHelper = new ThumbnailHelper();
                }

                @Override
                @SuppressLint("WrongConstant")
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // For 500 ms after release, seek bar updates are held back so the player can
                    // reach the new position before the bar follows it again.
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.MILLISECOND, 500);

                    _seekbarUpdatesDisabledUntil = calendar.getTime();

                    // Progress is in seconds and seek takes milliseconds.
                    seek(seekBar.getProgress() * 1000L);

                    _positionUpdatesStatus = PositionUpdatesState.ENABLED;

                    ViewGroup parent = (ViewGroup) thumbContainer.getParent();
                    parent.removeView(thumbContainer);
                    thumbContainer = null;

                    thumbnailHelper.recycle();
                    thumbnailHelper = null;

                    _startMinifyOverlay();
                }
            });
        }

        _volumeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _showVolumePopup();
            }
        });

        _shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _showShareOverlay();
            }
        });

        _rewindButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //start jumping back 15 seconds
                post(new Runnable() {
                    @Override
                    public void run() {
                        // This jumps back 15 s and clamps at 0, so a position of 9 s seeks to 0.
                        int newPosition = (int) (_player.getCurrentPosition() - 15000);
                        newPosition = Math.max(0, newPosition);
                        seek(newPosition);
                    }
                });
            }
        });

        setVideoTouchEnabled(true);

        SoundController.getInstance().registerVolumeChangeListener(_onVolumeChangeListener);

        //playlist overlay
        _playlistButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_rootVideoData == null) {
                    return;
                }

                _showPlaylistOverlay();
            }
        });

        _settingsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_rootVideoData == null) {
                    return;
                }

                _showSettingsPopup();
            }
        });

        _logoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logo opens the current video's link URL in whatever activity handles
                // ACTION_VIEW.
                if (_currentVideoData != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(_currentVideoData.getMetadata().getLinkUrl()));
                    getContext().startActivity(intent);
                }
            }
        });

        _nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_rootVideoData == null) {
                    return;
                }

                _playNextVideo();
            }
        });
    }
}

package nl.zallevel.player.view;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import app.log.Logger2;

import nl.zallevel.player.R;
import nl.zallevel.player.configuration.Theme;
import nl.zallevel.player.drawable.AnimatableInsetDrawable;
import nl.zallevel.player.drawable.MarkerDrawable;
import nl.zallevel.player.drawable.ThumbDrawable;
import nl.zallevel.player.helper.ButtonHelper;
import nl.zallevel.player.player.KijkPlayer;
import nl.zallevel.player.utils.SoundController;

public class KijkPlayerView extends FrameLayout {

    /**
     * Status shown by the play button. REPLAY survives a theme change while playback is stopped.
     */
    public enum PlayButtonStatus {
        PLAY,
        PAUSE,
        REPLAY
    }

    /**
     * Overlay mode of the controls. It starts as NONE, and only MINIMALISTIC changes how the
     * scrubber thumb is themed.
     */
    private enum OverlayState {
        FULL,
        MINIMALISTIC,
        NONE,
        LOCKED,
        SHARED,
    }

    private PopupWindow _volumePopupWindow;
    private PopupWindow _settingsPopupWindow;

    private KijkPlayer _player;

    private AdSeekBar _seekBar;
    private TextView _videoDuration;
    private TextView _videoTitle;
    private ImageView _playButton;
    private ImageView _rewindButton;
    private ImageView _bigPlayButton;
    private ViewGroup _playerHeader;
    private ViewGroup _playerFooter;
    private ViewGroup _controlBar;
    private LinearLayout _pluginLayout;
    private ImageView _playlistButton;
    private ImageView _shareButton;
    private ImageView _nextButton;
    private ImageView _settingsButton;
    private ImageView _smallLogo;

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

    private AnimatableInsetDrawable _thumbDrawable;                 // Scrubber thumb drawable (sized and positioned correctly for aspect ratio, insets and offset).
    private GradientDrawable _defaultStateThumb;
    private GradientDrawable _pressedStateThumb;
    private GradientDrawable _disabledStateThumb;

    private View _liveSeparator;
    private TextView _liveIndicator;
    private RatingBar _ratingBar;
    private OverlayState _overlayState = OverlayState.NONE;
    private Theme _theme;

    /**
     * Fills in missing theme values from the player appearance style and applies the theme to the views.
     */
    private void _applyTheme(Context context, AttributeSet attrs, Theme theme) {
        // The Theme passed in is changed in place: missing values are filled from the style and
        // then kept. All view fields used below must already be bound before this is called.
        int themeId;
        // A style resource set on the theme itself takes precedence over the view attribute and
        // the context theme.
        if (theme.getStyleResourceId() != null) {
            themeId = theme.getStyleResourceId();
        } else {
            // Set up player appearance. Start by checking if a player appearance has been set on the view's attributes.
            final int[] layout = new int[] {R.attr.spPlayerAppearance};
            TypedArray a = context.obtainStyledAttributes(attrs, layout);
            // An index count of 0 means the view's attributes do not set the appearance, so the
            // lookup falls back to the context's theme.
            if (a == null || a.getIndexCount()==0) {
                // If nothing found look for a player appearance on the context's theme.
                a = context.getTheme().obtainStyledAttributes(layout);
            }
            themeId = a.getResourceId(0, -1);
            // Recycle before reading the appearance style, which reuses the name a in the outer
            // scope.
            a.recycle();
        }

        // Retrieve colour and image settings from style/theme.
        TypedArray a = context.obtainStyledAttributes(themeId, R.styleable.PlayerAppearance);

        // Fill in every value not set on the player theme from the player appearance style.
        if (theme.getPrimaryColor() == null) {
            // Integer.MAX_VALUE is the "not found" marker for every required colour. Only values
            // still null on the theme are filled in, so colours already set on the Theme win over
            // the style. A required colour found in neither place throws.
            theme.setPrimaryColor(a.getColor(R.styleable.PlayerAppearance_spPrimaryColor, Integer.MAX_VALUE));
            if (theme.getPrimaryColor() == Integer.MAX_VALUE) {
                throw new IllegalStateException("The primary color for the player view has not been defined for the PlayerView. Make sure to set a player theme on the context or the view itself.");
            }
        }
        if (theme.getBackgroundColor() == null) {
            theme.setBackgroundColor(a.getColor(R.styleable.PlayerAppearance_spBackgroundColor, Integer.MAX_VALUE));
            if (theme.getBackgroundColor() == Integer.MAX_VALUE) {
                throw new IllegalStateException("Background color for the player view has not been defined for the PlayerView. Make sure to set a player theme on the context or the view itself.");
            }
        }
        if (theme.getWidgetColor() == null) {
            theme.setWidgetColor(a.getColor(R.styleable.PlayerAppearance_spWidgetColor, Integer.MAX_VALUE));
            if (theme.getWidgetColor() == Integer.MAX_VALUE) {
                throw new IllegalStateException("Widget color for the player view has not been defined for the PlayerView. Make sure to set a player theme on the context or the view itself.");
            }
        }
        if (theme.getDisabledWidgetColor() == null) {
            theme.setDisabledWidgetColor(a.getColor(R.styleable.PlayerAppearance_spDisabledWidgetColor, Integer.MAX_VALUE));
            if (theme.getDisabledWidgetColor() == Integer.MAX_VALUE) {
                throw new IllegalStateException("The disabled widget color for the player view has not been defined for the PlayerView. Make sure to set a player theme on the context or the view itself.");
            }
        }
        if (theme.getTextColor() == null) {
            theme.setTextColor(a.getColor(R.styleable.PlayerAppearance_spTextColor, Integer.MAX_VALUE));
            if (theme.getTextColor() == Integer.MAX_VALUE) {
                throw new IllegalStateException("Text color for the player view has not been defined for the PlayerView. Make sure to set a player theme on the context or the view itself.");
            }
        }
        if (theme.getHighlightedTextColor() == null) {
            theme.setHighlightedTextColor(a.getColor(R.styleable.PlayerAppearance_spHighlightedTextColor, Integer.MAX_VALUE));
            if (theme.getHighlightedTextColor() == Integer.MAX_VALUE) {
                throw new IllegalStateException("Highlighted text color for the player view has not been defined for the PlayerView. Make sure to set a player theme on the context or the view itself.");
            }
        }
        if (theme.getSeparatorColor() == null) {
            theme.setSeparatorColor(a.getColor(R.styleable.PlayerAppearance_spSeparatorColor, Integer.MAX_VALUE));
            if (theme.getSeparatorColor() == Integer.MAX_VALUE) {
                throw new IllegalStateException("Separator color for the player view has not been defined for the PlayerView. Make sure to set a player theme on the context or the view itself.");
            }
        }
        if (theme.getProgressBackgroundColor() == null) {
            theme.setProgressBackgroundColor(a.getColor(R.styleable.PlayerAppearance_spProgressBackgroundColor, Integer.MAX_VALUE));
            if (theme.getProgressBackgroundColor() == Integer.MAX_VALUE) {
                throw new IllegalStateException("Progress background color for the player view has not been defined for the PlayerView. Make sure to set a player theme on the context or the view itself.");
            }
        }
        if (theme.getProgressForegroundColor() == null) {
            theme.setProgressForegroundColor(a.getColor(R.styleable.PlayerAppearance_spProgressForegroundColor, Integer.MAX_VALUE));
            if (theme.getProgressForegroundColor() == Integer.MAX_VALUE) {
                throw new IllegalStateException("Progress foreground color for the player view has not been defined for the PlayerView. Make sure to set a player theme on the context or the view itself.");
            }
        }
        if (theme.getAdBubbleProgressForegroundColor() == null) {
            theme.setAdBubbleProgressForegroundColor(a.getColor(R.styleable.PlayerAppearance_spAdBubbleProgressForegroundColor, Integer.MAX_VALUE));
            if (theme.getAdBubbleProgressForegroundColor() == Integer.MAX_VALUE) {
                throw new IllegalStateException("Ad bubble progress foreground color for the player view has not been defined for the PlayerView. Make sure to set a player theme on the context or the view itself.");
            }
        }
        if (theme.getAdBubbleProgressBackgroundColor() == null) {
            theme.setAdBubbleProgressBackgroundColor(a.getColor(R.styleable.PlayerAppearance_spAdBubbleProgressBackgroundColor, Integer.MAX_VALUE));
            if (theme.getAdBubbleProgressBackgroundColor() == Integer.MAX_VALUE) {
                throw new IllegalStateException("Ad bubble progress background color for the player view has not been defined for the PlayerView. Make sure to set a player theme on the context or the view itself.");
            }
        }
        // The small logo is optional. A null is stored, and the logo view then shows nothing.
        if (theme.getSmallLogo() == null) {
            Drawable drawable = a.getDrawable(R.styleable.PlayerAppearance_spSmallLogo);
            if (drawable == null) {
                Logger2.logVerbose("Small logo not set on theme, no logo will be displayed.");
            }
            theme.setSmallLogo(drawable);
        }
        // The pressed and disabled thumbs are read only when a normal thumb exists, and either may
        // still be null here. The branch further down logs that case.
        if (theme.getScrubberThumb() == null) {
            Drawable drawable = a.getDrawable(R.styleable.PlayerAppearance_spScrubberThumb);
            if (drawable == null) {
                Logger2.logVerbose("Scrubber thumb not set on theme, default thumb will be displayed.");
            } else {
                theme.setScrubberThumb(drawable);
                drawable = a.getDrawable(R.styleable.PlayerAppearance_spScrubberThumbPressed);
                theme.setScrubberThumbDisabled(a.getDrawable(R.styleable.PlayerAppearance_spScrubberThumbDisabled));
                theme.setScrubberThumbPressed(drawable);
            }
        }
        // When no play button is set, the default oval button is built further down.
        if (theme.getPlayButton() == null) {
            theme.setPlayButton(a.getDrawable(R.styleable.PlayerAppearance_spPlayButton));
        }
        // Recycle only after every value has been read. The drawables already taken from it stay
        // with the theme.
        a.recycle();

        // Keep the theme.
        _theme = theme;

        // Set background color.
        _playerHeader.setBackgroundDrawable(new ColorDrawable(theme.getBackgroundColor()));
        _controlBar.setBackgroundDrawable(new ColorDrawable(theme.getBackgroundColor()));

        // Set text colors.
        _videoTitle.setTextColor(_theme.getTextColor());
        _videoDuration.setTextColor(_theme.getTextColor());

        // Set the drawable for the scrubber thumb.
        StateListDrawable scrubberThumbDrawable = new StateListDrawable();
        // Each state inflates its own copy and calls mutate(), so recolouring one state's layer
        // changes neither the other states nor other users of the same resource. Only layer 1 of
        // each copy is recoloured.
        if (theme.getScrubberThumb() == null) {
            LayerDrawable normalsScrubberThumbDrawable = (LayerDrawable)getContext().getResources().getDrawable(R.drawable.sp_scrubber_thumb);
            LayerDrawable pressedScrubberThumbDrawable = (LayerDrawable)getContext().getResources().getDrawable(R.drawable.sp_scrubber_thumb);
            LayerDrawable disabledScrubberThumbDrawable = (LayerDrawable)getContext().getResources().getDrawable(R.drawable.sp_scrubber_thumb);
            normalsScrubberThumbDrawable.mutate();
            pressedScrubberThumbDrawable.mutate();
            disabledScrubberThumbDrawable.mutate();
            _disabledStateThumb = (GradientDrawable)disabledScrubberThumbDrawable.getDrawable(1);
            _disabledStateThumb = (GradientDrawable)disabledScrubberThumbDrawable.getDrawable(1);
            _disabledStateThumb.setColor(_theme.getDisabledWidgetColor());
            _pressedStateThumb = (GradientDrawable)pressedScrubberThumbDrawable.getDrawable(1);
            _pressedStateThumb.setStroke(getResources().getDimensionPixelSize(R.dimen.sp_scrubber_thumb_stroke_size), _getStrokeColorPressed());
            _pressedStateThumb.setColor(theme.getPrimaryColor());
            _defaultStateThumb = (GradientDrawable)normalsScrubberThumbDrawable.getDrawable(1);
            _defaultStateThumb.setColor(theme.getPrimaryColor());
            // A StateListDrawable uses the first state that matches, so disabled must come before
            // pressed and the wildcard must come last as the fallback.
            scrubberThumbDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabledScrubberThumbDrawable);
            scrubberThumbDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedScrubberThumbDrawable);
            scrubberThumbDrawable.addState(StateSet.WILD_CARD, normalsScrubberThumbDrawable);
        } else {
            if (theme.getScrubberThumbPressed() == null) {
                Logger2.logVerbose("Scrubber thumb pressed state not set on theme, it is recommended you have one");
            }
            if (theme.getScrubberThumbDisabled() == null) {
                Logger2.logVerbose("Scrubber thumb disabled state not set on theme, it is recommended you have one.");
            }
            scrubberThumbDrawable = new ThumbDrawable(getContext(), theme.getScrubberThumbDisabled(), theme.getScrubberThumbPressed(), theme.getScrubberThumb());
            // Set them to null we won't need them.
            _disabledStateThumb = _pressedStateThumb = _defaultStateThumb = null;
        }
        // The inset wrapper starts with zero insets. Only the minimalistic state below gives it
        // real insets.
        _thumbDrawable = new AnimatableInsetDrawable(scrubberThumbDrawable, 0);
        if (_seekBar != null) {
            _seekBar.setThumb(_thumbDrawable);
            _seekBar.setThumbOffset(getResources().getDimensionPixelOffset(R.dimen.sp_scrubber_thumb_offset));
        }

        // Minimal insets, strokes and offset apply only in the MINIMALISTIC state and only while
        // the footer carries no tag.
        if (_playerFooter.getTag() == null && _overlayState == OverlayState.MINIMALISTIC) {
            // In the minimalistic state the thumb gets the minimal insets, strokes and offset.
            int minimalInsetTop = getResources().getDimensionPixelOffset(R.dimen.sp_minimal_thumb_inset_top);
            int minimalInsetSides = getResources().getDimensionPixelOffset(R.dimen.sp_minimal_thumb_inset_sides);
            int minimalInsetBottom = getResources().getDimensionPixelOffset(R.dimen.sp_minimal_thumb_inset_bottom);
            int minimalThumbOffset = getResources().getDimensionPixelOffset(R.dimen.sp_minimal_thumb_thumb_offset);
            int minimalStrokeSize = getResources().getDimensionPixelSize(R.dimen.sp_minimal_thumb_stroke_size);
            // Scale the side inset by the thumb's width/height ratio so the thumb shrinks evenly.
            // For example, an inset of 4 px on a 40x20 thumb becomes 8 px. The compound assignment
            // truncates back to int, so 3 × 1.5 gives 4.
            minimalInsetSides *= ((float)_thumbDrawable.getIntrinsicWidth() / (float)_thumbDrawable.getIntrinsicHeight());
            _thumbDrawable.setInsets(minimalInsetSides, minimalInsetTop, minimalInsetSides, minimalInsetBottom);

            if (_defaultStateThumb != null) {
                // Default and disabled thumbs get a white stroke. Pressed keeps its pressed stroke
                // colour, only thinner.
                _defaultStateThumb.setStroke(minimalStrokeSize, Color.WHITE);
            }
            if (_pressedStateThumb != null) {
                _pressedStateThumb.setStroke(minimalStrokeSize, _getStrokeColorPressed());
            }
            if (_disabledStateThumb != null) {
                _disabledStateThumb.setStroke(minimalStrokeSize, Color.WHITE);
            }

            if (_seekBar != null) {
                _seekBar.setThumbOffset(minimalThumbOffset);
            }
        }
        // Make sure the proper offsets are set.
        if (_seekBar != null) {
            // Recompute positions after the thumb, its insets or its offset have changed.
            _seekBar.updateThumbAndTrackPosition();
        }

        Drawable progress;
        // With extended theming the progress uses its own foreground colour; otherwise it follows
        // the primary colour.
        if (theme.isExtendedThemingEnabled())
            progress = new ColorDrawable(theme.getProgressForegroundColor());
        else
            progress = new ColorDrawable(theme.getPrimaryColor());
        // Clip from the left, horizontally, so the drawable's level (0 to 10000) sets how much of
        // the bar is filled.
        ClipDrawable progressClip = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        LayerDrawable progressDrawable = (LayerDrawable)_seekBar.getProgressDrawable();
        // Copy the level of the old progress layer so that swapping the layer keeps the bar where
        // it was, e.g. a level of 5000 out of 10000 still shows half the track played, instead of
        // dropping to empty until the next progress update.
        progressClip.setLevel(progressDrawable.findDrawableByLayerId(android.R.id.progress).getLevel());
        progressDrawable.setDrawableByLayerId(android.R.id.progress, progressClip);
        if (theme.isExtendedThemingEnabled())
            ((ColorDrawable) progress).setColor(theme.getProgressForegroundColor());
        else
            ((ColorDrawable) progress).setColor(theme.getPrimaryColor());

        MarkerDrawable markerDrawable = new MarkerDrawable(getContext());
        // The marker colour is the primary colour at 80% per channel, e.g. (200, 100, 50) becomes
        // (160, 80, 40). Color.rgb makes it fully opaque, so any alpha in the primary colour is
        // dropped.
        markerDrawable.setMarkerColor(Color.rgb((int)(Color.red(theme.getPrimaryColor()) * 0.8), (int)(Color.green(theme.getPrimaryColor()) * 0.8), (int)(Color.blue(theme.getPrimaryColor()) * 0.8)));
        Drawable progressBackground = progressDrawable.findDrawableByLayerId(android.R.id.background);
        // Markers and their millisecond duration are carried over from the old background, so
        // applying a theme again keeps markers already placed on the track. This happens only when
        // the old layer is a MarkerDrawable that has markers.
        if (progressBackground instanceof MarkerDrawable) {
            MarkerDrawable oldMarkerDrawable = (MarkerDrawable)progressBackground;
            if (oldMarkerDrawable.getMarkers() != null) {
                markerDrawable.clearMarkers();
                markerDrawable.setMillisecondsDuration(oldMarkerDrawable.getMillisecondsDuration());
                markerDrawable.addMarkers(oldMarkerDrawable.getMarkers());
            }
        }
        progressDrawable.setDrawableByLayerId(android.R.id.background, markerDrawable);

        // Set progress background color.
        markerDrawable.setColor(_theme.getProgressBackgroundColor());

        // Set the drawable for the big play button.
        if (theme.getPlayButton() == null) {
            // The default big button is an oval with horizontal padding only, drawn in the primary
            // and background colours.
            _bigPlayButton.setBackgroundResource(R.drawable.sp_background_oval);
            int paddingLeft = getResources().getDimensionPixelSize(R.dimen.sp_default_big_play_button_padding_left);
            int paddingRight = getResources().getDimensionPixelSize(R.dimen.sp_default_big_play_button_padding_right);
            _bigPlayButton.setPadding(paddingLeft, 0, paddingRight, 0);
            ButtonHelper.setBigPlayButtonDrawable(getContext(), _bigPlayButton, theme.getPrimaryColor(), theme.getBackgroundColor());
        } else {
            // A custom play image gets equal padding on all sides and no background.
            int paddingAll = getResources().getDimensionPixelSize(R.dimen.sp_custom_big_play_button_padding);
            _bigPlayButton.setPadding(paddingAll, paddingAll, paddingAll, paddingAll);
            _bigPlayButton.setBackground(null);
            _bigPlayButton.setImageDrawable(theme.getPlayButton());
        }
        // Set the drawables for the rewind and share buttons.
        _rewindButton.setImageDrawable(ButtonHelper.getButtonStatesDrawable(getContext(), R.drawable.sp_rewind_15, theme.getPrimaryColor(), theme.getWidgetColor()));
        _shareButton.setImageDrawable(ButtonHelper.getButtonStatesDrawable(getContext(), R.drawable.sp_share, theme.getPrimaryColor(), theme.getWidgetColor()));

        // Set the play button status again, keeping the replay state when it is shown.
        boolean isPlaying = _player != null && _player.isPlaying();
        // Setting the status again makes the button pick up the new colours. The replay state is
        // kept only while not playing.
        if(!isPlaying && _playButton.getTag() != null && _playButton.getTag() == "play_button_shows_replay") {
            setPlayButtonStatus(PlayButtonStatus.REPLAY, true);
        } else {
            setPlayButtonStatus(isPlaying ? PlayButtonStatus.PAUSE : PlayButtonStatus.PLAY, true);
        }

        // Set separator colors.
        _separator1.setBackgroundColor(theme.getSeparatorColor());
        _separator2.setBackgroundColor(theme.getSeparatorColor());
        _separator3.setBackgroundColor(theme.getSeparatorColor());
        _separator4.setBackgroundColor(theme.getSeparatorColor());
        _separator5.setBackgroundColor(theme.getSeparatorColor());
        _separator6.setBackgroundColor(theme.getSeparatorColor());
        _separator7.setBackgroundColor(theme.getSeparatorColor());
        _separator8.setBackgroundColor(theme.getSeparatorColor());
        _separator9.setBackgroundColor(theme.getSeparatorColor());
        _separatorTop1.setBackgroundColor(theme.getSeparatorColor());
        _liveSeparator.setBackgroundColor(theme.getSeparatorColor());

        // Set tint on buttons within the plugin list.
        for(int i = 0; i<_pluginLayout.getChildCount(); ++i) {
            View v = _pluginLayout.getChildAt(i);
            if("separator".equals(v.getTag()))
                v.setBackgroundColor(_theme.getSeparatorColor());
            else if(v instanceof ControlView)
                ((ControlView)v).setViewTint(theme.getDisabledWidgetColor(), theme.getWidgetColor(), theme.getPrimaryColor());
        }

        // Set the loading gif from the theme.
        setLoadingGif(_theme.getLoaderUrl());

        _liveIndicator.setTextColor(_theme.getTextColor());
        ((GradientDrawable)_liveIndicator.getCompoundDrawables()[0]).setColor(theme.getPrimaryColor());
        LayerDrawable ratingDrawable = (LayerDrawable)_ratingBar.getProgressDrawable();
        // SRC_IN keeps the star shapes' alpha and replaces only their colour.
        ratingDrawable.findDrawableByLayerId(android.R.id.background).setColorFilter(theme.getWidgetColor(), PorterDuff.Mode.SRC_IN);
        ratingDrawable.findDrawableByLayerId(android.R.id.progress).setColorFilter(theme.getPrimaryColor(), PorterDuff.Mode.SRC_IN);

        // Update the state of the volume button.
        if (!isInEditMode())
            _setVolumeIcon(_getVolumeButtonTagForVolume(SoundController.getInstance().getCurrentVolume(), SoundController.getInstance().getMaxVolume()));

        _playlistButton.setImageDrawable(ButtonHelper.getButtonStatesDrawable(getContext(), R.drawable.sp_playlist, theme.getPrimaryColor(), theme.getWidgetColor()));
        _nextButton.setImageDrawable(ButtonHelper.getButtonStatesDrawable(getContext(), R.drawable.sp_next, theme.getPrimaryColor(), theme.getWidgetColor()));
        _settingsButton.setImageDrawable(ButtonHelper.getButtonStatesDrawable(getContext(), R.drawable.sp_settings, theme.getPrimaryColor(), theme.getWidgetColor()));

        // Set fullscreen iconography accordingly.
        _setFullscreenButtonMode(isFullscreen() ? "fullscreen_go_to_small" : "fullscreen_go_to_full");

        // Show / hide the small logo.
        _smallLogo.setImageDrawable(theme.getSmallLogo());
        // The listener reads _theme when clicked, so a target from a later theme is used. With no
        // target the listener is removed.
        if (theme.getSmallLogoTarget() != null) {
            _smallLogo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(_theme.getSmallLogoTarget()));
                    v .getContext().startActivity(i);
                }
            });
        } else {
            _smallLogo.setOnClickListener(null);
        }

        // If popup is open and applying the theme, then it needs a refresh.
        if (_volumePopupWindow != null) {
            // A non-null popup is dismissed and shown again so that it is rebuilt with the new
            // colours.
            _volumePopupWindow.dismiss();
            _showVolumePopup();
        }
        if (_settingsPopupWindow != null) {
            _settingsPopupWindow.dismiss();
            _showSettingsPopup();
        }
    }

}

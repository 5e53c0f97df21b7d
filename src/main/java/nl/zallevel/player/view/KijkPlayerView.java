package nl.zallevel.player.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import app.log.Logger2;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.zallevel.player.R;
import nl.zallevel.player.ads.freewheel.FreeWheelPlugin;
import nl.zallevel.player.ads.ima.ImaPlugin;
import nl.zallevel.player.configuration.KijkPlayerConfiguration;
import nl.zallevel.player.configuration.Theme;
import nl.zallevel.player.drawable.AnimatableInsetDrawable;
import nl.zallevel.player.markers.MarkerPlugin;
import nl.zallevel.player.metadata.VideoData;
import nl.zallevel.player.player.KijkPlayer;
import nl.zallevel.player.plugin.ControlPlugin;
import nl.zallevel.player.plugin.Event;
import nl.zallevel.player.plugin.Plugin;
import nl.zallevel.player.settings.PlayerSettings;
import nl.zallevel.player.utils.FullscreenCallback;
import nl.zallevel.player.utils.OnSeekBarChangeAdapter;
import nl.zallevel.player.utils.SoundController;

/**
 * Player view holding the control bar, header, footer, overlays, ad container and attached
 * plugins. It passes player and volume events on to the plugins.
 */
public class KijkPlayerView extends FrameLayout {

    public enum PresentationMode {
        NORMAL,
        FULLSCREEN
    }

    /**
     * How position updates reach the UI: both seekbar and text, only one of them, or neither.
     */
    private enum PositionUpdatesState {
        ENABLED,
        ONLY_SEEKBAR,
        ONLY_TEXT,
        DISABLED
    }

    private enum OverlayState {
        FULL,
        MINIMALISTIC,
        NONE,
        LOCKED,
        SHARED
    }

    private static final long HEADER_ANIMATION_DURATION = 500;
    /**
     * The footer uses the header's duration, so both animate in step.
     */
    private static final long FOOTER_ANIMATION_DURATION = HEADER_ANIMATION_DURATION;
    /**
     * 10000 ms, so 10 s before the minified overlay is hidden.
     */
    private static final long HIDE_OVERLAY_DELAY = 10000L;
    private static final int MIN_INSET_TRIANGLE = 32;
    private static final int MIN_OFFSET_FROM_SIDES = 8;
    /**
     * 15000 ms, so the rewind button steps back 15 s.
     */
    private static final long REWIND_15 = 15000L;
    private static final String TAG_FULLSCREEN_BUTTON_GO_TO_FULL = "fullscreen_go_to_full";
    private static final String TAG_FULLSCREEN_BUTTON_GO_TO_SMALL = "fullscreen_go_to_small";
    private static final String TAG_PLAY_BUTTON_HIDDEN = "play_button_hidden";
    private static final String TAG_PLAY_BUTTON_SHOWS_PAUSED = "play_button_shows_paused";
    private static final String TAG_PLAY_BUTTON_SHOWS_PLAY = "play_button_shows_play";
    private static final String TAG_PLAY_BUTTON_SHOWS_REPLAY = "play_button_shows_replay";
    private static final String TAG_SEPARATOR = "separator";
    private static final String TAG_VOLUME_ICON_33_PT = "volume_icon_33_pt";
    private static final String TAG_VOLUME_ICON_66_PT = "volume_icon_66_pt";
    private static final String TAG_VOLUME_ICON_FULL = "volume_icon_full";
    private static final String TAG_VOLUME_ICON_MUTED = "volume_icon_muted";

    /**
     * The GradientDrawable for the default state of the thumb on the seekbar
     */
    private GradientDrawable _defaultStateThumb;

    /**
     * The GradientDrawable for the disabled state of the thumb on the seekbar
     */
    private GradientDrawable _disabledStateThumb;

    /**
     * The GradientDrawable for the pressed state of the thumb on the seekbar
     */
    private GradientDrawable _pressedStateThumb;

    private AnimatableInsetDrawable _thumbDrawable;

    /**
     * The plugins attached to this KijkPlayerView
     */
    private List<Plugin> _plugins = new ArrayList<>();

    /**
     * Null until a listener is set.
     */
    private View.OnClickListener _globalClickListener = null;

    /**
     * This listener reacts to volume changes of the SoundController.
     * When such a change occurs it will:
     * - set the correct icon for the volume button
     * - update the seekbar on the volumePopupWindow if the window is showing
     * - send the change to the plugins
     */
    private SoundController.OnVolumeChangeListener _onVolumeChangeListener = new SoundController.OnVolumeChangeListener() {
        @Override
        public void onVolumeChanged(int volume) {
            // The maximum is read again on every change rather than cached.
            SoundController soundController = SoundController.getInstance();
            int maxVolume = soundController.getMaxVolume();
            // The icon tag is picked from the volume relative to the device maximum, not from the
            // raw step alone.
            _setVolumeIcon(_getVolumeButtonTagForVolume(volume, maxVolume));

            // The popup bar is synced only while the popup is showing and has a content view. A
            // hidden popup is left stale until it is shown again.
            if (_volumePopupWindow != null && _volumePopupWindow.isShowing() && _volumePopupWindow.getContentView() != null) {
                VerticalSeekBar volumeBar = (VerticalSeekBar) _volumePopupWindow.getContentView().findViewById(R.id.volumeBar);

                // The listener is detached while max and progress are set from code, so these
                // updates do not reach it as if the user had dragged the bar. The saved listener
                // is put back afterwards, even if it was null.
                SeekBar.OnSeekBarChangeListener temp = volumeBar.getOnSeekBarChangeListener();
                volumeBar.setOnSeekBarChangeListener(null);

                // Max is set before progress because a SeekBar clamps progress to its current max.
                // A volume above an older, smaller max would otherwise be cut off.
                volumeBar.setMax(maxVolume);
                volumeBar.setProgress(volume);

                // Update the thumb and track of the vertical seekbar
                volumeBar.updateThumbAndTrackPosition();

                volumeBar.setOnSeekBarChangeListener(temp);
            }

            Logger2.logVerbose("Volume changed by user to: %s", volume);
            // Both the volume and the device maximum are sent, so plugins can relate the raw step
            // to the device's range.
            final Event event = new Event("KijkPlayer", 26);
            event.getMetadata().put("metadata_video_sound_volume", volume);
            event.getMetadata().put("metadata_video_sound_max", maxVolume);
            sendEventToPlugins(event);
        }
    };

    /**
     * Listens for changes on the seekbar
     */
    private OnSeekBarChangeAdapter _seekBarListener;

    /**
     * Shows or hides the overlay when the video is clicked
     */
    private View.OnClickListener _videoTouchDetector = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showHideOverlay();
        }
    };

    /**
     * Current active VideoData object associated with the current video loaded into the player
     */
    private VideoData _currentVideoData;

    /**
     * The parent VideoData of the VideoData in _currentVideoData
     */

    private VideoData _rootVideoData;

    /**
     * KijkPlayer is the object which represents the actual player / controlling object
     */
    private KijkPlayer _player;

    /**
     * The main layout view for the control bar
     */
    private ViewGroup _controlBar;

    /**
     * The main layout view for the footer
     */
    private ViewGroup _playerFooter;

    /**
     * The main layout view for the header
     */
    private ViewGroup _playerHeader;

    /**
     * The seekbar of the player
     */
    private AdSeekBar _seekBar;

    /**
     * The seekbar on the share view.
     */
    private AdSeekBar _seekBarShare;

    /**
     * The nicam logo view
     */
    private ViewGroup _nicam;

    /**
     * The sneak peek layout view
     */
    private ViewGroup _sneakPeek;

    /**
     * Button which goes to/from full screen
     */
    private ImageView _fullscreenButton;

    /**
     * The playlist button
     */
    private ImageView _playlistButton;

    /**
     * Button which shows the logo
     */
    private ImageView _logoButton;

    private ImageView _smallLogo;

    /**
     * Button which shows the share view
     */
    private ImageView _shareButton;

    /**
     * The layout which holds the controls of the plugins
     */
    private LinearLayout _pluginLayout;

    /**
     * The big play button which is shown in the middle of the player.
     */
    private ImageView _bigPlayButton;

    /**
     * The big replay button
     */
    private ImageView _bigReplayButton;

    /**
     * The rewind (-15sec) button
     */
    private ImageView _rewindButton;

    /**
     * The big external display button
     */
    private ImageView _bigExternalDisplayButton;

    /**
     * The small play button
     */
    private ImageView _playButton;

    /**
     * The play button for the next video
     */
    private ImageView _nextButton;

    /**
     * The view which detects touches on the video
     */
    private View _touchDetector;

    private View _separator1;

    private View _separator2;

    private View _separator3;

    private View _separator4;

    private View _separator5;

    private View _separator6;

    private View _separator7;

    private View _separator8;

    private View _separator9;

    /**
     * The separator on top of the footer
     */
    private View _separatorTop1;

    /**
     * The settings button
     */
    private ImageView _settingsButton;

    /**
     * The button which shows the volume
     */
    private ImageView _volumeButton;

    /**
     * The thumbnail image of a video
     */
    private SmartImageView _thumbnail;

    /**
     * The placeholder image
     */
    private SmartImageView _placeholder;

    /**
     * The loading animation displayed over the player when loading or buffering.
     */
    private View _loadingAnimation;

    /**
     * The popup which holds the volume seekbar
     */
    private PopupWindow _volumePopupWindow;
    private PopupWindow _settingsPopupWindow;

    /**
     * The text field which shows the current position
     */
    private TextView _playerPosition;

    /**
     * The text field which shows the duration of the video
     */
    private TextView _videoDuration;

    /**
     * The text field which shows the title of the current VideoData
     */
    private TextView _videoTitle;

    /**
     * The live indicator
     */
    private TextView _liveIndicator;

    /**
     * The small live seperator
     */
    private View _liveSeparator;

    /**
     * Handler for the seek progress updates
     */
    private Handler _seekProgressHandler;

    /**
     * Callback for switching to and from fullscreen
     */
    private FullscreenCallback _fullscreenCallback;

    /**
     * The theme which is applied to the view
     */
    private Theme _theme;

    /**
     * The rating bar
     */
    private RatingBar _ratingBar;

    private int _seekPosition;

    /**
     * The toast view
     */
    private View _toast;

    /**
     * The position to start playing from
     */
    private int _startPosition;

    /**
     * The number format which prints out 2 digit numbers
     */
    private NumberFormat _twoDigitFormat;

    /**
     * Handler which minifies and hides the overlay after a delay
     */
    private Handler _hideAndShowHandler;

    /**
     * The playlist overlay
     */
    private View _playlistOverlay;

    /**
     * This overlay displays the share view
     */
    private View _shareOverlay;

    /**
     * The container for the ads.
     */
    private FrameLayout _adContainer;

    /**
     * This overlay displays the video suggestion.
     */
    private VideoSuggestionView _videoSuggestionOverlay;

    /**
     * The playlist keys to use when retrying
     */
    private String _retryPlaylistKeys;

    /**
     * The key to use when retrying
     */
    private String _retryKey;

    /**
     * The settings for the player
     */
    private PlayerSettings _playerSettings;

    /**
     * The configuration for a startup of the player
     */
    private KijkPlayerConfiguration _kijkPlayerConfiguration;

    /**
     * _seekbarUpdatesDisabledUntil disables the seekbar updates from the player until the date expires.
     */
    private Date _seekbarUpdatesDisabledUntil = null;

    /**
     * Indicates if the header is kept hidden.
     */
    private boolean _isHeaderHidden = false;

    /**
     * Indicates how the seekbar updates are currently handled
     */
    private PositionUpdatesState _positionUpdatesStatus = PositionUpdatesState.ENABLED;

    /**
     * Indicates the state of the overlay.
     */
    private OverlayState _overlayState = OverlayState.NONE;

    /**
     * Indicates if the player is auto-muted.
     */
    private Boolean _autoMute;

    /**
     * Indicates the presentation mode of the player.
     */
    private PresentationMode _presentationMode = PresentationMode.NORMAL;

    /**
     * Indicates if the player is currently destroyed.
     */
    private boolean _isDestroyed = false;

    final int _minHeightShare = 320;
    private boolean _isInDelay = false;

    public KijkPlayerView(Context context) {
        super(context);
        _init();
        // A default Theme is applied with no attribute set, after _init has run.
        _applyTheme(context, null, new Theme());
    }


    /**
     * The overlay hides in two stages. It is minified when this runs, then hidden
     * HIDE_OVERLAY_DELAY (10 s) later.
     */
    private Runnable _minifyOverlayRunnable = new Runnable() {
        @Override
        public void run() {
            // The delay is over once the minify step starts, so the flag is cleared before
            // anything else.
            _isInDelay = false;
            minifyOverlay();
            // A new anonymous Runnable is posted on each run. It cannot be removed with
            // removeCallbacks(_minifyOverlayRunnable), only by clearing the handler's queue.
            _hideAndShowHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideOverlay();
                }
            }, HIDE_OVERLAY_DELAY);
        }
    };


    /**
     * The defaults are added with checkDefault false, so they get past the refusal in _addPlugin.
     * The context must be an Activity, or the cast for FreeWheelPlugin throws ClassCastException.
     */
    private void _addInternalDefaultPlugins(Context context) {
        _addPlugin(new MarkerPlugin(), false);
        _addPlugin(new ImaPlugin(context), false);
        _addPlugin(new FreeWheelPlugin((Activity) context), false);
    }

    /**
     * Add a plugin to the KijkPlayerView (will call onAttachedToPlayer on the plugin)
     * This will also add the controls / components of the plugin which extends ControlPlugin
     *
     * @param plugin       The plugin instance to attach to the view
     * @param checkDefault Refuse the plugin if it's a default plugin
     */
    private void _addPlugin(Plugin plugin, boolean checkDefault) {
        // With checkDefault set, any instance of a default plugin type is refused, subclasses
        // included. Nothing is attached and only a debug line is logged.
        if (checkDefault) {
            if (plugin instanceof ImaPlugin) {
                Logger2.logDebug("The IMA plugin is a default plugin, and has already been added. Adding the plugin again will not have any effect, so please remove the line where you add a new instance.");
                return;
            } else if (plugin instanceof FreeWheelPlugin) {
                Logger2.logDebug("The FreeWheel plugin is a default plugin, and has already been added. Adding the plugin again will not have any effect, so please remove the line where you add a new instance.");
                return;
            } else if (plugin instanceof MarkerPlugin) {
                Logger2.logDebug("The Marker plugin is a default plugin, and has already been added. Adding the plugin again will not have any effect, so please remove the line where you add a new instance.");
                return;

            }
        }
        // No duplicate check is done for other plugins. Adding the same instance twice attaches it
        // twice.
        _plugins.add(plugin);
        // The view is handed to the plugin before onAttachedToPlayer, so the plugin can already
        // use it during that callback.
        plugin.setPlayerView(this);
        plugin.onAttachedToPlayer(this);

        // Add controls (views) to this player if available
        if (plugin instanceof ControlPlugin) {
            ControlPlugin controlPlugin = (ControlPlugin) plugin;
            // _pluginLayout must be set up before plugins are added, since its current value is
            // passed here as the control container.
            controlPlugin.createControlView(_pluginLayout);
        }
    }

}

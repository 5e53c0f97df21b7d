/*
 * Hosts a video player's on-screen interface in a FrameLayout and sits between a KijkPlayer
 * backend and a list of plugins. init loads the player settings asynchronously and applies the
 * theme, and prepareToPlay must follow it: the loaded VideoData becomes the root, _setCurrentVideo
 * creates or reuses a player of the matching hosting type, informs the plugins and refreshes the
 * views through _updateView. Every player event passes through sendEventToPlugins, where plugins
 * may consume it up to a limit before the view reacts by event type. Header, footer and overlays
 * follow the _overlayState machine, timed by _hideAndShowHandler and animated by ValueAnimators
 * kept in the bars' view tags so that a newer animation can cancel an older one.
 */
package nl.zallevel.player.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import com.loopj.android.image.SmartImageView;
import com.loopj.android.image.WebImageCache;

import app.log.TreeLogger;
import compat.FontResources;
import gifdecoder.GifDrawable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import nl.zallevel.player.R;
import nl.zallevel.player.ads.freewheel.FreeWheelPlugin;
import nl.zallevel.player.ads.ima.ImaPlugin;
import nl.zallevel.player.configuration.ConfigurationDataRequest;
import nl.zallevel.player.configuration.KijkPlayerConfiguration;
import nl.zallevel.player.configuration.Theme;
import nl.zallevel.player.drawable.AnimatableInsetDrawable;
import nl.zallevel.player.drawable.FilterableStateListDrawable;
import nl.zallevel.player.drawable.MarkerDrawable;
import nl.zallevel.player.drawable.ThumbDrawable;
import nl.zallevel.player.helper.ButtonHelper;
import nl.zallevel.player.helper.ThumbnailHelper;
import nl.zallevel.player.markers.MarkerPlugin;
import nl.zallevel.player.metadata.Folder;
import nl.zallevel.player.metadata.Metadata;
import nl.zallevel.player.metadata.PrepareVideoDataRequest;
import nl.zallevel.player.metadata.VideoData;
import nl.zallevel.player.metadata.VideoDataRequest;
import nl.zallevel.player.metadata.VideoListItemData;
import nl.zallevel.player.player.BrightcovePlayer;
import nl.zallevel.player.player.EricssonPlayer;
import nl.zallevel.player.player.KijkPlayer;
import nl.zallevel.player.player.KijkPlayerLifecycleManager;
import nl.zallevel.player.player.LifecycleCallback;
import nl.zallevel.player.player.PlayerEventListener;
import nl.zallevel.player.plugin.ControlPlugin;
import nl.zallevel.player.plugin.Event;
import nl.zallevel.player.plugin.Plugin;
import nl.zallevel.player.settings.PlayerSettings;
import nl.zallevel.player.utils.Clipboard;
import nl.zallevel.player.utils.FullscreenCallback;
import nl.zallevel.player.utils.GifLoader;
import nl.zallevel.player.utils.OnSeekBarChangeAdapter;
import nl.zallevel.player.utils.ResizingInterface;
import nl.zallevel.player.utils.SimpleWakeLock;
import nl.zallevel.player.utils.SoundController;
import nl.zallevel.player.utils.Utilities;

/**
 * The view owns every overlay, popup and control inside the inflated sp_player_view layout; the
 * view fields are looked up once in _initViews and later code dereferences most of them without
 * null checks. Header and footer each keep their running ValueAnimator in their view tag, and
 * several buttons use string tags as state markers, so tag values are part of the view's state.
 */
public class KijkPlayerView extends FrameLayout {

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
         * In this state SeekProgressRunnable moves the seekbar but leaves the position text as it
         * is.
         */
        ONLY_SEEKBAR,
        /**
         * Set while the user drags the main seekbar and while the share overlay's seekbar is in
         * use: the position text keeps updating but SeekProgressRunnable no longer moves the main
         * seekbar. hideShareOverlay, _hidePlaylistOverlay, _setCurrentVideo and the end of a drag
         * set ENABLED again.
         */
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

    /**
     * Milliseconds for every header slide (show, minify, hide); the footer reuses the value so
     * both bars move in step.
     */
    private static final long HEADER_ANIMATION_DURATION = 500;
    private static final long FOOTER_ANIMATION_DURATION = HEADER_ANIMATION_DURATION;
    /**
     * Delay in milliseconds between minifying the overlay and hiding it. Together with the 10000
     * ms delay in _startMinifyOverlay, an untouched full overlay becomes minimal after 10 s and
     * disappears after 20 s.
     */
    private static final long HIDE_OVERLAY_DELAY = 10000L;
    private static final int MIN_INSET_TRIANGLE = 32;
    private static final int MIN_OFFSET_FROM_SIDES = 8;
    /**
     * Milliseconds the rewind button jumps back; the rewind listener clamps the result at 0, so
     * rewinding at 9 s lands on 0.
     */
    private static final long REWIND_15 = 15000L;
    /**
     * Values of the fullscreen button's tag. _setFullscreenButtonMode and isFullscreen compare the
     * tag with == against the same literal text, which matches because equal string literals share
     * one interned instance, so a tag must come from a literal with exactly this text.
     */
    private static final String TAG_FULLSCREEN_BUTTON_GO_TO_FULL = "fullscreen_go_to_full";
    private static final String TAG_FULLSCREEN_BUTTON_GO_TO_SMALL = "fullscreen_go_to_small";
    /**
     * Values kept in the small play button's tag; setPlayButtonStatus compares them with equals,
     * while _applyTheme compares the replay value with ==, which also depends on interned
     * literals.
     */
    private static final String TAG_PLAY_BUTTON_HIDDEN = "play_button_hidden";
    private static final String TAG_PLAY_BUTTON_SHOWS_PAUSED = "play_button_shows_paused";
    private static final String TAG_PLAY_BUTTON_SHOWS_PLAY = "play_button_shows_play";
    private static final String TAG_PLAY_BUTTON_SHOWS_REPLAY = "play_button_shows_replay";
    private static final String TAG_SEPARATOR = "separator";
    /**
     * Volume button tags, one per icon; _setVolumeIcon and the popup listener compare tags by
     * reference against identical literals, and an unknown tag makes _setVolumeIcon throw.
     */
    private static final String TAG_VOLUME_ICON_33_PT = "volume_icon_33_pt";
    private static final String TAG_VOLUME_ICON_66_PT = "volume_icon_66_pt";
    private static final String TAG_VOLUME_ICON_FULL = "volume_icon_full";
    private static final String TAG_VOLUME_ICON_MUTED = "volume_icon_muted";
    /**
     * Delay after _determineVisibilityHeaderAndFooter before the overlay is minified, equal to the
     * minify delay used by _startMinifyOverlay.
     */
    private static final long INTERVAL_SHOW_CONTROLS = 10000;
    private static final int FADE_OFF_DELAY_MS = 10000;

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

    /**
     * Inset wrapper around the scrubber thumb state list. Its insets are 0 in the full overlay and
     * grow to the minimal-thumb dimensions when the overlay is minified; _showFooter and
     * minifyOverlay animate them, and _applyTheme builds a new wrapper, so the animators always
     * reach the current drawable through this field.
     */
    private AnimatableInsetDrawable _thumbDrawable;

    /**
     * The plugins attached to this KijkPlayerView
     */
    private List<Plugin> _plugins = new ArrayList<>();

    /**
     * The listener given to setOnClickListener. While video touch is disabled it is moved onto the
     * touch detector, so taps reach the app's own listener instead of toggling the overlay; it
     * stays null until the app sets one.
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
        // Runs when SoundController reports a volume change; the icon, the popup bar and the
        // plugins all receive the same volume and maximum.
        @Override
        public void onVolumeChanged(int volume) {
            SoundController soundController = SoundController.getInstance();
            int maxVolume = soundController.getMaxVolume();
            _setVolumeIcon(_getVolumeButtonTagForVolume(volume, maxVolume));

            if (_volumePopupWindow != null && _volumePopupWindow.isShowing() && _volumePopupWindow.getContentView() != null) {
                VerticalSeekBar volumeBar = (VerticalSeekBar) _volumePopupWindow.getContentView().findViewById(R.id.volumeBar);

                // The listener is taken off while the bar is updated, because setProgress would
                // otherwise call the popup listener, which sets the system volume again and sends
                // a second event type 26 to the plugins.
                SeekBar.OnSeekBarChangeListener temp = volumeBar.getOnSeekBarChangeListener();
                volumeBar.setOnSeekBarChangeListener(null);

                // setMax comes before setProgress so the new value is not clamped against an older
                // maximum; progress 12 against an old maximum of 10 would be stored as 10.
                volumeBar.setMax(maxVolume);
                volumeBar.setProgress(volume);

                // Update the thumb and track of the vertical seekbar
                volumeBar.updateThumbAndTrackPosition();

                volumeBar.setOnSeekBarChangeListener(temp);
            }

            TreeLogger.logVerbose("Volume changed by user to: %s", volume);
            // Event type 26 carries the new volume and the maximum, the same shape the popup's own
            // seekbar listener sends when the user drags.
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
        // Installed on the touch detector only while video touch is enabled; see
        // setVideoTouchEnabled.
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

    /**
     * Start position copied from _startPosition on every _updateView and used once: when event
     * type 0 arrives a positive value is passed to seek and the field drops back to 0, so a later
     * event type 0 does not seek again.
     */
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
    /**
     * True from the moment _startMinifyOverlay posts its delayed minify until that runnable runs
     * or an overlay action clears it. A second _startMinifyOverlay call while it is true minifies
     * at once instead of waiting.
     */
    private boolean _isInDelay = false;

    /**
     * Each constructor inflates and wires the views in _init before _applyTheme, because theming
     * writes colors and drawables into those views. The empty Theme has null values, which
     * _applyTheme fills from the player appearance style or rejects with IllegalStateException.
     */
    public KijkPlayerView(Context context) {
        super(context);
        _init();
        _applyTheme(context, null, new Theme());
    }

    public KijkPlayerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        _init();
        _applyTheme(context, attrs, new Theme());
    }

    public KijkPlayerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        _init();
        _applyTheme(context, attrs, new Theme());
    }

    /**
     * Only usable on API 21 and later, where the four-argument FrameLayout constructor exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KijkPlayerView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        _init();
        _applyTheme(context, attrs, new Theme());
    }


    /**
     * Minifies the overlay and then schedules hideOverlay after HIDE_OVERLAY_DELAY. Both steps go
     * through _hideAndShowHandler, so removeCallbacksAndMessages(null) on that handler cancels the
     * pending minify and the pending hide alike.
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
            }, HIDE_OVERLAY_DELAY);
        }
    };


    /**
     * The defaults are added with checkDefault false, so they get past the refusal in _addPlugin.
     * The context must be an Activity, or the cast for FreeWheelPlugin throws ClassCastException.
     * A later init (retryConfigIfPossible) finds them attached already and adds nothing.
     */
    private void _addInternalDefaultPlugins(Context context) {
        // The MarkerPlugin also serves as the sign that the defaults were added, so repeated init
        // calls through retryConfigIfPossible leave the plugin list unchanged. After onDestroy
        // clears the plugins, the next init adds all three again.
        for (Plugin plugin : _plugins) {
            if (plugin instanceof MarkerPlugin) {
                return;
            }
        }
        // The defaults go in with checkDefault false so the refusal in _addPlugin does not apply;
        // their order here is also their order in event delivery.
        _addPlugin(new MarkerPlugin(), false);
        _addPlugin(new ImaPlugin(context), false);
        // The context must be an Activity here.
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
        // Public addPlugin passes true, so an app cannot add a second IMA, FreeWheel or Marker
        // plugin; the request is logged and ignored.
        if (checkDefault) {
            if (plugin instanceof ImaPlugin) {
                TreeLogger.logDebug("The IMA plugin is a default plugin, and has already been added. Adding the plugin again will not have any effect, so please remove the line where you add a new instance.");
                return;
            } else if (plugin instanceof FreeWheelPlugin) {
                TreeLogger.logDebug("The FreeWheel plugin is a default plugin, and has already been added. Adding the plugin again will not have any effect, so please remove the line where you add a new instance.");
                return;
            } else if (plugin instanceof MarkerPlugin) {
                TreeLogger.logDebug("The Marker plugin is a default plugin, and has already been added. Adding the plugin again will not have any effect, so please remove the line where you add a new instance.");
                return;

            }
        }
        // The list position decides delivery order in sendEventToPlugins, and with a limited
        // consume count earlier plugins can take an event before later ones see it. The same
        // instance is not checked for twice, so adding one plugin twice makes it see every event
        // twice.
        _plugins.add(plugin);
        // The view reference is set before onAttachedToPlayer runs, so the plugin can already
        // reach the view from inside that callback.
        plugin.setPlayerView(this);
        plugin.onAttachedToPlayer(this);

        // Add controls (views) to this player if available
        if (plugin instanceof ControlPlugin) {
            ControlPlugin controlPlugin = (ControlPlugin) plugin;
            // Control views land in _pluginLayout; _doRelayout may later hide that whole layout
            // when the footer is too narrow, and _applyTheme tints its ControlView children and
            // recolors children tagged separator.
            controlPlugin.createControlView(_pluginLayout);
        }
    }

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
     * Fills in missing theme values from the player appearance style and applies the theme to the views.
     */
    private void _applyTheme(Context context, AttributeSet attrs, Theme theme) {
        // Picks the style resource: the theme's own style id when present, otherwise
        // spPlayerAppearance from the view's XML attributes, and when those do not define it, from
        // the context theme.
        int themeId;
        if (theme.getStyleResourceId() != null) {
            themeId = theme.getStyleResourceId();
        } else {
            // Set up player appearance. Start by checking if a player appearance has been set on the view's attributes.
            final int[] layout = new int[] {R.attr.spPlayerAppearance};
            TypedArray a = context.obtainStyledAttributes(attrs, layout);
            // An index count of 0 means the view's attributes did not set spPlayerAppearance, so
            // the lookup moves on to the context's theme.
            if (a == null || a.getIndexCount()==0) {
                // If nothing found look for a player appearance on the context's theme.
                a = context.getTheme().obtainStyledAttributes(layout);
            }
            // -1 comes back when neither source defines the attribute.
            themeId = a.getResourceId(0, -1);
            a.recycle();
        }

        // Retrieve colour and image settings from style/theme.
        TypedArray a = context.obtainStyledAttributes(themeId, R.styleable.PlayerAppearance);

        // Fill in every value not set on the player theme from the player appearance style.
        if (theme.getPrimaryColor() == null) {
            // Integer.MAX_VALUE is the default handed to getColor, so getting it back means the
            // style does not define the color and the view cannot be themed; every required color
            // below uses the same check. A style color of exactly 0x7FFFFFFF is read as missing as
            // well.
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
        // The small logo is optional: a null drawable is stored and _smallLogo then shows nothing.
        if (theme.getSmallLogo() == null) {
            Drawable drawable = a.getDrawable(R.styleable.PlayerAppearance_spSmallLogo);
            if (drawable == null) {
                TreeLogger.logVerbose("Small logo not set on theme, no logo will be displayed.");
            }
            theme.setSmallLogo(drawable);
        }
        // The pressed and disabled variants are read only when a custom normal thumb exists;
        // without one, the default thumb is built further down from sp_scrubber_thumb.
        if (theme.getScrubberThumb() == null) {
            Drawable drawable = a.getDrawable(R.styleable.PlayerAppearance_spScrubberThumb);
            if (drawable == null) {
                TreeLogger.logVerbose("Scrubber thumb not set on theme, default thumb will be displayed.");
            } else {
                theme.setScrubberThumb(drawable);
                drawable = a.getDrawable(R.styleable.PlayerAppearance_spScrubberThumbPressed);
                theme.setScrubberThumbDisabled(a.getDrawable(R.styleable.PlayerAppearance_spScrubberThumbDisabled));
                theme.setScrubberThumbPressed(drawable);
            }
        }
        // A null play button here makes _applyTheme draw the default oval big play button.
        if (theme.getPlayButton() == null) {
            theme.setPlayButton(a.getDrawable(R.styleable.PlayerAppearance_spPlayButton));
        }
        // Recycled once every value has been copied into the theme; nothing below reads the
        // TypedArray.
        a.recycle();

        // Keep the theme.
        _theme = theme;

        // Set background color.
        _playerHeader.setBackgroundDrawable(new ColorDrawable(theme.getBackgroundColor()));
        // Header and control bar each get a fresh ColorDrawable in the same background color.
        _controlBar.setBackgroundDrawable(new ColorDrawable(theme.getBackgroundColor()));

        // Set text colors.
        _videoTitle.setTextColor(_theme.getTextColor());
        // Only the title and the duration label are set here; the position text is colored per
        // span in _setPlayerPositionText.
        _videoDuration.setTextColor(_theme.getTextColor());

        // Set the drawable for the scrubber thumb.
        StateListDrawable scrubberThumbDrawable = new StateListDrawable();
        // Without a custom thumb, three copies of the same layer drawable are loaded and each is
        // mutated, so recoloring one state's disc does not leak into the other states or into
        // other users of the resource. Layer 1 of each copy is the GradientDrawable disc that
        // receives color and stroke.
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
            // The pressed disc gets a lighter stroke than its fill; see _getStrokeColorPressed.
            _pressedStateThumb.setStroke(getResources().getDimensionPixelSize(R.dimen.sp_scrubber_thumb_stroke_size), _getStrokeColorPressed());
            _pressedStateThumb.setColor(theme.getPrimaryColor());
            _defaultStateThumb = (GradientDrawable)normalsScrubberThumbDrawable.getDrawable(1);
            _defaultStateThumb.setColor(theme.getPrimaryColor());
            // A StateListDrawable uses the first matching entry, so the disabled state is listed
            // before pressed and the wildcard default comes last; a pressed but disabled bar shows
            // the disabled thumb.
            scrubberThumbDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabledScrubberThumbDrawable);
            scrubberThumbDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedScrubberThumbDrawable);
            scrubberThumbDrawable.addState(StateSet.WILD_CARD, normalsScrubberThumbDrawable);
        } else {
            if (theme.getScrubberThumbPressed() == null) {
                TreeLogger.logVerbose("Scrubber thumb pressed state not set on theme, it is recommended you have one");
            }
            if (theme.getScrubberThumbDisabled() == null) {
                TreeLogger.logVerbose("Scrubber thumb disabled state not set on theme, it is recommended you have one.");
            }
            // With a custom thumb the three GradientDrawable fields become null, and the stroke
            // code below, in _showFooter and in minifyOverlay skips them through its null checks.
            scrubberThumbDrawable = new ThumbDrawable(getContext(), theme.getScrubberThumbDisabled(), theme.getScrubberThumbPressed(), theme.getScrubberThumb());
            // Set them to null we won't need them.
            _disabledStateThumb = _pressedStateThumb = _defaultStateThumb = null;
        }
        // The wrapper starts with zero insets, the full-overlay look; the minimal look is applied
        // below or by minifyOverlay.
        _thumbDrawable = new AnimatableInsetDrawable(scrubberThumbDrawable, 0);
        if (_seekBar != null) {
            _seekBar.setThumb(_thumbDrawable);
            _seekBar.setThumbOffset(getResources().getDimensionPixelOffset(R.dimen.sp_scrubber_thumb_offset));
        }

        // A null footer tag means no footer animation is running. When the overlay is already
        // minimal the thumb gets the minimal insets, strokes and offset at once, since no animator
        // will do it for the freshly built drawable.
        if (_playerFooter.getTag() == null && _overlayState == OverlayState.MINIMALISTIC) {
            // In the minimalistic state the thumb gets the minimal insets, strokes and offset.
            int minimalInsetTop = getResources().getDimensionPixelOffset(R.dimen.sp_minimal_thumb_inset_top);
            int minimalInsetSides = getResources().getDimensionPixelOffset(R.dimen.sp_minimal_thumb_inset_sides);
            int minimalInsetBottom = getResources().getDimensionPixelOffset(R.dimen.sp_minimal_thumb_inset_bottom);
            int minimalThumbOffset = getResources().getDimensionPixelOffset(R.dimen.sp_minimal_thumb_thumb_offset);
            int minimalStrokeSize = getResources().getDimensionPixelSize(R.dimen.sp_minimal_thumb_stroke_size);
            // Side insets scale with the thumb's width-to-height ratio and the float product is
            // truncated back to int: 4 px sides with a 40 by 20 thumb give 8 px.
            minimalInsetSides *= ((float)_thumbDrawable.getIntrinsicWidth() / (float)_thumbDrawable.getIntrinsicHeight());
            _thumbDrawable.setInsets(minimalInsetSides, minimalInsetTop, minimalInsetSides, minimalInsetBottom);

            // In the minimal look the default and disabled strokes are white, while the pressed
            // stroke keeps the lighter primary color.
            if (_defaultStateThumb != null) {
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
            // Applies the changed thumb and offset so the bar places thumb and track with the new
            // values.
            _seekBar.updateThumbAndTrackPosition();
        }

        // With extended theming the progress fill uses the dedicated foreground color, otherwise
        // the primary color.
        Drawable progress;
        if (theme.isExtendedThemingEnabled())
            progress = new ColorDrawable(theme.getProgressForegroundColor());
        else
            progress = new ColorDrawable(theme.getPrimaryColor());
        // The fill is clipped horizontally from the left, so the clip level (0 to 10000) sets how
        // much of the bar is colored. The level is copied from the current progress layer so a
        // theme change does not momentarily empty the played part.
        ClipDrawable progressClip = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        // The seekbar is used from here on without a null check, so the layout must contain it.
        LayerDrawable progressDrawable = (LayerDrawable)_seekBar.getProgressDrawable();
        progressClip.setLevel(progressDrawable.findDrawableByLayerId(android.R.id.progress).getLevel());
        progressDrawable.setDrawableByLayerId(android.R.id.progress, progressClip);
        if (theme.isExtendedThemingEnabled())
            ((ColorDrawable) progress).setColor(theme.getProgressForegroundColor());
        else
            ((ColorDrawable) progress).setColor(theme.getPrimaryColor());

        MarkerDrawable markerDrawable = new MarkerDrawable(getContext());
        // Ad markers use 80% of each primary channel, truncated: rgb(200, 100, 50) becomes
        // rgb(160, 80, 40).
        markerDrawable.setMarkerColor(Color.rgb((int)(Color.red(theme.getPrimaryColor()) * 0.8), (int)(Color.green(theme.getPrimaryColor()) * 0.8), (int)(Color.blue(theme.getPrimaryColor()) * 0.8)));
        Drawable progressBackground = progressDrawable.findDrawableByLayerId(android.R.id.background);
        // When the old background layer already held markers, the new drawable takes over the
        // duration and markers, so applying a theme mid-video keeps the ad markers on the bar.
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
            // Default big play button: oval background with horizontal padding from dimensions and
            // no vertical padding.
            _bigPlayButton.setBackgroundResource(R.drawable.sp_background_oval);
            int paddingLeft = getResources().getDimensionPixelSize(R.dimen.sp_default_big_play_button_padding_left);
            int paddingRight = getResources().getDimensionPixelSize(R.dimen.sp_default_big_play_button_padding_right);
            _bigPlayButton.setPadding(paddingLeft, 0, paddingRight, 0);
            ButtonHelper.setBigPlayButtonDrawable(getContext(), _bigPlayButton, theme.getPrimaryColor(), theme.getBackgroundColor());
        } else {
            // A themed play button image gets equal padding on every side and no background.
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
        // The play button is set again unconditionally because its drawable is tinted with theme
        // colors. The replay icon is kept only while nothing plays; otherwise the icon follows
        // isPlaying, pause while playing and play otherwise.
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
            // Plugin-layout children are recolored by kind: views tagged separator, as made by
            // getNewDivider, get the separator color, and ControlView children get the disabled,
            // normal and highlight tints.
            View v = _pluginLayout.getChildAt(i);
            if("separator".equals(v.getTag()))
                v.setBackgroundColor(_theme.getSeparatorColor());
            else if(v instanceof ControlView)
                ((ControlView)v).setViewTint(theme.getDisabledWidgetColor(), theme.getWidgetColor(), theme.getPrimaryColor());
        }

        // Set the loading gif from the theme.
        setLoadingGif(_theme.getLoaderUrl());

        // The live indicator's left compound drawable is recolored with the primary color; it must
        // be a GradientDrawable for the cast to hold.
        _liveIndicator.setTextColor(_theme.getTextColor());
        ((GradientDrawable)_liveIndicator.getCompoundDrawables()[0]).setColor(theme.getPrimaryColor());
        // The rating stars are tinted through color filters on two layers: the background layer
        // takes the widget color and the progress layer the primary color.
        LayerDrawable ratingDrawable = (LayerDrawable)_ratingBar.getProgressDrawable();
        ratingDrawable.findDrawableByLayerId(android.R.id.background).setColorFilter(theme.getWidgetColor(), PorterDuff.Mode.SRC_IN);
        ratingDrawable.findDrawableByLayerId(android.R.id.progress).setColorFilter(theme.getPrimaryColor(), PorterDuff.Mode.SRC_IN);

        // Update the state of the volume button.
        if (!isInEditMode())
            _setVolumeIcon(_getVolumeButtonTagForVolume(SoundController.getInstance().getCurrentVolume(), SoundController.getInstance().getMaxVolume()));

        // Each call passes the primary and widget colors to ButtonHelper to build that button's
        // state drawable.
        _playlistButton.setImageDrawable(ButtonHelper.getButtonStatesDrawable(getContext(), R.drawable.sp_playlist, theme.getPrimaryColor(), theme.getWidgetColor()));
        _nextButton.setImageDrawable(ButtonHelper.getButtonStatesDrawable(getContext(), R.drawable.sp_next, theme.getPrimaryColor(), theme.getWidgetColor()));
        _settingsButton.setImageDrawable(ButtonHelper.getButtonStatesDrawable(getContext(), R.drawable.sp_settings, theme.getPrimaryColor(), theme.getWidgetColor()));

        // Set fullscreen iconography accordingly.
        _setFullscreenButtonMode(isFullscreen() ? "fullscreen_go_to_small" : "fullscreen_go_to_full");

        // Show / hide the small logo.
        _smallLogo.setImageDrawable(theme.getSmallLogo());
        // The logo is clickable only when the theme has a target; a click opens it through
        // ACTION_VIEW, read from _theme at click time.
        if (theme.getSmallLogoTarget() != null) {
            _smallLogo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    v .getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_theme.getSmallLogoTarget())));
                }
            });
        } else {
            _smallLogo.setOnClickListener(null);
        }

        // If popup is open and applying the theme, then it needs a refresh.
        if (_volumePopupWindow != null) {
            // Dismissing runs the popup's dismiss listener, which nulls the field, sets the
            // overlay state to FULL and starts the minify timer; the popup is then built again in
            // the new colors.
            _volumePopupWindow.dismiss();
            _showVolumePopup();
        }
        if (_settingsPopupWindow != null) {
            // The settings popup is rebuilt the same way.
            _settingsPopupWindow.dismiss();
            _showSettingsPopup();
        }
    }


    /**
     * Removes every plugin, defaults included, together with their registered configuration
     * parsers; the next init adds the defaults again.
     */
    private void _clearPlugins() {
        ConfigurationDataRequest.unregisterAllPluginConfigurationParsers();
        _plugins.clear();
    }

    /**
     * Destroys the previous player with no callback before creating the new one, then routes all
     * of the new player's events through sendEventToPlugins. Only ERICSSON and BRIGHTCOVE are
     * handled.
     */
    private void _createNewPlayer(final KijkPlayer.Type type) {
        if (_player != null) {
            _player.onDestroy(null);
        }

        TreeLogger.logVerbose("Type of player: %s ", type);

        if (type == KijkPlayer.Type.ERICSSON) {
            _player = new EricssonPlayer(KijkPlayerView.this, _kijkPlayerConfiguration);
        } else if (type == KijkPlayer.Type.BRIGHTCOVE) {
            _player = new BrightcovePlayer(KijkPlayerView.this, _kijkPlayerConfiguration);
        } else {
            // The message reads the hosting service from _currentVideoData, which equals the type
            // passed in when the call comes from _setCurrentVideo.
            throw new RuntimeException("Unknown player type: " + _currentVideoData.getHostingService().name());
        }

        _player.setPlayerEventListener(new PlayerEventListener() {
            @Override
            public void onEvent(Event event) {
                sendEventToPlugins(event);
            }
        });
    }

    /**
     * Restores header and footer without animation after an overlay closes: visibility follows the
     * player settings, and a minify is scheduled after INTERVAL_SHOW_CONTROLS. Settings must be
     * loaded, and with showControls true a player must exist.
     */
    private void _determineVisibilityHeaderAndFooter(boolean showControls) {
        // NONE is set first so a later showOverlay is not skipped as already FULL.
        _overlayState = OverlayState.NONE;
        PlayerSettings playerSettings = getPlayerSettings();

        if (playerSettings.getShowHeader()) {
            _playerHeader.setVisibility(View.VISIBLE);
        } else {
            _playerHeader.setVisibility(View.GONE);
        }

        if (playerSettings.getShowControls()) {
            _playerFooter.setVisibility(View.VISIBLE);
        } else {
            _playerFooter.setVisibility(View.GONE);
        }

        // start timer to minify again
        _hideAndShowHandler.postDelayed(_minifyOverlayRunnable, INTERVAL_SHOW_CONTROLS);

        // resume execution of the player
        if (showControls && _player.isPaused()) {
            // Playback resumes only when the caller passes true; playlist item clicks pass false.
            play();
        }
    }

    /*
        Shows all hideable footer elements, then after the next layout pass hides them
        one at a time, in array order, until the footer fits.
     */
    private void _doRelayout() {
        // Each ResizingInterface hides its element when called with false and returns the width in
        // pixels that hiding frees. The logo resizer does not read its argument: every call hides
        // the logo and zeroes its separator, the show-all pass included.
        ResizingInterface logoResizer = new ResizingInterface() {
            @Override
            public int setVisibility(boolean visible) {
                final int separatorWidth = getResources().getDimensionPixelSize(R.dimen.sp_separator_width);

                _logoButton.setVisibility(View.INVISIBLE);
                _logoButton.setClickable(false);
                _separator5.getLayoutParams().width = 0;

                // The freed width is the logo's current width plus one separator.
                return _logoButton.getWidth() + separatorWidth;
            }
        };

        ResizingInterface rewindResizer = new ResizingInterface() {
            @Override
            public int setVisibility(boolean visible) {
                // The rewind button shows only for a loaded, non-live video that has not finished,
                // and only on players at least 300 dp wide.
                boolean isDone = _player != null && _player.isDone();
                boolean showRewindButton = visible
                        && _currentVideoData != null
                        && !_currentVideoData.getMetadata().getEntitlement().getIsLive()
                        && !isDone;

                // Hide the rewind button on screens narrower than 300dp
                if (Utilities.getDpFromPx(getContext(), getWidth()) < 300) {
                    // A 720 px wide player at density 3 is 240 dp wide, so the rewind button stays
                    // hidden there.
                    showRewindButton = false;
                }

                final int buttonWidth = getResources().getDimensionPixelSize(R.dimen.sp_footer_button_width);
                final int separatorWidth = getResources().getDimensionPixelSize(R.dimen.sp_separator_width);

                _rewindButton.setVisibility(showRewindButton ? View.VISIBLE : View.INVISIBLE);
                _rewindButton.getLayoutParams().width = showRewindButton ? buttonWidth : 0;
                _separator1.getLayoutParams().width = showRewindButton ? separatorWidth : 0;

                // The full button plus separator width is reported even when the checks above had
                // already hidden the button.
                return buttonWidth + separatorWidth;
            }
        };

        ResizingInterface volumeResizer = new ResizingInterface() {
            @Override
            public int setVisibility(boolean visible) {
                final int buttonWidth = getResources().getDimensionPixelSize(R.dimen.sp_footer_button_width);
                final int separatorWidth = getResources().getDimensionPixelSize(R.dimen.sp_separator_width);

                // Only the layout widths change; width 0 makes the button take no space while its
                // visibility stays as it is.
                _volumeButton.getLayoutParams().width = visible ? buttonWidth : 0;
                _separator2.getLayoutParams().width = visible ? separatorWidth : 0;

                return buttonWidth + separatorWidth;
            }
        };

        final ResizingInterface pluginResizer = new ResizingInterface() {
            @Override
            public int setVisibility(boolean visible) {
                // An empty or disabled plugin layout reports 0, so it frees nothing and hiding
                // moves on to the next element.
                final int pluginsChildCount = _pluginLayout.getChildCount();

                if (pluginsChildCount > 0
                    && _pluginLayout.isEnabled()) {

                    _pluginLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                    // The width is read before the layout pass that applies GONE, so it is the
                    // width the layout had while visible.
                    return _pluginLayout.getWidth();
                }
                return 0;
            }
        };

        final ResizingInterface nextResizer = new ResizingInterface() {
            @Override
            public int setVisibility(boolean visible) {
                final int buttonWidth = getResources().getDimensionPixelSize(R.dimen.sp_footer_button_width);
                final int separatorWidth = getResources().getDimensionPixelSize(R.dimen.sp_separator_width);

                _nextButton.getLayoutParams().width = visible ? buttonWidth : 0;
                _separator6.getLayoutParams().width = visible ? separatorWidth : 0;

                return buttonWidth + separatorWidth;
            }
        };

        final ResizingInterface playlistResizer = new ResizingInterface() {
            @Override
            public int setVisibility(boolean visible) {
                final int buttonWidth = getResources().getDimensionPixelSize(R.dimen.sp_footer_button_width);
                final int separatorWidth = getResources().getDimensionPixelSize(R.dimen.sp_separator_width);

                _playlistButton.getLayoutParams().width = visible ? buttonWidth : 0;
                _separator7.getLayoutParams().width = visible ? separatorWidth : 0;

                return buttonWidth + separatorWidth;
            }
        };

        final ResizingInterface fullscreenResizer = new ResizingInterface() {
            @Override
            public int setVisibility(boolean visible) {

                // Do not show this button if in fullscreen mode.
                boolean showButton = visible && _presentationMode == PresentationMode.NORMAL;

                // In FULLSCREEN presentation mode the button width stays 0 even in the show-all
                // pass.
                final int buttonWidth = getResources().getDimensionPixelSize(R.dimen.sp_footer_button_width);

                _fullscreenButton.getLayoutParams().width = showButton ? buttonWidth : 0;

                return buttonWidth;
            }
        };

        // Array order is the hiding order: the logo goes first, then rewind, volume, plugin
        // controls, next and playlist, and fullscreen last.
        final ResizingInterface[] hideables = new ResizingInterface[] {
            logoResizer,
            rewindResizer,
            volumeResizer,
            pluginResizer,
            nextResizer,
            playlistResizer,
            fullscreenResizer
        };

        // bail if the logo button sits at the left edge
        if (_logoButton.getLeft() == 0) {
            // A left edge of 0 on the logo button makes _doRelayout return without changing
            // anything.
            return;
        }

        // show all "hideable" UI elements
        for (ResizingInterface hideable : hideables) {
            // Every element is first shown at full width so the next layout pass measures the
            // footer as if nothing were hidden.
            if (hideable != null) {
                hideable.setVisibility(true);
            }
        }

        // The listener removes itself on its first call, so each _doRelayout reacts to exactly one
        // layout pass; it needs the post-layout positions that _validLayoutDifference reads.
        _playerFooter.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16; older versions use the
                // deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    _playerFooter.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    _playerFooter.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // hide one button at a time
                int difference = _validLayoutDifference();
                // The difference is the overlap in pixels between the position text and the logo;
                // elements are hidden in order until it drops to 0 or below. An overlap of 28 px
                // with a 40 px logo and a 2 px separator ends after the logo alone.
                int i = 0;
                for (; i < hideables.length && difference > 0; i++) {
                    difference -= hideables[i] == null ? 0 : hideables[i].setVisibility(false);
                }
                TreeLogger.logInfo("Hid " + (i > 0 ? i - 1 : 0) + " elements out of the " + hideables.length + " hideable ones.");

                // A new layout pass applies the widths and visibilities changed in the loop.
                _playerFooter.requestLayout();
            }
        });

        // Trigger a layout pass
        _playerFooter.requestLayout();
    }

    /**
     * Builds a PlaylistAdapter from _rootVideoData, which must be set and hold a playlist. With a
     * default first folder the list shows that folder's items directly; otherwise it lists the
     * folders and a tap on a folder drills into it.
     */
    private void _fillPlaylistOverlay() {
        final PlaylistAdapter adapter = new PlaylistAdapter();
        adapter.applyTheme(_theme.getPrimaryColor(), _theme.getBackgroundColor());

        if (_rootVideoData.isPlaylist()) {
            if (_rootVideoData.getPlaylist().getFolders().get(0).isDefaultFolder()) {
                // initialize the adapter
                adapter.setItems(_rootVideoData.getPlaylist().getFolders().get(0).getItems(), _rootVideoData.getPlaylist().getCurrentIndex());
            } else {
                int currentFolderIndex = _rootVideoData.getPlaylist().getCurrentFolderIndex();
                adapter.setItems(_rootVideoData.getPlaylist().getFolders(), currentFolderIndex);
            }
        }

        final ListView view = (ListView) _playlistOverlay.findViewById(R.id.playlistListView);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Three item kinds reach this handler: a VideoData is played as it is, a
                // VideoListItemData is fetched by key first, and a Folder replaces the list with
                // its items.
                Object item = adapter.getItem(position);
                if (item instanceof VideoData) {
                    _setCurrentVideo((VideoData) item);
                    _hidePlaylistOverlay(false);
                } else if (item instanceof VideoListItemData) {
                    // Playlist item
                    _hidePlaylistOverlay(false);

                    // The loading animation stays off while the video plays on an external
                    // display.
                    if (_player != null && !_player.isExternalDisplayEnabled()) {
                        _startLoading();
                    }

                    // The application context is used for the request, with null where
                    // prepareToPlay passes its fields.
                    VideoDataRequest.requestVideoData(getContext().getApplicationContext(), ((VideoListItemData) item).getAction().getVpaKey(), null, _kijkPlayerConfiguration, new VideoDataRequest.VideoDataCallback() {
                        @Override
                        public void onError(String message) {
                            // On failure the loader stops and an error dialog appears; the
                            // playlist's current item stays as it was.
                            stopLoading();
                            displayErrorDialog(nl.zallevel.player.log.Error.VIDEO_NOT_FOUND);
                        }

                        @Override
                        public void onSuccess(VideoData videoData) {
                            // Fetched item data is linked to the root so it stays part of the
                            // playlist.
                            videoData.setParent(_rootVideoData);

                            stopLoading();

                            // clear all markers
                            if (_seekBar != null) {
                                // The old video's ad markers are cleared before the new video is
                                // set.
                                MarkerDrawable markerDrawable = (MarkerDrawable)((LayerDrawable)_seekBar.getProgressDrawable()).findDrawableByLayerId(android.R.id.background);
                                markerDrawable.clearMarkers();
                            }

                            // The playlist's current item changes before _setCurrentVideo so
                            // _updateView sees the new index when it decides whether to show the
                            // next button.
                            _rootVideoData.getPlaylist().setCurrentItem((VideoListItemData) item);

                            _setCurrentVideo(videoData);
                        }
                    });
                } else if (item instanceof Folder) {
                    Folder folder = (Folder) item;

                    // indexOf returns -1 when the current item is not in this folder, and the
                    // adapter then gets -1 as its selected position.
                    int selectedIndex = folder.getItems().indexOf(_rootVideoData.getPlaylist().getCurrentItem());
                    adapter.setItems(folder.getItems(), selectedIndex);
                    // The folder header's back button rebuilds the folder list.
                    _showPlaylistFolderHeader(folder);
                }
            }
        });
        view.setAdapter(adapter);

        // Wait for view to be created and then set selection
        view.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the selection is set after the list has laid out its rows; it reads
                // the playlist's current index when the runnable runs.
                view.setSelection(_rootVideoData.getPlaylist().getCurrentIndex());
            }
        });
    }

    /**
     * Builds the subtitle choices: an Off entry plus one entry per available subtitle code, each
     * tagged with the value _selectSubtitle receives. The current subtitle is checked and the rest
     * unchecked.
     */
    private void _fillSettingsPopup(View settingsPopup) {
        final LinearLayout container = (LinearLayout) settingsPopup.findViewById(R.id.settingsContainer);
        final String[] availableSubtitles = _player.getAvailableSubtitles();

        // Add "Off" item
        final CheckedTextView li_checkable = (CheckedTextView)LayoutInflater.from(getContext()).inflate(R.layout.sp_setting_checkable_text, container, false);
        // The Off entry's tag is its localized label, which _selectSubtitle recognises by
        // comparing with the same string resource.
        String itemTag = getContext().getString(R.string.sp_off);
        li_checkable.setText(itemTag);
        li_checkable.setTag(itemTag);
        container.addView(li_checkable);
        container.setTag(itemTag);

        // Add countrycode items
        if (availableSubtitles != null) {
            for (String countryCode : availableSubtitles) {
                // The display name comes from Utilities.getString with dashes turned into
                // underscores, so nl-NL is looked up as nl_NL.
                String countryName = Utilities.getString(getContext(), countryCode.replace("-", "_"));
                final CheckedTextView li_checkable2 = (CheckedTextView) LayoutInflater.from(getContext()).inflate(R.layout.sp_setting_checkable_text, container, false);
                li_checkable2.setText(countryName);
                li_checkable2.setTag(countryCode);
                // Each entry is inserted at index 1, right after Off, so the list ends up in
                // reverse array order: codes [nl, en] give Off, en, nl.
                container.addView(li_checkable2, 1);
            }
        }

        // set the initial selected subtitle
        String selectedItem = _player.getCurrentSubtitle();
        // An empty or null current subtitle selects the Off entry.
        itemTag = TextUtils.isEmpty(selectedItem) ? itemTag : selectedItem;

        // Checked entries show primary-colored text, all others the normal text color.
        ColorStateList csl = new ColorStateList(
            new int[][]{
                new int[]{android.R.attr.state_checked},
                StateSet.WILD_CARD
            },
            new int[]{
                _theme.getPrimaryColor(),
                _theme.getTextColor()
            }
        );

        for (int i = 0; i < container.getChildCount(); i++) {
            final CheckedTextView checkable = (CheckedTextView) container.getChildAt(i);
            checkable.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag read at click time is the subtitle code, or the Off label for the
                    // first entry.
                    _selectSubtitle((String) checkable.getTag());
                }
            });

            checkable.setTypeface(FontResources.getFont(getContext(), R.font.open_sans_light));

            final StateListDrawable drawable = new StateListDrawable();

            final ColorDrawable selectedColor = new ColorDrawable(_theme.getPrimaryColor());
            final ColorDrawable checkedColor = new ColorDrawable(_theme.getSeparatorColor());
            final ColorDrawable backgroundColor = new ColorDrawable(_theme.getBackgroundColor());

            // Checked is listed before pressed, so touching the checked entry keeps the checked
            // background.
            drawable.addState(new int[]{android.R.attr.state_checked}, checkedColor);
            drawable.addState(new int[]{android.R.attr.state_pressed}, selectedColor);
            drawable.addState(StateSet.WILD_CARD, backgroundColor);

            checkable.setBackgroundDrawable(drawable);
            checkable.setTextColor(csl);

            // Only the entry whose tag equals the selected value is checked; when the player
            // reports a code that is not in the list, no entry is checked.
            checkable.setChecked(checkable.getTag().equals(itemTag));
        }
    }

    /**
     * Three formats by length in seconds: under 60 the seconds string, under 300 minutes and
     * seconds, otherwise whole minutes only. 45 gives the seconds form with 45, 150 gives 2 and
     * 30, and 754 gives 12 with the remaining 34 seconds dropped.
     */
    private String _formatVideoDuration(int videoDurationSeconds) {
        if (videoDurationSeconds < 60) {
            return getContext().getString(R.string.sp_seconds, videoDurationSeconds);
        } else {
            int minutes = videoDurationSeconds / 60;
            if (videoDurationSeconds < 300) {
                int seconds = videoDurationSeconds % 60;
                return getContext().getString(R.string.sp_minutes_seconds, minutes, seconds);
            } else {
                return getContext().getString(R.string.sp_minutes, minutes);
            }
        }
    }

    /**
     * Sums getTop up the parent chain until the parent is the root view, giving the view's
     * vertical position inside the root. Every parent on the way must be a View.
     */
    private int _getOffsetFromTop(View v) {
        if (v.getParent() == v.getRootView()) {
            return v.getTop();
        } else {
            return v.getTop() + _getOffsetFromTop((View) v.getParent());
        }
    }

    /**
     * Moves each primary channel halfway towards 255: a channel of 32 becomes 255 - (223 * 0.5,
     * truncated to 111) = 144.
     */
    private int _getStrokeColorPressed() {
        float pressFactor = 0.50f; // lower factor means brighter
        return Color.rgb(
            255 - (int) ((255 - Color.red(_theme.getPrimaryColor())) * pressFactor),
            255 - (int) ((255 - Color.green(_theme.getPrimaryColor())) * pressFactor),
            255 - (int) ((255 - Color.blue(_theme.getPrimaryColor())) * pressFactor)
        );
    }

    /**
     * The button switches first, so isFullscreen already returns true when the app callback and
     * the fullscreen theme run. The theme goes through setTheme, which also sends event type 40,
     * and event type 44 follows.
     */
    private void _goFullscreen() {
        _setFullscreenButtonMode("fullscreen_go_to_small");

        if (_fullscreenCallback != null) {
            // trigger callback that we changed to fullscreen
            _fullscreenCallback.onFullscreenModeChanged(true);
        } else {
            TreeLogger.logVerbose("Tried to notify app about fullscreen mode change, but there's no subscribed callback!");
        }

        // Apply fullscreen theme if defined
        PlayerSettings ps = getPlayerSettings();
        if (ps != null && ps.getFullscreenAppearanceTheme() != null) {
            setTheme(ps.getFullscreenAppearanceTheme());
        }

        sendEventToPlugins(new Event("KijkPlayer", 44));
    }

    /**
     * The argument is the share overlay's height in dp as measured by
     * _measureAndHandleShareOverlay. Live video, or a height of 320 dp or less, hides the
     * start-time seekbar and shares the plain link; otherwise the share seekbar is themed and
     * wired to show previews and keep the link's start parameter in sync.
     */
    private void _handleFragmentSelectionOption(float aScreenWidth) {
        TextView shareLinkText = (TextView) _shareOverlay.findViewById(R.id.shareLinkText);
        if (_currentVideoData.getMetadata().getEntitlement().getIsLive() || !(aScreenWidth > 320.0f)) {
            _shareOverlay.findViewById(R.id.seekbarContainer).setVisibility(GONE);
            // A null _seekBarShare makes _shareUrlWithFragments return the link without a start
            // parameter.
            _seekBarShare = null;
            shareLinkText.setText(this._shareUrlWithFragments(this._currentVideoData.getMetadata().getLinkUrl()));
        } else {
            TextView startTimeText = (TextView) _shareOverlay.findViewById(R.id.startTime);
            final AdSeekBar shareSeekBar = (AdSeekBar) _shareOverlay.findViewById(R.id.seekbar);
            _seekBarShare = shareSeekBar;
            final Rect seekShareBounds = new Rect();
            // The label's text bounds are measured once, from the text it holds now; the listener
            // centers the label on the thumb with this fixed width.
            startTimeText.getPaint().getTextBounds(startTimeText.getText().toString(), 0, startTimeText.getText().length(), seekShareBounds);

            // Three mutated copies for the disabled, pressed and normal states, styled like the
            // main scrubber thumb.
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
                ((GradientDrawable) thumbShare.getDrawable(1)).setColor(_theme.getDisabledWidgetColor());
            }
            if (thumbPressedShare != null) {
                GradientDrawable pressedShareDisc = (GradientDrawable) thumbPressedShare.getDrawable(1);
                pressedShareDisc.setStroke(getResources().getDimensionPixelSize(R.dimen.sp_scrubber_thumb_stroke_size), _getStrokeColorPressed());
                pressedShareDisc.setColor(_theme.getPrimaryColor());
            }
            if (thumbNormalShare != null) {
                ((GradientDrawable) thumbNormalShare.getDrawable(1)).setColor(_theme.getPrimaryColor());
            }

            StateListDrawable stateThumbShare = new StateListDrawable();
            // First match wins, so disabled is checked before pressed and the wildcard default
            // comes last.
            stateThumbShare.addState(new int[]{-android.R.attr.state_enabled}, thumbShare);
            stateThumbShare.addState(new int[]{android.R.attr.state_pressed}, thumbPressedShare);
            stateThumbShare.addState(StateSet.WILD_CARD, thumbNormalShare);

            shareSeekBar.setThumb(new AnimatableInsetDrawable(stateThumbShare, 0));

            LayerDrawable seekBarDrawableShare = (LayerDrawable) shareSeekBar.getProgressDrawable();

            // The level of the current progress layer is copied into the new clip drawable so the
            // bar keeps its fill.
            Drawable progress = seekBarDrawableShare.findDrawableByLayerId(android.R.id.progress);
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

            // The marker color is 80% of each channel of the progress color.
            markerDrawableShare.setMarkerColor(colorStrokeShare);
            markerDrawableShare.setColor(_theme.getProgressBackgroundColor());

            seekBarDrawableShare.setDrawableByLayerId(android.R.id.background, markerDrawableShare);

            // While the share seekbar is in use the main seekbar stops following playback;
            // hideShareOverlay sets ENABLED again.
            _positionUpdatesStatus = PositionUpdatesState.ONLY_TEXT;

            // Pixel limits for the preview box: it keeps canvasPadding from the edges, and its
            // arrow stays at least arrowWidth inside the box.
            final int canvasPadding = 8;
            final int arrowWidth = 32;

            shareSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeAdapter() {
                private View thumbContainer;
                private TriangleView thumbTriangle;
                private ImageView thumbImage;

                private ThumbnailHelper thumbnailHelper;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // ratio is the thumb's fraction of the bar: progress 30 of max 120 gives 0.25.
                    float ratio = progress / (float) seekBar.getMax();

                    int seekBarWidth;
                    // A share seekbar that has not been laid out reports width 0, so the main
                    // seekbar's width stands in for it.
                    if (seekBar.getWidth() == 0 && _seekBar != null) {
                        // slightly dirty hack
                        seekBarWidth = _seekBar.getWidth();
                    } else {
                        seekBarWidth = seekBar.getWidth();
                    }

                    int thumbWidth = ((AdSeekBar) seekBar).getSeekBarThumb().getIntrinsicWidth();
                    int thumbOffset = seekBar.getThumbOffset();
                    // Half the thumb offset shifts the box right in the centered case and feeds
                    // the arrow offset at the right edge.
                    int progressOffsetRight = thumbOffset / 2;

                    // + 0.5f is to round to nearest integer value
                    float pixelSeekX = ratio * (seekBarWidth - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) + 0.5f;
                    // Adding 0.5 before truncating rounds to the nearest pixel: ratio 0.25 on a
                    // 400 px track gives 100.5, which becomes 100.
                    int drawSeekThumbX = (int) pixelSeekX;
                    int containerTranslateX = 0;

                    if (thumbContainer != null) {
                        int thumbContainerWidth = thumbContainer.getWidth();
                        int thumbContainerWidthMidpoint = thumbContainerWidth / 2;

                        int thumbTriangleTranslateX = 0;
                        // Three placements: against the left padding when centering would leave
                        // less than canvasPadding at the left, against the right edge when it
                        // would leave too little at the right, and centered over the thumb
                        // otherwise. Thumb x 100, thumb width 20 and a 120 px box give 100 + 10 -
                        // 60 = 50, which is centered.
                        if (drawSeekThumbX + (thumbWidth / 2) - thumbContainerWidthMidpoint < canvasPadding) {
                            containerTranslateX = seekBar.getPaddingLeft();
                            int triangleOffset = drawSeekThumbX + (thumbWidth / 2) - thumbContainerWidthMidpoint - canvasPadding;
                            // The arrow moves towards the thumb by the amount the box could not
                            // follow, but never closer than arrowWidth to the box's left edge;
                            // with a 120 px box the limit is -60 + 32 = -28.
                            thumbTriangleTranslateX = Math.max(triangleOffset, -thumbContainerWidthMidpoint + arrowWidth);
                        } else if (seekBarWidth - (drawSeekThumbX + (thumbWidth / 2) - thumbContainerWidthMidpoint) - thumbContainerWidth < canvasPadding) {
                            containerTranslateX = seekBarWidth + canvasPadding - thumbContainerWidth;
                            int triangleOffset = thumbContainerWidthMidpoint - (seekBarWidth - drawSeekThumbX) + (thumbWidth / 2) + canvasPadding - (seekBar.getPaddingLeft()) + progressOffsetRight;
                            // The same limit on the right side: at most half the box width minus
                            // arrowWidth.
                            thumbTriangleTranslateX = Math.min(triangleOffset, thumbContainerWidthMidpoint - arrowWidth);
                        } else {
                            containerTranslateX = drawSeekThumbX + (thumbWidth / 2) - thumbContainerWidthMidpoint;
                            containerTranslateX += progressOffsetRight;
                        }

                        thumbContainer.setTranslationX(containerTranslateX);
                        thumbTriangle.setTranslationX(thumbTriangleTranslateX);

                        // Preview images load only when the roll data has a seek-thumb address;
                        // the box stays invisible until the first image arrives.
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

                    // progress is in seconds and is shown as two-digit minutes and seconds: 75
                    // becomes 01 and 15. The format keeps two integer digits, so from 100 minutes
                    // on the leading digit is dropped.
                    startTimeText.setText(getContext().getString(R.string.sp_time_format,
                            _twoDigitFormat.format(progress / 60),
                            _twoDigitFormat.format(progress % 60)));

                    int textWidth = seekShareBounds.width();
                    int textTranslateX = 0;

                    // The label stays at x 0 until the thumb is far enough from the left edge to
                    // center it, then follows the thumb, and near the right edge it is pinned so
                    // it ends canvasPadding before the bar's end.
                    if (drawSeekThumbX + (thumbWidth / 2) - (textWidth / 2) >= (textWidth / 2)) {
                        if (seekBarWidth - (drawSeekThumbX + (thumbWidth / 2) - (textWidth / 2)) - textWidth - startTimeText.getPaddingRight() < canvasPadding) {
                            textTranslateX = seekBarWidth - thumbWidth - textWidth - canvasPadding;
                        } else {
                            textTranslateX = drawSeekThumbX - (textWidth / 2);
                        }
                    }
                    startTimeText.setTranslationX(textTranslateX);
                    // The link text is rebuilt on every change so it shows the start parameter for
                    // the current thumb position.
                    shareLinkText.setText(_shareUrlWithFragments(_currentVideoData.getMetadata().getLinkUrl()));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    RelativeLayout box = (RelativeLayout) _shareOverlay.findViewById(R.id.innerContainer);

                    // The preview box is inflated into the overlay's inner container, placed above
                    // the seekbar container, and lives only for one drag.
                    thumbContainer = LayoutInflater.from(getContext()).inflate(R.layout.sp_player_scrubber_thumb, box, false);
                    RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) thumbContainer.getLayoutParams();
                    relativeLayoutParams.addRule(RelativeLayout.ABOVE, R.id.seekbarContainer);
                    box.addView(thumbContainer);

                    thumbImage = (ImageView) thumbContainer.findViewById(R.id.thumbImage);
                    thumbTriangle = (TriangleView) thumbContainer.findViewById(R.id.thumbTriangle);

                    GradientDrawable background = (GradientDrawable) thumbImage.getBackground();
                    background.setColor(_theme.getBackgroundColor());
                    thumbTriangle.setColor(_theme.getBackgroundColor());

                    // A fresh ThumbnailHelper per drag; onStopTrackingTouch recycles it.
                    thumbnailHelper = new ThumbnailHelper();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The box is removed and the field cleared so onProgressChanged stops
                    // positioning it after the drag.
                    ViewGroup parent = (ViewGroup) thumbContainer.getParent();
                    parent.removeView(thumbContainer);
                    thumbContainer = null;

                    thumbnailHelper.recycle();
                    thumbnailHelper = null;
                }
            });

            if (_seekBar != null) {
                // A width of 0 means the bar has not been laid out; setMax comes before
                // setProgress so the copied progress is not clamped by the default maximum. A
                // laid-out bar only needs refreshProgress.
                if (shareSeekBar.getWidth() == 0) {
                    //setMax before setProgress to make sure thumb position is in right place
                    shareSeekBar.setMax(_seekBar.getMax());
                    shareSeekBar.setProgress(_seekBar.getProgress());
                } else {
                    shareSeekBar.refreshProgress();
                }
            } else {
                // Without a main seekbar the share bar starts at 0.
                shareSeekBar.setProgress(0);
            }

            _shareOverlay.findViewById(R.id.seekbarContainer).setVisibility(VISIBLE);
        }
        // The overlay is laid out again because the seekbar container's visibility may have
        // changed.
        _shareOverlay.requestLayout();
    }

    /**
     * Dismissing either popup runs its dismiss listener, which sets the overlay state to FULL,
     * starts the minify timer and clears the field.
     */
    private void _hideAllPopups() {
        if (_volumePopupWindow != null) {
            _volumePopupWindow.dismiss();
        }
        if (_settingsPopupWindow != null) {
            _settingsPopupWindow.dismiss();
        }
    }

    /**
     * Undoes _showPlaylistOverlay: the main seekbar listener, position updates, the companion ad
     * container and header and footer visibility come back. fromUser is true for the close button,
     * so a video paused by the overlay resumes; playlist item clicks pass false.
     */
    private void _hidePlaylistOverlay(boolean fromUser) {
        if (_playlistOverlay != null) {
            if (_seekBar != null) {
                _seekBar.setOnSeekBarChangeListener(_seekBarListener);
            }
            _positionUpdatesStatus = PositionUpdatesState.ENABLED;

            getCompanionAdContainer().setVisibility(VISIBLE);

            ViewGroup parent = (ViewGroup) _playlistOverlay.getParent();
            parent.removeView(_playlistOverlay);
            // Clearing the field makes a repeated call do nothing.
            _playlistOverlay = null;

            _determineVisibilityHeaderAndFooter(fromUser);
        }
    }

    private void _hideSneakPeek() {
        // The click listener goes first so a tap during the fade cannot seek again.
        _sneakPeek.setOnClickListener(null);
        _sneakPeek.animate().
                alpha(0.0f).
                setDuration(500);

        // The runnable that finally sets GONE is kept in the tag, so _showSneakPeek can cancel it
        // when a new sneak peek appears within the 500 ms fade.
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
            // _updateView runs before removal to undo what _showVideoSuggestionOverlay changed on
            // the controls, such as the hidden rewind button and the disabled seekbar.
            this._updateView();
            // The choice callback is dropped so the detached view keeps no reference back to this
            // view.
            _videoSuggestionOverlay.setOnSuggestionChoice(null);
            ViewGroup parentOfSuggestionView = (ViewGroup) _videoSuggestionOverlay.getParent();
            parentOfSuggestionView.removeView(_videoSuggestionOverlay);
            _videoSuggestionOverlay = null;

            getCompanionAdContainer().setVisibility(KijkPlayerView.VISIBLE);
        }
    }

    /**
     * Both handlers are created on the constructing thread, so their runnables run on that
     * thread's looper; views are inflated and the bars parked offscreen before SoundController is
     * set up.
     */
    private void _init() {
        TreeLogger.logVerbose("_init for os: %s", Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? Build.CPU_ABI : Build.SUPPORTED_ABIS[0]);
        _hideAndShowHandler = new Handler();
        _seekProgressHandler = new Handler();

        _initViews();
        _preHideOverlays();

        // The layout editor gets no SoundController, which is why _applyTheme also skips the
        // volume icon in edit mode.
        if (!this.isInEditMode()) {
            SoundController.getInstance().init(getContext());
        }
    }

    /**
     * Called from _initViews, before any theme exists. Listeners that change with state, such as
     * those of the play, big play and fullscreen buttons, are replaced later by
     * setPlayButtonStatus and _setFullscreenButtonMode.
     */
    private void _initListeners() {
        _bigPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until prepareToPlay has delivered the root video data.
                if (_rootVideoData == null) {
                    return;
                }

                // The play_button_hidden tag marks the big button as gone; other code hides it
                // only while the tag is still null, and reset clears it.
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

        // Replay restarts from the current video's key: the position text goes back to zero, video
        // touch is restored, and event type 41 is offered to at most one plugin. When none
        // consumes it, sendEventToPlugins plays and shows the play toast.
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
                playerEvent.setMaxConsumes(1);
                sendEventToPlugins(playerEvent);
            }
        });

        if (_seekBar != null) {

            // Zero padding makes the thumb calculations below start at the bar's left edge.
            _seekBar.setPadding(0, 0, 0, 0);

            //Seek bar change so user can see what he/she is about to watch
            _seekBar.setOnSeekBarChangeListener(_seekBarListener = new OnSeekBarChangeAdapter() {
                // The preview views and helper exist only between onStartTrackingTouch and
                // onStopTrackingTouch.
                private View thumbContainer;
                private TriangleView thumbTriangle;
                private ImageView thumbImage;

                private ThumbnailHelper thumbnailHelper;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Without an active drag there is no preview to move, so progress changes made
                    // in code return here.
                    if (thumbImage != null && thumbContainer != null) {
                        float ratio = progress / (float) seekBar.getMax();

                        int seekBarWidth = seekBar.getWidth();

                        int thumbWidth = ((AdSeekBar) seekBar).getSeekBarThumb().getIntrinsicWidth();
                        int thumbOffset = seekBar.getThumbOffset();

                        // The box width comes from its layout params, so it is known before the
                        // box is measured.
                        int thumbContainerWidth = thumbContainer.getLayoutParams().width;

                        // a bit hackish: double offset to fix handle center offset calculation
                        int progressSeekBarWidth = seekBarWidth - seekBar.getPaddingLeft() - seekBar.getPaddingRight() - thumbWidth + thumbOffset * 2;

                        // + 0.5f is to round to nearest integer value
                        float pixelSeekX = ratio * progressSeekBarWidth + 0.5f;
                        // The track width is the bar width minus padding and thumb width, plus
                        // twice the thumb offset: 400 px with no padding, a 20 px thumb and a 10
                        // px offset gives 400, and ratio 0.25 then puts the thumb at 100.
                        int drawSeekThumbX = (int) pixelSeekX;

                        // The box is centered over the thumb and then shifted left by the thumb
                        // offset; with thumb x 100, thumb width 20, a 120 px box and offset 10
                        // that is 100 + 10 - 60 - 10 = 40.
                        int containerTranslateX = drawSeekThumbX + (thumbWidth / 2) - (thumbContainerWidth / 2);
                        int triangleTranslateX = 0;

                        // Do not hide the preview behind the side of the screen.
                        // Also keep a margin for dragging the preview handle.
                        int minimalMargin = 8;
                        int triangleWidth = 32;

                        containerTranslateX = containerTranslateX - thumbOffset;

                        // Left clamp: the box stops at minimalMargin and the arrow moves left by
                        // the difference, at most to triangleWidth inside the box. A 120 px box
                        // asked to go to -20 ends at 8 with the arrow at max(-28, -28) = -28.
                        if (containerTranslateX < minimalMargin) {
                            int delta = containerTranslateX - minimalMargin;
                            triangleTranslateX = Math.max(delta, -(thumbContainerWidth / 2) + triangleWidth);

                            containerTranslateX = minimalMargin;
                        } else if (seekBarWidth - containerTranslateX - thumbContainerWidth < minimalMargin) {
                            // Right clamp: the box ends minimalMargin before the bar's end and the
                            // arrow moves right, at most to triangleWidth inside the box's right
                            // edge.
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
                                    // The first image that arrives makes the box visible; until
                                    // then it stays hidden.
                                    thumbImage.setImageBitmap(bitmap);
                                    thumbContainer.setVisibility(VISIBLE);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // The text keeps updating but playback no longer moves the thumb, so the thumb
                    // stays under the finger.
                    _positionUpdatesStatus = PositionUpdatesState.ONLY_TEXT;

                    RelativeLayout playerRootView = (RelativeLayout) findViewById(R.id.playerRoot);

                    thumbContainer = LayoutInflater.from(getContext()).inflate(R.layout.sp_player_scrubber_thumb, playerRootView, false);
                    RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) thumbContainer.getLayoutParams();
                    // The preview sits above the footer with a 6 px bottom margin.
                    relativeLayoutParams.addRule(RelativeLayout.ABOVE, R.id.footer);
                    relativeLayoutParams.bottomMargin = 6;
                    playerRootView.addView(thumbContainer);

                    thumbImage = (ImageView) thumbContainer.findViewById(R.id.thumbImage);
                    thumbTriangle = (TriangleView) thumbContainer.findViewById(R.id.thumbTriangle);

                    GradientDrawable background = (GradientDrawable) thumbImage.getBackground();
                    background.setColor(_theme.getBackgroundColor());
                    thumbTriangle.setColor(_theme.getBackgroundColor());

                    //cancel pending hide/show callbacks while seeking
                    _hideAndShowHandler.removeCallbacksAndMessages(null);

                    // A fresh ThumbnailHelper per drag, recycled on release.
                    thumbnailHelper = new ThumbnailHelper();
                }

                @Override
                @SuppressLint("WrongConstant")
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // For 500 ms after release notifyVideoProgress drops reported positions, so
                    // positions from before the seek cannot pull the thumb back.
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.MILLISECOND, 500);

                    _seekbarUpdatesDisabledUntil = calendar.getTime();

                    // The bar counts seconds and seek takes milliseconds: progress 90 seeks to
                    // 90000.
                    seek(seekBar.getProgress() * 1000L);

                    _positionUpdatesStatus = PositionUpdatesState.ENABLED;

                    ViewGroup parent = (ViewGroup) thumbContainer.getParent();
                    parent.removeView(thumbContainer);
                    thumbContainer = null;

                    thumbnailHelper.recycle();
                    thumbnailHelper = null;

                    // Restarts the minify timer cancelled by onStartTrackingTouch; when _isInDelay
                    // was still true from before the drag, the minify runs at once.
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
                        // Positions are in milliseconds; 9000 minus 15000 is clamped to 0. The
                        // work is posted, so it runs after the click has been handled.
                        int newPosition = (int) (_player.getCurrentPosition() - REWIND_15);
                        newPosition = Math.max(0, newPosition);
                        seek(newPosition);
                    }
                });
            }
        });

        setVideoTouchEnabled(true);

        // The volume listener is registered once per view and unregistered in onDestroy.
        SoundController.getInstance().registerVolumeChangeListener(_onVolumeChangeListener);

        //playlist overlay
        _playlistButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the settings and next buttons, the playlist button does nothing until root
                // video data exists.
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
                // With a current video its link URL is opened through ACTION_VIEW; without one the
                // tap is ignored.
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

    /**
     * Which icon the centre toast shows; the last shown type is kept in the toast's tag.
     */
    private enum ToastType
    {
        PLAY, PAUSE;
    }

    private void _initViews()
    {
        // The layout is inflated straight into this FrameLayout, and every lookup below expects
        // its id to exist in sp_player_view.
        LayoutInflater.from(getContext()).inflate(R.layout.sp_player_view, this);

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

        // Listeners are attached once the views exist; _twoDigitFormat is created afterwards but
        // is only used by later callbacks.
        _initListeners();
        // Formats integers with exactly two digits: 5 becomes 05, and 123 becomes 23 because only
        // two integer digits are kept.
        _twoDigitFormat = new DecimalFormat();
        _twoDigitFormat.setMinimumIntegerDigits(2);
        _twoDigitFormat.setMaximumIntegerDigits(2);
        _twoDigitFormat.setMaximumFractionDigits(0);

        //Disable next button and playlist button by default.
        _separator6.setVisibility(GONE);
        // Next and playlist buttons start hidden and disabled; _updateView shows them for
        // playlists and event type 2 enables them.
        _nextButton.setVisibility(GONE);
        _nextButton.setEnabled(false);
        _separator7.setVisibility(GONE);
        _playlistButton.setVisibility(GONE);
        _playlistButton.setEnabled(false);
    }

    /**
     * Measures the share overlay, then waits for its next layout pass and hands its real height,
     * converted to dp, to _handleFragmentSelectionOption. Also run from onConfigurationChanged
     * while the share overlay is up, so a rotation can switch the start-time seekbar on or off.
     */
    private void _measureAndHandleShareOverlay()
    {
        _shareOverlay.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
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

                float padding = Utilities.getDpFromPx(getContext(), _shareOverlay.getHeight());
                _handleFragmentSelectionOption(padding);
            }
        });
    }

    /**
     * Resolves which video comes next and always answers through the callback, with null meaning
     * there is none. Without root data the answer is null; for a playlist the next item is fetched
     * and the seekbar markers cleared; for a single video the root comes back only while no
     * current video is set, so the first call after prepareToPlay yields the root and the call
     * after it ends yields null.
     */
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
                        // Request errors go to the caller unchanged.
                        callback.onError(description);
                    }

                    @Override
                    public void onSuccess(VideoData videoData)
                    {
                        // Linking to the root keeps the fetched item part of the playlist.
                        videoData.setParent(_rootVideoData);
                        if (_seekBar != null)
                        {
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
            callback.onSuccess(_currentVideoData != null ? null : _rootVideoData);
        }
    }

    /**
     * Handles a tap on a play or replay button. Missing settings start a configuration retry and
     * missing root data retries the last failed prepareToPlay; either ends the tap there.
     * Otherwise the big button, suggestions and share overlay are cleared, the icon switches to
     * pause, a replay reloads the video, and event type 41 is offered to at most one plugin.
     */
    private void _playButtonClicked(PlayButtonStatus status)
    {
        boolean success = true;

        if (getPlayerSettings() == null)
        {
            retryConfigIfPossible();
            success = false;
        }

        // Both checks run, so one tap can retry the configuration and the failed video load
        // together.
        if (_rootVideoData == null)
        {
            if (_retryKey != null)
            {
                this.prepareToPlay(_retryKey, _retryPlaylistKeys);
                // The retry values are cleared right after the new request starts, so another tap
                // during the request does not start it again.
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
            // When nothing has been made current yet, the root becomes the current video.
            _currentVideoData = _rootVideoData;
        }

        // A null tag means the big play button is still shown and can be animated away.
        if (_bigPlayButton.getTag() == null)
        {
            _bigPlayButton.setClickable(false);
            _bigPlayButton.setTag("play_button_hidden");

            _bigPlayButton.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(300).setInterpolator(new AccelerateInterpolator());
        }

        _hideVideoSuggestionOverlay();

        setPlayButtonStatus(PlayButtonStatus.PAUSE, false);

        hideShareOverlay();

        // Replay resets the position display before the reload starts.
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

        // If no plugin consumes event type 41, sendEventToPlugins starts playback and shows the
        // play toast.
        Event e = new Event("KijkPlayer", 41);
        e.setMaxConsumes(1);
        sendEventToPlugins(e);
    }

    /**
     * Loads one specific playlist item. A null item or a failed fetch falls back to
     * _playNextVideo(), which goes through _nextVideo.
     */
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

                    // The playlist's current item is updated before the video is set, so the
                    // next-button logic in _updateView uses the new index.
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

    /**
     * Flashes the play or pause icon in the middle of the player: the toast starts at half size
     * and transparent, grows to 1.5 times over 300 ms, fades in over 100 ms and starts fading out
     * at 200 ms.
     */
    private void _playToast(final ToastType type)
    {
        // A null tag counts as PLAY, so the first PLAY toast keeps the background from the layout
        // while the first PAUSE toast loads the pause drawable.
        if (_toast.getTag() == null)
        {
            _toast.setTag(ToastType.PLAY);
        }

        _toast.setAlpha(0f);
        _toast.setScaleX(.5f);
        _toast.setScaleY(.5f);

        // The background drawable changes only when the type differs from the last toast.
        if (_toast.getTag() != type)
        {
            _toast.setTag(type);
            _toast.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), type == ToastType.PAUSE ? R.drawable.sp_toast_pause : R.drawable.sp_toast_play));
        }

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

    /**
     * Measures header and footer at their natural size and moves them offscreen with negative
     * margins, header above the top and footer below the bottom, so the show animations slide them
     * in from outside. Both start GONE.
     */
    private void _preHideOverlays()
    {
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

    /**
     * Requires a current video; it is prepared again from its key without fields, which replaces
     * the root data once the request succeeds.
     */
    private void _replayVideo()
    {
        this.prepareToPlay(_currentVideoData.getVpaKey());
    }

    /**
     * Shows position 0 against the current duration; with no video, metadata or duration the text
     * is left as it is.
     */
    private void _resetPosition()
    {
        if (_currentVideoData == null || _currentVideoData.getMetadata() == null || _currentVideoData.getMetadata().getDuration() == null)
        {
            return;
        }

        _setPlayerPositionText(0, _currentVideoData.getMetadata().getDuration());
    }

    /**
     * The popup is dismissed first, which runs its dismiss listener. The localized Off label maps
     * to null and any other value goes to the player as a subtitle code.
     */
    private void _selectSubtitle(String selectedItem)
    {
        if (_settingsPopupWindow != null)
        {
            _settingsPopupWindow.dismiss();
        }

        if (selectedItem.equals(getContext().getString(R.string.sp_off)))
        {
            _player.setSubtitle(null);
        }
        else
        {
            _player.setSubtitle(selectedItem);
        }
    }

    /**
     * Stores the video even when settings have not loaded, but does nothing else then. A player is
     * created when none exists or when the video's hosting service differs from the current
     * player's type; plugins get the video data before the player does, and the view is refreshed
     * last.
     */
    private void _setCurrentVideo(VideoData videoData)
    {
        _currentVideoData = videoData;

        if (getPlayerSettings() == null)
        {
            return;
        }

        // A change of hosting service between playlist items destroys the old player and builds
        // one of the new type.
        if (_player == null || _currentVideoData.getHostingService() != _player.getType())
        {
            _createNewPlayer(_currentVideoData.getHostingService());
        }

        for (Plugin plugin : _plugins)
        {
            TreeLogger.logVerbose("onVideoDataLoaded for " + plugin.getTag());
            plugin.onVideoDataLoaded(_currentVideoData);
        }

        _player.setVideoData(_currentVideoData);
        // Position updates are enabled again, since the previous video may have left them disabled
        // or text-only.
        _positionUpdatesStatus = PositionUpdatesState.ENABLED;
        _resetPosition();
        _updateView();
    }

    /**
     * The tag must be one of the two fullscreen literals; anything else throws. The click listener
     * for the opposite direction is installed, both state drawables are mutated copies tinted by
     * color filter, and the tag is stored last for isFullscreen to read.
     */
    private void _setFullscreenButtonMode(Object tag)
    {
        int resource;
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
                        // The app hears about the click before the mode changes.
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

        // Two mutated copies so the pressed and default color filters act on separate drawables.
        BitmapDrawable pushedImg = (BitmapDrawable) getResources().getDrawable(resource);
        pushedImg.mutate();

        BitmapDrawable defaultImg = (BitmapDrawable) getResources().getDrawable(resource);
        defaultImg.mutate();

        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pushedImg, new PorterDuffColorFilter(_theme.getPrimaryColor(), PorterDuff.Mode.SRC_IN));
        stateListDrawable.addState(StateSet.WILD_CARD, defaultImg, new PorterDuffColorFilter(_theme.getWidgetColor(), PorterDuff.Mode.SRC_IN));

        _fullscreenButton.setImageDrawable(stateListDrawable);
        _fullscreenButton.setTag(tag);
    }

    /**
     * The loader view is sized to the drawable's minimum size before the drawable becomes its
     * background.
     */
    private void _setLoadingAnimation(final AnimationDrawable animationDrawable)
    {
        _loadingAnimation.getLayoutParams().width = animationDrawable.getMinimumWidth();
        _loadingAnimation.getLayoutParams().height = animationDrawable.getMinimumHeight();

        _loadingAnimation.setBackground(animationDrawable);
    }

    /**
     * Arguments are in seconds. Minutes and seconds always use two digits; hours appear once
     * position or duration reaches an hour, and when only the duration does, the position gets
     * padded hours so both line up. Position 75 with duration 3725 gives 0:01:15 / 1:02:05.
     */
    private void _setPlayerPositionText(final long positionSeconds, final long durationSeconds)
    {
        long position = positionSeconds;
        long duration = durationSeconds;

        String positionText = _twoDigitFormat.format(position % 3600 / 60) + ":" + _twoDigitFormat.format(position % 60);
        // position % 3600 / 60 keeps minutes below 60, so the two-digit format never cuts digits
        // here.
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
        // The position and the separator use the highlighted color and the duration the normal
        // text color; the span ends are computed from the same strings that built fullText.
        spannable.setSpan(new ForegroundColorSpan(_theme.getHighlightedTextColor()), 0, (positionText + " / ").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(_theme.getTextColor()), (positionText + " / ").length(), fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        _playerPosition.setText(spannable);
    }

    /**
     * Sets the tag, builds a state drawable tinted primary when pressed and widget color
     * otherwise, and stores the tag again. Only the four volume literals are accepted.
     */
    private void _setVolumeIcon(Object tag)
    {
        _volumeButton.setTag(tag);

        int resource;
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

    /**
     * Syncs the popup bar with SoundController and installs the listener that drives the system
     * volume.
     */
    private void _setVolumePopupListener(SeekBar popup) {
        final int maxVolume = SoundController.getInstance().getMaxVolume();
        popup.setMax(maxVolume);
        popup.setProgress(SoundController.getInstance().getCurrentVolume());

        popup.setOnSeekBarChangeListener(new OnSeekBarChangeAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                final Object volumeIcon = _volumeButton.getTag();

                // Thresholds match _getVolumeButtonTagForVolume. With a maximum of 15: 0 is muted,
                // 1 to 4 stay at or below 4.95 and get the low icon, 5 to 9 stay at or below 9.9
                // and get the middle icon, and 10 to 15 are full.
                if (progress == 0) {
                    // The icon is rebuilt only when the tag actually changes.
                    if (volumeIcon != "volume_icon_muted") {
                        _setVolumeIcon("volume_icon_muted");
                    }
                }
                else {
                    if (progress <= (maxVolume * 0.33)) {
                        if (volumeIcon != "volume_icon_33_pt") {
                            _setVolumeIcon("volume_icon_33_pt");
                        }
                    }
                    else if (progress <= (maxVolume * 0.66)) {
                        if (volumeIcon != "volume_icon_66_pt") {
                            _setVolumeIcon("volume_icon_66_pt");
                        }
                    }
                    else {
                        if (volumeIcon != "volume_icon_full") {
                            _setVolumeIcon("volume_icon_full");
                        }
                    }
                }

                // Every progress change sets the volume and sends event type 26, including changes
                // made in code, which is why _onVolumeChangeListener removes this listener before
                // updating the bar.
                SoundController.getInstance().setVolume(progress);

                final Event volumeEvent = new Event("KijkPlayer", 26);
                volumeEvent.getMetadata().put("metadata_video_sound_volume", progress);
                volumeEvent.getMetadata().put("metadata_video_sound_max", maxVolume);
                sendEventToPlugins(volumeEvent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // SoundController's change updates are switched off for the length of a drag and
                // switched on again on release.
                SoundController.getInstance().setVolumeChangeUpdatesEnabled(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SoundController.getInstance().setVolumeChangeUpdatesEnabled(true);
            }
        });
    }

    /**
     * Appends the share seekbar's position in seconds as a start parameter, after & when the URL
     * already has a query and after ? otherwise; progress 90 adds start=90. Live video or a
     * missing share seekbar returns the URL unchanged. A current video is required.
     */
    private String _shareUrlWithFragments(String url) {
        if (!_currentVideoData.getMetadata().getEntitlement().getIsLive() && _seekBarShare != null) {
            if (url.contains("?")) {
                url += "&";
            }
            else {
                url += "?";
            }

            url += "start=" + _seekBarShare.getProgress();
        }

        return url;
    }

    /**
     * Slides the footer in: bottom margin to 0, thumb insets and offset from the minimal values
     * down to 0, and stroke from the minimal size up to the full size, over
     * FOOTER_ANIMATION_DURATION. The animator is kept in the footer's tag so the next show, minify
     * or hide can cancel it.
     */
    private void _showFooter() {
        ValueAnimator prevAnimator = ((ValueAnimator) _playerFooter.getTag());
        float initialAnimationProgress = 0;
        if (prevAnimator != null) {
            // The interrupted animator's progress picks a starting stroke size between minimal and
            // full, so a show that interrupts another animation does not jump.
            initialAnimationProgress = prevAnimator.getAnimatedFraction();
            prevAnimator.cancel();
        }

        final MarginLayoutParams footerParams = (MarginLayoutParams)_playerFooter.getLayoutParams();

        final ValueAnimator va = ValueAnimator.ofInt(footerParams.bottomMargin, 0);

        final int initialInset = getResources().getDimensionPixelSize(R.dimen.sp_minimal_thumb_stroke_size);
        final int finalInset = getResources().getDimensionPixelSize(R.dimen.sp_scrubber_thumb_stroke_size);

        final int startStrokeSize;
        if (initialAnimationProgress > 0.01) {
            // With a minimal stroke of 2 px, a full stroke of 6 px and a previous fraction of 0.4,
            // the stroke starts at round(2 - (2 - 6) * 0.4) = round(3.6) = 4.
            startStrokeSize = Math.round(initialInset - (initialInset - finalInset) * initialAnimationProgress);
        } else {
            startStrokeSize = initialInset;
        }
        final int initialVerticalInset = getResources().getDimensionPixelOffset(R.dimen.sp_minimal_thumb_inset_top);
        final int initialHorizontalInset = getResources().getDimensionPixelOffset(R.dimen.sp_minimal_thumb_inset_sides);
        final int initialBottomInset = getResources().getDimensionPixelOffset(R.dimen.sp_minimal_thumb_inset_bottom);
        final int initialThumbOffset = getResources().getDimensionPixelOffset(R.dimen.sp_minimal_thumb_thumb_offset);

        // The footer must be visible before _doRelayout runs, which is why the relayout is posted
        // after this.
        _playerFooter.setVisibility(View.VISIBLE);

        _playerFooter.post(new Runnable() {
            @Override
            public void run() {
                _doRelayout();
            }
        });

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                footerParams.bottomMargin = (Integer)animation.getAnimatedValue();

                // Insets shrink linearly from the minimal values: halfway through, a 6 px top
                // inset is 3 px.
                final int newHorizontalInset = Math.round(initialHorizontalInset * (1 - animation.getAnimatedFraction()));
                final int newVerticalInset = Math.round(initialVerticalInset * (1 - animation.getAnimatedFraction()));
                final int newBottomInset = Math.round(initialBottomInset * (1 - animation.getAnimatedFraction()));
                final int newThumbOffset = Math.round(initialThumbOffset * (1 - animation.getAnimatedFraction()));
                final int newStrokeSize = Math.round(startStrokeSize - (startStrokeSize - finalInset) * animation.getAnimatedFraction());

                // Horizontal insets scale with the thumb's aspect ratio, as in _applyTheme.
                final int newStartInset = (int) (newHorizontalInset * ((float) _thumbDrawable.getIntrinsicWidth() / _thumbDrawable.getIntrinsicHeight()));
                _thumbDrawable.setInsets(newStartInset, newVerticalInset, newStartInset, newBottomInset);

                if (_defaultStateThumb != null) {
                    _defaultStateThumb.setStroke(newStrokeSize, Color.WHITE);
                }
                if (_pressedStateThumb != null) {
                    _pressedStateThumb.setStroke(newStrokeSize, _getStrokeColorPressed());
                }
                if (_disabledStateThumb != null) {
                    _disabledStateThumb.setStroke(newStrokeSize, Color.WHITE);
                }

                if (_seekBar != null) {
                    _seekBar.setThumbOffset(newThumbOffset);
                    _seekBar.updateThumbAndTrackPosition();
                }

                _playerFooter.requestLayout();

                // The tag is cleared near the end to mark the footer as idle, the condition
                // _applyTheme checks before applying the minimal thumb.
                if (animation.getAnimatedFraction() > 0.99) {
                    _playerFooter.setTag(null);
                }
            }
        });

        _playerFooter.setTag(va);

        va.setDuration(FOOTER_ANIMATION_DURATION);

        va.start();
    }

    /**
     * Slides the header down to margin 0 while fading it in, unless the app keeps it hidden or,
     * with smooth set, the settings ask for no header initially.
     */
    private void _showHeader(boolean smooth) {
        ValueAnimator prevAnimator = ((ValueAnimator)_playerHeader.getTag());
        if (prevAnimator != null) {
            prevAnimator.cancel();
        }

        // A null setting counts as not false, so only an explicit false suppresses the smooth
        // show.
        boolean hasValueAndIsSetToFalse = getPlayerSettings() != null && getPlayerSettings().getShowHeaderInitially() != null && !getPlayerSettings().getShowHeaderInitially();

        if (!(_isHeaderHidden || smooth && hasValueAndIsSetToFalse)) {
            final MarginLayoutParams headerParams = (MarginLayoutParams) _playerHeader.getLayoutParams();

            final ValueAnimator va = ValueAnimator.ofInt(headerParams.topMargin, 0);

            _playerHeader.setVisibility(View.VISIBLE);

            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    headerParams.topMargin = (Integer) animation.getAnimatedValue();
                    _playerHeader.setAlpha(animation.getAnimatedFraction());
                    _playerHeader.requestLayout();

                    if (animation.getAnimatedFraction() > 0.99) {
                        _playerHeader.setTag(null);
                    }
                }
            });

            _playerHeader.setTag(va);

            va.setDuration(HEADER_ANIMATION_DURATION);

            va.start();
        }
    }

    /**
     * Switches to the FULL overlay. Nothing happens while the overlay is already full, locked by a
     * popup or playlist, showing the share overlay, playing on an external display, or before
     * settings load.
     */
    private void _showOverlay(boolean animated) {
        if ((_overlayState == OverlayState.FULL)
                || (_overlayState == OverlayState.LOCKED)
                || (_overlayState == OverlayState.SHARED)) {
            return;
        }

        if (_player != null && _player.isExternalDisplayEnabled()) {
            return;
        }

        final PlayerSettings settings = getPlayerSettings();

        if (settings == null) {
            return;
        }

        // Clearing the flag means the next _startMinifyOverlay waits the full delay instead of
        // minifying at once.
        _isInDelay = false;

        // FULL is set before the header and footer animations start, so a second call during them
        // returns early.
        _overlayState = OverlayState.FULL;

        if (settings.getShowHeader()) {
            _showHeader(animated);
        } else if (_placeholder != null) {
            _playerHeader.setVisibility(View.GONE);
        }

        if (settings.getShowControls()) {
            _showFooter();
        } else {
            if (_playerFooter != null) {
                _playerFooter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One flag enables both the playlist and next buttons.
     */
    private void _showPlaylistButtons(boolean hasPlaylist) {
        setPlaylistButtonEnabled(hasPlaylist);
        setNextButtonEnabled(hasPlaylist);
    }

    /**
     * Shows the folder title and wires the back button, which lists the playlist's folders again
     * with the current folder selected.
     */
    private void _showPlaylistFolderHeader(Folder currentFolder) {
        final ViewGroup playlistFolderContainer = (ViewGroup) _playlistOverlay.findViewById(R.id.playlistFolder);

        final TextView playlistFolderTitle = (TextView) playlistFolderContainer.findViewById(R.id.headerFolderTitle);
        playlistFolderTitle.setText(currentFolder.getTitle());
        playlistFolderTitle.setTextColor(_theme.getTextColor());

        playlistFolderContainer.setVisibility(View.VISIBLE);

        final ImageView playlistBackButton = (ImageView) playlistFolderContainer.findViewById(R.id.playlistBackButton);

        final  ListView listView= (ListView) _playlistOverlay.findViewById(R.id.playlistListView);

        playlistBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int currentFolderIndex = _rootVideoData.getPlaylist().getCurrentFolderIndex();
                ((PlaylistAdapter)listView.getAdapter()).setItems(_rootVideoData.getPlaylist().getFolders(), currentFolderIndex);
            }
        });
    }

    /**
     * Locks the overlay, cancels timers and running bar animations, hides header, footer and
     * companion ads at once, pauses playback and puts the playlist overlay on top of the player
     * root. The close button undoes all of this through _hidePlaylistOverlay(true).
     */
    private void _showPlaylistOverlay() {
        // LOCKED makes showOverlay, minifyOverlay and hideOverlay return early while the playlist
        // is open.
        _overlayState = OverlayState.LOCKED;
        _isInDelay = false;

        _hideAndShowHandler.removeCallbacksAndMessages(null);

        final ValueAnimator headerAnim = (ValueAnimator)_playerHeader.getTag();
        if (headerAnim != null) {
            headerAnim.cancel();
        }

        final ValueAnimator footerAnim = (ValueAnimator)_playerFooter.getTag();
        if (footerAnim != null) {
            footerAnim.cancel();
        }

        _playerHeader.setVisibility(View.GONE);
        // The tags are cleared together with the cancelled animators so the bars count as idle.
        _playerHeader.setTag(null);

        _playerFooter.setVisibility(View.GONE);
        _playerFooter.setTag(null);

        getCompanionAdContainer().setVisibility(View.INVISIBLE);

        if (_player.isPlaying()) {
            pause();
        }

        final LayoutInflater inflater = LayoutInflater.from(getContext());

        ViewGroup playerRoot = (ViewGroup)findViewById(R.id.playerRoot);
        _playlistOverlay = inflater.inflate(R.layout.sp_playlist, playerRoot, false);
        playerRoot.addView(_playlistOverlay);

        _playlistOverlay.findViewById(R.id.playlistCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _hidePlaylistOverlay(true);
            }
        });

        _fillPlaylistOverlay();
    }

    /**
     * Hiding leaves the button's enabled state untouched; showing also enables it.
     */
    private void _showSettingsButton(boolean showSettings) {
        if (showSettings) {
            _separator8.setVisibility(View.VISIBLE);
            _settingsButton.setVisibility(View.VISIBLE);
            _settingsButton.setEnabled(true);
        } else {
            _separator8.setVisibility(View.GONE);
            _settingsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the subtitle popup above the settings button. The overlay stays LOCKED while it is
     * open; dismissing sets FULL, restarts the minify timer and clears the field. The popup is not
     * focusable and closes on touches outside it.
     */
    private void _showSettingsPopup() {
        _overlayState = OverlayState.LOCKED;

        _settingsPopupWindow = new PopupWindow(getContext());
        _settingsPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                _overlayState = OverlayState.FULL;
                _startMinifyOverlay();
                _settingsPopupWindow = null;
            }
        });

        _settingsPopupWindow.setFocusable(false);
        _settingsPopupWindow.setOutsideTouchable(true);
        // A transparent window background leaves only the inflated layout's own frame visible.
        _settingsPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View view = inflater.inflate(R.layout.sp_popup_settings, null);

        _styleSettingsPopup(view);
        _fillSettingsPopup(view);

        final int popupWidth = getResources().getDimensionPixelSize(R.dimen.sp_settings_popup_window_width);
        _settingsPopupWindow.setWidth(popupWidth);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // Measured at the exact popup width to find its natural height, which is then capped by
        // the maximum-height dimension.
        view.measure(widthSpec, heightSpec);

        int height = view.getMeasuredHeight();
        final int maxHeight = getContext().getResources().getDimensionPixelSize(R.dimen.sp_settings_popup_window_max_height);

        if (height > maxHeight) {
            height = maxHeight;
        }

        _settingsPopupWindow.setHeight(height);

        _settingsPopupWindow.setContentView(view);

        // Centers the popup over the button: a 48 px button and a 200 px popup give -76.
        final int xOffset = (_settingsButton.getWidth() - popupWidth) / 2;
        // showAsDropDown places the popup below its anchor, so the offset subtracts the button
        // height, the popup height and a 24 px gap to put it above. A 150 px popup over a 48 px
        // button gives -222.
        int yOffset = -(_settingsButton.getHeight() + height + 24);

        final int offsetFromTop = _getOffsetFromTop(_settingsButton);

        // Space above the button is its distance from the top minus the gap and the status bar
        // height. With the button 200 px down and a 60 px status bar, 116 px remain and a taller
        // popup is shrunk to that.
        final int availableSpace = offsetFromTop - 24 - Utilities.getStatusBarHeight(getContext());

        if (availableSpace < height) {
            _settingsPopupWindow.setHeight(availableSpace);
            yOffset = -(availableSpace + _settingsButton.getHeight() + 24);
        }

        _settingsPopupWindow.showAsDropDown(_settingsButton, xOffset, yOffset);

        // Timers are cancelled so the overlay does not minify while the popup is open.
        _isInDelay = false;
        _hideAndShowHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Opens the share overlay. Without a current video only a toast appears. Otherwise timers and
     * bar animations stop, header, footer and companion ads hide, the state becomes SHARED,
     * playback pauses and the overlay is added above the footer.
     */
    private void _showShareOverlay() {
        if (_currentVideoData == null) {
            Toast.makeText(getContext(), R.string.sp_no_video_to_share, Toast.LENGTH_LONG).show();
            return;
        }

        _hideAndShowHandler.removeCallbacksAndMessages(null);
        _isInDelay = false;

        final ValueAnimator headerAnim = (ValueAnimator)_playerHeader.getTag();
        if (headerAnim != null) {
            headerAnim.cancel();
        }

        final ValueAnimator footerAnim = (ValueAnimator)_playerFooter.getTag();
        if (footerAnim != null) {
            footerAnim.cancel();
        }

        _playerHeader.setVisibility(View.GONE);
        _playerHeader.setTag(null);

        _playerFooter.setVisibility(View.GONE);
        _playerFooter.setTag(null);

        getCompanionAdContainer().setVisibility(View.INVISIBLE);

        // SHARED keeps showOverlay, minifyOverlay and hideOverlay from touching the bars while the
        // overlay is up.
        _overlayState = OverlayState.SHARED;

        if (_player.isPlaying()) {
            pause();
        }

        // Inflated with this view as the parent for layout parameters only; it is attached to
        // playerRoot below.
        _shareOverlay = LayoutInflater.from(getContext()).inflate(R.layout.sp_share, this, false);
        final RelativeLayout.LayoutParams shareOverlayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        shareOverlayParams.addRule(RelativeLayout.ABOVE, R.id.footer);
        shareOverlayParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.sp_player_overlay_bottom_margin);

        // The index comes from the footer's parent and is used in playerRoot, so the footer must
        // be a direct child of playerRoot. Inserting at that index draws the overlay below the
        // footer.
        final int footerPosition = ((ViewGroup)_playerFooter.getParent()).indexOfChild(_playerFooter);

        final ViewGroup rootView = (ViewGroup)findViewById(R.id.playerRoot);

        rootView.addView(_shareOverlay, footerPosition, shareOverlayParams);

        // The link is captured once when the overlay opens. The copy button copies it without a
        // start parameter, while the share targets call _shareUrlWithFragments when tapped.
        final String linkUrl = _currentVideoData.getMetadata().getLinkUrl();

        _shareOverlay.findViewById(R.id.shareCloseButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideShareOverlay();
            }
        });

        _shareOverlay.findViewById(R.id.shareCopyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Clipboard().copy(getContext(), linkUrl);
                Toast.makeText(getContext(), getContext().getString(R.string.sp_share_copied), Toast.LENGTH_SHORT).show();
            }
        });

        final TextView linkText = (TextView)_shareOverlay.findViewById(R.id.shareLinkText);
        linkText.setText(linkUrl);

        _shareOverlay.findViewById(R.id.facebookShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent( android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, _shareUrlWithFragments(linkUrl));

                // The first installed activity whose package starts with the given prefix takes
                // the share; without one, the web sharer page opens with the encoded link and
                // title instead.
                final PackageManager pm = getContext().getPackageManager();
                final List<ResolveInfo> matches = pm.queryIntentActivities(shareIntent, 0);

                boolean hasMatch = false;
                for (final ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                        shareIntent.setPackage(info.activityInfo.packageName);
                        hasMatch = true;
                        break;
                    }
                }

                if (!hasMatch) {
                    String uri = "https://www.facebook.com/sharer/sharer.php?u=" + _urlEncode(_shareUrlWithFragments(linkUrl)) + "&t=" + _urlEncode(_currentVideoData.getMetadata().getTitle());
                    shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                }

                getContext().startActivity(shareIntent);
            }
        });

        _shareOverlay.findViewById(R.id.twitterShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text and link are URL-encoded into the query. A matching installed app is pinned
                // as the handler; the loop does not stop at a match, so with several matches the
                // last one wins.
                String shareUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s", _urlEncode(getContext().getString(R.string.sp_share_text_twitter)), _urlEncode(_shareUrlWithFragments(linkUrl)));


                final Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));

                final PackageManager pm = getContext().getPackageManager();
                final List<ResolveInfo> matches = pm.queryIntentActivities(shareIntent, 0);

                for (final ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                        shareIntent.setPackage(info.activityInfo.packageName);
                    }
                }

                getContext().startActivity(shareIntent);
            }
        });

        _shareOverlay.findViewById(R.id.androidShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The generic share uses the system chooser, with the link, start parameter
                // included, as the chooser title.
                final Intent shareIntent = new Intent( android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.sp_share_text_general));
                shareIntent.putExtra(Intent.EXTRA_TEXT, _shareUrlWithFragments(linkUrl));
                getContext().startActivity(Intent.createChooser(shareIntent, _shareUrlWithFragments(linkUrl)));
            }
        });

        // Measuring comes last, after every listener is wired, because the layout callback may
        // hide the seekbar and rewrite the link text.
        _measureAndHandleShareOverlay();
    }

    /**
     * Displays the sneak peek view for the video that is going to play next.
     *
     * @param videoListItemData The video data for which is going to play next
     */
    private void _showSneakPeek(final VideoListItemData videoListItemData) {
        // Clear the previous sneak peek (in case there is one playing).
        if (_sneakPeek.getTag() != null) {
            // A pending GONE from an earlier _hideSneakPeek is cancelled so it cannot hide the new
            // sneak peek.
            _sneakPeek.getHandler().removeCallbacks((Runnable) _sneakPeek.getTag());
            _sneakPeek.setTag(null);
        }
        // The content is rebuilt from scratch on every call.
        _sneakPeek.removeAllViews();

        // The full version, with poster and title, is used when the player is taller than the
        // minimal-height dimension; otherwise the minimal layout.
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

        // Fades in over 500 ms, matching the fade-out in _hideSneakPeek.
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
        // Shows the related list of the current video; with no related videos nothing changes.
        List<VideoListItemData> relatedVideos = _currentVideoData.getMetadata().getRelated();

        if (relatedVideos != null && relatedVideos.size() > 0) {

            // A previous overlay is removed first; that removal runs _updateView, which restores
            // the controls before they are hidden again below.
            if (_videoSuggestionOverlay != null) {
                _hideVideoSuggestionOverlay();
            }

            _videoSuggestionOverlay = new VideoSuggestionView(getContext());
            _videoSuggestionOverlay.setOnSuggestionChoice(new VideoSuggestionView.OnSuggestionChoice() {
                @Override
                public void onChoice(VideoListItemData videoListItemData) {
                    // Choosing a suggestion returns the controls to their initial disabled state,
                    // shows the chosen poster, cancels the overlay timers and prepares the chosen
                    // video by key.
                    _hideVideoSuggestionOverlay();
                    setButtonsInitialDisabledState();
                    setPlayButtonStatus(PlayButtonStatus.PLAY, false);
                    _placeholder.setImageUrl(videoListItemData.getPoster());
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
            // Inserted at the footer's index so the footer is drawn above the overlay.
            playerWindow.addView(_videoSuggestionOverlay, footerIndex);

            int topMargin = getResources().getDimensionPixelOffset(R.dimen.sp_player_overlay_bottom_margin);
            int availableWidth = getWidth();
            // The grid gets the player's height minus the footer, plus the overlay margin: 360 -
            // 48 + 8 = 320 px.
            int availableHeight = getHeight() - _playerFooter.getHeight() + topMargin;
            _videoSuggestionOverlay.createGrid(relatedVideos, availableWidth, availableHeight);

            getCompanionAdContainer().setVisibility(INVISIBLE);
        }
    }

    /**
     * Same pattern as the settings popup: LOCKED while open, and dismissing sets FULL, restarts
     * the minify timer and clears the field. The height is not capped.
     */
    private void _showVolumePopup() {
        _overlayState = OverlayState.LOCKED;

        _volumePopupWindow = new PopupWindow(getContext());
        _volumePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                _overlayState = OverlayState.FULL;
                _startMinifyOverlay();
                _volumePopupWindow = null;
            }
        });
        _volumePopupWindow.setFocusable(false);
        _volumePopupWindow.setOutsideTouchable(true);
        _volumePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Inflate the view from a predefined XML layout
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.sp_popup_volume, null);
        _styleVolumePopup(layout);
        int width = getResources().getDimensionPixelSize(R.dimen.sp_popup_window_width);
        layout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int calculatedHeight = layout.getMeasuredHeight();
        _volumePopupWindow.setWidth(width);
        _volumePopupWindow.setHeight(calculatedHeight);
        _volumePopupWindow.setContentView(layout);

        // A 48 px button and a 120 px popup give (48 - 120) / 2 = -36, centering the popup over
        // the button.
        int xOffset = (_volumeButton.getWidth() - width) / 2;
        // The negative offset lifts the popup above the button with a 24 px gap.
        int yOffset = -(calculatedHeight + _volumeButton.getHeight() + 24);
        _volumePopupWindow.showAsDropDown(_volumeButton, xOffset, yOffset);

        _isInDelay = false;
        _hideAndShowHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The background must be an AnimationDrawable, as set by _setLoadingAnimation.
     */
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
        // Two calls in a row make the second minify at once: the first sets _isInDelay and waits
        // 10000 ms, the second cancels every pending callback on the handler and posts the minify
        // immediately. _showOverlay and the popups clear the flag, so after them the full delay
        // applies again.
        if (_isInDelay) {
            _hideAndShowHandler.removeCallbacksAndMessages(null);
            _hideAndShowHandler.post(_minifyOverlayRunnable);
        } else {
            _isInDelay = true;
            _hideAndShowHandler.postDelayed(_minifyOverlayRunnable, 10000L);
        }
    }

    /**
     * Colors the popup frame and arrow with the background color and the label with the text
     * color; the frame's background must be a GradientDrawable.
     */
    private void _styleSettingsPopup(View layout) {
        TriangleView triangle = (TriangleView) layout.findViewById(R.id.triangle);
        triangle.setColor(_theme.getBackgroundColor());

        GradientDrawable popupBackground = (GradientDrawable) layout.findViewById(R.id.settingsPopupFrame).getBackground();
        popupBackground.setColor(_theme.getBackgroundColor());

        TextView subtitlesLabel = (TextView) layout.findViewById(R.id.subtitlesLabel);
        subtitlesLabel.setTextColor(_theme.getTextColor());
    }

    /**
     * Themes the volume popup: three mutated thumb copies in a state list, a clipped progress fill
     * in the progress or primary color, the background track, arrow and frame, and finally the
     * listener.
     */
    private void _styleVolumePopup(View layout) {
        StateListDrawable stateListDrawable = new StateListDrawable();

        LayerDrawable volume_bar_thumb_disabled = (LayerDrawable) getContext().getResources().getDrawable(R.drawable.sp_scrubber_thumb_small);
        LayerDrawable volume_bar_thumb_pressed = (LayerDrawable) getContext().getResources().getDrawable(R.drawable.sp_scrubber_thumb_small);
        LayerDrawable volume_bar_thumb_default = (LayerDrawable) getContext().getResources().getDrawable(R.drawable.sp_scrubber_thumb_small);

        // The XML drawable is a static reference, so when we color it, it changes the reference of the original
        // XML file. So we need to mutate to break this linkage.
        volume_bar_thumb_disabled.mutate();
        volume_bar_thumb_pressed.mutate();
        volume_bar_thumb_default.mutate();

        GradientDrawable volume_bar_thumb_disabled_disc = (GradientDrawable) volume_bar_thumb_disabled.getDrawable(1);
        GradientDrawable volume_bar_thumb_pressed_disc = (GradientDrawable) volume_bar_thumb_pressed.getDrawable(1);
        GradientDrawable volume_bar_thumb_default_disc = (GradientDrawable) volume_bar_thumb_default.getDrawable(1);

        volume_bar_thumb_disabled_disc.setColor(_theme.getDisabledWidgetColor());

        int red = Color.red(_theme.getPrimaryColor());
        int green = Color.green(_theme.getPrimaryColor());
        int blue = Color.blue(_theme.getPrimaryColor());
        int percentageLighter = 50; //percentage of how much lighter the color needs to be
        // Moves each channel halfway to 255, like _getStrokeColorPressed: a channel of 100 becomes
        // 255 - 77 = 178.
        int pressedThumbStrokeColor = Color.rgb(255 - (int) (((255 - red) * (percentageLighter / 100F))),
                255 - (int) (((255 - green) * (percentageLighter / 100F))),
                255 - (int) (((255 - blue) * (percentageLighter / 100F))));
        volume_bar_thumb_pressed_disc.setStroke(getResources().getDimensionPixelSize(R.dimen.sp_scrubber_thumb_stroke_size_small), pressedThumbStrokeColor);
        volume_bar_thumb_pressed_disc.setColor(_theme.getPrimaryColor());

        volume_bar_thumb_default_disc.setColor(_theme.getPrimaryColor());

        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, volume_bar_thumb_disabled);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, volume_bar_thumb_pressed);
        stateListDrawable.addState(StateSet.WILD_CARD, volume_bar_thumb_default);

        SeekBar volumeBar = (SeekBar) layout.findViewById(R.id.volumeBar);

        LayerDrawable progress = (LayerDrawable) volumeBar.getProgressDrawable();
        // The current level is copied so the new clip drawable starts with the same fill.
        int level = progress.findDrawableByLayerId(android.R.id.progress).getLevel();

        // Set Thumb.
        volumeBar.setThumb(stateListDrawable);
        volumeBar.setThumbOffset(0);

        GradientDrawable progressFill = (GradientDrawable) getResources().getDrawable(R.drawable.sp_scrubber_progress_popup_background);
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

    /**
     * A subtitle is switched on automatically only when the player offers exactly one; with
     * several or none the choice is left to the settings popup.
     */
    private void _turnOnDefaultSubtitles() {
        if (_player.hasSubtitles()) {
            String[] availableSubtitles = _player.getAvailableSubtitles();

            if (availableSubtitles != null && availableSubtitles.length == 1) {
                _player.setSubtitle(availableSubtitles[0]);
            }
        }
    }

    /**
     * Only the full sneak peek layout has the remaining-time view; with the minimal layout, or no
     * content yet, the lookup returns null and nothing changes.
     */
    private void _updateSneakPeek(int secondsRemaining) {
        View view = _sneakPeek.findViewById(R.id.sneakPeekTimeRemaining);
        if (view != null) {
            ((TextView) view).setText(getContext().getString(R.string.sp_sneak_peek_time_remaining, secondsRemaining));
        }
    }

    /**
     * Triggers a full view update.
     */
    private void _updateView() {
        // Refreshes the whole UI from _currentVideoData and the settings, both of which must be
        // set; for playlists _rootVideoData must be set as well. It ends by resetting the overlay
        // to NONE and showing it, dismissing popups and recalculating which footer elements fit.
        PlayerSettings playerSettings = getPlayerSettings();
        // The start position moves to _seekPosition for the next event type 0.
        _seekPosition = _startPosition;

        // A hidden title also gets height 0, so it takes no space while INVISIBLE.
        if (playerSettings.getShowTitle()) {
            _videoTitle.setText(_currentVideoData.getMetadata().getTitle());
            _videoTitle.setVisibility(VISIBLE);
            ((ViewGroup.MarginLayoutParams) _videoTitle.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            ((ViewGroup.MarginLayoutParams) _videoTitle.getLayoutParams()).height = 0;
            _videoTitle.setVisibility(INVISIBLE);
        }

        if (playerSettings.getShowRating()) {
            // A hidden rating bar is shrunk to width 0 with no margin instead of changing its
            // visibility.
            _ratingBar.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.sp_show_rating_width);
            ((ViewGroup.MarginLayoutParams) _ratingBar.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(R.dimen.sp_show_rating_margin_right);
            _ratingBar.setRating(_currentVideoData.getMetadata().getRating());
        } else {
            _ratingBar.getLayoutParams().width = 0;
            ((ViewGroup.MarginLayoutParams) _ratingBar.getLayoutParams()).rightMargin = 0;
        }

        // When the duration is missing the label keeps its previous visibility.
        if (playerSettings.getShowVideoDuration() && !_currentVideoData.getMetadata().getEntitlement().getIsLive()) {
            if (_currentVideoData.getMetadata().getDuration() != null) {
                _videoDuration.setText(_formatVideoDuration(_currentVideoData.getMetadata().getDuration()));
                _videoDuration.setVisibility(VISIBLE);
            }
        } else {
            _videoDuration.setVisibility(GONE);
        }

        _seekBar.setEnabled(!_currentVideoData.getMetadata().getEntitlement().getIsLive());

        // Without a link URL there is nothing to share, so the button is hidden.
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
            // The next button shows while the current index is not the last: index 2 of 4 items
            // shows it, index 3 hides it. The check reads the root's playlist.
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
            // Live video hides rewind and the position text, disables seeking and shows the live
            // indicator; this overrides the seekbar setting made above.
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

        // Icons are rebuilt on every update; a value without a drawable is logged and skipped.
        _nicam.removeAllViews();
        if (!playerSettings.getShowNicam()) {
            _nicam.setVisibility(GONE);
        } else {
            if (_currentVideoData.getMetadata().getNicam() != null) {
                _nicam.setVisibility(VISIBLE);
                for (Metadata.Nicam nicam : _currentVideoData.getMetadata().getNicam()) {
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
                        _nicam.addView(imageView, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                    } else {
                        TreeLogger.logDebug("Could not map the following Nicam item: " + nicam.name());
                    }
                }
            }
        }

        // NONE is forced so _showOverlay cannot return early because of a FULL, LOCKED or SHARED
        // state left from the previous video.
        _overlayState = OverlayState.NONE;
        _showOverlay(true);
        // Dismissing popups after showing runs their listeners, which set FULL again and start the
        // minify timer.
        _hideAllPopups();

        if (_currentVideoData.getMetadata().getDuration() != null && _seekBar != null) {
            LayerDrawable progress = (LayerDrawable) _seekBar.getProgressDrawable();
            MarkerDrawable markerDrawable = (MarkerDrawable) progress.findDrawableByLayerId(android.R.id.background);
            // Marker positions depend on the duration, so it is updated whenever a video with a
            // known duration is shown.
            markerDrawable.setMillisecondsDuration(_currentVideoData.getMetadata().getDurationInMilliseconds());
        }

        _doRelayout();
    }

    /**
     * Form-encodes in UTF-8, so spaces become +. UTF-8 is a standard charset, so the fallback to
     * the raw value does not happen in practice.
     */
    private String _urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            TreeLogger.logException(e);
            return value;
        }
    }

    /**
     * Overlap in pixels between the left-side text and the logo: the right edge of the position
     * text, or of the live indicator when the position is GONE, plus an 8 px margin, minus the
     * logo's left edge. A text ending at 300 with the logo at 280 gives 28; 0 or less means
     * everything fits.
     */
    private int _validLayoutDifference() {
        if (_playerPosition.getVisibility() == GONE) {
            return _liveIndicator.getLeft() + _liveIndicator.getWidth() + 8 - _logoButton.getLeft();
        } else {
            return _playerPosition.getLeft() + _playerPosition.getWidth() + 8 - _logoButton.getLeft();
        }
    }

    /**
     * Public entry for app plugins; the three default plugin types are refused.
     */
    public void addPlugin(Plugin plugin) {
        _addPlugin(plugin, true);
    }

    /**
     * The video view replaces the placeholder and gets the videoSurface id, which getVideoSurface,
     * reset and event type 23 use to find it. It fills the holder and is centered.
     */
    public void addVideoView(View videoView) {
        _placeholder.setVisibility(GONE);
        ViewGroup videoHolder = (ViewGroup) findViewById(R.id.videoHolder);
        videoView.setId(R.id.videoSurface);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        videoHolder.addView(videoView, params);
    }

    /**
     * A player must exist.
     */
    public void disableSubtitle() {
        _player.disableSubtitle();
    }

    /**
     * Formats the error's code and text into the error template.
     */
    public void displayErrorDialog(nl.zallevel.player.log.Error error) {
        displayErrorDialog(getContext().getString(R.string.sp_template_error_text,
                error.getErrorCode(), error.getErrorText(getContext())));
    }

    public void enableSubtitle() {
        _player.enableSubtitle();
    }

    /**
     * Mirrors _goFullscreen. The normal theme is restored only when a fullscreen theme exists, so
     * without one the current theme stays. Event type 45 goes out last.
     */
    public void exitFullscreen() {
        if (_fullscreenCallback != null) {
            _fullscreenCallback.onFullscreenModeChanged(false);
        } else {
            TreeLogger.logDebug("Tried to notify app about fullscreen mode change, but there's no subscribed callback!");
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

    /**
     * Looked up on each call rather than kept in a field.
     */
    public ViewGroup getCompanionAdContainer() {
        return (ViewGroup) findViewById(R.id.adCompanionContainer);
    }

    /**
     * Milliseconds, as the rewind button uses it; 0 with a warning when there is no player.
     */
    public long getCurrentPosition() {
        if (_player != null) {
            return _player.getCurrentPosition();
        }
        TreeLogger.logWarning("Current position can not be retrieved, because player is null!");
        return 0L;
    }

    public long getDuration() {
        if (_player == null) {
            return 0L;
        }
        return _player.getDuration();
    }


    /**
     * Returns a new divider
     *
     * @return The newly created divider
     */
    public View getNewDivider() {
        // Divider tagged separator so _applyTheme recolors it under later themes; its width is the
        // separator dimension and it fills the parent's height.
        int dividerWidth = getResources().getDimensionPixelSize(R.dimen.sp_separator_width);
        View divider = new View(getContext());
        divider.setTag("separator");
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
    /**
     * The loading animation shown while the player buffers.
     */
    public View getLoader() {
        return _loadingAnimation;
    }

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
        // Searches only inside the video holder and returns null when no view with the
        // videoSurface id was added.
        return ((ViewGroup) findViewById(R.id.videoHolder)).findViewById(R.id.videoSurface);
    }

    /**
     * Hides the overlay by sliding the footer out of view. From the full state the overlay is
     * first minified and hidden again later.
     */
    public void hideOverlay() {
        // Slides the footer out below the view and sets the state to NONE. Nothing happens while
        // already hidden, locked, sharing or on an external display. From FULL the header is
        // minified first and another hide is scheduled after HIDE_OVERLAY_DELAY.
        if (_overlayState == OverlayState.NONE
                || _overlayState == OverlayState.LOCKED
                || _overlayState == OverlayState.SHARED
                || (_player != null && _player.isExternalDisplayEnabled())) {
            return;
        }
        if (_overlayState == OverlayState.FULL) {
            TreeLogger.logError("Tried to hide fully from full state!");
            minifyOverlay();
            _hideAndShowHandler.postDelayed(new Runnable() {
                public void run() {
                    hideOverlay();
                }
            }, HIDE_OVERLAY_DELAY);
        }
        _overlayState = OverlayState.NONE;
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) _playerFooter
                .getLayoutParams();
        final int height = _playerFooter.getHeight();
        // Animates from the current margin to minus the footer height, leaving the footer fully
        // below the view; near the end it becomes GONE and the tag is cleared.
        final ValueAnimator animator = ValueAnimator.ofInt(params.bottomMargin, -height);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                params.bottomMargin = (Integer) animation.getAnimatedValue();
                _playerFooter.requestLayout();
                if (animation.getAnimatedFraction() > .99) {
                    _playerFooter.setVisibility(GONE);
                    _playerFooter.setTag(null);
                }
            }
        });
        // Keeping the animator in the tag lets the next show or minify cancel it.
        _playerFooter.setTag(animator);
        animator.setDuration(FOOTER_ANIMATION_DURATION);
        animator.start();

        /*
         * Offer the volume bar popupWindow the opportunity to go away as well.
         */
        if (_volumePopupWindow != null) {
            // Its dismiss listener then sets the state to FULL and restarts the minify timer.
            _volumePopupWindow.dismiss();
        }
    }

    /**
     * Hides the custom share overlay
     */
    public void hideShareOverlay() {
        // Undoes _showShareOverlay: the main seekbar listener and position updates come back,
        // companion ads show again, the overlay is removed and the bars are restored with resume
        // set, so a paused video plays again.
        if (_shareOverlay != null) {
            if (_seekBar != null) {
                _seekBar.setOnSeekBarChangeListener(_seekBarListener);
            }
            _positionUpdatesStatus = PositionUpdatesState.ENABLED;
            getCompanionAdContainer().setVisibility(VISIBLE);
            if (isShareOverlayVisible()) {
                ((ViewGroup) _shareOverlay.getParent()).removeView(_shareOverlay);
                _shareOverlay = null;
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
        // The destroyed flag is cleared first so the configuration callbacks below are not
        // ignored; the configuration must not be null.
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
                    // The error dialog appears only while the view has not been destroyed.
                    public void onError(String errorMessage) {
                        if (!_isDestroyed) {
                            displayErrorDialog(nl.zallevel.player.log.Error.CONFIGURATION_ERROR);
                        }
                    }

                    // A result arriving after onDestroy is dropped. Otherwise the settings are
                    // stored, the fullscreen or normal theme is applied to match the current mode,
                    // and event type 27 goes to the plugins.
                    public void onSuccess(PlayerSettings playerSettings) {
                        if (_isDestroyed) {
                            TreeLogger.logInfo("PlayerSettings loaded after player was destroyed.");
                            return;
                        }
                        // From here on getPlayerSettings is non-null, which _showOverlay,
                        // _setCurrentVideo and _playButtonClicked depend on.
                        _playerSettings = playerSettings;
                        if (_playerSettings == null) {
                            throw new IllegalArgumentException("The player configuration can not be null!");
                        }
                        if (isFullscreen() && _playerSettings.getFullscreenAppearanceTheme() != null) {
                            KijkPlayerView.this.setTheme(_playerSettings.getFullscreenAppearanceTheme());
                        } else {
                            KijkPlayerView.this.setTheme(_playerSettings.getNormalAppearanceTheme());
                        }

                        sendEventToPlugins(new Event("KijkPlayer", 27));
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
        // Fullscreen is read from the fullscreen button's tag, which _setFullscreenButtonMode
        // sets.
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
        // Slides the header up out of view and the footer down until only the seekbar strip shows,
        // animating the thumb to its minimal look. Skipped while already minimal, locked, sharing
        // or on an external display.
        if (_overlayState == OverlayState.MINIMALISTIC
                || _overlayState == OverlayState.LOCKED
                || _overlayState == OverlayState.SHARED
                || (_player != null && _player.isExternalDisplayEnabled())) {
            return;
        }
        _overlayState = OverlayState.MINIMALISTIC;
        PlayerSettings pSettings = getPlayerSettings();
        if (pSettings != null && pSettings.getShowHeader()) {
            ValueAnimator headerAnimator = (ValueAnimator) _playerHeader.getTag();
            if (headerAnimator != null) {
                headerAnimator.cancel();
            }
            if (!_isHeaderHidden) {
                final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) _playerHeader
                        .getLayoutParams();
                int height = _playerHeader.getHeight();
                // A header that was never laid out reports height 0, so it is measured at natural
                // size and made visible to be animated.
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
                        if (animation.getAnimatedFraction() > .99) {
                            _playerHeader.setVisibility(GONE);
                            _playerHeader.setTag(null);
                        }
                    }
                });
                _playerHeader.setTag(animator);
                animator.setDuration(HEADER_ANIMATION_DURATION);
                animator.start();
            }
        }
        if (pSettings != null && pSettings.getShowControls()) {
            ValueAnimator footerAnimator = (ValueAnimator) _playerFooter.getTag();
            if (footerAnimator != null) {
                footerAnimator.cancel();
            }
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) _playerFooter
                    .getLayoutParams();
            int footerHeight = _playerFooter.getHeight();
            if (footerHeight == 0) {
                _playerFooter.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                footerHeight = _playerFooter.getMeasuredHeight();
                _playerFooter.setVisibility(VISIBLE);
            }
            // When the footer height equals the control bar's layout height, the seekbar's
            // measured height and bottom margin are added to it.
            if (footerHeight == _controlBar.getLayoutParams().height) {
                _seekBar.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                footerHeight += _seekBar.getMeasuredHeight() + ((ViewGroup.MarginLayoutParams) (_seekBar.getLayoutParams())).bottomMargin;
            }
            // The target margin hides the footer except for seekbar_correction pixels: a 60 px
            // footer with a 12 px correction ends at -48.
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

                    // Insets and offset grow from 0 to the minimal values while the stroke shrinks
                    // from full to minimal: halfway, with strokes of 6 and 2, it is round(6 - 4 *
                    // 0.5) = 4.
                    final int insetHorizontal = Math.round(thumbInsetSides * animation.getAnimatedFraction());
                    final int insetTop = Math.round(topSide * animation.getAnimatedFraction());
                    final int insetBottom = Math.round(thumbInsetBottom * animation.getAnimatedFraction());
                    final int animThumbOffset = Math.round(offset * animation.getAnimatedFraction());
                    final int animStrokeSize = Math.round(bigStroke - ((bigStroke - thinStroke) * animation.getAnimatedFraction()));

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
                    if (animation.getAnimatedFraction() > .99) {
                        _playerFooter.setTag(null);
                    }
                }
            });
            _playerFooter.setTag(animator);
            animator.setDuration(FOOTER_ANIMATION_DURATION);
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
        // The extra surface fills the holder and is ordered as a media overlay, so it draws above
        // a regular video surface. It gets no id, so getVideoSurface and reset do not see it.
        ViewGroup holder = (ViewGroup) findViewById(R.id.videoHolder);
        SurfaceView secondarySurfaceView = new SurfaceView(getContext());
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
        // Called with positions in milliseconds. Updates are dropped while DISABLED and during the
        // 500 ms after a drag; otherwise a SeekProgressRunnable is posted to _seekProgressHandler,
        // so the views change on that handler's thread.
        if (_positionUpdatesStatus == PositionUpdatesState.DISABLED) {
            return;
        }
        if (_seekbarUpdatesDisabledUntil != null) {
            // When the updates are disabled for a moment and the date that the updates are disabled to hasn't arrived yet, ignore the updates.
            if (Calendar.getInstance().getTime().before(_seekbarUpdatesDisabledUntil)) {
                return;
            } else {
                // If the date HAS arrived, enable the updates again.
                _seekbarUpdatesDisabledUntil = null;
            }
        }
        _seekProgressHandler.post(new SeekProgressRunnable(pos, duration));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration with the lifecycle manager follows window attachment; onDetachedFromWindow
        // undoes it.
        KijkPlayerLifecycleManager.getInstance().registerPlayerView(this);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the share overlay needs re-measuring, since its height decides whether the
        // start-time seekbar shows.
        if (_overlayState == OverlayState.SHARED) {
            // Re-measure the share overlay for the new configuration.
            _measureAndHandleShareOverlay();
        }
    }

    /**
     * Tears the view down in a fixed order: the destroyed flag first, so late configuration or
     * video-data callbacks bail out; then loader, overlay, touch and volume listener; event type
     * 24 while the plugins are still attached; then image cache, handlers, ad container and
     * player, with the plugins cleared last. The callback answers true at once when there is no
     * player.
     */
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

        sendEventToPlugins(new Event("KijkPlayer", 24));

        new WebImageCache(getContext()).clear();

        _seekProgressHandler.removeCallbacksAndMessages(null);
        _hideAndShowHandler.removeCallbacksAndMessages(null);

        if (_adContainer != null) {
            _adContainer.removeAllViews();
            // getAdContainer returns null after this.
            _adContainer = null;
        }

        if (_player != null) {
            _player.onDestroy(cb);
            TreeLogger.logVerbose("The player has been destroyed.");
        } else {
            if (cb != null) {
                cb.response(true);
            }

            TreeLogger.logVerbose("There was no player to destroy.");
        }


        _clearPlugins();

        TreeLogger.logVerbose("On destroyed.");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        KijkPlayerLifecycleManager.getInstance().unregisterPlayerView(this);
    }

    /**
     * When the height is free, meaning UNSPECIFIED, or AT_MOST outside fullscreen, it becomes
     * 0.5625 of the measured width (16:9), capped by an AT_MOST limit. Width 1080 gives 607, and
     * an AT_MOST limit of 500 reduces that to 500. EXACTLY heights are kept.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Limit the height to a 16:9 ratio of the measured width.
        if ((!isFullscreen() && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            int width = getMeasuredWidth();
            int height = (int) (width * 0.5625F);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(MeasureSpec.getSize(heightMeasureSpec), height);
            }
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Plugins hear about the pause before the player pauses.
     */
    public void onPause() {
        sendEventToPlugins(new Event("KijkPlayer", 21));

        if (_player != null) {
            _player.onPause();
        }
    }

    /**
     * Prepares the view for reuse after onDestroy: handlers are cleared, the player restarts its
     * init, the seekbar returns to 0 and the destroyed flag is cleared. Plugins removed by
     * onDestroy come back only through init.
     */
    public void onRebind() {
        if (_hideAndShowHandler != null) {
            _hideAndShowHandler.removeCallbacksAndMessages(null);
        }

        if (_seekProgressHandler != null) {
            _seekProgressHandler.removeCallbacksAndMessages(null);
        }

        if (_player != null) {
            _player.stopProgressNotifier();
            _player.init();
        }

        if (_seekBar != null) {
            _seekBar.setProgress(0);
        }

        _isDestroyed = false;
    }

    /**
     * Event type 20 may be consumed by at most one plugin, but its handling in sendEventToPlugins
     * runs either way: it refetches the current video's data and hands it to the player's
     * onResume.
     */
    public void onResume() {

        // Notify the plugins of the resume.
        Event e = new Event("KijkPlayer", 20);
        e.setMaxConsumes(1);
        sendEventToPlugins(e);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so plugins and _doRelayout see the new size after layout. Event type 43 in turn
        // resizes the video and rebuilds the volume popup and the suggestion overlay.
        post(new Runnable() {
            public void run() {
                // Notify plugins about the size of the view changing.
                sendEventToPlugins(new Event("KijkPlayer", 43));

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
        // getVideoSurface may return null, which the three-argument overload turns into a no-op.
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
            TreeLogger.logError("Player hasn't been initialized yet");
        }
    }

    /**
     * Prepares the video.
     *
     * @param url The link the video can be found at.
     */
    public void prepareToPlay(String url) {
        // Without fields; see prepareToPlay(String, String).
        prepareToPlay(url, null);
    }

    /**
     * Remove a video player plugin.
     *
     * @param plugin The plugin to remove.
     * @return true if the plugin was properly removed.
     */
    public boolean removePlugin(Plugin plugin) {
        // Only the list entry goes; the plugin's control views stay in _pluginLayout and the
        // plugin is not told.
        return _plugins.remove(plugin);
    }

    /**
     * Stops the player and remove all resources
     */
    public void reset() {
        // Returns to the pre-play state: the player resets, the video surface is removed, position
        // and loader are cleared, the big play button comes back unless an external display is
        // active, the small button shows play, the placeholder returns and the overlay hides.
        if (_player != null) {
            _player.reset();
        }

        if (getVideoSurface() != null) {
            ((ViewGroup) getVideoSurface().getParent()).removeView(getVideoSurface());
        }

        if (_seekBar != null) {
            _seekBar.setProgress(0);
        }

        _resetPosition();

        stopLoading();

        if (_player != null && !_player.isExternalDisplayEnabled()) {
            _bigPlayButton.setVisibility(VISIBLE);
            _bigPlayButton.setTag(null);
            _bigPlayButton.setClickable(true);
            _bigPlayButton.animate().scaleX(1).scaleY(1).alpha(1).setDuration(300)
                    .setInterpolator(new AccelerateInterpolator()).start();
        }
        setPlayButtonStatus(PlayButtonStatus.PLAY, false);

        _placeholder.setVisibility(VISIBLE);

        _hideAndShowHandler.removeCallbacksAndMessages(null);
        hideOverlay();
    }

    /**
     * Retry init with the configuration set in the {@code init(KijkPlayerConfiguration)} method, if that method has been called before.
     */
    public void retryConfigIfPossible() {
        // Does nothing until init has stored a configuration.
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
        // Milliseconds; ignored without a player.
        if (_player != null) {
            _player.seek(position);
        }
    }

    /**
     * Offers the event to each enabled plugin in list order, counting those whose onEvent returns
     * true. With a maximum of -1 every plugin sees it; otherwise delivery stops as soon as the
     * count reaches the maximum, and outrun records that. With a maximum of 1, a consuming first
     * plugin hides the event from the rest and the switch below sees outrun true.
     */
    public void sendEventToPlugins(Event event) {
        // A maximum of 0 would let nothing consume the event, so it is discarded with an error and
        // the view's own handling is skipped as well.
        if (event.getMaxConsumes() == 0) {
            TreeLogger.logError("The following event was discarded, because max. consumes was set to 0: " + event);
            return;
        }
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
            // A pending start position is sought once and cleared; the loader shows unless an
            // external display is active.
            case 0:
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
                // Unconsumed, the player plays. Consumed, the settings button hides and the big
                // play button is hidden if still shown.
                if (!outrun) {
                    _player.play();
                } else {
                    _showSettingsButton(false);
                    if (_bigPlayButton.getTag() == null) {
                        _bigPlayButton.setClickable(false);
                        _bigPlayButton.setTag("play_button_hidden");
                        _bigPlayButton.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(300).setInterpolator(new AccelerateInterpolator());
                    }
                }
                break;

            case 28:
                // The single available subtitle, if there is one, is turned on before playback
                // starts; a consuming plugin holds playback back.
                _turnOnDefaultSubtitles();
                if (!outrun) {
                    _player.play();
                }
                break;

            case 2:
                // Requires current and root video data, and the context must be an Activity for
                // the wake lock. The controls are set up for the playing video, the header returns
                // if it was hidden, and the minify timer and footer relayout start.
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
                SimpleWakeLock.acquire((Activity) getContext());
                break;

            case 3:
                // Subtitles are enabled, the big play button is removed and the wake lock is
                // taken.
                enableSubtitle();
                _bigPlayButton.setVisibility(View.GONE);
                SimpleWakeLock.acquire((Activity) getContext());
                break;

            case 43:
                // Posted so the new size is laid out before the video is fitted and the popup and
                // suggestions are rebuilt.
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
                // The loader stops and the wake lock is released.
                stopLoading();
                SimpleWakeLock.release((Activity) getContext());
                break;

            case 5:
                disableSubtitle();
                break;

            case 22:
                // When no plugin took event type 22, event type 23 is sent at once, re-entering
                // this method.
                if (!outrun) {
                    sendEventToPlugins(new Event("KijkPlayer", 23));
                }
                break;

            case 23:
                // Load the next video when there is one; otherwise show the configured end screen.
                View videoSurface = findViewById(R.id.videoHolder).findViewById(R.id.videoSurface);
                // The surface is hidden rather than removed.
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

                // After onDestroy no next video is loaded.
                if (!_isDestroyed) {
                    _nextVideo(new VideoDataRequest.VideoDataCallback() {
                        @Override
                        public void onSuccess(VideoData result) {
                            // A next video exists: it becomes current and position updates resume.
                            if (result != null) {
                                _setCurrentVideo(result);
                                // Position updates may have been disabled; they are enabled again for the next video.
                                _positionUpdatesStatus = PositionUpdatesState.ENABLED;
                            } else {
                                // No next video: timers stop and the button shows replay. With an
                                // external display active the plugins receive event type 5;
                                // otherwise the configured end screen appears: replay, related
                                // suggestions, the share overlay, or the plain overlay for any
                                // other value.
                                _hideAndShowHandler.removeCallbacksAndMessages(null);
                                setPlayButtonStatus(PlayButtonStatus.REPLAY, false);
                                if (_player != null && _player.isExternalDisplayEnabled()) {
                                    Event externalEvent = new Event("KijkPlayer", 5);
                                    sendEventToPlugins(externalEvent);
                                } else {
                                    _placeholder.setVisibility(VISIBLE);
                                    setHeaderOverlayHidden(true, true);
                                    setVideoTouchEnabled(false);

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
            // Unconsumed event type 41 plays, hides the replay button and flashes the play toast.
            case 41:
                if (!outrun) {
                    _bigReplayButton.setVisibility(View.GONE);
                    play();
                    _playToast(ToastType.PLAY);
                }
                break;
            // Unconsumed event type 42 pauses and flashes the pause toast.
            case 42:
                if (!outrun) {
                    pause();
                    _playToast(ToastType.PAUSE);
                }
                break;
            case 9:
                // Position updates stop, and event type 22 goes to at most one plugin; unconsumed,
                // it leads on to event type 23.
                _positionUpdatesStatus = PositionUpdatesState.DISABLED;
                Event thumbnailEvent = new Event("KijkPlayer", 22);
                thumbnailEvent.setMaxConsumes(1);
                sendEventToPlugins(thumbnailEvent);
                break;
            case 20:
                // Only when the player is available, and the data isn't empty do we need to
                // do something.
                if (_player != null && _currentVideoData != null) {
                    // The refetched data goes to the player's onResume; a failed request stops the
                    // loader and shows the not-found dialog.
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
        // Used when a video is chosen from the suggestions and when an external display is
        // switched off.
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

    /**
     * Requires a player. Switching on shows the external display button, clears markers, shows
     * pause and the placeholder, adjusts the controls for live or recorded video and slides the
     * footer in directly, without going through the overlay state. Switching off cancels bar
     * animations, hides both bars, resets the state to NONE and restores the controls, refreshing
     * the view when a video is loaded.
     */
    public void setExternalDisplayEnabled(boolean enabled) {
        _player.setExternalDisplayEnabled(enabled);
        _bigExternalDisplayButton.setVisibility(enabled ? VISIBLE : GONE);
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

    /**
     * Showing is refused when the settings forbid the header. Without animation the margin is set
     * to minus the header height and only the visibility switches; with animation the margin moves
     * to that value or to 0 while alpha fades, and a hidden header becomes GONE at the end.
     */
    public void setHeaderOverlayHidden(final boolean hidden, boolean animated) {
        if (!hidden && getPlayerSettings() != null && getPlayerSettings().getShowHeader() != null && !getPlayerSettings().getShowHeader()) {
            TreeLogger.logInfo("Configuration disallows showing the header. The header overlay will not be shown therefore.");
            return;
        }

        _isHeaderHidden = hidden;
        // A header that has not been laid out reports 0 and is measured at natural size.
        int headerHeight = _playerHeader.getHeight();
        if (headerHeight == 0) {
            _playerHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            headerHeight = _playerHeader.getMeasuredHeight();
        }

        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) _playerHeader.getLayoutParams();
        if (!animated) {
            layoutParams.topMargin = -headerHeight;
            _playerHeader.setVisibility(hidden ? GONE : VISIBLE);
        } else {
            int currentValue = layoutParams.topMargin;
            if (_playerHeader.getTag() != null) {
                ((ValueAnimator) _playerHeader.getTag()).cancel();
            }

            ValueAnimator animation = ValueAnimator.ofInt(currentValue, hidden ? -headerHeight : 0);
            animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    layoutParams.topMargin = (Integer) animation.getAnimatedValue();
                    float alpha = hidden ? 1f - animation.getAnimatedFraction() : animation.getAnimatedFraction();
                    _playerHeader.setAlpha(alpha);
                    _playerHeader.requestLayout();
                    if (animation.getAnimatedFraction() > 0.99) {
                        if (hidden) {
                            _playerHeader.setVisibility(GONE);
                        }
                        _playerHeader.setTag(null);
                    }
                }
            });
            _playerHeader.setVisibility(VISIBLE);
            _playerHeader.setTag(animation);
            animation.setDuration(HEADER_ANIMATION_DURATION);
            animation.start();
        }
    }

    /**
     * Requires a player.
     */
    public void setInterceptAutoplay(boolean interceptAutoPlay) {
        _player.setInterceptAutoplay(interceptAutoPlay);
    }

    /**
     * Uses the default loader animation for an empty address or a failed download, and the
     * downloaded GIF otherwise.
     */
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
        // The listener is also kept for setVideoTouchEnabled(false), which hands it to the touch
        // detector.
        super.setOnClickListener(l);
        _globalClickListener = l;
    }

    public void setPlaceholderImage(Bitmap bitmap) {
        getPlaceholderImageView().setImageBitmap(bitmap);
    }

    /**
     * Switches the small play button's icon and click handling. Without unconditionally, a button
     * already showing the requested icon is left alone. For PLAY and REPLAY both buttons call
     * _playButtonClicked with that status; for PAUSE the small button offers event type 42 to at
     * most one plugin and flips to PLAY, while the big button keeps its listener.
     */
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
        // The tag is written together with the icon so the early-return check above can compare
        // it.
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

        // Pressed and default states each get a mutated copy, tinted primary when pressed and
        // widget color otherwise.
        final FilterableStateListDrawable frogDrawable = new FilterableStateListDrawable();
        // The pressed state and the default state each get their own mutated copy of the drawable.
        BitmapDrawable pressedDrawable = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), drawableRes));
        if (pressedDrawable != null) pressedDrawable.mutate();
        BitmapDrawable defaultDrawable = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), drawableRes));
        if (defaultDrawable != null) defaultDrawable.mutate();
        frogDrawable.addState(new int[]{
                android.R.attr.state_pressed
        }, pressedDrawable, new PorterDuffColorFilter(_theme.getPrimaryColor(), PorterDuff.Mode.SRC_IN));

        frogDrawable.addState(StateSet.WILD_CARD, defaultDrawable, new PorterDuffColorFilter(_theme.getWidgetColor(), PorterDuff.Mode.SRC_IN));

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
                    if (_rootVideoData == null) {
                        return;
                    }
                    Event event = new Event("KijkPlayer", 42);
                    event.setMaxConsumes(1);
                    sendEventToPlugins(event);
                    // The icon flips at once, without waiting for the player to pause.
                    setPlayButtonStatus(PlayButtonStatus.PLAY, false);
                }
            });
        }

        _playButton.requestLayout();
    }

    public void setPlaylistButtonEnabled(boolean enabled) {
        _playlistButton.setEnabled(enabled);
    }

    /*** UTILITY METHODS ***/
    public void setPresentationMode(PresentationMode presentationMode) {
        // FULLSCREEN hides the fullscreen button and its separator through zero width and enters
        // fullscreen if needed; NORMAL restores both widths and leaves fullscreen if needed.
        this._presentationMode = presentationMode;

        if(presentationMode == PresentationMode.FULLSCREEN) {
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

        _playerFooter.requestLayout();
    }

    public void setRewindButtonEnabled(boolean enabled) {
        this._rewindButton.setEnabled(enabled);
    }

    public void setSettingsButtonEnabled() {
        // Requires a player; the button is enabled exactly when subtitles exist.
        this._settingsButton.setEnabled(this._player.hasSubtitles());
    }

    public void setStartPosition(int startPosition) {
        // Takes effect on the next _updateView, through event type 0.
        this._startPosition = startPosition;
    }

    public void setTheme(Theme theme) {
        // The theme is applied without XML attributes, so values it leaves null come from the
        // context's player appearance.
        _applyTheme(getContext(), null, theme);

        // Event type 40 carries the theme to the plugins.
        final Event event = new Event("KijkPlayer", 40);
        event.getMetadata().put("metadata_theme", theme);
        sendEventToPlugins(event);
    }

    /**
     * Enables or disables the option that you can show/hide the overlay on video click.
     * @param enabled enable touch for video
     */
    public void setVideoTouchEnabled(boolean enabled) {
        // Disabling hands taps to the listener set through setOnClickListener, or to no listener
        // when none was set.
        if(enabled) {
            _touchDetector.setOnClickListener(_videoTouchDetector);
        } else {
            _touchDetector.setOnClickListener(_globalClickListener);
        }
    }

    public void showHideOverlay() {
        // Every tap cancels pending minify and hide steps first. From a hidden or minimal overlay
        // the tap shows the full overlay and starts a 10 s minify; from the full overlay
        // _isInDelay is still true, so _startMinifyOverlay minifies at once, which makes a second
        // tap shrink the overlay.
        _hideAndShowHandler.removeCallbacksAndMessages(null);

        if(_overlayState != OverlayState.FULL) {
            showOverlay();
        }

        _startMinifyOverlay();
    }

    public void showOverlay() {
        // Passes false, so _showHeader does not consult the show-header-initially setting.
        _showOverlay(false);
    }

    public void stopLoading() {
        // Hides the loader and stops its animation; a set background must be an AnimationDrawable.
        if(_loadingAnimation != null) {
            _loadingAnimation.setVisibility(GONE);

            if(_loadingAnimation.getBackground() != null)
                ((AnimationDrawable) _loadingAnimation.getBackground()).stop();
        }
    }

    public void updatePlaytime(int position, int duration) {
        // Position and duration in seconds; the seekbar takes the duration as its maximum.
        _setPlayerPositionText(position, duration);

        if(_seekBar != null) {
            _seekBar.setMax(duration);
            _seekBar.setProgress(position);
        }
    }

    /**
     * Fits the video view inside this view while keeping the video's aspect ratio, so either the
     * width or the height matches this view. The video view's layout params must be RelativeLayout
     * params. Any zero size returns without change.
     */
    public void onVideoSizeReady(int width, int height, View videoViewContainerView) {
        if (videoViewContainerView == null) {
            return;
        }

        int availableWidth = getWidth();
        int availableHeight = getHeight();

        if(availableWidth == 0 || availableHeight == 0 || width == 0 || height == 0)
            return;

        float videoRatio = (float) width / (float) height;
        float frameRatio = (float) availableWidth / (float) availableHeight;

        int newWidth;
        int newHeight;

        // A video at least as wide as the frame fills the width: 1920 by 800 (2.4) in 1080 by 608
        // (about 1.78) becomes 1080 by 450. A narrower one fills the height instead.
        if (videoRatio >= frameRatio) {
            // as wide as the parent
            newWidth = availableWidth;
            newHeight = (int) (newWidth / videoRatio);
        } else {
            newHeight = availableHeight;
            newWidth = (int) (newHeight * videoRatio);
        }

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
        // Requires init. The request result becomes the root video and starts the first video: for
        // a playlist the item matching the root's key, otherwise the root itself through
        // _playNextVideo. On failure the key and fields are kept so the next play-button tap
        // retries.
        if (_kijkPlayerConfiguration == null) {
            throw new RuntimeException("KijkPlayerView is not initialized, init should be called first.");
        }

        TreeLogger.logVerbose("PrepareToPlay: %s", key);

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
                        // Data that arrives after onDestroy is dropped.
                        if(_isDestroyed) {
                            TreeLogger.logInfo("VideoData loaded after player was destroyed.");
                            return;
                        }

                        if (videoData == null) {
                            onError();
                        } else {
                            _rootVideoData = videoData;

                            // Play the video
                            if(videoData.isPlaylist()) {
                                // The playlist's own key picks the starting item; a null match
                                // falls back to _playNextVideo() inside the overload.
                                _playNextVideo(videoData.getPlaylist().getVideo(videoData.getVpaKey()));
                            } else {
                                // For a single video _nextVideo returns the root while nothing is
                                // current, and if it returns null the root is used anyway.
                                _playNextVideo();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Asks _nextVideo for the next video and makes it current; when none comes back but root data
     * exists, the root becomes the current video.
     */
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
        // Wraps the numeric code in the general error text.
        displayErrorDialog(getContext().getString(R.string.sp_error_general, Integer.toString(error)));
    }

    /**
     * Builds a borderless dialog with the message rendered as HTML, links clickable and in the
     * primary color. A tap on the content or outside it closes the dialog. The context must be an
     * Activity, and nothing appears while it is finishing.
     */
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
        // Html.fromHtml interprets the message's markup, so error texts may carry links.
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

        boolean shouldShowDialog = !((Activity) getContext()).isFinishing();
        if(shouldShowDialog) {
            dialog.show();
            TreeLogger.logInfo("Showing error dialog with text: " + errorText.getText().toString());
        } else {
            TreeLogger.logInfo("Error dialog was not shown because the activity is already finishing!");
        }
    }

    /**
     * Maps a volume to an icon tag: 0 is muted, up to 33% of the maximum the low icon, up to 66%
     * the middle icon, and above that full. With a maximum of 15, volume 5 exceeds 4.95 and gets
     * the middle icon.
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

    /**
     * Posted by notifyVideoProgress; applies one progress report to the views and drives the sneak
     * peek for the next playlist item.
     */
    protected class SeekProgressRunnable implements Runnable {
        protected long _progressMillis;
        protected long _durationMillis;

        /**
         * Both values are milliseconds.
         */
        public SeekProgressRunnable(long positionMillis, long durationMillis) {
            this._progressMillis = positionMillis;
            this._durationMillis = durationMillis;
        }

        @Override
        public void run() {
            // The text updates unless only the seekbar may change, and the seekbar unless only the
            // text may; both show whole seconds.
            if (_positionUpdatesStatus != PositionUpdatesState.ONLY_SEEKBAR) {
                _setPlayerPositionText(_progressMillis/1000, _durationMillis/1000);
            }
            if (_positionUpdatesStatus != PositionUpdatesState.ONLY_TEXT) {
                _seekBar.setMax((int) (_durationMillis/1000));
                _seekBar.setProgress((int) (_progressMillis/1000));
            }

            // Remaining whole seconds, each value truncated on its own: 600000 ms and 540500 ms
            // give 600 - 540 = 60.
            int timeRemaining = (int) (_durationMillis/1000 - _progressMillis/1000);

            if(getPlayerSettings() != null) {
                float minTimeRemainingConfiguration = getPlayerSettings().getSneakPeakMinRemaining();
                float maxTimeRemainingConfiguration = getPlayerSettings().getSneakPeakMaxRemaining();
                // The sneak peek window is a percentage of the duration, clamped between the
                // configured minimum and maximum seconds; a computed 60 s with a maximum of 30
                // becomes 30.
                int percentageRemainingConfiguration = Math.round((getPlayerSettings().getSneakPeakPercentage() / 100) * (_durationMillis/1000));

                int currentTimeRemaining = percentageRemainingConfiguration;

                if(currentTimeRemaining > maxTimeRemainingConfiguration)
                    currentTimeRemaining = (int) maxTimeRemainingConfiguration;
                else if(currentTimeRemaining < minTimeRemainingConfiguration)
                    currentTimeRemaining = (int) minTimeRemainingConfiguration;


                // Inside the window a hidden sneak peek appears only when the playlist has a next
                // item; a visible one just updates its remaining time.
                if(timeRemaining < currentTimeRemaining) {
                    if(_sneakPeek.getVisibility() == GONE) {
                        if(_rootVideoData.isPlaylist() && _rootVideoData.getPlaylist().getCurrentIndex() < _rootVideoData.getPlaylist().size() - 1) {
                            _updateSneakPeek(timeRemaining);
                            _showSneakPeek(_rootVideoData.getPlaylist().getNextItem());
                        }
                    } else {
                        _updateSneakPeek(timeRemaining);
                    }
                } else if(_sneakPeek.isClickable()) {
                    // Outside the window, for example after seeking back, a clickable sneak peek
                    // is faded out.
                    _hideSneakPeek();
                }
                // In the last second the sneak peek is hidden whatever the window says.
                if(timeRemaining <=  1) {
                    _hideSneakPeek();
                }
            }
        }
    }

}

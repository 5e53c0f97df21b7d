package nl.zallevel.player.view;
import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.log.Logger2;
import java.util.ArrayList;
import java.util.List;

import nl.zallevel.player.R;
import nl.zallevel.player.configuration.ConfigurationDataRequest;
import nl.zallevel.player.configuration.KijkPlayerConfiguration;
import nl.zallevel.player.configuration.Theme;
import nl.zallevel.player.drawable.MarkerDrawable;
import nl.zallevel.player.metadata.Folder;
import nl.zallevel.player.metadata.VideoData;
import nl.zallevel.player.metadata.VideoDataRequest;
import nl.zallevel.player.metadata.VideoListItemData;
import nl.zallevel.player.player.BrightcovePlayer;
import nl.zallevel.player.player.EricssonPlayer;
import nl.zallevel.player.player.KijkPlayer;
import nl.zallevel.player.player.PlayerEventListener;
import nl.zallevel.player.plugin.Event;
import nl.zallevel.player.plugin.Plugin;
import nl.zallevel.player.settings.PlayerSettings;
import nl.zallevel.player.utils.FullscreenCallback;
import nl.zallevel.player.utils.ResizingInterface;
import nl.zallevel.player.utils.Utilities;

import compat.FontResources;

public class KijkPlayerView extends FrameLayout {
    private VideoData _currentVideoData;
    private VideoData _rootVideoData;

    private KijkPlayerConfiguration _kijkPlayerConfiguration;
    private FullscreenCallback _fullscreenCallback;
    private KijkPlayer _player;
    private Theme _theme;
    private AdSeekBar _seekBar;
    private ImageView _logoButton;
    private ImageView _rewindButton;
    private ImageView _volumeButton;
    private ImageView _nextButton;
    private ImageView _playlistButton;
    private ImageView _fullscreenButton;
    private ViewGroup _playerHeader;
    private ViewGroup _playerFooter;
    private LinearLayout _pluginLayout;
    private View _separator1;
    private View _separator2;
    private View _separator5;
    private View _separator6;
    private View _separator7;

    private List<Plugin> _plugins = new ArrayList<>();
    private Handler _hideAndShowHandler;
    private Runnable _minifyOverlayRunnable;
    private View _playlistOverlay;
    private OverlayState _overlayState = OverlayState.NONE;
    private PresentationMode _presentationMode = PresentationMode.NORMAL;

    /**
     * Milliseconds, as postDelayed expects: 10 seconds.
     */
    private static final long INTERVAL_SHOW_CONTROLS = 10000;

    public enum PresentationMode {
        NORMAL,
        FULLSCREEN
    }

    private enum OverlayState {
        FULL,
        MINIMALISTIC,
        NONE,
        LOCKED,
        SHARED
    }

    private void _clearPlugins() {
        // Plugin configuration parsers are unregistered along with the plugins, so none of them
        // outlive their plugin.
        ConfigurationDataRequest.unregisterAllPluginConfigurationParsers();
        _plugins.clear();
    }

    private void _createNewPlayer(final KijkPlayer.Type type) {
        // The old player is destroyed before its replacement is built, so the two never run side
        // by side.
        if (_player != null) {
            _player.onDestroy(null);
        }

        Logger2.logVerbose("Type of player: %s ", type);

        if (type == KijkPlayer.Type.ERICSSON) {
            _player = new EricssonPlayer(KijkPlayerView.this, _kijkPlayerConfiguration);
        } else if (type == KijkPlayer.Type.BRIGHTCOVE) {
            _player = new BrightcovePlayer(KijkPlayerView.this, _kijkPlayerConfiguration);
        } else {
            throw new RuntimeException("Unknown player type: " + _currentVideoData.getHostingService().name());
        }

        // Every player event is forwarded to the plugins unchanged.
        _player.setPlayerEventListener(new PlayerEventListener() {
            @Override
            public void onEvent(Event event) {
                sendEventToPlugins(event);
            }
        });
    }

    private void _determineVisibilityHeaderAndFooter(boolean showControls) {
        // The overlay state is reset to NONE whatever the header and footer settings are.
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
            play();
        }
    }

    /*
        Shows all hideable footer elements, then after the next layout pass hides them
        one at a time, in array order, until the footer fits.
     */
    private void _doRelayout() {
        ResizingInterface logoResizer = new ResizingInterface() {
            @Override
            public int setVisibility(boolean visible) {
                final int separatorWidth = getResources().getDimensionPixelSize(R.dimen.sp_separator_width);

                // The logo is made invisible and unclickable on every call, whatever the visible
                // flag says.
                _logoButton.setVisibility(View.INVISIBLE);
                _logoButton.setClickable(false);
                _separator5.getLayoutParams().width = 0;

                return _logoButton.getWidth() + separatorWidth;
            }
        };

        ResizingInterface rewindResizer = new ResizingInterface() {
            @Override
            public int setVisibility(boolean visible) {
                boolean isDone = _player != null && _player.isDone();
                boolean showRewindButton = visible
                        && _currentVideoData != null
                        && !_currentVideoData.getMetadata().getEntitlement().getIsLive()
                        && !isDone;

                // Hide the rewind button on screens narrower than 300dp
                if (Utilities.getDpFromPx(getContext(), getWidth()) < 300) {
                    showRewindButton = false;
                }

                final int buttonWidth = getResources().getDimensionPixelSize(R.dimen.sp_footer_button_width);
                final int separatorWidth = getResources().getDimensionPixelSize(R.dimen.sp_separator_width);

                _rewindButton.setVisibility(showRewindButton ? View.VISIBLE : View.INVISIBLE);
                // INVISIBLE alone would keep the space, so the width is set to 0 to actually free
                // it for the other controls.
                _rewindButton.getLayoutParams().width = showRewindButton ? buttonWidth : 0;
                _separator1.getLayoutParams().width = showRewindButton ? separatorWidth : 0;

                return buttonWidth + separatorWidth;
            }
        };

        ResizingInterface volumeResizer = new ResizingInterface() {
            @Override
            public int setVisibility(boolean visible) {
                final int buttonWidth = getResources().getDimensionPixelSize(R.dimen.sp_footer_button_width);
                final int separatorWidth = getResources().getDimensionPixelSize(R.dimen.sp_separator_width);

                _volumeButton.getLayoutParams().width = visible ? buttonWidth : 0;
                _separator2.getLayoutParams().width = visible ? separatorWidth : 0;

                return buttonWidth + separatorWidth;
            }
        };

        final ResizingInterface pluginResizer = new ResizingInterface() {
            @Override
            public int setVisibility(boolean visible) {
                final int pluginsChildCount = _pluginLayout.getChildCount();

                if (pluginsChildCount > 0
                    && _pluginLayout.isEnabled()) {

                    // GONE removes the whole plugin strip. The width returned is the one measured
                    // before hiding, and it is 0 when there are no plugins or the layout is
                    // disabled.
                    _pluginLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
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

                final int buttonWidth = getResources().getDimensionPixelSize(R.dimen.sp_footer_button_width);

                _fullscreenButton.getLayoutParams().width = showButton ? buttonWidth : 0;

                return buttonWidth;
            }
        };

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
            return;
        }

        // show all "hideable" UI elements
        for (ResizingInterface hideable : hideables) {
            if (hideable != null) {
                hideable.setVisibility(true);
            }
        }

        _playerFooter.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener only exists from API 16 on. Older devices need the
                // deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself first, so it runs once per relayout. Otherwise
                    // the requestLayout below would fire it again and keep hiding elements.
                    _playerFooter.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    _playerFooter.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // hide one button at a time
                int difference = _validLayoutDifference();
                int i = 0;
                // Hides elements front to back and stops once the overflow is no longer positive.
                // Logo goes first and fullscreen last. Each resizer returns the pixels it counts
                // as freed, and null entries free nothing. Reordering the array changes which
                // controls disappear first on narrow footers.
                for (; i < hideables.length && difference > 0; i++) {
                    difference -= hideables[i] == null ? 0 : hideables[i].setVisibility(false);
                }
                Logger2.logInfo("Hid " + (i > 0 ? i - 1 : 0) + " elements out of the " + hideables.length + " hideable ones.");

                _playerFooter.requestLayout();
            }
        });

        // Trigger a layout pass
        _playerFooter.requestLayout();
    }

    private void _fillPlaylistOverlay() {
        final PlaylistAdapter adapter = new PlaylistAdapter();
        adapter.applyTheme(_theme.getPrimaryColor(), _theme.getBackgroundColor());

        if (_rootVideoData.isPlaylist()) {
            // This reads folder 0, so the playlist must have at least one folder. A default first
            // folder is shown as a flat item list; otherwise the folders themselves are listed.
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
                Object item = adapter.getItem(position);
                if (item instanceof VideoData) {
                    _setCurrentVideo((VideoData) item);
                    _hidePlaylistOverlay(false);
                } else if (item instanceof VideoListItemData) {
                    // Playlist item
                    _hidePlaylistOverlay(false);

                    if (_player != null && !_player.isExternalDisplayEnabled()) {
                        _startLoading();
                    }

                    VideoDataRequest.requestVideoData(getContext().getApplicationContext(), ((VideoListItemData) item).getAction().getVpaKey(), null, _kijkPlayerConfiguration, new VideoDataRequest.VideoDataCallback() {
                        @Override
                        public void onError(String message) {
                            stopLoading();
                            displayErrorDialog(nl.zallevel.player.log.Error.VIDEO_NOT_FOUND);
                        }

                        @Override
                        public void onSuccess(VideoData videoData) {
                            videoData.setParent(_rootVideoData);

                            stopLoading();

                            // clear all markers
                            if (_seekBar != null) {
                                // This assumes the progress drawable is a LayerDrawable whose
                                // background layer is a MarkerDrawable. Any other setup throws
                                // ClassCastException.
                                MarkerDrawable markerDrawable = (MarkerDrawable)((LayerDrawable)_seekBar.getProgressDrawable()).findDrawableByLayerId(android.R.id.background);
                                markerDrawable.clearMarkers();
                            }

                            // The current playlist item only advances after the video data has
                            // loaded. On error the previous item stays current.
                            _rootVideoData.getPlaylist().setCurrentItem((VideoListItemData) item);

                            _setCurrentVideo(videoData);
                        }
                    });
                } else if (item instanceof Folder) {
                    Folder folder = (Folder) item;

                    // indexOf returns -1 when the current item is not in this folder, and that
                    // value is passed on as the selection.
                    int selectedIndex = folder.getItems().indexOf(_rootVideoData.getPlaylist().getCurrentItem());
                    adapter.setItems(folder.getItems(), selectedIndex);
                    _showPlaylistFolderHeader(folder);
                }
            }
        });
        view.setAdapter(adapter);

        // Wait for view to be created and then set selection
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setSelection(_rootVideoData.getPlaylist().getCurrentIndex());
            }
        });
    }

    private void _fillSettingsPopup(View settingsPopup) {
        final LinearLayout container = (LinearLayout) settingsPopup.findViewById(R.id.settingsContainer);
        final String[] availableSubtitles = _player.getAvailableSubtitles();

        // Add "Off" item
        final CheckedTextView li_checkable = (CheckedTextView)LayoutInflater.from(getContext()).inflate(R.layout.sp_setting_checkable_text, container, false);
        String itemTag = getContext().getString(R.string.sp_off);
        li_checkable.setText(itemTag);
        // The "Off" tag is the localized label itself. The selection check below compares tags, so
        // an empty or null current subtitle matches this item.
        li_checkable.setTag(itemTag);
        container.addView(li_checkable);
        container.setTag(itemTag);

        // Add countrycode items
        if (availableSubtitles != null) {
            for (String countryCode : availableSubtitles) {
                // Hyphens become underscores for the lookup key, e.g. "nl-NL" becomes "nl_NL". The
                // raw code stays as the tag.
                String countryName = Utilities.getString(getContext(), countryCode.replace("-", "_"));
                final CheckedTextView li_checkable2 = (CheckedTextView) LayoutInflater.from(getContext()).inflate(R.layout.sp_setting_checkable_text, container, false);
                li_checkable2.setText(countryName);
                li_checkable2.setTag(countryCode);
                // Inserting at index 1 keeps "Off" first but reverses the subtitle order. For
                // example, [a, b, c] becomes Off, c, b, a.
                container.addView(li_checkable2, 1);
            }
        }

        // set the initial selected subtitle
        String selectedItem = _player.getCurrentSubtitle();
        itemTag = TextUtils.isEmpty(selectedItem) ? itemTag : selectedItem;

        // The first matching state wins, so the checked color must come before the wildcard.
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

        // Every child of the container is cast to CheckedTextView and wired here, so the container
        // must hold only these items.
        for (int i = 0; i < container.getChildCount(); i++) {
            final CheckedTextView checkable = (CheckedTextView) container.getChildAt(i);
            checkable.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    _selectSubtitle((String) checkable.getTag());
                }
            });

            checkable.setTypeface(FontResources.getFont(getContext(), R.font.open_sans_light));

            final StateListDrawable drawable = new StateListDrawable();

            final ColorDrawable selectedColor = new ColorDrawable(_theme.getPrimaryColor());
            final ColorDrawable checkedColor = new ColorDrawable(_theme.getSeparatorColor());
            final ColorDrawable backgroundColor = new ColorDrawable(_theme.getBackgroundColor());

            // States are matched in the order they are added. Checked therefore wins over pressed,
            // and the wildcard must stay last or it would match every state.
            drawable.addState(new int[]{android.R.attr.state_checked}, checkedColor);
            drawable.addState(new int[]{android.R.attr.state_pressed}, selectedColor);
            drawable.addState(StateSet.WILD_CARD, backgroundColor);

            checkable.setBackgroundDrawable(drawable);
            checkable.setTextColor(csl);

            checkable.setChecked(checkable.getTag().equals(itemTag));
        }
    }

    private String _formatVideoDuration(int videoDurationSeconds) {
        if (videoDurationSeconds < 60) {
            return getContext().getString(R.string.sp_seconds, videoDurationSeconds);
        } else {
            int minutes = videoDurationSeconds / 60;
            // Under 60 s this gives seconds only. From 60 to 299 s it gives minutes and seconds,
            // e.g. 125 gives 2 and 5. From 300 s on it gives whole minutes with the seconds
            // dropped, e.g. 359 gives 5.
            if (videoDurationSeconds < 300) {
                int seconds = videoDurationSeconds % 60;
                return getContext().getString(R.string.sp_minutes_seconds, minutes, seconds);
            } else {
                return getContext().getString(R.string.sp_minutes, minutes);
            }
        }
    }

    /**
     * Sums getTop up the parent chain, giving the offset within the root view. Scroll offsets and
     * translations are not included. v must sit below the root view, or the cast of a non-View
     * parent fails.
     */
    private int _getOffsetFromTop(View v) {
        if (v.getParent() == v.getRootView()) {
            return v.getTop();
        } else {
            return v.getTop() + _getOffsetFromTop((View) v.getParent());
        }
    }

    /**
     * Blends each channel halfway toward white and drops alpha. For example, a channel of 0
     * becomes 128 and 200 becomes 228.
     */
    private int _getStrokeColorPressed() {
        float pressFactor = 0.50f; // lower factor means brighter
        return Color.rgb(
            255 - (int) ((255 - Color.red(_theme.getPrimaryColor())) * pressFactor),
            255 - (int) ((255 - Color.green(_theme.getPrimaryColor())) * pressFactor),
            255 - (int) ((255 - Color.blue(_theme.getPrimaryColor())) * pressFactor)
        );
    }

    private void _goFullscreen() {
        // The button mode is switched before the app is notified. The fullscreen theme, if one is
        // set, is applied after the callback.
        _setFullscreenButtonMode("fullscreen_go_to_small");

        if (_fullscreenCallback != null) {
            // trigger callback that we changed to fullscreen
            _fullscreenCallback.onFullscreenModeChanged(true);
        } else {
            Logger2.logVerbose("Tried to notify app about fullscreen mode change, but there's no subscribed callback!");
        }

        // Apply fullscreen theme if defined
        PlayerSettings ps = getPlayerSettings();
        // Player settings may be null here, and then the current theme is kept.
        if (ps != null && ps.getFullscreenAppearanceTheme() != null) {
            setTheme(ps.getFullscreenAppearanceTheme());
        }

        sendEventToPlugins(new Event("KijkPlayer", 44));
    }
}

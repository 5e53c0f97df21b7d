/*
 * Drives inline video playback for one detail screen across several player backends: a YouTube
 * fragment, JW Player, KijkPlayerView, VimeoView, a Dailymotion web view and a platform VideoView.
 * Each player sits in its own slot of a view array indexed by player type. The constructor finds,
 * hides and configures every player once. playElement maps an element's type string to a numeric
 * type, setVideoType swaps which player is visible, and playVideo loads the content into it.
 * pauseVideo, resumeVideo, stopVideo and release act on the current player, and every end of
 * playback passes through onPlaybackCompleted to a PlaybackListener, which several paths call
 * without a null check, so it needs to be set before playback starts.
 */
package nl.melveza.android.ellano.vertigo.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.config.AppConfig;

import com.dailymotion.websdk.DMWebVideoView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.events.PauseEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;
import com.longtailvideo.jwplayer.media.ads.AdBreak;
import com.longtailvideo.jwplayer.media.ads.AdSource;
import com.longtailvideo.jwplayer.media.ads.Advertising;
import com.longtailvideo.jwplayer.media.ads.AdvertisingBase;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import device.DeviceUtils;

import app.ui.TouchOverlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import nl.zallevel.player.ads.ima.ImaPlugin;
import nl.zallevel.player.configuration.KijkPlayerConfiguration;
import nl.zallevel.player.view.KijkPlayerView;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.android.lib.view.VMImageViewWithPlayButton;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.ellano.DetailActivity;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.views.VimeoView;

import sourcepoint.consent.ConsentManager;

/**
 * Also acts as the completion listener for the VideoView and the Dailymotion view, and receives
 * YouTube's video-ended callback; all of them end in onPlaybackCompleted with a null message.
 */
public class DetailVideoPlayer
  implements MediaPlayer.OnCompletionListener
{
  private final boolean verbose = AppConfig.IS_BETA;
  private final String tag = "DetailVideoPlayer";
  private final Activity activity;
  private final Fragment fragment;
  /**
   * videoType is the content type chosen by playElement (0 YouTube, 1 JW, 2 Kijk, 3 Vimeo, 4
   * Dailymotion, 5 mp4, 6 ffmp4, -1 none). playerType is the slot in playerViews and equals
   * videoType, except that 6 becomes 5.
   */
  private int videoType = -1;
  private int playerType = -1;
  private String currentVideoId = null;
  private YouTubePlayerSupportFragment youTubeFragment = null;
  private YouTubePlayer youTubePlayer = null;
  private YouTubePlayer.Provider youTubeProvider = null;
  private DMWebVideoView dailymotionView = null;
  private View dailymotionContainer = null;
  private KijkPlayerView kijkView = null;
  private View kijkContainer = null;
  private JWPlayerView jwView = null;
  private VimeoView vimeoView = null;
  private View vimeoContainer = null;
  /**
   * Suffix used when building CDN file names; the constructor replaces it with
   * getFallbackSizeSuffix before any path is built.
   */
  private String sizeSuffix = "m2";
  private String currentPath = null;
  private String lastPath = null;
  /**
   * Slot i holds the player for playerType i. playerContainers holds the player's parent only for
   * the recognised player classes and stays null for the YouTube view, so getActiveContainer falls
   * back to the view itself.
   */
  private View[] playerViews = null;
  private View[] playerContainers = null;
  private View spareView = null;
  private View playButtonView = null;
  private int videoWidth = 0;
  private int videoHeight = 0;
  private boolean completed = false;
  private boolean playing = false;
  /**
   * Set by YouTube's fullscreen listener and by showFullScreen; onBackPressed reads it to decide
   * whether Back should leave fullscreen.
   */
  private boolean fullscreen = false;
  private boolean paused = false;
  private VMMediaElement currentElement = null;
  /**
   * Path last handed to a player. playVideo skips loading when the new path equals it, until
   * clearLastPlayed resets it.
   */
  private String lastPlayedPath = null;
  private PlaybackListener playbackListener = null;

  /**
   * All player discovery depends on playButtonView being non-null; without it playerViews stays
   * null. YouTube is initialised only when the fragment manager, key and listener are all
   * supplied.
   */
  public DetailVideoPlayer(Activity activity, Fragment fragment, VMImageViewWithPlayButton playButtonView, View containerLayout, FragmentManager fragmentManager, String youTubeDeveloperKey, YouTubePlayer.OnInitializedListener youTubeInitListener)
  {
    this.activity = activity;
    this.fragment = fragment;
    this.playButtonView = playButtonView;
    this.sizeSuffix = getFallbackSizeSuffix(activity, activity.getResources());

    if (this.playButtonView != null) {
      View youTubeView = null;


      if (fragmentManager != null && youTubeDeveloperKey != null && youTubeInitListener != null) {
        youTubeView = initYouTube(fragmentManager, youTubeDeveloperKey, youTubeInitListener);
      }

      // The width comes from the play-button image so that setupVimeo can size the web player to
      // it. The height comes from a dimension resource and is applied to every player.
      this.videoWidth = this.playButtonView.getWidth();
      this.videoHeight = activity.getResources().getDimensionPixelSize(R.dimen.detail_article_video_height);

      // the index is the player type; index 0 is the view of the YouTube fragment
      int[] playerViewIds = {2131362952, 2131362949, 2131362950, 2131362951, 2131362947, 2131362948};
      this.playerViews = new View[playerViewIds.length];
      this.playerContainers = new View[playerViewIds.length];

      for (int i = 0; i < this.playerViews.length; i++)
      {
        this.playerViews[i] = (i == 0 ? youTubeView : containerLayout.findViewById(playerViewIds[i]));

        if (this.playerViews[i] != null) {
          if (this.verbose) {
            new StringBuilder().append("[ctor] i=").append(i).append(", view OK");
          }

          // Every player that is found gets the same fixed height before its setup runs.
          this.playerViews[i].getLayoutParams().height = this.videoHeight;

          // For each recognised player class, the parent becomes the container and is hidden until
          // setVideoType shows it. The player's one-time setup runs here, after videoWidth and
          // videoHeight are known.
          if ((this.playerViews[i] instanceof VimeoView)) 		{
            this.playerContainers[i] = ((View)this.playerViews[i].getParent());
            this.playerContainers[i].setVisibility(View.GONE);

            this.vimeoView = ((VimeoView)this.playerViews[i]);
            this.vimeoContainer = this.playerContainers[i];

            setupVimeo();

          } else if ((this.playerViews[i] instanceof DMWebVideoView)) {
            this.playerContainers[i] = ((View)this.playerViews[i].getParent());
            this.playerContainers[i].setVisibility(View.GONE);

            this.dailymotionView = ((DMWebVideoView)this.playerViews[i]);
            this.dailymotionContainer = this.playerContainers[i];

            setupDailymotion();

          } else if ((this.playerViews[i] instanceof VideoView)) {
            this.playerContainers[i] = ((View)this.playerViews[i].getParent());
            this.playerContainers[i].setVisibility(View.GONE);

            setupVideoView((VideoView)this.playerViews[i], this.playerContainers[i]);

          } else if ((this.playerViews[i] instanceof KijkPlayerView)) {
            this.playerContainers[i] = ((View)this.playerViews[i].getParent());
            this.playerContainers[i].setVisibility(View.GONE);

            this.kijkContainer = this.playerContainers[i];
            this.kijkView = ((KijkPlayerView)this.playerViews[i]);

            setupKijkPlayer();

          } else if ((this.playerViews[i] instanceof JWPlayerView)) {
            this.playerContainers[i] = ((View)this.playerViews[i].getParent());
            this.playerContainers[i].setVisibility(View.GONE);

            this.jwView = ((JWPlayerView)this.playerViews[i]);

            setupJwPlayer();

          } else {
            // Any other view, such as the YouTube fragment's view in slot 0, has no container and
            // is hidden directly.
            this.playerViews[i].setVisibility(View.GONE);
          }
        } else {
          new StringBuilder().append("[ctor] i=").append(i).append(", view FAIL");
        }
      }
    }
    // No player is selected after construction, so getPlayerView, getContainerView and
    // getActiveContainer return null until setVideoType runs.
    this.videoType = (this.playerType = -1);
  }


  /**
   * Wider than 640 dp picks "x1" on tablets and "h3" otherwise, so a 720 dp phone gets "h3". At
   * 640 dp or less it picks "m3" on tablets and "m1" otherwise. Without a screen config, the phone
   * suffix string resource is used.
   */
  public static String selectSizeSuffix(Context context, Resources resources) {
      Util.ScreenConfig screenConfig = VertigoUI.getInstance().getScreenConfig();
      if (screenConfig != null) {
          if (screenConfig.screenWidthDp > 640) {
              return DeviceUtils.isTablet(context) ? "x1" : "h3";
          }
          return DeviceUtils.isTablet(context) ? "m3" : "m1";
      }
      return resources.getString(R.string.detail_image_sizesuffix_phone);
  }

/**
 * The activity is cast to DetailActivity, and its anchor view becomes the Dailymotion root layout.
 * Completion is routed to onCompletion.
 */
private void setupDailymotion()
  {
    if ((this.dailymotionView != null) && (this.activity != null) && (!this.activity.isFinishing())) {
      this.dailymotionView.setRootLayout(((DetailActivity)this.activity).getAnchorView());
      this.dailymotionView.setOnCompletionListener(this);
    }
  }

/**
 * Configures the JW view only while its playlist is empty. Controls are shown, sound is on,
 * autostart is off and the view starts out of fullscreen.
 */
private void setupJwPlayer()
  {
    if ((this.jwView.getConfig().getPlaylist() == null) || (this.jwView.getConfig().getPlaylist().isEmpty())) {
      this.jwView.setControls(true);
      this.jwView.setMute(false);
      this.jwView.getConfig().setAutostart(Boolean.valueOf(false));
      this.jwView.setFullscreen(false, false);
      this.jwView.addOnPauseListener(event -> DetailVideoPlayer.this.onJwPause(event));
      this.jwView.addOnPlayListener(event -> DetailVideoPlayer.this.onJwPlay(event));

      // During construction currentElement is still null, so nothing loads here; playVideo loads
      // content later.
      if (this.currentElement != null) {
        // The element's videoUri is placed into an HLS manifest URL, and buildAdvertising attaches
        // a VAST preroll built for the same value.
        String hlsUrl = String.format("https://content.jwplatform.com/manifests/%s.m3u8", this.currentElement.videoUri);
        this.jwView.load(Collections.singletonList(new PlaylistItem(hlsUrl)), buildAdvertising(this.activity, this.currentElement.videoUri));
      }
    }
  }

private void setupKijkPlayer()
  {
    // The IMA plugin is added before init. The configuration is built from a fixed application id
    // string.
    if ((this.kijkView != null) && (this.activity != null) && (!this.activity.isFinishing())) {
      this.kijkView.addPlugin(new ImaPlugin(this.activity));
      this.kijkView.init(new KijkPlayerConfiguration("nl.mirofen.ellano"));
    }
  }

/**
 * Wires a VideoView to a custom controller whose fullscreen button hands playback to a separate
 * activity. The first prepare after playVideo starts the video.
 */
private void setupVideoView(final VideoView videoView, final View containerView)
  {
    // The background color value is passed through unchanged.
    videoView.setBackgroundColor(-2234384);

    final VMMediaController mediaController = new VMMediaController(this.activity);
    // When the controller goes fullscreen, the inline view is stopped, hidden and reported as
    // completed with a null message, while VMMediaController.onClick opens the fullscreen
    // activity.
    mediaController.setOnFullScreenListener(new nl.melveza.android.VMMediaController.OnFullScreenListener()
    {
    public void onFullScreenChanged(boolean startFullscreenActivity)
      {
        videoView.stopPlayback();
        videoView.setVisibility(View.GONE);

        DetailVideoPlayer.this.onPlaybackCompleted(null);
      }
    });
    videoView.setMediaController(mediaController);

    videoView.setOnCompletionListener(this);
    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
    {
      public void onPrepared(MediaPlayer mp) {
        // playVideo leaves playing false for types 5 and 6, so the first prepare after it passes
        // this guard. A prepare while playing is already true does nothing.
        if (!DetailVideoPlayer.this.playing) {
          DetailVideoPlayer.this.playing = true;
          DetailVideoPlayer.this.paused = false;

          DetailVideoPlayer.this.playbackListener.onVideoStarted2();

          // The controller is anchored to the container and bound to the view only once the player
          // is prepared.
          mediaController.setAnchorView(containerView);
          mediaController.setMediaPlayer(videoView);

          // The listener is asked for the resume position again. Values of 0 or more cause a seek,
          // and -1 starts from the beginning.
          int resumePosition = DetailVideoPlayer.this.playbackListener.getResumePosition();
          if (resumePosition > -1) {
            videoView.seekTo(resumePosition);
          }
          videoView.start();

          mediaController.show();
        }
      }
    });
  }

private void setupVimeo()
  {
    if ((this.vimeoView != null) && (this.activity != null) && (!this.activity.isFinishing())) {
      // Pixel sizes become dp by dividing by display density and flooring. For example, 1080 px at
      // density 2.625 gives 411 dp.
      int videoWidthDp = (int)Math.floor(this.videoWidth / this.activity.getResources().getDisplayMetrics().density);
      int videoHeightDp = (int)Math.floor(this.videoHeight / this.activity.getResources().getDisplayMetrics().density);

      this.vimeoView.setVideoPlayerSize(videoWidthDp, videoHeightDp);
      // Vimeo completion is reported with a null message, like the other players.
      this.vimeoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
          DetailVideoPlayer.this.onPlaybackCompleted(null);
        }
      });
      this.vimeoView.setDetailActivity((DetailActivity)this.activity);
    }
  }

/**
 * Looks up the YouTube fragment by id and initialises it with the key. The wrapping listener
 * stores the provider and player on success and forwards both outcomes to the caller's listener.
 * Returns the fragment's view, or null when the fragment is absent, which leaves slot 0 of
 * playerViews empty.
 */
private View initYouTube(FragmentManager fragmentManager, String youTubeDeveloperKey, final YouTubePlayer.OnInitializedListener listener)
  {
    this.youTubeFragment = ((YouTubePlayerSupportFragment)fragmentManager.findFragmentById(R.id.youtube_player_fragment));
    if (this.youTubeFragment != null) {
      this.youTubeFragment.initialize(youTubeDeveloperKey, new YouTubePlayer.OnInitializedListener() {
        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
          if (DetailVideoPlayer.this.verbose) {
            new StringBuilder().append("** YouTube init FAIL: ").append(result.toString());
          }

          if (listener != null) {
            listener.onInitializationFailure(provider, result);
          }
        }

        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
          DetailVideoPlayer.this.youTubeProvider = provider;
          DetailVideoPlayer.this.youTubePlayer = player;

          if (DetailVideoPlayer.this.verbose) {
            new StringBuilder().append("** YouTube init OK ** ").append(DetailVideoPlayer.this.youTubePlayer).append(", ").append(wasRestored);
          }

          DetailVideoPlayer.this.youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
          DetailVideoPlayer.this.youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
            public void onFullscreen(boolean fullscreen) {
              DetailVideoPlayer.this.fullscreen = fullscreen;
            }
          });
          DetailVideoPlayer.this.youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener()
          {
            public void onAdStarted()
            {
            }

            public void onError(YouTubePlayer.ErrorReason reason) {
              // YouTube errors reach the listener with null text; the error reason is not passed
              // on.
              DetailVideoPlayer.this.playbackListener.onPlaybackError(null);
            }

            public void onLoaded(String videoId)
            {
            }

            public void onLoading()
            {
            }

            // onCompletion reports null to the listener.
            public void onVideoEnded() {
              DetailVideoPlayer.this.onCompletion(null);
            }

            public void onVideoStarted() {
              // Marks playing and unpaused before notifying, so the listener sees a consistent
              // state.
              DetailVideoPlayer.this.playing = true;
              DetailVideoPlayer.this.paused = false;

              DetailVideoPlayer.this.playbackListener.onVideoStarted2();
            }
          });
          // Playback events are ignored; the paused state is tracked only through pauseVideo and
          // resumeVideo.
          DetailVideoPlayer.this.youTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener()
          {
            public void onBuffering(boolean buffering)
            {
            }
            public void onPaused() {
            }
            public void onPlaying() {
            }
            public void onSeekTo(int duration) {
            }
            public void onStopped() {
            }
          });

          // Forwarded only after the player is configured, so the caller receives a player with
          // all listeners already attached.
          if (listener != null) {
            listener.onInitializationSuccess(provider, player, wasRestored);
          }
        }
      });
    }
    return this.youTubeFragment == null ? null : this.youTubeFragment.getView();
  }

  /**
   * JW playback keeps the screen on while playing; pausing clears the flag.
   */
  private void onJwPause(PauseEvent event) {
      this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  private void onJwPlay(PlayEvent event) {
      this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

/**
 * Records state, switches the visible player and loads the content. Loading is skipped when the
 * resolved path equals the last played path.
 */
private void playVideo(int videoType, String videoUri, int resumePosition)
  {
    if (this.verbose) {
      new StringBuilder().append("[playVideo(").append(videoType).append(",").append(videoUri).append(",").append(resumePosition).append(")");
    }

    this.completed = false;
    // Types 5 and 6 leave playing false because the VideoView's onPrepared sets it and only starts
    // playback while it is false.
    this.playing = (videoType != 5) && (videoType != 6);
    setVideoType(videoType);
    this.currentVideoId = videoUri;
    // This must come after setVideoType, because getPlayablePath reads videoType to decide whether
    // to build a CDN path for type 6.
    this.currentPath = getPlayablePath(videoUri);

    if ((this.lastPlayedPath != null) && (this.lastPlayedPath.equals(this.currentPath))) {
      if (this.verbose) {
        new StringBuilder().append("[playVideo] Already played: ").append(this.lastPlayedPath);
      }
    } else {
      if (this.verbose) {
        new StringBuilder().append("[playVideo(").append(videoType).append(",").append(videoUri).append(",").append(resumePosition).append(") PLAY");
      }

      // The path is recorded before loading, so a second call with the same element does nothing
      // until clearLastPlayed runs.
      this.lastPlayedPath = this.currentPath;

      VideoView activeView;
      switch (this.videoType) {
        case 0:
          if (this.youTubePlayer != null) {
            this.youTubePlayer.loadVideo(videoUri);
          }
          break;
        case 1:
          if (this.jwView != null) {
            // Uses currentElement.videoUri, which is the same value playElement passes in as
            // videoUri.
            String hlsUrl = String.format("https://content.jwplatform.com/manifests/%s.m3u8", this.currentElement.videoUri);
            this.jwView.load(Collections.singletonList(new PlaylistItem(hlsUrl)), buildAdvertising(this.activity, this.currentElement.videoUri));
            this.jwView.play();
          }

          break;
        case 2:
          if (this.kijkView != null) {
            // Kijk, Vimeo and Dailymotion receive the path unchanged, because getPlayablePath
            // rewrites only type 6.
            this.kijkView.prepareToPlay(this.currentPath);
          }
          break;
        case 3:
          if (this.vimeoView != null) {
            this.vimeoView.setVideoId(this.currentPath);
            this.vimeoView.loadPlayerHtml();
          }
          break;
        case 4:
          if (this.dailymotionView != null) {
            this.dailymotionView.setVideoId(this.currentPath, true);
          }
          break;
        case 5:
        // Both mp4 types use the VideoView in slot 5, since setVideoType maps 6 to player type 5.
        // For ffmp4 the path is already the full CDN file URL.
        case 6:
          if (this.playerViews[this.playerType] != null) {
            activeView = (VideoView) this.playerViews[this.playerType];
            // Places the video surface above its window so it is drawn over the layout.
            activeView.setZOrderOnTop(true);

            ((VideoView)this.playerViews[this.playerType]).setVideoPath(this.currentPath);
            // Seeks before start; onPrepared can seek again to the listener's position.
            if (resumePosition > -1) {
              ((VideoView)this.playerViews[this.playerType]).seekTo(resumePosition);
            }
            activeView.start();
          }
      }
    }
  }

/**
 * Only YouTube can enter fullscreen here. Vimeo can only leave it, and the VideoView types reset
 * the flag. Other types leave it untouched.
 */
private void showFullScreen(boolean fullscreen)
  {
    switch (this.playerType) {
      case 0:
        this.youTubePlayer.setFullscreen(fullscreen);
        this.fullscreen = fullscreen;
        break;
      case 3:
        if (!fullscreen) {
          this.vimeoView.exitFullScreen();
        }
        break;
      case 5:
      case 6:
        new StringBuilder().append("showVideoFullScreen unsupported for ").append(this.playerType);
        this.fullscreen = false;
    }
  }

/**
 * Hides the current player, stops it according to its type, then reports the stop as a completion.
 * releasePlayer is honoured only for YouTube.
 */
private void stopVideo(boolean releasePlayer)
  {
    new StringBuilder().append("[stopVideo] mPlayerType=").append(this.playerType);

    // Hiding comes first, so the view disappears even when the type-specific stop finds no player.
    View activeContainer = getActiveContainer();
    if (activeContainer != null) {
      activeContainer.setVisibility(View.GONE);
    }
    switch (this.playerType) {
      case 0:
        if (this.youTubePlayer != null) {
          if (this.youTubePlayer.isPlaying()) {
            this.youTubePlayer.pause();
          }
          if (releasePlayer) {
            // After release the field is nulled, so later YouTube calls are skipped until
            // initialisation supplies a new player.
            this.youTubePlayer.release();
            this.youTubePlayer = null;
          }
        }
        break;
      case 1:
        if (this.jwView != null) {
          this.jwView.onPause();
        }
        break;
      case 2:
        if (this.kijkView != null) {
          this.kijkView.reset();
        }
        break;
      case 3:
        if (this.vimeoView != null) {
          this.vimeoView.pauseVideo();
        }
        break;
      case 4:
        if (this.dailymotionView != null) {
          this.dailymotionView.pause();
        }
        break;
      // This case also covers ffmp4, because playerType is 5 for it.
      case 5:
        if ((this.playerViews[this.playerType] instanceof VideoView)) {
          ((VideoView)this.playerViews[this.playerType]).pause();
        }
        break;
      default:
        break;
    }

    this.playing = false;

    // The listener's onCompleted gets this text for a stop, and null for a natural end.
    onPlaybackCompleted("Video was stopped");
  }

/**
 * Wraps one VAST preroll break for the video in an Advertising object.
 */
private AdvertisingBase buildAdvertising(Activity activity, String videoUri)
  {
    List adBreaks = new ArrayList();
    adBreaks.add(new AdBreak("pre", AdSource.VAST, buildAdUrl(activity, videoUri)));

    return new Advertising(AdSource.VAST, adBreaks);
  }

  private String getPlayablePath(String path) {
      return getAbsolutePath(path, false);
  }

  /**
   * For type 6, builds a CDN URL from the uri and a size suffix; for example, uri "abc" with
   * suffix "m1" gives a path ending in "abc-m1.mp4". Other types return the uri as given.
   */
  private String getAbsolutePath(String uri, boolean forDownloadPath) {
      String path = null;
      if ((this.activity != null) && (!this.activity.isFinishing())) {
          // Download paths pick a suffix from the current screen through selectSizeSuffix;
          // playable paths use the suffix stored at construction.
          String suffix = forDownloadPath ? selectSizeSuffix(this.activity, this.activity.getResources()) : this.sizeSuffix;
          if (this.videoType == 6) {
              path = "http://cdn.clips.example/vm/h/clips/" + uri + "-" + suffix + ".mp4";
          }

          if (this.verbose) {
              new StringBuilder().append("[getAbsolutePath] TYPE=").append(this.videoType).append(", IN=").append(uri).append(" OUT=").append(path == null ? uri : path);
          }
          return path != null ? path : uri;
      }
      // Returns null once the activity is finishing; onClick then opens nothing.
      return null;
  }

/**
 * A random long and the current epoch milliseconds fill two numeric fields, so each request URL
 * differs.
 */
private String buildAdUrl(Activity activity, String videoUri)
  {
    long randLong = new Random().nextLong();

    long timeInMillis = new Date().getTime();

    // The consent manager is initialised, read and released on every call, so no consent state is
    // held between requests.
    ConsentManager consentManager = ConsentManager.getInstance();
    consentManager.init(activity);
    String gdprConsentString = consentManager.getConsentString();
    if (this.verbose) {
      new StringBuilder().append("Consent string: ").append(gdprConsentString);
    }
    consentManager.release();

    // Locale.ROOT keeps the %d fields in ASCII digits whatever the device locale is. Arguments
    // fill the placeholders in order: video id, random value, timestamp, advertising id twice, the
    // value 1, and the consent string.
    return String.format(Locale.ROOT, "https://7b935.v.fwmrm.net/ad/g/1?prof=YOUR_NETWORK_ID:example_profile&nw=YOUR_NETWORK_ID&caid=%s&csid=example_android_app&flag=+sltp+emcr+exvt&resp=vast2&crtp=vast2s&pvrn=%d&vprn=%d&metr=7;_fw_google_advertising_id=%s&_fw_vcid2=%s;tpcl=PREROLL&slid=preroll&ptgt=a&tpos=0&maxd=20&_fw_gdpr=%d&_fw_gdpr_consent=%s", new Object[] {
            videoUri, Long.valueOf(randLong), Long.valueOf(timeInMillis), EllaNoApp.advertisingId, EllaNoApp.advertisingId, Integer.valueOf(1), gdprConsentString });
  }

/**
 * Chooses between the tablet and phone suffix resources using DeviceUtils.isTablet.
 */
public static String getFallbackSizeSuffix(Context context, Resources resources) {
    return resources.getString(DeviceUtils.isTablet(context) ? R.string.detail_image_sizesuffix_tablet : R.string.detail_image_sizesuffix_phone);
}

public boolean isPaused() {
    return this.paused;
}

public boolean isPlaying() {
    return this.playing;
}

/**
 * True for YouTube and for the VideoView, which includes ffmp4 because it maps to type 5.
 */
public boolean usesInlinePlayer() {
    return (this.playerType == 0) || (this.playerType == 5);
}

/**
 * With a container, hides the player view and the overlay on the container. Otherwise the overlay
 * is hidden on the bare player view.
 */
public void hideCurrentView() {
    View containerView = getContainerView();
    View videoPlayerView = getPlayerView();
    if (containerView != null) {
      videoPlayerView.setVisibility(View.GONE);
      TouchOverlay.hide(containerView);
    } else if (videoPlayerView != null) {
      TouchOverlay.hide(videoPlayerView);
    }
}

@Override
public void onCompletion(MediaPlayer mp) {
  onPlaybackCompleted(null);
}

/**
 * Clears playing before notifying, then marks completed. errorText is null for a natural end.
 */
public void onPlaybackCompleted(String errorText) {
    if (this.verbose) {
      new StringBuilder().append("[onPlaybackCompleted] message=").append(errorText);
    }
    this.playing = false;

    if (this.playbackListener != null)
      this.playbackListener.onCompleted(errorText);
    this.completed = true;
  }

/**
 * Acts only while playing. Only YouTube, JW and the VideoView receive a pause call.
 */
public void pauseVideo()
  {
    if (this.playing)
    {
      if (this.verbose) {
        new StringBuilder().append("[pauseVideo] mPlayerType=").append(this.playerType);
      }

      switch (this.playerType) {
        case 0:
          if (this.youTubePlayer != null) {
            this.youTubePlayer.pause();
          }
          break;
        case 1:
          if (this.jwView != null) {
            this.jwView.onPause();
          }
          break;
        case 5:
          if ((this.playerViews[this.playerType] instanceof VideoView)) {
            ((VideoView)this.playerViews[this.playerType]).pause();
          }
          break;
      }


      // Types 2, 3 and 4 are still marked paused and reported as paused, even though no player
      // call is made for them.
      this.paused = true;

      this.playbackListener.onPauseChanged(true);
    } else if (this.verbose) {
          new StringBuilder().append("[pauseVideo] mPlayerType=").append(this.playerType).append(" NOT PLAYING, cannot PAUSE");
    }
  }

  public void playElement(VMMediaElement videoElement) {
    // A running video is stopped without releasing YouTube, which also reports a completion before
    // the new element starts.
    boolean continuation = isPlaying();
    if (continuation) {
        stopVideo(false);
    }
    // The element is stored before the null check; a null element or one without video stops here,
    // leaving the previous player selected.
    this.currentElement = videoElement;
    if ((videoElement == null) || (!videoElement.hasVideo())) {
        return;
    }
    // Starts at 0 so that "yt" plays on YouTube. For example, "daily" gives 4. An unknown string
    // gives -1, so setVideoType hides the old player and shows none, and no case in playVideo
    // loads anything.
    int videoType = 0;

    if (!"yt".equals(this.currentElement.videoType)) {
        if ("mp4".equals(this.currentElement.videoType)) {
            videoType = 5;
        } else if ("ffmp4".equals(this.currentElement.videoType)) {
            videoType = 6;
        } else if ("kijk".equals(this.currentElement.videoType)) {
            videoType = 2;
        } else if ("jw".equals(this.currentElement.videoType)) {
            videoType = 1;
        } else if ("vo".equals(this.currentElement.videoType)) {
            videoType = 3;
        } else if ("daily".equals(this.currentElement.videoType)) {
            videoType = 4;
        } else {
            videoType = -1;
        }
    }
    // -1 when no listener is set, meaning no seek.
    int resumePosition = this.playbackListener != null ? this.playbackListener.getResumePosition() : -1;

    playVideo(videoType, this.currentElement.videoUri, resumePosition);
}

public void release() {
    // stopVideo releases YouTube only when it is the current type; the block below releases it in
    // every other case.
    stopVideo(true);
    if (this.youTubePlayer != null) {
        this.youTubePlayer.release();
        this.youTubePlayer = null;
    }
}

/**
 * Unlike pauseVideo there is no playing check. Only YouTube, JW and the VideoView are resumed, but
 * every type is reported as unpaused.
 */
public void resumeVideo() {
    if (this.verbose) {
      new StringBuilder().append("[resumeVideo] mPlayerType=").append(this.playerType);
    }

    switch (this.playerType) {
      case 0:
        if (this.youTubePlayer != null) {
          this.youTubePlayer.play();
        }
        break;
      case 1:
        if (this.jwView != null) {
          this.jwView.onResume();
        }
        break;
      case 5:
        if (this.playerViews[this.playerType] != null) {
          ((VideoView)this.playerViews[this.playerType]).start();
        }
        break;
    }

    this.paused = false;

    this.playbackListener.onPauseChanged(false);
}

public void setPlaybackListener(PlaybackListener listener)
  {
    this.playbackListener = listener;
  }

/**
 * Switches the visible player. The old container or view is hidden, and the new player or its
 * container is shown.
 */
public void setVideoType(int videoType) {
    // The old container and view are read before playerType changes, because getPlayerView reads
    // playerType.
    View oldContainer = this.playerType > -1 ? this.playerContainers[this.playerType] : null;
    View oldView = getPlayerView();
    this.playerType = (this.videoType = videoType);
    // ffmp4 plays in the same VideoView as mp4
    if (videoType == 6) {
      this.playerType = 5;
    }

    if (this.verbose) {
      new StringBuilder().append("[setVideoType] init player for type=").append(videoType);
    }

    if (this.playerViews != null) {
      if (oldContainer != null) {
        TouchOverlay.hide(oldContainer);
      } else if (oldView != null) {
        TouchOverlay.hide(oldView);
      }
      View newView = getPlayerView();
      if (newView != null) {
        // Recognised player classes are made visible and their container is shown. The YouTube
        // view has no container and is shown directly.
        if (((newView instanceof DMWebVideoView)) || ((newView instanceof VimeoView)) || ((newView instanceof VideoView)) || ((newView instanceof KijkPlayerView)) || ((newView instanceof JWPlayerView))) {
          newView.setVisibility(View.VISIBLE);
          TouchOverlay.show(this.playerContainers[this.playerType]);
        } else {
          TouchOverlay.show(newView);
        }
      }
    }
  }

  /**
   * After this, playVideo reloads even when the path has not changed.
   */
  public void clearLastPlayed() {
      this.lastPlayedPath = null;
  }

  /**
   * Returns true when Back was consumed by leaving fullscreen. JW and Vimeo are checked through
   * their own fullscreen state first; the shared flag covers YouTube.
   */
  public boolean onBackPressed() {
      if ((this.playerType == 1) && (this.jwView != null) && (this.jwView.getFullscreen())) {
          this.jwView.setFullscreen(false, false);
          return true;
      }
      if ((this.playerType == 3) && (this.vimeoView != null) && (this.vimeoView.getIsFullScreen())) {
          this.vimeoView.exitFullScreen();
          return true;
      }
      if ((this.playerType != -1) && (this.fullscreen)) {
          showFullScreen(false);

          return true;
      }
      return false;
  }

  /**
   * Returns null for -1 or any type outside the array.
   */
  public View getPlayerView() {
      return (this.playerType > -1) && (this.playerType < this.playerViews.length) ? this.playerViews[this.playerType] : null;
  }

  public View getContainerView() {
      return (this.playerType > -1) && (this.playerType < this.playerContainers.length) ? this.playerContainers[this.playerType] : null;
  }

  /**
   * Falls back to the player view when there is no container, as for YouTube.
   */
  public View getActiveContainer() {
      if (this.playerType > -1) {
          return this.playerContainers[this.playerType] != null ? this.playerContainers[this.playerType] : this.playerViews[this.playerType];
      }
      return null;
  }

  /**
   * A MediaController that adds a fullscreen button in its top-right corner. Pressing it pauses
   * the inline VideoView and launches a fullscreen player activity.
   */
  public class VMMediaController extends MediaController
          implements View.OnClickListener
  {
      private ImageButton playButton = null;
      private nl.melveza.android.VMMediaController.OnFullScreenListener fullScreenListener = null;
  
      public VMMediaController(Context context) {
          this(context, true);
      }
  
      public VMMediaController(Context context, boolean useFastForward) {
          super(context, useFastForward);
          createPlayButton(context);
          layoutPlayButton();
      }
  
      private void layoutPlayButton() {
          if (this.playButton != null) {
              // -2 is WRAP_CONTENT for both dimensions.
              FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
              layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
              layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.mediacontroller_playbutton_margintop);
              layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.mediacontroller_playbutton_marginright);
              addView(this.playButton, layoutParams);
          }
      }
  
      private void createPlayButton(Context context) {
          // The button uses the platform play-button style but shows the fullscreen icon on a
          // transparent background.
          this.playButton = new ImageButton(context, null, android.R.style.MediaButton_Play);
          this.playButton.setBackgroundResource(android.R.color.transparent);
          this.playButton.setImageResource(R.drawable.ic_player_btn_fullscreen);
          this.playButton.setOnClickListener(this);
      }
  
      @Override
      public void onClick(View v) {
          // Resolves a download path with the current screen's size suffix. Non-ffmp4 ids come
          // back unchanged.
          String absolutePath = DetailVideoPlayer.this.getAbsolutePath(DetailVideoPlayer.this.currentVideoId, true);
          Uri videoUri = absolutePath != null ? Uri.parse(absolutePath) : null;
          if ((videoUri != null) && (DetailVideoPlayer.this.activity != null) && (!DetailVideoPlayer.this.activity.isFinishing())) {
              // The position is read and the view paused before the listener runs, because the
              // listener stops playback and hides the view.
              int currentPosition = ((VideoView) DetailVideoPlayer.this.playerViews[DetailVideoPlayer.this.playerType]).getCurrentPosition();
              ((VideoView) DetailVideoPlayer.this.playerViews[DetailVideoPlayer.this.playerType]).pause();
              if (this.fullScreenListener != null) {
                  this.fullScreenListener.onFullScreenChanged(true);
              }
              // Launched with request code 10 through the fragment when there is one, so the
              // result is delivered to that fragment rather than to the activity.
              Intent video = InternalVideoPlayerActivity.createIntent(DetailVideoPlayer.this.activity, videoUri, currentPosition, true);
              if (video != null) {
                  if (DetailVideoPlayer.this.fragment != null)
                      DetailVideoPlayer.this.fragment.startActivityForResult(video, 10);
                  else
                      DetailVideoPlayer.this.activity.startActivityForResult(video, 10);
              }
          }
      }
  
      @Override
      public void setAnchorView(View view)
      {
          // The base class rebuilds its child views when anchored, so the button is laid out again
          // to stay visible.
          super.setAnchorView(view);
          layoutPlayButton();
      }
  
      public void setOnFullScreenListener(nl.melveza.android.VMMediaController.OnFullScreenListener fullScreenListener) {
          this.fullScreenListener = fullScreenListener;
      }
  }

  /**
   * Callbacks from the player to its host. getResumePosition returns a position to seek to, or -1
   * for none.
   */
  public static abstract interface PlaybackListener
  {
      public abstract int getResumePosition();
  
      public abstract void onVideoStarted2();
  
      public abstract void onPauseChanged(boolean paused);
  
      /**
       * errorText is null for a natural end and "Video was stopped" when stopVideo ends playback.
       */
      public abstract void onCompleted(String errorText);
  
      /**
       * YouTube errors call this with null text.
       */
      public abstract void onPlaybackError(String errorText);
  }
}

/*
 * Shows a video still with a play button and, on click, swaps in a player view or fragment chosen
 * by the bound media element's videoType string, then tears that player down again.
 * bindMediaElement loads the still, and setActivity, setFragmentManager and
 * setDetailPlaybackCallback should be called before a click, because startPlayback reads those
 * fields when it builds a player. startPlayback first reports to the callback, which lets a parent
 * stop sibling players, then creates the matching player and hides the still. stopPlayback clears
 * the playing and fullscreen flags, shows the still again and removes the player used by the
 * current videoType. The playing and fullscreen flags are shared by the click path, the many
 * player listeners and consumeBackPress.
 */
package nl.melveza.android.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.config.AppConfig;
import app.support.ImageSize;
import app.support.UsageStats;

import com.dailymotion.websdk.DMWebVideoView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.events.CompleteEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.android.lib.view.VMImageViewWithPlayButton;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.VMMediaController;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.ellano.DetailActivity;
import nl.melveza.android.ellano.vertigo.detail.DetailVideoPlayer;

/**
 * Een container voor een VideoView/YouTubePlayerFragment/etc.
 */
public class VMInlineDetailVideoPlayer extends VMImageViewWithPlayButton implements View.OnClickListener {
    /**
     * Created anew for each "yt" start and set back to null in stopPlayback, so it is non-null
     * only while a YouTube fragment has been added to this container.
     */
    private YouTubePlayerSupportFragment youTubeFragment;

    /**
     * Written only by the YouTube fullscreen listener and reset by stopPlayback; consumeBackPress
     * reads it to decide whether a back press is swallowed.
     */
    protected boolean fullscreen = false;
    /**
     * Guards startPlayback so a second click cannot build a second player; each player path sets
     * it on start, and end, error and stopPlayback clear it.
     */
    protected boolean playing = false;

    /**
     * Read at click time to choose the player type and URI; a null element gets the unavailable
     * drawable in bindMediaElement.
     */
    private VMMediaElement mediaElement = null;
    /**
     * Used by the mp4 controller, the vo view (which casts it to DetailActivity) and the kijk and
     * jw factories, which skip playback when it is null or finishing.
     */
    private Activity activity = null;
    private Fragment fragment = null;

    private VimeoView vimeoView = null;
    private DMWebVideoView dailyMotionView = null;

    /**
     * Only the "yt" path needs it, both to add the YouTube fragment and to remove it in
     * stopPlayback.
     */
    private FragmentManager fragmentManager = null;
    private YouTubePlayer youTubePlayer = null;

    /**
     * Handed to the YouTube player in onInitializationSuccess; it keeps the playing flag in step
     * with the player and tears the player down when the video ends or fails.
     */
    private YouTubePlayer.PlayerStateChangeListener playerStateListener = new YouTubePlayer.PlayerStateChangeListener() {
        @Override
        public void onLoading() {}

        @Override
        public void onLoaded(String videoId) {}

        @Override
        public void onAdStarted() {}

        @Override
        public void onVideoStarted() {
            // For YouTube, playing becomes true only here, once the video really starts, not when
            // the fragment is added.
            playing = true;
            View youTubeFragmentView = youTubeFragment.getView();

            if(youTubeFragmentView != null) {
                // Centers the fragment view vertically when it is shorter than this container: a
                // 400 px container with a 300 px view gives a delta of 100 and a top margin of 50.
                // The cast requires the view to carry RelativeLayout params.
                int heightDelta = VMInlineDetailVideoPlayer.this.getHeight() - youTubeFragmentView.getHeight();
                if (heightDelta > 0) {
                    ((RelativeLayout.LayoutParams) youTubeFragmentView.getLayoutParams()).topMargin = heightDelta / 2;
                }
            }
        }

        @Override
        public void onVideoEnded() {
            playing = false;
            // Ending and failing both go through stopPlayback, which removes the fragment and
            // makes the still visible again.
            stopPlayback();
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
            playing = false;
            stopPlayback();
        }
    };

    private YouTubePlayer.OnFullscreenListener fullscreenListener = new YouTubePlayer.OnFullscreenListener() {
        @Override
        public void onFullscreen(boolean fullscreen) {
            // Only YouTube reports fullscreen through this flag; the JW view is asked for its own
            // fullscreen state in consumeBackPress.
            VMInlineDetailVideoPlayer.this.fullscreen = fullscreen;
        }
    };

    private VideoView videoView = null;
    private VMMediaController mediaController = null;
    private VMKijkPlayerView kijkView = null;
    private JWPlayerView jwPlayerView = null;

    /**
     * The parent detail view registers itself here, so starting one player lets it stop every
     * other player in the same layout.
     */
    private DetailPlaybackCallback playbackCallback = null;

    // ----------------------------------------------------------------------------
    //region :: Constructors

    public VMInlineDetailVideoPlayer(Context context) {
        this(context, null);
    }

    @SuppressWarnings("WeakerAccess")
    public VMInlineDetailVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("WeakerAccess")
    public VMInlineDetailVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER);
        // A fresh id per container matters because the YouTube fragment is added into this view by
        // getId(); several players in one layout each need a distinct id.
        setId(Util.generateViewId());
        // A tap anywhere on the container starts playback, because onClick only calls
        // startPlayback.
        setOnClickListener(this);
    }
    //endregion

    // ----------------------------------------------------------------------------
    //region :: Player management

    /**
     * Voegt de view gecentreerd toe, met de afmetingen van deze container.
     *
     * @param view De view in kwestie.
     */
    private void showVideoView(View view) {
        new StringBuilder().append("[addCenteredView] size: ").append(getWidth()).append("x").append(getHeight());
        RelativeLayout.LayoutParams params;

        // The player takes the container's pixel size at this moment as fixed params and is
        // centered in it.
        params = new RelativeLayout.LayoutParams(getWidth(), getHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(view, params);
    }

    private void startJwPlayer(String url) {
        // Only one JW view per container: while one exists a new call does nothing, and
        // stopPlayback nulls the field so the next click can build a fresh one.
        if (jwPlayerView == null) {
            if (activity != null && !activity.isFinishing()) {
                jwPlayerView = PlayerFactory.createPlayerView(activity, url);

                // The factory may return null, so the listener is attached only to a real view;
                // the null case falls through to stopPlayback below.
                if (jwPlayerView != null) jwPlayerView.addOnCompleteListener(new VideoPlayerEvents.OnCompleteListener() {
                    @Override
                    public void onComplete(CompleteEvent completeEvent) {
                        // On completion the view is paused, detached and cleared, and the still
                        // returns.
                        stopPlayback();
                        playing = false;
                    }
                });

                if (jwPlayerView != null) {
                    showVideoView(jwPlayerView);
                    playing = true;
                } else {
                    stopPlayback();
                    playing = false;
                }
            }
        }
    }

    private void startKijkPlayer(String url) {
        // Same single-instance rule as the JW path; the URL is passed to prepareToPlay only after
        // the view has been attached and sized.
        if (kijkView == null) {
            if (activity != null && !activity.isFinishing()) {
                kijkView = PlayerFactory.inflatePlayerView(activity);

                if (kijkView != null) {
                    showVideoView(kijkView);
                    kijkView.prepareToPlay(url);
                } else {
                    stopPlayback();
                }
            }
        }
    }

    /**
     * Start playback op deze VMInlineDetailVideoplayer. De huidige video
     * wordt voorgezet op basis van {@link #mediaElement}, dit methode bepaalt
     * het soort video van de mediaElement.
     * <p></p>
     * Afhankelijk van het type video kan er gebruik gemaakt worden van het {@code fragment}- en/of
     * {@code activity}-object, welke geïnitialiseerd dienen te worden alvorens dit opgeroepen wordt.
     */
    private void startPlayback() {
        // Makes repeated clicks while a video plays a no-op, so the callback is not fired again
        // and no second player is built.
        if(playing) return; // Al playing? Getver, hou op. O_O. **

        // Called before any player is made: the parent stops every other player and skips this
        // one, so at most one video in the layout keeps playing.
        if(playbackCallback != null) {
            playbackCallback.onPlayRequested(this);
        }

        // Without a video nothing is built; each real start is logged once to usage stats and
        // analytics with the media key.
        if(mediaElement != null && mediaElement.hasVideo()) {
            UsageStats.logAction("play_video");
            VMAnalytics.getInstance().trackPlayVideo(mediaElement.getMediaKey());

            int vvWidth, vvHeight;
            switch (mediaElement.videoType) {
                case "mp4":
                case "ffmp4":
                    // An existing VideoView is reused; only the stream path and start call below
                    // run again on a later click.
                    if (videoView == null) {
                        boolean useFirst = "ffmp4".equals(mediaElement.videoType);

                        videoView = new VideoView(getContext());
                        videoView.setBackgroundColor(Color.BLACK);

                        mediaController = new VMMediaController(getContext());
                        // Any fullscreen toggle on the controller stops the inline player
                        // completely rather than resizing it.
                        mediaController.setOnFullScreenListener(new VMMediaController.OnFullScreenListener() {
                            @Override
                            public void onFullScreenChanged(boolean fullScreen) {
                                VMInlineDetailVideoPlayer.this.stopPlayback();
                            }
                        });

                        // Spelertype: 6 voor ffmp4, 5 voor mp4
                        mediaController.configure(activity, fragment, videoView, useFirst ? 6 : 5, mediaElement.videoUri,
                                DetailVideoPlayer.getFallbackSizeSuffix(getContext(), getContext().getResources()));

                        videoView.setMediaController(mediaController);
                        // Once prepared, the controller is anchored to this container, playback
                        // starts and the controls are shown; below Android N the black loading
                        // background is then made transparent.
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                boolean isBeta = AppConfig.IS_BETA;
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    VMInlineDetailVideoPlayer.this.videoView.setBackgroundColor(Color.TRANSPARENT);
                                }

                                VMInlineDetailVideoPlayer.this.mediaController.setAnchorView(VMInlineDetailVideoPlayer.this);
                                VMInlineDetailVideoPlayer.this.mediaController.setMediaPlayer(VMInlineDetailVideoPlayer.this.videoView);
                                VMInlineDetailVideoPlayer.this.videoView.start();
                                VMInlineDetailVideoPlayer.this.mediaController.show();
                            }
                        });

                        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                playing = false;
                                stopPlayback();
                            }
                        });

                        // Errors reset the flag and remove the view, returning the container to
                        // its still image.
                        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                                playing = false;
                                stopPlayback();
                                return false;
                            }
                        });

                        showVideoView(videoView);
                        playing = true;
                    }

                    boolean betaBuild = AppConfig.IS_BETA;
                    // The stream URL is resolved by the controller, which was configured above
                    // with the video URI and a fallback size suffix.
                    videoView.setVideoPath(mediaController.getStreamUrl(mediaElement.videoUri, false));
                    videoView.start();
                    // Hides the still so the player added on top is visible.
                    imageView.setVisibility(View.INVISIBLE);
                    break;

                case "vo":
                    // A new view on every vo start; the cast requires the activity to be a
                    // DetailActivity.
                    vimeoView = new VimeoView(getContext());
                    vimeoView.setDetailActivity((DetailActivity)activity);

                    // Pixel sizes are converted to density-independent units for the player: 1080
                    // by 608 px at density 3.0 becomes 360 by 202, since 608 / 3 = 202.67 is
                    // floored.
                    vvWidth = (int) Math.floor(getWidth() / activity.getResources().getDisplayMetrics().density);
                    vvHeight = (int) Math.floor(getHeight() / activity.getResources().getDisplayMetrics().density);

                    vimeoView.setVideoPlayerSize(vvWidth, vvHeight);

                    showVideoView(vimeoView);
                    vimeoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            playing = false;
                            stopPlayback();
                        }
                    });

                    vimeoView.setVideoId(mediaElement.videoUri);
                    vimeoView.loadPlayerHtml();

                    playing = true;
                    imageView.setVisibility(View.INVISIBLE);
                    break;

                case "yt":
                    // Without a FragmentManager the yt branch does nothing, leaving the still
                    // visible and playing false.
                    if(fragmentManager != null) {
                        youTubeFragment = YouTubePlayerSupportFragment.newInstance();

                        // Initialization runs asynchronously; the video is loaded only in
                        // onInitializationSuccess, while a failure tears the container down again.
                        youTubeFragment.initialize(new String(AppConfig.KEY_BYTES_C),
                                new YouTubePlayer.OnInitializedListener() {
                                    @Override
                                    public void onInitializationFailure(YouTubePlayer.Provider provider, 
                                                                        YouTubeInitializationResult initializationResult) {
                                        stopPlayback();
                                    }

                                    @Override
                                    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                                                        YouTubePlayer youTubePlayer,
                                                                        boolean wasRestored) {
                                        VMInlineDetailVideoPlayer.this.youTubePlayer = youTubePlayer;
                                        // The player starts inline; later fullscreen changes reach
                                        // the fullscreen flag through fullscreenListener.
                                        VMInlineDetailVideoPlayer.this.youTubePlayer.setFullscreen(false);
                                        VMInlineDetailVideoPlayer.this.youTubePlayer.setOnFullscreenListener(VMInlineDetailVideoPlayer.this.fullscreenListener);
                                        VMInlineDetailVideoPlayer.this.youTubePlayer.setPlayerStateChangeListener(playerStateListener);

                                        new StringBuilder().append("[onInitializationSuccess] ** YouTube init OK ** ")
                                            .append(String.valueOf(VMInlineDetailVideoPlayer.this.youTubePlayer))
                                            .append(", ").append(String.valueOf(wasRestored));
                                        youTubePlayer.loadVideo(mediaElement.videoUri);
                                    }
                                });

                        final boolean isBeta = AppConfig.IS_BETA;

                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        // The fragment is placed inside this container through its generated view
                        // id, under the tag "fragYT".
                        ft.add(getId(), youTubeFragment, "fragYT");
                        ft.commit();

                        imageView.setVisibility(View.INVISIBLE);
                    }

                    break;

                case "kijk":
                    startKijkPlayer(mediaElement.videoUri);
                    break;

                case "jw":
                    startJwPlayer(mediaElement.videoUri);
                    break;

                case "daily":
                    // A new view on every daily start; autoplay is enabled before the id is set.
                    dailyMotionView = new DMWebVideoView(getContext());
                    showVideoView(dailyMotionView);

                    dailyMotionView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            playing = false;
                            stopPlayback();
                        }
                    });
                    dailyMotionView.setAutoPlay(true);
                    dailyMotionView.setVideoId(mediaElement.videoUri);

                    playing = true;
                    imageView.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    /**
     * Zet fullscreen uit als de player fullscreen speelt.
     *
     * @return true als de onBackPressed geconsumeerd moet worden.
     */
    public boolean consumeBackPress() {
        new StringBuilder().append("[consumeBackPress] ").append(fullscreen ? "FullScreen" : "Normal");

        // Only a player in fullscreen consumes the back press. yt and jw just leave fullscreen and
        // keep playing. vo, daily, mp4 and ffmp4 stop completely. The JW view tracks its own
        // fullscreen, so it is asked as well as the flag.
        if(mediaElement != null && mediaElement.videoType != null
                && (fullscreen || (jwPlayerView != null && jwPlayerView.getFullscreen()))) {
            // Each branch acts only on the player of the bound type.
            switch(mediaElement.videoType) {
                case "vo":
                case "daily":
                case "mp4":
                case "ffmp4":
                    stopPlayback();
                    break;

                case "yt":
                    if(youTubePlayer != null) {
                        youTubePlayer.setFullscreen(false);
                    }

                    break;

                case "jw":
                    if (jwPlayerView != null) {
                        jwPlayerView.setFullscreen(false, false);
                    }

                    break;
            }

            // True whenever the fullscreen condition holds, even for a type the switch does not
            // list.
            return true;
        }

        return false;
    }

    /**
     * Stopt het afspelen en ruimt de player op.
     */
    public void stopPlayback() {
        // Flags and the still are reset before any check, so even with no element bound the
        // container ends up idle with its image shown.
        playing = false;
        fullscreen = false;
        imageView.setVisibility(View.VISIBLE);

        if(mediaElement == null || mediaElement.videoType == null) return;
        // Only the player matching the current videoType is released; nulling each field lets the
        // next start create a new one.
        if("yt".equals(mediaElement.videoType)) {
            if(youTubePlayer != null && youTubePlayer.isPlaying()) {
                youTubePlayer.pause();
            }

            if(youTubeFragment != null) {
                // youTubeFragment is only set when the yt branch ran with a FragmentManager, so
                // the manager is present here.
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(youTubeFragment);
                ft.commit();
            }

            youTubeFragment = null;
            youTubePlayer = null;
        } else if("kijk".equals(mediaElement.videoType)) {
            if(kijkView != null) {
                kijkView.pause();
                // Pausing before detaching halts playback; the null check in startKijkPlayer then
                // allows a new view next time.
                Util.removeFromParent(kijkView);
                kijkView = null;
            }
        } else if("jw".equals(mediaElement.videoType)) {
            if (jwPlayerView != null) {
                jwPlayerView.pause();
                Util.removeFromParent(jwPlayerView);
                jwPlayerView = null;
            }
        } else if("mp4".equals(mediaElement.videoType)
            || "ffmp4".equals(mediaElement.videoType)) {
            if(videoView != null) {
                videoView.pause();
                Util.removeFromParent(videoView);
                videoView = null;
            }
        } else if("daily".equals(mediaElement.videoType)) {
            if(dailyMotionView != null) {
                // Loading is stopped before the pause, and the view is then detached from this
                // container.
                dailyMotionView.stopLoading();
                dailyMotionView.pause();
                Util.removeFromParent(dailyMotionView);
                dailyMotionView = null;
            }
        } else if("vo".equals(mediaElement.videoType)) {
            if(vimeoView != null) {
                // The vo view is destroyed, not just paused, before removal.
                vimeoView.destroy();
                Util.removeFromParent(vimeoView);
                vimeoView = null;
            }
        }
    }
    //endregion

    // ----------------------------------------------------------------------------
    //region :: View callback implementations
    @Override
    public void onClick(View view) {
        // All playback starts here; startPlayback itself ignores clicks while playing is true.
        startPlayback();
    }
    //endregion

    // ----------------------------------------------------------------------------
    //region :: Public methods
    /**
     * Koppelt een VMMediaElement aan deze VMInlineDetailVideoPlayer, dus het wordt
     * weergegeven op het scherm: zodra de playerknop wordt ingedrukt kan het
     * media element geraadpleegd worden om een geschikte VideoView aan te maken.
     *
     * @param mediaElement Het element waar de content vandaan komt..
     * @param fullWidth De breedte waarop de afbeeldingsgrootte gekozen wordt.
     */
    public void bindMediaElement(VMMediaElement mediaElement, int fullWidth) {
        this.mediaElement = mediaElement;

        if(mediaElement != null) {
            // bestFit picks an image size for the given width; a null result leaves the current
            // image as it is.
            ImageSize info = ImageSize.bestFit(fullWidth, 0);
            if(info != null) {
                setImageUrl(info.resolveUrl(mediaElement.imageUri), EllaNoApp.getInstance().getProgramsCache(),
                    mediaElement.imageHash);
            }
        } else {
            // A null element shows the unavailable placeholder instead of a still, and later
            // clicks build no player.
            imageView.setImageResource(R.drawable.staticlayout_unavailrect);
        }
    }

    /**
     * Must be set before a click: vo casts the activity, and kijk and jw skip playback without
     * one.
     */
    public void setActivity(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Registreer container 'parent' om zijn callback terug te krijgen.
     *
     * @param playbackCallback De implementatie van DetailPlaybackCallback.
     */
    public void setDetailPlaybackCallback(DetailPlaybackCallback playbackCallback) {
        // Called once from startPlayback before a player is built.
        this.playbackCallback = playbackCallback;
    }

    /**
     * Zet de FragmentManager die gebruikt moet worden voor dit object.
     * een setActivity gaat vooraf aan deze methode.
     *
     * @param fm De FragmentManager
     */
    public void setFragmentManager(FragmentManager fm) {
        // Used both to add the YouTube fragment and to remove it in stopPlayback.
        this.fragmentManager = fm;
    }
    //endregion

    // ----------------------------------------------------------------------------
    //region :: Interfaces
    public interface DetailPlaybackCallback {
        /**
         * Wordt aangeroepen voordat deze player begint met afspelen.
         *
         * @param viv De player die gaat afspelen.
         */
        void onPlayRequested(VMInlineDetailVideoPlayer viv);
    }
    //endregion
}

/*
 * Extends Android's MediaPlayer to act as the IMA SDK's video ad player. IMA drives it through
 * loadAd, playAd, pauseAd, resumeAd and stopAd, and polls getAdProgress; each call becomes a
 * MediaPlayer call, and the outcome is reported to every registered callback. A small
 * PlaybackState machine, together with the _isAdLoaded and _startWhenReady flags, records where
 * the underlying player is, because MediaPlayer throws IllegalStateException on calls made in the
 * wrong state. loadAd prepares asynchronously, so a playAd that arrives before onPrepared is
 * deferred until preparation finishes. Play-button status and video size are pushed to the player
 * view obtained from the plugin.
 */
package nl.zallevel.player.ads.ima;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import app.log.TreeLogger;

import java.util.ArrayList;
import java.util.List;

import nl.zallevel.player.ads.view.AdBalloonView;
import nl.zallevel.player.view.KijkPlayerView;

public class AdMediaPlayer extends MediaPlayer implements VideoAdPlayer {

    /**
     * Records the last IMA-driven transition. STOPPED tells loadAd that the MediaPlayer must be
     * reset before it can accept a new data source.
     */
    private enum PlaybackState {
        INITIAL,
        PLAYING,
        PAUSED,
        STOPPED
    }

    private List<VideoAdPlayerCallback> _callbacks = new ArrayList<VideoAdPlayerCallback>();
    /**
     * True from onPrepared until completion or the next loadAd. It gates getAdProgress, pauseAd
     * and playAd.
     */
    private boolean _isAdLoaded = false;
    /**
     * Set when playAd arrives before preparation finishes. onPrepared consumes it and starts
     * playback; pauseAd before preparation cancels it.
     */
    private boolean _startWhenReady = false;
    private ImaPlugin _imaPlugin;
    private PlaybackState _playbackState = PlaybackState.INITIAL;
    /**
     * Starts at 0 and is incremented only when loadAd resets a stopped player. It is passed to the
     * balloon view with each progress update.
     */
    private int _adIndex = 0;
    private AdBalloonView _balloonView;

    public AdMediaPlayer(ImaPlugin plugin) {
        _imaPlugin = plugin;

        setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                TreeLogger.logVerbose("Playing ad completed.");
                // Clearing the flag makes getAdProgress report not-ready until the next ad is
                // prepared.
                _isAdLoaded = false;
                for (VideoAdPlayerCallback callback : _callbacks) {
                    callback.onEnded();
                }
            }
        });
        setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                _isAdLoaded = true;
                TreeLogger.logVerbose("Ad player prepared the ad.");
                // The decoded video dimensions are only known once preparation finishes, so the
                // view is sized here, before any playback.
                _imaPlugin
                        .getPlayer()
                        .onVideoSizeReady(getVideoWidth(), getVideoHeight());
                if (_startWhenReady) {
                    // Cleared first, so a later prepare does not autostart unless playAd is called
                    // again.
                    _startWhenReady = false;
                    TreeLogger.logVerbose("Playing ad because autoplay was set before.");
                    // Guards against calling start on a player that is already started.
                    if (!isPlaying()) {
                        mp.start();
                    }
                    _playbackState = PlaybackState.PLAYING;
                    for (VideoAdPlayerCallback callback : _callbacks) {
                        callback.onPlay();
                    }
                    // Mirrors playAd's INITIAL path: onPlay, then the play button switches to show
                    // pause.
                    _onMediaStart();
                }
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                TreeLogger.logError("Ad player encountered an error: " + what + "; extra: " + extra);
                for (VideoAdPlayerCallback callback : _callbacks) {
                    callback.onError();
                }
                // Returning true marks the error as handled, so MediaPlayer does not also invoke
                // the completion listener.
                return true;
            }
        });
    }

    private void _onMediaPause() {
        _imaPlugin
                .getPlayer()
                .setPlayButtonStatus(KijkPlayerView.PlayButtonStatus.PLAY, false);
    }

    private void _onMediaStart() {
        _imaPlugin
                .getPlayer()
                .setPlayButtonStatus(KijkPlayerView.PlayButtonStatus.PAUSE, false);
    }

    /**
     * Used when a MediaPlayer state call throws. The failure is reported to every callback instead
     * of the play, pause, resume or stop outcome.
     */
    private void _skipAdOnError() {
        for (VideoAdPlayerCallback callback : _callbacks) {
            callback.onError();
        }
    }

    @Override
    public void addCallback(VideoAdPlayerCallback callback) {
        _callbacks.add(callback);
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        // Progress is reported as not ready until the plugin says an ad is playing and the player
        // has been prepared.
        if (!_imaPlugin.isAdPlaying() || !_isAdLoaded) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }

        AdBalloonView balloonView = _balloonView;
        if (balloonView != null) {
            // Values are in whole seconds, and the position is shifted so the first second counts
            // as 1. Example: a position of 12500 ms and a duration of 30000 ms give 12500/1000+1 =
            // 13 and 30.
            balloonView.setAdProgress(_adIndex, (getCurrentPosition() / 1000L) + 1L, getDuration() / 1000L);
        }

        return new VideoProgressUpdate(getCurrentPosition(), getDuration());
    }

    @Override
    public void loadAd(String url) {
        TreeLogger.logVerbose("Loading ad with URL: %s", url);
        try {
            // After stop, a MediaPlayer cannot take a new data source, so reset returns it to
            // idle. Each such reload counts as the next ad for _adIndex. A first load from INITIAL
            // skips the reset, because a new MediaPlayer is already idle.
            if (_playbackState == PlaybackState.STOPPED) {
                reset();
                TreeLogger.logVerbose("Reset player.");
                _adIndex++;
                _playbackState = PlaybackState.INITIAL;
            }
            _isAdLoaded = false;
            setDataSource(_imaPlugin.getPlayer().getContext(), Uri.parse(url));
            prepareAsync();
        } catch (Exception e) {
            TreeLogger.logException(e);
            for (VideoAdPlayerCallback callback : _callbacks) {
                callback.onError();
            }
        }
    }

    @Override
    public void pauseAd() {
        TreeLogger.logVerbose("Pausing ad.");
        if (_isAdLoaded) {
            // Only reached once the ad is loaded. A pause before that falls to the else branch and
            // merely cancels the pending autostart.
            if (_playbackState == PlaybackState.STOPPED) {
                // Pausing a stopped media player is not allowed, so the event is ignored
                TreeLogger.logInfo("IMA tried to pause a stopped player. Event discarded.");
                return;
            } else {
                try {
                    // The isPlaying check avoids pausing a player that is not started; the state
                    // and callbacks are still updated.
                    if (isPlaying()) {
                        super.pause();
                    }
                } catch (IllegalStateException e) {
                    TreeLogger.logException(e);
                    _skipAdOnError();
                    return;
                }
            }
            _playbackState = PlaybackState.PAUSED;
            for (VideoAdPlayerCallback callback : _callbacks) {
                callback.onPause();
            }
            _onMediaPause();
        } else {
            TreeLogger.logVerbose("Ad not loaded yet. Will not autostart when prepared.");
            _startWhenReady = false;
        }
    }

    @Override
    public void playAd() {
        TreeLogger.logVerbose("Playing ad.");
        // Not prepared yet, so the request is remembered and carried out in onPrepared.
        if (!_isAdLoaded) {
            _startWhenReady = true;
            TreeLogger.logVerbose("Delayed the play event because media player is still preparing.");
        } else {
            try {
                if (!isPlaying()) {
                    super.start();
                }
            } catch (IllegalStateException e) {
                TreeLogger.logException(e);
                _skipAdOnError();
                return;
            }
            _onMediaStart();
            // The event depends on the previous state: INITIAL gives onPlay, PAUSED gives
            // onResume, and PLAYING or STOPPED send no callback.
            switch (_playbackState) {
                case INITIAL:
                    for (VideoAdPlayerCallback callback : _callbacks) {
                        callback.onPlay();
                    }
                    break;
                case PAUSED:
                    for (VideoAdPlayerCallback callback : _callbacks) {
                        callback.onResume();
                    }
                    break;
                default:
                    break;
            }
            _playbackState = PlaybackState.PLAYING;
        }
    }

    @Override
    public void release() {
        try {
            // Exceptions are logged and swallowed so that teardown never propagates to the caller;
            // the same applies to reset and setDisplay below.
            super.release();
        } catch (IllegalStateException | IllegalArgumentException e) {
            TreeLogger.logException(e);
        }
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback callback) {
        _callbacks.remove(callback);
    }

    @Override
    public void reset() {
        try {
            super.reset();
        } catch (IllegalStateException | IllegalArgumentException e) {
            TreeLogger.logException(e);
        }
    }

    @Override
    public void resumeAd() {
        TreeLogger.logVerbose("Resuming ad.");
        try {
            if (!isPlaying()) {
                super.start();
            }
        } catch (IllegalStateException e) {
            TreeLogger.logException(e);
            _skipAdOnError();
            return;
        }
        _playbackState = PlaybackState.PLAYING;
        for (VideoAdPlayerCallback callback : _callbacks) {
            callback.onResume();
        }
        _onMediaStart();
    }

    public void setAdBalloonView(AdBalloonView balloonView) {
        this._balloonView = balloonView;
    }

    @Override
    public void setDisplay(SurfaceHolder display) {
        try {
            super.setDisplay(display);
        } catch (IllegalStateException | IllegalArgumentException e) {
            TreeLogger.logException(e);
        }
    }

    @Override
    public void stopAd() {
        TreeLogger.logVerbose("Stopping ad.");

        // stop is only called after a play or pause has been recorded; from INITIAL or STOPPED the
        // call is skipped.
        if (_playbackState == PlaybackState.PLAYING || _playbackState == PlaybackState.PAUSED) {
            try {
                super.stop();
            } catch (IllegalStateException e) {
                TreeLogger.logException(e);
                _skipAdOnError();
                return;
            }
        } else {
            TreeLogger.logInfo("Can not stop ad player, because it would be in an invalid state.");
        }

        // Set to STOPPED even when stop was skipped, so the next loadAd always resets the player
        // first.
        _playbackState = PlaybackState.STOPPED;
    }
}

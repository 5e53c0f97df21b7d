/*
 * Wraps a Brightcove ExoPlayer video view behind the KijkPlayer interface. setVideoData looks the
 * video up in a Catalog and adds it to the view. The SDK's DID_SET_VIDEO event then attaches the
 * view, starts a progress timer and moves to PLAY_READY, where autoplay or a pending play request
 * starts playback. A private status enum is changed both by SDK event listeners and by the public
 * control methods, and most getters answer from it. SDK events become Event objects for the
 * PlayerEventListener, which must be set before SDK events or play calls arrive.
 */
package nl.zallevel.player.player;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.brightcove.player.view.BrightcoveVideoView;

import app.log.TreeLogger;

import java.util.Timer;
import java.util.TimerTask;

import nl.zallevel.player.configuration.KijkPlayerConfiguration;
import nl.zallevel.player.metadata.VideoData;
import nl.zallevel.player.plugin.Event;
import nl.zallevel.player.utils.SoundController;
import nl.zallevel.player.view.KijkPlayerView;

public class BrightcovePlayer implements KijkPlayer {
    /**
     * Period in milliseconds between progress notifications; the first one fires after a 1000 ms
     * delay, see _addVideoView.
     */
    private final static long NOTIFY_INTERVAL = 500;
    /**
     * Used as both the countdown length and its tick interval, so only onFinish of the
     * disconnection timer does any work.
     */
    private static final int MAX_WAIT_TIME_DISCONNECTION = 15 * 1000; // 15 seconds

    private BrightcoveVideoView _videoView;
    private CountDownTimer _disconnectionTimer;
    private VideoData _currentVideoData;
    private Catalog _catalog;
    private EventEmitter _eventEmitter;
    private KijkPlayerConfiguration _kijkPlayerConfiguration;
        
    private Handler _mainHandler = new Handler();

    /**
     * Internal playback state: NONE after reset or destroy, CREATED once the catalog returned the
     * video, PLAY_READY after the SDK set it, then PLAYING, PAUSED, STOPPED or COMPLETED from SDK
     * events and control calls.
     */
    private enum PlayerStatus {
        NONE,
        CREATED,
        INITIALIZED,
        PLAY_READY,
        PLAYING,
        PAUSED,
        STOPPED,
        COMPLETED
    }

    private KijkPlayerView _playerView;

    private PlayerStatus _status = PlayerStatus.NONE;
    /**
     * Counts 100 ms size polls that found no size yet; polling gives up after more than 100 of
     * them, about 10 seconds.
     */
    private int _sizeCheckerRunCount = 0;

    /**
     * Set when a start waits on the outside handling of event key 28; the next play() call then
     * runs _startVideo.
     */
    private boolean _flagWaitingForStart = false;
    /**
     * Asks for playback once the video reaches PLAY_READY; set by play() before loading finishes,
     * or by onPause when the video was playing.
     */
    private boolean _flagPlayWhenReady = false;
    private boolean _flagExternalDisplay = false;

    /**
     * Marks a restart after completion, so _startVideo skips event key 10 and auto-mute once.
     */
    private boolean _flagIsReplay = false;
    /**
     * Set when a live stream is paused, because pause then resets it; play() reloads the video and
     * getCurrentPosition reports the saved position meanwhile.
     */
    private boolean _flagIsDestroyedBecauseTimeshift = false;
    /**
     * Set by onResume after seeking back, so _startVideoIfNoPreroll starts at once; every play()
     * call clears it.
     */
    private boolean _isRecreated = false;

    private Timer _progressNotifyTimer;
    /**
     * Last position in milliseconds sent by the progress runnable.
     */
    private Long _lastKnownPosition;
    private PlayerEventListener _playerEventListener;

    /**
     * Position in milliseconds saved by onPause or by a live pause, used to seek back or to report
     * position.
     */
    private int _positionBeforeRecreate = 0;
    /**
     * Tells onResume whether to seek back; false when the app was paused after the video
     * completed.
     */
    private boolean _startWhenRecreate = false;
    /**
     * Makes the next _onPlayReady skip autoplay once; set when pause arrives before playback could
     * start.
     */
    private boolean _interceptAutoplay = false;


    public BrightcovePlayer(KijkPlayerView playerView, KijkPlayerConfiguration kijkPlayerConfiguration) {
        _playerView = playerView;
        _initialize(playerView.getContext(), kijkPlayerConfiguration);
    }

    /**
     * Posted to the main handler by the progress timer. If the view was destroyed it cancels and
     * drops the timer. Otherwise it pushes position and duration to the player view on each tick,
     * and while PLAYING it also sends event key 6 with both values in milliseconds.
     */
    private Runnable _videoProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (_videoView == null) {
                if (_progressNotifyTimer != null) {
                    _progressNotifyTimer.cancel();
                    _progressNotifyTimer.purge();
                    _progressNotifyTimer = null;
                }
                return;
            }
            _lastKnownPosition = getCurrentPosition();
            long duration = getDuration();
            _playerView.notifyVideoProgress(_lastKnownPosition, duration);
            if (_status == PlayerStatus.PLAYING) {
                Event event = new Event("KijkPlayer", 6);
                event.getMetadata().put("metadata_video_position_millis", _lastKnownPosition);
                event.getMetadata().put("metadata_video_duration_millis", duration);
                _playerEventListener.onEvent(event);
            }
        }
    };


    private void _initCatalog() {
        // Catalog requests go through the view's event emitter, so _eventEmitter must be set
        // before this runs.
        _catalog = new Catalog(_eventEmitter, _playerView.getPlayerSettings().getBrightcoveAccountId(),
                _playerView.getPlayerSettings().getBrightcovePolicyId());
    }


    private void _initialize(Context context, KijkPlayerConfiguration kijkPlayerConfiguration) {
        _kijkPlayerConfiguration = kijkPlayerConfiguration;
        // Order matters here: the emitter comes from the view, and the catalog and the event
        // subscriptions both need that emitter.
        _videoView = new BrightcoveExoPlayerVideoView(context);
        _videoView.finishInitialization();
        _createDisconnectionTimer();
        // Removes the SDK's built-in media controller from the view.
        _videoView.setMediaController(null);
        _eventEmitter = _videoView.getEventEmitter();
        _initCatalog();
        _addEventSubscriptions();
        _playerView.addVideoView(_videoView);
    }


    /**
     * Maps SDK events onto status changes and listener events; these handlers are the only place
     * PAUSED, STOPPED and COMPLETED come from SDK state.
     */
    private void _addEventSubscriptions() {

        // Buffering start is subscribed to, but nothing is reported for it.
        _eventEmitter.on(EventType.BUFFERING_STARTED, new EventListener(){
            @Override
            public void processEvent(com.brightcove.player.event.Event event) {
            }
        });

        _eventEmitter.on(EventType.BUFFERING_COMPLETED, new EventListener(){
            @Override
            public void processEvent(com.brightcove.player.event.Event event) {
                // The end of buffering is reported as two events in order: buffer completed, then
                // can play.
                _playerEventListener.onEvent(_eventFor(Event.EVENT_BUFFER_COMPLETED));
                _playerEventListener.onEvent(_eventFor(Event.EVENT_CAN_PLAY));
            }
        });

        _eventEmitter.on(EventType.PLAY, new EventListener(){
            @Override
            public void processEvent(com.brightcove.player.event.Event event) {
                // PLAY only updates the status; the start event to the listener is sent by
                // _startVideo.
                _status = PlayerStatus.PLAYING;
            }
        });

        _eventEmitter.on(EventType.PAUSE, new EventListener(){
            @Override
            public void processEvent(com.brightcove.player.event.Event event) {
                _status = PlayerStatus.PAUSED;
                _playerEventListener.onEvent(_eventFor(Event.EVENT_PAUSE));
            }
        });

        _eventEmitter.on(EventType.DID_STOP, new EventListener(){
            @Override
            public void processEvent(com.brightcove.player.event.Event event) {
                _status = PlayerStatus.STOPPED;
                _playerEventListener.onEvent(_eventFor(Event.EVENT_LOAD_STOPPED));
            }
        });
        
        _eventEmitter.on(EventType.COMPLETED, new EventListener(){
            @Override
            public void processEvent(com.brightcove.player.event.Event event) {
                _status = PlayerStatus.COMPLETED;
                _playerEventListener.onEvent(_eventFor(Event.EVENT_ENDED));
            }
        });

        _eventEmitter.on(EventType.ERROR, new EventListener(){
            @Override
            public void processEvent(com.brightcove.player.event.Event event) {
                Object error = event.properties.get("error");
                // The video cannot go on: it stops, the listener gets the error event and the
                // user the error dialog.
                _status = PlayerStatus.STOPPED;
                // The error goes out as event key 25; the SDK's error object, when present, is
                // logged and attached as its message text.
                Event errorEvent = _eventFor(25);

                if (error != null) {
                    TreeLogger.logDebug(error.toString());
                    errorEvent.getMetadata().put("metadata_player_error_message", error.toString());
                }
                _playerEventListener.onEvent(errorEvent);
                _playerView.stopLoading();
                _playerView.displayErrorDialog(nl.zallevel.player.log.Error.VIDEO_NOT_FOUND);
            }
        });

        _eventEmitter.on(EventType.SEEK_TO, new EventListener(){
            @Override
            public void processEvent(com.brightcove.player.event.Event event) {
                _playerEventListener.onEvent(_eventFor(Event.EVENT_SEEKING));
                // Each seek restarts the 15 s countdown and DID_SEEK_TO cancels it, so only a seek
                // that takes longer reaches the reset in onFinish.
                _startDisconnectionTimer();
            }
        });

        _eventEmitter.on(EventType.DID_SEEK_TO, new EventListener(){
            @Override
            public void processEvent(com.brightcove.player.event.Event event) {
                _playerEventListener.onEvent(_eventFor(Event.EVENT_SEEKED));
                _stopDisconnectionTimer();
            }
        });

        _eventEmitter.on(EventType.DID_SET_VIDEO, new EventListener(){
            @Override
            public void processEvent(com.brightcove.player.event.Event event) {
                // Once the SDK holds the video, the loader hides, the view is attached again and
                // playback may start.
                _playerView.getLoader().setVisibility(View.GONE);
                _addVideoView();
                _onPlayReady();
            }
        });
    }

    /**
     * Re-attaches the video surface and replaces the progress timer, so each loaded video gets one
     * progress schedule.
     */
    private void _addVideoView() {
        // DID_SET_VIDEO can arrive again for a new video, so the surface is first taken out of
        // whatever group currently holds it.
        if (_playerView.getVideoSurface() != null) {
            if ((_playerView.getVideoSurface().getParent() != null)) {
                ((ViewGroup)_playerView.getVideoSurface().getParent()).removeView(_playerView.getVideoSurface());
            }
        }

        _playerView.addVideoView(_videoView);
        _playerView.getVideoSurface().setVisibility (View.VISIBLE);

        // A java.util.Timer cannot be scheduled again after cancel, so any previous one is
        // cancelled, purged and replaced.
        if (_progressNotifyTimer == null) {
            _progressNotifyTimer = new Timer();
        } else {
            _progressNotifyTimer.cancel();
            _progressNotifyTimer.purge();
            _progressNotifyTimer = new Timer();
        }

        // The timer thread only posts the runnable to _mainHandler, so view updates run on the
        // looper of the thread that built this player; first run after 1000 ms, then every 500 ms.
        _progressNotifyTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public synchronized void run() {
                _mainHandler.post(_videoProgressRunnable);
            }
        }, 1000, NOTIFY_INTERVAL);
    }

    /**
     * Described what to do when the timer reaches 0 seconds.
     * In this case reset the player and display an error when the user has been seeking for more than 15 sec. in a row.
     * Controlled via:
     *      _startDisconnectionTimer()
     *      _stopDisconnectionTimer()
     *
     */
    private void _createDisconnectionTimer() {
        _disconnectionTimer = new CountDownTimer(MAX_WAIT_TIME_DISCONNECTION, MAX_WAIT_TIME_DISCONNECTION) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                _playerView.displayErrorDialog(nl.zallevel.player.log.Error.CONNECTION_ERROR);
                TreeLogger.logError("The app is seeking for more than 15 seconds. We assume that the user has lost his connection. Resetting the player.");
                // Resets the whole player view after showing the connection error.
                _playerView.reset();
            }
        };
    }

    @Override
    public KijkPlayer.Type getType() {
        return Type.BRIGHTCOVE;
    }


    @Override
    public void setVideoData(final VideoData videoData) {
        // videoData must be non-null; it is read right away for logging and for the video id.
        _currentVideoData = videoData;
        TreeLogger.logVerbose("Set video data for %s", videoData.getVpaKey());

        if (_videoView != null) {
            reset();
        }

        // When the catalog answers, the status becomes CREATED and the video is added to the view,
        // which later leads to DID_SET_VIDEO.
        _catalog.findVideoByID(_currentVideoData.getVideoId(), new VideoListener() {
            @Override
            public void onVideo(final Video video) {
                _status = PlayerStatus.CREATED;
                _videoView.add(video);
            }
        });
    }


    @Override
    public boolean isExternalDisplayEnabled() {
        return _flagExternalDisplay;
    }


    @Override
    public void setExternalDisplayEnabled(boolean externalDisplayEnabled) {
        _flagExternalDisplay = externalDisplayEnabled;
    }


    @Override
    public void setInterceptAutoplay(boolean interceptAutoPlay) {
        this._interceptAutoplay = interceptAutoPlay;
    }

    /**
     * Saves where to resume and whether playback was running, then stops playback. After
     * completion the saved position is 0, so onResume does not seek.
     */
    @Override
    public void onPause() {
        TreeLogger.logInfo("Player paused.");
        if (_videoView != null) {
            if (_status == PlayerStatus.COMPLETED) {
                _startWhenRecreate = false;
                _positionBeforeRecreate = 0;
            } else {
                _startWhenRecreate = true;
                _positionBeforeRecreate = _videoView.getCurrentPosition();
            }

            // Must be read before reset(), which sets the status to NONE.
            _flagPlayWhenReady = isPlaying();
            reset();
        }
    }


    /**
     * Only seeks back; it does not reload the video. With video data, a saved position above 0 and
     * _startWhenRecreate, it seeks there, clears the position and marks the player recreated.
     * Example: paused at 42000 ms, resume calls seekTo(42000).
     */
    @Override
    public void onResume(VideoData videoData) {
        if (_videoView == null) {
            return;
        }

        TreeLogger.logInfo("Player resumed.");
        this._status = PlayerStatus.NONE;

        if (videoData != null) {
            if (_positionBeforeRecreate > 0 && _startWhenRecreate) {
                if (_videoView != null) {
                    TreeLogger.logVerbose("Seeking to %s", _positionBeforeRecreate);
                    _videoView.seekTo(_positionBeforeRecreate);
                }

                this._positionBeforeRecreate = 0;
                this._isRecreated = true;
            }
        }


    }

    private Event _eventFor(int key) {
        return new Event("KijkPlayer", key);
    }

    /**
     * Runs on DID_SET_VIDEO. A pending intercept swallows autoplay once; otherwise autoplay or a
     * pending play request posts a start to the main handler.
     */
    private void _onPlayReady() {
        TreeLogger.logInfo("Play ready.");
        _status = PlayerStatus.PLAY_READY;

        if (_interceptAutoplay) {
            _interceptAutoplay = false;
            return;
        }

        // With the default license type getAutoPlay() decides, otherwise getAutoPlayTvod(); either
        // one being true, or _flagPlayWhenReady, starts the video.
        if ((_kijkPlayerConfiguration.isDefaultLicenseType() ? _playerView.getPlayerSettings().getAutoPlay()
        : _playerView.getPlayerSettings().getAutoPlayTvod()) || _flagPlayWhenReady) {
            // The pending request is used up here so a later ready state does not start again by
            // itself.
            _flagPlayWhenReady = false;
            _mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    _startVideoIfNoPreroll();
                }
            });
        }
    }

    /**
     * Start the timer to count down from 15.
     * In case the timer stops before it got stopped because the user got the new buffer the player will get deleted and an error dialog will be
     * displayed in order to prompt the user to restart the player.
     */
    private void _startDisconnectionTimer() {
        // Cancel before start, so each new seek begins the countdown again from the full 15 s.
        if (_disconnectionTimer != null) {
            _disconnectionTimer.cancel();
            _disconnectionTimer.start();
        }
    }

    /**
     *  Stop the timer
     */
    private void _stopDisconnectionTimer() {
        if (_disconnectionTimer != null) {
            _disconnectionTimer.cancel();
        }
    }

    /**
     * Sends event key 2, starts the view and marks PLAYING; unless this is a replay it sends event
     * key 10 and applies auto-mute, then polls for the video size.
     */
    private void _startVideo() {
        // Without a view an error dialog with code 3456 is posted to the main thread and nothing
        // starts.
        if (_videoView == null) {
            _mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    _playerView.displayErrorDialog(3456);
                }
            });

            TreeLogger.logDebug("Error starting video, video view is not initialized");
            return;
        }

        _playerEventListener.onEvent(_eventFor(2));
        _videoView.start();
        _status = PlayerStatus.PLAYING;
        
        if (!_flagIsReplay) {
            _playerEventListener.onEvent(_eventFor(10));

            // The view's own auto-mute wins when not null; only when it is null does the settings
            // value count. Example: view null and settings true mutes; view false never mutes.
            if (_playerView.getAutoMute() == null && _playerView.getPlayerSettings().getAutoMute() != null && _playerView.getPlayerSettings().getAutoMute()) {
                SoundController.getInstance().mute();
            } else if (_playerView.getAutoMute() != null && _playerView.getAutoMute()){
                SoundController.getInstance().mute();
            }
        }
        // The replay flag is single-use.
        _flagIsReplay = false;

        _notifyAboutSize();
    }

    /**
     * Without a recreate it sends event key 28, which may be consumed once, and waits for play()
     * to finish the start; after a recreate it starts at once.
     */
    private void _startVideoIfNoPreroll() {
        if (!_isRecreated) {
            this._flagWaitingForStart = true;
            Event event = _eventFor(28);
            event.setMaxConsumes(1);
            _playerEventListener.onEvent(event);
        } else {
            _startVideo();
        }
    }


    /**
     * Adds a second task to the progress timer that polls the view's size every 100 ms. A zero
     * width or height counts as not ready; the first full size is posted to the main thread once,
     * then the task cancels itself. Does nothing without a progress timer.
     */
    private void _notifyAboutSize() {
        if (_progressNotifyTimer == null) {
            return;
        }

        _sizeCheckerRunCount = 0;

        _progressNotifyTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Reads the field once, so a destroy on another thread cannot null it between the
                // check and the size calls.
                final BrightcoveVideoView videoView = _videoView;
                if (videoView == null) {
                    cancel();
                    return;
                }
                final int width = videoView.getVideoWidth();
                final int height = videoView.getVideoHeight();
                if ((width == 0 || height == 0)) {
                    _sizeCheckerRunCount++;
                    if (_sizeCheckerRunCount > 100) {
                        cancel();
                    }
                    return;
                }

                TreeLogger.logError("Detected video size at try #%d", _sizeCheckerRunCount);
                _mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        _playerView.onVideoSizeReady(width, height);
                    }
                });
                cancel();
            }
        }, 100, 100);
    }

    /**
     * Returns {width, height} when either dimension is non-zero, for example {1280, 0}; null when
     * both are 0 or there is no view.
     */
    @Override
    public int[] getVideoSize() {
        if (_videoView != null && (_videoView.getVideoWidth() != 0 || _videoView.getVideoHeight() != 0)) {
            return new int[]{_videoView.getVideoWidth(), _videoView.getVideoHeight()};
        }

        return null;
    }

    /**
     * No work here; all setup runs in the constructor.
     */
    @Override
    public void init() {
    }


    @Override
    public boolean isPlaying() {
        return _status == PlayerStatus.PLAYING;
    }


    @Override
    public boolean isPaused() {
        // False while a live stream is torn down for timeshift, even though the user paused it.
        return !_flagIsDestroyedBecauseTimeshift && _videoView != null && _status == PlayerStatus.PAUSED;
    }


    @Override
    public boolean isDone() {
        return _status == PlayerStatus.COMPLETED;
    }


    @Override
    public void seek(long position) {
        // Seeks are ignored in NONE and CREATED because the view has no video yet; with an
        // external display it returns without logging.
        if (_status == PlayerStatus.NONE || this._status == PlayerStatus.CREATED) {
            if (_flagExternalDisplay) {
                return;
            }

            TreeLogger.logInfo("Tried to call seek when the video has not been loaded yet!");
            return;
        }

        // The long position is narrowed to int milliseconds for the SDK.
        _videoView.seekTo((int)position);
    }


    @Override
    public void play() {
        // A start waiting on event key 28 runs first; it sets PLAYING, so the switch below then
        // falls into the PLAYING case.
        if (_flagWaitingForStart) {
            _startVideo();
            _flagWaitingForStart = false;
        }

        // A live stream reset by pause is loaded again through setVideoData instead of resumed.
        if (_flagIsDestroyedBecauseTimeshift) {
            setVideoData(_currentVideoData);
            _flagIsDestroyedBecauseTimeshift = false;
            TreeLogger.logInfo("Restarting...");
            return;
        }

        if (_status == null) {
            return;
        }

        // Before PLAY_READY a play call only records the request for _onPlayReady; PAUSED and
        // STOPPED resume the view; COMPLETED stops playback and marks a replay that plays when
        // ready.
        switch (_status) {
            case NONE:
                _flagPlayWhenReady = true;
                break;

            case CREATED:
                _flagPlayWhenReady = true;
                break;

            case INITIALIZED:
                _flagPlayWhenReady = true;
                break;

            case PLAY_READY:
                _startVideoIfNoPreroll();
                break;

            case PAUSED:
                _videoView.start();
                break;

            case STOPPED:
                _videoView.start();
                _status = PlayerStatus.PLAYING;
                break;

            case COMPLETED:
                _status = PlayerStatus.CREATED;
                reset();
                _flagIsReplay = true;
                _flagPlayWhenReady = true;
                break;

            case PLAYING:
                break;
        }

        // Cleared after each play call, so the next ready state sends event key 28 again.
        _isRecreated = false;
    }


    /**
     * Stops playback but keeps the view, timers and listener; status NONE makes the position
     * getter report 0.
     */
    @Override
    public void reset() {
        if (_videoView != null) {
            _videoView.stopPlayback();
        }

        _status = PlayerStatus.NONE;
    }

    /**
     * Drops the view reference and stops both timers; a given callback is answered true at once,
     * with no delay.
     */
    @Override
    public void onDestroy(LifecycleCallback<Boolean> lifecycleCallback) {
        if (_videoView != null) {
            _videoView.stopPlayback();
            _videoView = null;
        }
        this._status = PlayerStatus.NONE;
        _stopDisconnectionTimer();
        stopProgressNotifier();

        if (lifecycleCallback != null) {
            lifecycleCallback.response(true);
        }
    }


    @Override
    public void setPlayerEventListener(PlayerEventListener playerEventListener) {
        _playerEventListener = playerEventListener;
    }


    @Override
    public void pause() {

        // _currentVideoData must already be set by setVideoData, with metadata and entitlement.
        boolean isLive = _currentVideoData.getMetadata().getEntitlement().getIsLive();
        if (isLive) {
            _flagIsDestroyedBecauseTimeshift = true;
        }

        // Before playback starts, pausing cancels any pending play and blocks the next autoplay
        // instead of touching the view.
        if (this._status == PlayerStatus.INITIALIZED ||
                this._status == PlayerStatus.CREATED ||
                this._status == PlayerStatus.PLAY_READY) {

            this._flagPlayWhenReady = false;
            this._interceptAutoplay = true;
        } else if (!isLive) {
            // VOD
            _videoView.pause();
        } else {
            // LIVE
            _positionBeforeRecreate = _videoView.getCurrentPosition();
            // A live pause sends event key 4 with the saved position in milliseconds, then resets;
            // the timeshift flag set above makes play() reload the video.
            Event event = _eventFor(4);
            event.getMetadata().put("metadata_video_position_millis",
                    (long)this._positionBeforeRecreate);
            _playerEventListener.onEvent(event);
            reset();
        }
    }


    @Override
    public long getCurrentPosition() {
        // Without a view, the position saved by a live pause is returned while the timeshift flag
        // is set, otherwise 0.
        if (this._videoView == null) {
            if (_flagIsDestroyedBecauseTimeshift) {
                return this._positionBeforeRecreate;
            } else {
                return 0;
            }
        }

        // States without a running or paused video report 0 instead of asking the view.
        if (this._status == PlayerStatus.CREATED
                || this._status == PlayerStatus.PLAY_READY
                || this._status == PlayerStatus.NONE
                || _status == PlayerStatus.COMPLETED) {
            return 0;
        }

        return this._videoView.getCurrentPosition();
    }


    @Override
    public long getDuration() {
        // Returns 0 without a view or before playback starts; other states ask the view.
        if (this._videoView == null ||
                this._status == PlayerStatus.CREATED ||
                this._status == PlayerStatus.PLAY_READY) {
            return 0;
        }

        return this._videoView.getDuration();
    }


    @Override
    public void stopProgressNotifier() {
        if (_progressNotifyTimer == null) {
            return;
        }

        // The cancelled Timer stays in the field; _addVideoView later replaces it with a new one.
        _progressNotifyTimer.cancel();
        _progressNotifyTimer.purge();
    }

    /**
     * This player offers no subtitles: both queries return null, the setters do nothing and
     * hasSubtitles is false.
     */
    @Override
    public String[] getAvailableSubtitles() {
        return null;
    }

    @Override
    public String getCurrentSubtitle() {
        return null;
    }


    @Override
    public void setSubtitle(String subtitle) {

    }

    @Override
    public void disableSubtitle() {

    }

    @Override
    public void enableSubtitle() {

    }


    @Override
    public boolean hasSubtitles() {
        return false;
    }

}

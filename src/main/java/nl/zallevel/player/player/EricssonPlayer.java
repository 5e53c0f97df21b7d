/*
 * Adapts an EMP/IMC media SDK to the KijkPlayer interface and drives one video through its
 * lifecycle. setVideoData builds an EMPClient and EMPManager, the SDK then calls back
 * onInitCompleted, onPlayReady and onStateChanged, and each callback advances a private
 * ImcPlayerState and posts numbered Events to the listener on the main thread. Start is two-step:
 * when ready, a can-start event is emitted and play() actually starts the manager. onPause,
 * onResume and a live-pause path tear the manager down and rebuild it, restoring the saved
 * position. A shared Timer drives periodic progress reporting and video-size polling.
 */
package nl.zallevel.player.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.azuki.android.imc.IMCConf;
import com.azuki.android.imc.ImcManagerListener;

import app.log.TreeLogger;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.ebstv.emp.EMPClient;
import net.ebstv.emp.EMPManager;
import net.ebstv.emp.util.Callback;

import nl.zallevel.player.R;
import nl.zallevel.player.configuration.KijkPlayerConfiguration;
import nl.zallevel.player.helper.IMCPlaybackHelper;
import nl.zallevel.player.helper.URLHelper;
import nl.zallevel.player.metadata.ErrorData;
import nl.zallevel.player.metadata.ErrorDataRequest;
import nl.zallevel.player.metadata.PlayData;
import nl.zallevel.player.metadata.VideoData;
import nl.zallevel.player.plugin.Event;
import nl.zallevel.player.utils.ConnectivityUtil;
import nl.zallevel.player.utils.LicenseHandler;
import nl.zallevel.player.utils.PermissionUtils;
import nl.zallevel.player.utils.SoundController;
import nl.zallevel.player.view.KijkPlayerView;

public class EricssonPlayer implements ImcManagerListener, KijkPlayer {
    private static final String TAG = EricssonPlayer.class.getName();

    /**
     * Only two seeks are accepted between completed seeks: the counter is pre-incremented, so the
     * third call reaches 3 and is rejected.
     */
    private static final int MAX_SEEK_COUNT = 3;
    private static final int MAX_WAIT_TIME_DISCONNECTION = 15000; // time after a manual reset will be initiated. (USED FOR THE macro disconnection dialog)
    /**
     * Period in milliseconds between progress reports once the notifier's first one-second delay
     * has passed.
     */
    private static final long NOTIFY_INTERVAL = 500;
    /**
     * Shared by all instances; it is created without an explicit Looper, so it posts to the looper
     * of the thread that initialises the class, and every listener event and view update goes
     * through it.
     */
    private static final Handler _mainHandler = new Handler();
    /**
     * Counts 100 ms polls in the current size check; reset each time a check is scheduled.
     */
    private int _sizeCheckerRunCount = 0;

    private Context _context;
    private EMPManager _empManager;
    private EMPClient _empClient;

    /**
     * Tracks the SDK lifecycle; getCurrentPosition, getDuration, pause, play and seek all branch
     * on it, and reset() always returns it to NONE.
     */
    private ImcPlayerState _imcPlayerState = ImcPlayerState.NONE;

    /**
     * Set when play() arrives before the player is ready, or when playback was running at onPause;
     * onPlayReady consumes it to start automatically.
     */
    private boolean _flagPlayWhenReady = false;
    /**
     * True while a can-start event is outstanding; the next play() turns it into the real start.
     */
    private boolean _flagWaitingForStart = false;
    /**
     * Set when pause() arrives before playback is running; the next playing state pauses
     * immediately, or a later play() cancels it.
     */
    private boolean _flagPauseWhenPossible = false;
    /**
     * True between seek() and the next play/pause state change, which then reports the seek as
     * finished.
     */
    private boolean _flagIsSeeking = false;
    /**
     * Suppresses the play-button update on pause/stop states and lets seek() emit events before
     * the video is loaded.
     */
    private boolean _flagExternalDisplay = false;
    /**
     * Set on replay after completion so the next start skips the first-start event and auto-mute.
     */
    private boolean _flagIsReplay = false;

    /**
     * True after a live stream without timeshift was torn down by pause(); isPaused reports true
     * and play() rebuilds the player.
     */
    private boolean _flagIsDestroyedBecauseTimeshift = false;
    /**
     * Position in milliseconds saved before a teardown; onStateChanged seeks back to it and then
     * clears it, and getCurrentPosition returns it while the manager is gone.
     */
    private int _positionBeforeRecreate = 0;
    /**
     * Decided in onPause: true unless playback had completed, and onResume only rebuilds the
     * player when it is set.
     */
    private boolean _startWhenRecreate = false;
    /**
     * Marks a player rebuilt by onResume so the start skips the can-start event; play() clears it.
     */
    private boolean _isRecreated = false;

    /**
     * When set, the next onPlayReady does not start playback and clears the flag; the first
     * playing state also clears it.
     */
    private boolean _interceptAutoplay = false;

    private int _seekCount = 0;
    private Timer _progressNotifyTimer;
    /**
     * Wall-clock time of the last pause state on a live stream, used to drop a second pause
     * arriving within 500 ms.
     */
    private Date _pausedPositionLive = null;

    /**
     * Subtitle code chosen through setSubtitle; disabling does not clear it, so enableSubtitle can
     * restore it.
     */
    private String _currentSubtitle = null;
    /**
     * Checked only by onResume, which does nothing once onDestroy has set it.
     */
    private boolean _isDestroyed = false;

    /**
     * Video being played; kept so onResume, play() and onInitCompleted can rebuild or create the
     * player from it.
     */
    private VideoData _currentVideoData;

    /**
     * Watchdog started when the player reports state 6 and stopped on states 1, 3 and 7 and on
     * destroy; if it runs out the view shows a connection error and resets.
     */
    private CountDownTimer _disconnectionTimer;

    private KijkPlayerView _playerView;
    private PlayerEventListener _eventListener;
    private KijkPlayerConfiguration _kijkPlayerConfiguration;

    private enum ImcPlayerState {
        NONE,
        CREATED,
        INITIALIZED,
        PLAY_READY,
        STARTED,
        PLAYING,
        PAUSED,
        STOPPED,
        COMPLETED
    }

    public EricssonPlayer(KijkPlayerView playerView, KijkPlayerConfiguration kijkPlayerConfiguration) {
        this._playerView = playerView;

        _initialize(playerView.getContext(), kijkPlayerConfiguration);
    }


    private void _createDisconnectionTimer() {
        // The tick interval equals the whole duration, so only onFinish matters: it fires 15000 ms
        // after start unless cancelled first.
        _disconnectionTimer = new CountDownTimer(MAX_WAIT_TIME_DISCONNECTION, MAX_WAIT_TIME_DISCONNECTION) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                _playerView.displayErrorDialog(nl.zallevel.player.log.Error.CONNECTION_ERROR);
                TreeLogger.logError("The app is seeking for more than 15 seconds. We assume that the user has lost his connection. Resetting the player.");
                _playerView.reset();
            }
        };
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    private void _emitEvent(int eventType) {
        _emitEvent(new Event("KijkPlayer", eventType));
    }

    /**
     * Stops and resets the manager, drops the state to NONE and reports success; the callback
     * receives true regardless of what the manager calls do.
     */
    private void _finish(final LifecycleCallback<Boolean> callback) {
        if (_empManager != null) {
            TreeLogger.logVerbose("Destroy EMP manager.");

            _empManager.cancel();
            _empManager.stop();
            _empManager.reset(new Callback<Boolean>() {
            });
        }

        _imcPlayerState = ImcPlayerState.NONE;

        if (callback != null) {
            callback.response(true);
        }
    }

    /**
     * Ends a seek: clears the seeking flag, restarts the progress notifier that seek() stopped,
     * and emits event 8 with the current position and duration.
     */
    private void _finishedSeeking() {
        TreeLogger.logVerbose("Finished seeking");
        _flagIsSeeking = false;

        final Event event = new Event("KijkPlayer", 8);
        event.getMetadata().put("metadata_video_position_millis", getCurrentPosition());
        event.getMetadata().put("metadata_video_duration_millis", getDuration());

        _startProgressNotifier();
        _emitEvent(event);
    }

    /**
     * Builds the SDK client and manager for the given video; the SDK later answers with
     * onInitCompleted or onDeviceRegistered. Throws IllegalArgumentException if the entitlement
     * lacks play data or its edrm config, and returns early if the context is gone.
     */
    private void _initEMPManager(@NonNull VideoData videoData) {
        if (_context == null) {
            TreeLogger.logError("Context has been destroyed.");
            return;
        }

        if (!videoData.getMetadata().getEntitlement().hasPlay()) {
            TreeLogger.logDebug("Entitlement doesn't have play information");
            throw new IllegalArgumentException("The metadata configuration is incomplete!");
        }

        PlayData playEntitlement = videoData.getMetadata().getEntitlement().getPlay();

        if (!playEntitlement.hasEdrmConfig()) {
            TreeLogger.logDebug("Entitlement doesn't have edrmConfig information");
            throw new IllegalArgumentException("The metadata configuration is incomplete!");
        }

        _empClient = new EMPClient(_context, URLHelper.getEMPBaseUrl(_context, _kijkPlayerConfiguration.getEnvironment()),
                _context.getString(R.string.emp_customer_group), _context.getString(R.string.emp_business_unit));   // create the client
        // A missing token is only logged, and a failing setAuthenticationToken is logged and
        // swallowed, so construction continues either way.
        if (videoData.getMetadata().getEntitlement().hasUserSessionToken()) {
            try {
                _empClient.setAuthenticationToken(videoData.getMetadata().getEntitlement().getUserSessionToken());
            } catch (Exception e) {
                TreeLogger.logException(e);
            }
        }
        else {
            TreeLogger.logDebug("Entitlement doesn't have a user session token");
        }

        // A failure in manual initialisation is also only logged; the playback config is still
        // read afterwards.
        try {
            _empClient.initializeManually(IMCPlaybackHelper.getIMCPlaybackArguments(videoData.getMediaId(), playEntitlement));
        } catch (Exception e) {
            TreeLogger.logException(e);
        }

        IMCConf playbackConfig = _empClient.getPlaybackConfig();

        // On a mobile connection, unless the configuration asks for maximum bandwidth, the cap is
        // the setting divided by 1000: 1500000 bps gives 1500.
        if (ConnectivityUtil.isConnectedMobile(_context) && !_kijkPlayerConfiguration.useMaxBandwidth()) {
            playbackConfig.setMaxBandwidth(_playerView.getPlayerSettings().getMaxBandwidthBps().intValue() / 1000);
        }

        // The context is cast to Activity here, so a non-Activity context makes this step throw
        // ClassCastException.
        _empManager = new EMPManager(_empClient, (Activity) _context, playbackConfig);                          // create EMP manager

        _empManager.setLogLevel(0);
        _empManager.clearAnalyticsCustomAttributes();
        _empManager.setProperty("IMC_PROPERTY_ANALYTICS", false);
        // State becomes CREATED before the listener is attached and init starts, so callbacks from
        // init see the manager as created.
        _imcPlayerState = ImcPlayerState.CREATED;

        _empManager.setListener(this);
        _empManager.init(false);
    }

    /**
     * Shared constructor setup: stores configuration and context, clears the destroyed flag,
     * prepares the watchdog and enables the license; the license result is only logged.
     */
    private void _initialize(Context context, @NonNull KijkPlayerConfiguration kijkPlayerConfiguration) {
        _isDestroyed = false;
        _kijkPlayerConfiguration = kijkPlayerConfiguration;
        _context = context;

        _createDisconnectionTimer();

        LicenseHandler licenseHandler = new LicenseHandler(false, context);
        licenseHandler.enableLicense();
        if (licenseHandler.isLicenseEnabled()) {
            TreeLogger.logInfo("License enabled");
        }
        else {
            TreeLogger.logDebug("Cannot enable license");
        }
    }

    /**
     * Polls the manager every 100 ms on the progress timer until width and height are both
     * non-zero, then reports the size to the view on the main thread and stops polling. Does
     * nothing if the progress timer does not exist yet.
     */
    private void _notifyAboutSize() {
        if (_progressNotifyTimer == null) {
            return;
        }

        _sizeCheckerRunCount = 0;
        _progressNotifyTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                // Reads the size on the timer thread but hands it to the view through the main
                // handler, re-checking that the manager still exists when the post runs.
                if (_empManager != null && _empManager.getVideoWidth() != 0 && _empManager.getVideoHeight() != 0) {
                    //detected size
                    TreeLogger.logError("Detected video size at try #%d", _sizeCheckerRunCount);

                    _mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (_empManager != null) {
                                _playerView.onVideoSizeReady(_empManager.getVideoWidth(), _empManager.getVideoHeight());
                            }
                        }
                    });

                    cancel();
                }

                _sizeCheckerRunCount++;
                // The counter is tested after increment, so the check gives up after its 101st run
                // without a size.
                if (_sizeCheckerRunCount > 100) {  // 10 virtual seconds
                    //stop running if still unsuccessful
                    cancel();
                }

            }
        }, 100, 100);
    }

    /**
     * Passes a code to the manager, where null disables subtitles. When the requested code equals
     * the current one, a different code is set first so the same code is applied again rather than
     * left unchanged. Runtime errors from the manager are logged and swallowed.
     */
    private void _setSubtitle(String code) {
        if (_empManager !=  null) {
            try {
                String currentSubtitle = _empManager.getCurrentSubtitle();

                if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(currentSubtitle) && code.equals(currentSubtitle)) {
                    _empManager.setSubtitle("bla-bla");
                }

                _empManager.setSubtitle(code);
            } catch (RuntimeException e) {
                TreeLogger.logException(e);
            }
        }
        else {
            TreeLogger.logError("Could not set subtitle because the player was destroyed.");
        }
    }

    /**
     * Cancelling before starting restarts the full countdown, so each new state 6 pushes the
     * deadline back to 15 seconds later.
     */
    private void _startDisconnectionTimer() {
        if (_disconnectionTimer != null) {
            _disconnectionTimer.cancel();
            _disconnectionTimer.start();
        }
    }

    /**
     * Replaces any existing timer with a new one, because a cancelled Timer cannot accept new
     * tasks. The task only posts the progress runnable, so the progress work runs on the main
     * thread: first after 1000 ms, then every 500 ms.
     */
    private void _startProgressNotifier() {
        if (_progressNotifyTimer == null) {
            _progressNotifyTimer = new Timer();
        } else {
            _progressNotifyTimer.cancel();
            _progressNotifyTimer.purge();
            _progressNotifyTimer = new Timer();
        }

        _progressNotifyTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public synchronized void run() {
                _mainHandler.post(_videoProgressRunnable);
            }
        }, 1000, NOTIFY_INTERVAL);
    }

    /**
     * Actually starts playback: emits event 2, starts the manager and moves to STARTED, then
     * begins polling for the video size. On the first start (not a replay) it emits event 10 and
     * may mute.
     */
    private void _startVideo() {
        _emitEvent(2);

        if (_empManager == null) {
            TreeLogger.logDebug("The player has been destroyed.");
            return;
        }

        _empManager.start();
        _imcPlayerState = ImcPlayerState.STARTED;

        if (!_flagIsReplay) {
            _emitEvent(10);

            // A mute setting on the view takes precedence; the player settings are consulted only
            // when the view's value is null. Both need an explicit true to mute.
            if (_playerView.getAutoMute() == null
                    && (_playerView.getPlayerSettings().getAutoMute() != null
                    && _playerView.getPlayerSettings().getAutoMute())) {
                SoundController.getInstance().mute();
            }
            else if (_playerView.getAutoMute() != null && _playerView.getAutoMute()) {
                SoundController.getInstance().mute();
            }
        }
        // The replay flag only affects this one start and is cleared every time.
        _flagIsReplay = false;

        //Video SIZE changes: notify about it
        _notifyAboutSize();
    }

    /**
     * On a normal load, waits for a listener to allow the start by emitting event 28, consumable
     * once; play() then calls _startVideo. A player rebuilt by onResume starts right away.
     */
    private void _startVideoIfNoPreroll() {
        if (!_isRecreated) {
            _flagWaitingForStart = true;
            Event canStartEvent = new Event("KijkPlayer", 28);
            canStartEvent.setMaxConsumes(1);

            _emitEvent(canStartEvent);
        } else {
            _startVideo();
        }
    }

    private void _stopDisconnectionTimer() {
        if (_disconnectionTimer != null) {
            _disconnectionTimer.cancel();
        }
    }

    /* =================================================================================================================
     * Public
     * ================================================================================================================= */

    @WorkerThread
    @Override
    public void disableSubtitle() {
        // Turns subtitles off without forgetting the chosen code, so enableSubtitle can bring it
        // back.
        this._setSubtitle(null);
    }

    @WorkerThread
    @Override
    public void enableSubtitle() {
        this._setSubtitle(_currentSubtitle);
    }

    @Nullable
    @Override
    public String[] getAvailableSubtitles() {
        // Returns null rather than an empty array when the manager is gone or lists no subtitles.
        if (_empManager != null) {
            String[] subtitles = _empManager.getSubtitles();
            if (subtitles != null && subtitles.length > 0) {
                return subtitles;
            }
        }
        return null;
    }

    @Override
    public long getCurrentPosition() {
        // Without a manager, reports the saved position only after a live-pause teardown; any
        // other missing-manager case gives 0.
        if (_empManager == null) {
            if (!_flagIsDestroyedBecauseTimeshift) {
                return 0;
            } else {
                return _positionBeforeRecreate;
            }
        }

        // Before the video is started and after completion the reported position is 0.
        if (_imcPlayerState == ImcPlayerState.CREATED ||
                _imcPlayerState == ImcPlayerState.PLAY_READY ||
                _imcPlayerState == ImcPlayerState.NONE ||
                _imcPlayerState == ImcPlayerState.COMPLETED) {
            return 0;
        }

        return _empManager.getVideoPosition();
    }

    @Nullable
    @WorkerThread
    @Override
    public String getCurrentSubtitle() {
        if (_empManager ==  null) {
            return null;
        }

        return _empManager.getCurrentSubtitle();
    }

    @Override
    public long getDuration() {
        // Duration is reported as 0 until the player has moved past STARTED, and whenever the
        // manager is gone.
        if (_empManager != null &&
                _imcPlayerState != ImcPlayerState.CREATED &&
                _imcPlayerState != ImcPlayerState.PLAY_READY &&
                _imcPlayerState != ImcPlayerState.STARTED) {
            return _empManager.getVideoDuration();
        }

        return 0;
    }

    @Override
    public Type getType() {
        return Type.ERICSSON;
    }

    @Nullable
    @Override
    public int[] getVideoSize() {
        if (_empManager != null && _empManager.getVideoWidth() != 0 && _empManager.getVideoHeight() != 0) {
            return new int[] {_empManager.getVideoWidth(), _empManager.getVideoHeight()};
        }

        return null;
    }

    @Override
    public boolean hasSubtitles() {
        return (_empManager != null && _empManager.getSubtitles() != null && _empManager.getSubtitles().length > 0);
    }

    @Override
    public void init() {
        // Only clears the destroyed flag so that onResume works again; it does not create a
        // manager.
        _isDestroyed = false;
    }

    @Override
    public boolean isDone() {
        return _imcPlayerState == ImcPlayerState.COMPLETED;
    }

    @Override
    public boolean isExternalDisplayEnabled() {
        return _flagExternalDisplay;
    }

    @Override
    public boolean isPaused() {
        // A live stream torn down by pause() counts as paused even though no manager exists.
        return _imcPlayerState == ImcPlayerState.PAUSED || _flagIsDestroyedBecauseTimeshift;
    }

    @Override
    public boolean isPlaying() {
        return _imcPlayerState == ImcPlayerState.PLAYING;
    }

    @Override
    public void onBitrateChanged(int bitrate) {
        TreeLogger.logError("Bitrate changed: " + bitrate);
    }

    @Override
    public void onDestroy(LifecycleCallback<Boolean> callback) {
        _isDestroyed = true;
        stopProgressNotifier();
        _stopDisconnectionTimer();

        if (_empManager != null) {
            _finish(callback);
        }
        else if (callback != null) {
            callback.response(true);
        }
    }

    @Override
    public void onDeviceRegistered() {
        TreeLogger.logInfo("Device has been registered.");
        onInitCompleted();
    }

    @Override
    public void onError(final int code, final String message) {
        TreeLogger.logError("Error in EMP: " + code + " " + message);

        //Custom error message
        ErrorDataRequest.requestError(_context, code, _kijkPlayerConfiguration, new ErrorDataRequest.ErrorDataCallback() {
            @Override
            public void onDataReceived(ErrorData errorData) {
                // The custom message is shown from whatever thread delivers the callback, while
                // the fallback below is posted to the main thread.
                _playerView.displayErrorDialog(errorData.getMessage());
            }

            @Override
            public void onError(int _code) {
                _mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        _playerView.displayErrorDialog(code);
                    }
                });
            }
        });

        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TreeLogger.logDebug("Error: %s", message);
                Event errorEvent = new Event("KijkPlayer", 25);
                errorEvent.getMetadata().put("metadata_player_error_code", code);
                errorEvent.getMetadata().put("metadata_player_error_message", message);

                _emitEvent(errorEvent);
            }
        });
    }

    @Override
    public void onInfo(int type, Object data, Object extra) {
        TreeLogger.logVerbose("onInfo is called, type=" + type + ", data=" + data);
    }

    @Override
    public void onInitCompleted() {
        _imcPlayerState = ImcPlayerState.INITIALIZED;

        if (!TextUtils.isEmpty(_currentVideoData.getMediaId())) {
            File externalStorage;

            final String state = Environment.getExternalStorageState();
            // Uses a folder on shared external storage when it is mounted and permission is held,
            // otherwise a folder under the app's external cache directory.
            if (Environment.MEDIA_MOUNTED.equals(state) && PermissionUtils.hasExternalStoragePermission(_context)) {
                externalStorage = Environment.getExternalStorageDirectory();
                externalStorage = new File(externalStorage, ".sanoma-videos");
            } else {
                externalStorage = _playerView.getContext().getExternalCacheDir();
                externalStorage = new File(externalStorage, ".sanoma-videos");
            }
            if (!TextUtils.isEmpty(externalStorage.getAbsolutePath())) {
                // player type: 3 for live streams, 0 otherwise
                int type = _currentVideoData.hasMetadata()
                        && _currentVideoData.getMetadata().getEntitlement().getIsLive() ? 3 : 0;

                if(!_currentVideoData.hasMetadata()) {
                    TreeLogger.logDebug("No metadata present");
                    throw new RuntimeException("The metadata configuration is not available!");
                }

                // The player is only created when a manager exists and the entitlement carries a
                // non-empty play token; otherwise the state stays INITIALIZED.
                if(_empManager != null && _currentVideoData.getMetadata().getEntitlement().hasPlay() && !TextUtils.isEmpty(_currentVideoData.getMetadata().getEntitlement().getPlay().getPlayToken())) {
                    _empManager.createPlayer(
                            type,
                            _currentVideoData.getMediaId(),
                            externalStorage.getAbsolutePath(),
                            _currentVideoData.getMetadata().getEntitlement().getPlay().getPlayToken(),
                            null
                    );
                }
                else
                {
                    TreeLogger.logDebug("Entitlement doesn't have play information");
                }
            } else {
                TreeLogger.logDebug("tempDir doesn't have getAbsolutePath()");
                throw new NullPointerException("No tempDir created!");
            }
        }
    }

    @Override
    public void onMarkerFound(String eventId) {
    }

    @Override
    public void onMdsToken(String drmToken, long expiredTime) {
        TreeLogger.logError("MDS token: " + drmToken + " retrieved with expiration: " + expiredTime);
    }

    @Override
    public void onMdsTokenError(int code, String message) {
        TreeLogger.logError("MDS token error: " + code + ", " + message);
    }

    @Override
    public void onMediaTypeChanged(int mediaType) {
        TreeLogger.logError("Media type changed: " + mediaType);
    }

    @Override
    public void onOutOfHomeBlockedChanged(boolean blocked) {
        TreeLogger.logError("Out of home blocked rule changes to " + blocked);
    }

    /**
     * Method called by the activity to indicate that the Video should be paused when the activity is paused.
     */
    @Override
    public void onPause() {
        TreeLogger.logInfo("Player paused.");

        if (_empManager == null) {
            return;
        }

        // The position is saved only where the manager has a meaningful one; earlier states keep
        // any previously saved value.
        if (_imcPlayerState == ImcPlayerState.PAUSED ||
            _imcPlayerState == ImcPlayerState.PLAYING ||
            _imcPlayerState == ImcPlayerState.STOPPED ) {
            _positionBeforeRecreate = _empManager.getVideoPosition();
        }

        // After completion nothing is restored: the rebuild flag and saved position are cleared.
        // Any other state is rebuilt on resume.
        if (_imcPlayerState == ImcPlayerState.COMPLETED) {
            _startWhenRecreate = false;
            _positionBeforeRecreate = 0;
        } else {
            _startWhenRecreate = true;
        }

        // Read before reset() sets the state to NONE, so it captures whether the video was
        // actually playing.
        _flagPlayWhenReady = isPlaying();

        reset();
    }

    @Override
    public void onPlayReady() {
        TreeLogger.logInfo("Play ready.");
        _imcPlayerState = ImcPlayerState.PLAY_READY;
        if (_interceptAutoplay) {
            _interceptAutoplay = false;
        } else if ((
                _kijkPlayerConfiguration.isDefaultLicenseType() ?
                        _playerView.getPlayerSettings().getAutoPlay() :
                        _playerView.getPlayerSettings().getAutoPlayTvod()
        ) || this._flagPlayWhenReady) {
            this._flagPlayWhenReady = false;

            // The start is posted to the main thread, which keeps _startVideoIfNoPreroll and the
            // events it emits on that thread.
            _mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    _startVideoIfNoPreroll();
                }
            });
        }
    }

    /**
     * Method called by the activity to resume the playback.
     */
    @Override
    public void onResume(VideoData videoData) {
        if (_isDestroyed) {
            return;
        }

        TreeLogger.logInfo("Player resumed.");
        // State goes back to NONE whether or not the player is rebuilt, so a pause or play that
        // arrives before it is ready is handled as not loaded.
        _imcPlayerState = ImcPlayerState.NONE;

        if (videoData != null && _currentVideoData != null && _startWhenRecreate) {
            // Fresh metadata is only copied when the same VPA key is resumed; the player is always
            // rebuilt from the stored video data.
            if (_currentVideoData.getVpaKey().equals(videoData.getVpaKey())) {
                _currentVideoData.setMetadata(videoData.getMetadata());
            }

            setVideoData(_currentVideoData);
            _isRecreated = true;
        }
    }

    @Override
    public void onStateChanged(int playState) {
        if (_playerView == null) {
            return;
        }

        TreeLogger.logError("Player state: " + playState);

        // Discard a second pause callback that arrives too soon after the previous one.
        if (_pausedPositionLive != null && playState == 2 &&
                (new Date()).getTime() - _pausedPositionLive.getTime() < 500) {
            TreeLogger.logError("Discarding second pause event because it is unnecessarily created by the inner player.");
            return;
        }

        // Update the play button to match the renderer state.
        if (playState == 3 ||
                playState == 1) {
            // A pause requested while starting or seeking is carried out here, posted to the main
            // thread, instead of updating the button.
            if (_flagPauseWhenPossible) {
                _flagPauseWhenPossible = false;
                TreeLogger.logVerbose("Autopausing immediately.");
                _mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        _empManager.pause();
                    }
                });
            } else {
                _playerView.setPlayButtonStatus(KijkPlayerView.PlayButtonStatus.PAUSE, false);
                if (_flagIsSeeking) {
                    _finishedSeeking();
                }
            }
        } else if (playState == 2 ||
                playState == 4) {
            if (!_flagExternalDisplay) {
                _playerView.setPlayButtonStatus(KijkPlayerView.PlayButtonStatus.PLAY, false);
            }
            if (_flagIsSeeking) {
                _finishedSeeking();
            }
        }

        switch(playState) {
            case 3:
                // On a live stream, reaching state 3 jumps to the live edge and then falls through
                // to the same handling as state 1.
                if (_currentVideoData.getMetadata().getEntitlement().getIsLive() && _empManager != null) {
                    TreeLogger.logError("Jumping to live position.");

                    _mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            _empManager.liveNow();
                        }
                    });
                }
                // fall through
            case 1:
                // Subtitle styling is applied only when the stream lists subtitles.
                if (_empManager!= null && _empManager.getSubtitles() != null && _empManager.getSubtitles().length > 0) {
                    _empManager.setSubtitleFontBackgroundOpacity(0);
                    _empManager.setSubtitleFontEdgeColor(Color.DKGRAY);
                    _empManager.setSubtitleFontEdgeType(2);
                }

                _imcPlayerState = ImcPlayerState.PLAYING;
                _interceptAutoplay = false;
                _emitEvent(3);
                _stopDisconnectionTimer();
                break;
            case 2:
                _imcPlayerState = ImcPlayerState.PAUSED;

                if (_currentVideoData != null &&
                        _currentVideoData.getMetadata().getEntitlement().getIsLive() &&
                        _empManager != null) {
                    _pausedPositionLive = new Date();
                }

                _emitEvent(4);
                break;
            case 4:
                if (_empManager != null) {
                    _imcPlayerState = ImcPlayerState.STOPPED;
                    _emitEvent(5);
                }
                break;
            case 5:
                _imcPlayerState = ImcPlayerState.COMPLETED;
                _emitEvent(9);
                break;
            // Subtitles are turned off, a position saved before a rebuild is restored once and
            // then cleared, and the watchdog starts counting.
            case 6:
                disableSubtitle();
                _emitEvent(0);

                if (_positionBeforeRecreate > 0) {
                    if (_empManager != null) {
                        TreeLogger.logVerbose("Seeking to %s", _positionBeforeRecreate);
                        _empManager.seek(_positionBeforeRecreate);
                    }
                    _positionBeforeRecreate = 0;
                }

                _startDisconnectionTimer();
                break;
            // Restores the chosen subtitle, stops the watchdog and reopens the seek limit.
            case 7:
                enableSubtitle();
                _stopDisconnectionTimer();

                // Reset the seek limit once a seek completes.
                _seekCount = 0;
                _emitEvent(1);
                break;
        }

    }

    @Override
    public void onSuccess(String operation) {
        TreeLogger.logInfo("Successfully added favorite: " + operation);
    }

    /**
     * Swaps the SDK's new surface into the view, first detaching the current surface from its
     * parent, then starts progress reporting.
     */
    public void onSurfaceViewCreated(SurfaceView view) {
        // Remove the video view if it exists in the UI
        if (_playerView.getVideoSurface() != null && _playerView.getVideoSurface().getParent() != null) {
            ((ViewGroup) _playerView.getVideoSurface().getParent()).removeView(_playerView.getVideoSurface());
        }

        _playerView.addVideoView(view);
        _startProgressNotifier();
    }

    @Override
    public void onUserMediaCallError(int errorCode, String errorMessage) {
        TreeLogger.logError("User media call error in IMC SDK: " + errorCode + " " + errorMessage);
    }

    @Override
    public void pause() {
        if (_imcPlayerState == ImcPlayerState.INITIALIZED || _imcPlayerState == ImcPlayerState.CREATED || _imcPlayerState == ImcPlayerState.PLAY_READY) {
            _flagPlayWhenReady = false;
            _interceptAutoplay = true;
        } else if (_imcPlayerState == ImcPlayerState.STARTED || _flagIsSeeking) {
            _flagPauseWhenPossible = true;
        } else {
            if (_empManager != null) {
                // A live stream without timeshift cannot be paused in place, so the position is
                // saved, a pause event carrying it (with TAG as source) is emitted, and the player
                // is torn down for play() to rebuild.
                if (_currentVideoData.getMetadata().getEntitlement().getIsLive() &&
                        !_empManager.timeshiftEnabled()) {
                    _positionBeforeRecreate = _empManager.getVideoPosition();
                    _flagIsDestroyedBecauseTimeshift = true;

                    Event pauseEvent = new Event(TAG, 4);
                    pauseEvent.getMetadata().put("metadata_video_position_millis", (long) _positionBeforeRecreate);

                    _emitEvent(pauseEvent);
                    reset();
                } else {
                    _empManager.pause();
                }
            } else {
                TreeLogger.logInfo("Tried to pause when the manager was not initialized yet.");
            }
        }
    }

    @Override
    public void play() {
        if (_flagWaitingForStart) {
            _startVideo();
            _flagWaitingForStart = false;
        }

        if (_flagPauseWhenPossible) {
            _flagPauseWhenPossible = false;
            TreeLogger.logInfo("Video was not started yet, but removed autopause flag.");
            return;
        }

        if (_flagIsDestroyedBecauseTimeshift) {
            setVideoData(_currentVideoData);
            _flagIsDestroyedBecauseTimeshift = false;
            TreeLogger.logInfo("Restarting...");
            return;
        }

        if(_imcPlayerState == null)
            return;

        switch(_imcPlayerState)
        {
            case INITIALIZED:
                this._flagPlayWhenReady = true;
                break;
            case PLAY_READY:
                _startVideoIfNoPreroll();
                break;
            case PAUSED:
                _empManager.resume();
                break;
            case STOPPED:
                _empManager.start();
                _imcPlayerState = ImcPlayerState.STARTED;
                break;
            // After completion the player is reset to NONE and marked as a replay with a pending
            // play request.
            case COMPLETED:
                _imcPlayerState = ImcPlayerState.CREATED;
                this.reset();
                _flagIsReplay = true;
                this._flagPlayWhenReady = true;
                break;
            case CREATED:
                this._flagPlayWhenReady = true;
                break;
            case NONE:
                this._flagPlayWhenReady = true;
            default:
                break;
        }

        // Clears the rebuild marker after every handled state, so only the first start after
        // onResume skips the can-start event.
        this._isRecreated = false;
    }

    @Override
    public void reset() {
        if(_empManager != null) {
            TreeLogger.logVerbose("Reset EMP manager.");

            _empManager.cancel();
            _empManager.stop();
            _empManager.reset();
        }
        _imcPlayerState = ImcPlayerState.NONE;
    }

    @Override
    public void seek(long seek) {
        if (_imcPlayerState == ImcPlayerState.NONE || _imcPlayerState == ImcPlayerState.CREATED) {
            if (_flagExternalDisplay) {
                final Event seekEvent = new Event("KijkPlayer", 7);
                seekEvent.getMetadata().put("metadata_video_position_millis", getCurrentPosition());
                seekEvent.getMetadata().put("metadata_video_seek_position_millis", seek);
                seekEvent.getMetadata().put("metadata_video_duration_millis", getDuration());

                _emitEvent(seekEvent);
            } else {
                TreeLogger.logInfo("Tried to call seek when the video has not been loaded yet!");
            }
        } else {
            // Rejected calls still increment the counter; only state 7 resets it.
            if (++_seekCount >= MAX_SEEK_COUNT) {
                TreeLogger.logError("Sought too many times (" + _seekCount + " times - max is " + MAX_SEEK_COUNT + ")! Please wait until the video starts playing to seek again.");
                return;
            }

            final Event seekEvent = new Event("KijkPlayer", 7);
            seekEvent.getMetadata().put("metadata_video_position_millis", getCurrentPosition());
            seekEvent.getMetadata().put("metadata_video_seek_position_millis", seek);
            seekEvent.getMetadata().put("metadata_video_duration_millis", getDuration());

            _emitEvent(seekEvent);

            _flagIsSeeking = true;
            stopProgressNotifier();

            // The target is cast to int, so positions beyond Integer.MAX_VALUE milliseconds wrap.
            _empManager.seek((int) seek);
        }
    }

    @Override
    public void setExternalDisplayEnabled(boolean isEnabled) {
        this._flagExternalDisplay = isEnabled;
    }

    /**
     * This function will intercept/cancel any future autoplays.
     */
    @Override
    public void setInterceptAutoplay(boolean enabled) {
        _interceptAutoplay = enabled;
    }

    @Override
    public void setPlayerEventListener(PlayerEventListener playerEventListener) {
        _eventListener = playerEventListener;
    }

    @WorkerThread
    @Override
    public void setSubtitle(String code) {
        // Stores the code so enableSubtitle can restore it later, then applies it.
        this._currentSubtitle = code;
        this._setSubtitle(_currentSubtitle);
    }

    @Override
    public void setVideoData(@NonNull VideoData videoData) {
        _currentVideoData = videoData;

        TreeLogger.logVerbose("Set video data for %s", videoData.getVpaKey());

        if (_empManager != null) {
            reset();
        }

        _initEMPManager(_currentVideoData);
    }

    @Override
    public void stopProgressNotifier() {
        if (this._progressNotifyTimer != null) {
            this._progressNotifyTimer.cancel();
            this._progressNotifyTimer.purge();
        }
    }

    /* =================================================================================================================
     * Internal actions
     * ================================================================================================================= */

    private void _emitEvent(final Event event) {
        // Delivery is always posted to the main thread, and the listener is read when the post
        // runs, so events posted before a listener is set are dropped.
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (_eventListener != null) {
                    _eventListener.onEvent(event);
                }
            }
        });
    }

    // Code to make sure the function is always called on the main thread, so we can use Handlers safely
    private Runnable _videoProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // When the manager is gone, the timer is shut down and cleared, so
            // _startProgressNotifier creates a fresh one next time.
            if (_empManager == null) {
                if (_progressNotifyTimer != null) {
                    _progressNotifyTimer.cancel();
                    _progressNotifyTimer.purge();
                    _progressNotifyTimer = null;
                }
                return;
            }

            long position = getCurrentPosition();
            long duration = getDuration();

            // The view gets progress on every tick, but listeners get event 6 only while PLAYING.
            _playerView.notifyVideoProgress(position, duration);

            if (_imcPlayerState == ImcPlayerState.PLAYING) {
                Event progressEvent = new Event("KijkPlayer", 6);
                progressEvent.getMetadata().put("metadata_video_position_millis", position);
                progressEvent.getMetadata().put("metadata_video_duration_millis", duration);

                _emitEvent(progressEvent);
            }
        }
    };
}

/*
 * Moves playback of the current video to a Cast receiver and back. The session listener and
 * onEvent keep _castSession current and attach progress and status listeners to its
 * RemoteMediaClient. Remote progress is mirrored into the local player's play time, and a finished
 * remote stream emits event 23. While a connected session exists and the video is castable, seek,
 * volume, play and pause events go to the receiver. When casting stops, the local player resumes
 * and on the next event 3 seeks to the last remote position. createControlView must run before
 * onVideoDataLoaded, which uses the views it creates.
 */
package nl.zallevel.player.cast;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;

import app.log.TreeLogger;

import nl.zallevel.player.R;
import nl.zallevel.player.helper.CastHelper;
import nl.zallevel.player.metadata.Metadata;
import nl.zallevel.player.metadata.VideoData;
import nl.zallevel.player.plugin.ControlPlugin;
import nl.zallevel.player.plugin.Event;
import nl.zallevel.player.plugin.Plugin;

public class CastPlugin extends Plugin implements ControlPlugin {
    private static final String TAG = CastPlugin.class.getCanonicalName();
    /**
     * Content type given to the receiver for the playlist url.
     */
    private static final String STREAM_TYPE = "application/x-mpegURL";
    /**
     * Interval in milliseconds between remote progress callbacks.
     */
    private static final int PROGRESS_UPDATE_PERIOD = 200;

    private final CastContext _castContext;
    private final FragmentActivity _fragmentActivity;

    private RemoteMediaClient.ProgressListener _progressListener = new RemoteMediaClient.ProgressListener() {

        @Override
        public void onProgressUpdated(long current, long max) {
            _updateProgress(current, max);
        }
    };

    /**
     * Any status, metadata, queue or preload change refreshes the play time and checks for a
     * finished stream; request and ad break callbacks are ignored.
     */
    private RemoteMediaClient.Listener _remoteClientListener = new RemoteMediaClient.Listener() {

        @Override
        public void onStatusUpdated() {
            _updateProgress();
            _updateStatus();
        }

        @Override
        public void onMetadataUpdated() {
            _updateProgress();
            _updateStatus();
        }

        @Override
        public void onQueueStatusUpdated() {
            _updateProgress();
            _updateStatus();
        }

        @Override
        public void onPreloadStatusUpdated() {
            _updateProgress();
            _updateStatus();
        }

        @Override
        public void onSendingRemoteMediaRequest() {
            // Do nothing.
        }

        @Override
        public void onAdBreakStatusUpdated() {
            // Do nothing.
        }
    };

    /**
     * True when the loaded video has metadata and is neither flash-only nor live; it gates the
     * route button and every remote command.
     */
    private boolean _canCastVideo;
    /**
     * Set whenever playback falls back to the local player; while set and not casting, onEvent
     * only waits for event 3 to seek the local player.
     */
    private boolean _shouldPlayerResume = false;
    /**
     * Last remote position in milliseconds from progress updates, used for that seek and reset to
     * 0 afterwards.
     */
    private long _currentPosition = 0;
    private MediaInfo _mediaInfo;
    private CastSession _castSession;
    /**
     * Registered on events 20 and 27 and removed on event 24.
     */
    private final SessionManagerListener<CastSession> _sessionManagerListener = new CastSessionListener();
    private TintMediaRouteButton _mediaRouteButton;
    private View _dividerView;
    private View _controllerLayout;

    public CastPlugin(final FragmentActivity activity) {
        _fragmentActivity = activity;
        _castContext = CastContext.getSharedInstance(_fragmentActivity);
    }

    /**
     * Start and resume adopt the session and attach listeners; end and a failed start or resume
     * drop the session and hand playback back to the local player.
     */
    private class CastSessionListener implements SessionManagerListener<CastSession> {

        @Override
        public void onSessionEnded(CastSession session, int error) {
            // Listeners are removed while _castSession still points at the session, since
            // _removeListeners works on that field; only a matching session is cleared.
            _removeListeners();
            if (_castSession == session) {
                _castSession = null;
            }
            _resumePlaying();
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            _castSession = session;
            _addListeners();
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            _castSession = session;
            _addListeners();
        }

        @Override
        public void onSessionStarting(CastSession session) {
            // Do nothing.
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
            _castSession = null;
            _resumePlaying();
        }

        @Override
        public void onSessionEnding(CastSession session) {
            // Do nothing.
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
            // Do nothing.
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
            _castSession = null;
            _resumePlaying();
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
            // Do nothing.
        }
    }

    @Override
    public boolean onEvent(Event event) {
        // Session bookkeeping and button state run for every event, then the pending local resume,
        // and only then are events forwarded, while _canCast holds.
        switch (event.getType()) {
            case 20:
            case 27:
                // Removing listeners before reassigning the session detaches them from the old
                // RemoteMediaClient, so the current one never ends up with two sets.
                _castContext.getSessionManager().addSessionManagerListener(_sessionManagerListener, CastSession.class);
                _removeListeners();
                _castSession = _castContext.getSessionManager().getCurrentCastSession();
                _addListeners();
                break;
            case 24:
                _removeListeners();
                // Ends the session with stopCasting set, then unregisters the listener and forgets
                // the session.
                _castContext.getSessionManager().endCurrentSession(true);
                _castContext.getSessionManager().removeSessionManagerListener(_sessionManagerListener, CastSession.class);
                _castSession = null;
                break;
        }

        switch (event.getType()) {
            case 10:
                // The route button is enabled on event 10 and disabled again on 34, and only for a
                // castable video, since otherwise it is hidden.
                if (_canCastVideo) {
                    _mediaRouteButton.setEnabled(true);
                }
                break;
            case 34:
                if (_canCastVideo) {
                    _mediaRouteButton.setEnabled(false);
                }
                break;
        }

        // Example: remote progress last reported 62000 ms and the session ended; the next event 3
        // calls seek(62000), resets the position to 0 and clears the flag. Other events return
        // false meanwhile.
        if (!_canCast() && _shouldPlayerResume) {
            if (event.getType() == 3) {
                getPlayer().seek(_currentPosition);
                _currentPosition = 0;
                _shouldPlayerResume = false;
            }
            return false;
        }

        if (!_canCast()) {
            return false;
        }

        switch (event.getType()) {
            case 26:
                if (event.getMetadata() == null) {
                    return false;
                }
                // These casts assume both keys hold Integers; metadata itself was checked just
                // above.
                int volume = (Integer) event.getMetadata().get("metadata_video_sound_volume");
                int maxVolume = (Integer) event.getMetadata().get("metadata_video_sound_max");

                // Volume 0 mutes instead of setting a level; any other value unmutes first.
                if (volume == 0) {
                    _castSession.getRemoteMediaClient().setStreamMute(true).setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                        @Override
                        public void onResult(@NonNull RemoteMediaClient.MediaChannelResult result) {
                            if (result.getStatus().isSuccess()) {
                                TreeLogger.logVerbose("Sound is muted on CastDevice");
                            } else {
                                TreeLogger.logDebug("Can't mute sound on CastDevice: " + result.getStatus().toString());
                            }
                        }
                    });
                } else {
                    _castSession.getRemoteMediaClient().setStreamMute(false);
                    // The float cast before dividing matters: volume 5 with max 10 gives 0.5f,
                    // while integer 5 / 10 would be 0.
                    _castSession.getRemoteMediaClient().setStreamVolume((float) volume / maxVolume)
                            .setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                                @Override
                                public void onResult(@NonNull RemoteMediaClient.MediaChannelResult result) {
                                    if (result.getStatus().isSuccess()) {
                                        TreeLogger.logVerbose("Sound is changed on CastDevice");
                                    } else {
                                        TreeLogger.logDebug("Can't change sound on CastDevice: " + result.getStatus().toString());
                                    }
                                }
                            });
                }
                return true;
            case 7:
                // A seek reloads the media on the receiver at the seek position; without one the
                // event is left to others by returning false.
                if (event.getMetadata() != null && event.getMetadata().get("metadata_video_seek_position_millis") != null) {
                    _castMedia((long) event.getMetadata().get("metadata_video_seek_position_millis"));
                    return true;
                }
                return false;
            case 6:
                // Event 6 also reloads the media, starting at the event's current position.
                _castMedia((long) event.getMetadata().get("metadata_video_position_millis"));
                return true;
            case 42:
                // Pauses only when the receiver is playing, and plays in case 41 only when it is
                // paused; otherwise false is returned.
                if (_castSession.getRemoteMediaClient().isPlaying()) {
                    _castSession.getRemoteMediaClient().pause()
                            .setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                                @Override
                                public void onResult(@NonNull RemoteMediaClient.MediaChannelResult result) {
                                    if (result.getStatus().isSuccess()) {
                                        TreeLogger.logVerbose("Is paused on CastDevice");
                                    } else {
                                        TreeLogger.logDebug("Can't pause on CastDevice: " + result.getStatus().toString());
                                    }
                                }
                            });
                    return true;
                }
                return false;
            case 41:
                if (_castSession.getRemoteMediaClient().isPaused()) {
                    _castSession.getRemoteMediaClient().play()
                            .setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                                @Override
                                public void onResult(@NonNull RemoteMediaClient.MediaChannelResult result) {
                                    if (result.getStatus().isSuccess()) {
                                        TreeLogger.logVerbose("Is playing on CastDevice");
                                    } else {
                                        TreeLogger.logDebug("Can't play on CastDevice: " + result.getStatus().toString());
                                    }
                                }
                            });
                    return true;
                }
                return false;
        }

        return false;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onVideoDataLoaded(VideoData videoData) {
        // Cleared first so a video without metadata cannot be cast.
        _mediaInfo = null;
        _canCastVideo = false;
        if (videoData != null && videoData.getMetadata() != null) {
            Metadata metadata = videoData.getMetadata();
            MediaMetadata mediaMetadata = new MediaMetadata();
            // The MediaInfo is built from the playlist url as a buffered stream with the class
            // content type and the video title.
            MediaInfo.Builder builder = new MediaInfo.Builder(metadata.getPlaylistUrl())
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType(STREAM_TYPE)
                    .setMetadata(mediaMetadata);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, metadata.getTitle());
            _canCastVideo = !(metadata.getEntitlement().getFlashRequired() || metadata.getEntitlement().getIsLive());
            if (metadata.getDuration() != null) {
                // Stream duration in milliseconds, narrowed through intValue.
                builder.setStreamDuration(metadata.getDurationInMilliseconds().intValue());
            }
            _mediaInfo = builder.build();
        }

        // A castable video shows the divider and button but keeps the button disabled until event
        // 10.
        if (_canCastVideo) {
            _dividerView.setVisibility(View.VISIBLE);
            _mediaRouteButton.setVisibility(View.VISIBLE);
            _mediaRouteButton.setEnabled(false);
            _controllerLayout.setEnabled(true);
        } else {
            _dividerView.setVisibility(View.GONE);
            _mediaRouteButton.setVisibility(View.GONE);
            _controllerLayout.setEnabled(false);
        }

        // With a session already connected, the new video is cast right away from position 0.
        if (_canCast()) {
            _castMedia(0L);
        }
    }

    @Override
    public void createControlView(LinearLayout controller) {
        _controllerLayout = controller;
        _dividerView = getPlayer().getNewDivider();
        Resources resources = controller.getResources();
        final int buttonWidth = resources.getDimensionPixelSize(R.dimen.sp_footer_button_width);

        _mediaRouteButton = new TintMediaRouteButton(getPlayer().getContext());
        _mediaRouteButton.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT));

        controller.addView(_dividerView);
        controller.addView(_mediaRouteButton);

        // Connects the button to the Cast framework's route selection.
        CastButtonFactory.setUpMediaRouteButton(getPlayer().getContext(), _mediaRouteButton);
    }

    private boolean _canCast() {
        // All four must hold: a built MediaInfo, a castable video, a session and that session
        // connected.
        return _mediaInfo != null && _canCastVideo && _castSession != null && _castSession.isConnected();
    }

    /**
     * Local playback is paused before the load; when the receiver is buffering nothing is loaded
     * but local playback stays paused. A failed load result stops the receiver, and any exception
     * while starting hands playback back to the local player.
     */
    private void _castMedia(final long startPos) {
        try {
            TreeLogger.logVerbose("Casting to " + startPos);
            _startCasting();
            final RemoteMediaClient remoteMediaClient = _castSession.getRemoteMediaClient();
            if (!remoteMediaClient.isBuffering()) {
                remoteMediaClient.load(_mediaInfo, true, startPos)
                        .setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                            @Override
                            public void onResult(@NonNull RemoteMediaClient.MediaChannelResult result) {
                                if (result.getStatus().isSuccess()) {
                                    TreeLogger.logVerbose("Started playing on CastDevice");
                                } else {
                                    TreeLogger.logDebug("Can't load on CastDevice: " + result.getStatus().toString());
                                    remoteMediaClient.stop();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            TreeLogger.logDebug("Can't cast to CastDevice: " + e.toString());
            _resumePlaying();
        }
    }

    private void _startCasting() {
        getPlayer().onPause();
        getPlayer().setExternalDisplayEnabled(true);
    }

    /**
     * Setting the flag before onResume makes the next event 3 seek to _currentPosition.
     */
    private void _resumePlaying() {
        getPlayer().setExternalDisplayEnabled(false);
        _shouldPlayerResume = true;
        getPlayer().onResume();
    }

    private void _addListeners() {
        if (_castSession != null && _castSession.getRemoteMediaClient() != null) {
            // Does nothing when there is no session or remote client, as does _removeListeners.
            _castSession.getRemoteMediaClient().addProgressListener(_progressListener, PROGRESS_UPDATE_PERIOD);
            _castSession.getRemoteMediaClient().addListener(_remoteClientListener);
        }
    }

    private void _removeListeners() {
        if (_castSession != null && _castSession.getRemoteMediaClient() != null) {
            _castSession.getRemoteMediaClient().removeProgressListener(_progressListener);
            _castSession.getRemoteMediaClient().removeListener(_remoteClientListener);
        }
    }

    private void _updateProgress(final long current, final long max) {
        _currentPosition = current;
        // Milliseconds become whole seconds, truncated: 95500 gives 95.
        getPlayer().updatePlaytime((int) (current / 1000), (int) (max / 1000));
    }

    private void _updateProgress() {
        // The client is looked up through the shared CastContext rather than _castSession; nothing
        // is updated when none is found.
        RemoteMediaClient remoteMediaClient = CastHelper.getRemoteMediaClientFromCastContext(_castContext);
        if (remoteMediaClient != null) {
            _updateProgress(remoteMediaClient.getApproximateStreamPosition(), remoteMediaClient.getStreamDuration());
        }
    }

    private void _updateStatus() {
        RemoteMediaClient remoteMediaClient = CastHelper.getRemoteMediaClientFromCastContext(_castContext);
        if (remoteMediaClient != null) {
            MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();
            // Emits event 23, tagged with this plugin, when the remote media went idle because it
            // finished.
            if (mediaStatus != null && MediaStatus.IDLE_REASON_FINISHED == mediaStatus.getIdleReason()) {
                emitEvent(new Event(getTag(), 23));
            }
        }
    }
}

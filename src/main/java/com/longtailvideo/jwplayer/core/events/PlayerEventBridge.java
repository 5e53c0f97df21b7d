/*
 * Receives player events as payload strings, mostly JSON, and turns each into a typed event
 * object, using EventJsonParser or a model's listFromJson. Each event object is handed to a
 * separate set of registered listeners for that event kind, and callers manage those sets through
 * matching add and remove methods. Playlist items and caption tracks are written to MediaCache
 * before any listener runs. Quality levels get track indexes from trackResolver when one is set.
 * Errors can carry a Java exception: registerException stores it under an integer id that onError
 * later looks up and removes. Viewable events are delivered only while they match the value given
 * to setViewability.
 */
package com.longtailvideo.jwplayer.core.events;

import android.webkit.JavascriptInterface;

import androidx.collection.ArraySet;

import com.longtailvideo.jwplayer.core.PlayerCallbacks;
import com.longtailvideo.jwplayer.events.AdBreakEndEvent;
import com.longtailvideo.jwplayer.events.AdBreakStartEvent;
import com.longtailvideo.jwplayer.events.AdClickEvent;
import com.longtailvideo.jwplayer.events.AdCompanionsEvent;
import com.longtailvideo.jwplayer.events.AdCompleteEvent;
import com.longtailvideo.jwplayer.events.AdErrorEvent;
import com.longtailvideo.jwplayer.events.AdImpressionEvent;
import com.longtailvideo.jwplayer.events.AdMetaEvent;
import com.longtailvideo.jwplayer.events.AdPauseEvent;
import com.longtailvideo.jwplayer.events.AdPlayEvent;
import com.longtailvideo.jwplayer.events.AdRequestEvent;
import com.longtailvideo.jwplayer.events.AdScheduleEvent;
import com.longtailvideo.jwplayer.events.AdSkippedEvent;
import com.longtailvideo.jwplayer.events.AdStartedEvent;
import com.longtailvideo.jwplayer.events.AdTimeEvent;
import com.longtailvideo.jwplayer.events.AdViewableImpressionEvent;
import com.longtailvideo.jwplayer.events.AudioTrackChangedEvent;
import com.longtailvideo.jwplayer.events.AudioTracksEvent;
import com.longtailvideo.jwplayer.events.BeforeCompleteEvent;
import com.longtailvideo.jwplayer.events.BeforePlayEvent;
import com.longtailvideo.jwplayer.events.BufferChangeEvent;
import com.longtailvideo.jwplayer.events.BufferEvent;
import com.longtailvideo.jwplayer.events.CaptionsChangedEvent;
import com.longtailvideo.jwplayer.events.CaptionsListEvent;
import com.longtailvideo.jwplayer.events.CompleteEvent;
import com.longtailvideo.jwplayer.events.ControlBarVisibilityEvent;
import com.longtailvideo.jwplayer.events.ControlsEvent;
import com.longtailvideo.jwplayer.events.DisplayClickEvent;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.FirstFrameEvent;
import com.longtailvideo.jwplayer.events.FullscreenEvent;
import com.longtailvideo.jwplayer.events.IdleEvent;
import com.longtailvideo.jwplayer.events.LevelsChangedEvent;
import com.longtailvideo.jwplayer.events.LevelsEvent;
import com.longtailvideo.jwplayer.events.MetaEvent;
import com.longtailvideo.jwplayer.events.MuteEvent;
import com.longtailvideo.jwplayer.events.PauseEvent;
import com.longtailvideo.jwplayer.events.PlayEvent;
import com.longtailvideo.jwplayer.events.PlaylistCompleteEvent;
import com.longtailvideo.jwplayer.events.PlaylistEvent;
import com.longtailvideo.jwplayer.events.PlaylistItemEvent;
import com.longtailvideo.jwplayer.events.ReadyEvent;
import com.longtailvideo.jwplayer.events.RelatedCloseEvent;
import com.longtailvideo.jwplayer.events.RelatedOpenEvent;
import com.longtailvideo.jwplayer.events.RelatedPlayEvent;
import com.longtailvideo.jwplayer.events.SeekEvent;
import com.longtailvideo.jwplayer.events.SeekedEvent;
import com.longtailvideo.jwplayer.events.SetupErrorEvent;
import com.longtailvideo.jwplayer.events.SharingClickEvent;
import com.longtailvideo.jwplayer.events.SharingCloseEvent;
import com.longtailvideo.jwplayer.events.SharingOpenEvent;
import com.longtailvideo.jwplayer.events.TimeEvent;
import com.longtailvideo.jwplayer.events.ViewableEvent;
import com.longtailvideo.jwplayer.events.VisualQualityEvent;
import com.longtailvideo.jwplayer.events.WarningEvent;
import com.longtailvideo.jwplayer.events.parsers.EventJsonParser;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.events.listeners.RelatedPluginEvents;
import com.longtailvideo.jwplayer.events.listeners.SharingPluginEvents;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.utils.MediaCache;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import com.longtailvideo.jwplayer.player.BitrateTrackResolver;
import com.longtailvideo.jwplayer.player.PlayerErrors.ExceptionRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves several roles. The add and remove methods, dispatchError and dispatchMeta
 * serve Java callers; the on* methods turn payloads into events; registerException issues ids that
 * error JSON may later name. All state lives in instance fields, so listeners registered on one
 * instance never hear events delivered to another.
 */
public final class PlayerEventBridge implements EventDispatcher, PlayerCallbacks, ExceptionRegistry {
    /**
     * Each event kind has its own ArraySet, which matches entries by hashCode and equals. Adding a
     * listener that is already present changes nothing, so it still hears each event once.
     * ArraySet does not keep registration order, so listeners of one kind may be called in any
     * order. The remove methods return true only when the listener was in the set.
     */
    private final Set<VideoPlayerEvents.OnWarningListener> warningListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnReadyListener> readyListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnSetupErrorListener> setupErrorListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnPlaylistListener> playlistListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnPlaylistItemListener> playlistItemListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnPlayListener> playListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnPauseListener> pauseListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnBufferListener> bufferListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnIdleListener> idleListeners =
            new ArraySet<>();
    /**
     * Error listeners are reached by two routes, onError from JSON and dispatchError from Java,
     * and both end in the same notification loop.
     */
    private final Set<VideoPlayerEvents.OnErrorListener> errorListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnSeekListener> seekListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnTimeListener> timeListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnFullscreenListener> fullscreenListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnLevelsListener> levelsListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnLevelsChangedListener> levelsChangedListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnVisualQualityListener> visualQualityListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnAudioTracksListener> audioTracksListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnAudioTrackChangedListener> audioTrackChangedListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnMuteListener> muteListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnCaptionsListListener> captionsListListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnCaptionsChangedListener> captionsChangedListeners =
            new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdClickListener> adClickListeners =
            new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdCompleteListener> adCompleteListeners =
            new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdSkippedListener> adSkippedListeners =
            new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdErrorListener> adErrorListeners =
            new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdImpressionListener> adImpressionListeners =
            new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdViewableImpressionListener> adViewableImpressionListeners =
            new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdTimeListener> adTimeListeners =
            new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdBreakStartListener> adBreakStartListeners =
            new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdBreakEndListener> adBreakEndListeners =
            new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdPauseListener> adPauseListeners =
            new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdPlayListener> adPlayListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnMetaListener> metaListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnPlaylistCompleteListener> playlistCompleteListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnCompleteListener> completeListeners =
            new ArraySet<>();
    /**
     * Before-play and before-complete listeners are typed from AdvertisingEvents, yet their events
     * carry no parsed data because onBeforePlay and onBeforeComplete ignore their argument.
     */
    private final Set<AdvertisingEvents.OnBeforePlayListener> beforePlayListeners =
            new ArraySet<>();
    private final Set<AdvertisingEvents.OnBeforeCompleteListener> beforeCompleteListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnFirstFrameListener> firstFrameListeners =
            new ArraySet<>();
    /**
     * Viewable listeners are the only set gated by extra state: onViewable passes an event to them
     * only while it matches the viewability field.
     */
    private final Set<VideoPlayerEvents.OnViewableListener> viewableListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnSeekedListener> seekedListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnDisplayClickListener> displayClickListeners =
            new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdRequestListener> adRequestListeners =
            new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdMetaListener> adMetaListeners =
            new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdStartedListener> adStartedListeners =
            new ArraySet<>();
    private final Set<RelatedPluginEvents.OnRelatedOpenListener> relatedOpenListeners =
            new ArraySet<>();
    private final Set<RelatedPluginEvents.OnRelatedCloseListener> relatedCloseListeners =
            new ArraySet<>();
    private final Set<RelatedPluginEvents.OnRelatedPlayListener> relatedPlayListeners =
            new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdScheduleListener> adScheduleListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnControlsListener> controlsListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnControlBarVisibilityListener> controlBarVisibilityListeners =
            new ArraySet<>();
    private final Set<VideoPlayerEvents.OnBufferChangeListener> bufferChangeListeners =
            new ArraySet<>();
    private final Set<AdvertisingEvents.OnAdCompanionsListener> adCompanionsListeners =
            new ArraySet<>();
    private final Set<SharingPluginEvents.OnSharingOpenListener> sharingOpenListeners =
            new ArraySet<>();
    private final Set<SharingPluginEvents.OnSharingCloseListener> sharingCloseListeners =
            new ArraySet<>();
    private final Set<SharingPluginEvents.OnSharingClickListener> sharingClickListeners =
            new ArraySet<>();
    /**
     * Playback rate listeners receive a bare float rather than an event object; see
     * onPlaybackRateChanged.
     */
    private final Set<VideoPlayerEvents.OnPlaybackRateChangedListener> playbackRateChangedListeners =
            new ArraySet<>();

    /**
     * Holds exceptions registered through registerException, keyed by the id that method returned.
     * onError removes the entry it looks up, so each exception reaches listeners at most once. An
     * id that never appears in error JSON leaves its entry here for the life of this object.
     */
    private final Map<Integer, Exception> exceptions = new HashMap<>();
    /**
     * Next id registerException hands out. It starts at the int default of 0 and grows by one per
     * non-null registration, so ids run 0, 1, 2 in call order.
     */
    private int nextExceptionId;

    /**
     * Null until setViewability is first called, and while null, onViewable drops every viewable
     * event.
     */
    private Boolean viewability = null;
    /**
     * Public and mutable. When null, onLevels leaves each level's track index as parsed; once set,
     * each later onLevels call asks it to map every level's bitrate to a track index.
     */
    public BitrateTrackResolver trackResolver;

    /**
     * Builds one ErrorEvent from the message and the optional cause and hands that same object to
     * every error listener. onError calls this with a null cause when the JSON names no registered
     * exception, so listeners can receive a null cause.
     */
    @Override
    public final void dispatchError(String error, Exception cause) {
        ErrorEvent event = new ErrorEvent(error, cause);
        // Iterates the live set, and null entries are skipped by the check below rather than
        // rejected when they are added.
        for (VideoPlayerEvents.OnErrorListener listener : errorListeners) {
            if (listener != null) {
                listener.onError(event);
            }
        }
    }

    /**
     * Returns true when the listener was registered; passing one that was never added returns
     * false and changes nothing.
     */
    @Override
    public final boolean removeReadyListener(VideoPlayerEvents.OnReadyListener listener) {
        return readyListeners.remove(listener);
    }

    /**
     * The annotation exposes this method to page JavaScript once the object is registered as a
     * WebView interface. WebView invokes such methods on a background thread, so every listener
     * here runs on that thread rather than the UI thread.
     */
    @Override
    @JavascriptInterface
    public final void onAdBreakEnd(String data) {
        // The payload is parsed once, before the loop and even when no listener is registered, and
        // the same event instance reaches each listener in turn.
        AdBreakEndEvent event = EventJsonParser.parseAdBreakEnd(data);
        for (AdvertisingEvents.OnAdBreakEndListener listener : adBreakEndListeners) {
            if (listener != null) {
                listener.onAdBreakEnd(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdBreakStart(String data) {
        // Follows the same shape as onAdBreakEnd: the payload is parsed with its matching
        // EventJsonParser method, then only this kind's set is notified, so ad break end listeners
        // do not hear starts.
        AdBreakStartEvent event = EventJsonParser.parseAdBreakStart(data);
        for (AdvertisingEvents.OnAdBreakStartListener listener : adBreakStartListeners) {
            if (listener != null) {
                listener.onAdBreakStart(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdClick(String data) {
        // Ad clicks are delivered only to ad click listeners; display click listeners are served
        // separately by onDisplayClick.
        AdClickEvent event = EventJsonParser.parseAdClick(data);
        for (AdvertisingEvents.OnAdClickListener listener : adClickListeners) {
            if (listener != null) {
                listener.onAdClick(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdCompanions(String data) {
        // Companion ad data reaches listeners exactly as the parser produced it, with no caching
        // or index resolution, unlike playlist, caption and level events.
        AdCompanionsEvent event = EventJsonParser.parseAdCompanions(data);
        for (AdvertisingEvents.OnAdCompanionsListener listener : adCompanionsListeners) {
            if (listener != null) {
                listener.onAdCompanions(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdComplete(String data) {
        // Ad completion is separate from onComplete and onBeforeComplete, and each of those has
        // its own listener set and payload handling.
        AdCompleteEvent event = EventJsonParser.parseAdComplete(data);
        for (AdvertisingEvents.OnAdCompleteListener listener : adCompleteListeners) {
            if (listener != null) {
                listener.onAdComplete(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdError(String data) {
        // Ad errors stay within adErrorListeners. They do not pass through dispatchError, do not
        // reach errorListeners, and do not consult the exception map that onError uses.
        AdErrorEvent event = EventJsonParser.parseAdError(data);
        for (AdvertisingEvents.OnAdErrorListener listener : adErrorListeners) {
            if (listener != null) {
                listener.onAdError(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdImpression(String data) {
        AdImpressionEvent event = EventJsonParser.parseAdImpression(data);
        for (AdvertisingEvents.OnAdImpressionListener listener : adImpressionListeners) {
            if (listener != null) {
                listener.onAdImpression(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdMeta(String data) {
        // Ad meta goes straight to adMetaListeners and not through dispatchMeta, so plain meta
        // listeners do not hear it.
        AdMetaEvent event = EventJsonParser.parseAdMeta(data);
        for (AdvertisingEvents.OnAdMetaListener listener : adMetaListeners) {
            if (listener != null) {
                listener.onAdMeta(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdPause(String data) {
        // Ad pause and ad play are distinct from onPause and onPlay. A listener that wants both
        // content and ad playback state registers on both sets.
        AdPauseEvent event = EventJsonParser.parseAdPause(data);
        for (AdvertisingEvents.OnAdPauseListener listener : adPauseListeners) {
            if (listener != null) {
                listener.onAdPause(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdPlay(String data) {
        AdPlayEvent event = EventJsonParser.parseAdPlay(data);
        for (AdvertisingEvents.OnAdPlayListener listener : adPlayListeners) {
            if (listener != null) {
                listener.onAdPlay(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdRequest(String data) {
        AdRequestEvent event = EventJsonParser.parseAdRequest(data);
        for (AdvertisingEvents.OnAdRequestListener listener : adRequestListeners) {
            if (listener != null) {
                listener.onAdRequest(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdSchedule(String data) {
        AdScheduleEvent event = EventJsonParser.parseAdSchedule(data);
        for (AdvertisingEvents.OnAdScheduleListener listener : adScheduleListeners) {
            if (listener != null) {
                listener.onAdSchedule(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdSkipped(String data) {
        AdSkippedEvent event = EventJsonParser.parseAdSkipped(data);
        for (AdvertisingEvents.OnAdSkippedListener listener : adSkippedListeners) {
            if (listener != null) {
                listener.onAdSkipped(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdStarted(String data) {
        AdStartedEvent event = EventJsonParser.parseAdStarted(data);
        for (AdvertisingEvents.OnAdStartedListener listener : adStartedListeners) {
            if (listener != null) {
                listener.onAdStarted(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdTime(String data) {
        // Called once per ad time update, and each call both parses and runs the loop on the
        // calling thread, so listener work adds directly to the time spent in each call.
        AdTimeEvent event = EventJsonParser.parseAdTime(data);
        for (AdvertisingEvents.OnAdTimeListener listener : adTimeListeners) {
            if (listener != null) {
                listener.onAdTime(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAdViewableImpression(String data) {
        // Ad viewable impressions are not filtered by the viewability field; that gate applies
        // only in onViewable.
        AdViewableImpressionEvent event = EventJsonParser.parseAdViewableImpression(data);
        for (AdvertisingEvents.OnAdViewableImpressionListener listener : adViewableImpressionListeners) {
            if (listener != null) {
                listener.onAdViewableImpression(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAudioTrackChanged(String data) {
        // Audio track events are passed on without touching MediaCache, unlike caption tracks in
        // onCaptionsList.
        AudioTrackChangedEvent event = EventJsonParser.parseAudioTrackChanged(data);
        for (VideoPlayerEvents.OnAudioTrackChangedListener listener : audioTrackChangedListeners) {
            if (listener != null) {
                listener.onAudioTrackChanged(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onAudioTracks(String data) {
        AudioTracksEvent event = EventJsonParser.parseAudioTracks(data);
        for (VideoPlayerEvents.OnAudioTracksListener listener : audioTracksListeners) {
            if (listener != null) {
                listener.onAudioTracks(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onBeforeComplete(String data) {
        // The payload argument is ignored: a fresh, field-less event is built on each call, so any
        // JSON sent here is discarded.
        BeforeCompleteEvent event = new BeforeCompleteEvent();
        for (AdvertisingEvents.OnBeforeCompleteListener listener : beforeCompleteListeners) {
            if (listener != null) {
                listener.onBeforeComplete(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onBeforePlay(String data) {
        // Like onBeforeComplete, this ignores its argument and builds a new event each time.
        BeforePlayEvent event = new BeforePlayEvent();
        for (AdvertisingEvents.OnBeforePlayListener listener : beforePlayListeners) {
            if (listener != null) {
                listener.onBeforePlay(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onBuffer(String data) {
        // Buffer and buffer change are separate kinds with separate sets, so registering for one
        // does not deliver the other.
        BufferEvent event = EventJsonParser.parseBuffer(data);
        for (VideoPlayerEvents.OnBufferListener listener : bufferListeners) {
            if (listener != null) {
                listener.onBuffer(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onBufferChange(String data) {
        BufferChangeEvent event = EventJsonParser.parseBufferChange(data);
        for (VideoPlayerEvents.OnBufferChangeListener listener : bufferChangeListeners) {
            if (listener != null) {
                listener.onBufferChange(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onCaptionsChanged(String data) {
        // Caption selection changes are not cached; only the full track list in onCaptionsList is
        // written to MediaCache.
        CaptionsChangedEvent event = EventJsonParser.parseCaptionsChanged(data);
        for (VideoPlayerEvents.OnCaptionsChangedListener listener : captionsChangedListeners) {
            if (listener != null) {
                listener.onCaptionsChanged(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onCaptionsList(String data) {
        // Builds the track list with Caption.listFromJson rather than EventJsonParser, then wraps
        // it in the event.
        List<Caption> captions = Caption.listFromJson(data);
        CaptionsListEvent event = new CaptionsListEvent(captions);

        // Caching happens before any listener runs, so a listener that reads MediaCache sees these
        // tracks. When getTracks returns null, caching is skipped but listeners are still
        // notified. For example, a payload with two tracks yields a two-element list that is
        // cached and then delivered.
        if (event.getTracks() != null) {
            MediaCache.cacheTracks(event.getTracks());
        }

        for (VideoPlayerEvents.OnCaptionsListListener listener : captionsListListeners) {
            if (listener != null) {
                listener.onCaptionsList(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onComplete(String data) {
        // Ignores its argument and builds an empty event per call; playlist completion has its own
        // method and listener set.
        CompleteEvent event = new CompleteEvent();
        for (VideoPlayerEvents.OnCompleteListener listener : completeListeners) {
            if (listener != null) {
                listener.onComplete(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onControlBarVisibilityChanged(boolean visible) {
        // Takes a boolean straight from the bridge instead of a JSON string, so there is no
        // parsing step and the value is wrapped as is.
        ControlBarVisibilityEvent event = new ControlBarVisibilityEvent(visible);
        for (VideoPlayerEvents.OnControlBarVisibilityListener listener : controlBarVisibilityListeners) {
            if (listener != null) {
                listener.onControlBarVisibilityChanged(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onControls(String data) {
        ControlsEvent event = EventJsonParser.parseControls(data);
        for (VideoPlayerEvents.OnControlsListener listener : controlsListeners) {
            if (listener != null) {
                listener.onControls(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onDisplayClick(String data) {
        // Ignores its argument, so display click events carry nothing from the payload.
        DisplayClickEvent event = new DisplayClickEvent();
        for (VideoPlayerEvents.OnDisplayClickListener listener : displayClickListeners) {
            if (listener != null) {
                listener.onDisplayClick(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onError(String data) {
        // Parses the payload as a JSON object. A malformed string throws JSONException, which is
        // printed and swallowed: no listener is notified, and any exception registered for this
        // error stays in the map.
        try {
            JSONObject json = new JSONObject(data);
            // The empty default means a missing message field yields an ErrorEvent with an empty
            // message rather than a failure.
            String message = json.optString("message", "");
            // A missing exceptionIdentifier gives -1, the same value registerException returns for
            // a null exception, and -1 skips the map lookup.
            int exceptionId = json.optInt("exceptionIdentifier", -1);
            // remove both fetches and forgets the exception, so a second error naming the same id
            // finds null. For example, if registerException returned 2 for an IOException, a
            // payload with exceptionIdentifier 2 delivers that IOException and clears key 2. An id
            // that was never registered also yields null.
            Exception exception = exceptionId == -1 ? null : exceptions.remove(exceptionId);
            // Reuses dispatchError, so JSON errors and Java-raised errors take the same path to
            // errorListeners.
            dispatchError(message, exception);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    @JavascriptInterface
    public final void onFirstFrame(String data) {
        FirstFrameEvent event = EventJsonParser.parseFirstFrame(data);
        for (VideoPlayerEvents.OnFirstFrameListener listener : firstFrameListeners) {
            if (listener != null) {
                listener.onFirstFrame(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onFullscreen(String data) {
        FullscreenEvent event = EventJsonParser.parseFullscreen(data);
        for (VideoPlayerEvents.OnFullscreenListener listener : fullscreenListeners) {
            if (listener != null) {
                listener.onFullscreen(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onIdle(String data) {
        IdleEvent event = EventJsonParser.parseIdle(data);
        for (VideoPlayerEvents.OnIdleListener listener : idleListeners) {
            if (listener != null) {
                listener.onIdle(event);
            }
        }
    }

    /**
     * Sets each quality level's track index from its bitrate when a track resolver is present.
     *
     * @param data containing JSON data for {@link LevelsEvent}
     */
    @Override
    @JavascriptInterface
    public final void onLevels(String data) {
        // Parsed first so the loop below can change each level before any listener sees it.
        LevelsEvent event = EventJsonParser.parseLevels(data);
        // Without a resolver, the levels are delivered exactly as parsed.
        if (trackResolver != null) {
            // Each level's bitrate is passed to trackResolver.resolve, and the result is stored as
            // that level's track index. For levels with bitrates 500000 and 1200000, resolve is
            // called twice and each result is set on the matching level. Because the list is read
            // through getLevels at each step, the changes land on the list the event delivers.
            for (int i = 0; i < event.getLevels().size(); i++) {
                event.getLevels().get(i).setTrackIndex(trackResolver.resolve(event.getLevels().get(i).getBitrate()));
            }
        }
        for (VideoPlayerEvents.OnLevelsListener listener : levelsListeners) {
            if (listener != null) {
                listener.onLevels(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onLevelsChanged(String data) {
        // Level changes are delivered without track index resolution; only onLevels consults
        // trackResolver.
        LevelsChangedEvent event = EventJsonParser.parseLevelsChanged(data);
        for (VideoPlayerEvents.OnLevelsChangedListener listener : levelsChangedListeners) {
            if (listener != null) {
                listener.onLevelsChanged(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onMeta(String data) {
        MetaEvent event = EventJsonParser.parseMeta(data);
        dispatchMeta(event);
    }

    @Override
    @JavascriptInterface
    public final void onMute(String data) {
        MuteEvent event = EventJsonParser.parseMute(data);
        for (VideoPlayerEvents.OnMuteListener listener : muteListeners) {
            if (listener != null) {
                listener.onMute(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onPause(String data) {
        PauseEvent event = EventJsonParser.parsePause(data);
        for (VideoPlayerEvents.OnPauseListener listener : pauseListeners) {
            if (listener != null) {
                listener.onPause(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onPlay(String data) {
        // Play events go only to play listeners; onBeforePlay and onAdPlay notify their own sets.
        PlayEvent event = EventJsonParser.parsePlay(data);
        for (VideoPlayerEvents.OnPlayListener listener : playListeners) {
            if (listener != null) {
                listener.onPlay(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onPlaybackRateChanged(String data) {
        // The parser returns a bare float and listeners receive that number directly, so there is
        // no event object to share or mutate.
        float rate = EventJsonParser.parsePlaybackRate(data);
        for (VideoPlayerEvents.OnPlaybackRateChangedListener listener : playbackRateChangedListeners) {
            if (listener != null) {
                listener.onPlaybackRateChanged(rate);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onPlaylist(String data) {
        // Built with PlaylistItem.listFromJson, like captions in onCaptionsList, rather than
        // through EventJsonParser.
        List<PlaylistItem> playlist = PlaylistItem.listFromJson(data);
        PlaylistEvent event = new PlaylistEvent(playlist);
        // Every item is cached before listeners run. An empty playlist caches nothing but still
        // notifies listeners. A payload with three items makes three cacheItem calls, then one
        // onPlaylist call per listener.
        for (PlaylistItem item : event.getPlaylist()) {
            MediaCache.cacheItem(item);
        }
        for (VideoPlayerEvents.OnPlaylistListener listener : playlistListeners) {
            if (listener != null) {
                listener.onPlaylist(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onPlaylistComplete(String data) {
        // No payload data is used, so listeners learn only that the playlist finished.
        PlaylistCompleteEvent event = new PlaylistCompleteEvent();
        for (VideoPlayerEvents.OnPlaylistCompleteListener listener : playlistCompleteListeners) {
            if (listener != null) {
                listener.onPlaylistComplete(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onPlaylistItem(String data) {
        PlaylistItemEvent event = EventJsonParser.parsePlaylistItem(data);
        // The single current item is cached before listeners run, in the same order onPlaylist
        // uses for the full list.
        MediaCache.cacheItem(event.getPlaylistItem());
        for (VideoPlayerEvents.OnPlaylistItemListener listener : playlistItemListeners) {
            if (listener != null) {
                listener.onPlaylistItem(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onReady(String data) {
        // Ready listeners stay registered after notification, so a repeated ready payload notifies
        // them again.
        ReadyEvent event = EventJsonParser.parseReady(data);
        for (VideoPlayerEvents.OnReadyListener listener : readyListeners) {
            if (listener != null) {
                listener.onReady(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onRelatedClose(String data) {
        RelatedCloseEvent event = EventJsonParser.parseRelatedClose(data);
        for (RelatedPluginEvents.OnRelatedCloseListener listener : relatedCloseListeners) {
            if (listener != null) {
                listener.onRelatedClose(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onRelatedOpen(String data) {
        // The three related-content methods each parse with their own EventJsonParser method and
        // notify only their own set.
        RelatedOpenEvent event = EventJsonParser.parseRelatedOpen(data);
        for (RelatedPluginEvents.OnRelatedOpenListener listener : relatedOpenListeners) {
            if (listener != null) {
                listener.onRelatedOpen(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onRelatedPlay(String data) {
        RelatedPlayEvent event = EventJsonParser.parseRelatedPlay(data);
        for (RelatedPluginEvents.OnRelatedPlayListener listener : relatedPlayListeners) {
            if (listener != null) {
                listener.onRelatedPlay(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onSeek(String data) {
        // Seek and seeked are separate kinds: a seek listener is not told when seeking finishes
        // unless it is also registered through addSeekedListener.
        SeekEvent event = EventJsonParser.parseSeek(data);
        for (VideoPlayerEvents.OnSeekListener listener : seekListeners) {
            if (listener != null) {
                listener.onSeek(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onSeeked(String data) {
        SeekedEvent event = EventJsonParser.parseSeeked(data);
        for (VideoPlayerEvents.OnSeekedListener listener : seekedListeners) {
            if (listener != null) {
                listener.onSeeked(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onSetupError(String data) {
        // Setup errors go to their own set and do not pass through dispatchError, so plain error
        // listeners do not hear them.
        SetupErrorEvent event = EventJsonParser.parseSetupError(data);
        for (VideoPlayerEvents.OnSetupErrorListener listener : setupErrorListeners) {
            if (listener != null) {
                listener.onSetupError(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onSharingClick(String data) {
        SharingClickEvent event = EventJsonParser.parseSharingClick(data);
        for (SharingPluginEvents.OnSharingClickListener listener : sharingClickListeners) {
            if (listener != null) {
                listener.onSharingClick(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onSharingClose(String data) {
        // Sharing close and open ignore their payload like the other data-less events; sharing
        // click is the sharing method that parses its payload.
        SharingCloseEvent event = new SharingCloseEvent();
        for (SharingPluginEvents.OnSharingCloseListener listener : sharingCloseListeners) {
            if (listener != null) {
                listener.onSharingClose(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onSharingOpen(String data) {
        SharingOpenEvent event = new SharingOpenEvent();
        for (SharingPluginEvents.OnSharingOpenListener listener : sharingOpenListeners) {
            if (listener != null) {
                listener.onSharingOpen(event);
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onTime(String data) {
        // Each time payload is parsed and delivered on its own, and no previous position is kept
        // here.
        TimeEvent event = EventJsonParser.parseTime(data);
        for (VideoPlayerEvents.OnTimeListener listener : timeListeners) {
            if (listener != null) {
                listener.onTime(event);
            }
        }
    }

    // Listeners are only notified when the event matches the viewability set through setViewability
    @Override
    public final void onViewable(String data) {
        // Has no @JavascriptInterface annotation, so on API level 17 and later page JavaScript
        // cannot call it through the bridge. The payload is parsed even when the event will be
        // dropped.
        ViewableEvent event = EventJsonParser.parseViewable(data);
        // Before setViewability is called the field is null and every event is dropped. After
        // setViewability(true), an event whose viewability is true is delivered and one with false
        // is dropped; setViewability(false) reverses that.
        if (viewability != null && event.getViewability() == viewability) {
            for (VideoPlayerEvents.OnViewableListener listener : viewableListeners) {
                if (listener != null) {
                    listener.onViewable(event);
                }
            }
        }
    }

    @Override
    @JavascriptInterface
    public final void onVisualQuality(String data) {
        VisualQualityEvent event = EventJsonParser.parseVisualQuality(data);
        for (VideoPlayerEvents.OnVisualQualityListener listener : visualQualityListeners) {
            if (listener != null) {
                listener.onVisualQuality(event);
            }
        }
    }

    @Override
    public final void onWarning(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // A missing message field yields a warning with an empty message. A malformed payload
            // throws JSONException, which is printed and swallowed, so no warning listener is
            // notified.
            String message = json.optString("message", "");
            WarningEvent event = new WarningEvent(message);
            for (VideoPlayerEvents.OnWarningListener listener : warningListeners) {
                listener.onWarning(event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean removeSetupErrorListener(VideoPlayerEvents.OnSetupErrorListener listener) {
        return setupErrorListeners.remove(listener);
    }

    @Override
    public final boolean removePlaylistListener(VideoPlayerEvents.OnPlaylistListener listener) {
        return playlistListeners.remove(listener);
    }

    /**
     * Public entry point for meta events built in Java. onMeta also reaches listeners through
     * here, so both sources share one loop and one null-entry check.
     */
    public final void dispatchMeta(MetaEvent event) {
        for (VideoPlayerEvents.OnMetaListener listener : metaListeners) {
            if (listener != null) {
                listener.onMeta(event);
            }
        }
    }

    @Override
    public final boolean removePlaylistItemListener(VideoPlayerEvents.OnPlaylistItemListener listener) {
        return playlistItemListeners.remove(listener);
    }

    @Override
    public final boolean removePlayListener(VideoPlayerEvents.OnPlayListener listener) {
        return playListeners.remove(listener);
    }

    /**
     * Takes a primitive, so once set the field can switch between true and false but cannot go
     * back to null. The new value applies from the next onViewable call.
     */
    @Override
    public final void setViewability(boolean viewability) {
        this.viewability = viewability;
    }

    @Override
    public final boolean removePauseListener(VideoPlayerEvents.OnPauseListener listener) {
        return pauseListeners.remove(listener);
    }

    /**
     * Adding the same listener twice keeps one entry, so a single removeReadyListener call fully
     * unregisters it.
     */
    @Override
    public final void addReadyListener(VideoPlayerEvents.OnReadyListener listener) {
        readyListeners.add(listener);
    }

    @Override
    public final boolean removeBufferListener(VideoPlayerEvents.OnBufferListener listener) {
        return bufferListeners.remove(listener);
    }

    /**
     * Setup error listeners are separate from error listeners, so a caller that wants both kinds
     * of failure registers with both.
     */
    @Override
    public final void addSetupErrorListener(VideoPlayerEvents.OnSetupErrorListener listener) {
        setupErrorListeners.add(listener);
    }

    @Override
    public final boolean removeIdleListener(VideoPlayerEvents.OnIdleListener listener) {
        return idleListeners.remove(listener);
    }

    /**
     * Playlist listeners are notified only after MediaCache has received every item; see
     * onPlaylist.
     */
    @Override
    public final void addPlaylistListener(VideoPlayerEvents.OnPlaylistListener listener) {
        playlistListeners.add(listener);
    }

    @Override
    public final boolean removeErrorListener(VideoPlayerEvents.OnErrorListener listener) {
        return errorListeners.remove(listener);
    }

    @Override
    public final void addPlaylistItemListener(VideoPlayerEvents.OnPlaylistItemListener listener) {
        playlistItemListeners.add(listener);
    }

    @Override
    public final boolean removeSeekListener(VideoPlayerEvents.OnSeekListener listener) {
        return seekListeners.remove(listener);
    }

    @Override
    public final void addPlayListener(VideoPlayerEvents.OnPlayListener listener) {
        playListeners.add(listener);
    }

    @Override
    public final boolean removeTimeListener(VideoPlayerEvents.OnTimeListener listener) {
        return timeListeners.remove(listener);
    }

    @Override
    public final void addPauseListener(VideoPlayerEvents.OnPauseListener listener) {
        pauseListeners.add(listener);
    }

    @Override
    public final boolean removeFullscreenListener(VideoPlayerEvents.OnFullscreenListener listener) {
        return fullscreenListeners.remove(listener);
    }

    @Override
    public final void addBufferListener(VideoPlayerEvents.OnBufferListener listener) {
        bufferListeners.add(listener);
    }

    @Override
    public final boolean removeLevelsListener(VideoPlayerEvents.OnLevelsListener listener) {
        return levelsListeners.remove(listener);
    }

    @Override
    public final void addIdleListener(VideoPlayerEvents.OnIdleListener listener) {
        idleListeners.add(listener);
    }

    @Override
    public final boolean removeLevelsChangedListener(VideoPlayerEvents.OnLevelsChangedListener listener) {
        return levelsChangedListeners.remove(listener);
    }

    /**
     * Listeners added here hear errors from both onError and direct dispatchError calls.
     */
    @Override
    public final void addErrorListener(VideoPlayerEvents.OnErrorListener listener) {
        errorListeners.add(listener);
    }

    @Override
    public final boolean removeVisualQualityListener(VideoPlayerEvents.OnVisualQualityListener listener) {
        return visualQualityListeners.remove(listener);
    }

    @Override
    public final void addSeekListener(VideoPlayerEvents.OnSeekListener listener) {
        seekListeners.add(listener);
    }

    @Override
    public final boolean removeAudioTracksListener(VideoPlayerEvents.OnAudioTracksListener listener) {
        return audioTracksListeners.remove(listener);
    }

    @Override
    public final void addTimeListener(VideoPlayerEvents.OnTimeListener listener) {
        timeListeners.add(listener);
    }

    @Override
    public final boolean removeMuteListener(VideoPlayerEvents.OnMuteListener listener) {
        return muteListeners.remove(listener);
    }

    @Override
    public final void addFullscreenListener(VideoPlayerEvents.OnFullscreenListener listener) {
        fullscreenListeners.add(listener);
    }

    @Override
    public final boolean removeAudioTrackChangedListener(VideoPlayerEvents.OnAudioTrackChangedListener listener) {
        return audioTrackChangedListeners.remove(listener);
    }

    /**
     * Levels listeners see track indexes already resolved if trackResolver was set when the levels
     * event arrived.
     */
    @Override
    public final void addLevelsListener(VideoPlayerEvents.OnLevelsListener listener) {
        levelsListeners.add(listener);
    }

    @Override
    public final boolean removeCaptionsListListener(VideoPlayerEvents.OnCaptionsListListener listener) {
        return captionsListListeners.remove(listener);
    }

    @Override
    public final void addLevelsChangedListener(VideoPlayerEvents.OnLevelsChangedListener listener) {
        levelsChangedListeners.add(listener);
    }

    @Override
    public final boolean removeCaptionsChangedListener(VideoPlayerEvents.OnCaptionsChangedListener listener) {
        return captionsChangedListeners.remove(listener);
    }

    @Override
    public final void addVisualQualityListener(VideoPlayerEvents.OnVisualQualityListener listener) {
        visualQualityListeners.add(listener);
    }

    @Override
    public final boolean removeAdClickListener(AdvertisingEvents.OnAdClickListener listener) {
        return adClickListeners.remove(listener);
    }

    @Override
    public final void addAudioTracksListener(VideoPlayerEvents.OnAudioTracksListener listener) {
        audioTracksListeners.add(listener);
    }

    @Override
    public final boolean removeAdCompleteListener(AdvertisingEvents.OnAdCompleteListener listener) {
        return adCompleteListeners.remove(listener);
    }

    @Override
    public final void addMuteListener(VideoPlayerEvents.OnMuteListener listener) {
        muteListeners.add(listener);
    }

    @Override
    public final boolean removeAdSkippedListener(AdvertisingEvents.OnAdSkippedListener listener) {
        return adSkippedListeners.remove(listener);
    }

    @Override
    public final void addAudioTrackChangedListener(VideoPlayerEvents.OnAudioTrackChangedListener listener) {
        audioTrackChangedListeners.add(listener);
    }

    @Override
    public final boolean removeAdErrorListener(AdvertisingEvents.OnAdErrorListener listener) {
        return adErrorListeners.remove(listener);
    }

    /**
     * Caption list listeners run after the tracks are cached, so they can read them back from
     * MediaCache.
     */
    @Override
    public final void addCaptionsListListener(VideoPlayerEvents.OnCaptionsListListener listener) {
        captionsListListeners.add(listener);
    }

    @Override
    public final boolean removeAdImpressionListener(AdvertisingEvents.OnAdImpressionListener listener) {
        return adImpressionListeners.remove(listener);
    }

    @Override
    public final void addCaptionsChangedListener(VideoPlayerEvents.OnCaptionsChangedListener listener) {
        captionsChangedListeners.add(listener);
    }

    @Override
    public final boolean removeAdTimeListener(AdvertisingEvents.OnAdTimeListener listener) {
        return adTimeListeners.remove(listener);
    }

    @Override
    public final void addAdClickListener(AdvertisingEvents.OnAdClickListener listener) {
        adClickListeners.add(listener);
    }

    @Override
    public final boolean removeAdBreakStartListener(AdvertisingEvents.OnAdBreakStartListener listener) {
        return adBreakStartListeners.remove(listener);
    }

    @Override
    public final void addAdCompleteListener(AdvertisingEvents.OnAdCompleteListener listener) {
        adCompleteListeners.add(listener);
    }

    @Override
    public final boolean removeAdBreakEndListener(AdvertisingEvents.OnAdBreakEndListener listener) {
        return adBreakEndListeners.remove(listener);
    }

    @Override
    public final void addAdSkippedListener(AdvertisingEvents.OnAdSkippedListener listener) {
        adSkippedListeners.add(listener);
    }

    @Override
    public final boolean removeAdPauseListener(AdvertisingEvents.OnAdPauseListener listener) {
        return adPauseListeners.remove(listener);
    }

    @Override
    public final void addAdErrorListener(AdvertisingEvents.OnAdErrorListener listener) {
        adErrorListeners.add(listener);
    }

    @Override
    public final boolean removeAdPlayListener(AdvertisingEvents.OnAdPlayListener listener) {
        return adPlayListeners.remove(listener);
    }

    @Override
    public final void addAdImpressionListener(AdvertisingEvents.OnAdImpressionListener listener) {
        adImpressionListeners.add(listener);
    }

    @Override
    public final boolean removeAdScheduleListener(AdvertisingEvents.OnAdScheduleListener listener) {
        return adScheduleListeners.remove(listener);
    }

    @Override
    public final void addAdTimeListener(AdvertisingEvents.OnAdTimeListener listener) {
        adTimeListeners.add(listener);
    }

    @Override
    public final boolean removeMetaListener(VideoPlayerEvents.OnMetaListener listener) {
        return metaListeners.remove(listener);
    }

    @Override
    public final void addAdBreakStartListener(AdvertisingEvents.OnAdBreakStartListener listener) {
        adBreakStartListeners.add(listener);
    }

    @Override
    public final boolean removePlaylistCompleteListener(VideoPlayerEvents.OnPlaylistCompleteListener listener) {
        return playlistCompleteListeners.remove(listener);
    }

    @Override
    public final void addAdBreakEndListener(AdvertisingEvents.OnAdBreakEndListener listener) {
        adBreakEndListeners.add(listener);
    }

    @Override
    public final boolean removeCompleteListener(VideoPlayerEvents.OnCompleteListener listener) {
        return completeListeners.remove(listener);
    }

    @Override
    public final void addAdPauseListener(AdvertisingEvents.OnAdPauseListener listener) {
        adPauseListeners.add(listener);
    }

    @Override
    public final boolean removeBeforePlayListener(AdvertisingEvents.OnBeforePlayListener listener) {
        return beforePlayListeners.remove(listener);
    }

    @Override
    public final void addAdPlayListener(AdvertisingEvents.OnAdPlayListener listener) {
        adPlayListeners.add(listener);
    }

    @Override
    public final boolean removeBeforeCompleteListener(AdvertisingEvents.OnBeforeCompleteListener listener) {
        return beforeCompleteListeners.remove(listener);
    }

    @Override
    public final void addAdScheduleListener(AdvertisingEvents.OnAdScheduleListener listener) {
        adScheduleListeners.add(listener);
    }

    @Override
    public final boolean removeFirstFrameListener(VideoPlayerEvents.OnFirstFrameListener listener) {
        return firstFrameListeners.remove(listener);
    }

    /**
     * Meta listeners hear both onMeta payloads and events passed directly to dispatchMeta.
     */
    @Override
    public final void addMetaListener(VideoPlayerEvents.OnMetaListener listener) {
        metaListeners.add(listener);
    }

    /**
     * Removing a viewable listener leaves the viewability field as it is, so a listener added
     * later faces the same gate.
     */
    @Override
    public final boolean removeViewableListener(VideoPlayerEvents.OnViewableListener listener) {
        return viewableListeners.remove(listener);
    }

    @Override
    public final void addPlaylistCompleteListener(VideoPlayerEvents.OnPlaylistCompleteListener listener) {
        playlistCompleteListeners.add(listener);
    }

    @Override
    public final boolean removeAdViewableImpressionListener(AdvertisingEvents.OnAdViewableImpressionListener listener) {
        return adViewableImpressionListeners.remove(listener);
    }

    @Override
    public final void addCompleteListener(VideoPlayerEvents.OnCompleteListener listener) {
        completeListeners.add(listener);
    }

    @Override
    public final boolean removeSeekedListener(VideoPlayerEvents.OnSeekedListener listener) {
        return seekedListeners.remove(listener);
    }

    @Override
    public final void addBeforePlayListener(AdvertisingEvents.OnBeforePlayListener listener) {
        beforePlayListeners.add(listener);
    }

    @Override
    public final boolean removeDisplayClickListener(VideoPlayerEvents.OnDisplayClickListener listener) {
        return displayClickListeners.remove(listener);
    }

    @Override
    public final void addBeforeCompleteListener(AdvertisingEvents.OnBeforeCompleteListener listener) {
        beforeCompleteListeners.add(listener);
    }

    @Override
    public final boolean removeAdRequestListener(AdvertisingEvents.OnAdRequestListener listener) {
        return adRequestListeners.remove(listener);
    }

    @Override
    public final void addFirstFrameListener(VideoPlayerEvents.OnFirstFrameListener listener) {
        firstFrameListeners.add(listener);
    }

    @Override
    public final boolean removeAdStartedListener(AdvertisingEvents.OnAdStartedListener listener) {
        return adStartedListeners.remove(listener);
    }

    /**
     * A viewable listener added here hears nothing until setViewability has been called, and after
     * that only events matching that value.
     */
    @Override
    public final void addViewableListener(VideoPlayerEvents.OnViewableListener listener) {
        viewableListeners.add(listener);
    }

    @Override
    public final boolean removeAdMetaListener(AdvertisingEvents.OnAdMetaListener listener) {
        return adMetaListeners.remove(listener);
    }

    @Override
    public final void addAdViewableImpressionListener(AdvertisingEvents.OnAdViewableImpressionListener listener) {
        adViewableImpressionListeners.add(listener);
    }

    @Override
    public final boolean removeControlsListener(VideoPlayerEvents.OnControlsListener listener) {
        return controlsListeners.remove(listener);
    }

    @Override
    public final void addSeekedListener(VideoPlayerEvents.OnSeekedListener listener) {
        seekedListeners.add(listener);
    }

    @Override
    public final boolean removeControlBarVisibilityListener(VideoPlayerEvents.OnControlBarVisibilityListener listener) {
        return controlBarVisibilityListeners.remove(listener);
    }

    @Override
    public final void addDisplayClickListener(VideoPlayerEvents.OnDisplayClickListener listener) {
        displayClickListeners.add(listener);
    }

    @Override
    public final boolean removeBufferChangeListener(VideoPlayerEvents.OnBufferChangeListener listener) {
        return bufferChangeListeners.remove(listener);
    }

    @Override
    public final void addAdRequestListener(AdvertisingEvents.OnAdRequestListener listener) {
        adRequestListeners.add(listener);
    }

    @Override
    public final boolean removeAdCompanionsListener(AdvertisingEvents.OnAdCompanionsListener listener) {
        return adCompanionsListeners.remove(listener);
    }

    @Override
    public final void addAdStartedListener(AdvertisingEvents.OnAdStartedListener listener) {
        adStartedListeners.add(listener);
    }

    @Override
    public final boolean removeRelatedOpenListener(RelatedPluginEvents.OnRelatedOpenListener listener) {
        return relatedOpenListeners.remove(listener);
    }

    @Override
    public final void addAdMetaListener(AdvertisingEvents.OnAdMetaListener listener) {
        adMetaListeners.add(listener);
    }

    @Override
    public final boolean removeRelatedCloseListener(RelatedPluginEvents.OnRelatedCloseListener listener) {
        return relatedCloseListeners.remove(listener);
    }

    @Override
    public final void addControlsListener(VideoPlayerEvents.OnControlsListener listener) {
        controlsListeners.add(listener);
    }

    @Override
    public final boolean removeRelatedPlayListener(RelatedPluginEvents.OnRelatedPlayListener listener) {
        return relatedPlayListeners.remove(listener);
    }

    @Override
    public final void addControlBarVisibilityListener(VideoPlayerEvents.OnControlBarVisibilityListener listener) {
        controlBarVisibilityListeners.add(listener);
    }

    @Override
    public final boolean removeSharingOpenListener(SharingPluginEvents.OnSharingOpenListener listener) {
        return sharingOpenListeners.remove(listener);
    }

    @Override
    public final void addBufferChangeListener(VideoPlayerEvents.OnBufferChangeListener listener) {
        bufferChangeListeners.add(listener);
    }

    @Override
    public final boolean removeSharingCloseListener(SharingPluginEvents.OnSharingCloseListener listener) {
        return sharingCloseListeners.remove(listener);
    }

    @Override
    public final void addAdCompanionsListener(AdvertisingEvents.OnAdCompanionsListener listener) {
        adCompanionsListeners.add(listener);
    }

    @Override
    public final boolean removeSharingClickListener(SharingPluginEvents.OnSharingClickListener listener) {
        return sharingClickListeners.remove(listener);
    }

    @Override
    public final void addRelatedOpenListener(RelatedPluginEvents.OnRelatedOpenListener listener) {
        relatedOpenListeners.add(listener);
    }

    /**
     * Rate listeners receive a float per change rather than an event object.
     */
    @Override
    public final boolean removePlaybackRateChangedListener(VideoPlayerEvents.OnPlaybackRateChangedListener listener) {
        return playbackRateChangedListeners.remove(listener);
    }

    @Override
    public final void addRelatedCloseListener(RelatedPluginEvents.OnRelatedCloseListener listener) {
        relatedCloseListeners.add(listener);
    }

    @Override
    public final boolean removeWarningListener(VideoPlayerEvents.OnWarningListener listener) {
        return warningListeners.remove(listener);
    }

    @Override
    public final void addRelatedPlayListener(RelatedPluginEvents.OnRelatedPlayListener listener) {
        relatedPlayListeners.add(listener);
    }

    @Override
    public final void addSharingOpenListener(SharingPluginEvents.OnSharingOpenListener listener) {
        sharingOpenListeners.add(listener);
    }

    @Override
    public final void addSharingCloseListener(SharingPluginEvents.OnSharingCloseListener listener) {
        sharingCloseListeners.add(listener);
    }

    @Override
    public final void addSharingClickListener(SharingPluginEvents.OnSharingClickListener listener) {
        sharingClickListeners.add(listener);
    }

    @Override
    public final void addPlaybackRateChangedListener(VideoPlayerEvents.OnPlaybackRateChangedListener listener) {
        playbackRateChangedListeners.add(listener);
    }

    @Override
    public final void addWarningListener(VideoPlayerEvents.OnWarningListener listener) {
        // Warning listeners hear only payloads that parse as JSON objects; see onWarning.
        warningListeners.add(listener);
    }

    // Keeps the exception under an id that a later onError call can refer to; -1 means none
    @Override
    public final int registerException(Exception e) {
        // A null exception gets -1 without consuming an id, and onError treats -1 as no exception.
        if (e == null) {
            return -1;
        }
        // The entry is stored under the current counter before it advances, so the id returned
        // below is the key that error JSON must send back.
        exceptions.put(nextExceptionId, e);
        // Post-increment returns the old value: starting from 0, the first call stores under 0 and
        // returns 0, leaving the counter at 1, and the second call returns 1.
        return nextExceptionId++;
    }
}

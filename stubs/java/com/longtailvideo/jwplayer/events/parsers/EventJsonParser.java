// Stand-in for the JW Player SDK (not served): called members only.
package com.longtailvideo.jwplayer.events.parsers;

import com.longtailvideo.jwplayer.events.*;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the player's events from their JSON payloads. A payload that is not a JSON object gives an
 * event with an empty payload.
 */
public final class EventJsonParser {

    private EventJsonParser() {
    }

    private static JSONObject json(String data) {
        try {
            return new JSONObject(data);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    public static LevelsEvent parseLevels(String data) {
        JSONArray raw = json(data).optJSONArray("levels");
        List<QualityLevel> levels = new ArrayList<>();
        for (int i = 0; raw != null && i < raw.length(); i++) {
            JSONObject level = raw.optJSONObject(i);
            levels.add(new QualityLevel(level.optString("label"), level.optInt("bitrate"), level.optInt("trackIndex", -1)));
        }
        return new LevelsEvent(levels);
    }

    public static PlaylistItemEvent parsePlaylistItem(String data) {
        JSONObject json = json(data);
        JSONObject item = json.optJSONObject("item");
        return new PlaylistItemEvent(json.optInt("index"), item == null ? null : PlaylistItem.fromJson(item));
    }

    public static ViewableEvent parseViewable(String data) {
        return new ViewableEvent(json(data).optInt("viewable") == 1);
    }

    public static float parsePlaybackRate(String data) {
        return (float) json(data).optDouble("playbackRate", 1.0);
    }

    public static AdBreakEndEvent parseAdBreakEnd(String data) {
        return new AdBreakEndEvent(json(data));
    }

    public static AdBreakStartEvent parseAdBreakStart(String data) {
        return new AdBreakStartEvent(json(data));
    }

    public static AdClickEvent parseAdClick(String data) {
        return new AdClickEvent(json(data));
    }

    public static AdCompanionsEvent parseAdCompanions(String data) {
        return new AdCompanionsEvent(json(data));
    }

    public static AdCompleteEvent parseAdComplete(String data) {
        return new AdCompleteEvent(json(data));
    }

    public static AdErrorEvent parseAdError(String data) {
        return new AdErrorEvent(json(data));
    }

    public static AdImpressionEvent parseAdImpression(String data) {
        return new AdImpressionEvent(json(data));
    }

    public static AdMetaEvent parseAdMeta(String data) {
        return new AdMetaEvent(json(data));
    }

    public static AdPauseEvent parseAdPause(String data) {
        return new AdPauseEvent(json(data));
    }

    public static AdPlayEvent parseAdPlay(String data) {
        return new AdPlayEvent(json(data));
    }

    public static AdRequestEvent parseAdRequest(String data) {
        return new AdRequestEvent(json(data));
    }

    public static AdScheduleEvent parseAdSchedule(String data) {
        return new AdScheduleEvent(json(data));
    }

    public static AdSkippedEvent parseAdSkipped(String data) {
        return new AdSkippedEvent(json(data));
    }

    public static AdStartedEvent parseAdStarted(String data) {
        return new AdStartedEvent(json(data));
    }

    public static AdTimeEvent parseAdTime(String data) {
        return new AdTimeEvent(json(data));
    }

    public static AdViewableImpressionEvent parseAdViewableImpression(String data) {
        return new AdViewableImpressionEvent(json(data));
    }

    public static AudioTrackChangedEvent parseAudioTrackChanged(String data) {
        return new AudioTrackChangedEvent(json(data));
    }

    public static AudioTracksEvent parseAudioTracks(String data) {
        return new AudioTracksEvent(json(data));
    }

    public static BufferEvent parseBuffer(String data) {
        return new BufferEvent(json(data));
    }

    public static BufferChangeEvent parseBufferChange(String data) {
        return new BufferChangeEvent(json(data));
    }

    public static CaptionsChangedEvent parseCaptionsChanged(String data) {
        return new CaptionsChangedEvent(json(data));
    }

    public static ControlsEvent parseControls(String data) {
        return new ControlsEvent(json(data));
    }

    public static FirstFrameEvent parseFirstFrame(String data) {
        return new FirstFrameEvent(json(data));
    }

    public static FullscreenEvent parseFullscreen(String data) {
        return new FullscreenEvent(json(data));
    }

    public static IdleEvent parseIdle(String data) {
        return new IdleEvent(json(data));
    }

    public static LevelsChangedEvent parseLevelsChanged(String data) {
        return new LevelsChangedEvent(json(data));
    }

    public static MetaEvent parseMeta(String data) {
        return new MetaEvent(json(data));
    }

    public static MuteEvent parseMute(String data) {
        return new MuteEvent(json(data));
    }

    public static PauseEvent parsePause(String data) {
        return new PauseEvent(json(data));
    }

    public static PlayEvent parsePlay(String data) {
        return new PlayEvent(json(data));
    }

    public static ReadyEvent parseReady(String data) {
        return new ReadyEvent(json(data));
    }

    public static RelatedCloseEvent parseRelatedClose(String data) {
        return new RelatedCloseEvent(json(data));
    }

    public static RelatedOpenEvent parseRelatedOpen(String data) {
        return new RelatedOpenEvent(json(data));
    }

    public static RelatedPlayEvent parseRelatedPlay(String data) {
        return new RelatedPlayEvent(json(data));
    }

    public static SeekEvent parseSeek(String data) {
        return new SeekEvent(json(data));
    }

    public static SeekedEvent parseSeeked(String data) {
        return new SeekedEvent(json(data));
    }

    public static SetupErrorEvent parseSetupError(String data) {
        return new SetupErrorEvent(json(data));
    }

    public static SharingClickEvent parseSharingClick(String data) {
        return new SharingClickEvent(json(data));
    }

    public static TimeEvent parseTime(String data) {
        return new TimeEvent(json(data));
    }

    public static VisualQualityEvent parseVisualQuality(String data) {
        return new VisualQualityEvent(json(data));
    }
}

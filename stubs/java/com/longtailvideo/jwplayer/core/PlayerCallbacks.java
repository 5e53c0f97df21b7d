// Stand-in for the JW Player SDK (not served): called members only.
package com.longtailvideo.jwplayer.core;

/**
 * The events the player's page reports, each with its JSON payload.
 */
public interface PlayerCallbacks {
    void onAdBreakEnd(String data);
    void onAdBreakStart(String data);
    void onAdClick(String data);
    void onAdCompanions(String data);
    void onAdComplete(String data);
    void onAdError(String data);
    void onAdImpression(String data);
    void onAdMeta(String data);
    void onAdPause(String data);
    void onAdPlay(String data);
    void onAdRequest(String data);
    void onAdSchedule(String data);
    void onAdSkipped(String data);
    void onAdStarted(String data);
    void onAdTime(String data);
    void onAdViewableImpression(String data);
    void onAudioTrackChanged(String data);
    void onAudioTracks(String data);
    void onBeforeComplete(String data);
    void onBeforePlay(String data);
    void onBuffer(String data);
    void onBufferChange(String data);
    void onCaptionsChanged(String data);
    void onCaptionsList(String data);
    void onComplete(String data);
    void onControlBarVisibilityChanged(boolean visible);
    void onControls(String data);
    void onDisplayClick(String data);
    void onError(String data);
    void onFirstFrame(String data);
    void onFullscreen(String data);
    void onIdle(String data);
    void onLevels(String data);
    void onLevelsChanged(String data);
    void onMeta(String data);
    void onMute(String data);
    void onPause(String data);
    void onPlay(String data);
    void onPlaybackRateChanged(String data);
    void onPlaylist(String data);
    void onPlaylistComplete(String data);
    void onPlaylistItem(String data);
    void onReady(String data);
    void onRelatedClose(String data);
    void onRelatedOpen(String data);
    void onRelatedPlay(String data);
    void onSeek(String data);
    void onSeeked(String data);
    void onSetupError(String data);
    void onSharingClick(String data);
    void onSharingClose(String data);
    void onSharingOpen(String data);
    void onTime(String data);
    void onViewable(String data);
    void onVisualQuality(String data);
    void onWarning(String data);
}

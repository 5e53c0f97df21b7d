/*
 * Contract each player implementation meets for the player view: load video data, control and
 * query playback, send events to a PlayerEventListener, follow activity lifecycle calls and handle
 * subtitles. Type tells which implementation is in use.
 */
package nl.zallevel.player.player;

import nl.zallevel.player.metadata.VideoData;

public interface KijkPlayer {

    enum Type {
        ERICSSON,
        BRIGHTCOVE
    }

    void init();
    Type getType();
    void setVideoData(VideoData videoData);
    boolean isPlaying();
    boolean isPaused();
    boolean isDone();
    int[] getVideoSize();
    void seek(long position);
    long getCurrentPosition();
    long getDuration();
    void play();
    void pause();
    void reset();
    void setPlayerEventListener(PlayerEventListener playerEventListener);
    boolean isExternalDisplayEnabled();
    void setExternalDisplayEnabled(boolean enabled);
    void onPause();
    void onResume(VideoData videoData);
    void onDestroy(LifecycleCallback<Boolean> lifecycleCallback);
    void setInterceptAutoplay(boolean intercept);
    void stopProgressNotifier();
    boolean hasSubtitles();
    String[] getAvailableSubtitles();
    String getCurrentSubtitle();
    void setSubtitle(String subtitle);
    void disableSubtitle();
    void enableSubtitle();
}

/* Stand-in for the comScore analytics SDK 5.x API (the served 6.x has another API): called members only. */
package com.comscore.streaming;

import com.comscore.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures a stream: play, pause and end with the position, each with the stream's labels and
 * the asset's labels.
 */
public class StreamingAnalytics {
    private final Map<String, String> labels = new HashMap<>();
    private final PlaybackSession playbackSession = new PlaybackSession();

    public static class PlaybackSession {
        private final Map<String, String> asset = new HashMap<>();

        public void setAsset(Map<String, String> asset) {
            this.asset.clear();
            this.asset.putAll(asset);
        }
    }

    public void setLabels(Map<String, String> labels) {
        this.labels.clear();
        this.labels.putAll(labels);
    }

    public PlaybackSession getPlaybackSession() {
        return playbackSession;
    }

    public boolean notifyPlay(long position) {
        return send("play", position);
    }

    public boolean notifyPause(long position) {
        return send("pause", position);
    }

    public boolean notifyEnd(long position) {
        return send("end", position);
    }

    private boolean send(String event, long position) {
        Map<String, String> all = new HashMap<>(labels);
        all.putAll(playbackSession.asset);
        all.put("ns_st_ev", event);
        all.put("ns_st_po", String.valueOf(position));
        Analytics.notifyHiddenEvent(all);
        return true;
    }
}

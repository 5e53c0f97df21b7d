// Stand-in for the comScore analytics SDK (5.x API; only 6.x is served, with other signatures): called members only.
package com.comscore.streaming;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one measurement per play, pause and end to each publisher endpoint: the endpoint URL with
 * ns_st_ev (the event), ns_st_po (the position in ms) and the labels as query parameters. Sends
 * run on a background thread; failures are dropped.
 */
public class StreamingAnalytics {
    private final Map<String, String> labels = new HashMap<>();
    private final PlaybackSession playbackSession = new PlaybackSession();

    public static class PlaybackSession {
        private final Map<String, String> asset = new HashMap<>();

        public void setAsset(Map<String, String> labels) {
            asset.clear();
            asset.putAll(labels);
        }
    }

    public void setLabels(Map<String, String> labels) {
        this.labels.clear();
        this.labels.putAll(labels);
    }

    public PlaybackSession getPlaybackSession() {
        return playbackSession;
    }

    public void notifyPlay(long position) {
        send("play", position);
    }

    public void notifyPause(long position) {
        send("pause", position);
    }

    public void notifyEnd(long position) {
        send("end", position);
    }

    private void send(String event, long position) {
        final Map<String, String> values = new HashMap<>(labels);
        values.putAll(playbackSession.asset);
        values.put("ns_st_ev", event);
        values.put("ns_st_po", Long.toString(position));
        for (PublisherConfiguration publisher : Analytics.getConfiguration().getPublisherConfigurations()) {
            final String endpoint = publisher.getLiveEndpointUrl();
            if (endpoint == null) {
                continue;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        StringBuilder url = new StringBuilder(endpoint).append(endpoint.contains("?") ? "&" : "?");
                        for (Map.Entry<String, String> entry : values.entrySet()) {
                            url.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8")).append("&");
                        }
                        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
                        connection.getResponseCode();
                        connection.disconnect();
                    } catch (Exception e) {
                        // a measurement that cannot be sent is dropped
                    }
                }
            }, "StreamingAnalytics").start();
        }
    }
}

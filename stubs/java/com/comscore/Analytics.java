/* Stand-in for the comScore analytics SDK 5.x API (the served 6.x has another API): called members only. */
package com.comscore;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Measurement: once started, each event goes as a GET pixel, with its labels as query parameters,
 * to the live endpoint of every publisher configured; on one background thread.
 */
public class Analytics {
    private static final Configuration configuration = new Configuration();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static volatile boolean started;
    private static int logLevel;

    public static class Configuration {
        private final List<PublisherConfiguration> clients = new CopyOnWriteArrayList<>();

        public void addClient(PublisherConfiguration client) {
            clients.add(client);
        }
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void start(Context context) {
        started = true;
        notify("start", null);
    }

    public static void notifyEnterForeground() {
        notify("enter_foreground", null);
    }

    public static void notifyExitForeground() {
        notify("exit_foreground", null);
    }

    /** Measures a view, with its labels. */
    public static void notifyViewEvent(Map<String, String> labels) {
        notify("view", labels);
    }

    /** Measures an event that shows nothing new, with its labels. */
    public static void notifyHiddenEvent(Map<String, String> labels) {
        notify("hidden", labels);
    }

    /** Sends one measurement: the event name as ns_ap_ev plus the labels. */
    static void notify(String event, Map<String, String> labels) {
        if (!started) {
            return;
        }
        for (PublisherConfiguration client : configuration.clients) {
            if (client.liveEndpointUrl == null) {
                continue;
            }
            Uri.Builder uri = Uri.parse(client.liveEndpointUrl).buildUpon()
                    .appendQueryParameter("c2", client.publisherId)
                    .appendQueryParameter("ns_ap_ev", event);
            if (labels != null) {
                for (Map.Entry<String, String> label : labels.entrySet()) {
                    uri.appendQueryParameter(label.getKey(), label.getValue());
                }
            }
            final String url = uri.build().toString();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.getResponseCode();
                        connection.disconnect();
                    } catch (IOException e) {
                        // A lost pixel, as on a device without network.
                    }
                }
            });
        }
    }
}

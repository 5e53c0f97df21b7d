// Stand-in for the comScore analytics SDK (5.x API; only 6.x is served, with other signatures): called members only.
package com.comscore;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The publishers that measurements are sent to, and whether the app is in the foreground.
 */
public class Analytics {
    private static final Configuration CONFIGURATION = new Configuration();
    private static int logLevel;
    private static boolean started;
    private static int foregroundCount;

    public static class Configuration {
        private final List<PublisherConfiguration> clients = new CopyOnWriteArrayList<>();

        public void addClient(PublisherConfiguration client) {
            clients.add(client);
        }

        public List<PublisherConfiguration> getPublisherConfigurations() {
            return clients;
        }
    }

    public static Configuration getConfiguration() {
        return CONFIGURATION;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void start(Context context) {
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }

    public static void notifyEnterForeground() {
        foregroundCount++;
    }

    public static void notifyExitForeground() {
        foregroundCount--;
    }
}

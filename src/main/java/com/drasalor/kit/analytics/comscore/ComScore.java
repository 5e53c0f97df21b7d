/*
 * Connects comScore to the kit's backend scheme. initialize reads the properties file, registers a
 * publisher client with the comScore library, starts the library, and only then marks the backend
 * initialized. send turns each event into a label map and picks the library call from the event
 * type. Builder only collects default option values and keeps the context it was given.
 */
package com.drasalor.kit.analytics.comscore;

import android.content.Context;
import android.text.TextUtils;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.drasalor.kit.analytics.base.backend.AbstractBackend;
import com.drasalor.kit.analytics.base.backend.Backend;
import com.drasalor.kit.analytics.base.backend.BackendType;
import com.drasalor.kit.analytics.base.events.ContentView;
import com.drasalor.kit.analytics.base.events.Event;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import app.util.DeviceAppInfo;

/**
 * comScore backend. Content views that appear are measured as view events, every other event as
 * a hidden event, each with the event's custom parameters as labels. The publisher comes from
 * assets/comScore.properties (publisherId, publisherSecret, and optionally liveEndpointUrl); without
 * an endpoint the measurements go to the collector (setting ellano.collector.url).
 */
public class ComScore extends AbstractBackend {

    public ComScore() {
        super(BackendType.COMSCORE.getDefaultPropertyName());
    }

    @Override
    public BackendType getBackendType() {
        return BackendType.COMSCORE;
    }

    @Override
    public Backend initialize(Context context) throws Backend.BackEndInitializationException {
        // A missing file or an empty publisherId stops here with an exception, before anything is
        // registered, so the backend stays uninitialized.
        Properties properties = getProperties(context);
        if (properties == null || TextUtils.isEmpty(properties.getProperty("publisherId"))) {
            throw new Backend.BackEndInitializationException("publisherId not set in assets/" + propertyFileName);
        }
        // A liveEndpointUrl in the file wins. Otherwise /comscore/p is appended to the collector
        // base, which comes from the system property or, failing that, from its built-in default.
        String endpoint = properties.getProperty("liveEndpointUrl",
                System.getProperty("ellano.collector.url", "http://127.0.0.1:8185") + "/comscore/p");
        // The client is added before Analytics.start, so the publisher is already configured when
        // the library starts; transmission is always marked secure.
        Analytics.getConfiguration().addClient(new PublisherConfiguration.Builder()
                .publisherId(properties.getProperty("publisherId"))
                .publisherSecret(properties.getProperty("publisherSecret"))
                .liveEndpointUrl(endpoint)
                .secureTransmission(true)
                .build());
        // Passing the application context keeps the library from holding on to the caller's
        // activity or service.
        Analytics.start(context.getApplicationContext());
        setInitialized(true);
        return this;
    }

    @Override
    public void send(Event event) {
        if (!canSend(event)) {
            return;
        }
        // The labels are copied into a new map, so the puts below never write into the map the
        // event returned.
        Map<String, String> labels = new HashMap<>(event.getCustomParameters(BackendType.COMSCORE));
        // Set after the copy, so it replaces any custom parameter that is also named ns_event; for
        // example, a SettingChangedEvent is labelled SettingChangedEvent.
        labels.put("ns_event", event.getClass().getSimpleName());
        // Without a user id, the ns_user label is left out rather than sent empty.
        if (!TextUtils.isEmpty(userId)) {
            labels.put("ns_user", userId);
        }
        // Only a ContentView of type Appear counts as a view and gets its GTM string as name.
        // Every other ContentView type, and every other event, goes out as a hidden event.
        if (event instanceof ContentView && ((ContentView) event).getEventType() == ContentView.ViewEventType.Appear) {
            labels.put("name", ((ContentView) event).getGTMString());
            Analytics.notifyViewEvent(labels);
        } else {
            Analytics.notifyHiddenEvent(labels);
        }
    }

    public static class Builder {
        private boolean debugEnabled;
        private boolean foregroundEnabled;
        private boolean keepAlive;
        private boolean logEnabled;
        private boolean offlineEnabled;

        private int apiPort;
        private int batchLimit;
        private int cacheSizeLimit;

        private int eventLimit;
        private int flushIntervalSeconds;
        private int primaryPort;

        private int retryLimit;
        private int sampleLimit;
        private int secondaryPort;

        private int timeoutLimit;
        private String appName;
        private String appId;
        private String publisherName;
        private String appSecret;
        private Context context;


        /**
         * Defaults for every option. Only the context is required, and the limits start at -1 until a
         * caller sets them.
         */
        public Builder(Context context) {
            logEnabled = false;
            debugEnabled = false;
            foregroundEnabled = true;
            offlineEnabled = true;
            primaryPort = 20001;
            secondaryPort = 20101;
            keepAlive = true;
            cacheSizeLimit = -1;
            eventLimit = -1;
            batchLimit = -1;
            retryLimit = -1;
            timeoutLimit = -1;
            sampleLimit = -1;
            apiPort = 20500;
            flushIntervalSeconds = 60;
            appName = "";
            publisherName = "";
            this.context = context;
            // Both values are read from the given context in the constructor, so the context must
            // already be usable here.
            appId = DeviceAppInfo.getApplicationName(context);
            appSecret = DeviceAppInfo.getApplicationVersion(context);
        }
    }
}

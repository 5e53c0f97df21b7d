/*
 * Sends analytics traffic to a collector over HTTP from a lazily created singleton. sendPageView
 * and pushUserExternalData each queue one task on a single worker thread, so requests go out one
 * at a time in call order. Both serialize their payload with Moshi and share the post helper,
 * which builds the URL, adds the credentials header and turns an unsuccessful response into an
 * exception. Outcomes come back on the worker thread, through the events callback for page views
 * and through the per-call RequestCallback for pushes.
 */
package com.cxense.cxensesdk;

import com.cxense.cxensesdk.model.ConsentSettings;
import com.cxense.cxensesdk.model.EventStatus;
import com.cxense.cxensesdk.model.PageViewEvent;
import com.cxense.cxensesdk.model.UserExternalData;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import result.PushResult;

/**
 * The content-analytics SDK: sends page views and pushes external user data as JSON to the
 * collector, on one background thread. The collector's base URL is the system property
 * ellano.collector.url (default http://127.0.0.1:8185).
 */
public final class CxenseSdk {

    public static final String URL_PROPERTY = "ellano.collector.url";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static CxenseSdk instance;

    private final Configuration configuration = new Configuration();
    /**
     * The single thread keeps requests in submission order, and every callback runs on this thread
     * rather than the caller's.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final OkHttpClient client = new OkHttpClient();
    private final Moshi moshi = new Moshi.Builder().build();
    /**
     * A new random id is generated for each SDK instance, so it changes every time the process
     * starts.
     */
    private final String userId = UUID.randomUUID().toString();
    private EventsCallback eventsCallback;

    /**
     * Receives the status of every event after it was dispatched.
     */
    public interface EventsCallback {
        void onDispatch(List<EventStatus> statuses);
    }

    public static class Configuration {
        private CredentialsProvider credentials;
        private ConsentSettings consentSettings = new ConsentSettings();

        /** Sets the credentials of the data API. */
        public void setCredentialsProvider(CredentialsProvider credentials) {
            this.credentials = credentials;
        }

        /** Sets the user's consent. */
        public void setConsentSettings(ConsentSettings consentSettings) {
            this.consentSettings = consentSettings;
        }
    }

    private CxenseSdk() {
    }

    /** The shared instance. */
    public static synchronized CxenseSdk getInstance() {
        // Synchronized so that concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new CxenseSdk();
        }
        return instance;
    }

    /** The configuration. */
    public Configuration getConfiguration() {
        return configuration;
    }

    /** The SDK's own id of this user. */
    public String getUserId() {
        return userId;
    }

    /** Sets the callback that receives event statuses. */
    public void setEventsCallback(EventsCallback callback) {
        this.eventsCallback = callback;
    }

    /**
     * Sends a page view, if the consent allows it.
     */
    public void sendPageView(final PageViewEvent event) {
        executor.execute(() -> {
            EventStatus status;
            try {
                // Consent is checked when the task runs, not when it is queued. A refusal is
                // thrown here so that it ends up as a failed status instead of an error for the
                // caller.
                if (!configuration.consentSettings.isPageViewAllowed()) {
                    throw new IllegalStateException("No consent for page views.");
                }
                // The consent parameter is set before serialization so that it is included in the
                // sent JSON.
                event.setConsent(configuration.consentSettings.toParameter());
                post("/cxense/traffic", moshi.adapter(PageViewEvent.class).toJson(event));
                status = new EventStatus(event.getEventId(), true, null);
            } catch (Exception e) {
                status = new EventStatus(event.getEventId(), false, e);
            }
            // The field is read once, so the null check and the call use the same callback even if
            // it is replaced meanwhile.
            EventsCallback callback = eventsCallback;
            if (callback != null) {
                callback.onDispatch(Collections.singletonList(status));
            }
        });
    }

    /**
     * Pushes external data of a user to the collector.
     */
    public void pushUserExternalData(final UserExternalData data, final RequestCallback<PushResult> callback) {
        executor.execute(() -> {
            try {
                // Serialization and network errors both fall through to onError, and an exception
                // thrown inside onSuccess also lands there.
                PushResult result = post("/cxense/profile/external", moshi.adapter(UserExternalData.class).toJson(data));
                callback.onSuccess(result);
            } catch (Exception e) {
                callback.onError(e);
            }
        });
    }

    private PushResult post(String path, String json) throws IOException {
        // The property is read on every request, so changing it affects the next send.
        Request.Builder request = new Request.Builder()
                .url(System.getProperty(URL_PROPERTY, "http://127.0.0.1:8185") + path)
                .post(RequestBody.create(JSON, json));
        CredentialsProvider credentials = configuration.credentials;
        if (credentials != null) {
            // This header is added only when a credentials provider has been set.
            request.header("X-Cxense-Authentication", "username=" + credentials.getUsername() + " apikey=" + credentials.getApiKey());
        }
        // try-with-resources closes the response and its body even when the status check throws.
        try (Response response = client.newCall(request.build()).execute()) {
            // A non-2xx code becomes an IOException, which sendPageView records as a failed
            // status.
            if (!response.isSuccessful()) {
                throw new IOException("Collector answered " + response.code());
            }
            return new PushResult(response.code(), response.body() != null ? response.body().string() : "");
        }
    }
}

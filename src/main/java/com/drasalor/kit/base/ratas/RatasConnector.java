/*
 * Fetches key-value pairs for ad targeting from a remote endpoint off the main thread, hands each
 * pair to a listener, and repeats the fetch every two hours. fetchData stores its arguments,
 * starts a one-shot FetchTask and posts refreshRunnable to a main-thread Handler. That runnable
 * calls fetchData again with the stored arguments, so the cycle keeps itself going. FetchTask
 * builds the URL from the base URL, client id, behavioral opt-out and location, and puts device-id
 * and opt-out cookies into the connector's CookieManager. It then runs a blocking OkHttp call,
 * parses the JSON body into a map and delivers the map on the main thread.
 */
package com.drasalor.kit.base.ratas;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.drasalor.kit.base.ConsentHolder;
import com.drasalor.kit.base.DKLogger;
import com.drasalor.kit.base.InitializationException;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpClientFactory;
import app.remote.config.RemoteCacheConfig;
import app.util.DeviceAppInfo;

public class RatasConnector {

    /**
     * Bound to the main looper, so refreshRunnable runs on the main thread, where
     * AsyncTask.execute is meant to be called.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Re-enters fetchData with the arguments of the last call; since fetchData posts this runnable
     * again, the refresh repeats every two hours.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            fetchData(baseUrl, clientId, androidId, location, listener, optOutTypes);
        }
    };
    /**
     * Set before the device lookup for the advertising ID, so each connector tries that lookup at
     * most once, even if it returned null.
     */
    private boolean advertisingIdFetched = false;
    /**
     * 2 hours = 7,200,000 ms, counted from the end of each fetchData call.
     */
    private final long refreshIntervalMillis = TimeUnit.HOURS.toMillis(2);
    /**
     * These six fields hold the arguments of the most recent fetchData call and are read only by
     * refreshRunnable.
     */
    private String clientId;
    private String androidId;
    private Location location;
    private ResultListener listener;
    private String[] optOutTypes;
    private String baseUrl;
    private String userAgent;

    private CookieManager cookieManager;

    private OkHttpClient httpClient;

    public RatasConnector() {
        this.cookieManager = new CookieManager();
        // ACCEPT_ALL stores cookies from responses of any host, not only those set by FetchTask.
        this.cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

        httpClient = HttpClientFactory.createClient(cookieManager);
    }

    /**
     * Fetches data from the specified URL and notifies the given listener on every key-value pair in the returned response.
     * Also schedules itself to run in 2 hour interval in the background.
     *
     * @param baseUrl          base url.
     * @param clientIdentifier client identifier
     * @param androidId        Android ID, sent as a cookie
     * @param location         location in case we want to know it to serve ads locally
     * @param listener         result listener
     * @param optOutTypes      opt-out values, see {@link OptOut}
     */
    public void fetchData(String baseUrl, String clientIdentifier, String androidId, Location location, ResultListener listener, String... optOutTypes) {
        // Clears any pending refresh first, so a direct call and an earlier scheduled refresh
        // never leave two timers; a null token removes every callback and message on this Handler.
        mainHandler.removeCallbacksAndMessages(null);

        // A new task every time, because an AsyncTask instance can be executed only once; its
        // fields are set before execute so the worker thread sees them.
        FetchTask task = new FetchTask();
        task.setClientId(clientIdentifier);
        task.setAndroidId(androidId);
        task.setLocation(location);
        task.setListener(listener);
        task.setBaseUrl(baseUrl);
        task.setOptOutTypes(optOutTypes);
        task.execute();

        this.baseUrl = baseUrl;
        this.clientId = clientIdentifier;
        this.androidId = androidId;
        this.location = location;
        this.listener = listener;
        this.optOutTypes = optOutTypes;

        mainHandler.postDelayed(refreshRunnable, refreshIntervalMillis);
    }

    public interface ResultListener {
        /**
         * @param key   key
         * @param value value of the key
         */
        void onResult(String key, String value);
    }

    /**
     * Only BEHAVIORAL_TARGETING changes the URL; every passed opt-out string, whether from this
     * enum or not, travels in the opt-out cookie.
     */
    public enum OptOut {
        BEHAVIORAL_TARGETING("bt"), LOCATION("loc1");

        private String value;

        OptOut(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    private class FetchTask extends AsyncTask<Object, Integer, Map<String, String>> {
        /**
         * Volatile because the setters run on the caller's thread and doInBackground reads them on
         * a worker thread; listener is read only in onPostExecute, back on the main thread.
         */
        private volatile String baseUrl;
        private volatile String clientId;
        private volatile String androidId;
        private volatile Location location;
        private volatile String[] optOutTypes;
        private ResultListener listener;

        private void logRequest(Request request) {
            if (!ConsentHolder.debugEnabled) return;
            if (request.headers() != null) {
                for (String s : request.headers().names()) {
                    DKLogger.log(DKLogger.LogType.DEBUG, "Setting header: " + s + "=" + request.headers().get(s));
                }
            }
            DKLogger.log(DKLogger.LogType.DEBUG, "Executing url: " + request.url());
        }

        /**
         * Flattens extras into one entry: {a=1, b=2} becomes adkv = "a=1;b=2", pairs in the map's
         * iteration order; null or empty extras add nothing.
         */
        private void addAdParams(Map<String, String> extras, HashMap<String, String> map) {
            if (extras != null && !extras.isEmpty()) {
                List<String> parts = new ArrayList<>();
                for (Map.Entry<String, String> entry : extras.entrySet()) {
                    parts.add(entry.getKey() + "=" + entry.getValue());
                }
                map.put("adkv", TextUtils.join(";", parts));
            }
        }

        /**
         * Prefers the extras of a RemoteCacheConfig, keeping only the adkv entry; when extras are
         * missing or empty, or Gson throws, the top-level JSON keys are copied instead. Never
         * returns null, though the map may be empty.
         */
        private Map<String, String> parseResponse(String responseString) {

            HashMap<String, String> map = new HashMap<>();
            try {
                // Parsing using GSON to access the extras section of the json.
                RemoteCacheConfig config = new GsonBuilder().create()
                        .fromJson(responseString, RemoteCacheConfig.class);

                if (config != null && config.getExtras() != null && !config.getExtras().isEmpty()) {
                    addAdParams(config.getExtras(), map);
                } else {
                    //  Fallback to simple parsing
                    parseJsonInto(responseString, map);
                }
            } catch (Exception e) {
                DKLogger.logException(DKLogger.LogType.ERROR, e.getLocalizedMessage(), e);
                //  Fallback to simple parsing
                parseJsonInto(responseString, map);
            }
            return map;
        }

        /**
         * Returns null when there is no response, the status is not 2xx, or reading the body
         * throws IOException; onPostExecute then delivers nothing.
         */
        private Map<String, String> handleResponse(Request request, Response response) {
            if (response == null || !response.isSuccessful()) {
                String info = response == null ? "No response for request: " + request.toString() : response.toString();
                DKLogger.log(DKLogger.LogType.ERROR, "Failed to get response: " + info);
            } else {
                DKLogger.log(DKLogger.LogType.DEBUG, "Got response " + response);
                try {
                    // Convert string and parse as json
                    String responseString = response.body().string();
                    return parseResponse(responseString);

                } catch (IOException e) {
                    DKLogger.logException(DKLogger.LogType.ERROR, e.getLocalizedMessage(), e);
                }
            }
            return null;
        }

        /**
         * A cookie for every path of the host: a cookie without a path is never sent.
         */
        private HttpCookie siteCookie(String name, String value) {
            HttpCookie cookie = new HttpCookie(name, value);
            cookie.setPath("/");
            return cookie;
        }

        /**
         * The AndroidID cookie is added before anything can fail, so an InitializationException
         * from ConsentHolder only skips the advertising-ID cookie.
         */
        private void addCookies(URI uri, CookieManager cookieManager) {
                cookieManager.getCookieStore().add(uri, siteCookie("AndroidID", androidId));
                try {
                    String advertisingId = ConsentHolder.getInstance().getAdvertisingId();
                    if (advertisingId == null && !advertisingIdFetched) {
                        advertisingIdFetched = true;
                        advertisingId = DeviceAppInfo.getAdvertisingId(ConsentHolder.getInstance().getApplicationContext());
                    }
                    if (advertisingId != null) {
                        // Written back so later fetches take the ID from ConsentHolder without a
                        // lookup.
                        ConsentHolder.getInstance().setAdvertisingId(advertisingId);
                        cookieManager.getCookieStore().add(uri, siteCookie("AndroidAdvertisingID", advertisingId));
                    }
                } catch (InitializationException e) {
                    DKLogger.logException(DKLogger.LogType.ERROR, e.getLocalizedMessage(), e);
                }
        }

        /**
         * Copies each top-level value as a string; a JSONException, such as for a body that is not
         * a JSON object, is logged and keeps whatever keys were already copied.
         */
        private void parseJsonInto(String responseString, HashMap<String, String> map) {
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, jsonObject.getString(key));
                }
            } catch (JSONException e) {
                DKLogger.logException(DKLogger.LogType.ERROR, e.getLocalizedMessage(), e);
            }
        }

        @Override
        protected Map<String, String> doInBackground(Object... objects) {
            // A null or empty base URL ends the task with null, yet fetchData still schedules the
            // next refresh.
            if (TextUtils.isEmpty(baseUrl)) {
                DKLogger.log(DKLogger.LogType.WARNING, "RATAS URL is empty. Won't perform RATAS calls.");
                return null;
            }

            StringBuilder sb = new StringBuilder(baseUrl);
            if (!baseUrl.endsWith("/")) {
                sb.append("/");
            }

            // With base B and client 42 the path becomes B/shogun/42; with the bt opt-out, or a
            // null client id, it becomes B/-/- instead.
            boolean hasBehavioralDataOptOut = false;
            for (String optOutType : optOutTypes) {
                if (OptOut.BEHAVIORAL_TARGETING.getValue().equals(optOutType)) {
                    hasBehavioralDataOptOut = true;
                }
            }

            if (clientId != null && !hasBehavioralDataOptOut) {
                sb.append("shogun").append("/").append(clientId);
            } else {
                sb.append("-").append("/").append("-");
            }

            // Do we have a location?
            if (location != null) {
                // Example: latitude 52.37 and longitude 4.89 append ?lat=52.37&long=4.89.
                sb
                    .append("?")
                    .append("lat=")
                        .append(location.getLatitude())
                    .append("&")
                    .append("long=")
                        .append(location.getLongitude());
            }

            Request.Builder reqBuilder = new Request.Builder().url(sb.toString());
            // A URI parse failure is only logged: the request is still sent, just without the
            // cookies below.
            URI uri = null;
            try
            {
                uri = new URI(sb.toString());
            } catch (URISyntaxException e) {
                DKLogger.logException(DKLogger.LogType.ERROR, e.getLocalizedMessage(), e);
            }

            if(uri != null) {
                if (androidId != null) {
                    addCookies(uri, cookieManager);
                }

                // Joined with commas, e.g. "bt,loc1"; this cookie is added whenever the URI
                // parsed, even if androidId is null.
                String optOutTypesStr = TextUtils.join(",", optOutTypes);
                cookieManager.getCookieStore().add(uri, siteCookie("SanomaOO", optOutTypesStr));
            }
            if (userAgent != null) {
                reqBuilder.addHeader("User-Agent", userAgent);
            }

            Request request = reqBuilder.build();
            Response response = null;
            try {
                logRequest(request);
                // Blocking call, run on the AsyncTask worker thread; an exception from the call or
                // from parsing is logged and ends the task with null.
                response = httpClient.newCall(request).execute();
                return handleResponse(request, response);
            } catch (Exception e) {
                DKLogger.logException(DKLogger.LogType.ERROR, e.getLocalizedMessage(), e);
            } finally {
                if (response != null) {
                    response.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            // A null map or a missing listener delivers nothing; an empty map calls the listener
            // zero times.
            if (listener == null || result == null) return;

            for (Map.Entry<String, String> entry : result.entrySet()) {
                listener.onResult(entry.getKey(), entry.getValue());
            }
        }

        public void setAndroidId(String androidId) {
            this.androidId = androidId;
        }

        public void setListener(ResultListener listener) {
            this.listener = listener;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public void setOptOutTypes(String[] optOutTypes) {
            this.optOutTypes = optOutTypes;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }
    }
}

package com.welvelin.dpns.client.android;

import android.text.TextUtils;

/**
 * This is used by the SDK in order to get the correct request URLs (main or
 * ping)
 * 
 */
class ServerUrlProvider {
    private DPNSPreferencesBase preferences;

    /**
     * Single shared instance. The preferences from the first getInstance call are kept, and later
     * arguments are ignored.
     */
    private static ServerUrlProvider sInstance;

    private ServerUrlProvider(DPNSPreferencesBase preferences) {
        this.preferences = preferences;
    }

    private String getBaseUrlForRequest(String base, String custom) {
        // A non-empty custom server replaces the built-in base. Null or "" falls back to the base.
        if (!TextUtils.isEmpty(custom)) {
            return custom;
        }

        return base;
    }

    /**
     * The base URL of the push servers (client, ping and configuration API), taken from the setting
     * ellano.push.url; by default a server on this machine.
     */
    static String getServerUrl() {
        return System.getProperty("ellano.push.url", "http://127.0.0.1:8181/");
    }

    static synchronized ServerUrlProvider getInstance(DPNSPreferencesBase preferences) {
        if (sInstance == null) {
            sInstance = new ServerUrlProvider(preferences);
        }
        return sInstance;
    }

    /**
     * Gets the request URL for the specified request
     * 
     * @param ping
     *            Is this a ping request or not
     * @param customServer
     *            The custom DPNS server
     * @param customPingServer
     *            The custom ping DPNS server
     * @return The value of the request url
     */
    private String getUrlForRequest(boolean ping, String customServer,
            String customPingServer) {
        if (ping) {
            return getBaseUrlForRequest(getServerUrl() + "api/", customPingServer);
        }

        return getBaseUrlForRequest(getServerUrl() + "api/", customServer);
    }

    /**
     * Gets the base URL for the current server (main server)
     * 
     * @return The base URL for the current DPNS server
     */
    String getBaseUrl() {
        // A null path appends nothing, so this returns the main server's base URL as it is.
        return getUrl(null);
    }

    /**
     * Gets the URL for the requested path as set by the callee and the current server (ping server)
     * 
     * @param path
     *            The path of the URL
     * @return The URL for the requested path and the current server (ping server)
     */
    String getPingUrl(String path) {
        return getUrl(true, path);
    }

    /**
     * Gets the URL for the requested path as set by the callee and the current server (main server)
     * 
     * @param path
     *            The path of the URL
     * @return The URL for the requested path and the current server (main server)
     */
    String getUrl(String path) {
        return getUrl(false, path);
    }

    /**
     * Gets the URL for the requested path on the current main or ping server
     * 
     * @param ping
     *            Flag indicating whether the URL is for ping server
     * @param path
     *            The path appended to the base URL, if not empty
     * @return The URL for the current DPNS server
     */
    private String getUrl(boolean ping, String path) {
        String url = getUrlForRequest(ping, preferences.getCustomServer(),
                preferences.getCustomPingServer());
        if (!TextUtils.isEmpty(path)) {
            // Plain concatenation with no separator added. Example: base "b/api/" plus path "ping"
            // gives "b/api/ping". A custom base without a trailing slash runs straight into the
            // path.
            return url + path;
        }

        return url;
    }
}

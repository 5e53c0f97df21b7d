// Stand-in for Twitter Kit's GuestSessionProvider (not served): fetches a guest token from the
// Twitter API (app-only bearer token, then guest/activate) and keeps the current guest session.
// The API's base URL is the setting ellano.twitter.url (default: this machine, port 8184).
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.internal.oauth.GuestAuthToken;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class GuestSessionProvider {
    private final TwitterAuthConfig authConfig;
    private GuestSession currentSession;

    public GuestSessionProvider(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    /** The current guest session, fetched first if there is none; null if none can be had. */
    public synchronized GuestSession getCurrentSession() {
        if (currentSession == null) {
            currentSession = fetchSession();
        }
        return currentSession;
    }

    /**
     * Replaces the given expired session with a new one, unless another caller has done so
     * already; returns the current session.
     */
    public synchronized GuestSession refreshCurrentSession(GuestSession expiredSession) {
        if (currentSession == null || expiredSession == null
                || currentSession.getAuthToken().getGuestToken().equals(expiredSession.getAuthToken().getGuestToken())) {
            currentSession = fetchSession();
        }
        return currentSession;
    }

    private GuestSession fetchSession() {
        try {
            String base = System.getProperty("ellano.twitter.url", "http://127.0.0.1:8184");
            String credentials = URLEncoder.encode(authConfig.getConsumerKey(), "UTF-8") + ":"
                    + URLEncoder.encode(authConfig.getConsumerSecret(), "UTF-8");
            JSONObject appToken = post(base + "/oauth2/token",
                    "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)),
                    "grant_type=client_credentials");
            String tokenType = appToken.getString("token_type");
            String accessToken = appToken.getString("access_token");
            JSONObject guest = post(base + "/1.1/guest/activate.json", tokenType + " " + accessToken, "");
            return new GuestSession(new GuestAuthToken(tokenType, accessToken, guest.getString("guest_token")));
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject post(String url, String authorization, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", authorization);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != 200) {
                throw new IOException(url + " answered " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                return new JSONObject(bytes.toString("UTF-8"));
            }
        } finally {
            connection.disconnect();
        }
    }
}

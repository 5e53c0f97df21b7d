// Stand-in for Twitter Kit's TweetUtils (not served): loads a tweet by id from the Twitter API
// (statuses/show) as a guest, renewing the guest token once when it is refused, and reports to the
// callback on the main thread. The API's base URL is the setting ellano.twitter.url; the app's
// consumer key and secret are the settings ellano.twitter.key and ellano.twitter.secret.
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.GuestSession;
import com.twitter.sdk.android.core.GuestSessionProvider;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.internal.oauth.GuestAuthToken;
import com.twitter.sdk.android.core.models.Tweet;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class TweetUtils {
    private static GuestSessionProvider sessionProvider;

    private TweetUtils() {
    }

    public static void loadTweet(final long id, final Callback<Tweet> callback) {
        new Thread(() -> {
            Handler main = new Handler(Looper.getMainLooper());
            try {
                Tweet tweet = fetch(id);
                main.post(() -> callback.success(new Result<>(tweet)));
            } catch (Exception e) {
                main.post(() -> callback.failure(e instanceof TwitterException
                        ? (TwitterException) e : new TwitterException("Failed to load tweet " + id, e)));
            }
        }).start();
    }

    private static synchronized GuestSessionProvider provider() {
        if (sessionProvider == null) {
            sessionProvider = new GuestSessionProvider(new TwitterAuthConfig(
                    System.getProperty("ellano.twitter.key", "ellano-app"),
                    System.getProperty("ellano.twitter.secret", "ellano-app-secret")));
        }
        return sessionProvider;
    }

    private static Tweet fetch(long id) throws Exception {
        GuestSession session = provider().getCurrentSession();
        for (int attempt = 0; session != null && attempt < 2; attempt++) {
            GuestAuthToken token = session.getAuthToken();
            URL url = new URL(System.getProperty("ellano.twitter.url", "http://127.0.0.1:8184")
                    + "/1.1/statuses/show.json?id=" + id);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setRequestProperty("Authorization", token.getTokenType() + " " + token.getAccessToken());
                connection.setRequestProperty("x-guest-token", token.getGuestToken());
                int code = connection.getResponseCode();
                if (code == 401 || code == 403) {
                    session = provider().refreshCurrentSession(session);
                    continue;
                }
                if (code != 200) {
                    throw new TwitterException("Tweet " + id + ": HTTP " + code);
                }
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    in.transferTo(bytes);
                    JSONObject json = new JSONObject(bytes.toString("UTF-8"));
                    return new Tweet(json.getLong("id"), json.getString("text"));
                }
            } finally {
                connection.disconnect();
            }
        }
        throw new TwitterException("No guest session for tweet " + id);
    }
}

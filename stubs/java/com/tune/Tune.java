/* Stand-in for the Tune attribution SDK (not served): called members only. */
package com.tune;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The attribution tracker: each session goes to the collector (setting ellano.collector.url,
 * default http://127.0.0.1:8185) as GET /tune/session with the advertiser id.
 */
public class Tune implements ITune {
    private static Tune instance;
    private final String advertiserId;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Tune(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    public static synchronized ITune init(Context context, String advertiserId, String conversionKey) {
        if (instance == null) {
            instance = new Tune(advertiserId);
        }
        return instance;
    }

    /** null before init. */
    public static synchronized ITune getInstance() {
        return instance;
    }

    @Override
    public void measureSession() {
        final String url = Uri.parse(System.getProperty("ellano.collector.url", "http://127.0.0.1:8185") + "/tune/session")
                .buildUpon().appendQueryParameter("advertiser_id", advertiserId).build().toString();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException e) {
                    // The session is not counted.
                }
            }
        });
    }
}

/* Stand-in for the Krux SDK event aggregator (obfuscated names, no package serves it): called members only. */
package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The event aggregator: b initialises it for a config id and fetches the user's segments, c fires
 * an event. Both talk to the collector whose base URL is the system property ellano.collector.url
 * (default http://127.0.0.1:8185), on one background thread, and only with the user's consent.
 */
public final class c_2 {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final OkHttpClient client = new OkHttpClient();
    private static String configId;
    private static boolean consent;

    private c_2() {
    }

    private static String baseUrl() {
        return System.getProperty("ellano.collector.url", "http://127.0.0.1:8185");
    }

    public static void b(Context context, final String configId, final d_2 listener, boolean consent, b_2 preferences) {
        c_2.configId = configId;
        c_2.consent = consent;
        if (!consent) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try (Response response = client.newCall(new Request.Builder()
                        .url(baseUrl() + "/krux/segments/" + Uri.encode(configId)).build()).execute()) {
                    if (response.isSuccessful() && response.body() != null && listener != null) {
                        listener.a(response.body().string());
                    }
                } catch (IOException e) {
                    // No segments this time.
                }
            }
        });
    }

    public static void c(String name, Bundle eventAttributes, Bundle userAttributes) {
        if (configId == null || !consent) {
            return;
        }
        Uri.Builder uri = Uri.parse(baseUrl() + "/krux/event/" + Uri.encode(name)).buildUpon()
                .appendQueryParameter("configId", configId);
        append(uri, "", eventAttributes);
        append(uri, "_u.", userAttributes);
        final String url = uri.build().toString();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try (Response ignored = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    // Pixel call; the answer carries nothing.
                } catch (IOException e) {
                    // The event is lost, as with a failed pixel.
                }
            }
        });
    }

    private static void append(Uri.Builder uri, String prefix, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null) {
                uri.appendQueryParameter(prefix + key, value.toString());
            }
        }
    }
}

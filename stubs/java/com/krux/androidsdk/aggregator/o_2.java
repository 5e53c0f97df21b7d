/* Stand-in for the Krux SDK event aggregator (obfuscated names, no package serves it): called members only. */
package com.krux.androidsdk.aggregator;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import krux.log.Pair;

/** The SDK's HTTP helper: a GET that answers (status code, message). */
public class o_2 {
    private static final o_2 instance = new o_2();

    public static o_2 a() {
        return instance;
    }

    public Pair<String, String> b(URL url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            return new Pair<>(String.valueOf(code), connection.getResponseMessage());
        } catch (IOException e) {
            return new Pair<>("-1", e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

/*
 * Prepares HttpURLConnections for the player API and reads their answers. _getHttpURLConnection
 * sets 15-second timeouts, a JSON Accept header and, from the configuration, the SDK version and
 * user id headers. Callers add anything else they need, then call _getResponse, which sends the
 * request by asking for the status and returns the whole body as UTF-8 text.
 */
package nl.zallevel.player.request;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import nl.zallevel.player.configuration.KijkPlayerConfiguration;

/**
 * Base of the player API requests: opens a connection that names the SDK version and the user,
 * and reads the answer.
 */
public class AuthorizationDataRequest {

    /**
     * Used for connecting and, separately, as the limit for each read.
     */
    private static final int TIMEOUT_MS = 15000;

    protected static HttpURLConnection _getHttpURLConnection(Context context, URL url, KijkPlayerConfiguration configuration) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("Accept", "application/json");
        // With a null configuration only the Accept header is sent.
        if (configuration != null) {
            connection.setRequestProperty("X-SDK-Version", configuration.getSDKVersion());
            if (configuration.getSanomaUserId() != null) {
                connection.setRequestProperty("X-User-Id", configuration.getSanomaUserId());
            }
        }
        return connection;
    }

    /**
     * The body of a 2xx answer; any other status throws IOException.
     */
    public static String _getResponse(HttpURLConnection connection, Context context) throws IOException {
        int status = connection.getResponseCode();
        // Only 200 to 299 pass: 204 returns an empty body, while 304 or 404 throws.
        if (status < 200 || status >= 300) {
            connection.disconnect();
            throw new IOException("HTTP " + status + " for " + connection.getURL());
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Copies the body in 8 KB chunks until the stream reports its end.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            // Disconnects after a successful read and also when reading throws.
            connection.disconnect();
        }
    }
}

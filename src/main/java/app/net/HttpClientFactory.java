package app.net;

import java.net.CookieHandler;
import java.util.concurrent.TimeUnit;

import com.drasalor.kit.base.ConsentHolder;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Builds HTTP clients for the app.
 */
public class HttpClientFactory {

    /** Timeout in seconds used for both configured client timeouts. */
    private static final int DEFAULT_TIMEOUT = 20;

    /** Creates an OkHttp client with fixed timeouts, an optional cookie handler and logging included if enabled. */
    public static OkHttpClient createClient(CookieHandler handler) {
        // Body-level logging records full request and response bodies; the interceptor is built on
        // every call but attached only when logging consent is enabled.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        // A null handler leaves the client without a cookie jar.
        if (handler != null) {
            builder.cookieJar(new JavaNetCookieJar(handler));
        }
        if (ConsentHolder.loggingEnabled) {
            builder.addInterceptor(loggingInterceptor);
        }

        return builder.build();
    }

}

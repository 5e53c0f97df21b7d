/*
 * Builds an OkHttp client for app configuration requests with 20-second connect, read and write
 * timeouts, retry on connection failure and a disk response cache, and adds full request and
 * response logging only when AppEnvironment reports debug.
 */
package app.config.http;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class AppConfigClientFactory {
    public static OkHttpClient create(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS).retryOnConnectionFailure(true);
        // The cache lives in the app-config-cache folder under the context's cache directory and
        // is capped at 10485760 bytes, which is 10 × 1024 × 1024 (10 MiB).
        builder.cache(
                new Cache(new File(context.getCacheDir(), "app-config-cache"), 10485760)
        );

        if (app.environment.AppEnvironment.getInstance().isDebug()) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // BODY level logs the headers and full bodies of every request and response.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
        }

        return builder.build();
    }
}

/*
 * Creates OkHttp clients for two cases: guest clients that add guest headers and retry once after
 * a session refresh on a 401 or 403, and session clients that sign each request with OAuth 1.0a.
 * Both use the caller's SSL socket factory.
 */
package twitter.auth;

import com.twitter.sdk.android.core.GuestSessionProvider;
import com.twitter.sdk.android.core.Session;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;

public class TwitterClientFactory {
    public static OkHttpClient createClient(final GuestSessionProvider sessionProvider, SSLSocketFactory sslSocketFactory) {
        return createClientBuilder(sessionProvider, sslSocketFactory).build();
    }

    public static OkHttpClient createSessionClient(Session<? extends TwitterAuthToken> session, TwitterAuthConfig authConfig, SSLSocketFactory sslSocketFactory) {
        return createSessionClientBuilder(session, authConfig, sslSocketFactory).build();
    }

    public static OkHttpClient.Builder createClientBuilder(GuestSessionProvider sessionProvider, SSLSocketFactory sf) {
        // The 403 rewrite is a network interceptor, so it runs below OkHttp's retry and follow-up
        // step and its 401 reaches the authenticator.
        return new OkHttpClient.Builder().sslSocketFactory(sf).authenticator(new GuestAuthenticator(sessionProvider)).addInterceptor(new GuestAuthInterceptor(sessionProvider)).addNetworkInterceptor(new ForbiddenRewriteInterceptor());
    }

    public static OkHttpClient.Builder createSessionClientBuilder(Session<? extends TwitterAuthToken> session, TwitterAuthConfig authConfig, SSLSocketFactory sf) {
        // A null session fails here with IllegalArgumentException before any builder is made.
        if (session != null) {

            return new OkHttpClient.Builder().sslSocketFactory(sf).addInterceptor(new OAuthSigningInterceptor(session, authConfig));
        }
        throw new IllegalArgumentException("Session must not be null.");
    }
}

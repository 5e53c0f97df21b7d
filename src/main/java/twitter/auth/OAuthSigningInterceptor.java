package twitter.auth;

import com.twitter.sdk.android.core.Session;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.internal.oauth.OAuth1aHeaders;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import network.UrlUtils;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Signs each request with an OAuth 1.0a Authorization header built from the user session and app
 * config.
 */
public class OAuthSigningInterceptor implements Interceptor {
    final Session<? extends TwitterAuthToken> session;
    final TwitterAuthConfig authConfig;

    public OAuthSigningInterceptor(Session<? extends TwitterAuthToken> session, TwitterAuthConfig authConfig) {
        this.session = session;
        this.authConfig = authConfig;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.j();
        // The query is re-encoded first, and the request sent is the one that was signed. Signing
        // the unencoded URL would produce a signature that does not match what goes over the wire.
        Request oauthSigningRequest = request.h().url(encodeQueryParams(request.j())).b();
        return chain.proceed(oauthSigningRequest.h().d("Authorization", buildOAuthHeader(oauthSigningRequest)).b());
    }

    String buildOAuthHeader(Request request) throws IOException {
        return new OAuth1aHeaders().a(this.authConfig, this.session.a(), null, request.g(), request.j().toString(), collectParams(request));
    }

    Map<String, String> collectParams(Request request) throws IOException {
        Map<String, String> params = new HashMap<>();
        // Method names are compared in Locale.US so locale-specific case rules cannot break the
        // match. Only POST form bodies add signature parameters.
        if ("POST".equals(request.g().toUpperCase(Locale.US))) {
            RequestBody body = request.a();
            if (body instanceof FormBody) {
                FormBody formBody = (FormBody) body;
                for (int i = 0; i < formBody.k(); i++) {
                    // In a HashMap, a repeated field name keeps only its last value.
                    params.put(formBody.i(i), formBody.l(i));
                }
            }
        }
        return params;
    }

    HttpUrl encodeQueryParams(HttpUrl url) {
        // Rebuilds the query in the original order, with each key and value run through
        // UrlUtils.percentEncode.
        HttpUrl.Builder newUrlBuilder = url.p().s(null);
        int n = url.D();
        for (int i = 0; i < n; i++) {
            String key = UrlUtils.percentEncode(url.B(i)), value = UrlUtils.percentEncode(url.C(i));
            newUrlBuilder.a(key, value);
        }
        return newUrlBuilder.e();
    }
}

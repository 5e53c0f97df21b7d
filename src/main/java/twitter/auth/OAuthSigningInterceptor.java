/*
 * Signs each request for a user session with an OAuth 1.0a Authorization header. It first rebuilds
 * the URL with every query name and value passed through UrlUtils.percentEncode, then computes the
 * header from that rewritten request, so the signed URL, method and form parameters are the ones
 * sent.
 */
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

public class OAuthSigningInterceptor implements Interceptor {
    final Session<? extends TwitterAuthToken> session;
    final TwitterAuthConfig authConfig;

    public OAuthSigningInterceptor(Session<? extends TwitterAuthToken> session, TwitterAuthConfig authConfig) {
        this.session = session;
        this.authConfig = authConfig;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request oauthSigningRequest = request.newBuilder().url(encodeQueryParams(request.url())).build();
        // The signature covers the URL string, so the request sent must carry the same re-encoded
        // URL that was signed.
        return chain.proceed(oauthSigningRequest.newBuilder().header("Authorization", buildOAuthHeader(oauthSigningRequest)).build());
    }

    String buildOAuthHeader(Request request) throws IOException {
        return new OAuth1aHeaders().getAuthorizationHeader(this.authConfig, this.session.getAuthToken(), null, request.method(), request.url().toString(), collectParams(request));
    }

    Map<String, String> collectParams(Request request) throws IOException {
        Map<String, String> params = new HashMap<>();
        // Only POST requests with a form body add parameters; the method is upper-cased with
        // Locale.US, and other body types contribute none.
        if ("POST".equals(request.method().toUpperCase(Locale.US))) {
            RequestBody body = request.body();
            if (body instanceof FormBody) {
                FormBody formBody = (FormBody) body;
                for (int i = 0; i < formBody.size(); i++) {
                    // A name repeated in the form keeps only its last value in this HashMap.
                    params.put(formBody.name(i), formBody.value(i));
                }
            }
        }
        return params;
    }

    HttpUrl encodeQueryParams(HttpUrl url) {
        // Clearing the query and re-adding each pair with addEncodedQueryParameter keeps their
        // order and duplicates and stops OkHttp from encoding the already encoded text again.
        HttpUrl.Builder newUrlBuilder = url.newBuilder().query(null);
        int n = url.querySize();
        for (int i = 0; i < n; i++) {
            String key = UrlUtils.percentEncode(url.queryParameterName(i)), value = UrlUtils.percentEncode(url.queryParameterValue(i));
            newUrlBuilder.addEncodedQueryParameter(key, value);
        }
        return newUrlBuilder.build();
    }
}

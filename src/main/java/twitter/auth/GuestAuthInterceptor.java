/*
 * Adds guest authentication headers to each outgoing request, taking the token from the
 * GuestSessionProvider's current session, and leaves the request unchanged when there is no
 * session or token.
 */
package twitter.auth;

import com.twitter.sdk.android.core.GuestSessionProvider;
import com.twitter.sdk.android.core.Session;
import com.twitter.sdk.android.core.internal.oauth.GuestAuthToken;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class GuestAuthInterceptor implements Interceptor {
    final GuestSessionProvider sessionProvider;

    public GuestAuthInterceptor(GuestSessionProvider sessionProvider) {
        this.sessionProvider = sessionProvider;
    }

    /**
     * GuestAuthenticator reuses this helper, so first attempts and retries carry identical
     * headers: token.getTokenType() and token.getAccessToken() joined by one space, plus x-guest-token.
     */
    static void addGuestHeaders(Request.Builder builder, GuestAuthToken token) {
        // header() replaces any earlier value of the same name, so applying this to an already
        // signed request does not add a second Authorization or x-guest-token line.
        builder.header("Authorization", token.getTokenType() + ' ' + token.getAccessToken());
        builder.header("x-guest-token", token.getGuestToken());
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Session session = this.sessionProvider.getCurrentSession();
        GuestAuthToken authToken = session == null ? null : (GuestAuthToken) session.getAuthToken();
        // Without a token the request goes out bare; GuestAuthenticator then finds no headers to
        // read and falls back to the current session.
        if (authToken != null) {
            Request.Builder builder = request.newBuilder();
            addGuestHeaders(builder, authToken);
            return chain.proceed(builder.build());
        }
        return chain.proceed(request);
    }
}

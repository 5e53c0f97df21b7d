/*
 * Answers an authentication challenge from OkHttp by building one retry request with fresh guest
 * headers, or returns null to give up. It reads the token the failed request carried, asks the
 * GuestSessionProvider to refresh a session made from that expired token, and reuses
 * GuestAuthInterceptor's header helper so the retry matches the first attempt's format.
 */
package twitter.auth;

import com.twitter.sdk.android.core.GuestSession;
import com.twitter.sdk.android.core.GuestSessionProvider;
import com.twitter.sdk.android.core.Session;
import com.twitter.sdk.android.core.internal.oauth.GuestAuthToken;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class GuestAuthenticator implements Authenticator {
    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        // OkHttp calls this for a 401; a null result makes it hand that response to the caller
        // instead of retrying.
        return buildAuthenticatedRequest(response);
    }

    /**
     * Counts this response plus every one reachable through priorResponse(). Any count of 2 or more blocks
     * the retry, so only the first failure is retried.
     */
    boolean canRetry(Response response) {
        int responseCount = 1;
        while (true) {
            response = response.priorResponse();
            if (response == null) {
                break;
            }
            responseCount++;
        }
        if (responseCount >= 2) {
            return false;
        }
        return true;
    }

    GuestAuthToken extractGuestToken(Response response) {
        // Rebuilds the token from the request's own headers, or returns null if either is missing.
        // Only the lowercase prefix "bearer " is stripped.
        String auth = response.request().header("Authorization");
        String guest = response.request().header("x-guest-token");
        if (auth == null || guest == null) {
            return null;
        }
        // String.replace removes every occurrence of "bearer ", not just a leading one.
        return new GuestAuthToken("bearer", auth.replace("bearer ", ""), guest);
    }

    Request buildAuthenticatedRequest(Response response) {
        // Example: the first 401 has no prior response, so the count is 1 and a retry is built; if
        // that retry also gets a 401, its prior response raises the count to 2 and null is
        // returned.
        if (canRetry(response)) {
            GuestAuthToken expiredToken = extractGuestToken(response);
            // With no readable headers there is no expired token to report, so the provider's
            // current session is used as is.
            Session session = expiredToken == null ? this.sessionProvider.getCurrentSession()
                    : this.sessionProvider.refreshCurrentSession(new GuestSession(expiredToken));
            GuestAuthToken authToken = session == null ? null : (GuestAuthToken) session.getAuthToken();
            if (authToken != null) {
                return withGuestHeaders(response.request(), authToken);
            }
        }
        return null;
    }

    Request withGuestHeaders(Request request, GuestAuthToken authToken) {
        Request.Builder builder = request.newBuilder();
        GuestAuthInterceptor.addGuestHeaders(builder, authToken);
        return builder.build();
    }

    final GuestSessionProvider sessionProvider;

    public GuestAuthenticator(GuestSessionProvider sessionProvider) {
        this.sessionProvider = sessionProvider;
    }
}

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

/**
 * Retries a failed request once with a guest token refreshed through the shared sessionProvider.
 */
public class GuestAuthenticator implements Authenticator {
    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        return buildAuthenticatedRequest(response);
    }

    /**
     * Counts this response plus every one reachable through z0(). Any count of 2 or more blocks
     * the retry, so only the first failure is retried.
     */
    boolean canRetry(Response response) {
        int responseCount = 1;
        while (true) {
            response = response.z0();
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
        // Rebuilds the token from the request's own headers. Only the lowercase prefix "bearer "
        // is stripped.
        return new GuestAuthToken("bearer", response.C0().c("Authorization").replace("bearer ", ""), response.C0().c("x-guest-token"));
    }

    Request buildAuthenticatedRequest(Response response) {
        if (canRetry(response)) {
            Session session = this.sessionProvider.d(new GuestSession(extractGuestToken(response)));
            GuestAuthToken authToken = session == null ? null : (GuestAuthToken) session.a();
            if (authToken != null) {
                return withGuestHeaders(response.C0(), authToken);
            }
        }
        // Returning null tells OkHttp to stop and deliver the failed response.
        return null;
    }

    Request withGuestHeaders(Request request, GuestAuthToken authToken) {
        Request.Builder builder = request.h();
        GuestAuthInterceptor.addGuestHeaders(builder, authToken);
        return builder.b();
    }

    final GuestSessionProvider sessionProvider;

    public GuestAuthenticator(GuestSessionProvider sessionProvider) {
        this.sessionProvider = sessionProvider;
    }
}

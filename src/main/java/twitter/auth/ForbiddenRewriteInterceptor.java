package twitter.auth;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Turns 403 responses into 401 so that the authenticator gets a chance to refresh the guest token.
 */
public class ForbiddenRewriteInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.j());
        // Only status 403 is replaced; every other response is returned as is.
        if (originalResponse.n() == 403) {
            return originalResponse.y0().g(401).c();
        }
        return originalResponse;
    }
}

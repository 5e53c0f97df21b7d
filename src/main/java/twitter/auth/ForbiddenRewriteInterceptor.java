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
        Response originalResponse = chain.proceed(chain.request());
        // Only status 403 is replaced; every other response is returned as is.
        if (originalResponse.code() == 403) {
            return originalResponse.newBuilder().code(401).build();
        }
        return originalResponse;
    }
}

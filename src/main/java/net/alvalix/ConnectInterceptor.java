package net.alvalix;

import java.io.IOException;

import okhttp3.a0_2;
import okhttp3.c0_2;
import okhttp3.u_2;
import okhttp3.y_2;

import http.InterceptorChain;

/**
 * An interceptor that opens a stream for the request and passes it on along the chain.
 */
public final class ConnectInterceptor implements u_2 {
    public final y_2 client;

    public ConnectInterceptor(y_2 client) {
        this.client = client;
    }

    @Override public c0_2 a(u_2.a_2 chain) throws IOException {
        // The cast requires an InterceptorChain; any other chain type throws ClassCastException.
        InterceptorChain realChain = (InterceptorChain) chain;
        a0_2 request = realChain.request();
        StreamAllocation streamAllocation = realChain.streamAllocation();

        // Requests other than GET get extensive health checks.
        boolean doExtensiveHealthChecks = !request.g().equals("GET");
        // Arguments evaluate left to right, so connection() is read after newStream has run.
        return realChain.proceed(request, streamAllocation,
                streamAllocation.newStream(client, chain, doExtensiveHealthChecks), streamAllocation.connection());
    }
}

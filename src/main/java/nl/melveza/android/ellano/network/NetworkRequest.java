package nl.melveza.android.ellano.network;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * A Volley request that knows its queue (the cache directory it is stored under) and its tag, so
 * EllaNoApp.addNetworkRequest can queue it and cancel it by tag.
 */
public abstract class NetworkRequest<T> extends Request<T> {
    private final String cacheDir;
    private final String requestTag;

    protected NetworkRequest(int method, String cacheDir, String requestTag, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.cacheDir = cacheDir;
        this.requestTag = requestTag;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public String getRequestTag() {
        return requestTag;
    }
}

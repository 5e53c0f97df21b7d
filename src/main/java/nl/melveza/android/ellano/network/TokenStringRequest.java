package nl.melveza.android.ellano.network;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * A string request to the content API. The path suffix tells requests to one URL apart in the
 * cache (a search's filters, a collectable's id); maxAge and softTtl, in seconds, keep a response
 * in the queue's disk cache for that long whatever the server's cache headers say.
 */
public class TokenStringRequest extends StringRequest {
    public long maxAge = 0;
    public long softTtl = 0;
    private String pathSuffix = null;

    public TokenStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public void setPathSuffix(String pathSuffix) {
        this.pathSuffix = pathSuffix;
    }

    @Override
    public String getCacheKey() {
        return pathSuffix == null ? super.getCacheKey() : super.getCacheKey() + "#" + pathSuffix;
    }

    public String getRequestTag() {
        return getCacheKey();
    }

    public boolean isCacheEnabled() {
        return shouldCache() && maxAge > 0;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        if (entry != null && maxAge > 0) {
            long now = System.currentTimeMillis();
            entry.ttl = now + maxAge * 1000L;
            entry.softTtl = now + (softTtl > 0 ? softTtl : maxAge) * 1000L;
        }
        return Response.success(body, entry);
    }
}

/*
 * Makes a JSON array response stay in Volley's cache for at least the configured times. The parent
 * parses the response first. The cache entry, taken from that result or rebuilt from the headers,
 * then has its soft and hard expiry raised to at least now plus the configured intervals. A body
 * makes the request a POST; no body makes it a GET.
 */
package nl.melveza.android.ellano.network;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

import app.core.AppConfig;

/**
 * A JSON array request whose answer stays in the queue's cache even when the server sends no
 * cache headers: fresh for AppConfig.refreshIntervalSeconds, kept for AppConfig.cacheMaxAgeSeconds.
 */
public class CacheableJsonArrayRequest extends JsonArrayRequest {

    public CacheableJsonArrayRequest(String url, JSONArray body, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(body == null ? Method.GET : Method.POST, url, body, listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        Response<JSONArray> parsed = super.parseNetworkResponse(response);
        // A failed parse keeps its error untouched and gets no cache entry.
        if (!parsed.isSuccess()) {
            return parsed;
        }
        Cache.Entry entry = parsed.cacheEntry != null ? parsed.cacheEntry : HttpHeaderParser.parseCacheHeaders(response);
        if (entry != null) {
            long now = System.currentTimeMillis();
            // Math.max keeps a later expiry the server gave; e.g. with a 300-second interval, an
            // entry the server marks as already stale becomes fresh for 5 minutes.
            entry.softTtl = Math.max(entry.softTtl, now + AppConfig.refreshIntervalSeconds * 1000L);
            entry.ttl = Math.max(entry.ttl, now + AppConfig.cacheMaxAgeSeconds * 1000L);
        }
        return Response.success(parsed.result, entry);
    }
}

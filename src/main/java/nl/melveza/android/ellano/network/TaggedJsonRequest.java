/*
 * Sends a JSON object request and parses the reply into a JSONObject. The constructor picks GET or
 * POST from whether params is null, and getBody serialises params as UTF-8 JSON.
 * parseNetworkResponse decodes the body with the charset from the headers and keeps the server's
 * cache headers. Both outcomes go to the one listener.
 */
package nl.melveza.android.ellano.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A JSON object request with its queue and tag (see NetworkRequest). Without params it is a GET;
 * with params they are POSTed as the JSON body.
 */
public class TaggedJsonRequest extends NetworkRequest<JSONObject> {
    /** Receives a JSON object, or the error. */
    public interface ObjectResponseListener extends Response.Listener<JSONObject>, Response.ErrorListener {
    }

    /** Receives a JSON array, or the error. */
    public interface ArrayResponseListener extends Response.Listener<JSONArray>, Response.ErrorListener {
    }

    private final JSONObject params;
    private final ObjectResponseListener listener;

    public TaggedJsonRequest(String cacheDir, String requestTag, String url, JSONObject params, ObjectResponseListener listener) {
        // The listener is passed up as the error listener too, so one object receives both success
        // and failure.
        super(params == null ? Method.GET : Method.POST, cacheDir, requestTag, url, listener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // A GET sends no body.
        return params == null ? null : params.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset falls back to UTF-8 when the Content-Type names none.
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(body), HttpHeaderParser.parseCacheHeaders(response));
        } catch (java.io.UnsupportedEncodingException | JSONException e) {
            // A body that is not a JSON object, such as a JSON array or an HTML page, becomes a
            // ParseError and so arrives through deliverError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // With a null listener the response is simply discarded.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (listener != null) {
            listener.onErrorResponse(error);
        }
    }
}

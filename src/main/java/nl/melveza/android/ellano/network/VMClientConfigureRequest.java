/*
 * Fetches the content API's endpoint map and reports the outcome to one listener as an Object. An
 * EndpointConfig arrives when the JSON parses and passes isValid. Otherwise an ErrorResponse
 * arrives, built from the parse failure, the server's error body or the transport error. The
 * request skips the cache.
 */
package nl.melveza.android.ellano.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.endpoints.EndpointConfig;
import errors.ErrorResponse;
import nl.mirofen.ellano.EllaNoApp;

/**
 * The configure request: fetches the endpoint map of the content API and hands the listener an
 * EndpointConfig, or an ErrorResponse. The API's base URL comes from the system property
 * ellano.content.url.
 */
public class VMClientConfigureRequest {
    public static final String BASE_URL_PROPERTY = "ellano.content.url";

    public static String getBaseUrl() {
        // When the property is unset, a built-in local default is used.
        return System.getProperty(BASE_URL_PROPERTY, "http://127.0.0.1:8180");
    }

    /** Returns false when nothing could be sent. */
    public boolean start(Context context, final Response.Listener<Object> listener) {
        if (context == null || listener == null) {
            return false;
        }
        TokenStringRequest request = new TokenStringRequest(Request.Method.GET, getBaseUrl() + "/api/configure",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Object result;
                        try {
                            EndpointConfig config = new EndpointConfig(new JSONObject(response));
                            // A parsed but invalid map is reported with code 0, while unparsable
                            // JSON gets code 200, the HTTP call itself having succeeded.
                            result = config.isValid() ? config : new ErrorResponse("Invalid endpoint configuration", 0);
                        } catch (JSONException e) {
                            result = new ErrorResponse("Exception decoding response", 200);
                        }
                        listener.onResponse(result);
                    }
                },
                error -> {
                    ErrorResponse response = new ErrorResponse();
                    if (error.networkResponse != null) {
                        try {
                            JSONObject body = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                            // Only a body with an "error" member replaces the plain ErrorResponse.
                            response = body.has("error") ? new ErrorResponse(body.optJSONObject("error")) : response;
                        } catch (JSONException | java.io.UnsupportedEncodingException e) {
                            // keeps the plain transport error
                        }
                        // An error code from the body is kept; otherwise the HTTP status is used,
                        // e.g. 503.
                        if (response.code == 0) response.code = error.networkResponse.statusCode;
                    } else {
                        // With no response at all (e.g. a timeout or no network), the error has
                        // source "system" and code 204.
                        response.source = "system";
                        response.code = java.net.HttpURLConnection.HTTP_NO_CONTENT;
                    }
                    listener.onResponse(response);
                });
        // Always fetched fresh; without this the queue could answer from a cached configuration.
        request.setShouldCache(false);
        EllaNoApp.getInstance().addToRequestQueue("config", request, "configure", true);
        return true;
    }
}

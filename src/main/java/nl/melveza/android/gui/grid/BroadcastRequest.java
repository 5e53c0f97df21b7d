/*
 * Builds a cacheable Volley request for one channel's grid broadcasts on a date key. create
 * composes the URL from the app's endpoint configuration and wraps the caller's BroadcastCallback
 * in a Volley listener. It returns null when no configuration is available, so callers must check
 * the result before queueing it.
 */
package nl.melveza.android.gui.grid;

import com.android.volley.Response;

import app.endpoints.EndpointConfig;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.ellano.network.CacheableJsonArrayRequest;

import org.json.JSONArray;

public class BroadcastRequest extends CacheableJsonArrayRequest {

	public BroadcastRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener, GridTimeRange timeRange) {
		super(url, null, listener, errorListener);
	}
	
	public static interface BroadcastCallback {
		void onBroadcastsLoaded(GridTimeRange timeRange, JSONArray broadcasts);
	}

	private static String buildUrl(String dateKey, String channelId) {
		EndpointConfig config = EllaNoApp.getContent();
		if (config == null)
			return null;
		return config.getRawEndpointUrl("tv_grid_broadcasts", dateKey) + "&channels=" + channelId;
	}

	public static BroadcastRequest create( String dateKey, String channelId,
										   final BroadcastCallback callback, Response.ErrorListener errorListener, final GridTimeRange timeRange) {
		
		Response.Listener<JSONArray> listener = new Response.Listener <JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				// The time range is captured from create's argument, so each response is reported
				// against the range it was requested for; with a null callback the response is
				// dropped.
				if (callback != null) callback.onBroadcastsLoaded(timeRange, response);
			}
		};

		String url = buildUrl(dateKey, channelId);
		return (url == null) ? null : new BroadcastRequest(url, listener, errorListener, timeRange);
	}
}

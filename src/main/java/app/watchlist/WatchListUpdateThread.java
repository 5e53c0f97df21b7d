/*
 * Refreshes watchlist items that the database marks as needing an update, then notifies one
 * listener when the work ends. loadIds must fill ids before run is called. run resets the progress
 * spinner and hands a task to RequestManager. That task joins the ids with commas, records them in
 * watchListIds and queues a GET request whose success and error both come back to this object.
 * onResponse stores each JSON object under the current user's uuid. Both callbacks hide the
 * spinner and call the listener.
 */
package app.watchlist;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import com.android.volley.toolbox.JsonArrayRequest;

import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.db.VMDbStore;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.ellano.network.TaggedJsonRequest;
import nl.melveza.android.ellano.vertigo.VertigoUI;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.AppConfig;
import app.core.CrashlyticsLogger;

/**
 * Thread that downloads the watchlist items and stores them in the database
 */
public class WatchListUpdateThread extends Thread implements TaggedJsonRequest.ArrayResponseListener {
	/**
	 * Debug logging follows the beta setting.
	 */
	private static final boolean DEBUG = AppConfig.IS_BETA;

	/**
	 * Holds the ids of the current request; each stored item receives this list.
	 */
	private ArrayList<String> watchListIds = new ArrayList<>();

	/**
	 * Callback for when the watchlist update has completed
	 */
	public interface WatchListListener {
		void onWatchListUpdateCompleted();
	}

	String[] ids = null;
	final WatchListListener listener;

	/**
	 * When the watchlist items have been downloaded
	 * 
	 * @param response
	 *            - data
	 */
	@Override
	public void onResponse(final JSONArray response) {
		if (response != null) {

			int validCount = 0;
			for (int i = 0; i < response.length(); i++) {
				// Array elements that are not objects are skipped and not counted.
				JSONObject jo = response.optJSONObject(i);
				if (jo != null) {
					String id = jo.optString("id");
					if (id != null) {
						VMDbStore.getInstance().storeAlertFromDetail(ProfileManager.getInstance().getUser().getUserData().getUserUuid(), id, jo, watchListIds);
						validCount++;
					}
				}
			}
			// The "watchlist" changed flag is cleared only when at least one item was stored, so
			// an empty array leaves it set.
			if (validCount > 0) {
				VMDbStore.getInstance().clearCategoryChanged(ProfileManager.getInstance().getUser().getUserData().getUserUuid(), "watchlist");
			}
		}
		// This runs even for a null response, so the listener is always told.
		VertigoUI.getInstance().hideProgressSpinner("WatchListUpdateThread");

		this.listener.onWatchListUpdateCompleted();
	}

	/**
	 * Returns false when the database gives no id array.
	 */
	public boolean loadIds() {
		ids = VMDbStore.getInstance().getAlertIdsNeedingUpdate();
		return ids != null;
	}

	@Override
	public void onErrorResponse(final VolleyError error) {
		// Logs, then finishes the task and tells the listener, as onResponse does.
		CrashlyticsLogger.logError("WatchListUpdateThread", "[onErrorResponse]", error);
		VertigoUI.getInstance().hideProgressSpinner("WatchListUpdateThread");

		this.listener.onWatchListUpdateCompleted();
	}

	public WatchListUpdateThread(final WatchListListener aListener) {
		listener = aListener;
	}

	public static class CollectablesRequest extends JsonArrayRequest {

        /**
         * For ids "7,9" the result is the endpoint URL with "&ids=7,9" appended; it stays null if
         * there is no endpoint.
         */
        private static String buildUrl(final String ids) {
            String url = ContentManager.getInstance().getEnvironment().getEndpointUrl("collectables_get");
            if (url != null) {
                url += "&ids=" + ids;
            }
			return url;
		}

		public CollectablesRequest(String ids, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
			super(Request.Method.GET, buildUrl(ids), null, listener, errorListener);
		}
		public static CollectablesRequest create(String ids, TaggedJsonRequest.ArrayResponseListener listener) {
			// The same object serves as both the success and the error listener.
			return new CollectablesRequest(ids, listener, listener);
		}
    }

    @Override
    public void run() {
        VertigoUI.getInstance().resetProgressSpinner("WatchListUpdateThread");

        RequestManager.getInstance().doRequest2(new Runnable()  {
            @Override
            public void run() {
                // - make list separated by ,
                watchListIds.clear();
                StringBuilder sb = new StringBuilder();
                // For ids {"7","9"} this builds "7,9" and fills watchListIds with both.
                for (int i = 0; i < ids.length; i++) {
                    if (i > 0) {
                        sb.append(",");
                    }
                    sb.append(ids[i]);
                    watchListIds.add(ids[i]);
                }
                CollectablesRequest request = CollectablesRequest.create(sb.toString(), WatchListUpdateThread.this);

                // Queued under "settings" with the tag "updateWatchList".
                EllaNoApp.getInstance().addToRequestQueue("settings", request, "updateWatchList", false);
            }
        }, "updateWatchList");
    }
}

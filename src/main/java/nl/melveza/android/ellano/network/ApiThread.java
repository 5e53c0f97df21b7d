package nl.melveza.android.ellano.network;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A worker thread that talks to the user-data API: the responses of its requests, sent with
 * objectListener or arrayListener, come back to onObjectResult, onArrayResult or onError.
 */
public abstract class ApiThread extends Thread {

    protected final TaggedJsonRequest.ObjectResponseListener objectListener = new TaggedJsonRequest.ObjectResponseListener() {
        @Override
        public void onResponse(JSONObject response) {
            onObjectResult(response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            onError(error);
        }
    };

    protected final TaggedJsonRequest.ArrayResponseListener arrayListener = new TaggedJsonRequest.ArrayResponseListener() {
        @Override
        public void onResponse(JSONArray response) {
            onArrayResult(response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            onError(error);
        }
    };

    public abstract void onError(VolleyError error);

    public abstract void onObjectResult(JSONObject jsonObject);

    public abstract void onArrayResult(JSONArray jsonArray);
}

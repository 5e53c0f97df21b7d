package json.callback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback to notify on a result which can either be a {@link JSONObject} or a {@link JSONArray}
 */
public interface JsonCallback {
	/**
	 * Notify on the received json object.
	 * @param jsonObject the json object
	 */
	void onObject(JSONObject jsonObject);

	/**
	 * Notify on the received json array.
	 * @param jsonArray the json array
	 */
	void onArray(JSONArray jsonArray);
}

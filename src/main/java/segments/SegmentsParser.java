package segments;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SegmentsParser {
	/**
	 * Extracts the segments array from the body of the given JSON object.
	 */
	public static JSONArray getSegments(JSONObject result) {
		JSONArray segments = new JSONArray();

		try {
			// Get segments if the body has the field.
			if (result.has("body")) {
				JSONObject body = result.getJSONObject("body");
				if (body.has("segments")) {
					segments = body.getJSONArray("segments");
				}
			}
		} catch(JSONException e) {
			// nop.
		} catch(Exception e) {
			new StringBuilder("Exception: ").append(e);
		}

		return segments;
	}
}

package json;

import json.callback.JsonCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JsonCallback that ignores both kinds of result; subclasses override the one they take.
 */
public class JsonCallbackBase implements JsonCallback {

    @Override
    public void onObject(JSONObject jsonObject) {
    }

    @Override
    public void onArray(JSONArray jsonArray) {
    }
}

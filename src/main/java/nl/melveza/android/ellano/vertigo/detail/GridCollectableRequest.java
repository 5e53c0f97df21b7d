/*
 * Builds grid requests for collectable content. Each factory asks the ContentManager's current
 * environment for a URL by location and throws a NullPointerException with a message when none
 * resolves. It may then extend the URL and wraps it in a GridCollectableRequest with no JSON body.
 * The collectable URL can carry a cache-busting value, and the collectable key URL can carry a
 * broadcast key.
 */
package nl.melveza.android.ellano.vertigo.detail;

import android.content.Context;

import java.util.Objects;

import app.config.AppConfig;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.ellano.network.TaggedJsonRequest;

import org.json.JSONObject;

/**
 * Sub class of {@link TaggedJsonRequest}, providing easy to use newInstance methods.
 */
public class GridCollectableRequest extends TaggedJsonRequest {


    /**
     * The constructor passes the literal "grid" as its first argument instead of reading this
     * field, so reassigning the field doesn't change new requests.
     */
    public static String GRID_TYPE = "grid";

    public GridCollectableRequest(String type, String url, JSONObject params, ObjectResponseListener listener) {
        super("grid", type, url, params, listener);
    }

    /**
     * Delegates with a cache-buster of 0, so the resolved collectable URL is used unchanged.
     */
    public static TaggedJsonRequest newInstanceForCollectable(Context context, String type, String location, ObjectResponseListener listener) {
        return newInstanceForCollectableInteractive(context, type, location, listener, 0);
    }

    public static TaggedJsonRequest newInstanceForCollectableInteractive(Context context, String type, String location, ObjectResponseListener listener, int cachebuster) {
        String url = ContentManager.getInstance().getEnvironment().getCollectableUrl(location);
        Objects.requireNonNull(url, "URL could not be resolved");

        // Only positive values are appended. For example, 42 adds "&antiCache=42" to the resolved
        // URL, while 0 or a negative value leaves it untouched.
        if (cachebuster > 0) {
            url = url + "&antiCache=" + cachebuster;
        }

        if (AppConfig.SHOW_ADS) {
            new StringBuilder().append("[newInstanceForCollectableInteractive] url=").append(url);
        }
        return new GridCollectableRequest(type, url, null, listener);
    }

    public static GridCollectableRequest newInstanceForBroadcastKey(Context context, String type, String location, String vmBroadcastKey, ObjectResponseListener listener) {
        String url = ContentManager.getInstance().getEnvironment().getCollectableKeyUrl(location);
        Objects.requireNonNull(url, "URL could not be resolved");

        // A null key gives the plain key URL, the same one newInstanceForCollectableKey builds.
        // Otherwise RequestManager.buildUrl adds "broadcast=" followed by the key.
        if (vmBroadcastKey != null) {
            url = RequestManager.buildUrl(url, "broadcast=" + vmBroadcastKey);
        }

        if (AppConfig.SHOW_ADS) {
            new StringBuilder().append("[newInstanceForCollectableKey] url=").append(url);
        }
        return new GridCollectableRequest(type, url, null, listener);
    }

    public static GridCollectableRequest newInstanceForCollectableKey(Context context, String type, String location, ObjectResponseListener listener) {
        String url = ContentManager.getInstance().getEnvironment().getCollectableKeyUrl(location);
        Objects.requireNonNull(url, "URL could not be resolved");

        if (AppConfig.SHOW_ADS) {
            new StringBuilder().append("[newInstanceForCollectableKey] url=").append(url);
        }
        return new GridCollectableRequest(type, url, null, listener);
    }
}

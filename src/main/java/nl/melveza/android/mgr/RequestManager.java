/*
 * A singleton turns named endpoint keys and URLs into Volley string requests, parses the JSON
 * replies into model objects, and hands each result to a Response.Listener<Object>. When a request
 * cannot be used, the listener gets an ErrorResponse instead. Each fetch method builds its request
 * inside a Runnable and passes it to doRequest2. doRequest2 runs it at once when the endpoint
 * configuration is valid, and otherwise gives it to ContentManager to run after the environment is
 * refreshed. HTTP failures are mapped to ErrorResponse objects by the inner RestErrorListener.
 * Bitmaps are loaded through the Fresco pipeline, first from the memory cache and otherwise
 * asynchronously, with the result announced through ChangeEventsManager. A registry of per-key
 * time throttles, with intervals taken from settings, gates some repeated requests. setAppContext2
 * must run before any request goes through doRequest2.
 */
package nl.melveza.android.mgr;

import app.content.Setting.CacheSettings;
import channels.ChannelList;
import channels.ChannelRepository;
import app.core.AppConfig;
import app.core.CrashlyticsLogger;
import device.DeviceUtils;
import app.endpoints.EndpointConfig;
import errors.ErrorResponse;

import json.callback.JsonCallback;
import placements.PlacementConfig;
import app.config2.ConfigStore;
import app.config2.StringArray;
import app.support.PrefsHelper;
import app.support.TriggerStepLoader;
import usermodel.StoredVMUser;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.util.HashMap;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableKey;
import nl.mirofen.android.lib.models.content.VMCollectableType;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.VMPlatform;
import nl.mirofen.android.lib.models.content.VMTagItem;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.mirofen.android.lib.models.content.collections.VMTagCollection;
import nl.mirofen.android.lib.models.serviceprovider.ServiceProviderList;
import nl.mirofen.android.lib.models.serviceprovider.ServiceProviderPackage;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.gui.grid.GridTimeRange;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.ellano.network.UserAgentBuilder;
import nl.melveza.android.ellano.network.TokenStringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance is reached through getInstance. The constructor also installs a process-wide
 * cookie handler, so every construction replaces the JVM default handler.
 */
public class RequestManager
{
    /**
     * Tag passed to every CrashlyticsLogger call in this class, including the calls made from the
     * anonymous listeners and RestErrorListener.
     */
    private static final String logTag = "RequestManager";
    /**
     * Computed once at class load from two flags of app.config.AppConfig. That class is a
     * different one from the imported app.core.AppConfig, which supplies only the UTF8 charset
     * here. The value is read only through isLoggingEnabled.
     */
    private static final boolean loggingEnabled = app.config.AppConfig.IS_BETA || app.config.AppConfig.SHOW_ADS;
    /**
     * Eagerly created, so the constructor, and with it the cookie handler installation, runs the
     * first time the class is initialised.
     */
    private static final RequestManager instance = new RequestManager();

    /**
     * Holds the last non-null Uri given to doTimestampedGetRequest. Only that method writes it.
     */
    private Uri lastUri = null;


    /**
     * Queue name handed to addToRequestQueue by several methods. Other methods pass the same "req"
     * literal directly, so all of them land in one queue.
     */
    private final String requestTag = "req";
    /**
     * Written only by setAppContext2. isAppContextSet reports whether it has been set.
     */
    private Context appContext = null;
    /**
     * Stays null until setAppContext2 runs. doRequest2 treats null here as the sign that setup was
     * skipped, and throws.
     */
    private String userAgent = null;

    /**
     * Shared throttle state per request kind. It is reachable both through this public field and
     * through getThrottles, and both give the same registry object.
     */
    public RequestThrottleRegistry throttles = new RequestThrottleRegistry();

    /**
     * Static helper that delegates query appending to EndpointConfig.appendQuery. It needs no
     * instance and no app context.
     */
    public static String buildUrl(String endpoint, String params)
    {
        return EndpointConfig.appendQuery(endpoint, params);
    }

    public static RequestManager getInstance()
    {
        return instance;
    }

    /**
     * CookieHandler.setDefault swaps the JVM-wide default for a CookieManager with a null store,
     * which gives the default in-memory store, and with the ACCEPT_ALL policy. Cookies set by any
     * server are then kept for later HttpURLConnection traffic in the process. Because the
     * constructor is public, each extra instance replaces the handler again and drops the cookies
     * stored so far.
     */
    public RequestManager()
    {

        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    /**
     * Fetches the "tv_channels" endpoint into a fresh ChannelRepository, queued under "channels"
     * with caching off. The callback gets the filled repository or an ErrorResponse.
     */
    public void getTvChannels(Response.Listener<Object> callback)
    {
        genericRequest(callback, new ChannelRepository(), "tv_channels", "channels");
    }

    /**
     * Same generic path with caching off: the "content_tags" array is parsed into a new
     * VMTagCollection on the "lookups" queue.
     */
    public void getContentTags(Response.Listener<Object> callback)
    {
        genericRequest(callback, new VMTagCollection(), "content_tags", "lookups");
    }

    /**
     * Loads the "settings" array into a new ConfigStore on the "config" queue, with caching off.
     */
    public void getSettings(Response.Listener<Object> listener)
    {
        genericRequest(listener, new ConfigStore(), "settings", "config");
    }

    /**
     * Unlike its neighbours, this fetch goes straight to genericArrayRequest with useCache true,
     * so the placements request may be served from the request cache.
     */
    public void getPlacements(Response.Listener<Object> callback)
    {
        genericArrayRequest(callback, new PlacementConfig(), "placements", "config", true);
    }

    /**
     * Loads "triggersteps" into a TriggerStepLoader on the "config" queue, with caching off.
     */
    public void getTriggerSteps(Response.Listener<Object> callback)
    {
        genericRequest(callback, new TriggerStepLoader(), "triggersteps", "config");
    }

    /**
     * Turns model objects into the plain string ids that getCollectablesByType sends as query
     * parameters. A null or empty input becomes a null array, so its parameter is left out of the
     * URL. For example, two collectables become a two-element array of qualified ids, and a tag
     * whose key is null adds no tags filter. positions is forwarded unchanged as the scope
     * parameter.
     */
    public void getFilteredCollectables(Response.Listener<Object> callback, String feedId, VMTagItem tag, String keyword, String positions, VMCollectable[] collectables,
                                        ChannelList channels, VMPlatform[] platforms, int size, int platformSize)
    {
        String[] tags = null;
        if (tag != null && tag.key != null)
        {
            tags = new String[]{tag.key.getQualifiedId()};
        }

        String[] vmCollectable = null;
        if (collectables != null && collectables.length != 0)
        {
            // The array has exactly collectables.length slots and each is filled in order. A null
            // element in collectables throws a NullPointerException on its key.
            vmCollectable = new String[collectables.length];
            int i = 0;
            for (VMCollectable collectable : collectables)
            {
                vmCollectable[i++] = collectable.key.getQualifiedId();
            }
        }

        String[] channelIds = null;
        if (channels != null && channels.size() != 0)
        {
            // ChannelList supplies its ids directly, so this step does no per-element conversion.
            channelIds = channels.getIds();
        }

        String[] vodSources = null;
        if (platforms != null && platforms.length != 0)
        {
            // Platform codes become the vod_sources parameter. A null code is passed on as a null
            // array element to Util.joinStrings.
            vodSources = new String[platforms.length];
            int i = 0;
            for (VMPlatform platform : platforms)
            {
                vodSources[i++] = platform.code;
            }
        }

        getCollectablesByType(callback, feedId, tags, keyword, positions, vmCollectable, channelIds, vodSources, size, platformSize);
    }

    public String getUserAgent()
    {
        return userAgent;
    }

    public RequestThrottleRegistry getThrottles()
    {
        return throttles;
    }

    /**
     * Package-private accessor for the flag fixed at class load.
     */
    static boolean isLoggingEnabled()
    {
        return loggingEnabled;
    }







    /**
     * Must be called before any request made through doRequest2, because the user agent is built
     * here from the context. Calling it again replaces both the stored context and the user agent.
     */
    public void setAppContext2(Context context)
    {
        appContext = context;
        userAgent = UserAgentBuilder.buildUserAgent(appContext);
    }

    public boolean isAppContextSet()
    {
        return (appContext != null);
    }

    /**
     * Returns false, without running or scheduling anything, only when requestName is null; the
     * caller's callback is then never called. It throws when setup has not been done or the
     * runnable is null. With a valid endpoint configuration the runnable runs synchronously on the
     * calling thread. Otherwise the runnable goes to ContentManager.refreshEnv under requestName.
     * The method returns true in that case as well, although the request has not run yet.
     */
    public boolean doRequest2(Runnable requestRunnable, String requestName)
    {
        // This check comes before the null-runnable check, so a call made before setAppContext2
        // fails with this message even when the runnable is also null.
        if (userAgent == null)
        {
            throw new IllegalStateException("You forgot to call RequestManager.getInstance().setAppContext(ctx) prior to doRequest()");
        }

        if (requestRunnable == null)
        {
            throw new IllegalStateException("The requestRunnable is null!");
        }

        if (requestName == null)
        {
            return false;
        }

        EndpointConfig endpointConfig = EllaNoApp.getContent();
        if (endpointConfig != null && endpointConfig.isValid())
        {
            // Expired assets are refreshed only when ContentManager reports READY. This happens
            // before the request runs, and only on the valid-configuration path.
            if (ContentManager.getInstance().status == ContentManager.ManagerStatus.READY)
            {
                ContentManager.getInstance().refreshExpiredAssets();
            }

            // The runnables built in this class only construct and enqueue a request, so running
            // them on the caller's thread does not block on the network.
            requestRunnable.run();
        }
        else
        {
            // the request runs once the environment has been refreshed
            ChangeEventsManager.getInstance().notifyEnvironmentInvalid();
            ContentManager.getInstance().refreshEnv(requestRunnable, requestName);
        }

        return true;
    }

    /**
     * Sends a PUT to the "editorial_action" endpoint for the given scope. With ignoreResult true,
     * a successful reply gives the callback null whatever the body contains. Otherwise the
     * callback gets the parsed JSONObject, or an ErrorResponse with code 200 when the body is null
     * or is not a JSON object. HTTP errors go through RestErrorListener and reach the callback as
     * ErrorResponse objects even when ignoreResult is true.
     */
    public void submitEditorialAction(final Response.Listener<Object> callback, final String scope, final boolean ignoreResult)
    {
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                Response.Listener<String> listener = new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        Object result = null;
                        if (!ignoreResult)
                        {
                            if (response == null)
                            {
                                // Code 200 marks a reply that arrived but could not be used, as
                                // opposed to an HTTP failure.
                                result = new ErrorResponse("No valid response received", HttpURLConnection.HTTP_OK);
                            }
                            else
                            {
                                JSONObject json = null;
                                try
                                {
                                    json = new JSONObject(response);
                                    result = json;
                                }
                                catch (JSONException e)
                                {
                                    // The parse failure is logged, and the callback still receives
                                    // an ErrorResponse rather than nothing.
                                    CrashlyticsLogger.logError(logTag, "[submitEditorialAction] Invalid JSON returned by server", e);
                                    result = new ErrorResponse("Exception decoding response", HttpURLConnection.HTTP_OK);
                                }
                            }
                        }

                        callback.onResponse(result);
                    }
                };

                RestErrorListener errorListener = new RestErrorListener(callback);
                // The URL is resolved only when the runnable runs, so a request deferred by
                // doRequest2 uses the environment as it stands after the refresh.
                String url = ContentManager.getInstance().getEnvironment().getRawEndpointUrl("editorial_action", scope);

                TokenStringRequest jsonStringRequest = new TokenStringRequest(Request.Method.PUT, url, listener, errorListener);
                // The Volley tag comes from the request itself, so cancelRequest needs that same
                // tag to cancel this call.
                EllaNoApp.getInstance().addToRequestQueue(requestTag, jsonStringRequest, jsonStringRequest.getRequestTag(), jsonStringRequest.isCacheEnabled());
            }
        };

        // The request name is the literal followed by the scope, for example scope "abc" gives
        // "editorial_actionabc". A null scope yields "editorial_actionnull", so the name is never
        // null and doRequest2 always proceeds.
        doRequest2(runnable, "editorial_action" + scope);
    }

    /**
     * Cancels through EllaNoApp by the tag given as the third argument of addToRequestQueue.
     * Examples are "get_" plus the URL for the generic requests, or the minute-based tag used for
     * grid rows.
     */
    public void cancelRequest(String tag)
    {
        EllaNoApp.getInstance().cancelRequests(tag);
    }


    /**
     * A null uri does nothing. Otherwise each occurrence of "((timestamp))" is replaced by the
     * current System.currentTimeMillis() value, so a template ending in "t=((timestamp))" gets a
     * new number on every call. The request is sent without waiting for, or reporting, any result.
     */
    public void doTimestampedGetRequest(Uri uri)
    {
        if (uri != null)
        {
            lastUri = uri;
            String strUrl = lastUri.toString();

            strUrl = strUrl.replace("((timestamp))", String.valueOf(System.currentTimeMillis()));

            if (strUrl != null)
            {
                doGetRequestAndIgnoreResult(strUrl);
            }
        }
    }

    /**
     * Goes straight to Util.HttpHelper.sendGetRequest and does not pass through doRequest2. It
     * therefore needs no user agent and no valid endpoint configuration.
     */
    public void doGetRequestAndIgnoreResult(String strUrl)
    {
        Util.HttpHelper.sendGetRequest(strUrl);
    }

    /**
     * Identical to genericArrayRequest with caching off. The body is parsed as a JSON array here
     * too, and dataObject.onArray is the method that receives it.
     */
    public void genericRequest(Response.Listener<Object> callback, JsonCallback dataObject, String dataUrl, String queueName)
    {
        genericArrayRequest(callback, dataObject, dataUrl, queueName, false);
    }

    /**
     * Fails at once, with an ErrorResponse of code 0 and no request, when the endpoint
     * configuration or dataUrl is null. Otherwise the URL is resolved from dataUrl when the
     * runnable runs. A parsed array fills dataObject, and that same object is passed to the
     * callback. A body that is not a JSON array gives ErrorResponse("AccessDenied", 1). The Volley
     * tag is "get_" plus the URL, which cancelRequest can use.
     */
    public void genericArrayRequest(final Response.Listener<Object> callback, final JsonCallback dataObject, final String dataUrl, final String queueName, final boolean useCache)
    {
        // The configuration is captured before doRequest2. If doRequest2 defers the runnable, the
        // deferred run still resolves the URL from this captured object, not from a refreshed one.
        final EndpointConfig endpointConfig = EllaNoApp.getContent();

        if (endpointConfig == null)
        {
            CrashlyticsLogger.logError(logTag, "[genericArrayRequest] RequestEnvironment is null!");
            if (callback != null)
            {
                callback.onResponse(new ErrorResponse("Intern probleem met communicatie.", 0));
            }
            return;
        }

        // Unlike the branch above, this branch calls the callback without first checking it for
        // null.
        if (dataUrl == null)
        {
            CrashlyticsLogger.logError(logTag, "[genericArrayRequest] requestType is null!");
            callback.onResponse(new ErrorResponse("genericArrayRequest: Invalid requestType", 0));
            return;
        }

        Runnable request = new Runnable()
        {
            @Override
            public void run()
            {
                // A null result means the key has no URL in this configuration. The else branch
                // reports it through the callback with code 0.
                String url = endpointConfig.getEndpointUrl(dataUrl);
                if (url != null)
                {
                    RestErrorListener errorListener = new RestErrorListener(callback);

                    Response.Listener<String> responseListener = new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            JSONArray json = null;
                            try
                            {
                                json = new JSONArray(response);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                            Object result = null;
                            if (json != null)
                            {
                                // dataObject is filled in place, and the callback receives that
                                // same instance rather than a new one.
                                dataObject.onArray(json);
                                result = dataObject;
                            }
                            else
                            {
                                CrashlyticsLogger.logError(logTag, "[genericArrayRequest.OnResponse] JSON result is null");
                                // Code 1 marks a reply that could not be parsed, as opposed to
                                // code 0, which the setup failures above use.
                                result = new ErrorResponse("AccessDenied", 1);
                            }

                            callback.onResponse(result);
                        }
                    };

                    TokenStringRequest tokenStringRequest = new TokenStringRequest(Request.Method.GET, url, responseListener, errorListener);
                    // Requests are grouped under queueName, and useCache decides whether the queue
                    // may use its cache.
                    EllaNoApp.getInstance().addToRequestQueue(queueName, tokenStringRequest, "get_".concat(url), useCache);

                }
                else
                {
                    CrashlyticsLogger.logError(logTag, "genericArrayRequest could not determine URL for request " + dataUrl);
                    callback.onResponse(new ErrorResponse("genericArrayRequest: URL for request could not be determined from request type " + dataUrl, 0));
                }
            }
        };

        doRequest2(request, dataUrl);
    }

    /**
     * Takes a complete URL instead of an endpoint key and expects a JSON object, which it passes
     * to dataObject.onObject. requestTag names the request for doRequest2 only; the Volley tag is
     * always "get_" plus the URL. useOnUIthread goes into the argument position that the other
     * callers use for the cache flag.
     */
    public void genericObjectRequestToUrl(final Response.Listener<Object> callback, final JsonCallback dataObject, final String urlToAccess, String requestTag,
                                          final boolean useOnUIthread)
    {
        if (urlToAccess == null)
        {
            CrashlyticsLogger.logError(logTag, "[genericObjectRequestToUrl] urlToAccess is null!");
            callback.onResponse(new ErrorResponse("genericObjectRequestToUrl: Invalid URL", 0));
            return;
        }

        // A null requestTag makes doRequest2 return false, so no request is sent and the callback
        // is never called.
        doRequest2(new Runnable()
        {
            @Override
            public void run()
            {
                Response.Listener<String> listener = new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        JSONObject json = null;
                        try
                        {
                            json = new JSONObject(response);
                        }
                        catch (JSONException e)
                        {
                            CrashlyticsLogger.logError(logTag, "[genericObjectRequestToUrl] Invalid JSON returned by server", e);
                            e.printStackTrace();
                        }

                        Object result;
                        if (json != null)
                        {
                            // The callback gets the filled dataObject itself on success, and
                            // ErrorResponse("AccessDenied", 1) when the body is not a JSON object.
                            dataObject.onObject(json);
                            result = dataObject;
                        }
                        else
                        {
                            CrashlyticsLogger.logError(logTag, "genericObjectRequestToUrl.onResponse received null JSON from " + urlToAccess);
                            result = new ErrorResponse("AccessDenied", 1);
                        }

                        callback.onResponse(result);
                    }
                };

                RestErrorListener errorListener = new RestErrorListener(callback);
                TokenStringRequest request = new TokenStringRequest(Request.Method.GET, urlToAccess, listener, errorListener);
                // The queue name "req" is the same value as the requestTag field, so these
                // requests share one queue with most others.
                EllaNoApp.getInstance().addToRequestQueue("req", request, "get_".concat(urlToAccess), useOnUIthread);
            }
        }, requestTag);
    }

    /**
     * Maps every Volley failure to one ErrorResponse and gives it to the callback; a null callback
     * means the error is dropped. A body that parses and has an "error" key gives ErrorResponse
     * built from that object. A body that does not parse gives ErrorResponse(null). In every other
     * case a default ErrorResponse is filled in from the kind of failure.
     */
    private class RestErrorListener implements Response.ErrorListener
    {
        /**
         * Public and mutable, so the destination of the error report can be changed after
         * construction.
         */
        public Response.Listener<Object> callback;

        public RestErrorListener(Response.Listener<Object> callback)
        {
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError error)
        {
            ErrorResponse response = null;

            String errorString = null;
            if (error != null && error.networkResponse != null)
            {
                // The raw body bytes of the network response are decoded with the UTF8 charset
                // from app.core.AppConfig.
                errorString = new String(error.networkResponse.data, AppConfig.UTF8);
            }

            if (errorString != null)
            {
                JSONObject errorJson = null;
                boolean hasParsingException = false;
                try
                {
                    errorJson = new JSONObject(errorString);
                }
                catch (JSONException e)
                {
                    hasParsingException = true;
                    CrashlyticsLogger.logError(logTag, "[onErrorResponse] Unparseable JSON string returned by server: " + errorString, e);
                }

                // errorJson is non-null whenever hasParsingException is false, so has() is only
                // reached on a parsed object. For a body of {"error":{...}} the nested object is
                // used. For an HTML body, parsing fails and jsonError stays null.
                if (hasParsingException || errorJson.has("error"))
                {
                    JSONObject jsonError = null;
                    if (!hasParsingException)
                    {
                        jsonError = errorJson.optJSONObject("error");
                    }

                    response = new ErrorResponse(jsonError);
                }
            }

            // This branch is reached with no body at all, and also with a JSON body that lacks an
            // "error" key.
            if (response == null)
            {
                response = new ErrorResponse();
                // A NoConnectionError carries no server response, so the code is set to 204 with
                // source "system" and errorType 0.
                if (error instanceof NoConnectionError)
                {
                    CrashlyticsLogger.logError(logTag, "RestErrorListener.onErrorResponse: NoConnectionError", error);

                    response.source = "system";
                    response.code = HttpURLConnection.HTTP_NO_CONTENT;
                    response.errorType = 0;
                }
                else if (error != null)
                {
                    CrashlyticsLogger.logError(logTag, "RestErrorListener.onErrorResponse: ** No data ** ", error);
                    // The message gets a "NODATA:" prefix. A null Volley message becomes
                    // "NODATA:null" through string concatenation. The HTTP status is copied only
                    // when a network response exists.
                    response.message = "NODATA:" + error.getMessage();
                    if (error.networkResponse != null)
                    {
                        response.code = error.networkResponse.statusCode;
                    }
                }
            }

            if (callback != null)
            {
                callback.onResponse(response);
            }
        }
    }

    /**
     * With both dimensions 0, loadResizedBitmap always uses its 50-pixel square resize.
     */
    public Bitmap loadBitmap(final String url, final int resultId, final String bitmapKey, final String requestTag)
    {
        return loadResizedBitmap(url, resultId, bitmapKey, requestTag, 0, 0, 0);
    }

    /**
     * Returns a bitmap at once only when Fresco's bitmap memory cache already holds the image.
     * Otherwise it returns null and starts an asynchronous decode. That decode later calls
     * ChangeEventsManager.notifyBitmapReceived with requestTag and the bitmap, or with null on
     * failure. Callers must handle the null return and listen for that event. A null url returns
     * null without touching the pipeline.
     */
    public Bitmap loadResizedBitmap(final String url, final int resultId, final String bitmapKey, final String requestTag, int customWidth, int customheight, long lastModified)
    {
        if (url == null) {
            return null;
        }

        Bitmap bmp = null;
        ImageRequest imageRequest = null;

        // When either dimension is 0 the image is sized for a 50x50 square. For example, 320 by 0
        // gets the same 50x50 resize as 0 by 0, and only non-zero pairs such as 320 by 180 use
        // forDimensions.
        if (customWidth == 0 || customheight == 0)
        {
            imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(url))
                    .setResizeOptions(ResizeOptions.forSquareSize(50))
                    .setRotationOptions(RotationOptions.autoRotate())
                    .build();
        }
        else
        {
            imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(url))
                    .setResizeOptions(ResizeOptions.forDimensions(customWidth, customheight))
                    .setRotationOptions(RotationOptions.autoRotate())
                    .build();
        }

        // fetchImageFromBitmapCache looks only in memory, so getResult below is either already
        // available or stays empty. It never waits on disk or network.
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchImageFromBitmapCache(imageRequest, null);
        try
        {
            CloseableReference<CloseableImage> imageReference = dataSource.getResult();
            if (imageReference != null && imageReference.get() instanceof CloseableBitmap)
            {
                try
                {
                    CloseableImage baseImage = imageReference.get();
                    if (baseImage instanceof CloseableBitmap)
                    {
                        // A new Bitmap is created from the underlying one while the closeable
                        // reference is still held, before it is released in the finally block.
                        bmp = Bitmap.createBitmap(((CloseableBitmap) baseImage).getUnderlyingBitmap());
                    }
                }
                finally
                {
                    // closeSafely releases the reference obtained from getResult. That keeps
                    // Fresco's reference count balanced even if creating the bitmap throws.
                    CloseableReference.closeSafely(imageReference);
                }
            }
            else
            {
                // not in the memory cache: decode asynchronously and deliver the result as a change event
                final String notifyKey = requestTag;

                // This path goes through the full decode pipeline, which may read from disk or
                // network. Its result arrives through the subscriber, not through the return
                // value.
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                DataSource<CloseableReference<CloseableImage>> ds = imagePipeline.fetchDecodedImage(imageRequest, null);
                ds.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>()
                {
                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource)
                    {
                        // On failure the listeners are still told, with a null bitmap, so code
                        // waiting on requestTag is not left without an event.
                        if (dataSource != null)
                        {
                            dataSource.close();
                        }
                        ChangeEventsManager.getInstance().notifyBitmapReceived(requestTag, null);
                    }

                    @Override
                    protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource)
                    {
                        // Only a finished data source's result is used, so intermediate results
                        // delivered while loading is still in progress are ignored.
                        CloseableReference<CloseableImage> imageReference = dataSource.isFinished() ? dataSource.getResult() : null;
                        if (imageReference != null)
                        {
                            CloseableImage image = imageReference.get();
                            if (image instanceof CloseableBitmap)
                            {
                                Bitmap bmp = null;
                                CloseableBitmap closeableBitmap = (CloseableBitmap) image;
                                bmp = Bitmap.createBitmap(closeableBitmap.getUnderlyingBitmap());

                                // The event key is the caller's requestTag, so listeners match
                                // results by that tag and not by url.
                                ChangeEventsManager.getInstance().notifyBitmapReceived(notifyKey, bmp);
                                dataSource.close();
                            }
                            // The reference is released whether or not the image turned out to be
                            // a CloseableBitmap.
                            CloseableReference.closeSafely(imageReference);
                        }
                    }
                }, CallerThreadExecutor.getInstance());
            }
        }
        finally
        {
            // Closes only the memory-cache probe. The asynchronous fetch uses its own data source,
            // which the subscriber closes.
            dataSource.close();
        }

        return bmp;
    }

    /**
     * Delegates with a timeout of 0, which sets both maxAge and softTtl of the request to 0.
     */
    public void getCollectable(Response.Listener<Object> callback, VMCollectableKey key, boolean useQueue)
    {
        getCollectableWithTimeout(callback, key, useQueue, 0);
    }

    /**
     * GETs the "collectable_get" endpoint for the key's qualified id. A JSON object reply is
     * parsed with VMCollectableType.createCollectable. With no endpoint configuration when the
     * runnable runs, the callback gets null and no request is made. timeout becomes both maxAge
     * and softTtl on the request.
     */
    public void getCollectableWithTimeout(final Response.Listener<Object> callback, final VMCollectableKey key, final boolean useQueue, final long timeout)
    {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                Response.Listener<String> listener = new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String responseString)
                    {
                        VMCollectable result = null;
                        try
                        {
                            // A null or empty body gives the callback null. A JSON parse failure
                            // gives the callback an ErrorResponse.
                            if (responseString != null && responseString.length() != 0)
                            {
                                JSONObject responseJson = new JSONObject(responseString);
                                result = VMCollectableType.createCollectable(responseJson, null);
                            }
                            else
                            {
                                CrashlyticsLogger.logError(logTag, "[getCollectable] NULL or EMPTY response from server.");
                            }

                            callback.onResponse(result);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            callback.onResponse(new ErrorResponse("Exception decoding response", HttpURLConnection.HTTP_OK));
                        }
                    }
                };

                EndpointConfig endpointConfig = EllaNoApp.getContent();
                if (endpointConfig != null)
                {
                    RestErrorListener errorListener = new RestErrorListener(callback);
                    // The URL comes from ContentManager's environment, while the null check above
                    // uses EllaNoApp.getContent, so the two lookups are separate.
                    String url = ContentManager.getInstance().getEnvironment().getRawEndpointUrl("collectable_get", key.getQualifiedId());

                    TokenStringRequest jsObjRequest = new TokenStringRequest(Request.Method.GET, url, listener, errorListener);
                    jsObjRequest.setPathSuffix(key.getQualifiedId());
                    // The chained assignment sets both cache lifetimes to the same value, 0 when
                    // called through getCollectable.
                    jsObjRequest.maxAge = jsObjRequest.softTtl = timeout;
                    EllaNoApp.getInstance().addToRequestQueue(requestTag, jsObjRequest, jsObjRequest.getRequestTag(), useQueue);
                }
                else
                {
                    callback.onResponse(null);
                }
            }
        };

        // key is dereferenced here, at call time, so a null key throws a NullPointerException
        // before doRequest2 is reached.
        String tag = "collectable_get" + key.getQualifiedId();
        doRequest2(r, tag);
    }

    /**
     * Builds a "mypanel_feed_items" query for feedId from the non-null filters and sends a GET
     * with caching off. A JSON array reply becomes a VMCollectableCollection. Any other body gives
     * the callback null rather than an ErrorResponse. size takes precedence over platformSize, and
     * at most one of the two is sent.
     */
    public void getCollectablesByType(final Response.Listener<Object> callback, final String feedId, final String[] tags, String keyword, String scope, String[] collectables, String[] channels, String[] vodSources, int size, int platformSize)
    {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                Response.Listener<String> response = new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String responseString)
                    {
                        JSONArray json = null;
                        try
                        {
                            json = new JSONArray(responseString);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        VMCollectableCollection collection = null;
                        if (json != null)
                        {
                            collection = new VMCollectableCollection(json);
                        }

                        callback.onResponse(collection);
                    }
                };

                RestErrorListener errorListener = new RestErrorListener(callback);

                ArrayMap<String, String> params = new ArrayMap<>();
                // This local shadows the requestTag field. It accumulates the raw parameter values
                // with no separators and becomes the request's path suffix. For example, keyword
                // "news" with size 20 and no other filters gives "news20".
                String requestTag = "";
                if (tags != null)
                {
                    String tagStr = Util.joinStrings(tags);
                    requestTag += tagStr;
                    params.put("tags", tagStr);
                }

                if (keyword != null)
                {
                    requestTag += keyword;
                    params.put("keyword", keyword);
                }

                if (scope != null)
                {
                    requestTag += scope;
                    params.put("scope", scope);
                }

                if (channels != null)
                {
                    String channelStr = Util.joinStrings(channels);
                    requestTag += channelStr;
                    params.put("channels", channelStr);
                }

                if (vodSources != null)
                {
                    String vodSourcesStr = Util.joinStrings(vodSources);
                    requestTag += vodSourcesStr;
                    params.put("vod_sources", vodSourcesStr);
                }

                if (collectables != null)
                {
                    String collectablesStr = Util.joinStrings(collectables);
                    requestTag += collectablesStr;
                    params.put("collectables", collectablesStr);
                }

                // A positive size wins. platformSize is sent only when size is 0 or negative, so
                // size 0 with platformSize 5 yields platform_size=5, and both at 0 send neither.
                if (size > 0)
                {
                    requestTag += String.valueOf(size);
                    params.put("size", String.valueOf(size));
                }
                else if (platformSize > 0)
                {
                    requestTag += String.valueOf(platformSize);
                    params.put("platform_size", String.valueOf(platformSize));
                }

                // The environment is read when the runnable runs, and feedId is passed as the
                // extra path argument of the builder.
                String url = ContentManager.getInstance().getEnvironment().buildEndpointUrlWithParams("mypanel_feed_items", params, feedId);

                TokenStringRequest tokenStringRequest = new TokenStringRequest(Request.Method.GET, url, response, errorListener);
                tokenStringRequest.setPathSuffix(requestTag);
                EllaNoApp.getInstance().addToRequestQueue("req", tokenStringRequest, tokenStringRequest.getRequestTag(), false);
            }
        };

        // Every feed request reaches doRequest2 under the same name, whatever its feedId or
        // filters.
        String requestUrl = "mypanel_feed_items";
        doRequest2(r, requestUrl);
    }

    /**
     * Builds the grid-row runnable without running it, so the caller decides whether to run it
     * directly or pass it to doRequest2 as getGridRow does. The reply must be a JSON array, and
     * only its first row's "bcs" array is read. Each item is tried with createFromJson first and
     * then createFromOldJson.
     */
    public Runnable createGridRowRequest(final Response.Listener<Object> callback, final String originatorTag,
                                         final String channelSourceKey, final GridTimeRange timeRange)
    {
        Runnable gridRequest = new Runnable()
        {
            @Override
            public void run()
            {
                Response.Listener<String> response = new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String responseString)
                    {
                        try
                        {
                            // A body that is not a JSON array throws here and ends in the catch
                            // block, which gives the callback an ErrorResponse with code 200.
                            JSONArray rowsArray = new JSONArray(responseString);
                            // Only the first row of the response is used. A missing row, or a row
                            // without "bcs", gives the callback null. An unparseable body gives
                            // the callback an ErrorResponse.
                            JSONObject row = rowsArray.optJSONObject(0);

                            // unparseable items are skipped, leaving trailing null entries
                            VMContentItem[] programmes = null;
                            if (row != null)
                            {
                                JSONArray contentItemsJson = row.optJSONArray("bcs");
                                if (contentItemsJson != null)
                                {
                                    programmes = new VMContentItem[contentItemsJson.length()];
                                    int count = 0;
                                    for (int i = 0, size = contentItemsJson.length(); i < size; i++)
                                    {
                                        JSONObject contentItemJson = contentItemsJson.optJSONObject(i);
                                        if (contentItemJson != null)
                                        {
                                            VMContentItem programme = VMContentItem.createFromJson(contentItemJson);
                                            if (programme == null)
                                            {
                                                programme = VMContentItem.createFromOldJson(contentItemJson);
                                            }

                                            if (programme != null)
                                            {
                                                // count advances only for items that parse. For
                                                // example, 5 items of which 2 fail gives an array of
                                                // length 5 with entries 0 to 2 filled and entries 3
                                                // and 4 null.
                                                programmes[count++] = programme;
                                            }
                                        }
                                    }
                                }
                            }

                            callback.onResponse(programmes);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            callback.onResponse(new ErrorResponse("Exception decoding response", HttpURLConnection.HTTP_OK));
                        }
                    }
                };

                RestErrorListener errorListener = new RestErrorListener(callback);
                EndpointConfig environment = ContentManager.getInstance().getEnvironment();
                // The URL builder gets the originator tag, the channel key and the start and end
                // values of timeRange.
                String gridRowUrl = environment.getGridChannelsUrl(originatorTag, channelSourceKey, timeRange.start, timeRange.end);

                TokenStringRequest jsonStringRequest = new TokenStringRequest(Request.Method.GET, gridRowUrl, response, errorListener);

                // The path suffix is the channel key directly followed by start and end, with no
                // separators.
                jsonStringRequest.setPathSuffix(channelSourceKey + timeRange.start + timeRange.end);

                // the tag groups requests by channel and minute of the range start
                String tag = "grid".concat("c").concat(channelSourceKey).concat("s").concat(String.valueOf(timeRange.start / 60L));
                // Integer division by 60 gives every start value from 3600 to 3659 the same tag,
                // for example "gridcK" + "s60" for channel K. Requests in that window therefore
                // share one Volley tag for cancellation.
                EllaNoApp.getInstance().addToRequestQueue("req", jsonStringRequest, tag, false);
            }
        };

        return gridRequest;
    }

    /**
     * Runs the grid runnable through doRequest2 under a name built from the raw start value with
     * dashes, for example "grid-K-3600". This differs in format from the minute-based Volley tag
     * set inside the runnable.
     */
    public void getGridRow(final Response.Listener<Object> callback, final String originatorTag,
                           final String channelSourceKey, final GridTimeRange timeRange)
    {
        Runnable gridRequest = createGridRowRequest(callback, originatorTag, channelSourceKey, timeRange);
        if (gridRequest != null)
        {
            String tag = "grid".concat("-").concat(channelSourceKey).concat("-").concat(String.valueOf(timeRange.start));

            doRequest2(gridRequest, tag);
        }
    }

    /**
     * GETs "tv_providers". A JSON array reply becomes a ServiceProviderList, and any other body
     * gives an ErrorResponse with code 200. timeout sets both maxAge and softTtl.
     */
    public void getServiceProviderCollection(final Response.Listener<Object> callback, final long timeout)
    {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                Response.Listener<String> listener = new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String responseString)
                    {
                        JSONArray response = null;
                        try
                        {
                            response = new JSONArray(responseString);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        // If the body is not a JSON array, the callback receives an ErrorResponse.
                        if (response != null)
                        {
                            ServiceProviderList collection = new ServiceProviderList(response);
                            callback.onResponse(collection);
                        }
                        else
                        {
                            callback.onResponse(new ErrorResponse("Exception decoding response", HttpURLConnection.HTTP_OK));
                        }
                    }
                };

                RestErrorListener errorListener = new RestErrorListener(callback);
                String url = ContentManager.getInstance().getEnvironment().getEndpointUrl("tv_providers");

                TokenStringRequest jsObjRequest = new TokenStringRequest(Request.Method.GET, url, listener, errorListener);
                jsObjRequest.maxAge = jsObjRequest.softTtl = timeout;
                EllaNoApp.getInstance().addToRequestQueue(requestTag, jsObjRequest, jsObjRequest.getRequestTag(), false);
            }
        };

        doRequest2(r, "tv_providers");
    }

    /**
     * GETs "tv_provider_platform" for the numeric platform id, with timeout as both maxAge and
     * softTtl. This request is queued without caching.
     */
    public void getServiceProviderPackage(final Response.Listener<Object> callback, final int platformId, final long timeout)
    {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                Response.Listener<String> listener = new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String responseString)
                    {
                        JSONObject response = null;
                        try
                        {
                            response = new JSONObject(responseString);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        // There is no ErrorResponse on a bad body here: when parsing fails, the
                        // package is built from a null JSONObject and still handed to the
                        // callback.
                        ServiceProviderPackage package_ = new ServiceProviderPackage(response);
                        callback.onResponse(package_);
                    }
                };

                RestErrorListener errorListener = new RestErrorListener(callback);
                String url = ContentManager.getInstance().getEnvironment().getRawEndpointUrl("tv_provider_platform", String.valueOf(platformId));

                TokenStringRequest jsObjRequest = new TokenStringRequest(Request.Method.GET, url, listener, errorListener);
                jsObjRequest.maxAge = jsObjRequest.softTtl = timeout;
                EllaNoApp.getInstance().addToRequestQueue(requestTag, jsObjRequest, jsObjRequest.getRequestTag(), false);
            }
        };

        // All platform ids share one doRequest2 name; the id appears only in the URL.
        doRequest2(r, "tv_provider_platform");
    }

    /**
     * Works synchronously from shared preferences, with no network. A missing or empty "vmUser"
     * entry returns without ever calling the callback. When Gson yields null the profile is logged
     * out through ProfileManager, and again the callback is not called. Otherwise the callback
     * gets a VMUser built from the stored user info. Malformed stored JSON makes Gson throw.
     */
    public void loadVMUser(Response.Listener<Object> callback)
    {
        String vmUserJsonString = PrefsHelper.getPrefs(EllaNoApp.getInstance()).getString("vmUser", null);
        if (TextUtils.isEmpty(vmUserJsonString))
        {
            return;
        }

        Gson gson = new Gson();
        StoredVMUser user = gson.fromJson(vmUserJsonString, StoredVMUser.class);
        if (user == null)
        {
            ProfileManager.getInstance().logoutGigya();
            ProfileManager.getInstance().logout();
        }
        else
        {
            VMUser vmUser = new VMUser(user.getUserInfo(), EllaNoApp.getInstance());
            callback.onResponse(vmUser);
        }
    }

    /**
     * GETs "collectable_search" with q, tags and types when they are non-null. start is sent when
     * it is 0 or more, and size only when it is positive, so start 0 is sent but size 0 is not. A
     * JSON array reply becomes a VMCollectableCollection, and anything else gives null. The
     * request also overrides getBody to carry the query as a JSON object.
     */
    public void searchCollectables(final Response.Listener<Object> callback, final String query, final String tags, final String types, final int start, final int size, final JSONArray platforms)
    {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                Response.Listener<String> response = new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String responseString)
                    {
                        JSONArray json = null;
                        try
                        {
                            json = new JSONArray(responseString);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        VMCollectableCollection collection = null;
                        if (json != null)
                        {
                            collection = new VMCollectableCollection(json);
                        }

                        callback.onResponse(collection);
                    }
                };

                RestErrorListener errorListener = new RestErrorListener(callback);

                ArrayMap<String, String> params = new ArrayMap<>();
                if (query != null)
                {
                    params.put("q", query);
                }
                if (tags != null)
                {
                    params.put("tags", tags);
                }
                if (types != null)
                {
                    params.put("types", types);
                }
                // A negative start drops the parameter, which lets callers ask for no offset.
                if (start >= 0)
                {
                    params.put("start", String.valueOf(start));
                }
                if (size > 0)
                {
                    params.put("size", String.valueOf(size));
                }

                String url = ContentManager.getInstance().getEnvironment().buildEndpointUrl("collectable_search", params);
                TokenStringRequest tokenStringRequest = new TokenStringRequest(Request.Method.GET, url, response, errorListener)
                {
                    @Override
                    public byte[] getBody() throws AuthFailureError
                    {
                        JSONObject body = new JSONObject();
                        try
                        {
                            // org.json removes a key when it is put with a null value, so a null
                            // query produces the body "{}".
                            body.put("q", query);
                            try
                            {
                                return body.toString().getBytes("UTF-8");
                            }
                            catch (UnsupportedEncodingException e)
                            {
                                // falls through to an empty body
                            }
                        }
                        catch (JSONException e)
                        {
                            // falls through to an empty body
                        }
                        // Either encoding or JSON failure leaves the request with a null body.
                        return null;
                    }
                };

                // Concatenation turns null parts into the text "null", so a query "x" with null
                // tags and types gives the suffix "xnullnull".
                tokenStringRequest.setPathSuffix(query + tags + types);
                EllaNoApp.getInstance().addToRequestQueue(requestTag, tokenStringRequest, tokenStringRequest.getRequestTag(), false);
            }
        };

        // The name order here is tags, query, types, which differs from the query, tags, types
        // order of the path suffix above.
        String requestTag = "collectable_search" + tags + query + types;
        doRequest2(r, requestTag);
    }

    /**
     * GETs "collectable_suggest" with an optional q parameter. A JSON array reply becomes a
     * StringArray, and any other body gives the callback null.
     */
    public void suggestCollectables(final Response.Listener<Object> callback, final String query)
    {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                Response.Listener<String> response = new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String responseString)
                    {
                        JSONArray json = null;
                        try
                        {
                            json = new JSONArray(responseString);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        StringArray collection = null;
                        if (json != null)
                        {
                            collection = new StringArray(json, null);
                        }

                        callback.onResponse(collection);
                    }
                };

                RestErrorListener errorListener = new RestErrorListener(callback);

                ArrayMap<String, String> params = new ArrayMap<>();
                if (query != null)
                {
                    params.put("q", query);
                }

                String url = ContentManager.getInstance().getEnvironment().buildEndpointUrl("collectable_suggest", params);
                TokenStringRequest tokenStringRequest = new TokenStringRequest(Request.Method.GET, url, response, errorListener);
                tokenStringRequest.setPathSuffix(query);
                EllaNoApp.getInstance().addToRequestQueue(requestTag, tokenStringRequest, tokenStringRequest.getRequestTag(), false);
            }
        };

        // The name uses the same "collectable_search" prefix as searchCollectables, followed only
        // by the query.
        String requestTag = "collectable_search" + query;
        doRequest2(r, requestTag);
    }

    // times are in seconds; the interval depends on whether the device is on wifi
    private static class RequestThrottle
    {
        /**
         * Starts at 0, so on the first check, with any configured interval not larger than the
         * current epoch seconds, the interval counts as elapsed.
         */
        private long lastRequestTime = 0;

        /**
         * Takes the current time as whole epoch seconds and tests the interval against it.
         */
        public boolean shouldRequest(CacheSettings cacheSettings)
        {
            long currentRequestTime = System.currentTimeMillis() / 1000;
            return isIntervalElapsed(cacheSettings, currentRequestTime);
        }

        /**
         * Returns false when the settings or the chosen interval are null, so a throttle without
         * configuration blocks. The wifi or cellular interval is chosen on each call. For example,
         * with last 1000 and an interval of 300, time 1299 is false and time 1300 is true.
         */
        public boolean isIntervalElapsed(CacheSettings settings, long currentRequestTime)
        {
            if (settings == null) return false;

            Integer cacheValue = null;
            if (DeviceUtils.isWifi(EllaNoApp.getInstance()))
            {
                cacheValue = settings.wifiCacheInterval;
            }
            else
            {
                cacheValue = settings.cellCacheInterval;
            }

            if (cacheValue == null) return false;

            if (currentRequestTime >= this.lastRequestTime + cacheValue)
            {
                return true;
            }

            return false;
        }

        /**
         * Stamps the current time in whole seconds. From then on isIntervalElapsed measures the
         * interval from this moment.
         */
        public void recordRequest()
        {
            this.lastRequestTime = System.currentTimeMillis() / 1000;
        }
    }

    /**
     * Keeps throttles under three fixed keys: missed broadcasts, online movies and linear movies.
     * The can* methods allow a request when settings are missing or no throttle exists for the key
     * yet. The record* methods create the throttle on first use and stamp it only once its
     * interval has elapsed. The clear* methods remove a throttle, so the next check allows a
     * request again.
     */
    public static class RequestThrottleRegistry
    {
        /**
         * Entries are created only by the record* methods and removed only by the clear* methods.
         */
        private HashMap<String, RequestThrottle> throttles = new HashMap<>();

        public void clearMissedBroadcastThrottle()
        {
            String throttleKey = "missed_broadcast_request";
            if (throttles.containsKey(throttleKey))
            {
                throttles.remove(throttleKey);
            }
        }

        /**
         * isOnline picks which of the two movie throttles is removed; the other one is left as it
         * was.
         */
        public void clearMovieThrottle(boolean isOnline)
        {
            String throttleKey = null;
            if (isOnline)
            {
                throttleKey = "online_movie_request";
            }
            else
            {
                throttleKey = "linear_movie_request";
            }

            if (throttles.containsKey(throttleKey))
            {
                throttles.remove(throttleKey);
            }
        }

        /**
         * Returns true when settings are not loaded or nothing has been recorded. Otherwise the
         * stored throttle decides, and because a null CacheSettings makes isIntervalElapsed return
         * false, a recorded throttle without settings blocks until it is cleared.
         */
        public boolean canRequestMissedBroadcast()
        {
            boolean canRequest = true;
            ConfigStore settings = ContentManager.getInstance().getSettings();
            if (settings != null)
            {
                CacheSettings cacheSetting = settings.getMissedBroadcastRequest();
                long currentTime = System.currentTimeMillis() / 1000;

                String throttleKey = "missed_broadcast_request";
                if (throttles.containsKey(throttleKey))
                {
                    RequestThrottle throttle = throttles.get(throttleKey);
                    if (throttle != null)
                    {
                        canRequest = throttle.isIntervalElapsed(cacheSetting, currentTime);
                    }
                }
            }

            return canRequest;
        }

        /**
         * Same rule as for missed broadcasts, with isOnline choosing both the key and the settings
         * entry, online or linear.
         */
        public boolean canRequestMovie(boolean isOnline)
        {
            boolean canRequest = true;
            ConfigStore settings = ContentManager.getInstance().getSettings();
            if (settings != null)
            {
                String throttleKey = null;
                if (isOnline)
                {
                    throttleKey = "online_movie_request";
                }
                else
                {
                    throttleKey = "linear_movie_request";
                }

                CacheSettings cacheSetting = null;
                if (isOnline)
                {
                    cacheSetting = settings.getOnlineMovieRequest();
                }
                else
                {
                    cacheSetting = settings.getLinearMovieRequest();
                }
                long currentTime = System.currentTimeMillis() / 1000;

                if (throttles.containsKey(throttleKey))
                {
                    RequestThrottle throttle = throttles.get(throttleKey);
                    if (throttle != null)
                    {
                        canRequest = throttle.isIntervalElapsed(cacheSetting, currentTime);
                    }
                }
            }

            return canRequest;
        }

        /**
         * Calls getSettings() without a null check, so it requires settings to be loaded and
         * otherwise throws a NullPointerException.
         */
        public void recordMissedBroadcastRequest()
        {
            CacheSettings cacheSetting = ContentManager.getInstance().getSettings().getMissedBroadcastRequest();
            RequestThrottle activeThrottle = null;

            String throttleKey = "missed_broadcast_request";
            if (throttles.containsKey(throttleKey))
            {
                activeThrottle = throttles.get(throttleKey);
            }
            else
            {
                activeThrottle = new RequestThrottle();
                throttles.put(throttleKey, activeThrottle);
            }

            // The stamp is set only when the interval has elapsed. Repeat calls inside the window
            // keep the earlier time, so the window runs from the first request counted in it. With
            // no CacheSettings, a new throttle stays at 0 and canRequestMissedBroadcast then
            // returns false.
            if (activeThrottle != null && activeThrottle.shouldRequest(cacheSetting))
            {
                activeThrottle.recordRequest();
            }
        }

        /**
         * The movie counterpart of recordMissedBroadcastRequest. It also needs loaded settings,
         * and isOnline selects the key and the settings entry.
         */
        public void recordMovieRequest(boolean isOnline)
        {
            String throttleKey = null;
            if (isOnline)
            {
                throttleKey = "online_movie_request";
            }
            else
            {
                throttleKey = "linear_movie_request";
            }

            CacheSettings cacheSetting = null;
            if (isOnline)
            {
                cacheSetting = ContentManager.getInstance().getSettings().getOnlineMovieRequest();
            }
            else
            {
                cacheSetting = ContentManager.getInstance().getSettings().getLinearMovieRequest();
            }
            RequestThrottle activeThrottle = null;

            if (throttles.containsKey(throttleKey))
            {
                activeThrottle = throttles.get(throttleKey);
            }
            else
            {
                activeThrottle = new RequestThrottle();
                throttles.put(throttleKey, activeThrottle);
            }

            // As for missed broadcasts, the stamp moves only once the configured interval has
            // passed since the last one.
            if (activeThrottle != null && activeThrottle.shouldRequest(cacheSetting))
            {
                activeThrottle.recordRequest();
            }
        }
    }
}

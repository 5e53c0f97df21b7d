/*
 * A WebView that hosts Gigya screen-set pages and links them to app-side listeners. Each
 * constructor applies the same settings and installs GSWebClient and GSChromeClient. Attaching to
 * a window registers the view with ConsentHolder for network changes and passes it, with a
 * WebViewLoginListener, to GSWebBridge.f; detaching calls GSWebBridge.g and unregisters. Page
 * loads, bridge responses and screen-set load events drive the ProgressRequestListener, while
 * screen-set events and load errors go to the GSPluginListener. A failed load sets hasLoadError,
 * and regaining connectivity then reloads the page.
 */
package com.drasalor.kit.gigya;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drasalor.kit.base.ConsentHolder;
import com.drasalor.kit.base.InitializationException;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSLoginRequest;
import com.gigya.socialize.android.GSWebBridge;
import com.gigya.socialize.android.event.GSPluginListener;

import java.util.Map;

import gigya.login.WebViewLoginListener;
import net.ixrino.NetworkChangeListener;

public class GSWebView extends WebView implements NetworkChangeListener {

    private static final String TAG = GSWebView.class.getName();

    /**
     * Both listeners are optional; each call site checks for null, so events are dropped while
     * none is set.
     */
    private GSPluginListener pluginListener;
    private ProgressRequestListener progressListener;

    /**
     * Set by either onReceivedError overload, cleared in onPageStarted, read by onNetworkChanged.
     */
    private boolean hasLoadError = false;

    public GSWebView(Context context) {
        super(context);
        configureSettings();
    }

    public GSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureSettings();
    }

    public GSWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureSettings();
    }


    /**
     * Handles only events whose source is SA_screenset_container. A load event hides progress even
     * with no plugin listener; the plugin listener then gets load, error or any other name through
     * onLoad, onError or onEvent, always with a null first argument. A missing eventName reads as
     * empty and goes to onEvent.
     */
    private void dispatchEvent(String eventSource, GSObject eventData) {

        if(!eventSource.equals("SA_screenset_container"))
               return;

        final String eventName = eventData.getString("eventName", "");

        if(eventName.equals("load")) {
            if (progressListener != null) progressListener.hideProgress();
        }


        // No listener, nothing to dispatch.
        if(pluginListener == null) return;

        if(eventName.equals("load")) {
            pluginListener.onLoad(null, eventData);
        } else if(eventName.equals("error")) {
            pluginListener.onError(null, eventData);
        } else {
            pluginListener.onEvent(null, eventData);
        }
    }



    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings() {
        this.setVerticalScrollBarEnabled(true);
        this.setHorizontalScrollBarEnabled(true);
        this.setInitialScale(1);
        this.setFocusable(true);

        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setPluginState(WebSettings.PluginState.ON);
        this.getSettings().setUseWideViewPort(true);
        this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  // Don't load any WebView caches
        this.getSettings().setAppCacheEnabled(false);                // Do not attempt to cache
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setLoadsImagesAutomatically(true);

        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Only available for API 16 and above.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            this.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        // Mixed-content mode exists only from API 21; NEVER_ALLOW stops a secure page from loading
        // plain-HTTP resources.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            this.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        this.setWebViewClient(new GSWebClient());
        this.setWebChromeClient(new GSChromeClient());
    }

    @Override
    protected void onAttachedToWindow() {
        // The cast below requires the view's context to be an Activity; any other context makes
        // attaching throw ClassCastException.
        super.onAttachedToWindow();

        try {
            // If ConsentHolder is not initialized the stack trace is printed and the view attaches
            // without being registered for network changes.
            ConsentHolder.getInstance().addNetworkListener(this);
        } catch (InitializationException e) {
            e.printStackTrace();
        }

        // Have webbridge attach to activity and bridge the webview/JS communication
        GSWebBridge.f((Activity) getContext(), this, new WebViewLoginListener() {
            @Override
            public void onLoginRequest(WebView webview, GSLoginRequest.LoginRequestType requestType, GSObject response) {
                super.onLoginRequest(webview, requestType, response);
                // A login request is starting, so show progress.
                if(progressListener != null) progressListener.showProgress();
            }

            @Override
            public void onResponse(WebView webView, GSResponse gsResponse) {
                super.onResponse(webView, gsResponse);
                 if(progressListener != null) progressListener.hideProgress();
            }

            @Override
            public void onEvent(WebView webView, GSObject eventData, String eventSource) {
                // Overrides onEvent without calling super, so screen-set events go only to
                // dispatchEvent.
                dispatchEvent(eventSource, eventData);
            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering mirrors onAttachedToWindow, so a detached view is not reloaded on later
        // network changes.
        GSWebBridge.g(this);

        try {
            ConsentHolder.getInstance().removeNetworkListener(this);
        } catch (InitializationException e) {
            e.printStackTrace();
        }
    }

    // NetworkChangeListener inherit
    @Override
    public void onNetworkChanged(boolean isConnected) {
        // Reload when connection is gained after error occurs
        if(isConnected &&  this.hasLoadError) this.reload();
    }


    public interface ProgressRequestListener {
        void showProgress();
        void hideProgress();
    }

    public class GSWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // When the bridge call returns true, the URL counts as handled and the WebView does
            // not load it; otherwise the default handling decides.
            return GSWebBridge.j(view, url) || super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Hides progress for every finished page, including one that failed.
            if(progressListener != null) progressListener.hideProgress();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favIcon) {
            // Every new load clears the flag; a failed load sets it again, and onNetworkChanged
            // only reloads while it is set.
            hasLoadError = false;
            if(GSAPI.w)
                new StringBuilder().append("Navigating to ").append(url);
            if(progressListener != null) progressListener.showProgress();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Flags the load as failed and reports code 500032 with the failing URL in the
            // description.
            hasLoadError = true;
            new StringBuilder().append("Error occurred in GSWebView:\nErrorCode: ").append(errorCode)
                    .append("\nDescription: ").append(description)
                    .append("\nFailing URL: ").append(failingUrl);

            if(pluginListener != null) {
                GSObject err = new GSObject();
                err.put("errorCode", 500032);
                err.put("description", "Failed loading " + failingUrl);
                pluginListener.onError(null, err);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload can also fire for failed subresources, so any failing request marks
            // the page for a reload when the network returns.
            hasLoadError = true;
            super.onReceivedError(view, request, error);

            // Request details are read only from API 21, where WebResourceRequest exists.
            if(request != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StringBuilder requestHeadersStr = new StringBuilder();

                if(request.getRequestHeaders() == null || request.getRequestHeaders().isEmpty()) {
                    requestHeadersStr.append("Null or empty.");
                } else {
                    for (Map.Entry<String, String> entry : request.getRequestHeaders().entrySet()) {
                        requestHeadersStr.append(entry.toString())
                                .append("\n");
                    }
                }
                new StringBuilder().append("Error occurred in GSWebView:\nMethod: ").append(request.getMethod())
                        .append("\nRequest headers:\n").append(requestHeadersStr.toString())
                        .append("\nURL: ").append(request.getUrl().toString());
            }

            if(pluginListener != null) {
                GSObject err = new GSObject();
                err.put("errorCode", 500032);
                // The error description is added only from API 23, so on older versions the report
                // carries just the code.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)  {
                    new StringBuilder().append(error.getErrorCode()).append(": ").append((Object) error.getDescription());
                    err.put("description", error.getDescription());
                }
                pluginListener.onError(null, err);
            }
        }
    }

    public class GSChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Confirm alert() dialogs without showing them.
            result.confirm();
            // Returning true tells the WebView the alert is handled; the confirm call above
            // releases the page's script, which would otherwise wait for an answer.
            return true;
        }
    }

    /**
     * May be set before or after attaching; dispatchEvent and the error handlers read the current
     * value on each event.
     */
    public void setGsPluginListener(GSPluginListener listener) {
        this.pluginListener = listener;
    }

    public void setProgressRequestListener(ProgressRequestListener listener) {
        this.progressListener = listener;
    }

}

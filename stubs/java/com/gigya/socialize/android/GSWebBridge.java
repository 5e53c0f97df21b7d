/* Stand-in for the Gigya socialize SDK (not served): called members only; a sign-in service that keeps the accounts it was given. */
package com.gigya.socialize.android;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.gigya.socialize.GSObject;

import java.util.Map;
import java.util.WeakHashMap;

import gigya.login.WebViewLoginListener;

/**
 * Bridges a screen-set web view to the SDK: URLs with the gsapi scheme are the page's messages,
 * handed to the attached listener as events (event source = host, data = query parameters).
 */
public class GSWebBridge {
    private static final Map<WebView, WebViewLoginListener> bridges = new WeakHashMap<>();

    /** Attaches a web view. */
    public static void f(Activity activity, WebView webView, WebViewLoginListener listener) {
        bridges.put(webView, listener);
    }

    /** Detaches a web view. */
    public static void g(WebView webView) {
        bridges.remove(webView);
    }

    /** Handles a URL of an attached web view; true when it was a bridge message. */
    public static boolean j(WebView webView, String url) {
        WebViewLoginListener listener = bridges.get(webView);
        if (listener == null || url == null || !url.startsWith("gsapi://")) {
            return false;
        }
        Uri uri = Uri.parse(url);
        GSObject data = new GSObject();
        for (String name : uri.getQueryParameterNames()) {
            data.put(name, uri.getQueryParameter(name));
        }
        listener.onEvent(webView, data, uri.getHost());
        return true;
    }
}

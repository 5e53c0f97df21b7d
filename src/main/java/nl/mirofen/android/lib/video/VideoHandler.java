package nl.mirofen.android.lib.video;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Link between the web video player page shown in a WebView and the app. The page reaches it as a
 * JavaScript interface; pauseVideo calls the page's pauseVideo() function.
 */
public class VideoHandler {
    protected final Activity activity;
    protected final WebView webView;

    public VideoHandler(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void pauseVideo() {
        webView.evaluateJavascript("pauseVideo()", null);
    }
}

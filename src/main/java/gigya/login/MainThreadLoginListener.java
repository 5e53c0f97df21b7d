/*
 * Wraps another WebViewLoginListener and re-posts each callback through webView.post, so the
 * wrapped listener runs on the UI thread whatever thread the call arrived on. The delegate can be
 * replaced or cleared with setDelegate at any time.
 */
package gigya.login;

import android.webkit.WebView;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.android.GSLoginRequest;

public class MainThreadLoginListener extends WebViewLoginListener {
    private WebViewLoginListener delegate;

    public MainThreadLoginListener(WebViewLoginListener loginListener) {
        setDelegate(loginListener);
    }

    @Override
    public void onLoginRequest(final WebView webView, final GSLoginRequest.LoginRequestType requestType, final GSObject object) {
        // A null delegate drops the call before anything is posted.
        if (this.delegate == null) {
            return;
        }
        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                // The delegate is read again when the runnable runs, not when it was posted.
                // Clearing it with setDelegate(null) in between cancels delivery, and a delegate
                // set in between receives the call instead.
                WebViewLoginListener current = MainThreadLoginListener.this.delegate;
                if (current != null) {
                    current.onLoginRequest(webView, requestType, object);
                }
            }
        };
        // post only queues the runnable, so this method returns before the delegate runs and
        // delivery is asynchronous to the caller.
        webView.post(runnable);
    }

    @Override
    public void onResponse(final WebView webView, final GSResponse gsResponse) {
        if (this.delegate == null) {
            return;
        }
        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                WebViewLoginListener current = MainThreadLoginListener.this.delegate;
                if (current != null) {
                    current.onResponse(webView, gsResponse);
                }
            }
        };
        webView.post(runnable);
    }

    @Override
    public void onEvent(final WebView webView, final GSObject gSObject, final String string) {
        if (this.delegate == null) {
            return;
        }
        Runnable runnable = new Runnable(){

            @Override
            public void run() {
                WebViewLoginListener current = MainThreadLoginListener.this.delegate;
                if (current != null) {
                    current.onEvent(webView, gSObject, string);
                }
            }
        };
        webView.post(runnable);
    }

    public void setDelegate(WebViewLoginListener loginListener) {
        this.delegate = loginListener;
    }

}

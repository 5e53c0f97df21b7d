/*
 * Base type for login listeners: subclasses must implement onEvent, while onLoginRequest and
 * onResponse do nothing unless overridden.
 */
package gigya.login;

import android.webkit.WebView;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.android.GSLoginRequest;

public abstract class WebViewLoginListener {
    public abstract void onEvent(WebView webView, GSObject event, String method);

    public void onLoginRequest(WebView webView, GSLoginRequest.LoginRequestType loginRequestType, GSObject data) {
    }

    public void onResponse(WebView webView, GSResponse gsResponse) {
    }
}

/*
 * Checks that the web view reloads exactly once when the network comes back after a page load
 * failed on a host lookup error.
 */
package com.drasalor.kit.gigya;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GSWebViewTest {

    @Test
    public void reloadsWhenTheNetworkReturnsAfterAFailedLoad() {
        GSWebView view = new GSWebView(RuntimeEnvironment.getApplication());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The client callbacks are replayed in the order a device gives them, so the view has seen
        // a load that started, failed and finished.
        client.onPageStarted(view, "https://accounts.example.org/", null);
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://accounts.example.org/");
        client.onPageFinished(view, "https://accounts.example.org/");

        view.onNetworkChanged(true);

        // Robolectric's shadow counts the reload calls.
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }
}

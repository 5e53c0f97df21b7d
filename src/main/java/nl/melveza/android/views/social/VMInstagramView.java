/*
 * Shows an Instagram post embed in a WebView that stays hidden until loadPost receives a non-empty
 * id. Its WebViewClient keeps post links inside the view and hands every other link to an external
 * app through an ACTION_VIEW intent.
 */
package nl.melveza.android.views.social;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.config.AppConfig;

public class VMInstagramView extends WebView {
    private String url = null;

    public VMInstagramView(Context context) {
        this(context, null, 0);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public VMInstagramView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        getSettings().setJavaScriptEnabled(true);

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                new StringBuilder().append("URL=").append(url);

                // Both host forms of a post path load here; returning true tells the WebView the
                // navigation was handled by this client.
                if(url.startsWith("https://www.instagram.com/p/") || url.startsWith("https://instagram.com/p/")) {
                    view.loadUrl(url);
                    return true;
                }

                // Links outside the embedded post open in an external app
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this link; it is not opened.
                }
                // True is returned even when no app opened the link, so the WebView itself never
                // navigates to it.
                return true;
            }
        });

        setVisibility(GONE);
    }

    public VMInstagramView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public boolean loadPost(String id, int width) {
        // A null or empty id hides the view and loads nothing.
        if(id == null || id.length() == 0) {
            setVisibility(GONE);
            return false;
        }

        setVisibility(VISIBLE);

        // The id becomes the post path followed by /embed, so id abc loads the embed page of post
        // abc.
        url = String.format(AppConfig.LOCALE_US, "https://www.instagram.com/p/%s/embed", id);
        loadUrl(url);
        return true;
    }
}

package com.welvelin.dpns.client.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.Arrays;

/**
 * Custom Web View to handle the display of HTML based content
 * in the DPNS inbox.
 */
public class DPNSInboxWebView extends WebView
{
    /**
     * Interface that indicates what actions may the DPNSInboxWebView notify
     * when specific actions take place
     */
    public interface DPNSInboxWebViewActionListener
    {
        /**
         * Called when the DPNSInboxWebView identifies a specific URL that can
         * be assigned to a handler that will be able to do something with the URL
         *
         * @param view the web view processing the URL
         * @param url the url to be loaded
         *
         * @return True if the content was able to process the URL, false otherwise
         */
        boolean handleUrlLoading(WebView view, String url);
    }

    /**
     * Action Listener that can intercept URL loading in the web view.
     */
    private DPNSInboxWebViewActionListener actionListener;

    /**
     * Class Constructors.
     */
    public DPNSInboxWebView(Context context)
    {
        super(context);
    }

    public DPNSInboxWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.configureClients();
    }

    /**
     * Default View Constructor.
     *
     * @param context the context of the current activity.
     * @param attrs the attribute set params. (We require none in this implementation)
     */
    public DPNSInboxWebView(Context context, AttributeSet attrs, int defStyleAttrs)
    {
        super(context, attrs, defStyleAttrs);
        // configureClients runs from this constructor and the two-argument one.
        this.configureClients();
    }

    /**
     * Configures a custom web client for this module, this method will define
     * the WebViewClient and WebChromeClient that will be assigned to this
     * component.
     */
    private void configureClients()
    {
        this.setWebViewClient(new WebViewClient()
        {
            /*
             * (non-Javadoc)
             *
             * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // We preventively evaluate the URL.
                boolean intercept = actionListener != null ? actionListener.handleUrlLoading(view, url) : false;

                return intercept || super.shouldOverrideUrlLoading(view, url);
            }

            /*
             * (non-Javadoc)
             * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, android.webkit.WebResourceRequest)
             */
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                // We preventively evaluate the URL.
                boolean intercept = actionListener != null ?
                        actionListener.handleUrlLoading(view, request.getUrl().toString()) :
                        false;

                return intercept || super.shouldOverrideUrlLoading(view, request);
            }
        });

        this.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Indicates whether the item has its ZIP contents saved locally or not.
     *
     * @param item the DPNSInboxItem to check
     *
     * @return True if the content was successfully cached or false otherwise
     */
    private boolean isCachedLocally(DPNSInboxItem item)
    {
        // Informs whether there's a local folder for the given request
        String[] files = this.getContext().fileList();

        // Matches an entry in the app's files directory named after the requestId in decimal, for
        // example "42". The check does not confirm that index.html exists inside it.
        return Arrays.asList(files).contains(String.valueOf(item.getRequestId()));
    }

    /**
     * Loads the item in this content view.
     *
     * @param item The inbox item to be loaded.
     */
    public void loadItem(DPNSInboxItem item)
    {
        // Check the cache first, if the item was cached, attempt to load it.
        if (this.isCachedLocally(item))
        {
            // Expects the layout filesDir/<requestId>/index.html for cached content.
            String indexFilePath = this.getContext().getFilesDir() + File.separator + item.getRequestId() + File.separator + "index.html";

            this.loadUrl("file://" + indexFilePath);
        }
        else
        {
            // If file cannot be loaded from the cache, just load the remote version.
            if (item.getExtractedUrl() != null)
            {
                this.loadUrl(item.getExtractedUrl().toString());
            }
        }
    }

    /**
     * Sets a custom implementation of the DPNSInboxWebViewActionListener for this
     * DPNSInboxWebView
     *
     * @param actionListener The implementation of the DPNSInboxWebViewActionListener
     */
    public void setDPNSInboxWebViewActionListener(DPNSInboxWebViewActionListener actionListener)
    {
        this.actionListener = actionListener;
    }
}

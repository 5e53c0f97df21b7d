package com.welvelin.dpns.client.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.welvelin.dpns.client.android.inbox.R;

/**
 * Shows the message contained in a DPNSInboxItem that is passed in the
 * launching intent.
 */
public class DPNSInboxMessageActivity extends AppCompatActivity
{
    /**
     * Intent extra key under which the inbox item to be shown is passed.
     */
    private static final String DPNS_INBOX_ITEM = "com.welvelin.dpns.client.android.pnsInboxItem";
    /**
     * The item to be shown in the dialog.
     */
    private DPNSInboxItem inboxItem;

    /**
     * Populates the views in the activity.
     *
     * @see #onCreate(Bundle)
     */
    private void populateViews()
    {
        // Items with rich content use only the web view; the title and text views stay in their
        // layout state.
        if (inboxItem.hasHtmlContent())
        {
            // Show the web view and load the rich content into it.
            DPNSInboxWebView webView = (DPNSInboxWebView)findViewById(R.id.message_view);

            if (webView != null)
            {
                webView.setVisibility(View.VISIBLE);
                webView.loadItem(inboxItem);
            }
        }
		else
		{
			// In case we do not have any rich HTML we render the message
			// as basic text content message.
            TextView tvTitle = (AppCompatTextView) findViewById(R.id.title);
            // A null or empty title is shown as "" rather than being passed to Html.fromHtml.
            if (tvTitle != null)
            {
                // Set the message title.
                tvTitle.setText(TextUtils.isEmpty(inboxItem.getTitle()) ? "" : Html.fromHtml(inboxItem.getTitle()));
                tvTitle.setVisibility(View.VISIBLE);
            }

            // Assign the rest of message content to the body section
            TextView tvMessage = (AppCompatTextView) findViewById(R.id.message);
            if (tvMessage != null)
            {
                tvMessage.setText(TextUtils.isEmpty(inboxItem.getText()) ? "" : Html.fromHtml(inboxItem.getText()));
                // Lets long bodies scroll inside the text view.
                tvMessage.setMovementMethod(new ScrollingMovementMethod());
                tvMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handle the click event for the "close" button on a message.
     *
     * @param view the view that originated the call (default parameter)
     */
    private void onCloseClicked(View view)
    {
        this.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Without the item extra there is nothing to show, so the activity closes at once.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey(DPNS_INBOX_ITEM))
        {
            inboxItem = (DPNSInboxItem)intent.getExtras().getSerializable(DPNS_INBOX_ITEM);

            // The content view must be set before any findViewById call below.
            this.setContentView(R.layout.dpns_inbox_popup_dialog);

            LinearLayout layout = this.findViewById(R.id.root);
            // A null format is treated the same as a banner.
            final boolean isFullscreenMessage = inboxItem.getFormat() != null && inboxItem.getFormat() == DPNSInboxItemFormat.FULLSCREEN;

            if (isFullscreenMessage)
            {
                // Hide the view's windows title.
                Window window = this.getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

                layout.getLayoutParams().height = WindowManager.LayoutParams.MATCH_PARENT;

                // Margins are cleared only when the layout params support them.
                if (layout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
                {
                    ((ViewGroup.MarginLayoutParams) layout.getLayoutParams()).setMargins(0, 0, 0, 0);
                }
            }
            else
            {
                layout.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.dpns_inbox_message_banner_popup_height);
            }

            // Populate the view with the contents provided.
            this.populateViews();

            // Set the message as read.
            InboxManager.getInstance(getApplicationContext()).setItemRead(inboxItem, true);

            // Close button listener
            this.findViewById(R.id.close).setOnClickListener(view ->
                    DPNSInboxMessageActivity.this.onCloseClicked(view));
        }
        else
        {
            this.finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Destroy the content's webview.

        DPNSInboxWebView webView = findViewById(R.id.message_view);

        if (webView != null)
        {
            webView.destroy();
        }

        // The web view is released before the superclass tears down the activity.
        super.onDestroy();
    }
}

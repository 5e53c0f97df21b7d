/*
 * Embeds one public Facebook post by loading its post plugin page into a WebView with JavaScript
 * enabled.
 */
package nl.melveza.android.views.social;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import app.config.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class VMFacebookView extends WebView {

    public VMFacebookView(Context context) {
        this(context, null, 0);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public VMFacebookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        getSettings().setJavaScriptEnabled(true);
    }

    public VMFacebookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public boolean loadPost(String url, int width) {
        // Pixels are converted to density-independent units, rounding down; for example 1080 px at
        // density 3.0 becomes a width of 360.
        width = (int)Math.floor(width / getResources().getDisplayMetrics().density);

        try {
            // Percent-encoding lets the post address sit inside the href query parameter; if
            // encoding fails, nothing loads and false is returned.
            url = URLEncoder.encode(url, "UTF-8");
            loadUrl(String.format(AppConfig.LOCALE_US, "https://www.facebook.com/plugins/post.php?href=%s&width=%d", url, width));
            return true;
        }
        catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return false;
    }
}

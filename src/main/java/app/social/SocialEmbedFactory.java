/*
 * Turns a type/id pair into an embedded social-media view. createView matches the pair's first
 * string case-insensitively: twitter ids are parsed as numbers, while facebook and instagram views
 * are created empty and load their post later. Any other type yields a plain TextView message.
 * getTypes lists the keys createView recognises.
 */
package app.social;

import app.content.TextPair;
import app.embed.SessionManager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import nl.melveza.android.views.social.VMFacebookView;
import nl.melveza.android.views.social.VMInstagramView;
import nl.melveza.android.views.social.VMTweetView;

public class SocialEmbedFactory extends SessionManager {
    @Override
    public View createView(final Context context, TextPair type, final String id) {
        // A null pair or one without a first value yields no view at all, rather than the fallback
        // text view.
        if (type == null) return null;
        if (!type.hasFirst()) return null;

        if (type.first.equalsIgnoreCase("twitter")) {
            VMTweetView tweetView = null;

            try {
                tweetView = new VMTweetView(context, Long.parseLong(id));
            } catch (NumberFormatException nfe) {
                // Retry with the part after the first slash
                if (!TextUtils.isEmpty(id) && id.contains("/")) {
                    // Only the text after the first slash is retried: "user/987" parses to 987,
                    // but "user/status/987" leaves "status/987", which fails, so null is returned.
                    String strings = id.substring(id.indexOf('/') + 1);
                    try {
                        tweetView = new VMTweetView(context, Long.parseLong(strings));
                    } catch (NumberFormatException ignore) {}
                }
            }

            // Null when neither parse succeeded, so callers must handle a missing view.
            return tweetView;
        } else if (type.first.equalsIgnoreCase("facebook")) {
            final VMFacebookView facebookView = new VMFacebookView(context);
            // Loading is queued on the view with post, so it runs after the view is returned
            // rather than during this call.
            facebookView.post(new Runnable() {
                @Override
                public void run() {
                    int padding = context.getResources().getDimensionPixelSize(R.dimen.view_padding_horizontal);
                    // Post width is the main view width minus padding on both sides, e.g. 600 −
                    // 2×16 = 568 px.
                    int width = context.getResources().getDimensionPixelSize(R.dimen.article_main_view_width) - padding * 2;
                    facebookView.loadPost(id, width);
                }
            });
            return facebookView;
        } else if (type.first.equalsIgnoreCase("instagram")) {
            final VMInstagramView instagramView = new VMInstagramView(context);
            instagramView.post(new Runnable() {
                @Override
                public void run() {
                    int padding = context.getResources().getDimensionPixelSize(R.dimen.view_padding_horizontal);
                    int width = context.getResources().getDimensionPixelSize(R.dimen.article_main_view_width) - padding * 2;
                    instagramView.loadPost(id, width);
                }
            });
            return instagramView;
        } else {
            TextView notImplementedView = new TextView(context);
            // Reached for any key not handled above, with the unrecognised type named in the
            // message.
            notImplementedView.setText(String.format("Het type %s is niet geimplementeerd.", type.first));
            return notImplementedView;
        }
    }

    @Override
    public TextPair[] getTypes() {
        // The first strings are the keys createView compares against, and the second strings are
        // display labels.
        return new TextPair[] {
                new TextPair("facebook", "Facebook"),
                new TextPair("twitter", "Twitter"),
                new TextPair("instagram", "Instagram")
        };
    }
}

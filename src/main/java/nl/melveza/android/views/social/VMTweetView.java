/*
 * Hosts a tweet inside a FrameLayout. The id constructor starts loadTweet, which fetches the tweet
 * through TweetUtils. On success it adds a TweetView as a child. On failure it logs the error and
 * hides this view.
 */
package nl.melveza.android.views.social;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.core.CrashlyticsLogger;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TweetUtils;
import com.twitter.sdk.android.tweetui.TweetView;

public class VMTweetView extends FrameLayout {

    public VMTweetView(Context context) {
        this(context, null, 0);
    }

    public VMTweetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VMTweetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMTweetView(Context context, long id) {
        this(context, null, 0);

        // Ids of zero or less skip loading and leave an empty layout.
        if(id > 0)
            loadTweet(id);
    }

    protected void loadTweet(final long id) {
        // Posting runs the request later on the UI thread rather than inside the constructor.
        this.post(new Runnable() {
            @Override
            public void run() {
                TweetUtils.loadTweet(id, new Callback<Tweet>() {
                    @Override
                    public void failure(TwitterException exception) {
                        CrashlyticsLogger.logError("VMTweetView", "[loadTweet::onFailure] Remove; Exception caught", exception);
                        // GONE means a tweet that fails to load takes no layout space.
                        setVisibility(GONE);
                    }

                    // Each success adds another child, so calling loadTweet twice on one instance
                    // shows two tweets.
                    @Override
                    public void success(Result<Tweet> result) {
                        // Setup tweet
                        addView(new TweetView(getContext(), result.data));
                    }
                });
            }
        });
    }
}

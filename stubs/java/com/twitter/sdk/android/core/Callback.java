// Stand-in for Twitter Kit's Callback (not served): receives the result or the failure of a call.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}

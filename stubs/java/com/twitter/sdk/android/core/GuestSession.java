// Stand-in for Twitter Kit's GuestSession (not served): a session that holds a guest token.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.internal.oauth.GuestAuthToken;

public class GuestSession extends Session<GuestAuthToken> {
    public GuestSession(GuestAuthToken authToken) {
        super(authToken, 0);
    }
}

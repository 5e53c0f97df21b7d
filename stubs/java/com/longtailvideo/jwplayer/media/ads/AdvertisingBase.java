// Stand-in for the JW Player SDK (not served): called members only.
package com.longtailvideo.jwplayer.media.ads;

public abstract class AdvertisingBase {
    private final AdSource client;

    protected AdvertisingBase(AdSource client) {
        this.client = client;
    }

    public AdSource getClient() {
        return client;
    }
}

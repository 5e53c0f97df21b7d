// Stand-in for the JW Player SDK (not served): called members only.
package com.longtailvideo.jwplayer.media.ads;

public enum AdSource {
    VAST,
    IMA
}

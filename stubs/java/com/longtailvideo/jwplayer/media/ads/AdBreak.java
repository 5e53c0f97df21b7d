// Stand-in for the JW Player SDK (not served): called members only.
package com.longtailvideo.jwplayer.media.ads;

/**
 * One ad break: where it plays ("pre", "post" or an offset), its source and the ad tag.
 */
public class AdBreak {
    private final String offset;
    private final AdSource source;
    private final String tag;

    public AdBreak(String offset, AdSource source, String tag) {
        this.offset = offset;
        this.source = source;
        this.tag = tag;
    }

    public String getOffset() {
        return offset;
    }

    public AdSource getSource() {
        return source;
    }

    public String getTag() {
        return tag;
    }
}

// Stand-in for the JW Player SDK (not served): called members only.
package com.longtailvideo.jwplayer.media.ads;

import java.util.List;

/**
 * The ad schedule of a player.
 */
public class Advertising extends AdvertisingBase {
    private final List<AdBreak> schedule;

    public Advertising(AdSource client, List<AdBreak> schedule) {
        super(client);
        this.schedule = schedule;
    }

    public List<AdBreak> getSchedule() {
        return schedule;
    }
}

/*
 * Builds an ad request URL from a player view, a time and video metadata, with a settable
 * advertising ID.
 */
package nl.zallevel.player.ads.ima;

import nl.zallevel.player.metadata.VideoData;
import nl.zallevel.player.view.KijkPlayerView;

public interface AdTagUrlGenerator {
    String getAdTagUrl(KijkPlayerView player, int time, VideoData videoData);
    void setGoogleAdId(String adId);
}

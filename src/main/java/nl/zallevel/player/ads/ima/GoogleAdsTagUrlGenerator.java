/*
 * Builds a Google ad server request URL by concatenating query parameters onto a fixed base. In
 * order, it appends the optional referrer and language, the player size, the ad unit, a time-based
 * correlator, the advertising ID when known, then any extra parameters from the options. Values
 * are appended exactly as they are stored.
 */
package nl.zallevel.player.ads.ima;

import java.util.Calendar;
import java.util.Map;

import nl.zallevel.player.metadata.VideoData;
import nl.zallevel.player.view.KijkPlayerView;

public class GoogleAdsTagUrlGenerator implements AdTagUrlGenerator {
    private GoogleAdsOptions _googleAdsOptions;
    private String _googleAdId;

    public GoogleAdsTagUrlGenerator(GoogleAdsOptions googleAdsOptions, String googleAdId) {
        _googleAdsOptions = googleAdsOptions;
        _googleAdId = googleAdId;
    }

    @Override
    public String getAdTagUrl(KijkPlayerView player, int time, VideoData videoData) {
        String googleImaTag = "http://pubads.g.doubleclick.net/gampad/ads?env=vp&gdfp_req=1&impl=s&unviewed_position_start=1&output=xml_vast2";

        if (_googleAdsOptions.getReferrerUrl() != null) {
            googleImaTag = googleImaTag + "&url=" + _googleAdsOptions.getReferrerUrl();
        }

        if (_googleAdsOptions.getLanguage() != null) {
            googleImaTag = googleImaTag + "&hl=" + _googleAdsOptions.getLanguage();
        }

        // The player's current size is followed by a fixed second size. Example: a 1080 by 608
        // view gives sz=1080x608|640x360.
        googleImaTag = googleImaTag + "&sz=" + player.getWidth() + "x" + player.getHeight() + "|640x360";
        googleImaTag = googleImaTag + "&iu=" + _googleAdsOptions.getAdUnit();
        // Milliseconds since the epoch, so successive requests carry different correlator values.
        googleImaTag = googleImaTag + "&correlator=" + String.valueOf(Calendar.getInstance().getTime().getTime());

        // rdid and idtype are added together only when an ID was passed to the constructor or to
        // setGoogleAdId.
        if (_googleAdId != null) {
            googleImaTag = googleImaTag + "&rdid=" + _googleAdId + "&idtype=adid";
        }

        // Add additional parameters
        if (_googleAdsOptions.hasAdditionalParameters()) {
            // Entries come from a HashMap, so their order in the URL is not defined.
            for (Map.Entry<String, String> entry : _googleAdsOptions.getAdditionalParameters().entrySet()) {
                googleImaTag = googleImaTag + "&" + entry.getKey() + "=" + entry.getValue();
            }
        }

        return googleImaTag;
    }

    @Override
    public void setGoogleAdId(String adId) {
        _googleAdId = adId;
    }

}

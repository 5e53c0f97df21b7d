// Stand-in for the FreeWheel AdManager SDK (not served): called members only.
package tv.freewheel.ad.request.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Only stores the server URL, profile, key-values and site and video configurations; no member
 * reads them back.
 */
public class AdRequestConfiguration {
    private final String serverUrl;
    private final String profile;
    private final List<KeyValueConfiguration> keyValues = new ArrayList<>();
    private SiteSectionConfiguration siteSection;
    private VideoAssetConfiguration videoAsset;

    public AdRequestConfiguration(String serverUrl, String profile) {
        this.serverUrl = serverUrl;
        this.profile = profile;
    }

    public void addKeyValueConfiguration(KeyValueConfiguration keyValue) {
        keyValues.add(keyValue);
    }

    public void setSiteSectionConfiguration(SiteSectionConfiguration siteSection) {
        this.siteSection = siteSection;
    }

    public void setVideoAssetConfiguration(VideoAssetConfiguration videoAsset) {
        this.videoAsset = videoAsset;
    }
}

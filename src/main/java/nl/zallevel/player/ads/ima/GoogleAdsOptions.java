/*
 * Holds the settings GoogleAdsTagUrlGenerator puts into its ad request: ad unit, language,
 * referrer URL and a map of extra query parameters. Fields stay null until set.
 */
package nl.zallevel.player.ads.ima;

import java.util.HashMap;
import java.util.Map;

public class GoogleAdsOptions {

    private String _adUnit;
    private Map<String, String> _additionalParameters;
    private String _language;
    private String _referrerUrl;

    public String getAdUnit() {
        return _adUnit;
    }

    /**
     * Creates the map lazily, so it never returns null. Callers add extra parameters by putting
     * entries into the returned map.
     */
    public Map<String, String> getAdditionalParameters() {
        if (_additionalParameters == null) {
            _additionalParameters = new HashMap<>();
        }
        return _additionalParameters;
    }

    public String getLanguage() {
        return _language;
    }

    public String getReferrerUrl() {
        return _referrerUrl;
    }

    /**
     * False when the map was never requested or is empty, so the generator can skip the loop
     * without allocating a map.
     */
    public boolean hasAdditionalParameters() {
        return _additionalParameters != null && _additionalParameters.size() > 0;
    }

    public void setAdUnit(String adUnit) {
        this._adUnit = adUnit;
    }

    public void setLanguage(String language) {
        this._language = language;
    }

    public void setReferrerUrl(String referrerUrl) {
        this._referrerUrl = referrerUrl;
    }
}

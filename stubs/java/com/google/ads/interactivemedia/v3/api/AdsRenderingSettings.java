// Stand-in for the Google IMA SDK (pre-3.19 API, not served): called members only.
package com.google.ads.interactivemedia.v3.api;

import java.util.Set;

public class AdsRenderingSettings {
    private Set<?> uiElements;

    public void setUiElements(Set<?> uiElements) {
        this.uiElements = uiElements;
    }
}

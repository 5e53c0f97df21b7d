/* Stand-in for the AppNexus mobile SDK (not served): called members only; loads no real ad. */
package com.appnexus.opensdk;

public interface NativeAdResponse {
    String getTitle();

    String getDescription();

    String getImageUrl();

    String getCallToAction();

    String getSponsoredBy();
}

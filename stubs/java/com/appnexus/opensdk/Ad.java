/* Stand-in for the AppNexus mobile SDK (not served): called members only; loads no real ad. */
package com.appnexus.opensdk;

/** An ad unit that can be part of a multi-ad request. */
public interface Ad {
    boolean loadAd();
}

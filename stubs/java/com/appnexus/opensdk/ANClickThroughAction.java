/* Stand-in for the AppNexus mobile SDK (not served): called members only; loads no real ad. */
package com.appnexus.opensdk;

public enum ANClickThroughAction {
    OPEN_SDK_BROWSER, OPEN_DEVICE_BROWSER, RETURN_URL
}

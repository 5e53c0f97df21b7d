package com.welvelin.dpns.client.android;

/**
 * This exception represents that the cloud messaging services are not available on the device.
 */
public class DPNSCloudServiceUnavailableException extends DPNSCloudMessagingException {

    DPNSCloudServiceUnavailableException(String msg) {
        super(msg);
    }
}

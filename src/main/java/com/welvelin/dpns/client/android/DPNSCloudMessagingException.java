package com.welvelin.dpns.client.android;

/**
 * This exception represents that the cloud messaging service could not be used.
 */
public class DPNSCloudMessagingException extends DPNSException {

    DPNSCloudMessagingException(String msg) {
        super(msg);
    }

    DPNSCloudMessagingException(String msg, Throwable cause) {
        super(msg, cause);
    }
}

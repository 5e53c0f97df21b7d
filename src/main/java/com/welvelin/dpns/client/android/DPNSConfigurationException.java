package com.welvelin.dpns.client.android;

/**
 * This exception represents that the DPNS configuration is missing or invalid.
 */
public class DPNSConfigurationException extends DPNSException {

    public DPNSConfigurationException(String msg) {
        super(msg);
    }

    public DPNSConfigurationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}

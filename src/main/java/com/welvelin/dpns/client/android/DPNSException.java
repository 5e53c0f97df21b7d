package com.welvelin.dpns.client.android;

/**
 * Base class of the exceptions thrown by the DPNS client.
 */
public class DPNSException extends Exception {

    public DPNSException(String msg) {
        super(msg);
    }

    public DPNSException(String msg, Throwable cause) {
        super(msg, cause);
    }
}

package com.welvelin.dpns.client.android;

/**
 * This exception represents that there was an issue with communication with the DPNS server.
 */

public class DPNSCommunicationException extends DPNSException {

    /**
     * Null unless one of the constructors that take a code was used. The boxed type keeps "no
     * code" apart from any HTTP status.
     */
    private Integer responseCode;


    /**
     * Constructors are package-private, so only classes in this package create these exceptions.
     */
    DPNSCommunicationException(String msg) {
        super(msg);
    }


    /**
     * This method returns the HTTP response code, if one was given.
     *
     * @return The response code, or null if none was given.
     */
    public Integer getResponseCode() {
        return responseCode;
    }


    DPNSCommunicationException(String msg, Integer responseCode) {
        super(msg);
        this.responseCode = responseCode;
    }


    DPNSCommunicationException(String msg, Throwable e) {
        super(msg, e);
    }


    DPNSCommunicationException(String msg, Integer responseCode, Throwable e) {
        super(msg, e);
        this.responseCode = responseCode;
    }
}

/* Stand-in for the Gigya socialize SDK (not served): called members only; a sign-in service that keeps the accounts it was given. */
package com.gigya.socialize;

/** The answer to a request: 0 for success, otherwise an error code and message. */
public class GSResponse {
    private final int errorCode;
    private final String errorMessage;
    private final GSObject data;

    public GSResponse(int errorCode, String errorMessage, GSObject data) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public GSObject getData() {
        return data;
    }
}

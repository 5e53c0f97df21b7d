/* Stand-in for the AppNexus mobile SDK (not served): called members only; loads no real ad. */
package com.appnexus.opensdk;

/**
 * Wraps one int code, and only three are defined here, fewer than the SDK's class defines.
 */
public class ResultCode {
    public static final int SUCCESS = 0;
    public static final int INVALID_REQUEST = 1;
    public static final int UNABLE_TO_FILL = 2;

    private final int code;

    private ResultCode(int code) {
        this.code = code;
    }

    public static ResultCode getNewInstance(int code) {
        return new ResultCode(code);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        switch (code) {
            case SUCCESS: return "success";
            case INVALID_REQUEST: return "invalid request";
            default: return "unable to fill";
        }
    }

    @Override
    public String toString() {
        return getMessage();
    }
}

/* Stand-in for the comScore analytics SDK 5.x API (the served 6.x has another API): called members only. */
package com.comscore.utils.log;

public class CSLog {
    /** The log level the app asks for. */
    public static final int LOG_LEVEL = 1;
}

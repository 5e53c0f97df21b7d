// Stand-in for the comScore analytics SDK (5.x API; only 6.x is served, with other signatures): called members only.
package com.comscore.utils.log;

public class CSLog {
    public static final int LOG_LEVEL = 2;
}

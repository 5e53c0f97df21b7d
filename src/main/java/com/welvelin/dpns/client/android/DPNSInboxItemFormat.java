package com.welvelin.dpns.client.android;

import java.util.Locale;

/**
 * How an inbox message is shown: as a banner, or over the whole screen.
 */
public enum DPNSInboxItemFormat {
    BANNER,
    FULLSCREEN;

    /**
     * @return the format of the given name in any letter case, or null if there is none.
     */
    static DPNSInboxItemFormat parse(String value) {
        for (DPNSInboxItemFormat format : values()) {
            if (format.name().equals(value.toUpperCase(Locale.ROOT))) {
                return format;
            }
        }
        return null;
    }
}

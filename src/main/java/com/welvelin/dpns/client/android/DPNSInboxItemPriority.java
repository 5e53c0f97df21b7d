package com.welvelin.dpns.client.android;

import java.util.Locale;

/**
 * The priority of an inbox message.
 */
public enum DPNSInboxItemPriority {
    LOW,
    NORMAL,
    HIGH;

    /**
     * @return the priority of the given name in any letter case, or null if there is none.
     */
    static DPNSInboxItemPriority parse(String value) {
        for (DPNSInboxItemPriority priority : values()) {
            if (priority.name().equals(value.toUpperCase(Locale.ROOT))) {
                return priority;
            }
        }
        return null;
    }
}

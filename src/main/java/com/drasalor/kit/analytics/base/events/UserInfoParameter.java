package com.drasalor.kit.analytics.base.events;

/**
 * This enum represents information about user state.
 */
public enum UserInfoParameter {
    /**
     * Attached with Event.setInfo; getInfo returns null until a value is set.
     */
    NOT_LOGGED_IN,
    LOGGED_IN,
    LOGGED_IN_AND_SUBSCRIBED,
    LOGGED_IN_AND_SUBSCRIBED_EXTRA,
    LOGGED_IN_AND_SUBSCRIBED_COMBO
}

package com.welvelin.android.configuration.base;

/**
 * The outcome of an app configuration (version) check.
 */
public enum AppConfigurationReason {
    UPDATE,
    NO_UPDATE,
    NO_CONTENT,
    ERROR
}

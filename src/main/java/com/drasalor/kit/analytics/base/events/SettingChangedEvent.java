package com.drasalor.kit.analytics.base.events;

/**
 * A user's change of an analytics setting, e.g. ("opt-out", "location").
 */
public class SettingChangedEvent extends Event {
    private final String state;
    private final String setting;

    public SettingChangedEvent(String state, String setting) {
        this.state = state;
        this.setting = setting;
    }

    public String getState() {
        return state;
    }

    public String getSetting() {
        return setting;
    }
}

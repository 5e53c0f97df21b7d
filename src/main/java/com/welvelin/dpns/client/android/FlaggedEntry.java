/*
 * ToggleState that also carries a string value, set through the two-argument constructor or
 * through setValue.
 */
package com.welvelin.dpns.client.android;

class FlaggedEntry extends ToggleState {

    private String value;

    FlaggedEntry() {
    }

    String getValue() {
        return value;
    }

    void setValue(String value) {
        this.value = value;
    }

    FlaggedEntry(boolean enabled, String value) {
        super(enabled);
        this.value = value;
    }
}

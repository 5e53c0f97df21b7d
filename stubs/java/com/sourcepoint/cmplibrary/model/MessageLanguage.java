/* Stand-in for the Sourcepoint CMP library (not served): called members only. */
package com.sourcepoint.cmplibrary.model;

public enum MessageLanguage {
    DUTCH("nl"), ENGLISH("en");

    public final String value;

    MessageLanguage(String value) {
        this.value = value;
    }
}

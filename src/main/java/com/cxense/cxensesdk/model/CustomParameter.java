/*
 * Immutable name-value pair; the constructor fixes both fields.
 */
package com.cxense.cxensesdk.model;

public class CustomParameter {
    public final String name;
    public final String value;

    public CustomParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }
}

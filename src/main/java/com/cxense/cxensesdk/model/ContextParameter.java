/*
 * Mutable key-value pair with public fields; both stay null until assigned.
 */
package com.cxense.cxensesdk.model;

public class ContextParameter {
    public String key;
    public String value;
}

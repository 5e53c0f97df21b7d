/*
 * Immutable pair of an id type and an id, both fixed by the constructor.
 */
package com.cxense.cxensesdk.model;

public class ExternalUserId {
    public final String type;
    public final String id;

    public ExternalUserId(String type, String id) {
        this.type = type;
        this.id = id;
    }
}

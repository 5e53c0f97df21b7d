package com.cxense.cxensesdk.model;

/**
 * A user id of a given type ("cx" for the SDK's own id).
 */
public class UserIdentity {
    public final String type;
    public final String id;

    public UserIdentity(String type, String id) {
        this.type = type;
        this.id = id;
    }
}

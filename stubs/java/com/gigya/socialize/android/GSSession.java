/* Stand-in for the Gigya socialize SDK (not served): called members only; a sign-in service that keeps the accounts it was given. */
package com.gigya.socialize.android;

/** A signed-in session. */
public class GSSession {
    private final String uid;
    private boolean valid = true;

    GSSession(String uid) {
        this.uid = uid;
    }

    public String getUID() {
        return uid;
    }

    /** Whether the session is still valid. */
    public boolean d() {
        return valid;
    }

    void invalidate() {
        valid = false;
    }
}

/* Stand-in for the Gigya socialize SDK (not served): called members only; a sign-in service that keeps the accounts it was given. */
package com.gigya.socialize.android;

public class GSLoginRequest {
    public enum LoginRequestType {
        login, addConnection, reAuth
    }
}

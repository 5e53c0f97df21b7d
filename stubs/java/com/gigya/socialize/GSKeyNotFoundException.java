/* Stand-in for the Gigya socialize SDK (not served): called members only; a sign-in service that keeps the accounts it was given. */
package com.gigya.socialize;

public class GSKeyNotFoundException extends Exception {
    public GSKeyNotFoundException(String message) {
        super(message);
    }
}

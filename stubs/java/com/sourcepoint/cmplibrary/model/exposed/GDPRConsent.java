/* Stand-in for the Sourcepoint CMP library (not served): called members only. */
package com.sourcepoint.cmplibrary.model.exposed;

public class GDPRConsent {
    private final String euconsent;
    private final boolean accepted;

    public GDPRConsent(String euconsent, boolean accepted) {
        this.euconsent = euconsent;
        this.accepted = accepted;
    }

    public String getEuconsent() {
        return euconsent;
    }

    public boolean isAccepted() {
        return accepted;
    }
}

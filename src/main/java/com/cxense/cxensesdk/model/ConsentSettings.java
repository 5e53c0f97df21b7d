package com.cxense.cxensesdk.model;

/**
 * The user's consent for the SDK's purposes; each setter turns one purpose on or off. The granted
 * purposes travel with every event.
 */
public class ConsentSettings {
    private boolean consentRequired;
    private boolean pageViewAllowed;
    private boolean recommendationsAllowed;
    private boolean segmentAllowed;
    private boolean adAllowed;
    private boolean deviceAllowed;
    private boolean geoAllowed;

    /** Consent is required before events are sent. */
    public ConsentSettings b(boolean value) { consentRequired = value; return this; }
    /** Page views may be tracked. */
    public ConsentSettings i(boolean value) { pageViewAllowed = value; return this; }
    /** Ads may be targeted. */
    public ConsentSettings a(boolean value) { adAllowed = value; return this; }
    /** Device data may be used. */
    public ConsentSettings c(boolean value) { deviceAllowed = value; return this; }
    /** Location may be used. */
    public ConsentSettings d(boolean value) { geoAllowed = value; return this; }
    /** Recommendations may be personalised. */
    public ConsentSettings j(boolean value) { recommendationsAllowed = value; return this; }
    /** Segments may be built. */
    public ConsentSettings k(boolean value) { segmentAllowed = value; return this; }

    /**
     * True when no consent is required or page views are allowed.
     */
    public boolean isPageViewAllowed() {
        return !consentRequired || pageViewAllowed;
    }

    /**
     * The granted purposes as the short names sent with events, e.g. "pv,ad".
     */
    public String toParameter() {
        StringBuilder builder = new StringBuilder();
        append(builder, pageViewAllowed, "pv");
        append(builder, recommendationsAllowed, "recs");
        append(builder, segmentAllowed, "segment");
        append(builder, adAllowed, "ad");
        append(builder, deviceAllowed, "device");
        append(builder, geoAllowed, "geo");
        return builder.toString();
    }

    private static void append(StringBuilder builder, boolean granted, String name) {
        if (granted) {
            builder.append(builder.length() > 0 ? "," : "").append(name);
        }
    }
}

/*
 * A mutable holder for the geotags of one location, from country code down to sub-locality, plus a
 * postal code. Setters store values as given, with no checks, so any field can be set back to
 * null. A DPNSGeotagProvider returns one of these.
 */
package com.welvelin.dpns.client.android;

/**
 * The geotags reported with a location. Each field may be null.
 */
public class DPNSGeotags {
    /**
     * Kept as whatever text the setter received; no format is enforced.
     */
    private String countryCode;
    private String administrativeArea;
    private String subAdministrativeArea;
    private String locality;
    private String subLocality;
    /**
     * A String keeps leading zeros and letters that a numeric type would lose.
     */
    private String postalCode;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getAdministrativeArea() {
        return administrativeArea;
    }

    public void setAdministrativeArea(String administrativeArea) {
        this.administrativeArea = administrativeArea;
    }

    public String getSubAdministrativeArea() {
        return subAdministrativeArea;
    }

    public void setSubAdministrativeArea(String subAdministrativeArea) {
        this.subAdministrativeArea = subAdministrativeArea;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getSubLocality() {
        return subLocality;
    }

    public void setSubLocality(String subLocality) {
        this.subLocality = subLocality;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
}

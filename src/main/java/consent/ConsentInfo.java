/*
 * Holds consent data deserialized with Gson, each field filled from the JSON key named in its
 * annotation. Getters exist only for the consent string, the GDPR subject value and the CMP flag.
 */
package consent;

import com.google.gson.annotations.SerializedName;

public class ConsentInfo {
    @SerializedName("ConsentString")
    private String consentString;

    public String getConsentString() {
        return consentString;
    }

    public String getSubjectToGdpr() {
        return subjectToGdpr;
    }

    public boolean isCmpPresent() {
        return cmpPresent;
    }

    @SerializedName("SubjectToGDPR")
    private String subjectToGdpr;
    @SerializedName("ParsedVendorConsents")
    private String parsedVendorConsents;
    @SerializedName("ParsedPurposeConsents")
    private String parsedPurposeConsents;
    /**
     * Gson leaves this false when the key is absent from the JSON.
     */
    @SerializedName("CMPPresent")
    private boolean cmpPresent;
}

/* Stand-in for the Sourcepoint CMP library (not served): called members only. */
package com.sourcepoint.cmplibrary.exception;

public enum CampaignType {
    GDPR, CCPA
}

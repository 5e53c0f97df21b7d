/* Stand-in for the Sourcepoint CMP library (not served): called members only. */
package com.sourcepoint.cmplibrary.model.exposed;

import com.sourcepoint.cmplibrary.exception.CampaignType;
import com.sourcepoint.cmplibrary.model.MessageLanguage;

import java.util.List;

public class SpConfig {
    public final int accountId;
    public final String propertyName;
    public final MessageLanguage messageLanguage;
    public final List<CampaignType> campaigns;

    public SpConfig(int accountId, String propertyName, MessageLanguage messageLanguage, List<CampaignType> campaigns) {
        this.accountId = accountId;
        this.propertyName = propertyName;
        this.messageLanguage = messageLanguage;
        this.campaigns = campaigns;
    }
}

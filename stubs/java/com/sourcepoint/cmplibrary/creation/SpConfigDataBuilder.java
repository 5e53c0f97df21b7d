/* Stand-in for the Sourcepoint CMP library (not served): called members only. */
package com.sourcepoint.cmplibrary.creation;

import com.sourcepoint.cmplibrary.exception.CampaignType;
import com.sourcepoint.cmplibrary.model.MessageLanguage;
import com.sourcepoint.cmplibrary.model.exposed.SpConfig;

import java.util.ArrayList;
import java.util.List;

public class SpConfigDataBuilder {
    private int accountId;
    private String propertyName;
    private MessageLanguage messageLanguage = MessageLanguage.ENGLISH;
    private final List<CampaignType> campaigns = new ArrayList<>();

    public SpConfigDataBuilder addAccountId(int accountId) {
        this.accountId = accountId;
        return this;
    }

    public SpConfigDataBuilder addPropertyName(String propertyName) {
        this.propertyName = propertyName;
        return this;
    }

    public SpConfigDataBuilder addMessageLanguage(MessageLanguage language) {
        this.messageLanguage = language;
        return this;
    }

    public SpConfigDataBuilder addCampaign(CampaignType campaign) {
        campaigns.add(campaign);
        return this;
    }

    public SpConfig build() {
        return new SpConfig(accountId, propertyName, messageLanguage, new ArrayList<>(campaigns));
    }
}

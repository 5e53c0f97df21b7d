/* Stand-in for the Sourcepoint CMP library (not served): called members only. */
package com.sourcepoint.cmplibrary;

import android.view.View;

import com.sourcepoint.cmplibrary.exception.CampaignType;
import com.sourcepoint.cmplibrary.model.PMTab;

public interface SpConsentLib {
    void loadMessage();

    void loadPrivacyManager(String pmId, PMTab pmTab, CampaignType campaignType);

    void showView(View view);

    void removeView(View view);

    void dispose();
}

/*
 * Holds one process-wide consent session. getInstance returns the shared manager, and init builds
 * the consent library from the fixed GDPR config with a ConsentClient, then loads the first
 * message. The client's callbacks show and remove message views and store the GDPR consent that
 * getConsentString reads. init must run before showPrivacyManager or release, since consentLib is
 * null until then.
 */
package sourcepoint.consent;

import android.app.Activity;
import android.view.View;

import com.sourcepoint.cmplibrary.SpClient;
import com.sourcepoint.cmplibrary.SpConsentLib;
import com.sourcepoint.cmplibrary.creation.FactoryKt;
import com.sourcepoint.cmplibrary.creation.SpConfigDataBuilder;
import com.sourcepoint.cmplibrary.exception.CampaignType;
import com.sourcepoint.cmplibrary.model.MessageLanguage;
import com.sourcepoint.cmplibrary.model.PMTab;
import com.sourcepoint.cmplibrary.model.exposed.ActionType;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;
import com.sourcepoint.cmplibrary.model.exposed.SPGDPRConsent;
import com.sourcepoint.cmplibrary.model.exposed.SpConfig;

import org.json.JSONObject;

public class ConsentManager {
    /**
     * Built with each instance, this config asks for Dutch-language messages for a GDPR campaign
     * only.
     */
    private final SpConfig config = new SpConfigDataBuilder()
            .addAccountId(1294)
            .addPropertyName("YOUR_PROPERTY_NAME")
            .addMessageLanguage(MessageLanguage.DUTCH)
            .addCampaign(CampaignType.GDPR)
            .build();
    private static ConsentManager instance = null;
    private SpConsentLib consentLib = null;
    private SPGDPRConsent consent = null;

    private ConsentManager() {}

    public static ConsentManager getInstance() {
        if (instance == null) {
            instance = new ConsentManager();
        }
        return instance;
    }

    public String getConsentString() {
        // Returns an empty string until onConsentReady has stored a consent.
        return this.consent != null ? consent.getConsent().getEuconsent() : "";
    }

    public void init(Activity activity) {
        this.consentLib = FactoryKt.makeConsentLib(config, activity, new ConsentClient());
        consentLib.loadMessage();
    }

    public void showPrivacyManager() {
        consentLib.loadPrivacyManager("YOUR_PRIVACY_MANAGER_ID", PMTab.DEFAULT, CampaignType.GDPR);
    }

    public void release() {
        // consentLib keeps referring to the disposed library; a later init replaces it with a new
        // one.
        consentLib.dispose();
    }

    class ConsentClient implements SpClient {
        @Override
        public void onConsentReady(SPConsents consent) {
            // Only the GDPR part of the consents is kept, replacing any earlier stored value.
            setConsent(consent.getGdpr());
        }

        @Override
        public void onError(Throwable error) {
            // Errors are only printed; the stored consent stays as it was.
            error.printStackTrace();
        }

        @Override
        public void onUIFinished(View view) {
            // Views are shown and removed through the same consentLib that init created.
            consentLib.removeView(view);
        }

        @Override
        public void onUIReady(View view) {
            consentLib.showView(view);
        }

        @Override
        public void onAction(View view, ActionType actionType) { }

        @Override
        public void onMessageReady(JSONObject jsonObject) { }
    }

    private void setConsent(SPGDPRConsent consent) {
        this.consent = consent;
    }
}

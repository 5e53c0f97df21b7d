/* Stand-in for the Sourcepoint CMP library (not served): called members only. */
package com.sourcepoint.cmplibrary.creation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sourcepoint.cmplibrary.SpClient;
import com.sourcepoint.cmplibrary.SpConsentLib;
import com.sourcepoint.cmplibrary.exception.CampaignType;
import com.sourcepoint.cmplibrary.model.PMTab;
import com.sourcepoint.cmplibrary.model.exposed.ActionType;
import com.sourcepoint.cmplibrary.model.exposed.GDPRConsent;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;
import com.sourcepoint.cmplibrary.model.exposed.SPGDPRConsent;
import com.sourcepoint.cmplibrary.model.exposed.SpConfig;

import org.json.JSONObject;

/**
 * Makes the consent library. Its message is a plain view with an accept and a reject button. The
 * user's answer is kept in the app's default preferences and published under the IAB keys
 * (IABConsent_ConsentString, IABConsent_SubjectToGDPR, IABConsent_CMPPresent, and the purposes granted in
 * IABConsent_ParsedPurposeConsents: all on accept, none on reject), as a CMP does, and
 * handed to the client; once answered, loadMessage publishes the kept answer again and hands it on
 * without asking.
 */
public final class FactoryKt {
    private FactoryKt() {
    }

    public static SpConsentLib makeConsentLib(SpConfig config, Activity activity, SpClient client) {
        return new ConsentLib(config, activity, client);
    }

    private static final class ConsentLib implements SpConsentLib {
        private final SpConfig config;
        private Activity activity;
        private final SpClient client;

        ConsentLib(SpConfig config, Activity activity, SpClient client) {
            this.config = config;
            this.activity = activity;
            this.client = client;
        }

        private SharedPreferences prefs() {
            return PreferenceManager.getDefaultSharedPreferences(activity);
        }

        @Override
        public void loadMessage() {
            if (activity == null) {
                client.onError(new IllegalStateException("The consent library was disposed."));
                return;
            }
            String stored = prefs().getString("sp_consent_string", "");
            if (!stored.isEmpty()) {
                boolean accepted = prefs().getBoolean("sp_accepted", false);
                store(stored, accepted);
                client.onConsentReady(consents(stored, accepted));
                return;
            }
            showMessage();
        }

        @Override
        public void loadPrivacyManager(String pmId, PMTab pmTab, CampaignType campaignType) {
            if (activity != null) {
                showMessage();
            }
        }

        /**
         * The library fetches its message from Sourcepoint's servers and shows it in a web view.
         * This stub makes no network call and builds a local view with only an accept and a reject
         * button.
         */
        private void showMessage() {
            try {
                client.onMessageReady(new JSONObject().put("language", config.messageLanguage.value));
            } catch (org.json.JSONException ignored) {
                // The message is a fixed object.
            }
            final LinearLayout message = new LinearLayout(activity);
            message.setOrientation(LinearLayout.VERTICAL);
            message.addView(button("Accept", message, ActionType.ACCEPT_ALL));
            message.addView(button("Reject", message, ActionType.REJECT_ALL));
            client.onUIReady(message);
        }

        private Button button(String text, final View message, final ActionType action) {
            Button button = new Button(activity);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(message, action);
                }
            });
            return button;
        }

        private void answer(View message, ActionType action) {
            client.onAction(message, action);
            boolean accepted = action == ActionType.ACCEPT_ALL;
            // The consent string here is the Base64 of account id, property name, answer and time.
            // It is not an IAB TCF consent string, which is what the library hands out.
            String raw = config.accountId + ":" + config.propertyName + ":" + (accepted ? "accept" : "reject") + ":" + System.currentTimeMillis();
            String consentString = Base64.encodeToString(raw.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            store(consentString, accepted);
            client.onUIFinished(message);
            client.onConsentReady(consents(consentString, accepted));
        }

        /** Keeps the answer, and publishes it under the IAB keys. */
        private void store(String consentString, boolean accepted) {
            prefs().edit()
                    .putString("sp_consent_string", consentString)
                    .putBoolean("sp_accepted", accepted)
                    .putString("IABConsent_SubjectToGDPR", "1")
                    .putBoolean("IABConsent_CMPPresent", true)
                    .putString("IABConsent_ParsedPurposeConsents", accepted ? "11111" : "00000")
                    .putString("IABConsent_ConsentString", consentString)
                    .commit();
        }

        private static SPConsents consents(String consentString, boolean accepted) {
            return new SPConsents(new SPGDPRConsent(new GDPRConsent(consentString, accepted)));
        }

        @Override
        public void showView(View view) {
            if (activity != null) {
                activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        @Override
        public void removeView(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }

        @Override
        public void dispose() {
            activity = null;
        }
    }
}

/*
 * Sends page-view events to the Cxense SDK, built from a generic key/value map. The constructor
 * configures the shared SDK instance: an events-status callback, a credentials provider, a push of
 * three group items for the current user, and consent settings. transmit handles only method
 * "PageViewEvent" with a siteId. It removes known setter keys from the map into a
 * PageViewEvent.Builder, then reads the remaining prefixed keys as custom parameters or external
 * user ids, and sends the event. Because it removes keys, the caller's map is changed by each
 * call.
 */
package analytics.cxense;

import com.cxense.cxensesdk.CxenseSdk;
import com.cxense.cxensesdk.CredentialsProvider;
import com.cxense.cxensesdk.model.ConsentSettings;
import com.cxense.cxensesdk.model.CustomParameter;
import com.cxense.cxensesdk.model.EventStatus;
import com.cxense.cxensesdk.model.ExternalItem;
import com.cxense.cxensesdk.model.ExternalUserId;
import com.cxense.cxensesdk.model.PageViewEvent;
import com.cxense.cxensesdk.model.UserExternalData;
import com.cxense.cxensesdk.model.UserIdentity;
import com.cxense.cxensesdk.RequestCallback;

import result.PushResult;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CxenseTransmitter {

    /**
     * Each new transmitter sets the callback, credentials and consent again on the same SDK
     * singleton.
     */
    public CxenseTransmitter() {
        CxenseSdk cxenseSdk = CxenseSdk.getInstance();
        cxenseSdk.setEventsCallback(list -> logStatuses(list));
        cxenseSdk
                .getConfiguration()
                .setCredentialsProvider(
                        new CredentialsProvider() {
                            @Override
                            public String getApiKey() {
                                return "api&user&API_KEY_PLACEHOLDER";
                            }

                            @Override
                            public String getUsername() {
                                return "ads-account@publisher.example";
                            }

                            @Override
                            public String getPersistedQueryId() {
                                return "";
                            }
                        });

        String userId = cxenseSdk.getUserId();
        // The identity pairs type "cx" with the user id the SDK already holds, so the pushed
        // groups attach to the current device user.
        UserIdentity userIdentity = new UserIdentity("cx", userId);

        List<ExternalItem> groups = Arrays.asList(
                new ExternalItem("cxsg", "1138550704402374590"),
                new ExternalItem("cxsg", "1137424804054047960"),
                new ExternalItem("cxsg", "1145285555857328298"));

        cxenseSdk.pushUserExternalData(
                new UserExternalData
                        .Builder(userIdentity)
                        .addItems(groups)
                        .build(),
                new RequestCallback<PushResult>() {
                    @Override
                    public void onSuccess(PushResult pushResult) {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });

        // All seven flags are set to true, and the settings are applied only after the push call
        // above.
        ConsentSettings consentSettings = new ConsentSettings()
                .b(true)
                .i(true)
                .a(true)
                .c(true)
                .d(true)
                .j(true)
                .k(true);

        cxenseSdk.getConfiguration().setConsentSettings(consentSettings);
    }

    /**
     * Removes and returns the value. It returns null when the map is null, the key is absent or
     * the stored value is null. A value that is not an Integer throws ClassCastException.
     */
    private Integer removeInteger(Map<String, Object> data, String key) {
        return data != null && data.containsKey(key) ? (Integer) data.remove(key) : null;
    }

    /**
     * Uses toString, so any value type is accepted; for example, an Integer 42 becomes "42".
     */
    private String removeString(Map<String, Object> data, String key) {
        if (data != null && data.containsKey(key)) {
            Object value = data.remove(key);
            if (value != null) {
                return value.toString();
            }
        }
        return null;
    }

    /**
     * Works like removeInteger, but a value that is not a Boolean throws ClassCastException.
     */
    private Boolean removeBoolean(Map<String, Object> data, String key) {
        return data != null && data.containsKey(key) ? (Boolean) data.remove(key) : null;
    }

    /**
     * Each recognised key is removed as it is read, so applyCustomParameters never sees it. An
     * absent or null entry leaves that builder field untouched.
     */
    private void applyEventFields(PageViewEvent.Builder eventBuilder, Map<String, Object> data) {
        Integer accountId = removeInteger(data, "setAccountId");
        if (accountId != null) {
            eventBuilder.setAccountId(accountId);
        }

        String contentId = removeString(data, "setContentId");
        if (contentId != null) {
            eventBuilder.setContentId(contentId);
        }

        String eventId = removeString(data, "setEventId");
        if (eventId != null) {
            eventBuilder.setEventId(eventId);
        }

        String location = removeString(data, "setLocation");
        if (location != null) {
            eventBuilder.setLocation(location);
        }

        Boolean newUser = removeBoolean(data, "setNewUser");
        if (newUser != null) {
            eventBuilder.setNewUser(newUser);
        }

        String pageName = removeString(data, "setPageName");
        if (pageName != null) {
            eventBuilder.setPageName(pageName);
        }

        String referrer = removeString(data, "setReferrer");
        if (referrer != null) {
            eventBuilder.setReferrer(referrer);
        }

        String siteId = removeString(data, "setSiteId");
        if (siteId != null) {
            eventBuilder.setSiteId(siteId);
        }
    }

    private void applyCustomParameters(PageViewEvent.Builder eventBuilder, Map<String, Object> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // The key prefix selects which builder method receives the entry.
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            String key = entry.getKey();
            // A value that is not a String throws ClassCastException. transmit catches only
            // IllegalStateException, so such an entry stops the event from being sent.
            String value = (String) entry.getValue();

            if (key == null || value == null) continue;

            if (key.startsWith("addCustomParameter.")) {
                // replace strips every occurrence, not only the prefix. For example,
                // "addCustomParameter.section" with "news" gives CustomParameter("section",
                // "news"). Keys with none of the three prefixes are ignored.
                String keyPart = key.replace("addCustomParameter.", "");
                eventBuilder.addCustomParameter(new CustomParameter(keyPart, value));
            } else if (key.startsWith("addCustomUserParameter.")) {
                String keyPart = key.replace("addCustomUserParameter.", "");
                eventBuilder.addCustomUserParameter(new CustomParameter(keyPart, value));
            } else if (key.startsWith("addExternalUserId.")) {
                String keyPart = key.replace("addExternalUserId.", "");
                eventBuilder.addExternalUserId(new ExternalUserId(keyPart, value));
            }
        }
    }

    /**
     * method and siteId are removed first, so neither reaches the later passes. A null map yields
     * null for both and takes the unsupported branch.
     */
    public void transmit(Map<String, Object> data) {
        String method = removeString(data, "method");
        String siteId = removeString(data, "siteId");

        if ("PageViewEvent".equals(method) && (siteId != null)) {
            PageViewEvent.Builder eventBuilder = new PageViewEvent.Builder(siteId);
            // This must run before applyCustomParameters, because it removes the setter keys and
            // leaves only prefixed entries.
            applyEventFields(eventBuilder, data);
            applyCustomParameters(eventBuilder, data);
            try {
                PageViewEvent event = eventBuilder.build();
                CxenseSdk.getInstance().sendPageView(event);
            } catch (IllegalStateException exception) {
                // Events the builder rejects are dropped.
            }
        } else {
            StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append("Cxense transmitter received a ").append(method).append(" event with siteId: ").append(siteId).append(", but it is not supported right now.");
        }
    }

    /**
     * Walks the statuses passed to the events callback, casting each element to EventStatus. An
     * event with a non-null error is handled apart from the others.
     */
    private static void logStatuses(List list) {
        Iterator iterator = list.iterator();

        while(iterator.hasNext()) {
            EventStatus status = (EventStatus)iterator.next();
            if (status.getError() != null) {
                String.format(Locale.getDefault(), "Error at sending event with id '%s'", status.getEventId());
                Throwable throwable = status.getError();
            } else {
                String.format(Locale.getDefault(), "Sending state for event with id '%s': %s", status.getEventId(), status.isSent());
            }
        }

    }

}

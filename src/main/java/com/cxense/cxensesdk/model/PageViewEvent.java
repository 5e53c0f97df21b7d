package com.cxense.cxensesdk.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One page view, sent as JSON to the collector.
 */
public class PageViewEvent {
    String siteId;
    String eventId;
    Integer accountId;
    String contentId;
    String location;
    Boolean newUser;
    String pageName;
    String referrer;
    String consent;
    List<CustomParameter> customParameters = new ArrayList<>();
    List<CustomParameter> userParameters = new ArrayList<>();
    List<ExternalUserId> externalUserIds = new ArrayList<>();

    public String getEventId() {
        return eventId;
    }

    public void setConsent(String consent) {
        this.consent = consent;
    }

    public static class Builder {
        private final PageViewEvent event = new PageViewEvent();

        public Builder(String siteId) {
            event.siteId = siteId;
        }

        /** Adds a custom parameter. */
        public Builder a(CustomParameter parameter) { event.customParameters.add(parameter); return this; }
        /** Adds a custom user parameter. */
        public Builder b(CustomParameter parameter) { event.userParameters.add(parameter); return this; }
        /** Adds an external user id. */
        public Builder c(ExternalUserId userId) { event.externalUserIds.add(userId); return this; }
        public Builder h(Integer accountId) { event.accountId = accountId; return this; }
        public Builder i(String contentId) { event.contentId = contentId; return this; }
        public Builder j(String eventId) { event.eventId = eventId; return this; }
        public Builder k(String location) { event.location = location; return this; }
        public Builder l(Boolean newUser) { event.newUser = newUser; return this; }
        public Builder m(String pageName) { event.pageName = pageName; return this; }
        public Builder n(String referrer) { event.referrer = referrer; return this; }
        public Builder o(String siteId) { event.siteId = siteId; return this; }

        /**
         * Builds the event; a page view needs a site id and the page's location.
         *
         * @throws IllegalStateException when one of them is missing
         */
        public PageViewEvent build() {
            if (event.siteId == null || event.siteId.isEmpty()) {
                throw new IllegalStateException("A page view needs a site id.");
            }
            if (event.location == null || event.location.isEmpty()) {
                throw new IllegalStateException("A page view needs a location.");
            }
            if (event.eventId == null) {
                event.eventId = UUID.randomUUID().toString();
            }
            return event;
        }
    }
}

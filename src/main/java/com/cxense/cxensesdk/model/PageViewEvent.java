/*
 * Builds and holds one page view. The Builder creates a PageViewEvent up front and writes straight
 * into it, and build checks that instance and returns it. The fields are package-private, so code
 * outside the package sets them only through the builder, except consent, which setConsent fills
 * in later. The three lists start empty and grow by one entry per add call.
 */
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
    /**
     * Each add call appends in call order, and duplicates are kept.
     */
    List<CustomParameter> customParameters = new ArrayList<>();
    List<CustomParameter> userParameters = new ArrayList<>();
    List<ExternalUserId> externalUserIds = new ArrayList<>();

    public String getEventId() {
        return eventId;
    }

    public void setConsent(String consent) {
        this.consent = consent;
    }

    /**
     * Every build call returns the same event object, so setters called after build change an
     * event already handed out.
     */
    public static class Builder {
        private final PageViewEvent event = new PageViewEvent();

        public Builder(String siteId) {
            event.siteId = siteId;
        }

        /** Adds a custom parameter. */
        public Builder addCustomParameter(CustomParameter parameter) { event.customParameters.add(parameter); return this; }
        /** Adds a custom user parameter. */
        public Builder addCustomUserParameter(CustomParameter parameter) { event.userParameters.add(parameter); return this; }
        /** Adds an external user id. */
        public Builder addExternalUserId(ExternalUserId userId) { event.externalUserIds.add(userId); return this; }
        public Builder setAccountId(Integer accountId) { event.accountId = accountId; return this; }
        public Builder setContentId(String contentId) { event.contentId = contentId; return this; }
        public Builder setEventId(String eventId) { event.eventId = eventId; return this; }
        public Builder setLocation(String location) { event.location = location; return this; }
        public Builder setNewUser(Boolean newUser) { event.newUser = newUser; return this; }
        public Builder setPageName(String pageName) { event.pageName = pageName; return this; }
        public Builder setReferrer(String referrer) { event.referrer = referrer; return this; }
        /**
         * Replaces the site id given to the constructor; build checks only the last value set.
         */
        public Builder setSiteId(String siteId) { event.siteId = siteId; return this; }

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
            // Only a missing id is replaced, so an id set to an empty string is kept. Because the
            // object is shared, the random UUID is made on the first build and kept on later
            // builds.
            if (event.eventId == null) {
                event.eventId = UUID.randomUUID().toString();
            }
            return event;
        }
    }
}

/* Stand-in for the comScore analytics SDK 5.x API (the served 6.x has another API): called members only. */
package com.comscore;

/** A publisher the measurements are sent for, and the endpoint they go to. */
public class PublisherConfiguration {
    final String publisherId;
    final String publisherSecret;
    final String liveEndpointUrl;
    final boolean secureTransmission;

    private PublisherConfiguration(Builder builder) {
        publisherId = builder.publisherId;
        publisherSecret = builder.publisherSecret;
        liveEndpointUrl = builder.liveEndpointUrl;
        secureTransmission = builder.secureTransmission;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public static class Builder {
        private String publisherId;
        private String publisherSecret;
        private String liveEndpointUrl;
        private boolean secureTransmission;

        public Builder publisherId(String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        public Builder publisherSecret(String publisherSecret) {
            this.publisherSecret = publisherSecret;
            return this;
        }

        public Builder liveEndpointUrl(String liveEndpointUrl) {
            this.liveEndpointUrl = liveEndpointUrl;
            return this;
        }

        public Builder secureTransmission(boolean secure) {
            this.secureTransmission = secure;
            return this;
        }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(this);
        }
    }
}

// Stand-in for the comScore analytics SDK (5.x API; only 6.x is served, with other signatures): called members only.
package com.comscore;

/**
 * A publisher and the endpoint its measurements go to.
 */
public class PublisherConfiguration {
    private final String publisherId;
    private final String publisherSecret;
    private final String liveEndpointUrl;
    private final boolean secureTransmission;

    private PublisherConfiguration(Builder builder) {
        publisherId = builder.publisherId;
        publisherSecret = builder.publisherSecret;
        liveEndpointUrl = builder.liveEndpointUrl;
        secureTransmission = builder.secureTransmission;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public String getLiveEndpointUrl() {
        return liveEndpointUrl;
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

        public Builder secureTransmission(boolean secureTransmission) {
            this.secureTransmission = secureTransmission;
            return this;
        }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(this);
        }
    }
}

/* Stand-in for the Snowplow tracker's HttpMethod (the served 1.x has it in another package). */
package com.snowplowanalytics.snowplow.network;

public enum HttpMethod {
    GET, POST
}

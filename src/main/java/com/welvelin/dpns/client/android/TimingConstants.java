/*
 * Holds shared constants: a list of two accepted sender names, several durations, most of them in
 * milliseconds and one in seconds, and a default unit of minutes.
 */
package com.welvelin.dpns.client.android;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

final class TimingConstants
{
    static final List<String> allowedSenders = Arrays.asList("MESSENGER", "AP");
    static final long halfDayMillis = TimeUnit.HOURS.toMillis(12);
    static final long weekMillis = TimeUnit.DAYS.toMillis(7);
    static final long shortDelayMillis = TimeUnit.MINUTES.toMillis(3);
    static final long timeoutMillis = TimeUnit.MINUTES.toMillis(15);
    static final long fiveMinutesMillis = TimeUnit.MINUTES.toMillis(5);
    static final long intervalMillis = TimeUnit.MINUTES.toMillis(15);
    /**
     * Unlike the other durations, this one is in seconds: 30 days is 2,592,000 seconds.
     */
    static final long retryDelaySeconds = TimeUnit.DAYS.toSeconds(30);
    static final TimeUnit defaultTimeUnit = TimeUnit.MINUTES;
}

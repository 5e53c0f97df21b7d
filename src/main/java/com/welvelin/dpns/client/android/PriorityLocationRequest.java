/*
 * Base for background location tasks, holding the priority, minimum displacement and update
 * intervals they request. The short constructor takes the priority from the stored accuracy and
 * uses fixed defaults for the rest. The long constructor takes them from the caller. Both set the
 * fastest interval to the same constant.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;

abstract class PriorityLocationRequest<T>
        extends DpnsBackgroundTask<T> {

    protected final int priority;
    protected final float smallestDisplacementMeters;
    protected final long longIntervalMillis;
    protected final long fastestIntervalMillis;

    PriorityLocationRequest(Context context, GeotagPreferences preferences) {
        super(context, preferences);

        this.priority = preferences.getAccuracy();
        // By default, updates need a movement of at least 500 meters.
        this.smallestDisplacementMeters = 500.0F;
        this.longIntervalMillis = TimingConstants.timeoutMillis;
        this.fastestIntervalMillis = TimingConstants.fiveMinutesMillis;
    }

    @Override
    GeotagPreferences getPreferences() {
        return (GeotagPreferences) super.getPreferences();
    }

    PriorityLocationRequest(Context context,
                            GeotagPreferences preferences,
                            final int priority,
                            final float smallestDisplacementMeters,
                            final long longIntervalMillis) {
        super(context, preferences);
        this.priority = priority;
        this.smallestDisplacementMeters = smallestDisplacementMeters;
        this.longIntervalMillis = longIntervalMillis;
        this.fastestIntervalMillis = TimingConstants.fiveMinutesMillis;
    }

}

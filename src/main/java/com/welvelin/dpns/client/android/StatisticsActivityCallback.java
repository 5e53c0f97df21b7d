/*
 * On each activity start, schedules a jittered upload of pending delivery statistics, replacing
 * any that is waiting; the application context keeps the activity out of the timer task.
 */
package com.welvelin.dpns.client.android;

import android.app.Activity;
import android.content.Context;

class StatisticsActivityCallback extends ActivityCallbacks
{
    @Override
    public void onActivityStarted(Activity activity)
    {
        Context context = activity.getApplicationContext();
        DPNSPreferences storage = DPNSPreferences.getInstance(context);
        DeliveryStatisticsTracker.getInstance().scheduleSync(context, storage, true);
    }
}

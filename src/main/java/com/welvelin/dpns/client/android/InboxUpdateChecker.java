package com.welvelin.dpns.client.android;

import android.content.Context;

/**
 * Helper class for handling logic connected with the auto-update flows.
 */
class InboxUpdateChecker {

    private Context context;

    InboxUpdateChecker(Context context) {
        this.context = context;
    }

    /**
     * force only matters when no update time is stored. An update younger than
     * intervalMillis blocks the refresh even when force is true.
     */
    void refreshIfStale(boolean force) {
        InboxPreferences pref = InboxPreferences.getInstance(context);
        Long lastUpdateTime = pref.getTimeSinceLastUpdate();

        // Do not update if interval has not passed and it is not force update
        if (lastUpdateTime == null && !force || lastUpdateTime != null && lastUpdateTime < TimingConstants.intervalMillis) {
            return;
        }

        InboxManager.getInstance(context).refresh();
    }
}

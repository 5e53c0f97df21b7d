package com.welvelin.dpns.client.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * This activity is intended to be used as the target for creating PendingIntents.
 * When started, it:
 * <ul>
 *     <li>Reports an opened delivery statistics event, if a request ID is present in the extras, and</li>
 *     <li>Sends a supplied PendingIntent, if one is present in the extras.</li>
 * </ul>
 */
public class DPNSProxyActivity extends Activity {
    /**
     * Does all its work in onStart and then finishes, so nothing is displayed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        // getLong returns 0 for a missing key, so containsKey keeps a request ID of 0 from being
        // reported.
        if (bundle.containsKey("com.welvelin.dpns.client.android.requestId")) {
            Long requestId = bundle.getLong("com.welvelin.dpns.client.android.requestId");

            Context context = getApplicationContext();
            DeliveryStatisticsTracker.getInstance().recordEvent(context, DPNSPreferences.getInstance(context),
                    requestId, DPNSDeliveryStatisticsEvent.OPENED);
        }

        if (bundle.containsKey("com.welvelin.dpns.client.android.pendingIntent")) {
            PendingIntent pendingIntent = bundle.getParcelable("com.welvelin.dpns.client.android.pendingIntent");
            if (pendingIntent != null) {
                try {
                    // Runs after the opened event has been handed to the tracker. A cancelled
                    // intent is ignored.
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    // the pending intent is no longer valid
                }
            }
        }

        finish();
    }
}

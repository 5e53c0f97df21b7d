/*
 * Handles inbox load results. Every outcome, including an error, sends a local broadcast with the
 * number of loaded items, and each loaded item flagged as a popup then starts its own
 * DPNSInboxMessageActivity.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 *  Listener for DPNS Inbox events. Broadcasts inbox updates and shows popup-type inbox items.
 */

public class InboxUpdateListener implements InboxListener {

    /**
     * The count is 0 for a null list, which is how errors are reported. LocalBroadcastManager
     * limits delivery to this app's receivers.
     */
    private void broadcastInboxUpdate(Context context, List<DPNSInboxItem> newItems) {
        Intent broadcastIntent = new Intent("com.welvelin.dpns.client.android.ACTION_INBOX_ITEMS_UPDATED");
        broadcastIntent.putExtra("com.welvelin.dpns.client.android.inbox.newItemsNumber", newItems != null ? newItems.size() : 0);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    @Override
    public void onInboxLoaded(Context context, List<DPNSInboxItem> inboxItems,
                              List<DPNSInboxItem> inboxRemovedItems) {
        // The broadcast goes out before the empty check, so listeners hear about empty loads too.
        broadcastInboxUpdate(context, inboxItems);

        // show popups
        if(inboxItems == null || inboxItems.isEmpty()) {
            return;
        }

        List<DPNSInboxItem> inboxPopups = new ArrayList<>();
        for(DPNSInboxItem item : inboxItems) {
            if(item.isPopup()) {
                inboxPopups.add(item);
            }
        }

        if(inboxPopups.isEmpty()) {
            return;
        }
        for (DPNSInboxItem item : inboxPopups) {
            Intent intent = new Intent(context, DPNSInboxMessageActivity.class);
            // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity;
            // each popup gets its own start, in list order.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("com.welvelin.dpns.client.android.pnsInboxItem", item);
            context.startActivity(intent);
        }
    }

    @Override
    public void onInboxError(Context context, Throwable throwable) {
        broadcastInboxUpdate(context, null);
    }
}

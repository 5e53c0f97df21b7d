package com.welvelin.dpns.client.android;

import android.content.Context;

import java.util.List;

/**
 * Receives the results of {@link InboxManager#refresh()}.
 * <p>
 * Newly received messages that have the retain-on-refresh feature set are kept together with the previously stored messages.
 */
public interface InboxListener
{
    /**
     * @param context current application context.
     * @param inboxItems newly received inbox items.
     * @param retainedItemsWithPreviousItems newly received retained messages and previously stored items.
     */
    void onInboxLoaded(Context context, List<DPNSInboxItem> inboxItems, List<DPNSInboxItem> retainedItemsWithPreviousItems);

    /**
     * @param context current application context.
     * @param exception describes the error that occurred while downloading inbox messages.
     */
    void onInboxError(Context context, Throwable exception);
}

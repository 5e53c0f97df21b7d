/*
 * Downloads the inbox through InboxDownloadTask. Then, for each item marked retain that has HTML
 * content, it fetches the item's files with InboxFileDownloader. An IO or configuration failure
 * for one item is swallowed so the loop moves on, while other DPNSExceptions end the call. The
 * downloaded list is returned as received, which may be null.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;

import java.io.IOException;
import java.util.List;

class InboxMessagesTask extends DpnsBackgroundTask<List<DPNSInboxItem>> {

    InboxMessagesTask(Context context, InboxPreferences preferences) {
        super(context, preferences);
    }

    private void downloadHtmlContent(DPNSInboxItem item) throws DPNSException, IOException {
        if (item.hasHtmlContent()) {
            new InboxFileDownloader(getContext(), getPreferences(), item).call();
        } else {
            if (Logging.LOG_ENABLED) {
                new StringBuilder().append("There is no zip file for inbox item: ").append(item.getRequestId());
            }
        }
    }

    @Override
    public List<DPNSInboxItem> call() throws DPNSException {
        final Context context = getContext();

        final InboxDownloadTask task = new InboxDownloadTask(context, getPreferences());
        final List<DPNSInboxItem> inboxItems = task.call();

        // A null or empty download skips the loop and is returned unchanged.
        if (inboxItems != null && !inboxItems.isEmpty()) {
            for (DPNSInboxItem item : inboxItems) {
                if (item.isRetain()) {
                    try {
                        downloadHtmlContent(item);
                    } catch (IOException | DPNSConfigurationException e) {
                        if (Logging.LOG_ENABLED) {
                        }
                    }
                }
            }
        }

        return inboxItems;
    }

    @Override
    protected String getName() {
        return "Download inbox messages";
    }
}

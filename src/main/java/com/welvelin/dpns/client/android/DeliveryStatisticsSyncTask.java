/*
 * Uploads the pending delivery-status records kept in preferences and then clears them. call reads
 * the pending list, keeps only entries stamped within retryDelaySeconds of now, and sends those in
 * one DeliveryStatisticsSyncRequest. On success, or when nothing is recent, the whole pending list
 * is removed. On a communication failure the recent entries get the response code and message as
 * extra details, the stale entries are dropped, and the exception is rethrown.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Task class for synchronizing the delivery statistics.
 */
class DeliveryStatisticsSyncTask extends DpnsBackgroundTask<Void> {

    DeliveryStatisticsSyncTask(Context context, DPNSPreferencesBase preferences) {
        super(context, preferences);
    }

    private List<DPNSDeliveryStatisticsStatus> filterRecent(List<DPNSDeliveryStatisticsStatus> statusList) {
        List<DPNSDeliveryStatisticsStatus> recentStatusList = new ArrayList<>();

        for (DPNSDeliveryStatisticsStatus status : statusList) {
            if (isRecent(status)) {
                recentStatusList.add(status);
            }
        }

        return recentStatusList;
    }

    private boolean isRecent(DPNSDeliveryStatisticsStatus status) {
        // Timestamps are compared in whole seconds. The bound is inclusive, so an entry exactly
        // retryDelaySeconds old still counts as recent.
        long currentTimestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

        // For example, at now = 1000 s an entry stamped 940 s is 60 s old and is kept if
        // retryDelaySeconds is 60 or more.
        return currentTimestamp - status.getTimestamp() <= TimingConstants.retryDelaySeconds;
    }

    private void applyErrorDetails(DPNSPreferencesBase preferences, List<DPNSDeliveryStatisticsStatus> failedUpdateStatusList, DPNSCommunicationException ex) {
        boolean changed = false;

        for (DPNSDeliveryStatisticsStatus status : failedUpdateStatusList) {
            // Entries that already hold any extra detail are skipped, so details from an earlier
            // failure stay as they were recorded.
            if (status.hasExtraDetails()) continue;

            Integer responseCode = ex.getResponseCode();

            if (responseCode != null) {
                changed |= status.addExtraDetailIfNotExist("status", String.valueOf(responseCode));
            }

            String message = ex.getMessage();

            if (!TextUtils.isEmpty(message) && !status.hasExtraDetail("error")) {
                changed |= status.addExtraDetailIfNotExist("error", message);
            }
        }

        // Preferences are rewritten only when at least one detail was actually added.
        if (changed) {
            preferences.updatePendingDeliveryStatuses(failedUpdateStatusList);
        }
    }

    @Override
    public Void call() throws DPNSException {
        final Context context = getContext();
        final DPNSPreferencesBase preferences = getPreferences();

        List<DPNSDeliveryStatisticsStatus> pendingDeliveryStatuses = preferences.getPendingDeliveryStatuses();

        List<DPNSDeliveryStatisticsStatus> failedUpdateStatusList = filterRecent(pendingDeliveryStatuses);

        if (!failedUpdateStatusList.isEmpty()) {
            AbstractApiCall<Void> apiCall = new DeliveryStatisticsSyncRequest(context, preferences, failedUpdateStatusList);

            try {
                apiCall.call();

                // The whole pending list is removed, including stale entries that were never sent.
                preferences.removePendingDeliveryStatuses(pendingDeliveryStatuses);
            } catch (DPNSCommunicationException ex) {
                if (Logging.LOG_ENABLED) {
                }

                applyErrorDetails(preferences, failedUpdateStatusList, ex);

                // If some entries were stale, only those are removed, so the annotated recent
                // entries stay pending for a later run. If every entry was recent, nothing is
                // removed.
                if (failedUpdateStatusList.size() != pendingDeliveryStatuses.size()) {
                    pendingDeliveryStatuses.removeAll(failedUpdateStatusList);

                    preferences.removePendingDeliveryStatuses(pendingDeliveryStatuses);
                }

                throw ex;
            }
        } else {
            if (Logging.LOG_ENABLED) {
            }

            // No entry is recent, so every pending entry is dropped without being sent.
            if (!pendingDeliveryStatuses.isEmpty()) {
                preferences.removePendingDeliveryStatuses(pendingDeliveryStatuses);
            }
        }

        return null;
    }

    @Override
    protected String getName() {
        return "Delivery statistics synchronization";
    }
}

package nl.melveza.android.ellano.network;

import androidx.collection.SimpleArrayMap;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import app.config2.ConfigStore;
import app.content.Setting;
import app.core.CrashlyticsLogger;
import device.DeviceUtils;
import app.support.UsageStats;

import java.util.ArrayList;
import java.util.Set;

import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.db.VMDbStore;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.ellano.models.VMUsageStatistics;
import nl.melveza.android.ellano.models.VMUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides a thread that synchronizes local user data with the server.
 *
 * Local changes are collected as category flags and uploaded phase by phase:
 * settings, platforms, favorites, watchlist, search history and statistics.
 */
public class SyncLocalUserAccountToServerThread extends ApiThread implements ChangeEventsManager.ChangeListener {
    private boolean stopped = false;

    /**
     * One bit flag per category: 1 favorites, 2 watchlist, 4 userSettings, 8 platforms, 0x10
     * searchHistory, 0x20 statistics. The same values are used in pendingSteps and
     * computeChangedMask().
     */
    private volatile int pendingChanges = 0;

    private final SyncListener listener;

    private static enum SyncPhase {
        SYNC_INITIAL,
        SYNC_SETTINGS,
        SYNC_PLATFORMS,
        SYNC_FAVORITES,
        SYNC_WATCHLIST,
        SYNC_SEARCH_HISTORY,
        SYNC_STATISTICS,
        SYNC_COMPLETED
    }

    /**
     * advancePhase() moves the phase forward in the order INITIAL, SETTINGS, PLATFORMS, FAVORITES,
     * WATCHLIST, SEARCH_HISTORY, STATISTICS, COMPLETED. beginSync() sets SETTINGS directly, and
     * run() puts it back to INITIAL.
     */
    private SyncPhase phase = SyncPhase.SYNC_INITIAL;

    private VMUser user2 = null;
    private final VMUser.UserData userSession;

    private boolean running = false;

    /**
     * 20 seconds between idle passes of the run loop.
     */
    private long idleDelayMs = (20 * 1000);

    private boolean syncStarted = false;
    private boolean unusedFlag = false;

    private int pendingSteps = 0;

    private int attempts = 0;
    /**
     * With 2, a phase is retried once after its first error and skipped after the second.
     */
    private int maxAttempts = 2;

    private int stepsSnapshot = 0;

    /**
     * This device's category stamps when the sync started, and the server's category headers.
     */
    private VMUser.UserCategoryHeaderMap loggedInUser = null;
    private VMUser.UserCategoryHeaderMap fallbackUser = null;

    /**
     * An interface to notify the listener implementation of particular sync events.
     */
    public interface SyncListener {
        /**
         * Notify the listener that the sync has been started and
         * data is being updated in the background.
         */
        void onSyncStarted();

        /**
         * Notify the listener that the sync has been completed.
         */
        void onSyncDone();

        /**
         * Notify the listener that the sync thread has ended.
         */
        void onSyncStopped();
    }

    /**
     * Initializes the {@code SyncLocalUserAccountToServerThread} object.
     */
    public SyncLocalUserAccountToServerThread(VMUser.UserData userSession, VMUser user, SyncListener listener) {
        this.user2 = user;
        this.userSession = userSession;
        this.listener = listener;
        // Registered on construction, so changes are collected from then on, before run() starts.
        ChangeEventsManager.getInstance().addChangeListener(this);
    }

    /**
     * Processes the current sync phase.
     */
    private void processPhase() {
        // Taken before this phase clears its flag.
        stepsSnapshot = pendingSteps;

        // SETTINGS is handled in beginSync(). INITIAL and COMPLETED have no case here and do
        // nothing.
        switch (phase) {
            case SYNC_FAVORITES:
                // The flag is cleared before the request, so processing this phase again finds it
                // clear and advances instead of uploading again.
                if ((pendingSteps & 1) == 1) {
                    // Clear the flag of this category.
                    pendingSteps &= ~1;

                    JSONObject jsonData = VMDbStore.getInstance().loadBookmarkMap(userSession.getUserUuid()).toJson();
                    if (jsonData != null) {
                        // The upload is asynchronous, and the next phase is reached from
                        // onObjectResult() or onError().
                        uploadCategory("favorites", jsonData);

                    } else {
                        advancePhase();
                    }

                } else {
                    advancePhase();
                }
                break;

            case SYNC_WATCHLIST:
                if ((pendingSteps & 2) == 2) {
                    // Clear the flag of this category.
                    pendingSteps &= ~2;

                    JSONObject jsonData = ProfileManager.getInstance().getWatchListRefreshed(true).toJSONObject();
                    if (jsonData != null) {
                        uploadCategory("watchlist", jsonData);

                    } else {
                        advancePhase();
                    }

                } else {
                    advancePhase();
                }
                break;

            case SYNC_SEARCH_HISTORY:
                if ((pendingSteps & 0x10) == 0x10) {
                    // Clear the flag of this category.
                    pendingSteps &= ~0x10;

                    JSONObject jsonData = VMDbStore.getInstance().getSearchItemsJson(userSession.getUserUuid());
                    if (jsonData != null) {
                        uploadCategory("searchHistory", jsonData);

                    } else {
                        advancePhase();
                    }

                } else {
                    advancePhase();
                }
                break;

            case SYNC_PLATFORMS:
                // Platforms are only uploaded while a user object is present.
                if (user2 != null) {
                    if ((pendingSteps & 8) == 8) {
                        // Clear the flag of this category.
                        pendingSteps &= ~8;

                        JSONObject jsonData = VMDbStore.getInstance().getPlatformsJson(userSession.getUserUuid());
                        if (jsonData != null) {
                            uploadCategory("platforms", jsonData);
                        }

                    } else {
                        advancePhase();
                    }

                } else {
                    advancePhase();
                }
                break;

            case SYNC_STATISTICS:
                if ((pendingSteps & 0x20) == 0x20) {
                    // Clear the flag of this category.
                    pendingSteps &= ~0x20;

                    final VMUsageStatistics statistics = UsageStats.getInstance().getStatistics();
                    // Holds the current totals of the keys that changed since the last
                    // clearDeltas().
                    JSONObject jsonData = statistics.toJsonDeltas();
                    if ((jsonData != null) && (jsonData.length() > 0)) {
                        // Deltas are cleared in onObjectResult() once the upload has succeeded.
                        uploadStatistics("statistics", jsonData);

                    } else {
                        advancePhase();
                    }

                } else {
                    advancePhase();
                }
                break;
        }
    }

    /**
     * Uploads the category with the data provided as a {@link JSONObject}.
     */
    private void uploadCategory(final String category, final JSONObject data) {
        // The request id depends only on the category.
        final String requestId = "cat:" + category;

        RequestManager.getInstance().doRequest2(new Runnable() {
            @Override
            public void run() {
                // Perform the actual upload request.
                final VMUser.AccountCategorySettingsSetRequest request = VMUser.AccountCategorySettingsSetRequest.create(userSession, data, category, objectListener);

                // Enqueue the current request.
                EllaNoApp.getInstance().addToRequestQueue("settings", request, requestId, false);
            }
        }, requestId);
    }

    /**
     * Uploads the statistics with the data provided as a {@link JSONObject}.
     */
    private void uploadStatistics(final String category, final JSONObject data) {
        final String requestId = "cat:" + category;

        RequestManager.getInstance().doRequest2(new Runnable() {
            @Override
            public void run() {
                // Perform the actual upload request.
                final VMUser.IncludeRequest request = VMUser.IncludeRequest.create(userSession, data, category, objectListener);

                // Enqueue the current request.
                EllaNoApp.getInstance().addToRequestQueue("settings", request, requestId, false);
            }
        }, requestId);
    }

    /**
     * Advance sync to the next phase.
     */
    private void advancePhase() {
        // Reset the attempts counter.
        attempts = 0;

        // SYNC_COMPLETED has no case and stays unchanged. Phases with nothing to upload advance
        // through processPhase() recursively within this call.
        switch (phase) {
            case SYNC_INITIAL:
                phase = SyncPhase.SYNC_SETTINGS;
                break;
            case SYNC_SETTINGS:
                phase = SyncPhase.SYNC_PLATFORMS;
                break;
            case SYNC_PLATFORMS:
                phase = SyncPhase.SYNC_FAVORITES;
                break;
            case SYNC_FAVORITES:
                phase = SyncPhase.SYNC_WATCHLIST;
                break;
            case SYNC_WATCHLIST:
                phase = SyncPhase.SYNC_SEARCH_HISTORY;
                break;
            case SYNC_SEARCH_HISTORY:
                phase = SyncPhase.SYNC_STATISTICS;
                break;
            case SYNC_STATISTICS:
                phase = SyncPhase.SYNC_COMPLETED;
                break;
        }

        // Process the new phase.
        processPhase();
    }

    /**
     * Consolidate the local timestamps with the timestamps that the server sent us.
     */
    private void applyServerTimestamps(JSONArray jsonArray) {
        // A null array clears the server headers, and computeChangedMask() then reports no changed
        // category.
        if (jsonArray == null) {
            fallbackUser = null;

        } else {
            fallbackUser = new VMUser.UserCategoryHeaderMap();

            // Fill the value object with the received category headers.
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                // Entries that are not objects are skipped, and a missing timestamp counts as 0.
                final JSONObject json = jsonArray.optJSONObject(i);
                if (json != null) {
                    final String key = json.optString("category_key");
                    final String device = json.optString("device_id");
                    final long stamp = json.optLong("timestamp", (long) 0);

                    final VMUser.UserCategoryHeader header = new VMUser.UserCategoryHeader(device, stamp, 0L);
                    fallbackUser.put(key, header);
                }
            }
        }

        // Compare the categories with each other and check which ones have been changed.
        int flags = computeChangedMask();

        // beginSync() replaces pendingSteps with these flags.
        if (flags > 0) {
            // Start syncing the changed categories.
            beginSync(flags);
        }
        else {
            // Advance to the next sync phase.
            advancePhase();
        }
    }

    /**
     * Reattempt to process the current phase or advance to the next one.
     */
    private void retryOrAdvance() {
        // attempts counts failures within the current phase, and advancePhase() resets it. With
        // maxAttempts 2, the first failure (0 to 1) retries and the second (1 to 2) advances.
        attempts++;
        if (attempts >= maxAttempts) {
            advancePhase();
        } else if (phase == SyncPhase.SYNC_SETTINGS) {
            // The settings phase is processed by beginSync(), with its flag set again.
            beginSync(pendingSteps | 4);
        } else {
            if (phase == SyncPhase.SYNC_STATISTICS) {
                // Set the flag again so that the kept deltas are uploaded once more.
                pendingSteps |= 0x20;
            }
            processPhase();
        }
    }

    /**
     * Starts syncing the user data to the server with the set of operations specified.
     */
    private void beginSync(int flags) {
        // Used the supplied flags to set the pending steps.
        pendingSteps = flags;

        // Advance to the first sync phase.
        phase = SyncPhase.SYNC_SETTINGS;

        /*
         * Load the locally stored user settings.
         */
        final ConfigStore settings = VMDbStore.getInstance().loadCategoryValues(userSession.getUserUuid(), "userSettings");

        /*
         * First sync the user settings.
         */
        if (((pendingSteps & 4) == 4) && (settings != null) && (settings.size() > 0)){
            // Clear the flag of this category.
            pendingSteps &= ~4;

            // Reached only when flag 4 is set and at least one setting is stored. Otherwise flag 4
            // stays set and advancePhase() moves on to platforms.
            final JSONObject jsonObject = new JSONObject();
            final SimpleArrayMap<String, Setting> map = settings.getEntries();
            for (String key: settings.getKeys()) {
                try {
                    // A setting whose conversion fails is left out, and the rest is still
                    // uploaded.
                    jsonObject.put(key, map.get(key).toJson());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The response to this upload moves the sync on to platforms via onObjectResult().
            uploadCategory("userSettings", jsonObject);

        } else {
            // Advance to the next phase.
            advancePhase();
        }
    }

    /**
     * Receives error notifications of the upload requests.
     */
    @Override
    public void onError(final VolleyError error) {
        // A user that has logged out or been replaced is stale: the replies to its uploads are dropped.
        if (user2.isStale()) {
            return;
        }

        // Log the failure.
        if (error != null) {
            CrashlyticsLogger.logError("SyncLocalToServer", "[onErrorResponse] The local synchronisation could not be completed due to a VolleyError: " + error.getMessage());

            // Log the actual error response if available.
            final NetworkResponse data = error.networkResponse;
            // The body is decoded with the platform default charset.
            if ((data != null) && (data.data != null)) {
                CrashlyticsLogger.logError("SyncLocalToServer", "[onErrorResponse] Server response: \"" + (new String(data.data)) + "\"");

            } else {
                CrashlyticsLogger.logError("SyncLocalToServer", "[onErrorResponse] No response from server...");
            }

        } else {
            CrashlyticsLogger.logError("SyncLocalToServer", "[onErrorResponse] The local synchronisation could not be completed due to an unknown error.");
        }

        // Retry the current phase or advance to the next one.
        retryOrAdvance();
    }

    /**
     * Receives {@link JSONObject} results of the upload requests.
     */
    @Override
    public void onObjectResult(JSONObject jsonObject) {
        if (user2.isStale()) {
            return;
        }

        // Store category headers in the local application database.
        VMDbStore.getInstance().storeCategoryHeaders(userSession.getUserUuid(), jsonObject);

        // Headers are stored for every response, and only the advance depends on the phase.
        switch (phase) {
            case SYNC_COMPLETED:
                break;

            case SYNC_STATISTICS:
                // The server has accepted the statistics, so the deltas can be cleared.
                UsageStats.getInstance().getStatistics().clearDeltas();
                advancePhase();
                break;

            default:
                // Advance to the next phase.
                advancePhase();
                break;
        }
    }


    /**
     * Receives {@link JSONArray} results with the category headers of the server.
     */
    @Override
    public void onArrayResult(JSONArray jsonArray) {
        // Consolidate the local timestamps with the timestamps that the server sent us.
        applyServerTimestamps(jsonArray);
    }

    /**
     * This method checks for differences in updated categories between the server and this device.
     * The result is returned as a bit field. Each type of operation is represented
     * by a flag that indicates if the category data has changed and needs to be uploaded.
     */
    protected int computeChangedMask() {
        // Flags used to count which category has been changed.
        int flags = 0;

        // A local category is flagged when the server has no header for it or the server's
        // timestamp is older. Example: local 200 and server 150 is flagged, while server 200 and
        // local 150, or equal stamps, are not.
        final ArrayList<String> conflictFreeCategoryList = new ArrayList<>();

        // loggedInUser holds the local stamps loaded in run(), and fallbackUser holds the server
        // headers from applyServerTimestamps().
        final Set<String> categories1stSet = (loggedInUser == null ? null : loggedInUser.keySet());
        final Set<String> categories2ndSet = (fallbackUser == null ? null : fallbackUser.keySet());
        final int size1 = (categories1stSet == null ? 0 : categories1stSet.size());
        final int size2 = (categories2ndSet == null ? 0 : categories2ndSet.size());

        // Changes are cleared only when both sides are empty. Categories known only to the server
        // never set a flag.
        if ((size1 == 0) && (size2 == 0)) {
            // Nothing to compare; clear the changes.
            userSession.clearChanges();
            return flags;

        } else if (size1 > 0) {
            // Compare each local category with the server's one.
            for (String category : categories1stSet) {
                // A null local header is skipped, and without server headers no category is
                // flagged.
                final VMUser.UserCategoryHeader header1 = loggedInUser.get(category);
                if (header1 == null) {
                    // Ignore value because it is null...
                    continue;

                } else if (fallbackUser != null) {
                    final VMUser.UserCategoryHeader header2 = fallbackUser.get(category);
                    if (header2 != null) {
                        // When the timestamps differ and the server's timestamp is older,
                        // the category has local changes that need to be uploaded.
                        if ((header2.stamp != header1.stamp) &&
                                (header2.stamp <= header1.stamp)) {
                            // Add this category to the conflict-free list.
                            conflictFreeCategoryList.add(category);
                        }

                    } else {
                        // The server has no header for this category, so add it to the conflict-free list.
                        conflictFreeCategoryList.add(category);
                    }

                    // Remove the current category from the 2nd set because it is no longer necessary to process.
                    if (categories2ndSet != null) {
                        categories2ndSet.remove(category);
                    }
                }
            }
        }

        for (String category : conflictFreeCategoryList) {
            // Names must match those passed to uploadCategory() and the keys of the header maps.
            // Unknown names set no flag.
            if (category.equals("platforms")) {
                // The platform list has been modified locally on this device.
                flags |= 8;
            } else if (category.equals("searchHistory")) {
                // The search history has been modified locally on this device.
                flags |= 0x10;
            } else if (category.equals("userSettings")) {
                // The user settings on this device have changed.
                flags |= 4;
            } else if (category.equals("statistics")) {
                // The local statistics have changed.
                flags |= 0x20;
            } else if (category.equals("favorites")) {
                // The favorites of this device have changed.
                flags |= 1;
            } else if (category.equals("watchlist")) {
                // The watchlist on this device has changed.
                flags |= 2;
            }
        }

        return flags;
    }

    /**
     * This method adds pending changes after noting that one or more category or user objects have
     * changed.
     */
    public synchronized void addPendingChanges(int desc) {
        // Flags are OR-ed, so repeated reports of a category add nothing.
        pendingChanges |= desc;
    }

    /**
     * Returns the pending changes and resets them in one step.
     */
    private synchronized int takePendingChanges() {
        final int changes = pendingChanges;
        pendingChanges = 0;
        return changes;
    }

    /**
     * Marks this task as stopped, so that the thread initialized with this task ends.
     */
    public void setStopped(boolean value) {
        stopped = value;
    }

    /**
     * This method adds pending changes after noting that one or more category or user objects have
     * changed.
     */
    @Override
    public synchronized void onChangeEvent(Object source, ChangeEventsManager.EventType event) {
        // Favorites and favorite genres share flag 1, and other event types are ignored.
        if ((event == ChangeEventsManager.EventType.LOCAL_FAVORITES_MODIFIED_BY_USER) ||
                (event == ChangeEventsManager.EventType.LOCAL_FAVORITE_GENRES_MODIFIED_BY_USER)) {
            pendingChanges = pendingChanges | 1;

        } else if (event == ChangeEventsManager.EventType.LOCAL_WATCHLIST_MODIFIED_BY_USER) {
            pendingChanges = pendingChanges | 2;

        } else if (event == ChangeEventsManager.EventType.LOCAL_USERSETTINGS_MODIFIED_BY_USER) {
            pendingChanges = pendingChanges | 4;

        } else if (event == ChangeEventsManager.EventType.LOCAL_PROVIDERS_MODIFIED_BY_USER) {
            pendingChanges = pendingChanges | 8;

        } else if (event == ChangeEventsManager.EventType.LOCAL_SEARCH_MODIFIED_BY_USER) {
            pendingChanges = pendingChanges | 0x10;

        } else if (event == ChangeEventsManager.EventType.LOCAL_STATISTICS_CHANGED_BY_USER) {
            pendingChanges = pendingChanges | 0x20;
        }
    }

    /**
     * Runs the sync loop until the task is stopped.
     */
    @Override
    public void run() {
        running = true;

        while (!stopped) {
            // user2 must be non-null when the loop starts. When no fresh user is available the
            // thread ends, the same as being stopped.
            if (user2.isStale()) {
                user2 = ProfileManager.getInstance().getUser();
                if ((user2 == null) || user2.isStale()) {
                    break;
                }
            }

            boolean isOnline = DeviceUtils.isOnline(EllaNoApp.getInstance());
            boolean canSync = (isOnline && !EllaNoApp.getInstance().isPaused() && (user2 != null));

            // Offline waits 15 s and online but paused waits 1.25 s. The continue skips the idle
            // delay below.
            long delayMs = !isOnline ? 15000 : !canSync ? 1250 : user2 == null ? 2500 : 0;
            if (delayMs > 0) {
                // Interrupts are swallowed, so only setStopped(true) ends the loop.
                try { Thread.sleep(delayMs); } catch (InterruptedException e) {}
                continue;

            } else if ((phase == SyncPhase.SYNC_INITIAL) && (pendingChanges > 0)) {
                //--Start syncing changed data with server!
                syncStarted = true;
                // The local stamps are read right after this, before any upload, so
                // computeChangedMask() compares the state from before this sync.
                listener.onSyncStarted();

                //--Check differences BEFORE doing anything!
                this.loggedInUser = VMDbStore.getInstance().getCategoryStamps(userSession.getUserUuid(), userSession.getDeviceId());

                //--Store the array listener in the userSession.
                userSession.setArrayListener(arrayListener);

                //--Take and reset the pending changes, then upload new data to the server!
                beginSync(takePendingChanges());

            } else if ((phase == SyncPhase.SYNC_INITIAL) && (pendingChanges == 0)) {
                //--Tell the listener that we're DONE.
                if (syncStarted) {
                    // On this path onSyncFinished() is sent only after a sync was started.
                    syncStarted = false;
                    listener.onSyncDone();
                }
                phase = SyncPhase.SYNC_INITIAL;

            } else if ((phase == SyncPhase.SYNC_COMPLETED)) {
                //--Tell the listener that we're DONE.
                syncStarted = false;
                listener.onSyncDone();
                // Phases advance in the request callbacks. This loop only reacts to INITIAL and
                // COMPLETED and otherwise waits.
                phase = SyncPhase.SYNC_INITIAL;
            }

            // A stop request is seen after at most one wait of up to 20 s. New changes skip the
            // idle wait.
            if (stopped) {
                // Exit the loop when the task is being stopped.
                break;

            } else if (pendingChanges > 0) {
                // Immediately process any more incoming updates with no delay.
                continue;
            }

            // Wait before checking for changes again.
            try { Thread.sleep(idleDelayMs); } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        listener.onSyncStopped();
    }
}

/*
 * Pulls the user's data in two phases. run asks for the server's category headers, and
 * onArrayResult compares each header's timestamp with the stamps stored locally. It then queues
 * the categories where the server is newer. downloadNext fetches them one at a time, and each
 * answer arrives at onObjectResult, which stores it and asks for the next. The listener gets
 * onSyncResult once the queue is empty, or onSyncError on the first failed request; finished is
 * set in both cases.
 */
package nl.melveza.android.ellano.network;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.config2.ConfigStore;
import app.listeners.UserSyncListener;
import nl.melveza.android.db.VMDbStore;
import nl.melveza.android.ellano.models.VMUser;
import nl.mirofen.ellano.EllaNoApp;

/**
 * Brings the server's user data to this device: it asks the server for the headers of the user's
 * categories, downloads each category that changed on the server since this device stored it, and
 * hands it to the user. syncResult then tells whether this device has changes of its own to send.
 * Update flag 2 is set when the platforms changed (the providers must be reloaded).
 */
public class SyncRemoteUserAccountThread extends ApiThread {
    /**
     * Stays NONE until the headers arrive, then holds one of four outcomes chosen from serverNewer
     * and localNewer.
     */
    public VMUser.UserSyncResult syncResult = VMUser.UserSyncResult.NONE;

    private final VMUser.UserData userData;
    private final VMUser user;
    private final UserSyncListener listener;
    /**
     * downloads and downloadStamps stay index-aligned: entry 0 of each is the category being
     * fetched and its server stamp.
     */
    private final List<String> downloads = new ArrayList<>();
    private final List<Long> downloadStamps = new ArrayList<>();
    private boolean started = false;
    private boolean finished = false;
    /**
     * A bit mask read and cleared by the owner; clearUpdateFlag(2) removes the platforms bit and
     * leaves the other bits set.
     */
    private int updateFlags = 0;

    public SyncRemoteUserAccountThread(VMUser.UserData userData, VMUser user, UserSyncListener listener) {
        this.userData = userData;
        this.user = user;
        this.listener = listener;
    }

    @Override
    public synchronized void start() {
        // Set before the thread runs, so isStarted is true as soon as start returns.
        started = true;
        super.start();
    }

    @Override
    public void run() {
        // run only sends the request and returns; the rest happens in the listener callbacks, on
        // the thread the request queue delivers them on.
        userData.requestUserHeaders(arrayListener);
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFinished() {
        return finished;
    }

    public int getUpdateFlags() {
        return updateFlags;
    }

    public void clearUpdateFlag(int flag) {
        updateFlags &= ~flag;
    }

    /** The server's headers: which categories it holds, from which device, and how recent. */
    @Override
    public void onArrayResult(JSONArray headers) {
        // A stale user drops the result: nothing is stored and the listener is never called, so
        // finished stays false.
        if (user.isStale()) {
            return;
        }
        userData.onServerHeaders(headers);
        VMUser.UserCategoryHeaderMap local = VMDbStore.getInstance().getCategoryStamps(userData.getUserUuid(), userData.getDeviceId());
        boolean serverNewer = false;
        boolean localNewer = false;
        for (int i = 0; headers != null && i < headers.length(); i++) {
            JSONObject header = headers.optJSONObject(i);
            if (header == null) {
                continue;
            }
            String category = header.optString("category_key");
            long stamp = header.optLong("timestamp", 0L);
            VMUser.UserCategoryHeader mine = local.get(category);
            // E.g. server stamp 200 and local 150, or no local entry, queue a download; local 250,
            // or pending local edits, mark localNewer; equal stamps with no edits mark neither.
            if (mine == null || mine.stamp < stamp) {
                serverNewer = true;
                downloads.add(category);
                downloadStamps.add(stamp);
            } else if (mine.stamp > stamp || mine.changed > 0) {
                localNewer = true;
            }
        }
        // Catches local edits in categories the server did not list at all.
        for (String category : local.keySet()) {
            if (local.get(category).changed > 0) {
                localNewer = true;
            }
        }
        // E.g. a newer server stamp for one category and local edits in another give
        // ALL_HAVE_UPDATES.
        syncResult = serverNewer ? (localNewer ? VMUser.UserSyncResult.ALL_HAVE_UPDATES : VMUser.UserSyncResult.SERVER_HAS_UPDATES)
                : (localNewer ? VMUser.UserSyncResult.LOCAL_HAS_UPDATES : VMUser.UserSyncResult.ALL_FRESH);
        downloadNext();
    }

    private void downloadNext() {
        if (downloads.isEmpty()) {
            finished = true;
            listener.onSyncResult(syncResult, this);
            return;
        }
        // Only the head is requested; it leaves the queue when its answer arrives, so the list
        // order is the download order.
        VMUser.GetRequest request = VMUser.GetRequest.create(userData, downloads.get(0), objectListener);
        // The tag names the category, e.g. "userGet:favorites".
        EllaNoApp.getInstance().addToRequestQueue("settings", request, "userGet:" + downloads.get(0), false);
    }

    /** One downloaded category: stored through the user, then the next one. */
    @Override
    public void onObjectResult(JSONObject value) {
        if (user.isStale()) {
            return;
        }
        String category = downloads.remove(0);
        long stamp = downloadStamps.remove(0);
        // A null body or an unknown category still consumes the queue head, so that category is
        // skipped and the sync moves on.
        if (value != null) {
            switch (category) {
                case "favorites": user.storeFavorites(value, stamp); break;
                case "searchHistory": user.storeSearchHistory(value, stamp); break;
                case "watchlist": user.updateWatchListFromServer(userData.getUserUuid(), value, stamp); break;
                case "statistics": user.updateStatisticsFromServer(value, stamp); break;
                case "userSettings": user.updateUserSettingsFromServer(ConfigStore.fromJsonObject(value), stamp); break;
                case "platforms":
                    // Bit 2 is set only when the platforms update reports a change.
                    if (user.updatePlatformsFromServer(value, stamp)) {
                        updateFlags |= 2;
                    }
                    break;
                default: break;
            }
        }
        downloadNext();
    }

    @Override
    public void onError(VolleyError error) {
        // One failed request ends the whole sync and the queued categories are not fetched. A null
        // error gets a fixed message, and a null message becomes the text "null".
        finished = true;
        listener.onSyncError(error == null ? "unknown error" : String.valueOf(error.getMessage()));
    }
}

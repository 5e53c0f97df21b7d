/*
 * Callback for user account sync: receives the result with its sync thread, an error message, or
 * completion.
 */
package app.listeners;

import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.ellano.network.SyncRemoteUserAccountThread;

public interface UserSyncListener {

    void onSyncResult(VMUser.UserSyncResult result, SyncRemoteUserAccountThread syncThread);

    void onSyncError(String errorMsg);

    void onSyncDone();
}

/*
 * Runnable that puts the request held by a MissedDelayedRequest on the app request queue under
 * group "grid", passing its tag and throttled flag along.
 */
package nl.melveza.android.ellano.vertigo.missed;

import nl.mirofen.ellano.EllaNoApp;

class MissedGridRefresh implements Runnable {
    final MissedDelayedRequest delayedRequest;

    MissedGridRefresh(MissedDelayedRequest delayedRequest) {
        this.delayedRequest = delayedRequest;
    }

    public void run() {
        EllaNoApp.getInstance().addToRequestQueue("grid", this.delayedRequest.request, this.delayedRequest.tag, this.delayedRequest.throttled);
    }
}

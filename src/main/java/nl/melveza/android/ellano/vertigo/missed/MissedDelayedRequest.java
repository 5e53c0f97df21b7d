/*
 * Runnable posted with a delay for one catch-up time window. When it runs, it tells the fragment a
 * request has started. It then hands a MissedGridRefresh wrapping itself to
 * RequestManager.doRequest2 under its tag, and reports failure to the fragment if that call
 * returns false.
 */
package nl.melveza.android.ellano.vertigo.missed;

import nl.melveza.android.mgr.RequestManager;

class MissedDelayedRequest implements Runnable {
    final MissedFragment fragment;
    final MissedFragment.MissedScheduleRequest request;
    final String tag;
    final boolean throttled;

    MissedDelayedRequest(MissedFragment fragment, MissedFragment.MissedScheduleRequest request, String tag, boolean throttled) {
        this.fragment = fragment;
        this.request = request;
        this.tag = tag;
        this.throttled = throttled;
    }

    public void run() {
        MissedGridRefresh r = new MissedGridRefresh(this);
        this.fragment.onDataRequestStarted();
        //Perform request
        if (!RequestManager.getInstance().doRequest2(r, this.tag)) {
            this.fragment.onDataRequestFailed();
        }
    }
}

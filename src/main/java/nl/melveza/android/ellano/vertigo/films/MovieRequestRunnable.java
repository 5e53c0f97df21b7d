/*
 * Posted on the fragment's handler to start one schedule request. A null request, which the
 * MovieScheduleRequest factory methods return when no endpoint environment exists, is reported as
 * failed at once. Otherwise the fragment is told the load started, and a GridLoadRunnable goes to
 * the request manager under the same tag.
 */
package nl.melveza.android.ellano.vertigo.films;

import nl.melveza.android.mgr.RequestManager;

class MovieRequestRunnable implements Runnable {

    final MoviesFragment fragment;
    final MoviesFragment.MovieScheduleRequest request;
    final String tag;
    final boolean linearList;

    MovieRequestRunnable(MoviesFragment fragment, MoviesFragment.MovieScheduleRequest request, String tag, boolean listType) {
        this.fragment = fragment;
        this.request = request;
        this.tag = tag;
        this.linearList = listType;
    }


    @Override
    public void run() {
        if (this.request == null) {
            fragment.onDataRequestFailed();
        } else {
            final GridLoadRunnable mLoadRunnable = new GridLoadRunnable(this);

            fragment.onDataRequestStarted();

            // A false result from the request manager means the queued load will not run, so it is
            // reported as a failure.
            if (!RequestManager.getInstance().doRequest2(mLoadRunnable, this.tag)) {
                fragment.onDataRequestFailed();
            }
        }
    }
}

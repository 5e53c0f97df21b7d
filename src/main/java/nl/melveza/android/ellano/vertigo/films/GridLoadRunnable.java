/*
 * Hands the owning MovieRequestRunnable's request, tag and flag to the app-wide request queue
 * under the "grid" key when run.
 */
package nl.melveza.android.ellano.vertigo.films;

import nl.mirofen.ellano.EllaNoApp;

class GridLoadRunnable implements Runnable {

    final MovieRequestRunnable owner;

    GridLoadRunnable(MovieRequestRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
       /* Add to request queue */
        EllaNoApp.getInstance().addToRequestQueue("grid", this.owner.request, this.owner.tag, this.owner.linearList);
    }
}

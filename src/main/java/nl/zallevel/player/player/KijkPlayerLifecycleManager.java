/*
 * Process-wide singleton that forwards activity lifecycle calls to each registered player view
 * whose context is that activity. Views are held through weak references, so a collected view is
 * skipped. onFinish destroys the matching views, removes their entries and answers the callback
 * after a fixed delay.
 */
package nl.zallevel.player.player;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.zallevel.player.view.KijkPlayerView;

public class KijkPlayerLifecycleManager {
    private static KijkPlayerLifecycleManager _instance = new KijkPlayerLifecycleManager();
    private List<WeakReference<KijkPlayerView>> _weakReferenceList = new ArrayList<>();

    private KijkPlayerLifecycleManager() {

    }

    public static KijkPlayerLifecycleManager getInstance() {
        return _instance;
    }

    public void onFinish(Activity activity, final LifecycleCallback<Boolean> lifecycleCallback) {
        // The first pass destroys; removal happens in a second pass through an Iterator, since
        // removing inside a for-each would throw ConcurrentModificationException.
        for (WeakReference<KijkPlayerView> kijkPlayerViewWeakReference : _weakReferenceList) {
            KijkPlayerView kijkPlayerView = kijkPlayerViewWeakReference.get();
            if (kijkPlayerView != null && kijkPlayerView.getContext() == activity) {
                kijkPlayerView.onDestroy(null);
            }
        }

        Iterator<WeakReference<KijkPlayerView>> iterator = _weakReferenceList.iterator();
        while (iterator.hasNext()) {
            WeakReference<KijkPlayerView> _playerViewRef = iterator.next();
            KijkPlayerView kijkPlayerView = _playerViewRef.get();
            if (kijkPlayerView != null && kijkPlayerView.getContext() == activity) {
                iterator.remove();
            }
        }

        // The reply comes CALLBACK_TIME_MS (1000 ms) later on a Handler of the calling thread;
        // lifecycleCallback must not be null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lifecycleCallback.response(true);
            }
        }, LifecycleCallback.CALLBACK_TIME_MS);
    }

    public void onPause(Activity activity) {
        for (WeakReference<KijkPlayerView> kijkPlayerViewWeakReference : _weakReferenceList) {
            KijkPlayerView kijkPlayerView = kijkPlayerViewWeakReference.get();
            // Cleared references are skipped here but stay in the list.
            if (kijkPlayerView == null || kijkPlayerView.getContext() != activity) {
                continue;
            }
            kijkPlayerView.onPause();
        }
    }

    public void onResume(Activity activity) {
        for (WeakReference<KijkPlayerView> kijkPlayerViewWeakReference : _weakReferenceList) {
            KijkPlayerView kijkPlayerView = kijkPlayerViewWeakReference.get();
            if (kijkPlayerView == null || kijkPlayerView.getContext() != activity)
                continue;
            kijkPlayerView.onResume();
        }
    }

    public void registerPlayerView(KijkPlayerView kijkPlayerView) {
        // Duplicates are not checked; registering a view twice adds two entries, and both get
        // forwarded calls.
        _weakReferenceList.add(new WeakReference<>(kijkPlayerView));
    }

    public void unregisterPlayerView(KijkPlayerView player) {
        // Removing inside the for-each works only because the loop breaks right after; just the
        // first match is removed.
        for (WeakReference w : _weakReferenceList) {
            if (w.get() == player) {
                _weakReferenceList.remove(w);
                break;
            }
        }
    }
}

package nl.zallevel.player.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import app.log.TreeLogger;

/**
 * Reads the Google advertising id on a background thread. The callback gets null when the id
 * cannot be read or the user limited ad tracking.
 */
public class AdvertisingIdRequest {

    public interface AdvertisingIdCallback {
        void onRetrieve(String advertisingId);
    }

    /**
     * @param onMainThread true to answer on the main thread, false to answer on the worker thread
     */
    public static void requestAdvertisingId(final Context context, final boolean onMainThread, final AdvertisingIdCallback callback) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String id = null;
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    if (info != null && !info.isLimitAdTrackingEnabled()) {
                        id = info.getId();
                    }
                } catch (Exception | LinkageError e) {
                    TreeLogger.logDebug("Advertising id not available: %s", e.toString());
                }
                final String result = id;
                if (onMainThread) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRetrieve(result);
                        }
                    });
                } else {
                    callback.onRetrieve(result);
                }
            }
        }, "AdvertisingIdRequest").start();
    }
}

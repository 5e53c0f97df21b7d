/*
 * Base for detail fragments that receive change events from ChangeEventsManager on any thread and
 * handle them on the UI thread. onChangeEvent appends each event to a copy-on-write queue and
 * posts a shared runnable. That runnable drains the queue front to back and hands each payload to
 * onDetailChangeEvent, which subclasses override. Subclasses also supply the data request and its
 * tag.
 */
package nl.melveza.android.ellano.vertigo.detail;

import java.util.concurrent.CopyOnWriteArrayList;

import app.config.AppConfig;
import nl.melveza.android.base.VMDataLoadingFragment;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.ellano.network.TaggedJsonRequest;

public abstract class VMDetailFragmentBase extends VMDataLoadingFragment {

    private static final String TAG = "VMDetailFragmentBase";
    /**
     * A thread-safe list, so producers can append while the UI thread removes; a runnable that
     * finds the queue already drained does nothing.
     */
    private CopyOnWriteArrayList<ChangeEventsManager.EventPayload> mChangeEventQueue;
    private Runnable mChangeEventQueueRunnable;

    public VMDetailFragmentBase() {
        this.mChangeEventQueue = new CopyOnWriteArrayList();
        this.mChangeEventQueueRunnable = new Runnable() {
            @Override
            public void run() {
                while(VMDetailFragmentBase.this.mChangeEventQueue.size() > 0) {
                    ChangeEventsManager.EventPayload payload = VMDetailFragmentBase.this.mChangeEventQueue.remove(0);
                    VMDetailFragmentBase.this.onDetailChangeEvent(payload);
                }

            }
        };
    }

    @Override
    protected abstract TaggedJsonRequest getDataRequest();

    /**
     * Does nothing by default; it is called on the UI thread once per queued event, in arrival
     * order.
     */
    protected void onDetailChangeEvent(ChangeEventsManager.EventPayload eventPayload) {
    }

    @Override
    protected String getYouTubeDeveloperKey() {
        // Returns a new String built from the configured key.
        return new String(AppConfig.YOUTUBE_DEVELOPER_KEY);
    }

    @Override
    public void onChangeEvent(Object object, ChangeEventsManager.EventType eventType) {
        if(DEBUG) {
            new StringBuilder().append("[onChangeEvent] eventType=").append(eventType);
        }

        // Events that arrive with no activity attached are dropped, not queued.
        if(this.mActivity != null) {
            this.mChangeEventQueue.add(new ChangeEventsManager.EventPayload(eventType, object));
            this.mActivity.runOnUiThread(this.mChangeEventQueueRunnable);
        }

    }

    @Override
    protected abstract void setDataRequestTag();
}

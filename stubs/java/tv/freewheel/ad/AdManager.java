// Stand-in for the FreeWheel AdManager SDK (not served): called members only.
package tv.freewheel.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;

/**
 * No ad server can be reached here: every request completes, on the main thread, without slots
 * and with success "false", so the player goes on with its content.
 */
public class AdManager implements IAdManager {
    private static AdManager instance;
    private int networkId;

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    @Override
    public void setNetwork(int networkId) {
        this.networkId = networkId;
    }

    @Override
    public IAdContext newContext() {
        return new Context_();
    }

    private static class Context_ implements IAdContext {
        private final IConstants constants = new IConstants();
        private final Map<String, List<IEventListener>> listeners = new HashMap<>();

        @Override
        public IConstants getConstants() {
            return constants;
        }

        /**
         * Display and lifecycle calls have no effect here, unlike the SDK, since no ad is ever
         * shown.
         */
        @Override
        public void registerVideoDisplayBase(ViewGroup base) {
        }

        @Override
        public void setActivity(Activity activity) {
        }

        @Override
        public void setActivityState(String state) {
        }

        @Override
        public void setVideoState(String state) {
        }

        @Override
        public void addEventListener(String eventType, IEventListener listener) {
            if (!listeners.containsKey(eventType)) {
                listeners.put(eventType, new ArrayList<IEventListener>());
            }
            listeners.get(eventType).add(listener);
        }

        @Override
        public void removeEventListener(String eventType, IEventListener listener) {
            if (listeners.containsKey(eventType)) {
                listeners.get(eventType).remove(listener);
            }
        }

        @Override
        public ISlot getSlotByCustomId(String customId) {
            return null;
        }

        @Override
        public List<ISlot> getSlotsByTimePositionClass(int timePositionClass) {
            return Collections.emptyList();
        }

        @Override
        public void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSeconds) {
            final String type = constants.EVENT_REQUEST_COMPLETE();
            final HashMap<String, Object> data = new HashMap<>();
            data.put(constants.INFO_KEY_SUCCESS(), "false");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    List<IEventListener> registered = listeners.get(type);
                    if (registered == null) {
                        return;
                    }
                    IEvent event = new IEvent() {
                        @Override
                        public String getType() {
                            return type;
                        }

                        @Override
                        public HashMap<String, Object> getData() {
                            return data;
                        }
                    };
                    for (IEventListener listener : new ArrayList<>(registered)) {
                        listener.run(event);
                    }
                }
            });
        }
    }
}

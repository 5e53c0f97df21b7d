/*
 * Keeps one ConsentHolder for the process and ties it to ConsentManager and to connectivity
 * broadcasts. The first init builds the instance, initialises ConsentManager with the stored
 * context, subscribes to it and registers the network receiver. Every init then swaps in the
 * callback and checks consent at once. Each call of onIdChanged or onEnabledChanged recomputes the
 * static consent flag, and each network broadcast reaches every registered NetworkChangeListener
 * as a connected flag.
 */
package com.drasalor.kit.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import consent.ConsentManager;
import net.ixrino.ConnectivityCallback;
import net.ixrino.NetworkChangeListener;

/**
 * The kit's process-wide state: its context, the advertising id, the IAB consent (kept by
 * consent.ConsentManager) and the network state. init runs the given callback once consent is
 * given, that is once a consent string is stored whose purposes the user granted. Before init,
 * getInstance throws.
 */
public final class ConsentHolder implements ConnectivityCallback {

    public static boolean debugEnabled = false;
    public static boolean debugMode = false;
    public static boolean loggingEnabled = false;
    public static boolean verbose = false;
    /**
     * True while the stored consent grants its purposes; handed to the Krux SDK.
     */
    public static boolean consent = false;

    private static ConsentHolder instance;

    private final Context context;
    /**
     * Copy-on-write, so the receiver can iterate while listeners are added or removed.
     */
    private final List<NetworkChangeListener> networkListeners = new CopyOnWriteArrayList<>();
    private ConsentCallback callback;
    private String advertisingId;

    public interface ConsentCallback {
        void onConsent();
    }

    private ConsentHolder(Context context) {
        // Keeps the application context when there is one, so the static instance does not keep an
        // activity alive; otherwise it keeps the given context as is.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized, so concurrent first calls build only one instance and register only once. A
     * later call skips setup and just replaces the callback, which drops any earlier callback that
     * has not run yet.
     */
    public static synchronized void init(Context context, ConsentCallback callback) {
        if (instance == null) {
            instance = new ConsentHolder(context);
            ConsentManager.getInstance().init(instance.context);
            ConsentManager.getInstance().addListener(instance);
            instance.context.registerReceiver(instance.networkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        instance.callback = callback;
        // Checking right away lets the callback run inside init when consent is already stored,
        // instead of waiting for the next change.
        instance.onIdChanged(instance.getConsentString());
    }

    public static ConsentHolder getInstance() throws InitializationException {
        if (instance == null) {
            throw new InitializationException("DPGKit is not initialized. Call ConsentHolder.init first.");
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public Context getApplicationContext() {
        return context;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public String getConsentString() {
        return ConsentManager.getInstance().getConsentString();
    }

    public boolean isConsentRequired() {
        return ConsentManager.getInstance().hasConsent();
    }

    public boolean addConsentListener(ConnectivityCallback listener) {
        return ConsentManager.getInstance().addListener(listener);
    }

    public boolean removeConsentListener(ConnectivityCallback listener) {
        return ConsentManager.getInstance().removeListener(listener);
    }

    /**
     * The contains check stops a listener from being registered twice, so it gets each broadcast
     * only once.
     */
    public void addNetworkListener(NetworkChangeListener listener) {
        if (!networkListeners.contains(listener)) {
            networkListeners.add(listener);
        }
    }

    public void removeNetworkListener(NetworkChangeListener listener) {
        networkListeners.remove(listener);
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        onIdChanged(getConsentString());
    }

    /**
     * The first consent string whose purposes the user granted (the CMP's parsed purpose consents
     * hold a 1) runs the init callback, once; a string stored on a refusal does not.
     */
    @Override
    public void onIdChanged(String consentString) {
        // Consent needs a non-empty string and a 1 somewhere in the parsed purpose consents, so a
        // stored string whose purposes are all 0 gives false. The flag is written even when no
        // callback is waiting.
        consent = !TextUtils.isEmpty(consentString) && PreferenceManager.getDefaultSharedPreferences(context)
                .getString("IABConsent_ParsedPurposeConsents", "").contains("1");
        if (!consent || callback == null) {
            return;
        }
        ConsentCallback ready = callback;
        // Cleared before the call, so if onConsent leads back into onIdChanged the callback does
        // not run a second time.
        callback = null;
        ready.onConsent();
    }

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no ConnectivityManager or no active network, listeners are told the device is
            // disconnected.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
            boolean connected = info != null && info.isConnected();
            for (NetworkChangeListener listener : networkListeners) {
                listener.onNetworkChanged(connected);
            }
        }
    };
}

package nl.melveza.android.ellano.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.config.AppConfig;

import nl.mirofen.android.lib.Util;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.mgr.ChangeEventsManager;

/**
 * This class resembles a {@link BroadcastReceiver} that listens for network connection change intents
 * that are broadcasted.
 */
public class AppConnectionChangeReceiver extends BroadcastReceiver {
    // Enable or disable debug output.
    private static final boolean DEBUG = AppConfig.IS_BETA;

    /**
     * Created without an initial check, so the first real check runs on the first broadcast. It
     * uses the application instance rather than the receiver's context.
     */
    private final NetworkConnectionState connectionState = new NetworkConnectionState(EllaNoApp.getInstance(), false);

    // Possible connection state.
    public enum ConnectionChangeState {
        DISCONNECTED,
        WAITING,
        CONNECTED
    }

    /**
     * Maps the NetworkInfo state to a simple
     * ConnectionChangeState value we understand.
     */
    public static ConnectionChangeState toConnectionChangeState(NetworkInfo networkInfo) {
        // A null info, and every state other than CONNECTING or CONNECTED, maps to DISCONNECTED.
        ConnectionChangeState ret = ConnectionChangeState.DISCONNECTED;
        if (networkInfo != null) {
            // When the network info object is NOT null, examine the current network state.
            if (networkInfo.getState() == NetworkInfo.State.CONNECTING) {
                ret = ConnectionChangeState.WAITING;

            } else if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                ret = ConnectionChangeState.CONNECTED;
            }
        }
        return ret;
    }

    /**
     * Receives the network change intents, checks the current network
     * connection state and notifies the listeners.
     *
     * @param context   The context in which the receiver is running.
     * @param intent    The intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Check the state of the network connection.
        final boolean state = connectionState.checkState();

        // Notify all listeners of the change event.
        ChangeEventsManager.getInstance().notifyNetworkChanged(state);
    }

    /**
     * A simple configuration handler that is able to detect the current network connection state.
     */
    public static class NetworkConnectionState {
        public ConnectivityManager connectivityManager = null;

        /**
         * Wi-Fi network information.
         */
        public NetworkInfo wifiNetworkInfo = null;

        /**
         * Mobile network information.
         */
        public NetworkInfo mobileNetworkInfo = null;

        private boolean wifiConnected = false;

        private boolean mobileConnected = false;

        /**
         * Same as passing false for initialCheck.
         */
        public NetworkConnectionState(Context context) {
            this(context, false);
        }

        /**
         * Initializes the current network connection state with the corresponding parameters.
         *
         * @param context           The context in which the receiver is running.
         * @param initialCheck      Flag to check the network state right away.
         */
        public NetworkConnectionState(Context context, boolean initialCheck) {
            reset();

            wifiConnected = false;
            mobileConnected = false;

            // The context must not be null here.
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (initialCheck) {
                // Set the right flags based on the current state.
                checkState();
            }
        }

        /**
         * Resets the network information object.
         */
        private synchronized void reset() {
            this.mobileNetworkInfo = null;
            this.wifiNetworkInfo = null;
        }

        /**
         * Collects and updates the network information about the current network
         * connection state.
         */
        public synchronized boolean checkState() {
            final ConnectionChangeState wifiChangeState;
            final ConnectionChangeState mobileChangeState;

            // Use the provided interface to collect specific information about the Wi-Fi network connection state.
            wifiNetworkInfo = Util.ViewHelper.getWifiNetworkInfo(connectivityManager);
            // After this method at most one of the two info fields is non-null: the Wi-Fi info
            // when Wi-Fi is connected, otherwise the mobile info.
            mobileNetworkInfo = null;

            if (DEBUG) {
                StringBuilder sb = new StringBuilder();
                sb.append("[checkState] networkInfo=").append((wifiNetworkInfo == null ? "**NULL**" : wifiNetworkInfo.toString()));
            }

            // Get the connection state when network information is available.
            wifiChangeState = toConnectionChangeState(wifiNetworkInfo);

            // CONNECTED sets the flag, DISCONNECTED clears it, and WAITING leaves it as it was.
            // A flag therefore keeps its last value while a connection is pending.
            switch (wifiChangeState) {
                case CONNECTED:
                    setWifiConnected(true);
                    break;
                case DISCONNECTED:
                    setWifiConnected(false);
                    break;
            }

            // If we don't have a Wi-Fi connection right now, let's check the mobile network.
            if (!wifiConnected) {
                // Reset the Wi-Fi network information.
                wifiNetworkInfo = null;

                // Use the provided interface to collect specific information about the mobile network connection state.
                mobileNetworkInfo = Util.ViewHelper.getMobileNetworkInfo(connectivityManager);

                if (DEBUG) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("[checkState] mobileNetworkInfo=").append((mobileNetworkInfo == null ? "**NULL**" : mobileNetworkInfo.toString()));
                }

                // Get the connection state when network information is available.
                mobileChangeState = toConnectionChangeState(mobileNetworkInfo);

                // Mobile is only queried when Wi-Fi is not flagged as connected.
                switch (mobileChangeState) {
                    case CONNECTED:
                        setMobileConnected(true);
                        break;
                    case DISCONNECTED:
                        setMobileConnected(false);
                        break;
                }
            }

            // The connection is OK when either WiFi or Mobile connectivity is available.
            return wifiConnected || mobileConnected;
        }

        /**
         * Not synchronized, unlike checkState() and reset().
         */
        public void setMobileConnected(boolean value) {
            if (DEBUG) {
                StringBuilder sb = new StringBuilder();
                sb.append("[setMobileConnected] value=").append(value);
            }
            mobileConnected = value;
        }

        public void setWifiConnected(boolean value) {
            if (DEBUG) {
                StringBuilder sb = new StringBuilder();
                sb.append("[setWifiConnected] value=").append(value);
            }
            wifiConnected = value;
        }
    }

    /**
     * Package-private access to the debug switch.
     */
    static boolean isDebug() {
        return DEBUG;
    }
}

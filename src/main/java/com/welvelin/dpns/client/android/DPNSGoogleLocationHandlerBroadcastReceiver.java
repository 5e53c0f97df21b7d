package com.welvelin.dpns.client.android;

/**
 * Default Google Location Update Broadcast Receiver.
 */
public class DPNSGoogleLocationHandlerBroadcastReceiver extends LocationUpdateReceiver {

}

package com.welvelin.dpns.client.android;

/**
 * Boot receiver; all handling is inherited from {@link ConfigRefreshReceiver}.
 */

public class DPNSBootHandlerReceiver extends ConfigRefreshReceiver {
}

package com.welvelin.dpns.client.android;

/**
 * Default Push Message Service.
 *
 * Receives incoming push notifications and processes them.
 */
public class DPNSGooglePushHandlerService extends PushMessageService
{
}

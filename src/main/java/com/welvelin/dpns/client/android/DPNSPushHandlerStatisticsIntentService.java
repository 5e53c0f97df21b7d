/*
 * Empty subclass; all behaviour comes from ActionIntentService.
 */
package com.welvelin.dpns.client.android;

public class DPNSPushHandlerStatisticsIntentService extends ActionIntentService {

}

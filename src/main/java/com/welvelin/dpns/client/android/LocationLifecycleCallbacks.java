package com.welvelin.dpns.client.android;

import android.app.Activity;

/**
 * Monitors Activity lifecycle events regarding the location tracking service
 * 
 */
public class LocationLifecycleCallbacks extends ActivityCallbacks {
    private LocationTracker locationMonitor;

    /**
     * Creates a callback listener for activity state changes
     * 
     * @param locationMon Location monitor object that will handle start / stop events
     */
    public LocationLifecycleCallbacks(LocationTracker locationMon) {
        locationMonitor = locationMon;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Runs on every resume. LocationTracker ignores the start call while monitoring is already
        // running.
        locationMonitor.startLocationMonitoring(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Monitoring keeps running when location may be retrieved in the background
        if (!DPNSLocationPermissionHandler.hasBackgroundPermission(activity)) {
            locationMonitor.stopLocationMonitoring(activity);
        }
    }
}

/*
 * Keeps the device's latest location from the Google Play services fused location provider in a
 * process-wide singleton. init must run before getInstance, which throws otherwise, and builds a
 * GoogleApiClient that reports back to this object. setEnabled(true) connects the client if
 * needed, and updates are requested either at once or from onConnected. Each update replaces
 * lastLocation, returned by getLocation, and is passed to every registered listener.
 */
package com.drasalor.kit.base.util;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import app.util.DeviceAppInfo;

public class LocationCollector implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    /**
     * Created once by init; later init calls keep this instance but replace appContext, which the
     * permission checks read.
     */
    private static LocationCollector instance;
    private List<LocationUpdateListener> listeners;
    private Location lastLocation = null;
    /**
     * Updates are requested only while this is true, both in start and in onConnected.
     */
    private boolean collecting = false;
    private static Context appContext;

    private LocationCollector(final Context context) {

        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

        if (code != ConnectionResult.SUCCESS) {
            new StringBuilder().append("Google Play service is not available (status=").append(code).append(")");
        }

        this.listeners = new ArrayList<LocationUpdateListener>();

        this.apiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

    }

    /**
     * A second call does not rebuild the client, so the first context stays bound to it.
     */
    public static void init(Context context) {
        LocationCollector.appContext = context;
        if(instance == null) {
            instance = new LocationCollector(context);
        }
    }

    public static LocationCollector getInstance() throws LocationCollectorInitializationException {
        if(LocationCollector.instance == null) {
            throw new LocationCollectorInitializationException("Location collector wasn't initialized properly before getting instance");
        }
        return LocationCollector.instance;
    }

    /**
     * Does nothing unless collecting is set; when the client is not yet connected, the request
     * happens later in onConnected.
     */
    public void start() {
        if(collecting) {
            if(apiClient.isConnected()) {
                requestLocationUpdates();
            } else {
                apiClient.connect();
            }
        }
    }
    
    /**
     * Built once and reused: 10 * 60 * 1000 = 600,000 ms between regular updates, at most one
     * every 5,000 ms when faster fixes are available, and only after moving at least 150 m.
     */
    protected void createLocationRequest() {
        if(locationRequest == null) {
            locationRequest = new LocationRequest();
            locationRequest.setInterval(10 * 60 * 1000);     // Update interval in milliseconds
            locationRequest.setFastestInterval(5 * 1000);   // Fastest update interval in ms
            locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
            locationRequest.setSmallestDisplacement(150);   // Minimum displacement in meters
        }
    }

    /**
     * Removes this object's update request but leaves the client connected, so a later start can
     * request updates at once.
     */
    public void stopLocationUpdates() {
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
    }

    /**
     * Null until onConnected or an update delivers a location, and also when the provider has no
     * last known location.
     */
    public Location getLocation() {
    	return this.lastLocation;
    }

    public boolean isEnabled() {
        return collecting;
    }
    public void setEnabled(boolean enabled) {
        this.collecting = enabled;
        if (this.collecting) {
            this.start();
        } else {
            this.stopLocationUpdates();
        }
    }

    @Deprecated
    public void addListener(LocationUpdateListener listener) {
        this.listeners.add(listener);
    }

    protected void requestLocationUpdates() {
        // Without the location permission nothing is requested; calling start or setEnabled(true)
        // again retries.
        if (!DeviceAppInfo.hasLocationPermission(appContext)) return;

        createLocationRequest();
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (!DeviceAppInfo.hasLocationPermission(appContext)) return;

        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

        new StringBuilder().append("Location changed, LAST location: ").append(lastLocation);

        // Collection may have been switched off while the client was connecting, so the flag is
        // checked again.
        if (collecting) {
            requestLocationUpdates();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        new StringBuilder().append("onConnectionFailed() ").append(connectionResult);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        new StringBuilder().append("onConnectionSuspended() ").append(cause);
    }

    @Override
    public void onLocationChanged(Location location) {
        new StringBuilder().append("Location changed, location: ").append(location);
        // Stored before the listeners run, so a listener that calls getLocation sees the same
        // value.
        lastLocation = location;
        if (!this.listeners.isEmpty()) {
            for (LocationUpdateListener listener : this.listeners) {
                listener.onLocation(lastLocation);
            }
        }
    }

	/**
	 * The interface Location Update Listener.
	 */
    public interface LocationUpdateListener {
        void onLocation(Location location);
    }

    /**
     * A specialized exception for location collector errors.
     */
    public static class LocationCollectorInitializationException extends Exception {
        /**
         * Constructor.
         *
         * @param message the detail message
         */
        public LocationCollectorInitializationException(String message) {
            super(message);
        }
    }
}

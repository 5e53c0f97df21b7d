/*
 * Base for location requests: it obtains the fused location provider client from the request's
 * context, passes it to the subclass's performTask and returns the resulting task. The listeners
 * attached in call have empty bodies, so completion and failure are left to whoever holds the
 * returned task.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

abstract class LocationTaskRequest extends PriorityLocationRequest<Task<Void>>
{
    protected abstract Task<Void> performTask(FusedLocationProviderClient client) throws DPNSException;

    @Override
    public Task<Void> call() throws DPNSException
    {
        Context context = getContext();

        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);

        return performTask(client)
                .addOnCompleteListener(task -> {
                })
                .addOnFailureListener(e -> {
                });
    }

    LocationTaskRequest(Context context, GeotagPreferences geotagStorage)
    {
        super(context, geotagStorage);
    }
}

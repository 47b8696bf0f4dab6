// Stand-in for Play services' GeofencingClient (play-services-location): LocationServices watches
// the added regions against the location a run sets.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class GeofencingClient {

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        synchronized (LocationServices.class) {
            LocationServices.FENCES.computeIfAbsent(pendingIntent, p -> new ArrayList<>());
            for (Geofence geofence : request.getGeofences()) {
                LocationServices.FENCES.get(pendingIntent).add((Geofence.Region) geofence);
            }
        }
        // This stub always succeeds at once, whereas Play services' task can fail, for instance
        // without location permission.
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        LocationServices.forget(pendingIntent);
        return Tasks.forResult(null);
    }
}

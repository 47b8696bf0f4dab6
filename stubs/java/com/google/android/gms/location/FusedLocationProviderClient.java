// Stand-in for Play services' FusedLocationProviderClient (play-services-location): the location
// comes from LocationServices.setLocation, set by the run in place of the device.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    /**
     * The request's interval and priority are ignored here; the real client honours them.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        synchronized (LocationServices.class) {
            LocationServices.CALLBACKS.put(callback, new Handler(looper));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        synchronized (LocationServices.class) {
            LocationServices.CALLBACKS.remove(callback);
        }
        return Tasks.forResult(null);
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(LocationServices.last);
    }
}

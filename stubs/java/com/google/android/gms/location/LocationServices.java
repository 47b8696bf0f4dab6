// Stand-in for Play services' fused location and geofencing (play-services-location): the
// device's location source and the Play services app are absent here, so a run sets the location
// with setLocation; the clients hand it to their callbacks and report geofence entries and exits.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LocationServices {
    static final Map<LocationCallback, Handler> CALLBACKS = new HashMap<>();
    static final Map<PendingIntent, List<Geofence.Region>> FENCES = new HashMap<>();
    /**
     * Inside-state is keyed by request id alone and shared by all pending intents.
     */
    private static final Set<String> INSIDE = new HashSet<>();
    static Context context;
    static Location last;

    private LocationServices() {}

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        LocationServices.context = context.getApplicationContext();
        return new FusedLocationProviderClient();
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        LocationServices.context = context.getApplicationContext();
        return new GeofencingClient();
    }

    /** The device moved: callbacks get the location; crossed geofences send their intents. */
    public static synchronized void setLocation(Location location) {
        last = location;
        LocationResult result = LocationResult.create(Collections.singletonList(location));
        for (Map.Entry<LocationCallback, Handler> entry : CALLBACKS.entrySet()) {
            LocationCallback callback = entry.getKey();
            entry.getValue().post(() -> callback.onLocationResult(result));
        }
        float[] distance = new float[1];
        for (Map.Entry<PendingIntent, List<Geofence.Region>> entry : FENCES.entrySet()) {
            List<String> entered = new ArrayList<>(), exited = new ArrayList<>();
            for (Geofence.Region region : entry.getValue()) {
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        region.latitude, region.longitude, distance);
                boolean inside = distance[0] <= region.radius;
                // A region fires only when its inside-state flips, so the first fix inside a new
                // geofence sends ENTER whatever initial trigger the request set.
                if (inside == INSIDE.contains(region.requestId)) continue;
                if (inside) INSIDE.add(region.requestId); else INSIDE.remove(region.requestId);
                // Only enter and exit are sent here; Play services also reports dwell after the
                // loitering delay.
                int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                if ((region.transitions & transition) != 0) (inside ? entered : exited).add(region.requestId);
            }
            send(entry.getKey(), Geofence.GEOFENCE_TRANSITION_ENTER, entered);
            send(entry.getKey(), Geofence.GEOFENCE_TRANSITION_EXIT, exited);
        }
    }

    private static void send(PendingIntent pendingIntent, int transition, List<String> ids) {
        if (ids.isEmpty()) return;
        try {
            pendingIntent.send(context, 0, GeofencingEvent.putTransition(new Intent(), transition,
                    ids.toArray(new String[0])));
        } catch (PendingIntent.CanceledException e) {
            FENCES.remove(pendingIntent);
        }
    }

    static synchronized void forget(PendingIntent pendingIntent) {
        FENCES.remove(pendingIntent);
        INSIDE.clear();
    }
}

// Stand-in for Play services' GeofencingEvent (play-services-location): no location service
// runs on this device to detect geofence crossings, so the device side is the static
// putTransition/putError hooks, which write an event into an intent that the app's geofence
// receiver is then sent; fromIntent reads it back.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    private static final String EXTRA_TRANSITION = "gms.location.geofence.transition";
    private static final String EXTRA_IDS = "gms.location.geofence.ids";
    private static final String EXTRA_ERROR = "gms.location.geofence.error";

    private final int transition;
    private final int errorCode;
    private final List<Geofence> triggering = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        errorCode = intent.getIntExtra(EXTRA_ERROR, -1);
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_IDS);
        if (ids != null) {
            // These carry only the request id, where Play services returns the registered
            // geofences.
            for (String id : ids) triggering.add(() -> id);
        }
    }

    /** Null when the intent carries no geofencing event. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || !(intent.hasExtra(EXTRA_TRANSITION) || intent.hasExtra(EXTRA_ERROR))) {
            return null;
        }
        return new GeofencingEvent(intent);
    }

    public boolean hasError() { return errorCode != -1; }

    public int getErrorCode() { return errorCode; }

    public int getGeofenceTransition() { return transition; }

    public List<Geofence> getTriggeringGeofences() { return triggering; }

    /** Device hook: marks the intent as reporting a transition (a Geofence constant) of these geofences. */
    public static Intent putTransition(Intent intent, int transition, String... requestIds) {
        ArrayList<String> ids = new ArrayList<>();
        for (String id : requestIds) ids.add(id);
        return intent.putExtra(EXTRA_TRANSITION, transition).putStringArrayListExtra(EXTRA_IDS, ids);
    }

    /** Device hook: marks the intent as reporting a geofencing error with this status code. */
    public static Intent putError(Intent intent, int errorCode) {
        return intent.putExtra(EXTRA_ERROR, errorCode);
    }
}

// Stand-in for Play services' GeofenceStatusCodes (play-services-location): no location
// service runs here; these are the geofencing error codes a GeofencingEvent can carry (see its
// putError hook).
package com.google.android.gms.location;

public final class GeofenceStatusCodes {
    public static final int GEOFENCE_NOT_AVAILABLE = 1000;
    public static final int GEOFENCE_TOO_MANY_GEOFENCES = 1001;
    public static final int GEOFENCE_TOO_MANY_PENDING_INTENTS = 1002;

    private GeofenceStatusCodes() {}
}

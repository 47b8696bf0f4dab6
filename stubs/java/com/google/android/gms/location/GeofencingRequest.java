// Stand-in for Play services' GeofencingRequest (play-services-location): no location service
// runs here; the request only holds its geofences and initial trigger.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {
    public static final int INITIAL_TRIGGER_ENTER = 1;
    public static final int INITIAL_TRIGGER_DWELL = 4;

    private final List<Geofence> geofences;
    private final int initialTrigger;

    private GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
        this.geofences = geofences;
        this.initialTrigger = initialTrigger;
    }

    public List<Geofence> getGeofences() { return new ArrayList<>(geofences); }

    public int getInitialTrigger() { return initialTrigger; }

    public static final class Builder {
        private final List<Geofence> geofences = new ArrayList<>();
        private int initialTrigger = INITIAL_TRIGGER_ENTER | INITIAL_TRIGGER_DWELL;

        public Builder setInitialTrigger(int initialTrigger) { this.initialTrigger = initialTrigger; return this; }

        public Builder addGeofences(List<Geofence> geofences) { this.geofences.addAll(geofences); return this; }

        public GeofencingRequest build() {
            if (geofences.isEmpty()) throw new IllegalArgumentException("a geofencing request needs at least one geofence");
            return new GeofencingRequest(new ArrayList<>(geofences), initialTrigger);
        }
    }
}

// Stand-in for Play services' Geofence (play-services-location): no location service runs
// here to watch regions, so a geofence is a checked value; transitions are reported through
// GeofencingEvent's device hooks.
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private double latitude, longitude;
        private float radius = -1;
        private long expiration;
        private int transitions;

        public Builder setRequestId(String requestId) { this.requestId = requestId; return this; }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /**
         * Only checked for being set: regions never expire here, while Play services drops a
         * geofence once this duration passes.
         */
        public Builder setExpirationDuration(long millis) { expiration = millis; return this; }

        public Builder setTransitionTypes(int transitions) { this.transitions = transitions; return this; }

        /** Needs a request id, a region with positive radius, transitions and an expiration. */
        public Geofence build() {
            if (requestId == null) throw new IllegalArgumentException("a geofence needs a request id");
            if (radius <= 0) throw new IllegalArgumentException("a geofence needs a circular region");
            if (transitions == 0) throw new IllegalArgumentException("a geofence needs transition types");
            if (expiration == 0) throw new IllegalArgumentException("a geofence needs an expiration duration");
            return new Region(requestId, latitude, longitude, radius, transitions);
        }
    }

    /** A circular region; LocationServices reports a device entering or leaving it. */
    final class Region implements Geofence {
        final String requestId;
        final double latitude, longitude;
        final float radius;
        final int transitions;

        Region(String requestId, double latitude, double longitude, float radius, int transitions) {
            this.requestId = requestId;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.transitions = transitions;
        }

        @Override public String getRequestId() { return requestId; }

        @Override public String toString() {
            return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius + " t=" + transitions + "]";
        }
    }
}

// Stand-in for Google Maps' MarkerOptions (play-services-maps, whose renderer needs Play
// services on a device): the fields a Marker starts with.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }

    public MarkerOptions title(String title) { this.title = title; return this; }

    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }

    public BitmapDescriptor getIcon() { return icon; }
}

// Stand-in for Google Maps' PolylineOptions (play-services-maps, whose renderer needs Play
// services on a device): holds the width and colour a Polyline starts with.
package com.google.android.gms.maps.model;

public final class PolylineOptions {
    float width = 10f;
    int color = 0xff000000;

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }
}

// Stand-in for Google Maps' Polyline (play-services-maps, whose renderer needs Play services
// on a device): a line held by the stand-in GoogleMap, with its points, width and colour.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final float width;
    private final int color;
    private final Runnable onRemove;
    private List<LatLng> points = new ArrayList<>();

    public Polyline(PolylineOptions options, Runnable onRemove) {
        width = options.width;
        color = options.color;
        this.onRemove = onRemove;
    }

    public void remove() { onRemove.run(); }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }

    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); }

    public float getWidth() { return width; }

    public int getColor() { return color; }
}

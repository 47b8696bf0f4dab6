// Stand-in for Google Maps' Marker (play-services-maps, whose renderer needs Play services on
// a device): a marker held by the stand-in GoogleMap; remove() takes it off that map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final Runnable onRemove;
    private final LatLng position;
    private final String title;
    private Object tag;

    public Marker(MarkerOptions options, Runnable onRemove) {
        this.onRemove = onRemove;
        position = options.position;
        title = options.title;
    }

    public LatLng getPosition() { return position; }

    public String getTitle() { return title; }

    public Object getTag() { return tag; }

    public void setTag(Object tag) { this.tag = tag; }

    public void remove() { onRemove.run(); }
}

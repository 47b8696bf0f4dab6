// Stand-in for Google Maps' UiSettings (play-services-maps, whose renderer needs Play
// services on a device): holds the map's control switches.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean compass = true, rotateGestures = true, zoomControls, mapToolbar = true;

    UiSettings() {}

    public void setCompassEnabled(boolean enabled) { compass = enabled; }

    public boolean isCompassEnabled() { return compass; }

    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }

    public boolean isRotateGesturesEnabled() { return rotateGestures; }

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }

    public boolean isZoomControlsEnabled() { return zoomControls; }

    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }

    public boolean isMapToolbarEnabled() { return mapToolbar; }
}

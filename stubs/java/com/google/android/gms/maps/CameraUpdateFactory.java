// Stand-in for Google Maps' CameraUpdateFactory (play-services-maps, whose renderer needs Play
// services on a device).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        // The zoom is ignored, unlike Google Maps.
        return new CameraUpdate(LatLngBounds.builder().include(target).build(), 0);
    }
}

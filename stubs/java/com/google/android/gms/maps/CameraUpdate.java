// Stand-in for Google Maps' CameraUpdate (play-services-maps, whose renderer needs Play
// services on a device): a camera move to fit bounds; with nothing drawn, the padding does not
// change where the camera looks, so the target is the bounds' centre.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * Only the centre is kept; Google Maps also sets the zoom to fit.
     */
    LatLng target() { return bounds.getCenter(); }

    @Override
    public String toString() { return "fit " + bounds.southwest + ".." + bounds.northeast + " pad " + padding; }
}

// Stand-in for Google Maps' BitmapDescriptor (play-services-maps, whose renderer needs Play
// services on a device): wraps the bitmap a marker is drawn with.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) { this.bitmap = bitmap; }
}

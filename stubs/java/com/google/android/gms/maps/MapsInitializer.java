// Stand-in for Google Maps' MapsInitializer (play-services-maps, whose renderer needs Play
// services on a device): the stand-in maps need no set-up, so this reports success (0).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {}

    public static synchronized int initialize(Context context) {
        // Always 0 here; the real call can return a Play services error code.
        return 0;
    }
}

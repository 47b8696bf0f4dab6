package uk.co.ixbeza.app.utils.geofences;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;

import java.util.ArrayList;
import java.util.List;

import uk.co.ixbeza.app.data.db.models.Location;

/**
 * Builds the geofences for the game's outdoor locations. Each geofence's request id is the local
 * id of its Location, so a transition can be turned back into a task group unlock.
 */
public class GeofenceUtils {

    public static final String GEOFENCE_ID_DELIMITER = ",";

    private GeofenceUtils() {}

    /**
     * The broadcast Location Services sends on a transition; GeofenceBroadcastReceiver hands it to
     * GeofenceTransitionsJobIntentService. The same intent is used to remove the geofences again.
     */
    public static PendingIntent getGeofencePendingIntent(Context context) {
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        // The same component and request code 0 on each call give the same PendingIntent. Removal
        // therefore matches the intent used when adding.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Location Services fills in the transition, so the intent must stay mutable.
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    /**
     * One enter/exit geofence per location with coordinates, with the location's activation range
     * as radius. Returns null when no location has coordinates.
     */
    public static GeofencingRequest buildGeofencingRequest(List<Location> locations) {
        List<Geofence> geofences = new ArrayList<>();
        for (Location location : locations) {
            // Locations missing either coordinate are skipped. Non-numeric text that is not empty
            // makes parseDouble throw NumberFormatException.
            if (TextUtils.isEmpty(location.getLatitude()) || TextUtils.isEmpty(location.getLongitude())) {
                continue;
            }
            // Location Services allows at most 100 active geofences per app. Beyond that, adding
            // fails with GEOFENCE_TOO_MANY_GEOFENCES.
            geofences.add(new Geofence.Builder()
                    .setRequestId(String.valueOf(location.getId()))
                    .setCircularRegion(Double.parseDouble(location.getLatitude()),
                            Double.parseDouble(location.getLongitude()),
                            location.getActivationRange())
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build());
        }
        // GeofencingRequest.Builder.build() throws when no geofence was added, so callers must
        // handle null instead.
        if (geofences.isEmpty()) {
            return null;
        }
        return new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(geofences)
                .build();
    }
}

/*
 * Maps a geofencing status code to a message from the app's string resources, looked up through
 * the given context so the text follows the device language.
 */
package uk.co.ixbeza.app.utils.geofences;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.location.GeofenceStatusCodes;

import uk.co.ixbeza.app.R;

/**
 * Turns the status codes returned by the geofencing API into readable text.
 */
public class GeofenceErrorMessages {

    /**
     * Private constructor: the class is only used through its static method.
     */
    private GeofenceErrorMessages() {}

    public static String getErrorString(Context context, int errorCode) {
        Resources resources = context.getResources();
        // Only three codes have their own text; any other value, success codes included, falls
        // through to the unknown-error string.
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return resources.getString(R.string.geofence_not_available);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return resources.getString(R.string.geofence_too_many_geofences);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return resources.getString(R.string.geofence_too_many_pending_intents);
            default:
                return resources.getString(R.string.unknown_geofence_error);
        }
    }
}

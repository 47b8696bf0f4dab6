package uk.co.ixbeza.app.utils.geofences;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.MyServiceImpl;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.List;

import uk.co.ixbeza.app.R;

/**
 * Listener for geofence transition changes.
 *
 * Receives geofence transition events from Location Service and sends a local broadcast with the
 * ids of the triggered geofences.
 */
public class GeofenceTransitionsJobIntentService extends MyServiceImpl {
    private static final String TAG = "GeofenceTransitionsIS";

    private static final String CHANNEL_ID = "channel_01";


    /**
     * This ID must be unique-within-app for all work from this JobIntentService.
     */
    private static final int JOB_ID = 573;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent intent) {
        // Every enqueue for this service passes the same JOB_ID, so all geofence work shares one
        // job queue.
        enqueueWork(context, GeofenceTransitionsJobIntentService.class, JOB_ID, intent);
    }

    /**
     * Receives incoming intents from Location Services, broadcasts the triggered geofence ids
     * and logs the transition details.
     * @param intent
     */
    @Override
    protected void onHandleWork(Intent intent) {

        // Returns null when the intent does not carry a geofencing event. The later checks guard
        // each use against that case.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // Handling errors
        if ( geofencingEvent != null && geofencingEvent != null && geofencingEvent.hasError() ) {
            String errorMessage = GeofenceErrorMessages.getErrorString(this,
                    geofencingEvent.getErrorCode() );
            Log.e(TAG, errorMessage);
            return;
        }

        // A null event yields 0, which matches neither ENTER nor EXIT, so it falls through to the
        // invalid-type log below.
        int geofenceTransition = geofencingEvent != null ? geofencingEvent.getGeofenceTransition() : 0;

        // Only enter and exit are broadcast. Any other transition, such as dwell, is logged as
        // invalid.
        if ( geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER
                || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT ) {

            List<Geofence> triggeringGeofences;
            String geofenceTransitionDetails = null;
            if (geofencingEvent != null) {
                triggeringGeofences = geofencingEvent.getTriggeringGeofences();

                if(triggeringGeofences != null) {
                    // Get the transition details as a String.
                    geofenceTransitionDetails = getGeofenceTransitionDetails(
                            geofenceTransition,
                            triggeringGeofences
                    );
                }

                // Broadcast the triggered geofence ids and log the transition details.
                String[] geofenceIds = new String[triggeringGeofences.size()];
                for(int i =0; i < triggeringGeofences.size(); i++) {
                Geofence fence = triggeringGeofences.get(i);
                geofenceIds[i] = fence.getRequestId();
                }
                // The details string joins ids with ", ", while this joins them with
                // GeofenceUtils.GEOFENCE_ID_DELIMITER for the notification text. For example,
                // fences "a" and "b" give "Entered: a, b" in the details.
                Object[] args = new Object[] {geofenceTransitionDetails,
                        TextUtils.join(GeofenceUtils.GEOFENCE_ID_DELIMITER,
                                geofenceIds)};

                Intent notifyIntent = new Intent();

                notifyIntent.addCategory("uk.co.ixbeza.app.geofence.CATEGORY_LOCATION_SERVICES");
                notifyIntent.setAction("uk.co.ixbeza.app.geofence.ACTION_GEOFENCE_TRANSITION");

                notifyIntent.putExtra("Geofences", geofenceIds);

                // A local broadcast only reaches receivers registered in this app's process.
                LocalBroadcastManager.getInstance(this).sendBroadcast(notifyIntent);

                Log.d("Geofence Detection", getString(R.string.geofence_transition_notification_title,
                        args));
                Log.i(TAG, geofenceTransitionDetails);
            }
        } else {
            String invalidTransError = getString(R.string.geofence_transition_invalid_type,
                    geofenceTransition);
            Log.e(TAG, invalidTransError);
        }
    }

    /**
     * Gets transition details and returns them as a formatted string.
     *
     * @param geofenceTransition    The ID of the geofence transition.
     * @param triggeringGeofences   The geofence(s) triggered.
     * @return                      The transition details formatted as String.
     */
    private String getGeofenceTransitionDetails(
            int geofenceTransition,
            List<Geofence> triggeringGeofences) {

        // Any transition other than enter or exit maps to the unknown-transition text.
        String geofenceTransitionString = getTransitionString(geofenceTransition);

        // Get the Ids of each geofence that was triggered.
        ArrayList triggeringGeofencesIdsList = new ArrayList();
        for (Geofence geofence : triggeringGeofences) {
            triggeringGeofencesIdsList.add(geofence.getRequestId());
        }
        String triggeringGeofencesIdsString = TextUtils.join(", ", triggeringGeofencesIdsList);

        return geofenceTransitionString + ": " + triggeringGeofencesIdsString;
    }

    /** Maps geofence transition types to their human-readable equivalents. */
    private String getTransitionString(int transitionType) {
        switch (transitionType) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                return getString(R.string.geofence_transition_entered);
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return getString(R.string.geofence_transition_exited);
            default:
                return getString(R.string.unknown_geofence_transition);
        }
    }
}

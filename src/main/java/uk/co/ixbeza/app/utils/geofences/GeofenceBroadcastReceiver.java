package uk.co.ixbeza.app.utils.geofences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for geofence transition changes.
 *
 * Receives geofence transition events from Location Service and hands them to
 * {@link GeofenceTransitionsJobIntentService} for processing.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    /**
     * Receives incoming intents from Location Services and enqueues them as work for the
     * geofence transitions service.
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Does no work on the broadcast thread; the intent is handed unchanged to the job queue,
        // where the long-running handling happens.
        GeofenceTransitionsJobIntentService.enqueueWork(context, intent);
    }
}

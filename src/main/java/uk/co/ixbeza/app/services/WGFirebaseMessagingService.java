package uk.co.ixbeza.app.services;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives push messages (the game and user topics, and the live-task push published over the
 * realtime channel) and hands each one to the app as a local broadcast with
 * PUSH_NOTIFICATION_ACTION, carrying the notification title and body and every data field as
 * extras.
 */
public class WGFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = WGFirebaseMessagingService.class.getSimpleName();

    public static final String PUSH_NOTIFICATION_ACTION = "uk.co.ixbeza.app.services.WGFirebaseMessagingService.PUSH_NOTIFICATION";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent = new Intent(PUSH_NOTIFICATION_ACTION);

        // Data-only messages have no notification part, so the intent then carries no title or
        // body.
        if (remoteMessage.getNotification() != null) {
            intent.putExtra("title", remoteMessage.getNotification().getTitle());
            intent.putExtra("body", remoteMessage.getNotification().getBody());
        }
        // Data fields are added after title and body, so a data key named "title" or "body"
        // overwrites them.
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }

        // Only receivers registered in this process get the broadcast; if none is registered, the
        // message is dropped.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "New push token: " + token);
    }
}

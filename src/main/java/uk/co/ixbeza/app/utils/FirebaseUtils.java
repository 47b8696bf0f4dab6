/*
 * Thin static wrappers over Firebase Crashlytics logging and custom keys, over Cloud Messaging
 * topic subscriptions for a game and a user, and over Analytics events.
 */
package uk.co.ixbeza.app.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * The Crashlytics wrappers are synchronized on the class object, so calls to them from different
 * threads run one at a time; the messaging and analytics methods are not.
 */
public class FirebaseUtils {
    synchronized public static void crashLogException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }
    synchronized public static void crashLogMessage(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }
    synchronized public static void crashSetString(String key, String message) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, message);
    }
    synchronized public static void crashSetInt(String key, int value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
    synchronized public static void crashSetBool(String key, boolean value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    /**
     * Topic names are "game_" or "user_" plus the numeric id, for example "game_12" and "user_7".
     */
    public static void joinPushChannelForGame(int gameId, int userId) {
        // Subscribe to both the game topic and the user topic
        FirebaseMessaging.getInstance().subscribeToTopic("game_" + gameId);
        FirebaseMessaging.getInstance().subscribeToTopic("user_" + userId);
    }

    /**
     * Unsubscribes from the same two topic names that joinPushChannelForGame subscribes to, so
     * both methods must be given the same ids.
     */
    public static void leavePushChannelForGame(int gameId, int userId) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("game_" + gameId);
        FirebaseMessaging.getInstance().unsubscribeFromTopic("user_" + userId);
    }

    public static void analyticsLogActivityOpened(String activityName, FirebaseAnalytics mFirebaseAnalytics) {
        Bundle bundle = new Bundle();

        // Logs one fixed event name with an empty bundle.
        mFirebaseAnalytics.logEvent("GMAdjustPointsActivity_opened", bundle);
    }

    public static void analyticsLogEvent(String eventType, FirebaseAnalytics mFirebaseAnalytics) {
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent(eventType, bundle);
    }

    public static void analyticsLogEvent(Context context, String eventType, Bundle bundle) {
        // Uses the application context, so the Analytics instance is not tied to the lifetime of
        // the context that was passed in.
        FirebaseAnalytics.getInstance(context.getApplicationContext())
                .logEvent(eventType, bundle);
    }

}

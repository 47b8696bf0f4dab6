// Stand-in for Firebase Cloud Messaging topic management: the FCM service isn't reachable
// here, so topic subscriptions are only kept for this process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = new TreeSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Any name is accepted here; the real call throws on an invalid topic name.
     */
    public synchronized Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    /** Stand-in hook: the topics this device is subscribed to now. */
    public synchronized Set<String> getSubscribedTopics() {
        return new TreeSet<>(topics);
    }
}

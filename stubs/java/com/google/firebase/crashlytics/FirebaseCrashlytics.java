// Stand-in for Firebase Crashlytics: the crash-reporting service isn't reachable here, so a
// report (the exception with the custom keys and recent log lines set so far) goes to
// android.util.Log instead of being uploaded.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, Object> keys = new TreeMap<>();
    private final ArrayDeque<String> logs = new ArrayDeque<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void recordException(Throwable throwable) {
        Log.w(TAG, "non-fatal; keys " + keys + "; log " + logs, throwable);
    }

    public synchronized void log(String message) {
        if (logs.size() == 64) logs.removeFirst();
        logs.addLast(message);
    }

    public void setCustomKey(String key, String value) { putKey(key, value); }

    public void setCustomKey(String key, int value) { putKey(key, value); }

    public void setCustomKey(String key, boolean value) { putKey(key, value); }

    private synchronized void putKey(String key, Object value) {
        keys.put(key, value);
    }
}

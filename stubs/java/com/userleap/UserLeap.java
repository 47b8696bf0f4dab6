// Stand-in for the UserLeap (Sprig) survey SDK: the survey service isn't reachable here, so
// no survey is ever available: the visitor's id and attributes are only kept for this process
// and written to android.util.Log, track answers NO_SURVEY (DISABLED before configure) on the
// main thread, and presentSurvey shows nothing.
package com.userleap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class UserLeap {
    public static final UserLeap INSTANCE = new UserLeap();
    private static final String TAG = "UserLeap";

    private String environmentId;
    private String userId;
    private final Map<String, Object> attributes = new TreeMap<>();

    private UserLeap() {}

    public synchronized void configure(Context context, String environmentId) {
        this.environmentId = environmentId;
    }

    public synchronized void setUserIdentifier(String userId) {
        this.userId = userId;
    }

    public synchronized void setVisitorAttribute(String key, Object value) {
        attributes.put(key, value);
        Log.i(TAG, "visitor " + userId + " " + key + "=" + value);
    }

    public synchronized void logout() {
        userId = null;
        attributes.clear();
    }

    public synchronized void track(String event, Function1<? super SurveyState, Unit> handleSurveyState) {
        SurveyState state = environmentId == null ? SurveyState.DISABLED : SurveyState.NO_SURVEY;
        Log.i(TAG, "event " + event + " by " + userId + " " + attributes + ": " + state);
        new Handler(Looper.getMainLooper()).post(() -> handleSurveyState.invoke(state));
    }

    public void presentSurvey(Activity activity) {
        Log.i(TAG, "no survey to present");
    }
}

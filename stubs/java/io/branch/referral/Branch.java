// Stand-in for the Branch deep-link SDK: the Branch link service isn't reachable here, so a
// session's referring parameters come straight from the link that opened the app: each query
// parameter of the link URI (the opening activity's intent data, or withData) becomes a key,
// with "+clicked_branch_link" true and "~referring_link" the link; without a link,
// "+clicked_branch_link" is false. "+is_first_session" is true for the install's first
// session, whose parameters are kept (in SharedPreferences) as the first referring params.
// The auto instance opens a session when the first activity of the process starts.
package io.branch.referral;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static Branch instance;
    private final Context context;
    private final SharedPreferences prefs;
    private JSONObject firstParams = new JSONObject();
    private JSONObject latestParams = new JSONObject();
    private BranchReferralInitListener autoListener;
    private boolean autoSessionOpened;
    private boolean firstSessionDone;

    private Branch(Context context) {
        this.context = context;
        prefs = context == null ? null : context.getSharedPreferences("branch_stand_in", Context.MODE_PRIVATE);
        if (prefs != null) {
            firstSessionDone = prefs.getBoolean("first_session_done", false);
            try {
                firstParams = new JSONObject(prefs.getString("first_params", "{}"));
            } catch (JSONException e) {
                firstParams = new JSONObject();
            }
        }
    }

    public static synchronized Branch getAutoInstance(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new Branch(app);
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityStarted(Activity activity) { instance.openAutoSession(activity); }
                @Override public void onActivityCreated(Activity a, Bundle b) {}
                @Override public void onActivityResumed(Activity a) {}
                @Override public void onActivityPaused(Activity a) {}
                @Override public void onActivityStopped(Activity a) {}
                @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
                @Override public void onActivityDestroyed(Activity a) {}
            });
        }
        return instance;
    }

    /** The auto instance, or one without a context (no persistence) if none was made yet. */
    public static synchronized Branch getInstance() {
        if (instance == null) instance = new Branch(null);
        return instance;
    }

    public Context getApplicationContext() { return context; }

    public synchronized JSONObject getFirstReferringParams() { return firstParams; }

    public synchronized JSONObject getLatestReferringParams() { return latestParams; }

    /** The listener hears the auto session: now if it was opened already, else when it opens. */
    public synchronized void initSession(BranchReferralInitListener listener) {
        autoListener = listener;
        if (autoSessionOpened) deliver(listener, latestParams, null);
    }

    public static InitSessionBuilder sessionBuilder(Activity activity) {
        return new InitSessionBuilder(activity);
    }

    private synchronized void openAutoSession(Activity activity) {
        if (autoSessionOpened) return;
        autoSessionOpened = true;
        openSession(activity.getIntent() == null ? null : activity.getIntent().getData(), autoListener);
    }

    private synchronized void openSession(Uri link, BranchReferralInitListener listener) {
        JSONObject params = new JSONObject();
        try {
            if (link != null) {
                for (String name : link.getQueryParameterNames()) params.put(name, link.getQueryParameter(name));
                params.put("~referring_link", link.toString());
            }
            params.put("+clicked_branch_link", link != null);
            params.put("+is_first_session", !firstSessionDone);
        } catch (JSONException | UnsupportedOperationException e) {
            deliver(listener, null, new BranchError("Cannot read link " + link + ": " + e.getMessage(), -113));
            return;
        }
        latestParams = params;
        if (!firstSessionDone) {
            firstSessionDone = true;
            firstParams = params;
            if (prefs != null) {
                prefs.edit().putBoolean("first_session_done", true).putString("first_params", params.toString()).apply();
            }
        }
        deliver(listener, params, null);
    }

    private static void deliver(BranchReferralInitListener listener, JSONObject params, BranchError error) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onInitFinished(params, error));
    }

    public static class InitSessionBuilder {
        private final Activity activity;
        private BranchReferralInitListener callback;
        private Uri data;

        InitSessionBuilder(Activity activity) { this.activity = activity; }

        public InitSessionBuilder withCallback(BranchReferralInitListener callback) {
            this.callback = callback;
            return this;
        }

        public InitSessionBuilder withData(Uri data) {
            this.data = data;
            return this;
        }

        /** Opens a new session from withData's link, or else the activity's intent data. */
        public void reInit() {
            Uri link = data != null ? data : activity.getIntent() == null ? null : activity.getIntent().getData();
            Branch branch = getInstance();
            branch.autoSessionOpened = true;
            branch.openSession(link, callback);
        }
    }
}

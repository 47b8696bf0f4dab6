/*
 * Sets up process-wide state when the app starts: logging, an asynchronous security-provider
 * update, an orientation lock applied to each new activity, and Branch deep-link handling that
 * writes codes and flags into the "WG_PREFS" preferences. Link data flows from the first-launch
 * block and the Branch session callback into those preferences. activityResumed later reads them
 * back and broadcasts a pending link. Activities are expected to call activityResumed and
 * activityPaused to keep the static visibility flag current, and activityStart and activityStop to
 * report screen views to a lazily created analytics tracker.
 */
package uk.co.ixbeza.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ixbeza.app.ui.join.AccessActivity;
import uk.co.ixbeza.app.ui.pre_step.VideoPopupActivity;
import uk.co.ixbeza.app.ui.steps.VideoPlayerActivity;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.logging.LogCategory;
import uk.co.ixbeza.app.utils.logging.WGLog;

public class WildgooseApplication extends Application implements Configuration.Provider {

    private static final String TAG = WildgooseApplication.class.getSimpleName();

    /**
     * Created on first use by getTracker; the methods here reach it only through that method, so
     * they never see it null.
     */
    Tracker tracker;
    /**
     * Read once in onCreate from a boolean resource; it chooses portrait or landscape for every
     * activity created afterwards.
     */
    boolean smallScreen;
    /**
     * Held by both the first-launch block in onCreate and the Branch session callback, so the two
     * never read and write the deep-link preferences at the same time.
     */
    private final Object mDeepLinkLock = new Object();
    /**
     * Set by activityResumed and cleared by activityPaused; the Branch callback reads it to decide
     * whether to start AccessActivity at once.
     */
    private static boolean activityVisible;

    static {
        // Runs when the class is first loaded, before onCreate; if the library cannot be loaded an
        // UnsatisfiedLinkError is thrown and the application does not start.
        System.loadLibrary("VuforiaSample");
    }

    /**
     * WorkManager schedules its jobs with job scheduler ids from this range, clear of the fixed
     * ids of the app's own job services (1, 2, 573, 2000): a job with the same id replaces theirs.
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setJobSchedulerJobIdRange(10000, 20000).build();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialised first so every later step in onCreate can log through WGLog.
        WGLog.initialize(this, false);
        WGLog.i("WildGoose Application starting", LogCategory.APP);

        smallScreen = getResources().getBoolean(R.bool.small_screen);

        // The install runs asynchronously, so onCreate carries on without waiting for it.
        upgradeSecurityProvider();

        // One-time removal of the ZoomTables.data file
        final SharedPreferences prefs = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE);
        // The "fixed" key is a run-once marker: once written, the delete is skipped on every later
        // start; delete() returning false for an absent file is ignored, so the marker is set
        // either way.
        if (!prefs.contains("fixed")) {
            File dir = getFilesDir();
            File file = new File(dir, "ZoomTables.data");
            file.delete();
            prefs.edit().putBoolean("fixed", true).apply();
        }

        // The callback fires for every activity this process creates, so orientation is set in one
        // place rather than in each activity.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Check if activity is floating
                TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsFloating});
                // Defaults to false when the theme does not set windowIsFloating, so such
                // activities are locked; recycle releases the TypedArray and must come after the
                // read.
                boolean isFloating = a.getBoolean(0, false);
                a.recycle();

                Log.i(TAG,  "Activity theme isFloating?: " + isFloating);

                // Only apply orientation lock if activity is not floating
                if (!isFloating &&
                        !(activity instanceof VideoPopupActivity) &&
                        !(activity instanceof VideoPlayerActivity)) {
                    // Example: on a small-screen device a full-screen activity is locked to
                    // portrait, and the same activity on a larger device to landscape; floating
                    // windows and the two video activities keep the orientation they declare.
                    if (smallScreen ) {
                        Log.i(TAG, "Small screen");
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        Log.i(TAG, "Big screen or Video player");
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });

        // Creates the Branch singleton that the Branch.getInstance() calls below rely on.
        Branch.getAutoInstance(this);

        // First Install initialization
        SharedPreferences firstPrefs = getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
        // Only the key's presence counts, not its stored value.
        boolean firstLaunchCompleted = firstPrefs.contains("FIRST_LAUNCH_COMPLETED");

        synchronized (mDeepLinkLock) {
            // The flag is written before anything is read from Branch, so an exception below still
            // leaves this block skipped on every later launch.
            if (!firstLaunchCompleted) {
                firstPrefs.edit().putBoolean("FIRST_LAUNCH_COMPLETED", true).apply();
                try {
                    JSONObject firstReferringParams = Branch.getInstance().getFirstReferringParams();

                    // When the install came from a clicked link with a non-empty code, that code
                    // is kept as FIRST_INSTALL_DEEPLINK_CODE and any DEEPLINK_CODE is dropped, so
                    // activityResumed finds no code to broadcast.
                    if (firstReferringParams != null && firstReferringParams.optBoolean("+clicked_branch_link", false))  {
                        String deeplinkCode = firstReferringParams.optString("code", "");
                        if (!deeplinkCode.isEmpty()) {
                            // Store the code as first intall
                            SharedPreferences.Editor editor = firstPrefs.edit();
                            editor.putString("FIRST_INSTALL_DEEPLINK_CODE", deeplinkCode);
                            editor.remove("DEEPLINK_CODE");
                            editor.apply();
                        }
                    }
                } catch (Exception e) {
                    // Any failure while reading the referring parameters is logged and startup
                    // continues.
                    WGLog.e("Exception in branch initialization", LogCategory.ERROR, e);
                }
            }
        }

        // Initialize session to handle any other branch link (within app calls)
        Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                // Runs for each Branch session start, under the same lock as the first-launch
                // block.
                synchronized (mDeepLinkLock) {
                    try {
                        if (error != null) {
                            // On a Branch error the message is reported and nothing is stored.
                            FirebaseUtils.crashLogMessage("Branch SDK error: " + error.getMessage());
                            return;
                        }

                        if (referringParams == null) {
                            return;
                        }
                        String deeplinkCode = referringParams.optString("code", "");
                        boolean isDeepLinkClick = referringParams.optBoolean("+clicked_branch_link", false);
                        boolean isFirstSession = referringParams.has("+is_first_session") && referringParams.optBoolean("+is_first_session", false);
                        boolean hasCodeParam = referringParams.has("code");
                        // True only when Branch reports a clicked link in its first session and
                        // the parameters carry a "code" key, even an empty one.
                        boolean isFirstInstall = isDeepLinkClick && isFirstSession && hasCodeParam;

                        SharedPreferences sharedPrefs = getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);

                        // Determine if this is a true deep link launch (first install scenario)
                        // vs. a normal app launch that just happens to have a lingering branch session
                        boolean isAppFirstInstall = !sharedPrefs.contains("APP_OPENED_BEFORE");
                        boolean needsNormalLaunchRecorded =!sharedPrefs.getBoolean("NORMAL_LAUNCH_RECORDED", false);
                        // Example: a fresh install opened from a link has no APP_OPENED_BEFORE, so
                        // this is true; a later launch without a click is false and sets
                        // NORMAL_LAUNCH_RECORDED; after that a click gives false because both
                        // earlier terms are false. A second link launch before any normal launch
                        // is still true, because NORMAL_LAUNCH_RECORDED is still unset.
                        boolean isDeepLinkLaunch = (isAppFirstInstall || needsNormalLaunchRecorded) && isDeepLinkClick;

                        // Update "APP_OPENED_BEFORE" on first launch everrywhere else state marked
                        // as a normal launch. This is so we can track the state of the app accross
                        // session for the deep link launch.
                        if (isAppFirstInstall) {
                            sharedPrefs.edit().putBoolean("APP_OPENED_BEFORE", true).apply();
                        }

                        if (!isDeepLinkLaunch) {
                            sharedPrefs.edit().putBoolean("NORMAL_LAUNCH_RECORDED", true).apply();
                        }

                        // A "code" key holding an empty string passes this test but fails the
                        // isEmpty checks below, so nothing is stored for it.
                        if (isDeepLinkClick && hasCodeParam) {
                            // Handle first install deep link
                            if ((isFirstInstall || isDeepLinkLaunch) && !sharedPrefs.contains("FIRST_INSTALL_DEEPLINK_CODE")) {
                                if (!deeplinkCode.isEmpty()) {
                                    // Store this as the first install code
                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putString("FIRST_INSTALL_DEEPLINK_CODE", deeplinkCode);
                                    editor.putString("DEEPLINK_CODE", deeplinkCode);
                                    editor.putBoolean("DEEPLINK_PROCESSED", false);
                                    editor.putBoolean("FIRST_INSTALL_PROCESSED", false);
                                    editor.apply();

                                    // Broadcast the first install deep link event
                                    Intent firstInstallIntent = new Intent("uk.co.ixbeza.app.FIRST_INSTALL_DEEP_LINK");
                                    firstInstallIntent.putExtra("code", deeplinkCode);
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(firstInstallIntent);

                                    // If app is active, launch with delay
                                    if (WildgooseApplication.isActivityVisible()) {
                                        // Use a handler to delay the launch slightly
                                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                            // NEW_TASK is required because the activity is started
                                            // from the application context, and CLEAR_TOP brings
                                            // an existing AccessActivity to the top; if no
                                            // activity is visible nothing starts here, and the
                                            // stored code waits for activityResumed.
                                            Intent intent = new Intent(getApplicationContext(), AccessActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("FROM_FIRST_INSTALL_DEEP_LINK", true);
                                            startActivity(intent);
                                        }, 300); // 300ms delay
                                    }
                                }
                                // Returns even when the code was empty or the guard already
                                // existed, so a first-install session never reaches the
                                // normal-link path.
                                return;
                            }

                            // Handle normal deep link scenario (when app is already installed)
                            if (isDeepLinkClick && !deeplinkCode.isEmpty()) {
                                // Store the code for onResume handling
                                SharedPreferences.Editor editor = sharedPrefs.edit();
                                // Stored with a timestamp and DEEPLINK_PROCESSED false, so
                                // activityResumed can pick the code up later if it is not acted on
                                // now.
                                editor.putString("DEEPLINK_CODE", deeplinkCode);
                                editor.putLong("DEEP_LINK_TIMESTAMP", System.currentTimeMillis());
                                editor.putBoolean("DEEPLINK_PROCESSED", false);
                                editor.apply();

                                // apply() updates the in-memory preferences at once, so the
                                // DEEPLINK_PROCESSED just written reads false and only the two
                                // game flags decide the result.
                                boolean buttonConditions = !sharedPrefs.getBoolean("GAME_LOADED", false) &&
                                        !sharedPrefs.getBoolean("GAME_IN_PROGRESS", false) &&
                                        !sharedPrefs.getBoolean("DEEPLINK_PROCESSED", false);

                                // Only process if we're not in the middle of a game
                                if (WildgooseApplication.isActivityVisible() && buttonConditions) {
                                    SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
                                    prefsEditor.putBoolean("DEEPLINK_PROCESSED", false);
                                    prefsEditor.apply();

                                    // Unlike the first-install path, this starts at once, with no
                                    // delay and no FROM_FIRST_INSTALL_DEEP_LINK extra.
                                    Intent intent = new Intent(getApplicationContext(), AccessActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions are logged so the callback never throws back into Branch.
                        WGLog.e("Exception in branch session initialization", LogCategory.ERROR, e);
                    }
                }
            }
        });
    }

    /**
     * Synchronized so two callers cannot each create a tracker; it is built from the
     * global_tracker XML configuration.
     */
    synchronized Tracker getTracker() {
        if (null == tracker) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    /**
     * Clearing the screen name keeps later hits from carrying the stopped screen's name; the
     * package lookup after it only feeds the log message.
     */
    public void activityStop(ComponentName componentName) {
        getTracker().setScreenName(null);
        try {
            PackageManager pm = getPackageManager();
            ActivityInfo aInfo = pm.getActivityInfo(componentName, 0);
            WGLog.d("Logging end activity " + aInfo.name, LogCategory.APP);
        } catch (PackageManager.NameNotFoundException e) {
            WGLog.e("Activity not found when logging end activity: " + componentName, LogCategory.ERROR, e);
        }
    }

    /**
     * Looks up the activity's class name, sets it as the screen name, then sends one screen-view
     * hit that carries it; if the component is not found, no hit is sent and only the error is
     * logged.
     */
    public void activityStart(ComponentName componentName) {
        PackageManager pm = getPackageManager();
        try {
            ActivityInfo aInfo = pm.getActivityInfo(componentName, 0);
            getTracker().setScreenName(aInfo.name);
            getTracker().send(new HitBuilders.AppViewBuilder().build());
            WGLog.d("Logging start activity " + aInfo.name, LogCategory.APP);
        } catch (PackageManager.NameNotFoundException e) {
            WGLog.e("Activity not found when logging start activity: " + componentName, LogCategory.ERROR, e);
        }
    }

    /**
     * Example: a bundle holding a=1 and b="x" gives {"a":1,"b":"x"}. A null bundle returns null
     * rather than "{}", and a key whose put throws is skipped; JSONObject.wrap returns null for
     * values it cannot convert, and put with a null value leaves the key out.
     */
    public static String getJSONFromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException e) {
                // No op
            }
        }
        return json.toString();
    }

    /**
     * On failure a system notification from Play services is shown; an IllegalArgumentException
     * from an error code it cannot show is printed and ignored.
     */
    private void upgradeSecurityProvider() {
        ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {
                // Provider is up to date
            }

            @Override
            public void onProviderInstallFailed(int errorCode, Intent intent) {
                // Provider install failed, show error notification
                try {
                    GoogleApiAvailability.getInstance().showErrorNotification(WildgooseApplication.this, errorCode);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Reflects the most recent activityResumed or activityPaused call.
     */
    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
        // A static method has no context of its own, so it borrows the one Branch holds; when that
        // is null only the visibility flag changes.
        Context context = Branch.getInstance().getApplicationContext();
        if (context != null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);

            // Don't process deep links if any of these conditions are true
            boolean gameLoaded = sharedPrefs.getBoolean("GAME_LOADED", false);
            boolean gameInProgress = sharedPrefs.getBoolean("GAME_IN_PROGRESS", false);

            // Skip processing if game is loaded or in progress
            if (gameLoaded || gameInProgress) {
                return;
            }

            // Only process deep link if not already processed or being processed
            String deepLinkCode = sharedPrefs.getString("DEEPLINK_CODE", "");
            boolean deepLinkProcessed = sharedPrefs.getBoolean("DEEPLINK_PROCESSED", false);

            // Each resume sends the broadcast again while the code is non-empty and
            // DEEPLINK_PROCESSED is false; the broadcast carries no extras, so receivers must read
            // the code from the preferences after the 500ms delay.
            if (!deepLinkCode.isEmpty() && !deepLinkProcessed) {
                if (context != null) {
                    Log.i(TAG, "Signaling deep link available on app resume: " + deepLinkCode);

                    // Add a small delay to ensure all resources are properly initialized
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        // Not marked as processed here; the receiver handles it
                        Intent deepLinkIntent = new Intent("uk.co.ixbeza.app.DEEP_LINK_OPENED");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(deepLinkIntent);
                        Log.i(TAG, "Broadcast sent for deep link processing");
                    }, 500); // 500ms delay
                }
            }
        }
    }

    public static void activityPaused() {
        // Between one activity's pause and the next one's resume this reads false, so a Branch
        // callback landing in that gap does not start AccessActivity.
        activityVisible = false;
    }
}

/*
 * Runs the entry screen where a player types, scans or receives by deep link a game code, then
 * resolves that code on a pool thread into a theme and game download before opening the login or
 * join screen. Deep-link codes travel through the "WG_PREFS" preferences as DEEPLINK_CODE and
 * FIRST_INSTALL_DEEPLINK_CODE, each with a processed flag. onCreate, onStart, onResume, a local
 * broadcast receiver and the Branch callback all read these codes. Each path puts the code in the
 * edit text, sets the matching processed flag and clicks the next button, so later lifecycle
 * checks skip a code already submitted. GAME_LOADED and GAME_IN_PROGRESS block auto-joining and
 * stop onStop and onDestroy from clearing codes. Separately, Play in-app updates run a flexible
 * update and offer a restart once it is downloaded.
 */
package uk.co.ixbeza.app.ui.join;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.espresso.IdlingResource;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.springframework.web.client.HttpClientErrorException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.network.GameNotFoundException;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.managers.DownloadManager;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.SimpleIdlingResource;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;
import uk.co.ixbeza.app.utils.constants.Extras;

/**
 * Implements the alert callback so that alerts built by CommonUtils.populateAndShowBlockingAlert
 * can report back to this activity. Both callbacks at the end of the class only log or do nothing.
 */
public class AccessActivity extends AbstractActivity implements CommonUtils.AlertActionListener {
    private static final String TAG = AccessActivity.class.getSimpleName();
    /**
     * Request code for the scanner activity. onActivityResult uses it to tell a scan result apart
     * from the update flow's result.
     */
    private static final int SCAN_CODE = 1;
    /**
     * Passed to startUpdateFlowForResult. The matching result in onActivityResult is only logged,
     * and only when it is not RESULT_OK.
     */
    private static final int APP_UPDATE_REQUEST_CODE = 43;
    private RESTService restService;
    EditText gameCodeEditText;
    Button btnNext;
    TextView versionCode;
    /**
     * Set to true just before a scanned code is submitted. displaySpecificQRErrorOrStandardError
     * reads it to pick the QR-specific not-found message, then resets it.
     */
    boolean fromScan = false;

    String rejoinPin;
    /**
     * Team id taken from the part after "/" in the entered code. It is also written to TRIBE_ID
     * and kept across recreation through onSaveInstanceState.
     */
    private String tribeId;
    /**
     * A new dialog is made on every next-button click. It is dismissed by clearLoadingState on
     * success or by showBlockingErrorAlert on failure, so both of those expect btnNextClicked to
     * have run first.
     */
    private ProgressDialog pd;
    private GameManager mGameManager;

    /**
     * Assigned only in checkForUpdateAndRegisterListener. onCreate calls that method before it
     * uses this field, and onStop expects the field to be set.
     */
    private AppUpdateManager appUpdateManager;
    /**
     * Registered in checkForUpdateAndRegisterListener and unregistered in onStop, or by itself
     * once the update reaches INSTALLED.
     */
    private InstallStateUpdatedListener installStateUpdatedListener;

    // Conditional: Create a member variable which holds a reference to the IdlingResource
    @Nullable
    private SimpleIdlingResource mIdlingResource;
    /**
     * A single editor shared by every method here, including the pool-thread join code. Whichever
     * apply or commit runs next writes all changes queued on it.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    /**
     * Kept in a field so that onDestroy can unregister the same instance it registered.
     */
    private BroadcastReceiver firstInstallDeepLinkReceiver;

    /**
     * Creates the idling resource on first call. Because onCreate calls this method, the field is
     * non-null for the rest of the activity's life.
     */
    @VisibleForTesting
    public IdlingResource getIdlingResource() {
        if (mIdlingResource == null) {
            mIdlingResource = new SimpleIdlingResource();
        }
        return mIdlingResource;
    }

    /**
     * The order matters here. Views are bound before the receiver is registered and before
     * performNextStep runs, because both fill the edit text and click the button.
     * checkForUpdateAndRegisterListener must run before the update-info query below, since it
     * assigns appUpdateManager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Draws the layout behind the system bars. This is why the insets listener below pushes
        // the version label clear of the navigation bar.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_access);
        restService = RESTClient.getClient().create(RESTService.class);
        gameCodeEditText = findViewById(R.id.gameCodeEditText);
        btnNext = findViewById(R.id.btnNext);
        versionCode = findViewById(R.id.versionCode);
        versionCode.setText("4.5.0");
        // Adds the system-bar bottom inset to the label's current bottom margin. For example, a 16
        // px margin with a 48 px navigation bar becomes 64 px.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rl_background), (view, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            if (versionCode != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) versionCode.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin + insets.bottom);
                versionCode.setLayoutParams(layoutParams);
            }
            // Returns the insets unconsumed so that child views still receive them.
            return windowInsets;
        });
        prefs = this.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
        editor = prefs.edit();

        // Register receiver for first install deep link broadcasts
        firstInstallDeepLinkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String code = intent.getStringExtra("code");
                Log.i(TAG, "Received first install deep link broadcast with code: " + code);
                if (!TextUtils.isEmpty(code)) {
                    // Check if we already have a game loaded or in progress
                    boolean gameLoaded = prefs.getBoolean("GAME_LOADED", false);
                    boolean gameInProgress = prefs.getBoolean("GAME_IN_PROGRESS", false);
                    boolean firstInstallProcessed = prefs.getBoolean("FIRST_INSTALL_PROCESSED", false);
                    
                    // Only use the deep link if no game is loaded/in progress and we haven't processed a first install code yet
                    if (!gameLoaded && !gameInProgress && !firstInstallProcessed) {
                        // setText also fires the text watcher, so the next button is enabled
                        // before the automatic click below.
                        gameCodeEditText.setText(code);
                        // Mark that we've processed the first install deep link
                        editor.putBoolean("FIRST_INSTALL_PROCESSED", true);
                        editor.apply();
                        // Automatically trigger the join process
                        btnNext.performClick();
                    }
                }
            }
        };
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this process
        // reach it. It stays registered until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                firstInstallDeepLinkReceiver,
                new IntentFilter("uk.co.ixbeza.app.FIRST_INSTALL_DEEP_LINK"));

        checkForUpdateAndRegisterListener();

        // Conditional: If you are making asynchronous calls in your
        // production code, you can create an IdlingResource in your activity, and increment/decrement it
        // as you perform asynchronous operations. Espresso will not continue running test steps until
        // all of the registered resources are idle.
        getIdlingResource();
        if (mIdlingResource != null) {
            mIdlingResource.setIdleState(true);
        }

        // Only afterTextChanged does any work. It keeps the button disabled while the field is
        // empty, including after clearLoadingState empties it.
        gameCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                btnNext.setEnabled(!gameCodeEditText.getText().toString().isEmpty());
            }
        });

        // Without saved state the team id starts as null, and it is only filled again when a code
        // containing "/" is submitted.
        if (savedInstanceState != null) {
            tribeId = savedInstanceState.getString("tribeId");
        } else {
            tribeId = null;
        }

        mGameManager = GameManager.getInstance(this);

        // Process existing game state first
        performNextStep();

        // A game with live gameplay that is already loaded makes the game manager wait for a
        // rejoin event.
        if (mGameManager.getCurrentGame() != null) {
            if (mGameManager.getCurrentGame().getLiveGameplay()) {
                // Live gameplay: expect a rejoin event
                mGameManager.setWaitingForRejoinEvent(true);
                Log.d("WG", "WAITINGFORREJOINEVENT = YES");
            }
        }

        // A second update-info query. It offers the restart when an update downloaded earlier is
        // still waiting to be installed.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    promptRestartDialog();
                }
            }
        });
    }

    /**
     * Code sources are tried in order: first the first-install code (or a launch with the
     * first-install extra), then the stored regular code, then checkForDeepLink. Each branch that
     * auto-joins returns at once so that only one code is submitted per start.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Check for pending deep links (handling both first install and standard ones)
        String firstInstallDeepLinkCode = prefs.getString("FIRST_INSTALL_DEEPLINK_CODE", "");
        String deepLinkCode = prefs.getString("DEEPLINK_CODE", "");
        boolean deepLinkProcessed = prefs.getBoolean("DEEPLINK_PROCESSED", false);
        boolean firstInstallProcessed = prefs.getBoolean("FIRST_INSTALL_PROCESSED", false);

        // Check if this activity was launched from a first install deep link intent
        boolean fromFirstInstallIntent = getIntent().getBooleanExtra("FROM_FIRST_INSTALL_DEEP_LINK", false);

        // If this activity was launched from a first install intent, we should process the deep link
        // regardless of GAME_LOADED or GAME_IN_PROGRESS state
        if (fromFirstInstallIntent || !firstInstallDeepLinkCode.isEmpty() && !firstInstallProcessed &&
                !prefs.getBoolean("GAME_LOADED", false) && !prefs.getBoolean("GAME_IN_PROGRESS", false)) {

            // The first-install code wins when both codes are stored. The regular code is used
            // only when the first-install code is empty.
            String codeToUse = !firstInstallDeepLinkCode.isEmpty() ? firstInstallDeepLinkCode : deepLinkCode;

            // If both codes are empty, for example a launch with the extra but nothing stored,
            // nothing happens here and the regular checks below still run.
            if (!codeToUse.isEmpty()) {
                gameCodeEditText.setText(codeToUse);

                // Mark the deep link as processed based on its source
                if (!firstInstallDeepLinkCode.isEmpty()) {
                    editor.putBoolean("FIRST_INSTALL_PROCESSED", true);
                }

                if (!deepLinkCode.isEmpty()) {
                    editor.putBoolean("DEEPLINK_PROCESSED", true);
                }

                editor.apply();

                // Automatically click the next button to join the game
                btnNext.performClick();
                return; // Skip checking for other deeplinks
            }
        } else if (!firstInstallDeepLinkCode.isEmpty() && (firstInstallProcessed ||
                prefs.getBoolean("GAME_LOADED", false) ||
                prefs.getBoolean("GAME_IN_PROGRESS", false))) {
            // Clear unused first install code
            Log.i(TAG, "Clearing unused first install deep link code (game already loaded/in progress)");
            editor.putString("FIRST_INSTALL_DEEPLINK_CODE", "");
            editor.putBoolean("FIRST_INSTALL_PROCESSED", false);
            editor.apply();
        }

        // If no first install deep link was processed, check for regular deep link
        if (!deepLinkCode.isEmpty() && !deepLinkProcessed) {
            Log.i(TAG, "Processing regular deep link code: " + deepLinkCode);

            // Mark as processed immediately
            editor.putBoolean("DEEPLINK_PROCESSED", true);
            editor.apply();

            // Apply the deep link
            gameCodeEditText.setText(deepLinkCode);

            // Automatically click the next button to join the game
            btnNext.performClick();
            return; // Skip checking for direct deep links
        }

        // If no stored deep links, check for direct deep links
        Log.i(TAG, "No stored deep links, checking for URL intents");
        checkForDeepLink();
    }

    /**
     * Replacing the intent lets the following onStart reach checkForDeepLink with the new link's
     * URI. Without this, getIntent would still return the intent that first launched the activity.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Expires a stored regular code 24 hours, or 86,400,000 ms, after DEEP_LINK_TIMESTAMP. A code
     * with no timestamp reads as 0, so any non-empty code without one counts as expired at once.
     */
    private void checkForStaleDeepLinks() {
        String deepLinkCode = prefs.getString("DEEPLINK_CODE", "");
        long timestamp = prefs.getLong("DEEP_LINK_TIMESTAMP", 0);
        boolean processed = prefs.getBoolean("DEEPLINK_PROCESSED", false);

        // If we have a deep link code but it's more than 24 hours old, clear it
        if (!deepLinkCode.isEmpty() &&
                System.currentTimeMillis() - timestamp > TimeUnit.HOURS.toMillis(24)) {
            Log.i(TAG, "Clearing expired deep link (older than 24 hours)");
            editor.putString("DEEPLINK_CODE", "");
            editor.putBoolean("DEEPLINK_PROCESSED", false);
            editor.apply();
        }
    }

    /**
     * Tries three sources in order: a stored code not yet processed, then the activity's intent
     * URI resolved through a Branch session, then Branch's latest referring params. Only the first
     * source whose conditions hold is used.
     */
    public void checkForDeepLink() {
        checkForStaleDeepLinks();
        String existingDeepLinkCode = prefs.getString("DEEPLINK_CODE", "");
        boolean alreadyProcessed = prefs.getBoolean("DEEPLINK_PROCESSED", false);

        // Runs after the expiry check above, so a stored code older than 24 hours is already empty
        // here.
        if (!TextUtils.isEmpty(existingDeepLinkCode) && !alreadyProcessed) {
            boolean gameLoaded = prefs.getBoolean("GAME_LOADED", false);
            boolean gameInProgress = prefs.getBoolean("GAME_IN_PROGRESS", false);

            // Don't auto-process this deep link if already in a game - let UI handle it
            if (gameLoaded || gameInProgress) {
                // Broadcast the deep link event for current context to handle
                Intent intent = new Intent("uk.co.ixbeza.app.DEEP_LINK_OPENED");
                intent.putExtra("code", existingDeepLinkCode);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                Log.i(TAG, "Sent broadcast for deep link that can't be processed now: " + existingDeepLinkCode);

                // Mark as processed to prevent repeated handling
                editor.putBoolean("DEEPLINK_PROCESSED", true);
                editor.apply();
                return;
            }

            gameCodeEditText.setText(existingDeepLinkCode);

            // Mark as processed immediately
            editor.putBoolean("DEEPLINK_PROCESSED", true);
            editor.apply();

            // Guards against an empty field before clicking, although the code checked above is
            // non-empty.
            if (!TextUtils.isEmpty(gameCodeEditText.getText().toString()))
                btnNext.performClick();
            return;
        }

        // If we're called directly from a deep link intent (onStart).
        if (getIntent() != null && getIntent().getData() != null) {
            Uri data = getIntent().getData();
            Log.i(TAG, "Direct deep link URI: " + data.toString());
            // reInit restarts the Branch session with the given URI, and the listener receives the
            // link's params or an error.
            Branch.sessionBuilder(this)
                    .withCallback(new Branch.BranchReferralInitListener() {
                        @Override
                        public void onInitFinished(JSONObject referringParams, BranchError error) {
                            if (error == null) {
                                // Check specifically for a clicked Branch link
                                if (referringParams != null && referringParams.optBoolean("+clicked_branch_link", false)) {
                                    // This was a direct Branch link - process the code
                                    String codeFromParams = referringParams.optString("code", "");
                                    Log.i(TAG, "Extracted code from Branch: " + codeFromParams);

                                    if (!TextUtils.isEmpty(codeFromParams)) {
                                        // Check if we've already got a game loaded
                                        boolean gameActive = prefs.getBoolean("GAME_LOADED", false) ||
                                                prefs.getBoolean("GAME_IN_PROGRESS", false);

                                        // With no active game, the code is stored with a fresh
                                        // timestamp and processed=false. The join is then queued
                                        // for the main thread, where the flag is set to true just
                                        // before the click.
                                        if (!gameActive) {
                                            // Save it to SharedPreferences and process it
                                            SharedPreferences.Editor tempEditor = prefs.edit();
                                            tempEditor.putString("DEEPLINK_CODE", codeFromParams);
                                            tempEditor.putLong("DEEP_LINK_TIMESTAMP", System.currentTimeMillis());
                                            tempEditor.putBoolean("DEEPLINK_PROCESSED", false);
                                            tempEditor.apply();

                                            // Process the code immediately - use a handler to ensure we're on the UI thread
                                            new Handler(Looper.getMainLooper()).post(() -> {
                                                gameCodeEditText.setText(codeFromParams);

                                                // Mark as processed
                                                SharedPreferences.Editor markEditor = prefs.edit();
                                                markEditor.putBoolean("DEEPLINK_PROCESSED", true);
                                                markEditor.apply();

                                                btnNext.performClick();
                                            });
                                        } else {
                                            // Store the deep link for later, in case they end their current game
                                            editor.putString("DEEPLINK_CODE", codeFromParams);
                                            editor.putLong("DEEP_LINK_TIMESTAMP", System.currentTimeMillis());
                                            editor.putBoolean("DEEPLINK_PROCESSED", true);
                                            editor.apply();

                                            // Send a broadcast that a deep link has been received, in case another displayed activity is listening
                                            LocalBroadcastManager.getInstance(AccessActivity.this)
                                                    .sendBroadcast(new Intent("uk.co.ixbeza.app.DEEP_LINK_OPENED"));
                                        }
                                    }
                                } else {
                                    // Fall back to a stored first install deep link
                                    String firstInstallDeepLinkCode = prefs.getString("FIRST_INSTALL_DEEPLINK_CODE", "");
                                    boolean firstInstallProcessed = prefs.getBoolean("FIRST_INSTALL_PROCESSED", false);

                                    // Only auto-join if we have a first install code and haven't processed it yet
                                    if (!TextUtils.isEmpty(firstInstallDeepLinkCode) && !firstInstallProcessed) {
                                        // Mark that we've processed the first install deep link
                                        editor.putBoolean("FIRST_INSTALL_PROCESSED", true);
                                        editor.apply();

                                        gameCodeEditText.setText(firstInstallDeepLinkCode);
                                        btnNext.performClick();
                                    }
                                }
                            } else {
                                // A Branch error is only logged. No code is submitted and no
                                // stored state changes.
                                Log.e(TAG, "Branch error: " + error.getMessage());
                            }
                        }
                    })
                    .withData(data)
                    .reInit();
            Log.d(TAG, "Using Branch.sessionBuilder().withCallback().withData().reInit() to handle deep link");
        } else {
            // No direct deep link, check for Branch's latest params as a fallback
            try {
                JSONObject referringParams = Branch.getInstance().getLatestReferringParams();
                boolean isAppOpen = prefs.contains("APP_OPENED_BEFORE");
                if (referringParams != null && referringParams.optBoolean("+clicked_branch_link", false) && !isAppOpen) {
                    String codeFromParams = referringParams.optString("code", "");

                    if (!TextUtils.isEmpty(codeFromParams)) {
                        // The code is stored as already processed before the direct click, so
                        // later lifecycle checks do not submit it a second time.
                        editor.putString("DEEPLINK_CODE", codeFromParams);
                        editor.putLong("DEEP_LINK_TIMESTAMP", System.currentTimeMillis());
                        editor.putBoolean("DEEPLINK_PROCESSED", true);
                        editor.apply();

                        gameCodeEditText.setText(codeFromParams);
                        btnNext.performClick();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error checking Branch latest params", e);
            }
        }
    }

    /**
     * Creates the update manager, registers the install listener, then queries for an update. A
     * flexible update downloads in the background. The listener offers a restart when the download
     * finishes and unregisters itself once the update reaches INSTALLED.
     */
    public void checkForUpdateAndRegisterListener() {
        appUpdateManager = AppUpdateManagerFactory.create(this);

        installStateUpdatedListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState installState) {
                if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                    promptRestartDialog();
                } else if (installState.installStatus() == InstallStatus.INSTALLED) {
                    // After the update is installed, unregister the listener.
                    if (appUpdateManager != null) {
                        appUpdateManager.unregisterListener(this);
                    }
                } else {
                    Log.i(TAG, "InstallStateUpdatedListener: state: " + installState.installStatus());
                }
            }
        };

        appUpdateManager.registerListener(installStateUpdatedListener);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(final AppUpdateInfo appUpdateInfo) {
                // The flow starts only when an update is available and the flexible type is
                // allowed. An update already downloaded instead leads to the restart prompt.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    try {
                        // The user's answer to the update dialog comes back through
                        // onActivityResult with APP_UPDATE_REQUEST_CODE.
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, AccessActivity.this, APP_UPDATE_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        Log.e(TAG, "Error requesting app update: " + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    promptRestartDialog();
                } else {
                    Log.d(TAG, "checkForAppUpdateAvailability:" + appUpdateInfo.installStatus());
                }
            }
        });
    }

    /**
     * Routes on the stored game flags. A game in progress resumes and opens the main menu. A
     * loaded game opens login or join. With neither flag, at most one stored code is
     * auto-submitted, in this order: first-install code, unprocessed regular code, then
     * UPDATE_CODE.
     */
    void performNextStep() {
        if (prefs.getBoolean("GAME_IN_PROGRESS", false)) {
            mGameManager.resumeGame();
            startActivity(new Intent(AccessActivity.this, MainMenuActivity.class));
        } else if (prefs.getBoolean("GAME_LOADED", false)) {
            // LOAD GAME
            if (mGameManager.getCurrentGame() == null || mGameManager.getCurrentTheme() == null) {
                mGameManager.setupPreloadedGame();
            }

            Game currentGame = mGameManager.getCurrentGame();
            // A null game counts as needing no login, so it goes to the join screen.
            if (currentGame != null ? currentGame.getUserAuthRequired() : false) {
                // Login requirement, go to login
                startActivity(new Intent(AccessActivity.this, LoginActivity.class));
            } else {
                // Go straight to join
                startActivity(new Intent(AccessActivity.this, JoinActivity.class));
            }
        } else {
            // If there's a first install deeplink code, use it first
            if (!TextUtils.isEmpty(prefs.getString("FIRST_INSTALL_DEEPLINK_CODE", "")) &&
                    !prefs.getBoolean("GAME_LOADED", false) &&
                    !prefs.getBoolean("GAME_IN_PROGRESS", false) &&
                    !prefs.getBoolean("FIRST_INSTALL_PROCESSED", false)) {

                // The code is read again from preferences; the condition above has already checked
                // that it is non-empty.
                String firstInstallCode = prefs.getString("FIRST_INSTALL_DEEPLINK_CODE", "");
                gameCodeEditText.setText(firstInstallCode);

                // Mark that we've processed the first install deep link
                editor.putBoolean("FIRST_INSTALL_PROCESSED", true);
                // The same link's code is also held as the regular deep link code, which onStart
                // would otherwise submit a second time.
                if (!prefs.getString("DEEPLINK_CODE", "").isEmpty()) {
                    editor.putBoolean("DEEPLINK_PROCESSED", true);
                }
                editor.apply();

                // Automatically trigger the join process
                btnNext.performClick();
            }
            // If there's a deeplink code, use it
            else if (!TextUtils.isEmpty(prefs.getString("DEEPLINK_CODE", "")) &&
                    !prefs.getBoolean("DEEPLINK_PROCESSED", false)) {
                gameCodeEditText.setText(prefs.getString("DEEPLINK_CODE", ""));

                // Mark as processed immediately
                editor.putBoolean("DEEPLINK_PROCESSED", true);
                editor.apply();

                btnNext.performClick();
            } else if (!prefs.getString("UPDATE_CODE", "").isEmpty() &&
                    !TextUtils.isEmpty(prefs.getString("UPDATE_CODE", ""))) {
                //there was a code persisted, automatically launch
                gameCodeEditText.setText(prefs.getString("UPDATE_CODE", ""));
                editor.putString("UPDATE_CODE", ""); // Clear the stored code after use
                editor.commit();

                btnNext.performClick();
            }
        }
    }

    /**
     * The scanned text comes back in onActivityResult under SCAN_CODE.
     */
    public void startScannerClicked(View view) {
        Intent scannerIntent = new Intent(AccessActivity.this, ScannerActivity.class);
        startActivityForResult(scannerIntent, SCAN_CODE);
    }

    /**
     * The progress dialog cannot be cancelled, so the user stays on this screen until the
     * background load dismisses it through clearLoadingState or an error alert.
     */
    public void btnNextClicked(View view) {
        pd = new ProgressDialog(this);
        pd.setMessage(StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.loading_game_info, "loading_game_info", null));
        pd.setCancelable(false);
        pd.show();
        loadThemeAndLaunchIfSuccessful();
        hideSoftKeyboard();
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    private void hideSoftKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Runs the join on a pool thread. The entered text may be "PIN@CODE/TEAM". For example,
     * "1234@ABCD/7" stores REJOIN_PIN "1234" and TRIBE_ID "7", fetches the theme for "ABCD",
     * downloads the game with team "7", and passes "1234@ABCD/7" whole to the next screen.
     */
    void loadThemeAndLaunchIfSuccessful() {
        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                //Define default low priority thread not to block UI operations
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                ThreadManager.setThreadId("loadThemeAndLaunchIfSuccessful()");
                try {
                    String gameCode = gameCodeEditText.getText().toString();
                    String unaltered = gameCodeEditText.getText().toString();
                    String mainCode = gameCodeEditText.getText().toString();
                    // A pin or team left from an earlier attempt must not apply to this code.
                    editor.remove("REJOIN_PIN").remove("TRIBE_ID").commit();
                    // A code ending in "@", such as "1234@", splits to ["1234"] because trailing
                    // empty strings are dropped. The length check then fails, and mainCode stays
                    // "1234@". With "A@B@C", only "B" is used as the code.
                    if (gameCode.contains("@")) {
                        String split[] = gameCode.split("@");
                        if (split.length > 1) {
                            try {
                                mainCode = split[1];

                                editor.putString("REJOIN_PIN", split[0]);
                                editor.commit();
                            } catch (NumberFormatException nfe) {

                            }
                        }
                    }

                    String[] codeAndTribeId = extractCodeAndTribeIdFromString(mainCode);
                    // Reset before parsing so that a team id from an earlier attempt, or from
                    // restored state, does not carry over to a code without "/".
                    tribeId = null;
                    if (codeAndTribeId.length > 1) {
                        try {
                            tribeId = codeAndTribeId[1];

                            editor.putString("TRIBE_ID", tribeId);
                            editor.commit();
                        } catch (NumberFormatException nfe) {
                        }
                    }

                    // Conditional: Set Idle State false
                    if (mIdlingResource != null) mIdlingResource.setIdleState(false);

                    // A NullPointerException from the theme lookup becomes GameNotFoundException,
                    // so the player sees the game-not-found alert and not the generic one.
                    try {
                        mGameManager.getTheme(restService, codeAndTribeId[0]);
                    } catch (NullPointerException npe) {
                        throw new GameNotFoundException();
                    }

                    Game game;
                    // The team id is passed only when the code contained "/". Otherwise null is
                    // passed.
                    if (codeAndTribeId.length > 1) {
                        game = DownloadManager.downloadGameInformation(AccessActivity.this, restService, codeAndTribeId[0], codeAndTribeId[1]);
                    } else {
                        game = DownloadManager.downloadGameInformation(AccessActivity.this, restService, codeAndTribeId[0], null);
                    }

                    // If the download returns null, this call throws a NullPointerException. Its
                    // message is usually null, and the generic handler below then shows the
                    // generic alert.
                    if (game.getUserAuthRequired()) {
                        // Login requirement, go to login
                        Intent goToLogin = new Intent(AccessActivity.this, LoginActivity.class);
                        // The next screen gets the text exactly as entered, including any pin and
                        // team parts, not the bare code.
                        goToLogin.putExtra("GAME_CODE", unaltered);
                        startActivity(goToLogin);
                    } else {
                        // Go straight to join
                        Intent goToJoin = new Intent(AccessActivity.this, JoinActivity.class);
                        goToJoin.putExtra("GAME_CODE", unaltered);
                        startActivity(goToJoin);
                    }

                    // Runs only after the next screen has been started. It empties the field,
                    // dismisses the dialog and clears the stored deep-link codes.
                    clearLoadingState();
                } catch (GameNotFoundException e) {
                    // Chooses the QR or manual-entry wording from fromScan. It does not call
                    // quitGame.
                    displaySpecificQRErrorOrStandardError();
                } catch (HttpClientErrorException e) {
                    FirebaseUtils.crashLogMessage("Unable to retrieve theme, RestClientException");
                    Log.e(TAG, "Loading theme failed: " + e.getStatusCode());
                    // The HTTP status picks the alert text and advice items. 404 means the code is
                    // invalid, 401 means the game is not open to join, 500 means a service
                    // problem, and any other status gets the generic joining error.
                    switch (e.getStatusCode()) {
                        case NOT_FOUND:/*404*/
                            //Display blocking alert saying couldn't join game due to invalid code
                            showBlockingErrorAlert(AccessActivity.this,
                                    StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_game_invalid_title, "error_game_invalid_title", null),
                                    StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_game_invalid_subtitle, "error_game_invalid_subtitle", null),
                                    new Integer[]{Extras.CONTACT_ORGANISER_FOR_SUPPORT});
                            break;
                        case UNAUTHORIZED:/*401*/
                            //Display blocking alert saying couldn't join game due to no join time
                            showBlockingErrorAlert(AccessActivity.this,
                                    StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_game_invalid_title, "error_game_invalid_title", null),
                                    StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_game_not_active_subtitle, "error_game_not_active_subtitle", null),
                                    new Integer[]{Extras.CHECK_ACTIVITY_START, Extras.CONTACT_ORGANISER_TO_CONFIRM});
                            break;
                        case INTERNAL_SERVER_ERROR:/*500*/
                            //Couldn't load game due to game error page - server issue
                            showBlockingErrorAlert(AccessActivity.this,
                                    StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_service_unavailable_title, "error_service_unavailable_title", null),
                                    StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_service_unavailable_subtitle, "error_service_unavailable_subtitle", null),
                                    new Integer[]{Extras.TRY_AGAIN_LATER, Extras.CONTACT_ORGANISER_FOR_SUPPORT});
                            break;
                        default:
                            //Couldn't join game due to unknown server error
                            showBlockingErrorAlert(AccessActivity.this,
                                    StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_joining_game, "error_joining_game", null),
                                    StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_loading_game, "error_loading_game", null),
                                    new Integer[]{Extras.TRY_AGAIN_LATER, Extras.CONTACT_ORGANISER_FOR_SUPPORT});
                            break;
                    }
                } catch (Exception e) {
                    //Display blocking alert saying couldn't join game due to device connectivity
                    Log.e(TAG, "Generic exception in loadThemeAndLaunchIfSuccessful()" + e.getMessage(), e);
                    // Handles every exception not caught above, including failures in download and
                    // parsing.
                    FirebaseUtils.crashLogMessage("Unable to retrieve theme, unknown exception");
                    // An exception with no message gets the generic alert. Matching is
                    // case-insensitive on the message text, so I/O, SSL and host lookup failures
                    // all get the connectivity alert.
                    String message = Objects.toString(e.getMessage(), "");
                    if (message.toLowerCase().contains("I/O error".toLowerCase())) {
                        showBlockingErrorAlert(AccessActivity.this,
                                StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_poor_internet_title, "error_poor_internet_title", null),
                                StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_poor_internet_subtitle, "error_poor_internet_subtitle", null),
                                new Integer[]{Extras.CHECK_INTERNET_CONNECTION, Extras.TRY_MOVING_OR_OTHER_NETWORK, Extras.CONTACT_ORGANISER_FOR_SUPPORT});
                    } else if (message.toLowerCase().contains("SSL".toLowerCase())) {
                        showBlockingErrorAlert(AccessActivity.this,
                                StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_poor_internet_title, "error_poor_internet_title", null),
                                StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_poor_internet_subtitle, "error_poor_internet_subtitle", null),
                                new Integer[]{Extras.CHECK_INTERNET_CONNECTION, Extras.TRY_MOVING_OR_OTHER_NETWORK, Extras.CONTACT_ORGANISER_FOR_SUPPORT});
                    } else if (message.toLowerCase().contains("Unable to resolve host".toLowerCase())) {
                        showBlockingErrorAlert(AccessActivity.this,
                                StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_poor_internet_title, "error_poor_internet_title", null),
                                StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_poor_internet_subtitle, "error_poor_internet_subtitle", null),
                                new Integer[]{Extras.CHECK_INTERNET_CONNECTION, Extras.TRY_MOVING_OR_OTHER_NETWORK, Extras.CONTACT_ORGANISER_FOR_SUPPORT});
                    } else {
                        showBlockingErrorAlert(AccessActivity.this,
                                StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_joining_game, "error_joining_game", null),
                                StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_loading_game, "error_loading_game", null),
                                new Integer[]{Extras.TRY_AGAIN_LATER, Extras.CONTACT_ORGANISER_FOR_SUPPORT});
                    }
                    // Only this generic branch calls quitGame. The not-found and HTTP-status
                    // branches leave the game manager as it is.
                    mGameManager.quitGame();
                }
            }
        });
    }

    /**
     * Callable from any thread, since it posts to the UI thread. It shows the blocking alert with
     * this activity as its action listener, then dismisses the progress dialog.
     */
    void showBlockingErrorAlert(Context context, String alertTitleTxt, String alertSubtitleTxt, Integer[] errorList) {
        //Needs to run on UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.populateAndShowBlockingAlert(context, alertTitleTxt, alertSubtitleTxt, errorList, AccessActivity.this, null, false);
                pd.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismisses the overlay, stops the realtime session and closes the shared thread pool. It
        // then unregisters the receiver and clears deep-link state unless a game is loaded or in
        // progress.
        super.onDestroy();

        CommonUtils.dismissOverlay();
        RealtimeSessionManager.getInstance(this).stop();
        ThreadManager.closeOffThreadPool();

        if (firstInstallDeepLinkReceiver != null) {
            try {
                // Unregistering is wrapped in try so that a failure here only logs and does not
                // stop the clean-up below.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(firstInstallDeepLinkReceiver);
            } catch (Exception e) {
                Log.e(TAG, "Error unregistering receiver", e);
            }
        }

        // Only clear deep link flags if we're not about to launch a game
        if (!prefs.getBoolean("GAME_LOADED", false) && !prefs.getBoolean("GAME_IN_PROGRESS", false)) {
            boolean needsCommit = false;

            // Clear deep link state flags if not launching a game
            if (prefs.getBoolean("DEEPLINK_PROCESSED", false)) {
                editor.putBoolean("DEEPLINK_PROCESSED", false);
                needsCommit = true;
            }

            // Clear any stored deep link codes if not launching a game
            if (!TextUtils.isEmpty(prefs.getString("DEEPLINK_CODE", ""))) {
                editor.putString("DEEPLINK_CODE", "");
                needsCommit = true;
            }

            if (!TextUtils.isEmpty(prefs.getString("FIRST_INSTALL_DEEPLINK_CODE", ""))) {
                editor.putString("FIRST_INSTALL_DEEPLINK_CODE", "");
                needsCommit = true;
            }

            if (prefs.getBoolean("FIRST_INSTALL_PROCESSED", false)) {
                editor.putBoolean("FIRST_INSTALL_PROCESSED", false);
                needsCommit = true;
            }

            // Writes only when a value changed, so a plain exit with nothing stored leaves
            // preferences untouched.
            if (needsCommit) {
                editor.apply();
                Log.i(TAG, "Cleared all deep link codes and flags on exit without joining game");
            }
        }
    }

    /**
     * Posts to the UI thread, and showBlockingErrorAlert posts again. On the UI thread,
     * runOnUiThread runs the inner block at once, so the alert still appears in order.
     */
    void displaySpecificQRErrorOrStandardError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fromScan) {
                    //Could not join game from QR code, tell user to enter manually
                    showBlockingErrorAlert(AccessActivity.this,
                            StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_game_not_found_title, "error_game_not_found_title", null),
                            StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_scanning_qr_code, "error_scanning_qr_code", null),
                            new Integer[]{Extras.TRY_ENTERING_CODE_MANUALLY, Extras.CHECK_GAME_CODE_IS_VALID, Extras.CONTACT_ORGANISER_TO_CONFIRM});
                    // Reset after the QR message so that a later manual attempt that fails gets
                    // the standard not-found message.
                    fromScan = false;
                } else {
                    //Game not found due to invalid code
                    showBlockingErrorAlert(AccessActivity.this,
                            StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_game_not_found_title, "error_game_not_found_title", null),
                            StringTranslator.getInstance(AccessActivity.this).localizedStringForKey(R.string.error_game_not_found_subtitle, "error_game_not_found_subtitle", null),
                            new Integer[]{Extras.TRY_AGAIN, Extras.CHECK_GAME_CODE_IS_VALID, Extras.CONTACT_ORGANISER_TO_CONFIRM});
                }
            }
        });
    }

    /**
     * Runs after a successful load. The view and preference work is posted to the UI thread, while
     * the idle reset at the end runs at once on the calling thread, possibly before that posted
     * work.
     */
    void clearLoadingState() {
        //Needs to run on UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Emptying the field also disables the next button through the text watcher.
                gameCodeEditText.setText("");
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }

                    // Track if any changes were made to shared preferences
                    boolean shouldCommit = false;

                    // Clear deep link codes
                    String deepLinkCode = prefs.getString("DEEPLINK_CODE", "");
                    if (!TextUtils.isEmpty(deepLinkCode)) {
                        editor.putString("DEEPLINK_CODE", "");
                        shouldCommit = true;
                        Log.i(TAG, "Deep link code cleared after successful game loading");
                    }

                    // Clear first install deep link code
                    String firstInstallDeepLinkCode = prefs.getString("FIRST_INSTALL_DEEPLINK_CODE", "");
                    if (!TextUtils.isEmpty(firstInstallDeepLinkCode)) {
                        editor.putString("FIRST_INSTALL_DEEPLINK_CODE", "");
                        shouldCommit = true;
                        Log.i(TAG, "First install deep link code cleared after successful game loading");
                    }

                    // Clear first install processed flag
                    if (prefs.getBoolean("FIRST_INSTALL_PROCESSED", false)) {
                        editor.putBoolean("FIRST_INSTALL_PROCESSED", false);
                        shouldCommit = true;
                        Log.i(TAG, "First install processed flag cleared after successful game loading");
                    }

                    // Only commit if we made changes
                    if (shouldCommit) {
                        editor.apply();
                    }
                } catch (IllegalArgumentException iae) {
                    FirebaseUtils.crashLogException(iae);
                }
            }
        });

        // Conditional: Set Idle state back to true
        if (mIdlingResource != null) mIdlingResource.setIdleState(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Scan results and update-flow results share this method and are told apart by the request
        // code.
        switch (requestCode) {
            case SCAN_CODE:
                if (resultCode == RESULT_OK) {
                    //Join game with code passed out
                    String scannedInput = data.getStringExtra("result");

                    gameCodeEditText.setText(scannedInput);
                    // Set before the click so that a failed join can pick the QR-specific message.
                    // A cancelled scan clears the flag.
                    fromScan = true;
                    btnNext.performClick();
                } else {
                    fromScan = false;
                }
                break;
            case APP_UPDATE_REQUEST_CODE:
                if (resultCode != RESULT_OK) {
                    Log.e(TAG, "Update flow failed! Result code: " + resultCode);
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save custom values into the bundle
        super.onSaveInstanceState(outState);
        // The team id is saved only when present. Otherwise onCreate finds no key and the value
        // stays null.
        if (tribeId != null)
            outState.putString("tribeId", tribeId);
    }

    /**
     * Submits a stored regular code not yet processed, but only when no game is active. onStart
     * usually marks such a code first, so this mainly covers a resume that was not preceded by
     * onStart.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // If we're resuming and we have a deep link code that hasn't been processed
        // AND there's no active game, process it now
        if (!prefs.getBoolean("GAME_LOADED", false) &&
                !prefs.getBoolean("GAME_IN_PROGRESS", false)) {

            String deepLinkCode = prefs.getString("DEEPLINK_CODE", "");
            boolean processed = prefs.getBoolean("DEEPLINK_PROCESSED", false);

            if (!TextUtils.isEmpty(deepLinkCode) && !processed) {
                Log.i(TAG, "Processing deep link on resume: " + deepLinkCode);

                // Mark as processed immediately
                editor.putBoolean("DEEPLINK_PROCESSED", true);
                editor.apply();

                // Process the deep link
                gameCodeEditText.setText(deepLinkCode);
                btnNext.performClick();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The install listener is registered only in onCreate, so after this call no install-state
        // updates reach the activity until it is created again.
        appUpdateManager.unregisterListener(installStateUpdatedListener);

        // Clear the deep link only when leaving the activity
        // without joining a game
        if (!prefs.getBoolean("GAME_LOADED", false) &&
                !prefs.getBoolean("GAME_IN_PROGRESS", false)) {

            boolean shouldCommit = false;

            if (!TextUtils.isEmpty(prefs.getString("DEEPLINK_CODE", ""))) {
                editor.putString("DEEPLINK_CODE", "");
                shouldCommit = true;
                Log.i(TAG, "Deep link code cleared on stop without joining game");
            }

            if (prefs.getBoolean("DEEPLINK_PROCESSED", false)) {
                editor.putBoolean("DEEPLINK_PROCESSED", false);
                shouldCommit = true;
            }

            if (shouldCommit) {
                editor.apply();
            }
        }
    }

    /**
     * The address comes from a localized string resource and is opened with ACTION_VIEW, so the
     * system picks the app that handles it.
     */
    public void clickInfoLink(View view) {
        String url = StringTranslator.getInstance(this).localizedStringForKey(R.string.title_event_information, "title_event_information", null);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * A plain message dialog. Its OK button has no listener, so tapping it only closes the dialog.
     */
    public void showError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_ok, "button_ok", null), null);
        builder.show();
    }

    /**
     * completeUpdate installs the downloaded update and restarts the app. If the dialog is
     * dismissed, the prompt shows again on the next download event or the next onCreate check.
     */
    public void promptRestartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("An update has just been downloaded.");
        builder.setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_restart, "button_restart", null), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Complete the downloaded update (restarts the app)
                appUpdateManager.completeUpdate();
            }
        });

        builder.show();
    }

    /**
     * Splits on "/" with trailing empty strings dropped. "ABCD/7" gives ["ABCD","7"], "ABCD/"
     * gives ["ABCD"] with no team, and "/7" gives ["","7"], so the code is empty. Only the first
     * two elements are ever used.
     */
    private String[] extractCodeAndTribeIdFromString(String concatenated) {
        return concatenated.split("/");
    }

    /**
     * Alert actions are only logged, and none of them changes this screen.
     */
    @Override
    public void alertActionListener(String functionName) {
        Log.i(TAG, "alertActionListener method enacted");
    }

    /**
     * Left empty, so the contact-support action has no effect on this screen.
     */
    @Override
    public void alertCallContactSupport() {
    }
}

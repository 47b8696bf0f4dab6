/*
 * Plays one task's steps in order, putting a fragment into the step container for each stage and
 * tracking progress with an index into the task's step list. A RESULT string in a Bundle picks the
 * next screen in loadNextStage: correct, incorrect, points feedback, time up, challenge complete,
 * or the step's own screen when there is no result. That bundle can come from a fragment, the step
 * timer or a live event. checkForAndLoadNextStage moves the index on and hands out step, task and
 * task-group collectables one fragment at a time. Past the last step it marks the task group
 * complete, leaves any live session, broadcasts to the game stream and finishes. When both the
 * game and the task are live, a local broadcast receiver feeds join, host, progress and response
 * events into the same flow, and progressedPlayerIds and realtimeResponses hold what other players
 * did on the current step.
 */
package uk.co.ixbeza.app.ui.steps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.seismic.ShakeDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Collectable;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.data.network.models.ClientResponse;
import uk.co.ixbeza.app.data.network.models.RealtimeResponse;
import uk.co.ixbeza.app.data.network.models.Result;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.ui.collectables.AwardCollectableFragment;
import uk.co.ixbeza.app.ui.live.LivePromptFragment;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.InGameEvents;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.logging.WGBaseActivity;

/**
 * Implements ShakeDetector.Listener so that a shake, reported through hearShake, can offer a way
 * out of a stuck live session. The detector is started in onCreate and stopped in onDestroy.
 */
public class TaskActivity extends WGBaseActivity implements ShakeDetector.Listener {

    private static final String TAG = "TaskActivity";

    /**
     * Set through setBackKeyEnabled. While it is false, onBackPressed ignores the back key. Exit
     * dialogs call super.onBackPressed directly, so they bypass it.
     */
    private boolean backKeyEnabled = true;
    /**
     * Set only in onCreate, and only when both the current game and the task are live. Most live
     * code paths test it for null before use, so a non-null value marks this run as a live
     * session.
     */
    private RealtimeSessionManager mRealtimeManager = null;
    private ShakeDetector shakeDetector;
    /**
     * Read in loadNextStage for FILE_PATH and CHALLENGE_FILE_SUBMITTED, which decide between a
     * challenge's capture screen and its complete screen.
     */
    private SharedPreferences prefs;

    ImageView background;

    /**
     * Task found from the TASK intent extra. Its ordered step list is what mCurrentStepIndex walks
     * through.
     */
    public Task mCurrentTask;
    /**
     * Kept in line with mCurrentStepIndex. It is often reloaded by server id from GameManager just
     * before it is changed and saved, so edits start from the stored copy.
     */
    private Step mCurrentStep;
    private GameManager mGameManager;
    /**
     * Zero-based position in mCurrentTask's step list. It reaches the list size once the last step
     * is done, which is how checkForAndLoadNextStage knows to wrap the task up. It is saved and
     * restored with instance state.
     */
    private int mCurrentStepIndex = 0;
    /**
     * Guards liveProgress so this player sends progress at most once per step. loadNextStage
     * resets it to false at every new stage, and StepTimer.onFinish does nothing in live play when
     * it is already true.
     */
    public boolean submittedProgressForStep;
    /**
     * When true, a later progress event in progressSubmitted completes the step and moves on
     * instead of showing feedback. checkForAndLoadNextStage sets it back to false each time it
     * moves past a step.
     */
    public boolean shownFeedback = false;
    /**
     * Stops a second shake dialog from opening while one is showing. It is cleared when the dialog
     * is dismissed or its exit button is pressed.
     */
    private boolean shownShake = false;
    /**
     * While true, a host-left event skips the live prompt's own handling, and hostLeft takes the
     * feedback or dialog path instead.
     */
    public boolean dismissing = false;
    /**
     * At most one StepTimer runs at a time. A new one is created only when this is null, and each
     * cancel in the stage code sets it back to null so the next timed step gets a fresh countdown.
     */
    public StepTimer timer = null;
    /**
     * Shows the remaining time as mm:ss, written by StepTimer on each tick and set to 00:00 when
     * it finishes.
     */
    TextView questionTimer;

    /**
     * Each dialog is held in a field so onDestroy can dismiss it, or in some cases so a later
     * event can find it and close it again.
     */
    private AlertDialog shakeAlertDialog;
    private AlertDialog hostLeftAlertDialog;
    public AlertDialog hostAlertDialog;
    public AlertDialog connectingAlertDialog;

    /**
     * Five-second countdown started after a host change. It updates hostAlertDialog each second
     * and loads the next stage when done. onDestroy cancels it.
     */
    public CountDownTimer hostAlertTimer;
    /**
     * First line of the host-change message, naming the new host or saying it is this player. It
     * is kept in a field so each tick of hostAlertTimer can rebuild the whole message around it.
     */
    private String hostPrefixString;

    LinearLayout timerControls;
    RelativeLayout backgroundContainer;
    /**
     * Server ids of players who have sent progress for the current step, with no duplicates.
     * loadNextStage replaces it with an empty list at each stage. isWaitingForOtherPlayers
     * compares its size with the number of players in the live task.
     */
    public ArrayList<Integer> progressedPlayerIds = new ArrayList<>();
    /**
     * Answers received for a single step, at most one per player. safeAddResponse drops answers
     * for other steps and replaces a player's earlier answer. progressFeedback reads it to share
     * out points and to find the host's answer.
     */
    public final ArrayList<RealtimeResponse> realtimeResponses = new ArrayList<>();

    /**
     * Queue of collectables still to be shown. checkCollectables takes them from the front, one
     * fragment per call. awardCollectables replaces the whole queue.
     */
    private ArrayList<Collectable> collectablesToGiveOut = new ArrayList<>();

    /**
     * Sets up an edge-to-edge window, reads the task from the TASK extra, starts shake detection,
     * registers for live events, and posts the first stage so it loads after layout. A missing
     * TASK extra or no current game finishes the activity straight away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a touch outside a dialog-styled window from closing the task screen.
        setFinishOnTouchOutside(false);
        // Content is drawn behind the system bars. The inset listeners below decide which views
        // get spacing for them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(CommonUtils.getStatusBarColor(this));
        getWindow().setNavigationBarColor(CommonUtils.getNavigationBarColor(this));
        setContentView(R.layout.activity_task);

        prefs = getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);

        //Initialise questionTimer
        questionTimer = findViewById(R.id.txtQuestionTimer);

        //Initialise timer controls
        timerControls = findViewById(R.id.timerControls);

        backgroundContainer = findViewById(R.id.rl_background);
        background = findViewById(R.id.background);
        CommonUtils.setViewWidth(TaskActivity.this, backgroundContainer);

        // A transparent window background lets the background ImageView, not the theme, show
        // behind the steps.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Adjust status bar icon colours based on theme
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (windowInsetsController != null) {
            // The light-appearance flag means dark icons, so it is the opposite of
            // shouldUseLightStatusBarIcons: light icons are wanted when that returns true.
            windowInsetsController.setAppearanceLightStatusBars(!CommonUtils.shouldUseLightStatusBarIcons(this));
            // Navigation-bar icon appearance is only applied from API 26 (O) upwards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                windowInsetsController.setAppearanceLightNavigationBars(!CommonUtils.shouldUseLightNavigationBarIcons(this));
            }
        }
        // Returns the insets untouched without applying them as padding, so the background keeps
        // drawing under the bars.
        ViewCompat.setOnApplyWindowInsetsListener(backgroundContainer, (v, windowInsets) -> windowInsets);

        View stepContainer = findViewById(R.id.step_container);
        if (stepContainer != null) {
            ViewCompat.setOnApplyWindowInsetsListener(stepContainer, (v, windowInsets) -> windowInsets);
        }

        View timerControlsView = findViewById(R.id.timerControls);
        if (timerControlsView != null) {
            // Lifts the timer controls above whichever is taller, the system bars or the on-screen
            // keyboard, by setting their bottom margin. For example, a 48 px navigation bar with a
            // 700 px keyboard open gives a 700 px margin, and 48 px once the keyboard closes.
            ViewCompat.setOnApplyWindowInsetsListener(timerControlsView, (v, windowInsets) -> {
                Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets ime = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
                int bottomInset = Math.max(bars.bottom, ime.bottom);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                lp.bottomMargin = bottomInset;
                v.setLayoutParams(lp);
                return windowInsets;
            });
        }
        // Asks for a fresh insets pass so the listeners run now and not only on the next change.
        ViewCompat.requestApplyInsets(backgroundContainer);

        mGameManager = GameManager.getInstance(getApplicationContext());
        // Clears GameManager's shared loading flag now that this screen has been created.
        mGameManager.isScreenLoading = false;

        // In-game events are held back while a task is open. The end of the task and onDestroy
        // turn them back on.
        InGameEvents.setAllowedToShowEvents(false);

        // -1 is the default when the TASK extra is absent, and the screen cannot run without a
        // task.
        int taskId = getIntent().getIntExtra("TASK", -1);
        if (taskId == -1) {
            finish();
            return;
        }

        // The task is looked up and step 0 is read before the current-game check, so the task must
        // exist and have at least one step.
        mCurrentTask = mGameManager.getTaskByServerId(taskId);
        mCurrentStep = mCurrentTask.getSteps().get(mCurrentStepIndex);

        if(mGameManager.getCurrentGame() == null){
            finish();
            return;
        }

        // Only a live game with a live task gets the realtime manager. Otherwise the field stays
        // null and the live paths return early.
        if (mGameManager.getCurrentGame().getLiveGameplay() && mCurrentStep.getTask().getLiveGameplay()) {
            mRealtimeManager = RealtimeSessionManager.getInstance(getApplicationContext());
        }

        // Argument bundle for the first stage, handed to loadNextStage once layout is done.
        Bundle bundle = new Bundle();
        bundle.putInt("STEP", mCurrentStep.getServerId());

        // FIRST_STEP is set only for task groups that are not pick-one.
        if (!mCurrentTask.getTaskGroup().getChoiceOfQuestions())
            bundle.putBoolean("FIRST_STEP", true);

        // For a single-step task, 0 + 1 == 1, so the first step is also flagged as the last.
        if (mCurrentStepIndex + 1 == mCurrentTask.getSteps().size()) {
            // Last Step
            bundle.putBoolean("LAST_STEP", true);
        }

        // The accelerometer is reached through SensorManager. The detector calls hearShake when it
        // senses a shake.
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        shakeDetector = new ShakeDetector(this);
        shakeDetector.start(sensorManager);

        // Both run before any fragment is attached. refreshLiveView finds no fragment yet, and
        // updateLivePlayerList returns early unless a realtime task is already active.
        updateLivePlayerList();
        refreshLiveView();

        // showLive makes the first loadNextStage call show the live prompt in place of the first
        // step, provided that step qualifies under shouldApplyLiveGameplayScreen.
        if (mGameManager.getCurrentGame().getLiveGameplay() && mCurrentStep.getTask().getLiveGameplay()) {
            bundle.putBoolean("showLive", true);
        }

        // Sorts live-session broadcasts by action. Most branches act only when a realtime task is
        // active and the event's liveTaskId matches this task's server id, so events for other
        // tasks are ignored.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null) {
                    Log.d("WG", "RECEIVED: " + intent.getAction());
                    // SESSION_STATUS is registered but needs no handling on this screen.
                    if (intent.getAction().equals("uk.co.ixbeza.app.SESSION_STATUS")) {

                    } else if (intent.getAction().equals("uk.co.ixbeza.app.CONNECTION_STATUS")) {
                        if (mRealtimeManager != null && mRealtimeManager.getCurrentRealtimeTask() != null) {
                            // While reconnecting, at most one dialog shows. Its exit button leaves
                            // the live task and closes the screen, and a later Connected status
                            // dismisses it.
                            if (mRealtimeManager.getConnectionStatus() == RealtimeSessionManager.ConnectionStatus.Reconnecting) {

                                if (connectingAlertDialog == null || !connectingAlertDialog.isShowing()) {

                                    connectingAlertDialog = new AlertDialog.Builder(TaskActivity.this)
                                            .setTitle(StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.error_poor_internet_title, "error_poor_internet_title", null))
                                            .setMessage(StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.error_poor_internet_resolution_2, "error_poor_internet_resolution_2", null))
                                            .setNegativeButton(StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.button_cancel, "button_cancel", null), null)
                                            .setPositiveButton(StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.live_gameplay_error_stuck_exit, "live_gameplay_error_stuck_exit", null), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    if (mRealtimeManager != null) {
                                                        mRealtimeManager.leaveTask(TaskActivity.this, mCurrentTask);
                                                    }
                                                    // Calls the base back handler directly so a disabled
                                                    // back key cannot block leaving.
                                                    TaskActivity.super.onBackPressed();
                                                }
                                            }).create();

                                    connectingAlertDialog.setCancelable(false);
                                    connectingAlertDialog.show();
                                }
                            } else if (mRealtimeManager.getConnectionStatus() == RealtimeSessionManager.ConnectionStatus.Connected) {
                                if (connectingAlertDialog != null) {
                                    connectingAlertDialog.dismiss();
                                }
                            }
                        }
                    } else if (intent.getAction().equals("uk.co.ixbeza.app.RECEIVED_JOIN_EVENT_FOR_UNKNOWN_PLAYER")) {
                        if (mRealtimeManager != null && mRealtimeManager.getCurrentRealtimeTask() != null) {
                            // A join from a player this device does not know, for this task, shows
                            // a dialog that cannot be cancelled. Its OK button leaves the live
                            // task and closes the screen.
                            int taskId = intent.getIntExtra("liveTaskId", 0);
                            if (taskId == mCurrentTask.getServerId()) {
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TaskActivity.this);
                                dialogBuilder.setTitle(StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.live_gameplay_error_detected_new_joined_title, "live_gameplay_error_detected_new_joined_title", null)).setMessage(StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.live_gameplay_error_detected_new_joined_message, "live_gameplay_error_detected_new_joined_message", null));
                                dialogBuilder.setPositiveButton(StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.button_ok, "button_ok", null), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        if (mRealtimeManager != null) {
                                            mRealtimeManager.leaveTask(TaskActivity.this, mCurrentTask);
                                        }
                                        TaskActivity.super.onBackPressed();
                                    }
                                });
                                dialogBuilder.setCancelable(false);
                                dialogBuilder.show();
                            }
                        }
                    } else if (intent.getAction().equals("uk.co.ixbeza.app.RECEIVED_JOIN_EVENT")) {
                        if (mRealtimeManager != null && mRealtimeManager.getCurrentRealtimeTask() != null) {
                            int taskId = intent.getIntExtra("liveTaskId", 0);
                            if (taskId == mCurrentTask.getServerId()) {

                                // A known player joining refreshes the player list first, so
                                // checkToProceed counts the new player.
                                updateLivePlayerList();

                                Player currentPlayer = mGameManager.getCurrentPlayer();
                                // Only the host checks whether everyone has joined and the live
                                // prompt can move on.
                                if (mCurrentTask.isHost(currentPlayer, mRealtimeManager)) {
                                    checkToProceed();
                                }
                            }
                        }
                    } else if (intent.getAction().equals("uk.co.ixbeza.app.RECEIVED_HOST_REASSIGN_EVENT")) {
                        if (mRealtimeManager != null && mRealtimeManager.getCurrentRealtimeTask() != null) {
                            int taskId = intent.getIntExtra("liveTaskId", 0);
                            // playerId is the new host's server id and is looked up through
                            // PlayerManager below.
                            int playerId = intent.getIntExtra("playerId", 0);
                            if (taskId == mCurrentTask.getServerId()) {
                                updateLivePlayerList();

                                // Any realtime countdown already running is cleared before the new
                                // host's countdown starts.
                                mRealtimeManager.clearTimer();

                                //Host has changed
                                Player newHost = PlayerManager.getPlayerByServerId(context, playerId);
                                Player currentPlayer = mGameManager.getCurrentPlayer();
                                // Compares server ids to pick the wording: the host's name for
                                // other players, the "you" text for the new host.
                                if (!newHost.getServerId().equals(currentPlayer.getServerId())) {
                                    hostPrefixString = StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.live_gameplay_host_is, "live_gameplay_host_is", newHost.getName());
                                } else {
                                    hostPrefixString = StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.live_gameplay_host_is_you, "live_gameplay_host_is_you", null);
                                }

                                // Built with no buttons and not cancellable, so it closes only
                                // when the countdown ends or the activity is destroyed.
                                hostAlertDialog = new AlertDialog.Builder(TaskActivity.this).create();
                                hostAlertDialog.setTitle(StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.live_gameplay_host_title, "live_gameplay_host_title", null));

                                // 5 is the first number of seconds shown, matching the 5000 ms
                                // timer below.
                                hostAlertDialog.setMessage(hostPrefixString + "\n\n" + StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.live_gameplay_host_starting_in, "live_gameplay_host_starting_in", 5));

                                hostAlertDialog.setCancelable(false);

                                hostAlertDialog.show();

                                // Counts down 5 seconds in 1-second ticks, rewriting the dialog
                                // text on each tick, then dismisses the dialog and moves on.
                                hostAlertTimer = new CountDownTimer(5000, 1000) {

                                    public void onTick(long millisUntilFinished) {
                                        // Remaining time is floored to whole seconds, so 3980 ms
                                        // shows 3. A tick with under 1000 ms left shows the
                                        // starting-now text.
                                        long seconds = millisUntilFinished / 1000;
                                        if (seconds == 0)
                                            hostAlertDialog.setMessage(hostPrefixString + "\n\n" + StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.live_gameplay_host_starting_now, "live_gameplay_host_starting_now", null));
                                        else
                                            hostAlertDialog.setMessage(hostPrefixString
                                                    + "\n\n" + StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.live_gameplay_host_starting_in, "live_gameplay_host_starting_in", seconds));
                                    }

                                    public void onFinish() {
                                        if (hostAlertDialog != null) {
                                            hostAlertDialog.dismiss();
                                        }
                                        // Passing false lets the end-of-task path send
                                        // STEP_COMPLETE through progressFeedback when the live
                                        // task has no steps left.
                                        checkForAndLoadNextStage(false);
                                    }

                                }.start();
                            }
                        }
                    } else if (intent.getAction().equals("uk.co.ixbeza.app.RECEIVED_PROGRESS_EVENT")) {
                        if (mRealtimeManager != null && mRealtimeManager.getCurrentRealtimeTask() != null) {

                            // The RealtimeResponse arrives as a Parcelable extra. Its step is
                            // looked up so the event is handled only if that step belongs to this
                            // task.
                            RealtimeResponse response = intent.getParcelableExtra("response");

                            Step step = null;
                            if (response != null) {
                                step = mGameManager.getStepByServerId(response.getStepId());
                            }

                            if (step.getTask().getServerId() == mCurrentTask.getServerId()) {
                                progressSubmitted(response);
                            }
                        }
                    } else if (intent.getAction().equals("uk.co.ixbeza.app.RECEIVED_RESPONSE_EVENT")) {
                        if (mRealtimeManager != null && mRealtimeManager.getCurrentRealtimeTask() != null) {

                            // Same lookup as for progress events: only answers to this task's
                            // steps are kept.
                            RealtimeResponse response = intent.getParcelableExtra("response");

                            Step step = null;
                            if (response != null) {
                                step = mGameManager.getStepByServerId(response.getStepId());
                            }

                            if (step.getTask().getServerId() == mCurrentTask.getServerId()) {
                                // Stored first so progressFeedback later sees this answer, then
                                // the on-screen name and action labels are updated.
                                safeAddResponse(response);
                                answerSubmitted(response);
                            }
                        }
                    } else if (intent.getAction().equals("uk.co.ixbeza.app.HOST_LEFT_EVENT")) {
                        // Host-left events skip the realtime-task check and are matched only by
                        // task id.
                        int taskId = intent.getIntExtra("liveTaskId", 0);
                        if (taskId == mCurrentTask.getServerId()) {
                            hostLeft();
                        }
                    } else if (intent.getAction().equals("uk.co.ixbeza.app.EXPIRED_EVENT")) {
                        // An expired live task for this task closes the screen through the base
                        // back handler, which ignores backKeyEnabled.
                        if (intent.getIntExtra("liveTaskId", 0) == mCurrentTask.getServerId()) {
                            TaskActivity.super.onBackPressed();
                        }
                    }
                }

            }
        };
        // All nine actions sent through LocalBroadcastManager are received by the receiver above.
        // onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("uk.co.ixbeza.app.SESSION_STATUS");
        intentFilter.addAction("uk.co.ixbeza.app.CONNECTION_STATUS");
        intentFilter.addAction("uk.co.ixbeza.app.RECEIVED_JOIN_EVENT_FOR_UNKNOWN_PLAYER");
        intentFilter.addAction("uk.co.ixbeza.app.RECEIVED_JOIN_EVENT");
        intentFilter.addAction("uk.co.ixbeza.app.RECEIVED_HOST_REASSIGN_EVENT");
        intentFilter.addAction("uk.co.ixbeza.app.RECEIVED_PROGRESS_EVENT");
        intentFilter.addAction("uk.co.ixbeza.app.RECEIVED_RESPONSE_EVENT");
        intentFilter.addAction("uk.co.ixbeza.app.HOST_LEFT_EVENT");
        intentFilter.addAction("uk.co.ixbeza.app.EXPIRED_EVENT");
        LocalBroadcastManager.getInstance(TaskActivity.this).registerReceiver(receiver, intentFilter);

        //Make sure everything is drawn before transitioning screens
        backgroundContainer.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the container's queue so the first stage loads only after the view has
                // been laid out.
                loadNextStage(bundle);

                // Host-driven live tasks use the theme's secondary background, other live tasks
                // use the secondary alternative, and non-live tasks use the secondary background.
                // A missing image reference leaves the layout's own background.
                if (mGameManager.getCurrentGame().getLiveGameplay() && mCurrentStep.getTask().getLiveGameplay()) {
                    if (mCurrentStep.getTask().isHostDriven()) {
                        if (mGameManager.currentTheme.getSecondaryBackground() != null) {
                            try {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPurgeable = true;
                                // The image is decoded from the theme asset path built from its
                                // key. A null result, such as an unreadable file, leaves the
                                // current background.
                                Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.resolveAssetPath(TaskActivity.this, "themes/" + mGameManager.currentTheme.getSecondaryBackground().getS3Key()), options);

                                if (bitmap != null) {
                                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                                    drawable.setGravity(android.view.Gravity.FILL);
                                    background.setImageDrawable(drawable);
                                }

                            } catch (OutOfMemoryError e) {
                                // If decoding runs out of memory, the theme's primary colour is
                                // used as the background instead.
                                background.setBackgroundColor(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()));
                                Log.d(TAG, "Out of memory when decoding secondary background");
                            }
                        }
                    } else {
                        if (mGameManager.currentTheme.getSecondaryAlternativeBackground() != null) {
                            try {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPurgeable = true;
                                Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.resolveAssetPath(TaskActivity.this, "themes/" + mGameManager.currentTheme.getSecondaryAlternativeBackground().getS3Key()), options);

                                if (bitmap != null) {
                                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                                    drawable.setGravity(android.view.Gravity.FILL);
                                    background.setImageDrawable(drawable);
                                }

                            } catch (OutOfMemoryError e) {
                                background.setBackgroundColor(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()));
                                Log.d(TAG, "Out of memory when decoding secondary background");
                            }
                        }
                    }
                } else {
                    if (mGameManager.currentTheme.getSecondaryBackground() != null) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPurgeable = true;
                            Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.resolveAssetPath(TaskActivity.this, "themes/" + mGameManager.currentTheme.getSecondaryBackground().getS3Key()), options);

                            if (bitmap != null) {
                                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                                drawable.setGravity(android.view.Gravity.FILL);
                                background.setImageDrawable(drawable);
                            }

                        } catch (OutOfMemoryError e) {
                            background.setBackgroundColor(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()));
                            Log.d(TAG, "Out of memory when decoding secondary background");
                        }
                    }
                }
            }
        });

    }

    /**
     * Kept in a field so onDestroy can unregister the same instance.
     */
    private BroadcastReceiver receiver;

    /**
     * Only live tasks react to a shake, and only one dialog shows at a time. Its exit button
     * clears the realtime task, stops the manager and rejoins as the current player before
     * finishing.
     */
    private void respondToShake() {
        if (mCurrentTask.getLiveGameplay() && !shownShake) {

            shownShake = true;

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(TaskActivity.this);
            shakeAlertDialog = alertBuilder.setTitle(StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.live_gameplay_error_stuck_title, "live_gameplay_error_stuck_title", null))
                    .setMessage(StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.live_gameplay_error_stuck_reset_message, "live_gameplay_error_stuck_reset_message", null))
                    .setNegativeButton(StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.button_cancel, "button_cancel", null), null)
                    .setPositiveButton(StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.live_gameplay_error_stuck_exit, "live_gameplay_error_stuck_exit", null), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            shownShake = false;
                            if (mRealtimeManager != null) {
                                mRealtimeManager.clearTask();
                                mRealtimeManager.stop();
                                mRealtimeManager.join(TaskActivity.this, mGameManager.getCurrentPlayer());
                            }
                            finish();
                        }
                    }).create();

            // Any way of closing the dialog, including Cancel, clears shownShake so a later shake
            // can reopen it.
            shakeAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    shownShake = false;
                }
            });
            shakeAlertDialog.show();
        }
    }

    /**
     * Like the other load methods, this replaces whatever is in step_container without a
     * back-stack entry, so back leaves the activity instead of stepping back through screens.
     * commitAllowingStateLoss lets the swap happen even after state has been saved.
     */
    void loadLivePrompt(Bundle bundle) {

        Fragment livePromptFragment = new LivePromptFragment();
        livePromptFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.step_container, livePromptFragment).disallowAddToBackStack().commitAllowingStateLoss();
        // The live task is started or joined only after the prompt is shown. Join and progress
        // events that follow are routed to this prompt.
        mRealtimeManager.startOrJoinLiveTask(mCurrentTask);

    }

    /**
     * QUESTION_TIME carries the limit in seconds, the same value StepTimer later multiplies by
     * 1000.
     */
    void loadTimedPrompt(int timeLimit, Bundle bundle) {

        Fragment questionTimedPromptFragment = new QuestionTimedPromptFragment();

        bundle.putInt("QUESTION_TIME", timeLimit);

        // STEP is read from the step list at the current index and overwrites any STEP already in
        // the bundle.
        bundle.putInt("STEP", mCurrentTask.getSteps().get(mCurrentStepIndex).getServerId());

        questionTimedPromptFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().disallowAddToBackStack().replace(R.id.step_container, questionTimedPromptFragment).commitAllowingStateLoss();
    }

    /**
     * Shows the question with the caller's bundle as its arguments. For timed steps, loadNextStage
     * or progressSubmitted starts the countdown before calling this.
     */
    void loadQuestion(Bundle bundle) {

        Fragment questionFragment = new QuestionFragment();
        questionFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.step_container, questionFragment).disallowAddToBackStack().commitAllowingStateLoss();

    }

    /**
     * Arguments come from loadNextStage or progressFeedback and carry STEP plus, when known,
     * POINTS.
     */
    void loadCorrect(Bundle stepID) {
        //Display correct screen fragment
        Fragment correctFragment = new CorrectFragment();
        correctFragment.setArguments(stepID);
        getSupportFragmentManager().beginTransaction().replace(R.id.step_container, correctFragment).disallowAddToBackStack().commitAllowingStateLoss();
    }

    void loadIncorrect(Bundle stepID) {
        //Display incorrect screen fragment
        Fragment incorrectFragment = new IncorrectFragment();
        incorrectFragment.setArguments(stepID);
        getSupportFragmentManager().beginTransaction().replace(R.id.step_container, incorrectFragment).disallowAddToBackStack().commitAllowingStateLoss();
    }

    void loadPointsFeedback(Bundle stepID) {
        //Display points feedback screen fragment
        Fragment pointsFragment = new PointsFeedbackFragment();
        pointsFragment.setArguments(stepID);
        getSupportFragmentManager().beginTransaction().replace(R.id.step_container, pointsFragment).disallowAddToBackStack().commitAllowingStateLoss();
    }

    /**
     * Nothing happens if a challenge fragment is already showing, so a repeated call keeps the
     * existing fragment and its state.
     */
    void loadChallenge(Bundle stepID) {
        Fragment challenge = new ChallengeFragment();
        if (!(getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof ChallengeFragment)) {
            challenge.setArguments(stepID);
            getSupportFragmentManager().beginTransaction().replace(R.id.step_container, challenge).disallowAddToBackStack().commitAllowingStateLoss();
        }
    }

    /**
     * STEP is set to the current step's id, whatever the caller put in the bundle.
     */
    void loadChallengeComplete(Bundle bundle) {

        Fragment challengeCompleteFragment = new ChallengeCompleteFragment();

        bundle.putInt("STEP", mCurrentStep.getServerId());

        challengeCompleteFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(R.id.step_container, challengeCompleteFragment).disallowAddToBackStack().commitAllowingStateLoss();
    }

    void loadPresentation(Bundle bundle) {
        Fragment presentationFragment = new PresentationFragment();
        bundle.putInt("STEP", mCurrentStep.getServerId());
        presentationFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.step_container, presentationFragment).disallowAddToBackStack().commitAllowingStateLoss();
    }

    void loadFeedback(Bundle bundle) {
        Fragment feedbackFragment = new FeedbackFragment();
        bundle.putInt("STEP", mCurrentStep.getServerId());
        feedbackFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.step_container, feedbackFragment).disallowAddToBackStack().commitAllowingStateLoss();
    }

    void loadArChallenge(Bundle bundle) {
        Fragment arPresentationFragment = new ArPresentationFragment();
        bundle.putInt("STEP", mCurrentStep.getServerId());
        arPresentationFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(R.id.step_container, arPresentationFragment).disallowAddToBackStack().commitAllowingStateLoss();
    }

    void loadWebChallenge(Bundle bundle) {
        Fragment webChallengeFragment = new WebChallengeFragment();
        bundle.putInt("STEP", mCurrentStep.getServerId());
        webChallengeFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.step_container, webChallengeFragment).disallowAddToBackStack().commitAllowingStateLoss();
    }

    void loadUpload(Bundle bundle) {
        Fragment uploadFragment = new UploadFragment();
        bundle.putInt("STEP", mCurrentStep.getServerId());
        uploadFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.step_container, uploadFragment).disallowAddToBackStack().commitAllowingStateLoss();
    }

    void loadUnlock(Bundle bundle) {
        Fragment unlockFragment = new UnlockFragment();
        bundle.putInt("STEP", mCurrentStep.getServerId());
        unlockFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.step_container, unlockFragment).disallowAddToBackStack().commitAllowingStateLoss();
    }

    /**
     * Unlike the other screens, the time-up fragment gets its step id under the stepServerID key
     * and gets no other arguments.
     */
    void loadTimeUp() {
        Log.i("TActivity loadTimeUp()", Integer.toString(mCurrentStep.getServerId()));

        Bundle stepID = new Bundle();
        Fragment timeUpFragment = new TimeUpFragment();
        stepID.putInt("stepServerID", mCurrentStep.getServerId());
        timeUpFragment.setArguments(stepID);
        getSupportFragmentManager().beginTransaction().replace(R.id.step_container, timeUpFragment).disallowAddToBackStack().commitAllowingStateLoss();
    }

    /**
     * Sends this player's progress for the current step once, records it locally, and loads the
     * next stage unless other players still have to progress. Non-hosts of a host-driven task do
     * nothing. If the manager exists but has no realtime task, or that task holds no task, the
     * activity finishes.
     */
    public void liveProgress(Bundle passedBundle) {

        Player currentPlayer = mGameManager.getCurrentPlayer();

        if (mRealtimeManager == null || mRealtimeManager.getCurrentRealtimeTask() != null) {
            if (mRealtimeManager == null || mRealtimeManager.getCurrentRealtimeTask() == null || mRealtimeManager.getCurrentRealtimeTask().getTask() != null) {

                if (mRealtimeManager == null || !mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() || mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(currentPlayer, mRealtimeManager)) {

                    if (!submittedProgressForStep) {
                        // Set before the progress is sent so a second tap or a timer firing cannot
                        // send progress twice for the step.
                        submittedProgressForStep = true;

                        mRealtimeManager.progressStep(this, mCurrentStep, false);

                        RealtimeResponse response = new RealtimeResponse();
                        response.setPlayerId(currentPlayer.getServerId());
                        response.setStepId(mCurrentStep.getServerId());
                        // A locally built response goes through progressSubmitted the same way a
                        // remote event would, adding this player to progressedPlayerIds.
                        progressSubmitted(response);

                        // An open challenge fragment updates its answer view from the same bundle.
                        if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof ChallengeFragment) {
                            ChallengeFragment challengeFragment = (ChallengeFragment) getSupportFragmentManager().findFragmentById(R.id.step_container);
                            if (challengeFragment != null)
                                challengeFragment.updateAnswerView(passedBundle);
                            else {

                                challengeFragment = new ChallengeFragment();

                                passedBundle.putString("FRAGMENT_ACTION", "update_live_answer_view");
                                challengeFragment.setArguments(passedBundle);

                                getSupportFragmentManager().beginTransaction().replace(R.id.step_container, challengeFragment).disallowAddToBackStack().commit();
                            }
                        }

                        // In a task that is not host-driven, every player must progress first. The
                        // last progress event to arrive, handled in progressSubmitted, then moves
                        // the stage on.
                        if (isWaitingForOtherPlayers()) {
                            return;
                        }

                        loadNextStage(passedBundle);
                    }
                }

                return;
            }
        }

        finish();
    }

    /**
     * Entry point for finishing a stage. Live tasks go through liveProgress so the session hears
     * about it; other tasks go straight to loadNextStage.
     */
    public void proceed(Bundle passedBundle) {
        if (forceLiveProgression()) {
            liveProgress(passedBundle);
        } else {

            loadNextStage(passedBundle);
        }
    }

    /**
     * Moves past the current step. It stops the timer, shows any step collectables first, then
     * moves the index on and loads the next step. Past the last step, for live tasks it sends
     * STEP_COMPLETE unless stepAlreadyCompleted is true. It then awards task and task-group
     * collectables, marks the group complete, leaves the live session and finishes.
     */
    public void checkForAndLoadNextStage(boolean stepAlreadyCompleted) {

        // The countdown never carries into the next step. Its controls are hidden and the field is
        // cleared so the next timed step creates a new timer.
        if (timer != null) {
            timer.cancel();
            timerControls.setVisibility(View.INVISIBLE);
            this.timer = null;
        }

        // Step collectables are handed out before anything else. checkCollectables re-enters this
        // method once its queue is empty, and the step's collectables are checked again then. A
        // live task's first step is still to be played when its prompt ends.
        if (!(shouldApplyLiveGameplayScreen() && isShowingLivePrompt()) && shouldAwardStepCollectables(mCurrentStep)) {

            awardCollectables(mCurrentStep.lockedCollectablesToAward(TaskActivity.this));

        } else {

            // While the live prompt for the first step is up, the index stays at 0, so the step
            // behind the prompt is loaded next and not skipped.
            if (!shouldApplyLiveGameplayScreen() || !isShowingLivePrompt()) {
                mCurrentStepIndex++;
            }
            shownFeedback = false;

            // An index still inside the list means another step exists. For example, with 3 steps
            // the index values 1 and 2 load steps, and 3 ends the task.
            if (mCurrentStepIndex < mCurrentTask.getSteps().size()) {

                Bundle bundle = new Bundle();
                // STEP still holds the finished step's id here. The default branch of
                // loadNextStage overwrites it wherever it passes this bundle to a fragment.
                bundle.putInt("STEP", mCurrentStep.getServerId());

                // The last-step flag uses the new index. For example, 3 steps with the index now
                // at 2 gives 2 + 1 == 3.
                if (mCurrentStepIndex + 1 == mCurrentTask.getSteps().size()) {
                    Log.i(TAG, "isLastStep = true");
                    // Last Step
                    bundle.putBoolean("LAST_STEP", true);
                }

                // mCurrentStep catches up with the index only after the bundle is built.
                mCurrentStep = mCurrentTask.getSteps().get(mCurrentStepIndex);

                loadNextStage(bundle);
                return;
            } else {

                // Live tasks must tell the session the last step is done. progressFeedback, when a
                // realtime task is active, completes the step and calls back here with true, so
                // this branch then falls through.
                if (forceLiveProgression()) {
                    if (!stepAlreadyCompleted) {
                        //Send complete progress
                        Bundle bundle = new Bundle();
                        bundle.putString("RESULT", "STEP_COMPLETE");
                        progressFeedback(bundle);
                        return;
                    }
                }

                TaskGroup taskGroup = mCurrentTask.getTaskGroup();
                // Worked out once before collectables are checked and used further down to mark
                // the group complete.
                boolean isTaskGroupComplete = isCompleted(taskGroup);

                // Each award returns here through checkCollectables. Task collectables go first,
                // then task-group ones, with one batch per pass.
                if (shouldAwardTaskCollectables(mCurrentTask)) {
                    awardCollectables(mCurrentTask.lockedCollectablesToAward(TaskActivity.this));
                    return;
                }

                if (shouldAwardTaskGroupCollectables(taskGroup)) {
                    awardCollectables(taskGroup.lockedCollectablesToAward(TaskActivity.this));
                    return;
                }

                // The group is saved as complete through GameManager before the all-complete check
                // reads the game's groups.
                if (isTaskGroupComplete) {
                    taskGroup.setComplete(true);
                    mGameManager.updateTaskGroup(taskGroup);

                    // Groups shown only at the end of the game do not trigger the all-complete
                    // check. A null flag counts as false.
                    if(taskGroup.isVisibilityCriteriaEndOfGame() == null || !taskGroup.isVisibilityCriteriaEndOfGame()) {
                        displayFinishedMessageIfRequired();
                    }
                }

                // Leaving the live task and clearing the shared manager's task happen before the
                // broadcast and finish.
                if (mRealtimeManager != null) {
                    mRealtimeManager.leaveTask(this, mCurrentTask);
                    RealtimeSessionManager.getInstance(this).clearTask();
                }

                //Notify the GameStreamService
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));

                // Events are turned back on before finishing. onDestroy also does this.
                InGameEvents.setAllowedToShowEvents(true);

                TaskActivity.this.finish();
            }
        }
    }

    /**
     * Decides whether a task group is complete for saving and for task-group collectables.
     * Pick-one groups use any completed step; other groups use each task's last step.
     */
    private boolean isCompleted(TaskGroup taskGroup) {
        boolean isComplete;

        // For pick-one groups, break only leaves the inner loop, so the outer loop keeps scanning,
        // but the result stays true once any step of any task is completed.
        if (taskGroup.getChoiceOfQuestions()) {
            isComplete = false;

            // A pick one task group is complete once any task has a completed step
            for (Task task : taskGroup.getTasks()) {
                for (Step step : task.getSteps()) {
                    if (step.isCompleted()) {
                        isComplete = true;
                        break;
                    }
                }
            }
        } else {
            // Starts true and is turned false by any task whose last step is not completed.
            isComplete = true;

            List<Task> tasks = taskGroup.getTasks();
            // A group with no tasks counts as complete.
            if (tasks == null || tasks.isEmpty()) {
                return true;
            }

            for (Task task : taskGroup.getTasks()) {
                // A task with no steps has no last step and does not affect the result.
                if (task.getSteps().isEmpty()) continue;
                Step lastStepInTask = task.getSteps().get(task.getSteps().size() - 1);
                if (!lastStepInTask.isCompleted()) {
                    isComplete = false;
                }
            }
        }
        return isComplete;
    }

    /**
     * Reads RESULT from the bundle and shows the matching screen, saving step state through
     * GameManager on the way. A live first step with showLive set shows the live prompt instead.
     * With no RESULT, the default branch shows the step's own screen: it adds a timed prompt and
     * countdown for steps with a time limit, and skips steps already done.
     */
    public void loadNextStage(Bundle bundle) {

        // Fresh argument bundle for the next fragment. Keys from the incoming bundle reach it only
        // where they are copied below.
        Bundle stepID = new Bundle();

        Log.i(TAG, bundle.getString("RESULT", ""));

        // FIRST_STEP is passed through, defaulting to false when the caller did not set it.
        stepID.putBoolean("FIRST_STEP", bundle.getBoolean("FIRST_STEP", false));

        if (mCurrentStepIndex + 1 == mCurrentTask.getSteps().size()) {
            // Last Step
            stepID.putBoolean("LAST_STEP", true);
        }

        // An empty default means no file was captured.
        String file = prefs.getString("FILE_PATH", "");

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard so it does not stay over the next screen.
        if (getCurrentFocus() != null && imm != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // Each stage starts with no players marked as progressed and no progress sent by this
        // player.
        progressedPlayerIds = new ArrayList<>();
        submittedProgressForStep = false;

        // Only live tasks at step 0 with a question, challenge or presentation step can show the
        // live prompt.
        if (shouldApplyLiveGameplayScreen()) {
            if (bundle.getBoolean("showLive")) {
                // Cleared on the caller's bundle so that bundle cannot show the prompt a second
                // time.
                bundle.putBoolean("showLive", false);

                stepID.putInt("STEP", mCurrentStep.getServerId());

                //No need to add timers and the like when we show the basic live
                loadLivePrompt(stepID);
                return;
            }
        }

        // A missing RESULT becomes an empty string, which falls to the default branch.
        switch (bundle.getString("RESULT", "")) {
            case "TIME_UP":
                //Timer has reached zero.
                loadTimeUp();
                break;
            // In live play, a correct answer goes to progressFeedback, which works out points from
            // all players' responses instead of the local scoring below.
            case "QUESTION_CORRECT":

                if (forceLiveProgression()) {
                    //Send complete progress
                    progressFeedback(bundle);
                    break;
                }

                // Reloaded by server id so the changes below start from the stored step.
                mCurrentStep = mGameManager.getStepByServerId(mCurrentStep.getServerId());
                mCurrentStep.answeredCorrectly();
                // The team receives the points that answeredCorrectly leaves in getAwardedPoints,
                // and the same figure is shown on the next screen.
                PlayerManager.addPointsToCurrentTeam(this, mCurrentStep.getAwardedPoints());

                if (timer != null) {
                    timer.cancel();
                    this.timer = null;
                }

                timerControls.setVisibility(View.INVISIBLE);
                mGameManager.updateStep(mCurrentStep);

                stepID.putInt("STEP", mCurrentStep.getServerId());
                stepID.putInt("POINTS", mCurrentStep.getAwardedPoints());

                // Steps with point feedback turned on show the points screen instead of the plain
                // correct screen.
                if (!mCurrentStep.isEnablePointFeedback()) {
                    loadCorrect(stepID);

                } else {
                    stepID.putInt("POINTS_TO_SHOW", mCurrentStep.getAwardedPoints());
                    loadPointsFeedback(stepID);
                }
                break;

            // As with a correct answer, live play hands the result to progressFeedback.
            case "QUESTION_INCORRECT":
                if (forceLiveProgression()) {
                    //Send complete progress
                    progressFeedback(bundle);
                    break;
                }
                mCurrentStep = mGameManager.getStepByServerId(mCurrentStep.getServerId());
                // The attempt is counted before the remaining number is read, so the figure shown
                // already includes this miss.
                mCurrentStep.incrementAttempts();

                int remaining = mCurrentStep.getRemainingAttempts();

                mGameManager.updateStep(mCurrentStep);

                stepID.putInt("STEP", mCurrentStep.getServerId());

                // A skip is shown as no attempts left, whatever the step allows, and it stops the
                // countdown.
                if (bundle.getBoolean("SKIPPED")) {
                    stepID.putInt("QUESTION_REMAINING_ATTEMPTS", 0);
                    stepID.putBoolean("SKIPPED", true);

                    if (timer != null) {
                        timer.cancel();
                        timerControls.setVisibility(View.INVISIBLE);
                        this.timer = null;
                    }
                } else {
                    stepID.putInt("QUESTION_REMAINING_ATTEMPTS", remaining);

                    // Running out of attempts also stops the countdown. With attempts left, the
                    // timer keeps running for the retry.
                    if (remaining == 0) {
                        if (timer != null) {
                            timer.cancel();
                            timerControls.setVisibility(View.INVISIBLE);
                            this.timer = null;
                        }
                    }

                    // The ticked options are passed on under a new key so the incorrect screen can
                    // show which ones were chosen.
                    if (bundle.getIntegerArrayList("BUNDLE_INDEX_OF_CHECKED_BOXES") != null)
                        stepID.putIntegerArrayList("SELECTED_MULTIPLE_CHOICE_ANSWERS", bundle.getIntegerArrayList("BUNDLE_INDEX_OF_CHECKED_BOXES"));
                }

                if (!mCurrentStep.isEnablePointFeedback()) {
                    loadIncorrect(stepID);

                } else {
                    stepID.putInt("POINTS_TO_SHOW", mCurrentStep.getAwardedPoints());
                    loadPointsFeedback(stepID);
                }
                break;

            // Live play again goes through progressFeedback. Outside live play, the complete
            // screen is shown directly.
            case "CHALLENGE_COMPLETE":

                if (forceLiveProgression()) {
                    //Send complete progress
                    progressFeedback(bundle);
                    break;
                }

                // FILE_PATH here comes from the caller's bundle, not from shared preferences.
                stepID.putString("FILE_PATH", bundle.getString("FILE_PATH"));
                stepID.putInt("STEP", mCurrentStep.getServerId());
                loadChallengeComplete(stepID);
                break;

            case "QUESTION_POINTS_FEEDBACK":

                if (forceLiveProgression()) {
                    //Send complete progress
                    progressFeedback(bundle);
                    break;
                }

                // assignPointsFeedback sets the step's awarded points. They are then added to the
                // team, saved and shown on the points screen.
                mCurrentStep = mGameManager.getStepByServerId(mCurrentStep.getServerId());
                mCurrentStep.assignPointsFeedback();

                PlayerManager.addPointsToCurrentTeam(this, mCurrentStep.getAwardedPoints());

                if (timer != null) {
                    timer.cancel();
                    this.timer = null;
                }

                timerControls.setVisibility(View.INVISIBLE);
                mGameManager.updateStep(mCurrentStep);

                stepID.putInt("STEP", mCurrentStep.getServerId());
                stepID.putInt("POINTS", mCurrentStep.getAwardedPoints());
                stepID.putInt("POINTS_TO_SHOW", mCurrentStep.getAwardedPoints());
                loadPointsFeedback(stepID);
                break;

            // Marks the step done in storage and queues a result for sending. Picture, video and
            // upload steps are left out of that queue.
            case "STEP_COMPLETE":
                mCurrentStep = mGameManager.getStepByServerId(mCurrentStep.getServerId());
                mCurrentStep.setCompleted(true);
                mGameManager.updateStep(mCurrentStep);

                String type = mCurrentStep.getType();

                if (!(type.equals("PictureChallengeStep") || type.equals("VideoChallengeStep") || type.equals("UploadStep"))) {
                    ClientResponse clientResponse = new ClientResponse();
                    Result result = new Result();
                    result.setStepId(mCurrentStep.getServerId());
                    result.setAnswers(mCurrentStep.getSubmittedAnswers());
                    result.setPoints(mCurrentStep.getAwardedPoints());
                    result.setAttemptsMade(mCurrentStep.getAttemptsMade());

                    clientResponse.setResult(result);
                    mGameManager.queueResponse(clientResponse);
                }

                // Passing true means this completion is already recorded, so the end-of-task path
                // will not send another STEP_COMPLETE.
                checkForAndLoadNextStage(true);
                break;
            // LOAD_MAP returns the step's map id to the caller with RESULT_FIRST_USER. Either way,
            // the task moves on afterwards.
            case "UNLOCK_COMPLETE":
                boolean gotoMap = bundle.getBoolean("LOAD_MAP", false);

                if (gotoMap) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("MAP", mCurrentStep.getMapId());
                    setResult(RESULT_FIRST_USER, resultIntent);
                }

                // The map is unlocked and a bare result queued only the first time the step is
                // completed.
                if (!mCurrentStep.isCompleted()) {
                    ClientResponse clientResponse = new ClientResponse();
                    Result result = new Result();
                    result.setStepId(mCurrentStep.getServerId());
                    clientResponse.setResult(result);
                    mGameManager.queueResponse(clientResponse);

                    mCurrentStep.setCompleted(true);
                    mGameManager.updateStep(mCurrentStep);
                    mGameManager.unlockMapByServerId(mCurrentStep.getMapId());

                    checkForAndLoadNextStage(false);
                } else {
                    checkForAndLoadNextStage(false);
                }
                break;

            default:

                // An index past the end of the list means nothing is left to show.
                if (mCurrentStepIndex >= mCurrentTask.getSteps().size()) {
                    /////////////////////////////////
                    //We have no more steps, leave
                    ////////////////////////////////
                    Log.d(TAG, "No more steps, calling finish()");
                    finish();

                } else {
                    // Timed steps that are not completed follow one of two routes. Presentations
                    // start the countdown straight away. Questions first show the timed prompt,
                    // and the countdown starts only when the prompt returns with
                    // TIMER_PROMPT_COMPLETE.
                    if (mCurrentStep.getTimeLimit() > 0 && !mCurrentStep.isCompleted()) {
                        if (mCurrentStep.getType().equals("PresentationStep")) {
                            bundle.putInt("STEP", mCurrentStep.getServerId());

                            timerControls.setVisibility(View.VISIBLE);

                            if (timer == null) {
                                //This is the first time the timer has started for the step
                                timer = new StepTimer(mCurrentStep.getTimeLimit() * 1000L);
                                timer.start();
                            }

                            loadPresentation(bundle);
                            break;
                        } else {
                            // A timed question with no attempts left is skipped.
                            if (mCurrentStep.getRemainingAttempts() <= 0) {
                                checkForAndLoadNextStage(false);
                                break;
                            }

                            if (bundle.getBoolean("TIMER_PROMPT_COMPLETE", false)) {
                                bundle.putInt("STEP", mCurrentStep.getServerId());

                                timerControls.setVisibility(View.VISIBLE);

                                if (timer == null) {
                                    //This is the first time the timer has started for the step
                                    timer = new StepTimer(mCurrentStep.getTimeLimit() * 1000L);
                                    timer.start();
                                }

                                loadQuestion(bundle);
                                break;
                            } else {
                                loadTimedPrompt(mCurrentStep.getTimeLimit(), bundle);
                                break;
                            }
                        }
                    } else {
                        // Completed steps are skipped, except unlock steps, steps of permanent
                        // tasks and steps in live play, which are shown again.
                        if (mCurrentStep.isCompleted() && !mCurrentStep.getType().equals("UnlockStep") && !mCurrentTask.isPermanent() && (!(mGameManager.getCurrentGame().getLiveGameplay() && mCurrentStep.getTask().getLiveGameplay()))) {
                            checkForAndLoadNextStage(false);
                            break;
                        }

                        stepID.putInt("STEP", mCurrentStep.getServerId());

                        switch (mCurrentStep.getType()) {
                            case "ChallengeStep":
                            case "PictureChallengeStep":
                            case "VideoChallengeStep":
                                timerControls.setVisibility(View.GONE);

                                // A non-empty FILE_PATH that was submitted shows the complete
                                // screen. Anything else shows the capture screen.
                                if (!file.equals("") && prefs.getBoolean("CHALLENGE_FILE_SUBMITTED", false)) {
                                    // File captured successfully
                                    stepID.putString("FILE_PATH", bundle.getString("FILE_PATH"));
                                    stepID.putInt("STEP", mCurrentStep.getServerId());
                                    loadChallengeComplete(stepID);

                                } else {
                                    // File capture unsuccessful
                                    loadChallenge(stepID);
                                }
                                break;
                            case "PresentationStep":
                                loadPresentation(stepID);
                                break;
                            case "FeedbackStep":
                                loadFeedback(stepID);
                                break;
                            case "ARChallengeStep":
                                loadArChallenge(stepID);
                                break;
                            case "WebChallengeStep":
                                loadWebChallenge(stepID);
                                break;
                            case "UploadStep":
                                loadUpload(stepID);
                                break;
                            case "UnlockStep":
                                // The map is unlocked as soon as the step is shown, before its
                                // UNLOCK_COMPLETE result arrives.
                                mGameManager.unlockMapByServerId(mCurrentStep.getMapId());
                                loadUnlock(stepID);
                                break;
                            case "QuestionStep":
                                // No attempts left skips the question, except in live play, where
                                // the question is still shown.
                                if (mCurrentStep.getRemainingAttempts() <= 0 && !(mGameManager.getCurrentGame().getLiveGameplay() && mCurrentStep.getTask().getLiveGameplay())) {
                                    checkForAndLoadNextStage(false);
                                    break;
                                }

                                loadQuestion(stepID);
                                break;
                            // An unknown step type adds no fragment, so whatever is on screen
                            // stays.
                            default:
                                break;
                        }
                    }
                }
        }
    }

    /**
     * The realtime manager picks the new host, which then arrives here as a host-reassign
     * broadcast.
     */
    public void reassignHost() {
        mRealtimeManager.reassignHost(this, mCurrentStep);
    }

    public void setBackKeyEnabled(boolean enabled) {
        backKeyEnabled = enabled;
    }

    /**
     * Back is ignored while disabled. Exit dialogs and the expired event call super.onBackPressed
     * to get past this.
     */
    @Override
    public void onBackPressed() {
        if (backKeyEnabled) {
            super.onBackPressed();
        }
    }


    /**
     * ShakeDetector calls this on a shake. respondToShake decides whether anything is shown.
     */
    @Override
    public void hearShake() {
        respondToShake();
    }

    /**
     * Broadcasts ALL_TASKS_COMPLETED once every task group that is not end-of-game only is
     * complete. The loop stops at the first incomplete group, and a game with no such groups
     * counts as all complete.
     */
    protected void displayFinishedMessageIfRequired() {
        boolean allTaskGroupsComplete = true;

        for (TaskGroup tg : mGameManager.getCurrentGame().getTaskGroups()) {
            if((tg.isVisibilityCriteriaEndOfGame() == null || !tg.isVisibilityCriteriaEndOfGame())) {
                if (!isTaskGroupCompleted(tg)) {
                    allTaskGroupsComplete = false;
                    break;
                }
            }
        }

        if(allTaskGroupsComplete) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("uk.co.ixbeza.app.ALL_TASKS_COMPLETED"));
        }
    }

    /**
     * Counts tasks whose steps are all completed. For example, 3 tasks with 1 complete gives false
     * for a normal group but true for a pick-one group, and a group with no tasks gives 0 == 0,
     * which is true. Unlike isCompleted, this checks every step, not just the last.
     */
    private boolean isTaskGroupCompleted(TaskGroup tg) {

        int tasksComplete = 0;

        for (Task task : tg.getTasks()) {
            if(isTaskCompleted(task)) {
                tasksComplete++;
            }
        }
        // If the Task Group is Pick One of Tasks then we only check if at least one Task is complete
        // If it is not Pick One of Tasks then we need to check that all Tasks are complete
        return tg.getTasks().size() == tasksComplete || (tg.getChoiceOfQuestions() && tasksComplete > 0);
    }

    /**
     * Stops at the first step that is not completed. A task with no steps counts as completed.
     */
    private boolean isTaskCompleted(Task task) {
        boolean isTaskCompleted = true;
        for (Step step : task.getSteps()) {
            if (!step.isCompleted()) {
                isTaskCompleted = false;
                break;
            }
        }
        return isTaskCompleted;
    }

    // -----------------------------------------------------------------------------------------------------------------
    //
    // onDestroy()
    //
    // Ensures any Timers and/or Alert Dialogs are dismissed
    //
    // @return void

    @Override
    protected void onDestroy() {

        // The step timer is cancelled so its ticks and onFinish do not run after the screen is
        // gone.
        if (timer != null) {
            timer.cancel();
        }

        // Each dialog held in a field is dismissed so none outlives the window.
        if (hostAlertDialog != null) {
            hostAlertDialog.dismiss();
        }

        if (shakeAlertDialog != null) {
            shakeAlertDialog.dismiss();
        }

        if (connectingAlertDialog != null) {
            connectingAlertDialog.dismiss();
        }

        if (hostLeftAlertDialog != null) {
            hostLeftAlertDialog.dismiss();
        }

        // The host countdown is cancelled so its onFinish cannot load a stage after destroy.
        if (this.hostAlertTimer != null) {
            this.hostAlertTimer.cancel();
            this.hostAlertTimer = null;
        }

        // Stops the sensor listening that onCreate started.
        if (shakeDetector != null) {
            shakeDetector.stop();
        }

        // Re-enabled here too, so leaving through back or an exit dialog does not keep in-game
        // events turned off.
        InGameEvents.setAllowedToShowEvents(true);

        // Unregistered before super.onDestroy so no further live broadcast reaches this activity.
        LocalBroadcastManager.getInstance(TaskActivity.this).unregisterReceiver(receiver);

        super.onDestroy();
    }

    // -----------------------------------------------------------------------------------------------------------------
    //
    // onSaveInstanceState()
    //
    // Saves the current step index
    //
    // @return void

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the index is saved. The task itself is read again from the TASK extra in onCreate.
        savedInstanceState.putInt("currentStepIndex", mCurrentStepIndex);

        super.onSaveInstanceState(savedInstanceState);
    }

    // -----------------------------------------------------------------------------------------------------------------
    //
    // onRestoreInstanceState()
    //
    // Restores the current step index
    //
    // @return void

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.

        if (savedInstanceState != null && savedInstanceState.containsKey("currentStepIndex")) {

            // Restoring happens after onCreate, so mCurrentTask is already set when the saved
            // index picks the step.
            mCurrentStepIndex = savedInstanceState.getInt("currentStepIndex");
            mCurrentStep = mCurrentTask.getSteps().get(mCurrentStepIndex);
            Bundle bundle = new Bundle();
            bundle.putInt("STEP", mCurrentStep.getServerId());

            if (!mCurrentTask.getTaskGroup().getChoiceOfQuestions())
                bundle.putBoolean("FIRST_STEP", true);
        }
        // The base class restores view and fragment state only when there is a saved bundle.
        if (savedInstanceState != null) {
            super.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }

    // -----------------------------------------------------------------------------------------------------------------
    //
    // shouldApplyLiveGameplayScreen()
    //
    // Answers if it's a first Question/Challenge/Presentation Step for Live Gameplay
    //

    private boolean shouldApplyLiveGameplayScreen() {

        //
        // If it's live gameplay we need to make sure its stepIndex = 0 on a QuestionStep, ChallengeStep or PresentationStep
        // and then show the live prompt without the timers etc
        //

        Task task = mGameManager.getStepByServerId(mCurrentStep.getServerId()).getTask();

        // The task is taken from the stored step and not from mCurrentTask.
        if (mGameManager.getCurrentGame().getLiveGameplay() && task.getLiveGameplay()) {

            // Any index after 0 returns false, so the live prompt only ever appears in front of
            // the first step.
            if (mCurrentStepIndex == 0) {

                switch (mCurrentStep.getType()) {
                    case "QuestionStep":
                    case "ChallengeStep":
                    case "PictureChallengeStep":
                    case "VideoChallengeStep":
                    case "PresentationStep": {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    // -----------------------------------------------------------------------------------------------------------------
    //
    // forceLiveProgression()
    //
    // Answers if the Step has to progress through Live Gameplay
    //

    public boolean forceLiveProgression() {
        // Unlike shouldApplyLiveGameplayScreen, this holds for every step of a live task in a live
        // game, whatever its index or type.
        return mGameManager.getCurrentGame().getLiveGameplay() && mCurrentStep.getTask().getLiveGameplay();
    }

    // -----------------------------------------------------------------------------------------------------------------
    //
    // updateLivePlayerList()
    //
    // Tells the appropriate Fragment within the activity to update the Player List based on users involved in the Live Session
    //

    private void updateLivePlayerList() {
        // Non-live runs have no manager, so nothing is synced.
        if (mRealtimeManager == null) {
            return;
        }

        //Only sync the list for live gameplay
        if (mGameManager.getCurrentGame().getLiveGameplay() && mCurrentStep.getTask().getLiveGameplay()) {
            // Before the realtime task exists there is no player list to show.
            if (mRealtimeManager.getCurrentRealtimeTask() == null) {
                return;
            }

            // While the live prompt is showing, or nothing is shown yet, for a live first step,
            // only the prompt's player list is refreshed. On any other screen, the submit button,
            // live view and player count are checked instead.
            if (shouldApplyLiveGameplayScreen() && (getSupportFragmentManager().findFragmentById(R.id.step_container) == null || isShowingLivePrompt())) {
                if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof LivePromptFragment) {
                    LivePromptFragment livePromptFragment = (LivePromptFragment) getSupportFragmentManager().findFragmentById(R.id.step_container);

                    if (livePromptFragment != null) {
                        livePromptFragment.updateLivePlayerList();
                    } else {
                        livePromptFragment = new LivePromptFragment();

                        Bundle bundle = new Bundle();
                        bundle.putInt("STEP", mCurrentStep.getServerId());
                        bundle.putString("FRAGMENT_ACTION", "update_player_list");
                        livePromptFragment.setArguments(bundle);

                        getSupportFragmentManager().beginTransaction().replace(R.id.step_container, livePromptFragment).disallowAddToBackStack().commit();
                    }
                }
                return;
            }

            // checkNumberOfPlayers runs last, after the screen reflects the new list, because it
            // may move the stage on or end the session.
            refreshSubmitButton();
            refreshLiveView();
            checkNumberOfPlayers();
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    //
    // checkToProceed()
    //
    // Tells the Live Prompt Fragment to progress once all active Players have joined the Live Session
    // (and at least the required minimum number of players)
    //

    private void checkToProceed() {
        // Without an active realtime task there is nobody to count.
        if (mRealtimeManager == null || mRealtimeManager.getCurrentRealtimeTask() == null) {
            return;
        }
        Player currentPlayer = mGameManager.getCurrentPlayer();

        int numberActivePlayers;

        // Counts active players in this player's tribe, or all active players when the player has
        // no tribe.
        if (currentPlayer.getTribe() != null) {
            numberActivePlayers = PlayerManager.getActivePlayerCountForTribe(this, currentPlayer.getTribe().getServerId());
        } else {
            numberActivePlayers = PlayerManager.getActivePlayerCount(this);
        }

        // Players who have joined the live task so far.
        int numberJoinedForTask = mRealtimeManager.getCurrentRealtimeTask().getPlayers().size();

        // Moves on only when the joined count equals the active count and is at least 2. For
        // example, 3 active and 3 joined proceeds, 3 active and 2 joined waits, and 1 active with
        // 1 joined waits.
        if (numberActivePlayers == numberJoinedForTask && numberJoinedForTask >= 2) {
            //Let the progression happen as the expected number of players have joined
            //Try loading the next stage
            if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof LivePromptFragment) {

                LivePromptFragment livePromptFragment = (LivePromptFragment) getSupportFragmentManager().findFragmentById(R.id.step_container);

                if (livePromptFragment != null) {
                    livePromptFragment.liveProgress(false);
                } else {
                    livePromptFragment = new LivePromptFragment();

                    Bundle bundle = new Bundle();
                    bundle.putInt("STEP", mCurrentStep.getServerId());
                    bundle.putString("FRAGMENT_ACTION", "live_progress");
                    livePromptFragment.setArguments(bundle);

                    getSupportFragmentManager().beginTransaction().replace(R.id.step_container, livePromptFragment).disallowAddToBackStack().commit();
                }
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    //
    // refreshLiveView()
    //
    // Tells the appropriate Fragment within the activity to refresh its live view
    //

    private void refreshLiveView() {

        // Passes the refresh to whichever of the question or challenge fragment is showing. Other
        // screens and non-live tasks are left alone.
        if (mGameManager.getCurrentGame().getLiveGameplay() && mCurrentStep.getTask().getLiveGameplay()) {
            if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof QuestionFragment) {
                QuestionFragment questionFragment = (QuestionFragment) getSupportFragmentManager().findFragmentById(R.id.step_container);

                if (questionFragment != null) {
                    questionFragment.refreshLiveView();
                } else {
                    questionFragment = new QuestionFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("FRAGMENT_ACTION", "refresh_live_view");
                    questionFragment.setArguments(bundle);

                    getSupportFragmentManager().beginTransaction().replace(R.id.step_container, questionFragment).disallowAddToBackStack().commit();

                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof ChallengeFragment) {
                ChallengeFragment challengeFragment = (ChallengeFragment) getSupportFragmentManager().findFragmentById(R.id.step_container);

                if (challengeFragment != null) {
                    challengeFragment.refreshLiveView();
                } else {
                    challengeFragment = new ChallengeFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("FRAGMENT_ACTION", "refresh_live_view");
                    challengeFragment.setArguments(bundle);

                    getSupportFragmentManager().beginTransaction().replace(R.id.step_container, challengeFragment).disallowAddToBackStack().commit();

                }
            }
        }
    }

    /**
     * Runs after player-list changes in live play. For tasks that are not host-driven, once every
     * player has progressed it completes the step if a feedback screen is showing and moves on
     * either way. Then, if fewer than two players remain, it ends the session with a dialog unless
     * this is the last step.
     */
    private void checkNumberOfPlayers() {
        if (mRealtimeManager != null && mGameManager.getCurrentGame().getLiveGameplay() && mCurrentStep.getTask().getLiveGameplay()) {
            // Host-driven tasks are moved on by the host and skip the progression check.
            if (!mCurrentStep.getTask().isHostDriven()) {
                if(!isWaitingForOtherPlayers()) {

                    // A correct, incorrect or challenge-complete screen means this player's result
                    // has already been shown.
                    boolean progressed = getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof IncorrectFragment ||
                            getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof CorrectFragment ||
                            getSupportFragmentManager()
                                    .findFragmentById(R.id.step_container) instanceof ChallengeCompleteFragment;

                    // In that case the step is stored as complete and its result queued before
                    // moving on with true.
                    if ((mCurrentStepIndex - 1) == mCurrentTask.getSteps().size() || progressed) {

                        mCurrentStep = mGameManager.getStepByServerId(mCurrentStep.getServerId());
                        mCurrentStep.setCompleted(true);
                        mGameManager.updateStep(mCurrentStep);

                        String type = mCurrentStep.getType();

                        // Results are queued for all step types except picture and video
                        // challenges.
                        if (!(type.equals("PictureChallengeStep") || type.equals("VideoChallengeStep"))) {
                            ClientResponse clientResponse = new ClientResponse();
                            Result result = new Result();
                            result.setStepId(mCurrentStep.getServerId());
                            result.setAnswers(mCurrentStep.getSubmittedAnswers());
                            result.setPoints(mCurrentStep.getAwardedPoints());
                            result.setAttemptsMade(mCurrentStep.getAttemptsMade());

                            clientResponse.setResult(result);
                            mGameManager.queueResponse(clientResponse);
                        }

                        checkForAndLoadNextStage(true);
                    } else {
                        checkForAndLoadNextStage(false);
                    }
                }
            }

            // A missing player list counts as no players.
            int numberOfPlayers = 0;
            if(mRealtimeManager.getCurrentRealtimeTask() != null) {
                numberOfPlayers = mRealtimeManager.getCurrentRealtimeTask().getPlayers() != null ? mRealtimeManager.getCurrentRealtimeTask().getPlayers().size() : 0;
            }

            // Fewer than two players cannot play live. (mCurrentStepIndex + 1) < size means steps
            // remain: index 0 of 3 shows the dialog, while index 2 of 3 moves on to feedback.
            if (mRealtimeManager.getCurrentRealtimeTask() != null && numberOfPlayers < 2) {
                //Is it over?
                if ((mCurrentStepIndex + 1) < mCurrentTask.getSteps().size()) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.live_gameplay_error_title, "live_gameplay_error_title", null)).setMessage(StringTranslator.getInstance(this).localizedStringForKey(R.string.live_gameplay_error_players_message, "live_gameplay_error_players_message", null));
                    dialogBuilder.setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_ok, "button_ok", null), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if(mRealtimeManager != null) {
                                mRealtimeManager.leaveTask(TaskActivity.this, mCurrentStep.getTask());
                            }
                            TaskActivity.super.onBackPressed();
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.show();
                } else {
                    //On the last step, let the task move on to feedback
                    checkForAndLoadNextStage(true);
                }
            }
        }
    }

    /**
     * Host-driven tasks, non-live runs and sessions with no realtime task never wait.
     */
    public boolean isWaitingForOtherPlayers() {

        if (mCurrentStep.getTask().isHostDriven()) {
            return false;
        }

        if (mRealtimeManager == null) {
            return false;
        }

        if (mRealtimeManager.getCurrentRealtimeTask() == null) {
            return false;
        }

        // Otherwise it waits while fewer than two players are in the task or not all of them have
        // progressed. For example, 3 players with 2 ids in progressedPlayerIds waits, and 3 of 3
        // does not.
        int numberOfPlayers = mRealtimeManager.getCurrentRealtimeTask().getPlayers().size();
        int hasProgressed = progressedPlayerIds.size();
        return (numberOfPlayers < 2) || (hasProgressed < numberOfPlayers);
    }

    private boolean isShowingLivePrompt() {
        return getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof LivePromptFragment;
    }

    /********************************
     * Progress Submitted
     * Called once a response has come back.
     */
    public void progressSubmitted(RealtimeResponse response) {

        // mRealtimeManager must be set before this is called. On the live prompt for a first step,
        // the prompt handles the event. Otherwise the player is recorded in progressedPlayerIds
        // and the submit button refreshed, and another player's progress moves the stage on only
        // when nobody else is left to progress.
        if (mRealtimeManager.getCurrentRealtimeTask() != null) {
            if (shouldApplyLiveGameplayScreen() && isShowingLivePrompt()) {

                LivePromptFragment livePromptFragment = (LivePromptFragment) getSupportFragmentManager().findFragmentById(R.id.step_container);

                if (livePromptFragment != null) {
                    livePromptFragment.progressSubmitted(response);
                } else {
                    livePromptFragment = new LivePromptFragment();

                    Bundle bundle = new Bundle();
                    bundle.putInt("STEP", mCurrentStep.getServerId());
                    bundle.putString("FRAGMENT_ACTION", "progress_submitted");
                    bundle.putParcelable("response", response);
                    livePromptFragment.setArguments(bundle);

                    getSupportFragmentManager().beginTransaction().replace(R.id.step_container, livePromptFragment).disallowAddToBackStack().commit();
                }

                return;
            }

            // Duplicates are ignored, so a repeated event cannot push the count past the number of
            // players.
            if (!progressedPlayerIds.contains(response.getPlayerId())) {
                progressedPlayerIds.add(response.getPlayerId());
            }
            refreshSubmitButton();

            Player currentPlayer = mGameManager.getCurrentPlayer();

            // This player's own progress returns after the refresh. liveProgress, which reported
            // it, decides on its own whether to move on.
            if (!response.getPlayerId().equals(currentPlayer.getServerId())) {
                //Wait until all players have progressed
                if (isWaitingForOtherPlayers()) {
                    return;
                }
            } else {
                return;
            }

            Log.d("WG", "PROGRESS");

            // Once everyone has progressed from the timed prompt, the countdown starts and the
            // question is shown. If feedback has been shown, the step is stored as complete and
            // play moves on. Otherwise progressFeedback(null) builds feedback from the stored
            // step, since there is no local result.
            if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof QuestionTimedPromptFragment && mCurrentStep.getTimeLimit() > 0 && !mCurrentStep.isCompleted()) {
                Bundle stepID = new Bundle();
                stepID.putInt("STEP", mCurrentStep.getServerId());

                timerControls.setVisibility(View.VISIBLE);

                if (timer == null) {
                    //This is the first time the timer has started for the step
                    timer = new StepTimer(mCurrentStep.getTimeLimit() * 1000L);
                    timer.start();
                }

                //Show question screen and start timer
                loadQuestion(stepID);
            } else if (shownFeedback) {
                mCurrentStep.setCompleted(true);
                mGameManager.updateStep(mCurrentStep);

                //Allow host to move along if they're on feedback screens.
                checkForAndLoadNextStage(false);
            } else {
                //The Feedback if applicable
                progressFeedback(null);
            }
        }
    }

    /********************************
     * Progress Feedback
     * Called when locally timed out
     * or a real response has come back.
     */
    private void progressFeedback(Bundle bundle) {

        // Does nothing outside an active live session. A STEP_COMPLETE bundle completes the step
        // and moves on. Any other input builds the feedback screen for the step type from the
        // local result, the stored step and the other players' stored responses.
        if (mRealtimeManager == null || mRealtimeManager.getCurrentRealtimeTask() == null) {
            return;
        }

        if (timer != null) {
            timer.cancel();
            timerControls.setVisibility(View.INVISIBLE);
            this.timer = null;
        }

        if (bundle != null && Objects.equals(bundle.getString("RESULT"), "STEP_COMPLETE")) {
            mCurrentStep = mGameManager.getStepByServerId(mCurrentStep.getServerId());
            mCurrentStep.setCompleted(true);
            mGameManager.updateStep(mCurrentStep);

            checkForAndLoadNextStage(true);
        } else {
            // Fresh arguments for whichever feedback screen is chosen below.
            Bundle feedbackBundle = new Bundle();

            timerControls.setVisibility(View.INVISIBLE);

            mCurrentStep = mGameManager.getStepByServerId(mCurrentStep.getServerId());

            boolean isCorrect;

            if (bundle != null) {
                String result = bundle.getString("RESULT");
                isCorrect = Objects.equals(result, "QUESTION_CORRECT");
            } else {
                // With no bundle, correctness comes from what the stored step holds.
                isCorrect = mCurrentStep.isCorrect();
            }

            int remainingAttempts = mCurrentStep.getRemainingAttempts();

            // The incorrect screen is shown only for an answer that is wrong, not skipped, not
            // timed out, and with attempts still left. For example, a wrong answer with 1 attempt
            // left gives showIncorrect true and allowCompleteStep false, while the same answer
            // with 0 left gives false and true.
            boolean showIncorrect = !((bundle != null && bundle.getBoolean("SKIPPED")) || (bundle != null && (bundle.getString("RESULT") != null && Objects.equals(bundle.getString("RESULT"), "TIME_UP")) || isCorrect ||
                    remainingAttempts <= 0));
            // True for a correct answer or for any answer that will not be retried.
            boolean allowCompleteStep = !(!isCorrect && showIncorrect);


            if (mCurrentStepIndex + 1 == mCurrentTask.getSteps().size()) {
                // Last Step
                feedbackBundle.putBoolean("LAST_STEP", true);
            }

            switch (mCurrentStep.getType()) {
                case "QuestionStep":
                    // During a replay the submit button is refreshed and points are not shared out
                    // again.
                    if (this.mRealtimeManager.getCurrentRealtimeTask().isReplaying()) {
                        refreshSubmitButton();
                    }

                    int pointsToShow = 0;

                    if (allowCompleteStep && !mRealtimeManager.getCurrentRealtimeTask().isReplaying()) {
                        if (mCurrentStep.isDistributedPoints(mGameManager)) {
                            int maxPoints = mCurrentStep.getMaximumPoints();
                            // Shares the maximum evenly across the players in the task, rounding
                            // down. For example, 100 points and 3 players gives floor(100 / 3) =
                            // 33 each.
                            int pointsToAward = (int) Math.floor((float) maxPoints / mRealtimeManager.getCurrentRealtimeTask().getPlayers().size());

                            pointsToShow = maxPoints;

                            //Go through the responses and collect the correct ones
                            //If not all players were correct, only the correct ones share the points
                            List<RealtimeResponse> allResponses = this.realtimeResponses;
                            List<RealtimeResponse> correctResponses = new ArrayList<>();

                            for (RealtimeResponse response : allResponses) {
                                if (response.getCorrect()) {
                                    correctResponses.add(response);
                                }
                            }

                            // If only some stored responses were correct, the screen shows their
                            // share, for example 2 × 33 = 66. If all were correct, the full
                            // maximum is shown.
                            if (allResponses.size() != correctResponses.size()) {
                                //Not all players were correct, distribute the points
                                pointsToShow = correctResponses.size() * pointsToAward;
                            }

                            //Your new points are
                            if (isCorrect) {
                                // A correct player is awarded one share, 33 in the example, and
                                // the step is saved.
                                mCurrentStep.setAwardedPoints(pointsToAward);
                                mGameManager.updateStep(mCurrentStep);
                            }
                        }
                    }

                    List<String> givenAnswers = mCurrentStep.getSubmittedAnswers();
                    int attemptsMade = mCurrentStep.getAttemptsMade();
                    int awardedPoints = mCurrentStep.getAwardedPoints();

                    Player currentPlayer = mGameManager.getCurrentPlayer();

                    // Non-hosts of a host-driven task take the host's stored answer as their own:
                    // correctness, answers, attempts and points. With no stored host answer, a new
                    // response marked skipped is used instead.
                    if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven()) {
                        //We only need the correct or not of the host.
                        if (!mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(currentPlayer, mRealtimeManager)) {

                            //Get the host answer and use that
                            RealtimeResponse hostResponse = null;

                            for (RealtimeResponse response : realtimeResponses) {
                                if (response.getPlayerId().equals(mRealtimeManager.getCurrentRealtimeTask().getHostPlayerID())) {
                                    hostResponse = response;
                                    break;
                                }
                            }

                            if (hostResponse == null) {
                                //Assume skipped
                                hostResponse = new RealtimeResponse();
                                hostResponse.setStepId(mCurrentStep.getServerId());
                                hostResponse.setSkipped(true);
                            }

                            isCorrect = hostResponse.getCorrect();

                            mCurrentStep.setCorrect(hostResponse.getCorrect());
                            mCurrentStep.setSubmittedAnswers(hostResponse.getAnswers());
                            mCurrentStep.setAttemptsMade(hostResponse.getAttempts());

                            // Points follow the host's attempt count through
                            // calculatePointsToAwardForAttemptsMade.
                            mCurrentStep.setAwardedPoints(mCurrentStep.calculatePointsToAwardForAttemptsMade(hostResponse.getAttempts()));

                            if (hostResponse.getSkipped()) {
                                feedbackBundle.putBoolean("SKIPPED", hostResponse.getSkipped());
                            } else {
                                // Remaining attempts are read again now that the host's attempt
                                // count has been copied in. After a skip, the earlier value is
                                // kept.
                                remainingAttempts = mCurrentStep.getRemainingAttempts();
                            }
                        }
                    }

                    // With distributed points, the first correct stored response, if there is one,
                    // supplies the step's answer, attempts and points, so this player's feedback
                    // shows that correct result.
                    if (mCurrentStep.isDistributedPoints(mGameManager)) {
                        RealtimeResponse correctResponse = null;
                        for (RealtimeResponse realtimeResponse : realtimeResponses) {
                            if (realtimeResponse.getCorrect()) {
                                correctResponse = realtimeResponse;
                                break;
                            }
                        }

                        if (correctResponse != null) {
                            isCorrect = correctResponse.getCorrect();

                            mCurrentStep.setCorrect(correctResponse.getCorrect());
                            mCurrentStep.setSubmittedAnswers(correctResponse.getAnswers());
                            mCurrentStep.setAttemptsMade(correctResponse.getAttempts());
                            mCurrentStep.setAwardedPoints(mCurrentStep.calculatePointsToAwardForAttemptsMade(correctResponse.getAttempts()));
                        }
                    }

                    // Boolean multiple-choice steps score by attempts, unless points are
                    // distributed, which was handled above. Other question types take their points
                    // from assignPointsFeedback.
                    if (mCurrentStep.isBooleanMultipleChoice()) {

                        int attemptPoints = 0;
                        if (isCorrect) {
                            attemptPoints = mCurrentStep.calculatePointsToAwardForAttemptsMade(mCurrentStep.getAttemptsMade());
                        }

                        //Because if we're distributed battle then we're using the points earlier.
                        if (!mCurrentStep.isDistributedPoints(mGameManager)) {

                            // Only the host, or any player when the task is not host-driven, has
                            // its awarded points set here. Non-hosts keep the points already
                            // copied from the host.
                            if (!mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() || (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() && mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(currentPlayer, mRealtimeManager))) {
                                mCurrentStep.setAwardedPoints(attemptPoints);
                            }

                            pointsToShow = attemptPoints;
                        }
                    } else {
                        pointsToShow = mCurrentStep.assignPointsFeedback();
                    }

                    mGameManager.updateStep(mCurrentStep);
                    // Each device adds its own awarded points to the team after the step is saved.
                    PlayerManager.addPointsToCurrentTeam(this, mCurrentStep.getAwardedPoints());

                    feedbackBundle.putInt("POINTS_TO_SHOW", pointsToShow);
                    feedbackBundle.putInt("STEP", mCurrentStep.getServerId());

                    // Boolean multiple-choice steps show the points screen when point feedback is
                    // on, otherwise the correct or incorrect screen. Other question types always
                    // show points.
                    if (mCurrentStep.isBooleanMultipleChoice()) {
                        if (mCurrentStep.isEnablePointFeedback()) {
                            loadPointsFeedback(feedbackBundle);
                        } else if (isCorrect) {
                            loadCorrect(feedbackBundle);
                        } else {
                            // A skip from the local bundle or from the host's response shows zero
                            // attempts left.
                            if ((bundle != null && bundle.getBoolean("SKIPPED")) || feedbackBundle.getBoolean("SKIPPED")) {
                                feedbackBundle.putInt("QUESTION_REMAINING_ATTEMPTS", 0);
                                feedbackBundle.putBoolean("SKIPPED", true);
                            } else {
                                feedbackBundle.putInt("QUESTION_REMAINING_ATTEMPTS", remainingAttempts);
                                if (bundle != null && bundle.getIntegerArrayList("BUNDLE_INDEX_OF_CHECKED_BOXES") != null)
                                    feedbackBundle.putIntegerArrayList("SELECTED_MULTIPLE_CHOICE_ANSWERS", bundle.getIntegerArrayList("BUNDLE_INDEX_OF_CHECKED_BOXES"));
                            }

                            loadIncorrect(feedbackBundle);
                        }
                    } else {
                        loadPointsFeedback(feedbackBundle);
                    }
                    break;
                case "ChallengeStep":
                case "PictureChallengeStep":
                case "VideoChallengeStep":
                    // The captured file path is passed on only when a local result bundle exists.
                    if (bundle != null)
                        feedbackBundle.putString("FILE_PATH", bundle.getString("FILE_PATH"));
                    feedbackBundle.putInt("STEP", mCurrentStep.getServerId());
                    loadChallengeComplete(feedbackBundle);
                    break;
                // Other step types are completed, saved, have a result queued, and move on with
                // true.
                default:

                    mCurrentStep = mGameManager.getStepByServerId(mCurrentStep.getServerId());
                    mCurrentStep.setCompleted(true);
                    mGameManager.updateStep(mCurrentStep);

                    String type = mCurrentStep.getType();

                    if (!(type.equals("PictureChallengeStep") || type.equals("VideoChallengeStep"))) {
                        ClientResponse clientResponse = new ClientResponse();
                        Result result = new Result();
                        result.setStepId(mCurrentStep.getServerId());
                        result.setAnswers(mCurrentStep.getSubmittedAnswers());
                        result.setPoints(mCurrentStep.getAwardedPoints());
                        result.setAttemptsMade(mCurrentStep.getAttemptsMade());

                        clientResponse.setResult(result);
                        mGameManager.queueResponse(clientResponse);
                    }

                    checkForAndLoadNextStage(true);
                    break;
            }
        }
    }

    /********************************
     * Answer Submitted
     * Called when a player has submitted an answer.
     */
    private void answerSubmitted(RealtimeResponse response) {
        // Names the player who answered, for the live label: "You" for this player, otherwise the
        // name looked up by server id. Only question and challenge fragments are updated.
        String name = "You";
        Player currentPlayer = mGameManager.getCurrentPlayer();

        if (!response.getPlayerId().equals(currentPlayer.getServerId())) {
            Player respondPlayer = PlayerManager.getPlayerByServerId(TaskActivity.this, response.getPlayerId());
            name = respondPlayer.getName();
        }

        if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof QuestionFragment) {
            QuestionFragment questionFragment = (QuestionFragment) getSupportFragmentManager().findFragmentById(R.id.step_container);

            if (questionFragment != null) {

                questionFragment.updateLiveNameLabel(name);
                questionFragment.updateLiveActionLabel("just submitted an answer!");
                questionFragment.refreshLiveView();
            } else {
                questionFragment = new QuestionFragment();

                Bundle bundle = new Bundle();
                bundle.putString("liveName", name);
                bundle.putString("liveAction", "just submitted an answer!");
                bundle.putString("FRAGMENT_ACTION", "refresh_submit_button");
                bundle.putString("SECONDARY_FRAGMENT_ACTION", "refresh_live_view");
                questionFragment.setArguments(bundle);

                getSupportFragmentManager().beginTransaction().replace(R.id.step_container, questionFragment).disallowAddToBackStack().commit();

            }

        } else if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof ChallengeFragment) {
            ChallengeFragment challengeFragment = (ChallengeFragment) getSupportFragmentManager().findFragmentById(R.id.step_container);

            if (challengeFragment != null) {
                challengeFragment.updateLiveNameLabel(name);
                challengeFragment.updateLiveActionLabel("just submitted an answer!");
                challengeFragment.refreshLiveView();
            } else {
                challengeFragment = new ChallengeFragment();

                Bundle bundle = new Bundle();
                bundle.putString("liveName", name);
                bundle.putString("liveAction", "just submitted an answer!");
                bundle.putString("FRAGMENT_ACTION", "refresh_submit_button");
                bundle.putString("SECONDARY_FRAGMENT_ACTION", "refresh_live_view");
                challengeFragment.setArguments(bundle);

                getSupportFragmentManager().beginTransaction().replace(R.id.step_container, challengeFragment).disallowAddToBackStack().commit();

            }
        }
    }

    /********************************
     * Safely Add Response
     * Ensures we can't double up on responses
     * in case the event is fired
     *
     */
    public void safeAddResponse(RealtimeResponse newResponse) {

        // Responses for a different step are dropped, so only one step's answers are kept.
        for (int i = realtimeResponses.size() - 1; i >= 0; i--) {
            // Objects.equals compares the step ids by value. Responses are walked backwards so
            // removing one does not shift any that are still to be checked.
            if (!Objects.equals(realtimeResponses.get(i).getStepId(), newResponse.getStepId())) {
                realtimeResponses.remove(i);
            }
        }

        // The last match by player id wins. For example, with stored responses from players 7 and
        // 9, a new one from 9 replaces 9's entry in place and the list order stays the same.
        int foundIndex = -1;
        int index = 0;
        for (RealtimeResponse response : realtimeResponses) {
            if (response.getPlayerId().equals(newResponse.getPlayerId())) {
                //Found it
                foundIndex = index;
            }
            index++;
        }

        if (foundIndex == -1) {
            realtimeResponses.add(newResponse);
        } else {
            realtimeResponses.set(foundIndex, newResponse);
        }
    }

    /********************************
     * Host Left
     */
    private void hostLeft() {
        // On the live prompt, and when not dismissing, the prompt handles the host leaving.
        if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof LivePromptFragment && !dismissing) {
            LivePromptFragment livePromptFragment = (LivePromptFragment) getSupportFragmentManager().findFragmentById(R.id.step_container);

            if (livePromptFragment != null) {
                livePromptFragment.hostLeft();
            } else {
                livePromptFragment = new LivePromptFragment();

                Bundle bundle = new Bundle();
                bundle.putInt("STEP", mCurrentStep.getServerId());
                bundle.putString("FRAGMENT_ACTION", "host_left");
                livePromptFragment.setArguments(bundle);

                getSupportFragmentManager().beginTransaction().replace(R.id.step_container, livePromptFragment).disallowAddToBackStack().commit();
            }
        } else {

            // Elsewhere, a correct, incorrect or challenge-complete screen means this player is
            // done with the step, so play moves on.
            boolean progressed = getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof IncorrectFragment ||
                    getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof CorrectFragment ||
                    getSupportFragmentManager()
                            .findFragmentById(R.id.step_container) instanceof ChallengeCompleteFragment;

            if ((mCurrentStepIndex - 1) == mCurrentTask.getSteps().size() || progressed) {
                checkForAndLoadNextStage(true);
            } else {
                // Otherwise only host-driven tasks stop, with a dialog whose OK button leaves the
                // live task and closes the screen. Other tasks carry on without a host.
                if (mCurrentTask.isHostDriven()) {
                    hostLeftAlertDialog = new AlertDialog.Builder(this)
                            .setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.live_gameplay_error_title, "live_gameplay_error_title", null))
                            .setMessage(StringTranslator.getInstance(this).localizedStringForKey(R.string.live_gameplay_error_host_disconnected_message, "live_gameplay_error_host_disconnected_message", null))
                            .setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_ok, "button_ok", null), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if(mRealtimeManager != null) {
                                        mRealtimeManager.leaveTask(TaskActivity.this, mCurrentTask);
                                    }
                                    TaskActivity.super.onBackPressed();
                                }
                            }).create();

                    hostLeftAlertDialog.setCancelable(false);
                    hostLeftAlertDialog.show();
                }
            }
        }
    }

    /**
     * For live tasks, asks whichever known fragment is in step_container to refresh its submit
     * button for live play. Other fragments and non-live tasks are left alone.
     */
    public void refreshSubmitButton() {

        if (forceLiveProgression()) {

            if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof LivePromptFragment) {
                LivePromptFragment promptFragment = (LivePromptFragment) getSupportFragmentManager().findFragmentById(R.id.step_container);

                if (promptFragment != null) {
                    promptFragment.refreshSubmitButtonForLiveGameplay();
                } else {
                    promptFragment = new LivePromptFragment();

                    Bundle bundle = new Bundle();
                    bundle.putInt("STEP", mCurrentStep.getServerId());
                    bundle.putString("FRAGMENT_ACTION", "refresh_submit_button");
                    promptFragment.setArguments(bundle);

                    getSupportFragmentManager().beginTransaction().replace(R.id.step_container, promptFragment).disallowAddToBackStack().commit();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof QuestionFragment) {
                QuestionFragment questionFragment = (QuestionFragment) getSupportFragmentManager().findFragmentById(R.id.step_container);

                if (questionFragment != null) {
                    questionFragment.refreshSubmitButtonForLiveGameplay();
                } else {
                    questionFragment = new QuestionFragment();

                    Bundle bundle = new Bundle();
                    bundle.putInt("STEP", mCurrentStep.getServerId());
                    bundle.putString("FRAGMENT_ACTION", "refresh_submit_button");
                    questionFragment.setArguments(bundle);

                    getSupportFragmentManager().beginTransaction().replace(R.id.step_container, questionFragment).disallowAddToBackStack().commit();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof ChallengeFragment) {
                ChallengeFragment challengeFragment = (ChallengeFragment) getSupportFragmentManager().findFragmentById(R.id.step_container);

                if (challengeFragment != null) {
                    challengeFragment.refreshSubmitButtonForLiveGameplay();
                } else {
                    challengeFragment = new ChallengeFragment();

                    Bundle bundle = new Bundle();
                    bundle.putInt("STEP", mCurrentStep.getServerId());
                    bundle.putString("FRAGMENT_ACTION", "refresh_submit_button");
                    challengeFragment.setArguments(bundle);

                    getSupportFragmentManager().beginTransaction().replace(R.id.step_container, challengeFragment).disallowAddToBackStack().commit();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof PresentationFragment) {
                PresentationFragment presentationFragment = (PresentationFragment) getSupportFragmentManager().findFragmentById(R.id.step_container);

                if (presentationFragment != null) {
                    presentationFragment.refreshSubmitButtonForLiveGameplay();
                } else {
                    presentationFragment = new PresentationFragment();

                    Bundle bundle = new Bundle();
                    bundle.putInt("STEP", mCurrentStep.getServerId());
                    bundle.putString("FRAGMENT_ACTION", "refresh_submit_button");
                    presentationFragment.setArguments(bundle);

                    getSupportFragmentManager().beginTransaction().replace(R.id.step_container, presentationFragment).disallowAddToBackStack().commit();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof QuestionTimedPromptFragment) {
                QuestionTimedPromptFragment questionTimedPromptFragment = (QuestionTimedPromptFragment) getSupportFragmentManager().findFragmentById(R.id.step_container);

                if (questionTimedPromptFragment != null) {
                    questionTimedPromptFragment.refreshSubmitButtonForLiveGameplay();
                } else {
                    questionTimedPromptFragment = new QuestionTimedPromptFragment();

                    Bundle bundle = new Bundle();
                    bundle.putInt("STEP", mCurrentStep.getServerId());
                    bundle.putString("FRAGMENT_ACTION", "refresh_submit_button");
                    questionTimedPromptFragment.setArguments(bundle);

                    getSupportFragmentManager().beginTransaction().replace(R.id.step_container, questionTimedPromptFragment).disallowAddToBackStack().commit();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof CorrectFragment) {
                CorrectFragment correctFragment = (CorrectFragment) getSupportFragmentManager().findFragmentById(R.id.step_container);

                if (correctFragment != null) {
                    correctFragment.refreshSubmitButtonForLiveGameplay();
                } else {
                    correctFragment = new CorrectFragment();

                    Bundle bundle = new Bundle();
                    bundle.putInt("STEP", mCurrentStep.getServerId());
                    bundle.putInt("POINTS", mCurrentStep.getAwardedPoints());
                    bundle.putString("FRAGMENT_ACTION", "refresh_submit_button");
                    correctFragment.setArguments(bundle);

                    getSupportFragmentManager().beginTransaction().replace(R.id.step_container, correctFragment).disallowAddToBackStack().commit();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof IncorrectFragment) {
                IncorrectFragment incorrectFragment = (IncorrectFragment) getSupportFragmentManager().findFragmentById(R.id.step_container);

                if (incorrectFragment != null) {
                    incorrectFragment.refreshSubmitButtonForLiveGameplay();
                } else {
                    incorrectFragment = getIncorrectFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.step_container, incorrectFragment).disallowAddToBackStack().commit();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof ChallengeCompleteFragment) {
                ChallengeCompleteFragment challengeCompleteFragment = (ChallengeCompleteFragment) getSupportFragmentManager().findFragmentById(R.id.step_container);

                if (challengeCompleteFragment != null) {
                    challengeCompleteFragment.refreshSubmitButtonForLiveGameplay();
                } else {
                    challengeCompleteFragment = new ChallengeCompleteFragment();

                    Bundle bundle = new Bundle();
                    bundle.putInt("STEP", mCurrentStep.getServerId());
                    bundle.putString("FRAGMENT_ACTION", "refresh_submit_button");
                    challengeCompleteFragment.setArguments(bundle);

                    getSupportFragmentManager().beginTransaction().replace(R.id.step_container, challengeCompleteFragment).disallowAddToBackStack().commit();
                }
            }
        }
    }

    /**
     * Builds an incorrect screen with the current step's remaining attempts and the refresh action
     * set in its arguments.
     */
    private IncorrectFragment getIncorrectFragment() {
        IncorrectFragment incorrectFragment = new IncorrectFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("STEP", mCurrentStep.getServerId());
        bundle.putInt("QUESTION_REMAINING_ATTEMPTS", mCurrentStep.getRemainingAttempts());
        bundle.putString("FRAGMENT_ACTION", "refresh_submit_button");
        incorrectFragment.setArguments(bundle);

        return incorrectFragment;
    }

    //
    // Collectables
    //
    private boolean shouldAwardStepCollectables(Step step) {
        // lockedCollectablesToAward lists collectables still to be given. An empty list means
        // there is nothing to award.
        return !step.lockedCollectablesToAward(TaskActivity.this).isEmpty();
    }

    private boolean shouldAwardTaskCollectables(Task task) {
        return !task.lockedCollectablesToAward(TaskActivity.this).isEmpty();
    }

    /**
     * Task-group collectables are also held back until isCompleted reports the group complete.
     */
    private boolean shouldAwardTaskGroupCollectables(TaskGroup taskGroup) {
        boolean isTaskGroupComplete = isCompleted(taskGroup);
        return !taskGroup.lockedCollectablesToAward(TaskActivity.this).isEmpty() && isTaskGroupComplete;
    }

    /**
     * Copies the list into the queue, replacing anything left in it, then shows the first entry.
     */
    private void awardCollectables(ArrayList<Collectable> collectablesToAward) {
        collectablesToGiveOut = new ArrayList<>(collectablesToAward);
        checkCollectables();
    }

    private void checkCollectables() {
        // Shows the collectable at the front of the queue and removes it. An empty queue returns
        // to checkForAndLoadNextStage with false.
        if (!collectablesToGiveOut.isEmpty()) {

            Collectable currentCollectableToAward = collectablesToGiveOut.get(0);
            collectablesToGiveOut.remove(0);

            Fragment awardCollectableFragment = new AwardCollectableFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("collectableServerID", currentCollectableToAward.getServerId());
            awardCollectableFragment.setArguments(bundle);

            getSupportFragmentManager().beginTransaction().replace(R.id.step_container, awardCollectableFragment).disallowAddToBackStack().commitAllowingStateLoss();

        } else {
            checkForAndLoadNextStage(false);
        }
    }

    /**
     * Countdown for one step with 1-second ticks. onTick writes the mm:ss clock and starts the
     * countdown sound. onFinish stores the step as completed and incorrect, then moves the current
     * screen on with a time-up or incorrect result.
     */
    public class StepTimer extends CountDownTimer {
        /**
         * Makes sure the countdown sound starts at most once per timer.
         */
        boolean isPlayingSound = false;

        /**
         * Takes milliseconds. Callers pass the step's time limit in seconds times 1000, so 90
         * seconds becomes 90000 ms.
         */
        StepTimer(long milliseconds) {
            super(milliseconds, 1000);
        }

        @Override
        public void onFinish() {
            // Time has run out for the step
            timerControls.setVisibility(View.INVISIBLE);
            questionTimer.setText("00:00");

            //What if they're not the host
            Player currentPlayer = mGameManager.getCurrentPlayer();

            // Non-hosts of a host-driven live task do nothing when time runs out.
            if (!forceLiveProgression() ||
                    mRealtimeManager == null ||
                    mRealtimeManager.getCurrentRealtimeTask() == null ||
                    !mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() ||
                    mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(currentPlayer, mRealtimeManager)) {

                boolean isLiveSubmit = mGameManager.getCurrentGame().getLiveGameplay() && mCurrentStep.getTask().getLiveGameplay();
                // If this player has already sent progress for the step, the time-out adds
                // nothing.
                if (isLiveSubmit && submittedProgressForStep) {
                    return;
                }

                if (isLiveSubmit) {
                    mCurrentStep.incrementAttempts();
                }

                // Before the result is passed on, the step is stored as completed and not correct.
                // In live play, incrementAttempts also counts the time-out as a used attempt
                // first.
                mCurrentStep.setCompleted(true);
                mCurrentStep.setCorrect(false);
                mGameManager.updateStep(mCurrentStep);

                // Handle case of time running out on Presentation Step
                if (mCurrentStep.getType().equals("QuestionStep") || mCurrentStep.getType().equals("PresentationStep")) {
                    //Photo/Video challenges don't count
                    if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof QuestionFragment) {

                        Bundle bundle = new Bundle();
                        // Outside live play the question gets TIME_UP. In live play it gets
                        // QUESTION_INCORRECT, the result that loadNextStage hands to
                        // progressFeedback.
                        if (!isLiveSubmit) {
                            bundle.putString("RESULT", "TIME_UP");
                        } else {
                            bundle.putString("RESULT", "QUESTION_INCORRECT");
                        }

                        QuestionFragment questionFragment = (QuestionFragment) getSupportFragmentManager().findFragmentById(R.id.step_container);

                        if (questionFragment != null) {
                            questionFragment.proceed(bundle);
                        } else {
                            questionFragment = new QuestionFragment();

                            bundle.putString("FRAGMENT_ACTION", "proceed_live_view");
                            questionFragment.setArguments(bundle);

                            getSupportFragmentManager().beginTransaction().replace(R.id.step_container, questionFragment).disallowAddToBackStack().commit();
                        }
                    } else {
                        // Presentations, or a question whose fragment is not showing, complete
                        // through proceed, which routes live tasks through liveProgress.
                        Bundle bundle = new Bundle();
                        bundle.putString("RESULT", "STEP_COMPLETE");
                        proceed(bundle);
                    }
                } else {
                    // Step types other than questions and presentations just move on.
                    checkForAndLoadNextStage(false);
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining time into hours, minutes and seconds, and shows only minutes
            // and seconds. For example, 75500 ms shows 01:15, and 3700000 ms, which is 1 h 1 min
            // 40 s, shows 01:40.
            long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
            long min = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished - TimeUnit.HOURS.toMillis(hours));

            long sec = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(min));

            questionTimer.setText(String.format("%02d:%02d", min, sec));

            // Start countdown sound at 3 seconds
            if ((min == 0) && (sec <= 3)) {
                // Close the content viewer when time is nearly up
                if (ContentViewerActivity.getInstance() != null) {
                    // From 3 seconds left, with the minutes at 0, any open content viewer is
                    // closed on every tick.
                    ContentViewerActivity.getInstance().dismiss();
                }

                //Only play the countdown sound on question steps
                if (!isPlayingSound && mCurrentStep.getType().equals("QuestionStep")) {
                    // The countdown sound plays only on question steps, once per timer.
                    mGameManager.playCountdownSound();
                    isPlayingSound = true;
                }
            }
        }
    }
}

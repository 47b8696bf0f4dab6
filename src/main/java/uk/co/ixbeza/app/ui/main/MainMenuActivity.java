/*
 * Runs the screen that stays open for the whole of a game. onCreate restores the game into
 * GameManager if needed and picks a map. It builds the toolbar, drawer, map fragment and
 * notification cards, starts the stream polling, countdown, push channel and realtime session, and
 * registers the two receivers. It offers coachmarks once. After that, local broadcasts from the
 * rest of the app arrive in gameEventReceiver and lead to redraws, alerts or the end of the game,
 * while startGameTimer and finishGame keep GameManager's started and finished flags in step with
 * the clock. currentDestinationTag is shared by showDestination, loadMap and onBackPressed to
 * track the phone destination shown over the hidden map. exitGame and onDestroy undo what onCreate
 * set up.
 */
package uk.co.ixbeza.app.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.NotificationAlertAdapter;
import uk.co.ixbeza.app.data.NotifAlert;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.MapRoute;
import uk.co.ixbeza.app.data.db.models.MapRouteLocation;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.ScheduledMessage;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ClientResponse;
import uk.co.ixbeza.app.databinding.ActivityMainMenuBinding;
import uk.co.ixbeza.app.databinding.AppBarHamburgerBinding;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.services.GameStreamService;
import uk.co.ixbeza.app.ui.coachmarks.CoachmarkChain;
import uk.co.ixbeza.app.ui.coachmarks.ViewTarget;
import uk.co.ixbeza.app.ui.collectables.CollectableModalFragment;
import uk.co.ixbeza.app.ui.join.AccessActivity;
import uk.co.ixbeza.app.ui.join.TribeCodeFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.CollectablesFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.DonationsFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.GMActionsFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.GameInformationActivity;
import uk.co.ixbeza.app.ui.navdraweroptions.LeaderboardFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.MessageListFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.PhotoWallFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.SendMessageActivity;
import uk.co.ixbeza.app.ui.navdraweroptions.SettingsFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.TaskGroupsFragment;
import uk.co.ixbeza.app.ui.pre_step.ChooseTaskActivity;
import uk.co.ixbeza.app.ui.routes.RouteDirectionsFragment;
import uk.co.ixbeza.app.ui.routes.RouteSelectorFragment;
import uk.co.ixbeza.app.ui.steps.TaskActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.GameTimer;
import uk.co.ixbeza.app.utils.InGameEvents;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;
import uk.co.ixbeza.app.utils.ValidateUpdate;
import uk.co.ixbeza.app.utils.constants.Broadcasting;
import uk.co.ixbeza.app.utils.constants.Extras;
import uk.co.ixbeza.app.utils.constants.NavBarTag;
import uk.co.ixbeza.app.utils.constants.PrefsConstants;
import uk.co.ixbeza.app.utils.logging.LogCategory;
import uk.co.ixbeza.app.utils.logging.WGBaseActivity;
import uk.co.ixbeza.app.utils.logging.WGLog;
import uk.co.ixbeza.app.viewmodels.NotifAlertViewModel;

/**
 * The in-game shell: toolbar with logo, countdown and game status, the map, the navigation drawer
 * (on phones every destination opens here, on tablets in the drawer's side panel), the stack of
 * notification cards and the modals. It starts the game stream polling and the game timer, listens
 * to the in-game broadcasts and watches the battery.
 */
public class MainMenuActivity extends WGBaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        InGameEvents.AlertCallback, NotificationAlertAdapter.NotificationAlertListener, GameTimer.ScheduledMessageListener,
        CommonUtils.AlertActionListener, CoachmarkChain.CoachmarksFinishedListener {

    /**
     * Tags of the fragments placed in modal_container; removeFragment looks them up by these tags
     * to close a modal.
     */
    private static final String TAG_TRIBE_CODE = "TAG_TRIBE_CODE";
    private static final String TAG_TASK_CODE = "TAG_TASK_CODE";
    private static final String TAG_TASK_CODE_ENTRY = "TAG_TASK_CODE_ENTRY";
    private static final String TAG_COLLECTABLE_MODAL = "TAG_COLLECTABLE_MODAL";
    private static final String TAG_COLLECTABLE_PICKER = "TAG_COLLECTABLE_PICKER";
    /** At or below this charge the transfer card is offered and BATTERY_LEVEL_LOW is set. */
    private static final int LOW_BATTERY_PERCENT = 20;

    /**
     * Set in onCreate, either the fragment restored from the layout or a new one; callers check
     * getView before refreshing it, because the fragment may not have a view yet.
     */
    public NavigationDrawerFragment mNavigationDrawerFragment;

    private ActivityMainMenuBinding binding;
    private AppBarHamburgerBinding appBar;
    private GameManager mGameManager;
    private SharedPreferences prefs;
    private NotifAlertViewModel notifAlertViewModel;
    private NotificationAlertAdapter notificationAlertAdapter;
    /**
     * Toggled by expandAndCollapseNotifications; stickHeaderTopIfNecc forces it back to false once
     * the last card is gone.
     */
    private boolean notificationsExpanded = false;
    private GameTimer gameTimer;
    /**
     * Main-thread handler that holds only the pending game start; onDestroy and exitGame clear
     * every callback on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so removeCallbacks can cancel this same instance; when it fires at the start
     * time, startGameTimer runs again and now takes the running branch.
     */
    private final Runnable gameStartRunnable = () -> startGameTimer();
    /** Tag of the drawer destination shown over the map on phones, null while the map shows. */
    private String currentDestinationTag;
    /**
     * Set when the update prompt is shown, so later resumes skip the version check and a second
     * check that was already running cannot open a second prompt.
     */
    private boolean gameUpdateHandled = false;

    /**
     * Registered with LocalBroadcastManager for the actions listed in onCreate, so it runs on the
     * main thread; TASK_GROUP_UNLOCKED, TASK_GROUP_ACTIVATED, TASK_GROUP_UPDATE and
     * STREAM_PROCESSED have no case of their own and reach the default branch.
     */
    private final BroadcastReceiver gameEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A switch on a null String throws NullPointerException, so an intent without an
            // action is dropped here.
            if (intent.getAction() == null) {
                return;
            }
            // Fetched once per broadcast; only the alert branches use it.
            StringTranslator st = StringTranslator.getInstance(MainMenuActivity.this);
            switch (intent.getAction()) {
                case Broadcasting.GAME_FINISHED:
                    // finishGame may be reached more than once (here and from the countdown); its
                    // own guard stops the finish screen from opening twice.
                    finishGame();
                    break;
                case Broadcasting.FINISH_TIME_CHANGED:
                    // startGameTimer cancels the running countdown before building a new one from
                    // the changed finish.
                    startGameTimer();
                    break;
                case Broadcasting.TASK_GROUP_OPEN:
                    onShowTasks();
                    break;
                case Broadcasting.MESSAGING_STATUS_UPDATE:
                    // Messaging may have been switched on or off, so the drawer rows are rebuilt.
                    refreshNavigationDrawer();
                    break;
                case Broadcasting.NOTIFICATIONS_UPDATE:
                    // Also sent by sendScheduledMessage, which routes scheduled messages through
                    // this same branch.
                    InGameEvents.showMessagesIfNeeded(MainMenuActivity.this, mGameManager, MainMenuActivity.this);
                    break;
                case Broadcasting.LOCAL_PLAYER_JOINED:
                    // The join may have set a rolling start from the server.
                    startGameTimer();
                    refreshNavigationDrawer();
                    // joinRealtime does nothing until the player has an access token, which this
                    // join can provide.
                    joinRealtime();
                    break;
                case Broadcasting.DID_CHANGE_ROUTE:
                    refreshNavigationDrawer();
                    // The new route changes which pins are drawn; showRouteDirections then offers
                    // directions only when navigation is on and a last fix exists.
                    refreshMap();
                    showRouteDirections();
                    break;
                case Broadcasting.ALL_TASKS_COMPLETED:
                    // An information-only dialog whose OK button just dismisses it.
                    new AlertDialog.Builder(MainMenuActivity.this)
                            .setMessage(st.localizedStringForKey(R.string.alert_all_task_groups_complete, "alert_all_task_groups_complete", null))
                            .setPositiveButton(st.localizedStringForKey(R.string.button_ok, "button_ok", null), null)
                            .show();
                    break;
                case Broadcasting.UNAUTHORIZED:
                    // Blocking alert with no subtitle; its action routes back through
                    // alertActionListener to exitGame.
                    showExitAlert(st.localizedStringForKey(R.string.error_unauthorised_access_title, "error_unauthorised_access_title", null),
                            "", Extras.CONTACT_ORGANISER_FOR_SUPPORT);
                    break;
                case Broadcasting.MULTI_JOIN_DETECTED:
                    showExitAlert(st.localizedStringForKey(R.string.duplicate_join_error_message, "duplicate_join_error_message", null),
                            "", Extras.CONTACT_ORGANISER_FOR_SUPPORT);
                    break;
                // Both PIN failures fall through to the same alert and resolution.
                case Broadcasting.REJOIN_GAME_INVALID_GM_PIN:
                case Broadcasting.REJOIN_GAME_INVALID_USER_PIN:
                    showExitAlert(st.localizedStringForKey(R.string.error_incorrect_pin_title, "error_incorrect_pin_title", null),
                            st.localizedStringForKey(R.string.error_incorrect_pin_subtitle, "error_incorrect_pin_subtitle", null), Extras.CHECK_YOUR_PIN);
                    break;
                case Broadcasting.JOIN_GAME_TOO_MANY_TEAMS:
                    showExitAlert(st.localizedStringForKey(R.string.error_session_too_many_teams_title, "error_session_too_many_teams_title", null),
                            st.localizedStringForKey(R.string.error_session_too_many_teams_subtitle, "error_session_too_many_teams_subtitle", null), Extras.CONTACT_ORGANISER_TO_RESOLVE);
                    break;
                default:
                    // A task group was unlocked, activated or updated, or a stream response was
                    // processed: redraw the pins and counters and show what the events queued.
                    refreshNavigationDrawer();
                    refreshMap();
                    updateGameStatus();
                    InGameEvents.showMessagesIfNeeded(MainMenuActivity.this, mGameManager, MainMenuActivity.this);
            }
        }
    };

    /**
     * Writes BATTERY_LEVEL_LOW when the charge crosses LOW_BATTERY_PERCENT and, on the way down,
     * queues the device transfer card.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both default to -1 when the extra is missing, which the next check rejects.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // A missing level or a scale of zero would make the percentage meaningless or divide
            // by zero.
            if (level < 0 || scale <= 0) {
                return;
            }
            // Float division keeps fractions: level 19 of 100 gives 19.0 and is low; level 41 of
            // 200 gives 20.5 and is not; level 40 of 200 gives exactly 20.0 and is low.
            boolean low = level * 100f / scale <= LOW_BATTERY_PERCENT;
            // Battery broadcasts repeat often; acting only when the stored flag differs means the
            // card is queued once per drop, and rising back above the threshold just writes false.
            if (low != prefs.getBoolean(PrefsConstants.BATTERY_LEVEL_LOW, false)) {
                prefs.edit().putBoolean(PrefsConstants.BATTERY_LEVEL_LOW, low).apply();
                if (low) {
                    // The flag tells InGameEvents to add the device transfer card on its next
                    // pass, which the following call triggers.
                    InGameEvents.setLowBatteryWarningRequired(true);
                    InGameEvents.showMessagesIfNeeded(MainMenuActivity.this, mGameManager, MainMenuActivity.this);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below assumes getCurrentGame is non-null once resumeGame has been asked to
        // restore a game missing from memory.
        mGameManager = GameManager.getInstance(this);
        if (mGameManager.getCurrentGame() == null) {
            mGameManager.resumeGame();
        }
        prefs = getSharedPreferences(PrefsConstants.GLOBAL_SHARED_PREFS, Context.MODE_PRIVATE);
        Game game = mGameManager.getCurrentGame();
        // A resumed game has no current map yet; it starts on the game's default map.
        if (mGameManager.getCurrentMapServerId() == null) {
            // Must run before the map fragment is created, since the fragment shows the current
            // map.
            mGameManager.setCurrentMap(game.getDefaultMap());
        }

        binding = ActivityMainMenuBinding.inflate(getLayoutInflater());
        // The layout has to be set before the app bar lookup below can find its views.
        setContentView(binding.getRoot());
        // The app bar is included without an id, so it is bound through its AppBarLayout's parent.
        appBar = AppBarHamburgerBinding.bind((View) binding.getRoot().findViewById(R.id.appBarLayout).getParent());
        setUpToolbar();

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the drawer fragment, so a new
        // one is made only when none is found.
        mNavigationDrawerFragment = (NavigationDrawerFragment) fm.findFragmentById(R.id.navigationDrawer);
        if (mNavigationDrawerFragment == null) {
            mNavigationDrawerFragment = new NavigationDrawerFragment();
            // commitNow attaches the fragment synchronously, so setUp on the next line acts on an
            // attached fragment.
            fm.beginTransaction().replace(R.id.navigationDrawer, mNavigationDrawerFragment).commitNow();
        }
        mNavigationDrawerFragment.setUp(R.id.navigationDrawer, binding.drawerLayout);
        // A restored map fragment is kept; adding another under the same tag would stack a second
        // map in mainContent.
        if (fm.findFragmentByTag(NavBarTag.TAG_MAP_FRAGMENT) == null) {
            fm.beginTransaction().add(R.id.mainContent, new GameMapFragment(), NavBarTag.TAG_MAP_FRAGMENT).commit();
        }

        // Creates notifAlertViewModel, which the coachmark branch below and the receivers rely on,
        // so it must run before them.
        setUpNotificationCards();

        // Background work: the stream polling reschedules itself, the timer drives the clock and
        // the timed game rules, and the push topics follow the game and player.
        GameStreamService.shouldContinue = true;
        // The flag is set before enqueuing so the service keeps rescheduling; exitGame clears it
        // to stop the loop.
        GameStreamService.enqueueWork(this, new Intent(this, GameStreamService.class));
        startGameTimer();
        Player player = mGameManager.getCurrentPlayer();
        // The push channel needs the player's server id, so a player not yet joined on the server
        // is skipped here.
        if (player != null && player.getServerId() != null) {
            FirebaseUtils.joinPushChannelForGame(game.getServerId(), player.getServerId());
        }
        joinRealtime();

        // Exactly the actions gameEventReceiver handles; an action left out of this list never
        // reaches it, including the unnamed ones handled by the default branch.
        IntentFilter filter = new IntentFilter();
        String[] actions = {Broadcasting.GAME_FINISHED, Broadcasting.FINISH_TIME_CHANGED, Broadcasting.TASK_GROUP_OPEN,
                Broadcasting.TASK_GROUP_UNLOCKED, Broadcasting.TASK_GROUP_ACTIVATED, Broadcasting.TASK_GROUP_UPDATE,
                Broadcasting.STREAM_PROCESSED, Broadcasting.MESSAGING_STATUS_UPDATE, Broadcasting.NOTIFICATIONS_UPDATE,
                Broadcasting.LOCAL_PLAYER_JOINED, Broadcasting.DID_CHANGE_ROUTE, Broadcasting.ALL_TASKS_COMPLETED,
                Broadcasting.UNAUTHORIZED, Broadcasting.MULTI_JOIN_DETECTED, Broadcasting.REJOIN_GAME_INVALID_GM_PIN,
                Broadcasting.REJOIN_GAME_INVALID_USER_PIN, Broadcasting.JOIN_GAME_TOO_MANY_TEAMS};
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(gameEventReceiver, filter);
        // ACTION_BATTERY_CHANGED is sticky, so the receiver also runs right after registration
        // with the current level, setting the flag before any change.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Coachmarks show only when the game enables them and the player has neither seen nor
        // skipped them; posting to the root view waits until the toolbar is laid out so its views
        // can be targeted.
        if (game.isCoachmarkEnabled() && !prefs.getBoolean(PrefsConstants.ONJOIN_COACHMARKS_SHOWN, false)
                && !prefs.getBoolean(PrefsConstants.COACHMARKS_SKIPPED, false)) {
            binding.getRoot().post(this::showCoachmarks);
        } else {
            // Without coachmarks the cards the view model holds back are released at once.
            notifAlertViewModel.setCoachmarksAsFinished();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passcode, image recognition, choose-task and collectables flows leave the double-tap
        // guard set; returning here releases it.
        mGameManager.isScreenLoading = false;
        // Expiry runs before the selection check, so an expired route leads straight to the route
        // selector.
        mGameManager.unsetCurrentRouteIfExpired();
        // The tag check stops a second selector from replacing one already showing when the
        // activity resumes again.
        if (mGameManager.requiresRouteSelection() && getSupportFragmentManager().findFragmentByTag(NavBarTag.TAG_ROUTE_SELECTOR) == null) {
            showRouteSelector();
        }
        updateGameStatus();
        InGameEvents.showMessagesIfNeeded(this, mGameManager, this);
        // Repeated on every resume until an update prompt has been shown once.
        checkForGameChanges();
    }

    @Override
    protected void onDestroy() {
        // Mirrors onCreate's registrations; the battery receiver is a normal context receiver and
        // is removed separately.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gameEventReceiver);
        unregisterReceiver(batteryReceiver);
        if (gameTimer != null) {
            // Without cancelling, the countdown would keep ticking and calling back into the
            // destroyed activity.
            gameTimer.cancel();
        }
        // Drops a pending game start as well as anything else posted to this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the open drawer first, then returns from a phone destination to the map, and
        // only then leaves the activity.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START);
        } else if (currentDestinationTag != null) {
            loadMap();
        } else {
            super.onBackPressed();
        }
    }

    private void setUpToolbar() {
        setSupportActionBar(appBar.toolbar);
        if (getSupportActionBar() != null) {
            // The title is hidden because the toolbar shows the game logo instead.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Home taps reach the drawer fragment's toggle, which opens and closes the drawer.
            getSupportActionBar().setHomeAsUpIndicator(new DrawerArrowDrawable(this));
        }
        if (mGameManager.currentTheme != null) {
            // The theme's primary colour must be a string Color.parseColor accepts, such as
            // "#RRGGBB".
            appBar.toolbar.setBackgroundColor(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()));
            if (mGameManager.currentTheme.getLogo() != null) {
                // The logo file lives under themes/ named by the logo's S3 key; decodeFile returns
                // null when the file cannot be read, which keeps the layout's default logo.
                Bitmap logo = BitmapFactory.decodeFile(FileUtils.resolveAssetPath(this, "themes/" + mGameManager.currentTheme.getLogo().getS3Key()));
                if (logo != null) {
                    appBar.logo.setImageBitmap(logo);
                }
            }
        }
    }

    private void setUpNotificationCards() {
        // Scoped to this activity, so the same view model instance survives configuration changes.
        notifAlertViewModel = new ViewModelProvider(this).get(NotifAlertViewModel.class);
        // The adapter copies each posted list into its own list, so it gets a list of its own.
        notificationAlertAdapter = new NotificationAlertAdapter(this, new ArrayList<>(), this);
        binding.notifAlertsRv.setLayoutManager(new LinearLayoutManager(this));
        binding.notifAlertsRv.setAdapter(notificationAlertAdapter);
        // The observer follows this activity's lifecycle, and each list the view model posts
        // replaces the adapter's data.
        notifAlertViewModel.getNotifsList().observe(this, notificationAlertAdapter::setData);
        binding.notifAlertClearAll.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.notifications_clear, "notifications_clear", null));
        // Clearing goes through the view model, whose next posted list empties the adapter.
        binding.notifAlertClearAll.setOnClickListener(v -> notifAlertViewModel.removeAllNotifAlerts());
        // The cross and the dimmed overlay both toggle the stack, so tapping outside the expanded
        // cards collapses them.
        binding.notifRvCross.setOnClickListener(v -> expandAndCollapseNotifications());
        binding.notifAlertRvOverlay.setOnClickListener(v -> expandAndCollapseNotifications());
    }

    //region Game clock and game end

    /**
     * Counts down to the finish: the scheduled finish, or for a rolling start the start plus the
     * play duration. Before the start it waits for it; after the finish the game ends.
     */
    private void startGameTimer() {
        // Only one countdown may run; the old one is cancelled before a new one is built.
        if (gameTimer != null) {
            gameTimer.cancel();
        }
        // A start that is still pending from an earlier call is dropped, so the runnable posted
        // below is the only one.
        handler.removeCallbacks(gameStartRunnable);
        Game game = mGameManager.getCurrentGame();
        long now = System.currentTimeMillis();
        // Start always comes from the game's start string, even for a rolling start.
        long start = CommonUtils.stringToDate(game.getStart()).getTime();
        // With no rolling start the finish is the game's finish string; with one it is start plus
        // the play duration, e.g. start 10:00 and 90 minutes gives a finish of 11:30.
        long finish = TextUtils.isEmpty(mGameManager.getRollingGameStartTime())
                ? CommonUtils.stringToDate(game.getFinish()).getTime()
                : start + TimeUnit.MINUTES.toMillis(game.getGamePlayDurationMinutes());
        appBar.timer.setVisibility(game.shouldShowTimer() ? View.VISIBLE : View.GONE);

        // Before the start the game is flagged not started and the clock shows the full playing
        // time without counting.
        if (now < start) {
            mGameManager.setGameStarted(false);
            long span = finish - start;
            // Start 10:00 and finish 11:30 give a span of 5,400,000 ms, shown as 01:30:00; hours
            // are not taken modulo 24, so a 26-hour game shows 26:00:00.
            appBar.timer.setText(String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(span),
                    TimeUnit.MILLISECONDS.toMinutes(span) % 60, TimeUnit.MILLISECONDS.toSeconds(span) % 60));
            // Fires at the start time and reruns this method, which then starts the countdown.
            handler.postDelayed(gameStartRunnable, start - now);
        } else if (now < finish) {
            // Between start and finish the flags are set to running and not finished, which also
            // clears a finish left from an earlier moved finish time.
            mGameManager.setGameStarted(true);
            mGameManager.setGameFinished(false);
            // Counts down the remaining milliseconds in 1000 ms ticks, writes the clock into
            // appBar.timer and hands due scheduled messages to sendScheduledMessage.
            gameTimer = new GameTimer(this, finish - now, 1000, appBar.timer, game.getScheduledMessages(), this);
            gameTimer.start();
        } else {
            appBar.timer.setText("00:00:00");
            // The finish has passed, or the server moved it into the past.
            finishGame();
        }
        // Runs after every branch so the status line matches the flags just set.
        updateGameStatus();
    }

    private void finishGame() {
        mGameManager.setGameStarted(false);
        // Read before the flag is set, so only the first call after a running game goes on to the
        // end-of-game steps.
        boolean alreadyFinished = mGameManager.isGameFinished();
        mGameManager.setGameFinished(true);
        updateGameStatus();
        // isGameOverShown also stops the finish screen from reopening once it has been shown.
        if (alreadyFinished || mGameManager.isGameOverShown) {
            return;
        }
        // End-of-game task groups are activated before the finish screen opens.
        TaskGroupManager.activateTaskGroupsForEndOfGame(this);
        String finishMessage = mGameManager.getCurrentGame().getFinishMessage();
        Intent intent = new Intent(this, GameFinishedActivity.class);
        // A game without a finish message passes an empty string rather than null.
        intent.putExtra(GameFinishedActivity.GAME_FINISHED_MESSAGE, finishMessage != null ? finishMessage : "");
        startActivity(intent);
    }

    /** The status line over the toolbar: game over, paused, demo mode or not started. */
    private void updateGameStatus() {
        // Zero means no status; the checks are in priority order, so a finished demo game shows
        // game over rather than demo mode.
        int status = 0;
        if (mGameManager.isGameFinished()) {
            status = R.string.status_bar_overlay_game_over;
        } else if (mGameManager.isGamePaused()) {
            status = R.string.status_bar_overlay_game_paused;
        } else if (mGameManager.getCurrentGame().isDemoMode()) {
            status = R.string.status_bar_overlay_demo_mode;
        } else if (!mGameManager.isGameStarted()) {
            status = R.string.status_bar_overlay_pregame;
        }
        appBar.gameStatus.setVisibility(status == 0 ? View.GONE : View.VISIBLE);
        if (status != 0) {
            // The resource entry name doubles as the translation key, so each status string's name
            // must match its key.
            appBar.gameStatus.setText(StringTranslator.getInstance(this).localizedStringForKey(status, getResources().getResourceEntryName(status), null));
        }
    }

    @Override
    public void sendScheduledMessage(ScheduledMessage message) {
        mGameManager.sendScheduledMessage(message);
        // The broadcast comes back to gameEventReceiver's NOTIFICATIONS_UPDATE branch, which shows
        // the message; REDRAW_CALLER names who asked for the redraw.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Broadcasting.NOTIFICATIONS_UPDATE).putExtra(Broadcasting.REDRAW_CALLER, "MainMenuActivity scheduled message"));
    }

    //endregion

    //region Leaving, updates and blocking alerts

    /**
     * Stops the game's background work, wipes the game and goes back to the access screen. With
     * leaveOnServer the server is told first that this player left.
     */
    public void exitGame(boolean leaveOnServer) {
        Game game = mGameManager.getCurrentGame();
        Player player = mGameManager.getCurrentPlayer();
        // The server is told only when asked and when there is a game, a player and a token to
        // send.
        if (leaveOnServer && game != null && player != null && player.getAccessToken() != null) {
            ClientResponse leave = new ClientResponse();
            leave.setGameId(game.getServerId());
            leave.setAuth_token(player.getAccessToken());
            // Runs on the pool without waiting; the request holds its own copies of game id and
            // token, so the local wipe below can go ahead at once.
            ThreadManager.getThreadPoolInstance().execute(() -> {
                try {
                    RESTClient.getClient().create(RESTService.class).leaveGame(leave).execute();
                } catch (IOException e) {
                    // A failed leave request is only logged; the player still leaves locally.
                    WGLog.w("Leave game request failed: " + e.getMessage(), LogCategory.NETWORK);
                }
            });
        }
        // Order matters: polling, broadcasts, countdown and pending start are all stopped before
        // quitGame wipes the game, so none of them runs against a game that is gone.
        GameStreamService.shouldContinue = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gameEventReceiver);
        if (gameTimer != null) {
            gameTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        mGameManager.quitGame();

        Intent intent = new Intent(this, AccessActivity.class);
        // CLEAR_TASK drops this activity and everything above it, so back from the access screen
        // cannot return to the old game.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Asks the server for the game's current version; a newer one offers to re-join through
     * UPDATE_CODE, which AccessActivity picks up after the exit.
     */
    private void checkForGameChanges() {
        // Once the prompt has been shown no further checks run for this activity.
        if (gameUpdateHandled) {
            return;
        }
        final Game game = mGameManager.getCurrentGame();
        // Version and code are read on the main thread before the work moves to the pool.
        final long version = game.getVersion();
        final String code = game.getCode();
        ThreadManager.getThreadPoolInstance().execute(() -> {
            ValidateUpdate update;
            try {
                // Runs on a pool thread; a RuntimeException from the check is logged and the check
                // is dropped.
                update = mGameManager.checkForGameChanges(RESTClient.getClient().create(RESTService.class), code);
            } catch (RuntimeException e) {
                WGLog.w("Game version check failed: " + e.getMessage(), LogCategory.NETWORK);
                return;
            }
            // Only a strictly newer version prompts: local 4 against server 5 prompts, 5 against 5
            // does not; the dialog must be built on the UI thread.
            if (update != null && update.getVersion() > version) {
                runOnUiThread(() -> showGameUpdatePrompt(update.isPermitSkip()));
            }
        });
    }

    private void showGameUpdatePrompt(boolean permitSkip) {
        // Checked again on the UI thread, because several checks from repeated resumes may each
        // post a prompt, and a finishing activity cannot show a dialog.
        if (gameUpdateHandled || isFinishing()) {
            return;
        }
        gameUpdateHandled = true;
        StringTranslator st = StringTranslator.getInstance(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(st.localizedStringForKey(R.string.game_content_update_available_title, "game_content_update_available_title", null))
                .setMessage(st.localizedStringForKey(R.string.game_content_update_available_message, "game_content_update_available_message", null))
                .setCancelable(false)
                .setPositiveButton(st.localizedStringForKey(R.string.game_content_update_available_update_action, "game_content_update_available_update_action", null), (dialog, which) -> {
                    // Same [pin@]code[/tribeId] form as the device transfer, so the re-join keeps
                    // this team.
                    Player player = mGameManager.getCurrentPlayer();
                    StringBuilder updateCode = new StringBuilder();
                    // Pin 1234, code ABC and tribe 7 in a collaborative game give "1234@ABC/7";
                    // without a pin it is "ABC/7", and in a non-collaborative game the tribe part
                    // is left off.
                    if (!TextUtils.isEmpty(player.getRejoinPin())) {
                        updateCode.append(player.getRejoinPin()).append("@");
                    }
                    updateCode.append(mGameManager.getCurrentGame().getCode());
                    if (mGameManager.getCurrentGame().isCollaborative()) {
                        updateCode.append("/").append(player.getTribeId());
                    }
                    // commit writes synchronously, so UPDATE_CODE is stored before exitGame wipes
                    // the game and opens the access screen.
                    prefs.edit().putString(PrefsConstants.UPDATE_CODE, updateCode.toString()).commit();
                    exitGame(false);
                });
        if (permitSkip) {
            // Skipping just closes the dialog; gameUpdateHandled stays true, so this activity does
            // not ask again.
            builder.setNegativeButton(st.localizedStringForKey(R.string.game_content_update_available_skip_action, "game_content_update_available_skip_action", null), null);
        }
        builder.show();
    }

    private void showExitAlert(String title, String subtitle, Integer resolution) {
        // The single resolution is wrapped in an array; the action ALERT_ACTION_EXIT_GAME comes
        // back through alertActionListener when the alert's action is taken.
        CommonUtils.populateAndShowBlockingAlert(this, title, subtitle, new Integer[]{resolution}, this, Extras.ALERT_ACTION_EXIT_GAME, false);
    }

    @Override
    public void alertActionListener(String action) {
        // Exit actions leave without a server leave request, since the server has already rejected
        // this player.
        if (Extras.ALERT_ACTION_EXIT_GAME.equals(action)) {
            exitGame(false);
        } else if (Extras.ALERT_ACTION_TO_SYSTEM_SETTINGS.equals(action)) {
            // Opens this app's page in the system settings.
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
        }
    }

    @Override
    public void alertCallContactSupport() {
        // ACTION_DIAL only fills in the dialer with the game's support number; the player still
        // places the call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mGameManager.getCurrentGame().getSupportContactNumber())));
    }

    public void showContactSupportAlert(String message) {
        StringTranslator st = StringTranslator.getInstance(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(st.localizedStringForKey(R.string.support_alert_title, "support_alert_title", null))
                .setMessage(message)
                .setNegativeButton(st.localizedStringForKey(R.string.button_cancel, "button_cancel", null), null);
        // The call button is offered only on devices with telephony; elsewhere the alert has just
        // Cancel.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            builder.setPositiveButton(st.localizedStringForKey(R.string.button_call, "button_call", null), (dialog, which) -> alertCallContactSupport());
        }
        builder.show();
    }

    //endregion

    //region Drawer, map and destinations

    @Override
    public void onNavigationDrawerItemSelected(int position, View view) {
        // The drawer rows carry their destination type in the R.id.type view tag; a null view
        // gives a null type and nothing opens.
        String type = view != null ? (String) view.getTag(R.id.type) : null;
        // The map is handled here on every device, so this check comes before the tablet return
        // below.
        if (NavigationDrawerFragment.MAPS_TAG.equals(type)) {
            loadMap();
        }
        // On tablets the drawer fragment opens the other destinations in its side panel.
        if (type == null || !CommonUtils.isPhone(this)) {
            return;
        }
        // An unknown type matches no case and opens nothing.
        switch (type) {
            case NavigationDrawerFragment.TASKS_TAG:
                showDestination(new TaskGroupsFragment(), NavBarTag.TAG_TASK_GROUPS);
                break;
            case NavigationDrawerFragment.COLLECTABLES_TAG:
                showDestination(new CollectablesFragment(), NavBarTag.TAG_COLLECTABLES);
                break;
            case NavigationDrawerFragment.MESSAGES_TAG:
                showDestination(new MessageListFragment(), NavBarTag.TAG_MESSAGING);
                break;
            case NavigationDrawerFragment.SCOREBOARD_TAG:
                showDestination(new LeaderboardFragment(), NavBarTag.TAG_SCOREBOARD);
                break;
            case NavigationDrawerFragment.EVENT_INFO_TAG:
                // Game information opens as its own activity, not as a destination over the map.
                startActivity(new Intent(this, GameInformationActivity.class));
                break;
            case NavigationDrawerFragment.PHOTO_WALL_TAG:
                showDestination(new PhotoWallFragment(), NavBarTag.TAG_PHOTO_WALL);
                break;
            case NavigationDrawerFragment.GOAL_PAGE_TAG:
                showDestination(new DonationsFragment(), NavBarTag.TAG_DONATIONS);
                break;
            case NavigationDrawerFragment.TUTORIAL_TAG:
                // Tutorial and support are handled by the drawer fragment itself.
                mNavigationDrawerFragment.handleTutorialNavigation();
                break;
            case NavigationDrawerFragment.SUPPORT_TAG:
                mNavigationDrawerFragment.handleSupportNavigation();
                break;
            case NavigationDrawerFragment.SETTINGS_TAG:
                showDestination(new SettingsFragment(), NavBarTag.TAG_SETTINGS);
                break;
            case NavigationDrawerFragment.GM_ACTIONS_TAG:
                showDestination(new GMActionsFragment(), NavBarTag.TAG_GM_ACTIONS);
                break;
        }
    }

    /** Phones: shows a drawer destination over the hidden map, replacing the previous one. */
    public void showDestination(Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Only one destination shows at a time; the previous one is removed in the same
        // transaction.
        Fragment previous = currentDestinationTag != null ? fm.findFragmentByTag(currentDestinationTag) : null;
        if (previous != null) {
            transaction.remove(previous);
        }
        Fragment map = fm.findFragmentByTag(NavBarTag.TAG_MAP_FRAGMENT);
        if (map != null) {
            // The map is hidden rather than removed, so its state survives until loadMap shows it
            // again.
            transaction.hide(map);
        }
        // commitAllowingStateLoss lets this run after onSaveInstanceState, for example from a
        // broadcast, at the cost of the change possibly not being saved.
        transaction.add(R.id.mainContent, fragment, tag).commitAllowingStateLoss();
        // Set right away although the commit runs later, so back and loadMap already see the new
        // destination.
        currentDestinationTag = tag;
    }

    /**
     * Closes the drawer, side panel and destination, and shows the current map (the Google map
     * for map 0 or none, the image map otherwise).
     */
    public void loadMap() {
        binding.drawerLayout.closeDrawer(GravityCompat.START);
        // On tablets the side panel belongs to the drawer fragment and is closed only once that
        // fragment has a view.
        if (!CommonUtils.isPhone(this) && mNavigationDrawerFragment.getView() != null) {
            mNavigationDrawerFragment.closeSlider();
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment destination = currentDestinationTag != null ? fm.findFragmentByTag(currentDestinationTag) : null;
        if (destination != null) {
            transaction.remove(destination);
        }
        // Cleared even when no destination fragment was found, so back then leaves the activity.
        currentDestinationTag = null;
        GameMapFragment map = getGameMapFragment();
        if (map != null) {
            transaction.show(map);
            // Asks the map fragment to show the current map, which may have changed while hidden.
            map.showCurrentMap();
        }
        transaction.commitAllowingStateLoss();
        if (mNavigationDrawerFragment.adapter != null) {
            // The adapter may not exist yet, so the map row is marked checked only when it does.
            mNavigationDrawerFragment.adapter.itemChecked(NavigationDrawerFragment.MAPS);
        }
        refreshNavigationDrawer();
    }

    @Override
    public void onShowTasks() {
        if (CommonUtils.isPhone(this)) {
            // Phones show the task list over the map and mark its drawer row checked.
            showDestination(new TaskGroupsFragment(), NavBarTag.TAG_TASK_GROUPS);
            if (mNavigationDrawerFragment.adapter != null) {
                mNavigationDrawerFragment.adapter.itemChecked(NavigationDrawerFragment.TASKS);
            }
        } else {
            // Tablets open the drawer and select the tasks row, which opens the list in the side
            // panel.
            binding.drawerLayout.openDrawer(GravityCompat.START);
            mNavigationDrawerFragment.selectItem(NavigationDrawerFragment.TASKS, mNavigationDrawerFragment.getTasksView());
        }
    }

    public void refreshNavigationDrawer() {
        // Refreshing needs the drawer fragment's view; before that the call does nothing.
        if (mNavigationDrawerFragment != null && mNavigationDrawerFragment.getView() != null) {
            mNavigationDrawerFragment.refresh();
        }
    }

    /**
     * Forwards to the map fragment when it exists; without one nothing happens.
     */
    public void updateCaptainStatus() {
        GameMapFragment map = getGameMapFragment();
        if (map != null) {
            map.updateCaptainStatus();
        }
    }

    public void refreshUnlockView() {
        // The drawer and the map both show unlock state, so both are refreshed.
        refreshNavigationDrawer();
        GameMapFragment map = getGameMapFragment();
        if (map != null) {
            map.refreshUnlockView();
        }
    }

    private void refreshMap() {
        GameMapFragment map = getGameMapFragment();
        if (map != null) {
            // Pins first, then the unlock view, the same pair the receiver's redraws use.
            map.refreshPins();
            map.refreshUnlockView();
        }
    }

    private GameMapFragment getGameMapFragment() {
        // Null until the map fragment has been added under its tag in onCreate.
        return (GameMapFragment) getSupportFragmentManager().findFragmentByTag(NavBarTag.TAG_MAP_FRAGMENT);
    }

    private void joinRealtime() {
        Player player = mGameManager.getCurrentPlayer();
        // Without an access token the realtime session is not joined; LOCAL_PLAYER_JOINED calls
        // this again once the player has joined.
        if (player != null && player.getAccessToken() != null) {
            RealtimeSessionManager.getInstance(this).join(this, player);
        }
    }

    //endregion

    //region Modals

    private void showModal(Fragment fragment, String tag) {
        // replace means modal_container holds one modal at a time; showing a modal removes
        // whichever one was there.
        getSupportFragmentManager().beginTransaction().replace(R.id.modal_container, fragment, tag).commitAllowingStateLoss();
    }

    private boolean removeFragment(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        // Reports whether a fragment with the tag was found and removed, which
        // dismissCollectableModal relies on.
        return fragment != null;
    }

    void showRouteSelector() {
        // Package-private; onResume calls it when GameManager says a route must be chosen.
        showModal(new RouteSelectorFragment(), NavBarTag.TAG_ROUTE_SELECTOR);
    }

    /**
     * With navigation on, offers directions from the last fix to the chosen route's navigation
     * point.
     */
    private void showRouteDirections() {
        MapRoute route = mGameManager.getCurrentRoute();
        android.location.Location here = mGameManager.getPreviousBestlocation();
        // Nothing is offered without a route, a last known fix or navigation enabled for the game.
        if (route == null || here == null || !mGameManager.getCurrentGame().isNavigationEnabled()) {
            return;
        }
        // Only the first point marked for navigation that has a location is used; a route without
        // one shows nothing.
        for (MapRouteLocation point : route.getMapRouteLocations()) {
            if (point.isUsedForNavigation() && point.getLocation() != null) {
                Bundle args = new Bundle();
                // Argument keys are the ones RouteDirectionsFragment reads; the start is the last
                // best fix, not a fresh one.
                args.putSerializable("targetLocation", point.getLocation());
                args.putParcelable("startingLocation", here);
                // The directions need a name; without one they name "the next location".
                String name = point.getLocation().getName();
                args.putString("name", name != null ? name : "");
                Fragment fragment = new RouteDirectionsFragment();
                fragment.setArguments(args);
                showModal(fragment, NavBarTag.TAG_ROUTE_DIRECTIONS);
                return;
            }
        }
    }

    public void dismissRouteModal() {
        // Any of the three route modals may be open; removing a missing tag does nothing.
        removeFragment(NavBarTag.TAG_ROUTE_SELECTOR);
        removeFragment(NavBarTag.TAG_ROUTE_DIRECTIONS);
        removeFragment(NavBarTag.TAG_ROUTE_DETAIL);
    }

    public void showTeamCode() {
        showModal(new TribeCodeFragment(), TAG_TRIBE_CODE);
    }

    public void dismissTribeCodeDisplay() {
        removeFragment(TAG_TRIBE_CODE);
    }

    public void launchCollectablesUnlockScreen(TaskGroup taskGroup) {
        // With the items the group needs the locked modal offers unlocking; without them it shows
        // the locked-without-items variant.
        showCollectableModal(taskGroup, Game.hasCorrectItemsForTaskGroup(taskGroup, this)
                ? CollectableModalFragment.CollectableModalType.CollectableModalTypeLocked
                : CollectableModalFragment.CollectableModalType.CollectableModalTypeLockedWithoutItems);
        // Releases the double-tap guard set by the screen-loading flow that led here.
        mGameManager.isScreenLoading = false;
    }

    private void showCollectableModal(TaskGroup taskGroup, CollectableModalFragment.CollectableModalType type) {
        CollectableModalFragment modal = new CollectableModalFragment();
        Bundle args = new Bundle();
        args.putSerializable("collectableModalType", type);
        // Without a task group the modal gets no tgServerID argument.
        if (taskGroup != null) {
            args.putInt("tgServerID", taskGroup.getServerId());
        }
        modal.setArguments(args);
        showModal(modal, TAG_COLLECTABLE_MODAL);
    }

    /** The collectables picker for unlocking the group, or the inventory when it is null. */
    public void requestPickerWithTaskGroup(TaskGroup taskGroup) {
        CollectablesFragment picker = new CollectablesFragment();
        // With a group the picker opens for unlocking that group; without one it opens as the
        // plain inventory.
        if (taskGroup != null) {
            Bundle args = new Bundle();
            args.putInt("tgServerID", taskGroup.getServerId());
            picker.setArguments(args);
        }
        showModal(picker, TAG_COLLECTABLE_PICKER);
    }

    public void collectablesDidComplete(TaskGroup taskGroup, boolean success) {
        // The result is shown in the same modal, replacing the picker in modal_container.
        showCollectableModal(taskGroup, success
                ? CollectableModalFragment.CollectableModalType.CollectableModalTypeUnlockSuccess
                : CollectableModalFragment.CollectableModalType.CollectableModalTypeUnlockFailed);
    }

    public void requestDismissWithTaskGroup(TaskGroup taskGroup, CollectableModalFragment.CollectableDismissOption option) {
        // Both collectables modals are closed before the chosen follow-up, whichever one is
        // showing.
        removeFragment(TAG_COLLECTABLE_MODAL);
        removeFragment(TAG_COLLECTABLE_PICKER);
        switch (option) {
            case CollectableDismissOptionOpenNextTask:
                // The list opens with the unlocked group expanded.
                if (taskGroup != null) {
                    // Stored in GameManager for the task list to expand when it opens.
                    mGameManager.setTaskGroupToOpen(taskGroup.getId());
                }
                onShowTasks();
                break;
            case CollectableDismissOptionOpenTasks:
                onShowTasks();
                break;
            // Closing to the current map also closes the drawer and any phone destination.
            case CollectableDismissOptionOpenCurrentMap:
                loadMap();
                break;
            default:
                break;
        }
    }

    /** Exit from the picker closes it; exit from the drawer's inventory goes back to the map. */
    public void dismissCollectableModal() {
        // The non-short-circuit | makes both removals run; with || a found picker would leave the
        // modal open.
        boolean wasModal = removeFragment(TAG_COLLECTABLE_PICKER) | removeFragment(TAG_COLLECTABLE_MODAL);
        // Nothing was removed, so the exit came from the drawer's inventory destination and the
        // map is shown instead.
        if (!wasModal) {
            loadMap();
        }
    }

    // Checkpoint codes hosted by the activity: the same steps as TaskGroupsFragment's callbacks.

    public void dismissTaskCodeDisplay() {
        removeFragment(TAG_TASK_CODE);
    }

    public void dismissTaskCodeEntryDisplay() {
        removeFragment(TAG_TASK_CODE_ENTRY);
    }

    public void didContinueForTask(Task task) {
        // The code display is closed before the task opens.
        dismissTaskCodeDisplay();
        presentTask(task);
    }

    public void didEnterCodeForTask(Task task) {
        // The code entry is closed before the task opens.
        dismissTaskCodeEntryDisplay();
        presentTask(task);
    }

    public void didSkipTask(Task task) {
        dismissTaskCodeEntryDisplay();
        // Skipping marks and saves every step of the task as completed.
        for (Step step : task.getSteps()) {
            step.setCompleted(true);
            mGameManager.updateStep(step);
        }
        // Choice of questions: any completed step completes the group; otherwise every task's
        // last step must be completed.
        TaskGroup taskGroup = task.getTaskGroup();
        // Starts false for choice-of-questions groups, where any completed step sets it; starts
        // true otherwise, where any task whose last step is incomplete clears it.
        boolean taskGroupComplete = !taskGroup.getChoiceOfQuestions();
        for (Task taskInGroup : taskGroup.getTasks()) {
            if (taskGroup.getChoiceOfQuestions()) {
                for (Step step : taskInGroup.getSteps()) {
                    // Example: a choice group of three tasks is complete once any step in any task
                    // is completed.
                    taskGroupComplete |= step.isCompleted();
                }
            } else if (!taskInGroup.getSteps().isEmpty() && !taskInGroup.getSteps().get(taskInGroup.getSteps().size() - 1).isCompleted()) {
                taskGroupComplete = false;
            }
        }
        if (taskGroupComplete) {
            // A complete group is marked, its collectables are unlocked and the group is saved.
            taskGroup.setComplete(true);
            taskGroup.unlockCollectables(this);
            mGameManager.updateTaskGroup(taskGroup);
        }
        // Reaches gameEventReceiver's default branch, which redraws the drawer, map and status
        // line.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Broadcasting.TASK_GROUP_ACTIVATED));
    }

    private void presentTask(Task task) {
        TaskGroup taskGroup = task.getTaskGroup();
        Intent intent;
        // Choice-of-questions groups open the chooser by group server id; other groups open the
        // task itself by task server id.
        if (taskGroup.getChoiceOfQuestions()) {
            intent = new Intent(this, ChooseTaskActivity.class);
            intent.putExtra(Extras.TASK_GROUP, taskGroup.getServerId());
        } else {
            intent = new Intent(this, TaskActivity.class);
            intent.putExtra(Extras.TASK, task.getServerId());
        }
        // CLEAR_TOP brings an existing instance of the target activity forward instead of stacking
        // another.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    //endregion

    //region Notification cards

    @Override
    public void passNotifAlertToVM(NotifAlert notifAlert) {
        // Cards go through the view model, whose posted list the adapter observes.
        notifAlertViewModel.postNotifAlert(notifAlert);
    }

    @Override
    public void showRecipientList(int listType) {
        // Opens the message composer with no extras.
        startActivity(new Intent(this, SendMessageActivity.class));
    }

    @Override
    public void expandAndCollapseNotifications() {
        notificationsExpanded = !notificationsExpanded;
        // The adapter shows the whole stack or just the top card; the header and overlay follow in
        // the next call.
        notificationAlertAdapter.expandOrCollapse(notificationsExpanded);
        stickHeaderTopIfNecc();
    }

    @Override
    public void deleteNotificationAlert(int alertId) {
        // The view model posts the shorter list, and the adapter updates from that.
        notifAlertViewModel.removeNotifAlert(alertId);
    }

    /**
     * Shows the card stack while it holds cards; the clear-all header and the dimmed overlay only
     * show while it is expanded.
     */
    @Override
    public void stickHeaderTopIfNecc() {
        // An empty stack cannot stay expanded, so the state is reset to collapsed.
        boolean empty = notificationAlertAdapter.getItemCount() == 0;
        if (empty && notificationsExpanded) {
            notificationsExpanded = false;
            notificationAlertAdapter.expandOrCollapse(false);
        }
        // Hidden while empty; the clear-all header and the overlay show only while expanded.
        binding.notifAlertRvParent.setVisibility(empty ? View.GONE : View.VISIBLE);
        binding.notifAlertsRvHeader.setVisibility(notificationsExpanded ? View.VISIBLE : View.GONE);
        binding.notifAlertRvOverlay.setVisibility(notificationsExpanded ? View.VISIBLE : View.GONE);
    }

    @Override
    public void actionNotificationAlert(int senderId, String actionType) {
        if (NotifAlert.ACTION.REPLY_TO_MESSAGE.equals(actionType)) {
            // The sender may not be stored locally, in which case the lookup gives null.
            Player sender = PlayerManager.getPlayerByServerId(this, senderId);
            Intent reply = new Intent(this, SendMessageActivity.class);
            reply.putExtra(Extras.REPLY_SENDER_ID, senderId);
            // The reply goes to the game master when the sender id is the fake game master id or
            // the sender is a manager.
            reply.putExtra(Extras.REPLY_TO_GM, senderId == Extras.FAKE_GAME_MASTER_USER_ID || (sender != null && sender.isManager()));
            startActivity(reply);
        } else if (NotifAlert.ACTION.START_DEVICE_TRANSFER.equals(actionType)) {
            // Started from the card the battery receiver queued.
            startActivity(new Intent(this, LowBattTransferActivity.class));
        } else if (NotifAlert.ACTION.SHOW_TASKS.equals(actionType)) {
            onShowTasks();
        }
        // Any card action collapses an expanded stack.
        if (notificationsExpanded) {
            expandAndCollapseNotifications();
        }
    }

    //endregion

    //region Coachmarks

    /** First entry: the menu icon, then the game clock when it is shown. */
    private void showCoachmarks() {
        StringTranslator st = StringTranslator.getInstance(this);
        // Read from the toolbar clock's visibility, which startGameTimer set from shouldShowTimer.
        boolean showTimer = appBar.timer.getVisibility() == View.VISIBLE;
        // Falls back to the whole toolbar when the navigation icon view cannot be found.
        View menuIcon = CommonUtils.getToolbarNavigationIcon(appBar.toolbar);
        CoachmarkChain chain = new CoachmarkChain(this, this, this);
        // The last coachmark in the chain carries the finish button and the finished listener, so
        // with no clock the menu coachmark is the last.
        chain.addView(new CoachmarkChain.ViewProperties(menuIcon != null ? menuIcon : appBar.toolbar, null, ViewTarget.CIRCLE,
                new CoachmarkChain.Instruction(st.localizedStringForKey(R.string.coachmarks_menu_icon, "coachmarks_menu_icon", null), CoachmarkChain.textPosition.TEXT_BOTTOM),
                new CoachmarkChain.CoachmarkButton(showTimer ? CoachmarkChain.BUTTON_NEXT : CoachmarkChain.BUTTON_FINISH, CoachmarkChain.buttonPosition.BUTTONS_RIGHT),
                showTimer ? null : this::coachmarksFinishedListener));
        if (showTimer) {
            // The clock coachmark is added only when the clock is visible.
            chain.addView(new CoachmarkChain.ViewProperties(appBar.timer, null, ViewTarget.RECTANGLE,
                    new CoachmarkChain.Instruction(st.localizedStringForKey(R.string.coachmarks_game_timer, "coachmarks_game_timer", null), CoachmarkChain.textPosition.TEXT_BOTTOM),
                    new CoachmarkChain.CoachmarkButton(CoachmarkChain.BUTTON_FINISH, CoachmarkChain.buttonPosition.BUTTONS_RIGHT),
                    this::coachmarksFinishedListener));
        }
        chain.show();
    }

    /** Finished or skipped: not shown again, and the held-back cards are released. */
    @Override
    public void coachmarksFinishedListener() {
        // Marks the coachmarks as shown so later entries skip them, then releases the held-back
        // cards.
        prefs.edit().putBoolean(PrefsConstants.ONJOIN_COACHMARKS_SHOWN, true).apply();
        notifAlertViewModel.setCoachmarksAsFinished();
    }

    //endregion
}

/*
 * Shows the current map's task groups in an expandable list and turns taps on groups and tasks
 * into the matching unlock screen, checkpoint or task screen. Groups come from TaskGroupManager
 * through a callback into a GroupedTaskListAdapter. Local broadcasts and returning activities
 * trigger redrawTasks, which swaps the adapter's data and re-expands the group whose id
 * GameManager holds as the one to open. GameManager.isScreenLoading is set before a child tap is
 * handled and cleared only on paths that open nothing, so repeated taps cannot stack screens. The
 * checkpoint child fragments call back into didEnterCodeForTask, didContinueForTask or
 * didSkipTask, and a live-gameplay banner follows the realtime session status.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.GroupedTaskListAdapter;
import uk.co.ixbeza.app.data.NotifAlert;
import uk.co.ixbeza.app.data.db.models.Location;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.managers.TaskManager;
import uk.co.ixbeza.app.ui.join.TaskCodeEntryFragment;
import uk.co.ixbeza.app.ui.join.TaskCodeFragment;
import uk.co.ixbeza.app.ui.main.GameMapFragment;
import uk.co.ixbeza.app.ui.main.LowBattTransferActivity;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.pre_step.ChooseTaskActivity;
import uk.co.ixbeza.app.ui.pre_step.PasscodeActivity;
import uk.co.ixbeza.app.ui.pre_step.PreviewSharedTaskActivity;
import uk.co.ixbeza.app.ui.pre_step.UnlockIRActivity;
import uk.co.ixbeza.app.ui.steps.TaskActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.InGameEvents;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.constants.Extras;

/**
 * Also acts as the InGameEvents alert callback. onActivityResult passes itself to
 * InGameEvents.showMessagesIfNeeded, and each callback is forwarded to the hosting
 * MainMenuActivity.
 */
public class TaskGroupsFragment extends Fragment implements InGameEvents.AlertCallback {
    private static final String TAG = TaskGroupsFragment.class.getSimpleName();
    /**
     * Registered in onCreate and unregistered in onDestroy, so it spans the whole fragment
     * lifetime rather than just the view's.
     */
    private BroadcastReceiver receiver;
    /**
     * Computed once in onCreate and read only by onActivityResult. redrawTasks asks
     * CommonUtils.isPhone again instead of using this.
     */
    private boolean isPhone;

    /**
     * Assigned near the end of onCreateView. The task-group load callback reads its TG_COACH_SHOWN
     * and COACHMARKS_SKIPPED flags to decide on the coachmark.
     */
    private SharedPreferences prefs;
    /**
     * Created by the first task-group load in onCreateView. redrawTasks reuses the same instance
     * through setTaskGroups, and both click listeners read groups and tasks from it.
     */
    private GroupedTaskListAdapter listAdapter;
    private ExpandableListView expListView;
    private TextView txtNoTasks;
    private View firstGroupBkgd;

    /**
     * Used for the task screen, the choose-task screen and the shared-task preview alike. In
     * onActivityResult any return under this code marks a task update and redraws.
     */
    private static final int REQUEST_TASK = 1;
    /**
     * The IR and passcode request codes share one branch in onActivityResult: on RESULT_OK both
     * unlock the group named by the returned TASK_GROUP extra.
     */
    private final int IR_REQUEST_CODE = 2;
    private final int PASSCODE_REQUEST_CODE = 3;

    private GameManager mGameManager;
    private RealtimeSessionManager mRealtimeSessionManager = null;
    private RelativeLayout liveView;
    private ImageView liveImageView;
    /**
     * Set by a TASK_GROUP_UPDATE broadcast or a return from a task screen. It is read and reset
     * only by redrawTasks, and only when no tasks remain for a non-manager; otherwise it stays
     * true for later reloads.
     */
    private boolean taskUpdateBroadcast = false;

    /**
     * Tag used to find an existing captain code fragment, so a repeated checkpoint re-shows it
     * instead of adding a second copy.
     */
    private static final String TAG_TASK_CODE = "TAG_TASK_CODE";
    private TaskCodeFragment taskCodeFragment;

    /**
     * Same reuse-by-tag role for the non-captain code entry fragment.
     */
    private static final String TAG_TASK_CODE_ENTRY = "TAG_TASK_CODE_ENTRY";
    private TaskCodeEntryFragment taskCodeEntryFragment;

    public TaskGroupsFragment() {
    }

    /**
     * Alerts are passed on only when the host is a MainMenuActivity; under any other host they are
     * dropped.
     */
    @Override
    public void passNotifAlertToVM(NotifAlert alert) {
        if (getActivity() instanceof MainMenuActivity) {
            ((MainMenuActivity) getActivity()).passNotifAlertToVM(alert);
        }
    }

    /**
     * Sets up the broadcast listening before any view exists, because updates must reach this
     * fragment while its list is on screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isPhone = CommonUtils.isPhone(requireActivity());

        // Every handled action ends in redrawTasks. Only TASK_GROUP_UPDATE also arms
        // taskUpdateBroadcast and refreshes the navigation drawer. The other two actions redraw
        // only while a current game exists.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null) {
                    if (intent.getAction().equals("uk.co.ixbeza.app.TASK_GROUP_UPDATE")) {
                        // Set before redrawTasks so that the reload's callback sees it and may
                        // close the drawer or load the map once no tasks are left.
                        taskUpdateBroadcast = true;
                        redrawTasks();
                        // The cast assumes the host activity is a MainMenuActivity.
                        if (getActivity() != null) {
                            ((MainMenuActivity) getActivity()).refreshNavigationDrawer();
                        }
                    } else if (intent.getAction().equals("uk.co.ixbeza.app.SESSION_STATUS")) {
                        if (mGameManager.getCurrentGame() != null) {
                            //Session status changed, update the task list accordingly
                            redrawTasks();
                        }
                    } else if (intent.getAction().equals("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED")) {
                        if (mGameManager.getCurrentGame() != null) {
                            redrawTasks();
                        }
                    }
                }
            }
        };
        // The filter lists exactly the three actions the receiver branches on. A new action needs
        // both an entry here and a branch above.
        IntentFilter filter = new IntentFilter();
        filter.addAction("uk.co.ixbeza.app.TASK_GROUP_UPDATE");
        filter.addAction("uk.co.ixbeza.app.SESSION_STATUS");
        filter.addAction("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED");
        // Local broadcasts are delivered within the app process. This includes the
        // TASK_GROUP_UPDATE and STREAM_PROCESSED intents this fragment sends itself after unlocks
        // and returning activities, and those are what make the list redraw.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((receiver), filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view, then starts loading the groups. The adapter and both click listeners
        // exist only once the load callback has run.
        View parentView = inflater.inflate(R.layout.fragment_task_groups, container, false);

        expListView = parentView.findViewById(R.id.lvTasks);
        txtNoTasks = parentView.findViewById(R.id.txtNoTasks);

        TextView txtTitle = parentView.findViewById(R.id.title);
        firstGroupBkgd = parentView.findViewById(R.id.first_group_bkgd);
        liveView = parentView.findViewById(R.id.liveView);
        TextView liveTextView = parentView.findViewById(R.id.liveTextView);
        liveImageView = parentView.findViewById(R.id.liveImageView);
        Button joinButton = parentView.findViewById(R.id.joinButton);
        Button skipButton = parentView.findViewById(R.id.skipButton);
        txtTitle.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.tasks_title, "tasks_title", null));
        txtNoTasks.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.tasks_empty, "tasks_empty", null));

        // Both managers must be fetched before configureLiveView, which reads the current game and
        // the session status through them.
        mGameManager = GameManager.getInstance(getActivity());
        mRealtimeSessionManager = RealtimeSessionManager.getInstance(getActivity());
        liveTextView.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_task_prompt_message, "live_task_prompt_message", null));
        joinButton.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_task_prompt_join, "live_task_prompt_join", null));
        skipButton.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_task_prompt_skip, "live_task_prompt_skip", null));
        configureLiveView();

        // The load uses Extras.FAKE_MAP_SERVER_ID as the map id, as does every other group and
        // task count query in this fragment.
        TaskGroupManager.getAllTaskGroupsForMap(getActivity(), Extras.FAKE_MAP_SERVER_ID, new TaskGroupManager.TaskGroupsCallback() {
            @Override
            public void onTaskGroupsLoaded(List<TaskGroup> taskGroups) {
                // Runs before the adapter is built, so the empty message reflects this load's
                // result.
                hideOrShowNoTasksMessage(taskGroups);

                //Recreate our task group adapter
                listAdapter = new GroupedTaskListAdapter(getActivity(), taskGroups);
                expListView.setAdapter(listAdapter);
                //Handle on click actions
                expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    // Returning true consumes the click so the group does not toggle, while false
                    // lets ExpandableListView expand or collapse it as usual.
                    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                        // Entered when the group is not gated by image recognition (the IR flag is
                        // not TRUE and the type is not "Image Recognition") or when it has a
                        // location. IR-gated groups without a location take the else branch and
                        // just expand; their unlock happens on a child tap.
                        if ((!Boolean.TRUE.equals(listAdapter.getGroup(groupPosition).getVisibilityCriteriaIR()) && (listAdapter.getGroup(groupPosition).getVisibilityType() == null || !listAdapter.getGroup(groupPosition).getVisibilityType().equals("Image Recognition"))) || (listAdapter.getGroup(groupPosition).getLocation() != null)) {
                            //Handle Passcode
                            if (listAdapter.getGroup(groupPosition).getVisibilityType() != null && listAdapter.getGroup(groupPosition).getVisibilityType().equals("Passcode") && listAdapter.getGroup(groupPosition).getLocation() == null && listAdapter.getGroup(groupPosition).isLocked()) {
                                Intent passcodeIntent = new Intent(getActivity(), PasscodeActivity.class);
                                passcodeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // onActivityResult reads the same TASK_GROUP key back from the
                                // result data to know which group to unlock.
                                passcodeIntent.putExtra("TASK_GROUP", listAdapter.getGroup(groupPosition).getServerId());
                                startActivityForResult(passcodeIntent, PASSCODE_REQUEST_CODE);
                                return true;
                            }
                            //Handle Collectables Unlock Screen
                            else if (listAdapter.getGroup(groupPosition).getVisibilityType() != null && listAdapter.getGroup(groupPosition).getVisibilityType().equals("Collectables") && listAdapter.getGroup(groupPosition).getLocation() == null && listAdapter.getGroup(groupPosition).isLocked()) {
                                if (getActivity() instanceof MainMenuActivity) {
                                    ((MainMenuActivity) getActivity()).launchCollectablesUnlockScreen(listAdapter.getGroup(groupPosition));
                                }
                                return true;
                            } else {
                                //Handle location locked
                                if (listAdapter.getGroup(groupPosition).isLocked()) {
                                    Toast.makeText(getActivity(), StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_hint_location_message, "alert_hint_location_message", null), Toast.LENGTH_LONG).show();
                                }

                                Location location = listAdapter.getGroup(groupPosition).getLocation();
                                // Panning is skipped on layouts flagged small_screen. If no map
                                // fragment is registered under TAG_MAP_FRAGMENT, nothing happens.
                                if (location != null && !requireActivity().getResources().getBoolean(R.bool.small_screen)) {
                                    GameMapFragment gameMapFragment = (GameMapFragment) requireActivity().getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
                                    if (gameMapFragment != null) {
                                        gameMapFragment.panToLocation(location);
                                    }
                                }
                            }
                            return false;
                        } else {
                            return false;
                        }
                    }
                });
                expListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    // Only non-managers in a started or demo-mode game get custom handling. For
                    // managers and everyone else it returns false, leaving the default child-click
                    // behaviour.
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        if (!mGameManager.getCurrentPlayer().isManager() && (mGameManager.isGameStarted() || mGameManager.getCurrentGame().isDemoMode())) {
                            //Game is paused
                            if (mGameManager.isGamePaused()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                                builder.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.gm_action_active_success_paused, "gm_action_active_success_paused", null));
                                builder.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.event_game_paused, "event_game_paused", null));
                                builder.setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_ok, "button_ok", null), null);
                                builder.show();
                            }
                            //Game is not started
                            else if (!mGameManager.isGameStarted() && !mGameManager.getCurrentGame().isDemoMode()) {
                                Toast.makeText(getActivity(), StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_game_not_started, "alert_game_not_started", null), Toast.LENGTH_LONG).show();
                            }
                            // Guards against opening a second screen from repeated taps. The flag
                            // stays set on paths that launch a screen and is cleared on paths that
                            // open nothing: the checkpoint, lookahead and offline paths in
                            // presentTask, the demo unlock button, and a finished non-permanent
                            // task.
                            if (!mGameManager.isScreenLoading && !mGameManager.isGamePaused()) {
                                mGameManager.isScreenLoading = true;
                                GroupedTaskListAdapter adapter = (GroupedTaskListAdapter) expListView.getExpandableListAdapter();
                                Task task = adapter.getChild(groupPosition, childPosition);
                                TaskGroup taskGroup = adapter.getGroup(groupPosition);

                                // The image-recognition unlock applies only to a locked group with
                                // no location, gated either by the IR flag or by the "Image
                                // Recognition" visibility type.
                                if ((Boolean.TRUE.equals(taskGroup.getVisibilityCriteriaIR()) || (taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Image Recognition"))) && taskGroup.getLocation() == null && taskGroup.isLocked()) {
                                    //Handle ENTERING DEMO MODE
                                    if (mGameManager.getCurrentGame().isSkipScanningEnabled()) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                                        builder.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_attention_title, "alert_attention_title", null))
                                                .setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_ar_ir_unlock_message, "alert_ar_ir_unlock_message", null))

                                                .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_scan, "button_scan", null), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        //Proceed to launch Vuforia Activity so user can scan the image
                                                        launchVuforiaForTaskGroup(taskGroup);
                                                    }
                                                })
                                                .setNegativeButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_demo_mode_unlock, "button_demo_mode_unlock", null), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        //Taskgroup unlocked - task should proceed immediately
                                                        TaskGroupManager.unlockTaskGroupFromNonHotspotIR(getActivity(), taskGroup.getServerId() + "");
                                                        mGameManager.isScreenLoading = false;
                                                        // The receiver in this fragment turns this broadcast
                                                        // into a redraw, so the unlocked group's tasks
                                                        // become tappable. The task itself is not opened
                                                        // here.
                                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UPDATE"));
                                                    }
                                                });

                                        // Not cancelable, so one of the two buttons always runs.
                                        // The scan button leaves the flag to the scan screen and
                                        // the unlock button clears it; a plain dismissal would run
                                        // neither.
                                        builder.setCancelable(false);
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }
                                    else {
                                        //Proceed to launch Vuforia Activity so user can scan the image
                                        launchVuforiaForTaskGroup(taskGroup);
                                    }
                                }
                                else if (taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Passcode") && taskGroup.isLocked()) {
                                    Intent passcodeIntent = new Intent(getActivity(), PasscodeActivity.class);
                                    passcodeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    passcodeIntent.putExtra("TASK_GROUP", taskGroup.getServerId());
                                    startActivityForResult(passcodeIntent, PASSCODE_REQUEST_CODE);
                                } else if (taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Collectables") && taskGroup.isLocked()) {
                                    if (getActivity() instanceof MainMenuActivity) {
                                        ((MainMenuActivity) getActivity()).launchCollectablesUnlockScreen(taskGroup);
                                    }
                                } else if (task.isShareable() && !task.isShared() && !task.isShareReceived()) {
                                    //SHARED MULTIPLAYER TASK - load preview screen
                                    Intent shareTaskIntent = new Intent(getActivity(), PreviewSharedTaskActivity.class);
                                    shareTaskIntent.putExtra("taskServerId", task.getServerId());
                                    startActivityForResult(shareTaskIntent, REQUEST_TASK);
                                } else {
                                    // Looks for the first incomplete step. A task with no steps
                                    // counts as all completed and so opens only if it is
                                    // permanent. For example, steps [done, not done] give false,
                                    // and the task is presented.
                                    boolean allStepsCompleted = true;
                                    for (Step s : task.getSteps()) {
                                        if (!s.isCompleted()) {
                                            allStepsCompleted = false;
                                            break;
                                        }
                                    }
                                    if (!allStepsCompleted) {
                                        //TASK UNCOMPLETE/UNFINISHED
                                        presentTask(task, true);
                                    } else {
                                        //TASK SOLVED OR COMPLETE, CHECK IF I SHOULD PERMANENT
                                        if (task.isPermanent()) {
                                            presentTask(task, true);
                                        } else {
                                            // A finished, non-permanent task opens nothing, so the
                                            // loading flag is released here.
                                            mGameManager.isScreenLoading = false;
                                        }
                                    }
                                }
                                // Stores the local id, not the server id. redrawTasks matches on
                                // getId to re-expand this group after the next reload. It runs for
                                // every branch inside the loading guard, including those that open
                                // nothing.
                                mGameManager.setTaskGroupToOpen(taskGroup.getId());
                            }
                            // Always consumes the click for players past the gate, even when no
                            // screen was opened.
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                // The coachmark is considered only for a non-empty list, a game with coachmarks
                // enabled, and neither preference flag set.
                if (!taskGroups.isEmpty()) {
                    if (mGameManager.getCurrentGame().isCoachmarkEnabled() && !prefs.getBoolean("TG_COACH_SHOWN", false) && !prefs.getBoolean("COACHMARKS_SKIPPED", false)) {
                        showTaskCoachmark();
                    }
                }
            }
        });

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the current realtime task, or just hides the banner when there is none.
                presentForLiveTask();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipForLiveTask();
            }
        });

        // Same WG_PREFS file that onActivityResult opens separately to read BATTERY_LEVEL_LOW.
        prefs = requireActivity().getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);


        // A showLiveTask argument opens the live task as soon as the view is built, without
        // waiting for the task-group load.
        if (getArguments() != null && getArguments().getBoolean("showLiveTask")) {
            presentForLiveTask();
        }
        applyWindowInsetsToTaskGroups(parentView);
        return parentView;
    }

    private void applyWindowInsetsToTaskGroups(View parentView) {
        // A pass-through listener replaces the view's own inset handling and hands the insets on
        // unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(parentView, (v, windowInsets) -> windowInsets);

        View taskGroupParent = parentView.findViewById(R.id.taskGroupParent);
        if (taskGroupParent != null) {
            // The inner container may be missing from some layouts, so it is looked up and guarded
            // before its listener is set.
            ViewCompat.setOnApplyWindowInsetsListener(taskGroupParent, (v, windowInsets) -> windowInsets);
        }

        ViewCompat.setOnApplyWindowInsetsListener(expListView, (v, windowInsets) -> {
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Replaces, rather than adds to, the list's bottom padding with the system-bar inset,
            // keeping the other three sides. For example, a 48px navigation bar gives a bottom
            // padding of 48 whatever the layout set, so the last rows can scroll clear of the bar.
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemBars.bottom);
            return windowInsets;
        });

        // Asks for a fresh inset dispatch so the new listeners run even if insets were already
        // delivered to this hierarchy.
        ViewCompat.requestApplyInsets(parentView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it the receiver would keep reloading
        // after the fragment is gone.
        LocalBroadcastManager.getInstance(Objects.requireNonNull(requireActivity())).unregisterReceiver(receiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Reloads the groups into the existing adapter, then either leaves the list (when a task
     * update left nothing to do) or restores which group is expanded. Finally it refreshes the
     * live banner.
     */
    public void redrawTasks() {
        //If this fragment isn't active, do not continue
        if (!isAdded() || isDetached()) {
            return;
        }

        TaskGroupManager.getAllTaskGroupsForMap(getActivity(), Extras.FAKE_MAP_SERVER_ID, new TaskGroupManager.TaskGroupsCallback() {
            @Override
            public void onTaskGroupsLoaded(List<TaskGroup> taskGroups) {
                // Captures the server ids shown before the swap, so it must run before
                // setTaskGroups replaces them.
                ArrayList<Integer> currentGroups = new ArrayList<>();
                for (TaskGroup t : listAdapter.getTaskGroups()) {
                    currentGroups.add(t.getServerId());
                }

                ArrayList<Integer> nextGroups = new ArrayList<>();
                for (TaskGroup t : taskGroups) {
                    nextGroups.add(t.getServerId());
                }

                listAdapter.setTaskGroups(taskGroups);
                listAdapter.notifyDataSetChanged();

                hideOrShowNoTasksMessage(taskGroups);

                // Collects complete groups that still contain at least one permanent task.
                ArrayList<TaskGroup> doneTaskGroups = new ArrayList<>();
                for (TaskGroup tg : taskGroups) {
                    if (tg.getComplete()) {
                        ArrayList<Task> permaTasks = new ArrayList<>();
                        for (Task t : tg.getTasks()) {
                            if (t.isPermanent()) {
                                permaTasks.add(t);
                            }
                        }
                        if (!permaTasks.isEmpty()) {
                            doneTaskGroups.add(tg);
                        }
                    }
                }

                // Only those groups are subtracted, so complete groups without a permanent task
                // still count as left. For example, 5 groups of which 2 are complete with a
                // permanent task and 1 is complete without one gives 5 − 2 = 3.
                int tasksLeft = taskGroups.size() - doneTaskGroups.size();
                //Close NavDrawer
                if (taskUpdateBroadcast && !mGameManager.getCurrentPlayer().isManager() && tasksLeft == 0) {
                    taskUpdateBroadcast = false;
                    if (getActivity() != null) {
                        if (CommonUtils.isPhone(getActivity())) {
                            ((MainMenuActivity) getActivity()).loadMap();
                        } else {
                            ((MainMenuActivity) getActivity()).mNavigationDrawerFragment.closeSlider();
                        }
                    }
                } else {
                    //If taskgroup is added/removed
                    if (!nextGroups.containsAll(currentGroups)) {
                        //Collapse all task groups
                        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                            expListView.collapseGroup(i);
                        }
                    }

                    // If no loaded group has this id, the expansion state is left as it is.
                    final Integer currentTaskGroupToOpen = mGameManager.getTaskGroupToOpen();
                    if (currentTaskGroupToOpen != null) {
                        //Find the task group to open, collapse the others and expand it at its position
                        for (TaskGroup taskGroup : taskGroups) {
                            if (taskGroup.getId() == currentTaskGroupToOpen.intValue()) {
                                //Collapse all task groups
                                for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                                    expListView.collapseGroup(i);
                                }
                                // The index is taken from the new list, which the adapter now
                                // holds, so it matches the adapter's group position.
                                int groupPosition = taskGroups.indexOf(taskGroup);
                                expListView.expandGroup(groupPosition);
                                expListView.setSelection(groupPosition);
                                break;
                            }
                        }
                    }
                }

                //Configure Live View
                if (getActivity() != null) {
                // configureLiveView changes views, so it is posted to the UI thread whatever
                // thread the callback runs on.
                getActivity().runOnUiThread(() -> {
                    configureLiveView();
                });
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SharedPreferences prefs = requireActivity().getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
        //If listener for low batt enabled, continue here
        if (prefs.getBoolean("BATTERY_LEVEL_LOW", false)) {
            float batteryPercentage;
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
            // without registering anything.
            Intent batteryStatus = getActivity().registerReceiver(null, ifilter);
            int batteryLevel = 0;
            if (batteryStatus != null) {
                batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            }
            int batteryMax = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // The percentage is level × 100 / scale. For example, level 10 with scale 100 gives
            // 10.0, which is below 11 and forces the transfer, while level 45 with scale 50 gives
            // 90.0.
            batteryPercentage = ((float) (batteryLevel * 100) / (float) batteryMax);
            Log.i(TAG, "Battery percentage = " + batteryPercentage);
            //If battery below 11%, force them to transfer
            if (mGameManager.getCurrentGame().isForceRejoinOnLowBattery() && batteryPercentage < 11) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.critical_battery, "critical_battery", null));
                builder.setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.transfer_title, "transfer_title", null),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent(getActivity(), LowBattTransferActivity.class);
                                i.putExtra("BATT_LESS_THAN_TEN", true);
                                startActivity(i);
                            }
                        });
                builder.setCancelable(false);
                builder.show();
            }
        }

        if (requestCode == REQUEST_TASK) {
            // Result code 1 from a task screen carries a MAP extra, which becomes the current map,
            // defaulting to 0 when absent. The map is loaded with the preserve flag set
            // beforehand.
            if (resultCode == 1) {
                //Handle a map change to loadMap
                int mapId = data.getIntExtra("MAP", 0);
                mGameManager.setCurrentMap(mapId);
                mGameManager.setPreserveCurrentMapForNextShowTasks(true);
                ((MainMenuActivity) getActivity()).loadMap();
            }
            // Any return from a task screen counts as a task update, so the redraw may close the
            // drawer when nothing is left.
            taskUpdateBroadcast = true;
            redrawTasks();
        }

        // Passing this fragment as the callback routes onShowTasks and showRecipientList back
        // through it.
        InGameEvents.showMessagesIfNeeded(getActivity(), mGameManager, this);
        // This fragment's own receiver handles STREAM_PROCESSED, so this causes another redraw
        // when a game exists. TASK_GROUP_ACTIVATED is not in its filter.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));

        if (requestCode == IR_REQUEST_CODE || requestCode == PASSCODE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The result data must carry the group's server id under TASK_GROUP.
                // requireNonNull throws if no stored group has that id.
                int taskGroupId = data.getIntExtra("TASK_GROUP", 0);
                TaskGroupManager.unlockTaskGroupFromNonHotspotIR(getActivity(), Objects.requireNonNull(TaskGroupManager.getTaskGroupByServerId(getActivity(), taskGroupId)).getServerId() + "");
                // The receiver turns this into taskUpdateBroadcast plus a redraw, showing the
                // group as unlocked.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UPDATE"));
            }
        }

        // An AtomicInteger gives the anonymous callback a holder it can write to, since it cannot
        // assign a local variable.
        final AtomicInteger taskGroupCount = new AtomicInteger(0);
        TaskManager.getTaskCountForMap(getActivity(), Extras.FAKE_MAP_SERVER_ID, new TaskManager.TaskCountCallback() {
            @Override
            public void onTaskCountComputed(int taskCount) {
                taskGroupCount.set(taskCount);
            }
        });

        // Non-managers on non-phone layouts are sent to the map when the counter reads zero tasks.
        if (!mGameManager.getCurrentPlayer().isManager() && taskGroupCount.get() == 0 && !isPhone) {
            ((MainMenuActivity) getActivity()).loadMap();
        }
    }

    /**
     * With no current player the message is left as it was. Managers never see it; other players
     * see it only for an empty list.
     */
    private void hideOrShowNoTasksMessage(List taskGroups) {
        if (mGameManager.getCurrentPlayer() == null) {
            return;
        }
        if (mGameManager.getCurrentPlayer().isManager() || !taskGroups.isEmpty()) {
            txtNoTasks.setVisibility(View.GONE);
        } else {
            txtNoTasks.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onShowTasks() {
        // Callbacks that arrive after the fragment was removed or before it was added are ignored.
        if (!isAdded() || isRemoving()) {
            return;
        }

        if (getActivity() != null) {
            ((MainMenuActivity) getActivity()).onShowTasks();
        }
    }

    @Override
    public void showRecipientList(int withTaskGroupId) {
        // Same guard as onShowTasks, then the group id is passed on to the host.
        if (!isAdded() || isRemoving()) {
            return;
        }

        if (getActivity() != null) {
            ((MainMenuActivity) getActivity()).showRecipientList(withTaskGroupId);
        }
    }

    /**
     * The banner is visible only when all of these hold: the game has live gameplay, the session
     * manager exists, lookahead is off, the status is asked, requested or joined, and the fragment
     * is attached. Every other combination hides it.
     */
    private void configureLiveView() {
        if (!mGameManager.getCurrentGame().getLiveGameplay()) {
            liveView.setVisibility(View.GONE);
        } else if (mRealtimeSessionManager != null) {
            //Live gameplay is enabled for the game
            if (!mRealtimeSessionManager.lookahead) {
                //requires an active session
                switch (mRealtimeSessionManager.getSessionStatus()) {
                    case TaskSessionAsked:
                    case TaskSessionRequested:
                    case TaskSessionJoined:
                        if (getActivity() != null) {
                            //Check whether the task is host driven
                            if (mRealtimeSessionManager.getCurrentRealtimeTask() != null && mRealtimeSessionManager.getCurrentRealtimeTask().getTask().isHostDriven()) {
                                liveImageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_live_gameplay_host_large));
                            } else {
                                liveImageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.icon_live_gameplay_all_large));
                            }
                            liveView.setVisibility(View.VISIBLE);
                        } else {
                            liveView.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        liveView.setVisibility(View.GONE);
                }
            } else {
                liveView.setVisibility(View.GONE);
            }
        } else {
            liveView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the current realtime task through the normal path, checkpoint included. The banner
     * stays visible when a task opens and is hidden only when there is no task.
     */
    private void presentForLiveTask() {
        Task task = null;
        if (mRealtimeSessionManager != null && mRealtimeSessionManager.getCurrentRealtimeTask() != null) {
            task = mRealtimeSessionManager.getCurrentRealtimeTask().getTask();
        }

        if (task != null) {
            presentTask(task, true);
        } else {
            liveView.setVisibility(View.GONE);
        }
    }

    private void skipForLiveTask() {
        // Only hides the banner and leaves the session untouched, so the next configureLiveView
        // call, such as after a redraw, can show it again.
        liveView.setVisibility(View.GONE);
    }

    /**
     * Requires a current player who has a tribe; otherwise nothing is shown, while presentTask
     * still clears the loading flag. The tribe captain, matched by server id, gets the captain
     * code fragment and everyone else gets the code entry fragment. Each receives the task's
     * server id as taskId.
     */
    private void presentCheckpointForTask(Task task) {
        Player currentPlayer = mGameManager.getCurrentPlayer();
        if (currentPlayer != null && currentPlayer.getTribe() != null) {
            Player captain = PlayerManager.getCaptainForTribe(getActivity(), currentPlayer.getTribe().getServerId());
            if (captain != null && currentPlayer.getServerId().equals(captain.getServerId())) {
                //Current player is the captain
                taskCodeFragment = (TaskCodeFragment) getChildFragmentManager().findFragmentByTag(TAG_TASK_CODE);
                if (taskCodeFragment == null) {
                    //Add this fragment to the allocated container on our layout
                    taskCodeFragment = new TaskCodeFragment();
                    Bundle args = new Bundle();
                    args.putInt("taskId", task.getServerId());
                    taskCodeFragment.setArguments(args);
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.add(R.id.child_fragment_container, taskCodeFragment, TAG_TASK_CODE);
                    transaction.show(taskCodeFragment);
                    transaction.commit();
                } else {
                    //Re-show this fragment
                    Bundle args = new Bundle();
                    args.putInt("taskId", task.getServerId());
                    // The existing fragment's arguments are replaced with this task's id before it
                    // is shown again.
                    taskCodeFragment.setArguments(args);
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.show(taskCodeFragment);
                    transaction.commit();
                }
            } else {
                //Current player is NOT the captain
                taskCodeEntryFragment = (TaskCodeEntryFragment) getChildFragmentManager().findFragmentByTag(TAG_TASK_CODE_ENTRY);
                if (taskCodeEntryFragment == null) {
                    //Add this fragment to the allocated container on our layout
                    taskCodeEntryFragment = new TaskCodeEntryFragment();
                    Bundle args = new Bundle();
                    args.putInt("taskId", task.getServerId());
                    taskCodeEntryFragment.setArguments(args);
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.add(R.id.child_fragment_container, taskCodeEntryFragment, TAG_TASK_CODE_ENTRY);
                    transaction.show(taskCodeEntryFragment);
                    transaction.commit();
                } else {
                    //Re-show this fragment
                    Bundle args = new Bundle();
                    args.putInt("taskId", task.getServerId());
                    taskCodeEntryFragment.setArguments(args);
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.show(taskCodeEntryFragment);
                    transaction.commit();
                }
            }
        }

    }

    /**
     * Checks run in a fixed order: checkpoint first, then choice of questions, then live-gameplay
     * availability, then the single task screen. The checkpoint callbacks pass false for
     * shouldPresentCheckpoint so the same task does not loop back into a checkpoint.
     */
    private void presentTask(Task task, boolean shouldPresentCheckpoint) {
        TaskGroup taskGroup = task.getTaskGroup();
        boolean captainCheckpointsEnabled = mGameManager.getCurrentGame().isCaptainCheckpointsEnabled();
        // A checkpoint needs the flag, captain checkpoints enabled for the game, and a non-empty
        // task code. A null or empty code skips it.
        if (shouldPresentCheckpoint && captainCheckpointsEnabled && task.getCode() != null && !task.getCode().isEmpty()) {
            presentCheckpointForTask(task);
            mGameManager.isScreenLoading = false;
        } else if (taskGroup.getChoiceOfQuestions()) {
            //CHOICE OF QUESTIONS, launch ChooseTaskActivity
            Intent taskIntent = new Intent(getActivity(), ChooseTaskActivity.class);
            // The choose-task screen receives the group's server id, not the task's.
            taskIntent.putExtra("TASK_GROUP", taskGroup.getServerId());
            taskIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(taskIntent, REQUEST_TASK);
        } else {
            // A live task in lookahead mode opens nothing and only releases the loading flag.
            if (mGameManager.getCurrentGame().getLiveGameplay() && task.getLiveGameplay() && mRealtimeSessionManager != null && mRealtimeSessionManager.lookahead) {
                mGameManager.isScreenLoading = false;
            } else if (mGameManager.getCurrentGame().getLiveGameplay() && task.getLiveGameplay() && mRealtimeSessionManager != null && (!mRealtimeSessionManager.isConnected() || mGameManager.isWaitingForRejoinEvent())) {
                //Can't access the task as lost connection to the session
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_error_title, "live_gameplay_error_title", null));
                builder.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_error_offline_message, "live_gameplay_error_offline_message", null));
                builder.setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_ok, "button_ok", null), null);
                builder.show();
                mGameManager.isScreenLoading = false;
            } else {
                //only ONE question, launch TaskActivity
                Intent taskIntent = new Intent(getActivity(), TaskActivity.class);
                taskIntent.putExtra("TASK", task.getServerId());
                taskIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(taskIntent, REQUEST_TASK);
            }
        }
    }

    private void showTaskCoachmark() {
    }

    /**
     * Hides rather than removes, so presentCheckpointForTask can find it by tag and show it again.
     */
    public void dismissTaskCodeDisplay() {
        if (taskCodeFragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.hide(taskCodeFragment);
            transaction.commit();
        }
    }

    public void dismissTaskCodeEntryDisplay() {
        if (taskCodeEntryFragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.hide(taskCodeEntryFragment);
            transaction.commit();
        }
    }

    /**
     * Called once a code has been entered. It hides the entry fragment and opens the task without
     * another checkpoint.
     */
    public void didEnterCodeForTask(Task task) {
        if (taskCodeEntryFragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.hide(taskCodeEntryFragment);
            transaction.commit();
        }

        //Do not show another checkpoint, proceed directly here
        presentTask(task, false);
    }

    /**
     * The captain's counterpart to didEnterCodeForTask.
     */
    public void didContinueForTask(Task task) {
        //Hide task code fragment, continue to task
        if (taskCodeFragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.hide(taskCodeFragment);
            transaction.commit();
        }

        //Do not show another checkpoint, proceed directly here
        presentTask(task, false);
    }

    /**
     * Hides the entry fragment, marks and stores every step of the task as completed, then decides
     * whether the whole group is now complete.
     */
    public void didSkipTask(Task task) {
        if (taskCodeEntryFragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.hide(taskCodeEntryFragment);
            transaction.commit();
        }
        //update steps and task group for completion
        for (Step step : task.getSteps()) {
            step.setCompleted(true);
            mGameManager.updateStep(step);
        }
        TaskGroup taskGroup = task.getTaskGroup();
        boolean taskGroupComplete;

        // For a choice-of-questions group, one completed step in any task marks the group
        // complete. For example, tasks A with no steps done and B with its first step done give
        // complete.
        if (taskGroup.getChoiceOfQuestions()) {
            taskGroupComplete = false;
            //loop over all Tasks and flag taskGroup complete if any are complete
            List<Task> groupTasks = taskGroup.getTasks();
            for (Task taskInGroup : groupTasks) {
                for (Step taskInGroupStep : taskInGroup.getSteps()) {
                    if (taskInGroupStep.isCompleted()) {
                        taskGroupComplete = true;
                        break;
                    }
                }
            }
        } else {
            // Otherwise every task's last step must be completed. A task with no steps counts as
            // finished.
            taskGroupComplete = true;
            // The last step of every task that has steps must be completed. For example, A [done,
            // done] and B [done, not done] give false because B's last step is open.
            for (Task taskInGroup : taskGroup.getTasks()) {
                if (!taskInGroup.getSteps().isEmpty() && !taskInGroup.getSteps().get(taskInGroup.getSteps().size() - 1).isCompleted()) {
                    taskGroupComplete = false;
                }
            }
        }

        // The group is flagged complete, its collectables unlocked, and the change stored. An
        // incomplete group is left untouched.
        if (taskGroupComplete) {
            taskGroup.setComplete(true);
            taskGroup.unlockCollectables(getActivity());
            mGameManager.updateTaskGroup(taskGroup);
        }

        // Sent whether or not the group completed. It is not in this fragment's filter, so it
        // causes no redraw here.
        LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
    }

    /**
     * Opens the image unlock screen with the group's server id and unlock type "IR" under
     * IR_REQUEST_CODE. On RESULT_OK, onActivityResult unlocks the group.
     */
    private void launchVuforiaForTaskGroup(TaskGroup taskGroup) {
        Intent irTaskIntent = new Intent(getActivity(), UnlockIRActivity.class);
        irTaskIntent.putExtra("TASK_GROUP", taskGroup.getServerId());
        irTaskIntent.putExtra("UNLOCK_TYPE", "IR");
        irTaskIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(irTaskIntent, IR_REQUEST_CODE);
        return;
    }
}

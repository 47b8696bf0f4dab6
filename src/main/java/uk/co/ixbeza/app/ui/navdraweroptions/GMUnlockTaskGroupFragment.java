/*
 * Shows one team's details to a game manager and lets them make a task group available to that
 * team, either by activating it or by unlocking it for the player. onCreateView reads the player
 * id that create stored in the arguments, loads the player and the task group list, and fills the
 * header views; the adapter calls back into activateTaskGroup or unlockTaskGroup. Each of those
 * shows a blocking progress dialog held in pd, then runs a manager action on the shared thread
 * pool, dismisses pd and reports the outcome with a toast on the UI thread. A local broadcast
 * receiver, registered in onStart and removed in onStop, refreshes the score while the fragment is
 * started.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.ocpsoft.prettytime.PrettyTime;
import org.springframework.web.client.RestClientException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.UnlockTaskGroupAdapter;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ManagerResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.utils.CircularBitmapLoader;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;

/**
 * A fragment for managing task group to activate or unlock
 *
 */
public class GMUnlockTaskGroupFragment extends Fragment implements UnlockTaskGroupAdapter.UnlockTaskGroupListener {
    /**
     * Views bound from the layout in onCreateView; score is also rewritten later by the broadcast
     * receiver.
     */
    ImageView teamImage;
    TextView teamName;
    TextView teamPin;
    TextView lastSeenAt;
    ListView taskGroupList;
    TextView score;
    Button unlockTaskGroup;
    Button activateTaskGroup;


    UnlockTaskGroupAdapter adapter;
    GameManager mGameManager;
    /**
     * Server-side id of the team, used for every PlayerManager lookup; it stays 0 when the
     * fragment has no arguments.
     */
    int playerId;
    /**
     * Re-read each time the receiver fires, so later background actions use the latest stored copy
     * of the player.
     */
    Player player;
    /**
     * Dialog for the action in flight; each action replaces it, and the background task dismisses
     * whichever dialog the field holds when it finishes.
     */
    ProgressDialog pd;

    /**
     * Created once per fragment instance in onCreate and passed to every manager action.
     */
    private RESTService restService;

    /**
     * Created in onCreateView, which runs before onStart, so the receiver exists by the time
     * onStart registers it.
     */
    BroadcastReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restService = RESTClient.getClient().create(RESTService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_gm_unlock_task_group,
                container,
                false);

        teamImage = view.findViewById(R.id.imgTeamImage);
        teamName = view.findViewById(R.id.txtTeamName);
        teamPin = view.findViewById(R.id.txtTeamPin);
        lastSeenAt = view.findViewById(R.id.txtLastSeen);
        taskGroupList = view.findViewById(R.id.taskGroupList);
        score = view.findViewById(R.id.txtScore);
        activateTaskGroup = view.findViewById(R.id.activateTaskGroup);
        unlockTaskGroup = view.findViewById(R.id.unlockTaskGroup);

        mGameManager = GameManager.getInstance(this.getActivity());

        if(getArguments() != null)
            playerId = getArguments().getInt("PLAYER_ID");

        // The result is used right away without a null check, so a player with this server id must
        // already be stored locally.
        player = PlayerManager.getPlayerByServerId(getContext(), playerId);

        teamName.setText(player.getName());
        teamPin.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.team_info_rejoin_pin, "team_info_rejoin_pin", player.getRejoinPin()));
        score.setText(Integer.toString(player.getPoints()));
        // The last located time string is parsed to a Date and formatted as relative text in the
        // device locale, such as "2 hours ago", then inserted into the localized last-seen
        // template.
        lastSeenAt.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.team_bubble_last_seen, "team_bubble_last_seen", new PrettyTime(Locale.getDefault()).format(CommonUtils.stringToDate(player.getLastLocatedAt()))));

        // Teams with a key load their image asynchronously from the local cache path game/ plus
        // the key; requireNonNull makes a null cache file fail here instead of passing a null path
        // on. Teams without a key get the default rank image.
        if(!TextUtils.isEmpty(player.getS3Key())){
            CircularBitmapLoader.loadBitmapAsync(teamImage, Objects.requireNonNull(FileUtils.sdCacheFile(getContext(), "game/" + player.getS3Key())).toString());
        }else{
            teamImage.setImageResource(R.drawable.image_team_rank);
        }


        // Every task group is listed by default; in a collaborative game the list is narrowed to
        // what TaskGroupManager returns for this player.
        List<TaskGroup> groups = TaskGroupManager.getAllTaskGroups(getActivity());
        if(mGameManager.getCurrentGame() != null && mGameManager.getCurrentGame().isCollaborative()){
            groups = TaskGroupManager.getTribeTaskGroupsForPlayer(getContext(), player, groups);

        }

        // Add the task groups to the list using its adapter.
        adapter = new UnlockTaskGroupAdapter(this.getActivity(), R.layout.unlock_task_group_item, groups, this);
        // The fragment is given to both the constructor and setTaskGroupListener, so the adapter's
        // activate and unlock callbacks land in this class.
        adapter.setTaskGroupListener(this);
        taskGroupList.setAdapter(adapter);



        // Runs on each LEADERBOARD_UPDATE broadcast while registered; it re-reads the player so
        // both the score text and the player field used by later actions are current.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                player = PlayerManager.getPlayerByServerId(getContext(), playerId);
                score.setText(Integer.toString(player.getPoints()));

            }
        };

        applyWindowInsetsToGMUnlockTaskGroup(view);

        return view;
    }

    /**
     * Leaves the root view unpadded and gives only the list a bottom padding equal to the system
     * bar inset, so the last row can scroll clear of the navigation bar; the list keeps its
     * existing left, top and right padding.
     */
    private void applyWindowInsetsToGMUnlockTaskGroup(View view) {
        // Pass the insets through without applying them to the root view
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            // The insets are returned unconsumed, so they still reach the list's own listener
            // below.
            return insets;
        });

        // Apply bottom padding to ListView for gesture navigation
        ListView taskGroupList = this.taskGroupList;
        if (taskGroupList != null) {
            ViewCompat.setOnApplyWindowInsetsListener(taskGroupList, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Add bottom padding for navigation bar
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(),
                           v.getPaddingRight(), systemBars.bottom);
                return insets;
            });
        }

        // Request insets to ensure listeners are called
        ViewCompat.requestApplyInsets(view);
    }

    @Override
    public void onStart() {
        // Registration is app-local and paired with the unregister in onStop.
        LocalBroadcastManager.getInstance(requireActivity()).
                registerReceiver((receiver),
                        new IntentFilter("uk.co.ixbeza.app.LEADERBOARD_UPDATE")
                );

        super.onStart();
    }

    /**
     * Both option checks return true for every task group.
     */
    public boolean shouldShowActivationOptionForTaskGroup(TaskGroup taskGroup) {
        return true;
    }

    public boolean shouldShowUnlockOptionForTaskGroup(TaskGroup taskGroup) {
        return true;
    }

    /**
     * Activation goes through performUnlockTaskGroup with only the server id; its dialog text is
     * fixed English, unlike the localized unlock message.
     */
    @Override
    public void activateTaskGroup(TaskGroup taskGroup) {
        pd = new ProgressDialog(this.getActivity());
        pd.setMessage("Activating Task Group");
        pd.setCancelable(false);
        pd.show();

        performUnlockTaskGroup(taskGroup.getServerId());
    }

    /**
     * Unlocking sends an UnlockForPlayer request through performUnlockForPlayer rather than a task
     * group payload.
     */
    @Override
    public void unlockTaskGroup(TaskGroup taskGroup) {
        pd = new ProgressDialog(this.getActivity());
        pd.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.unlocking_task_group, "unlocking_task_group", null));
        pd.setCancelable(false);
        pd.show();

        performUnlockForPlayer(taskGroup);
    }

    /**
     * Builds an UnlockForPlayer request from the current player's server id and the group's server
     * id and sends it through GameManager on a background thread. A RestClientException posts the
     * failure toast and returns; otherwise the adapter is refreshed and the success toast shown.
     * The finally block dismisses the dialog on both paths, before either toast runs.
     */
    void performUnlockForPlayer(TaskGroup taskGroup){
        // Captured on the calling thread so the background task can post to the UI without calling
        // requireActivity later, when the fragment may be detached.
        final Activity activity = requireActivity();
        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Moves the current Thread into the background
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                try {
                    ManagerResponse response = new ManagerResponse();
                    ManagerResponse.UnlockForPlayer unlockForPlayer = new ManagerResponse.UnlockForPlayer();
                    unlockForPlayer.setGameUserId(player.getServerId());
                    unlockForPlayer.setTaskGroupId(taskGroup.getServerId());
                    response.setUnlockForPlayer(unlockForPlayer);

                    // Only RestClientException is caught; any other exception skips both toasts,
                    // though finally still dismisses the dialog.
                    mGameManager.performManagerAction(response, restService);

                } catch (RestClientException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, StringTranslator.getInstance(activity).localizedStringForKey(R.string.gm_action_task_group_visible_failure, "gm_action_task_group_visible_failure", null), Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                } finally {
                    pd.dismiss();
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Redraws the rows; this path changes no local task group data.
                        adapter.notifyDataSetChanged();
                        Toast.makeText(activity, StringTranslator.getInstance(activity).localizedStringForKey(R.string.gm_action_task_group_visible_success, "gm_action_task_group_visible_success", null), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Sends a TaskGroup payload with the group's id and its locally stored name, the team as sole
     * recipient and its tribe, if any, as sole tribe. After a successful call the local group is
     * flagged as activated by the game manager and the list is refreshed. A group missing locally
     * makes requireNonNull throw on the worker thread before any request is sent.
     */
    void performUnlockTaskGroup(Integer taskGroupId){
        final Activity activity = requireActivity();
        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Moves the current Thread into the background
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                final ManagerResponse response = new ManagerResponse();
                final ArrayList<Integer> recipients = new ArrayList<Integer>();
                final ArrayList<Integer> tribes = new ArrayList<Integer>();

                ManagerResponse.TaskGroup taskGroup = new ManagerResponse.TaskGroup();
                taskGroup.setId(taskGroupId);
                taskGroup.setName(Objects.requireNonNull(TaskGroupManager.getTaskGroupByServerId(activity, taskGroupId)).getName());

                // With no player both lists stay empty; with a player but no tribe, recipients
                // holds one id and tribes none.
                if (player != null)
                    recipients.add(player.getServerId());

                if(player != null && player.getTribe() != null)
                    tribes.add(player.getTribe().getServerId());


                taskGroup.setRecipients(recipients);
                taskGroup.setTribes(tribes);
                response.setTaskGroup(taskGroup);

                try {

                    mGameManager.performManagerAction(response, restService);

                    // Set only after the server call returns, so a failed request leaves the local
                    // flag unchanged.
                    TaskGroupManager.setTaskGroupGMActivation(activity, taskGroupId, true);

                } catch (RestClientException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, StringTranslator.getInstance(activity).localizedStringForKey(R.string.gm_action_task_group_visible_failure, "gm_action_task_group_visible_failure", null), Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                } finally {
                    pd.dismiss();
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        Toast.makeText(activity, "Task Group activated", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });


    }

    @Override
    public void onStop() {

        // Pairs with the registration in onStart, so score updates stop once the fragment is
        // stopped.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(receiver);

        super.onStop();
    }

    /**
     * Stores the id under PLAYER_ID, the key onCreateView reads back; fragment arguments survive
     * recreation, unlike constructor parameters.
     */
    public static GMUnlockTaskGroupFragment create(int playerId) {
        final GMUnlockTaskGroupFragment fragment = new GMUnlockTaskGroupFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt("PLAYER_ID", playerId);
        fragment.setArguments(bundle);
        return fragment;
    }
}

/*
 * Builds a list of tribe or team rows, tracks which are ticked along with a separate all-teams
 * flag, and sends the chosen ids as a task-group manager action. loadRows rebuilds the two
 * index-aligned lists rows and rowServerIds together with the instructions text. refreshSelection
 * keeps the list's visibility and the Activate button in line with the current choice.
 * shareClicked collects ticked, enabled rows into recipient or tribe ids and posts them on a pool
 * thread; on success the group is flagged locally as activated by the games master and the screen
 * closes.
 */
package uk.co.ixbeza.app.ui.pre_step;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.springframework.web.client.RestClientException;

import java.util.ArrayList;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.PlayerTribeAdapter;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.data.db.models.Tribe;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ManagerResponse;
import uk.co.ixbeza.app.databinding.ActivityGmActivateTaskGroupBinding;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;

/**
 * Lets the games master make a manually activated task group visible, either to every team (the
 * "all teams" row) or to the rows ticked in the list: tribes in a collaborative game, or
 * individual teams when that box is ticked or the game has no tribes. Teams the group was already
 * activated for are shown greyed out. Extra: "taskGroupServerId".
 */
public class GMActivateTaskGroupActivity extends AppCompatActivity {

    private static final String TAG = "GMActivateTaskGroupActivity";

    ActivityGmActivateTaskGroupBinding binding;
    GameManager mGameManager;
    TaskGroup taskGroup;
    ProgressDialog pd;
    /**
     * Toggled by the all-teams row; while true, ticks in the list are ignored when sending.
     */
    boolean allTeamsSelected = false;
    /**
     * Whether rowServerIds holds team ids, sent as recipients, or tribe ids, sent as tribes.
     */
    boolean listingTeams;

    // Server id of each row: a tribe id, or a team (game user) id when listing teams.
    final ArrayList<Integer> rowServerIds = new ArrayList<>();
    final ArrayList<PlayerTribeAdapter.Team> rows = new ArrayList<>();
    PlayerTribeAdapter adapter;

    private RESTService restService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setFinishOnTouchOutside(false);
        binding = ActivityGmActivateTaskGroupBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        restService = RESTClient.getClient().create(RESTService.class);
        mGameManager = GameManager.getInstance(this);

        StringTranslator translator = StringTranslator.getInstance(this);

        // Defaults to 0 when the extra is missing; taskGroup is used below without a null check,
        // so the extra must name a stored group.
        taskGroup = TaskGroupManager.getTaskGroupByServerId(this, getIntent().getIntExtra("taskGroupServerId", 0));

        // The "all teams" row is drawn like a list row.
        binding.name.setText(translator.localizedStringForKey(R.string.team_all, "team_all", null));
        binding.image.setImageResource(R.drawable.image_all);
        binding.allTeams.setOnClickListener(v -> {
            allTeamsSelected = !allTeamsSelected;
            refreshSelection();
        });

        // The adapter is created before any loadRows call, because loadRows notifies it.
        adapter = new PlayerTribeAdapter(this, R.layout.player_tribe_item, rows);
        binding.middle.setAdapter(adapter);
        binding.middle.setOnItemClickListener((parent, view, position, id) -> {
            PlayerTribeAdapter.Team team = rows.get(position);
            // Disabled rows can still be toggled, but refreshSelection and shareClicked ignore
            // their ticks.
            team.setSelected(!team.isSelected());
            adapter.notifyDataSetChanged();
            refreshSelection();
        });

        // Games without tribes can only list teams.
        boolean hasTribes = mGameManager.getCurrentGame().isCollaborative();
        if (!hasTribes) {
            binding.individualTeams.setVisibility(View.GONE);
        }
        // Switching the box rebuilds the list from new row objects, so every earlier tick is
        // dropped.
        binding.individualTeams.setOnCheckedChangeListener((button, checked) -> loadRows(checked));
        // First load shows tribes in a collaborative game and teams otherwise.
        loadRows(!hasTribes);

        binding.share.setText(translator.localizedStringForKey(R.string.gm_action_task_group_visible, "gm_action_task_group_visible", null));
        binding.cancel.setText(translator.localizedStringForKey(R.string.button_cancel, "button_cancel", null));
        binding.share.setOnClickListener(v -> shareClicked());
        binding.cancel.setOnClickListener(v -> finish());

        if (mGameManager.currentTheme != null && mGameManager.currentTheme.getSecondaryBackground() != null) {
            CommonUtils.setBackground(this, binding.background, mGameManager, TAG);
        }
    }

    /**
     * Teams are the active teams other than managers; tribes are the game's tribes, only the
     * group's own when it names any.
     */
    void loadRows(boolean teams) {
        listingTeams = teams;
        // Both lists are cleared together so their indexes stay aligned.
        rows.clear();
        rowServerIds.clear();
        if (teams) {
            for (Player player : mGameManager.getAllMappedPlayers()) {
                if (player.isManager()) {
                    continue;
                }
                PlayerTribeAdapter.Team team = new PlayerTribeAdapter.Team();
                team.name = player.getName();
                team.s3Key = player.getS3Key();
                // A team without a tribe gets no tribe colour.
                team.tribeColour = player.getTribe() != null ? player.getTribe().getHexColour() : null;
                // Teams the group is already active for are disabled; they stay listed but are
                // never sent.
                team.disabled = mGameManager.hasActivatedForPlayer(taskGroup, player);
                rows.add(team);
                rowServerIds.add(player.getServerId());
            }
        } else {
            for (Tribe tribe : mGameManager.getCurrentGame().getTribes()) {
                // A group with a null or empty tribe list accepts every tribe; otherwise only
                // listed tribe ids appear. Example: game tribes 1, 2 and 3 with group tribes [2]
                // shows only tribe 2.
                if (taskGroup.getTribes() != null && !taskGroup.getTribes().isEmpty() && !taskGroup.getTribes().contains(tribe.getServerId())) {
                    continue;
                }
                PlayerTribeAdapter.Team team = new PlayerTribeAdapter.Team();
                team.name = tribe.getName();
                team.tribeColour = tribe.getHexColour();
                rows.add(team);
                rowServerIds.add(tribe.getServerId());
            }
        }
        adapter.notifyDataSetChanged();

        StringTranslator translator = StringTranslator.getInstance(this);
        // A message for an empty list, otherwise wording for teams or for tribes.
        if (rows.isEmpty()) {
            binding.activatingInstructions.setText(translator.localizedStringForKey(R.string.activating_instructions_none, "activating_instructions_none", null));
        } else if (teams) {
            binding.activatingInstructions.setText(translator.localizedStringForKey(R.string.activating_instructions, "activating_instructions", null));
        } else {
            binding.activatingInstructions.setText(translator.localizedStringForKey(R.string.activating_instructions_collab, "activating_instructions_collab", null));
        }
        // Re-evaluates the button because the ticks went with the old rows.
        refreshSelection();
    }

    /**
     * With "all teams" ticked the list is hidden; Activate is enabled once something is chosen.
     */
    void refreshSelection() {
        binding.selectedTick.setVisibility(allTeamsSelected ? View.VISIBLE : View.GONE);
        binding.middle.setVisibility(allTeamsSelected ? View.GONE : View.VISIBLE);

        boolean anySelected = false;
        for (PlayerTribeAdapter.Team team : rows) {
            // Only an enabled ticked row counts; a disabled one would send nothing new.
            if (team.isSelected() && !team.isDisabled()) {
                anySelected = true;
                break;
            }
        }
        // Example: with all teams off and only a disabled team ticked, the button stays disabled.
        binding.share.setEnabled(allTeamsSelected || anySelected);
    }

    void shareClicked() {
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.show();

        // With every team chosen both lists stay empty, which activates the group for all teams.
        final ArrayList<Integer> recipients = new ArrayList<>();
        final ArrayList<Integer> tribes = new ArrayList<>();
        if (!allTeamsSelected) {
            for (int i = 0; i < rows.size(); i++) {
                // Disabled rows are skipped even when ticked, so a team the group is already
                // active for is not sent again.
                if (rows.get(i).isSelected() && !rows.get(i).isDisabled()) {
                    (listingTeams ? recipients : tribes).add(rowServerIds.get(i));
                }
            }
        }

        final ManagerResponse response = new ManagerResponse();
        ManagerResponse.TaskGroup group = new ManagerResponse.TaskGroup();
        // The request identifies the group by its server id and name.
        group.setId(taskGroup.getServerId());
        group.setName(taskGroup.getName());
        group.setRecipients(recipients);
        group.setTribes(tribes);
        response.setTaskGroup(group);

        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    mGameManager.performManagerAction(response, restService);
                    // The local activation flag is set only after the server accepted the request.
                    TaskGroupManager.setTaskGroupGMActivation(GMActivateTaskGroupActivity.this, taskGroup.getServerId(), true);
                } catch (RestClientException e) {
                    showToast(R.string.gm_action_task_group_visible_failure, "gm_action_task_group_visible_failure");
                    return;
                } finally {
                    // Runs on both paths, including the early return from the catch.
                    pd.dismiss();
                }
                showToast(R.string.gm_action_task_group_visible_success, "gm_action_task_group_visible_success");
                // Reached only on success; the screen closes from the pool thread.
                finish();
            }
        });
    }

    /**
     * Builds the toast on the UI thread with the application context, so the pool thread can call
     * it and the toast is not tied to this activity.
     */
    void showToast(final int resId, final String key) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplication(), StringTranslator.getInstance(GMActivateTaskGroupActivity.this).localizedStringForKey(resId, key, null), Toast.LENGTH_LONG).show();
            }
        });
    }
}

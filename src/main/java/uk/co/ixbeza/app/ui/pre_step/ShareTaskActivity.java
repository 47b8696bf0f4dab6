/*
 * Lets a player pick recipients for a task and share it with them, listing either the tribes other
 * than the player's own or every player who is neither a manager nor the current player. Two
 * parallel lists carry the screen's state: rows holds what the adapter draws and rowServerIds
 * holds the server id at the same index, while listingTeams records which kind of id they hold. A
 * tap flips a row's selection. Share collects the selected ids into a Share object and asks for
 * confirmation. Only then is the request sent on a background thread, with the result reported
 * back on the UI thread.
 */
package uk.co.ixbeza.app.ui.pre_step;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.PlayerTribeAdapter;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Tribe;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ClientResponse;
import uk.co.ixbeza.app.databinding.ActivityShareTaskBinding;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.TaskManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.InGameEvents;
import uk.co.ixbeza.app.utils.StringTranslator;

/**
 * Shares a task (extra taskServerId) with other tribes, or with individual teams: the chosen ids
 * are posted to /api/v1/games/share and the task is then marked shared here, which completes its
 * first step.
 */
public class ShareTaskActivity extends AppCompatActivity {

    private static final String TAG = ShareTaskActivity.class.getSimpleName();

    /**
     * Process-wide instance taken from the application context; it supplies the current game,
     * player and player list used to build the rows.
     */
    private GameManager mGameManager;
    /**
     * Read from the intent extra, which falls back to 0 when the extra is absent.
     */
    private int taskServerId;
    private PlayerTribeAdapter adapter;
    /**
     * The adapter is given this list itself, so loadRows refills it in place and then calls
     * notifyDataSetChanged rather than building a new adapter.
     */
    private final ArrayList<PlayerTribeAdapter.Team> rows = new ArrayList<>();
    // Server id of each row: a tribe id, or a team (game user) id when listing teams.
    private final ArrayList<Integer> rowServerIds = new ArrayList<>();
    /**
     * Set by loadRows and read in confirmShare to decide whether the selected ids go into the
     * share's game users or its tribes.
     */
    private boolean listingTeams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityShareTaskBinding binding = ActivityShareTaskBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        mGameManager = GameManager.getInstance(getApplicationContext());
        taskServerId = getIntent().getIntExtra("taskServerId", 0);

        // The custom background is applied only when the current theme has a secondary background;
        // otherwise the layout's own background stays.
        if (mGameManager.currentTheme != null && mGameManager.currentTheme.getSecondaryBackground() != null) {
            CommonUtils.setBackground(this, binding.background, mGameManager, TAG);
        }

        StringTranslator translator = StringTranslator.getInstance(this);
        binding.sharingInstructions.setText(translator.localizedStringForKey(R.string.sharing_instructions, "sharing_instructions", null));

        adapter = new PlayerTribeAdapter(this, R.layout.player_tribe_item, rows);
        binding.middle.setAdapter(adapter);
        // Selection is kept on each Team object, so a reload from the toggle creates fresh,
        // unselected rows and drops earlier picks.
        binding.middle.setOnItemClickListener((parent, view, position, id) -> {
            PlayerTribeAdapter.Team team = rows.get(position);
            team.setSelected(!team.isSelected());
            adapter.notifyDataSetChanged();
        });

        // Games without tribes can only share with teams.
        boolean hasTribes = mGameManager.getCurrentGame().isCollaborative();
        if (!hasTribes) {
            // With the toggle hidden the player cannot switch away from the team list that
            // loadRows(true) builds below.
            binding.individualTeams.setVisibility(View.GONE);
        }
        binding.individualTeams.setOnCheckedChangeListener((button, checked) -> loadRows(checked));
        // Starts on tribes when the game has them, else on teams, matching the toggle's hidden or
        // unchecked state.
        loadRows(!hasTribes);

        binding.cancel.setOnClickListener(v -> {
            InGameEvents.setAllowedToShowEvents(true);
            finish();
        });
        binding.share.setOnClickListener(v -> confirmShare());
    }

    private void loadRows(boolean teams) {
        // Both lists are cleared and refilled together so that index i in rows always names the
        // same recipient as index i in rowServerIds.
        listingTeams = teams;
        rows.clear();
        rowServerIds.clear();
        Player currentPlayer = mGameManager.getCurrentPlayer();
        if (teams) {
            for (Player player : mGameManager.getAllMappedPlayers()) {
                // Managers and the player doing the sharing are left out of the team list.
                if (player.isManager() || player.getServerId().equals(currentPlayer.getServerId())) {
                    continue;
                }
                PlayerTribeAdapter.Team team = new PlayerTribeAdapter.Team();
                team.name = player.getName();
                team.s3Key = player.getS3Key();
                // A player with no tribe gets a null colour.
                team.tribeColour = player.getTribe() != null ? player.getTribe().getHexColour() : null;
                rows.add(team);
                rowServerIds.add(player.getServerId());
            }
        } else {
            Tribe ownTribe = currentPlayer.getTribe();
            for (Tribe tribe : mGameManager.getCurrentGame().getTribes()) {
                // A player without a tribe sees every tribe, since nothing is skipped when
                // ownTribe is null.
                if (ownTribe != null && ownTribe.getServerId() == tribe.getServerId()) {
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
    }

    private void confirmShare() {
        final ClientResponse.Share share = new ClientResponse.Share();
        share.setTaskId(taskServerId);
        // For example, tribe rows Red and Blue with only Blue selected yield tribes holding Blue's
        // id and an empty game-user list.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).isSelected()) {
                (listingTeams ? share.getGameUsers() : share.getTribes()).add(rowServerIds.get(i));
            }
        }
        // With nothing selected the method returns without showing a dialog or message.
        if (share.getGameUsers().isEmpty() && share.getTribes().isEmpty()) {
            return;
        }

        StringTranslator translator = StringTranslator.getInstance(this);
        // The positive button sends the share built above; the negative button has no listener, so
        // it only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(translator.localizedStringForKey(R.string.share_task_confirm_title, "share_task_confirm_title", null))
                .setMessage(translator.localizedStringForKey(R.string.share_task_confirm_message, "share_task_confirm_message", null))
                .setPositiveButton(translator.localizedStringForKey(R.string.button_share, "button_share", null), (dialog, which) -> shareTask(share))
                .setNegativeButton(translator.localizedStringForKey(R.string.button_cancel, "button_cancel", null), null)
                .show();
    }

    private void shareTask(ClientResponse.Share share) {
        ClientResponse response = new ClientResponse();
        response.setShare(share);
        // The request runs on its own thread, keeping the network call off the main thread, where
        // Android does not allow it.
        new Thread(() -> {
            boolean shared;
            try {
                // performPlayerAction throws a RestClientException when the share does not reach the server.
                mGameManager.performPlayerAction(response, RESTClient.getClient().create(RESTService.class));
                // Runs only if performPlayerAction returned without throwing, so a failed request
                // leaves the task marked unshared on this device.
                TaskManager.setTaskShared(getApplicationContext(), taskServerId);
                shared = true;
            } catch (RuntimeException e) {
                shared = false;
            }
            // Copied into a final local so the UI-thread lambda below can capture it.
            final boolean success = shared;
            runOnUiThread(() -> {
                StringTranslator translator = StringTranslator.getInstance(this);
                if (success) {
                    Toast.makeText(this, translator.localizedStringForKey(R.string.share_task_success, "share_task_success", null), Toast.LENGTH_SHORT).show();
                    // Sent through LocalBroadcastManager, so only receivers in this app registered
                    // for that action are told.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UPDATE"));
                    // Events are allowed again, as the cancel button also does, before this screen
                    // closes.
                    InGameEvents.setAllowedToShowEvents(true);
                    finish();
                } else {
                    // On failure the activity stays open with the selections still set, so the
                    // player can try again.
                    Toast.makeText(this, translator.localizedStringForKey(R.string.share_task_failure, "share_task_failure", null), Toast.LENGTH_SHORT).show();
                }
            });
        }).start();
    }
}

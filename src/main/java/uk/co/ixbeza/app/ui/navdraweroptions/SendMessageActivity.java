/*
 * Builds recipient rows from the game's messaging settings, lets the user tick them, and sends the
 * text as a manager action message. Two parallel lists share one index: rows feeds the adapter and
 * rowServerIds holds each row's server id. onCreate fills both through loadRows before creating
 * the adapter, then preselectReplyRecipient ticks a row from the reply extras. sendClicked turns
 * the ticks into recipient or tribe id lists, posts the request on a pool thread and closes the
 * screen on success. The All teams box counts only for a games master.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.springframework.web.client.RestClientException;

import java.util.ArrayList;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.PlayerTribeAdapter;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Tribe;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.BaseResponse;
import uk.co.ixbeza.app.data.network.models.ManagerResponse;
import uk.co.ixbeza.app.databinding.ActivitySendMessageBinding;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;
import uk.co.ixbeza.app.utils.constants.Extras;

/**
 * Compose and send a message. A games master sends to every team ("All teams" ticked) or to the
 * teams picked in the list. A player picks from "All managers" (when manager messaging is on) and
 * the other teams (when team messaging is on). In a collaborative game the list holds tribes
 * instead of teams. Optional extras for a reply: Extras.REPLY_TO_GM (boolean) and
 * Extras.REPLY_SENDER_ID (int, server id of the sender), which preselect the recipient.
 */
public class SendMessageActivity extends AppCompatActivity {

    private static final String TAG = "SendMessageActivity";

    ActivitySendMessageBinding binding;
    GameManager mGameManager;
    ProgressDialog pd;
    /**
     * True for managers and admins; it decides which rows are loaded and whether the All teams box
     * is shown.
     */
    boolean isGamesMaster;
    /**
     * When true the rows are tribes, and ticked ids go into the message's tribe list instead of
     * its recipients.
     */
    boolean collaborative;

    // Server ids of the rows in the adapter's list, in the same order; 0 for the managers row.
    final ArrayList<Integer> rowServerIds = new ArrayList<>();
    /**
     * Display rows for the adapter, kept index-aligned with rowServerIds.
     */
    final ArrayList<PlayerTribeAdapter.Team> rows = new ArrayList<>();
    PlayerTribeAdapter adapter;

    private RESTService restService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setFinishOnTouchOutside(false);
        binding = ActivitySendMessageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        restService = RESTClient.getClient().create(RESTService.class);
        mGameManager = GameManager.getInstance(this);

        StringTranslator translator = StringTranslator.getInstance(this);

        Player currentPlayer = mGameManager.getCurrentPlayer();
        // Admins are treated as games masters here even if they are not managers.
        isGamesMaster = currentPlayer.isManager() || currentPlayer.isAdmin();
        collaborative = mGameManager.getCurrentGame().isCollaborative();

        binding.title.setText(translator.localizedStringForKey(R.string.new_message, "new_message", null));
        binding.messagingInstructions.setText(translator.localizedStringForKey(R.string.action_select_team, "action_select_team", null));
        binding.showTeams.setText(translator.localizedStringForKey(R.string.team_all, "team_all", null));
        binding.editMessage.setHint(translator.localizedStringForKey(R.string.message_hint_label, "message_hint_label", null));
        binding.acknowledgeRequired.setText(translator.localizedStringForKey(R.string.require_acknowledgement, "require_acknowledgement", null));

        // Rows must exist before the adapter is built on the same list and before the reply
        // preselection looks up indexes.
        loadRows(currentPlayer);

        adapter = new PlayerTribeAdapter(this, R.layout.player_tribe_item, rows);
        binding.middle.setAdapter(adapter);
        binding.middle.setOnItemClickListener((parent, view, position, id) -> {
            PlayerTribeAdapter.Team row = rows.get(position);
            // A tap only toggles the row's tick; ticks are read when the message is sent.
            row.setSelected(!row.isSelected());
            adapter.notifyDataSetChanged();
        });

        // Only a games master can send to every team at once; ticking it hides the list.
        binding.checkboxContainer.setVisibility(isGamesMaster ? View.VISIBLE : View.GONE);
        binding.showTeams.setOnCheckedChangeListener((buttonView, isChecked) ->
                binding.middle.setVisibility(isChecked ? View.GONE : View.VISIBLE));
        // A games master starts with All teams ticked, which hides the list through the listener
        // above; other users get it unticked and never see the box.
        binding.showTeams.setChecked(isGamesMaster);

        // Runs after the box is set, so a reply to a team can untick All teams again.
        preselectReplyRecipient();

        binding.buttonSendMessage.setOnClickListener(v -> sendClicked());
        binding.buttonCancel.setOnClickListener(v -> finish());

        if (mGameManager.currentTheme != null && mGameManager.currentTheme.getSecondaryBackground() != null) {
            CommonUtils.setBackground(this, binding.rlBackground, mGameManager, TAG);
        }
    }

    /**
     * The rows the current player may send to, following the game's messaging settings.
     */
    void loadRows(Player currentPlayer) {
        // The managers row is added first, so when present it sits at index 0;
        // preselectReplyRecipient relies on that.
        if (!isGamesMaster && mGameManager.isGmMessagingEnabled()) {
            PlayerTribeAdapter.Team managers = new PlayerTribeAdapter.Team();
            managers.name = StringTranslator.getInstance(this).localizedStringForKey(R.string.team_all_managers, "team_all_managers", null);
            managers.s3Key = PlayerTribeAdapter.Team.SHOW_AS_MANAGER;
            rows.add(managers);
            rowServerIds.add(0);
        }

        // With team messaging off a player sees only the managers row, or no rows when manager
        // messaging is also off; a games master always gets the full list.
        if (!isGamesMaster && !mGameManager.isTeamMessagingEnabled()) {
            return;
        }

        if (collaborative) {
            // A player whose team has a tribe never sees that tribe; the games master sees every
            // tribe.
            Integer ownTribeId = currentPlayer.getTribe() != null ? currentPlayer.getTribe().getServerId() : null;
            for (Tribe tribe : mGameManager.getCurrentGame().getTribes()) {
                if (!isGamesMaster && ownTribeId != null && ownTribeId == tribe.getServerId()) {
                    continue;
                }
                PlayerTribeAdapter.Team team = new PlayerTribeAdapter.Team();
                team.name = tribe.getName();
                team.tribeColour = tribe.getHexColour();
                rows.add(team);
                rowServerIds.add(tribe.getServerId());
            }
        } else {
            for (Player player : mGameManager.getAllMappedPlayers()) {
                // Managers are left out of the team list for every user.
                if (player.isManager()) {
                    continue;
                }
                PlayerTribeAdapter.Team team = new PlayerTribeAdapter.Team();
                team.name = player.getName();
                team.s3Key = player.getS3Key();
                rows.add(team);
                rowServerIds.add(player.getServerId());
            }
        }
    }

    /**
     * A reply to the game managers (or to a message from a manager) ticks the managers row; a reply
     * to a team ticks that team, or its tribe in a collaborative game.
     */
    void preselectReplyRecipient() {
        boolean replyToGm = getIntent().getBooleanExtra(Extras.REPLY_TO_GM, false);
        int senderId = getIntent().getIntExtra(Extras.REPLY_SENDER_ID, -1);
        // Without either extra nothing is preselected.
        if (!replyToGm && senderId == -1) {
            return;
        }

        Player sender = PlayerManager.getPlayerByServerId(this, senderId);
        // The managers row is chosen when the reply flag is set, when the sender id equals
        // Extras.FAKE_GAME_MASTER_USER_ID, or when the sender is a manager; if the list has no
        // managers row, as for a games master, nothing is ticked.
        if (replyToGm || senderId == Extras.FAKE_GAME_MASTER_USER_ID || (sender != null && sender.isManager())) {
            if (!rowServerIds.isEmpty() && rowServerIds.get(0) == 0) {
                rows.get(0).setSelected(true);
            }
        } else if (sender != null) {
            // Example: a reply to team 42 ticks the row whose id is 42; in a collaborative game it
            // looks up that team's tribe id instead, and a team with no tribe maps to -1, which
            // matches no row.
            int rowId = senderId;
            if (collaborative) {
                rowId = sender.getTribe() != null ? sender.getTribe().getServerId() : -1;
            }
            int index = rowServerIds.indexOf(rowId);
            if (index != -1) {
                rows.get(index).setSelected(true);
                // Unticking All teams shows the list, so the preselected team is visible and is
                // the one the message goes to.
                binding.showTeams.setChecked(false);
            }
        }
        // Redraws the list so the preselected tick appears.
        adapter.notifyDataSetChanged();
    }

    void sendClicked() {
        StringTranslator translator = StringTranslator.getInstance(this);
        // Trimmed, so a message of only spaces counts as empty; the trimmed text is what is sent.
        String text = binding.editMessage.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, translator.localizedStringForKey(R.string.message_error_no_message, "message_error_no_message", null), Toast.LENGTH_LONG).show();
            return;
        }

        // With "All teams" ticked both lists stay empty, which sends to every team.
        boolean toAll = isGamesMaster && binding.showTeams.isChecked();
        boolean toManagers = false;
        final ArrayList<Integer> recipients = new ArrayList<>();
        final ArrayList<Integer> tribes = new ArrayList<>();
        if (!toAll) {
            for (int i = 0; i < rows.size(); i++) {
                if (!rows.get(i).isSelected()) {
                    continue;
                }
                // Id 0 is the managers row; it sets a flag instead of adding an id.
                if (rowServerIds.get(i) == 0) {
                    toManagers = true;
                } else if (collaborative) {
                    tribes.add(rowServerIds.get(i));
                } else {
                    recipients.add(rowServerIds.get(i));
                }
            }
            // Example: a player who ticked only the managers row passes with toManagers true and
            // both lists empty; ticking nothing shows the no-recipients toast.
            if (!toManagers && recipients.isEmpty() && tribes.isEmpty()) {
                Toast.makeText(this, translator.localizedStringForKey(R.string.message_error_no_recipients, "message_error_no_recipients", null), Toast.LENGTH_LONG).show();
                return;
            }
        }

        final ManagerResponse response = new ManagerResponse();
        BaseResponse.Message message = new BaseResponse.Message();
        if (toManagers) {
            // The managers flag is set only when true; otherwise the message keeps its default.
            message.setManagers(true);
        }
        message.setRecipients(recipients);
        message.setTribes(tribes);
        message.setText(text);
        // The acknowledgement box's state is sent as is.
        message.setAcknowledgement(binding.acknowledgeRequired.isChecked());
        response.setMessage(message);

        pd = new ProgressDialog(this);
        pd.setMessage(translator.localizedStringForKey(R.string.msg_sending_message, "msg_sending_message", null));
        pd.setCancelable(false);
        pd.show();

        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    // Only a RestClientException is caught; the error toast shows and the screen
                    // stays open with the text still in place.
                    mGameManager.performManagerAction(response, restService);
                } catch (RestClientException e) {
                    showToast(R.string.message_send_error, "message_send_error");
                    return;
                } finally {
                    // Runs on both paths, including the early return from the catch.
                    pd.dismiss();
                }
                showToast(R.string.message_send_success, "message_send_success");
                // The success toast is queued first, then the keyboard is hidden and the screen
                // closed on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideSoftKeyboard();
                        finish();
                    }
                });
            }
        });
    }

    void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, so the keyboard is hidden only when the service
        // exists.
        if (imm != null) {
            imm.hideSoftInputFromWindow(binding.editMessage.getWindowToken(), 0);
        }
    }

    /**
     * Builds the toast on the UI thread with the application context, so the pool thread can call
     * it and the toast is not tied to this activity.
     */
    void showToast(final int resId, final String key) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplication(), StringTranslator.getInstance(SendMessageActivity.this).localizedStringForKey(resId, key, null), Toast.LENGTH_LONG).show();
            }
        });
    }
}

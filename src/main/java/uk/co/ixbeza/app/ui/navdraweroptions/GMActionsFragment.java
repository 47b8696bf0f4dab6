/*
 * Lists the games master's game-wide actions and carries out each one. updateUI builds the row
 * adapter and routes row clicks; each toggle reads the current state from GameManager, builds a
 * payload with just that setting flipped, asks for confirmation, then sends it through
 * performAction. After a successful send the local GameManager state is updated and the rows are
 * rebound, and the stream-processed broadcast, received only between onStart and onStop, triggers
 * the same rebind.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.springframework.web.client.RestClientException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.SettingsAdapter;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ManagerResponse;
import uk.co.ixbeza.app.databinding.FragmentGmActionsBinding;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;
import uk.co.ixbeza.app.utils.constants.NavBarTag;

/**
 * Game-wide actions of the games master (the "GM settings" drawer row). The rows come from
 * SettingsAdapter in its game-manager mode; each click is routed by its id to a confirmed toggle
 * sent to the server, or to the screen that handles it.
 */
public class GMActionsFragment extends Fragment {

    private static final String TAG = "GMActionsFragment";

    private FragmentGmActionsBinding binding;

    /**
     * Refreshed on every updateUI; each toggle reads its current state from it, so the toggles
     * rely on updateUI having run in onCreateView first.
     */
    private GameManager mGameManager;

    /**
     * Created once in onCreate and passed to every manager action.
     */
    private RESTService restService;

    private BroadcastReceiver receiver;

    public GMActionsFragment() {
        // Required empty public constructor.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        restService = RESTClient.getClient().create(RESTService.class);

        // Only the STREAM_PROCESSED action triggers a refresh, for example of the score-tasks
        // counter after new submissions.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction() != null) {
                    // This string must match the action added to the filter in onStart, or no
                    // refresh happens.
                    if (intent.getAction().equals("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED")) {
                        updateComplete();
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = FragmentGmActionsBinding.inflate(inflater, container, false);

        binding.title.setText(translate(R.string.menu_gm_settings, "menu_gm_settings"));

        // Tells RecyclerView that content changes do not alter its own size, so row updates skip
        // relayout of the list itself.
        binding.gmActionsList.setHasFixedSize(true);
        binding.gmActionsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.gmActionsList.addItemDecoration(new uk.co.ixbeza.app.ui.custom.DividerItemDecoration(
                ContextCompat.getDrawable(requireContext(), R.drawable.recycler_view_divider)));

        // Builds the first adapter now; onHiddenChanged rebuilds it each time the fragment is
        // shown again.
        updateUI();

        // The list gets bottom padding equal to the system bar height so its last row clears the
        // navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(binding.gmActionsList, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Left, top and right padding are kept and only the bottom is replaced, so repeated
            // inset passes do not add up.
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemBars.bottom);
            return insets;
        });
        // Asks for a fresh inset pass so the listener runs even if insets were dispatched before
        // it was set.
        ViewCompat.requestApplyInsets(binding.getRoot());

        return binding.getRoot();
    }

    /**
     * Builds a new adapter, so rows shown only under some game settings are re-evaluated. The last
     * adapter argument is 2 (with the totaliser row) for a collaborative game and 1 otherwise.
     */
    private void updateUI() {
        // Fetched again on each rebuild, then used by every toggle and by the collaborative check
        // that picks the adapter's last argument.
        mGameManager = GameManager.getInstance(getActivity());

        SettingsAdapter adapter = new SettingsAdapter(getActivity(),
                new SettingsAdapter.SettingsListener() {
                    @Override
                    public void settingClicked(int id, SettingsAdapter.ViewHolder viewHolder) {
                        // Any id not listed below is ignored.
                        switch (id) {
                            case SettingsAdapter.GM_SCOREBOARD_TOGGLE:
                                toggleScoreboard();
                                break;
                            case SettingsAdapter.GM_PAUSE_GAME_TOGGLE:
                                togglePause();
                                break;
                            // Finish-time adjustment and video unlocking open their own activities
                            // instead of a confirmed toggle.
                            case SettingsAdapter.GM_ADJUST_FINISH_TIME:
                                startActivity(new Intent(getActivity(), GMAdjustTimeActivity.class));
                                break;
                            case SettingsAdapter.GM_SCORE_TASKS:
                                showTasksToScore();
                                break;
                            case SettingsAdapter.GM_SKIP_HOTSPOTS_TOGGLE:
                                toggleSkipHotspots();
                                break;
                            case SettingsAdapter.GM_ACTIVATE_GAME_VIDEO:
                                startActivity(new Intent(getActivity(), GMUnlockGameVideoActivity.class));
                                break;
                            case SettingsAdapter.GM_TOTALIZER:
                                toggleTotaliser();
                                break;
                            case SettingsAdapter.GM_ENABLE_TEAM_MESSAGING:
                                toggleMessaging(true);
                                break;
                            case SettingsAdapter.GM_ENABLE_GM_MESSAGING:
                                toggleMessaging(false);
                                break;
                        }
                    }
                }, SettingsAdapter.MODE_GAME_MANAGER, mGameManager.getCurrentGame().isCollaborative() ? 2 : 1);
        // A new adapter discards the old rows, so each call starts from the current game state.
        binding.gmActionsList.setAdapter(adapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Called when a transaction shows or hides this fragment; rebuilding only when shown picks
        // up settings changed while it was hidden.
        if (!hidden) {
            updateUI();
        }
    }

    @Override
    public void onStart() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED");
        // Registered only while the fragment is started, matching the unregister in onStop;
        // broadcasts sent while stopped are not received.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(receiver, filter);
        super.onStart();
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding lets the runnables posted by updateComplete detect a destroyed
        // view.
        binding = null;
    }

    /**
     * Refreshes every row label (and the score-tasks counter) on the UI thread.
     */
    private void updateComplete() {
        Activity activity = getActivity();
        // A detached fragment has no activity, so the refresh is skipped.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked inside the runnable because the view may be destroyed between posting
                // and running.
                if (binding != null && binding.gmActionsList.getAdapter() != null) {
                    binding.gmActionsList.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Shows the message list with only the unmarked submissions in place of this fragment; tapping
     * one opens GMMarkChallengeActivity. On phones the shell shows it over its hidden map, whose
     * container it shares; on tablets it replaces this fragment in the drawer's side panel.
     */
    private void showTasksToScore() {
        MessageListFragment messageListFragment = new MessageListFragment();
        messageListFragment.setShowFilteredOnly(true);
        if (CommonUtils.isPhone(requireActivity()) && getActivity() instanceof MainMenuActivity) {
            ((MainMenuActivity) getActivity()).showDestination(messageListFragment, NavBarTag.TAG_MESSAGING);
            return;
        }
        // The container id comes from this fragment's parent view, so the message list replaces
        // this fragment wherever it is hosted; the transaction is not added to the back stack.
        getParentFragmentManager()
                .beginTransaction()
                .replace(((View) requireView().getParent()).getId(), messageListFragment, "TAG_MESSAGING")
                .commit();
    }

    private void togglePause() {
        // The new state is the opposite of the one GameManager currently holds.
        final boolean pause = !mGameManager.isGamePaused();

        // Only the paused flag is set on the payload; other game fields are left unset.
        ManagerResponse.Game game = new ManagerResponse.Game();
        game.setPaused(pause);
        final ManagerResponse response = new ManagerResponse();
        response.setGame(game);

        // Title, message and button text all follow the direction of the change, so pausing shows
        // the pause title, message and button.
        confirm(pause ? translate(R.string.gm_action_pause_title, "gm_action_pause_title") : translate(R.string.gm_action_resume_title, "gm_action_resume_title"),
                pause ? translate(R.string.gm_action_pause_confirm, "gm_action_pause_confirm") : translate(R.string.gm_action_resume_confirm, "gm_action_resume_confirm"),
                pause ? translate(R.string.gm_action_pause_button, "gm_action_pause_button") : translate(R.string.gm_action_resume_button, "gm_action_resume_button"),
                new Runnable() {
                    @Override
                    public void run() {
                        performAction(response,
                                pause ? translate(R.string.msg_pausing_game, "msg_pausing_game") : translate(R.string.msg_resuming_game, "msg_resuming_game"),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs on the pool thread, and only after the server call
                                        // returned without an exception.
                                        mGameManager.setGamePaused(pause);
                                    }
                                },
                                pause ? translate(R.string.gm_action_active_success_paused, "gm_action_active_success_paused") : translate(R.string.gm_action_active_success_active, "gm_action_active_success_active"),
                                translate(R.string.gm_action_active_error, "gm_action_active_error"));
                    }
                });
    }

    private void toggleScoreboard() {
        // Visibility flips from the GameManager value; on success both of GameManager's scoreboard
        // flags take the new value.
        final boolean show = !mGameManager.isShowGameUserScores();

        ManagerResponse.Scoreboard scoreboard = new ManagerResponse.Scoreboard();
        scoreboard.setVisibility(show);
        final ManagerResponse response = new ManagerResponse();
        response.setScoreboard(scoreboard);

        confirm(show ? translate(R.string.gm_action_show_confirm, "gm_action_show_confirm") : translate(R.string.gm_action_hide_confirm, "gm_action_hide_confirm"),
                show ? translate(R.string.gm_action_show_confirm_message, "gm_action_show_confirm_message") : translate(R.string.gm_action_hide_confirm_message, "gm_action_hide_confirm_message"),
                show ? translate(R.string.gm_action_show, "gm_action_show") : translate(R.string.gm_action_hide, "gm_action_hide"),
                new Runnable() {
                    @Override
                    public void run() {
                        performAction(response,
                                show ? translate(R.string.msg_enabling_leaderboard, "msg_enabling_leaderboard") : translate(R.string.msg_disabling_leaderboard, "msg_disabling_leaderboard"),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        mGameManager.setShowGameUserScores(show);
                                        mGameManager.setScoreboardVisibilityForGameUsers(show);
                                    }
                                },
                                show ? translate(R.string.gm_action_rankings_success_show, "gm_action_rankings_success_show") : translate(R.string.gm_action_rankings_success_hide, "gm_action_rankings_success_hide"),
                                translate(R.string.gm_action_rankings_failure, "gm_action_rankings_failure"));
                    }
                });
    }

    private void toggleSkipHotspots() {
        final boolean allow = !mGameManager.isSkipHotspotsAllowed();

        ManagerResponse.Game game = new ManagerResponse.Game();
        game.setSequencedHotspotsPermitSkip(allow);
        final ManagerResponse response = new ManagerResponse();
        response.setGame(game);

        confirm(allow ? translate(R.string.gm_action_enable_skip_hotspots_title, "gm_action_enable_skip_hotspots_title") : translate(R.string.gm_action_disable_skip_hotspots_title, "gm_action_disable_skip_hotspots_title"),
                allow ? translate(R.string.gm_action_enable_skip_confirm_message, "gm_action_enable_skip_confirm_message") : translate(R.string.gm_action_disable_skip_confirm_message, "gm_action_disable_skip_confirm_message"),
                translate(R.string.button_ok, "button_ok"),
                new Runnable() {
                    @Override
                    public void run() {
                        // A null progress text shows no dialog, so this toggle sends without a
                        // blocking spinner.
                        performAction(response, null,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        mGameManager.setSkipHotspotsAllowed(allow);
                                    }
                                },
                                allow ? translate(R.string.gm_action_enable_skip_message, "gm_action_enable_skip_message") : translate(R.string.gm_action_disable_skip_message, "gm_action_disable_skip_message"),
                                translate(R.string.gm_action_skip_error, "gm_action_skip_error"));
                    }
                });
    }

    private void toggleTotaliser() {
        // Totaliser visibility is read from isGrandTotal and written back through
        // setGrandTotalAllowed after a successful send.
        final boolean visible = !mGameManager.isGrandTotal();

        ManagerResponse.GrandTotal grandTotal = new ManagerResponse.GrandTotal();
        grandTotal.setVisibility(visible);
        final ManagerResponse response = new ManagerResponse();
        response.setGrandTotal(grandTotal);

        confirm(visible ? translate(R.string.gm_action_enable_totaliser_title, "gm_action_enable_totaliser_title") : translate(R.string.gm_action_disable_totaliser_title, "gm_action_disable_totaliser_title"),
                visible ? translate(R.string.gm_action_enable_totaliser_message, "gm_action_enable_totaliser_message") : translate(R.string.gm_action_disable_totaliser_message, "gm_action_disable_totaliser_message"),
                translate(R.string.button_ok, "button_ok"),
                new Runnable() {
                    @Override
                    public void run() {
                        // The success text is null, so a successful toggle shows no toast.
                        performAction(response, translate(R.string.totaliser_toggling, "totaliser_toggling"),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Also tells the leaderboard to redraw.
                                        mGameManager.setGrandTotalAllowed(visible);
                                    }
                                },
                                null,
                                translate(R.string.gm_action_totaliser_error, "gm_action_totaliser_error"));
                    }
                });
    }

    /**
     * Both messaging states are sent, the toggled one flipped. The new option is stored locally
     * as the server names it: "all", "team_only", "gm_only" or "disabled".
     */
    private void toggleMessaging(final boolean teamMessaging) {
        // Only the chosen channel flips and the other keeps its value, so the server gets both.
        // With team and GM messaging both on, a team toggle gives team false, gm true and enable
        // false.
        final boolean team = teamMessaging ? !mGameManager.isTeamMessagingEnabled() : mGameManager.isTeamMessagingEnabled();
        final boolean gm = teamMessaging ? mGameManager.isGmMessagingEnabled() : !mGameManager.isGmMessagingEnabled();
        final boolean enable = teamMessaging ? team : gm;

        ManagerResponse.MessagingOptions messagingOptions = new ManagerResponse.MessagingOptions();
        messagingOptions.setTeamMessaging(team);
        messagingOptions.setGMMessaging(gm);
        final ManagerResponse response = new ManagerResponse();
        response.setMessagingOptions(messagingOptions);

        // Continuing that example, team false and gm true give "gm_only"; both false give
        // "disabled".
        final String option = team && gm ? "all" : team ? "team_only" : gm ? "gm_only" : "disabled";

        String title;
        String message;
        String progress;
        String failure;
        // Texts are picked per channel; only the failure text ignores the direction of the change.
        if (teamMessaging) {
            title = enable ? translate(R.string.gm_action_enable_team_messaging_title, "gm_action_enable_team_messaging_title") : translate(R.string.gm_action_disable_team_messaging_title, "gm_action_disable_team_messaging_title");
            message = enable ? translate(R.string.gm_action_enable_team_messaging_confirm, "gm_action_enable_team_messaging_confirm") : translate(R.string.gm_action_disable_team_messaging_confirm, "gm_action_disable_team_messaging_confirm");
            progress = enable ? translate(R.string.msg_enabling_team_messaging, "msg_enabling_team_messaging") : translate(R.string.msg_disabling_team_messaging, "msg_disabling_team_messaging");
            failure = translate(R.string.dialog_team_messaging_failure, "dialog_team_messaging_failure");
        } else {
            title = enable ? translate(R.string.gm_action_enable_gm_messaging_title, "gm_action_enable_gm_messaging_title") : translate(R.string.gm_action_disable_gm_messaging_title, "gm_action_disable_gm_messaging_title");
            message = enable ? translate(R.string.gm_action_enable_gm_messaging_confirm, "gm_action_enable_gm_messaging_confirm") : translate(R.string.gm_action_disable_gm_messaging_confirm, "gm_action_disable_gm_messaging_confirm");
            progress = enable ? translate(R.string.msg_enabling_gm_messaging, "msg_enabling_gm_messaging") : translate(R.string.msg_disabling_gm_messaging, "msg_disabling_gm_messaging");
            failure = translate(R.string.dialog_gm_messaging_failure, "dialog_gm_messaging_failure");
        }

        confirm(title, message,
                enable ? translate(R.string.gm_action_enable_messaging_button, "gm_action_enable_messaging_button") : translate(R.string.gm_action_disable_messaging_button, "gm_action_disable_messaging_button"),
                new Runnable() {
                    @Override
                    public void run() {
                        performAction(response, progress,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        mGameManager.setMessagingOption(option, false);
                                    }
                                },
                                null, failure);
                    }
                });
    }

    /**
     * Cancel has no listener, so it only dismisses the dialog and the action is never sent.
     */
    private void confirm(String title, String message, String positiveButton, final Runnable onConfirmed) {
        new AlertDialog.Builder(requireActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on the UI thread from the button click, so performAction starts
                        // there.
                        onConfirmed.run();
                    }
                })
                .setNegativeButton(translate(R.string.button_cancel, "button_cancel"), null)
                .show();
    }

    /**
     * Sends the action on a pool thread behind a progress dialog (when a progress text is given).
     * The local follow-up runs only when the send returns normally; then the success text, if
     * any, is shown and the rows are refreshed. A RestClientException shows the failure text.
     */
    private void performAction(final ManagerResponse response, String progressMessage, final Runnable localUpdate,
                               final String successMessage, final String failureMessage) {
        // Created even when no progress text is given, but shown only when one is.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        if (progressMessage != null) {
            pd.setMessage(progressMessage);
            pd.setCancelable(false);
            pd.show();
        }

        // The send and the local update both run off the UI thread.
        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Lowers the priority of the pool thread running this task.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    mGameManager.performManagerAction(response, restService);
                    // Inside the try, so it runs only if the send did not throw; a
                    // RestClientException thrown by the update itself also leads to the failure
                    // text.
                    localUpdate.run();
                } catch (RestClientException e) {
                    showMessage(failureMessage);
                    // Returning skips the success text and the row refresh; finally still
                    // dismisses the dialog.
                    return;
                } finally {
                    // Runs on every path, including other exceptions, so the dialog is dismissed
                    // either way.
                    pd.dismiss();
                }
                // Reached only after a clean send and local update; a null success text shows
                // nothing here.
                showMessage(successMessage);
                updateComplete();
            }
        });
    }

    private void showMessage(final String message) {
        final Activity activity = getActivity();
        // A null message, passed by actions without a success toast, shows nothing, as does a
        // fragment with no activity.
        if (activity == null || message == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread because performAction calls this from the pool thread.
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Every user-visible text in this fragment goes through this lookup, by resource id and key.
     */
    private String translate(int resId, String key) {
        return StringTranslator.getInstance(getActivity()).localizedStringForKey(resId, key, null);
    }
}

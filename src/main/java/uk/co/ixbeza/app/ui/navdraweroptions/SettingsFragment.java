/*
 * Builds the in-game settings screen as a RecyclerView list whose rows, through SettingsAdapter,
 * send numeric ids to actions such as toggling sounds or team map pins, showing the rejoin pin,
 * leaving the game, opening DiagnosticsActivity or LowBattTransferActivity, and requesting
 * captain. Most actions open alert dialogs whose text comes from StringTranslator, while the team
 * code and checkpoint views are child fragments placed in child_fragment_container. The
 * GameManager singleton holds the game and player state read and changed here. The list is
 * refreshed through updateComplete, either by a local broadcast receiver registered only between
 * onStart and onStop or by the map-pin dialog. The captain request runs on a thread pool and
 * reports back on the UI thread, sharing the pd progress dialog with the dialog that started it.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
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

import java.util.Objects;

import org.springframework.web.client.RestClientException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.SettingsAdapter;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ClientResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.join.TaskCodesFragment;
import uk.co.ixbeza.app.ui.join.TribeCodeFragment;
import uk.co.ixbeza.app.ui.main.LowBattTransferActivity;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;

/**
 * Hosts the settings list and, in its own child fragment manager, the team code and checkpoint
 * fragments.
 */
public class SettingsFragment extends Fragment {

    private static final String TAG = "SettingsFragment";
    /**
     * Tags under which the child fragments are added, so findFragmentByTag can find an existing
     * instance again instead of adding a second one.
     */
    private static final String TAG_TASK_CODE = "TAG_TASK_CODE";
    private static final String TAG_TRIBE_CODE = "TAG_TRIBE_CODE";

    /**
     * Assigned in onCreateView before updateUI runs; updateUI and updateComplete both use it
     * without a null check.
     */
    private RecyclerView list;

    /**
     * Both child fragment fields stay null until the matching show method runs, so the dismiss
     * methods do nothing before that.
     */
    private TribeCodeFragment tribeCodeFragment;
    private TaskCodesFragment taskCodesFragment;

    /**
     * Reassigned from the singleton each time updateUI runs, so every action uses the instance
     * from the latest list build.
     */
    private GameManager mGameManager;

    /**
     * Created once in onCreate so that onStart and onStop register and unregister the same
     * instance.
     */
    private BroadcastReceiver receiver;

    /**
     * Created in the captain confirmation click just before requestCaptain, which dismisses it on
     * every path it takes.
     */
    ProgressDialog pd;

    public SettingsFragment() {
        // Required empty public constructor.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Any matching broadcast only triggers updateComplete, which rebinds the existing adapter
        // rather than building a new one.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Guards against a missing intent or action before the string compare, which would
                // otherwise throw on a null action.
                if (intent != null && intent.getAction() != null) {
                    if (intent.getAction().equals("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED")) {
                        updateComplete();
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        TextView headerText = v.findViewById(R.id.title);
        list = v.findViewById(R.id.settings_list);

        // updateUI must run after list is found above, since it configures and fills that view.
        updateUI();
        applyWindowInsetsToSettings(v);

        return v;
    }

    private void applyWindowInsetsToSettings(View root) {
        // The root listener hands the insets back unchanged, so the root view gets no padding of
        // its own and only the list reacts below.
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            return insets;
        });

        if (list != null) {
            // Only the bottom padding follows the system bars, while left, top and right padding
            // are kept; with a 48 px navigation bar the list ends up with 48 px of bottom padding,
            // so its last rows can scroll above the bar.
            ViewCompat.setOnApplyWindowInsetsListener(list, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemBars.bottom);
                return insets;
            });
        }

        // Asks the framework to dispatch insets now, so the listeners above run even when the view
        // has already been laid out.
        ViewCompat.requestApplyInsets(root);
    }

    private void updateUI() {
        // Each row action below reads game and player state from this manager.
        mGameManager = GameManager.getInstance(getActivity());

        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        list.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);

        // Dividers between rows are drawn from the recycler_view_divider drawable; requireContext
        // throws if the fragment is not attached.
        RecyclerView.ItemDecoration divider = new uk.co.ixbeza.app.ui.custom.DividerItemDecoration(
                ContextCompat.getDrawable(requireContext(), R.drawable.recycler_view_divider));
        list.addItemDecoration(divider);

        // The last constructor argument is 2 when the current game is collaborative and 1
        // otherwise, so the adapter gets a different value per game type; the listener maps each
        // clicked row id to an action.
        SettingsAdapter myAdapter = new SettingsAdapter(getActivity(),
                new SettingsAdapter.SettingsListener() {
                    @Override
                    public void settingClicked(int id, SettingsAdapter.ViewHolder viewHolder) {

                        // Ids without a case, such as 5 to 11, fall through the switch and do
                        // nothing.
                        switch (id) {

                            // The label is set after the toggle, so it names the action the next
                            // click will take: if sounds are now "active" the row offers to
                            // disable them, and any other value makes it offer to enable them.
                            case 1:
                                toggleSound();

                                // Reads the game again from the singleton rather than the field,
                                // so the label reflects the value toggleSound just stored.
                                Game game = GameManager.getInstance(getActivity()).getCurrentGame();

                                if (game.getSounds().equals("active")) {
                                    viewHolder.name.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.action_disable_sounds,
                                            "action_disable_sounds", null));
                                } else {
                                    viewHolder.name.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.action_enable_sounds,
                                            "action_enable_sounds", null));
                                }
                                break;
                            case 2:
                                showRejoinPin();
                                break;
                            // The braces give the intent variable its own scope inside the switch,
                            // so it does not clash with the intent declared in case 13.
                            case 3: {
                                Intent diagnosticsIntent = new Intent(getActivity(), DiagnosticsActivity.class);
                                requireActivity().startActivity(diagnosticsIntent);
                                break;
                            }
                            case 4:
                                showLeaveGame();
                                break;
                            // Pins are toggled through a dialog that refreshes the list when
                            // dismissed with OK.
                            case 12:
                                toggleMapPins();
                                break;
                            case 13:
                                Intent intent = new Intent(getActivity(), LowBattTransferActivity.class);
                                startActivity(intent);
                                break;
                            case 14:
                                showTeamCode();
                                break;
                            case 15:
                                showCheckpoints();
                                break;
                            case 16:
                                showRequestCaptain();
                                break;
                        }
                    }
                }, 1, mGameManager.getCurrentGame().isCollaborative() ? 2 : 1);
        list.setAdapter(myAdapter);
    }

    /**
     * Hiding and showing this fragment does not re-run onCreateView, so the list is rebuilt here
     * each time it becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateUI();
        }
    }

    @Override
    public void onStart() {
        // Only the stream-processed action is let through, matching the single action the receiver
        // checks.
        IntentFilter filter = new IntentFilter();
        filter.addAction("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED");
        // Registering in onStart and unregistering in onStop means updates are only received while
        // the fragment is started.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(receiver, filter);
        super.onStart();
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    private void toggleMapPins() {

        // The new value is the inverse of the stored one and is saved before the dialog opens, so
        // the change holds even if the dialog is never confirmed.
        boolean pinsVisible = mGameManager.isTeamPinsAllowed();
        boolean nowVisible = !pinsVisible;
        mGameManager.setTeamPinsAllowed(nowVisible);

        // The message reports the new state, so hidden pins show pins_now_hidden and visible pins
        // show pins_now_visible.
        new AlertDialog.Builder(requireActivity())
                .setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.toggled_team_map_pins, "toggled_team_map_pins", null))
                .setMessage((nowVisible == false) ? StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.pins_now_hidden, "pins_now_hidden", null) : StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.pins_now_visible,
                        "pins_now_visible", null))
                .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_ok, "button_ok", null), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refreshes the list only once the user presses OK.
                        updateComplete();
                    }
                })
                .show();
    }

    /**
     * Players with a rejoin pin get one confirmation that shows the pin; everyone else must
     * confirm twice before leaving.
     */
    private void showLeaveGame() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());

        // A missing player counts as having no pin and takes the two-step path below.
        if (mGameManager.getCurrentPlayer() != null && mGameManager.getCurrentPlayer().getRejoinPin() != null) {
            alertDialogBuilder.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.action_leave_confirm_title, "action_leave_confirm_title", null));
            alertDialogBuilder.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.action_leave_confirm_pin,
                    "action_leave_confirm_pin", mGameManager.getCurrentPlayer().getRejoinPin()));

            alertDialogBuilder.setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_title_leave_game,
                    "alert_title_leave_game", null),
                    new DialogInterface.OnClickListener() {

                        // Casts the host to MainMenuActivity, so this fragment must be hosted by
                        // that activity for leaving to work.
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            ((MainMenuActivity) requireActivity()).exitGame(true);
                        }
                    });
            alertDialogBuilder.setNegativeButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_cancel,
                    "button_cancel", null), null);
        } else {
            alertDialogBuilder.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.action_leave_confirm_title, "action_leave_confirm_title", null));
            alertDialogBuilder.setMessage(
                    StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.action_leave_confirm_before_join, "action_leave_confirm_before_join", null));
            alertDialogBuilder.setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_yes, "button_yes", null),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The second dialog is built only after the user answers yes to the
                            // first, warning them again before exitGame is called.
                            AlertDialog.Builder secondDialogBuilder = new AlertDialog.Builder(requireActivity());

                            secondDialogBuilder.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.action_leave_confirm_title,
                                    "action_leave_confirm_title", null));
                            secondDialogBuilder.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.action_leave_confirm_no_pin,
                                    "action_leave_confirm_no_pin", null));

                            secondDialogBuilder.setPositiveButton(
                                    StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_title_leave_game,
                                            "alert_title_leave_game", null),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            ((MainMenuActivity) getActivity()).exitGame(true);
                                        }
                                    });
                            secondDialogBuilder.setNegativeButton(
                                    StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_cancel,
                                            "button_cancel", null), null);

                            secondDialogBuilder.show();
                        }
                    });
            // Choosing no closes the first dialog and leaves the game untouched.
            alertDialogBuilder.setNegativeButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_no, "button_no", null), null);
        }
        alertDialogBuilder.show();
    }

    /**
     * Shows the pin message only when the player has a non-empty access token; the pin itself may
     * still be null there. Without a current player the no-pin message is shown.
     */
    private void showRejoinPin() {

        // Both branches share this title and the OK button below; only the message differs.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());
        alertDialogBuilder.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_rejoin_title, "alert_rejoin_title", null));

        if (mGameManager.getCurrentPlayer() != null && !TextUtils.isEmpty(mGameManager.getCurrentPlayer().getAccessToken())) {
            alertDialogBuilder.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_rejoin_message,
                    "alert_rejoin_message",
                    mGameManager.getCurrentPlayer().getRejoinPin()));
        } else {
            alertDialogBuilder.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_rejoin_message_no_pin, "alert_rejoin_message_no_pin", null));
        }
        alertDialogBuilder.setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_ok, "button_ok", null), null);

        alertDialogBuilder.show();
    }

    /**
     * Confirming opens a progress dialog and starts the captain request; cancelling does nothing.
     */
    private void showRequestCaptain() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());
        alertDialogBuilder.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.action_request_captain_title,
                "action_request_captain_title", null));
        alertDialogBuilder.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.action_request_captain_message,
                "action_request_captain_message", null));

        alertDialogBuilder.setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.confirm_captain_action_confirm,
                "confirm_captain_action_confirm", null),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Show a progress dialog while waiting on changes to propagate.
                        pd = new ProgressDialog(getActivity());
                        pd.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.action_request_captain_waiting,
                                "action_request_captain_waiting", null));
                        // Not cancelable, so the dialog stays until requestCaptain dismisses it.
                        pd.setCancelable(false);
                        pd.show();
                        requestCaptain();
                    }
                });
        alertDialogBuilder.setNegativeButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_cancel,
                "button_cancel", null), null);
        alertDialogBuilder.show();
    }

    private void showTeamCode() {

        // Looks the fragment up by tag first, so after the fragment is recreated the existing
        // child is reused and the field is set again.
        tribeCodeFragment =
                (TribeCodeFragment) getChildFragmentManager().findFragmentByTag(TAG_TRIBE_CODE);
        if (tribeCodeFragment == null) {

            tribeCodeFragment = new TribeCodeFragment();
            androidx.fragment.app.FragmentTransaction ft =
                    getChildFragmentManager().beginTransaction();
            // A new instance is added into child_fragment_container under its tag so later lookups
            // and the dismiss method can find it.
            ft.add(R.id.child_fragment_container, tribeCodeFragment, TAG_TRIBE_CODE);
            ft.show(tribeCodeFragment);
            ft.commit();
        } else {
            androidx.fragment.app.FragmentTransaction ft =
                    getChildFragmentManager().beginTransaction();
            // An existing instance may have been hidden by dismissTribeCodeDisplay, so it is only
            // shown again.
            ft.show(tribeCodeFragment);
            ft.commit();
        }
    }

    private void showCheckpoints() {

        // Same lookup-then-add-or-show pattern as showTeamCode, keyed by TAG_TASK_CODE.
        taskCodesFragment =
                (TaskCodesFragment) getChildFragmentManager().findFragmentByTag(TAG_TASK_CODE);
        if (taskCodesFragment == null) {

            taskCodesFragment = new TaskCodesFragment();
            androidx.fragment.app.FragmentTransaction ft =
                    getChildFragmentManager().beginTransaction();
            ft.add(R.id.child_fragment_container, taskCodesFragment, TAG_TASK_CODE);
            ft.show(taskCodesFragment);
            ft.commit();
        } else {
            androidx.fragment.app.FragmentTransaction ft =
                    getChildFragmentManager().beginTransaction();
            ft.show(taskCodesFragment);
            ft.commit();
        }
    }

    /**
     * Hides rather than removes the child, so the next showTeamCode finds it by tag and just shows
     * it.
     */
    public void dismissTribeCodeDisplay() {
        if (tribeCodeFragment != null) {
            androidx.fragment.app.FragmentTransaction ft =
                    getChildFragmentManager().beginTransaction();
            ft.hide(tribeCodeFragment);
            ft.commit();
        }
    }

    /**
     * Hides the checkpoint child for the same reason, keeping one instance for later shows.
     */
    public void dismissTaskCodeDisplay() {
        if (taskCodesFragment != null) {
            androidx.fragment.app.FragmentTransaction ft =
                    getChildFragmentManager().beginTransaction();
            ft.hide(taskCodesFragment);
            ft.commit();
        }
    }

    /**
     * The new sound state is read back from GameManager by the click handler after this call.
     */
    private void toggleSound() {
        mGameManager.toggleSounds();
    }

    private void updateComplete() {
        // runOnUiThread runs the block at once when called on the main thread and otherwise posts
        // it there; requireActivity throws if the fragment is detached.
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecyclerView.Adapter<?> adapter = list.getAdapter();
                // notifyDataSetChanged makes the adapter rebind every row, so labels that depend
                // on game state are read again; requireNonNull throws if no adapter has been set.
                Objects.requireNonNull(adapter).notifyDataSetChanged();
            }
        });
    }

    /**
     * Sends a captain request for the current player. It only runs when there is a player with a
     * server id; otherwise it dismisses the progress dialog opened by the caller and returns.
     */
    private void requestCaptain() {

        // Without a player or a server id there is nothing to send, so the else branch only closes
        // the progress dialog.
        if (mGameManager.getCurrentPlayer() != null &&
                mGameManager.getCurrentPlayer().getServerId() != null) {

            // The request body carries only a captain entry holding the current player's server
            // id.
            final ClientResponse response = new ClientResponse();

            ClientResponse.Captain captain = new ClientResponse.Captain();

            captain.setServerId(mGameManager.getCurrentPlayer().getServerId());

            response.setCaptain(captain);

            // Builds the REST service before leaving the UI thread, so the background task only
            // has to make the call.
            final RESTService restService = RESTClient.getClient().create(RESTService.class);

            // Captured on the UI thread while the fragment is attached, because requireActivity
            // called later from the background thread could throw.
            final Activity activity = requireActivity();

            /* Send the captain request to the server in a background thread */
            ThreadManager.getThreadPoolInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Lowers this pool thread's priority so the network call competes less with UI
                    // work.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    try {
                        // A RestClientException is treated as a failed request; other exceptions
                        // are not caught here.
                        mGameManager.performPlayerAction(response, restService);
                    } catch (RestClientException e) {
                        // On failure a toast reports the error and the method returns before the
                        // success toast is posted.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,
                                        StringTranslator.getInstance(activity)
                                                .localizedStringForKey(R.string.action_request_captain_failure,
                                                        "action_request_captain_failure", null), Toast.LENGTH_LONG).show();
                                pd.dismiss();
                            }
                        });
                        return;
                    } finally {
                        // The finally block posts a dismiss of the progress dialog whether the
                        // call returned or threw.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Remove the progress display
                                pd.dismiss();
                            }
                        });
                    }

                    // Uses the activity captured before the request started, so this still works
                    // if the fragment has been detached by the time the request finishes.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity,
                                    StringTranslator.getInstance(activity).localizedStringForKey(R.string.action_request_captain_success,
                                            "action_request_captain_success", null), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        } else {
            // Closes the progress dialog that showRequestCaptain opened, since no request is sent
            // on this path.
            pd.dismiss();
        }
    }
}

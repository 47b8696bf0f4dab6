/*
 * Shows the waiting screen before a live step begins and decides when every device moves on to
 * that step. The screen lists the players in the realtime session with the host first, shows a
 * player count, and offers ready and cancel buttons. Local progress runs from didPressSubmitButton
 * through liveProgress, which tells RealtimeSessionManager and records the local player. Other
 * players' progress, host reassignments and list changes arrive through onStart, either as a
 * FRAGMENT_ACTION argument or as responses the manager has cached. Per-step progress state lives
 * on the hosting TaskActivity (progressedPlayerIds, submittedProgressForStep), so this fragment
 * resets it when it is created and whenever the player count changes. Once the session is full or
 * progression is forced, a host-driven task has the host call reassignHost; otherwise a
 * five-second dialog counts down and then calls checkForAndLoadNextStage(false).
 */
package uk.co.ixbeza.app.ui.live;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.network.models.RealtimeResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.ui.steps.TaskActivity;
import uk.co.ixbeza.app.utils.CircularBitmapLoader;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

/**
 * Must be hosted by a TaskActivity: most methods cast the activity to it to read and write the
 * shared per-step progress state.
 */
public class LivePromptFragment extends Fragment {

    /**
     * secondsValue first shows the QUESTION_TIME argument, but updateLivePlayerList overwrites it
     * with the player count. seconds holds the matching singular or plural label.
     */
    private TextView secondsValue, seconds;

    /**
     * Stays null unless both the current game and this step's task are live. The null-checking
     * methods (updateLivePlayerList, didPressSubmitButton, allPlayersInSession and the onStart
     * replay) then do nothing.
     */
    private RealtimeSessionManager mRealtimeManager = null;
    /**
     * One countdown dialog is shared by the three countdown paths. Each path checks isShowing
     * before it builds a new one, so only one countdown is visible at a time.
     */
    private AlertDialog startingAlertDialog = null;
    /**
     * Any new countdown cancels the previous timer first. onDestroy cancels it so that onFinish
     * cannot run after the fragment is gone.
     */
    private CountDownTimer startingAlertTimer;
    /**
     * This is the missing-players confirmation built in didPressSubmitButton. It is dismissed once
     * progression starts, or when the session drops below two players.
     */
    private AlertDialog continueAlertDialog;
    private boolean startedCountdown;

    /**
     * Holds the rows currently added to playerListView. updateLivePlayerList removes them by this
     * list and compares its old size with the new one to detect a change in player count.
     */
    private ArrayList<LinearLayout> livePlayerViews = new ArrayList<>();

    private LinearLayout playerListView;

    /**
     * Kept in a field because the timer's onTick callbacks rebuild the message from it on every
     * tick, after the method that set it has returned.
     */
    private String hostPrefixString;

    private GameManager mGameManager;
    private Button btnOkay;
    /**
     * The step whose server id came in the STEP argument; its task decides whether the realtime
     * session is used.
     */
    private Step mStep;

    public LivePromptFragment() {
    }

    /**
     * Resolves the step, picks up the realtime manager only for live play, then clears the
     * activity's progressedPlayerIds and submittedProgressForStep so nothing carries over from an
     * earlier step.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGameManager = GameManager.getInstance(getActivity());

        if(getArguments() != null) {
            // A missing STEP argument falls back to server id 0.
            int stepId = getArguments().getInt("STEP", 0);
            mStep = mGameManager.getStepByServerId(stepId);
        }

        if(mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
            // Uses the application context, so the singleton does not hold on to this activity.
            mRealtimeManager = RealtimeSessionManager.getInstance(requireActivity().getApplicationContext());
        }

        ((TaskActivity) requireActivity()).progressedPlayerIds = new ArrayList<>();
        ((TaskActivity) requireActivity()).submittedProgressForStep = false;
    }

    /**
     * Builds the screen, wires the buttons, disables the activity's back key, localizes the fixed
     * labels and fills the player list once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_live_prompt, container, false);

        TextView getReadyHeader = view.findViewById(R.id.getReadyHeader);
        TextView getReadySubtitle = view.findViewById(R.id.getReadySubtitle);
        TextView header = view.findViewById(R.id.header);
        TextView playersHeaderLabel = view.findViewById(R.id.playersHeaderLabel);
        secondsValue = view.findViewById(R.id.txtSecondsValue);
        seconds = view.findViewById(R.id.txtSeconds);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnOkay = view.findViewById(R.id.btnOkay);
        LinearLayout splitter = view.findViewById(R.id.splitter_hairline);
        playerListView = view.findViewById(R.id.playerListView);
        RelativeLayout liveTaskTypeView = view.findViewById(R.id.liveTaskTypeView);
        TextView liveTaskTypeLabel = view.findViewById(R.id.liveTaskTypeLabel);

        // Pressing ready goes through didPressSubmitButton, which may ask for confirmation before
        // it submits progress.
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                didPressSubmitButton();
            }
        });

        // Cancel leaves the realtime task when one is active. It sets the activity's dismissing
        // flag before finish() so the activity can tell this exit apart from others.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mRealtimeManager != null) {
                    mRealtimeManager.leaveTask(getActivity(), mStep.getTask());
                }
                ((TaskActivity) requireActivity()).dismissing = true;
                requireActivity().finish();
            }
        });

        ((TaskActivity) requireActivity()).setBackKeyEnabled(false);

        if(getArguments() != null) {
            // Appending "" turns the int into text; a missing QUESTION_TIME shows "0". With a
            // realtime task present, updateLivePlayerList replaces this with the player count.
            secondsValue.setText(getArguments().getInt("QUESTION_TIME") + "");
        }

        // The third argument to localizedStringForKey carries a value for the text, such as 5 or a
        // name elsewhere in this file; null is passed when the text needs none.
        getReadyHeader.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_prepare_header, "live_prepare_header", null));
        getReadySubtitle.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_prepare_subtitle, "live_prepare_subtitle", null));
        header.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_prepare_session_header, "live_prepare_session_header", null));
        playersHeaderLabel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_prepare_players_header, "live_prepare_players_header", null));

        // Only the first step of the task offers cancel, together with the hairline that separates
        // it from the ready button.
        if(getArguments().getBoolean("FIRST_STEP",false)) {
            // Show the cancel button when it is the first step
            btnCancel.setVisibility(View.VISIBLE);
            splitter.setVisibility(View.VISIBLE);
        }

        // Fills the list right away; if there is no realtime task yet, it returns early and the
        // list stays empty.
        updateLivePlayerList();

        // Uses the same test as onCreate, so the banner appears exactly when mRealtimeManager was
        // set.
        if(mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
            liveTaskTypeView.setVisibility(View.VISIBLE);

            if(mStep.getTask().isHostDriven()) {
                // Host driven
                liveTaskTypeLabel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_task_host_warning, "live_task_host_warning", null));
            } else {
                // All driven
                liveTaskTypeLabel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_task_all_warning, "live_task_all_warning", null));
            }
        } else {
            // Not live task
            liveTaskTypeView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Runs the action named in the FRAGMENT_ACTION argument, then replays any progress or
     * reassignment the manager cached before this fragment started.
     */
    @Override
    public void onStart() {
        super.onStart();

        if(getArguments() != null) {
            final String fragmentAction = getArguments().getString("FRAGMENT_ACTION");
            // Switching on a null String throws, hence the check; an unknown action matches no
            // case and does nothing.
            if (fragmentAction != null) {
                switch (fragmentAction) {
                    case "progress_submitted":
                        // The progress_submitted action carries its RealtimeResponse as a
                        // Parcelable under "response"; a missing one is ignored.
                        RealtimeResponse response = getArguments().getParcelable("response");
                        if (response != null) {
                            progressSubmitted(response);
                        }
                        break;
                    case "update_player_list":
                        updateLivePlayerList();
                        break;
                    case "refresh_submit_button":
                        refreshSubmitButtonForLiveGameplay();
                        break;
                    case "host_left":
                        hostLeft();
                        break;
                    case "live_progress":
                        // live_progress passes false, so it never forces progression. If this
                        // device already submitted, liveProgress skips resubmitting and only
                        // rechecks whether everyone is in.
                        liveProgress(false);
                }
            }
        }
        // Handle case where the realtime SDK responded before this onStart() ran
        if(mRealtimeManager != null && mRealtimeManager.lastProgressResponse != null) {
            // Replayed on every start while the cache is set. progressSubmitted adds a player id
            // only if it is not already present, so a repeat does not count a player twice.
            progressSubmitted(mRealtimeManager.lastProgressResponse);
        }
        if (mRealtimeManager != null && mRealtimeManager.lastReassignResponsePlayerId != null && mRealtimeManager.lastReassignResponseLiveTaskId != null) {
            // Both the player id and the live task id must be cached; reassignSubmitted then
            // ignores ids that belong to a different task.
            reassignSubmitted(mRealtimeManager.lastReassignResponsePlayerId, mRealtimeManager.lastReassignResponseLiveTaskId);
        }
    }

    @Override
    public void onStop() {
        // Dismiss the countdown dialog
        if(startingAlertDialog != null) {
            // Only the dialog is dismissed here. The countdown timer is cancelled later, in
            // onDestroy.
            startingAlertDialog.dismiss();
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {

        if(startingAlertDialog != null) {
            startingAlertDialog.dismiss();
        }

        // Cancels and dismisses
        if(continueAlertDialog != null) {
            continueAlertDialog.dismiss();
        }
        // Cancelling here stops onFinish from calling requireActivity and loading the next stage
        // after destruction.
        if(startingAlertTimer != null) {
            startingAlertTimer.cancel();
        }
        if(getActivity() != null) {
            // The host dialog and host timer belong to the activity but are shown during this
            // screen, so they are closed here as well.
            if (((TaskActivity) getActivity()).hostAlertDialog != null) {
                ((TaskActivity) getActivity()).hostAlertDialog.dismiss();
            }
            if (((TaskActivity) getActivity()).hostAlertTimer != null) {
                ((TaskActivity) getActivity()).hostAlertTimer.cancel();
                ((TaskActivity) getActivity()).hostAlertTimer = null;
            }
        }

        // Clear the responses cached by the realtime manager
        if(mRealtimeManager != null && mRealtimeManager.lastProgressResponse != null) {
            // Clearing the cache stops a later fragment's onStart from replaying this step's
            // response.
            mRealtimeManager.lastProgressResponse = null;
        }
        // The two reassignment ids are cleared together, and only when both are set, matching the
        // condition onStart uses to replay them.
        if (mRealtimeManager != null && mRealtimeManager.lastReassignResponsePlayerId != null && mRealtimeManager.lastReassignResponseLiveTaskId != null) {
            mRealtimeManager.lastReassignResponsePlayerId = null;
            mRealtimeManager.lastReassignResponseLiveTaskId = null;
        }


        super.onDestroy();
    }

    /**
     * Fetches player list from realtime manager, stores it and updates the displayed list.
     */
    public void updateLivePlayerList() {
        // Without a realtime task there is nothing to list, and the rows, count and shared
        // progress state stay as they are.
        if(mRealtimeManager == null || mRealtimeManager.getCurrentRealtimeTask() == null) {
            return;
        }

        ((TaskActivity) requireActivity()).refreshSubmitButton();

        // On the first call this is 0, so any non-empty session counts as a change and clears the
        // progress state.
        int previousCount = livePlayerViews.size();

        for(LinearLayout playerView : livePlayerViews) {
            // Each old row is detached from the list and emptied before new rows are built, so a
            // refresh never duplicates players.
            playerListView.removeView(playerView);
            playerView.removeAllViews();
        }

        // The copy is sorted so the manager's own player list keeps its order. Collections.sort is
        // stable, so with only the host moved forward, [A, Host, B] becomes [Host, A, B].
        ArrayList<Player> sortedPlayers = new ArrayList<>(mRealtimeManager.getCurrentRealtimeTask().getPlayers());
        Collections.sort(sortedPlayers, new HostComparator());

        livePlayerViews = new ArrayList<>();

        ArrayList<Player> detailedPlayers = new ArrayList<>(sortedPlayers);

        for(Player player : detailedPlayers) {
            addPlayerToList(player);
        }

        // Joins and leaves both change the count: going from 3 rows to 4 clears every recorded
        // progress and the submitted flag, so everyone must press ready again.
        if(previousCount != livePlayerViews.size()) {
            // Player count has changed, so reset all the player progressed status
            ((TaskActivity) getActivity()).progressedPlayerIds = new ArrayList<>();
            ((TaskActivity) getActivity()).submittedProgressForStep = false;

            refreshSubmitButtonForLiveGameplay();
        }

        // An empty session still shows 1 with the singular label, so the counter never reads 0.
        int count = Math.max(1, sortedPlayers.size());

        secondsValue.setText(String.valueOf(count));
        seconds.setText(count == 1 ?
                StringTranslator.getInstance(getActivity()).
                        localizedStringForKey(R.string.live_task_count_player, "live_task_count_player", null) :
                StringTranslator.getInstance(getActivity()).
                        localizedStringForKey(R.string.live_task_count_players, "live_task_count_players", null));
    }

    /**
     * Before submitting, compares the active local player count with the number in the realtime
     * session. The local count covers only the player's tribe when they have one. With 4 local
     * players and 3 in the session, the dialog asks first and Continue calls liveProgress(true) to
     * force progression; equal counts submit directly with false.
     */
    private void didPressSubmitButton() {
        if(mRealtimeManager != null && mRealtimeManager.getCurrentRealtimeTask() != null) {
            mGameManager.getCurrentGame();
            Player currentPlayer = mGameManager.getCurrentPlayer();
            int localPlayerCount = currentPlayer.getTribe() != null ? PlayerManager.getActivePlayerCountForTribe(getActivity(), currentPlayer.getTribe().getServerId()) : PlayerManager.getActivePlayerCount(getActivity());

            // Any mismatch asks first, whether the session has fewer or more players than are
            // active locally.
            if (localPlayerCount != mRealtimeManager.getCurrentRealtimeTask().getPlayers().size()) {
                // Ask for confirmation if not all players are in the task
                continueAlertDialog = new AlertDialog.Builder(requireActivity())
                        .setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_confirm_missing_players_title, "live_confirm_missing_players_title", null))
                        .setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_confirm_missing_players_message, "live_confirm_missing_players_message", null))
                        .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_confirm_missing_players_continue, "live_confirm_missing_players_continue", null),
                                new DialogInterface.OnClickListener() {
                                    // Only the positive button acts; the negative button has a
                                    // null listener and just closes the dialog, which cannot be
                                    // cancelled by touching outside it.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        liveProgress(true);
                                    }
                                }
                        )
                        .setNegativeButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_cancel, "button_cancel", null),
                                null
                        )
                        .setCancelable(false)
                        .create();
                continueAlertDialog.show();
            } else {
                liveProgress(false);
            }
        }
    }

    /**
     * Records a player's progress for this step and, when another player's progress completes
     * the session (or forces it), starts the host reassignment or the countdown.
     */
    public void progressSubmitted(RealtimeResponse response) {
        // Checked first so replays and repeated responses keep progressedPlayerIds free of
        // duplicates.
        if(!((TaskActivity) requireActivity()).progressedPlayerIds.contains(response.getPlayerId())) {
            ((TaskActivity) requireActivity()).progressedPlayerIds.add(response.getPlayerId());
        }

        // Runs after the id is recorded, so if the row count has changed, the reset inside
        // updateLivePlayerList clears this id as well.
        updateLivePlayerList();
        ((TaskActivity) getActivity()).refreshSubmitButton();

        Player player = mGameManager.getCurrentPlayer();
        // With local id 7 and a response from player 9, this proceeds once the session matches the
        // local player count or the response forced progression. A response carrying id 7 only
        // records progress.
        if (!response.getPlayerId().equals(player.getServerId()) && (allPlayersInSession() || response.getForceProgression())) {
            if(continueAlertDialog != null) {
                continueAlertDialog.dismiss();
            }

            // Only the host reports the step start to the manager.
            if(mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager)) { // if player id is equal to host id
                mRealtimeManager.stepStarted(getActivity(), mStep);
            }

            // In a host-driven task only the host calls reassignHost; other devices wait for the
            // reassignment, which arrives through reassignSubmitted.
            if(mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven()) {
                // Host driven
                if(mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager)) {
                    ((TaskActivity) getActivity()).reassignHost();
                    Log.d("WG", "liveProgress - reassignHost");
                } else {
                    Log.d("WG", "liveProgress - awaiting reassignHost");
                }
            } else {
                // All driven

                mRealtimeManager.clearTimer();

                if (!mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven()) {
                    // If a countdown is already showing, no second one starts, so repeated
                    // responses do not restart it.
                    if (startingAlertDialog == null || !startingAlertDialog.isShowing()) {
                        startingAlertDialog = new AlertDialog.Builder(getActivity()).create();
                        startingAlertDialog.setTitle(
                                StringTranslator.getInstance(getActivity())
                                        .localizedStringForKey(R.string.live_gameplay_host_title, "live_gameplay_host_title", null));

                        // The starting value 5 matches the 5000 ms timer below, so the first text
                        // agrees with the countdown.
                        startingAlertDialog.setMessage(
                                StringTranslator.getInstance(getActivity())
                                        .localizedStringForKey(R.string.live_gameplay_host_starting_in, "live_gameplay_host_starting_in", 5));

                        startingAlertDialog.setCancelable(false);
                        startingAlertDialog.show();

                        // The old timer is cancelled so two timers never update the same dialog.
                        if (startingAlertTimer != null) {
                            startingAlertTimer.cancel();
                        }

                        // Runs for 5000 ms with a tick every 1000 ms; onTick rewrites the message
                        // and onFinish moves on.
                        startingAlertTimer = new CountDownTimer(5000, 1000) {

                            public void onTick(long millisUntilFinished) {
                                // Integer division rounds down: a tick with 2300 ms left shows 2,
                                // and one with 800 ms left shows the starting-now text.
                                long secondsRemaining = (millisUntilFinished / 1000);

                                if (secondsRemaining == 0) {
                                    startingAlertDialog.setMessage(
                                            StringTranslator.getInstance(getActivity())
                                                    .localizedStringForKey(R.string.live_gameplay_host_starting_now, "live_gameplay_host_starting_now", null));
                                } else {
                                    startingAlertDialog.setMessage(
                                            StringTranslator.getInstance(getActivity())
                                                    .localizedStringForKey(R.string.live_gameplay_host_starting_in, "live_gameplay_host_starting_in", secondsRemaining));
                                }
                            }

                            public void onFinish() {
                                if (startingAlertDialog != null) {
                                    startingAlertDialog.dismiss();
                                }
                                // start task
                                ((TaskActivity)requireActivity()).checkForAndLoadNextStage(false);
                                Log.d("WG", "liveProgress - progress");
                            }
                        }.start();
                    }
                }
            }
        }
    }

    /**
     * Submits the local player's progress at most once per step, then starts the host reassignment
     * or the countdown once the session is full or forceProgression is true. Otherwise it returns
     * and waits for others.
     */
    public void liveProgress(boolean forceProgression) {
        Player player = mGameManager.getCurrentPlayer();

        // submittedProgressForStep guards against sending twice; later calls, such as the
        // live_progress action, skip straight to the readiness check.
        if(!((TaskActivity) requireActivity()).submittedProgressForStep) {
            mRealtimeManager.progressStep(getActivity(), mStep, forceProgression);

            // A locally built response with the player's own id goes through progressSubmitted,
            // which records the id and refreshes the button but starts nothing, because the id
            // matches.
            RealtimeResponse response = new RealtimeResponse();
            response.setPlayerId(player.getServerId());
            response.setStepId(mStep.getServerId());
            response.setForceProgression(forceProgression);

            progressSubmitted(response);
        }

        ((TaskActivity) getActivity()).submittedProgressForStep = true;

        // Without a forced start, this waits until the session holds every active local player,
        // the same test progressSubmitted uses for other players.
        if(!allPlayersInSession() && !forceProgression) {
            Log.d("WG", "liveProgress - isWaitingForOtherPlayers");
            return;
        }

        if(continueAlertDialog != null) {
            continueAlertDialog.dismiss();
        }

        // Only the host sends stepStarted, as in progressSubmitted.
        if(mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager)) { // if player id is equal to host id
            mRealtimeManager.stepStarted(getActivity(), mStep);
        }

        // Host-driven tasks: the host reassigns hosting, and others wait for reassignSubmitted to
        // show their countdown.
        if(mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven()) {
            // Host driven
            if(mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager)) {
                ((TaskActivity) getActivity()).reassignHost();
                Log.d("WG", "liveProgress - reassignHost");
            } else {
                Log.d("WG", "liveProgress - awaiting reassignHost");
            }
        } else {
            // All driven

            mRealtimeManager.clearTimer();

            if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven()) {
                Player host = PlayerManager.getPlayerByServerId(getActivity(), mRealtimeManager.getCurrentRealtimeTask().getHostPlayerID());
                Player currentPlayer = mGameManager.getCurrentPlayer();

                if (!host.getServerId().equals(currentPlayer.getServerId())) {
                    hostPrefixString = StringTranslator.getInstance(getActivity()).
                            localizedStringForKey(R.string.live_gameplay_host_is,
                                    "live_gameplay_host_is", host.getName());
                } else {
                    hostPrefixString = StringTranslator.getInstance(getActivity()).
                            localizedStringForKey(R.string.live_gameplay_host_is_you,
                                    "live_gameplay_host_is_you", null);
                }

                if (startingAlertDialog == null || !startingAlertDialog.isShowing()) {
                    startingAlertDialog = new AlertDialog.Builder(getActivity()).create();
                    startingAlertDialog.setTitle(
                            StringTranslator.getInstance(getActivity())
                                    .localizedStringForKey(R.string.live_gameplay_host_title, "live_gameplay_host_title", null));

                    startingAlertDialog.setMessage(hostPrefixString + "\n\n" +
                            StringTranslator.getInstance(getActivity()).
                                    localizedStringForKey(R.string.live_gameplay_host_starting_in,
                                            "live_gameplay_host_starting_in", 5));

                    startingAlertDialog.setCancelable(false);
                    startingAlertDialog.show();

                    if (startingAlertTimer != null) {
                        startingAlertTimer.cancel();
                    }

                    startingAlertTimer = new CountDownTimer(5000, 1000) {

                        public void onTick(long millisUntilFinished) {
                            long secondsRemaining = (millisUntilFinished / 1000);

                            if (secondsRemaining == 0) {
                                startingAlertDialog.setMessage(hostPrefixString + "\n\n" +
                                        StringTranslator.getInstance(getActivity()).
                                                localizedStringForKey(R.string.live_gameplay_host_starting_now,
                                                        "live_gameplay_host_starting_now", null));
                            } else {
                                startingAlertDialog.setMessage(hostPrefixString + "\n\n" +
                                        StringTranslator.getInstance(getActivity()).
                                                localizedStringForKey(R.string.live_gameplay_host_starting_in,
                                                        "live_gameplay_host_starting_in", secondsRemaining));
                            }
                        }

                        public void onFinish() {
                            if (startingAlertDialog != null) {
                                startingAlertDialog.dismiss();
                            }
                            // start task
                            ((TaskActivity)requireActivity()).checkForAndLoadNextStage(false);
                            Log.d("WG", "liveProgress - progress");
                        }
                    }.start();
                }
            } else if(startingAlertDialog == null || !startingAlertDialog.isShowing()) {
                startingAlertDialog = new AlertDialog.Builder(getActivity()).create();
                startingAlertDialog.setTitle(
                        StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_title,"live_gameplay_host_title", null));

                startingAlertDialog.setMessage(
                        StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_starting_in,"live_gameplay_host_starting_in", 5));

                startingAlertDialog.setCancelable(false);
                startingAlertDialog.show();

                // The previous timer is cancelled so ticks from an older countdown cannot
                // overwrite this message.
                if (startingAlertTimer != null) {
                    startingAlertTimer.cancel();
                }

                startingAlertTimer = new CountDownTimer(5000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        // Rounds down to whole seconds, so anything under 1000 ms left shows the
                        // starting-now text.
                        long secondsRemaining = (millisUntilFinished / 1000);

                        if(secondsRemaining == 0) {
                            startingAlertDialog.setMessage(
                                    StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_starting_now,"live_gameplay_host_starting_now", null));
                        } else {
                            startingAlertDialog.setMessage(
                                    StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_starting_in,"live_gameplay_host_starting_in", secondsRemaining));
                        }
                    }

                    // Closes the dialog, then asks TaskActivity to load the next stage with false,
                    // the same call the other countdowns make.
                    public void onFinish() {
                        if(startingAlertDialog != null) {
                            startingAlertDialog.dismiss();
                        }
                        // start task
                        ((TaskActivity)requireActivity()).checkForAndLoadNextStage(false);
                        Log.d("WG", "liveProgress - progress");
                    }
                }.start();
            }
        }
    }

    /**
     * Orders the host before every other player and treats all other pairs as equal. Paired with
     * the stable sort, only the host moves. Each comparison reads the current realtime task, which
     * updateLivePlayerList has already checked is non-null.
     */
    private class HostComparator implements Comparator<Player> {

        @Override
        public int compare(Player o1, Player o2) {
            boolean o1IsHost = mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(o1, mRealtimeManager);
            boolean o2IsHost = mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(o2, mRealtimeManager);

            // Check if one of the players is the host, if so, that should be "less than" so that it goes first in the list
            // If neither or both are the host, just leave them the same

            if (!o1IsHost && o2IsHost) {
                // A positive result sorts o1 after o2, so a non-host o1 goes behind a host o2.
                return 1;
            } else if (o1IsHost && !o2IsHost) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Builds one row with the avatar and name, adds it to playerListView, and tracks it in
     * livePlayerViews so the next refresh can remove it.
     */
    private void addPlayerToList(Player player) {
        Log.d("WG", "addPlayerToList " + player.getName());
        LinearLayout playerLayout = new LinearLayout(getActivity());
        playerLayout.setBackgroundColor(getResources().getColor(R.color.alpha_65_white));
        playerLayout.setGravity(Gravity.CENTER);
        // Padding and the name margin below are raw pixels, unlike the avatar size, which is
        // scaled by density.
        playerLayout.setPadding(0, 10, 0, 10);

        // Player avatar
        ImageView avatar = new ImageView(getActivity());
        float scale = requireActivity().getResources().getDisplayMetrics().density;
        // 50 dp in pixels: at density 2.0 this is 100 px, and a fractional result is truncated by
        // the int cast.
        int sizeInPx = (int)(50f * scale);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(sizeInPx, sizeInPx);
        // The avatar loads asynchronously from the asset path "game/" plus the player's key, so
        // the row appears before the image does.
        CircularBitmapLoader.loadBitmapAsync(avatar, FileUtils.resolveAssetPath(requireActivity(), "game/" + player.getS3Key()));
        avatar.setLayoutParams(layoutParams);

        // Player name
        TextView name = new TextView(getActivity());
        name.setText(player.getName());
        name.setTextSize(16);

        ((TaskActivity) getActivity()).progressedPlayerIds.contains(player.getServerId());

        name.setTextColor(Color.BLACK);

        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(20, 0, 0, 0);
        name.setLayoutParams(labelParams);

        // Both views are set fully opaque on every row, whatever the player's progress.
        avatar.setAlpha(1.0f);
        name.setAlpha(1.0f);

        playerLayout.addView(avatar);
        playerLayout.addView(name);
        playerListView.addView(playerLayout);

        // Tracked after the row is attached, so the size of livePlayerViews equals the number of
        // rows shown.
        livePlayerViews.add(playerLayout);
    }

    /**
     * Rejoin the live task, e.g. after the host has left.
     */
    public void hostLeft() {
        // Starts or rejoins the step's live task through the manager; this needs mRealtimeManager
        // to be set.
        mRealtimeManager.startOrJoinLiveTask(mStep.getTask());
    }

    /**
     * Checks whether they have progressed for this step and status of the player count.
     * If the local player has progressed already, disable the button/grey it out.
     * If there is only one player in the task, disable and grey out the button.
     */
    public void refreshSubmitButtonForLiveGameplay() {
        // Without a realtime task the button is left exactly as it was, text included.
        if(mRealtimeManager.getCurrentRealtimeTask() != null) {
            Player player = mGameManager.getCurrentPlayer();
            int count = mRealtimeManager.getCurrentRealtimeTask().getPlayers().size();

            // Once the local player's id is in progressedPlayerIds, the button stays disabled and
            // dimmed until updateLivePlayerList clears the ids after a change in player count.
            boolean progressedForTask = ((TaskActivity) requireActivity()).progressedPlayerIds.contains(player.getServerId());
            if(progressedForTask) {
                btnOkay.setEnabled(false);
                btnOkay.setTextColor(requireActivity().getResources().getColor(R.color.alpha_65_white));
                btnOkay.setClickable(false);
            } else {
                // With 2 or more players the button is enabled and white; with 1 player it is
                // disabled and dimmed, so a lone player cannot start.
                btnOkay.setEnabled(count > 1);
                btnOkay.setTextColor(getActivity().getResources().getColor((count > 1) ? R.color.white : R.color.alpha_65_white));
                btnOkay.setClickable(count <= 1 ? false : true);

                // If the session drops below two players, any open missing-players confirmation is
                // closed, since its Continue would no longer apply.
                if (count < 2) {
                    if (continueAlertDialog != null) {
                        continueAlertDialog.dismiss();
                    }
                }
            }

            // The ready label is set on every call, whether the button ends up enabled or not.
            btnOkay.setText(StringTranslator.getInstance(getActivity()).
                    localizedStringForKey(R.string.button_ready,"button_ready", null));
        }
    }
    /**
     * Handles a host reassignment for the current task: it refreshes the list, names the new host
     * or tells this player they are host, and shows the five-second countdown. Ids for any other
     * live task are ignored.
     */
    private void reassignSubmitted(int playerID, int liveTaskID) {
        // Compared with the server id of the activity's mCurrentTask, so a reassignment left
        // cached from another task does nothing.
        if(liveTaskID == ((TaskActivity) requireActivity()).mCurrentTask.getServerId()) {

            updateLivePlayerList();

            // The manager's timer is cleared before this screen's own five-second countdown
            // begins.
            mRealtimeManager.clearTimer();

            Player host = PlayerManager.getPlayerByServerId(getActivity(), playerID);
            Player currentPlayer = mGameManager.getCurrentPlayer();
            // Server ids are compared with equals, so this compares values rather than object
            // identity.
            if(!host.getServerId().equals(currentPlayer.getServerId())) {
                hostPrefixString = StringTranslator.getInstance(getActivity()).
                        localizedStringForKey(R.string.live_gameplay_host_is, "live_gameplay_host_is", host.getName());
            } else {
                hostPrefixString = StringTranslator.getInstance(getActivity()).
                        localizedStringForKey(R.string.live_gameplay_host_is_you, "live_gameplay_host_is_you", null);
            }

            // If a countdown is already showing, it keeps running and is not restarted.
            if (startingAlertDialog == null || !startingAlertDialog.isShowing()) {
                startingAlertDialog = new AlertDialog.Builder(getActivity()).create();
                startingAlertDialog.setTitle(
                        StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_title,"live_gameplay_host_title", null));

                // The host line stays above the countdown on every tick because onTick rebuilds
                // the message from hostPrefixString.
                startingAlertDialog.setMessage(hostPrefixString + "\n\n" +
                        StringTranslator.getInstance(getActivity()).
                                localizedStringForKey(R.string.live_gameplay_host_starting_in,
                                        "live_gameplay_host_starting_in", 5));

                startingAlertDialog.setCancelable(false);
                startingAlertDialog.show();

                if (startingAlertTimer != null) {
                    startingAlertTimer.cancel();
                }

                // Same 5000 ms timer with 1000 ms ticks as the other countdowns.
                startingAlertTimer = new CountDownTimer(5000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        // Integer seconds remaining: 3400 ms left shows 3.
                        long secondsRemaining = (millisUntilFinished / 1000);

                        if (secondsRemaining == 0) {
                            startingAlertDialog.setMessage(hostPrefixString + "\n\n" +
                                    StringTranslator.getInstance(getActivity()).
                                            localizedStringForKey(R.string.live_gameplay_host_starting_now,
                                                    "live_gameplay_host_starting_now", null));
                        } else {
                            startingAlertDialog.setMessage(hostPrefixString + "\n\n" +
                                    StringTranslator.getInstance(getActivity()).
                                            localizedStringForKey(R.string.live_gameplay_host_starting_in,
                                                    "live_gameplay_host_starting_in", secondsRemaining));
                        }
                    }

                    // Closes the dialog and asks TaskActivity to load the next stage.
                    public void onFinish() {
                        if (startingAlertDialog != null) {
                            startingAlertDialog.dismiss();
                        }
                        // start task
                        ((TaskActivity)requireActivity()).checkForAndLoadNextStage(false);
                    }
                }.start();
            }
        }
    }

    /**
     * Reports waiting when the session has fewer than two players or when the count of responders
     * differs from the session size. For example, 3 players with 2 responses is waiting, and so is
     * 1 player with 1 response.
     */
    private boolean isWaitingForOtherPlayers() {
        int count = mRealtimeManager.getCurrentRealtimeTask().getPlayers().size();
        int respondedCount = ((TaskActivity) requireActivity()).progressedPlayerIds.size();
        Log.d("WG", "players - " + mRealtimeManager.getCurrentRealtimeTask().getPlayers());
        Log.d("WG", "count - " + mRealtimeManager.getCurrentRealtimeTask().getPlayers().size());
        Log.d("WG", "responded - " + ((TaskActivity) getActivity()).progressedPlayerIds);
        Log.d("WG", "count - " + ((TaskActivity) getActivity()).progressedPlayerIds.size());
        boolean waiting = count < 2 || count != respondedCount;
        return waiting;
    }

    /**
     * True only when a realtime task exists and the session holds exactly as many players as are
     * active locally, counting only the current player's tribe when they have one. For example, a
     * tribe with 3 active players and 3 in the session gives true, while 3 and 2 gives false.
     */
    private boolean allPlayersInSession() {
        if (mRealtimeManager == null) {
            return false;
        }
        if (mRealtimeManager.getCurrentRealtimeTask() == null) {
            return false;
        }
        Player currentPlayer = mGameManager.getCurrentPlayer();
        int localPlayerCount = currentPlayer.getTribe() != null ? PlayerManager.getActivePlayerCountForTribe(getActivity(), currentPlayer.getTribe().getServerId()) : PlayerManager.getActivePlayerCount(getActivity());
        return localPlayerCount == mRealtimeManager.getCurrentRealtimeTask().getPlayers().size();
    }
}

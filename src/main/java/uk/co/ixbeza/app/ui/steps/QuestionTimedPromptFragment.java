/*
 * Shows the prompt that comes before a timed question: it displays the time limit from the
 * "QUESTION_TIME" argument and hands control back to the hosting TaskActivity through proceed()
 * with a bundle carrying the step id and TIMER_PROMPT_COMPLETE. onCreate resolves the step from
 * the "STEP" argument. When both the game and the task are live, onCreate also obtains the
 * realtime session manager and resets the activity's shared progression fields. In live play,
 * onCreateView labels who drives the task and starts a ten-second CompleteTimer whose finish sends
 * the same bundle as the Okay button. onStart refreshes the submit button when asked through
 * "FRAGMENT_ACTION", and onDestroy cancels the timer.
 */
package uk.co.ixbeza.app.ui.steps;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.utils.StringTranslator;

public class QuestionTimedPromptFragment extends Fragment {
    private GameManager mGameManager;
    private Step mStep;
    /**
     * Stays null unless both the current game and this step's task are live, so the Cancel handler
     * checks it before leaving the task.
     */
    private RealtimeSessionManager mRealtimeManager = null;

    private TextView txtQuestionTimer;
    private LinearLayout timerControls;
    private Button btnOkay;

    /**
     * Created only in live play and at most once per fragment instance; onDestroy cancels it and
     * sets it back to null.
     */
    private CompleteTimer timer = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGameManager = GameManager.getInstance(getActivity());

        if (getArguments() != null) {
            // A missing "STEP" argument looks up server id 0.
            mStep = mGameManager.getStepByServerId(getArguments().getInt("STEP", 0));
        }

        // Live behaviour needs both flags: a live game whose task is not live is handled like a
        // normal prompt.
        if (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
            mRealtimeManager = RealtimeSessionManager.getInstance(getActivity());
        }

        // Reset the live progression state for this step
        ((TaskActivity) requireActivity()).progressedPlayerIds = new ArrayList<>();
        ((TaskActivity) requireActivity()).submittedProgressForStep = false;
        ((TaskActivity) requireActivity()).shownFeedback = false;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_timed_prompt, container, false);

        TextView txtQuestionTime = view.findViewById(R.id.txtSecondsValue);
        TextView txtQuestionSeconds = view.findViewById(R.id.txtSeconds);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnOkay = view.findViewById(R.id.btnOkay);
        LinearLayout splitterHairline = view.findViewById(R.id.splitter_hairline);
        timerControls = view.findViewById(R.id.timerControls);
        txtQuestionTimer = view.findViewById(R.id.txtQuestionTimer);

        RelativeLayout liveTaskTypeView = view.findViewById(R.id.liveTaskTypeView);
        TextView liveTaskTypeLabel = view.findViewById(R.id.liveTaskTypeLabel);

        // Sends the step id and the completion flag, which is the same bundle the timer sends when
        // it runs out, so the activity treats both routes alike.
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle result = new Bundle();
                if (getArguments() != null) {
                    result.putInt("STEP", getArguments().getInt("STEP"));
                }
                result.putBoolean("TIMER_PROMPT_COMPLETE", true);
                ((TaskActivity) requireActivity()).proceed(result);
            }
        });

        // Calls leaveTask on the realtime manager when there is one, then finishes the hosting
        // activity without proceeding.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRealtimeManager != null) {
                    mRealtimeManager.leaveTask(getActivity(), mStep.getTask());
                }
                requireActivity().finish();
            }
        });

        ((TaskActivity) requireActivity()).setBackKeyEnabled(false);

        if (getArguments() != null) {
            // String concatenation turns the int into text, e.g. 30 becomes "30"; if the key is
            // absent the bundle returns 0.
            txtQuestionTime.setText("" + getArguments().getInt("QUESTION_TIME"));
        }

        // Cancel and its hairline are made visible only for the first step of the task; on other
        // steps they keep the visibility set in the layout.
        if (getArguments().getBoolean("FIRST_STEP", false)) {
            btnCancel.setVisibility(View.VISIBLE);
            splitterHairline.setVisibility(View.VISIBLE);
        }

        // Sets the localized "next" label and, under forced live progression, appends the progress
        // count.
        setNextOrDoneBtnNext();

        if (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
            liveTaskTypeView.setVisibility(View.VISIBLE);

            // Host-driven task: the label says whether the current player is the host. Otherwise
            // every player gets the "all" warning.
            if (mStep.getTask().isHostDriven()) {
                Player player = mGameManager.getCurrentPlayer();

                if (mStep.getTask().isHost(player, mRealtimeManager)) {
                    liveTaskTypeLabel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_is_you, "live_gameplay_host_is_you", null));
                } else {
                    liveTaskTypeLabel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_task_host_warning, "live_task_host_warning", null));
                }
            } else {
                liveTaskTypeLabel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_task_all_warning, "live_task_all_warning", null));
            }
        } else {
            liveTaskTypeView.setVisibility(View.GONE);
        }

        boolean liveGame = mGameManager.getCurrentGame().getLiveGameplay();
        boolean liveTask = mStep.getTask().getLiveGameplay();

        if (liveGame && liveTask) {
            timerControls.setVisibility(View.VISIBLE);
            // onCreateView can run more than once for the same fragment instance, and the field
            // keeps its value between runs, so this check keeps a second countdown from starting.
            if (timer == null) {
                timer = new CompleteTimer();
                timer.start();
            }
        }

        applyWindowInsetsToPrompt(view);

        return view;
    }

    /**
     * Each listener returns the insets unconsumed, so the root listener lets the system bar insets
     * reach the child listeners below.
     */
    private void applyWindowInsetsToPrompt(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            return windowInsets;
        });

        TextView txtQuestionTime = view.findViewById(R.id.txtSecondsValue);
        if (txtQuestionTime != null) {
            // Climbs exactly three parents from the seconds value text to reach the question
            // container. A change in the layout's nesting depth changes which view gets the
            // padding.
            View questionContainer = (View) txtQuestionTime.getParent().getParent().getParent();
            ViewCompat.setOnApplyWindowInsetsListener(questionContainer, (v, insets) -> {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                int topPadding = v.getPaddingTop();
                // The padding is rebuilt from bars.top on each pass instead of being added to, so
                // repeated inset passes do not grow it. For example, a 24px status bar at density
                // 2.0 gives 24 + 24 = 48px.
                if (bars.top > 0) {
                    topPadding = bars.top + dpToPx(12);
                }
                v.setPadding(v.getPaddingLeft(), topPadding, v.getPaddingRight(), v.getPaddingBottom());
                return insets;
            });
        }

        LinearLayout controlsLayout = view.findViewById(R.id.controls);
        if (controlsLayout != null) {
            ViewCompat.setOnApplyWindowInsetsListener(controlsLayout, (v, insets) -> {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // The margin is set even when the bottom inset is 0, which replaces any bottom
                // margin set in XML.
                int bottomMargin = bars.bottom;

                ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                params.bottomMargin = bottomMargin;
                v.setLayoutParams(params);

                return insets;
            });
        }

        LinearLayout splitterHairline = view.findViewById(R.id.splitter_hairline);
        if (splitterHairline != null) {
            ViewCompat.setOnApplyWindowInsetsListener(splitterHairline, (v, insets) -> {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                int bottomMargin = bars.bottom;

                ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                params.bottomMargin = bottomMargin;
                v.setLayoutParams(params);

                return insets;
            });
        }
    }

    /**
     * Rounds dp times density, e.g. 12dp at density 2.75 gives 33px. Returns 0 while the fragment
     * has no context.
     */
    private int dpToPx(int dp) {
        if (getContext() == null) return 0;
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getArguments() != null) {
            // The caller relaunches the fragment with this action to ask for a refresh of the
            // button state.
            String s = getArguments().getString("FRAGMENT_ACTION");
            if (s != null && s.equals("refresh_submit_button")) {
                refreshSubmitButtonForLiveGameplay();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops onFinish from calling proceed() on an activity after this fragment is
        // gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * Okay is disabled once the current player's server id is in the activity's list of progressed
     * players.
     */
    void refreshSubmitButtonForLiveGameplay() {
        Player player = mGameManager.getCurrentPlayer();
        btnOkay.setEnabled(!((TaskActivity) requireActivity()).progressedPlayerIds.contains(player.getServerId()));
        setNextOrDoneBtnNext();
    }

    private void setNextOrDoneBtnNext() {
        Player player = mGameManager.getCurrentPlayer();

        String nextString = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_next, "button_next", null);
        btnOkay.setText(nextString);

        // Applies only under forced live progression with a current realtime task, and only when
        // the task is not host-driven or the player is not its host. The host of a host-driven
        // task keeps the plain "next" label.
        if (((TaskActivity) requireActivity()).forceLiveProgression() &&
            mRealtimeManager.getCurrentRealtimeTask() != null &&
            (!mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() ||
             !mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager))) {
            // A non-host in a host-driven task cannot progress the step, so the button is hidden.
            if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() &&
                !mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager)) {
                btnOkay.setVisibility(View.GONE);
            }

            int allPlayers = mRealtimeManager.getCurrentRealtimeTask().getPlayers().size();
            // The count is capped at the player total, and the total is at least 1. For example, 3
            // progressed with 2 players shows 2/2, and 0 players shows 0/1.
            int nextProgress = Math.min(((TaskActivity) getActivity()).progressedPlayerIds.size(), Math.max(1, allPlayers));

            btnOkay.setText(nextString + " (" + nextProgress + "/" + Math.max(1, allPlayers) + ")");
        }
    }

    private class CompleteTimer extends CountDownTimer {

        /**
         * 10000ms in total with a tick every 1000ms.
         */
        CompleteTimer() {
            super(10000, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            String timeText;

            // Splits the remaining time into hours, minutes and seconds, but only minutes and
            // seconds are shown. toSeconds truncates, so 9500ms shows "00:09".
            long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished - TimeUnit.HOURS.toMillis(hours));
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes));

            timeText = String.format("%02d:%02d", minutes, seconds);

            txtQuestionTimer.setText(timeText);
        }

        @Override
        public void onFinish() {
            // The last tick can fire with time still left, so the label is set to "00:00"
            // explicitly before the controls are hidden.
            timerControls.setVisibility(View.INVISIBLE);
            txtQuestionTimer.setText("00:00");

            Bundle result = new Bundle();
            if (getArguments() != null) {
                result.putInt("STEP", getArguments().getInt("STEP"));
            }
            result.putBoolean("TIMER_PROMPT_COMPLETE", true);
            ((TaskActivity) requireActivity()).proceed(result);
        }
    }
}

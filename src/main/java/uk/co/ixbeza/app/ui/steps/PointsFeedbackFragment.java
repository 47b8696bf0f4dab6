/*
 * Shows the result screen after a quiz step has been answered: the points earned, the step's
 * positive or negative feedback text and, once no attempts remain, the correct choices or correct
 * image. In live gameplay it can also show a grid of every player's response and a review
 * countdown. State is shared with the hosting TaskActivity: onCreate resets its per-step progress
 * fields, and the live button logic later reads its list of progressed player ids. The confirm
 * button and the countdown both end the step in the same way, by passing a STEP_COMPLETE result to
 * TaskActivity.proceed.
 */
package uk.co.ixbeza.app.ui.steps;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import ru.noties.markwon.Markwon;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.ImageAnswer;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.network.models.RealtimeResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.ImageManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.ui.live.RealtimeResponseView;
import uk.co.ixbeza.app.utils.CircularBitmapLoader;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

public class PointsFeedbackFragment extends Fragment {

    /**
     * Step looked up from the STEP argument in onCreateView; every later method reads it and
     * assumes the lookup found one.
     */
    private Step mStep;

    private Button btnConfirm;
    private LinearLayout timerControls;
    private TextView txtQuestionTimer;

    private GameManager mGameManager;
    /**
     * Stays null unless both the current game and this step's task use live gameplay, so code that
     * uses it is reached only on live paths or behind forceLiveProgression.
     */
    private RealtimeSessionManager mRealtimeManager = null;

    private LinearLayout llLiveAnswer;
    private LinearLayout llImageAnswers;
    /**
     * Kept as a field so that onDestroy can dismiss whichever player response dialog was opened
     * last.
     */
    private AlertDialog liveAnswerDialog;

    /**
     * True when the step has more than one correct answer index; together with having no attempts
     * left, this decides whether the correct answer list is shown.
     */
    private Boolean multipleChoiceMultipleAnswer = false;

    /**
     * Review countdown, created at most once per fragment instance and cancelled and cleared in
     * onDestroy.
     */
    private PointsFeedbackFragment.CompleteTimer timer = null;

    public PointsFeedbackFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The reset below runs once per fragment instance, before any view exists, so each step
        // starts with an empty progressed player list and no submitted progress.
        // refreshSubmitButtonForLiveGameplay and setNextOrDoneBtnNext read that list to enable the
        // button and to build its counter.
        super.onCreate(savedInstanceState);

        ((TaskActivity) requireActivity()).progressedPlayerIds = new ArrayList<>();
        ((TaskActivity) requireActivity()).submittedProgressForStep = false;
        ((TaskActivity) requireActivity()).shownFeedback = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_points_feedback, container, false);
        btnConfirm = view.findViewById(R.id.btnConfirm);
        timerControls = view.findViewById(R.id.timerControls);
        txtQuestionTimer = view.findViewById(R.id.txtQuestionTimer);

        TextView txtCongrats = view.findViewById(R.id.titleCongratulations);
        TextView txtQuestionCorrectFeedback = view.findViewById(R.id.txtQuestionCorrectFeedback);
        TextView txtPointsValue = view.findViewById(R.id.txtPointsValue);
        TextView txtPoints = view.findViewById(R.id.txtPoints);
        LinearLayout llCorrectAnswerArea = view.findViewById(R.id.llCorrectAnswerArea);
        LinearLayout llAnswerContainer = view.findViewById(R.id.llAnswerContainer);
        llLiveAnswer = view.findViewById(R.id.llLiveAnswer);
        llImageAnswers = view.findViewById(R.id.llImageAnswers);

        // Ends the step with the same STEP_COMPLETE bundle that the countdown sends when it
        // finishes.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle result = new Bundle();
                result.putString("RESULT", "STEP_COMPLETE");
                ((TaskActivity) requireActivity()).proceed(result);
            }
        });

        mGameManager = GameManager.getInstance(requireActivity().getApplicationContext());
        if(getArguments() != null) {
            // A missing STEP value falls back to server id 0.
            mStep = mGameManager.getStepByServerId(getArguments().getInt("STEP", 0));
        }

        if (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
            mRealtimeManager = RealtimeSessionManager.getInstance(getActivity().getApplicationContext());
        }

        int pointsToShow;
        // -1 marks an absent POINTS_TO_SHOW. In that case the points come from the step's points
        // list, indexed by attempts made minus one, so a step solved on the second attempt shows
        // the second entry. An index outside the list, such as zero attempts giving -1, shows 0.
        if (getArguments().getInt("POINTS_TO_SHOW", -1) != -1) {
            pointsToShow = getArguments().getInt("POINTS_TO_SHOW");
        } else {
            try {
                pointsToShow = mStep.getPoints().get(mStep.getAttemptsMade() - 1);
            } catch (IndexOutOfBoundsException e) {
                pointsToShow = 0;
            }
        }
        // Zero points counts as a positive result here and in the title choice below; only a
        // negative value picks the negative text.
        if (pointsToShow >= 0) {
            if (mStep.getPositivePointText() != null && !mStep.getPositivePointText().equals("")) {
                String positiveText = CommonUtils.createCustomUrlMessageIfNecc(getActivity(), mStep.getPositivePointText());
                // Link handling is needed so that links in the markdown rendered by Markwon
                // respond to taps; plain fallback strings skip it.
                txtQuestionCorrectFeedback.setMovementMethod(LinkMovementMethod.getInstance());
                Markwon.setMarkdown(txtQuestionCorrectFeedback, CommonUtils.parseEncodedUrl(positiveText));
            } else {
                txtQuestionCorrectFeedback.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_feedback_team_has_won_label, "question_feedback_team_has_won_label", null));
            }
        } else {
            if (mStep.getNegativePointText() != null && !mStep.getNegativePointText().equals("")) {
                String negativeText = CommonUtils.createCustomUrlMessageIfNecc(getActivity(), mStep.getNegativePointText());
                txtQuestionCorrectFeedback.setMovementMethod(LinkMovementMethod.getInstance());
                Markwon.setMarkdown(txtQuestionCorrectFeedback, CommonUtils.parseEncodedUrl(negativeText));
            } else {
                txtQuestionCorrectFeedback.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_feedback_incorrect_title, "question_feedback_incorrect_title", null));
            }
        }

        if(mStep.getAnswers().size()>1){
            multipleChoiceMultipleAnswer = true;
        }

        txtPointsValue.setText(String.valueOf(pointsToShow));

        // Only exactly 1 takes the singular label, so 0 and any negative value such as -2 get the
        // plural one.
        if (pointsToShow == 1) {
            txtPoints.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.feedback_points_singular, "feedback_points_singular", null));
        } else {
            txtPoints.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.feedback_points_plural, "feedback_points_plural", null));
        }

        mGameManager.playCheerSound();

        setNextOrDoneBtnNext();

        if (pointsToShow >= 0) {
            txtCongrats.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.title_positive, "title_positive", null));

        } else {
            txtCongrats.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.title_negative, "title_negative", null));
        }

        // show correct answer if multi-answer multi-choice
        if((getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) <= 0)&& multipleChoiceMultipleAnswer){
            llCorrectAnswerArea.setVisibility(View.VISIBLE);
            for(int i = 0; i < mStep.getPossibleAnswers().size(); i++){
                AppCompatCheckBox newChoice = new AppCompatCheckBox(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Turns dp into pixels with rounding: at density 2.75, 15 dp gives 41.25 + 0.5,
                // truncated to 41 px.
                params.bottomMargin = (int) ((15 * getResources().getDisplayMetrics().density) + 0.5f);
                newChoice.setPadding((int)(8*getResources().getDisplayMetrics().density + 0.5f),0,0,0);
                // Both checked and unchecked states map to white, so the box tint does not change
                // with state.
                int states[][] = {{android.R.attr.state_checked}, {-android.R.attr.state_checked}};
                int colors[] = {Color.WHITE, Color.WHITE};
                ColorStateList tintList = new ColorStateList(states, colors);
                newChoice.setButtonTintList(tintList);
                if(mStep.getAnswers().contains(i)) {
                    newChoice.setTextColor(getResources().getColor(R.color.multi_correct_green));
                    newChoice.setBackgroundResource(R.drawable.multiplechoice_correct);
                    newChoice.setChecked(true);
                    }else if(!mStep.getAnswers().contains(i)) {
                    newChoice.setTextColor(getResources().getColor(R.color.multi_incorrect_red));
                    newChoice.setBackgroundResource(R.drawable.mutiplechoice_incorrect);
                    newChoice.setChecked(false);
                    newChoice.setAlpha(0.7f);
                }

                newChoice.setLayoutParams(params);
                newChoice.setText(mStep.getPossibleAnswers().get(i));
                // Not clickable, so the user cannot change the answer display.
                newChoice.setClickable(false);
                llCorrectAnswerArea.addView(newChoice);
            }
        }else {
            llCorrectAnswerArea.setVisibility(View.GONE);
        }
        llAnswerContainer.setVisibility(View.GONE);
        // The player response grid is built only for live tasks that are not host driven;
        // otherwise the container stays hidden from the line above.
        if (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
            if (!mStep.getTask().isHostDriven()) {
                addPlayersResponsesToList();
                llAnswerContainer.setVisibility(View.VISIBLE);
            }
        }

        showImageAnswer();

        // Read as (no attempts left, or result TIME_UP) and live game and live task. Only then
        // does the review countdown run, and when it ends it completes the step for the user.
        if((getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) <= 0 || getArguments().getString("RESULT") != null && Objects.equals(getArguments().getString("RESULT"), "TIME_UP")) && mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()){
            timerControls.setVisibility(View.VISIBLE);

            // The null check stops a second timer from starting when the view is rebuilt for the
            // same fragment instance.
            if (timer == null) {
                // The review countdown is in seconds; multiplying by a long keeps large values
                // from overflowing int.
                timer = new CompleteTimer(mStep.getLiveGameplayReviewCountdown() * 1000L);
                timer.start();
            }

        }

        applyWindowInsetsToPointsFeedback(view);

        return view;
    }

    private void applyWindowInsetsToPointsFeedback(View rootView) {
        // The root and the scroll container return the insets untouched, so they add no padding of
        // their own and the insets still reach the footer below.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            // Pass insets through unchanged
            return insets;
        });

        View scrollContainer = rootView.findViewById(R.id.pointsFeedbackScrollview);
        if (scrollContainer != null) {
            ViewCompat.setOnApplyWindowInsetsListener(scrollContainer, (v, insets) -> {
                // Pass insets through without applying padding to the scrolling container
                return insets;
            });
        }
        
        // Apply bottom insets to the controls (bottom footer) to avoid navigation bar
        View controlsView = rootView.findViewById(R.id.controls);
        if (controlsView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(controlsView, (v, insets) -> {
                // The footer's bottom padding is replaced with the system bar height each time
                // insets arrive, keeping its other padding, so the buttons sit above the
                // navigation bar.
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

                // Apply padding to move controls above the navigation bar
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemBars.bottom);
                return insets;
            });
        }
        
        // Force initial inset application
        ViewCompat.requestApplyInsets(rootView);
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps a response dialog opened from this screen from outliving the
        // fragment.
        if(liveAnswerDialog != null) {
            liveAnswerDialog.dismiss();
        }

        // Cancelling stops onFinish from firing later and calling proceed after the fragment is
        // gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getArguments() != null) {
            // A FRAGMENT_ACTION argument of refresh_submit_button makes the fragment recompute the
            // live button state whenever it starts.
            String action = getArguments().getString("FRAGMENT_ACTION");
            if(action != null && action.equals("refresh_submit_button")) {
                refreshSubmitButtonForLiveGameplay();
            }
        }
    }

    private void showImageAnswer() {

        // Runs only when no attempts remain or time ran out, and only if the step has image
        // answers whose first entry has a non-empty S3 key. The first correct answer index chooses
        // which image to show.
        if(getArguments() != null && (getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) <= 0 || getArguments().getString("RESULT") != null && getArguments().getString("RESULT").equals("TIME_UP")) && mStep.getPossibleImageAnswers() != null && !mStep.getPossibleImageAnswers().isEmpty() && !TextUtils.isEmpty(mStep.getPossibleImageAnswers().get(0).getS3Key())) {
            int correctIndex = mStep.getAnswers().get(0);
            ImageAnswer answer = mStep.getPossibleImageAnswers().get(correctIndex);
            llImageAnswers.setVisibility(View.VISIBLE);
            ImageView img = new ImageView(getActivity());

            ImageManager.loadGameImage(getActivity(), answer.getS3Key(), img);

            float logicalDensity = requireActivity().getResources().getDisplayMetrics().density;
            // Phones use the full screen width; other devices are capped at 540 dp.
            int maxWidth = CommonUtils.isPhone(getActivity()) ? getActivity().getResources().getDisplayMetrics().widthPixels : CommonUtils.dpToPx(getActivity(), 540);
            // Takes one and a half times 5 dp from the width: at density 2 that is 10 * 3 / 2 =
            // 15, so a 1080 px phone gives an image 1065 px wide.
            int imageWidth = maxWidth - ((int) (5 * logicalDensity) * 3 / 2);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            img.setLayoutParams(params);
            llImageAnswers.addView(img);
        }
    }

    /**
     * The button stays enabled until the current player's server id appears in the activity's
     * progressed list; the label and counter are then rebuilt.
     */
    void refreshSubmitButtonForLiveGameplay() {
        Player currentPlayer = mGameManager.getCurrentPlayer();
        btnConfirm.setEnabled(!((TaskActivity) requireActivity()).progressedPlayerIds.contains(currentPlayer.getServerId()));
        setNextOrDoneBtnNext();
    }

    /**
     * Builds one view per player in the current realtime task, pairs each with that player's
     * response from the activity's list, sorts correct responses first and lays them out three to
     * a row.
     */
    private void addPlayersResponsesToList() {
        LinearLayout llCurrent = new LinearLayout(getActivity());
        ArrayList<RealtimeResponseView> playerResponses = new ArrayList<>();

        ArrayList<Player> players = new ArrayList<>(mRealtimeManager.getCurrentRealtimeTask().getPlayers());
        ArrayList<RealtimeResponse> allResponses = ((TaskActivity) requireActivity()).realtimeResponses;
        for (Player player : players) {
            RealtimeResponse response = new RealtimeResponse();
            for (RealtimeResponse realtimeResponse : allResponses) {
                // The first response with a matching player id is used. A player with none keeps
                // the empty RealtimeResponse made just above, so every player still gets a tile.
                if (player.getServerId().equals(realtimeResponse.getPlayerId())) {
                    response = realtimeResponse;
                    break;
                }
            }
            float logicalDensity = getActivity().getResources().getDisplayMetrics().density;

            RealtimeResponseView responseView = new RealtimeResponseView(getActivity());
            responseView.setResponse(response);
            responseView.setPlayer(player);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int padRight = (int) (20 * logicalDensity);
            params.setMargins(0, 0, padRight, 0);
            responseView.setLayoutParams(params);
            responseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RealtimeResponseView view = (RealtimeResponseView) v;
                    RealtimeResponse response = view.getResponse();
                    Player player = view.getPlayer();
                    ArrayList<String> prettyAnswers = response.getPrettyAnswers();

                    String message;
                    // The message depends on how many answers were given: none gives a fixed
                    // string, one or two are quoted and joined with the localized "and", and three
                    // or more are joined as a quoted, comma-separated list.
                    if (prettyAnswers.isEmpty()) {
                        message = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_none, "live_results_none", null);
                    } else if (prettyAnswers.size() == 1) {
                        message = new StringBuilder(response.getCorrect() ? StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_correct, "live_results_correct", null) : StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_incorrect, "live_results_incorrect", null)).append(" ").append(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_answered, "live_question_you_answered", null)).append(" \"").append(prettyAnswers.get(0)).append("\"").toString();
                    } else if (prettyAnswers.size() == 2) {
                        message = new StringBuilder(response.getCorrect() ? StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_correct, "live_results_correct", null) : StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_incorrect, "live_results_incorrect", null)).append(" ").append(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_answered, "live_question_you_answered", null)).append(" \"").append(prettyAnswers.get(0)).append("\" ").append(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_question_you_answered_and, "live_question_you_answered_and", null)).append("\"").append(prettyAnswers.get(1)).append("\"").toString();
                    } else {
                        StringBuilder sb = new StringBuilder("\"");
                        Iterator<String> it = prettyAnswers.iterator();
                        // The list has at least three items on this branch, so the first next()
                        // call cannot run past the end.
                        sb.append(it.next()).append('"');
                        while (it.hasNext()) {
                            sb.append(", \"").append(it.next()).append('"');
                        }
                        String combinedMessage = sb.toString();
                        message = new StringBuilder(response.getCorrect() ? StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_correct, "live_results_correct", null) : StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_incorrect, "live_results_incorrect", null)).append(" ").append(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_answered, "live_question_you_answered", null)).append(" \"").append(combinedMessage).append("\"\n").toString();
                    }


                    // The dialog is stored in the field, so onDestroy dismisses only the one
                    // opened last.
                    liveAnswerDialog = new AlertDialog.Builder(requireActivity()).setTitle(player.getName()).setMessage(message).setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_ok, "button_ok", null), null).create();

                    liveAnswerDialog.show();
                }
            });

            ImageView playerImage = new ImageView(getActivity());
            playerImage.setCropToPadding(true);
            // A 74 dp avatar, bordered green or red by the response's correctness.
            int size = (int) (74 * logicalDensity);
            ViewGroup.LayoutParams imgParams = new ViewGroup.LayoutParams(size, size);
            CircularBitmapLoader.loadBitmapAsync(playerImage, FileUtils.resolveAssetPath(requireActivity(), "game/" + player.getS3Key()));
            playerImage.setLayoutParams(imgParams);

            if (response.getCorrect()) {
                playerImage.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.green_rounded_border));
            } else {
                playerImage.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.red_rounded_border));
            }

            responseView.addView(playerImage);

            RelativeLayout badgeLayout = new RelativeLayout(getActivity());
            int badgeSize = (int) (40 * logicalDensity);
            RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(badgeSize, badgeSize);
            // A 40 dp badge placed 44 dp from the top and left of the tile overlaps the avatar's
            // lower right corner.
            int badgeMargin = (int) (44 * logicalDensity);
            badgeParams.setMargins(badgeMargin, badgeMargin, 0, 0);
            badgeLayout.setLayoutParams(badgeParams);

            if (response.getCorrect()) {
                badgeLayout.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.green_rounded_border));
            } else {
                badgeLayout.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.red_rounded_border));
            }

            responseView.addView(badgeLayout);

            ImageView tick = new ImageView(getActivity());
            if (response.getCorrect()) {
                tick.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.answer_tick));
            } else {
                tick.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.answer_cross));
            }

            // The tick or cross reuses the 20 dp right margin value as its own square size and is
            // centred inside the badge.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(padRight, padRight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            tick.setLayoutParams(layoutParams);
            tick.setScaleType(ImageView.ScaleType.FIT_CENTER);

            badgeLayout.addView(tick);

            playerResponses.add(responseView);
        }

        // Correct responses sort before incorrect ones; equal pairs return 0, and Collections.sort
        // is stable, so players with the same result keep their order from the task.
        Collections.sort(playerResponses, new Comparator<RealtimeResponseView>() {
            @Override
            public int compare(RealtimeResponseView first, RealtimeResponseView second) {
                if (!first.getResponse().getCorrect() && second.getResponse().getCorrect()) {
                    return 1;
                } else if (first.getResponse().getCorrect() && !second.getResponse().getCorrect()) {
                    return -1;
                }

                return 0;
            }
        });

        int i = 0;
        for (RealtimeResponseView playerResponse : playerResponses) {
            // A new centred horizontal row starts at every third view, so seven players give rows
            // of 3, 3 and 1.
            if (i % 3 == 0) {
                llCurrent = new LinearLayout(getActivity());
                llCurrent.setOrientation(LinearLayout.HORIZONTAL);
                llCurrent.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams currentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llCurrent.setLayoutParams(currentParams);
                llLiveAnswer.addView(llCurrent);
            }

            llCurrent.addView(playerResponse);

            i++;
        }
    }

    private void setNextOrDoneBtnNext() {
        Player currentPlayer = mGameManager.getCurrentPlayer();
        String btnText;
        // LAST_STEP selects "done" instead of "next" as the label; the live counter below may add
        // to it.
        if(getArguments() != null && getArguments().getBoolean("LAST_STEP", false)) {
            btnText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_done, "button_done", null);
        } else {
            btnText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_next, "button_next", null);
        }

        btnConfirm.setText(btnText);

        // Applies only when the activity forces live progression and a realtime task exists. Every
        // case except the host of a host-driven task gets a progress counter; non-hosts of a
        // host-driven task also lose the button.
        if (((TaskActivity) requireActivity()).forceLiveProgression() && mRealtimeManager.getCurrentRealtimeTask() != null) {
            if (!mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() || !mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(currentPlayer, mRealtimeManager)) {
                if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() && !mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(currentPlayer, mRealtimeManager)) {
                    btnConfirm.setVisibility(View.GONE);
                }

                int totalPlayers = mRealtimeManager.getCurrentRealtimeTask().getPlayers().size();
                int totalProgressed = ((TaskActivity) getActivity()).progressedPlayerIds.size();
                // Both counts are clamped so the display stays sane: with no players it shows
                // "(0/1)", and with 4 players but 6 progressed ids it shows "(4/4)".
                btnConfirm.setText(btnText + " (" + Math.min(totalProgressed, Math.max(1, totalPlayers)) + "/" + Math.max(1, totalPlayers) + ")");
            }
        }
    }

    /**
     * Counts down the live review time in one-second ticks, shows the time left as minutes and
     * seconds, and completes the step on its own when time is up.
     */
    private class CompleteTimer extends CountDownTimer {

        CompleteTimer(long millisInFuture) {
            super(millisInFuture, 1000);
        }

        @Override
        public void onTick(long l) {
            // Whole hours are removed first, then whole minutes: 125000 ms shows "02:05", and
            // 3725000 ms (1 h 2 min 5 s) also shows "02:05", because hours are not displayed.
            @SuppressLint("DefaultLocale") String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(l - TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(l))), TimeUnit.MILLISECONDS.toSeconds(l - TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(l)) - TimeUnit.MINUTES.toMillis(TimeUnit.MILLISECONDS.toMinutes(l - TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(l))))));
            txtQuestionTimer.setText(hms);
        }

        @Override
        public void onFinish() {
            // The controls are set invisible, not gone, so they still keep their space in the
            // layout when the timer ends.
            timerControls.setVisibility(View.INVISIBLE);
            txtQuestionTimer.setText("00:00");

            Bundle result = new Bundle();
            result.putString("RESULT", "STEP_COMPLETE");
            ((TaskActivity) requireActivity()).proceed(result);
        }
    }

}

/*
 * Shows the result screen for one step after a wrong answer, a skip or a timeout. It reads the
 * step id and the attempt and result flags from the fragment arguments and looks the step up
 * through GameManager. It then fills in the feedback text, the points, the remaining attempts and,
 * for questions with several correct answers, a read-only checkbox review of the options. In live
 * games it can lay out each player's response in rows of three and start a review countdown. Both
 * the confirm button and that countdown end in proceed, which hands a result bundle to the hosting
 * TaskActivity. onCreate resets the TaskActivity fields that this fragment reads and writes before
 * the view is built.
 */
package uk.co.ixbeza.app.ui.steps;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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

/**
 * Reads every input from its arguments bundle, so getArguments must be set before onCreateView
 * runs. The field values below are filled there and read later by the button and timer callbacks.
 */
public class IncorrectFragment extends Fragment {
    /**
     * Container that gets the answer image; it stays empty unless showImageAnswer finds an image
     * for the first correct answer.
     */
    private LinearLayout llImageAnswers;

    /**
     * Step being reviewed, looked up by the server id passed under "STEP"; most of onCreateView
     * reads from it.
     */
    private Step mStep;

    private GameManager mGameManager;
    /**
     * Set only when both the current game and this step's task are live; otherwise it stays null.
     */
    private RealtimeSessionManager mRealtimeManager = null;

    /**
     * Kept as a field because setNextOrDoneBtnNext and refreshSubmitButtonForLiveGameplay rewrite
     * its text, visibility and enabled state after onCreateView.
     */
    private Button btnConfirm;
    /**
     * Holds the most recent player-answer dialog so that onDestroy can dismiss it; opening another
     * dialog replaces the reference.
     */
    private AlertDialog liveAnswerDialog;
    /**
     * Parent for the horizontal rows of player response views built by addPlayersResponsesToList.
     */
    private LinearLayout llLiveAnswer;

    /**
     * Becomes true when the step has more than one correct answer index, which selects the
     * checkbox review layouts.
     */
    private Boolean multipleChoiceMultipleAnswer = false;
    /**
     * Copied from "QUESTION_REMAINING_ATTEMPTS"; zero here selects "Done" on the last step and
     * routes proceed to live progression.
     */
    private int attemptsRemainingInt;
    boolean isLastStep = false;

    /**
     * Review countdown; onCreateView creates it at most once per instance and onDestroy cancels
     * and clears it.
     */
    private CompleteTimer timer = null;
    private TextView txtQuestionTimer;
    private LinearLayout timerControls;

    /**
     * Resets the activity's per-step live state: an empty progressed-player list, no progress
     * submitted yet, and feedback marked as shown. This runs before onCreateView, so the button
     * count built there starts from zero players.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaskActivity activity = (TaskActivity) requireActivity();
        activity.progressedPlayerIds = new ArrayList<>();
        activity.submittedProgressForStep = false;
        activity.shownFeedback = true;
    }

    /**
     * Inflates the layout and plays the boo sound. It resolves the step and argument flags, then
     * picks one of four layouts from the remaining-attempt count and whether the step has several
     * answers. It then fills the feedback, skip, points and live sections and finally wires
     * edge-to-edge insets. The order matters: mStep, isLastStep, attemptsRemainingInt and
     * mRealtimeManager must all be set before the first setNextOrDoneBtnNext call reads them.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_incorrect, container, false);

        TextView uhOhText                       = view.findViewById(R.id.uh_oh);
        TextView questionFeedbackText           = view.findViewById(R.id.txtQuestionFinalIncorrectFeedback);
        TextView questionFeedbackPlayerHasWon   = view.findViewById(R.id.questionFeedbackHasWon);
        TextView questionFeedbackPointsValue    = view.findViewById(R.id.txtPointsValue);
        TextView questionPoints                 = view.findViewById(R.id.txtPoints);
        TextView incorrectTitle                 = view.findViewById(R.id.quesitonFeedbackTitle);
        TextView incorrectText                  = view.findViewById(R.id.txtQuestionIncorrectFeedback);
        TextView feedbackAttemptsTeamHas        = view.findViewById(R.id.questionAtemptsTeamHas);
        btnConfirm                              = view.findViewById(R.id.btnConfirm);
        TextView feedbackRemainingAttempts      = view.findViewById(R.id.txtRemainingAttempts);
        LinearLayout splitterHairline           = view.findViewById(R.id.splitter_hairline);
        Button btnCancel                        = view.findViewById(R.id.btnCancel);
        LinearLayout incorrectFinal             = view.findViewById(R.id.IncorrectFinal);
        LinearLayout llCorrectSubmittedAnswers  = view.findViewById(R.id.llCorrectAnswerArea);
        LinearLayout llCorrectNotFinalAnswers   = view.findViewById(R.id.llCorrectNotFinalAnswerArea);
        ScrollView incorrectNotFinalScrollView  = view.findViewById(R.id.incorrectNotFinal);
        TextView incorrectNotFinalText          = view.findViewById(R.id.attemptsRemaining);
        LinearLayout ptsStar                    = view.findViewById(R.id.points_star);
        timerControls                           = view.findViewById(R.id.timerControls);
        txtQuestionTimer                        = view.findViewById(R.id.txtQuestionTimer);
        LinearLayout llAnswerContainer          = view.findViewById(R.id.llAnswerContainer);
        llLiveAnswer                            = view.findViewById(R.id.llLiveAnswer);
        llImageAnswers                          = view.findViewById(R.id.llImageAnswers);

        // Uses the application context so the singleton does not hold on to this activity.
        mGameManager = GameManager.getInstance(requireActivity().getApplicationContext());

        mGameManager.playBooSound();

        if (getArguments() != null) {
            // Any code below that reads mStep depends on this lookup finding the step for the
            // given server id.
            mStep = mGameManager.getStepByServerId(getArguments().getInt("STEP"));
        }

        isLastStep = getArguments().getBoolean("LAST_STEP", false);
        // Zero is the default when the key is absent, which the branches below treat as having no
        // attempts left.
        attemptsRemainingInt = getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0);

        if (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
            // Must be assigned before setNextOrDoneBtnNext, which reads the realtime task through
            // this manager.
            mRealtimeManager = RealtimeSessionManager.getInstance(getActivity().getApplicationContext());
        }

        // Sets the initial "Next" or "Done" label; some branches below call it again or replace
        // the text with "try again".
        setNextOrDoneBtnNext();

        String feedbackLabel = StringTranslator.getInstance(getActivity()).localizedStringForKey(
                R.string.question_attempts_team_has_label, "question_attempts_team_has_label",
                null);

        feedbackAttemptsTeamHas.setText(feedbackLabel);

        // Step answers are indices into the possible answers, so more than one index means several
        // options were correct.
        if (mStep.getAnswers().size() > 1) {
            multipleChoiceMultipleAnswer = true;
        }

        // confirmClick builds the result bundle and hands it to proceed.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmClick();
            }
        });

        // Defaults to an empty list so the contains checks below mark nothing as submitted when
        // the key is missing.
        ArrayList<Integer> submittedAnswers = new ArrayList<>();

        if (getArguments().getIntegerArrayList("SELECTED_MULTIPLE_CHOICE_ANSWERS") != null) {
            submittedAnswers = getArguments().getIntegerArrayList("SELECTED_MULTIPLE_CHOICE_ANSWERS");
        }

        // Multiple, final
        if (getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) <= 0 && multipleChoiceMultipleAnswer) {
            // Right wrong and submitted colour selectors
            for (int i = 0; i < mStep.getPossibleAnswers().size(); i++) {
                // Builds one read-only checkbox per possible answer; index i is matched against
                // both the correct-answer indices and the submitted indices.
                AppCompatCheckBox correctAnswerCheckbox = new AppCompatCheckBox(getActivity());

                LinearLayout.LayoutParams checkboxLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Converts dp to px with rounding: 15 dp at a density of 2.625 gives 39.375 + 0.5
                // = 39.875, truncated to 39 px.
                checkboxLayoutParams.bottomMargin = (int) (15 * getResources().getDisplayMetrics().density + 0.5f);
                correctAnswerCheckbox.setPadding((int) (8 * getResources().getDisplayMetrics().density + 0.5f), 0, 0, 0);

                // Both the checked and unchecked states map to white, so the box tint does not
                // change with the check state and only the background shows right or wrong.
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{-android.R.attr.state_checked},
                };

                int[] colors = new int[]{
                        Color.WHITE,
                        Color.WHITE
                };

                ColorStateList checkBoxColorList = new ColorStateList(states, colors);

                correctAnswerCheckbox.setButtonTintList(checkBoxColorList);
                // With answers [0, 2] out of four options, options 0 and 2 get the green correct
                // style and options 1 and 3 the red one.
                if (mStep.getAnswers().contains(i)) {
                    // correct answer
                    correctAnswerCheckbox.setTextColor(getResources().getColor(R.color.multi_correct_green));
                    correctAnswerCheckbox.setBackgroundResource(R.drawable.multiplechoice_correct);
                } else if (!mStep.getAnswers().contains(i)) {
                    correctAnswerCheckbox.setTextColor(getResources().getColor(R.color.multi_incorrect_red));
                    correctAnswerCheckbox.setBackgroundResource(R.drawable.mutiplechoice_incorrect);
                }

                // was this submitted?
                if (submittedAnswers != null && submittedAnswers.contains(i)) {
                    // The check mark shows what the team submitted, separate from the right or
                    // wrong colouring, so a red row with a tick is a chosen wrong answer.
                    correctAnswerCheckbox.setChecked(true);
                }

                correctAnswerCheckbox.setLayoutParams(checkboxLayoutParams);

                correctAnswerCheckbox.setText(mStep.getPossibleAnswers().get(i));
                // Disabling clicks keeps the review from being edited; the checked state is fixed
                // by the submitted list.
                correctAnswerCheckbox.setClickable(false);
                llCorrectSubmittedAnswers.addView(correctAnswerCheckbox);
            }

            // Final review: shows the correct and incorrect panel and hides the panel that offers
            // another attempt.
            incorrectFinal.setVisibility(View.VISIBLE);
            incorrectNotFinalScrollView.setVisibility(View.GONE);
            setNextOrDoneBtnNext();
        }

        else if (getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) > 0 && multipleChoiceMultipleAnswer) {
            // show claimed and unclaimed only
            for (int i = 0; i < mStep.getPossibleAnswers().size(); i++) {
                 // With attempts left, only the submitted choices are shown; correctness is not
                 // revealed here.
                 AppCompatCheckBox answerCheckbox = new AppCompatCheckBox(getActivity());

                LinearLayout.LayoutParams checkboxLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                checkboxLayoutParams.bottomMargin = (int) (15 * getResources().getDisplayMetrics().density + 0.5f);
                answerCheckbox.setPadding((int) (8 * getResources().getDisplayMetrics().density + 0.5f), 0, 0, 0);

                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{-android.R.attr.state_checked},
                };

                int[] colors = new int[]{
                        Color.WHITE,
                        Color.WHITE
                };

                ColorStateList checkBoxColorList = new ColorStateList(states, colors);

                answerCheckbox.setButtonTintList(checkBoxColorList);
                // Options that were not submitted get the grey off style; submitted ones keep the
                // checkbox's default background.
                if (submittedAnswers != null && !submittedAnswers.contains(i)) {
                    // not submitted
                    answerCheckbox.setTextColor(getResources().getColor(R.color.dark_grey_text));
                    answerCheckbox.setBackgroundResource(R.drawable.multiplechoice_off);
                }

                if (submittedAnswers.contains(i)) {
                    answerCheckbox.setChecked(true);
                }
                else {
                    answerCheckbox.setChecked(false);
                    // Unsubmitted options are also dimmed to 70% opacity so the submitted ones
                    // stand out.
                    answerCheckbox.setAlpha(0.7f);
                }

                answerCheckbox.setLayoutParams(checkboxLayoutParams);

                answerCheckbox.setText(mStep.getPossibleAnswers().get(i));
                answerCheckbox.setClickable(false);
                llCorrectNotFinalAnswers.addView(answerCheckbox);
            }

            // Shows the scroll view that offers another attempt and hides the final panel.
            incorrectFinal.setVisibility(View.GONE);
            incorrectNotFinalScrollView.setVisibility(View.VISIBLE);
            // Replaces the "Next" label set earlier, and this branch does not call
            // setNextOrDoneBtnNext afterwards.
            btnConfirm.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(
                    R.string.try_again, "try_again", null));
        }

        else if (getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) <= 0) {
            // Single-answer questions with no attempts left get the final panel without the
            // checkbox review.
            incorrectFinal.setVisibility(View.VISIBLE);
            incorrectNotFinalScrollView.setVisibility(View.GONE);
            setNextOrDoneBtnNext();
        }
        else {
            setNextOrDoneBtnNext();
        }

        // Remaining attempts count and label
        int attemptsRemaining = mStep.getRemainingAttempts();
        // Reads the count from the step itself rather than from the argument used for branching
        // above.
        feedbackRemainingAttempts.setText(String.valueOf(attemptsRemaining));

        // Singular wording only for exactly one remaining attempt; zero and any other count use
        // the plural label.
        if (attemptsRemaining == 1) {
            String attemptsLabel = StringTranslator.getInstance(getActivity()).localizedStringForKey(
                    R.string.question_attempts_remaining_singular, "question_attempts_remaining_singular",
                    null);

            incorrectNotFinalText.setText(attemptsLabel);
        } else {
            String attemptsLabel = StringTranslator.getInstance(getActivity()).localizedStringForKey(
                    R.string.question_attempts_remaining_plural, "question_attempts_remaining_plural",
                    null);

            incorrectNotFinalText.setText(attemptsLabel);
        }

        // Timed steps show a cancel slot. INVISIBLE keeps its space, and the check below can
        // remove it entirely.
        if (mStep.getTimeLimit() > 0) {
            btnCancel.setVisibility(View.INVISIBLE);
            splitterHairline.setVisibility(View.VISIBLE);
            // The cancel button and its hairline are removed when no attempts are left, when the
            // step permits answering later, or when the game and task are both live.
            if ((getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) == 0
                    || mStep.getPermitLater())
                    || (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay())
            ) {
                btnCancel.setVisibility(View.GONE);
                splitterHairline.setVisibility(View.GONE);
            }
        }

        // Feedbacks are indexed by attempt: after the second attempt, entry 1 is used. When
        // attemptsMade reaches or passes the list size, the last entry is used, and an empty entry
        // falls back to the generic incorrect title.
        if (!mStep.getFeedbacks().isEmpty()) {
            // there is feedback for the incorrect response

            if (mStep.getAttemptsMade() < mStep.getFeedbacks().size()) {
                // if the feedback for this attempt can't be found, show the last feedback
                try {
                    // The same feedback is rendered into both the retry text and the final
                    // feedback text, so whichever panel is visible shows it.
                    if (!mStep.getFeedbacks().get(mStep.getAttemptsMade() -1).isEmpty()) {
                        // Converts custom URL markup first, then decodes encoded URLs before
                        // Markwon renders the Markdown.
                        String formattedFeedback = CommonUtils.createCustomUrlMessageIfNecc(getActivity(), mStep.getFeedbacks().get(mStep.getAttemptsMade() - 1));
                        // LinkMovementMethod makes links in the rendered Markdown clickable.
                        incorrectText.setMovementMethod(LinkMovementMethod.getInstance());
                        Markwon.setMarkdown(incorrectText, CommonUtils.parseEncodedUrl(formattedFeedback));

                        String formattedFinalFeedback = CommonUtils.createCustomUrlMessageIfNecc(getActivity(), mStep.getFeedbacks().get(mStep.getAttemptsMade() - 1));

                        questionFeedbackText.setMovementMethod(LinkMovementMethod.getInstance());
                        Markwon.setMarkdown(questionFeedbackText, CommonUtils.parseEncodedUrl(formattedFinalFeedback));
                    } else {
                        // there is no feedback for this response
                        incorrectText.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(
                                R.string.question_feedback_incorrect_title, "question_feedback_incorrect_title",
                                null));

                        questionFeedbackText.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(
                                R.string.question_feedback_incorrect_title, "question_feedback_incorrect_title",
                                null));
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    // The index attemptsMade - 1 is -1 when no attempt has been made; if indexing
                    // throws this exception, the last feedback entry is used instead, or the
                    // default title if that entry is empty.
                    if (!mStep.getFeedbacks().get(mStep.getFeedbacks().size() -1).isEmpty()) {
                        String formattedFeedback = CommonUtils.createCustomUrlMessageIfNecc(getActivity(), mStep.getFeedbacks().get(mStep.getFeedbacks().size() - 1));
                        Log.i("IncorrectFragment", "formattedFeedback" + formattedFeedback);
                        incorrectText.setMovementMethod(LinkMovementMethod.getInstance());
                        Markwon.setMarkdown(incorrectText, CommonUtils.parseEncodedUrl(formattedFeedback));

                        String formattedFinalFeedback = CommonUtils.createCustomUrlMessageIfNecc(getActivity(), mStep.getFeedbacks().get(mStep.getFeedbacks().size() - 1));
                        Log.i("IncorrectFragment", "formattedFinalFeedback" + formattedFinalFeedback);

                        questionFeedbackText.setMovementMethod(LinkMovementMethod.getInstance());
                        Markwon.setMarkdown(questionFeedbackText, CommonUtils.parseEncodedUrl(formattedFinalFeedback));
                    } else {
                        incorrectText.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(
                                R.string.question_feedback_incorrect_title, "question_feedback_incorrect_title",
                                null));

                        questionFeedbackText.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(
                                R.string.question_feedback_incorrect_title, "question_feedback_incorrect_title",
                                null));
                    }
                }
            } else if (!mStep.getFeedbacks().get(mStep.getFeedbacks().size() -1).isEmpty()) {
                // more attempts than feedbacks: show the last feedback
                String formattedFeedback = CommonUtils.createCustomUrlMessageIfNecc(getActivity(), mStep.getFeedbacks().get(mStep.getFeedbacks().size() - 1));
                // This path is taken when attemptsMade is at least the number of feedbacks; for
                // example, four attempts with three feedbacks uses entry 2.
                Log.i("IncorrectFragment", "formattedFeedback" + formattedFeedback);
                incorrectText.setMovementMethod(LinkMovementMethod.getInstance());
                Markwon.setMarkdown(incorrectText, CommonUtils.parseEncodedUrl(formattedFeedback));

                String formattedFinalFeedback = CommonUtils.createCustomUrlMessageIfNecc(getActivity(), mStep.getFeedbacks().get(mStep.getFeedbacks().size() - 1));
                Log.i("IncorrectFragment", "formattedFinalFeedback" + formattedFinalFeedback);

                questionFeedbackText.setMovementMethod(LinkMovementMethod.getInstance());
                Markwon.setMarkdown(questionFeedbackText, CommonUtils.parseEncodedUrl(formattedFinalFeedback));
            } else {
                // The last feedback is empty and attemptsMade has passed the list, so both texts
                // show the localized incorrect title.
                incorrectText.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(
                        R.string.question_feedback_incorrect_title, "question_feedback_incorrect_title",
                        null));

                questionFeedbackText.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(
                        R.string.question_feedback_incorrect_title, "question_feedback_incorrect_title",
                        null));
            }

        }

        // Runs after the feedback selection above, so a skip replaces the final feedback text with
        // the step's passed-question text, or with the skipped title when that text is missing or
        // empty.
        if (getArguments().getBoolean("SKIPPED", false)) {
            if (mStep.getPassedQuestionText() != null && !TextUtils.isEmpty(mStep.getPassedQuestionText())) {
                String formattedFeedback = CommonUtils.createCustomUrlMessageIfNecc(getActivity(),
                        mStep.getPassedQuestionText()
                );

                questionFeedbackText.setMovementMethod(LinkMovementMethod.getInstance());
                Markwon.setMarkdown(questionFeedbackText, CommonUtils.parseEncodedUrl(formattedFeedback));
            } else {
                String skippedTitle = StringTranslator.getInstance(getActivity()).localizedStringForKey(
                        R.string.question_feedback_skipped_title, "question_feedback_skipped_title",
                        null);

                questionFeedbackText.setMovementMethod(LinkMovementMethod.getInstance());
                Markwon.setMarkdown(questionFeedbackText, CommonUtils.parseEncodedUrl(skippedTitle));
            }

            // A skipped step awards nothing, so the "team has won" label and the points star are
            // hidden.
            questionFeedbackPlayerHasWon.setVisibility(View.GONE);
            ptsStar.setVisibility(View.GONE);   // the div that appears behind the points
        } else {
            questionFeedbackPlayerHasWon.setVisibility(View.VISIBLE);
            ptsStar.setVisibility(View.VISIBLE);
        }

        // translations
        uhOhText.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(
                R.string.question_feedback_title_label, "question_feedback_title_label",
                null));

        questionFeedbackPlayerHasWon.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(
                R.string.question_feedback_team_has_won_label, "question_feedback_team_has_won_label",
                null));

        // A missing "POINTS_TO_SHOW" reads as -1 and is shown as 0; any other value is shown as
        // given.
        questionFeedbackPointsValue.setText(String.valueOf(getArguments().getInt("POINTS_TO_SHOW", -1) != -1 ? getArguments().getInt("POINTS_TO_SHOW") : 0));
        questionPoints.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(
                R.string.feedback_points_plural, "feedback_points_plural",
                null));

        btnCancel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(
                R.string.button_cancel, "button_cancel",
                null));

        incorrectTitle.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(
                R.string.question_feedback_title_label, "question_feedback_title_label",
                null));

        feedbackAttemptsTeamHas.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(
                R.string.question_attempts_team_has_label, "question_attempts_team_has_label",
                null));

        // Hidden by default and shown only for live, non-host-driven tasks, where the players'
        // responses are listed.
        llAnswerContainer.setVisibility(View.GONE);
        // Live gameplay, e.g. to see if another player has guessed it correctly
        if (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
            if (!mStep.getTask().isHostDriven()) {
                // Reads mRealtimeManager, which is set above only when both the game and the task
                // are live, the same condition as this block.
                addPlayersResponsesToList();
                llAnswerContainer.setVisibility(View.VISIBLE);
            }
        }

        // Adds the answer image only in the final or time-up cases that showImageAnswer checks
        // itself.
        showImageAnswer();

        if (
                (getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) <= 0 || (getArguments().getString("RESULT") != null && Objects.equals(getArguments().getString("RESULT"), "TIME_UP"))) &&
                        (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay())
        ) {
            // The live review countdown runs once the step is over, either because no attempts are
            // left or because RESULT is "TIME_UP".
            timerControls.setVisibility(View.VISIBLE);
            // The null check stops a second timer from starting when this view is rebuilt while
            // the fragment instance, and its timer, still exist.
            if (timer == null) {
                // The review countdown is in seconds: 15 becomes 15000 ms, and ticks arrive every
                // second.
                timer = new CompleteTimer(mStep.getLiveGameplayReviewCountdown() * 1000L);
                timer.start();
            }
        }

        // EDGE-TO-EDGE: Apply WindowInsets fixes
        applyWindowInsetsToIncorrect(view);

        return view;
    }

    /**
     * Apply window insets to prevent content from hiding behind the navigation bar.
     */
    private void applyWindowInsetsToIncorrect(View view) {
        // Each listener below returns the insets unchanged, so they keep going to child views.
        // Each view adjusts only its own padding or margin: the two titles move below the status
        // bar and the bottom controls and hairline move above the navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            // Don't apply padding here - let child views handle it
            // Just return insets unconsumed so children can apply individually
            return windowInsets;
        });

        // Scroll view passes the insets through unchanged
        View scrollView = view.findViewById(R.id.scrollView2);
        // The scroll views pass insets straight through so their children can still apply them.
        if (scrollView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(scrollView, (v, windowInsets) -> {
                return windowInsets;
            });
        }

        // Also handle the incorrectNotFinal ScrollView
        View incorrectNotFinal = view.findViewById(R.id.incorrectNotFinal);
        if (incorrectNotFinal != null) {
            ViewCompat.setOnApplyWindowInsetsListener(incorrectNotFinal, (v, windowInsets) -> {
                return windowInsets;
            });
        }

        // Apply top padding to avoid status bar for uh_oh title
        TextView uhOhTitle = view.findViewById(R.id.uh_oh);
        if (uhOhTitle != null) {
            ViewCompat.setOnApplyWindowInsetsListener(uhOhTitle, (v, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Sets an absolute top padding rather than adding to it, so repeated inset passes
                // do not stack. For example, a 63 px status bar at density 2 gives 63 + 24 = 87
                // px; with no top inset the current padding is kept.
                int topPadding = insets.top > 0 ? insets.top + dpToPx(12) : v.getPaddingTop();
                v.setPadding(v.getPaddingLeft(), topPadding,
                        v.getPaddingRight(), v.getPaddingBottom());
                return windowInsets;
            });
        }

        // Apply top padding for questionFeedbackTitle
        TextView feedbackTitle = view.findViewById(R.id.quesitonFeedbackTitle);
        if (feedbackTitle != null) {
            ViewCompat.setOnApplyWindowInsetsListener(feedbackTitle, (v, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                int topPadding = insets.top > 0 ? insets.top + dpToPx(12) : v.getPaddingTop();
                v.setPadding(v.getPaddingLeft(), topPadding,
                        v.getPaddingRight(), v.getPaddingBottom());
                return windowInsets;
            });
        }

        // Fix bottom controls (buttons) to respect nav bar in edge-to-edge mode
        View controls = view.findViewById(R.id.controls);
        if (controls != null) {
            // The bottom margin equals the system bar bottom inset, so the buttons sit just above
            // the navigation bar; a zero inset resets the margin to 0.
            ViewCompat.setOnApplyWindowInsetsListener(controls, (v, windowInsets) -> {
                Insets navInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                // Update margin to avoid nav bar overlap
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                params.bottomMargin = navInsets.bottom;
                v.setLayoutParams(params);

                return windowInsets;
            });
        }

        // Also fix the splitter_hairline
        View splitterHairline = view.findViewById(R.id.splitter_hairline);
        // Gets the same bottom margin as the controls so the hairline stays aligned with them.
        if (splitterHairline != null) {
            ViewCompat.setOnApplyWindowInsetsListener(splitterHairline, (v, windowInsets) -> {
                Insets navInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                params.bottomMargin = navInsets.bottom;
                v.setLayoutParams(params);
                return windowInsets;
            });
        }

        // Request insets to be applied
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * Convert dp to pixels.
     */
    private int dpToPx(int dp) {
        // Returns 0 when the fragment is not attached, because there is no context for the
        // density.
        if (getContext() == null) return 0;
        // Rounds rather than truncates: 12 dp at a density of 2.625 is 31.5, which rounds to 32.
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * When the arguments carry the action "refresh_submit_button", the live button state is
     * rebuilt from the activity's progressed-player list each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getArguments() != null) {
            String action = getArguments().getString(
                "FRAGMENT_ACTION");
            if (action != null && action.equals("refresh_submit_button")) {
                refreshSubmitButtonForLiveGameplay();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses only the dialog last opened from a player tile, since that is the only one
        // referenced.
        if (liveAnswerDialog != null) liveAnswerDialog.dismiss();

        // Cancelling stops onFinish from calling proceed once this fragment is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        super.onDestroy();
    }

    /**
     * Shows an image only after the step is over, either with no attempts left or with RESULT
     * "TIME_UP". Only the first image answer's S3 key is tested for being present, and the image
     * shown is the one at the index of the first correct answer.
     */
    private void showImageAnswer() {
        if (
                getArguments() != null &&
                (getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) <= 0 ||
                        ((getArguments().getString("RESULT") != null && getArguments().getString("RESULT").equals("TIME_UP"))))
        ) {
            // there is an image associated with this answer (if there is a result then there should be but check in any case)
            if (mStep.getPossibleImageAnswers() != null && !mStep.getPossibleImageAnswers().isEmpty() && !TextUtils.isEmpty(mStep.getPossibleImageAnswers().get(0).getS3Key())) {
                // select which answer we want to show
                int answerIdxToUse = mStep.getAnswers().get(0);

                // The first correct-answer index also indexes the image list: answers [2] selects
                // the third image answer.
                ImageAnswer imageAnswer = mStep.getPossibleImageAnswers().get(answerIdxToUse);

                llImageAnswers.setVisibility(View.VISIBLE);
                ImageView imageView = new ImageView(getActivity());
                ImageManager.loadGameImage(getActivity(), imageAnswer.getS3Key(), imageView);
                // The width is the full screen width on phones and a fixed 540 dp otherwise, less
                // a small margin. At a density of 2 that is (10 * 3) / 2 = 15 px, so a 1080 px
                // phone gives 1065 px.
                float scale = requireActivity().getResources().getDisplayMetrics().density;
                int screenWidth = CommonUtils.isPhone(getActivity())
                        ? getActivity().getResources().getDisplayMetrics().widthPixels
                        : CommonUtils.dpToPx(getActivity(), 540);

                imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                        screenWidth - (((int) (5 * scale)) * 3) / 2, ViewGroup.LayoutParams.WRAP_CONTENT
                ));
                llImageAnswers.addView(imageView);
            }
        }
    }

    /**
     * Disables confirm once the current player's server id is in the activity's progressed list,
     * then rebuilds the label so its count reflects that list.
     */
    void refreshSubmitButtonForLiveGameplay() {

        Player me = mGameManager.getCurrentPlayer();

        // Uses the server id of the current player from GameManager.
        btnConfirm.setEnabled(!((TaskActivity) Objects.requireNonNull(getActivity()))
                .progressedPlayerIds.contains(me.getServerId()));

        setNextOrDoneBtnNext();
    }

    /**
     * Builds one tile per player in the current realtime task, each showing a bordered avatar with
     * a tick or cross badge. Tiles are sorted so correct answers come first and are added to
     * llLiveAnswer in centred rows of three.
     */
    private void addPlayersResponsesToList() {
        // This placeholder is replaced on the first loop pass, because 0 % 3 == 0, so every tile
        // goes into a row that has been added to llLiveAnswer.
        LinearLayout sectionRoot = new LinearLayout(getActivity());

        // Add players to view
        ArrayList<Player> players = new ArrayList<>(mRealtimeManager.getCurrentRealtimeTask().getPlayers());
        // Responses come from the activity's shared realtimeResponses list, which is read here but
        // not changed.
        ArrayList<RealtimeResponse> responses = ((TaskActivity) requireActivity()).realtimeResponses;

        ArrayList<RealtimeResponseView> sortedViewsToDisplay = new ArrayList<>();

        // Each player is matched with the first response carrying their server id; a player
        // without one keeps a fresh RealtimeResponse.
        for (Player p: players) {
            RealtimeResponse r = new RealtimeResponse();

            for (RealtimeResponse response: responses) {
                if (p.getServerId().equals(response.getPlayerId())) {
                    r = response;
                    break;
                }
            }

            float scale = getActivity().getResources().getDisplayMetrics().density;

            // Create RelativeLayout with the response for this player
            RealtimeResponseView pRespContainer = new RealtimeResponseView(getActivity());
            // The tile keeps both the response and the player so the click handler and the sort
            // comparator can read them back from the view.
            pRespContainer.setResponse(r);
            pRespContainer.setPlayer(p);
            RelativeLayout.LayoutParams pRespContainerLP = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // 20 dp is used both as the gap to the right of each tile and as the size of the tick
            // or cross icon.
            int spacing = (int) (20 * scale);

            pRespContainerLP.setMargins(0, 0, spacing, 0);
            pRespContainer.setLayoutParams(pRespContainerLP);

            // Tapping a tile opens a dialog titled with the player's name that describes their
            // answer. The text depends on how many answers they gave: none, one, two, or three or
            // more.
            pRespContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RealtimeResponseView rView = (RealtimeResponseView) view;

                    RealtimeResponse response = rView.getResponse();
                    Player player = rView.getPlayer();

                    ArrayList<String> prettyAnswers = response.getPrettyAnswers();

                    String answerText;

                    // An empty pretty-answer list means the player gave no answer, so the "none"
                    // string is shown.
                    if (prettyAnswers.isEmpty()) {
                        // didn't answer
                        answerText = StringTranslator.getInstance(getActivity()).localizedStringForKey(
                                R.string.live_results_none, "live_results_none",
                                null);
                    } else if (prettyAnswers.size() == 1) {
                        // one answer
                        answerText =
                                (response.getCorrect() ?
                                        StringTranslator.getInstance(getActivity()).localizedStringForKey(
                                                R.string.live_results_correct, "live_results_correct",
                                                null) :
                                        StringTranslator.getInstance(getActivity()).localizedStringForKey(
                                                R.string.live_results_incorrect, "live_results_incorrect",
                                                null)
                                ) +
                                " " +
                               StringTranslator.getInstance(getActivity()).localizedStringForKey(
                                        R.string.live_results_answered, "live_question_you_answered",
                                       null) +
                                " " +
                                "\"" +
                                prettyAnswers.get(0) +
                                "\"";

                    } else if (prettyAnswers.size() == 2) {
                        // two answers
                        answerText =
                                (response.getCorrect() ?
                                        StringTranslator.getInstance(getActivity()).localizedStringForKey(
                                                R.string.live_results_correct, "live_results_correct",
                                                null) :
                                        StringTranslator.getInstance(getActivity()).localizedStringForKey(
                                                R.string.live_results_incorrect, "live_results_incorrect",
                                                null)
                                ) +
                                        " " +
                                StringTranslator.getInstance(getActivity()).localizedStringForKey(
                                        R.string.live_results_answered, "live_question_you_answered",
                                        null) +
                                        " " +
                                        "\"" +
                                        prettyAnswers.get(0) +
                                        "\"" +
                                        " " +
                                        StringTranslator.getInstance(getActivity()).localizedStringForKey(
                                                R.string.live_question_you_answered_and, "live_question_you_answered_and",
                                                null) +
                                        "\"" +
                                        prettyAnswers.get(1)  +
                                        "\"";
                    } else {
                        // multiple answers
                        StringBuilder quotedAnswers = new StringBuilder();
                        // Three or more answers are each quoted and joined with ", ":
                        // ["A","B","C"] becomes "A", "B", "C" in quotes, and that text is then
                        // placed between the outer quotes below.
                        Iterator<String> answersIterator = prettyAnswers.iterator();
                        quotedAnswers.append('\"').append(answersIterator.next()).append('\"');
                        while (answersIterator.hasNext()) {
                            quotedAnswers.append(", ")
                                    .append('\"')
                                    .append(answersIterator.next())
                                    .append('\"');
                        }

                        // The message starts with the correct or incorrect wording chosen by the
                        // response's correct flag, followed by the "answered" phrase and the
                        // quoted list.
                        answerText =
                                (response.getCorrect() ?
                                        StringTranslator.getInstance(getActivity()).localizedStringForKey(
                                                R.string.live_results_correct, "live_results_correct",
                                                null) :
                                        StringTranslator.getInstance(getActivity()).localizedStringForKey(
                                                R.string.live_results_incorrect, "live_results_incorrect",
                                                null)
                                ) +
                                        " " +
                                        StringTranslator.getInstance(getActivity()).localizedStringForKey(
                                                R.string.live_results_answered, "live_question_you_answered",
                                                null) +
                                        " " +
                                        "\"" +
                                        quotedAnswers +
                                        "\"" +
                                        "\n";
                    }

                    // Stored in the field so that onDestroy can dismiss it; the OK button has no
                    // listener and just closes the dialog.
                    liveAnswerDialog = new AlertDialog.Builder(requireActivity())
                            .setTitle(player.getName())
                            .setMessage(answerText)
                            .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(
                                    R.string.button_ok, "button_ok",
                                    null), null).create();
                    liveAnswerDialog.show();
                }
            });

            // Add player image to view
            ImageView pImage = new ImageView(getActivity());
            // The avatar is a square of 74 dp, with its border drawable chosen by whether the
            // response was correct.
            pImage.setCropToPadding(true);
            int imageLength = (int) (74 * scale);

            ViewGroup.LayoutParams pImageParams = new ViewGroup.LayoutParams(
                    imageLength, imageLength);
            
            // The avatar is loaded asynchronously from the player's S3 key under the "game/" asset
            // path.
            CircularBitmapLoader.loadBitmapAsync(pImage,
                    FileUtils.resolveAssetPath(
                            requireActivity(),
                            "game/" + p.getS3Key()
                    )
            );

            pImage.setLayoutParams(pImageParams);

            if (r.getCorrect()) {
                pImage.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.green_rounded_border));
            } else {
                pImage.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.red_rounded_border));
            }

            pRespContainer.addView(pImage);

            // overlay visible status (tick or cross) with centered parent container
            // put image in centered parent
            RelativeLayout iconContainer = new RelativeLayout(getActivity());
            // A 40 dp badge is offset 44 dp from the top and left, so it overlaps the avatar's
            // bottom-right corner and extends about 10 dp past it.
            int containerDimen = (int) (40 * scale);

            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(containerDimen, containerDimen);
            int margin = (int) (44 * scale);
            containerParams.setMargins(margin, margin, 0, 0);

            iconContainer.setLayoutParams(containerParams);

            if (r.getCorrect()) {
                iconContainer.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.green_rounded_border));
            } else {
                iconContainer.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.red_rounded_border));
            }

            pRespContainer.addView(iconContainer);

            ImageView iconView = new ImageView(getActivity());

            if (r.getCorrect()) {
                iconView.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.answer_tick));
            } else {
                iconView.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.answer_cross));
            }

            // The tick or cross is 20 dp and centred inside the badge.
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(spacing, spacing);
            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            iconView.setLayoutParams(iconParams);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            iconContainer.addView(iconView);

            sortedViewsToDisplay.add(pRespContainer);
        }

        // Sort players based on correct or incorrect answer
        Collections.sort(sortedViewsToDisplay, new Comparator<RealtimeResponseView>() {
            // Correct responses sort before incorrect ones, and equal pairs return 0.
            // Collections.sort is stable, so within each group the players keep the task's order.
            @Override
            public int compare(RealtimeResponseView lhsView, RealtimeResponseView rhsView) {
                if (!lhsView.getResponse().getCorrect() && rhsView.getResponse().getCorrect()) {
                    return 1;
                } else if (lhsView.getResponse().getCorrect() && !rhsView.getResponse().getCorrect()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        // Lay the RelativeLayout with the player response visible together, limiting it to 3 players max per row
        int playerCount = 0;
        // With seven tiles, a new row starts at counts 0, 3 and 6, giving rows of 3, 3 and 1.
        for (RealtimeResponseView response: sortedViewsToDisplay) {
            if ((playerCount % 3) == 0) {
                sectionRoot = new LinearLayout(getActivity());
                sectionRoot.setOrientation(LinearLayout.HORIZONTAL);
                sectionRoot.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams sectionRootParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                sectionRoot.setLayoutParams(sectionRootParams);

                llLiveAnswer.addView(sectionRoot);
            }

            sectionRoot.addView(response);
            playerCount++;
        }
    }

    /**
     * Sets the confirm label to "Done" only on the last step when attemptsRemainingInt is 0, and
     * to "Next" otherwise. In live progression, when the task is either not host-driven or this
     * player is not the host, it appends a progress count and hides the button for non-hosts of
     * host-driven tasks.
     */
    private void setNextOrDoneBtnNext() {
        Player me = mGameManager.getCurrentPlayer();

        String btnPrefix;
        if (isLastStep && attemptsRemainingInt == 0) {
            // show "done"
            btnPrefix = StringTranslator.getInstance(getActivity()).localizedStringForKey(
                    R.string.button_done, "button_done",
                    null);
        } else {
            // show "next"
            btnPrefix = StringTranslator.getInstance(getActivity()).localizedStringForKey(
                    R.string.button_next, "button_next",
                    null);
        }

        // Written before the live check so that non-live steps keep the plain label.
        btnConfirm.setText(btnPrefix);

        // if there is a live task in progress and that live gameplay is supported,
        // and we are either not host driven or not the host
        if ((((TaskActivity) requireActivity()).forceLiveProgression()) &&
                (mRealtimeManager.getCurrentRealtimeTask()) != null &&
                (!mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() ||
                        !mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(me, mRealtimeManager))) {

            // A non-host in a host-driven task cannot advance the step, so the button is hidden;
            // the label below is still updated.
            if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() &&
                    !mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(me, mRealtimeManager)) {
                // if it is, hide all controls as we're not the host
                btnConfirm.setVisibility(View.GONE);
            }


            // The count is capped to the player total, and the total is at least 1: two of four
            // progressed gives "Next (2/4)", and with no players listed the suffix is "(0/1)" or
            // "(1/1)".
            int nPlayers = mRealtimeManager.getCurrentRealtimeTask().getPlayers().size();

            btnConfirm.setText(
                    btnPrefix + " " +
                            "(" +
                            Math.min(((TaskActivity) getActivity())
                                    .progressedPlayerIds.size(), Math.max(1, nPlayers)) +
                            "/" + Math.max(1, nPlayers) +
                            ")"
            );
        }
    }

    /**
     * Builds the result for the confirm button: "STEP_COMPLETE" when no attempts remain, otherwise
     * an empty bundle, which lets the activity treat the tap as another try.
     */
    private void confirmClick() {
        Bundle resultBundle = new Bundle();

        // Uses <= 0, so a missing count, which defaults to 0, also marks the step complete.
        if ((getArguments() != null) && getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) <= 0) {
            // step is finished
            resultBundle.putString("RESULT", "STEP_COMPLETE");
        }

        proceed(resultBundle);
    }

    /**
     * Routes the result to the activity. In forced live progression with exactly zero attempts
     * left it calls liveProgress; every other case calls loadNextStage.
     */
    private void proceed(Bundle b) {
        // live gameplay
        if (((TaskActivity) requireActivity()).forceLiveProgression() && (attemptsRemainingInt == 0)) {
            ((TaskActivity) requireActivity()).liveProgress(b);
            return;
        }

        ((TaskActivity) getActivity()).loadNextStage(b);
    }

    /**
     * Shows the review countdown in txtQuestionTimer and, when it reaches zero, takes the same
     * exit as tapping confirm.
     */
    private class CompleteTimer extends CountDownTimer {
        CompleteTimer(long millisInFuture) {
            // Ticks every 1000 ms, so the display changes once a second.
            super(millisInFuture, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining time into hours, minutes and seconds by subtracting each larger
            // unit: 90500 ms gives 0 h, 1 min, 30 s.
            long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
            long mins = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished - TimeUnit.HOURS.toMillis(hours));
            long secs = TimeUnit.MILLISECONDS.toSeconds(
                    millisUntilFinished
                    - TimeUnit.HOURS.toMillis(hours)
                    - TimeUnit.MINUTES.toMillis(mins)
            );

            // Only the minutes and seconds are shown, zero-padded to two digits, so 1 min 30 s
            // reads "01:30".
            txtQuestionTimer.setText(String.format("%02d:%02d", mins, secs));
        }

        @Override
        public void onFinish() {
            // Hides the timer row and shows "00:00" before leaving.
            timerControls.setVisibility(View.INVISIBLE);
            txtQuestionTimer.setText("00:00");
            Bundle resultBundle = new Bundle();

            // Same rule as confirmClick: zero or fewer remaining attempts marks the step complete.
            if ((getArguments() != null) && getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) <= 0) {
                // step is finished
                resultBundle.putString("RESULT", "STEP_COMPLETE");
            }

            // Hands the result to the activity through the same routing as the confirm button.
            proceed(resultBundle);
        }
    }
}

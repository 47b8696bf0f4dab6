/*
 * Shows the feedback screen for a step whose answer time ran out, looked up by the "stepServerID"
 * argument. It fills localized labels, shows the correct answer and labels the confirm button Done
 * or Next depending on "LAST_STEP". onCreate clears the hosting TaskActivity's live progression
 * fields and sets shownFeedback to true. The confirm button hands the activity a RESULT of
 * "STEP_COMPLETE". Window inset listeners pad the title below the status bar and the controls
 * above the navigation bar.
 */
package uk.co.ixbeza.app.ui.steps;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.utils.StringTranslator;

public class TimeUpFragment extends Fragment {
    TextView questionFeedbackTitle;
    TextView answerTimeout;
    TextView questionFeedbackTeamHasWon;
    TextView txtPoints;
    public static final String STEP_SERVER_ID = "stepServerID";
    /**
     * Stays 0 when the fragment has no arguments, and 0 is then used for the step lookup.
     */
    private Integer stepServerId = 0;
    Button btnConfirm;

    TextView correctAnswer;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            stepServerId = getArguments().getInt(STEP_SERVER_ID);
        }

        Log.i("TUF onCreate()", Integer.toString(stepServerId));

        // Reset the live progression state and mark the feedback as shown
        ((TaskActivity) requireActivity()).progressedPlayerIds = new ArrayList<>();
        ((TaskActivity) requireActivity()).submittedProgressForStep = false;
        ((TaskActivity) requireActivity()).shownFeedback = true;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_up, container, false);

        questionFeedbackTitle = view.findViewById(R.id.timeUpFeedbackTitle);
        answerTimeout = view.findViewById(R.id.answerTimeout);
        questionFeedbackTeamHasWon = view.findViewById(R.id.timeUpFeedbackTeamHasWon);
        txtPoints = view.findViewById(R.id.timeUpTxtPoints);
        correctAnswer = view.findViewById(R.id.correctAnswer);

        btnConfirm = view.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("RESULT", "STEP_COMPLETE");
                ((TaskActivity) requireActivity()).proceed(b);
            }
        });

        GameManager gameManager = GameManager.getInstance(requireActivity().getApplicationContext());
        Step step = gameManager.getStepByServerId(stepServerId);

        String correctAnswerStr;
        // A stored answer index other than -1 selects the matching option, e.g. answer 2 shows the
        // third possible answer. Without one, the last feedback entry is shown instead.
        if (step.getAnswer() != null && step.getAnswer().intValue() != -1) {
            correctAnswerStr = step.getPossibleAnswers().get(step.getAnswer().intValue());
        } else {
            correctAnswerStr = step.getFeedbacks().get(step.getFeedbacks().size() - 1);
        }
        questionFeedbackTitle.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_feedback_title_label, "question_feedback_title_label"));
        answerTimeout.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.answer_timeout, "answer_timeout"));
        questionFeedbackTeamHasWon.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_feedback_team_has_won_label, "question_feedback_team_has_won_label"));
        txtPoints.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.feedback_points_plural, "feedback_points_plural"));
        // The correct answer text is passed as the argument for the localized label.
        correctAnswer.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_feedback_correct_answer_was_label, "question_feedback_correct_answer_was_label", correctAnswerStr));


        // Absent arguments or a false LAST_STEP both give "Next"; only a true LAST_STEP gives
        // "Done".
        if (getArguments() != null &&
                getArguments().getBoolean("LAST_STEP", false)) {
            btnConfirm.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_done, "button_done", null));
        } else {
            btnConfirm.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_next, "button_next", null));
        }

        applyWindowInsetsToTimeUp(view);

        return view;
    }

    private void applyWindowInsetsToTimeUp(View view) {
        // Passes the insets through unconsumed so that the title and controls listeners below
        // still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            return windowInsets;
        });

        TextView questionFeedbackTitle = view.findViewById(R.id.timeUpFeedbackTitle);
        if (questionFeedbackTitle != null) {
            ViewCompat.setOnApplyWindowInsetsListener(questionFeedbackTitle, (v, windowInsets) -> {
                Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                int topPadding = v.getPaddingTop(); // Keep existing padding from XML

                if (systemBars.top > 0) {
                    // Replaces the padding instead of adding to it, so repeated inset passes stay
                    // stable. For example, a 24px status bar at density 3.0 gives 24 + 36 = 60px.
                    topPadding = systemBars.top + dpToPx(12);
                }

                v.setPadding(v.getPaddingLeft(), topPadding, v.getPaddingRight(), v.getPaddingBottom());
                return windowInsets;
            });
        }

        View controlsLayout = view.findViewById(R.id.controls);
        if (controlsLayout != null) {
            ViewCompat.setOnApplyWindowInsetsListener(controlsLayout, (v, windowInsets) -> {
                Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                // When the bottom inset is 0 the current padding is kept. Otherwise the padding
                // becomes exactly the bar height.
                int bottomPadding = v.getPaddingBottom();

                if (systemBars.bottom > 0) {
                    bottomPadding = systemBars.bottom;
                }

                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomPadding);
                return windowInsets;
            });
        }
    }

    /**
     * Rounds dp times density and returns 0 when the fragment is detached from its context.
     */
    private int dpToPx(int dp) {
        if (getContext() == null) return 0;
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }
}

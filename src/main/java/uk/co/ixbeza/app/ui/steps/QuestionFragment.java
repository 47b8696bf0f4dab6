package uk.co.ixbeza.app.ui.steps;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.ImageAnswerAdapter;
import uk.co.ixbeza.app.data.db.models.ImageAnswer;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.network.models.RealtimeResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.utils.AssetHelper;
import uk.co.ixbeza.app.utils.CircularBitmapLoader;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.HtmlProcessor;
import uk.co.ixbeza.app.utils.StringTranslator;

/**
 * Also implements the image adapter's selection callback, so grid taps arrive in imageSelected,
 * and View.OnTouchListener, whose onTouch only re-applies the scroll hint visibility. Every cast
 * of requireActivity assumes the host activity is a TaskActivity.
 */
public class QuestionFragment extends Fragment implements View.OnTouchListener, ImageAnswerAdapter.ImageSelectedListener {
    private static final String TAG = "QuestionFragment";
    private GameManager mGameManager;
    /**
     * answerArea holds text, PIN, radio or checkbox inputs; imageContainer holds the image grid
     * and is shown only for image answers, with answerArea hidden; quesScrollableContent is the
     * scroll view's content, measured for the scroll hint.
     */
    private LinearLayout answerArea, imageContainer, quesScrollableContent;
    /**
     * Created only for image-answer steps; imageSelected and setupImageRecyclerViewHeight do
     * nothing while it is null.
     */
    private ImageAnswerAdapter mImageAnswerAdapter;
    /**
     * Number of currently ticked checkboxes in a multiple-answer step, compared with the number of
     * correct answers to cap selections and to decide whether the confirm button is active.
     */
    private Integer numberOfCheckedBoxes = 0;
    /**
     * Option indexes of ticked checkboxes in tick order; calculateResult checks the correct
     * indexes against it, and confirmClicked sends it along with an incorrect boolean result.
     */
    private final ArrayList<Integer> indexesOfCheckedBoxes = new ArrayList<>();
    private Step mStep;
    private TextView attemptsLeft;
    private TextView txtAnswerText;
    private Button btnConfirm;
    private RecyclerView imageRecyclerView;
    private AlertDialog skipDialog;

    private ScrollView quesScrollview;
    /**
     * Whether the down-arrow hint should be visible; set from the first layout measurement and
     * then again on every scroll change.
     */
    private boolean showScrollHint;
    /**
     * Viewport and content heights taken once, in the first global layout pass, and reused by the
     * scroll listener for every scroll change after that.
     */
    private int scrollviewHeight, scrollContentHeight;
    private ImageView scrollDownHintImg, realtimeResponseImage1, realtimeResponseImage2, realtimeResponseImage3, realtimeResponseImage4, realtimeResponseImage5, hostImageView;
    private TextView liveNameLabel, liveActionLabel;
    /**
     * Assigned only when both the current game and the step's task have live gameplay; the
     * live-only paths that use it are entered under those same conditions or under forced live
     * progression.
     */
    private RealtimeSessionManager mRealtimeManager = null;

    /**
     * Flags recording which input kind setupAnswerFields built; calculateResult tests them in this
     * order and falls back to free-text scoring when none of them is set.
     */
    private Boolean multipleChoiceSingleAnswer = false;
    private Boolean multipleChoiceMultipleAnswer = false;
    private Boolean imageAnswers = false;
    private Boolean numericPinAnswers = false;
    /**
     * Adapter position of the chosen image, or -1 when nothing valid is selected; compared with
     * the step's answer index when scoring.
     */
    private int imageSelected = -1;
    /**
     * Drives both the Pass or Submit label and whether confirmClicked scores the answer or offers
     * to skip the question.
     */
    private boolean filledIn = false; // Tracks if the question has been answered
    // Input filter for certain characters
    private final InputFilter filter = (source, start, end, dest, dstart, dend) -> {
        // The whole inserted text is tested as a substring of the fixed character list, so a
        // single typed character from the list is replaced by nothing, while returning null keeps
        // the input as typed. A multi-character paste passes unless it is itself a run found in
        // the list.
        if (source != null && "`\u2018\u2019\u2032\u0301\u201c\u201d\u2033\u3003\u2010\u2013\u2014\u2212\u2011\u2043\u2002\u2003".contains("" + source)) { return ""; }
        return null;
    };
    /**
     * One EditText per expected digit, in display order; the key and text listeners index into
     * this list to move focus between boxes.
     */
    private ArrayList<EditText> numericPinFields;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resets the activity's per-step live bookkeeping, so a fresh instance starts with no
        // players marked as progressed and no progress yet submitted for this step.
        super.onCreate(savedInstanceState);
        ((TaskActivity)requireActivity()).progressedPlayerIds = new ArrayList<>();
        ((TaskActivity)requireActivity()).submittedProgressForStep = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and caches the views used later by listeners and by the live view;
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_question, container, false);
        FrameLayout questionMediaContainer = view.findViewById(R.id.flQuestionMediaContainer);
        answerArea = view.findViewById(R.id.llAnswerArea);
        imageContainer = view.findViewById(R.id.llImageContainer);
        imageRecyclerView = view.findViewById(R.id.imageRecyclerView);
        quesScrollview = view.findViewById(R.id.questionScrollview);
        quesScrollableContent = view.findViewById(R.id.quesScrollableContent);
        scrollDownHintImg = view.findViewById(R.id.ques_scroll_down_hint);
        LinearLayout textContainer = view.findViewById(R.id.text_container);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        LinearLayout splitterHairline = view.findViewById(R.id.splitter_hairline);
        btnConfirm = view.findViewById(R.id.btnConfirm);
        attemptsLeft = view.findViewById(R.id.txtAttemptsLeft);
        RelativeLayout liveTaskTypeView = view.findViewById(R.id.liveTaskTypeView);
        TextView liveTaskTypeLabel = view.findViewById(R.id.liveTaskTypeLabel);
        RelativeLayout liveView = view.findViewById(R.id.liveView);
        hostImageView = view.findViewById(R.id.hostImageView);
        liveNameLabel = view.findViewById(R.id.liveNameLabel);
        liveActionLabel = view.findViewById(R.id.liveActionLabel);
        txtAnswerText = view.findViewById(R.id.txtAnswerText);
        realtimeResponseImage1 = view.findViewById(R.id.realtimeResponseImage1);
        realtimeResponseImage2 = view.findViewById(R.id.realtimeResponseImage2);
        realtimeResponseImage3 = view.findViewById(R.id.realtimeResponseImage3);
        realtimeResponseImage4 = view.findViewById(R.id.realtimeResponseImage4);
        realtimeResponseImage5 = view.findViewById(R.id.realtimeResponseImage5);

        // The game manager singleton is obtained with the application context, and the activity's
        // back key is switched off while the question is shown.
        mGameManager = GameManager.getInstance(requireActivity().getApplicationContext());
        ((TaskActivity)requireActivity()).setBackKeyEnabled(false);

        btnConfirm.setOnClickListener(v -> confirmClicked());

        btnCancel.setOnClickListener(v -> {
            // In a live session the player first leaves the realtime task; the activity then
            // closes without submitting anything.
            if (mRealtimeManager != null) {
                mRealtimeManager.leaveTask(getActivity(), mStep.getTask());
            }

            // finish closes the whole activity, not only this fragment.
            requireActivity().finish();
        });

        // Get the step
        mStep = mGameManager.getStepByServerId(requireArguments().getInt("STEP"));

        // Is live gameplay active..?
        if (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
            // The realtime manager is taken only when both the game and the task are live; later
            // live-only code uses it without fetching it again.
            mRealtimeManager = RealtimeSessionManager.getInstance(requireActivity().getApplicationContext());
        }

        // If the step contains an asset, load it into the container
        if (!mStep.getAssetType().equals("None")) {
            // Any asset type other than the literal None shows the media container and loads a
            // child fragment, though loadQuestionAsset still adds nothing when the step has no
            // asset object.
            questionMediaContainer.setVisibility(View.VISIBLE);
            loadQuestionAsset();
        }

        // Handle the cancel button, it should be hidden if either:
        //  - A time limit is present
        //  - The group offers a choice of questions or the step does not permit answering later
        //  - If it is a live step
        if (mStep.getTimeLimit() > 0) {
            // INVISIBLE keeps the cancel button's space in the layout and leaves the splitter
            // showing, whereas the GONE branch below removes both from the layout.
            btnCancel.setVisibility(View.INVISIBLE);
            splitterHairline.setVisibility(View.VISIBLE);
        } else if ((mStep.getTask().getTaskGroup().getChoiceOfQuestions() | !mStep.getPermitLater())
                || (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay())) {
            btnCancel.setVisibility(View.GONE);
            splitterHairline.setVisibility(View.GONE);
        } else {
            btnCancel.setVisibility(View.VISIBLE);
            splitterHairline.setVisibility(View.VISIBLE);
        }

        // Handle answer fields and build text content
        boolean isPlayerOnlyMode = false; // Track if we're showing player-only content
        // The branches below decide whether this player's inputs are enabled and whether the
        // player sees the step's player-only text instead of the standard text.
        final Player player = mGameManager.getCurrentPlayer();
        
        // In forced live progression the realtime task decides: host-driven tasks enable inputs
        // only for the host, other tasks for every player. This branch uses mRealtimeManager,
        // which is assigned above only for live games and tasks.
        if (((TaskActivity)requireActivity()).forceLiveProgression() && mRealtimeManager.getCurrentRealtimeTask() != null) {
            if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() && mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager)) {
                // The step is host-driven and we are the host, show the answer fields
                setupAnswerFields(true);
            } else if (!mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven()) {
                // The step is for all players and we are a player, show the answer fields
                setupAnswerFields(true);
            } else {
                // The step is host-driven and we are not the host, don't show the answer fields
                setupAnswerFields(false);
                isPlayerOnlyMode = true; // Non-host players see player-only content
            }
        } else if (player.getTribe() == null || player.getServerId() == null) {
            // Without a tribe or server id there is no captain to defer to; show the answer fields
            setupAnswerFields(true);
        } else {
            // Get the captain of the player's tribe
            Player captain = PlayerManager.getCaptainForTribe(getActivity(), player.getTribe().getServerId());

            // Server ids are compared with equals as objects; a player without a captain or
            // without a server id is never treated as captain.
            boolean isCaptain = captain != null && player.getServerId() != null && player.getServerId().equals(captain.getServerId());

            // Taken together, the branches below disable inputs only when captains are enabled,
            // the task does not allow player answers and this player is not the tribe captain;
            // every other combination enables them.
            if (captain != null && isCaptain && mGameManager.getCurrentGame().isCaptainsEnabled()) {
                // Captains are enabled and we are a captain; show the answer fields
                setupAnswerFields(true);
            } else if (mGameManager.getCurrentGame().isCaptainsEnabled() && mStep.getTask().isAllowPlayerAnswers()) {
                // Captains are enabled, but the step is configured to allow all players to enter an answer; show the answer fields
                setupAnswerFields(true);
            } else if (!mGameManager.getCurrentGame().isCaptainsEnabled() || mStep.getTask().isAllowPlayerAnswers()) {
                // Captains are disabled; show the answer fields
                setupAnswerFields(true);
            } else {
                // Only the captain should see the answer fields
                setupAnswerFields(false);
                isPlayerOnlyMode = true; // Non-captains see player-only content
            }
        }

        // Set confirmation button text before deciding the active text panel
        setConfirmButtonText();

        // Text shown is player-only text when in player-only mode AND player_only text exists;
        // otherwise (including host/non-player-only-mode) it shows the standard text
        String rawText = mStep.getText();
        // Player-only text is chosen only when it has non-blank content; for example a value of
        // three spaces trims to empty and falls back to the standard step text.
        String playerText = isPlayerOnlyMode && mStep.getPlayerOnlyText() != null && !mStep.getPlayerOnlyText().trim().isEmpty()
                ? mStep.getPlayerOnlyText()
                : rawText;

        // Process the rich text field
        List<HtmlProcessor.TextSection> sections = HtmlProcessor.processHtmlToSections(getActivity(), playerText);

        // Each processed section becomes either a fixed 30-pixel spacer or a white 18sp TextView,
        // added to textContainer in section order.
        for (int i = 0; i < sections.size(); i++) {
            HtmlProcessor.TextSection section = sections.get(i);

            // Empty sections add only a spacer and skip TextView creation through the continue
            // below.
            if (section.isEmpty) {
                // Create an empty line spacer (30px height)
                View spacer = new View(getActivity());
                LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        30);
                spacer.setLayoutParams(spacerParams);
                textContainer.addView(spacer);
                continue;
            }

            // Create a TextView for this section
            TextView textView = new TextView(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);
            // LinkMovementMethod makes any link spans in the section text respond to taps,
            // coloured by the presentation text colour set below.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setGravity(section.gravity);
            // The style is applied before the explicit colour and size calls, so those later calls
            // override whatever the style sets for colour and size.
            textView.setTextAppearance(R.style.RegularTitle);
            textView.setText(section.text);
            textView.setLinkTextColor(ContextCompat.getColor(getActivity(), R.color.presentation_text));
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(18);

            // Add bottom margin for sections followed by non-empty sections
            if (i < sections.size() - 1 && !sections.get(i + 1).isEmpty) {
                // The 30-pixel gap is left out before an empty section, since that section adds
                // its own spacer; for sections text, text, empty, only the first TextView gets the
                // margin.
                LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                newLayoutParams.setMargins(0, 0, 0, 30);
                textView.setLayoutParams(newLayoutParams);
            }

            textContainer.addView(textView);
        }

        // Tell the player how many attempts they have
        String attemptsLeftText;
        // attemptsMade of exactly 0 selects first-try wording; null or any positive count selects
        // remaining-attempts wording. Singular wording is used for exactly one attempt in the
        // first case and for one or fewer in the second, so 0 remaining shows the singular
        // remaining text.
        if (mStep.getAttemptsMade() != null && mStep.getAttemptsMade() == 0) {
            if (mStep.getRemainingAttempts() == 1) {
                attemptsLeftText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_1_attempts_singular,
                        "question_1_attempts_singular",
                        null);
            } else {
                attemptsLeftText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_x_attempts_plural,
                        "question_x_attempts_plural",
                        mStep.getRemainingAttempts());
            }
        } else {
            if (mStep.getRemainingAttempts() > 1) {
                attemptsLeftText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_x_attempts_remaining_plural,
                        "question_x_attempts_remaining_plural",
                        mStep.getRemainingAttempts());
            } else {
                attemptsLeftText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_1_attempts_remaining_singular,
                        "question_1_attempts_remaining_singular",
                        null);
            }
        }

        // multipleChoiceMultipleAnswer is set inside setupAnswerFields, so this must stay after
        // that call; with two correct answers the label reads the expected-answers text for 2, a
        // dash, then the attempts text.
        if (multipleChoiceMultipleAnswer && mStep.getAnswers() != null) {
            String answersExpectedTemplate = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_x_answers_expected,
                    "question_x_answers_expected",
                    mStep.getAnswers().size());
            attemptsLeft.setText(answersExpectedTemplate + " - " + attemptsLeftText);
        } else {
            attemptsLeft.setText(attemptsLeftText);
        }

        // Deal with the scroll hint at the bottom of the screen to indicate to users that there is more content above
        scrollDownHintImg.setOnClickListener(v -> {
            // Tapping the hint scrolls toward the content's bottom edge; ScrollView clamps the
            // target to its maximum scroll position.
            quesScrollview.smoothScrollTo(0, quesScrollableContent.getBottom());
        });

        // Add a global layout listener for the questionScrollView
        quesScrollview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes the listener after the layout is complete to avoid multiple calls
                if (quesScrollview != null) {
                    // The listener removes itself on its first call, so the heights are measured
                    // only once even though global layout fires repeatedly.
                    quesScrollview.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    scrollviewHeight = quesScrollview.getMeasuredHeight();
                    scrollContentHeight = quesScrollableContent.getMeasuredHeight();
                    // The hint starts visible only when the content is taller than the viewport,
                    // for example 1400 px of content in a 900 px scroll view.
                    showScrollHint = scrollContentHeight > scrollviewHeight;
                    showHideScrollHint();
                }
            }
        });

        // Add a scroll listener to show/hide the scroll arrow
        quesScrollview.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // The 100-pixel slack hides the hint shortly before the true bottom: with a 900 px
            // viewport and 1400 px of content the hint shows up to a scrollY of 399 and hides from
            // 400.
            showScrollHint = ((scrollviewHeight + scrollY) < (scrollContentHeight - 100));
            showHideScrollHint();
        });

        // Adjust labels and visibility based on the stage in live gameplay
        if (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
            // Check to see if the player is the host. If not, hide the submit button.
            // Only applicable if the stage is host driven.
            if (mStep.getTask().isHostDriven()) {
                // In a host-driven live task, a player whose server id differs from the realtime
                // task's host id loses the confirm button; a player without a server id, or with
                // no current realtime task, keeps it.
                if (mGameManager.getCurrentPlayer().getServerId() != null && mRealtimeManager.getCurrentRealtimeTask() != null && !Objects.equals(mRealtimeManager.getCurrentRealtimeTask().getHostPlayerID(), mGameManager.getCurrentPlayer().getServerId())) {
                    btnConfirm.setVisibility(View.GONE);
                }
            }

            // Show the header at the top
            liveTaskTypeView.setVisibility(View.VISIBLE);

            // Localize and set up the correct prompt at the top
            if (mStep.getTask().isHostDriven()) {
                // The header prompt has three variants: this player is the host, another player is
                // the host, or every player answers.
                if (mStep.getTask().isHost(player, mRealtimeManager)) {
                    liveTaskTypeLabel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(
                            R.string.live_gameplay_host_is_you, "live_gameplay_host_is_you", null));
                } else {
                    liveTaskTypeLabel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(
                            R.string.live_task_host_warning, "live_task_host_warning", null));
                }
            } else {
                liveTaskTypeLabel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(
                        R.string.live_task_all_warning, "live_task_all_warning", null));
            }

            // Draws the player avatars and the host image for the current realtime state;
            // refreshLiveView returns early when there is no realtime task yet.
            refreshLiveView();
        } else {
            // Outside live gameplay both live panels are removed from the layout.
            liveView.setVisibility(View.GONE);
            liveTaskTypeView.setVisibility(View.GONE);
        }

        // Inset listeners are attached after the view tree is built because they look up child
        // views by id.
        applyWindowInsetsToQuestion(view);
        return view;
    }

    private void applyWindowInsetsToQuestion(View view) {
        // The root's listener returns the insets untouched, so the root applies no padding of its
        // own and its children still receive the full insets.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> insets);

        ViewCompat.setOnApplyWindowInsetsListener(quesScrollview, (v, insets) -> {
            Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
            int paddingBottom = Math.max(barInsets.bottom, imeInsets.bottom);
            // The scroll view takes the status-bar inset on top and the larger of the
            // navigation-bar and keyboard insets at the bottom; a 48 px bar with an 800 px open
            // keyboard gives 800 px of bottom padding.
            v.setPadding(v.getPaddingLeft(), barInsets.top, v.getPaddingRight(), paddingBottom);
            return insets;
        });

        View controls = view.findViewById(R.id.controls);
        // Controls, splitter and scroll hint are lifted with a bottom margin instead of padding,
        // using the same larger-of-bar-or-keyboard rule; each is skipped when the inflated layout
        // has no view with that id.
        if (controls != null) {
            ViewCompat.setOnApplyWindowInsetsListener(controls, (v, insets) -> {
                Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
                int paddingBottom = Math.max(barInsets.bottom, imeInsets.bottom);
                // The cast requires the view's parent to supply margin-capable layout params.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                params.bottomMargin = paddingBottom;
                v.setLayoutParams(params);
                return insets;
            });
        }

        View splitter = view.findViewById(R.id.splitter_hairline);
        if (splitter != null) {
            ViewCompat.setOnApplyWindowInsetsListener(splitter, (v, insets) -> {
                Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
                int paddingBottom = Math.max(barInsets.bottom, imeInsets.bottom);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                params.bottomMargin = paddingBottom;
                v.setLayoutParams(params);
                return insets;
            });
        }

        View scrollHint = view.findViewById(R.id.ques_scroll_down_hint);
        if (scrollHint != null) {
            ViewCompat.setOnApplyWindowInsetsListener(scrollHint, (v, insets) -> {
                Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
                int paddingBottom = Math.max(barInsets.bottom, imeInsets.bottom);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                // The hint sits 96 dp above the bottom inset; at density 3.0 with a 48 px bar that
                // is 288 + 48 = 336 px.
                params.bottomMargin = dpToPx(96) + paddingBottom;
                v.setLayoutParams(params);
                return insets;
            });
        }

        // Requests a new inset dispatch so the listeners run now instead of waiting for the next
        // system change.
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * Returns 0 once the fragment has no context; otherwise rounds to the nearest pixel, so 96 dp
     * at density 2.625 gives 252 px.
     */
    private int dpToPx(int dp) {
        if (getContext() == null) return 0;
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Decides what the confirm button means for this player: a plain step completion for a
     * non-answering player, a scored submission when the inputs are filled, or a confirmation
     * dialog offering to skip.
     */
    private void confirmClicked() {
        Bundle bundle = new Bundle();

        // Check if this is live gameplay
        boolean sendResultToTaskActivity = mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay();

        // Check whether or not the player is a captain
        boolean isCaptain = false;

        // The captain check is computed again here, as in onCreateView and setConfirmButtonText,
        // rather than kept in a field.
        Player captain = null;

        if (mGameManager.getCurrentPlayer().getTribe() != null) {
            captain = PlayerManager.getCaptainForTribe(getActivity(), mGameManager.getCurrentPlayer().getTribe().getServerId());
        }

        if (captain != null && mGameManager.getCurrentPlayer().getServerId() != null && mGameManager.getCurrentPlayer().getServerId().equals(captain.getServerId())) {
            isCaptain = true;
        }

        // Logs only whether a captain and a server id exist, not the ids themselves.
        Log.d(TAG, "isCaptain: " + isCaptain + " (captain=" + (captain != null) + ", currentPlayerServerId=" + (mGameManager.getCurrentPlayer().getServerId() != null) + ")");

        // Outside live play, a non-captain whose task does not accept player answers completes the
        // step without scoring, matching the Done or Next label setConfirmButtonText gives such
        // players.
        if (!sendResultToTaskActivity && !mStep.getTask().isAllowPlayerAnswers() && mGameManager.getCurrentGame().isCaptainsEnabled() && !isCaptain) {
            bundle.putString("RESULT", "STEP_COMPLETE");

            proceed(bundle);
            return;
        }

        // If we're here, the step should contain a submittable answer

        if (filledIn) {
            // Submit an answer
            mStep.setCorrect(calculateResult());

            // calculateResult, called just above, also stores the submitted answers on the step
            // and saves it. Only boolean multiple-choice steps get a correct or incorrect result
            // here; every other step type gets points feedback.
            if (mStep.isBooleanMultipleChoice()) {
                if (mStep.isCorrect()) {
                    bundle.putString("RESULT", "QUESTION_CORRECT");
                } else {
                    bundle.putString("RESULT", "QUESTION_INCORRECT");
                    // An incorrect boolean result also carries the ticked checkbox indexes in the
                    // bundle for the next stage.
                    bundle.putIntegerArrayList("BUNDLE_INDEX_OF_CHECKED_BOXES", indexesOfCheckedBoxes);
                }
            } else {
                bundle.putString("RESULT", "QUESTION_POINTS_FEEDBACK");
            }

            // The timer sound stops on submission, as it does on a confirmed skip below.
            mGameManager.stopTimerSound();

            if (sendResultToTaskActivity) {
                // In live play the attempt is counted and saved before proceed, so liveProgress
                // reads a step that already includes this attempt.
                mStep.incrementAttempts();
                mGameManager.updateStep(mStep);
            }

            proceed(bundle);
        } else {
            // With nothing filled in, pressing the button asks for confirmation before treating
            // the question as skipped.
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

            // Set alert dialog attributes
            builder.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(
                            R.string.question_pass_confirm_title, "question_pass_confirm_title", null))
                    .setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(
                            R.string.question_pass_confirm_message, "question_pass_confirm_message", null))
                    .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(
                            R.string.button_yes, "button_yes", null), (dialog, WhichButton) -> {
                        // The yes handler runs later, so it checks the fragment is still attached
                        // before proceed calls requireActivity.
                        if (isAdded()) {
                            bundle.putString("RESULT", "QUESTION_INCORRECT");
                            // SKIPPED makes liveProgress skip scoring and pass skipped to
                            // answerStep, and makes updateAnswerView show the skipped wording.
                            bundle.putBoolean("SKIPPED", true);

                            mGameManager.stopTimerSound();

                            if (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
                                mStep.incrementAttempts();
                                mGameManager.updateStep(mStep);
                            }

                            proceed(bundle);
                        }
                    })
                    .setNegativeButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(
                            R.string.button_no, "button_no", null), (dialog, WhichButton) -> { });

            // Kept in a field so onStop can dismiss it.
            skipDialog = builder.create();
            skipDialog.show();
        }

    }

    /**
     * Public so onStart can resume progression with its arguments bundle; forced live progression
     * goes through liveProgress, everything else straight to the activity's next stage.
     */
    public void proceed(Bundle bundle) {
        if (((TaskActivity)requireActivity()).forceLiveProgression()) {
            liveProgress(bundle);
        } else {
            ((TaskActivity)requireActivity()).loadNextStage(bundle);
        }
    }

    private void liveProgress(Bundle bundle) {
        Player player = mGameManager.getCurrentPlayer();
        // getBoolean yields false when SKIPPED was never put, as on a normal submission.
        Boolean skipped = bundle.getBoolean("SKIPPED");
        // A RESULT of TIME_UP marks a timeout; both a skip and a timeout leave correct false
        // without reading the inputs.
        Boolean timeout = (bundle.getString("RESULT") != null && Objects.equals(bundle.getString("RESULT"), "TIME_UP"));
        Boolean correct = false;

        // If the step has been skipped or timed out, we are not going to check the result
        if (!skipped && !timeout) {
            // Scores from the current inputs; on the confirm path this repeats the scoring
            // confirmClicked already did and stores the answers again.
            correct = calculateResult();
        }

        // Only the host of a host-driven task, or any player of an open task, submits, and only
        // once per fragment instance because submittedProgressForStep is reset in onCreate; every
        // other call falls through and does nothing.
        if (mRealtimeManager.getCurrentRealtimeTask() != null && (!mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() || mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager)) && !((TaskActivity)requireActivity()).submittedProgressForStep) {
            ((TaskActivity)requireActivity()).submittedProgressForStep = true;

            // Tell the RealtimeManager that the step has been answered
            mRealtimeManager.answerStep(getActivity(), mStep, correct, skipped);

            int remainingAttempts = mStep.getRemainingAttempts();

            // Reload the fragment if the answer was wrong, not skipped, and attempts remain
            boolean reloadFragment = !bundle.getBoolean("SKIPPED") && !correct && (remainingAttempts > 0);

            // A wrong, unskipped answer with attempts left reloads the step; for example two
            // attempts left and a wrong answer reloads, while a skip, a correct answer or zero
            // attempts left leads to progression.
            if (!correct && reloadFragment) {
                // The answer was wrong and the player has remaining attempts
                mRealtimeManager.getCurrentRealtimeTask().setReplaying(true);

                bundle.putInt("QUESTION_REMAINING_ATTEMPTS", remainingAttempts);

                // Loading the next stage will actually reload the current stage
                ((TaskActivity)requireActivity()).loadNextStage(bundle);
            } else {
                // The answer was correct or the player has no remaining attempts
                mRealtimeManager.progressStep(getActivity(), mStep, false);

                // The local response mirrors what was just submitted, using the stored submitted
                // answers for both the display and the raw answer lists, and is handed to the
                // activity before the view switches to the waiting summary.
                RealtimeResponse response = new RealtimeResponse();
                response.setPlayerId(player.getServerId());
                response.setStepId(mStep.getServerId());
                response.setPrettyAnswers(mStep.getSubmittedAnswers());
                response.setAnswers(mStep.getSubmittedAnswers());
                response.setAttempts(mStep.getAttemptsMade());
                response.setCorrect(correct);
                response.setSkipped(false);

                ((TaskActivity)requireActivity()).progressSubmitted(response);

                ((TaskActivity)requireActivity()).safeAddResponse(response);
                // Replay is cleared once the step has moved on.
                mRealtimeManager.getCurrentRealtimeTask().setReplaying(false);
                updateAnswerView(bundle);

                // The next stage loads at once unless the activity is still waiting for other
                // players, in which case the waiting summary stays on screen.
                if (!((TaskActivity)requireActivity()).isWaitingForOtherPlayers()) {
                    ((TaskActivity)requireActivity()).loadNextStage(bundle);
                }
            }
        }
    }

    /**
     * Replaces the inputs with a summary of what the player did followed by the waiting text, and
     * hides the attempts label, the answer area and the image grid.
     */
    private void updateAnswerView(Bundle bundle) {
        String answerHeading;

        if (bundle.getBoolean("SKIPPED")) {
            answerHeading = StringTranslator.getInstance(getActivity()).localizedStringForKey(
                    R.string.live_question_skipped,
                    "live_question_skipped",
                    null);
        } else if (bundle.getString("RESULT") != null && Objects.equals(bundle.getString("RESULT"), "TIME_UP")) {
            answerHeading = StringTranslator.getInstance(getActivity()).localizedStringForKey(
                    R.string.live_question_timeout,
                    "live_question_timeout",
                    null);
        } else {
            // Step types outside the listed cases keep an empty heading, so only the waiting text
            // appears.
            answerHeading = "";

            switch (mStep.getType()) {
                case "ChallengeStep":
                case "VideoChallengeStep":
                case "PictureChallengeStep":
                    answerHeading = StringTranslator.getInstance(getActivity()).localizedStringForKey(
                            R.string.live_question_you_responded,
                            "live_question_you_responded",
                            null) + "\n";

                    break;
                case "QuestionStep":
                    // A copy of the stored answers; the one- and two-answer cases build the whole
                    // heading themselves and break early.
                    ArrayList<String> submittedAnswers = new ArrayList<>(mStep.getSubmittedAnswers());

                    // One answer gives the answered prefix followed by "A"; two give "A", the
                    // localized joiner and "B".
                    if (submittedAnswers.size() == 1) {
                        answerHeading = StringTranslator.getInstance(getActivity()).localizedStringForKey(
                                R.string.live_question_you_answered,
                                "live_question_you_answered",
                                null) + " \"" + submittedAnswers.get(0) + "\"\n";
                        break;
                    } else if (submittedAnswers.size() == 2) {
                        answerHeading = StringTranslator.getInstance(getActivity()).localizedStringForKey(
                                R.string.live_question_you_answered,
                                "live_question_you_answered",
                                null) + " \"" + submittedAnswers.get(0) + "\" " + StringTranslator.getInstance(getActivity()).localizedStringForKey(
                                R.string.live_question_you_answered_and,
                                "live_question_you_answered_and",
                                null) + " \"" + submittedAnswers.get(1) + "\"\n";
                        break;
                    } else if (!submittedAnswers.isEmpty()) {
                        // Three or more answers are joined with quote-comma-quote between them, so
                        // A, B and C become A", "B", "C before the outer quotes are added.
                        StringBuilder answersBuilder = new StringBuilder();

                        // The outer quotes are added when the heading is wrapped below
                        Iterator<String> iterator = submittedAnswers.iterator();
                        answersBuilder.append(iterator.next());

                        while (iterator.hasNext()) {
                            answersBuilder.append("\", \"").append(iterator.next());
                        }

                        answerHeading = answersBuilder.toString();
                    }

                    // Reached for three or more answers or for none; with none, the prefix is
                    // followed by an empty pair of quotes.
                    answerHeading = StringTranslator.getInstance(getActivity()).localizedStringForKey(
                            R.string.live_question_you_answered,
                            "live_question_you_answered",
                            null) + " \"" + answerHeading + "\"\n";

                    break;
            }
        }

        // Continue in any case
        answerHeading += StringTranslator.getInstance(getActivity()).localizedStringForKey(
                R.string.live_question_waiting,
                "live_question_waiting",
                null);

        // The waiting text has already been appended to every variant of the heading.
        txtAnswerText.setText(answerHeading);
        txtAnswerText.setVisibility(View.VISIBLE);

        attemptsLeft.setVisibility(View.GONE);
        answerArea.setVisibility(View.GONE);
        imageContainer.setVisibility(View.GONE);
    }

    /**
     * Recomputes the button label and its state from filledIn, permitPass and the player's role;
     * called at start and after every input change.
     */
    private void setConfirmButtonText() {
        boolean isCaptain = false;

        boolean isLiveMode = mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay();

        // Get the captain of the player's tribe
        Player captain = null;

        if (mGameManager.getCurrentPlayer().getTribe() != null) {
            captain = PlayerManager.getCaptainForTribe(getActivity(), mGameManager.getCurrentPlayer().getTribe().getServerId());
        }

        if (captain != null && mGameManager.getCurrentPlayer().getServerId() != null && mGameManager.getCurrentPlayer().getServerId().equals(captain.getServerId())) {
            isCaptain = true;
        }

        // Players who may answer (live play, open tasks, captains disabled, or the captain) get
        // Submit or Pass; other players get Done on the last step or Next, matching the completion
        // path in confirmClicked.
        if (isLiveMode || mStep.getTask().isAllowPlayerAnswers() || !mGameManager.getCurrentGame().isCaptainsEnabled() || isCaptain) {
            Player player = mGameManager.getCurrentPlayer();
            String buttonText;

            // A filled-in question always reads Submit; an empty one reads Pass when passing is
            // permitted and Submit otherwise.
            if (filledIn) {
                buttonText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_submit, "button_submit", null);
            } else if (mStep.isPermitPass()) {
                buttonText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_pass, "button_pass", null);
            } else {
                buttonText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_submit, "button_submit", null);
            }

            btnConfirm.setText(buttonText);

            // A passable step keeps the button clickable even when empty, which leads
            // confirmClicked to the skip dialog; a non-passable step stays at half alpha and
            // unclickable until filled in.
            if (mStep.isPermitPass()) {
                // Pass button, always active
                btnConfirm.setAlpha(1.0f);
                btnConfirm.setClickable(true);
            } else {
                // Submit button, active based on whether the user has filled in the required number of answers
                if (filledIn) {
                    btnConfirm.setAlpha(1.0f);
                    btnConfirm.setClickable(true);
                } else {
                    btnConfirm.setAlpha(0.5f);
                    btnConfirm.setClickable(false);
                }
            }

            // Players who are not the host of a host-driven task see how many players have
            // progressed, for example Submit (2/3). An empty player list counts as one and the
            // progressed count is capped, so 4 progressed among 3 players shows 3/3.
            if (((TaskActivity)requireActivity()).forceLiveProgression() && mRealtimeManager.getCurrentRealtimeTask() != null && (!mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() || !mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager))) {
                int numPlayers = mRealtimeManager.getCurrentRealtimeTask().getPlayers().size();
                int progressed = ((TaskActivity)requireActivity()).progressedPlayerIds.size();

                if (numPlayers == 0) {
                    numPlayers = 1;
                }

                if (progressed > numPlayers) {
                    progressed = numPlayers;
                }

                btnConfirm.setText(buttonText + " (" + progressed + "/" + numPlayers + ")");
            }
        } else {
            if (requireArguments().getBoolean("LAST_STEP", false)) {
                btnConfirm.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_done, "button_done", null));
            } else {
                btnConfirm.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_next, "button_next", null));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies the hint's visibility from the last computed flag when the fragment returns
        // to the foreground.
        showHideScrollHint();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Arguments are read on every start and this method does not remove the action, so it runs
        // again on each later start while it stays in the arguments.
        Bundle arguments = getArguments();

        if (arguments != null) {
            String fragmentAction = arguments.getString("FRAGMENT_ACTION");

            if (fragmentAction != null) {
                // Each action runs only its own case.
                switch (fragmentAction) {
                    case "refresh_submit_button":
                        refreshSubmitButtonForLiveGameplay();

                        break;
                    case "refresh_live_text":
                        updateLiveNameLabel(arguments.getString("liveName"));
                        updateLiveActionLabel(arguments.getString("liveAction"));

                        break;
                    case "refresh_live_view":
                        refreshLiveView();

                        break;
                    case "proceed_live_view":
                        // The arguments bundle itself becomes the result bundle, so any RESULT or
                        // SKIPPED it carries drives liveProgress or the next stage.
                        proceed(arguments);

                        break;
                }
            }

            String secondaryFragmentAction = arguments.getString("SECONDARY_FRAGMENT_ACTION");

            // A secondary action allows one extra live-view refresh in the same start, after the
            // primary action has run.
            if (secondaryFragmentAction != null && "refresh_live_view".equals(secondaryFragmentAction)) {
                refreshLiveView();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touch continues to its normal handling.
        showHideScrollHint();
        return false;
    }

    // The scroll down hint should show only if the content is longer than the scroll view
    private void showHideScrollHint() {
        if (showScrollHint) {
            scrollDownHintImg.setVisibility(View.VISIBLE);
        } else {
            scrollDownHintImg.setVisibility(View.GONE);
        }
    }

    @Override
    public void imageSelected(int position) {
        // The adapter's setSelectedPosition result decides validity; a rejected tap clears both
        // the selection and filledIn, so the button returns to its unfilled state.
        Log.i(TAG, "imageSelected: " + position);

        if (mImageAnswerAdapter != null) {
            // The adapter will determine if this selection is valid
            if (mImageAnswerAdapter.setSelectedPosition(position)) {
                imageSelected = position;
                mGameManager.playCompleteSound();
                filledIn = true;
            } else {
                imageSelected = -1;
                filledIn = false;
            }

            setConfirmButtonText();
        }
    }

    /**
     * Waits for a layout pass in which the grid has items, then fixes its height so every row
     * shows without the grid scrolling on its own.
     */
    private void setupImageRecyclerViewHeight() {
        if (imageRecyclerView != null && mImageAnswerAdapter != null) {
            // Use a ViewTreeObserver to ensure the layout is measured before accessing item views
            imageRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Check if there are any children to measure
                    if (imageRecyclerView.getChildCount() > 0) {
                        // Remove the listener to avoid it being called multiple times
                        imageRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // The item children have their height, it can be applied to the main recycler view
                        // to fit all layers on the screen without needing to scroll.
                        View firstChild = imageRecyclerView.getChildAt(0);

                        // The listener was already removed above, so a first child with zero
                        // height leaves the grid at its current size for good.
                        if (firstChild != null && firstChild.getHeight() > 0) {
                            int singleItemHeight = firstChild.getHeight();
                            // All items are sized from the first child's height; 5 images in 2
                            // columns give 3 rows, so 180 px items make 540 px plus the top and
                            // bottom padding.
                            int rowCount = (int) Math.ceil((double) mImageAnswerAdapter.getItemCount() /2);
                            int totalHeight = (singleItemHeight * rowCount)
                                    + imageRecyclerView.getPaddingTop()
                                    + imageRecyclerView.getPaddingBottom();

                            ViewGroup.LayoutParams params = imageRecyclerView.getLayoutParams();
                            if (params != null) {
                                params.height = totalHeight;
                                imageRecyclerView.setLayoutParams(params);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds a centred row of one-digit boxes, one per entry of the step's possible answers, and
     * marks the step as a PIN question for scoring.
     */
    private void setupNumericPinFields(int numDigits, boolean fieldsEnabled) {
        numericPinAnswers = true;
        numericPinFields = new ArrayList<>(numDigits);

        // Create a horizontal layout for the PIN fields
        LinearLayout pinLayout = new LinearLayout(getContext());
        pinLayout.setOrientation(LinearLayout.HORIZONTAL);
        pinLayout.setGravity(Gravity.CENTER);
        pinLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Create PIN fields
        for (int i = 0; i < numDigits; i++) {
            EditText pinField = new EditText(getContext());
            pinField.setGravity(Gravity.CENTER);
            pinField.setBackgroundResource(R.drawable.field_code_entry_landing);
            pinField.setSingleLine(true);
            pinField.setHint("?");
            pinField.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            pinField.setTextSize(20);
            pinField.setInputType(InputType.TYPE_CLASS_NUMBER);
            // setFilters replaces the field's filter list, so these boxes carry only the
            // one-character limit and not the class's character filter.
            pinField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1)});

            // Set fixed dimensions (45dp width and height)
            int fieldSizeInPx = (int) (45 * getResources().getDisplayMetrics().density);
            pinField.setMinimumWidth(fieldSizeInPx);
            pinField.setMinHeight(fieldSizeInPx);

            // Set tag to identify the field
            pinField.setTag(i);
            final int position = i;

            // Move back to the previous field when deleting from an empty one
            pinField.setOnKeyListener((v, keyCode, event) -> {
                // Only a delete press on an already empty box moves focus back, never from the
                // first box, and returning true consumes that key.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                    if (pinField.getText().toString().isEmpty() && position > 0) {
                        numericPinFields.get(position - 1).requestFocus();
                        return true;
                    }
                }
                return false;
            });

            // Add text watcher to handle auto-advance
            pinField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Reacts only when a digit is present; clearing a box leaves focus and
                    // filledIn as they are.
                    if (s.length() == 1) {
                        int currentIndex = (int)pinField.getTag();
                        // Play a sound to indicate completion
                        mGameManager.playCompleteSound();
                        // Auto-advance to next field if not the last field
                        if (currentIndex < numericPinFields.size() - 1) {
                            // Focus moves forward after each digit; only a digit entered in the
                            // last box checks completeness, so boxes filled out of order count as
                            // complete once the last box receives a digit while the others are
                            // full.
                            numericPinFields.get(currentIndex + 1).requestFocus();
                        } else {
                            // Check if all fields are filled
                            checkAllPinFields();
                        }
                    }
                }
            });

            // Disable fields if not interactive
            if (!fieldsEnabled) {
                // Disabled boxes are still added, so a player without input rights sees the layout
                // of the code.
                pinField.setEnabled(false);
            }

            // Add margin between fields
            LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(
                    fieldSizeInPx, fieldSizeInPx);
            // 8 dp on each side, truncated to whole pixels.
            fieldParams.setMargins(
                    (int)(8 * getResources().getDisplayMetrics().density),
                    0,
                    (int)(8 * getResources().getDisplayMetrics().density),
                    0);

            pinLayout.addView(pinField, fieldParams);
            numericPinFields.add(pinField);
        }

        // Add the PIN layout to the answer area
        answerArea.addView(pinLayout);
    }

    /**
     * Sets filledIn and refreshes the button once every box holds a character; while any box is
     * empty nothing changes.
     */
    private void checkAllPinFields() {
        boolean allFilled = true;
        for (EditText field : numericPinFields) {
            if (field.getText().toString().isEmpty()) {
                allFilled = false;
                break;
            }
        }

        if (allFilled) {
            filledIn = true;
            setConfirmButtonText();
        }
    }

    /**
     * Picks one input kind in priority order: numeric match type, then no answer index (free
     * text), then images when the first image option has an S3 key, then one correct answer (radio
     * buttons), else several (checkboxes). With fieldsEnabled false the inputs are built but
     * inert, except free-text boxes, which are then not added at all.
     */
    private void setupAnswerFields(boolean fieldsEnabled) {
        // If it's a numeric PIN question, show one box per digit of the answer
        if ("numeric".equals(mStep.getAnswerMatchType())) {
            // The number of PIN boxes equals the number of possible-answer entries, and scoring
            // compares each entry with the box at the same position.
            setupNumericPinFields(mStep.getPossibleAnswers().size(), fieldsEnabled);
        } else {
            // A null or -1 answer index means there is no option to pick, so the player types
            // answers, one box per expected answer.
            if (mStep.getAnswer() == null || mStep.getAnswer() == -1) {
                for (int idx = 0; idx < mStep.getExpectedAnswerCount(); idx++) {
                    // Create a new EditText
                    EditText editText = (EditText) LayoutInflater.from(getActivity())
                            .inflate(R.layout.edit_text_box, answerArea, false);

                    LinearLayout.LayoutParams linLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) (40 * requireActivity().getResources().getDisplayMetrics().density + 0.5f) // Convert 40dp to pixels
                    );
                    linLayoutParams.setMargins(0, 0, 0, (int) (15 * requireActivity().getResources().getDisplayMetrics().density + 0.5f));

                    // Set the margin parameters
                    editText.setLayoutParams(linLayoutParams);

                    // Create the EditText that is added to the answer area
                    EditText answerEditText = (EditText) LayoutInflater.from(getActivity())
                            .inflate(R.layout.edit_text_box, answerArea, false);

                    if (answerEditText != null) {
                        answerEditText.setId(1089); // Set the ID of the EditText
                        // Every free-text box carries the character filter defined on the class.
                        answerEditText.setFilters(new InputFilter[]{filter}); // Set the input filter

                        answerEditText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) { }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Any box with non-blank text sets filledIn; the flag is not
                                // cleared here when the text is removed again.
                                if (!s.toString().trim().isEmpty()) {
                                    filledIn = true;
                                    setConfirmButtonText();
                                }
                            }
                        });

                        answerEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        // Hints are numbered from 1, so the second box gets the placeholder for
                        // answer 2.
                        answerEditText.setHint(StringTranslator.getInstance(getActivity()).localizedStringForKey(
                                R.string.answer_x_placeholder,
                                "answer_x_placeholder",
                                idx + 1));

                        // Scoring later reads these boxes back as the first children of
                        // answerArea, in the order they are added here.
                        if (fieldsEnabled) {
                            answerArea.addView(answerEditText);
                        }
                    }
                }
            } else if (mStep.getPossibleImageAnswers() != null && !mStep.getPossibleImageAnswers().isEmpty() && !TextUtils.isEmpty(mStep.getPossibleImageAnswers().get(0).getS3Key())) {
                // Show the images
                imageAnswers = true;

                // The grid takes the place of the normal answer area for image answers.
                answerArea.setVisibility(View.GONE);
                imageContainer.setVisibility(View.VISIBLE);

                // Initialize the GridLayoutManager
                GridLayoutManager gridLayoutManager = new GridLayoutManager(requireActivity().getApplicationContext(), 2);

                // Two columns; nested scrolling is off and the height is set explicitly
                // afterwards, so the grid scrolls with the question instead of by itself.
                imageRecyclerView.setLayoutManager(gridLayoutManager);
                imageRecyclerView.setNestedScrollingEnabled(false);
                imageRecyclerView.setHasFixedSize(false);
                imageRecyclerView.setClipToPadding(false);

                ArrayList<String> imageList = new ArrayList<>();

                for (int i = 0; i < mStep.getPossibleImageAnswers().size(); i++) {
                    String imageUrl = mStep.getPossibleImageAnswers().get(i).getS3Key();

                    Log.i(TAG, "s3Key of picture in multipicture: :" + imageUrl);

                    // Only the S3 keys go to the adapter, in option order, so adapter positions
                    // match option indexes.
                    imageList.add(imageUrl);
                }

                // The fragment is passed as the selection listener, and the adapter receives
                // fieldsEnabled.
                mImageAnswerAdapter = new ImageAnswerAdapter(getActivity(), imageList, this, fieldsEnabled);

                // Set the adapter for the RecyclerView
                imageRecyclerView.setAdapter(mImageAnswerAdapter);
                setupImageRecyclerViewHeight();
            } else if (mStep.getAnswers().size() <= 1) {
                multipleChoiceSingleAnswer = true;

                // Build the RadioGroup that is added to the answer area
                RadioGroup radioGroup = (RadioGroup) LayoutInflater.from(getActivity())
                        .inflate(R.layout.answer_multiple_choice_container, answerArea, false);

                // One layout params object, with a 15 dp bottom margin rounded to pixels, is
                // shared by every radio button.
                RadioGroup.LayoutParams newLayoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                newLayoutParams.bottomMargin = (int) ((15 * getResources().getDisplayMetrics().density) + 0.5f);

                // Add RadioButtons to the RadioGroup
                for (int idx = 0; idx < mStep.getPossibleAnswers().size(); idx++) {
                    RadioButton radioButton = new RadioButton(getActivity());
                    radioButton.setId(idx + 99);
                    radioButton.setPadding(-(int) ((20 * getResources().getDisplayMetrics().density) + 0.5f), 0, 0, 0);
                    radioButton.setTextColor(getResources().getColor(R.color.black));
                    radioButton.setLayoutParams(newLayoutParams);
                    radioButton.setBackgroundResource(R.drawable.multiplechoice_background);
                    radioButton.setButtonDrawable(R.drawable.multiplechoice_radio);

                    // Inert buttons lose their radio drawable and get 50 dp of left padding,
                    // leaving only the styled option text.
                    if (!fieldsEnabled) {
                        radioButton.setPadding((int) ((50 * getResources().getDisplayMetrics().density) + 0.5f), 0, 0, 0);
                        radioButton.setButtonDrawable(null);
                    }

                    radioButton.setText(mStep.getPossibleAnswers().get(idx));
                    radioButton.setTextSize(18);
                    radioGroup.addView(radioButton);
                }

                // Only enabled groups react; the first check makes the question filled in, plays
                // the sound, and a later change of choice keeps it filled.
                radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                    if (fieldsEnabled) {
                        mGameManager.playCompleteSound();
                        filledIn = true;
                        setConfirmButtonText();
                    }
                });
                // calculateResult later finds this group by its layout id, mc_radio_group.
                answerArea.addView(radioGroup);
            } else {
                // Show MC with multiple answers
                multipleChoiceMultipleAnswer = true;

                ArrayList<CheckBox> listOfCheckBoxes = new ArrayList<>();
                for (int idx = 0; idx < mStep.getPossibleAnswers().size(); idx++) {
                    AppCompatCheckBox newCheckBox;
                    LinearLayout.LayoutParams newLayoutParams;

                    newCheckBox = new AppCompatCheckBox(requireActivity());

                    newLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    newLayoutParams.bottomMargin = (int) ((15 * getResources().getDisplayMetrics().density) + 0.5f);
                    // leftMargin is 8 raw pixels, while the bottom margin and the padding are
                    // converted from dp.
                    newLayoutParams.leftMargin = 8;
                    newCheckBox.setPadding((int) ((8 * getResources().getDisplayMetrics().density) + 0.5f), 0, 0, 0);
                    newCheckBox.setTextColor(getResources().getColor(R.color.black));

                    // Set the button tint list using a ColorStateList
                    int[][] states = new int[][]{
                            new int[]{android.R.attr.state_checked}, // checked state
                            new int[]{-android.R.attr.state_checked} // unchecked state
                    };

                    // Both states share white, so the box tint does not change when ticked.
                    int[] colors = new int[]{
                            Color.WHITE, // color for checked state
                            Color.WHITE // color for unchecked state
                    };

                    ColorStateList colorStateList = new ColorStateList(states, colors);
                    newCheckBox.setButtonTintList(colorStateList);
                    newCheckBox.setBackgroundResource(R.drawable.multiplechoice_background);
                    newCheckBox.setLayoutParams(newLayoutParams);
                    newCheckBox.setText(mStep.getPossibleAnswers().get(idx));
                    listOfCheckBoxes.add(newCheckBox);

                    // Inert checkboxes are made unclickable but are still added and listed.
                    if (!fieldsEnabled) {
                        newCheckBox.setClickable(false);
                    }

                    // Captured index, added to and removed from indexesOfCheckedBoxes as the box
                    // is ticked and unticked.
                    final int checkBoxIndex = idx;

                    // Handle tracking to disable checkboxes if the max number of answers is selected
                    newCheckBox.setOnCheckedChangeListener((checkBox, isChecked) -> {
                        // Play a sound to indicate selection/deselection
                        mGameManager.playCompleteSound();

                        // Ticking increases the count while it is below the number of correct
                        // answers; unticking decreases it and drops the box's index.
                        if (isChecked) {
                            if (numberOfCheckedBoxes == (mStep.getAnswers().size() - 1)) {
                                // Increment the checked boxes to reach the limit
                                numberOfCheckedBoxes++;
                            } else if (numberOfCheckedBoxes < mStep.getAnswers().size()) {
                                // Increment if the checked boxes have not reached the limit
                                numberOfCheckedBoxes++;
                            } else {
                                newCheckBox.setChecked(false); // Uncheck the box if limit is reached
                            }

                            // Keep track of checked checkboxes
                            indexesOfCheckedBoxes.add(checkBoxIndex);

                            Log.i(TAG, "numberOfCheckedBoxes++ " + numberOfCheckedBoxes);
                        } else {
                            // If a checkbox is being unchecked, decrement the number of checked boxes
                            numberOfCheckedBoxes--;

                            // Stop tracking the checkbox index when it's unchecked
                            indexesOfCheckedBoxes.remove((Integer) checkBoxIndex);

                            Log.i(TAG, "numberOfCheckedBoxes-- " + numberOfCheckedBoxes);
                        }

                        // Once the count equals the number of correct answers, every unticked box
                        // is dimmed to 0.7 and made unclickable; any lower count restores all
                        // boxes. With two correct answers, the second tick locks the remaining
                        // options and unticking one unlocks them.
                        for (CheckBox checkbox : listOfCheckBoxes) {
                            // If every box isn't ticked, means there's room to enable other boxes
                            if (numberOfCheckedBoxes == mStep.getAnswers().size()) {
                                // Disable other checkboxes if the max limit is reached
                                if (!checkbox.isChecked()) {
                                    checkbox.setAlpha(0.7f);
                                    checkbox.setClickable(false);
                                }
                            } else {
                                // Enable all checkboxes if limit is not reached
                                checkbox.setAlpha(1.0f);
                                checkbox.setClickable(true);
                            }
                        }

                        // The button is active with the full set ticked, which also marks the
                        // question filled, and with none ticked, where setConfirmButtonText then
                        // picks Pass or a dimmed Submit; a partial selection dims it.
                        if (numberOfCheckedBoxes == mStep.getAnswers().size()) {
                            btnConfirm.setAlpha(1.0f);
                            btnConfirm.setClickable(true);

                            filledIn = true;
                            setConfirmButtonText();
                        } else if (numberOfCheckedBoxes == 0) {
                            btnConfirm.setAlpha(1.0f);
                            btnConfirm.setClickable(true);

                            setConfirmButtonText();
                        } else {
                            btnConfirm.setAlpha(0.5f);
                            btnConfirm.setClickable(false);
                        }
                    });

                    answerArea.addView(newCheckBox);
                }
            }
        }
    }

    /**
     * Disables the confirm button once the current player's id is among those the activity records
     * as progressed, then refreshes the label and its progress counter. setEnabled here is
     * separate from the clickable flag setConfirmButtonText manages.
     */
    void refreshSubmitButtonForLiveGameplay() {
        Player player = mGameManager.getCurrentPlayer();
        btnConfirm.setEnabled(!((TaskActivity)requireActivity()).progressedPlayerIds.contains(player.getServerId()));
        setConfirmButtonText();
    }

    /**
     * Called from onStart for the refresh_live_text action, together with updateLiveActionLabel.
     */
    void updateLiveNameLabel(String name) {
        liveNameLabel.setText(name);
    }

    void updateLiveActionLabel(String action) {
        liveActionLabel.setText(action);
    }

    /**
     * Scores the current inputs by input kind, stores the player's submitted answers on the step
     * and saves the step through the game manager before returning.
     */
    private Boolean calculateResult() {
        if (multipleChoiceSingleAnswer) {
            RadioGroup radioGroup = answerArea.findViewById(R.id.mc_radio_group);
            RadioButton checkedRadioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

            // The option index is the checked button's position in the group, which matches option
            // order because the buttons were added in that order.
            int checkedIndex = radioGroup.indexOfChild(checkedRadioButton);

            // Store the submitted answer
            ArrayList<String> submittedAnswers = new ArrayList<>();
            // The option's text, not its index, is stored as the submitted answer.
            submittedAnswers.add(mStep.getPossibleAnswers().get(checkedIndex));

            mStep.setSubmittedAnswers(submittedAnswers);
            mGameManager.updateStep(mStep);

            // You got it correct!
            return checkedIndex == mStep.getAnswer();
        } else if (multipleChoiceMultipleAnswer) {
            // Correct indexes [1, 3] with boxes 1 and 2 ticked leave [3] after removal, so the
            // result is false, and only option 1's text is stored, since only ticked correct
            // options are collected.
            ArrayList<Integer> correctIndices = new ArrayList<>(mStep.getAnswers());

            // Track correct chosen answers
            ArrayList<Integer> toRemove = new ArrayList<>();

            // Store the submitted answers
            ArrayList<String> submittedAnswers = new ArrayList<>();

            // Loop through the selected answers, if found in the correct answers
            for (int i = 0; i < correctIndices.size(); i++) {
                int number = correctIndices.get(i);

                if (indexesOfCheckedBoxes.contains(number)) {
                    submittedAnswers.add(mStep.getPossibleAnswers().get(number));
                    toRemove.add(number);
                }
            }

            correctIndices.removeAll(toRemove);

            // Return true if nothing was left. Everything was removed and all selected answers were correct!
            mStep.setSubmittedAnswers(submittedAnswers);
            mGameManager.updateStep(mStep);

            return correctIndices.isEmpty();
        } else if (imageAnswers) {
            // Unboxes the step's answer index for the comparison below.
            int answerImage = mStep.getAnswer();

            // Store the submitted answer
            ArrayList<String> submittedAnswer = new ArrayList<>();
            // The stored submission is the tapped image's option text, if an image is selected.
            // Correctness is judged only by comparing imageSelected with getAnswer().
            if (imageSelected >= 0) {
                // Image answers store the option text at the chosen position, so the text list is
                // indexed by image position; no selection stores an empty list.
                submittedAnswer.add(mStep.getPossibleAnswers().get(imageSelected));
            }

            mStep.setSubmittedAnswers(submittedAnswer);
            mGameManager.updateStep(mStep);

            // You got it correct!
            return imageSelected == answerImage;
        } else if (numericPinAnswers) {
            // Collect all digits
            ArrayList<String> submittedAnswers = new ArrayList<>();

            // Each box contributes its trimmed text, an empty string for an unfilled box.
            for (EditText field : numericPinFields) {
                submittedAnswers.add(field.getText().toString().trim());
            }

            // Save the result
            mStep.setSubmittedAnswers(submittedAnswers);
            mGameManager.updateStep(mStep);

            // Check answers by comparing numerical values instead of string representations
            if (submittedAnswers.size() == mStep.getPossibleAnswers().size()) {
                for (int i = 0; i < mStep.getPossibleAnswers().size(); i++) {
                    String possibleAnswer = mStep.getPossibleAnswers().get(i);
                    String submitted = submittedAnswers.get(i);

                    try {
                        int possibleAnswerNum = Integer.parseInt(possibleAnswer);
                        int submittedNum = Integer.parseInt(submitted);

                        if (possibleAnswerNum != submittedNum) {
                            return false; // If any digit doesn't match, the answer is incorrect
                        }
                    } catch (NumberFormatException e) {
                        return false; // If either is not a valid number, fail validation
                    }
                }
                return true; // All digits match
            }
            // A box count different from the entry count is scored as incorrect.
            return false;
        } else {
            ArrayList<EditText> editTextList = new ArrayList<>();
            ArrayList<String> submittedAnswers = new ArrayList<>();

            int answersCorrect = 0;

            for (int idx = 0; idx < mStep.getExpectedAnswerCount(); idx++) {
                // Takes the first expectedAnswerCount children of answerArea as the answer boxes,
                // in the order setupAnswerFields added them.
                EditText editText = (EditText) answerArea.getChildAt(idx);

                editTextList.add(editText);
            }

            // Create a mutable copy of possibleAnswers
            ArrayList<String> possibleAnswers = new ArrayList<>(mStep.getPossibleAnswers());

            // Create a ListIterator from the mutable list
            ListIterator<String> listIterator = possibleAnswers.listIterator();

            // Use the ListIterator to modify elements
            while (listIterator.hasNext()) {
                String element = listIterator.next();
                // Possible answers are normalised to trimmed lower case with the typographic
                // apostrophe turned into a plain one, so typed answers compare without regard to
                // case.
                listIterator.set(element.trim().toLowerCase().replace("’", "'"));
            }

            // Every box's trimmed text is recorded as submitted, whether or not it scores.
            for (EditText editAnswer : editTextList) {
                if (editAnswer.getText() != null) {
                    submittedAnswers.add(editAnswer.getText().toString().trim());

                    // Just an exact text match
                    if (mStep.getAnswerMatchType().equals("exact")) {
                        // Both typographic quote forms in the typed text become a plain apostrophe
                        // before the trimmed, lower-cased lookup.
                        String userAnswer = editAnswer.getText().toString().replace("’", "'");
                        String cleanAnswer = userAnswer.replace("‘", "'");

                        // With possible answers red and blue and boxes Blue and blue, the first
                        // matches and removes blue and the second finds nothing, so one of two
                        // counts and the result is incorrect.
                        if (possibleAnswers.contains(cleanAnswer.trim().toLowerCase())) {
                            answersCorrect++;

                            // Remove it from the list in case another duplicate
                            // possible answer exists in the next edit text box..
                            possibleAnswers.remove(cleanAnswer.trim().toLowerCase());
                        }
                    } else if (mStep.getAnswerMatchType().equals("numeric")) {
                        // Only compare when there is one answer per possible answer
                        if (editTextList.size() == mStep.getPossibleAnswers().size()) {
                            // Compares every box with the entry at its position; when all match,
                            // the full expected count is credited at once.
                            boolean isCorrect = true;

                            for (int i = 0; i < mStep.getPossibleAnswers().size(); i++) {
                                String possibleAnswer = mStep.getPossibleAnswers().get(i);
                                String submittedAnswer = editTextList.get(i).getText().toString().trim();

                                try {
                                    int possibleAnswerNum = Integer.parseInt(possibleAnswer);
                                    int submittedNum = Integer.parseInt(submittedAnswer);

                                    if (possibleAnswerNum != submittedNum) {
                                        isCorrect = false; // If any digit doesn't match, the answer is incorrect
                                        break;
                                    }
                                } catch (NumberFormatException e) {
                                    isCorrect = false; // If either is not a valid number, the answer is incorrect
                                    break;
                                }
                            }

                            if (isCorrect) {
                                answersCorrect = mStep.getExpectedAnswerCount();
                            }
                        }
                    } else if (mStep.getAnswerMatchType().equals("keyword")) {
                        // A possible answer counts when any of its words equals any
                        // whitespace-separated word of the typed text, so eiffel tower is matched
                        // by the tower; a matched answer is removed so it cannot count again for
                        // another box.
                        for (int i = 0; i < possibleAnswers.size(); i++) {
                            String currentPossibleAnswer = possibleAnswers.get(i);
                            String[] currentPossibleAnswerKeywords = currentPossibleAnswer.split("\\s+"); // Split by white space to make an array of keywords

                            // For current answer from guesser
                            for (String word : currentPossibleAnswerKeywords) {
                                // Check if any of these keywords match the current answer
                                String[] currentEditAnswerKeywords = editAnswer.getText().toString().trim().toLowerCase().split("\\s+");

                                for (String s : currentEditAnswerKeywords) {
                                    if (word.equals(s)) {
                                        answersCorrect++;
                                        possibleAnswers.remove(currentPossibleAnswer); // Remove clear match so that we don't propagate this to next for loops
                                        i = (i > 0) ? i - 1 : i; // Move index back one space

                                        break; // Good match found, break out of edit answers tokenise for loop
                                    }
                                }

                                if (!possibleAnswers.contains(currentPossibleAnswer)) {
                                    break; // Good match found, break out of possible answers tokenise for loop
                                }
                            }
                        }
                    }
                }
            }

            // Always store the submitted answers
            mStep.setSubmittedAnswers(submittedAnswers);
            mGameManager.updateStep(mStep);

            // Only legitimately correct if the amount expected has been spotted
            return answersCorrect >= mStep.getExpectedAnswerCount();
        }
    }

    /**
     * Shows the step's media in a child fragment chosen by asset type, passing the asset's S3 key
     * as the S3_KEY argument; nothing is added when the step has no asset object.
     */
    private void loadQuestionAsset() {
        Fragment fragment = AssetHelper.getFragmentForAssetType(mStep.getAssetType());
        Bundle bundle = new Bundle();

        if (mStep.getAsset() != null) {
            bundle.putString("S3_KEY", mStep.getAsset().getS3Key());

            Log.i(TAG, "s3Key of picture in question: :" + mStep.getAsset().getS3Key());

            // Set arguments on the fragment
            fragment.setArguments(bundle);

            // The child transaction replaces whatever is in the media container and is added to
            // the child back stack.
            getChildFragmentManager().beginTransaction().replace(R.id.flQuestionMediaContainer, fragment).addToBackStack(null).commit();
        }
    }

    @Override
    public void onStop() {
        // Dismissing the skip dialog here keeps it from staying open once the fragment is stopped.
        if (skipDialog != null) {
            skipDialog.dismiss();
        }

        super.onStop();
    }

    /**
     * Shows up to five player avatars and, for host-driven tasks, the host's image; returns early
     * when there is no realtime manager or no current realtime task.
     */
    void refreshLiveView() {
        if (mRealtimeManager == null || mRealtimeManager.getCurrentRealtimeTask() == null) {
            return;
        }

        // The host player is looked up only for host-driven tasks that have a host id; otherwise
        // hostPlayer stays null.
        Integer hostPlayerID = mRealtimeManager.getCurrentRealtimeTask().getHostPlayerID();
        // if the task isn't host driven, then the hostPlayerID will be null
        Player hostPlayer = mStep.getTask().isHostDriven() && (hostPlayerID != null) ? PlayerManager.getPlayerByServerId(getActivity(), hostPlayerID) : null;
        Player currentPlayer = mGameManager.getCurrentPlayer();

        ArrayList<Player> realtimePlayers = new ArrayList<>(mRealtimeManager.getCurrentRealtimeTask().getPlayers());

        // The host is removed from the avatar row because the host is shown separately in
        // hostImageView.
        if (hostPlayer != null) {
            List<Player> playersToRemove = new ArrayList<>();

            for (Player player : realtimePlayers) {
                if (player.getServerId() != null && player.getServerId().equals(hostPlayer.getServerId())) {
                    playersToRemove.add(player);
                }
            }

            realtimePlayers.removeAll(playersToRemove);
        }

        // Put the current player first
        realtimePlayers.sort((p1, p2) -> {
            // ArrayList sorting is stable, so only the current player moves to the front and the
            // other players keep their order.
            boolean isCurrentP1 = (currentPlayer.getServerId() != null && currentPlayer.getServerId().equals(p1.getServerId()));
            boolean isCurrentP2 = (currentPlayer.getServerId() != null && currentPlayer.getServerId().equals(p2.getServerId()));

            if (!isCurrentP1 && isCurrentP2) {
                return 1;
            } else if (isCurrentP1 && !isCurrentP2) {
                return -1;
            }

            return 0;
        });

        // Keeps at most five players, so eight players are cut to the current player plus the next
        // four.
        realtimePlayers = new ArrayList<>(realtimePlayers.subList(0, Math.min(5, realtimePlayers.size())));

        // After reversal the current player takes the highest filled slot: with players me, a and
        // b, image1 shows b, image2 shows a and image3 shows me.
        Collections.reverse(realtimePlayers);

        // The activity's stored responses show which players have answered.
        ArrayList<RealtimeResponse> responseList = ((TaskActivity)requireActivity()).realtimeResponses;

        if (!realtimePlayers.isEmpty()) {
            // Each slot shows its player's avatar resolved from game/ plus the player's S3 key,
            // fully opaque for host-driven tasks or once a response from that player is stored,
            // half transparent otherwise; slots beyond the list size are hidden. The four blocks
            // below repeat this for slots two to five.
            Player player0 = realtimePlayers.get(0);

            if (player0 != null) {
                RealtimeResponse response0ForPlayer = null;

                for (RealtimeResponse response : responseList) {
                    if (player0.getServerId() != null && response.getPlayerId().equals(player0.getServerId())) {
                        response0ForPlayer = response;

                        break;
                    }
                }

                CircularBitmapLoader.loadBitmapAsync(realtimeResponseImage1, FileUtils.resolveAssetPath(requireActivity(), "game" + "/" + player0.getS3Key()));
                realtimeResponseImage1.setAlpha(mStep.getTask().isHostDriven() || response0ForPlayer != null ? 1.0f : 0.5f);
                realtimeResponseImage1.setVisibility(View.VISIBLE);
            } else {
                realtimeResponseImage1.setVisibility(View.GONE);
            }
        } else {
            realtimeResponseImage1.setVisibility(View.GONE);
        }

        // Second slot, filled only when at least two players remain after trimming.
        if (realtimePlayers.size() >= 2) {
            Player player1 = realtimePlayers.get(1);

            if (player1 != null) {
                RealtimeResponse response1ForPlayer = null;

                for (RealtimeResponse response : responseList) {
                    if (player1.getServerId() != null && response.getPlayerId().equals(player1.getServerId())) {
                        response1ForPlayer = response;
                        break;
                    }
                }

                CircularBitmapLoader.loadBitmapAsync(realtimeResponseImage2, FileUtils.resolveAssetPath(requireActivity(), "game" + "/" + player1.getS3Key()));
                realtimeResponseImage2.setAlpha(mStep.getTask().isHostDriven() || response1ForPlayer != null ? 1.0f : 0.5f);
                realtimeResponseImage2.setVisibility(View.VISIBLE);
            } else {
                realtimeResponseImage2.setVisibility(View.GONE);
            }
        } else {
            realtimeResponseImage2.setVisibility(View.GONE);
        }

        // Third slot, filled only when at least three players remain.
        if (realtimePlayers.size() >= 3) {
            Player player2 = realtimePlayers.get(2);

            if (player2 != null) {
                RealtimeResponse response2ForPlayer = null;

                for (RealtimeResponse response : responseList) {
                    if (player2.getServerId() != null && response.getPlayerId().equals(player2.getServerId())) {
                        response2ForPlayer = response;
                        break;
                    }
                }

                CircularBitmapLoader.loadBitmapAsync(realtimeResponseImage3, FileUtils.resolveAssetPath(requireActivity(), "game" + "/" + player2.getS3Key()));
                realtimeResponseImage3.setAlpha(mStep.getTask().isHostDriven() || response2ForPlayer != null ? 1.0f : 0.5f);
                realtimeResponseImage3.setVisibility(View.VISIBLE);
            } else {
                realtimeResponseImage3.setVisibility(View.GONE);
            }
        } else {
            realtimeResponseImage3.setVisibility(View.GONE);
        }

        // Fourth slot, filled only when at least four players remain.
        if (realtimePlayers.size() >= 4) {
            Player player3 = realtimePlayers.get(3);

            if (player3 != null) {
                RealtimeResponse response3ForPlayer = null;

                for (RealtimeResponse response : responseList) {
                    if (player3.getServerId() != null && response.getPlayerId().equals(player3.getServerId())) {
                        response3ForPlayer = response;
                        break;
                    }
                }

                CircularBitmapLoader.loadBitmapAsync(realtimeResponseImage4, FileUtils.resolveAssetPath(requireActivity(), "game" + "/" + player3.getS3Key()));
                realtimeResponseImage4.setAlpha(mStep.getTask().isHostDriven() || response3ForPlayer != null ? 1.0f : 0.5f);
                realtimeResponseImage4.setVisibility(View.VISIBLE);
            } else {
                realtimeResponseImage4.setVisibility(View.GONE);
            }
        } else {
            realtimeResponseImage4.setVisibility(View.GONE);
        }

        // Fifth slot, filled only when all five kept players are present.
        if (realtimePlayers.size() >= 5) {
            Player player4 = realtimePlayers.get(4);

            if (player4 != null) {
                RealtimeResponse response4ForPlayer = null;

                for (RealtimeResponse response : responseList) {
                    if (player4.getServerId() != null && response.getPlayerId().equals(player4.getServerId())) {
                        response4ForPlayer = response;
                        break;
                    }
                }

                CircularBitmapLoader.loadBitmapAsync(realtimeResponseImage5, FileUtils.resolveAssetPath(requireActivity(), "game" + "/" + player4.getS3Key()));
                realtimeResponseImage5.setAlpha(mStep.getTask().isHostDriven() || response4ForPlayer != null ? 1.0f : 0.5f);
                realtimeResponseImage5.setVisibility(View.VISIBLE);
            } else {
                realtimeResponseImage5.setVisibility(View.GONE);
            }
        } else {
            realtimeResponseImage5.setVisibility(View.GONE);
        }

        // With a host, the host's avatar replaces the name and action labels; without one, the
        // labels show and the host image is hidden.
        if (hostPlayer != null) {
            CircularBitmapLoader.loadBitmapAsync(hostImageView, FileUtils.resolveAssetPath(requireActivity(), "game" + "/" + hostPlayer.getS3Key()));

            liveNameLabel.setVisibility(View.GONE);
            liveActionLabel.setVisibility(View.GONE);
            hostImageView.setVisibility(View.VISIBLE);
        } else {
            liveNameLabel.setVisibility(View.VISIBLE);
            liveActionLabel.setVisibility(View.VISIBLE);
            hostImageView.setVisibility(View.GONE);
        }
    }
}

/*
 * Shows the feedback screen after a step is answered correctly. It shows the feedback message, the
 * points earned, and the checkbox list of right answers or the answer image once no attempts
 * remain. It shows the live players' responses when the task is live and not host driven, and
 * plays the cheer sound. onCreate resets the per-step progress state held on the hosting
 * TaskActivity before onCreateView builds the screen. onCreateView reads the Bundle arguments and
 * the step fetched from GameManager, and it also decides whether a review countdown starts. The
 * step ends through TaskActivity.proceed with a RESULT of STEP_COMPLETE, called either by the
 * confirm button or when the countdown runs out.
 */
package uk.co.ixbeza.app.ui.steps;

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

import androidx.annotation.NonNull;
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
 * The fragment must be hosted by TaskActivity, because several methods cast requireActivity() to
 * it and read or write its fields.
 */
public class CorrectFragment extends Fragment
{

	private Button btnConfirm;
	private LinearLayout llLiveAnswer;
    private LinearLayout llImageAnswers;
	/**
	 * Stays null unless both the current game and the step's task use live gameplay;
	 * addPlayersResponsesToList and setNextOrDoneBtnNext read it.
	 */
	private RealtimeSessionManager mRealtimeManager = null;
	private GameManager mGameManager;
	private Step mStep;
	/**
	 * Set to true in onCreateView when the step has more than one correct answer, and only then is
	 * the checkbox list of correct answers built.
	 */
	private Boolean multipleChoiceMultipleAnswer = false;
	private LinearLayout timerControls;
	private TextView txtQuestionTimer;
	/**
	 * Created at most once per fragment, and cancelled and cleared in onDestroy.
	 */
	private CompleteTimer timer = null;
	/**
	 * Kept so onDestroy can dismiss the dialog shown by tapping a player's response, if one is
	 * still open.
	 */
	private AlertDialog liveAnswerDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Reset progressed players list to empty now we're on a fresh step
		((TaskActivity) requireActivity()).progressedPlayerIds = new ArrayList<>();
		// Assume we've not submitted progress (again, fresh step)
		((TaskActivity) requireActivity()).submittedProgressForStep = false;
		// mark as shown feedback
		((TaskActivity) requireActivity()).shownFeedback = true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.fragment_correct, container, false);
		btnConfirm =  rootView.findViewById(R.id.btnConfirm);
		timerControls = rootView.findViewById(R.id.timerControls);
		txtQuestionTimer = rootView.findViewById(R.id.txtQuestionTimer);

		TextView titleCongratulations = rootView.findViewById(R.id.titleCongratulations);
		TextView txtQuestionCorrectFeedback = rootView.findViewById(R.id.txtQuestionCorrectFeedback);
		TextView questionFeedbackTeamHasWon = rootView.findViewById(R.id.questionFeedbackTeamHasWon);
		TextView txtPointsValue = rootView.findViewById(R.id.txtPointsValue);
		TextView txtPoints = rootView.findViewById(R.id.txtPoints);		
		LinearLayout llCorrectAnswerArea = rootView.findViewById(R.id.llCorrectAnswerArea);
		LinearLayout llAnswerContainer = rootView.findViewById(R.id.llAnswerContainer);
		llLiveAnswer = rootView.findViewById(R.id.llLiveAnswer);
        llImageAnswers = rootView.findViewById(R.id.llImageAnswers);
		// Tapping the button reports the same STEP_COMPLETE result that CompleteTimer.onFinish
		// sends when the review countdown ends.
		btnConfirm.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Bundle extras = new Bundle();
				extras.putString("RESULT", "STEP_COMPLETE");
				
				((TaskActivity)requireActivity()).proceed(extras);
			}
		});
		mGameManager = GameManager.getInstance(requireActivity().getApplicationContext());
		// The step is looked up by the server id in the "STEP" argument, and the code below uses
		// mStep without a null check.
		if (getArguments() != null)
			mStep = mGameManager.getStepByServerId(getArguments().getInt("STEP", 0));
		// if the game is in live mode
		if (mGameManager.getCurrentGame().getLiveGameplay()
				&& mStep.getTask().getLiveGameplay()) {
			mRealtimeManager = RealtimeSessionManager
					.getInstance(requireActivity().getApplicationContext());
		}

		// A custom correct message is turned into a link-aware message and rendered as Markdown
		// with clickable links; an empty or null message falls back to the localized default
		// title.
		if (mStep.getCorrectMessage() != null && !mStep.getCorrectMessage().isEmpty()) {
			String message = CommonUtils.createCustomUrlMessageIfNecc(getActivity(), mStep.getCorrectMessage());
			txtQuestionCorrectFeedback.setMovementMethod(LinkMovementMethod.getInstance());
			Markwon.setMarkdown(txtQuestionCorrectFeedback, CommonUtils.parseEncodedUrl(message));
		} else {
			txtQuestionCorrectFeedback.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_feedback_correct_title, "question_feedback_correct_title", null));
		}

		if(mStep.getAnswers().size() > 1) {
			multipleChoiceMultipleAnswer = true;
		}

		// A "POINTS_TO_SHOW" argument of -1 (also the default) means none was passed. The value is
		// then read from the step's points list by attempt number, so 2 attempts made reads index
		// 1. An index outside the list is caught and leaves 0.
		int pointsValue = 0;
		if (getArguments() != null && getArguments().getInt("POINTS_TO_SHOW", -1) != -1)
			pointsValue = getArguments().getInt("POINTS_TO_SHOW");
		else {
			try {
				pointsValue = mStep.getPoints().get(mStep.getAttemptsMade() - 1);
			} catch (IndexOutOfBoundsException e) {

			}
		}

		//Display the points value for the step
		txtPointsValue.setText(String.valueOf(pointsValue));
		// Only exactly 1 takes the singular label, so 0 points shows the plural one.
		if(pointsValue == 1) {
			txtPoints.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.feedback_points_singular, "feedback_points_singular", null));
		} else {
			txtPoints.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.feedback_points_plural, "feedback_points_plural", null));
		}
		
		//Play the cheer sound
		mGameManager.playCheerSound();
	
		//Set the text for the confirm button
		setNextOrDoneBtnNext();
		
		questionFeedbackTeamHasWon.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_feedback_team_has_won_label, "question_feedback_team_has_won_label", null ));

		titleCongratulations.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.title_congratulations, "title_congratulations", null));
		
		// The full list of right answers is only revealed once no attempts remain, with a missing
		// count read as 0, and only for steps with several correct answers.
		if (getArguments() != null && getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) <= 0
					&& multipleChoiceMultipleAnswer)
		{
			llCorrectAnswerArea.setVisibility(View.VISIBLE);
			for (int i = 0, s = mStep.getPossibleAnswers().size(); i < s; i++)
			{
				AppCompatCheckBox button = new AppCompatCheckBox(requireActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Dimensions are converted from dp with +0.5 rounding; at density 2, 15dp gives
				// (int)(30.5) = 30px of bottom margin.
				float scale = getResources().getDisplayMetrics().density;
				params.bottomMargin = (int) (15*scale + 0.5f);
				button.setPadding((int)(8*scale+0.5f),0, 0,0);

				// Both the checked and unchecked states map to white, so the box tint never
				// changes with its state.
				int[][] states = new int[][] {
						new int[] { android.R.attr.state_checked},
						new int[] { -android.R.attr.state_checked}
				};

				int[] colors = new int[] {
						Color.WHITE,
						Color.WHITE
				};

				ColorStateList colorList = new ColorStateList(states, colors);
				button.setButtonTintList(colorList);

				// The step's answers hold indices into the possible answers, so option i is marked
				// correct and checked when its index is listed, and otherwise it is dimmed to 70%
				// opacity.
				if (mStep.getAnswers().contains(i))
				{
					button.setTextColor(getResources().getColor(R.color.multi_correct_green));
					button.setBackgroundResource(R.drawable.multiplechoice_correct);
					button.setChecked(true);
				}
				else
				{
					button.setTextColor(getResources().getColor(R.color.multi_incorrect_red));
					button.setBackgroundResource(R.drawable.mutiplechoice_incorrect);
					button.setChecked(false);
					button.setAlpha(0.7f);
				}
				button.setLayoutParams(params);
				button.setText(mStep.getPossibleAnswers().get(i));
				// The boxes only display the result, so they are made non-clickable to stop
				// players toggling them.
				button.setClickable(false);
				llCorrectAnswerArea.addView(button);
			}
		}
		
		//Player answers are only shown for live games that aren't host driven
		llAnswerContainer.setVisibility(View.GONE);
		// addPlayersResponsesToList relies on mRealtimeManager, which is only set when the game
		// and task are both live, and this guard checks those same two conditions.
		if (mGameManager.getCurrentGame().getLiveGameplay()
				&& mStep.getTask().getLiveGameplay()
				&& !mStep.getTask().isHostDriven()) {
			addPlayersResponsesToList();
			llAnswerContainer.setVisibility(View.VISIBLE);
		}

		showImageAnswer();

		// The review countdown runs only in live play, once attempts are used up or the result is
		// "TIME_UP". The timer null check stops a second timer starting if the view is rebuilt
		// while this fragment instance lives.
		if (getArguments() != null
				&& (getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) <= 0 ||
				(getArguments().getString("RESULT") != null &&
						Objects.equals(getArguments().getString("RESULT"),"TIME_UP")))
				&& mGameManager.getCurrentGame().getLiveGameplay()
				&& mStep.getTask().getLiveGameplay()) {
			timerControls.setVisibility(View.VISIBLE);
			if (timer == null) {
				// The review countdown is given in seconds and multiplied by a long literal, so a
				// value of 30 becomes 30000 ms without int overflow.
				timer = new CompleteTimer(mStep.getLiveGameplayReviewCountdown() * 1000L);
				timer.start();
			}
		}

		// Apply insets to respect status bar and navigation bar
		applyWindowInsetsToCorrect(rootView);
		return rootView;
	}

	/**
	 * The root and the scroll view pass insets through unchanged, so only the title takes the
	 * status-bar inset and only the bottom controls take the navigation-bar inset.
	 */
	private void applyWindowInsetsToCorrect(@NonNull View rootView) {
		// Root view
		ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
			// Return insets unchanged to allow child views to handle them
			return insets;
		});

		// ScrollView - let it handle its own insets
		View scrollView = rootView.findViewById(R.id.correctScrollview);
		if (scrollView != null) {
			ViewCompat.setOnApplyWindowInsetsListener(scrollView, (v, insets) -> {
				// Don't apply padding here - let content views handle it
				return insets;
			});
		}

		// The title (titleCongratulations)
		// This is where we apply the top padding for status bar
		TextView titleCongratulations = rootView.findViewById(R.id.titleCongratulations);
		if (titleCongratulations != null) {
			ViewCompat.setOnApplyWindowInsetsListener(titleCongratulations, (v, insets) -> {
				// The top padding is set from the inset each time, not added to the current
				// padding, so repeated inset passes give the same result. With a 24px status bar
				// at density 2 it becomes 24 + 64 = 88px; with no inset the existing padding is
				// kept.
				Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

				// Apply top padding to ensure content starts below status bar
				int topPadding = systemBars.top > 0 ? systemBars.top + dpToPx(32) : v.getPaddingTop();

				v.setPadding(v.getPaddingLeft(), topPadding, v.getPaddingRight(), v.getPaddingBottom());

				return insets;
			});
		}

		// Bottom controls (the "Next/Done" button area)
		View controlsLayout = rootView.findViewById(R.id.controls);
		if (controlsLayout != null) {
			ViewCompat.setOnApplyWindowInsetsListener(controlsLayout, (v, insets) -> {
				// The bottom padding is replaced by the navigation-bar height so the Next/Done
				// button sits above it, and when that inset is 0 the existing padding stays.
				Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

				// Apply bottom padding to ensure buttons are above navigation bar
				int bottomPadding = systemBars.bottom > 0 ? systemBars.bottom : v.getPaddingBottom();

				v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomPadding);

				return insets;
			});
		}

		// Request insets application
		ViewCompat.requestApplyInsets(rootView);
	}

	/**
	 * Converts dp to pixels
	 */
	private int dpToPx(int dp) {
		// Returns 0 when the fragment is not attached to a context, since the display density
		// would not be available.
		if (getContext() == null) return 0;
		float density = getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}

	@Override
	public void onDestroy()
	{
		// Cancelling the timer here stops onFinish from calling proceed on an activity after this
		// fragment has been destroyed.
		if(liveAnswerDialog != null) liveAnswerDialog.dismiss();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// refresh the submit button when the arguments ask for it
		if (getArguments() != null) {
			// The activity can request a button refresh through the "FRAGMENT_ACTION" argument,
			// which is then applied on every start.
			String action = getArguments().getString("FRAGMENT_ACTION");
			if (action != null && action.equals("refresh_submit_button")) {
				refreshSubmitButtonForLiveGameplay();
			}
		}
	}

    private void showImageAnswer() {
        // The answer image is shown on the same exhaustion or "TIME_UP" condition as the review
        // countdown, but without needing live play, and only when the first possible image answer
        // has a non-empty S3 key.
        if (getArguments() != null
                && (getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) <= 0 ||
                (getArguments().getString("RESULT") != null &&
                        Objects.equals(getArguments().getString("RESULT"), "TIME_UP")))
				&& mStep.getPossibleImageAnswers() != null && !mStep.getPossibleImageAnswers().isEmpty()
				&& !TextUtils.isEmpty(mStep.getPossibleImageAnswers().get(0).getS3Key())) {
            // The first correct answer index selects which possible image answer is displayed.
            int answerIndex = (int) mStep.getAnswers().get(0);
            ImageAnswer answer = mStep.getPossibleImageAnswers().get(answerIndex);
            llImageAnswers.setVisibility(View.VISIBLE);
            ImageView answerImageAnswer = new ImageView(getActivity());
            ImageManager.loadGameImage(getActivity(), answer.getS3Key(), answerImageAnswer);
            float scale = requireActivity().getResources().getDisplayMetrics().density;
            int answerWidth = CommonUtils.isPhone(requireActivity()) ?
                    requireActivity().getResources().getDisplayMetrics().widthPixels
                    : CommonUtils.dpToPx(requireActivity(), 540);
            // The width is the full screen width on phones and 540dp otherwise, less a margin. At
            // density 2 that margin is ((int)(10) * 3) / 2 = 15px, so 1080px becomes 1065px.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(answerWidth  - ((int) (5 * scale) * 3) / 2,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            answerImageAnswer.setLayoutParams(params);
            llImageAnswers.addView(answerImageAnswer);
        }
    }

    void refreshSubmitButtonForLiveGameplay()
	{
		// The button stays enabled until the current player's server id appears in the activity's
		// progressed player list, and then the label and progress count are rebuilt.
		Player player = mGameManager.getCurrentPlayer();
		// update the submit button so it can be clicked
		// if this player has not yet progressed
		btnConfirm.setEnabled(!((TaskActivity)requireActivity()).progressedPlayerIds.contains(player.getServerId()));
		setNextOrDoneBtnNext();
	}

	/**
	 * Adds a list of live players and indicates who answered correctly
	 * and who answered incorrectly when live gameplay is enabled.
	 */
	private void addPlayersResponsesToList()
	{
		LinearLayout linearLayout = new LinearLayout(getActivity());
		// Players come from the current realtime task, and each one is matched against the
		// responses stored on TaskActivity by a linear search on player id.
		ArrayList<Player> players = new ArrayList<Player>(mRealtimeManager
				.getCurrentRealtimeTask().getPlayers());
		ArrayList<RealtimeResponse> realtimeResponses = ((TaskActivity)requireActivity()).realtimeResponses;
		ArrayList<RealtimeResponseView> responseViews = new ArrayList<RealtimeResponseView>();
		for (final Player player: players)
		{
			// A player who has not responded keeps this new, empty response, so every player still
			// gets a view.
			RealtimeResponse playerResponse = new RealtimeResponse();
			for (RealtimeResponse realtimeResponse: realtimeResponses)
			{
				if (player.getServerId().equals(realtimeResponse.getPlayerId()))
				{
					playerResponse = realtimeResponse;
					break;
				}
			}
			float scale = requireActivity().getResources().getDisplayMetrics().density;
			
			RealtimeResponseView realtimeResponseView = new RealtimeResponseView(getActivity());
			realtimeResponseView.setResponse(playerResponse);
			realtimeResponseView.setPlayer(player);
			RelativeLayout.LayoutParams realtimeResponseViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			realtimeResponseViewLayoutParams.setMargins(0, 0, (int)(20*scale), 0);
			realtimeResponseView.setLayoutParams(realtimeResponseViewLayoutParams);
			realtimeResponseView.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View view)
				{
					// The response and player are read back from the tapped view, so each listener
					// shows the data of the view it was attached to rather than the loop
					// variables.
					RealtimeResponseView response = (RealtimeResponseView)view;
					RealtimeResponse playerResponse = response.getResponse();
					Player player = response.getPlayer();
					ArrayList<String> answers = playerResponse.getPrettyAnswers();
					String message = "";
					
					// The message depends on the number of answers: none gives the "no answer"
					// text, while one or two answers are quoted in the sentence, the second joined
					// by the localized "and".
					if (answers.isEmpty())
					{
						message = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_none, "live_results_none", null);
					} else if (answers.size() == 1) 
					{
						message += 
								(playerResponse.getCorrect() ? StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_correct, "live_results_correct", null) : StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_incorrect, "live_results_incorrect", null))
								+ " " + StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_answered, "live_question_you_answered", null) + 
								" \"" + answers.get(0) + "\"";
						
					} else if (answers.size() == 2)
					{
						message += 
								(playerResponse.getCorrect() ? StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_correct, "live_results_correct", null) : StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_incorrect, "live_results_incorrect", null))
								+ " " + StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_answered, "live_question_you_answered", null) + 
								" \"" + answers.get(0) + "\" " + StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_question_you_answered_and, "live_question_you_answered_and", null) +
								"\"" + answers.get(1) + "\"";
					} else
					{
						// Three or more answers are joined as "A", "B", "C", with a comma and
						// space between each, before being placed in the message.
						StringBuilder answerString = new StringBuilder();
						answerString.append("\"");
						Iterator<String> answer = answers.iterator();
						answerString.append(answer.next());
						answerString.append('\"');
						while (answer.hasNext()) {
						    answerString.append(", \"");
						    answerString.append(answer.next());
						    answerString.append('\"');
						}
						message += 
								(playerResponse.getCorrect() ? StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_correct, "live_results_correct", null) : StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_incorrect, "live_results_incorrect", null))
								+ " " + StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_answered, "live_question_you_answered", null) + 
								" \"" + answerString.toString() + "\"\n";
						
					}
					
					// The OK button has no listener, so it only closes the dialog.
					liveAnswerDialog = new AlertDialog.Builder(requireActivity())
							.setTitle(player.getName())
							.setMessage(message)
							.setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_ok, "button_ok", null), null)
							.create();
											
					liveAnswerDialog.show();
				}
			});
			ImageView imageView = new ImageView(getActivity());
			imageView.setCropToPadding(true);
			// The avatar is 74dp square, loaded asynchronously from the asset path built from
			// "game/" plus the player's S3 key, with a green border for a correct response and red
			// otherwise.
			int dim = (int)(74*scale);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(dim, dim);
			CircularBitmapLoader.loadBitmapAsync(imageView, FileUtils
					.resolveAssetPath(requireActivity(),
							"game/" + player.getS3Key()));
			imageView.setLayoutParams(layoutParams);
			if(playerResponse.getCorrect()) {
				imageView.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.green_rounded_border));
			}
			else {
				imageView.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.red_rounded_border));
			}
			realtimeResponseView.addView(imageView);

			RelativeLayout relativeLayout = new RelativeLayout(getActivity());
			RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
					(int)(40*scale),
					(int)(40*scale));
			// The 40dp badge is offset 44dp from the top and left, so it spans 44 to 84dp and
			// overlaps the avatar's bottom-right corner beyond its 74dp edge.
			relativeLayoutParams.setMargins((int)(44*scale), (int) (44*scale), 0, 0);
			relativeLayout.setLayoutParams(relativeLayoutParams);
			if(playerResponse.getCorrect()) {
				relativeLayout.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.green_rounded_border));
			}
			else {
				relativeLayout.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.red_rounded_border));
			}
			realtimeResponseView.addView(relativeLayout);

			ImageView resultIcon = new ImageView(getActivity());
			if(playerResponse.getCorrect()) {
				resultIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.answer_tick));
			}
			else
				resultIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.answer_cross));
			RelativeLayout.LayoutParams resultIconParams = new RelativeLayout.LayoutParams((int)(20*scale), (int)(20*scale));
			// RelativeLayout.TRUE turns the centre rule on so the tick or cross sits
			// in the middle of the badge.
			resultIconParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			resultIcon.setLayoutParams(resultIconParams);
			resultIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			relativeLayout.addView(resultIcon);


			responseViews.add(realtimeResponseView);
		}

		//Sort the responses so that correct responses come before incorrect ones
		Collections.sort(responseViews, new Comparator<RealtimeResponseView>() {
			@Override
			public int compare(RealtimeResponseView lhsView, RealtimeResponseView rhsView) {
				if(!lhsView.getResponse().getCorrect() && rhsView.getResponse().getCorrect()) {
					return 1; // Left is incorrect and right is correct, so the left goes after
				}
				else if(lhsView.getResponse().getCorrect() && !rhsView.getResponse().getCorrect()) {
					return -1; // Left is correct and right is incorrect, so the left goes first
				}
				else
					return 0; // no change to position. Both are correct or both are incorrect
			}
		});

		int playerCount = 0;
		for (RealtimeResponseView realtimeResponseView: responseViews)
		{
			// A new centred horizontal row is started every third view, so 7 responses fill rows
			// of 3, 3 and 1.
			if ((playerCount % 3) == 0)
			{
				linearLayout = new LinearLayout(getActivity());
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setGravity(Gravity.CENTER);
				linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				llLiveAnswer.addView(linearLayout);				
			}
			linearLayout.addView(realtimeResponseView);
			playerCount++;
		}
	}
	
	/**
	 * A timer that shows as a counter to indicate the time
	 * that the players have to view their response during
	 * a live step
	 */
	private class CompleteTimer extends CountDownTimer 
	{

		/**
		 * The countdown counts down from millisInFuture; onTick updates the label and onFinish
		 * ends the step.
		 */
		CompleteTimer(long millisInFuture) 
		{
			// tick once a second
			super(millisInFuture, 1000);
		}
		
		@Override
		public void onFinish() 
		{			
			timerControls.setVisibility(View.INVISIBLE);
			// The label is set to zero here because the final tick at zero is not reported through
			// onTick.
			txtQuestionTimer.setText("00:00");
			Bundle extras = new Bundle();
			extras.putString("RESULT", "STEP_COMPLETE");
			((TaskActivity)requireActivity()).proceed(extras);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			long hr = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
			// Hours are removed before minutes and seconds are taken, and only minutes and seconds
			// are shown, so 75000 ms gives 0 hours, 1 minute and 15 seconds, displayed as "01:15".
			long min = (millisUntilFinished - TimeUnit.HOURS.toMillis(hr)) 
					/ (1000*60);
			long sec = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished 
					- TimeUnit.HOURS.toMillis(hr) 
					- TimeUnit.MINUTES.toMillis(min));
			txtQuestionTimer.setText(String.format("%02d:%02d",min,sec));			
		}
		
	}
	
	//Set the text on the confirm button depending on if it is the last step or not
		private void setNextOrDoneBtnNext() {
			// The label is "Next" by default and "Done" when the "LAST_STEP" argument is true, and
			// in live progression a player count is appended.
			Player player = mGameManager.getCurrentPlayer();
			// By default, next
			String buttonText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_next, "button_next", null);
			// Check if last step
			if (getArguments() != null && getArguments().getBoolean("LAST_STEP", false)) {
				// If last step, finished
				buttonText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_done, "button_done", null);
			}
			btnConfirm.setText(buttonText);

			// If force live progression mode is on and the current player isn't the host of a
			// host driven task, show the progress count on the button
			if (((TaskActivity)requireActivity()).forceLiveProgression()
					&& mRealtimeManager.getCurrentRealtimeTask() != null
					&& !(mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() &&
							mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager)))
			{
				// The outer check has already excluded the host of a host-driven task, so a
				// host-driven task reaching this point means the player is not the host, and the
				// button is hidden.
				if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() && !mRealtimeManager
						.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager))
					btnConfirm.setVisibility(View.GONE);
				// Add the progress to the button (1/3) style
				int players = mRealtimeManager.getCurrentRealtimeTask().getPlayers().size();
				// Progress is shown as progressed over players, with both sides limited so the
				// count never exceeds the total and the total is at least 1. 1 of 4 players gives
				// "Next (1/4)", 5 progressed of 3 gives "(3/3)", and no players gives "(0/1)".
				btnConfirm.setText(
						buttonText + " (" + Math.min(((TaskActivity) getActivity()).progressedPlayerIds.size(),
								Math.max(1, players)) + "/" + Math.max(1, players) + ")");
			}
		}
}

/*
 * Builds the screen for a feedback step: it looks up the step by the server id in the "STEP"
 * argument, renders the step's HTML text as a stack of views, optionally embeds a media fragment
 * for the step's asset, and collects an answer either as free text or as a choice among the step's
 * possible answers. The Continue button starts disabled and is enabled only once an answer exists,
 * or at once when this player may not answer. On Continue the answer list is stored on the step,
 * saved through the game manager, and handed to the hosting TaskActivity as a "STEP_COMPLETE"
 * result; Cancel just finishes the activity. Insets listeners pad the text below the status bar
 * and lift the bottom controls above the navigation bar.
 */
package uk.co.ixbeza.app.ui.steps;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.utils.AssetHelper;
import uk.co.ixbeza.app.utils.HtmlProcessor;
import uk.co.ixbeza.app.utils.StringTranslator;

public class FeedbackFragment extends Fragment {

    LinearLayout textContainer;
    EditText feedbackEntry;
    Button btnContinue;
    Button btnCancel;
    View hairline;
    TextView feedbackText;
    /**
     * Top padding of the text container as inflated, kept so the inset listener always adds the
     * status bar height to the same base instead of piling it onto padding it has already
     * adjusted.
     */
    private int initialTopPadding;

    GameManager mGameManager;
    /**
     * Step being answered, resolved from the "STEP" argument; onCreateView, continueClick and
     * loadFeedbackAsset all read it after that lookup.
     */
    Step mStep;
    RadioGroup feedbackOptions;
    FrameLayout feedbackMediaContainer;

    public FeedbackFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        textContainer = view.findViewById(R.id.text_container);
        if (textContainer != null) {
            // Captured here, before applyWindowInsetsToFeedback runs, so initialTopPadding holds
            // the layout's own value and not one that already includes an inset.
            initialTopPadding = textContainer.getPaddingTop();
        }
        feedbackEntry = view.findViewById(R.id.etFeedback);
        btnContinue = view.findViewById(R.id.btnContinue);
        feedbackMediaContainer = view.findViewById(R.id.flFeedbackMediaContainer);
        btnCancel = view.findViewById(R.id.btnCancel);
        hairline = view.findViewById(R.id.splitter_hairline);
        feedbackOptions = view.findViewById(R.id.feedbackOptions);

        mGameManager = GameManager.getInstance(getActivity());
        if (getArguments()!= null) {
            mStep = mGameManager.getStepByServerId(getArguments().getInt("STEP"));
        }

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continueClick();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requireActivity().finish();
            }
        });



        // LAST_STEP defaults to false, so the button uses the button_next string unless the caller
        // marks this as the final step.
        boolean isLastStep = getArguments().getBoolean("LAST_STEP",false);
        StringTranslator translator = StringTranslator.getInstance(getActivity());

        if (isLastStep) {
            btnContinue.setText(translator.localizedStringForKey(R.string.button_done, "button_done", null));
        } else {
            btnContinue.setText(translator.localizedStringForKey(R.string.button_next, "button_next", null));
        }

        feedbackEntry.setHint(translator.localizedStringForKey(R.string.question_feedback_placeholder, "question_feedback_placeholder", null));

        String questionContent = mStep.getText();
        // The step text is HTML split into sections; each non-empty section becomes its own
        // TextView so it can carry its own gravity, and each empty section becomes a fixed 30
        // pixel spacer.
        List<HtmlProcessor.TextSection> sections = HtmlProcessor.processHtmlToSections(getActivity(), questionContent);

        // Add each section to the container
        for (int i = 0; i < sections.size(); i++) {
            HtmlProcessor.TextSection section = sections.get(i);

            if (section.isEmpty) {
                // Add a spacer view for empty paragraphs
                View spacer = new View(getActivity());
                LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        30  // Height in pixels for spacing
                );
                spacer.setLayoutParams(spacerParams);
                textContainer.addView(spacer);
            } else {
                // Create a text view for regular content
                TextView textView = new TextView(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // The same params object is changed further down; the bottom margin set later
                // still takes effect because it mutates the object already attached to the view
                // before the view is added.
                textView.setLayoutParams(params);

                // Enable link clicking
                textView.setMovementMethod(LinkMovementMethod.getInstance());

                // Set text alignment based on section gravity
                textView.setGravity(section.gravity);

                // Apply text appearance
                textView.setTextAppearance(R.style.RegularTitle);

                // Set the formatted text
                textView.setText(section.text);

                // Set link color
                textView.setLinkTextColor(ContextCompat.getColor(getActivity(), R.color.presentation_text));

                // Additional styling
                textView.setTextColor(android.graphics.Color.WHITE);
                textView.setTextSize(18);

                // Add some margin between sections
                if (i < sections.size() - 1 && !sections.get(i + 1).isEmpty) {
                    // Only add margin if next item is not a spacer (empty section)
                    params.setMargins(0, 0, 0, 30); // Bottom margin only
                }

                // Example: sections text, text, empty, text get a 30 px bottom margin, no margin,
                // a 30 px spacer, then no margin on the last, so a text view followed by a spacer
                // gets no extra gap and the final section has none.
                textContainer.addView(textView);
            }
        }

        // Any asset type other than the literal "None" makes the media container visible; a
        // fragment is only placed in it if the step actually has an asset.
        if (!mStep.getAssetType().equals("None")){
            feedbackMediaContainer.setVisibility(View.VISIBLE);
            loadFeedbackAsset();
        }

        //Disable cancel if the task is timed
        if (mStep.getTimeLimit() > 0) {
            // Timed steps hide Cancel with INVISIBLE, which keeps its space in the layout, and
            // still show the hairline.
            btnCancel.setVisibility(View.INVISIBLE);
            hairline.setVisibility(View.VISIBLE);
        } else if ((mStep.getTask().getTaskGroup().getChoiceOfQuestions() | !mStep.getPermitLater()) || (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay())) {
            btnCancel.setVisibility(View.GONE);
            hairline.setVisibility(View.GONE);
        } else {
            btnCancel.setVisibility(View.VISIBLE);
            hairline.setVisibility(View.VISIBLE);
        }

        // Continue stays disabled until an answer exists: a radio selection, non-empty text, or
        // the hidden-answer case below, which enables it at once.
        btnContinue.setEnabled(false);

        Player player = mGameManager.getCurrentPlayer();
        boolean isCaptain = false;
        // The captain check is skipped when the player has no tribe or no server id, and such a
        // player always gets an answer control.
        if (player.getTribe() != null && player.getServerId() != null) {
            Player captain = PlayerManager.getCaptainForTribe(getActivity(), player.getTribe().getServerId());
            isCaptain = captain != null && player.getServerId().equals(captain.getServerId());

            // Hide answer field if captains are enabled, only the captain may answer
            // (allowPlayerAnswers = false) and this player is not the captain
            if ((!mGameManager.getCurrentGame().isCaptainsEnabled() || !isCaptain) &&
                (!mGameManager.getCurrentGame().isCaptainsEnabled() || !mStep.getTask().isAllowPlayerAnswers()) &&
                    mGameManager.getCurrentGame().isCaptainsEnabled() && !mStep.getTask().isAllowPlayerAnswers()) {
                feedbackEntry.setVisibility(View.GONE);
                btnContinue.setEnabled(true);

                applyWindowInsetsToFeedback(view);
                // Returns early, so neither radio buttons nor the text watcher are set up for this
                // player.
                return view;
            }
        }

        //Should word be enhanced or multiple choice
        if (mStep.isEnhanced()) {
            // Show multiple choice options
            feedbackEntry.setVisibility(View.GONE);

            // Create layout params for radio buttons
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT
            );
            // Converts 15dp to pixels, rounding by adding 0.5 before the int cast: at density 2.0
            // that is 30.5, giving 30; at 2.625 it is 39.875, giving 39. This one params object is
            // set on every radio button.
            params.bottomMargin = (int)((15 * getResources().getDisplayMetrics().density) + 0.5f);

            // Add possible answers as radio buttons
            for (int i = 0; i < mStep.getPossibleAnswers().size(); i++) {
                RadioButton radioButton = new RadioButton(getActivity());
                radioButton.setPadding((int)((8 * getResources().getDisplayMetrics().density) + 0.5f), 0, 0, 0);
                radioButton.setTextColor(getResources().getColor(R.color.black));
                radioButton.setLayoutParams(params);
                radioButton.setBackgroundResource(R.drawable.multiplechoice_background);
                radioButton.setButtonDrawable(R.drawable.multiplechoice_radio);
                radioButton.setText(mStep.getPossibleAnswers().get(i));

                feedbackOptions.addView(radioButton);
            }
            // Add listener for radio group selection
            feedbackOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Any selection enables Continue and plays the completion sound.
                    btnContinue.setEnabled(true);
                    mGameManager.playCompleteSound();
                }
            });
        } else {
            // Show free text entry and adds listener for text changes
            feedbackEntry.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    String entry = s.toString();
                    // Continue tracks whether the text is non-empty, so deleting all text disables
                    // it again; whitespace alone still counts as an answer.
                    btnContinue.setEnabled(!s.toString().isEmpty());
                }
            });
        }

        applyWindowInsetsToFeedback(view);
        return view;
    }

    /**
     * Registers listeners on the root, the scroll view, the text container, the controls bar and
     * the hairline, then requests a dispatch so they run right away. Every listener returns the
     * insets unconsumed so they keep reaching the views below.
     */
    private void applyWindowInsetsToFeedback(View rootView) {
        // Capture the root view itself so it applies no insets of its own
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            return insets;
        });

        // Keep the ScrollView from applying insets of its own
        View scrollView = rootView.findViewById(R.id.feedbackScrollview);
        if (scrollView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(scrollView, (view, insets) -> {
                return insets;
            });
        }

        // Apply initial top padding + status bar height to text_container
        if (textContainer != null) {
            ViewCompat.setOnApplyWindowInsetsListener(textContainer, (view, insets) -> {
                Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Example: an inflated top padding of 16 px and a 63 px status bar give 79 px; a
                // later dispatch with a 0 px bar brings it back to 16 because the base never
                // changes.
                int totalTopPadding = initialTopPadding + systemBarsInsets.top;
                view.setPadding(view.getPaddingLeft(), totalTopPadding, view.getPaddingRight(), view.getPaddingBottom());
                return insets; // Don't consume
            });
        }

        // Apply bottom margin to controls (Continue/Cancel buttons)
        View controls = rootView.findViewById(R.id.controls);
        if (controls != null) {
            ViewCompat.setOnApplyWindowInsetsListener(controls, (view, insets) -> {
                Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                // The controls and the hairline both take the system bar bottom inset as their
                // bottom margin, replacing the margin from the layout, so they sit above the
                // navigation bar; the cast requires their parent to give them margin layout
                // params.
                params.bottomMargin = systemBarsInsets.bottom;
                view.setLayoutParams(params);
                return insets;
            });
        }

        // Apply bottom margin to hairline (top of nav bar)
        View hairlineView = rootView.findViewById(R.id.splitter_hairline);
        if (hairlineView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(hairlineView, (view, insets) -> {
                Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                params.bottomMargin = systemBarsInsets.bottom;
                view.setLayoutParams(params);
                return insets;
            });
        }

        // Triggers the listeners now instead of waiting for the next insets dispatch.
        ViewCompat.requestApplyInsets(rootView);
    }

    private int dpToPx(int dp) {
        if (getContext() == null) return 0;
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Builds the answer list from the chosen option for a multiple choice step, else from the raw
     * text, stores it on the step and updates the step through the game manager before passing the
     * result to the host activity's proceed.
     */
    void continueClick() {

        ArrayList<String> answer = new ArrayList<>();
        if (mStep.isEnhanced()) {
            // getCheckedRadioButtonId gives -1 when nothing is checked; findViewById then returns
            // null and indexOfChild returns -1, so the list is left empty.
            int index = feedbackOptions.indexOfChild(feedbackOptions.findViewById(feedbackOptions.getCheckedRadioButtonId()));
            if (index != -1) {
                answer.add(mStep.getPossibleAnswers().get(index));
            }
        } else {
            answer.add(feedbackEntry.getText().toString());
        }
        mStep.setSubmittedAnswers(answer);
        mGameManager.updateStep(mStep);

        Bundle result = new Bundle();
        result.putString("RESULT", "STEP_COMPLETE");
        ((TaskActivity)requireActivity()).proceed(result);

    }

    /**
     * Picks a child fragment by asset type and gives it the asset's S3 key under "S3_KEY", the
     * argument the media fragments in this package read. It replaces whatever is in the media
     * container and is added to the back stack; with no asset nothing is loaded and the container
     * stays visible but empty.
     */
    void loadFeedbackAsset() {
        //Fragment is loaded based on asset type
        Fragment presentationFragment = AssetHelper.getFragmentForAssetType(mStep.getAssetType());
        //Pass the S3 key into the fragment, so it knows what to load
        Bundle args = new Bundle();
        if (mStep.getAsset() != null) {
            args.putString("S3_KEY", mStep.getAsset().getS3Key());
            presentationFragment.setArguments(args);

            getChildFragmentManager().beginTransaction().replace(R.id.flFeedbackMediaContainer, presentationFragment).addToBackStack(null).commit();

        }

    }

    // Custom URL Span that opens links in the app's WebView
    private class LinkSpan extends URLSpan {
        private LinkSpan(String url) {
            super(url);
        }

        /**
         * Opens the span's URL in WebViewerActivity under "LOAD_URL" instead of the default
         * URLSpan behaviour; a null URL does nothing.
         */
        @Override
        public void onClick(View widget) {
            // Get the URL from the span
            String url = getURL();
            if (url != null) {
                Intent intent = new Intent(getActivity(), WebViewerActivity.class);
                intent.putExtra("LOAD_URL", url);
                startActivity(intent);
            }
        }
    }
}

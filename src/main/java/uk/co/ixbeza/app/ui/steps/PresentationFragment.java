/*
 * Shows one presentation step of a task as a column of text views built from the step's HTML, with
 * an optional media fragment above it, a continue button and an optional "later" button. onCreate
 * looks up the step from the "STEP" argument through GameManager. It attaches
 * RealtimeSessionManager only when both the game and the task are live, and it resets the host
 * TaskActivity's per-step progress fields. onCreateView picks full or player-only text using
 * either live host rules or tribe captain rules, then builds the views and sets which buttons
 * show. A one-time layout listener and a scroll listener share the measured heights and the
 * showScrollHint flag to show or hide the scroll-down hint. Continue passes a "STEP_COMPLETE"
 * result to TaskActivity.proceed, and inset listeners keep the controls above the navigation bar.
 */
package uk.co.ixbeza.app.ui.steps;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.utils.AssetHelper;
import uk.co.ixbeza.app.utils.HtmlProcessor;
import uk.co.ixbeza.app.utils.StringTranslator;

/**
 * onTouch only re-applies the current hint state and returns false, so the touch is not consumed
 * and other handlers still receive it.
 */
public class PresentationFragment extends Fragment implements View.OnTouchListener {

    private static final String TAG = PresentationFragment.class.getSimpleName();

    /**
     * Resolved in onCreate from the "STEP" server id argument; it stays unset when the fragment is
     * created without arguments.
     */
    private Step mStep;
    private GameManager mGameManager;
    /**
     * Set only when both the current game and this step's task have live gameplay on; the cancel
     * handler checks it for null before notifying other players.
     */
    private RealtimeSessionManager mRealtimeManager = null;

    private Button btnContinue;
    private ScrollView presScrollview;
    private LinearLayout presScrollableContent;
    private ImageView scrollDownHintImg;

    /**
     * Both heights are captured once, on the first global layout, and the scroll listener compares
     * against them from then on.
     */
    private int scrollviewHeight;
    private int scrollContentHeight;
    /**
     * Shared flag written by the layout and scroll listeners and read by showHideScrollHint.
     */
    private boolean showScrollHint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGameManager = GameManager.getInstance(requireActivity().getApplicationContext());
        if (getArguments() != null) {
            mStep = mGameManager.getStepByServerId(getArguments().getInt("STEP"));
        }

        // The host activity must be a TaskActivity, because the casts after this reset its
        // per-step tracking: no player has progressed yet, no progress has been submitted, and
        // feedback is marked as shown.
        if (mGameManager.getCurrentGame() != null && mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
            mRealtimeManager = RealtimeSessionManager.getInstance(getActivity());
        }
        ((TaskActivity) getActivity()).progressedPlayerIds = new ArrayList<>();
        ((TaskActivity) getActivity()).submittedProgressForStep = false;
        ((TaskActivity) getActivity()).shownFeedback = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_presentation, container, false);
        LinearLayout textContainer = v.findViewById(R.id.text_container);

        presScrollview = v.findViewById(R.id.presScrollview);
        presScrollableContent = v.findViewById(R.id.presScrollContent);
        scrollDownHintImg = v.findViewById(R.id.pres_scroll_down_hint);

        FrameLayout mediaContainer = v.findViewById(R.id.flMediaContainer);
        LinearLayout splitterHairline = v.findViewById(R.id.splitter_hairline);

        Button btnCancel = v.findViewById(R.id.btnCancel);
        btnContinue = v.findViewById(R.id.btnContinue);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRealtimeManager != null) {
                    // Let other players know that the player left this step
                    mRealtimeManager.leaveTask(getActivity(), mStep.getTask());
                }
                // Closing the activity leaves the task; in live play leaveTask has already told
                // the other players.
                requireActivity().finish();
            }
        });


        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TaskActivity.proceed receives this bundle and reads RESULT as "STEP_COMPLETE" to
                // tell that the step was finished rather than postponed.
                Bundle bundle = new Bundle();
                bundle.putString("RESULT", "STEP_COMPLETE");
                ((TaskActivity)requireActivity()).proceed(bundle);
            }
        });

        // StringTranslator resolves the label by its key, with the string resource passed
        // alongside the key.
        btnCancel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_later, "button_later", null));

        if (getArguments() != null) {
            Log.i(TAG, "onCreate() getArguments().getBoolean(Extras.LAST_STEP)" + getArguments().getBoolean("LAST_STEP"));
        }
        // Must run after btnContinue is assigned above, because it writes that button's label and
        // visibility.
        setNextOrDoneBtnNext();

        Player player = mGameManager.getCurrentPlayer();

        // Are we showing the player-only text variant?
        boolean showPlayerOnlyText = false;
        // In live progression, only a non-host player of a host-driven task gets the player-only
        // text; the host, and every player of a task that is not host-driven, see the full text.
        if (((TaskActivity) requireActivity()).forceLiveProgression() && mRealtimeManager.getCurrentRealtimeTask() != null) {
            if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() && mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager) || !mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven()) {
                showPlayerOnlyText = false;
            } else {
                showPlayerOnlyText = true;
            }
        } else {
            boolean isCaptain = false;
            // A player with no tribe or no server id skips the captain rules and keeps the full
            // text.
            if (player.getTribe() != null && player.getServerId() != null) {
                Player captain = PlayerManager.getCaptainForTribe(getActivity(), player.getTribe().getServerId());
                if (captain != null && player.getServerId().equals(captain.getServerId())) {
                    isCaptain = true;
                }
                // Example: captains enabled, this player is not the tribe captain, and the task
                // does not allow player answers, so the last branch selects the player-only text.
                if (mGameManager.getCurrentGame().isCaptainsEnabled() && isCaptain) {
                    // captains see the full text
                } else if (mGameManager.getCurrentGame().isCaptainsEnabled() && mStep.getTask().isAllowPlayerAnswers()) {
                    // players may answer, so everyone sees the full text
                } else if (!mGameManager.getCurrentGame().isCaptainsEnabled()) {
                    // captains disabled, so everyone sees the full text
                } else {
                    // everyone except the captain(s)
                    showPlayerOnlyText = true;
                }
            }
        }

        String textContent = mStep.getText();
        if (showPlayerOnlyText) {
            // A null or blank player-only text falls back to the step's full text, so the screen
            // is never left empty by this choice.
            if (mStep.getPlayerOnlyText() != null && !mStep.getPlayerOnlyText().trim().isEmpty()) {
                textContent = mStep.getPlayerOnlyText();
            }
        }

        // Each section has its text, a gravity and an isEmpty flag; empty sections mark blank
        // paragraphs.
        List<HtmlProcessor.TextSection> sections = HtmlProcessor.processHtmlToSections(getActivity(), textContent);

        // Add the sections
        for (int i = 0; i < sections.size(); i++) {
            HtmlProcessor.TextSection section = sections.get(i);
            // An empty section becomes a fixed 30-pixel spacer; the value is raw pixels, not dp,
            // so its visual height depends on screen density.
            if (section.isEmpty) {
                // Add an empty view to create a space
                View spaceView = new View(getActivity());
                LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 30); // 30px space
                spaceView.setLayoutParams(spaceParams);
                textContainer.addView(spaceView);
            } else {
                // Add a regular text view
                TextView textView = new TextView(getActivity());
                textView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // LinkMovementMethod is required for links inside the section's spanned text to
                // respond to taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setGravity(section.gravity);
                // The text appearance is applied first so that the colour and size set after it
                // override the style rather than being replaced by it.
                textView.setTextAppearance(R.style.RegularTitle);
                textView.setText(section.text);
                textView.setLinkTextColor(ContextCompat.getColor(getActivity(), R.color.presentation_text));
                textView.setTextColor(Color.WHITE);
                // setTextSize with a single float argument is in scaled pixels (sp).
                textView.setTextSize(18);

                // Check if next section is empty to avoid double spacing
                boolean nextSectionIsEmpty = (i < sections.size() - 1 && sections.get(i+1).isEmpty);
                if (!nextSectionIsEmpty && i < sections.size() - 1) {
                    // Regular spacing between non-empty paragraphs
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, 30);
                    textView.setLayoutParams(params);
                }

                textContainer.addView(textView);
            }
        }

        // "None" means the step has no media; otherwise the container is shown and the matching
        // media fragment is loaded into it.
        if (!mStep.getAssetType().equals("None")) {
            mediaContainer.setVisibility(View.VISIBLE);
            loadAsset();
        }

        // Timed steps keep the cancel button's space (INVISIBLE) but show the hairline;
        // choice-of-questions groups, steps that don't permit "later", and live play remove both;
        // all other steps show both.
        if (mStep.getTimeLimit() > 0) {
            // timed steps can't be postponed
            btnCancel.setVisibility(View.INVISIBLE);
            splitterHairline.setVisibility(View.VISIBLE);
        } else if (mStep.getTask().getTaskGroup().getChoiceOfQuestions() | !mStep.getPermitLater() || (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay())) {
            btnCancel.setVisibility(View.GONE);
            splitterHairline.setVisibility(View.GONE);
        } else {
            btnCancel.setVisibility(View.VISIBLE);
            splitterHairline.setVisibility(View.VISIBLE);
        }

        scrollDownHintImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls to the bottom edge of the content, which is the end of the scroll range.
                presScrollview.smoothScrollTo(0, presScrollableContent.getBottom());
            }
        });

        // Heights are only valid after the first measure pass, so they are read in a global layout
        // callback.
        presScrollview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (presScrollview != null) {
                    // Remove the listener to avoid multiple calls
                    presScrollview.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Example: scroll view 800 px, content 1500 px, so the hint starts visible.
                    scrollviewHeight = presScrollview.getMeasuredHeight();
                    scrollContentHeight = presScrollableContent.getMeasuredHeight();

                    // Show the hint only if the content is taller than the scroll view
                    showScrollHint = scrollContentHeight > scrollviewHeight;
                    showHideScrollHint();
                }
            }
        });
        presScrollview.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // With those numbers, at scrollY 0 the check is 800 < 1400 and the hint shows; at
                // scrollY 600 it is 1400 < 1400 and the hint hides, so it disappears within the
                // last 100 px.
                showScrollHint = scrollviewHeight + scrollY < scrollContentHeight - 100;
                showHideScrollHint();
            }
        });

        applyWindowInsetsToPresentation(v);

        return v;
    }

    /**
     * Apply window insets to make content scroll behind nav bar but stay visible above it.
     * The ScrollView content can scroll under the nav bar area, but text at bottom remains readable.
     */
    private void applyWindowInsetsToPresentation(View rootView) {
        // Let root view pass through insets to children - don't consume them
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            // Pass insets through without consuming - allows ScrollView to scroll to bottom
            return insets;
        });

        // Add top padding to content so first items aren't hidden behind status bar
        if (presScrollableContent != null) {
            // Recomputed from the current insets on each dispatch, so padding does not grow.
            // Example: density 2 and a 48 px status bar give 48 + 24 = 72 px top padding.
            ViewCompat.setOnApplyWindowInsetsListener(presScrollableContent, (v, insets) -> {
                Insets systemBars = insets.getInsets(
                        WindowInsetsCompat.Type.systemBars());

                // Without a status bar inset, keep the existing top padding
                int topPadding = systemBars.top > 0 ? systemBars.top + dpToPx(12) : v.getPaddingTop();
                // Only the top padding changes; the other three sides keep their current values.
                v.setPadding(
                        v.getPaddingLeft(),
                        topPadding,
                        v.getPaddingRight(),
                        v.getPaddingBottom()
                );
                return insets;
            });
        }

        // Make ScrollView scrollable behind nav bar - pass insets through without consuming
        ViewCompat.setOnApplyWindowInsetsListener(presScrollview, (v, insets) -> {
            // Don't consume insets - let them propagate so scrolling can reach bottom
            return insets;
        });

        // Position the controls container above the nav bar using margin
        View controlsContainer = rootView.findViewById(R.id.controls);
        if (controlsContainer != null) {
            // The cast requires this view's layout params to support margins; the bottom margin
            // tracks the navigation bar height each time insets arrive.
            ViewCompat.setOnApplyWindowInsetsListener(controlsContainer, (v, insets) -> {
                Insets systemBars = insets.getInsets(
                        WindowInsetsCompat.Type.systemBars());

                // Add bottom margin equal to nav bar height
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                params.bottomMargin = systemBars.bottom;
                v.setLayoutParams(params);

                return insets;
            });
        }

        // Position the splitter_hairline above the nav bar
        View splitterHairline = rootView.findViewById(R.id.splitter_hairline);
        if (splitterHairline != null) {
            // Uses the same rule as the controls, so the hairline stays aligned with them above
            // the navigation bar.
            ViewCompat.setOnApplyWindowInsetsListener(splitterHairline, (v, insets) -> {
                Insets systemBars = insets.getInsets(
                        WindowInsetsCompat.Type.systemBars());

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                params.bottomMargin = systemBars.bottom;
                v.setLayoutParams(params);

                return insets;
            });
        }

        // Request insets immediately
        ViewCompat.requestApplyInsets(rootView);
    }

    /**
     * Returns 0 when the fragment is not attached to a context; otherwise it scales by display
     * density and rounds to the nearest pixel.
     */
    private int dpToPx(int dp) {
        if (getContext() == null) return 0;
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A "refresh_submit_button" action in the arguments re-applies the live-progress state of
        // the continue button each time the fragment starts.
        if (getArguments() != null) {
            String fragmentAction = getArguments().getString("FRAGMENT_ACTION");
            if (fragmentAction != null && fragmentAction.equals("refresh_submit_button")) {
                refreshSubmitButtonForLiveGameplay();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        showHideScrollHint();
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the hint from the last computed flag, since the fragment may come back to a
        // different scroll position.
        showHideScrollHint();
    }

    /**
     * Disables continue when the current player's server id is already in
     * TaskActivity.progressedPlayerIds, then rewrites the label with the new count.
     */
    void refreshSubmitButtonForLiveGameplay() {
        Player player = mGameManager.getCurrentPlayer();

        // If this player has already progressed, they cannot progress again
        btnContinue.setEnabled(!((TaskActivity) requireActivity()).progressedPlayerIds.contains(player.getServerId()));

        setNextOrDoneBtnNext();
    }

    /**
     * A link span that opens its URL inside WebViewerActivity through the "LOAD_URL" extra; a null
     * URL does nothing.
     */
    private class LinkSpan extends URLSpan {
        private LinkSpan(String url) {
            super(url);
        }
        @Override
        public void onClick(View view) {
            String url = getURL();
            if (url != null) {
                Intent intent = new Intent(getActivity(), WebViewerActivity.class);
                intent.putExtra("LOAD_URL", url);
                startActivity(intent);
            }
        }
    }

    private void setNextOrDoneBtnNext() {
        Player player = mGameManager.getCurrentPlayer();

        // Set the done/next label
        String nextOrDoneLabel;
        // LAST_STEP defaults to false, so a missing flag gives the "Next" label rather than
        // "Done".
        if (getArguments() != null && getArguments().getBoolean("LAST_STEP", false)) {
            nextOrDoneLabel = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_done, "button_done", null);
        } else {
            nextOrDoneLabel = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_next, "button_next", null);
        }
        btnContinue.setText(nextOrDoneLabel);
        // In live progression, show the progress count unless I am the host of a host-driven task
        if (((TaskActivity) requireActivity()).forceLiveProgression() && mRealtimeManager.getCurrentRealtimeTask() != null
                && (!mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() || !mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager))) {
            // The outer check already excludes the host of a host-driven task, so this branch
            // hides the button for every other player of such a task; only the host can advance
            // it.
            if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() && !mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager)) {
                // only the host may progress a host-driven task
                btnContinue.setVisibility(View.GONE);
            }
            // Example: 5 players with 2 progressed gives "Next (2/5)"; an empty player list gives
            // a denominator of 1, and the progressed count is capped at that total.
            int totalPlayers = mRealtimeManager.getCurrentRealtimeTask().getPlayers().size();
            btnContinue.setText(nextOrDoneLabel + " (" + Math.min(((TaskActivity) getActivity()).progressedPlayerIds.size(), Math.max(1, totalPlayers)) + "/" + Math.max(1, totalPlayers) + ")");
        }
    }

    private void showHideScrollHint() {
        // GONE rather than INVISIBLE, so the hint takes no layout space while hidden.
        if (showScrollHint) {
            scrollDownHintImg.setVisibility(View.VISIBLE);
        } else {
            scrollDownHintImg.setVisibility(View.GONE);
        }
    }

    private void loadAsset() {

        // AssetHelper picks the fragment class that matches the step's asset type string.
        Fragment f = AssetHelper.getFragmentForAssetType(mStep.getAssetType());
        Bundle args = new Bundle();

        // Without an asset nothing is loaded, although the media container has already been made
        // visible.
        if (mStep.getAsset() != null) {
            args.putString("S3_KEY", mStep.getAsset().getS3Key());
            f.setArguments(args);

            // The fragment replaces whatever is in flMediaContainer, and the transaction goes on
            // the child back stack.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.flMediaContainer, f)
                    .addToBackStack(null)
                    .commit();
        }
    }
}

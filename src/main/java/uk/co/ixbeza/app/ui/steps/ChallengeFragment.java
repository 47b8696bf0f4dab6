/*
 * Presents a single challenge step: the step's HTML text is split into views, an optional picture,
 * audio or video asset is shown in a child fragment, and the player can capture a photo or video
 * with the system camera before continuing. Which buttons and which question text appear depends
 * on tribe-captain rules or, in live games, on whether the realtime task is host driven and who
 * the host is. The capture path lives in filePath and is mirrored to shared preferences under
 * FILE_PATH, so onActivityResult and onResume can reread it after the camera returns. Continue
 * builds a result bundle and hands it to the hosting TaskActivity, which also steers this fragment
 * through argument actions read in onStart.
 */
package uk.co.ixbeza.app.ui.steps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.network.models.RealtimeResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.utils.CircularBitmapLoader;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.HtmlProcessor;
import uk.co.ixbeza.app.utils.StringTranslator;

/**
 * Must be hosted by TaskActivity, since the lifecycle methods cast the activity to it without a
 * check. As a View.OnTouchListener, its onTouch only reapplies the scroll-hint visibility and
 * returns false, so a view using it still handles the touch itself.
 */
public class ChallengeFragment extends Fragment implements View.OnTouchListener {
    /**
     * Type codes passed to getOutputMediaFile: 1 yields a .jpg path, 2 yields a .mp4 path, and any
     * other value yields no file.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Activity request codes for the two camera intents, matched in onActivityResult. Permission
     * requests reuse the numbers 1 and 2, but those answers arrive through
     * onRequestPermissionsResult, a separate callback, so the values do not clash.
     */
    private static final int REQUEST_VIDEO_CAPTURED = 1;
    private static final int REQUEST_IMAGE_CAPTURED = 2;
    private static final String TAG = "ChallengeFragment";
    private final Uri expectedUri = null;
    private FrameLayout mediaContainer;
    private LinearLayout videoPreview;
    private ImageView photoPreview;
    private Button btnBegin;
    private Button btnContinue;
    private Button btnCancel;
    private GameManager mGameManager;
    private Step mStep;
    private Game mGame;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * Absolute path of the current capture target. It is null until a capture starts and is set
     * just before the camera launches. onActivityResult and onResume overwrite it from
     * preferences, where a missing value reads as an empty string rather than null.
     */
    private String filePath = null;
    private TextView txtAnswerText;
    private TextView liveNameLabel;
    private TextView liveActionLabel;
    private ImageView hostImageView;
    private ImageView realtimeResponseImage1;
    private ImageView realtimeResponseImage2;
    private ImageView realtimeResponseImage3;
    private ImageView realtimeResponseImage4;
    private ImageView realtimeResponseImage5;
    /**
     * True while a camera-permission dialog is on screen. onRequestPermissionsResult checks it so
     * that a further denial does not open a second dialog over the first; every dialog button and
     * cancelling the dialog reset it.
     */
    boolean cameraPermissionsShowing = false;
    /**
     * Storage counterpart of cameraPermissionsShowing, with the same set and reset rules.
     */
    boolean storagePermissionsShowing = false;
    /**
     * Stays null unless both the current game and this step's task have live gameplay. The
     * forced-live branches and liveProgress dereference it, so they depend on it being set here.
     */
    private RealtimeSessionManager mRealtimeManager = null;
    private ImageView scrollDownHintImg;
    /**
     * Written by the layout and scroll listeners and read by showHideScrollHint. It is false until
     * the first layout, so the hint starts hidden even when onResume runs first.
     */
    private boolean showScrollHint;
    private ScrollView chalScrollview;
    private LinearLayout chalScrollableContent;
    /**
     * Viewport and content heights in pixels. They are captured once, on the first global layout,
     * and the scroll listener uses them to tell when the bottom is near; both stay 0 until that
     * layout runs.
     */
    private int scrollviewHeight;
    private int scrollContentHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The fallback is the current filePath, which is still null at this point, so a saved
            // bundle without the key leaves the field null.
            filePath = savedInstanceState.getString("filePath", filePath);
        } else {
            filePath = null;
        }

        // Private preferences file in which this fragment keeps FILE_PATH and
        // CHALLENGE_FILE_SUBMITTED.
        prefs = requireActivity().getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
        // One editor is kept for the fragment's lifetime and reused by every later write. Right
        // after it, TaskActivity's per-step live state is reset: the list of players who have
        // progressed, whose size feeds the count on the Continue button, and the flag recording
        // whether progress was submitted.
        editor = prefs.edit();

        ((TaskActivity) getActivity()).progressedPlayerIds = new ArrayList<>();
        ((TaskActivity) getActivity()).submittedProgressForStep = false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View myView = inflater.inflate(R.layout.fragment_challenge, container, false);
        // Views are looked up once and kept in fields because later callbacks such as
        // onActivityResult, onResume and refreshLiveView update them after creation. Views used
        // only while building the screen stay local.
        mediaContainer = myView.findViewById(R.id.flChallengeMediaContainer);
        LinearLayout textContainer = myView.findViewById(R.id.text_container);
        btnBegin = myView.findViewById(R.id.btnBegin);
        btnContinue = myView.findViewById(R.id.btnContinue);
        btnCancel = myView.findViewById(R.id.btnCancel);
        LinearLayout splitterHairline = myView.findViewById(R.id.splitter_hairline);
        videoPreview = myView.findViewById(R.id.videoPreview);
        photoPreview = myView.findViewById(R.id.photoPreview);
        chalScrollview = myView.findViewById(R.id.challengeScrollview);
        chalScrollableContent = myView.findViewById(R.id.challengeScrollviewContent);
        scrollDownHintImg = myView.findViewById(R.id.chal_scroll_down_hint);
        ImageButton btnPlayVideo = myView.findViewById(R.id.btnPreviewPlayVideo);
        RelativeLayout liveTaskTypeView = myView.findViewById(R.id.liveTaskTypeView);
        TextView liveTaskTypeLabel = myView.findViewById(R.id.liveTaskTypeLabel);
        RelativeLayout liveView = myView.findViewById(R.id.liveView);
        hostImageView = myView.findViewById(R.id.hostImageView);
        liveNameLabel = myView.findViewById(R.id.liveNameLabel);
        liveActionLabel = myView.findViewById(R.id.liveActionLabel);
        txtAnswerText = myView.findViewById(R.id.txtAnswerText);
        realtimeResponseImage1 = myView.findViewById(R.id.realtimeResponseImage1);
        realtimeResponseImage2 = myView.findViewById(R.id.realtimeResponseImage2);
        realtimeResponseImage3 = myView.findViewById(R.id.realtimeResponseImage3);
        realtimeResponseImage4 = myView.findViewById(R.id.realtimeResponseImage4);
        realtimeResponseImage5 = myView.findViewById(R.id.realtimeResponseImage5);

        // Singleton obtained through the application context, so it does not hold this fragment's
        // activity. After it, the host activity's back key is disabled, so the step cannot be
        // dismissed with back while it is shown.
        mGameManager = GameManager.getInstance(requireActivity().getApplicationContext());


        // Don't allow back key
        ((TaskActivity) requireActivity()).setBackKeyEnabled(false);


        if (getArguments() != null) {
            // STEP carries a step server id. Every later part of this method reads mStep, so the
            // fragment has to be created with this argument.
            mStep = mGameManager.getStepByServerId(getArguments().getInt("STEP"));
        }

        // Cached for the capture methods, which read the media quality from it; most other code
        // asks the manager for the current game again.
        mGame = mGameManager.getCurrentGame();

        if (mGame.getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
            // A live game alone is not enough: the realtime manager is fetched only when this
            // step's task also has live gameplay.
            mRealtimeManager = RealtimeSessionManager.getInstance(getActivity().getApplicationContext());
        }


        btnBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginClick();
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnContinueClick();
            }
        });

        photoPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full viewer on the captured file. The photo preview becomes visible
                // only after a successful photo capture, so filePath is set whenever it can be
                // tapped.
                Intent viewerIntent = new Intent(getActivity(), ContentViewerActivity.class);
                viewerIntent.putExtra("FILE_PATH", filePath);
                startActivity(viewerIntent);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored path first so that a later onResume does not restore a
                // recording for this step. It then leaves the realtime task when one is active and
                // closes the activity without a result bundle.
                resetFilePath();
                if (mRealtimeManager != null)
                    mRealtimeManager.leaveTask(getActivity(), mStep.getTask());
                requireActivity().finish();
            }

        });

        btnPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play button sits in the video preview, which is shown only after a
                // recording, and hands the same file path to the player activity.
                Intent playerIntent = new Intent(getActivity(), VideoPlayerActivity.class);
                playerIntent.putExtra("VIDEO_FILE", filePath);
                startActivity(playerIntent);
            }
        });

        // Decides whether the player-only text replaces the normal question text. It becomes true
        // for a non-host in a host-driven live task, or for a non-captain when captains are
        // enabled and the task disallows player answers. Example: captains on, player not captain
        // and answers disallowed gives true.
        boolean shouldOverrideQuestionText = false;
        Player player = mGameManager.getCurrentPlayer();

        // Live branch: needs forced live progression and an active realtime task. The host of a
        // host-driven task and every player of a task that is not host driven see the normal text.
        if (((TaskActivity) getActivity()).forceLiveProgression() && mRealtimeManager.getCurrentRealtimeTask() != null) {
            if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() && mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager)) {
                shouldOverrideQuestionText = false;
            } else if (!mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven()) {
                shouldOverrideQuestionText = false;
            } else {
                shouldOverrideQuestionText = true;
            }
        } else {
            // Check if player is captain
            if (player.getTribe() != null) {
                // Outside live play the captain rule applies only when the player belongs to a
                // tribe; without a tribe the flag stays false. A player counts as captain only
                // when both server ids are present and equal.
                Player tribeCaptain = PlayerManager.getCaptainForTribe(getActivity(), player.getTribe().getServerId());
                boolean isCaptain = (tribeCaptain != null && player.getServerId() != null && player.getServerId().equals(tribeCaptain.getServerId()));

                if ((mGameManager.getCurrentGame().isCaptainsEnabled() && isCaptain)) {
                    shouldOverrideQuestionText = false;
                } else if (mGameManager.getCurrentGame().isCaptainsEnabled() && mStep.getTask().isAllowPlayerAnswers()) {
                    shouldOverrideQuestionText = false;
                } else if (mGameManager.getCurrentGame().isCaptainsEnabled() && !mStep.getTask().isAllowPlayerAnswers()) {
                    shouldOverrideQuestionText = true;
                } else {
                    shouldOverrideQuestionText = false;
                }
            }
        }

        String questionText = mStep.getText();
        String overrideQuestionText = mStep.getPlayerOnlyText();

        // Set the question text
        if (shouldOverrideQuestionText && mStep.getPlayerOnlyText() != null && !mStep.getPlayerOnlyText().trim().isEmpty()) {
            // The swap also needs non-blank player-only text, so a step without it shows its
            // normal text even when the override is wanted.
            questionText = overrideQuestionText;
        }

        // The HTML is split into sections. Each text section becomes a styled TextView and each
        // empty section becomes a fixed spacer, so blank lines in the source become vertical gaps.
        List<HtmlProcessor.TextSection> sections = HtmlProcessor.processHtmlToSections(getActivity(), questionText);

        for (int k = 0; k < sections.size(); k++) {
            HtmlProcessor.TextSection section = sections.get(k);

            if (section.isEmpty) {
                // The spacer height is 30 raw pixels, not dp, so the gap looks smaller on denser
                // screens.
                View spacing = new View(getActivity());
                LinearLayout.LayoutParams spacingParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        30);
                spacing.setLayoutParams(spacingParams);

                textContainer.addView(spacing);
            } else {
                TextView textView = new TextView(getActivity());
                textView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                // LinkMovementMethod lets link spans inside the section react to taps; without it
                // the links render but do nothing.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setGravity(section.gravity);
                textView.setTextAppearance(R.style.RegularTitle);
                textView.setText(section.text);
                textView.setLinkTextColor(ContextCompat.getColor(getActivity(), R.color.presentation_text));
                textView.setTextColor(Color.WHITE);
                // Size and colour are set after setTextAppearance, so the 18sp size and the white
                // text override whatever the RegularTitle style sets.
                textView.setTextSize(18f);

                // Add a bottom margin if next section is not an empty line
                if (k < sections.size() - 1 && !sections.get(k + 1).isEmpty) {
                    // A 30-pixel bottom margin separates two consecutive text sections. Example
                    // with sections [A, B, empty, C]: A gets the margin because B is text, B gets
                    // none because a spacer follows, and C gets none because it is last.
                    LinearLayout.LayoutParams loparams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    loparams.setMargins(0, 0, 0, 30);
                    textView.setLayoutParams(loparams);
                }

                textContainer.addView(textView);
            }
        }

        // Load the asset if not "none"
        if (!mStep.getAssetType().equals("None")) {
            // The comparison is case sensitive, so only the exact value "None" keeps the media
            // container hidden; every other value makes it visible and tries to load the asset.
            mediaContainer.setVisibility(View.VISIBLE);
            loadAsset();
        }


        // Runs before the Begin logic. It sets Continue's label and, for non-captains in captain
        // games, enables it.
        setConfirmButtonText();


        if (mStep.getType().equals("PictureChallengeStep")) {
            // Only picture and video steps relabel Begin; other step types keep the label from the
            // layout.
            btnBegin.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_button_take, "question_button_take", null));
        }

        if (mStep.getType().equals("VideoChallengeStep")) {
            btnBegin.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_button_record, "question_button_record", null));

        }

        // Hide the begin button until we're sure we need to show it
        btnBegin.setVisibility(View.GONE);

        // Matches the text decision above case by case: Begin ends up visible exactly when
        // shouldOverrideQuestionText is false, so a player who is shown the player-only text
        // cannot start a capture.
        if (((TaskActivity) getActivity()).forceLiveProgression() && mRealtimeManager.getCurrentRealtimeTask() != null) {
            if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() && mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager)) {
                btnBegin.setVisibility(View.VISIBLE);
            } else if (!mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven()) {
                btnBegin.setVisibility(View.VISIBLE);
            }
        } else {
            // Check if player is captain
            if (player.getTribe() != null) {
                Player tribeCaptain = PlayerManager.getCaptainForTribe(getActivity(), player.getTribe().getServerId());
                boolean isCaptain = (tribeCaptain != null && player.getServerId() != null && player.getServerId().equals(tribeCaptain.getServerId()));

                if ((mGameManager.getCurrentGame().isCaptainsEnabled() && isCaptain)) {
                    btnBegin.setVisibility(View.VISIBLE);
                } else if (mGameManager.getCurrentGame().isCaptainsEnabled() && mStep.getTask().isAllowPlayerAnswers()) {
                    btnBegin.setVisibility(View.VISIBLE);
                } else if (mGameManager.getCurrentGame().isCaptainsEnabled() && !mStep.getTask().isAllowPlayerAnswers()) {
                    btnBegin.setVisibility(View.GONE);
                } else {
                    btnBegin.setVisibility(View.VISIBLE);
                }
            } else {
                // Without a tribe the captain rule cannot apply, so Begin is shown.
                btnBegin.setVisibility(View.VISIBLE);
            }
        }

        if (mStep.getTimeLimit() > 0) {
            // A time-limited step hides Cancel with INVISIBLE rather than GONE, so Cancel keeps
            // its space and the hairline stays.
            btnCancel.setVisibility(View.INVISIBLE);
            splitterHairline.setVisibility(View.VISIBLE);

        } else if ((mStep.getTask().getTaskGroup().getChoiceOfQuestions() | !mStep.getPermitLater()) || (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay())) {
            // Cancel is removed when the task group offers a choice of questions, when the step
            // cannot be done later, or in live play; the hairline is removed with it.
            btnCancel.setVisibility(View.GONE);
            splitterHairline.setVisibility(View.GONE);
        } else {
            btnCancel.setVisibility(View.VISIBLE);
            splitterHairline.setVisibility(View.VISIBLE);
        }

        scrollDownHintImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls smoothly to the bottom edge of the scrollable content.
                chalScrollview.smoothScrollTo(0, chalScrollableContent.getBottom());
            }
        });

        ViewTreeObserver vtObserver = chalScrollview.getViewTreeObserver();
        // The listener removes itself on its first call, so the heights are measured once after
        // the first full layout; content added or resized later does not update them. Example: an
        // 800 px viewport with 1200 px of content shows the hint.
        vtObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (chalScrollview != null) {
                    chalScrollview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    scrollviewHeight = chalScrollview.getMeasuredHeight();
                    scrollContentHeight = chalScrollableContent.getMeasuredHeight();

                    if (scrollContentHeight > scrollviewHeight) {
                        showScrollHint = true;
                    } else {
                        showScrollHint = false;
                    }
                    showHideScrollHint();
                }
            }
        });

        chalScrollview.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The hint hides once the view is within 100 px of the end. Example: viewport 800
                // and content 1200: scrollY 300 gives 800 + 300 = 1100 ≥ 1100 and hides it, while
                // scrollY 299 gives 1099 and shows it again.
                if (scrollviewHeight + scrollY >= scrollContentHeight - 100) {
                    showScrollHint = false;
                } else {
                    showScrollHint = true;
                }
                showHideScrollHint();

            }
        });


        if (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
            // In live play, Continue is hidden for any player who is not the host of a host-driven
            // task, but only once a realtime task exists.
            if (mStep.getTask().isHostDriven() && mRealtimeManager.getCurrentRealtimeTask() != null && !Objects.equals(mRealtimeManager.getCurrentRealtimeTask().getHostPlayerID(), mGameManager.getCurrentPlayer().getServerId())) {
                btnContinue.setVisibility(View.GONE);
            }

            // The type banner is shown in all live play. Its text is one of three strings: you are
            // the host, a host-driven warning, or an every-player warning.
            liveTaskTypeView.setVisibility(View.VISIBLE);

            if (mStep.getTask().isHostDriven()) {
                if (mStep.getTask().isHost(player, mRealtimeManager)) {
                    liveTaskTypeLabel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_is_you, "live_gameplay_host_is_you", null));
                } else {
                    liveTaskTypeLabel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_task_host_warning, "live_task_host_warning", null));
                }
            } else {
                liveTaskTypeLabel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_task_all_warning, "live_task_all_warning", null));
            }

            // Fills the avatar row and the host image from the realtime task. It returns early
            // when no realtime task exists yet, leaving the layout defaults.
            refreshLiveView();
        } else {
            // Outside live play both live areas are removed from the layout.
            liveView.setVisibility(View.GONE);
            liveTaskTypeView.setVisibility(View.GONE);
        }

        // Insets are wired last, after all visibility changes, and a dispatch is requested at
        // once.
        applyWindowInsetsToChallenge(myView);
        return myView;
    }


    /**
     * Only the question text area, the bottom controls and the hairline react to system bars. The
     * root and scroll-view listeners return the insets untouched so they reach those children
     * instead of being consumed.
     */
    private void applyWindowInsetsToChallenge(View rootView) {
        // Don't consume insets on root - let them propagate
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            return windowInsets;
        });

        // Don't consume on scrollview - let the question text handle it
        ViewCompat.setOnApplyWindowInsetsListener(chalScrollview, (v, windowInsets) -> {
            return windowInsets;
        });

        // Top: On the question text area
        LinearLayout textContainer = rootView.findViewById(R.id.text_container);
        if (textContainer != null) {
            ViewCompat.setOnApplyWindowInsetsListener(textContainer, (v, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                // With a non-zero top inset the padding becomes the inset plus 12 dp. It is
                // computed from the inset each time, so repeated dispatches do not add up.
                // Example: a 63 px inset at density 2.625 gives 63 + 32 = 95 px. A zero inset
                // keeps the existing padding.
                int topPadding = insets.top > 0 ? insets.top + dpToPx(12) : v.getPaddingTop();
                v.setPadding(v.getPaddingLeft(), topPadding, v.getPaddingRight(), v.getPaddingBottom());
                return windowInsets;
            });
        }

        // Bottom: On controls
        View controls = rootView.findViewById(R.id.controls);
        if (controls != null) {
            ViewCompat.setOnApplyWindowInsetsListener(controls, (v, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                // The bottom margin is set to the navigation-bar inset and replaces any margin
                // given in the layout.
                params.bottomMargin = insets.bottom;
                v.setLayoutParams(params);
                return windowInsets;
            });
        }

        // Bottom: On splitter hairline
        View splitter = rootView.findViewById(R.id.splitter_hairline);
        if (splitter != null) {
            ViewCompat.setOnApplyWindowInsetsListener(splitter, (v, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                // The hairline gets the same bottom-margin rule as the controls.
                params.bottomMargin = insets.bottom;
                v.setLayoutParams(params);
                return windowInsets;
            });
        }

        // Asks the framework to dispatch insets now, so the listeners above run for the current
        // window state.
        ViewCompat.requestApplyInsets(rootView);
    }

    private int dpToPx(int dp) {
        // Returns 0 while the fragment is detached, since getResources would otherwise throw.
        // Otherwise it rounds dp times density: 12 dp at density 2.0 is 24 px, and at 2.625 it is
        // 31.5, which rounds to 32.
        if (getContext() == null) return 0;
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }


    private void showHideScrollHint() {
        // Only applies the flag; callers set showScrollHint first.
        if (showScrollHint) {
            scrollDownHintImg.setVisibility(View.VISIBLE);
        } else {
            scrollDownHintImg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getArguments() != null) {
            // Actions are read from the fragment arguments, which this method never clears, so the
            // same action runs again each time the fragment starts.
            String action = getArguments().getString("FRAGMENT_ACTION");

            if (action != null) {
                // Each action runs only its own case; "update_live_answer_view" updates the answer
                // view and then calls proceed.
                switch (action) {
                    case "refresh_submit_button":
                        refreshSubmitButtonForLiveGameplay();
                        break;
                    case "refresh_live_text":
                        // A missing liveName or liveAction key sets that label's text to null,
                        // which shows as empty.
                        updateLiveNameLabel(getArguments().getString("liveName"));
                        updateLiveActionLabel(getArguments().getString("liveAction"));
                        break;
                    case "refresh_live_view":
                        refreshLiveView();
                        break;
                    case "update_live_answer_view":
                        updateAnswerView(getArguments());
                        proceed(getArguments());
                        break;
                    case "proceed_live_view":
                        proceed(getArguments());
                        break;
                }
            }

            // Secondary actions
            String secondaryAction = getArguments().getString("SECONDARY_FRAGMENT_ACTION");

            // The secondary action runs after the primary one. Only refresh_live_view is
            // recognised; any other value is ignored.
            if (secondaryAction != null) {
                switch (secondaryAction) {
                    case "refresh_live_view":
                        refreshLiveView();
                        break;
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touch still reaches the view's own handling.
        showHideScrollHint();
        return false;
    }

    void updateAnswerView(Bundle data) {
        // Builds a summary for live play: skipped, timed out, or what this player submitted,
        // followed in every case by the waiting line. It then replaces the capture area with that
        // text.
        String txt = "";

        // SKIPPED takes priority over RESULT, so a skipped step never shows the timeout message,
        // even when RESULT is TIME_UP.
        if (data.getBoolean("SKIPPED")) {
            txt += StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_question_skipped, "live_question_skipped", null);
        } else if (data.getString("RESULT") != null && Objects.equals(data.getString("RESULT"), "TIME_UP")) {
            txt += StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_question_timeout, "live_question_timeout", null);
        } else {
            switch (mStep.getType()) {
                case "QuestionStep":
                    // Works on a copy of the submitted answers. One answer is quoted alone, and
                    // two are joined with the localised "and". Three or more are quoted and
                    // separated by commas: a, b, c become "a", "b", "c" before the surrounding
                    // quotes are added.
                    ArrayList<String> origAnswers = new ArrayList<>(mStep.getSubmittedAnswers());
                    String localizedAnswerText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_question_you_answered, "live_question_you_answered", null);

                    if (origAnswers.size() == 1) {
                        txt += localizedAnswerText + " \"" + origAnswers.get(0) + "\"\n";
                    } else if (origAnswers.size() == 2) {
                        txt += localizedAnswerText + " \"" + origAnswers.get(0) + "\" " + StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_question_you_answered_and, "live_question_you_answered_and", null) + " \"" + origAnswers.get(1) + "\"\n";
                    } else {
                        String answerSummary = "";

                        // An empty list leaves the summary empty. The first element is taken
                        // before the loop so that commas go only between answers.
                        if (!origAnswers.isEmpty()) {
                            answerSummary = "\"";
                            Iterator iterator = origAnswers.iterator();

                            String answer;
                            answerSummary += iterator.next();
                            answerSummary += "\"";

                            while (iterator.hasNext()) {
                                answer = (String) iterator.next();
                                answerSummary += ", \"" + answer + "\"";
                            }
                        }

                        txt += localizedAnswerText + " \"" + answerSummary + "\"\n";
                    }
                    break;
                case "ChallengeStep":
                case "PictureChallengeStep":
                case "VideoChallengeStep":
                    // All three challenge step types share one response line; any other step type
                    // adds nothing before the waiting line.
                    txt += StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_question_you_responded, "live_question_you_responded", null) + "\n";
                    break;
            }
        }

        txt += StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_question_waiting, "live_question_waiting", null);

        txtAnswerText.setText(txt);
        txtAnswerText.setVisibility(View.VISIBLE);
        // After answering, the previews, Begin and the media asset are all hidden, so only the
        // summary text remains.
        videoPreview.setVisibility(View.GONE);
        photoPreview.setVisibility(View.GONE);
        btnBegin.setVisibility(View.GONE);
        mediaContainer.setVisibility(View.GONE);
    }


    private void loadAsset() {

        Fragment mediaFragment;

        // "Picture" and "Audio" select their fragments; every other asset type, including any
        // unexpected spelling, falls to the video fragment.
        switch (mStep.getAssetType()) {
            case "Picture":
                mediaFragment = new MediaPictureFragment();
                break;
            case "Audio":
                mediaFragment = new MediaAudioFragment();
                break;
            default:
                mediaFragment = new MediaVideoFragment();
                break;
        }

        Bundle bundle = new Bundle();
        // The fragment is attached only when the step has an asset; otherwise the container made
        // visible earlier stays empty. The asset key is the only argument the child fragment
        // receives.
        if (mStep.getAsset() != null) {
            bundle.putString("S3_KEY", mStep.getAsset().getS3Key());
            mediaFragment.setArguments(bundle);
            // The child fragment manager ties the media fragment to this fragment's lifecycle.
            // replace means a second call swaps out the previous media fragment instead of
            // stacking another one.
            getChildFragmentManager().beginTransaction().replace(R.id.flChallengeMediaContainer, mediaFragment).addToBackStack(null).commit();
        }
    }


    private void saveFileLocation() {
        // commit writes synchronously, so the path is stored before the camera activity starts.
        // onActivityResult and onResume read it back from preferences rather than from the field,
        // which would be lost if the fragment were recreated in the meantime.
        editor.putString("FILE_PATH", filePath);
        editor.commit();
    }


    private void resetFilePath() {
        // Storing null removes the key, so later reads fall back to the empty string and onResume
        // finds no recording.
        filePath = null;
        saveFileLocation();
    }


    private void startVideoCapture() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // EXTRA_DURATION_LIMIT is in seconds. The facing extra is a plain string key, not a
        // MediaStore constant, and camera apps may ignore it.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, mStep.getRecordingTimeLimit());
        intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_BACK);

        if ("low".equals(mGame.getMediaQuality())) {
            // Low quality caps the recording at 5 × 1024 × 1024 = 5,242,880 bytes; other quality
            // values set no size limit.
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024 * 5);
        }

        Uri outputUri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
        // A null URI means the output directory could not be created. The method then returns
        // quietly without launching the camera, and filePath stays unchanged.
        if (outputUri == null) {
            return;
        }
        // The path of a file URI is the absolute file path. It is saved before the camera opens so
        // the result handler can find the file.
        filePath = outputUri.getPath();
        saveFileLocation();

        File requestFile = new File(filePath);
        // The camera app receives a content URI built by FileProvider, with the package name plus
        // ".provider" as authority, because other apps need a content URI rather than a raw file
        // path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(requireActivity(),
                        requireActivity().getPackageName() + ".provider",
                        requestFile));

        startActivityForResult(intent, REQUEST_VIDEO_CAPTURED);
    }


    private void startPhotoCapture() {
        // Follows the same steps as video capture but sets no duration or size limit; quality is
        // applied afterwards, when onActivityResult recompresses the image.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_BACK);

        Uri outputUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        if (outputUri == null) {
            return;
        }
        filePath = outputUri.getPath();
        saveFileLocation();

        File requestFile = new File(filePath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(requireActivity(),
                        requireActivity().getPackageName() + ".provider",
                        requestFile));

        startActivityForResult(intent, REQUEST_IMAGE_CAPTURED);
    }


    private void beginClick() {
        // Permissions checks

        // Check for Camera Permissions

        if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Checks run in order and stop at the first missing permission. The permission
            // callback calls this method again after a grant, so each grant moves one check
            // further until the capture starts. Request code 1 routes the answer to the camera
            // case.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);

            return;
        } else {

            // Check for external storage
            if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                // Storage is requested only on Android 10 and below; on newer versions this check
                // is skipped. Request code 2 routes the answer to the storage case.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);

                return;
            }

            // Fire correct intent to capture
            if (mStep.getType().equals("PictureChallengeStep")) {
                // Step types other than picture and video match neither branch, so Begin launches
                // nothing even after the permissions pass.
                startPhotoCapture();
            } else if (mStep.getType().equals("VideoChallengeStep")) {
                startVideoCapture();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as delivered when a request is interrupted, matches no
        // branch and does nothing.
        switch (requestCode) {
            case 1:

                // A grant reruns beginClick, which moves on to the storage check or straight to
                // capture.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    beginClick();
                } else if (!cameraPermissionsShowing && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // A dialog opens only for a denial while no camera dialog is already showing.
                    // When the system reports no rationale is needed, the dialog offers the app
                    // settings screen; otherwise it explains and asks again.
                    boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);

                    if (!showRationale) {
                        // Permission denied - No Rationale Stated
                        cameraDeniedNoRationaleDialog();

                        return;
                    } else {
                        // Permission denied - Show Rationale
                        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // Shown only while the camera permission is still not granted.
                            cameraDeniedShowRationaleDialog();

                            return;
                        }
                    }
                }


                break;

            case 2:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A storage grant reruns beginClick, which then passes both checks and
                    // launches the capture.
                    beginClick();
                } else if (!storagePermissionsShowing && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // Storage denials follow the same dialog rules as camera denials and apply
                    // only on Android 10 and below.
                    boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (!showRationale) {
                        // Permission denied - No Rationale Stated
                        storageDeniedNoRationaleDialog();
                        return;
                    } else {
                        // Permission denied - Show Rationale
                        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            storageDeniedShowRationaleDialog();
                            return;
                        }
                    }

                }


                break;

            default:
                break;
        }

    }


    void refreshSubmitButtonForLiveGameplay() {
        Player player = mGameManager.getCurrentPlayer();
        // Continue is disabled once this player's server id is in TaskActivity's
        // progressedPlayerIds, so a player cannot progress twice. The label is refreshed
        // afterwards, which can update the response count.
        btnContinue.setEnabled(!(((TaskActivity) requireActivity()).progressedPlayerIds.contains(player.getServerId())));

        setConfirmButtonText();
    }


    void updateLiveNameLabel(String text) {
        liveNameLabel.setText(text);
    }


    void updateLiveActionLabel(String text) {
        liveActionLabel.setText(text);
    }


    void setConfirmButtonText() {
        Player player = mGameManager.getCurrentPlayer();
        boolean isLiveQuestion = mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay();

        // Check if player is captain
        Player chCaptain = (mGameManager.getCurrentPlayer().getTribe() != null) ? PlayerManager.getCaptainForTribe(getActivity(), mGameManager.getCurrentPlayer().getTribe().getServerId()) : null;
        boolean isCaptain = (chCaptain != null && mGameManager.getCurrentPlayer().getServerId() != null && mGameManager.getCurrentPlayer().getServerId().equals(chCaptain.getServerId()));


        // A non-live step where captains are enabled, this player is not the captain, and players
        // may not answer. Continue then just moves on: it reads Done when the LAST_STEP argument
        // is true and Next otherwise, and it is enabled.
        if (!isLiveQuestion && !mStep.getTask().isAllowPlayerAnswers() && (mGameManager.getCurrentGame().isCaptainsEnabled() && !isCaptain)) {
            String buttonText;

            if (getArguments() != null && getArguments().getBoolean("LAST_STEP", false)) {
                buttonText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_done, "button_done", null);
            } else {
                buttonText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_next, "button_next", null);
            }

            btnContinue.setEnabled(true);
            btnContinue.setText(buttonText);
        } else {
            // Every other case reads Next. Under forced live progression, everyone except the host
            // of a host-driven task also sees how many players have progressed.
            String localizedText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_next, "button_next", null);
            btnContinue.setText(localizedText);

            if (((TaskActivity) requireActivity()).forceLiveProgression() && mRealtimeManager.getCurrentRealtimeTask() != null) {
                if (!mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() || !mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager)) {
                    int playersCount = mRealtimeManager.getCurrentRealtimeTask().getPlayers().size();
                    int responseCount = ((TaskActivity) getActivity()).progressedPlayerIds.size();
                    // The count is clamped for display: the total is at least 1 and the responses
                    // never exceed it. Example: 0 players and 0 responses show (0/1); 4 players
                    // with 5 recorded ids show (4/4).
                    playersCount = Math.max(1, playersCount);
                    responseCount = Math.min(responseCount, playersCount);

                    String txt = localizedText + " (" + responseCount + "/" + playersCount + ")";
                    btnContinue.setText(txt);
                }
            }
        }
    }


    void refreshLiveView() {
        // Nothing changes until a realtime task exists; onStart can call this again through
        // refresh_live_view once one does.
        if (mRealtimeManager == null || mRealtimeManager.getCurrentRealtimeTask() == null) {
            return;
        }


        Integer hostPlayerId = mRealtimeManager.getCurrentRealtimeTask().getHostPlayerID();
        // A host is looked up only for host-driven tasks that have a host id. Other tasks show the
        // name and action labels instead of a host image.
        Player hostPlayer = mStep.getTask().isHostDriven() && hostPlayerId != null ? PlayerManager.getPlayerByServerId(getActivity(), hostPlayerId) : null;
        Player localPlayer = mGameManager.getCurrentPlayer();

        // Get the other players (maximum 5), excluding the host,
        // with the local player sorted first
        ArrayList<Player> otherPlayers = new ArrayList<>(mRealtimeManager.getCurrentRealtimeTask().getPlayers());

        // The host is removed by server id, not by object identity, so a separate Player instance
        // with the same id is removed too.
        if (hostPlayer != null) {
            List<Player> removeList = new ArrayList<>();
            for (Player player : otherPlayers) {
                if (player.getServerId().equals(hostPlayer.getServerId())) {
                    removeList.add(player);
                }
            }

            otherPlayers.removeAll(removeList);
        }

        // Moves the local player to the front. Collections.sort is stable, so all other players
        // keep their original relative order.
        Collections.sort(otherPlayers, new Comparator<Player>() {
            @Override
            public int compare(Player o1, Player o2) {
                boolean o1IsLocal = localPlayer.getServerId().equals(o1.getServerId());
                boolean o2IsLocal = localPlayer.getServerId().equals(o2.getServerId());

                if (!o1IsLocal && o2IsLocal) {
                    // Only o2 is the local player
                    return 1;   // o2 is higher in the list (first);
                } else if (o1IsLocal && !o2IsLocal) {
                    // Only o1 is the local player
                    return -1;   // o1 is higher in the list (first);
                } else {
                    return 0;
                }
            }
        });

        // At most five players are kept, then the sublist is reversed, so the local player, if
        // present, lands in the last filled slot. Example: players [H, A, L, B] with host H and
        // local L become [A, L, B], sort to [L, A, B], then reverse to [B, A, L]: slot 1 B, slot 2
        // A, slot 3 L, slots 4 and 5 hidden.
        List<Player> subOtherPlayers = otherPlayers.subList(0, Math.min(5, otherPlayers.size()));
        Collections.reverse(subOtherPlayers);

        // Responses collected by TaskActivity. A player counts as answered when any entry's player
        // id equals that player's server id.
        ArrayList<RealtimeResponse> realtimeResponses = ((TaskActivity) requireActivity()).realtimeResponses;

        if (!subOtherPlayers.isEmpty()) {
            Player player = subOtherPlayers.get(0);

            if (player != null) {

                RealtimeResponse matchingResponse = null;

                for (RealtimeResponse response : realtimeResponses) {
                    if (response.getPlayerId().equals(player.getServerId())) {
                        matchingResponse = response;
                        break;
                    }
                }

                // The avatar loads asynchronously from the local game asset path built from the
                // player's key.
                CircularBitmapLoader.loadBitmapAsync(realtimeResponseImage1, FileUtils.resolveAssetPath(requireActivity(), "game/" + player.getS3Key()));
                // The opacity value of 50 or 100 is divided by 100 for setAlpha. Players without a
                // response are dimmed to 0.5 only in tasks that are not host driven; in
                // host-driven tasks each avatar stays at 1.0.
                float alpha = !mStep.getTask().isHostDriven() && matchingResponse == null ? 50 : 100;
                alpha = alpha / 100;

                realtimeResponseImage1.setAlpha(alpha);
                realtimeResponseImage1.setVisibility(View.VISIBLE);
            } else {
                realtimeResponseImage1.setVisibility(View.GONE);
            }
        } else {
            realtimeResponseImage1.setVisibility(View.GONE);
        }


        // Slots two to five repeat the first slot's steps for the next index, and each slot is
        // hidden when the list is too short to reach it.
        if (subOtherPlayers.size() >= 2) {
            Player player = subOtherPlayers.get(1);

            if (player != null) {

                RealtimeResponse matchingResponse = null;

                for (RealtimeResponse response : realtimeResponses) {
                    if (response.getPlayerId().equals(player.getServerId())) {
                        matchingResponse = response;
                        break;
                    }
                }

                CircularBitmapLoader.loadBitmapAsync(realtimeResponseImage2, FileUtils.resolveAssetPath(requireActivity(), "game/" + player.getS3Key()));
                float alpha = !mStep.getTask().isHostDriven() && matchingResponse == null ? 50 : 100;
                alpha = alpha / 100;

                realtimeResponseImage2.setAlpha(alpha);
                realtimeResponseImage2.setVisibility(View.VISIBLE);
            } else {
                realtimeResponseImage2.setVisibility(View.GONE);
            }
        } else {
            realtimeResponseImage2.setVisibility(View.GONE);
        }


        // The third slot is shown only when at least three players remain after the host is
        // removed.
        if (subOtherPlayers.size() >= 3) {
            Player player = subOtherPlayers.get(2);

            if (player != null) {

                RealtimeResponse matchingResponse = null;

                for (RealtimeResponse response : realtimeResponses) {
                    if (response.getPlayerId().equals(player.getServerId())) {
                        matchingResponse = response;
                        break;
                    }
                }

                CircularBitmapLoader.loadBitmapAsync(realtimeResponseImage3, FileUtils.resolveAssetPath(requireActivity(), "game/" + player.getS3Key()));
                float alpha = !mStep.getTask().isHostDriven() && matchingResponse == null ? 50 : 100;
                alpha = alpha / 100;

                realtimeResponseImage3.setAlpha(alpha);
                realtimeResponseImage3.setVisibility(View.VISIBLE);
            } else {
                realtimeResponseImage3.setVisibility(View.GONE);
            }
        } else {
            realtimeResponseImage3.setVisibility(View.GONE);
        }


        // The fourth slot is shown only when at least four players remain.
        if (subOtherPlayers.size() >= 4) {
            Player player = subOtherPlayers.get(3);

            if (player != null) {

                RealtimeResponse matchingResponse = null;

                for (RealtimeResponse response : realtimeResponses) {
                    if (response.getPlayerId().equals(player.getServerId())) {
                        matchingResponse = response;
                        break;
                    }
                }

                CircularBitmapLoader.loadBitmapAsync(realtimeResponseImage4, FileUtils.resolveAssetPath(requireActivity(), "game/" + player.getS3Key()));
                float alpha = !mStep.getTask().isHostDriven() && matchingResponse == null ? 50 : 100;
                alpha = alpha / 100;

                realtimeResponseImage4.setAlpha(alpha);
                realtimeResponseImage4.setVisibility(View.VISIBLE);
            } else {
                realtimeResponseImage4.setVisibility(View.GONE);
            }
        } else {
            realtimeResponseImage4.setVisibility(View.GONE);
        }


        // The fifth slot is the last; any players beyond five were dropped by the sublist.
        if (subOtherPlayers.size() >= 5) {
            Player player = subOtherPlayers.get(4);

            if (player != null) {

                RealtimeResponse matchingResponse = null;

                for (RealtimeResponse response : realtimeResponses) {
                    if (response.getPlayerId().equals(player.getServerId())) {
                        matchingResponse = response;
                        break;
                    }
                }

                CircularBitmapLoader.loadBitmapAsync(realtimeResponseImage5, FileUtils.resolveAssetPath(requireActivity(), "game/" + player.getS3Key()));
                float alpha = !mStep.getTask().isHostDriven() && matchingResponse == null ? 50 : 100;
                alpha = alpha / 100;

                realtimeResponseImage5.setAlpha(alpha);
                realtimeResponseImage5.setVisibility(View.VISIBLE);
            } else {
                realtimeResponseImage5.setVisibility(View.GONE);
            }
        } else {
            realtimeResponseImage5.setVisibility(View.GONE);
        }


        // With a host, the host's avatar replaces the name and action labels; without one, the
        // labels are shown and the host image is hidden.
        if (hostPlayer != null) {
            CircularBitmapLoader.loadBitmapAsync(hostImageView, FileUtils.resolveAssetPath(requireActivity(), "game/" + hostPlayer.getS3Key()));
            liveNameLabel.setVisibility(View.GONE);
            liveActionLabel.setVisibility(View.GONE);
            hostImageView.setVisibility(View.VISIBLE);
        } else {
            liveNameLabel.setVisibility(View.VISIBLE);
            liveActionLabel.setVisibility(View.VISIBLE);
            hostImageView.setVisibility(View.GONE);
        }


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Rereads the path saved before the camera launched, because the fragment may have been
        // recreated while the camera was open; a missing value gives an empty string. This also
        // runs for request code 10 from the settings screen, which matches neither branch below.
        filePath = prefs.getString("FILE_PATH", "");


        if (requestCode == REQUEST_VIDEO_CAPTURED) {
            // Video success also needs a non-null result intent; a cancelled recording leaves the
            // controls unchanged.
            if (data != null && resultCode == Activity.RESULT_OK) {
                btnContinue.setEnabled(true);
                btnBegin.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_button_rerecord, "question_button_rerecord", null));
                videoPreview.setVisibility(View.VISIBLE);
                btnCancel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_cancel, "button_cancel", null));
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURED) {

            // Photo success checks only the result code, since a camera that writes to
            // EXTRA_OUTPUT may return no intent.
            if (resultCode == Activity.RESULT_OK) {
                btnContinue.setEnabled(true);
                btnBegin.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_button_retake, "question_button_retake", null));
                photoPreview.setVisibility(View.VISIBLE);
                btnCancel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_cancel, "button_cancel", null));


                Bitmap originalBitmap;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();

                    options.inPurgeable = true;
                    // inSampleSize 2 halves each dimension, so a 4000×3000 photo decodes as
                    // 2000×1500, a quarter of the pixels. This bounds memory for the preview and
                    // for the file rewritten below.
                    options.inSampleSize = 2;

                    originalBitmap = BitmapFactory.decodeFile(filePath, options);
                    ExifInterface exif = new ExifInterface(filePath);
                    String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    // EXIF orientation 1 means no rotation and is used when the tag is missing. A
                    // non-numeric tag makes parseInt throw, and the RuntimeException handler
                    // catches that.
                    int orientationInt = 1;

                    if (orientation != null) {
                        orientationInt = Integer.parseInt(orientation);
                    }

                    Matrix matrix = getMatrix(orientationInt, originalBitmap);

                    // createBitmap applies the matrix and sizes the result to the rotated bounds,
                    // so a 2000×1500 image tagged rotate-90 becomes 1500×2000.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);

                    photoPreview.setImageBitmap(rotatedBitmap);

                    // Overwrites the captured file with the rotated, downsampled image, so the
                    // file sent on Continue carries the rotation in its pixels and the game's
                    // quality level.
                    FileOutputStream fileOutputStream = new FileOutputStream(filePath);

                    // JPEG quality is 90 for high, 30 for low, and 60 for any other or missing
                    // value.
                    if ("high".equals(mGame.getMediaQuality())) {
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                    } else if ("low".equals(mGame.getMediaQuality())) {
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 30, fileOutputStream);
                    } else {
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
                    }

                    fileOutputStream.close();


                } catch (FileNotFoundException e) {
                    // FileNotFoundException can come from reading EXIF or from opening the output
                    // stream, and other IOExceptions from EXIF parsing or close. Both are logged
                    // locally and to crash reporting.
                    Log.e(TAG, "File not found for compression");
                    FirebaseUtils.crashLogMessage("File not found for compression");
                    FirebaseUtils.crashLogException(e);
                } catch (IOException e) {
                    Log.e(TAG, "File output stream could not be closed during compression");
                    FirebaseUtils.crashLogMessage("File output stream could not be closed during compression");
                    FirebaseUtils.crashLogException(e);
                } catch (OutOfMemoryError e) {
                    // Running out of memory during decode or rotation only shows a toast; the
                    // controls updated above stay as they are.
                    String errMsg = "Insufficient memory to render preview";
                    Toast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
                } catch (RuntimeException e) {
                    // decodeFile returns null for a missing or unreadable file. Using that null
                    // throws a NullPointerException, which is handled here.
                    Log.e(TAG, "Preview file is null" + e.getMessage());
                    FirebaseUtils.crashLogMessage("Preview file is null");
                    FirebaseUtils.crashLogException(e);
                }
            }
        }
    }


    private Matrix getMatrix(int orientationInt, Bitmap originalBitmap) {
        // Only the three pure rotation tags map to an angle; every other value gives 0. The
        // rotation is about the bitmap's centre.
        int rotationAngle = 0;

        if (orientationInt == ExifInterface.ORIENTATION_ROTATE_90) {
            rotationAngle = 90;
        } else if (orientationInt == ExifInterface.ORIENTATION_ROTATE_180) {
            rotationAngle = 180;
        } else if (orientationInt == ExifInterface.ORIENTATION_ROTATE_270) {
            rotationAngle = 270;
        }

        Matrix matrix = new Matrix();
        matrix.setRotate(rotationAngle, (float) originalBitmap.getWidth() / 2, (float) originalBitmap.getHeight() / 2);

        return matrix;
    }


    private void btnContinueClick() {
        // Continue has two outcomes. Outside live play, a non-captain in a captain game whose task
        // disallows player answers sends STEP_COMPLETE with no file. Everyone else sends
        // CHALLENGE_COMPLETE, with FILE_PATH added only when a capture path is stored.
        Bundle bundle = new Bundle();

        // Check if player is captain
        Player chCaptain = (mGameManager.getCurrentPlayer().getTribe() != null) ? PlayerManager.getCaptainForTribe(getActivity(), mGameManager.getCurrentPlayer().getTribe().getServerId()) : null;
        boolean isCaptain = (chCaptain != null && mGameManager.getCurrentPlayer().getServerId() != null && mGameManager.getCurrentPlayer().getServerId().equals(chCaptain.getServerId()));
        boolean isLiveQuestion = mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay();

        if (!isLiveQuestion && !mStep.getTask().isAllowPlayerAnswers() && (mGameManager.getCurrentGame().isCaptainsEnabled() && !isCaptain)) {
            bundle.putString("RESULT", "STEP_COMPLETE");
            proceed(bundle);

            return;
        }

        bundle.putString("RESULT", "CHALLENGE_COMPLETE");

        // After onActivityResult or onResume, filePath holds "" rather than null when nothing was
        // captured, so both checks are needed.
        if (filePath != null && !filePath.isEmpty()) {
            // The media-scanner broadcast asks the system to index the new file. The path is then
            // added to the bundle and a submitted flag is persisted.
            requireActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));

            bundle.putString("FILE_PATH", filePath);
            editor.putBoolean("CHALLENGE_FILE_SUBMITTED", true);
            editor.commit();
        }


        proceed(bundle);
    }


    public void proceed(Bundle data) {
        // Forced live progression goes through the realtime manager first; otherwise the bundle
        // goes straight to TaskActivity, which loads the next stage.
        if (((TaskActivity) requireActivity()).forceLiveProgression()) {
            liveProgress(data);
        } else {
            ((TaskActivity) getActivity()).loadNextStage(data);
        }
    }

    private void liveProgress(Bundle data) {
        // Reports the step as answered to the realtime manager, then passes the same bundle to
        // TaskActivity's live progression. mRealtimeManager must have been set in onCreateView.
        mRealtimeManager.answerStep(getActivity(), mStep, true, false);
        ((TaskActivity) requireActivity()).liveProgress(data);
    }


    /**
     * Create a file Uri for saving an image or video
     */
    private Uri getOutputMediaFileUri(int type) {
        // A null from getOutputMediaFile, returned when the directory cannot be made or the type
        // is unknown, passes through as a null URI.
        File mediaFile = getOutputMediaFile(type);
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /**
     * Create a File for saving an image or video
     */
    private File getOutputMediaFile(int type) {
        File mediaStorageDir;

        // Android 11 and newer store captures in a subfolder of the public Pictures directory;
        // older versions use a subfolder at the root of external storage.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wildgoose");
        } else {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Wildgoose");
        }

        // Returns null when the directory cannot be made; getOutputMediaFileUri then returns
        // null as well.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d(TAG, "failed to create camera output directory");

            return null;
        }

        // Create the filename - <PNAME>-<TASKNAME>-<STEPSID>
        String fileName = String.format("%s-%s-%d", mGameManager.getCurrentPlayer().getName(), mStep.getTask().getName().replaceAll("\\W+", ""), mStep.getServerId());

        // The name joins the player name, the task name stripped of non-word characters, and the
        // step server id. Example: player Sam, task "Find the Key!" and step 42 give
        // Sam-FindtheKey-42.jpg. The name is the same for each attempt at a step, so a retake
        // overwrites the earlier file.
        File mediaFile = null;

        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + fileName + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + fileName + ".mp4");
        }

        return mediaFile;
    }


    @Override
    public void onResume() {
        // Restores the video controls when a recording for this step already exists.
        Log.d(TAG, "Challenge fragment onResume");
        super.onResume();

        showHideScrollHint();

        // Update if there's an existing media file
        filePath = prefs.getString("FILE_PATH", "");

        // Only video steps are restored here; a photo's preview image is set only in
        // onActivityResult.
        if (!filePath.isEmpty() && this.mStep.getType().equals("VideoChallengeStep")) {
            // Check if the user has navigated away from the activity and then returned.
            // We're going to check if there's an existing video recording and populate the "Continue Button"
            File file = new File(filePath);

            // A recording exists once the camera has written to the file; a cancelled capture
            // leaves none.
            if (file.length() != 0) {
                // Makes the same control changes as a successful video result.
                btnContinue.setEnabled(true);
                btnBegin.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_button_rerecord, "question_button_rerecord", null));
                videoPreview.setVisibility(View.VISIBLE);
                btnCancel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_cancel, "button_cancel", null));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the path across configuration changes; preferences keep the same value on disk.
        outState.putString("filePath", filePath);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Restores the path before the framework restores view state; a bundle without the key
        // leaves the field as onCreate set it.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("filePath")) {
                filePath = savedInstanceState.getString("filePath");
            }
        }

        super.onViewStateRestored(savedInstanceState);
    }

    private void cameraDeniedNoRationaleDialog() {
        final Context context;
        // Shown when the camera was denied and no rationale is needed. Not now closes the whole
        // activity while the camera is still not granted. The showing flag is set after show
        // returns and is cleared by either button or by cancelling.
        context = getActivity();

        AlertDialog.Builder alert;

        alert = new AlertDialog.Builder(requireActivity())
                .setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.msg_global_permissions_title, "msg_global_permissions_title", null))
                .setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.msg_camera_permissions, "msg_camera_permissions", null))
                .setNegativeButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_not_now, "button_not_now", null), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (context != null) {
                            int PermissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);

                            if (PermissionStatus != PackageManager.PERMISSION_GRANTED) {
                                requireActivity().finish();
                            }
                        }

                        cameraPermissionsShowing = false;
                    }
                })
                .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_ok, "button_ok", null), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (context != null) {
                            // Open Settings
                            int PermissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);

                            if (PermissionStatus != PackageManager.PERMISSION_GRANTED) {
                                Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.setData(Uri.fromParts("package", requireActivity().getPackageName(), null));
                                // Request code 10 has no branch in onActivityResult. Returning
                                // from settings only rereads the stored path, and Begin must be
                                // tapped again.
                                startActivityForResult(i, 10);
                            }
                        }

                        cameraPermissionsShowing = false;
                    }
                })

                .setOnCancelListener((DialogInterface dialog) -> cameraPermissionsShowing = false);
        alert.show();

        cameraPermissionsShowing = true;
    }

    private void cameraDeniedShowRationaleDialog() {

        // The rationale dialog has only OK, which asks for the camera again with code 1 and so
        // returns to onRequestPermissionsResult; dismissing it just clears the flag.
        final Context context = getActivity();

        AlertDialog.Builder alert = new AlertDialog.Builder(requireActivity())
                .setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.msg_global_permissions_title, "msg_global_permissions_title", null))
                .setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.msg_camera_permissions, "msg_camera_permissions", null))
                .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_ok, "button_ok", null), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (context != null) {
                            // Request the permission again
                            int PermissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);

                            if (PermissionStatus != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                            }
                        }

                        cameraPermissionsShowing = false;
                    }
                })
                .setOnCancelListener((DialogInterface dialog) -> cameraPermissionsShowing = false);
        alert.show();


        cameraPermissionsShowing = true;
    }

    private void storageDeniedNoRationaleDialog() {
        // Storage counterpart of the no-rationale camera dialog. OK opens the same app settings
        // page with request code 10.
        final Context context = getActivity();

        AlertDialog.Builder alert = new AlertDialog.Builder(requireActivity())
                .setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.msg_global_permissions_title, "msg_global_permissions_title", null))
                .setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.msg_external_permissions, "msg_external_permissions", null))
                .setNegativeButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_not_now, "button_not_now", null), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (context != null) {
                            int PermissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);

                            if (PermissionStatus != PackageManager.PERMISSION_GRANTED) {
                                requireActivity().finish();
                            }
                        }

                        storagePermissionsShowing = false;
                    }
                })
                .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_ok, "button_ok", null), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (context != null) {
                            // Open Settings
                            int PermissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                            if (PermissionStatus != PackageManager.PERMISSION_GRANTED) {
                                Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.setData(Uri.fromParts("package", requireActivity().getPackageName(), null));
                                startActivityForResult(i, 10);
                            }
                        }

                        storagePermissionsShowing = false;
                    }
                })
                .setOnCancelListener((DialogInterface dialog) -> storagePermissionsShowing = false);
        alert.show();

        // Prevent a loop
        storagePermissionsShowing = true;
    }

    private void storageDeniedShowRationaleDialog() {
        // OK requests storage again with code 2, which returns to the storage case of
        // onRequestPermissionsResult.
        final Context context = getActivity();
        AlertDialog.Builder alert = new AlertDialog.Builder(requireActivity())
                .setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.msg_global_permissions_title, "msg_global_permissions_title", null))
                .setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.msg_external_permissions, "msg_external_permissions", null))
                .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_ok, "button_ok", null), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (context != null) {
                            // Request the permission again
                            int PermissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                            if (PermissionStatus != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        }

                        storagePermissionsShowing = false;
                    }
                })
                .setOnCancelListener((DialogInterface dialog) -> storagePermissionsShowing = false);
        alert.show();


        storagePermissionsShowing = true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * URL span whose tap opens the URL in WebViewerActivity, passed as LOAD_URL, instead of the
     * default view intent; a null URL does nothing.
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
}

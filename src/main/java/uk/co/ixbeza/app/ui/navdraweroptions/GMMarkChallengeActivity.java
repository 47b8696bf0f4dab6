/*
 * Shows a team's submitted challenge to the games master and sends the points entered as a Result
 * for that step and team. onCreate resolves the team and step from the intent ids, fills the
 * texts, chooses the score hint and attaches the photo or video. submitClicked parses and
 * range-checks the points, shows a blocking progress dialog and calls requestMarkChallenge. That
 * method posts the result on a pool thread, marks the notification finished, toasts through
 * showToast and closes with RESULT_OK; on a RestClientException it toasts a failure and stays
 * open.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Process;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import org.springframework.web.client.RestClientException;

import java.io.File;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ManagerResponse;
import uk.co.ixbeza.app.databinding.ActivityGmMarkChallengeBinding;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.ImageManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.utils.AssetResolver;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;

/**
 * Screen where the games master scores a challenge a team submitted. It shows the challenge and
 * the submitted photo or video, sends the points as the step's result for that team and marks the
 * submission's notification as done. Extras: "PLAYER_ID" (the team's server id), "STEP" (the
 * step's server id), "S3_KEY" (the submission) and "NOTIFICATION_ID" (local notification id).
 */
public class GMMarkChallengeActivity extends AppCompatActivity {

    private static final String TAG = "GMMarkChallengeActivity";

    ActivityGmMarkChallengeBinding binding;
    GameManager mGameManager;
    ProgressDialog pd;
    Player player;
    Step step;
    int notificationId;
    /**
     * Integer rather than int so that input that fails to parse can be held as null.
     */
    Integer points;

    private RESTService restService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setFinishOnTouchOutside(false);
        binding = ActivityGmMarkChallengeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        restService = RESTClient.getClient().create(RESTService.class);
        mGameManager = GameManager.getInstance(this);

        StringTranslator translator = StringTranslator.getInstance(this);

        // A missing extra gives -1; player and step are used below without a null check, so the
        // extras must name a known team and step.
        player = PlayerManager.getPlayerByServerId(this, getIntent().getIntExtra("PLAYER_ID", -1));
        step = mGameManager.getStepByServerId(getIntent().getIntExtra("STEP", -1));
        notificationId = getIntent().getIntExtra("NOTIFICATION_ID", -1);
        String s3Key = getIntent().getStringExtra("S3_KEY");

        binding.txtSubmittedBy.setText(player.getName());
        binding.txtStepText.setText(step.getTask().getName());
        binding.txtChallengeText.setText(step.getText());

        // A maximum of 0 or less means no cap: the hint asks for points in general and
        // submitClicked skips the upper bound.
        if (step.getMaximumPoints() > 0) {
            binding.etPoints.setHint(translator.localizedStringForKey(R.string.gm_action_score_max_label, "gm_action_score_max_label", step.getMaximumPoints()));
        } else {
            binding.etPoints.setHint(translator.localizedStringForKey(R.string.assign_points_hint, "assign_points_hint", null));
        }

        // Continue is only enabled when the field has text, so submitClicked always has input to
        // parse.
        binding.btnContinue.setEnabled(false);
        binding.etPoints.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only emptiness is checked here; whether the text is a number in range is decided
                // in submitClicked.
                binding.btnContinue.setEnabled(!s.toString().isEmpty());
            }
        });

        binding.btnContinue.setOnClickListener(this::submitClicked);
        binding.btnCancel.setOnClickListener(this::cancel);

        // With no key, no media view is added and the container stays empty.
        if (!TextUtils.isEmpty(s3Key)) {
            showSubmission(s3Key);
        }

        if (mGameManager.currentTheme != null && mGameManager.currentTheme.getSecondaryBackground() != null) {
            CommonUtils.setBackground(this, binding.rlBackground, mGameManager, TAG);
        }
    }

    /**
     * A video submission plays in a VideoView once it is in the local cache; any other submission
     * is shown as an image.
     */
    void showSubmission(String s3Key) {
        FrameLayout container = binding.flChallengeMediaContainer;
        // Full width with wrapped height, so the media sets the container's height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Only the step's type decides between video and image; the key itself is not inspected.
        if ("VideoChallengeStep".equals(step.getType())) {
            final VideoView videoView = new VideoView(this);
            container.addView(videoView, params);
            // The file is looked up under the game folder as game/ plus the key and fetched when
            // absent; once it resolves, playback starts with a media controller anchored to the
            // video view.
            AssetResolver.resolveOrDownloadAsync(this, "game/" + s3Key, s3Key, "game", new AssetResolver.Callback() {
                @Override
                public void onResolved(File file) {
                    MediaController mediaController = new MediaController(GMMarkChallengeActivity.this);
                    mediaController.setAnchorView(videoView);
                    videoView.setMediaController(mediaController);
                    videoView.setVideoPath(file.getAbsolutePath());
                    videoView.start();
                }

                @Override
                public void onFailed(Exception error) {
                    // A failed fetch hides the whole media area instead of leaving an empty
                    // player.
                    container.setVisibility(View.GONE);
                }
            });
        } else {
            ImageView imageView = new ImageView(this);
            // Adjusting bounds with FIT_CENTER lets the wrapped height follow the image's aspect
            // ratio at full width.
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, params);
            ImageManager.loadGameImage(this, s3Key, imageView);
        }
    }

    public void submitClicked(View view) {
        try {
            // Text that is not an int, such as a lone minus sign or a number too large for int,
            // becomes null and is refused below.
            points = Integer.parseInt(binding.etPoints.getText().toString());
        } catch (NumberFormatException e) {
            points = null;
        }

        // Example with a maximum of 10: 10 passes and 11 is refused. With a maximum of 0 any int
        // passes, negatives included. Unparsable input shows this same toast.
        if (points == null || (step.getMaximumPoints() > 0 && points > step.getMaximumPoints())) {
            Toast.makeText(this, StringTranslator.getInstance(this).localizedStringForKey(R.string.msg_points_too_large, "msg_points_too_large", step.getMaximumPoints()), Toast.LENGTH_LONG).show();
            return;
        }

        pd = new ProgressDialog(this);
        pd.setMessage(StringTranslator.getInstance(this).localizedStringForKey(R.string.msg_assigning_points, "msg_assigning_points", null));
        pd.setCancelable(false);
        pd.show();

        requestMarkChallenge();
    }

    public void cancel(View view) {
        finish();
    }

    void requestMarkChallenge() {
        final ManagerResponse response = new ManagerResponse();
        // The result ties the points to the step's and the team's server ids.
        ManagerResponse.Result result = new ManagerResponse.Result();
        result.setPoints(points);
        result.setStepId(step.getServerId());
        result.setGameUserId(player.getServerId());
        response.setResult(result);

        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    // The notification is marked finished only after the server accepted the
                    // result, so a failed request leaves it listed for another try.
                    mGameManager.performManagerAction(response, restService);
                    // Takes the submission off the list of tasks to score.
                    mGameManager.markNotificationAsFinished(notificationId);
                } catch (RestClientException e) {
                    showToast(R.string.gm_action_score_failure, "gm_action_score_failure");
                    return;
                } finally {
                    // Runs on both paths, including the early return from the catch.
                    pd.dismiss();
                }
                showToast(R.string.gm_action_score_success, "gm_action_score_success");
                // RESULT_OK tells the calling screen that the mark was recorded; this and finish
                // run on the pool thread.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Lets the pool thread request a toast: it is built on the UI thread with the application
     * context, so it is not tied to this activity, which may already be finishing.
     */
    void showToast(final int resId, final String key) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplication(), StringTranslator.getInstance(GMMarkChallengeActivity.this).localizedStringForKey(resId, key, null), Toast.LENGTH_LONG).show();
            }
        });
    }
}

/*
 * Shows the screen that follows a completed picture or video challenge step, offering either a
 * share flow for bonus points or a countdown that moves on by itself. The captured file's path
 * arrives in the arguments and is kept in `file`, while the share and watermark code read the path
 * saved under "FILE_PATH" in shared preferences. Confirm, Skip and the timer's finish all run the
 * same exit: queueFile, then resetFilePath, then TaskActivity.proceed with RESULT set to
 * STEP_COMPLETE. A chosen share target fires ShareBroadcastReceiver, which relays a local
 * "SHARE_COMPLETED" broadcast to shareCompletedReceiver; that marks the step shared and queues the
 * file at once.
 */
package uk.co.ixbeza.app.ui.steps;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

/**
 * The host activity must be a TaskActivity: lifecycle code and button handlers cast to it to reset
 * progress state and to call proceed.
 */
public class ChallengeCompleteFragment extends Fragment {

    private final static String TAG = "ChallengeCompleteFragment";
    /**
     * Request code of the share callback PendingIntent; with FLAG_UPDATE_CURRENT, repeated shares
     * reuse and update the same PendingIntent.
     */
    private static final int SHARE_REQUEST_CODE = 3000;
    /**
     * Set to true only by shareCompletedReceiver; queueFile reads it to mark the step shared and
     * to pass the flag along with the queued file.
     */
    private boolean shared = false;
    private boolean autoScoring = false;
    private LinearLayout timerControls;
    private TextView txtQuestionTimer;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private GameManager mGameManager;
    private RealtimeSessionManager mRealtimeManager = null;
    /**
     * Path of the captured file from the arguments; queueFile sets it to null after queueing, so
     * later calls from other exit paths queue nothing.
     */
    private String file;
    /**
     * Created only when sharing is not offered; onDestroy cancels and clears it.
     */
    private CompleteTimer timer = null;
    private Button btnSkipSharing;
    private Button btnShare;
    private Button btnConfirm;

    // BroadcastReceiver for receiving share completed notification
    private final BroadcastReceiver shareCompletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skip is hidden and Confirm shown, and the file is queued here with shared set. A
            // later Confirm then finds `file` null, queues nothing again, and only proceeds.
            shared = true;
            btnSkipSharing.setVisibility(View.GONE);
            btnShare.setVisibility(View.VISIBLE);
            btnConfirm.setVisibility(View.VISIBLE);
            queueFile();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGameManager = GameManager.getInstance(requireActivity().getApplicationContext());
        // This preferences file holds the FILE_PATH that the share code reads and that
        // resetFilePath clears.
        prefs = getActivity().getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
        editor = prefs.edit();

        ((TaskActivity) getActivity()).progressedPlayerIds = new ArrayList<>();
        ((TaskActivity)getActivity()).submittedProgressForStep = false;

        ((TaskActivity) getActivity()).shownFeedback = true;

        // Register BroadcastReceiver
        registerShareCompletedReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_challenge_complete, container, false);

        LinearLayout shareLayout = v.findViewById(R.id.shareLayout);
        TextView completeShareForPointsMsg = v.findViewById(R.id.completeShareForPointsMsg);
        TextView challengeCompleteSubtitle = v.findViewById(R.id.challengeCompleteSubtitle);
        TextView challengeCompleteSharePoints = v.findViewById(R.id.challengeCompleteSharePoints);
        timerControls = v.findViewById(R.id.timerControls);
        txtQuestionTimer = v.findViewById(R.id.txtQuestionTimer);
        btnSkipSharing = v.findViewById(R.id.btnSkipSharing);
        btnShare = v.findViewById(R.id.btnShare);
        btnConfirm = v.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(view -> {
            btnConfirmClick();
        });
        btnSkipSharing.setOnClickListener(view -> {
            btnSkipSharing();
        });

        // Share button opens the system share sheet
        btnShare.setOnClickListener(view -> showShareSheet());

        Game game = mGameManager.getCurrentGame();
        // `file` stays null when there are no arguments, and queueFile then does nothing.
        if (getArguments() != null) {
            file = getArguments().getString("FILE_PATH");
        }

        Step step = mGameManager.getStepByServerId(getArguments().getInt("STEP", 0));
        // The realtime manager is fetched only when both the game and the step's task use live
        // gameplay; otherwise it stays null.
        if (mGameManager.getCurrentGame().getLiveGameplay() && step.getTask().getLiveGameplay()) {
            mRealtimeManager  = RealtimeSessionManager.getInstance(requireActivity().getApplicationContext());
        }
        autoScoring = game.isAutoScoring();

        // No step means no share points, which also keeps hasSocialEnabledForStep false.
        int socialSharePoints = (step == null? 0 : step.getSharingPoints());

        setNextOrDoneBtnNext();

        if (hasSocialEnabledForStep(game, step)) {

            final Player currentPlayer = mGameManager.getCurrentPlayer();
            boolean currentPlayerCanCompleteStep = true;
            // Under forced live progression only the host of a host-driven task gets the share UI.
            // A non-host, or any player of a task that is not host-driven, leaves the layout's
            // default visibility.
            if (((TaskActivity) requireActivity()).forceLiveProgression()) {
                if (!mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven()
                        || !mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(currentPlayer, mRealtimeManager)) {
                    currentPlayerCanCompleteStep = false;
                }
            }
            if (currentPlayerCanCompleteStep) {
                shareLayout.setVisibility(View.VISIBLE);
                btnSkipSharing.setVisibility(View.VISIBLE);
                btnShare.setVisibility(View.VISIBLE);
                // Confirm stays hidden until a share target is chosen, so the player must either
                // share or skip.
                btnConfirm.setVisibility(shared ? View.VISIBLE : View.GONE);
                timerControls.setVisibility(View.GONE);
                challengeCompleteSubtitle.setVisibility(View.GONE);
                completeShareForPointsMsg.setText(StringTranslator.getInstance(getActivity())
                        .localizedStringForKey(R.string.challenge_feedback_share_hint_label, "challenge_feedback_share_hint_label", socialSharePoints));
            }
        } else {
            timerControls.setVisibility(View.VISIBLE);

            // The null check stops a second timer from starting if the view is created again while
            // this fragment instance still holds one.
            if (timer == null) {
                if( mGameManager.getCurrentGame() != null &&
                    mGameManager.getCurrentGame().getLiveGameplay() &&
                    step.getTask().getLiveGameplay()) {
                    // The live review countdown is in seconds; a value of 30 becomes 30000 ms.
                    timer = new CompleteTimer(step.getLiveGameplayReviewCountdown() * 1000L);
                 }
                else {
                    timer = new CompleteTimer(10000);
                }
                timer.start();
            }
        }

        // With auto-scoring, the subtitle shows the points for the next attempt: after 2 attempts
        // it shows what attempt 3 would earn.
        if(autoScoring) {
            challengeCompleteSubtitle.setVisibility(View.VISIBLE);
            if(step != null) {
                challengeCompleteSubtitle.setText(StringTranslator.getInstance(getActivity())
                        .localizedStringForKey(R.string.challenge_feedback_auto_scoring_label, "challenge_feedback_auto_scoring_label", step.calculatePointsToAwardForAttemptsMade(step.getAttemptsMade() + 1)));
            }
            challengeCompleteSharePoints.setVisibility(View.GONE);
        }

        challengeCompleteSharePoints.setText(StringTranslator.getInstance(getActivity())
                .localizedStringForKey(R.string.challenge_feedback_alert_message, "challenge_feedback_alert_message"));
        btnSkipSharing
                .setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.challenge_share_pass,
                        "challenge_share_pass", null));

        applyWindowInsetsToChallengeComplete(v);

        return v;
    }

    /**
     * The root listener hands the insets on unconsumed, so the child listeners set below still
     * receive them.
     */
    private void applyWindowInsetsToChallengeComplete(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> insets);

        TextView questionText = view.findViewById(R.id.txtQuestionText);
        if (questionText != null) {
            ViewCompat.setOnApplyWindowInsetsListener(questionText, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // The padding is recomputed from the bar size each time rather than added to the
                // current padding, so repeated inset passes do not grow it. A 66 px status bar at
                // density 2.75 gives 66 + 33 = 99 px.
                int topPadding = systemBars.top > 0 ? systemBars.top + dpToPx(12) : v.getPaddingTop();
                v.setPadding(v.getPaddingLeft(), topPadding, v.getPaddingRight(), v.getPaddingBottom());
                return insets;
            });
        }

        View controls = view.findViewById(R.id.controls);
        if (controls != null) {
            ViewCompat.setOnApplyWindowInsetsListener(controls, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // The bottom padding is replaced by the navigation bar height, not added to it,
                // and is left as it is when there is no bar.
                int bottomPadding = systemBars.bottom > 0 ? systemBars.bottom : v.getPaddingBottom();
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomPadding);
                return insets;
            });
        }

        // Asks for a fresh inset pass so the listeners above run for this newly inflated view.
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * Returns 0 when the fragment is not attached; otherwise it rounds, so 12 dp at density 2.75
     * gives 33 px.
     */
    private int dpToPx(int dp) {
        if (getContext() == null) return 0;
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    private void showShareSheet() {
        Uri shareUri;
        String mimeType;

        // Only a stored path ending in ".mp4" is shared unchanged as video. Every other extension
        // is treated as an image and shared as a watermarked PNG copy.
        if (getFilePath().substring(getFilePath().lastIndexOf(".")).equals(".mp4")) {
            shareUri = createVideoUri();
            mimeType = "video/*";
        } else {
            shareUri = createWatermarkUri();
            mimeType = "image/*";
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(mimeType);
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);

        Game currentGame = mGameManager.getCurrentGame();
        Step currentStep = null;

        if (getArguments() != null) {
            currentStep = mGameManager.getStepByServerId(getArguments().getInt("STEP", 0));
        }

        String tweetText = "";

        // Non-empty text from the step wins over the game's; EXTRA_TEXT is added only when the
        // chosen text is non-empty.
        if (currentStep != null && currentStep.getTwitterSharingText() != null && !currentStep.getTwitterSharingText().isEmpty()) {
            tweetText = currentStep.getTwitterSharingText();
        } else if (currentGame != null && currentGame.getTwitterSharingText() != null) {
            tweetText = currentGame.getTwitterSharingText();
        }

        if (!tweetText.isEmpty()) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, tweetText);
        }

        // The receiving app needs read permission to open the FileProvider content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            // Let the user choose from the list of apps
            Intent chooserIntent = Intent.createChooser(shareIntent, null);

            // Intent for the receiver that is notified when a share target is chosen
            Intent broadcastReceiverIntent = new Intent(requireContext(), ShareBroadcastReceiver.class);

            // FLAG_MUTABLE lets the system fill in the chosen component when it sends this intent.
            // The callback fires when the user picks a target, so "shared" means a target was
            // chosen, not that posting succeeded.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    requireContext(), SHARE_REQUEST_CODE, broadcastReceiverIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );

            IntentSender intentSender = pendingIntent.getIntentSender();
            chooserIntent.putExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER, intentSender);

            startActivity(chooserIntent);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(getActivity(), StringTranslator.getInstance(getActivity())
                    .localizedStringForKey(R.string.share_error, "share_error"), Toast.LENGTH_LONG).show();
            Log.e(TAG, "Error sharing content", e);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        if(getArguments() != null) {
            String action = getArguments().getString("FRAGMENT_ACTION");
            // Refreshing here, in onStart, means the button state reflects the progress known each
            // time the fragment becomes visible.
            if(action != null && action.equals("refresh_submit_button")) {
                refreshSubmitButtonForLiveGameplay();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops onFinish from calling proceed after the fragment is gone.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        // Pairs with the registration in onCreate so the local broadcast manager does not keep a
        // reference to this fragment.
        unregisterShareCompletedReceiver();
        super.onDestroy();
    }

    void refreshSubmitButtonForLiveGameplay() {
        Player player = mGameManager.getCurrentPlayer();
        // Confirm is disabled once the current player's server id is in progressedPlayerIds, a
        // list that onCreate reset to empty.
        btnConfirm.setEnabled(!((TaskActivity) requireActivity()).progressedPlayerIds.contains(player.getServerId()));
        setNextOrDoneBtnNext();
    }

    private void btnConfirmClick() {
        // Queueing happens before the preference path is cleared. queueFile uses the `file` field,
        // so clearing the preference does not affect what is queued.
        queueFile();

        Bundle res = new Bundle();
        res.putString("RESULT", "STEP_COMPLETE");
        resetFilePath();
        ((TaskActivity)requireActivity()).proceed(res);
    }

    /**
     * Identical to Confirm except that `shared` is normally still false here, so the step is
     * queued without the sharing flag.
     */
    private void btnSkipSharing() {
        // Queue the file without sharing and move on
        queueFile();

        Bundle res = new Bundle();
        res.putString("RESULT", "STEP_COMPLETE");
        resetFilePath();
        ((TaskActivity)requireActivity()).proceed(res);
    }

    /**
     * commit writes the change synchronously, so the cleared path is stored before proceed moves
     * on.
     */
    private void resetFilePath() {
        editor.putString("FILE_PATH", null);
        editor.putBoolean("CHALLENGE_FILE_SUBMITTED", false);
        editor.commit();
    }

    // Method to register the BroadcastReceiver
    private void registerShareCompletedReceiver() {
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                shareCompletedReceiver,
                new IntentFilter("SHARE_COMPLETED")
        );
    }

    // Method to unregister the BroadcastReceiver
    private void unregisterShareCompletedReceiver() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(shareCompletedReceiver);
    }

    /**
     * Static, so it holds no fragment reference. It only relays the system's chosen-target
     * callback to whatever local receiver is registered.
     */
    public static class ShareBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("SHARE_COMPLETED"));
        }
    }

    // Simple CountdownTimer
    private class CompleteTimer extends CountDownTimer {
        CompleteTimer(long duration) {
            // Ticks once per second.
            super(duration, 1000);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Hours are subtracted before minutes and seconds are taken. For example, 90500 ms
            // gives 0 h, 1 min and 30 s, shown as "01:30"; only minutes and seconds are displayed.
            long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished - TimeUnit.HOURS.toMillis(hours));
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished - TimeUnit.HOURS.toMillis(hours)
                    - TimeUnit.MINUTES.toMillis(minutes));
            String time = String.format("%02d:%02d", minutes, seconds);
            // set text
            txtQuestionTimer.setText(time);
        }
        @Override
        public void onFinish() {
                // The same exit as Confirm, run when the countdown reaches zero without the player
                // acting.
                timerControls.setVisibility(View.INVISIBLE);
                txtQuestionTimer.setText(R.string.time_placeholder);
                queueFile();
                // Return to proceed
                Bundle res = new Bundle();
                res.putString("RESULT", "STEP_COMPLETE");
                resetFilePath();
                ((TaskActivity)requireActivity()).proceed(res);
        }
    }

    private void setNextOrDoneBtnNext() {
        String btnText;
        Player currentPlayer = mGameManager.getCurrentPlayer();
        // The last step is labelled Done; every other step is labelled Next.
        if(getArguments() != null &&
                getArguments().getBoolean("LAST_STEP", false)) {
            btnText = StringTranslator.getInstance(getActivity())
                    .localizedStringForKey(R.string.button_done, "button_done", null);
        } else {
            btnText =  StringTranslator.getInstance(getActivity())
                    .localizedStringForKey(R.string.button_next, "button_next", null);
        }
        btnConfirm.setText(btnText);

        if(((TaskActivity) requireActivity()).forceLiveProgression()) {
            if(mRealtimeManager.getCurrentRealtimeTask() != null) {
                // Progress is shown unless the player is the host of a host-driven task. A
                // non-host of a host-driven task also has Confirm hidden, leaving the host to
                // advance.
                boolean showProgress = !mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven()
                        || !mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(currentPlayer, mRealtimeManager);
                if (showProgress) {
                    if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven()
                            && !mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(currentPlayer, mRealtimeManager)) {
                        btnConfirm.setVisibility(View.GONE);
                    }
                    int expectedTotal = mRealtimeManager.getCurrentRealtimeTask().getPlayers().size();
                    // The count is capped at the player total, and the total is at least 1. Five
                    // progressed players of four gives "(4/4)"; zero players gives "(0/1)".
                    int current = Math.min(((TaskActivity) getActivity()).progressedPlayerIds.size(), Math.max(1, expectedTotal));
                    btnText += " (" + current + "/" + Math.max(1, expectedTotal) + ")";
                    btnConfirm.setText(btnText);
                }
            }
        }
    }

    // Records the step result and queues the captured file with the game manager
    private void queueFile() {
        // The null check together with clearing `file` below makes this safe to call from several
        // exit paths: only the first call queues.
        if (file != null) {
            int currentStepId = 0;
            if(getArguments() != null) {
                currentStepId = getArguments().getInt("STEP");
            }
            Step currentStep = mGameManager.getStepByServerId(currentStepId);
            if(shared == true) {
                currentStep.setShared(true);
            }
            if(autoScoring) {
                // The step is marked correct and its points are added to the current team before
                // updateStep stores the step.
                currentStep.answeredCorrectly();
                PlayerManager.addPointsToCurrentTeam(getActivity(), currentStep.getAwardedPoints());
            }
            mGameManager.updateStep(currentStep);
            // Passes both the File and its path string, along with the shared and auto-scoring
            // flags.
            mGameManager.queueFile(new File(file), file, currentStepId, shared, autoScoring);
            file = null;
        }
    }

    private File getFile() {
        // A missing preference gives an empty path, which creates a File with an empty name.
        return new File(prefs.getString("FILE_PATH", ""));
    }

    private String getFilePath() {
        return prefs.getString("FILE_PATH", "");
    }

    /**
     * Copies the photo into a new bitmap of the same config and draws the theme logo on it at
     * alpha 127 of 255, 20 px in from the bottom-right corner. A 1080x1920 photo with a 200x100
     * logo puts the logo at (860, 1800). Returns null when the photo cannot be decoded, and
     * rethrows runtime failures with the file path as the message.
     */
    private Bitmap createWatermark() {
        try {

            Bitmap bitmap = BitmapFactory.decodeFile(getFile().getAbsolutePath(), null);
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Bitmap result = Bitmap.createBitmap(width, height, bitmap.getConfig());
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(bitmap, 0, 0, null);
            if (mGameManager.currentTheme.getLogo() != null) {

                Bitmap bitmapLogo = BitmapFactory
                        .decodeFile(FileUtils.resolveAssetPath(requireActivity(), "themes/" + mGameManager.currentTheme.getLogo().getS3Key()));
                if (bitmapLogo != null) {
                    int x = width - bitmapLogo.getWidth() - 20;
                    int y = height - bitmapLogo.getHeight() - 20;
                    Paint paint = new Paint();
                    paint.setAlpha(127);
                    canvas.drawBitmap(bitmapLogo, x, y, paint);
                }
            }
            return result;
        } catch (RuntimeException e) {
            throw new RuntimeException(getFile().getAbsolutePath(), e);
        }

    }

    private Uri createWatermarkUri() {
        // The copy sits next to the source, so "IMG_1.jpg" becomes "IMG_1.watermarked.png"; an
        // existing copy is reused without being redrawn.
        File outputWatermarked = new File(getFile().getParentFile(), FilenameUtils.getBaseName(getFile().getName()) + ".watermarked.png");

        if (!outputWatermarked.exists()) {
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(outputWatermarked));
                Bitmap watermark = createWatermark();
                watermark.compress(Bitmap.CompressFormat.PNG, 90, bos);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Watermark writing", e);
            } catch  (RuntimeException e) {
                FirebaseUtils.crashLogException(e);
                FirebaseUtils.crashLogMessage(e.getMessage());
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e2) {
                        Log.e(TAG, "Watermarking", e2);
                    }
                }
            }
        }
        // The authority is the package name plus ".provider".
        return FileProvider.getUriForFile(
                requireActivity(),
                requireActivity().getPackageName() + ".provider",
                outputWatermarked);
    }

    /**
     * Video is shared as the original file, without a watermark.
     */
    private Uri createVideoUri() {
        return FileProvider.getUriForFile(
                requireActivity(),
                requireActivity().getPackageName() + ".provider",
                getFile());
    }

    /**
     * Sharing is offered only for picture or video challenge steps in a game with photo sharing
     * enabled and with more than zero sharing points.
     */
    private boolean hasSocialEnabledForStep(Game game, Step step) {
        int socialSharePoints = (step == null? 0 : step.getSharingPoints());
        return step != null && game.isPhotoSharing() &&
                ("PictureChallengeStep".equals(step.getType()) || "VideoChallengeStep".equals(step.getType())) &&
                 socialSharePoints > 0;
    }

}

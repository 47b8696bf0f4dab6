package uk.co.ixbeza.app.ui.pre_step;

import android.content.Intent;
import android.os.Bundle;
import android.widget.MediaController;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.Date;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.GameVideo;
import uk.co.ixbeza.app.databinding.ActivityVideoPopupBinding;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.GameVideoManager;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;
import uk.co.ixbeza.app.utils.constants.Extras;
import uk.co.ixbeza.app.utils.logging.LogCategory;
import uk.co.ixbeza.app.utils.logging.WGLog;

/**
 * Plays a downloaded video: a game video unlocked during play (extra gameVideoServerId), or the
 * video tutorial (extra TUTORIAL_VID_S3 with LOADING_TUTORIAL_VIDEO). A game video is marked
 * completed when it ends. Closing early asks first. After the tutorial shown on joining (ON_JOIN)
 * the game opens, as after the image tutorial.
 */
public class VideoPopupActivity extends AppCompatActivity {

    /**
     * Holds the generated view binding; set before any other view work in onCreate.
     */
    private ActivityVideoPopupBinding binding;
    private GameManager mGameManager;
    private Integer gameVideoServerId;
    private boolean onGameJoined;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityVideoPopupBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        mGameManager = GameManager.getInstance(this);

        onGameJoined = getIntent().getBooleanExtra("ON_JOIN", false);

        String s3Key;
        if (getIntent().getBooleanExtra(Extras.LOADING_TUTORIAL_VIDEO, false)) {
            s3Key = getIntent().getStringExtra(Extras.TUTORIAL_VID_S3);
            binding.toolbar.setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.tutorial_title, "tutorial_title", null));
        } else {
            // Set only for a game video; a missing extra gives 0. It stays null for the tutorial,
            // so finishing marks nothing completed.
            gameVideoServerId = getIntent().getIntExtra("gameVideoServerId", 0);
            GameVideo gameVideo = GameVideoManager.getGameVideoByServerId(this, gameVideoServerId);
            s3Key = (gameVideo != null && gameVideo.getAsset() != null) ? gameVideo.getAsset().getS3Key() : null;
            if (gameVideo != null) {
                binding.toolbar.setTitle(gameVideo.getName());
            }
        }

        // No key means the tutorial extra is missing, the game video is unknown or it has no
        // asset. The screen then closes at once as if watched: a game video is marked completed
        // and a join still opens the game.
        if (s3Key == null) {
            videoFinished();
            return;
        }

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(binding.videoView);
        binding.videoView.setMediaController(mediaController);
        // VideoView also calls the completion listener when its "cannot play" dialog is closed.
        binding.videoView.setOnCompletionListener(mp -> videoFinished());

        // The tutorial video is not part of the game download, so a missing file is fetched
        // first.
        String videoPath = FileUtils.resolveAssetPath(this, "game/" + s3Key);
        if (new File(videoPath).exists()) {
            play(videoPath);
        } else {
            // The download runs off the UI thread. Both outcomes are posted back to it, since play
            // and videoFinished touch views and start activities.
            ThreadManager.getThreadPoolInstance().execute(() -> {
                try {
                    FileUtils.downloadS3File(this, s3Key, "game");
                    runOnUiThread(() -> play(FileUtils.resolveAssetPath(this, "game/" + s3Key)));
                } catch (Exception e) {
                    WGLog.e("Could not download video " + s3Key, LogCategory.MEDIA, e);
                    runOnUiThread(this::videoFinished);
                }
            });
        }
    }

    private void play(String videoPath) {
        // The download can finish after the player has already closed the screen. Nothing is
        // played then.
        if (isFinishing()) {
            return;
        }
        binding.videoView.setVideoPath(videoPath);
        binding.videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops when the screen leaves the foreground and is not restarted here.
        binding.videoView.pause();
    }

    /**
     * Back asks before the video is closed unwatched.
     */
    @Override
    public void onBackPressed() {
        StringTranslator st = StringTranslator.getInstance(this);
        new AlertDialog.Builder(this)
                .setTitle(st.localizedStringForKey(R.string.alert_dismiss_video_title, "alert_dismiss_video_title", null))
                .setMessage(st.localizedStringForKey(R.string.alert_dismiss_video_message, "alert_dismiss_video_message", null))
                .setPositiveButton(st.localizedStringForKey(R.string.action_dismiss_video, "action_dismiss_video", null), (dialog, which) -> videoFinished())
                .setNegativeButton(st.localizedStringForKey(R.string.action_continue_video, "action_continue_video", null), null)
                .show();
    }

    /**
     * Every way out ends here: the end of playback, a playback error, a missing key, a failed
     * download and a confirmed dismiss. A game video is marked completed in each of these cases.
     */
    void videoFinished() {
        if (gameVideoServerId != null) {
            GameVideoManager.setGameVideoAsCompleted(this, gameVideoServerId);
        }
        if (onGameJoined) {
            // Started before finish() so the game screen takes this one's place.
            startActivity(new Intent(this, MainMenuActivity.class));
            // As at the end of the image tutorial, a first join starts the rolling game clock.
            if (!getIntent().getBooleanExtra(Extras.IS_REJOIN, false) && mGameManager.getCurrentGame().getGamePlayDurationMinutes() > 0) {
                // A rejoin keeps the start time already stored. A game with a play duration of
                // zero or less has no clock to start.
                mGameManager.setRollingGameStartTime(CommonUtils.dateToString(new Date()));
            }
        }
        finish();
    }
}

package uk.co.ixbeza.app.ui.steps;

import android.os.Bundle;
import android.widget.MediaController;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.ixbeza.app.databinding.ActivityVideoPlayerBinding;
import uk.co.ixbeza.app.utils.constants.Extras;

/**
 * Plays the local video file named by the VIDEO_FILE extra full screen with playback controls,
 * and closes when the video ends or cannot be played.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    private ActivityVideoPlayerBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityVideoPlayerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // MediaVideoFragment starts this screen without the extra when it has no arguments.
        String videoFile = getIntent().getStringExtra(Extras.VIDEO_FILE);
        // Without the extra there is nothing to play, so the screen closes at once.
        if (videoFile == null) {
            finish();
            return;
        }

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(binding.surface);
        binding.surface.setMediaController(mediaController);
        // VideoView also calls the completion listener when its "cannot play" dialog is closed.
        binding.surface.setOnCompletionListener(mp -> finish());
        binding.surface.setVideoPath(videoFile);
        // Calling start() right after setVideoPath is allowed. VideoView starts playback once the
        // video is prepared.
        binding.surface.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops when the screen leaves the foreground and is not restarted here.
        binding.surface.pause();
    }
}

/*
 * Plays one audio asset with a single button that toggles play and pause, and a pie chart showing
 * played against remaining time. The player is prepared synchronously in onCreateView from the
 * local path resolved for "game/" plus the S3_KEY argument, and mPrepared gates the button so a
 * failed load leaves it doing nothing. While playing, a handler reposts a runnable every second to
 * redraw the chart; completion, pausing, stopAudio and onPause each cancel those posts and restore
 * the play icon and screen-on flag. The player is released in onDestroyView.
 */
package uk.co.ixbeza.app.ui.steps;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import java.io.IOException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.ui.custom.PieChartView;
import uk.co.ixbeza.app.utils.FileUtils;

public class MediaAudioFragment extends Fragment {

    private static final String TAG = "MediaAudioFragment";
    private MediaPlayer mMediaPlayer;
    private ImageButton btnPlayAudio;
    private PieChartView progressView;
    // Handler and Runnable that refresh the progress chart while playing
    private Handler mHandler;
    private Runnable mStatusChecker;
    // True once the audio file has been prepared successfully
    private boolean mPrepared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_audio, container, false);

        btnPlayAudio = view.findViewById(R.id.btnPlayAudio);
        progressView = view.findViewById(R.id.chart);

        btnPlayAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnPlayAudioClick();
            }
        });

        mMediaPlayer = new MediaPlayer();

        Bundle args = getArguments();
        String audioPath = null;
        if (args != null) {
            // Resolve the local path of the audio file
            String s3Key = "game/" + args.getString("S3_KEY", "");
            // Example: an S3_KEY of "audio/intro.mp3" is looked up as "game/audio/intro.mp3"; a
            // null result is treated below as a load failure.
            audioPath = FileUtils.resolveAssetPath(getActivity(), s3Key);
        }

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinding before updateProgress redraws the chart with nothing played and the
                // full duration remaining, ready for the next play.
                mMediaPlayer.seekTo(0);

                // Reset image
                btnPlayAudio.setKeepScreenOn(false);
                if (getActivity() != null) {
                    btnPlayAudio.setBackground(ResourcesCompat
                            .getDrawable(getActivity().getResources(), R.drawable.audio_btn2x, null));
                }
                updateProgress();
                //remove existing calls to the runnable.
                mHandler.removeCallbacksAndMessages(null);
            }
        });

        try {
            // A null audioPath (no arguments, or no resolved file) is handled like any other load
            // failure.
            if (audioPath == null) {
                throw new IOException("No audio path");
            }
            mMediaPlayer.setDataSource(audioPath);
            // prepare blocks until the file is ready; mPrepared is set only after it returns, so
            // only a successful load enables playback, and the first updateProgress draws the
            // chart at zero played.
            mMediaPlayer.prepare();
            mPrepared = true;
            updateProgress();

        } catch(IOException | IllegalArgumentException ioe) {
            Log.d(TAG, "Couldn't load audio file. May not exist: " + ioe.getMessage());
        }

        mHandler = new Handler();
        //Define the runnable
        mStatusChecker = new Runnable() {
            @Override
            public void run() {
                //calls the method that updates the chart
                updateProgress();
                //set this runnable to run once per second
                mHandler.postDelayed(this, 1000);
            }
        };

        applyWindowInsetsToMediaAudio(view);
        return view;
    }

    private void applyWindowInsetsToMediaAudio(View rootView) {
        // Capture the root view itself so it applies no insets of its own
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> {
            return insets;
        });

        ViewCompat.requestApplyInsets(rootView);
    }

    //updates the pie chart with the played and remaining time.
    private void updateProgress() {
        // Skips drawing once onDestroyView has released and cleared the player.
        if (mMediaPlayer != null) {
            float passed = mMediaPlayer.getCurrentPosition(); //get the current time position
            float remaining = mMediaPlayer.getDuration() - mMediaPlayer.getCurrentPosition(); //compute the remaining time

            // Example: a 60000 ms track at 15000 ms gives slices of 15000 and 45000, coloured
            // black for played and white for remaining.
            float [] values = {passed,remaining};
            this.progressView.setDataPoints(values);

            int color[] = { Color.parseColor("#000000"), Color.parseColor("#ffffff") };

            progressView.setSliceColor(color);

        }

    }

    private void btnPlayAudioClick() {
        if (!mPrepared) {
            return;
        }
        // Toggles on the player's own state, so the icon and screen-on flag follow what the player
        // is actually doing.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            btnPlayAudio.setKeepScreenOn(false);
            if (getActivity() != null) {
                btnPlayAudio.setBackground(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.audio_btn2x, null));
            }
            mHandler.removeCallbacksAndMessages(null );

        } else {
            mMediaPlayer.start();
            btnPlayAudio.setKeepScreenOn(true);
            if (getActivity() != null) {
                btnPlayAudio.setBackground(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.audio_pause_btn2x, null));
            }
            mStatusChecker.run();
        }
    }

    // Stops audio and resets the UI
    public void stopAudio() {
        // Acts only while playing, so a paused track keeps its position; unlike pausing it also
        // rewinds to the start, and the chart is not redrawn here.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mMediaPlayer.seekTo(0);
            btnPlayAudio.setKeepScreenOn(false);
            if (getActivity() != null) {
                btnPlayAudio.setBackground(ResourcesCompat
                        .getDrawable(getActivity().getResources(), R.drawable.audio_btn2x, null));
            }
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    // Release the player when the view is destroyed
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mMediaPlayer != null) {
            // Releasing frees the player; nulling it and clearing mPrepared makes later
            // updateProgress and button calls return without touching it.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    // Pause audio when the fragment is paused
    @Override
    public void onPause() {
        super.onPause();
        // Pauses without rewinding, so the next play resumes from the same point, and the chart
        // stays at its last drawn position.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            btnPlayAudio.setKeepScreenOn(false);
            if (getActivity() != null) {
                btnPlayAudio.setBackground(ResourcesCompat
                        .getDrawable(getActivity().getResources(), R.drawable.audio_btn2x, null));
            }
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}

/*
 * Shows a play button for a video asset and, when it is pressed, launches VideoPlayerActivity with
 * the local file resolved from "game/" plus the S3_KEY argument. The root view's top padding is
 * set from the status bar inset plus a 12dp gap so the content sits below the bar.
 */
package uk.co.ixbeza.app.ui.steps;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.utils.FileUtils;

public class MediaVideoFragment extends Fragment {

    GameManager mGameManager;
    ImageButton btnPlayVideo;


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_video, container, false);
        mGameManager = GameManager.getInstance(requireActivity().getApplicationContext());

        btnPlayVideo = view.findViewById(R.id.btnPlayVideo);

        btnPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnPlayVideoClick();
            }
        });

        applyWindowInsetsToMediaVideo(view);
        return view;
    }

    private void applyWindowInsetsToMediaVideo(View rootView) {
        // Capture the root view itself
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> {
            return insets;
        });

        // Apply status bar insets as top padding to root view
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> {
            Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Add 12dp below the status bar; keep the current padding if there is none
            int topPadding = systemBarsInsets.top > 0
                    ? systemBarsInsets.top + dpToPx(12)
                    : view.getPaddingTop();
            view.setPadding(view.getPaddingLeft(), topPadding, view.getPaddingRight(), view.getPaddingBottom());
            return insets;
        });

        ViewCompat.requestApplyInsets(rootView);
    }

    /**
     * Rounds to the nearest pixel: 12dp at density 2.625 is 31.5, giving 32.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * With no arguments the activity starts without a "VIDEO_FILE" extra; otherwise the extra
     * holds the path resolveAssetPath returns, passed on as returned.
     */
    public void btnPlayVideoClick() {
        Intent videoView = new Intent(getActivity(), VideoPlayerActivity.class);

        Bundle args = getArguments();
        String videoPath = null;
        if (args != null) {
            // S3_KEY contains the path inside the game folder
            String s3Key = "game/" + args.getString("S3_KEY", "");

            // Resolve the actual local file path
            videoPath = FileUtils.resolveAssetPath(getActivity(), s3Key);

            videoView.putExtra("VIDEO_FILE", videoPath);
        }

        startActivity(videoView);
    }

}

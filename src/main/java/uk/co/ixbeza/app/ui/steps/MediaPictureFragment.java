/*
 * Shows the image asset named by the S3_KEY argument through ImageManager and opens that key in
 * ContentViewerActivity when the image is tapped. When the IS_AR argument is true the image is
 * centred and scaled down to fit, without resizing the view to the image's aspect ratio.
 */
package uk.co.ixbeza.app.ui.steps;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.ImageManager;

public class MediaPictureFragment extends Fragment {

    GameManager mGameManager;

    ImageView questionImage;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_picture, container, false);
        questionImage = view.findViewById(R.id.imgQuesitonImage);

        // The key is read again at tap time and passed as is, so a fragment without arguments
        // starts the viewer with a null "S3_KEY" extra.
        questionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fullImagePath = null;
                Bundle args = getArguments();
                if (args != null) {
                    fullImagePath = args.getString("S3_KEY");
                }
                // Open the image in the full screen viewer
                Intent contentViewer = new Intent(getActivity(), ContentViewerActivity.class);
                contentViewer.putExtra("S3_KEY", fullImagePath);
                startActivity(contentViewer);
            }
        });

        mGameManager = GameManager.getInstance(requireActivity().getApplicationContext());

        Bundle args = getArguments();
        String imagePath = null;
        if (args != null) {
            imagePath = args.getString("S3_KEY");
        }

        // Check if AR mode - center image without constraining aspect ratio
        boolean isArMode = args != null && args.getBoolean("IS_AR", false);
        // Without IS_AR the scale type and bounds settings from the layout apply unchanged.
        if (isArMode) {
            // For AR: center the image and don't adjust bounds
            questionImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            questionImage.setAdjustViewBounds(false);
        }

        // Load the image through ImageManager
        ImageManager.loadGameImage(getActivity(), imagePath, questionImage);

        applyWindowInsetsToMediaPicture(view);
        return view;
    }

    private void applyWindowInsetsToMediaPicture(View rootView) {
        // The listener just returns the insets, so the root applies none of its own and they pass
        // on unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> {
            return insets;
        });
        ViewCompat.requestApplyInsets(rootView);
    }

}

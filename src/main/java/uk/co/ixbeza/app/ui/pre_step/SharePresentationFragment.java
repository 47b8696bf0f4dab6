/*
 * Resolves the step from the STEP argument when created, then builds a view with its joined
 * paragraph text, an optional media child fragment and two buttons. Continue hands off to the
 * hosting activity's share flow, which must be a PreviewSharedTaskActivity.
 */
package uk.co.ixbeza.app.ui.pre_step;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.databinding.FragmentSharePresentationBinding;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.utils.AssetHelper;
import uk.co.ixbeza.app.utils.HtmlProcessor;
import uk.co.ixbeza.app.utils.InGameEvents;
import uk.co.ixbeza.app.utils.StringTranslator;

/**
 * Preview of a shareable task's first step (argument STEP): its text and media, with Continue
 * opening the share screen and Cancel closing the preview.
 */
public class SharePresentationFragment extends Fragment {

    /**
     * Null when the fragment has no arguments or the lookup finds nothing; the view then shows
     * only the buttons.
     */
    private Step mStep;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameManager gameManager = GameManager.getInstance(requireActivity().getApplicationContext());
        if (getArguments() != null) {
            mStep = gameManager.getStepByServerId(getArguments().getInt("STEP"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentSharePresentationBinding binding = FragmentSharePresentationBinding.inflate(inflater, container, false);

        // The cast fails unless this fragment is hosted by PreviewSharedTaskActivity.
        binding.btnContinue.setOnClickListener(v -> ((PreviewSharedTaskActivity) requireActivity()).launchShare());
        binding.btnCancel.setOnClickListener(v -> {
            // The preview turned in-game events off; closing without sharing turns them back on.
            InGameEvents.setAllowedToShowEvents(true);
            requireActivity().finish();
        });
        binding.btnCancel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_later, "button_later", null));

        if (mStep != null) {
            // The paragraphs of the step text, one per line.
            SpannableStringBuilder text = new SpannableStringBuilder();
            for (HtmlProcessor.TextSection section : HtmlProcessor.processHtmlToSections(getActivity(), mStep.getText())) {
                // A newline goes between sections and never before the first, so three sections
                // give exactly two line breaks.
                if (text.length() > 0) {
                    text.append("\n");
                }
                text.append(section.text);
            }
            binding.txtPresentationText.setText(text);
            // Needed for links in the processed HTML to respond to taps.
            binding.txtPresentationText.setMovementMethod(LinkMovementMethod.getInstance());

            if (mStep.getAsset() != null) {
                // The fragment class depends on the step's asset type, and it receives only the
                // asset's S3 key.
                Fragment f = AssetHelper.getFragmentForAssetType(mStep.getAssetType());
                Bundle args = new Bundle();
                args.putString("S3_KEY", mStep.getAsset().getS3Key());
                f.setArguments(args);
                // Using the child manager ties the media fragment to this fragment's lifecycle,
                // and replace drops any fragment already in the container.
                getChildFragmentManager().beginTransaction().replace(R.id.flMediaContainer, f).commit();
            }
        }

        return binding.getRoot();
    }
}

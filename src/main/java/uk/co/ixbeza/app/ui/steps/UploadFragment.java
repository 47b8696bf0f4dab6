/*
 * Resolves the step in onCreate and derives from its upload media selection a MIME filter and
 * three label resources, which the picker and view then read. The chosen content is copied into
 * the app's uploads folder. Its path is held in filePath, which the preview and both viewers use
 * and which Continue queues. filePath is kept in the saved state, so a recreated fragment shows
 * the preview again without picking anew. Continue stays disabled until showPreview runs after a
 * successful copy, and the fragment must be hosted by TaskActivity, which it calls both on
 * creation and on completion.
 */
package uk.co.ixbeza.app.ui.steps;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.databinding.FragmentUploadBinding;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.utils.HtmlProcessor;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.logging.LogCategory;
import uk.co.ixbeza.app.utils.logging.WGLog;

/**
 * Upload step: the player picks a photo, video or document (per the step's upload media
 * selection) from the gallery or files, sees a preview, and Continue queues the file for upload
 * and completes the step. The upload task reports the step's result, so TaskActivity queues none.
 */
public class UploadFragment extends Fragment {

    private static final String TAG = UploadFragment.class.getSimpleName();
    /**
     * The only request code used, shared by the gallery and file pickers, since both deliver a
     * content URI the same way.
     */
    private static final int REQUEST_PICK_FILE = 1;

    private FragmentUploadBinding binding;
    private GameManager mGameManager;
    private Step mStep;
    // Local copy of the chosen file, which stays readable after the picker's permission ends.
    private String filePath;
    private String mimeType = "*/*";
    /**
     * Zero means no type-specific prompt, and the selected-file line keeps its layout text.
     */
    private int uploadLabel = 0;
    private int chooseLabel = R.string.question_button_choose_file;
    /**
     * The same as chooseLabel unless a type matched, so a generic pick keeps saying "choose file"
     * after one is chosen.
     */
    private int replaceLabel = R.string.question_button_choose_file;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGameManager = GameManager.getInstance(requireActivity().getApplicationContext());
        if (getArguments() != null) {
            mStep = mGameManager.getStepByServerId(getArguments().getInt("STEP"));
        }
        if (savedInstanceState != null) {
            // Only the path is restored; the display name shown after a fresh pick is not saved.
            filePath = savedInstanceState.getString("filePath");
        }

        String selection = mStep.getUploadMediaSelection() != null ? mStep.getUploadMediaSelection().toLowerCase() : "";
        if (selection.contains("video")) {
            mimeType = "video/*";
            uploadLabel = R.string.question_upload_video_label;
            chooseLabel = R.string.question_button_choose_video;
            replaceLabel = R.string.question_button_replace_video;
        } else if (selection.contains("pdf")) {
            mimeType = "application/pdf";
            uploadLabel = R.string.question_upload_pdf_label;
            chooseLabel = R.string.question_button_choose_pdf;
            replaceLabel = R.string.question_button_replace_pdf;
        } else if (selection.contains("image") || selection.contains("photo") || selection.contains("picture")) {
            mimeType = "image/*";
            uploadLabel = R.string.question_upload_photo_label;
            chooseLabel = R.string.question_button_choose_photo;
            replaceLabel = R.string.question_button_replace_photo;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is kept in a field because showPreview updates these views after the picker
        // returns.
        binding = FragmentUploadBinding.inflate(inflater, container, false);

        ((TaskActivity) requireActivity()).setBackKeyEnabled(false);

        // The step text goes above the selected-file line.
        SpannableStringBuilder text = new SpannableStringBuilder();
        // Sections are joined with one newline each, as in the share preview.
        for (HtmlProcessor.TextSection section : HtmlProcessor.processHtmlToSections(getActivity(), mStep.getText())) {
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(section.text);
        }
        TextView stepText = new TextView(getActivity());
        stepText.setText(text);
        stepText.setMovementMethod(LinkMovementMethod.getInstance());
        // Index 0 puts the step text before anything the layout already has in the container.
        binding.textContainer.addView(stepText, 0);

        // Without a matched type the selected-file line keeps whatever text the layout gives it.
        if (uploadLabel != 0) {
            binding.selectedFileText.setText(localized(uploadLabel));
        }
        binding.uploadButton.setText(localized(chooseLabel));
        binding.btnCancel.setText(localized(R.string.button_later));
        // The last step's Continue reads Done; every other step's reads Next.
        if (getArguments() != null && getArguments().getBoolean("LAST_STEP", false)) {
            binding.btnContinue.setText(localized(R.string.button_done));
        } else {
            binding.btnContinue.setText(localized(R.string.button_next));
        }
        // Nothing can be queued before a file exists; showPreview is the only place that enables
        // this button.
        binding.btnContinue.setEnabled(false);
        binding.previewImage.setVisibility(View.GONE);
        binding.videoPreviewContainer.setVisibility(View.GONE);

        binding.uploadButton.setOnClickListener(v -> chooseFile());
        // Cancel closes the whole task activity without queuing anything.
        binding.btnCancel.setOnClickListener(v -> requireActivity().finish());
        binding.btnContinue.setOnClickListener(v -> btnContinueClick());
        // Both viewers open the local copy, not the picked URI.
        binding.previewImage.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ContentViewerActivity.class);
            intent.putExtra("FILE_PATH", filePath);
            startActivity(intent);
        });
        View.OnClickListener playVideo = v -> {
            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
            intent.putExtra("VIDEO_FILE", filePath);
            startActivity(intent);
        };
        binding.videoPreviewButton.setOnClickListener(playVideo);
        binding.previewTapToPlay.setOnClickListener(playVideo);

        // After recreation the preview is rebuilt from the copy's own file name.
        if (filePath != null) {
            showPreview(new File(filePath).getName());
        }

        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the path lets the preview be restored after recreation, and the copy in the
        // uploads folder is still there to read.
        outState.putString("filePath", filePath);
    }

    private String localized(int resId) {
        // The resource's entry name serves as the translation key, so R.string.button_later is
        // looked up as "button_later", the same key used explicitly elsewhere.
        return StringTranslator.getInstance(getActivity()).localizedStringForKey(resId, getResources().getResourceEntryName(resId), null);
    }

    /**
     * Photos and videos can come from the gallery or from files; other types only from files.
     */
    private void chooseFile() {
        // The gallery option exists only for image and video types; PDF and untyped selections go
        // straight to the file picker.
        if (mimeType.equals("image/*") || mimeType.equals("video/*")) {
            String[] sources = {localized(R.string.upload_from_photos), localized(R.string.upload_from_files)};
            new AlertDialog.Builder(requireActivity())
                    .setItems(sources, (dialog, which) -> {
                        if (which == 0) {
                            // Item 0 is "photos", which picks from the media store collection for
                            // the current type.
                            startActivityForResult(new Intent(Intent.ACTION_PICK, mimeType.equals("video/*")
                                    ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_FILE);
                        } else {
                            pickFromFiles();
                        }
                    })
                    .show();
        } else {
            pickFromFiles();
        }
    }

    private void pickFromFiles() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The MIME filter from onCreate limits what the file picker offers.
        intent.setType(mimeType);
        startActivityForResult(intent, REQUEST_PICK_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other requests, cancelled picks and results without a URI are all ignored,
        // leaving any earlier choice in place.
        if (requestCode != REQUEST_PICK_FILE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        ContentResolver resolver = requireActivity().getContentResolver();

        // The copy is named by step and time, with the extension of its type, from which the
        // upload's content type is later resolved.
        String type = resolver.getType(uri);
        // The extension comes from the picked content's own type when the resolver reports one the
        // platform can map.
        String extension = type != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(type) : null;
        if (extension == null) {
            // Otherwise the requested type decides: video gives mp4, pdf gives pdf, and image or
            // any other type gives jpg.
            extension = mimeType.equals("video/*") ? "mp4" : mimeType.equals("application/pdf") ? "pdf" : "jpg";
        }
        File dir = new File(requireActivity().getFilesDir(), "uploads");
        // For example step 42 with an image/png pick gives a name like "42-1234567.png" in the
        // uploads folder; the time part keeps repeated picks for one step apart.
        File file = new File(dir, mStep.getServerId() + "-" + System.currentTimeMillis() + "." + extension);
        try (InputStream in = resolver.openInputStream(uri)) {
            // The folder is created on demand just before the copy.
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                IOUtils.copy(in, out);
            }
        } catch (IOException | RuntimeException e) {
            // A failed open or copy logs the URI and shows a toast, and the return keeps filePath
            // pointing at any earlier copy.
            WGLog.e("Could not copy chosen upload file " + uri, LogCategory.FILE, e);
            Toast.makeText(getActivity(), localized(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        // Set only after a complete copy, so the preview and Continue never see a path that failed
        // to copy.
        filePath = file.getPath();

        String name = file.getName();
        // The provider's display name, when available, is shown in place of the generated copy
        // name; a null cursor is allowed by try-with-resources and keeps the copy name.
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        }
        // The display name affects only the label; the preview type is still taken from the copy's
        // extension.
        showPreview(name);
    }

    /**
     * Shared by a fresh pick and by restoration, so it resets both preview views before showing
     * the one that fits.
     */
    private void showPreview(String name) {
        binding.selectedFileText.setText(name);
        binding.uploadButton.setText(localized(replaceLabel));
        binding.btnContinue.setEnabled(true);
        binding.previewImage.setVisibility(View.GONE);
        binding.videoPreviewContainer.setVisibility(View.GONE);
        // The type is worked out from the copy's extension, so a file saved as ".jpg" shows an
        // image preview and ".mp4" shows the video tile.
        String contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(filePath));
        // A PDF, or any type that is neither image nor video, shows only its name and the replace
        // button.
        if (contentType != null && contentType.startsWith("image/")) {
            binding.previewImage.setVisibility(View.VISIBLE);
            Picasso.get().load(new File(filePath)).fit().centerInside().into(binding.previewImage);
        } else if (contentType != null && contentType.startsWith("video/")) {
            binding.videoPreviewContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queues the file like a completed photo challenge: auto-scored games award the step's points
     * here, as no one reviews the upload.
     */
    private void btnContinueClick() {
        // Auto-scored games mark the step correct, add its points to the current team and save the
        // step before the file is queued.
        boolean autoScoring = mGameManager.getCurrentGame().isAutoScoring();
        if (autoScoring) {
            mStep.answeredCorrectly();
            PlayerManager.addPointsToCurrentTeam(getActivity(), mStep.getAwardedPoints());
            mGameManager.updateStep(mStep);
        }
        // The same local copy is queued with the step's server id, and the auto-scoring flag goes
        // along with it.
        mGameManager.queueFile(new File(filePath), filePath, mStep.getServerId(), false, autoScoring);

        Bundle bundle = new Bundle();
        // STEP_COMPLETE tells TaskActivity to move on, and this fragment reports no answer of its
        // own.
        bundle.putString("RESULT", "STEP_COMPLETE");
        ((TaskActivity) requireActivity()).proceed(bundle);
    }
}

package uk.co.ixbeza.app.ui.steps;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.google.ar.core.ArCoreApk;

import java.io.File;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FilenameUtils;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.utils.ArCoreUtils;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.HtmlProcessor;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.VuforiaIntentBuilder;
import uk.co.ixbeza.app.utils.VuforiaSetupException;
import uk.co.ixbeza.app.utils.logging.LogCategory;
import uk.co.ixbeza.app.utils.logging.WGLog;

public class ArPresentationFragment extends Fragment {

    private static final String TAG = ArPresentationFragment.class.getSimpleName();

    private static final int TRIGGERED = 1;
    private static final int VIDEO_AR = 100;
    private static final int CAMERA_PERMISSION_REQUEST = 1001;

    protected final int IR_REQUEST_CODE = 2;
    private Step step;

    File html = null;
    File overlayFile = null;

    LinearLayout textContainer;
    TextView challengeText;
    Button btnContinue;
    ImageView launchScanner;
    Button cancel;
    GameManager mGameManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ar_presentation, container, false);

        // Initialize UI components
        this.challengeText = view.findViewById(R.id.txtTaskGroupText);
        this.btnContinue = view.findViewById(R.id.btnContinue);
        this.cancel = view.findViewById(R.id.btnCancel);
        this.launchScanner = view.findViewById(R.id.launch_scanner);

        launchScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchScanner();
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle result = new Bundle();
                result.putString("RESULT", "STEP_COMPLETE");
                ((TaskActivity) requireActivity()).proceed(result);
            }
        });

        cancel.setOnClickListener(v -> requireActivity().finish());

        // Get step data
        mGameManager = GameManager.getInstance(requireActivity().getApplicationContext());
        // Without arguments the step stays null, and the later call to step.getText() throws. This
        // fragment therefore needs a "STEP" argument that matches a known server id.
        if (getArguments() != null) {
            int stepId = getArguments().getInt("STEP", 0);
            step = mGameManager.getStepByServerId(stepId);
        }

        // Create the text container layout
        textContainer = new LinearLayout(getActivity());
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        textContainer.setLayoutParams(containerParams);
        textContainer.setOrientation(LinearLayout.VERTICAL);
        textContainer.setBackgroundColor(getResources().getColor(R.color.alpha_75_black));
        textContainer.setGravity(android.view.Gravity.CENTER);

        // Add padding to the container
        float density = getResources().getDisplayMetrics().density;
        // These sizes are converted from dp to pixels by truncation. For example, at density 2.75,
        // 10dp becomes 27px and 15dp becomes 41px.
        int paddingHorizontal = (int) (10 * density);
        int paddingVertical = (int) (15 * density);
        // The bottom padding reuses the horizontal value (10dp), not the vertical one. The top
        // padding of 15dp is later replaced once insets arrive.
        textContainer.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingHorizontal);
        
        // Add a 15px bottom margin to the container
        LinearLayout.LayoutParams containerLayoutParams = (LinearLayout.LayoutParams) textContainer.getLayoutParams();
        // This value is raw pixels with no density scaling, so the gap looks smaller on dense
        // screens. For example, it is about 5dp at density 3.0.
        int bottomMarginPx = 15;
        containerLayoutParams.setMargins(0, 0, 0, bottomMarginPx);
        textContainer.setLayoutParams(containerLayoutParams);

        // Replace the original text view with our styled container
        ViewGroup parent = (ViewGroup) challengeText.getParent();
        // The container takes the text view's old slot in the parent, so its position in the
        // layout is kept. The text view is detached and its section content is rebuilt inside the
        // container.
        int index = parent.indexOfChild(challengeText);
        parent.removeView(challengeText);
        parent.addView(textContainer, index);

        // Get the text and process it using HtmlProcessor utility
        String text = step.getText();

        // Use the utility class to process the text content
        List<HtmlProcessor.TextSection> sections = HtmlProcessor.processHtmlToSections(getActivity(), text);

        for (int i = 0; i < sections.size(); i++) {
            HtmlProcessor.TextSection section = sections.get(i);
            
            // An empty section adds a fixed 30px spacer rather than a text view. This means
            // consecutive blank lines stack as separate gaps.
            if (section.isEmpty) {
                // Add empty space for empty sections
                View emptyView = new View(getActivity());
                LinearLayout.LayoutParams emptyViewParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        30
                );
                emptyView.setLayoutParams(emptyViewParams);
                textContainer.addView(emptyView);
            } else {
                // Create TextView for this section
                TextView textView = new TextView(getActivity());
                LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                textView.setLayoutParams(textViewParams);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setGravity(section.gravity);
                textView.setTextAppearance(R.style.RegularTitle);
                textView.setText(section.text);
                textView.setLinkTextColor(ContextCompat.getColor(getActivity(), R.color.presentation_text));
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                textView.setTextSize(20);

                // Add margin bottom for text sections that are directly followed by another text section
                boolean needsMargin = i < sections.size() - 1 && !sections.get(i + 1).isEmpty;
                
                // The 30px gap goes only between two adjacent text sections. If the next section
                // is an empty spacer, that spacer already supplies the gap, so adding a margin
                // would double it.
                if (needsMargin) {
                    LinearLayout.LayoutParams paramsWithMargin = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    paramsWithMargin.setMargins(0, 0, 0, 30);
                    textView.setLayoutParams(paramsWithMargin);
                }

                textContainer.addView(textView);
            }
        }

        // Check if this is the last step and set the button text accordingly
        if (getArguments().getBoolean("LAST_STEP", false)) {
            btnContinue.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_done, "button_done", null));
        } else {
            btnContinue.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_next, "button_next", null));
        }

        // Initially disable the continue button
        btnContinue.setEnabled(false);

        loadAsset();

        // Apply window insets for edge-to-edge display
        applyWindowInsetsToArPresentation(view);

        // Handle time-limited scans
        if (step.getTimeLimit() > 0) {
            // On a time-limited step, INVISIBLE keeps the button's space in the layout. With GONE,
            // the button is removed and the controls reflow.
            cancel.setVisibility(View.INVISIBLE);
        } else if (step.getTask().getTaskGroup().getChoiceOfQuestions() || !step.getPermitLater()) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setVisibility(View.VISIBLE);
        }

        // load the html file that was downloaded
        String fileName = FilenameUtils.getBaseName(step.getArTypeFile());
        // The unzipped AR package folder is named after the AR file's base name without its
        // extension. For example, "scan.zip" maps to game/scan/.
        File gameFolder = FileUtils.sdCacheFile(getActivity(), "game" + File.separator+fileName+File.separator);

        // iterate through the gameFolder to find the html file
        if (gameFolder != null && gameFolder.listFiles() != null) {
            // Pick up the files & run through them to find the html file and the overlay image
            gameFolder.listFiles();
            // The scan stops as soon as both the html file and the overlay are found. If several
            // html files exist, the last one seen before that point wins, and listFiles() order is
            // unspecified.
            for (File unzippedFile : Objects.requireNonNull(gameFolder.listFiles())) {
                if (FilenameUtils.getExtension(unzippedFile.getAbsolutePath()).equals("html")) {
                    html = unzippedFile;
                } else if (unzippedFile.getName().equals("assets") && unzippedFile.isDirectory()) {
                    // If we find the assets directory look for the overlay image in it
                    for (File assetFile : Objects.requireNonNull(unzippedFile.listFiles())) {
                        if (assetFile.getName().equals("overlay.png")) {
                            overlayFile = assetFile;
                            break;
                        }
                    }
                }

                if (html != null && overlayFile != null) {
                    break;
                }
            }
        }

        return view;
    }

    /**
     * Apply window insets to ensure proper layout on edge-to-edge displays
     */
    private void applyWindowInsetsToArPresentation(View rootView) {
        // Apply window insets to the root view
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, windowInsets) -> {
            // Let the root view handle its own insets through its padding attributes
            return windowInsets;
        });

        // Apply insets to text container to prevent it from being hidden by status bar
        if (textContainer != null) {
            // The listener replaces the top padding rather than adding to it, so repeated inset
            // dispatches do not accumulate. The result is always the inset plus 15dp. For example,
            // a 24px status bar at density 2.0 gives 54px.
            ViewCompat.setOnApplyWindowInsetsListener(textContainer, (view, windowInsets) -> {
                // Apply top padding to prevent text from being hidden by status bar
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                
                // Get the current padding and add the status bar height to the top
                if (insets.top > 0) {
                    // Apply top inset to prevent status bar overlap (15dp padding plus status bar height)
                    view.setPadding(
                            view.getPaddingLeft(),
                            insets.top + dpToPx(15),
                            view.getPaddingRight(),
                            view.getPaddingBottom()
                    );
                }
                return windowInsets;
            });
        }

        // Pass the insets through unchanged on the scroll view
        View arPresScrollview = rootView.findViewById(R.id.arPresScrollview);
        if (arPresScrollview != null) {
            ViewCompat.setOnApplyWindowInsetsListener(arPresScrollview, (view, windowInsets) -> {
                return windowInsets;
            });
        }

        // Apply insets to the controls container at the bottom
        View controls = rootView.findViewById(R.id.controls);
        if (controls != null) {
            ViewCompat.setOnApplyWindowInsetsListener(controls, (view, windowInsets) -> {
                // Apply bottom insets to avoid navigation bar overlap
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                
                // The bottom padding is set to exactly the system bar inset, so any bottom padding
                // from XML on the controls view is lost.
                view.setPadding(
                        view.getPaddingLeft(),
                        view.getPaddingTop(),
                        view.getPaddingRight(),
                        insets.bottom
                );
                return windowInsets;
            });
        }

        // This forces an inset pass, so the listeners above run even if insets were already
        // dispatched before they were attached.
        ViewCompat.requestApplyInsets(rootView);
    }

    /**
     * Helper method to convert dp to pixels
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // The conversion rounds rather than truncating, unlike the padding computed in
        // onCreateView. For example, 15dp at density 2.75 gives 41.25, which rounds to 41.
        return Math.round(dp * density);
    }

    /**
     * Entry point for launching the AR scanner with dynamic ARCore handling
     */
    void launchScanner() {
        // Check ARCore availability first
        if (!ArCoreUtils.checkArCoreAvailability(getActivity())) {
            // The synchronous check failed, so ARCore availability is queried asynchronously. Only
            // an ARCore that is missing or outdated triggers the install prompt. Every other
            // result, including unsupported, goes to the Camera2 check.
            try {
                ArCoreApk.getInstance().checkAvailabilityAsync(getActivity(), availability -> {
                    if (availability == ArCoreApk.Availability.SUPPORTED_NOT_INSTALLED ||
                            availability == ArCoreApk.Availability.SUPPORTED_APK_TOO_OLD) {
                        // Offer to install ARCore
                        getActivity().runOnUiThread(() -> {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.ar_install_title, "AR Features Required"))
                                    .setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.ar_install_message, "This device supports AR features. Would you like to install them now?"))
                                    .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_install, "Install"), (dialog, id) -> {
                                        try {
                                            // requestInstall only starts the install flow. The
                                            // scan is not launched from here, so the user has to
                                            // tap the scanner again afterwards.
                                            ArCoreApk.getInstance().requestInstall(getActivity(), true);
                                        } catch (Exception e) {
                                            Log.e(TAG, "ARCore installation failed", e);
                                            fallbackToCamera2();
                                        }
                                    })
                                    .setNegativeButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_skip, "Skip"), (dialog, id) -> {
                                        // Skipping the install does not block the user. The
                                        // Camera2 capability check then decides whether scanning
                                        // can still go ahead.
                                        fallbackToCamera2();
                                    })
                                    .setCancelable(false)
                                    .show();
                        });
                    } else {
                        fallbackToCamera2();
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Error checking ARCore availability", e);
                fallbackToCamera2();
            }
        } else {
            proceedWithScan();
        }
    }

    /**
     * Fallback to Camera2 API for devices without ARCore support
     */
    private void fallbackToCamera2() {
        if (checkCamera2APISupport()) {
            proceedWithScan();
        } else {
            showUnsupportedDeviceDialog();
        }
    }

    /**
     * Check if the device supports Camera2 API with full feature support
     */
    private boolean checkCamera2APISupport() {
        CameraManager manager =
                (CameraManager) getActivity()
                        .getSystemService(android.content.Context.CAMERA_SERVICE);

        try {
            // This returns true on the first camera that reports FULL or LEVEL_3. LIMITED, LEGACY,
            // EXTERNAL or a missing level do not count. No cameras, or any access error, gives
            // false.
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics =
                        manager.getCameraCharacteristics(cameraId);

                Integer hardwareLevel = characteristics.get(
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

                if (hardwareLevel != null) {
                    // FULL or LEVEL_3 indicate full Camera2 support
                    if (hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL ||
                            hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3) {
                        Log.d(TAG, "Camera ID " + cameraId + ": Full Camera2 API support available");
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking Camera2 API support: " + e.getMessage());
        }

        return false;
    }

    /**
     * Proceed with scan after ARCore checks
     */
    private void proceedWithScan() {
        // Check camera permission
        if (ContextCompat.checkSelfPermission(requireContext(),
                android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

            // Permission already granted - launch the AR scanner
            launchVuforiaAR();
        } else {
            // Request camera permission using legacy method
            requestPermissions(
                    new String[]{android.Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST
            );
        }
    }

    /**
     * Launch the Vuforia AR scanner activity
     */
    private void launchVuforiaAR() {
        // The html file is the entry point of the scan package. If the unzip search did not find
        // one, the user sees an error instead of a scanner launch.
        if (html != null) {
            try {
                Intent vuforiaIntent = VuforiaIntentBuilder.buildForStepAR(
                        getActivity(),
                        step,
                        html.getPath()
                );
                // The step's server id is also added to the intent, alongside whatever the builder
                // already set.
                vuforiaIntent.putExtra("STEP", step.getServerId());
                // The request code is IR_REQUEST_CODE + 1, which is 3. onActivityResult does not
                // check the request code and reacts only to the result code.
                startActivityForResult(vuforiaIntent, IR_REQUEST_CODE + 1);
            } catch (VuforiaSetupException e) {
                WGLog.e("Failed to launch AR scanner for step: " + step.getServerId(),
                        LogCategory.VUFORIA, e);
                showErrorLoadingScanFileDialog();
            }
        } else {
            showErrorLoadingScanFileDialog();
        }
    }

    /**
     * Legacy permission result handler
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // Results for other request codes are ignored. Only the first grant result is checked,
        // because only CAMERA is requested.
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted - launch the AR scanner
                launchVuforiaAR();
            } else {
                // Permission denied
                Toast.makeText(getActivity(),
                        getString(R.string.msg_camera_permissions),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showUnsupportedDeviceDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.ar_not_supported_title, "AR Not Supported"))
                .setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.ar_not_supported_message, "This device does not support the AR features required for this challenge. Please continue to the next step."))
                .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_continue, "Continue"), (dialog, id) -> {
                    // Enable the continue button
                    btnContinue.setEnabled(true);
                })
                .setCancelable(false)
                .show();
    }

    private void showErrorLoadingScanFileDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.error_loading_scan_file, "error_loading_scan_file", null))
                .setCancelable(false)
                .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_ok, "button_ok", null),
                        (dialog, id) -> {
                            // User clicked OK button
                        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handle result from Vuforia AR scanning intent
        if (resultCode == TRIGGERED) {
            // Enable continue button when scan is successful
            btnContinue.setEnabled(true);
        }
    }

    void loadAsset() {
        MediaPictureFragment fragment = new MediaPictureFragment();
        Bundle arguments = new Bundle();
        // Only show a preview if the step has one
        if (step.getArPreviewFile() != null) {
            arguments.putString("S3_KEY", step.getArPreviewFile());
            // Set the AR flag to true
            arguments.putBoolean("IS_AR", true);
            fragment.setArguments(arguments);
            // The replace is added to the back stack, so pressing back pops the preview before it
            // leaves the activity.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.flMediaContainer, fragment).addToBackStack(null).commit();
        }
    }
}

/*
 * Looks up the task group from the TASK_GROUP extra and cancels at once if none is found;
 * otherwise it fills in the scan instructions and waits for a tap. Either scan control first
 * checks camera permission, asking for it if needed, and only then starts the scanner for a
 * result. The outcome depends on that scanner's result code: TRIGGERED finishes with the group's
 * id, and any other code leaves this screen open so the player can scan again or cancel. The two
 * request codes keep the permission callback and the scanner result apart.
 */
package uk.co.ixbeza.app.ui.pre_step;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.databinding.ActivityUnlockIrBinding;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.VuforiaIntentBuilder;
import uk.co.ixbeza.app.utils.VuforiaSetupException;
import uk.co.ixbeza.app.utils.logging.LogCategory;
import uk.co.ixbeza.app.utils.logging.WGLog;

/**
 * Unlocks a task group by image recognition: shows the group's scan instructions and opens the
 * scanner. Like PasscodeActivity it returns RESULT_OK with the group's server id under TASK_GROUP
 * once the target is recognised, and RESULT_CANCELED otherwise.
 */
public class UnlockIRActivity extends AppCompatActivity {

    private static final String TAG = UnlockIRActivity.class.getSimpleName();
    /**
     * Distinguishes this screen's camera permission request in onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 1;
    /**
     * Distinguishes the scanner launch in onActivityResult.
     */
    private static final int SCAN_REQUEST = 2;

    private GameManager mGameManager;
    /**
     * Set once in onCreate; every later method assumes it is non-null, which the early finish
     * guarantees.
     */
    private TaskGroup mTaskGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityUnlockIrBinding binding = ActivityUnlockIrBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        mGameManager = GameManager.getInstance(getApplicationContext());
        // Clears the shared loading flag on the game manager as soon as this screen is created.
        mGameManager.isScreenLoading = false;

        // A missing extra defaults to 0 and goes through the same lookup, so it ends up cancelled
        // like an unknown id.
        mTaskGroup = TaskGroupManager.getTaskGroupByServerId(this, getIntent().getIntExtra("TASK_GROUP", 0));
        if (mTaskGroup == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // The themed background is applied only when the current theme has a secondary background.
        if (mGameManager.currentTheme != null && mGameManager.currentTheme.getSecondaryBackground() != null) {
            CommonUtils.setBackground(this, binding.rlBackground, mGameManager, TAG);
        }

        StringTranslator translator = StringTranslator.getInstance(this);
        binding.txtTaskGroupText.setText(mTaskGroup.getName());
        // The group's own scan text wins; an empty or null text falls back to the generic
        // localized scan prompt.
        if (!TextUtils.isEmpty(mTaskGroup.getIrText())) {
            binding.txtIRUnlockMessage.setText(mTaskGroup.getIrText());
        } else {
            binding.txtIRUnlockMessage.setText(translator.localizedStringForKey(R.string.question_scan_label, "question_scan_label", null));
        }
        binding.tapToScan.setText(translator.localizedStringForKey(R.string.launch_scanner, "launch_scanner", null));
        binding.btnCancel.setText(translator.localizedStringForKey(R.string.button_later, "button_later", null));

        binding.launchScanner.setOnClickListener(v -> scanClick());
        binding.tapToScan.setOnClickListener(v -> scanClick());
        binding.btnCancel.setOnClickListener(v -> {
            // Leaving by Cancel clears the shared unlock-modal flag before reporting
            // RESULT_CANCELED.
            mGameManager.presentingUnlockModal = false;
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    private void scanClick() {
        // With the permission already granted the scanner opens straight away; otherwise the
        // launch waits for the permission callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            launchScanner();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    private void launchScanner() {
        try {
            // The intent builder can throw while setting up the scan, so the launch sits inside
            // the try.
            startActivityForResult(VuforiaIntentBuilder.buildForTaskGroupIR(this, mTaskGroup), SCAN_REQUEST);
        } catch (VuforiaSetupException e) {
            // On a setup failure the error is logged with the group's id and a dialog is shown,
            // and the activity stays open.
            WGLog.e("Failed to launch IR scanner for task group: " + mTaskGroup.getServerId(), LogCategory.VUFORIA, e);
            new AlertDialog.Builder(this)
                    .setMessage(StringTranslator.getInstance(this).localizedStringForKey(R.string.error_loading_scan_file, "error_loading_scan_file", null))
                    .setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_ok, "button_ok", null), null)
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // An empty result array, as when the request is interrupted, counts as a refusal, like
            // a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchScanner();
            } else {
                // On refusal only a short toast appears; tapping scan again asks for the
                // permission again.
                Toast.makeText(this, getString(R.string.msg_camera_permissions), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scanner's TRIGGERED code ends this screen; a plain back out of the scanner
        // leaves the instructions showing.
        if (requestCode == SCAN_REQUEST && resultCode == VuforiaActivity.TRIGGERED) {
            Intent intent = new Intent();
            // Returning the server id lets the caller tell which group was unlocked.
            intent.putExtra("TASK_GROUP", mTaskGroup.getServerId());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}

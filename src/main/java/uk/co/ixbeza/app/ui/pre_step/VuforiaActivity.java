package uk.co.ixbeza.app.ui.pre_step;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.ixbeza.app.databinding.ActivityScannerBinding;
import uk.co.ixbeza.app.utils.logging.LogCategory;
import uk.co.ixbeza.app.utils.logging.WGLog;

/**
 * Image-recognition camera screen for IR unlocks and AR steps, started through
 * VuforiaIntentBuilder. The image-target engine is the native library loaded at app start; it
 * draws the camera into cameraPreview and, when it recognises the target from TriggerFilePath,
 * calls onTargetRecognised. Recognition therefore needs that engine and a device camera: without
 * them this screen shows only the empty preview and going back returns RESULT_CANCELED.
 */
public class VuforiaActivity extends AppCompatActivity {

    /** Result code the callers read as "target recognised". */
    public static final int TRIGGERED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityScannerBinding binding = ActivityScannerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The extras are only logged here.
        WGLog.d("VuforiaActivity arType=" + getIntent().getStringExtra("arType")
                + " trigger=" + getIntent().getStringExtra("TriggerFilePath"), LogCategory.VUFORIA);
    }

    /**
     * Called when the engine recognises the target: reports it to the caller and closes.
     */
    public void onTargetRecognised() {
        WGLog.i("VuforiaActivity target recognised", LogCategory.VUFORIA);
        // Any other way out, such as Back, leaves the default RESULT_CANCELED.
        setResult(TRIGGERED);
        // Closes straight after the first recognition, so the result is set only once.
        finish();
    }
}

/*
 * Runs a one-shot QR scan: the scanner view is built in code and inserted into the layout's
 * preview container, the camera permission is requested if needed, and the camera runs only while
 * the screen is resumed with the permission held. The first decoded code ends the activity through
 * returnResult.
 */
package uk.co.ixbeza.app.ui.join;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

import uk.co.ixbeza.app.databinding.ActivityScannerBinding;

/**
 * Scans one QR code with the camera and hands its text back to the caller as the "result" extra
 * with RESULT_OK. Leaving without a scan, or refusing the camera, returns RESULT_CANCELED.
 */
public class ScannerActivity extends AbstractActivity {
    private static final int CAMERA_PERMISSION_REQUEST = 1;

    private ActivityScannerBinding binding;
    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityScannerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        barcodeView = new DecoratedBarcodeView(this);
        binding.cameraPreview.addView(barcodeView);
        // decodeSingle reports only the first code read; its callback calls returnResult, which
        // finishes the activity.
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                returnResult(result.getText());
            }

            // Candidate points found during scanning are not used.
            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult; until then onResume leaves the
            // camera closed.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    /**
     * The text travels under the plain key "result", which callers must read back under the same
     * key.
     */
    void returnResult(String text) {
        Intent data = new Intent();
        data.putExtra("result", text);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened only once it may be used; the permission answer resumes it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            barcodeView.resume();
        }
    }

    @Override
    protected void onPause() {
        // Stops the camera on every pause, so it is released while another screen is in front.
        barcodeView.pause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // An empty grantResults array, which Android gives when the request is interrupted,
            // counts as a refusal and cancels the scan.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                barcodeView.resume();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }
}

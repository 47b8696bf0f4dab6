package uk.co.ixbeza.app.utils;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview surface and shared camera procedures using the legacy Camera API.
 */
@SuppressWarnings("deprecation")
public class CameraHelper extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraHelper";

    private final SurfaceHolder mHolder;
    /**
     * Static, so every instance shares one camera; constructing a new helper replaces it and
     * releaseCamera from any instance releases it.
     */
    private static Camera mCamera;
    private final AppCompatActivity mActivity;
    private final Boolean mIsSmallScreen;
    private final ScrollView mScrollViewContainer;
    /**
     * Not read by the shown code.
     */
    private static final double ASPECT_RATIO = 0.75;

    /* Last display orientation applied to the camera */
    private static int cameraOrientation;
    
    public CameraHelper(Context context, AppCompatActivity activity, Camera camera, Boolean isSmallScreen, ScrollView scrollViewContainer) {
        super(context);
        mCamera = camera;
        mActivity = activity;
        mHolder = getHolder();
        mHolder.addCallback(this);
        mIsSmallScreen = isSmallScreen;
        mScrollViewContainer = scrollViewContainer;
    }

    // Preview size chosen in surfaceChanged.
    Camera.Size mPreviewSize;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, now tell the camera where to draw the preview.
        if (mCamera != null) {

            try {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (IOException e) {
                FirebaseUtils.crashLogMessage("Error setting camera preview: " + e.getMessage());
                FirebaseUtils.crashLogException(e);
            } catch (RuntimeException re) {
                FirebaseUtils.crashLogMessage("JoinActivity camera surfaceCreated: " + re.getMessage());
                FirebaseUtils.crashLogException(re);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Release the shared camera once the preview surface is gone.
        releaseCamera();
    }

    private int getScaledDimension(int dimension) {
        // Converts dp to pixels with rounding, e.g. 256 dp at density 2.0 gives 512.
        return (int) (dimension * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // If your preview can change or rotate, take care of those events here.
        // Make sure to stop the preview before resizing or reformatting it.

        if (mCamera == null) {
            return;
        }

        int cameraId = findFrontFacingCamera();

        // With no front camera, camera id 0 is used for orientation.
        setCameraDisplayOrientation(mActivity, cameraId == -1 ? 0 : cameraId, mCamera);

        if (mIsSmallScreen) {
            Camera.Parameters parameters = mCamera.getParameters();
            // On small screens captured pictures are rotated by 270 degrees.
            parameters.setRotation(270);      // apply the rotation to config
            mCamera.setParameters(parameters); // set the config
        }

        if (mHolder.getSurface() == null){
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {
            // The preview must be stopped before its size is changed.
            mCamera.stopPreview();
        } catch (Exception e){
            // ignore: tried to stop a non-existent preview
        }

        // set preview size and make any resize, rotate or
        // reformatting changes here

        Camera.Parameters parameters = mCamera.getParameters();
        List<Camera.Size> preSizes = parameters.getSupportedPreviewSizes();
        Camera.Size previewSize = getOptimalPreviewSize(preSizes, w, h);
        try {
            mPreviewSize = previewSize;
            // A null result from getOptimalPreviewSize throws NullPointerException here, which
            // lands in the 640x480 fallback below.
            parameters.setPreviewSize(previewSize.width,previewSize.height);
            parameters.setPictureSize(previewSize.width, previewSize.height);
            mCamera.setParameters(parameters);
        }
        catch (RuntimeException e){
            // If the device rejects the chosen size, 640x480 is used for both preview and picture;
            // a failure here is not caught.
            previewSize = mCamera.new Size(640,480);
            parameters.setPreviewSize(previewSize.width,previewSize.height);
            parameters.setPictureSize(previewSize.width, previewSize.height);
            mCamera.setParameters(parameters);
        }
        requestLayout();

        // on small screens, scroll so the middle of the taller preview is visible
        if (mIsSmallScreen) {
            // Converts the preview's height/width ratio into a taller height for a 256 dp wide
            // view, then centers it: for 480x640, (256*1.333 - 256)/2 = about 43 dp, scaled to
            // pixels.
            int scrollTop = getScaledDimension((int) (256.0f / ((float) previewSize.height / (float) previewSize.width)));
            scrollTop = (scrollTop - getScaledDimension(256)) / 2;
            if (mScrollViewContainer != null) {
                mScrollViewContainer.scrollTo(0, scrollTop);
            }
        }
        else {
            // Result is discarded.
            getScaledDimension((int) (256.0f / ((float) previewSize.height / (float) previewSize.width)));
        }

        // start preview with new settings
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        }
        catch (Exception e) {
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    /**
     * Pick the preview size closest to the requested screen dimensions, aligning with the target aspect ratio.
     *
     * @param sizes available preview sizes (typically from {@link Camera.Parameters#getSupportedPreviewSizes()})
     * @param actualWidth   target width in pixels
     * @param actualHeight  target height in pixels
     * @return best match, falling back to the closest height if no preview size meets the aspect threshold
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int actualWidth, int actualHeight) {
        final double threshold = 0.1;   // aspect ratios must agree within this
        // A zero actualHeight yields infinity or NaN here, so no size passes the ratio check and
        // the height-only fallback is used.
        double targetRatio = (double) actualWidth / actualHeight;
        if (sizes == null) {
            return null;
        }

        Camera.Size optimalPreviewSize = null;
        double minDiff = Double.MAX_VALUE;

        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            // Sizes whose width/height ratio differs from the target by more than 0.1 are skipped,
            // e.g. 1.33 vs 1.78.
            if (Math.abs(ratio - targetRatio) > threshold) {
                continue;
            }
            if (Math.abs(size.height - actualHeight) < minDiff) {
                optimalPreviewSize = size;
                minDiff = Math.abs(size.height - actualHeight);
            }
        }

        // If no size matches the ratio, the nearest height is chosen regardless of ratio; an empty
        // list still returns null.
        if (optimalPreviewSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - actualHeight) < minDiff) {
                    optimalPreviewSize = size;
                    minDiff = Math.abs(size.height - actualHeight);
                }
            }
        }
        return optimalPreviewSize;
    }

    /**
     * A safe way to get an instance of the Camera object.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            int cameraId = findFrontFacingCamera();
            // If there is no front camera the id is -1, so open fails and the catch falls back to
            // the default camera.
            c = Camera.open(cameraId); // attempt to get a Camera instance

        }
        catch (Exception e) {
            // Camera is not available (in use or does not exist)
            // try to get any camera available on device
            try {
                c = Camera.open();
            }
            catch (Exception e2) {
                // no camera available
            }
        }

        // returns null if a camera is not available
        return c;
    }

    // Returns the id of the front facing camera, or -1 if there is none
    private static int findFrontFacingCamera() {
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                // The first front-facing camera wins.
                break;
            }
        }
        return cameraId;
    }

    /**
     * Sets the correct camera display orientation
     */
    public static void setCameraDisplayOrientation(AppCompatActivity activity, int cameraId, Camera cameraDevice) {

        Camera.CameraInfo info = new Camera.CameraInfo();

        // get camera info
        Camera.getCameraInfo(cameraId, info);

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            case Surface.ROTATION_0:
                degrees = 0;
                break;
        }

        int orientation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // front camera is mirror image so compensate rotation
            orientation = (360 - ((info.orientation + degrees) % 360)) % 360;
        } else {  // back-facing
            // Back camera: sensor minus display rotation, kept non-negative, e.g. 90 - 270 + 360 =
            // 180.
            orientation = (info.orientation - degrees + 360) % 360;
        }
        // Cached before the call so it holds the computed value even if setDisplayOrientation
        // fails.
        cameraOrientation = orientation;
        try {
            cameraDevice.setDisplayOrientation(orientation);
        } catch (RuntimeException re) {
            FirebaseUtils.crashLogMessage("Failed to perform cameraDevice.setDisplayOrientation(" + degrees + ") e: " + re.getMessage());
            FirebaseUtils.crashLogException(re);
        }
    }

    /** Camera orientation cached from the last setCameraDisplayOrientation call. */
    public int getCameraOrientation() {
        return cameraOrientation;
    }

    /** Detach the preview callback and release the static shared camera instance. */
    public static void releaseCamera(){
        if (mCamera != null){
            // The preview callback is cleared before release so no frame arrives on a released
            // camera.
            mCamera.setPreviewCallback(null);
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }
    }
}

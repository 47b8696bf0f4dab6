package uk.co.ixbeza.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import androidx.camera.core.ImageProxy;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Safe image processor that prevents memory leaks during image processing operations
 */
public class SafeImageProcessor {

    private static final String TAG = "SafeImageProcessor";
    /**
     * Cap on the raw frame buffer: imageProxyToBitmapSafely rejects any plane larger than this
     * many bytes, e.g. a 256 MB heap allows up to 64 MB.
     */
    private static final long MAX_MEMORY_THRESHOLD = Runtime.getRuntime().maxMemory() / 4; // Use 1/4 of the maximum heap
    /**
     * Longest side allowed after decoding and resizing; both the sample size and the scale factor
     * aim at this bound.
     */
    private static final int MAX_IMAGE_SIZE = 2048; // Maximum dimension for processed images
    private static final int JPEG_QUALITY = 85;

    /**
     * Result wrapper for processed images that provides memory management
     */
    public static class ImageProcessingResult {
        /**
         * Null whenever success is false; a caller that keeps the bitmap owns it and should call
         * cleanup when done.
         */
        public final Bitmap bitmap;
        public final boolean success;
        public final String error;

        private ImageProcessingResult(Bitmap bitmap, boolean success, String error) {
            this.bitmap = bitmap;
            this.success = success;
            this.error = error;
        }

        public static ImageProcessingResult success(Bitmap bitmap) {
            return new ImageProcessingResult(bitmap, true, null);
        }

        public static ImageProcessingResult failure(String error) {
            return new ImageProcessingResult(null, false, error);
        }

        /**
         * Clean up the bitmap to free memory
         */
        public void cleanup() {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Safely process an ImageProxy and return a processed Bitmap
     * @param imageProxy The input ImageProxy
     * @return ImageProcessingResult with the processed bitmap or error
     */
    public static ImageProcessingResult processImageSafely(ImageProxy imageProxy) {
        // A null proxy is reported as a failure rather than thrown, so callers only need to check
        // success.
        if (imageProxy == null) {
            return ImageProcessingResult.failure("ImageProxy is null");
        }

        Bitmap originalBitmap = null;
        Bitmap resizedBitmap = null;
        Bitmap finalBitmap = null;

        try {
            // Check available memory first
            if (!hasEnoughMemory()) {
                // The memory check is retried once after a GC hint; if usage is still at or above
                // 75% of the heap, the frame is dropped.
                System.gc(); // Try to free some memory
                if (!hasEnoughMemory()) {
                    return ImageProcessingResult.failure("Insufficient memory for image processing");
                }
            }

            // Convert ImageProxy to Bitmap
            originalBitmap = imageProxyToBitmapSafely(imageProxy);
            // Conversion returns null for a bad buffer size, a decode failure or an out-of-memory
            // error, so all of these end here.
            if (originalBitmap == null) {
                return ImageProcessingResult.failure("Failed to convert ImageProxy to Bitmap");
            }

            try {
                // Resize if needed to prevent memory issues
                resizedBitmap = resizeBitmapIfNeeded(originalBitmap);
                // resizeBitmapIfNeeded returns the same instance when no scaling was needed or
                // scaling failed, and that bitmap must stay alive.
                if (resizedBitmap != originalBitmap) {
                    // Original bitmap is no longer needed
                    originalBitmap.recycle();
                    originalBitmap = null;
                }

                // Crop to square
                finalBitmap = cropBitmapToSquareSafely(resizedBitmap);
                // The crop step likewise hands back its input when the image is already square or
                // the crop fails, so recycling is only safe when a new bitmap came back.
                if (resizedBitmap != finalBitmap) {
                    // Resized bitmap is no longer needed
                    resizedBitmap.recycle();
                    resizedBitmap = null;
                }

                return ImageProcessingResult.success(finalBitmap);

            } catch (OutOfMemoryError e) {
                Log.e(TAG, "OutOfMemoryError during image processing", e);
                // Clean up the original bitmap if it is still allocated
                if (originalBitmap != null && !originalBitmap.isRecycled()) {
                    originalBitmap.recycle();
                }
                return ImageProcessingResult.failure("Out of memory during processing");
            }
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error during image processing", e);
            return ImageProcessingResult.failure("Unexpected error: " + e.getMessage());
        }
    }

    /**
     * Safely convert ImageProxy to Bitmap
     */
    private static Bitmap imageProxyToBitmapSafely(ImageProxy imageProxy) {
        try {
            // Only plane 0 is read and decoded as a compressed image, so this expects an encoded
            // format such as JPEG, not raw YUV planes.
            ByteBuffer buffer = imageProxy.getPlanes()[0].getBuffer();
            int bufferSize = buffer.capacity();

            // Zero-length buffers and buffers above a quarter of the heap are refused before the
            // byte array is allocated.
            if (bufferSize <= 0 || bufferSize > MAX_MEMORY_THRESHOLD) {
                Log.e(TAG, "Buffer size is invalid: " + bufferSize);
                return null;
            }

            byte[] bytes = new byte[bufferSize];
            buffer.get(bytes);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Bounds-only pass: it fills outWidth and outHeight without allocating pixels, so the
            // sample size can be worked out first.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

            // Calculate sample size to reduce memory usage if needed
            options.inSampleSize = calculateInSampleSize(options, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
            options.inJustDecodeBounds = false;
            // Both flags are deprecated and ignored on newer Android versions; the sample size is
            // what actually limits memory.
            options.inPurgeable = true;
            options.inInputShareable = true;

            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OutOfMemoryError during ImageProxy conversion", e);
            return null;
        } catch (Exception e) {
            Log.e(TAG, "Error during ImageProxy conversion", e);
            return null;
        }
    }

    /**
     * Safely resize bitmap if it exceeds maximum size
     */
    private static Bitmap resizeBitmapIfNeeded(Bitmap original) {
        if (original == null || original.isRecycled()) {
            return null;
        }

        int width = original.getWidth();
        int height = original.getHeight();

        // An image with both sides at most 2048 is returned as the same instance, and the caller
        // relies on that identity check.
        if (width <= MAX_IMAGE_SIZE && height <= MAX_IMAGE_SIZE) {
            return original; // No resize needed
        }

        float scaleWidth = ((float) MAX_IMAGE_SIZE) / width;
        float scaleHeight = ((float) MAX_IMAGE_SIZE) / height;
        // Taking the smaller factor keeps the aspect ratio and fits the longer side, e.g.
        // 4000x3000 becomes 2048x1536.
        float scale = Math.min(scaleWidth, scaleHeight);

        int newWidth = Math.round(width * scale);
        int newHeight = Math.round(height * scale);

        try {
            return Bitmap.createScaledBitmap(original, newWidth, newHeight, true);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OutOfMemoryError during bitmap resize", e);
            // Return original if resize fails
            return original;
        } catch (Exception e) {
            Log.e(TAG, "Error during bitmap resize", e);
            return original;
        }
    }

    /**
     * Safely crop bitmap to square
     */
    private static Bitmap cropBitmapToSquareSafely(Bitmap original) {
        if (original == null || original.isRecycled()) {
            return null;
        }

        int width = original.getWidth();
        int height = original.getHeight();

        if (width == height) {
            return original; // Already square
        }

        try {
            int minDimension = Math.min(width, height);
            // The square is centred, e.g. 2048x1536 gives x=256, y=0 and a side of 1536.
            int x = (width - minDimension) / 2;
            int y = (height - minDimension) / 2;

            return Bitmap.createBitmap(original, x, y, minDimension, minDimension);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OutOfMemoryError during bitmap crop", e);
            // Return original if crop fails
            return original;
        } catch (Exception e) {
            Log.e(TAG, "Error during bitmap crop", e);
            return original;
        }
    }

    /**
     * Check if there's enough memory available
     */
    private static boolean hasEnoughMemory() {
        Runtime runtime = Runtime.getRuntime();
        long usedMemory = runtime.totalMemory() - runtime.freeMemory();

        // Counts only the Java heap that is in use, e.g. with a 256 MB max, anything at or above
        // 192 MB fails the check.
        return usedMemory < (runtime.maxMemory() * 0.75); // Use less than 75% of max memory
    }

    /**
     * Calculate sample size to reduce memory usage
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Halving first keeps each side at or above the requested size after sampling, e.g. a
            // 5000x4000 image with 2048 requested gives 2; 1024 and 1000 then stop the loop.
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Safely compress bitmap to byte array with memory management
     */
    public static byte[] bitmapToByteArraySafely(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            Log.e(TAG, "Bitmap is null or recycled");
            return null;
        }

        ByteArrayOutputStream stream = null;
        try {
            stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
            // Closing a ByteArrayOutputStream has no effect; the finally block only keeps the
            // pattern uniform.
            return stream.toByteArray();

        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OutOfMemoryError during bitmap compression", e);
            return null;
        } catch (Exception e) {
            Log.e(TAG, "Error during bitmap compression", e);
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    Log.e(TAG, "Error closing ByteArrayOutputStream", e);
                }
            }
        }
    }

    /**
     * Process image with front camera adjustments
     */
    public static Bitmap adjustFrontCameraImageSafely(Bitmap original, int rotationDegrees) {
        if (original == null || original.isRecycled()) {
            return null;
        }

        try {
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            // Rotation is applied before the horizontal mirror, so the flip happens in the rotated
            // frame.
            matrix.postRotate(rotationDegrees);
            matrix.postScale(-1, 1); // Mirror the image

            Bitmap rotatedBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);

            // Return the new bitmap if one was created; the original is not recycled here
            if (rotatedBitmap != original) {
                return rotatedBitmap;
            }

            return original;

        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OutOfMemoryError during camera adjustment", e);
            return original; // Return original if adjustment fails
        } catch (Exception e) {
            Log.e(TAG, "Error during camera adjustment", e);
            return original;
        }
    }
}

/*
 * Decodes images stored on disk under "game/" or "themes/", read through FileUtils.isSDFile. When
 * an image is missing, it re-downloads it from S3 with FileUtils.downloadS3File. Game images and
 * theme pins are re-downloaded on a shared two-thread executor, while custom pins are
 * re-downloaded on the caller's thread. Every re-download attempt records an analytics event with
 * its outcome. Pins are drawn at half their pixel size scaled by display density. Separately, the
 * stored team image can be blurred with RenderScript.
 */
package uk.co.ixbeza.app.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.logging.LogCategory;
import uk.co.ixbeza.app.utils.logging.WGLog;

/**
 * A central class for managing the loading of Image views in the app
 */
public class ImageManager {

    private static final String TAG = "ImageManager";

    // Dedicated executor with two threads for re-downloading assets that are missing from disk.
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Background results are posted through this handler so ImageView changes happen on the main
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Loads an image from disk. If the asset is missing, schedules a background
     * re-download from S3 and populates {@code imageView} with the image when it
     * arrives. Returns immediately.
     */
    public static void loadGameImage(final Context context, final String filePartOfName, final ImageView imageView) {
        if (filePartOfName == null || imageView == null) return;
        // The tag records which file this view currently wants; the background callback compares
        // against it before setting a bitmap.
        imageView.setTag(filePartOfName);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;

        // A null stream is tolerated: try-with-resources skips closing a null resource, and
        // decodeStream then yields null, which leads to the re-download below.
        try (InputStream stream = FileUtils.isSDFile(context, "game/" + filePartOfName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return;
            }
        } catch (IOException e) {
            // fall through to re-download
        } catch (OutOfMemoryError e) {
            WGLog.e("Out of memory loading image: " + filePartOfName, LogCategory.MEDIA, e);
            return;
        }

        // Asset missing from disk — schedule background re-download, populate when ready.
        WGLog.w("Game image missing from disk, scheduling re-download: " + filePartOfName, LogCategory.MEDIA);
        // The background task holds only the application context, not the caller's.
        final android.content.Context appContext = context.getApplicationContext();
        executor.execute(() -> {
            Bitmap bmp = null;
            try {
                FileUtils.downloadS3File(appContext, filePartOfName, "game");
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPurgeable = true;
                try (InputStream stream = FileUtils.isSDFile(appContext, "game/" + filePartOfName)) {
                    bmp = BitmapFactory.decodeStream(stream, null, opts);
                }
                // Success is counted only when the downloaded file also decodes, not merely when
                // the download returns.
                logAssetRedownload(appContext, "game_image", filePartOfName, bmp != null);
            } catch (Exception e) {
                WGLog.e("Failed to re-download game image: " + filePartOfName, LogCategory.MEDIA, e);
                logAssetRedownload(appContext, "game_image", filePartOfName, false);
            }
            final Bitmap result = bmp;
            mainHandler.post(() -> {
                // If the view has since been tagged with another file, for example when it is
                // reused for a different image, the result is dropped; a null result also leaves
                // the view unchanged.
                if (filePartOfName.equals(imageView.getTag()) && result != null) {
                    imageView.setImageBitmap(result);
                }
            });
        });
    }

    /**
     * Imports a custom pin from a file on disk. When the file is missing or fails to decode,
     * re-downloads it on the calling thread; returns a bundled fallback if that also fails.
     */
    public static Bitmap getCustomPin(final Context context, final String filePartOfName) {
        // Blocks the caller for the whole download when the file is missing, and never returns
        // null unless the bundled fallback itself fails to decode.
        Bitmap onDisk = decodeCustomPin(context, filePartOfName);
        if (onDisk != null) {
            return onDisk;
        }

        WGLog.w("Custom pin missing from disk, re-downloading: " + filePartOfName, LogCategory.MEDIA);
        try {
            FileUtils.downloadS3File(context.getApplicationContext(), filePartOfName, "game");
            Bitmap fromDl = decodeCustomPin(context, filePartOfName);
            logAssetRedownload(context, "custom_pin", filePartOfName, fromDl != null);
            if (fromDl != null) return fromDl;
        } catch (Exception e) {
            WGLog.e("Failed to re-download custom pin: " + filePartOfName, LogCategory.MEDIA, e);
            logAssetRedownload(context, "custom_pin", filePartOfName, false);
        }

        // Decoded as a mutable bitmap from the app's resources; reached when both the disk decode
        // and the re-download fail.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inMutable = true;

        return BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_fallback, options);
    }

    private static Bitmap decodeCustomPin(Context context, String filePartOfName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inDither = true;

        try {
            // The first pass fills only outWidth and outHeight without allocating pixels; the
            // second pass, after the flag is cleared, decodes for real.
            options.inJustDecodeBounds = true;
            try (InputStream in = FileUtils.isSDFile(context, "game/" + filePartOfName)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inJustDecodeBounds = false;

            // Halves and rounds each side: a 101x60 image gives 51x30. A failed bounds decode
            // leaves -1, which rounds to 0 and returns null.
            int width = Math.round((float) options.outWidth / 2);
            int height = Math.round((float) options.outHeight / 2);
            if (width == 0 || height == 0) return null;

            // Target size is the halved size times screen density: width 51 at density 2.0 gives
            // 102. Drawing into canvasBounds scales the full decoded image to that size.
            Bitmap newImage = Bitmap.createBitmap(getScaledDimension(context, width), getScaledDimension(context, height), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newImage);
            RectF canvasBounds = new RectF(0, 0, getScaledDimension(context, width), getScaledDimension(context, height));
            try (InputStream in2 = FileUtils.isSDFile(context, "game/" + filePartOfName)) {
                // A null second decode becomes a NullPointerException, which the RuntimeException
                // branch turns into a null return.
                canvas.drawBitmap(Objects.requireNonNull(BitmapFactory.decodeStream(in2, null, options)), null, canvasBounds, null);
            }

            return newImage;
        } catch (IOException | OutOfMemoryError | RuntimeException e) {
            WGLog.d("Custom pin not available on disk: " + filePartOfName, LogCategory.MEDIA);
            return null;
        }
    }

    /**
     * Gets a pin image that has been sourced from a map theme. Never blocks:
     * returns the image when present, and schedules a background re-download
     * when the file is missing (returns null so the caller's fallback applies).
     */
    public static Bitmap getThemePin(final Context context, final String filePartOfName) {
        // Returns null at once when the file is absent; the download runs in the background, so a
        // later call can find the file on disk.
        Bitmap onDisk = decodeThemePin(context, filePartOfName);
        if (onDisk != null) {
            return onDisk;
        }

        WGLog.w("Theme pin missing from disk, scheduling re-download: " + filePartOfName, LogCategory.MEDIA);
        final android.content.Context appContext = context.getApplicationContext();
        executor.execute(() -> {
            try {
                FileUtils.downloadS3File(appContext, filePartOfName, "themes");
                // Logs success once the download call returns, without checking that the file
                // decodes.
                logAssetRedownload(appContext, "theme_pin", filePartOfName, true);
            } catch (Exception e) {
                WGLog.e("Failed to re-download theme pin: " + filePartOfName, LogCategory.MEDIA, e);
                logAssetRedownload(appContext, "theme_pin", filePartOfName, false);
            }
        });
        return null;
    }

    private static Bitmap decodeThemePin(Context context, String filePartOfName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inDither = true;

        try {
            options.inJustDecodeBounds = true;
            try (InputStream in = FileUtils.isSDFile(context, "themes/" + filePartOfName)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inJustDecodeBounds = false;

            // Uses integer halving rather than rounding, and has no zero check. A failed bounds
            // decode gives -1/2 = 0, createBitmap(0, 0) throws IllegalArgumentException, and the
            // catch returns null.
            Bitmap newImage = Bitmap.createBitmap(getScaledDimension(context, options.outWidth / 2), getScaledDimension(context, options.outHeight / 2), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newImage);
            RectF canvasBounds = new RectF(0, 0, getScaledDimension(context, options.outWidth / 2),
                    getScaledDimension(context, options.outHeight / 2));
            try (InputStream in2 = FileUtils.isSDFile(context, "themes/" + filePartOfName)) {
                canvas.drawBitmap(Objects.requireNonNull(BitmapFactory.decodeStream(in2, null, options)), null, canvasBounds, null);
            }

            return newImage;
        } catch (IOException | OutOfMemoryError | RuntimeException e) {
            WGLog.d("Theme pin not available on disk: " + filePartOfName, LogCategory.MEDIA);
            return null;
        }
    }

    /**
     * Sends one "asset_redownload" event carrying the asset type, the S3 key and the outcome.
     */
    private static void logAssetRedownload(Context context, String assetType, String key, boolean success) {
        Bundle params = new Bundle();
        params.putString("asset_type", assetType);
        params.putString("s3_key", key);
        params.putString("outcome", success ? "success" : "failure");
        FirebaseUtils.analyticsLogEvent(context, "asset_redownload", params);
    }

    /**
     * Converts a density-independent size to pixels, rounding to nearest by adding 0.5 before
     * truncating: 25 at density 1.5 gives 37.5 + 0.5 = 38.
     */
    static int getScaledDimension(Context context, int dimension) {
        float scale = context.getResources().getDisplayMetrics().density;

        return (int) (scale * dimension + 0.5f);
    }

    /**
     * Blurs the team image and returns that as a Bitmap image
     */
    public static Bitmap getBlurredTeamBackground(Context context) {
        // The image path is read from the "PrefsInterface" preferences; a missing path or an
        // undecodable file results in a null return.
        String teamImage = context.getSharedPreferences("PrefsInterface", Context.MODE_PRIVATE).
                getString(context.getString(R.string.pref_team_image_file), null);
        Bitmap image = BitmapFactory.decodeFile(teamImage);
        if (image == null) return null;
        // 25 is the largest radius ScriptIntrinsicBlur accepts.
        float BLUR_RADIUS = 25f;

        RenderScript renderScript = RenderScript.create(context);

        // No copy is made; the blur result is written back into the decoded bitmap itself, which
        // is what gets returned.
        Bitmap bitmap = image;
        Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation output = Allocation.createTyped(renderScript, input.getType());
        // U8_4 expects four bytes per pixel, which matches an ARGB_8888 bitmap.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        script.setRadius(BLUR_RADIUS);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(bitmap);

        return bitmap;
    }
}

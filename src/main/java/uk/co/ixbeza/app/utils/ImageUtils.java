/*
 * Decodes images from content URIs into Bitmaps, and passes save and update requests to
 * MediaStoreHandler, reducing its result to a Uri or null. Loading returns null on null arguments,
 * an unopened stream, read, permission or out-of-memory failures.
 */
package uk.co.ixbeza.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Legacy image helpers. Saving and updating delegate to MediaStoreHandler.
 */
public class ImageUtils {
    
    /**
     * @deprecated Use MediaStoreHandler.saveImageSafely() instead
     */
    @Deprecated
    public static Uri saveImageToMediaStore(Context context, byte[] imageBytes, String fileName) {
        // A warning is logged on every call, not just the first.
        Log.w("ImageUtils", "saveImageToMediaStore is deprecated. Use MediaStoreHandler.saveImageSafely instead.");
        MediaStoreHandler.SaveResult result = MediaStoreHandler.saveImageSafely(context, imageBytes, fileName);
        // The result collapses to the Uri only when the success flag is set, so callers get null
        // without the failure reason.
        return result.success ? result.uri : null;
    }

    /**
     * @deprecated Use MediaStoreHandler.updateImageSafely() instead
     */
    @Deprecated
    public static Uri updateImageInMediaStore(Context context, Uri imageUri, Bitmap newBitmap, String newFileName) {
        Log.w("ImageUtils", "updateImageInMediaStore is deprecated. Use MediaStoreHandler.updateImageSafely instead.");
        MediaStoreHandler.SaveResult result = MediaStoreHandler.updateImageSafely(context, imageUri, newBitmap, newFileName);
        // Like the save wrapper, any unsuccessful update becomes null.
        return result.success ? result.uri : null;
    }

    /**
     * Load a Bitmap from MediaStore URI.
     */
    public static Bitmap loadImageFromMediaStore(Context context, Uri imageUri) {
        if (context == null || imageUri == null) {
            Log.e("ImageUtils", "Context or imageUri is null");
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream inputStream = null;
        try {
            // A missing or unreadable URI throws FileNotFoundException, an IOException subclass
            // caught below.
            inputStream = context.getContentResolver().openInputStream(imageUri);
            if (inputStream != null) {
                // decodeStream itself returns null for data it cannot decode, and that path logs
                // nothing.
                return BitmapFactory.decodeStream(inputStream, null, options);
            } else {
                Log.e("ImageUtils", "Failed to open input stream for URI: " + imageUri);
            }
        } catch (IOException e) {
            Log.e("ImageUtils", "IOException loading image from MediaStore", e);
        } catch (OutOfMemoryError e) {
            // Catching the error lets an oversized image yield null instead of ending the process.
            Log.e("ImageUtils", "OutOfMemoryError loading image from MediaStore", e);
        } catch (SecurityException e) {
            Log.e("ImageUtils", "SecurityException: Insufficient permissions to read image", e);
        } finally {
            // The finally block still runs after the return inside the try, so the stream is
            // closed on success too.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e("ImageUtils", "Error closing input stream", e);
                }
            }
        }
        // Reached by every failure path above.
        return null;
    }
}

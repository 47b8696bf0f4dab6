/*
 * Stores images labelled as JPEG in the shared Pictures collection through the content resolver,
 * and reports each outcome as a SaveResult instead of throwing. saveImageSafely inserts a
 * MediaStore row and writes caller-supplied bytes into it. updateImageSafely either turns the
 * bitmap into bytes and hands them to saveImageSafely, or compresses the bitmap straight into a
 * fresh row of its own. Both clean the filename and force a .jpg suffix before inserting, and both
 * delete the inserted row when the stream cannot be opened or an IOException occurs while writing.
 * deleteImageSafely and checkWritePermission each wrap single resolver calls, the latter by
 * inserting and then removing a probe row.
 */
package uk.co.ixbeza.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Safely handles MediaStore operations with error handling
 */
public class MediaStoreHandler {
    private static final String TAG = "MediaStoreHandler";
    /**
     * Passed to Bitmap.compress, which accepts 0 to 100; only updateImageSafely uses it, because
     * saveImageSafely writes bytes that are already encoded.
     */
    private static final int JPEG_QUALITY = 90;
    
    /**
     * The constructor is private, so results come only from the two factories. A success always
     * carries a uri and a null error, and a failure always carries a null uri and a message.
     */
    public static class SaveResult {
        public final Uri uri;
        public final boolean success;
        public final String error;
        
        private SaveResult(Uri uri, boolean success, String error) {
            this.uri = uri;
            this.success = success;
            this.error = error;
        }
        
        public static SaveResult success(Uri uri) {
            return new SaveResult(uri, true, null);
        }
        
        public static SaveResult failure(String error) {
            return new SaveResult(null, false, error);
        }
    }
    
    /**
     * Safely save image byte array to MediaStore with comprehensive error handling
     */
    public static SaveResult saveImageSafely(Context context, byte[] imageData, String filename) {
        if (context == null) {
            return SaveResult.failure("Context is null");
        }
        
        // An empty array is rejected up front, so no row is ever inserted just to hold zero bytes.
        if (imageData == null || imageData.length == 0) {
            return SaveResult.failure("Image data is null or empty");
        }
        
        if (filename == null || filename.trim().isEmpty()) {
            return SaveResult.failure("Filename is null or empty");
        }
        
        // Cleaning happens before the suffix check, and the check ignores case. For example,
        // "Team:Blue" becomes "Team_Blue.jpg", while "photo.JPG" is left unchanged.
        filename = sanitizeFilename(filename);
        if (!filename.toLowerCase().endsWith(".jpg")) {
            filename += ".jpg";
        }
        
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // Places the new file under the shared Pictures directory instead of the collection's
            // default location.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            
            // Insert the image into the media store
            Uri imageUri = context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            
            // A null from insert means the provider created no row, so there is nothing to clean
            // up here.
            if (imageUri == null) {
                return SaveResult.failure("Failed to create MediaStore entry");
            }
            
            // Write the image data
            OutputStream os = null;
            try {
                os = context.getContentResolver().openOutputStream(imageUri);
                // The row already exists at this point, so it is deleted before returning to avoid
                // leaving an entry with no content.
                if (os == null) {
                    // Clean up the created entry
                    context.getContentResolver().delete(imageUri, null, null);
                    return SaveResult.failure("Failed to open output stream");
                }
                
                os.write(imageData);
                os.flush();
                
                // Returning from inside the try still runs the finally block, which closes the
                // stream after the flush.
                return SaveResult.success(imageUri);
                
            } catch (IOException e) {
                // Deleting the row here keeps a partly written file out of the collection.
                Log.e(TAG, "IOException while writing image data", e);
                // Clean up the created entry
                context.getContentResolver().delete(imageUri, null, null);
                return SaveResult.failure("Failed to write image data: " + e.getMessage());
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Error closing output stream", e);
                    }
                }
            }
            
        } catch (SecurityException e) {
            Log.e(TAG, "SecurityException: Insufficient permissions", e);
            return SaveResult.failure("Insufficient permissions to save image");
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error saving image", e);
            return SaveResult.failure("Unexpected error: " + e.getMessage());
        }
    }
    
    /**
     * Safely store a new bitmap for an image.
     * Always writes to a newly created entry; the existing URI is not modified.
     */
    public static SaveResult updateImageSafely(Context context, Uri existingUri, Bitmap bitmap, String filename) {
        if (context == null) {
            return SaveResult.failure("Context is null");
        }
        
        if (bitmap == null || bitmap.isRecycled()) {
            return SaveResult.failure("Bitmap is null or recycled");
        }
        
        if (filename == null || filename.trim().isEmpty()) {
            return SaveResult.failure("Filename is null or empty");
        }
        
        // If no existing URI, create a new entry
        if (existingUri == null) {
            // With no URI to go on, the bitmap is encoded by SafeImageProcessor and then goes
            // through saveImageSafely, which does its own filename cleaning; a null result means
            // the encoding failed.
            byte[] imageData = SafeImageProcessor.bitmapToByteArraySafely(bitmap);
            if (imageData == null) {
                return SaveResult.failure("Failed to convert bitmap to byte array");
            }
            return saveImageSafely(context, imageData, filename);
        }
        
        try {
            // From here on existingUri is never read. The returned uri is the newly inserted row,
            // so callers must keep that value to know where the image now lives.
            filename = sanitizeFilename(filename);
            if (!filename.toLowerCase().endsWith(".jpg")) {
                filename += ".jpg";
            }
            
            // Create a new entry for the bitmap
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            
            Uri newUri = context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            
            if (newUri == null) {
                return SaveResult.failure("Failed to create new MediaStore entry");
            }
            
            // Write the bitmap directly
            OutputStream os = null;
            try {
                os = context.getContentResolver().openOutputStream(newUri);
                if (os == null) {
                    context.getContentResolver().delete(newUri, null, null);
                    return SaveResult.failure("Failed to open output stream");
                }
                
                // Compress bitmap directly to output stream
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os)) {
                    context.getContentResolver().delete(newUri, null, null);
                    return SaveResult.failure("Failed to compress bitmap");
                }
                
                os.flush();
                return SaveResult.success(newUri);
                
            } catch (IOException e) {
                Log.e(TAG, "IOException while writing bitmap", e);
                if (newUri != null) {
                    context.getContentResolver().delete(newUri, null, null);
                }
                return SaveResult.failure("Failed to write bitmap: " + e.getMessage());
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "OutOfMemoryError while compressing bitmap", e);
                if (newUri != null) {
                    context.getContentResolver().delete(newUri, null, null);
                }
                return SaveResult.failure("Out of memory while saving image");
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Error closing output stream", e);
                    }
                }
            }
            
        } catch (SecurityException e) {
            Log.e(TAG, "SecurityException: Insufficient permissions", e);
            return SaveResult.failure("Insufficient permissions to update image");
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error updating image", e);
            return SaveResult.failure("Unexpected error: " + e.getMessage());
        }
    }
    
    /**
     * Safely delete an image from MediaStore
     */
    public static boolean deleteImageSafely(Context context, Uri imageUri) {
        if (context == null || imageUri == null) {
            return false;
        }
        
        try {
            // delete returns the number of rows it removed, so a URI that matches nothing gives 0
            // and the method returns false.
            int deletedRows = context.getContentResolver().delete(imageUri, null, null);
            return deletedRows > 0;
        } catch (SecurityException e) {
            Log.e(TAG, "SecurityException: Insufficient permissions to delete", e);
            return false;
        } catch (Exception e) {
            Log.e(TAG, "Error deleting image", e);
            return false;
        }
    }
    
    /**
     * Check if we have write permission to MediaStore
     */
    public static boolean checkWritePermission(Context context) {
        if (context == null) {
            return false;
        }
        
        try {
            // Try to create and immediately delete a test entry
            ContentValues values = new ContentValues();
            // The probe uses a fixed name. Success only means this insert was allowed at that
            // moment, and the probe row is removed straight away without checking the delete
            // count.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "permission_test.jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            
            Uri testUri = context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            
            // A null URI from insert means the provider refused the entry without throwing, which
            // is also reported as no permission.
            if (testUri != null) {
                context.getContentResolver().delete(testUri, null, null);
                return true;
            }
            return false;
            
        } catch (SecurityException e) {
            // A denied permission is an expected answer here, so it returns false without logging,
            // while any other failure below is logged.
            return false;
        } catch (Exception e) {
            Log.e(TAG, "Error checking write permission", e);
            return false;
        }
    }
    
    /**
     * Both callers reject null and blank names before calling this, so the timestamp fallback is
     * not reached from within this class.
     */
    private static String sanitizeFilename(String filename) {
        if (filename == null) {
            return "image_" + System.currentTimeMillis();
        }
        
        // Remove or replace invalid characters
        filename = filename.replaceAll("[|\\\\?*<\":>+\\[\\]/']", "_");
        
        // Limit length
        if (filename.length() > 100) {
            // The cut happens before the .jpg suffix is added, so a 150-character name ends up as
            // 100 characters plus ".jpg", giving 104.
            filename = filename.substring(0, 100);
        }
        
        return filename;
    }
}

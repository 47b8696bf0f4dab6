package uk.co.ixbeza.app.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import uk.co.ixbeza.app.R;

/**
 * Builds a round leaderboard image off the UI thread: the photo is drawn into a square sized for
 * 70dp and then cut to shape with a mask resource. A null result means nothing is set on the view.
 */
public class LeaderboardBitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {
    private static final String TAG = LeaderboardBitmapWorkerTask.class.getSimpleName();
    /**
     * Held weakly so a running task does not keep a destroyed view alive; every use re-reads it
     * and gives up when it has been cleared.
     */
    private final WeakReference<ImageView> imageViewReference;

    public LeaderboardBitmapWorkerTask(ImageView imageView) {
        imageViewReference = new WeakReference<>(imageView);
    }

    @Override
    protected Bitmap doInBackground(Object... args) {
        ImageView imageView = imageViewReference.get();
        if (imageView == null) {
            Log.e(TAG, "ImageView was garbage collected during doInBackground");
            return null;
        }
        // args[0] must be a non-null String path or content URI; a null here throws
        // NullPointerException, which the catch below turns into a null result.
        String imageLocation = (String) args[0];
        InputStream inputStream = null;
        ContentResolver cr = imageView.getContext().getContentResolver();

        try {
            // Get the original image
            if (imageLocation.startsWith("content://")) {
                inputStream = cr.openInputStream(Uri.parse(imageLocation));
            } else {
                inputStream = new FileInputStream(imageLocation);
            }

            // ContentResolver.openInputStream can return null for some providers, so this is
            // checked as well as the exception path.
            if (inputStream == null) {
                return null;
            }

            // Decode the image at half resolution
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            options.inPurgeable = true;
            // Decodes every second pixel in each direction, so a 4000x3000 photo becomes
            // 2000x1500, a quarter of the memory, before it is scaled down to the output size
            // anyway.
            options.inSampleSize = 2;
            Bitmap imageBitmap = BitmapFactory.decodeStream(inputStream, null, options);

            //Create a bitmap for the mask
            options.inSampleSize = 1;
            // Safely get the mask with null check
            ImageView refImageView = imageViewReference.get();
            if (refImageView == null) {
                Log.e(TAG, "ImageView was garbage collected during bitmap processing");
                return null;
            }
            // The mask is drawn at 0,0 unscaled, so only the area its decoded size covers survives
            // the DST_IN pass; the rest of the output becomes transparent.
            Bitmap maskBitmap = BitmapFactory.decodeResource(refImageView.getResources(), R.drawable.team_circle_mask2x, options);

            // Create a bitmap with the resolution we want for the output
            int dimensionRequired = getScaledDimension();
            // Validate dimension to prevent invalid bitmap creation
            if (dimensionRequired <= 0 || dimensionRequired > 1024) {
                Log.e(TAG, "Invalid bitmap dimension: " + dimensionRequired + ", using safe default");
                // 70 matches the base size in getScaledDimension, so the fallback is the
                // 1.0-density size.
                dimensionRequired = 70;
            }
            Bitmap outBmp = Bitmap.createBitmap(dimensionRequired, dimensionRequired, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outBmp);

            //Create a paint to render the bitmap with our mask
            Paint paint = new Paint();
            paint.setFilterBitmap(true);

            // Calculate the bounds of the image we want to render our final image into
            RectF imageBounds = new RectF(0, 0, dimensionRequired, dimensionRequired);

            // render the image
            // Read the EXIF orientation so the image can be drawn upright.

            ExifInterface exif = null;

            if (args[0] != null) {
                try {
                    if (imageLocation.startsWith("content://")) {
                        InputStream exifStream = cr.openInputStream(Uri.parse(imageLocation));
                        if (exifStream != null) {
                            try {
                                exif = new ExifInterface(exifStream);
                            } finally {
                                exifStream.close();
                            }
                        }
                    } else {
                        exif = new ExifInterface((String) args[0]);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (exif != null) {
                //Rotate the image to look correct.
                Bitmap rotatedBitmap = rotateBitmap(imageBitmap, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
                if (rotatedBitmap != null) {
                    canvas.drawBitmap(rotatedBitmap, null, imageBounds, null);
                }
            } else if (imageBitmap != null) {
                // Render the image directly
                canvas.drawBitmap(imageBitmap, null, imageBounds, null);
            }

            // Apply our mask
            paint.setFilterBitmap(false);
            // DST_IN keeps the drawn photo only where the mask has alpha, so this must run after
            // the photo is drawn.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(maskBitmap, 0, 0, paint);

            return outBmp;

        } catch (NullPointerException e) {
            Log.e(TAG, "NPE");
            return null;
        } catch (OutOfMemoryError outOfMemoryError) {
            Log.e(TAG, outOfMemoryError.toString());
            // Return null instead of throwing an exception to prevent crashes
            return null;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found: " + e.getMessage());
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "I/O error: " + e.getMessage());
                }
            }
        }
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (imageViewReference != null && bitmap != null) {
            final ImageView imageView = imageViewReference.get();
            // Tags are compared by reference, so only these exact String constants, not equal
            // strings built elsewhere, stop the bitmap from being set.
            if (imageView != null && imageView.getTag() != "SHOW_AS_ALL" && imageView.getTag()!="SHOW_AS_MANAGER") {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Safely calculate the scaled dimension based on the display density
     *
     * @return the calculated dimension in pixels for the current display density
     */
    private int getScaledDimension() {
        ImageView refImageView = imageViewReference.get();
        if (refImageView == null) {
            return 70; // Default safe value
        }
        final float scale = refImageView.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.625, 70 * 2.625
        // = 183.75, which becomes 184.
        return (int) (70 * scale + 0.5f);
    }

    /**
     * Rotates a bitmap by the specified degree, only supports a multiple of 90 degrees.
     *
     * @param bitmap      the bitmap to rotate.
     * @param orientation the orientation constant from ExifInterface; example - ExifInterface.ORIENTATION_ROTATE_90
     * @return returns the bitmap rotated or the original bitmap if nothing to do or null if out of memory
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        boolean createNewBitmap = false;
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                // An unknown orientation also falls through to return the input as it is.
                return bitmap;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                createNewBitmap = true;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                createNewBitmap = true;
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                createNewBitmap = true;
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                createNewBitmap = true;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                createNewBitmap = true;
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                createNewBitmap = true;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                createNewBitmap = true;
                break;
        }
        if (createNewBitmap) {
            try {
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The source is recycled once the transformed copy exists, so callers must not use
                // the passed bitmap after a rotation.
                bitmap.recycle();
                return rotatedBitmap;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }
        }
        return bitmap;
    }
}

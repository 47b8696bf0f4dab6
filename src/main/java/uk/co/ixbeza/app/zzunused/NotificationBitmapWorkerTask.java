package uk.co.ixbeza.app.zzunused;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import uk.co.ixbeza.app.R;

/**
 * Builds a masked notification image off the main thread: the photo at params[0] is scaled into a
 * square and clipped by the mask drawable.
 */
public class NotificationBitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {
    private final WeakReference<ImageView> imageViewReference;

    public NotificationBitmapWorkerTask(ImageView imageView) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference<>(imageView);
    }

    // Decode image in background.
    @Override
    protected Bitmap doInBackground(Object... params) {

        BitmapFactory.Options mCacheOptions = new BitmapFactory.Options();
        mCacheOptions.inDither = false; //Disable Dithering mode
        mCacheOptions.inPurgeable = true; //Tell to gc that whether it needs free memory, the Bitmap can be cleared
        mCacheOptions.inInputShareable = true; //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future

        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            options.inPurgeable = true;
            // Sample size 2 decodes the photo at half width and height, a quarter of the pixels,
            // to save memory.
            options.inSampleSize = 2;

            Bitmap userImg = BitmapFactory.decodeFile((String) params[0], options);

            options.inSampleSize = 1;
            // The mask is decoded at full size and drawn at the origin unscaled, so its size sets
            // the visible shape.
            Bitmap mask = BitmapFactory.decodeResource(imageViewReference.get().getResources(), R.drawable.notifs_team_mask2x, options);

            //Create target Bitmap
            Bitmap result = Bitmap.createBitmap(getScaledDimension(), getScaledDimension(), Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            //Draw Bitmap
            mCanvas.drawBitmap(userImg, null, new RectF(0, 0, getScaledDimension(), getScaledDimension()), null);

            //Apply Masking
            paint.setFilterBitmap(false);
            // DST_IN keeps the drawn photo only where the mask is opaque.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            mCanvas.drawBitmap(mask, 0, 0, paint);

            //Recycling
            userImg.recycle();
            mask.recycle();

            return result;

        } catch (NullPointerException e1) {
            Log.e("NotificationBitmapTask", "NPE");
            return null;
        } catch (java.lang.OutOfMemoryError e) {
            Log.e("NotificationBitmapTask", e.toString());
            return null;
        }
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The view is read through the weak reference, so a view collected in the meantime is
        // skipped.
        if (imageViewReference != null && bitmap != null) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    private int getScaledDimension() {
        final float scale = imageViewReference.get().getResources().getDisplayMetrics().density;
        // Converts 51 dp to pixels, rounded; at density 2.0 this gives 102.5, truncated to 102.
        int dpAsPixels = (int) (51 * scale + 0.5f);

        return dpAsPixels;
    }
}

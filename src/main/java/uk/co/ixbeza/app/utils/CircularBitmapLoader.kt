/*
 * Turns an image at a content URI or file path into a round thumbnail for an ImageView without
 * blocking the UI thread. loadBitmapAsync runs processCircularBitmap on a background pool and
 * hands its result to setImageBitmap on the main thread. The processing step decodes at reduced
 * size, applies EXIF orientation, centre-crops to a square of 70dp, and cuts it with a mask
 * drawable using DST_IN. Every step reaches the view only through a shared WeakReference. A null
 * result leaves the view untouched.
 */
package uk.co.ixbeza.app.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ImageView

import androidx.exifinterface.media.ExifInterface

import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors

import uk.co.ixbeza.app.R

object CircularBitmapLoader {
    private val TAG = "CircularBitmapLoader"
    /**
     * A cached pool starts new threads when all are busy and reuses idle ones, so many concurrent
     * loads each get a thread.
     */
    private val executor = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())
    @JvmStatic
    fun loadBitmapAsync(imageView: ImageView?, imagePath: String): CompletableFuture<Void> {
        // Held weakly so pending work does not keep a discarded view alive; each later step
        // re-reads it and may find null.
        val imageViewRef: WeakReference<ImageView?> = WeakReference(imageView)
        return CompletableFuture
            .supplyAsync({
                processCircularBitmap(
                    imageViewRef,
                    imagePath
                )
            }, executor)
            .thenAcceptAsync(
                { bitmap: Bitmap? ->
                    setImageBitmap(
                        imageViewRef,
                        bitmap
                    )
                },
                { command: Runnable -> mainHandler.post(command) })
    }

    private fun processCircularBitmap(
        imageViewRef: WeakReference<ImageView?>,
        imagePath: String
    ): Bitmap? {
        val imageView = imageViewRef.get()
        val contentResolver = imageView?.context?.contentResolver
        var inputStream: InputStream? = null
        try {
            inputStream =
                (if (imagePath.startsWith("content://")) contentResolver?.openInputStream(
                    Uri.parse(imagePath)
                ) else FileInputStream(imagePath))
            if (inputStream == null) {
                return null
            }

            val decodeOptions =
                BitmapFactory.Options().apply {
                    inMutable = true
                    // Halves each source dimension, e.g. 4000x3000 decodes as 2000x1500, to reduce
                    // memory before cropping.
                    inSampleSize = 2
                }

            // Decode the source bitmap.
            val sourceBitmap = BitmapFactory.decodeStream(inputStream, null, decodeOptions) ?: return null
            // Decode the mask at full size.
            decodeOptions.inSampleSize = 1
            // Reuses the options, so the mask is decoded mutable at full size.
            val maskBitmap = BitmapFactory.decodeResource(imageViewRef.get()?.resources, R.drawable.team_circle_mask2x, decodeOptions) ?: return null

            val scaledSize = getScaledDimension(imageViewRef)
            val outputBitmap = Bitmap.createBitmap(scaledSize, scaledSize, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(outputBitmap)
            val paint = Paint()
            paint.isFilterBitmap = true

            val dstRect = RectF(0f, 0f, scaledSize.toFloat(), scaledSize.toFloat())

            // Correct image orientation using EXIF data; fall back to the unrotated bitmap.
            val finalSourceBitmap: Bitmap = try {
                // A second stream is opened because decoding consumed the first. A missing stream
                // throws FileNotFoundException, an IOException, so the catch below keeps the
                // unrotated bitmap.
                val exifInterface = if (imagePath.startsWith("content://")) {
                    contentResolver?.openInputStream(Uri.parse(imagePath))?.use { ExifInterface(it) }
                        ?: throw FileNotFoundException(imagePath)
                } else ExifInterface(imagePath)
                val orientation =
                    exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED
                    )
                // rotateBitmap returns its input for unhandled orientations and null only on OOM,
                // in which case the unrotated source is used.
                rotateBitmap(sourceBitmap, orientation) ?: sourceBitmap
            } catch (e: IOException) {
                Log.w(TAG, "Could not read EXIF data: " + e.message)
                sourceBitmap
            }

            // Draw the centred square of the source bitmap (no filtering).
            val side = minOf(finalSourceBitmap.width, finalSourceBitmap.height)
            // A 400x300 source gives side 300, left 50, top 0, so 50px are trimmed from each side.
            val left = (finalSourceBitmap.width - side) / 2
            val top = (finalSourceBitmap.height - side) / 2
            val srcRect = Rect(left, top, left + side, top + side)
            canvas.drawBitmap(finalSourceBitmap, srcRect, dstRect, null)
            paint.isFilterBitmap = false
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            // The mask is drawn at its decoded size from the top-left, not scaled to scaledSize.
            // DST_IN keeps output pixels only where the mask is opaque.
            canvas.drawBitmap(maskBitmap, 0f, 0f, paint)
            // Only a rotated copy differs from the source; both intermediates are freed and the
            // output is kept.
            if (finalSourceBitmap != sourceBitmap) {
                finalSourceBitmap.recycle()
            }
            sourceBitmap.recycle()
            maskBitmap.recycle()
            return outputBitmap
        } catch (e: Throwable) {
            // Each case only logs, with NPEs also passed to FirebaseUtils. Control then falls
            // through to return null.
            when (e) {
                is NullPointerException -> {
                    FirebaseUtils.crashLogException(e)
                    Log.e(TAG, "NPE during bitmap processing")
                }
                is OutOfMemoryError -> {
                    Log.e(TAG, "OOM during bitmap processing: $e")
                }
                is FileNotFoundException -> {
                    Log.e(TAG, "File not found: " + e.message)
                }
                else -> {
                    Log.e(TAG, "Unexpected error during bitmap processing", e)
                }
            }
        } finally {
            // Closes the first stream; the EXIF stream is closed by use.
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    Log.e(TAG, "I/O error closing stream: " + e.message)
                }
            }
        }
        return null
    }

    // =================================================
    // Helper Methods
    // =================================================
    private fun setImageBitmap(
        imageViewRef: WeakReference<ImageView?>,
        bitmap: Bitmap?
    ) {
        if (bitmap != null) {
            val imageView = imageViewRef.get()
            // Views tagged with either string are skipped even when a bitmap arrived.
            if (imageView != null && imageView.tag != "SHOW_AS_ALL" && imageView.tag != "SHOW_AS_MANAGER") {
                imageView.setImageBitmap(bitmap)
            }
        }
    }

    private fun getScaledDimension(imageViewRef: WeakReference<ImageView?>): Int {
        val displayMetrics = imageViewRef.get()?.resources?.displayMetrics
        val density = displayMetrics?.density ?: 1f
        val baseSizeDp = 70
        // At density 2.0, 70*2+0.5 = 140.5 truncates to 140px. With no view, density 1 gives 70.
        return (baseSizeDp * density + 0.5f).toInt()
    }

    private fun rotateBitmap(
        bitmap: Bitmap,
        orientation: Int
    ): Bitmap? {
        val matrix = Matrix()
        when (orientation) {
            // Values 2 to 8 each build a flip and/or rotation; anything else returns the bitmap
            // itself.
            2 -> matrix.setScale(-1f, 1f)
            3 -> matrix.setRotate(180f)
            4 -> {
                matrix.setRotate(180f)
                matrix.postScale(-1f, 1f)
            }
            5 -> {
                matrix.setRotate(90f)
                matrix.postScale(-1f, 1f)
            }
            6 -> matrix.setRotate(90f)
            7 -> {
                matrix.setRotate(-90f)
                matrix.postScale(-1f, 1f)
            }
            8 -> matrix.setRotate(-90f)
            else -> return bitmap
        }
        // Filtering is enabled for the transformed copy; an OOM here yields null so the caller can
        // fall back.
        return try {
            Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.width,
                bitmap.height,
                matrix,
                true
            )
        } catch (e: OutOfMemoryError) {
            Log.e(TAG, "OOM during bitmap rotation", e)
            null
        }
    }

}

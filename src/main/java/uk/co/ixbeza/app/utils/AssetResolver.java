package uk.co.ixbeza.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import uk.co.ixbeza.app.utils.logging.LogCategory;
import uk.co.ixbeza.app.utils.logging.WGLog;

/**
 * Centralized asset resolution. Checks the local SD-card cache first and
 * falls back to S3 re-download if the file is missing or zero-length.
 */
public class AssetResolver {

    public interface Callback {
        void onResolved(File localFile);
        void onFailed(Exception error);
    }

    /**
     * Synchronously resolve an asset file, downloading from S3 if needed.
     * Must be called from a background thread.
     *
     * @param currentContext Application or Activity context
     * @param localPath      Relative local path used to compute the cache location
     * @param bucketKey      S3 object key to download from
     * @param url            Full download URL (used only when re-downloading)
     * @return The local file, or null if the asset could not be found or downloaded
     */
    public static File resolveOrDownload(Context currentContext,
                                          String localPath,
                                          String bucketKey,
                                          String url) {
        File file = FileUtils.sdCacheFile(currentContext, localPath);
        // A zero-length cached file counts as missing and triggers a re-download.
        if (file != null && file.exists() && file.length() > 0) {
            return file;
        }

        WGLog.w("AssetResolver: file missing at " + localPath + ", attempting re-download",
                LogCategory.FILE);
        try {
            // Runs synchronously on the calling thread, which is why this must stay off the main
            // thread.
            FileUtils.downloadS3File(currentContext, bucketKey, url);
            file = FileUtils.sdCacheFile(currentContext, localPath);
            if (file != null && file.exists() && file.length() > 0) {
                WGLog.i("AssetResolver: successfully re-downloaded " + localPath,
                        LogCategory.FILE);
                return file;
            }
        } catch (Exception e) {
            WGLog.e("AssetResolver: failed to re-download " + localPath,
                    LogCategory.FILE, e);
        }
        // Null covers both a failed download and a download that left no non-empty file.
        return null;
    }

    /**
     * Asynchronous convenience overload — checks locally, downloads if missing,
     * and delivers the result to the callback on the main thread.
     */
    public static void resolveOrDownloadAsync(Context currentContext,
                                               String localPath,
                                               String bucketKey,
                                               String url,
                                               Callback callback) {
        File file = FileUtils.sdCacheFile(currentContext, localPath);
        if (file != null && file.exists() && file.length() > 0) {
            // Even a cache hit is posted to the main thread, so the callback never runs
            // synchronously inside this call.
            new Handler(Looper.getMainLooper()).post(() -> callback.onResolved(file));
            return;
        }

        // Only the download path runs on the pool; the result is always delivered on the main
        // thread.
        ThreadManager.getThreadPoolInstance().execute(() -> {
            File resolved = resolveOrDownload(currentContext, localPath, bucketKey, url);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (resolved != null) {
                    callback.onResolved(resolved);
                } else {
                    callback.onFailed(new Exception("Failed to resolve asset: " + localPath));
                }
            });
        });
    }
}

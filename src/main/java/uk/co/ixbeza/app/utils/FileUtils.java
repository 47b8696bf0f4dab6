/*
 * Moves content files from the network or the app assets into app storage, and builds file paths
 * for camera output. downloadS3File and migrateAssetFile both create the target directory, stream
 * the data through saveSDFile, then unzip the saved archive into a folder named after it.
 * Downloads unzip only when the key ends in .zip, while asset migration always unzips. Files are
 * looked up through sdCacheFile, which prefers the app files directory. saveSDFile reports
 * progress through a static Handler and two static byte counters, so the total and the starting
 * count must be set with the setters before a transfer for the percentages to mean anything.
 */
package uk.co.ixbeza.app.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FilenameUtils;

/**
 * Extends the commons-io FileUtils, so that library's static helpers are also reachable through
 * this class name.
 */
public class FileUtils extends org.apache.commons.io.FileUtils {
    private static final String TAG = "ConjureFileManager";

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * 32768 bytes (32 KiB), shared by the copy buffer in saveSDFile and by both the read buffer
     * and the output buffer in unzip.
     */
    public static final int BUFFER_SIZE = 32768;

    /**
     * When non-null, it receives each progress step as the what value of an empty message, a
     * percent from saveSDFile; when null, no progress is reported.
     */
    private static Handler downloadHandler;
    /**
     * Running byte count that every saveSDFile chunk adds to, across calls and across both
     * download and asset migration; only setCurrentlyDownloaded resets it.
     */
    private static int currentlyDownloaded;
    /**
     * Denominator for the progress percent; saveSDFile only reads it, so it must be set before a
     * transfer starts.
     */
    private static int totalBytes;

    /**
     * Accepts both the mounted state and the read-only state, since callers only need to read;
     * every other state is logged and rejected.
     */
    private static boolean checkStorageState() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // can read & write
            return true;
        }
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // can read
            return true;
        }
        // can't do anything to it
        Log.e(TAG, "checkStorageState: state retrieved is invalid for our use");
        return false;
    }
    // Opens an output stream to the file in the local storage directory.
    public static OutputStream osSDFile(Context context, String filename) throws FileNotFoundException {
        // Always writes under getFilesDir and never to the external cache that sdCacheFile may
        // return. FileOutputStream creates or truncates the file but fails if the parent directory
        // is missing, which is why the callers create it first.
        File file = new File(context.getFilesDir(), filename);
        return new FileOutputStream(file);
    }

    /**
     * The cacheFile returned by this method may not exist locally
     */
    public static File sdCacheFile(Context context, String filename) {
        // The files-directory path wins unless that file is missing and the same relative path
        // already exists in the external cache. For example, with "a.zip" absent internally but
        // present externally, the external file is returned; if it is absent in both places, the
        // missing internal path is returned. A null context gives null.
        if (context != null) {
            File internal = new File(context.getFilesDir(), filename);
            if (!internal.exists()) {
                File external = context.getExternalCacheDir();
                if (external != null) {
                    external = new File(external, filename);
                    if (external.exists()) {
                        return external;
                    }
                }
            }
            return internal;
        } else {
            return null;
        }
    }

    /**
     * Absolute path of whichever location sdCacheFile picks, which may not exist yet; null only
     * when the context is null.
     */
    public static String resolveAssetPath(Context context, String filename) {
        File f = sdCacheFile(context, filename);
        if (f != null) {
            return f.getAbsolutePath();
        } else {
            return null;
        }
    }

    // Opens the file in the local storage directory.
    public static InputStream isSDFile(Context context, String filename) throws IOException {
        // Reading requires external storage to be mounted or read-only, even when the file sits in
        // the files directory. Both failure branches log a message, and the catch records every
        // IOException, including ones from FileInputStream, before rethrowing it unchanged.
        try {
            if (checkStorageState()) {
                File cacheFile = sdCacheFile(context, filename);
                if (cacheFile != null && cacheFile.exists()) {
                    return new FileInputStream(cacheFile);
                } else {
                    FirebaseUtils.crashLogMessage("Can not read file from SD: " + (cacheFile != null ? cacheFile.getAbsolutePath() : "cacheFile is null"));
                    throw new FileNotFoundException("File not found in SD: " + (cacheFile != null ? cacheFile.getAbsolutePath() : "cacheFile is null"));
                }
            } else {
                FirebaseUtils.crashLogMessage("Can not read from SD: " + Environment.getExternalStorageState());
                throw new IOException("Cannot read from SD: " + Environment.getExternalStorageState());
            }
        } catch (IOException e) {
            FirebaseUtils.crashLogException(e);
            throw e;
        }
    }

    /**
     * mkdirs creates any missing parent directories too, so nested paths such as "games/packs"
     * work in one call; if creation fails, a RuntimeException carrying both paths is thrown.
     */
    public static void createDirIfNotExist(Context context, String path) {
        File file = sdCacheFile(context, path);
        if (!file.exists()) {
            Log.d(TAG, "Dir " + path + " does not exist so creating");
            if (!file.mkdirs()) {
                throw new RuntimeException("Could not create " + path + " directory " + file.getPath());
            }
        }
    }

    // Opens a stream to read a resource on the web
    private static InputStream readHttp(String urlString) throws Exception {
        // The query of the original URL decides the separator, so a URL that already has
        // parameters gets "&unused=" plus the current millis, and a URL without any gets
        // "?unused=".
        URL url = new URL(urlString);

        // Append a unique timestamp to each get so cached copies are not returned
        String timeStampString = ((url.getQuery() == null) ? "?unused=" : "&unused=") + System.currentTimeMillis();

        URL awsUnique = new URL(urlString + timeStampString);

        HttpURLConnection conn = (HttpURLConnection) awsUnique.openConnection();
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Connection", "keep-alive");
        conn.connect();
        int response = conn.getResponseCode();
        // Only exactly 200 is accepted; any other code, including other 2xx codes, aborts with a
        // RuntimeException that names the original URL.
        if (response != 200) {
            throw new RuntimeException("Http error reading from '" + urlString + "': " + response);
        } else {
            InputStream is = conn.getInputStream();
            return new BufferedInputStream(is);
        }
    }

    /**
     * The key is used both as the remote path and as the local relative path. With key
     * "packs/city.zip" and localDirectory "games", it creates "games/packs", saves
     * "games/packs/city.zip", then unzips that file into "games/city".
     */
    public static void downloadS3File(Context context, String key, String localDirectory) throws Exception {
        InputStream stream = null;
        try {
            Log.d(TAG,"Reading: " + "https://content-cdn.example/" + key);
            // The key is appended to the fixed content base and passed through ServerSettings.url
            // before the request is opened.
            stream = readHttp(ServerSettings.url("https://content-cdn.example/" + key));

            if (localDirectory != null) {
                createDirIfNotExist(context, localDirectory + File.separator + FilenameUtils.getFullPathNoEndSeparator(key));
                saveSDFile(context, stream, localDirectory + File.separator + key);
            } else {
                createDirIfNotExist(context, FilenameUtils.getFullPathNoEndSeparator(key));
                saveSDFile(context, stream, key);
            }

            if (key.endsWith(".zip")) {
                // The unzip paths use the same prefix as the saved file, with no prefix when
                // localDirectory is null.
                String prefix = localDirectory != null ? localDirectory + File.separator : "";
                createDirIfNotExist(context, prefix + FilenameUtils.getBaseName(key));
                Log.d(TAG, "Starting unzip");
                // The unzip folder uses the base name with no subdirectories, so archives with the
                // same file name in different folders extract into the same directory.
                unzip(sdCacheFile(context, prefix + key), sdCacheFile(context, prefix + FilenameUtils.getBaseName(key)));
                Log.d(TAG, "Finished unzip");
            }

        } catch (Exception e) {
            // Every failure is logged and sent to Crashlytics, then rethrown unchanged; the
            // finally block closes the source stream whether or not the copy worked.
            Log.e(TAG, "Issue downloading and unzipping file " + key, e);
            FirebaseUtils.crashLogMessage("Error downloading file: " + key + " : " + e.getMessage());
            throw e;

        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    // Copies a zip from the app assets into local storage and unzips it
    public static void migrateAssetFile(Context context, String assetPath, String localDirectory) throws Exception {
        // Follows the same save steps as downloadS3File but opens the stream from the APK assets
        // and always unzips, whatever the extension. Its bytes still pass through saveSDFile, so
        // they add to the shared progress counter and can send progress messages.
        InputStream stream = null;
        try {
            Log.d(TAG,"Reading: " + assetPath);
            stream = context.getAssets().open(assetPath);

            if (localDirectory != null) {
                createDirIfNotExist(context, localDirectory + File.separator + FilenameUtils.getFullPathNoEndSeparator(assetPath));
                saveSDFile(context, stream, localDirectory + File.separator + assetPath);
            } else {
                createDirIfNotExist(context, FilenameUtils.getFullPathNoEndSeparator(assetPath));
                saveSDFile(context, stream, assetPath);
            }

            String prefix = localDirectory != null ? localDirectory + File.separator : "";
            createDirIfNotExist(context, prefix + FilenameUtils.getBaseName(assetPath));
            Log.d(TAG, "Starting unzip");
            unzip(sdCacheFile(context, prefix + assetPath), sdCacheFile(context, prefix + FilenameUtils.getBaseName(assetPath)));
            Log.d(TAG, "Finished unzip");
        } catch (Exception e) {
            Log.e(TAG, "Issue accessing and unzipping file " + assetPath, e);
            FirebaseUtils.crashLogMessage("Error accessing file: " + assetPath + " : " + e.getMessage());
            throw e;

        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    // Extracts the zip into the target directory, skipping entries that already exist.
    private static void unzip(File zipFile, File targetDirectory) {
        // Entries are written in stream order relative to targetDirectory. I/O failures become a
        // RuntimeException, while the path check throws SecurityException directly; both reach the
        // callers' catch blocks.
        try {
            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zis = new ZipInputStream(
                    new BufferedInputStream(fis));
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[BUFFER_SIZE];
            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();
                File file = new File(targetDirectory, filename);

                String targetPath = targetDirectory.getCanonicalPath();
                String filePath = file.getCanonicalPath();
                // Keeps every entry inside the target. An entry named "../x" resolves to a
                // canonical path outside targetPath and throws, while "sub/x" passes because it
                // starts with targetPath plus a separator.
                if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator)) {
                    throw new SecurityException("Canonical path does not match");
                }

                // An existing file or directory is left untouched and only logged, so
                // re-extracting over an earlier unzip keeps the older copies.
                if (file.exists()) {
                    FirebaseUtils.crashLogMessage("Zip file entry to be extracted already exists with the same name");
                    continue;
                }

                if (ze.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Creates the parent directories for file entries whose directory entry comes
                    // later in the archive or is missing.
                    file.getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(file);
                    BufferedOutputStream bufferOut = new BufferedOutputStream(fout, BUFFER_SIZE);

                    while ((count = zis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                        bufferOut.write(buffer, 0, count);
                    }
                    bufferOut.flush();
                    bufferOut.close();
                }

            }
            // Closing the ZipInputStream also closes the buffered stream and the FileInputStream
            // beneath it.
            zis.close();

        } catch (java.io.IOException e) {
            Log.e(TAG,"File not found to unzip",e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies until read returns -1. Each chunk is added to currentlyDownloaded, so the percent
     * reflects every byte counted since the last reset and not only this file.
     */
    private static void saveSDFile(Context context, InputStream stream, String filename) throws IOException {
        OutputStream outputStream = osSDFile(context, filename);
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        boolean first = true;
        int prevPercent = 0;

        while ((count = stream.read(buffer)) > -1) {
            outputStream.write(buffer, 0, count);
            currentlyDownloaded += count;
            if (downloadHandler != null) {
                double written = currentlyDownloaded;
                // Uses double division so the result is not truncated to zero. With totalBytes
                // 200000 and currentlyDownloaded 65536, 0.32768 × 100 gives 32. If totalBytes is
                // 0, the division gives infinity, and the cast turns that into Integer.MAX_VALUE.
                int percent = (int) ((written / totalBytes) * 100);
                // The first chunk only seeds prevPercent; later messages go out once the percent
                // rises by at least one, e.g. 3 then 4 but not 3 twice.
                if (!first) {
                    if (percent - prevPercent >= 1) {
                        downloadHandler.sendEmptyMessage(percent);
                        prevPercent = percent;
                    }
                } else {
                    first = false;
                    prevPercent = percent;
                }
            }
        }
        outputStream.close();
    }



    public static Uri getOutputMediaFileUri(int type){
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /** Create a file for saving an image or video */
    public static File getOutputMediaFile(int type){
        // Returns null when the directory cannot be created or when the type is neither
        // MEDIA_TYPE_IMAGE nor MEDIA_TYPE_VIDEO; otherwise it returns a path that is not created
        // here.
        File mediaStorageDir;
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API level R and above, the folder goes under the public Pictures directory; older
            // levels place it at the root of external storage.
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "Wildgoose");
        } else {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Wildgoose");
        }
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d(TAG, "failed to create camera output directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        // The name comes from a timestamp that is precise to the second, for example "IMG_" +
        // stamp + ".jpg", so two calls within the same second return the same path.
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    public static Handler getDownloadHandler() {
        return downloadHandler;
    }

    public static void setDownloadHandler(Handler downloadHandler) {
        FileUtils.downloadHandler = downloadHandler;
    }

    public static int getCurrentlyDownloaded() {
        return currentlyDownloaded;
    }

    /**
     * Set this to 0 before a transfer; otherwise bytes from earlier saves inflate the percent.
     */
    public static void setCurrentlyDownloaded(int currentlyDownloaded) {
        FileUtils.currentlyDownloaded = currentlyDownloaded;
    }

    public static int getTotalBytes() {
        return totalBytes;
    }

    public static void setTotalBytes(int totalBytes) {
        FileUtils.totalBytes = totalBytes;
    }

}

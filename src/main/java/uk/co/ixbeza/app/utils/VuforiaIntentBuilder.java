package uk.co.ixbeza.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FilenameUtils;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.ui.pre_step.VuforiaActivity;
import uk.co.ixbeza.app.utils.constants.Extras;
import uk.co.ixbeza.app.utils.logging.LogCategory;
import uk.co.ixbeza.app.utils.logging.WGLog;

/**
 * Turns a TaskGroup or Step into a VuforiaActivity intent, copying cached game files into a
 * per-package assets folder first, and refuses with VuforiaSetupException when configuration is
 * incomplete.
 */
public class VuforiaIntentBuilder {
    private static final String TAG = "VuforiaIntentBuilder";

    /**
     * Builds an Intent for launching VuforiaActivity for a TaskGroup with IR platform Vuforia.
     * This method sets up all necessary file paths and resources for Vuforia AR/IR functionality.
     *
     * @param context The Android context
     * @param taskGroup The TaskGroup containing Vuforia IR configuration
     * @return Intent configured for VuforiaActivity (Image Recognition mode)
     * @throws VuforiaSetupException if required files or configuration are missing
     */
    public static Intent buildForTaskGroupIR(Context context, TaskGroup taskGroup) throws VuforiaSetupException {
        WGLog.d("buildForTaskGroupIR called for taskGroup: " + taskGroup.getServerId(), LogCategory.VUFORIA);
        
        // Verify IR platform is Vuforia
        String irPlatform = taskGroup.getIrPlatform();
        WGLog.d("irPlatform: " + irPlatform, LogCategory.VUFORIA);
        // The match is exact and case-sensitive, and putting the literal first means a null
        // platform also fails the check instead of throwing.
        if (!"Vuforia".equals(irPlatform)) {
            throw new VuforiaSetupException("TaskGroup irPlatform is not 'Vuforia': " + irPlatform);
        }

        // Get IR package file name and S3 key for the .dat file
        String irPackageFile = taskGroup.getIrPackageFile();
        WGLog.d("irPackageFile: " + irPackageFile, LogCategory.VUFORIA);
        if (irPackageFile == null || irPackageFile.isEmpty()) {
            throw new VuforiaSetupException("TaskGroup irPackageFile is null or empty");
        }

        // Get the IR asset that contains the .dat file
        if (taskGroup.getIrAsset() == null) {
            throw new VuforiaSetupException("TaskGroup irAsset is null");
        }
        // The .dat file comes from irAsset, not from irPackageFile; the package file only names
        // the assets folder through its base name.
        String datFileS3Key = taskGroup.getIrAsset().getS3Key();
        WGLog.d("datFileS3Key (from irAsset): " + datFileS3Key, LogCategory.VUFORIA);
        if (datFileS3Key == null || datFileS3Key.isEmpty()) {
            throw new VuforiaSetupException("TaskGroup irAsset S3Key is null or empty");
        }

        // Get optional overlay asset S3 key
        String overlayAssetS3Key = null;
        // The overlay is optional, so a missing asset or S3 key just leaves it null and no
        // OverlayFilePath extra is set.
        if (taskGroup.getAsset() != null && taskGroup.getAsset().getS3Key() != null) {
            overlayAssetS3Key = taskGroup.getAsset().getS3Key();
            WGLog.d("overlayS3Key (from asset): " + overlayAssetS3Key, LogCategory.VUFORIA);
        }

        // Create intent
        Intent vuforiaIntent = new Intent(context, VuforiaActivity.class);
        // The IR path always sends this fixed arType and sets no S3_KEY extra, unlike
        // buildForStepAR.
        vuforiaIntent.putExtra("arType", "image recognition"); // Hardcoded

        // Set up trigger files and paths
        try {
            // The TaskGroup path has no preview image, so null is passed and trigger.xml keeps its
            // bundled size.
            setupTriggerFiles(context, vuforiaIntent, irPackageFile, datFileS3Key, null, overlayAssetS3Key);
        } catch (IOException e) {
            // Checked IO failures are wrapped so callers deal with a single exception type, with
            // the IOException kept as the cause.
            throw new VuforiaSetupException("Failed to setup trigger files: " + e.getMessage(), e);
        }

        WGLog.d("buildForTaskGroupIR completed successfully", LogCategory.VUFORIA);
        return vuforiaIntent;
    }

    /**
     * Builds an Intent for launching VuforiaActivity for a Step with Vuforia AR configuration.
     * This method sets up all necessary file paths and resources for Vuforia AR functionality.
     *
     * @param context The Android context
     * @param step The Step containing Vuforia AR configuration
     * @param arStepS3Key The S3 key for AR step
     * @return Intent configured for VuforiaActivity
     * @throws VuforiaSetupException if required files or configuration are missing
     */
    public static Intent buildForStepAR(Context context, Step step, String arStepS3Key) throws VuforiaSetupException {
        WGLog.d("buildForStepAR called", LogCategory.VUFORIA);
        // These logs run before the null check, so each one guards step itself to avoid failing
        // while logging.
        WGLog.d("step.getArPlatform(): " + (step != null ? step.getArPlatform() : "null"), LogCategory.VUFORIA);
        WGLog.d("step.getArTypeFile(): " + (step != null ? step.getArTypeFile() : "null"), LogCategory.VUFORIA);
        WGLog.d("step.getArDatFile(): " + (step != null ? step.getArDatFile() : "null"), LogCategory.VUFORIA);
        WGLog.d("step.getArPreviewFile(): " + (step != null ? step.getArPreviewFile() : "null"), LogCategory.VUFORIA);
        WGLog.d("step.getArAssetFile(): " + (step != null ? step.getArAssetFile() : "null"), LogCategory.VUFORIA);

        if (step == null) {
            throw new VuforiaSetupException("Step is null");
        }

        // Verify AR platform is Vuforia
        String arPlatform = step.getArPlatform();
        if (!"Vuforia".equals(arPlatform)) {
            throw new VuforiaSetupException("Step arPlatform is not 'Vuforia': " + arPlatform);
        }

        // Verify required AR files are present
        String arTypeFile = step.getArTypeFile();
        if (arTypeFile == null || arTypeFile.isEmpty()) {
            throw new VuforiaSetupException("Step arTypeFile is null or empty");
        }

        String arDatFile = step.getArDatFile();
        if (arDatFile == null || arDatFile.isEmpty()) {
            throw new VuforiaSetupException("Step arDatFile is null or empty");
        }

        // Create intent
        Intent vuforiaIntent = new Intent(context, VuforiaActivity.class);
        // arStepS3Key is passed through unchecked and may be null.
        vuforiaIntent.putExtra(Extras.S3_KEY, arStepS3Key);
        vuforiaIntent.putExtra("arType", step.getArType());


        // Set up trigger files and paths
        try {
            // Preview and asset files may be null or empty; setupTriggerFiles skips those parts
            // rather than failing.
            setupTriggerFiles(
                context, 
                vuforiaIntent, 
                arTypeFile,  // Package file
                arDatFile,   // DAT file S3 key
                step.getArPreviewFile(), // Preview/trigger image
                step.getArAssetFile()    // Overlay asset
            );
        } catch (IOException e) {
            throw new VuforiaSetupException("Failed to setup trigger files: " + e.getMessage(), e);
        }

        WGLog.d("buildForStepAR completed successfully", LogCategory.VUFORIA);
        return vuforiaIntent;
    }

    /**
     * Sets up trigger files, paths, and overlay assets for Vuforia.
     */
    private static void setupTriggerFiles(Context context,
                                           Intent intent,
                                           String arTypeFile,
                                           String arDatFile,
                                           String arPreviewFile,
                                           String arAssetFile) throws IOException {
        // Extract base name from package file
        String baseName = FilenameUtils.getBaseName(arTypeFile);
        // Drops the folder and extension, so "pkg/Museum.xml" gives "Museum" and files land in
        // game/Museum/assets.
        WGLog.d("baseName: " + baseName, LogCategory.VUFORIA);

        // Setup asset directory
        File assetDir = FileUtils.sdCacheFile(context, "game" + File.separator + baseName + File.separator + "assets");
        WGLog.d("assetDir: " + (assetDir != null ? assetDir.getAbsolutePath() : "null"), LogCategory.VUFORIA);

        // Copy data file
        File dataFile = FileUtils.sdCacheFile(context, "game" + File.separator + arDatFile);
        String dataFilePath = dataFile != null ? dataFile.getAbsolutePath() : null;
        WGLog.d("dataFile path: " + (dataFilePath != null ? dataFilePath : "null"), LogCategory.VUFORIA);
        if (dataFilePath == null) {
            throw new IOException("Data file path is null (FileUtils.sdCacheFile returned null)");
        }
        // The data file must already be in the cache; nothing here downloads it, so a missing file
        // is a hard failure.
        if (!dataFile.exists()) {
            throw new IOException("Data file does not exist: " + dataFile.getAbsolutePath());
        }
        if (!dataFile.canRead()) {
            throw new IOException("Data file is not readable: " + dataFile.getAbsolutePath());
        }
        WGLog.d("dataFile exists and is readable. Size: " + dataFile.length() + " bytes", LogCategory.VUFORIA);
        
        // Ensure assetDir exists before creating trigger file
        if (assetDir != null && !assetDir.exists()) {
            boolean created = assetDir.mkdirs();
            WGLog.d("Created assetDir: " + created, LogCategory.VUFORIA);
        }
        
        // Create trigger file
        File triggerFile = new File(assetDir, "trigger." + FilenameUtils.getExtension(dataFile.getName()));
        WGLog.d("Copying dataFile to triggerFile: " + triggerFile.getAbsolutePath(), LogCategory.VUFORIA);
        org.apache.commons.io.FileUtils.copyFile(dataFile, triggerFile);
        // This checks only that the file exists, not that its size matches.
        if (!triggerFile.exists()) {
            throw new IOException("Trigger file was not created after copy: " + triggerFile.getAbsolutePath());
        }
        WGLog.d("triggerFile created successfully. Size: " + triggerFile.length() + " bytes", LogCategory.VUFORIA);
        
        // Pass trigger file path to VuforiaActivity
        intent.putExtra("TriggerFilePath", triggerFile.getAbsolutePath());
        WGLog.d("TriggerFilePath set to: " + triggerFile.getAbsolutePath(), LogCategory.VUFORIA);

        // Copy trigger.xml
        try {
            // A missing raw resource is logged and skipped, but an IO error while copying still
            // reaches the caller.
            InputStream xmlInputStream = context.getResources().openRawResource(R.raw.trigger);
            File xmlFile = new File(assetDir, "trigger.xml");
            // This overwrites any trigger.xml left by an earlier launch for the same package.
            org.apache.commons.io.FileUtils.copyInputStreamToFile(xmlInputStream, xmlFile);
            WGLog.d("trigger.xml copied to: " + xmlFile.getAbsolutePath(), LogCategory.VUFORIA);

            // If preview file exists, modify XML
            if (arPreviewFile != null && !arPreviewFile.isEmpty()) {
                File previewFile = FileUtils.sdCacheFile(context, "game" + File.separator + arPreviewFile);
                // A missing preview only skips resizing; trigger.xml keeps whatever size the
                // bundled resource has.
                if (previewFile != null && previewFile.exists()) {
                    XMLModifier xmlModifier = new XMLModifier();
                    xmlModifier.updateXMLWithPreviewAssetSize(xmlFile.getAbsolutePath(), previewFile.getAbsolutePath());
                    WGLog.d("XML updated with preview asset size", LogCategory.VUFORIA);
                } else {
                    WGLog.w("previewFile is null or doesn't exist, skipping XML modification", LogCategory.VUFORIA);
                }
            }
        } catch (Resources.NotFoundException e) {
            WGLog.w("trigger.xml not found in raw resources, skipping", LogCategory.VUFORIA);
        }

        // Copy overlay asset if available
        if (arAssetFile != null && !arAssetFile.isEmpty()) {
            File mediaFile = FileUtils.sdCacheFile(context, "game" + File.separator + arAssetFile);
            if (mediaFile != null && mediaFile.exists()) {
                // Named "overlay" plus the source extension, for example "overlay.mp4"; an
                // existing file is overwritten.
                File overlayFile = new File(assetDir, "overlay." + FilenameUtils.getExtension(mediaFile.getName()));
                org.apache.commons.io.FileUtils.copyFile(mediaFile, overlayFile);
                intent.putExtra("OverlayFilePath", overlayFile.getAbsolutePath());
                WGLog.d("OverlayFilePath set to: " + overlayFile.getAbsolutePath(), LogCategory.VUFORIA);
            } else {
                WGLog.w("Overlay source file is null or doesn't exist: " + (mediaFile != null ? mediaFile.getAbsolutePath() : "null"), LogCategory.VUFORIA);
            }
        } else {
            WGLog.d("No overlay asset specified, skipping overlay", LogCategory.VUFORIA);
        }
    }
}

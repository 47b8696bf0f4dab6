/*
 * Wraps ARCore setup: the availability check reports whether ARCore is ready now, and the install
 * dialog lets the user either continue through a caller-supplied action or skip.
 */
package uk.co.ixbeza.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.google.ar.core.ArCoreApk;

import uk.co.ixbeza.app.R;

public class ArCoreUtils {
    private static final String TAG = "ArCoreUtils";
    private static boolean arCoreInstallRequested = false;

    public static boolean checkArCoreAvailability(Context context) {
        ArCoreApk.Availability availability = ArCoreApk.getInstance().checkAvailability(context);
        // Only a supported, installed ARCore counts; any other state, including supported but not
        // yet installed, returns false.
        return availability == ArCoreApk.Availability.SUPPORTED_INSTALLED;
    }

    public static void showArCoreInstallDialog(Activity activity, Runnable onContinue) {
        // Posting to the UI thread lets callers invoke this from a background thread.
        activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(StringTranslator.getInstance(activity).localizedStringForKey(R.string.ar_install_title, "AR Features Required"))
                    .setMessage(StringTranslator.getInstance(activity).localizedStringForKey(R.string.ar_install_message, "This game contains AR features that require Google Play Services for AR. Would you like to install it now?"))
                    .setPositiveButton(StringTranslator.getInstance(activity).localizedStringForKey(R.string.button_install, "Install"), (dialog, which) -> {
                        // The install itself is left to the caller's runnable; Skip only logs.
                        onContinue.run();
                    })
                    .setNegativeButton(StringTranslator.getInstance(activity).localizedStringForKey(R.string.button_skip, "Skip"), (dialog, which) -> {
                        Log.i(TAG, "User declined ARCore installation");
                    });

            // Make it non-cancelable to ensure user makes a choice
            builder.setCancelable(false);
            builder.show();
        });
    }

    public static void resetInstallationRequest() {
        // Clears the static flag, which is shared by every caller in the process.
        arCoreInstallRequested = false;
    }
}

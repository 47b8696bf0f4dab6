/*
 * Static wrapper over android.util.Log: each level writes under the tag "WG_" plus the category
 * name, so GAME becomes "WG_GAME", and a static verbose flag set by initialize decides only
 * whether debug lines are written.
 */
package uk.co.ixbeza.app.utils.logging;

import android.content.Context;
import android.util.Log;

/** The app's logger: writes each line to the Android log under its category's tag. */
public final class WGLog {

    private static final String TAG_PREFIX = "WG_";
    /**
     * Starts true, so debug lines are written until initialize passes false.
     */
    private static boolean verbose = true;

    private WGLog() {
    }

    /** With verbose false, debug lines are dropped. */
    public static void initialize(Context context, boolean verbose) {
        // Only the flag is stored; the context is not read.
        WGLog.verbose = verbose;
    }

    public static void d(String message, LogCategory category) {
        if (verbose) Log.d(TAG_PREFIX + category, message);
    }

    public static void i(String message, LogCategory category) {
        Log.i(TAG_PREFIX + category, message);
    }

    public static void w(String message, LogCategory category) {
        Log.w(TAG_PREFIX + category, message);
    }

    public static void w(String message, LogCategory category, Throwable throwable) {
        Log.w(TAG_PREFIX + category, message, throwable);
    }

    public static void e(String message, LogCategory category) {
        Log.e(TAG_PREFIX + category, message);
    }

    public static void e(String message, LogCategory category, Throwable throwable) {
        Log.e(TAG_PREFIX + category, message, throwable);
    }
}

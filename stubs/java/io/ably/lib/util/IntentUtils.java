// Part of the Ably realtime stand-in (see io.ably.lib.realtime.AblyRealtime): the Ably SDK
// isn't available here; this reads the error a push broadcast intent may carry.
package io.ably.lib.util;

import android.content.Intent;

import io.ably.lib.types.ErrorInfo;

public class IntentUtils {
    /**
     * Null unless the intent's "hasError" extra is true; then built from its "error.message",
     * "error.statusCode" and "error.code" extras.
     */
    public static ErrorInfo getErrorInfo(Intent intent) {
        if (!intent.getBooleanExtra("hasError", false)) return null;
        return new ErrorInfo(intent.getStringExtra("error.message"),
                intent.getIntExtra("error.statusCode", 0), intent.getIntExtra("error.code", 0));
    }
}

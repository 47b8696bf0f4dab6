// Stand-in for Google Analytics v4 (play-services-analytics): the analytics service isn't
// reachable here, so trackers write their hits to android.util.Log.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {}

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /** configResId names the tracker's XML configuration; it becomes the tracker's label. */
    public Tracker newTracker(int configResId) {
        // The configuration resource is never read here; the real newTracker applies its settings.
        return new Tracker("tracker-" + Integer.toHexString(configResId));
    }
}

// Stand-in for Google Analytics v4's Tracker: the analytics service isn't reachable here, so
// each hit, tagged with the current screen name, is written to android.util.Log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final String label;
    private String screenName;

    Tracker(String label) {
        this.label = label;
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> params = new TreeMap<>(hit);
        if (screenName != null) params.put("&cd", screenName);
        Log.i("GoogleAnalytics", label + " hit " + params);
    }
}

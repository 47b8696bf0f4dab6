// Stand-in for Google Analytics v4's HitBuilders: the analytics service isn't reachable here;
// a builder only produces the parameter map a Tracker logs.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}

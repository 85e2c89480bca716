/*
 * Stand-in for Google Analytics' HitBuilders, which is not served here: a screen-view hit is a map
 * that names its type; the Tracker stand-in adds the screen name when it is sent.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static final String HIT_TYPE = "hitType";
    public static final String SCREEN_NAME = "screenName";

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put(HIT_TYPE, "screenview");
            return hit;
        }
    }
}

/*
 * Sends a screen-view hit to Google Analytics through the app's default tracker. Any exception on
 * the way is logged and swallowed, so a tracking failure does not reach the caller.
 */
package org.alvinia.common.singeltons;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.alvinia.common.utils.Logger;

/**
 * Tracking mechanism - for screen views in Google Analytics
 */
public class DafTracker {

    /**
     * Track screen view
     */
    public static void TrackPageView(Context context, String screenName){

        try {
            Logger.d("DafTracker", "Tracking: " + screenName);
            Tracker tracker = App.getInstance().getDefaultTracker();
            // The screen name is set on the tracker itself, so it stays in place for later hits
            // sent through the same tracker.
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            Logger.d("DafTracker", "Tracking Failed - " + screenName + " - " + e.toString());
        }
    }
}

package org.alvinia;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the real TabHost and its TabSpec run: Robolectric's own shadows keep the tabs in a list,
 * with no indicators and no tab widget until the view is in the activity, so the dashboard's
 * portrait tabs would not exist.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}

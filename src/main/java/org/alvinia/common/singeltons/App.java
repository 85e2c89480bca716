package org.alvinia.common.singeltons;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;

import com.bralavo.components.BralaVoLib;
import com.google.android.gms.analytics.Tracker;

import org.alvinia.common.singeltons.data.CacheManager;
import org.alvinia.common.singeltons.data.NetDataProvider;
import org.alvinia.common.singeltons.net_verifier.NetReciver;
import org.alvinia.common.utils.Logger;

/**
 * The application: holds the process-wide instance and starts what the screens rely on.
 */
public class App extends Application {

    private static App sInstance;

    private Tracker mTracker;

    public static App getInstance() {
        return sInstance;
    }

    /**
     * The rule of the tablet layouts (layout-sw600dp): the smallest width is 600dp or more.
     */
    public static boolean isTablet(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        try {
            // Before any of the library's controls. The app has no API key, so the library refuses
            // it; the app's own screens do not depend on the library and start all the same.
            BralaVoLib.register(this);
        } catch (IllegalStateException e) {
            Logger.e(e.getMessage());
        }
        CacheManager.getInstance(this);
        registerReceiver(new NetReciver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public NetDataProvider getDataProvider() {
        return NetDataProvider.getInstance();
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}

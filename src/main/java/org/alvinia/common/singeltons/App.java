package org.alvinia.common.singeltons;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;

import com.google.android.gms.analytics.Tracker;

import org.alvinia.common.singeltons.data.CacheManager;
import org.alvinia.common.singeltons.data.NetDataProvider;
import org.alvinia.common.singeltons.net_verifier.NetReciver;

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

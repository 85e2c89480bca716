package org.alvinia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.alvinia.activities.MainActivity;
import org.alvinia.common.singeltons.data.DataDistributor;
import org.alvinia.common.singeltons.data.MasechtasDestributer;
import org.alvinia.common.singeltons.net_verifier.NetVerifier;
import org.alvinia.views.ClickableGalleryFlowCover;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.DafVideoServer;

/** Base of the screen tests: the stand-in server (one a JVM), fresh singletons, the network, waiting. */
public abstract class StandIn {

    /** Starts the stand-in once and points the app at it. */
    @BeforeClass
    public static synchronized void serve() throws IOException {
        if (System.getProperty("alvinia.server") == null) {
            System.setProperty("alvinia.server", DafVideoServer.start(0).base());
        }
    }

    /** The singletons outlive a Robolectric test; each test starts with new ones. */
    @Before
    public void reset() throws Exception {
        for (Class<?> c : new Class<?>[] {MasechtasDestributer.class, NetVerifier.class, DataDistributor.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Sets the network and sends the broadcast that NetReciver gets. */
    static void setConnected(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** Runs the main looper for a frame, so that changed views are laid out too. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static boolean await(BooleanSupplier condition) {
        return await(condition, 10000);
    }

    static boolean await(BooleanSupplier condition, int millis) {
        for (int i = 0; i < millis / 20; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Launches the app and waits for the dashboard's cover flow to get its cards. */
    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ClickableGalleryFlowCover flow = activity.findViewById(R.id.dashboard_coverflow);
        await(() -> flow.getAdapter() != null && flow.getSelectedView() != null);
        return activity;
    }
}

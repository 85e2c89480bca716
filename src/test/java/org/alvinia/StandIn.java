package org.alvinia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.alvinia.activities.MainActivity;
import org.alvinia.activities.VideoActivity;
import org.alvinia.common.entitys.Daf;
import org.alvinia.common.entitys.VideoItem;
import org.alvinia.common.entitys.VideoType;
import org.alvinia.common.singeltons.Director;
import org.alvinia.common.singeltons.data.CacheManager;
import org.alvinia.common.singeltons.data.DataDistributor;
import org.alvinia.common.singeltons.data.MasechtasDestributer;
import org.alvinia.common.singeltons.net_verifier.NetVerifier;
import org.alvinia.views.ClickableGalleryFlowCover;
import org.alvinia.views.FloatingVideoView;
import org.junit.After;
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
        // The cache manager keeps the first test's application: this test's gets its own
        Field context = CacheManager.class.getDeclaredField("mContext");
        context.setAccessible(true);
        if (context.get(null) != RuntimeEnvironment.getApplication()) {
            Field instance = CacheManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            CacheManager.getInstance(RuntimeEnvironment.getApplication());
        }
    }

    /**
     * Closes the windows that a test left open, as the end of their screens does: a lesson's
     * controller stops its timer then, which else ticks into the next test's main looper.
     */
    @After
    public void closeWindows() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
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
        // The catalogue of the whole cycle is parsed on a worker thread: slow on a loaded machine
        assertTrue("the dashboard got no cards", await(() -> flow.getAdapter() != null && flow.getSelectedView() != null, 60000));
        return activity;
    }

    /** Sets up the screen that the activity started last, as Android would. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Plays the daf's shiur ("berachos_2") from its start as the lists do, and waits for its first page. */
    static VideoActivity playShiur(Activity from, String name) {
        Daf daf = new Daf(name);
        Director.playVideo(from, new VideoItem(VideoType.SHIUR, daf.getMasechta(), daf.getDafIndex(), 0));
        VideoActivity video = started(from, VideoActivity.class);
        ImageView page = video.findViewById(R.id.img);
        await(() -> page.getDrawable() != null);
        return video;
    }

    /** The shiur's video at the second: waits for the controller's tick and for a page it changes to. */
    static void playTo(VideoActivity video, int second) {
        ImageView page = video.findViewById(R.id.img);
        Object url = page.getTag();
        Drawable shown = page.getDrawable();
        ((FloatingVideoView) video.findViewById(R.id.lesson_player_video)).seekTo(second * 1000);
        TextView time = video.findViewById(R.id.mediacontroller_time_current);
        await(() -> time.getText().toString().equals(String.format("%02d:%02d", second / 60, second % 60)));
        if (page.getTag() != url) {
            await(() -> page.getDrawable() != shown);
        }
    }
}

/*
 * Launches MainActivity under Robolectric and checks the dashboard it builds from the daf
 * catalogue loaded from the server: the end-of-masechta title, the remaining days and a coverflow
 * of cards around today. The same checks run in portrait, landscape and tablet form through
 * @Config qualifiers. Other tests drive connectivity through setConnected and poll with await,
 * covering a connection that comes back, several callers of loadAvailableMasechtas during one
 * load, a catalogue from a local HttpServer that cannot be read, and a dashboard fragment detached
 * and attached again. MasechtasDestributer is reached through getInstance throughout, and one test
 * clears its dafs.
 */
package org.alvinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.alvinia.activities.DedicationActivity;
import org.alvinia.activities.MainActivity;
import org.alvinia.activities.SettingsActivityWithFragment;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Vector;

import org.alvinia.common.entitys.Daf;
import org.alvinia.common.singeltons.data.MasechtasDestributer;
import org.alvinia.common.utils.DateTimeUtils;
import org.alvinia.common.utils.JewishCalender;
import org.alvinia.interfaces.IMasechtaLoaded;
import org.alvinia.views.ClickableGalleryFlowCover;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The start: the dashboard built from the stand-in's catalogue, in its three forms. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends StandIn {

    /**
     * The expected title: the time_to_end string formatted with the current masechta's decorated
     * name.
     */
    private static String title(MainActivity activity) {
        return activity.getString(R.string.time_to_end, JewishCalender.getInstance().getCurrentMasechtaDecoratedName());
    }

    /**
     * Finds a TextView by id under root and returns its text, so a ClassCastException means the id
     * no longer names a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Nine cards around today, today's selected and shown as the selected view. */
    private static ClickableGalleryFlowCover assertCards(MainActivity activity) {
        ClickableGalleryFlowCover flow = activity.findViewById(R.id.dashboard_coverflow);
        assertEquals(9, flow.getAdapter().getCount());
        // Position 4 is the middle of nine, with four cards on each side of today.
        assertEquals(4, flow.getSelectedItemPosition());
        Daf today = (Daf) flow.getAdapter().getItem(4);
        assertTrue(DateTimeUtils.isToday(today.getDate()));
        // The selected view's English title must match today's daf name, so the gallery shows
        // adapter item 4 as selected.
        assertEquals(today.getDecoretedName(), text(flow.getSelectedView(), R.id.txtEnglish));
        return flow;
    }

    @Test
    public void startShowsTodaysMasechtaAndItsCardsFromTheServer() {
        MainActivity activity = launch();
        // Portrait uses its own title TextView, while the landscape and tablet tests read the
        // title from the smart title bar.
        assertEquals(title(activity), text(activity.getWindow().getDecorView(), R.id.dashboard_masechta_end_title_port));
        assertEquals(String.valueOf(JewishCalender.getMasechtaRemainingDays()),
                text(activity.getWindow().getDecorView(), R.id.dashboard_masechta_remiaing_days));
        // The whole cycle but Kinnim, Tamid and Midos
        assertEquals(2711, MasechtasDestributer.getInstance().getDafs().size());
        ClickableGalleryFlowCover flow = assertCards(activity);

        // A tap on the selected card's shiur icon goes through the gallery to the dedication
        View shiur = flow.getSelectedView().findViewById(R.id.cardview_iv_shiur);
        // The icon's on-screen position plus half its size gives a tap point at its centre.
        int[] at = new int[2];
        shiur.getLocationOnScreen(at);
        long down = SystemClock.uptimeMillis();
        float x = at[0] + shiur.getWidth() / 2f, y = at[1] + shiur.getHeight() / 2f;
        // DOWN, then UP 50 ms later at the same point, goes to the gallery's onTouchEvent, so the
        // tap must be routed from the gallery to the icon.
        flow.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        flow.onTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // getNextStartedActivity pops the intent Robolectric recorded from startActivity.
        Intent dedication = shadowOf(activity).getNextStartedActivity();
        assertEquals(DedicationActivity.class.getName(), dedication.getComponent().getClassName());
        // The intent carries the selected daf's index under DAF_INDEX, and -1 as the default marks
        // a missing extra.
        assertEquals(((Daf) flow.getSelectedItem()).getDafIndex(), dedication.getIntExtra(DedicationActivity.DAF_INDEX, -1));
    }

    @Test
    @Config(qualifiers = "land")
    public void phoneLandscapeHasTheTitleBarWithFeedbackAndSettings() {
        MainActivity activity = launch();
        View bar = activity.findViewById(R.id.dashboard_masechta_end_title);
        assertEquals(title(activity), text(bar, R.id.region_smarttitle_title));
        assertCards(activity);

        activity.findViewById(R.id.dashboard_btn_feedback).performClick();
        // Feedback starts a chooser, and the mail intent inside it is read from EXTRA_INTENT and
        // checked for ACTION_SENDTO and its recipient.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@helpdesk.example", mail.getData().getSchemeSpecificPart());

        activity.findViewById(R.id.dashboard_btn_settings).performClick();
        assertEquals(SettingsActivityWithFragment.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void tabletShowsTheTitleBarAndBothListsBesideTheCards() {
        MainActivity activity = launch();
        assertEquals(title(activity), text(activity.findViewById(R.id.dashboard_masechta_end_title), R.id.region_smarttitle_title));
        // At 800dp wide there is no tab host, and both the bookmark and the recent lists show
        // beside the cards.
        assertNull(activity.findViewById(R.id.tabhost));
        assertTrue(activity.findViewById(R.id.dashboard_bookmark_holder).findViewById(R.id.videoList_list).isShown());
        assertTrue(activity.findViewById(R.id.dashboard_recent_holder).findViewById(R.id.videoList_list).isShown());
        assertCards(activity);
    }

    @Test
    public void aConnectionThatComesBackLoadsTheDafim() {
        // With no connection the activity sets up but loads nothing, so after idling the gallery
        // has no adapter.
        setConnected(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ClickableGalleryFlowCover flow = controller.get().findViewById(R.id.dashboard_coverflow);
        idle();
        assertNull(flow.getAdapter());

        setConnected(true);
        // Reconnecting must load the dafim into the same activity, and await polls until the
        // adapter and the selected view both exist.
        assertTrue(await(() -> flow.getAdapter() != null && flow.getSelectedView() != null));
        assertCards(controller.get());

        // Once the screen is gone, its listener goes too: a reconnect loads nothing
        controller.pause().stop().destroy();
        MasechtasDestributer.getInstance().getDafs().clear();
        setConnected(true);
        assertFalse(await(() -> !MasechtasDestributer.getInstance().isEmpty(), 1000));
    }

    @Test
    public void everyScreenAskingWhileTheDafimLoadIsToldOnceTheyAreAllIn() {
        MasechtasDestributer dafim = MasechtasDestributer.getInstance();
        // Vector is synchronized, so adds from the loading callback and reads by the polling test
        // thread do not race on the list.
        Vector<Integer> told = new Vector<>();
        IMasechtaLoaded screen = () -> told.add(dafim.getDafs().size());
        dafim.loadAvailableMasechtas(RuntimeEnvironment.getApplication(), screen);
        // A second screen before any daf is in, a third as soon as one is
        dafim.loadAvailableMasechtas(RuntimeEnvironment.getApplication(), screen);
        // Spins with Thread.yield for at most 60000 ms until the dafs are no longer empty, then
        // makes the third request.
        for (long end = System.currentTimeMillis() + 60000; dafim.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.yield();
        }
        dafim.loadAvailableMasechtas(RuntimeEnvironment.getApplication(), screen);
        assertTrue(await(() -> told.size() == 3, 60000));
        // Each of the three callers is told exactly once, and only once all 2711 dafs are in.
        assertEquals("[2711, 2711, 2711]", told.toString());
    }

    @Test
    public void aCatalogueThatCannotBeReadDropsTheDialogAndAReconnectLoadsTheDafim() throws IOException {
        // A loopback HttpServer on a free port answers every path with 200 and a bare "<html>"
        // body, which the catalogue reader cannot read as a catalogue.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html>".getBytes());
            exchange.close();
        });
        broken.start();
        String server = System.getProperty("alvinia.server");
        // The alvinia.server system property points at that server and is restored, with the
        // server stopped, in finally, even if the wait fails.
        System.setProperty("alvinia.server", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + broken.getAddress().getPort());
        ActivityController<MainActivity> controller;
        try {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            // The loading dialog must be dismissed once reading fails rather than staying up.
            assertTrue(await(() -> !ShadowDialog.getLatestDialog().isShowing(), 60000));
        } finally {
            System.setProperty("alvinia.server", server);
            broken.stop(0);
        }
        // With the server property restored, a reconnect must load the dafim into the same
        // activity and show the cards, with the dialog still closed.
        setConnected(true);
        ClickableGalleryFlowCover flow = controller.get().findViewById(R.id.dashboard_coverflow);
        assertTrue(await(() -> flow.getSelectedView() != null, 60000));
        assertCards(controller.get());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aDashboardWhoseViewIsMadeAgainShowsItsCardsAndLists() {
        MainActivity activity = launch();
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment dashboard = fragments.findFragmentById(android.R.id.content);
        // Detach then attach with commitNow destroys and recreates the fragment's view at once,
        // and the rebuilt view must show its cards and lists with no dialog left open.
        fragments.beginTransaction().detach(dashboard).commitNow();
        fragments.beginTransaction().attach(dashboard).commitNow();
        idle();
        assertCards(activity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.findViewById(R.id.dashboard_bookmark_holder).findViewById(R.id.videoList_list).isShown());
    }
}

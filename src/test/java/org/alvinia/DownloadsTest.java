/*
 * Robolectric tests for the downloads screen. SystemDownloads stands in for the system side of
 * DownloadManager: enqueue copies a request's URL to its destination straight away and broadcasts
 * ACTION_DOWNLOAD_COMPLETE, unless waiting is set, in which case the request is only recorded. Its
 * static downloads map is shared by query, remove, getUriForDownloadedFile and the tests, so the
 * @Before method clears the map and waiting before each test. Helpers open the screen from the
 * dashboard menu, open an item's detail list and read its rows. The tests follow a download
 * through unpacking, playing from the device, My Dafs and deletion, and also cover cancelling, a
 * failed download and the tablet's two-pane layout.
 */
package org.alvinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.alvinia.activities.MainActivity;
import org.alvinia.activities.VideoActivity;
import org.alvinia.common.entitys.VideoType;
import org.alvinia.common.singeltons.data.CacheManager;
import org.alvinia.views.FloatingVideoView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager.ShadowQuery;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;

/** The downloads screen: a daf's files fetched through DownloadManager, played from the device, deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp", shadows = DownloadsTest.SystemDownloads.class)
public class DownloadsTest extends StandIn {

    /**
     * The system's part of DownloadManager, which Robolectric's only records: an enqueued request
     * is fetched into its destination at once (unless the system is waiting) and its completion
     * broadcast; a finished file is given by its path.
     */
    @Implements(DownloadManager.class)
    public static class SystemDownloads {
        /**
         * When true, enqueue records the request and returns without fetching or broadcasting, so
         * the download stays pending until it is removed.
         */
        static boolean waiting;
        /**
         * Requests keyed by the id that enqueue returned; remove drops entries, and query skips
         * ids that are no longer present.
         */
        static final Map<Long, ShadowRequest> downloads = new ConcurrentHashMap<>();
        private static long last;

        /**
         * Synchronized so that incrementing last and recording the request happen together, and no
         * id is given out twice.
         */
        @Implementation
        protected synchronized long enqueue(DownloadManager.Request request) {
            ShadowRequest fetch = Shadow.extract(request);
            // The request is recorded before waiting is checked, so a pending download can still
            // be queried and removed.
            downloads.put(++last, fetch);
            if (waiting) {
                return last;
            }
            // The destination URI's path is used as a plain file, so the request must have a file
            // destination.
            File to = new File(fetch.getDestination().getPath());
            try (InputStream in = new URL(fetch.getUri().toString()).openStream()) {
                Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // Total size and bytes so far are both set to the file's length, so a query
                // reports the download as complete.
                fetch.setTotalSize(to.length());
                fetch.setBytesSoFar(to.length());
                fetch.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (IOException e) {
                // Any IOException, such as a file the server lacks, marks the download as failed,
                // and the completion broadcast is still sent so the app learns the outcome.
                fetch.setStatus(DownloadManager.STATUS_FAILED);
            }
            // The broadcast carries the id, which the app uses to query this download's status.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, last));
            return last;
        }

        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            // Only these three columns are offered, in this order, for each row.
            MatrixCursor rows = new MatrixCursor(new String[] {DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_STATUS});
            // Ids with no entry, such as those already removed, add no row, so the cursor can be
            // empty.
            for (long id : ((ShadowQuery) Shadow.extract(query)).getIds()) {
                ShadowRequest download = downloads.get(id);
                if (download != null) {
                    rows.addRow(new Object[] {download.getBytesSoFar(), download.getTotalSize(), download.getStatus()});
                }
            }
            return rows;
        }

        @Implementation
        protected int remove(long... ids) {
            int removed = 0;
            for (long id : ids) {
                // Only ids that were present are counted; a repeated id counts once, because its
                // second removal finds nothing.
                removed += downloads.remove(id) != null ? 1 : 0;
            }
            return removed;
        }

        @Implementation
        protected Uri getUriForDownloadedFile(long id) {
            ShadowRequest download = downloads.get(id);
            // A file is given only for a successful download; pending, failed or unknown ids give
            // null.
            return download != null && download.getStatus() == DownloadManager.STATUS_SUCCESSFUL ? download.getDestination() : null;
        }
    }

    @Before
    public void systemFetches() {
        // The fake's state is static, so it is reset here to keep one test's downloads or waiting
        // flag out of the next.
        SystemDownloads.waiting = false;
        SystemDownloads.downloads.clear();
    }

    /** The downloads screen, opened from the dashboard's menu. */
    private static CachedDafListActivity downloads() {
        MainActivity main = launch();
        // performIdentifierAction returns true only when the menu handled the downloads item.
        assertTrue(shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.menu_downloads, 0));
        return started(main, CachedDafListActivity.class);
    }

    /** The dafs listed for the item at the position ("My Dafs" first, then the masechtas). */
    private static CachedDafDetailActivity open(CachedDafListActivity list, int position) {
        ListView items = list.findViewById(android.R.id.list);
        // The position is passed as the item id as well, and getChildAt needs the row to be laid
        // out already.
        items.performItemClick(items.getChildAt(position), position, position);
        return started(list, CachedDafDetailActivity.class);
    }

    private static View row(CachedDafDetailActivity detail, int position) {
        // getChildAt counts only the rows laid out, so a position works only for rows on screen.
        return ((ListView) detail.findViewById(R.id.list)).getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void menu(CachedDafDetailActivity detail, int id) {
        // idle runs the work the menu action posted before the test asserts on it.
        shadowOf(detail).getOptionsMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static File daf(Context context) {
        // A daf's files sit in a folder named after its key under the app's external files
        // directory.
        return new File(context.getExternalFilesDir(null), "dafs/berachos_2");
    }

    /** The daf's shiur played from the row: its page and video from the device. */
    private static void playsFromTheDevice(CachedDafDetailActivity detail, View row) {
        // Tapping the shiur cell of a downloaded daf starts the lesson screen.
        row.findViewById(R.id.vgShiur).performClick();
        VideoActivity video = started(detail, VideoActivity.class);
        // The page is set asynchronously, so the image tag is polled; its path is in the daf's
        // folder, not on the server.
        assertTrue(await(() -> video.findViewById(R.id.img).getTag() != null));
        assertEquals(new File(daf(video), "2a_1376.png").getPath(), video.findViewById(R.id.img).getTag());
        FloatingVideoView floating = video.findViewById(R.id.lesson_player_video);
        assertEquals(new File(daf(video), "shiur.mp4").getPath(), shadowOf(floating.getVideoView()).getVideoURIString());
    }

    @Test
    public void aShiurDownloadedFromAMasechtaPlaysFromTheDeviceIsInMyDafsAndIsDeleted() {
        CachedDafListActivity list = downloads();
        ListView items = list.findViewById(android.R.id.list);
        // My Dafs and the catalogue's masechtas, all but Kinnim, Tamid and Midos
        assertEquals(38, items.getCount());
        assertEquals("My Dafs", text(items.getChildAt(0), R.id.txtDafName));
        CachedDafDetailActivity berachos = open(list, 1);
        assertEquals("Berachos Downloads", berachos.getTitle().toString());
        // The detail screen shows the up arrow, checked through the action bar's display options
        // bit.
        assertTrue((berachos.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        View row = row(berachos, 0);
        assertTrue(text(row, R.id.txtDafName).startsWith("Berachos 2 - "));
        // Tapping the daf's name expands its row to show the shiur, introduction and review cells.
        row.findViewById(R.id.txtDafName).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.expandable).getVisibility());

        // Both the shiur and the introduction are downloaded, but the shiur arrives as a zip.
        row.findViewById(R.id.vgShiur).performClick();
        row.findViewById(R.id.vgIntro).performClick();
        // The shiur counts as done only when shiur.mp4 exists and the zip is gone, which means it
        // was unpacked and then deleted.
        assertTrue(await(() -> new File(daf(berachos), "berachos_2.intro_720.mp4").exists()
                && new File(daf(berachos), "shiur.mp4").exists() && !new File(daf(berachos), "berachos_2.shiur.zip").exists()));
        String[] files = daf(berachos).list();
        Arrays.sort(files);
        // The unpacked zip gives a page image and a JSON file for each amud, the timepoints and
        // the video, next to the introduction.
        assertEquals("[2a.json, 2a_1376.png, 2b.json, 2b_1376.png, berachos_2.intro_720.mp4, shiur.mp4, timepoints.json]",
                Arrays.toString(files));
        // The size of the zip, unpacked already
        assertTrue(text(row, R.id.lblShiurStatus).endsWith(" kB"));
        playsFromTheDevice(berachos, row);
        // Opened again, the row shows the size of the file on the device, 24 B, instead of the
        // zip's size in kB.
        assertEquals("24 B", text(row(open(list, 1), 0), R.id.lblShiurStatus));

        CachedDafDetailActivity mine = open(list, 0);
        // My Dafs lists only dafs with files on the device, here just Berachos 2.
        assertEquals(1, ((ListView) mine.findViewById(R.id.list)).getCount());
        assertEquals("24 B", text(row(mine, 0), R.id.lblIntroStatus));
        // The review was never fetched, so its cell still offers a download.
        assertEquals("Download", text(row(mine, 0), R.id.lblReviewStatus));
        playsFromTheDevice(mine, row(mine, 0));

        Menu options = shadowOf(mine).getOptionsMenu();
        menu(mine, R.id.menu_edit);
        assertTrue(options.findItem(R.id.menu_delete).isVisible());
        menu(mine, R.id.menu_cancel);
        // Cancel hides the delete item and collapses the rows opened in edit mode.
        assertFalse(options.findItem(R.id.menu_delete).isVisible());
        assertEquals(View.GONE, row(mine, 0).findViewById(R.id.expandable).getVisibility());
        // The shiur alone, then the whole daf
        menu(mine, R.id.menu_edit);
        // Only the shiur is ticked, so deleting leaves the introduction, as the next line shows.
        row(mine, 0).findViewById(R.id.chkShiur).performClick();
        menu(mine, R.id.menu_delete);
        assertEquals("[berachos_2.intro_720.mp4]", Arrays.toString(daf(mine).list()));
        menu(mine, R.id.menu_edit);
        // Selecting all and deleting removes the daf's whole folder, and My Dafs becomes empty.
        menu(mine, R.id.menu_select_all);
        menu(mine, R.id.menu_delete);
        assertFalse(daf(mine).exists());
        assertEquals(0, ((ListView) mine.findViewById(R.id.list)).getCount());
    }

    @Test
    public void aSecondTapCancelsADownloadAlsoFromTheListOpenedAgain() {
        // The fake holds the download pending, so it can be cancelled before it completes.
        SystemDownloads.waiting = true;
        CachedDafListActivity list = downloads();
        // The list item at position 9 is Rosh hashana.
        assertEquals("Rosh hashana", text(((ListView) list.findViewById(android.R.id.list)).getChildAt(9), R.id.txtDafName));
        View row = row(open(list, 9), 0);
        row.findViewById(R.id.vgShiur).performClick();
        // Polled until the row shows the pending download's progress as "0 %"; just one request
        // was enqueued.
        assertTrue(await(() -> "0 %".equals(text(row, R.id.lblShiurStatus))));
        assertEquals(1, SystemDownloads.downloads.size());

        // Its row in the list opened again follows the download, and a tap there cancels it
        View again = row(open(list, 9), 0);
        // The row in the newly opened detail screen tracks the same download and shows its
        // progress bar.
        assertEquals(View.VISIBLE, again.findViewById(R.id.pbShiur).getVisibility());
        again.findViewById(R.id.vgShiur).performClick();
        // The second tap removes the download from the system, and the row goes back to offering
        // it.
        assertTrue(SystemDownloads.downloads.isEmpty());
        assertEquals(View.GONE, again.findViewById(R.id.pbShiur).getVisibility());
        assertEquals("Download", text(again, R.id.lblShiurStatus));
        // No cached file is left for the cancelled shiur; the cache answers with an empty string.
        assertEquals("", CacheManager.getInstance().GetUriFromCache("Rosh hashana", 2, VideoType.SHIUR));
    }

    @Test
    public void aFailedDownloadIsOfferedAgainAndHoldsUpNoOther() {
        CachedDafListActivity list = downloads();
        // The stand-in has no shiur of Rosh hashana 2: the system fails it
        View failed = row(open(list, 9), 0);
        failed.findViewById(R.id.vgShiur).performClick();
        // The download has ended once the progress bar is gone, which is what the await waits for.
        assertTrue(await(() -> failed.findViewById(R.id.pbShiur).getVisibility() == View.GONE));
        assertEquals("Download", text(failed, R.id.lblShiurStatus));
        // Not held as downloading, so a tap starts it again
        assertNull(CacheManager.getInstance().DafDownloading("rosh_hashana_2_shiur"));

        // A download of another daf still goes through after the failure.
        View row = row(open(list, 1), 0);
        row.findViewById(R.id.vgIntro).performClick();
        assertTrue(await(() -> new File(daf(list), "berachos_2.intro_720.mp4").exists()));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void onATabletTheDafsOfTheChosenItemShowBesideTheList() {
        CachedDafListActivity list = downloads();
        ListView items = list.findViewById(android.R.id.list);
        // On a wide screen, tapping an item fills the detail pane in the same activity instead of
        // starting CachedDafDetailActivity.
        items.performItemClick(items.getChildAt(0), 0, 0);
        idle();
        assertNull(shadowOf(list).getNextStartedActivity());
        // The chosen item stays checked, and the activity takes its title and the edit menu item
        // from the detail pane.
        assertTrue(items.isItemChecked(0));
        View detail = list.findViewById(R.id.cacheddaf_detail_container);
        assertNotNull(detail.findViewById(R.id.list));
        assertEquals("My Dafs", list.getTitle().toString());
        assertNotNull(shadowOf(list).getOptionsMenu().findItem(R.id.menu_edit));
    }
}

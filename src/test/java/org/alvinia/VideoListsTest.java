/*
 * Robolectric tests, on a 360x740 dp screen, of the dashboard's bookmark list and of the recents
 * kept in DataDistributor. Bookmarks go straight into the singleton before the dashboard is built;
 * the tests then drive the list's Edit/Delete and Cancel title buttons and tap rows. They check
 * that rows come newest first, that edit mode survives a pause, and that checked rows are deleted
 * after Cancel and after scrolling. The last test checks the recents' cap and move-to-front rule.
 * Each test starts from the fresh singletons that StandIn's reset gives.
 */
package org.alvinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

import org.alvinia.activities.MainActivity;
import org.alvinia.common.entitys.Masechta;
import org.alvinia.common.entitys.VideoItem;
import org.alvinia.common.entitys.VideoType;
import org.alvinia.common.singeltons.data.DataDistributor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The dashboard's bookmark list with its edit mode, and the recents' rule. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class VideoListsTest extends StandIn {

    private static VideoItem shiur(Masechta masechta, int daf) {
        // With 60000 as its fourth value, a row shows "01:00" on the right, as the first test
        // expects.
        return new VideoItem(VideoType.SHIUR, masechta, daf, 60000);
    }

    private static void tapRow(ListView list, int position) {
        // getChildAt takes a visible child index, so position must be a row now on screen.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void bookmarksAreListedNewestFirstAndCheckedOnesDeleted() {
        DataDistributor data = DataDistributor.getInstance();
        // Added oldest first, so Eruvin 4 is expected at the top.
        data.addBookMark(shiur(Masechta.Berachos, 2));
        data.addBookMark(shiur(Masechta.Shabbos, 3));
        data.addBookMark(shiur(Masechta.Eruvin, 4));
        // Its text is a part of the Shabbos one's, which must survive its removal
        data.addBookMark(new VideoItem(VideoType.SHIUR, Masechta.Shabbos, 3, 6000));
        // Three rows remain afterwards, so the removal took only the 6000 item and not the Shabbos
        // 3 added at 60000.
        data.removeBookMark(new VideoItem(VideoType.SHIUR, Masechta.Shabbos, 3, 6000));
        View bookmarks = launch().findViewById(R.id.dashboard_bookmark_holder);
        ListView list = bookmarks.findViewById(R.id.videoList_list);
        TextView edit = bookmarks.findViewById(R.id.region_smarttitle_right_button);
        TextView cancel = bookmarks.findViewById(R.id.region_smarttitle_left_button);
        assertEquals(3, list.getCount());
        assertEquals("Eruvin 4", ((TextView) list.getChildAt(0).findViewById(R.id.list_item_left)).getText().toString());
        assertEquals("01:00", ((TextView) list.getChildAt(0).findViewById(R.id.list_item_right)).getText().toString());
        // Cancel is hidden outside edit mode.
        assertEquals(View.GONE, cancel.getVisibility());

        edit.performClick();
        idle();
        assertEquals("Delete", edit.getText().toString());
        // Checks Eruvin 4, then Cancel leaves edit mode with that check still held.
        tapRow(list, 0);
        cancel.performClick();
        idle();
        assertEquals("Edit", edit.getText().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.list_item_checkbox).getVisibility());

        edit.performClick();
        idle();
        // Row 2 is Berachos 2; this Delete removes it and Eruvin, leaving 3 - 2 = 1.
        tapRow(list, 2);
        edit.performClick();
        idle();
        // Both checked rows go, the one checked before Cancel too
        assertEquals(1, list.getCount());
        assertEquals("Shabbos 3", data.getBookMarks().get(0).getDafDecoratedName());
        assertEquals(1, data.getBookMarks().size());
    }

    @Test
    public void editModeOutlastsAPauseOfTheScreen() {
        DataDistributor.getInstance().addBookMark(shiur(Masechta.Berachos, 2));
        // Built through a controller rather than launch() so that pause and resume can be called;
        // the wait for the list allows up to 60 s.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View bookmarks = controller.get().findViewById(R.id.dashboard_bookmark_holder);
        assertTrue(await(() -> bookmarks.findViewById(R.id.videoList_list) != null, 60000));
        ListView list = bookmarks.findViewById(R.id.videoList_list);
        TextView edit = bookmarks.findViewById(R.id.region_smarttitle_right_button);
        edit.performClick();
        idle();
        // Edit mode must hold across the pause, which the Delete label then shows.
        controller.pause().resume();
        idle();
        assertEquals("Delete", edit.getText().toString());
        // A tap checks the row, and plays nothing
        tapRow(list, 0);
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.list_item_checkbox)).isChecked());
        // No started activity proves that the tap in edit mode played nothing.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void aCheckedBookmarkScrolledOutOfSightIsStillDeleted() {
        DataDistributor data = DataDistributor.getInstance();
        // Thirty bookmarks, dafim 2 to 31; newest first, so row 0 is Berachos 31.
        for (int daf = 2; daf <= 31; daf++) {
            data.addBookMark(shiur(Masechta.Berachos, daf));
        }
        View bookmarks = launch().findViewById(R.id.dashboard_bookmark_holder);
        ListView list = bookmarks.findViewById(R.id.videoList_list);
        TextView edit = bookmarks.findViewById(R.id.region_smarttitle_right_button);
        edit.performClick();
        idle();
        // Checks Berachos 31 while its row is on screen.
        tapRow(list, 0);
        // Its row's view is used again for rows further down, which are not checked
        list.scrollListBy(list.getHeight() * 2);
        idle();
        edit.performClick();
        idle();
        // 30 - 1 = 29 remain, and the new head is Berachos 30.
        assertEquals(29, data.getBookMarks().size());
        assertEquals("Berachos 30", data.getBookMarks().get(0).getDafDecoratedName());
    }

    @Test
    public void recentsKeepTheNewestAndAnOldOneSeenAgainMovesToTheFront() {
        DataDistributor data = DataDistributor.getInstance();
        // Twelve recents added, dafim 2 to 13; daf 2 falls off the end.
        for (int daf = 2; daf <= 13; daf++) {
            data.addRecents(shiur(Masechta.Berachos, daf));
        }
        // The new one and the ten before it
        assertEquals(11, data.getRecents().size());
        assertEquals(13, data.getRecents().get(0).getDaf());
        assertEquals(3, data.getRecents().get(10).getDaf());

        // Berachos 5 is already in the list at index 8; the check below expects ten entries, with
        // 3 gone and 4 kept after 6.
        data.addRecents(shiur(Masechta.Berachos, 5));
        Vector<VideoItem> recents = data.getRecents();
        int[] dafim = new int[recents.size()];
        for (int i = 0; i < dafim.length; i++) {
            dafim[i] = recents.get(i).getDaf();
        }
        // Its old place counts toward the ten, so the oldest goes
        assertEquals("[5, 13, 12, 11, 10, 9, 8, 7, 6, 4]", java.util.Arrays.toString(dafim));
    }
}

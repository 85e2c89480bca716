/*
 * Drives the dashboard's Search popup in a Robolectric test. It checks that the masechta wheel
 * lists the catalogue in order, that scrolling it refills the daf wheel, and that Go closes the
 * dialog and starts DedicationActivity with the chosen masechta and daf. A SearchPopupView built
 * from a lesson name must then open on that lesson, and drawing one of its wheels must throw.
 * frames() runs a wheel's animated scroll task by task with a moving clock, and items() copies an
 * adapter's entries for comparison.
 */
package org.alvinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;

import com.bralavo.widget.wheel.WheelSpinner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.alvinia.activities.DedicationActivity;
import org.alvinia.activities.MainActivity;
import org.alvinia.common.entitys.Masechta;
import org.alvinia.common.entitys.VideoType;
import org.alvinia.common.singeltons.data.MasechtasDestributer;
import org.alvinia.views.SearchPopupView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** The search popup from the dashboard's menu: its two wheels, Go, and the library's licence check. */
@RunWith(RobolectricTestRunner.class)
public class SearchPopupTest extends StandIn {

    @Test
    public void wheelsListTheCatalogueAndGoOpensTheChosenDaf() {
        MainActivity main = launch();
        // True means the menu item was handled, so the popup is then the latest dialog.
        assertTrue(shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.menu_search, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Runs a frame so the dialog is laid out before its wheels are read.
        idle();
        WheelSpinner masechtas = dialog.findViewById(R.id.search_popup_wheel_masechta);
        WheelSpinner dafim = dialog.findViewById(R.id.search_popup_wheel_daf);
        List<String> catalogue = new ArrayList<>();
        for (Masechta m : MasechtasDestributer.getInstance().getAvailibleMasechtas()) {
            catalogue.add(m.toString());
        }
        assertEquals(catalogue, items(masechtas.getAdapter()));
        assertEquals("2", dafim.getSelectedItem());

        // Scrolled to Rosh hashana (34 pages in the stand-in's catalogue): its dafim, 2 to 35
        masechtas.setSelection(catalogue.indexOf("Rosh hashana"), true);
        // An animated setSelection only posts scroll steps, so without running them the selection
        // would not move.
        frames();
        assertEquals("Rosh hashana", masechtas.getSelectedItem());
        assertEquals(34, dafim.getAdapter().getCount());
        assertEquals("35", dafim.getAdapter().getItem(33));
        // Item i of the daf wheel shows daf i + 2, so index 3 is "5".
        dafim.setSelection(3, true);
        frames();
        assertEquals("5", dafim.getSelectedItem());

        dialog.findViewById(R.id.search_popup_go_button).performClick();
        assertFalse(dialog.isShowing());
        Intent dedication = shadowOf(main).getNextStartedActivity();
        assertEquals(DedicationActivity.class.getName(), dedication.getComponent().getClassName());
        // The wheel shows "Rosh hashana", but the extra carries the lower-case name.
        assertEquals("rosh hashana", dedication.getStringExtra(DedicationActivity.DAF_MASECHTA));
        // The default of 0 is not a daf, so a missing extra fails here.
        assertEquals(5, dedication.getIntExtra(DedicationActivity.DAF_INDEX, 0));

        // From a lesson's name, the popup starts on its masechta and daf
        SearchPopupView fromLesson = new SearchPopupView(main, "rosh_hashana_5", VideoType.SHIUR);
        // The view is in no window, so it is measured and laid out by hand: exactly 600 px wide,
        // with its own height, which also sizes the canvas below.
        fromLesson.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        fromLesson.layout(0, 0, 600, fromLesson.getMeasuredHeight());
        WheelSpinner daf = fromLesson.findViewById(R.id.search_popup_wheel_daf);
        assertEquals("Rosh hashana", ((WheelSpinner) fromLesson.findViewById(R.id.search_popup_wheel_masechta)).getSelectedItem());
        assertEquals("5", daf.getSelectedItem());

        // Unlicensed, the library has no services: a wheel's first draw throws
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, fromLesson.getHeight(), Bitmap.Config.ARGB_8888));
        NullPointerException noServices = assertThrows(NullPointerException.class, () -> daf.draw(canvas));
        // The message check ties the failure to track(), not to any other null.
        assertTrue(noServices.getMessage().contains("track()"));
    }

    /**
     * Runs a wheel's scroll to its end, a step each 16 ms as on a device (each step posts the next at
     * once); other tasks, such as a worker's posts that come at any time, run between the steps.
     */
    private static void frames() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The cap of 500 tasks bounds the loop if posts keep coming; it also stops as soon as the
        // queue is idle.
        for (int i = 0; i < 500 && !looper.isIdle(); i++) {
            // Peeks at the queue's head through MessageQueue's private field without running it.
            Message next = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
            // Only a scroll step moves the clock, so other queued tasks run with no time passing.
            if (next != null && next.getCallback() != null && next.getCallback().getClass().getSimpleName().equals("ScrollRunnable")) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            }
            looper.runOneTask();
        }
    }

    /**
     * Returns the entries in adapter order; an empty adapter gives an empty list.
     */
    private static List<Object> items(Adapter adapter) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }
}

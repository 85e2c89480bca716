/*
 * Builds the date, time and date-time pickers and their WheelSpinner wheels inside a Robolectric
 * activity, sets values through the public update and set calls, and reads them back. Several
 * checks attach views to the activity's content root, detach and reattach them, then idle the main
 * looper so posted work runs before the assertions. Saved state is pushed through a real Parcel to
 * catch fields that survive only in memory. The layOut helper gives wheels and the container an
 * exact 100x200 frame, which the casing bounds check relies on.
 */
package com.bralavo.widget.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.bralavo.interfaces.PickerInterfaces;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.alvinia.R;
import org.alvinia.adapters.WheelStringsAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pickers and their wheels, as far as the library's licence check lets them run: built, set and read, not drawn. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * Taken through setup, so the activity is resumed and can host the views the tests attach.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void eachPickerReadsBackItsChange() {
        // Twelve-hour wheels: 5 and PM read back as 17
        TimePicker time = new TimePicker(activity);
        time.updateTime(17, 45);
        assertEquals(17, time.getHour());
        assertEquals(45, time.getMinute());

        DatePicker date = new DatePicker(activity);
        // A leap day, so the day wheel must allow 29 in that month.
        date.updateDate(2024, Calendar.FEBRUARY, 29);
        assertEquals(2024, date.getYear());
        assertEquals(Calendar.FEBRUARY, date.getMonth());
        assertEquals(29, date.getDayOfMonth());

        DateTimePicker dateTime = new DateTimePicker(activity);
        int[] told = new int[5];
        // The listener copies the five values into told so they compare as one string below.
        dateTime.setOnDateTimeChangedListener(new PickerInterfaces.Listeners.OnDateTimeChangedListener() {
            @Override
            public void onDateTimeChanged(PickerInterfaces.Views.DateTimePickerInterface view, int year, int month,
                    int day, int hourOfDay, int minute) {
                told[0] = year; told[1] = month; told[2] = day; told[3] = hourOfDay; told[4] = minute;
            }
        });
        Calendar march = new GregorianCalendar(2025, Calendar.MARCH, 3, 14, 25);
        // setSelectedDate calls the listener, and the month comes back 0-based, 2 for March, as
        // Calendar numbers months.
        dateTime.setSelectedDate(march.getTime());
        assertEquals(march.getTime(), dateTime.getSelectedDate());
        assertEquals("[2025, 2, 3, 14, 25]", Arrays.toString(told));
    }

    @Test
    public void wheelsKeepTheirAdaptersAcrossDetachesAndTheDateItsSavedState() {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // A generated id lets saveHierarchyState key the picker's state, and the new picker gets
        // the same id so restoreHierarchyState finds it.
        int id = View.generateViewId();
        DatePicker date = new DatePicker(activity);
        date.setId(id);
        date.updateDate(2024, Calendar.JANUARY, 10);
        // Shown, hidden and shown again (a dialog's picker, say): the day wheel still follows the month
        for (int i = 0; i < 2; i++) {
            // Each pass runs the picker's attach and detach hooks, twice before the final attach.
            root.addView(date);
            root.removeView(date);
        }
        root.addView(date);
        // Idling the main looper runs anything posted during attach before the date changes.
        shadowOf(Looper.getMainLooper()).idle();
        // A February in a common year must shrink the day wheel's adapter to 28 entries even after
        // the detaches.
        date.updateDate(2023, Calendar.FEBRUARY, 10);
        WheelSpinner days = date.findViewById(R.id.bralavo_day_wheel);
        assertEquals(28, days.getAdapter().getCount());

        // Its state, through a parcel as when the activity is recreated, gives a new picker the date
        SparseArray<Parcelable> saved = new SparseArray<>();
        // Walks the root and stores the picker's state under its id.
        root.saveHierarchyState(saved);
        Parcel parcel = Parcel.obtain();
        // Writing and reading through a Parcel, with the data position reset to 0, sends the state
        // through its Parcelable form.
        parcel.writeSparseArray((SparseArray) saved);
        parcel.setDataPosition(0);
        DatePicker restored = new DatePicker(activity);
        restored.setId(id);
        // The new picker starts on another month, so reading February back shows the restore took
        // effect.
        restored.updateDate(2023, Calendar.JANUARY, 10);
        restored.restoreHierarchyState(parcel.readSparseArray(getClass().getClassLoader()));
        assertEquals(2023, restored.getYear());
        assertEquals(Calendar.FEBRUARY, restored.getMonth());
        assertEquals(10, restored.getDayOfMonth());
        // The restored picker's day wheel is recomputed too, not only its year, month and day.
        assertEquals(28, ((WheelSpinner) restored.findViewById(R.id.bralavo_day_wheel)).getAdapter().getCount());
        // A date and time of another year comes back in that year
        DateTimePicker dateTime = new DateTimePicker(activity);
        Calendar march = new GregorianCalendar(2001, Calendar.MARCH, 3, 14, 25);
        dateTime.setSelectedDate(march.getTime());
        DateTimePicker restoredDateTime = new DateTimePicker(activity);
        // Save and restore are called directly here, without a parcel, to check that the year
        // travels with the date and time.
        restoredDateTime.onRestoreInstanceState(dateTime.onSaveInstanceState());
        assertEquals(march.getTime(), restoredDateTime.getSelectedDate());

        // A wheel with nothing to show has no selected item
        WheelSpinner empty = new WheelSpinner(activity);
        empty.setAdapter(new WheelStringsAdapter(activity, R.layout.textview_wheel, new String[0]));
        root.addView(empty);
        // Attached and idled so the wheel has run its attach and layout work before being read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, empty.getSelection());
        assertNull(empty.getSelectedItem());
    }

    @Test
    public void wheelsLayOutEmptyAndShrunkListsRedrawAMoveAndFollowTheirListAfterAReattach() {
        // An empty cyclical list lays out with nothing selected
        WheelSpinner empty = new WheelSpinner(activity);
        // An anonymous adapter that reports the list as cyclical while it has no items, so
        // positions have nothing to wrap over.
        empty.setAdapter(new WheelStringsAdapter(activity, R.layout.textview_wheel, new String[0]) {
            @Override
            public boolean isCyclical() {
                return true;
            }
        });
        layOut(empty);
        assertEquals(-1, empty.getSelection());

        // A list shrunk below the selection shows its last item
        ArrayList<String> items = new ArrayList<>(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"));
        WheelStringsAdapter adapter = new WheelStringsAdapter(activity, R.layout.textview_wheel, items);
        WheelSpinner wheel = new WheelSpinner(activity);
        wheel.setAdapter(adapter);
        layOut(wheel);
        // Selection 8 of ten items, then clearing indices 3 to 9 leaves "0", "1" and "2", so after
        // notify and a new layout the selection falls back to the last item, "2".
        wheel.setSelection(8);
        items.subList(3, 10).clear();
        adapter.notifyDataSetChanged();
        layOut(wheel);
        assertEquals("2", wheel.getSelectedItem());

        // Moved at once after its layout, the wheel is drawn again
        shadowOf(wheel).clearWasInvalidated();
        wheel.setSelection(1);
        assertTrue(shadowOf(wheel).wasInvalidated());

        // Shown, hidden and shown again, it still lays out again when its list changes
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // Attached, detached and attached again, then idled, before the list grows, and the wheel
        // must still follow the adapter's changes, which shows as a pending layout request.
        root.addView(wheel);
        root.removeView(wheel);
        root.addView(wheel);
        shadowOf(Looper.getMainLooper()).idle();
        items.add("3");
        adapter.notifyDataSetChanged();
        assertTrue(wheel.isLayoutRequested());
    }

    @Test
    public void wheelsKeepTheirColoursAndRowsAndACasingSetLaterIsSized() {
        // The style's grey face and white frame
        WheelSpinner wheel = new WheelSpinner(activity);
        assertEquals(0xFFDDDDDD, wheel.getFaceColor());
        assertEquals(0xFFFFFFFF, wheel.getFrameColor());

        // A row reused for another item keeps its padding
        DatePicker date = new DatePicker(activity);
        DateTimePicker dateTime = new DateTimePicker(activity);
        // The day, month and year wheels of a DatePicker and the hour wheel of a DateTimePicker
        // are each checked the same way.
        for (WheelSpinner w : new WheelSpinner[] { date.findViewById(R.id.bralavo_day_wheel),
                date.findViewById(R.id.bralavo_month_wheel), date.findViewById(R.id.bralavo_year_wheel),
                dateTime.findViewById(R.id.bralavo_hour_wheel) }) {
            // getView without a convertView builds a fresh row, whose padding is recorded before
            // the row is passed back as convertView for item 1.
            View row = w.getAdapter().getView(0, null, w);
            Rect padding = new Rect(row.getPaddingLeft(), row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
            w.getAdapter().getView(1, row, w);
            assertEquals(padding, new Rect(row.getPaddingLeft(), row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom()));
        }

        // A casing set after the picker is sized is drawn over all of it
        WheelContainer container = new WheelContainer(activity);
        // Measured, laid out at 100x200 and drawn once before any casing exists.
        layOut(container);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
        container.draw(canvas);
        ColorDrawable casing = new ColorDrawable(0xFF455A64);
        // A casing set after layout must be given bounds by the next draw, covering the full
        // frame.
        container.setCasingDrawable(casing);
        container.draw(canvas);
        assertEquals(new Rect(0, 0, 100, 200), casing.getBounds());
    }

    /**
     * Exact 100x200 specs followed by a layout at the same size, so measured and actual sizes
     * agree.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 200);
    }
}

/*
 * Exercises ScrollableTabWidget, SegmentedButton and SegmentedButtonGroup through their public
 * calls and the click paths a user would take. The tab tests measure and lay out a 250x40 strip of
 * 100 px tabs so scroll offsets can be worked out by hand. The button tests check that checked
 * state survives clicks and saved state. The group is built with beginLayout, addAction and
 * endLayout: one test runs unregistered and expects the build to fail at its first button, while
 * two register a key that fails the check and call LibraryStartTest.unregister in finally.
 */
package com.bralavo.widget.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.InflateException;
import android.view.View.MeasureSpec;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.bralavo.components.BralaVoLib;
import com.bralavo.interfaces.ActionInterfaces.Item.ActionItem;
import com.bralavo.pro.LibraryStartTest;
import com.bralavo.pro.TintDrawable;

import org.alvinia.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Tabs and segmented buttons, as far as the library's licence check lets them run. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Shared application context, and every view here is created fresh in its own test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tabSelectionScrollsTheStripAndTheDrawStopsAtTheCheck() {
        // Built with an empty attribute set, and the scroll arithmetic below relies on its 24 px
        // arrow.
        ScrollableTabWidget tabs = new ScrollableTabWidget(context, Robolectric.buildAttributeSet().build());
        ((ScrollableTabWidget.TabStripView) tabs.getTabParent()).setDividerDrawable(R.drawable.bralavo_tab_strip);
        // The divider drawable is set before the tabs go in, so each gap between tabs carries it,
        // and five 100 px tabs plus dividers are about twice the 250 px measured below, leaving
        // later tabs out of view.
        for (int i = 0; i < 5; i++) {
            TextView tab = new TextView(context);
            tab.setLayoutParams(new android.widget.LinearLayout.LayoutParams(100, 40));
            tabs.addTab(tab);
        }
        List<Integer> selected = new ArrayList<>();
        // The listener both records the index and selects the tab, so the later checks on the
        // current tab and selection state rest on this call.
        tabs.setTabSelectionListener((index, clicked) -> {
            selected.add(index);
            tabs.setCurrentTab(index);
        });
        // Exact 250x40 specs fix the visible width, so the widget cannot grow to fit its tabs.
        tabs.measure(MeasureSpec.makeMeasureSpec(250, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 250, 40);
        assertEquals(5, tabs.getTabCount());

        // Tab 3 lies past the visible end: it is selected and the strip scrolls tab 1 (left 108,
        // after tab 0 and an 8 px divider) to just right of the 24 px arrow.
        tabs.getChildTabViewAt(3).performClick();
        // The click reaches the listener exactly once, with index 3.
        assertEquals(List.of(3), selected);
        assertEquals(3, tabs.getCurrentTab());
        assertTrue(tabs.getChildTabViewAt(3).isSelected());
        assertFalse(tabs.getChildTabViewAt(0).isSelected());
        // The widget's first child is the horizontal scroller that holds the strip.
        HorizontalScrollView scroller = (HorizontalScrollView) tabs.getChildAt(0);
        // Under Robolectric, SystemClock.sleep advances the clock, so computeScroll finishes the
        // smooth scroll at its end value.
        SystemClock.sleep(1000);
        scroller.computeScroll();
        assertEquals(108 - 24, scroller.getScrollX());

        // Drawing asks the library's services, which an unlicensed app does not have.
        Canvas canvas = new Canvas(Bitmap.createBitmap(250, 40, Bitmap.Config.ARGB_8888));
        assertThrows(NullPointerException.class, () -> tabs.draw(canvas));
    }

    @Test
    public void tabsRemovedAndFewerAddedBackSelectTheirFirst() {
        ScrollableTabWidget tabs = new ScrollableTabWidget(context, Robolectric.buildAttributeSet().build());
        for (int i = 0; i < 3; i++)
            tabs.addTab(new TextView(context));
        // The last of three tabs is selected before all are removed, so the old index 2 points
        // past the single tab added back.
        tabs.setCurrentTab(2);
        tabs.removeAllTabs();
        tabs.addTab(new TextView(context));
        // Selecting index 0 after the rebuild must leave tab 0 both current and marked selected,
        // despite the stale index.
        tabs.setCurrentTab(0);
        assertEquals(0, tabs.getCurrentTab());
        assertTrue(tabs.getChildTabViewAt(0).isSelected());
    }

    @Test
    public void segmentedButtonIsCheckedByAClickAndKeepsItInItsState() {
        // The text comes from the platform text attribute, and the button is clickable without
        // being told to be.
        SegmentedButton button = new SegmentedButton(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "Week").build());
        assertEquals("Week", button.getText().toString());
        assertTrue(button.isClickable());
        List<Boolean> changes = new ArrayList<>();
        button.setOnCheckedChangeListener((view, checked) -> changes.add(checked));

        // Two clicks leave the button checked and report only one change, so a click on a checked
        // button does not uncheck it.
        button.performClick();
        button.performClick();
        assertTrue(button.isChecked());
        assertEquals(List.of(true), changes);

        // The saved state carries the checked flag: unchecking after the save and restoring brings
        // back checked.
        Parcelable state = button.onSaveInstanceState();
        button.setChecked(false);
        button.onRestoreInstanceState(state);
        assertTrue(button.isChecked());
    }

    @Test
    public void segmentedGroupTakesNoChildrenButItsOwnAndBuildsThemOnlyPastTheCheck() {
        SegmentedButtonGroup group = new SegmentedButtonGroup(context, Robolectric.buildAttributeSet().build());
        // addView from outside throws UnsupportedOperationException, so children come only from
        // the group's own building.
        assertThrows(UnsupportedOperationException.class, () -> group.addView(new TextView(context)));

        // Unlicensed, building the buttons asks the library's services at the first one.
        InflateException gate = assertThrows(InflateException.class,
                () -> group.beginLayout().addAction(new ActionItem("Day")).endLayout());
        // The InflateException wraps the NullPointerException from the first button, and the
        // failed build leaves no child behind.
        assertTrue(gate.getCause() instanceof NullPointerException);
        assertEquals(0, group.getChildCount());
    }

    @Test
    public void segmentedGroupKeepsOneButtonCheckedUnderAKeyThatFailsTheCheck() throws Exception {
        // A try/finally so that LibraryStartTest.unregister runs even when an assertion fails.
        try {
            // A key that fails the check gives the library's trial task, so the buttons are built.
            BralaVoLib.register("not-a-key-of-this-app", RuntimeEnvironment.getApplication());
            // Style 1 and a green colour, which comes back as the tint on a button's background,
            // checked on the first.
            SegmentedButtonGroup group = new SegmentedButtonGroup(context, Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.bralavo_style, "1")
                    .addAttribute(R.attr.bralavo_color, "#FF00FF00")
                    .build());
            ActionItem day = new ActionItem("Day"), week = new ActionItem("Week"), month = new ActionItem("Month");
            // The builder calls chain, and the three actions become three SegmentedButton children
            // in the order added.
            group.beginLayout().addAction(day).addAction(week).addAction(month).endLayout();
            assertEquals(3, group.getChildCount());
            SegmentedButton first = (SegmentedButton) group.getChildAt(0);
            assertEquals("Day", first.getText().toString());
            assertEquals(0xFF00FF00, ((TintDrawable) first.getBackground()).getTintColor());
            List<ActionItem> checked = new ArrayList<>();
            group.setOnCheckedChangeListener((g, item) -> checked.add(item));

            // Two clicks and a check() call each move the single checked button, and the listener
            // sees all three in order.
            group.getActionView(day).performClick();
            group.getActionView(week).performClick();
            group.check(month);
            assertFalse(((SegmentedButton) group.getActionView(day)).isChecked());
            assertFalse(((SegmentedButton) group.getActionView(week)).isChecked());
            assertTrue(((SegmentedButton) group.getActionView(month)).isChecked());
            // getCheckedSegmentedButtonAction returns the same ActionItem instance that was
            // checked, not a copy.
            assertSame(month, group.getCheckedSegmentedButtonAction());
            assertEquals(Arrays.asList(day, week, month), checked);
        } finally {
            LibraryStartTest.unregister();
        }
    }

    @Test
    public void segmentedGroupForgetsAnUncheckedButtonAndAnEarlierLayout() throws Exception {
        // The same registration as the test above, undone in its finally block.
        try {
            BralaVoLib.register("not-a-key-of-this-app", RuntimeEnvironment.getApplication());
            SegmentedButtonGroup group = new SegmentedButtonGroup(context, Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.bralavo_style, "1").build());
            ActionItem day = new ActionItem("Day"), week = new ActionItem("Week");
            group.beginLayout().addAction(day).addAction(week).endLayout();
            List<ActionItem> checked = new ArrayList<>();
            group.setOnCheckedChangeListener((g, item) -> checked.add(item));

            // The checked button unchecked leaves nothing checked.
            group.check(week);
            ((SegmentedButton) group.getActionView(week)).setChecked(false);
            // Unchecking the checked button directly, not through the group, still clears the
            // group's checked action and calls the listener with null.
            assertNull(group.getCheckedSegmentedButtonAction());
            assertEquals(Arrays.asList(week, null), checked);

            // The same actions laid out again start with none checked, and check() checks their button.
            group.check(day);
            // day was checked just before this rebuild with the same ActionItem objects, yet
            // afterwards nothing is checked, so the earlier check does not survive a new layout.
            group.beginLayout().addAction(day).addAction(week).endLayout();
            assertNull(group.getCheckedSegmentedButtonAction());
            // getActionView must now return the rebuilt day button, since check() marks it and the
            // assertion reads it back.
            group.check(day);
            assertTrue(((SegmentedButton) group.getActionView(day)).isChecked());
            assertSame(day, group.getCheckedSegmentedButtonAction());
        } finally {
            LibraryStartTest.unregister();
        }
    }
}

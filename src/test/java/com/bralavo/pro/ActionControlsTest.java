/*
 * Robolectric tests that build the library's action controls inside one set-up Activity per test
 * instance and drive them the way a user would, with clicks, synthetic touch events and
 * main-looper time. Each ActionItem made by action() appends its title to clicked, so a test can
 * check which actions fired and in what order. trial() wraps the checks that need the library to
 * pass its first call. It pauses Choreographer frames, registers a failing key, and in a finally
 * block always resets the process-wide manager through LibraryStartTest.unregister. Checks that
 * need no services, such as measuring path-menu and dashboard layouts, drawer gestures and app-bar
 * clicks, run unregistered.
 */
package com.bralavo.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralavo.components.BralaVoLib;
import com.bralavo.interfaces.ActionInterfaces.Item.ActionItem;
import com.bralavo.interfaces.ActionInterfaces.Layout.ActionLayoutInterface;
import com.bralavo.widget.action.ActionDrawer;
import com.bralavo.widget.action.ActionPathMenu;
import com.bralavo.widget.action.DropDownMenu;
import com.bralavo.widget.action.QuickActionBar;
import com.bralavo.widget.action.QuickActionGrid;
import com.bralavo.widget.action.QuickActionList;
import com.bralavo.widget.action.QuickPopover;
import com.bralavo.widget.action.QuickTooltip;
import com.bralavo.widget.appbar.EnhancedColorAppBar;
import com.bralavo.widget.appbar.StandardAppBar;
import com.bralavo.widget.appbar.StandardColorAppBar;
import com.bralavo.widget.dashboard.MultiPageDashboard;
import com.bralavo.widget.dashboard.StandardDashboard;

import org.alvinia.R;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The action popups, path menu, drawer, app bars and dashboards, each as far as the licence check
 * lets it run: the app bars, drawer and dashboards stop at their first draw, so they run
 * unlicensed; the popups stop at show and the path menu at layout, so they run under a key that
 * fails the check (the library's trial task).
 */
@RunWith(RobolectricTestRunner.class)
public class ActionControlsTest {

    /**
     * JUnit makes a new instance for each test, so every test gets a freshly resumed Activity and
     * an empty clicked list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> clicked = new ArrayList<>();

    private ActionItem action(String title) {
        // Each item's listener appends the title it was built with, so the list shows which
        // actions fired and in what order.
        return new ActionItem(title, icon()).setOnActionListener((view, item) -> clicked.add(item.getTitle()));
    }

    private Drawable icon() {
        return activity.getResources().getDrawable(R.drawable.ic_action_play);
    }

    private static void idle(int millis) {
        // Moves the paused main looper's clock on by millis and runs the tasks due by then.
        // idle(0) runs only what is already due, such as a pending layout pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the job registered with a key that fails the check; the trial ends the app 100 ms on. */
    private static void trial(ThrowingRunnable job) throws Throwable {
        try {
            // Frames come only as the clock is moved, 1 ms apart, so that the job runs within the trial.
            ShadowChoreographer.setPaused(true);
            ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
            // Registering with this key takes the trial path, whose end is timed from here. The
            // checks inside job must use well under 100 ms of looper time.
            BralaVoLib.register("not-a-key-of-this-app", RuntimeEnvironment.getApplication());
            job.run();
        } finally {
            // The reset runs even when the job fails, so later tests in the process still start
            // unregistered.
            LibraryStartTest.unregister();
        }
    }

    /** Clicks the view that shows the title: a cell of a grid through the grid, as a tap would. */
    private static void click(View root, String title) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        // The first matching view may be a label inside the clickable cell, so the loop climbs to
        // the nearest ancestor that has a click listener.
        View view = found.get(0);
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        // A cell of an AdapterView is clicked through the adapter view with its position, so the
        // item-click listener fires as it would for a tap.
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> grid = (AdapterView<?>) view.getParent();
            grid.performItemClick(view, grid.getPositionForView(view), 0);
        } else {
            view.performClick();
        }
    }

    @Test
    public void popupsShowAtAnAnchorAndReportAClick() throws Throwable {
        Button anchor = new Button(activity);
        // The anchor is made the content and laid out by idle(0) before any popup is shown against
        // it.
        activity.setContentView(anchor);
        idle(0);
        // Unlicensed, a popup is built with its actions, and its show stops at the library's services.
        DropDownMenu unlicensed = new DropDownMenu(activity);
        unlicensed.addAction(action("one"));
        // Unlicensed, show fails before the popup window opens, as the next assert confirms.
        assertThrows(NullPointerException.class, () -> unlicensed.show(anchor));
        assertFalse(unlicensed.isShowing());

        trial(() -> {
            // The three popups go through the same BasePopup calls. Each adds two actions, shows,
            // then dismisses itself after the second is clicked.
            for (BasePopup popup : new BasePopup[] {new DropDownMenu(activity), new QuickActionBar(activity),
                    new QuickActionGrid(activity)}) {
                popup.addAction(action("one"));
                popup.addAction(action("two"));
                popup.show(anchor);
                // One ms of looper time, which is one paused frame, lets the shown popup finish
                // its work before the asserts.
                idle(1);
                assertTrue(popup.isShowing());
                click(popup.getPopupView(), "two");
                idle(1);
                assertFalse(popup.isShowing());
            }
            // The list popup shows and dismisses with no idle between, so these steps take none of
            // the trial's time.
            QuickActionList list = new QuickActionList(activity);
            list.addAction(action("one"));
            list.addAction(action("two"));
            list.show(anchor);
            assertTrue(list.isShowing());
            click(list.getContent(), "two");
            assertFalse(list.isShowing());
            // Three popups and the list each reported "two" once, and "one" was never clicked.
            assertEquals(Arrays.asList("two", "two", "two", "two"), clicked);

            TextView content = new TextView(activity);
            QuickPopover popover = new QuickPopover(activity, content);
            popover.show(anchor);
            assertTrue(popover.isShowing());
            // The popover keeps and returns the very content view it was given.
            assertSame(content, popover.getContentView());
            QuickTooltip tooltip = new QuickTooltip(activity);
            tooltip.setTips("Tip", "more");
            tooltip.show(anchor, true);
            assertTrue(tooltip.isShowing());
            // The trial's answer to the controls' calls.
            assertEquals(Operation.messageA, ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void pathMenuOpensAndReportsAClick() throws Throwable {
        // A line's offset is its angle: 90 puts the action below the centre, the spacing apart.
        ActionPathMenu line = new ActionPathMenu(activity);
        // The action's offset from the centre is half the centre's width, plus the 10 spacing,
        // plus half the action's width. With both 48 wide that is 24 + 10 + 24 = 58.
        line.beginLinearLayout(new View(activity)).addAction(action("one")).setLineParams(10, 90).endLayout();
        // An arc with a single action has no gaps to spread.
        ActionPathMenu arc = new ActionPathMenu(activity);
        arc.beginCircularLayout(new View(activity)).addAction(action("one")).endLayout();
        for (ActionPathMenu menu : new ActionPathMenu[] {line, arc})
            menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The positions follow the order the views were added: the action first, then the centre.
        PathMenuLayout.ItemBounds item = ((PathMenuLayout) line.getChildAt(0)).itemPositions[0];
        PathMenuLayout.ItemBounds centre = ((PathMenuLayout) line.getChildAt(0)).itemPositions[1];
        assertEquals(0, item.offsetX);
        assertEquals(centre.width / 2 + 10 + item.width / 2, item.offsetY);

        trial(() -> {
            ActionPathMenu menu = new ActionPathMenu(activity);
            ImageView center = new ImageView(activity);
            center.setImageDrawable(icon());
            menu.beginCircularLayout(center).addAction(action("one")).addAction(action("two")).endLayout();
            // Attaching and idling 1 ms lays the menu out within the trial. It starts collapsed.
            activity.setContentView(menu);
            idle(1);
            PathMenuLayout layout = (PathMenuLayout) menu.getChildAt(0);
            assertFalse(layout.isExpanded());

            // A click on the centre starts expanding: each item turns visible with an animation of
            // its own.
            center.performClick();
            for (int i = 0; i < 2; i++) {
                assertEquals(View.VISIBLE, layout.getChildAt(i).getVisibility());
                // The test window draws no frames, so each animation is run to its end by hand.
                finish(layout.getChildAt(i).getAnimation());
            }
            // The last item's end turns the menu to expanded; taps are taken again 5 ms on.
            idle(10);
            idle(10);
            assertTrue(layout.isExpanded());

            // Child 1 is the second action, so "two" is the only title recorded.
            layout.getChildAt(1).performClick();
            assertEquals(Arrays.asList("two"), clicked);
        });
    }

    @Test
    public void lineMenuPlacesActionsAddedAfterItsCentre() {
        // Angle 90 lays the line downward from the centre, with 10 between neighbours.
        LinearPathMenuLayout line = new LinearPathMenuLayout(activity, 90, 10);
        for (int i = 0; i < 3; i++) {
            ImageView view = new ImageView(activity);
            view.setImageDrawable(icon());
            // The first view becomes the centre and the other two become actions, so at[0] is the
            // centre at offset 0.
            if (i == 0)
                line.addCenterView(view, View.NO_ID);
            else
                line.addItemView(view, action("item"));
        }
        line.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        PathMenuLayout.ItemBounds[] at = line.itemPositions;
        assertEquals(0, at[0].offsetY);
        assertEquals(at[0].width / 2 + 10 + at[1].width / 2, at[1].offsetY);
        // Each action sits one spacing below the previous one: its offset is the previous offset,
        // plus both half-widths, plus 10.
        assertEquals(at[1].offsetY + at[1].width / 2 + 10 + at[2].width / 2, at[2].offsetY);
    }

    /** Ends the animation as its frames would (the test's window draws no frames). */
    private static void finish(Animation animation) {
        long now = AnimationUtils.currentAnimationTimeMillis();
        // The first call starts the animation at now. The second, 1000 ms later, is past its end,
        // provided it lasts under a second, so the animation ends and runs its end listener.
        animation.getTransformation(now, new Transformation());
        animation.getTransformation(now + 1000, new Transformation());
    }

    private static void touch(View view, int action, long downTime, long time, float x) {
        // Every event is at y = 100 with no meta state, so only x and the times change between
        // calls. Recycling returns the event to the pool once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, 100, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void drawerOpensClosesAndKeepsItsState() {
        for (ActionDrawer.DrawerPosition position : ActionDrawer.DrawerPosition.values()) {
            // Every drawer position gets a fresh Activity, so the drawer of one pass never sees
            // the views of another.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            TextView content = new TextView(activity);
            activity.setContentView(content);
            TextView menu = new TextView(activity);
            ActionDrawer drawer = new ActionDrawer.Builder(activity, new ActionDrawer.Callback() {
                public boolean onPrepareDrawerView(View holder) {
                    return true;
                }

                public View onCreateDrawerView() {
                    return menu;
                }
            }).setDrawerPosition(position).build();
            List<Integer> states = new ArrayList<>();
            drawer.setOnDrawerStateChangeListener((oldState, newState) -> states.add(newState));
            idle(0);
            DrawerBase container = (DrawerBase) drawer.getContainer();
            // The builder moves the Activity's content into the drawer's content container.
            assertSame(container.getContentContainer(), content.getParent());
            assertEquals(position, drawer.getDrawerPosition());

            // A swipe from the edge opens it.
            boolean left = position == ActionDrawer.DrawerPosition.LEFT;
            int width = container.getWidth();
            // The swipe starts 5 px inside the edge the drawer opens from and moves 200 px inward
            // in two steps within 40 ms.
            float edge = left ? 5 : width - 5;
            float step = left ? 100 : -100;
            long down = SystemClock.uptimeMillis();
            touch(container, MotionEvent.ACTION_DOWN, down, down, edge);
            touch(container, MotionEvent.ACTION_MOVE, down, down + 20, edge + step);
            touch(container, MotionEvent.ACTION_MOVE, down, down + 40, edge + 2 * step);
            touch(container, MotionEvent.ACTION_UP, down, down + 40, edge + 2 * step);
            // 700 ms of looper time lets the opening settle to its end.
            idle(700);
            assertEquals(ActionDrawer.STATE_DRAWER_OPEN, drawer.getDrawerState());
            assertSame(menu, container.getDrawerContainer().getChildAt(0));
            // Open, the content is moved aside by 80% of the container width, to the right for a
            // left drawer and to the left otherwise. For example, a width of 480 gives 384.
            assertEquals((left ? 1 : -1) * (int) (width * 0.8f), (int) container.getContentContainer().getTranslationX());

            // Its state is kept; a tap on the content closes it.
            Parcelable state = drawer.onSaveInstanceState();
            // The tap lands on the side the open drawer leaves showing, 5 px from the far edge.
            float onContent = left ? width - 5 : 5;
            touch(container, MotionEvent.ACTION_DOWN, down + 100, down + 100, onContent);
            touch(container, MotionEvent.ACTION_UP, down + 100, down + 110, onContent);
            // Closing starts at the touch up, before any looper time passes.
            assertEquals(ActionDrawer.STATE_DRAWER_CLOSING, drawer.getDrawerState());
            idle(700);
            assertFalse(drawer.isDrawerVisible());
            assertEquals(0, (int) container.getContentContainer().getTranslationX());
            drawer.onRestoreInstanceState(state);
            assertTrue(drawer.isDrawerVisible());
            // The restore goes straight to open, with no opening step, after the swipe's drag,
            // open and the tap's close.
            assertEquals(Arrays.asList(ActionDrawer.STATE_DRAWER_DRAGGING, ActionDrawer.STATE_DRAWER_OPENING,
                    ActionDrawer.STATE_DRAWER_OPEN, ActionDrawer.STATE_DRAWER_CLOSING, ActionDrawer.STATE_DRAWER_CLOSED,
                    ActionDrawer.STATE_DRAWER_OPEN), states);
        }
    }

    @Test
    public void appBarReportsClicksAndShowsProgress() {
        StandardAppBar bar = new StandardAppBar(activity);
        ActionItem one = action("one"), refresh = action("refresh");
        // The progress action is shown as a view of its own, which showProgress swaps for a
        // progress indicator.
        bar.beginAppBarLayout().setTitleAction(new ActionItem("Title")).addAction(one, false)
                .setProgressAction(refresh).endLayout();
        activity.setContentView(bar);
        idle(0);
        // Both views are clickable before the bar is ever drawn, so the clicks run unlicensed.
        bar.getActionView(one).performClick();
        bar.getActionView(refresh).performClick();
        assertEquals(Arrays.asList("one", "refresh"), clicked);

        bar.showProgress(true);
        assertEquals(View.GONE, bar.getActionView(refresh).getVisibility());
        // The progress indicator is the bar's last child, shown in the refresh action's place
        // while progress runs.
        View progress = bar.getChildAt(bar.getChildCount() - 1);
        assertEquals(View.VISIBLE, progress.getVisibility());
        bar.showProgress(false);
        assertEquals(View.GONE, progress.getVisibility());

        // The tinted bars, built in code, have no separator to tint.
        new StandardColorAppBar(activity).setTintColor(0xFF1565C0);
        new EnhancedColorAppBar(activity).setTintColor(0xFF1565C0);

        // Unlicensed, the bar stops at its first draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        // Setup and clicks run unlicensed, but the first draw reaches the missing services.
        assertThrows(NullPointerException.class, () -> bar.draw(canvas));
    }

    @Test
    public void appBarShowsASeparatorOfParentWidthAsOnePixel() {
        // The width attribute is a dimension, so match_parent comes as -1px; a colour has no width.
        StandardAppBar bar = new StandardAppBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bralavo_icon, "@android:color/black")
                .addAttribute(R.attr.bralavo_height, "-1px").build());
        bar.beginAppBarLayout().addAction(action("one"), false).addAction(action("two"), false).endLayout();
        // Two actions with one separator between them.
        assertEquals(3, bar.getChildCount());
        // The -1px height, the width of match_parent, gives the separator a width of 1 pixel.
        assertEquals(1, bar.getChildAt(1).getLayoutParams().width);
    }

    @Test
    public void tintedAppBarWithoutBackgroundTintsItsSeparator() {
        EnhancedColorAppBar bar = new EnhancedColorAppBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bralavo_icon, "@android:color/black")
                .addAttribute(R.attr.bralavo_color, "#FF1565C0").build());
        bar.beginAppBarLayout().addAction(action("one"), false).addAction(action("two"), false).endLayout();
        // With no background set, the separator, the ImageView between the two actions, is tinted
        // with the bar's colour.
        assertEquals(0xFF1565C0, ((TintDrawable) ((ImageView) bar.getChildAt(1)).getDrawable()).getTintColor());
    }

    @Test
    public void dashboardPagesActionsBeyondOnePage() {
        MultiPageDashboard dashboard = new MultiPageDashboard(activity);
        ActionLayoutInterface layout = dashboard.beginLayout();
        for (int i = 0; i < 8; i++)
            layout.addAction(action("action " + i));
        layout.endLayout();
        activity.setContentView(dashboard);
        idle(0);
        // Two columns by three rows a page.
        assertEquals(2, ((DashboardBase) dashboard).getPageCount());
        // "action 7" is on the second page, and click() reaches it without a swipe.
        click(dashboard, "action 7");
        assertEquals(Arrays.asList("action 7"), clicked);

        StandardDashboard single = new StandardDashboard(activity);
        ActionLayoutInterface full = single.beginLayout();
        for (int i = 0; i < 7; i++)
            full.addAction(action("action " + i));
        // A single-page dashboard holds 6 actions, so the seventh is refused only when the layout
        // ends.
        assertThrows(IllegalStateException.class, full::endLayout);
    }

    /** A dashboard of that many actions, two columns by three rows a page, shown. */
    private MultiPageDashboard shownDashboard(int actions, ViewGroup.LayoutParams params) {
        MultiPageDashboard dashboard = new MultiPageDashboard(activity);
        ActionLayoutInterface layout = dashboard.beginLayout();
        for (int i = 0; i < actions; i++)
            layout.addAction(action("action " + i));
        layout.endLayout();
        // The layout params size the dashboard, so each test picks the page width its checks rely
        // on.
        activity.setContentView(dashboard, params);
        idle(0);
        return dashboard;
    }

    @Test
    public void dashboardKeepsALaterPagesCellsOnThatPage() {
        // Two 48px cells fill a 96px page: no gap between them.
        MultiPageDashboard dashboard = shownDashboard(8, new ViewGroup.LayoutParams(96, 400));
        ViewGroup second = (ViewGroup) ((DashboardBase) dashboard).getPage(1);
        // The second page starts one page width in from the first.
        assertEquals(96, second.getLeft());
        // The second cell ends at the page's right edge, so the first ends at 48 and the second
        // spans 48 to 96.
        assertEquals(second.getWidth(), second.getChildAt(1).getRight());
    }

    @Test
    public void dashboardReportsThePageADragSettlesOn() {
        Workspace workspace = ((DashboardBase) shownDashboard(8, new ViewGroup.LayoutParams(-1, -1))).workspace;
        List<Integer> changed = new ArrayList<>();
        workspace.addListener(new Workspace.PageListener() {
            public void onPageSelected(int page) { }
            public void onScrolled(int targetX) { }
            public void onPageChanged(int page) { changed.add(page); }
        });
        long down = SystemClock.uptimeMillis();
        // A 100 px leftward drag over 200 ms, released 800 ms later with no motion, so the settle
        // does not come from a fling's speed.
        touch(workspace, MotionEvent.ACTION_DOWN, down, down, 200);
        touch(workspace, MotionEvent.ACTION_MOVE, down, down + 100, 150);
        touch(workspace, MotionEvent.ACTION_MOVE, down, down + 200, 100);
        touch(workspace, MotionEvent.ACTION_UP, down, down + 1000, 100);
        // No change is reported while the scroll is still moving.
        assertEquals(Arrays.asList(), changed);
        idle(1000);
        // After the looper time, the scroll runs only when computeScroll is called, since no
        // frames draw it. The second call comes after the first has moved the scroll to its end.
        workspace.computeScroll();
        workspace.computeScroll();
        assertEquals(1, workspace.getCurrentPage());
        assertEquals(Arrays.asList(1), changed);
    }

    @Test
    public void pageIndicatorCentresAnEvenCountAndRefusesAPlainImage() {
        // 24 actions at 6 a page make 4 pages, so 4 dots are expected.
        PageIndicator indicator = ((DashboardBase) shownDashboard(24, new ViewGroup.LayoutParams(-1, -1))).indicator;
        List<Float> dots = new ArrayList<>();
        // The canvas records each dot's x instead of drawing, so the indicator's draw can be
        // checked without a real surface.
        indicator.draw(new Canvas() {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) { dots.add(x); }
        });
        assertEquals(4, dots.size());
        // With an even count no dot is in the middle, so the pair at the ends is checked: their
        // midpoint is the view's centre.
        assertEquals(indicator.getWidth() / 2f, (dots.get(0) + dots.get(3)) / 2, 0.5f);

        // A plain drawable passed as the indicator's image attribute is refused when the dashboard
        // is built.
        assertThrows(IllegalArgumentException.class, () -> new MultiPageDashboard(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.bralavo_image, "@drawable/ic_action_play").build()));
    }
}

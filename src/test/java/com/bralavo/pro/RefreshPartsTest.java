/*
 * Checks two pull-to-refresh pieces under Robolectric. The first is an edge detector that reports
 * whether a list's top and bottom edges are in view. The second is a refresh task that runs a
 * listener's before, background and after steps. The edge test lays out the same 300 by 400 list
 * three times: empty, filled, then scrolled to its end. The task test records each step's name and
 * runs the task. It blocks for the background result, then drains the main looper before it checks
 * the order of the steps and the emptied registry.
 */
package com.bralavo.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bralavo.interfaces.OnRefreshListener;
import com.bralavo.widget.pull2refresh.VerticalEdgeDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The pull-to-refresh parts: the edges of a list, and a refresh's three steps. */
@RunWith(RobolectricTestRunner.class)
public class RefreshPartsTest {

    @Test
    public void edgesOfAList() {
        // setup() takes the activity through create, start and resume, so the list gets a live
        // context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VerticalEdgeDetector edges = new VerticalEdgeDetector();
        ListView list = new ListView(activity);
        layout(list);
        // An empty list shows both edges at once.
        assertTrue(edges.isTopEdgeVisible(list) && edges.isBottomEdgeVisible(list));

        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Collections.nCopies(50, "row")));
        // Fifty rows overflow the 400 px height, so only the top edge stays in view.
        layout(list);
        assertTrue(edges.isTopEdgeVisible(list));
        assertFalse(edges.isBottomEdgeVisible(list));

        // Selecting the last row scrolls to it only once the list is laid out again.
        list.setSelection(49);
        layout(list);
        assertFalse(edges.isTopEdgeVisible(list));
        assertTrue(edges.isBottomEdgeVisible(list));
    }

    /**
     * Measures exactly 300 by 400 and lays the list out at the origin, so every check sees the
     * same viewport.
     */
    private static void layout(ListView list) {
        list.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 400);
    }

    @Test
    public void refreshTaskRunsTheListenersStepsInOrder() throws Exception {
        // Synchronized because the background step adds to it from another thread.
        final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
        final Thread main = Thread.currentThread();
        SparseArray<RefreshTask> running = new SparseArray<>();
        RefreshTask task = new RefreshTask(new OnRefreshListener() {
            public void onBeforeRefresh() { steps.add("before"); }
            // Fails the test if the background step runs on the test's own thread.
            public void refreshInBackground() { assertNotSame(main, Thread.currentThread()); steps.add("refresh"); }
            public void onAfterRefresh() { steps.add("after"); }
        }, running);
        // The task is registered under key 7, and the test expects the registry to be empty once
        // the task has finished.
        running.put(7, task);

        task.execute();
        // get() waits for the background step, but the after step runs on the main looper, so that
        // looper must be idled before the order is checked.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("before", "refresh", "after"), steps);
        assertEquals(0, running.size());
    }
}

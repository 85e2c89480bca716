/*
 * Exercises gallery widgets from two packages: reflection galleries and flow views. Each gets a
 * ten-item adapter of tagged 50 by 50 spaces and a fixed 480 by 200 layout. The tests check
 * selection and centring, how the library's check stops drawing or layout, and clicks on a wall's
 * cells. They also cover swapping or re-attaching adapters, a taller wall and the effect strengths
 * of a carousel and of effect layouts. Tags carry adapter positions, so any item view can be
 * traced back to its slot.
 */
package com.bralavo.widget.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Space;

import com.bralavo.internal.core.pub.LicenseCheck;
import com.bralavo.pro.ReflectionGallery;
import com.bralavo.ui.widgets.gallery.GalleryFlowView;
import com.bralavo.ui.widgets.gallery.ViewEffectLayout;
import com.bralavo.widget.layouts.ReflectionLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleriesTest {

    /**
     * The application context is enough for widgets that need no window.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Ten items of 50 x 50, each tagged with its position. */
    static class Items extends BaseAdapter {
        public int getCount() { return 10; }
        public Object getItem(int position) { return position; }
        public long getItemId(int position) { return position; }
        public View getView(int position, View convertView, ViewGroup parent) {
            // A Space draws nothing but measures to its minimum size, so each item is 50 by 50.
            View view = new Space(RuntimeEnvironment.getApplication());
            view.setMinimumWidth(50);
            view.setMinimumHeight(50);
            // The tag records the adapter position, which the checks read back.
            view.setTag(position);
            return view;
        }
    }

    /**
     * Every gallery here gets the same exact 480 by 200 size, so its centre is at x 240.
     */
    static void layout(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 200);
    }

    @Test
    public void eachGallerySelectsAndCentresAnItem() {
        for (ReflectionGallery gallery : new ReflectionGallery[] { new GalleryFlowCover(context), new GalleryFlowZoom(context),
                new GalleryFlowTrain(context), new GalleryFlowScale(context), new GalleryFlowCarousel(context) }) {
            gallery.setAdapter(new Items());
            // Laid out before and again after selecting, so that the selection moves the items.
            layout(gallery);
            gallery.setSelection(3);
            layout(gallery);
            assertEquals(3, gallery.getSelectedItemPosition());
            // The selected view wraps the item; only the wrapped view carries the tag.
            assertEquals(3, gallery.getSelectedWrappedView().getTag());
            assertCentred(gallery.getSelectedView());
            // Unlicensed, the first draw stops at the library's services.
            NullPointerException noServices = assertThrows(NullPointerException.class, () -> gallery.draw(canvas()));
            assertTrue(noServices.getMessage().contains("advance()"));
        }
    }

    @Test
    public void eachFlowViewSelectsAndCentresAnItemAndItsEffectLayoutsAskTheCheck() {
        for (GalleryFlowView gallery : new GalleryFlowView[] { new com.bralavo.ui.widgets.gallery.GalleryFlowCover(context),
                new com.bralavo.ui.widgets.gallery.GalleryFlowZoom(context), new com.bralavo.ui.widgets.gallery.GalleryFlowScale(context),
                new com.bralavo.ui.widgets.gallery.GalleryFlowCarousel(context) }) {
            gallery.setAdapter(new Items());
            layout(gallery);
            gallery.setSelection(3);
            layout(gallery);
            assertEquals(3, gallery.getSelectedView().getTag());
            assertCentred(gallery.getSelectedView());
            // Unlike the reflection galleries, these flow views draw without throwing.
            gallery.draw(canvas());
        }

        GalleryFlowView gallery = new com.bralavo.ui.widgets.gallery.GalleryFlowCover(context);
        gallery.setAdapter(new Items() {
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each item is wrapped in an effect layout, so the gallery's layout reaches the
                // effect layouts.
                ViewEffectLayout layout = new ViewEffectLayout(parent.getContext());
                layout.addView(super.getView(position, null, parent));
                return layout;
            }
        });
        // The check answers with the library's services, which an unlicensed app has not.
        assertNull(LicenseCheck.check(10012013, View.class, gallery, new Object[0]));
        // Laying out the gallery lays out the effect layouts, and the test expects that to throw
        // with perform() in the message.
        NullPointerException refused = assertThrows(NullPointerException.class, () -> layout(gallery));
        assertTrue(refused.getMessage().contains("perform()"));
    }

    @Test
    public void wallReportsTheCellClicked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GalleryFlowWall wall = new GalleryFlowWall(activity);
        wall.setAdapter(new Items());
        wall.setSelection(1);
        // A 480 by 300 wall is attached to a window and laid out when the looper is idled.
        activity.setContentView(wall, new ViewGroup.LayoutParams(480, 300));
        shadowOf(Looper.getMainLooper()).idle();
        // Three cells a column: the second column holds items 3 to 5.
        GalleryFlowWall.Row row = (GalleryFlowWall.Row) wall.getSelectedWrappedView();
        // Column 1 starts at item 3 when each column has three cells, so its cell 1 holds item 4.
        GalleryFlowWall.Cell cell = row.getCell(1);
        assertEquals(4, cell.getCellView().getTag());

        // The cell's screen position; 10 px in from its corner is inside it.
        int[] at = new int[2];
        cell.getLocationOnScreen(at);
        List<Integer> clicked = new ArrayList<>();
        wall.setOnCellClickListener((parent, view, position, id) -> clicked.add(position));
        // A down and an up 50 ms apart at the same point make a tap, which the wall reports with
        // the cell's position.
        wall.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        wall.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
        assertEquals(Arrays.asList(4), clicked);
    }

    @Test
    public void eachGalleryEmptiesOnANullAdapterAndTakesANewOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (android.widget.Gallery gallery : new android.widget.Gallery[] { new GalleryFlowCover(context), new GalleryFlowWall(activity),
                new com.bralavo.ui.widgets.gallery.GalleryFlowCover(context) }) {
            gallery.setAdapter(new Items());
            layout(gallery);
            gallery.setAdapter(null);
            layout(gallery);
            assertNull(gallery.getAdapter());
            // With a null adapter, the next layout leaves no children.
            assertEquals(0, gallery.getChildCount());
            gallery.setAdapter(new Items());
            layout(gallery);
            // A new adapter starts the selection again at position 0.
            assertEquals(0, gallery.getSelectedItemPosition());
        }
    }

    @Test
    public void eachGalleryFollowsItsAdapterWhenAttachedAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        android.widget.FrameLayout root = new android.widget.FrameLayout(activity);
        activity.setContentView(root);
        for (android.widget.Gallery gallery : new android.widget.Gallery[] { new GalleryFlowCover(activity),
                new com.bralavo.ui.widgets.gallery.GalleryFlowCover(activity) }) {
            // An array so the anonymous adapter reads the count the test changes later.
            int[] count = { 10 };
            Items items = new Items() {
                public int getCount() { return count[0]; }
            };
            gallery.setAdapter(items);
            root.addView(gallery, 480, 200);
            root.removeView(gallery);
            // Detached and attached again, the gallery must still follow the adapter's change
            // notices.
            root.addView(gallery, 480, 200);
            count[0] = 3;
            items.notifyDataSetChanged();
            // The count follows the adapter's new size of 3.
            assertEquals(3, gallery.getCount());
        }
    }

    @Test
    public void aTallerWallRefillsItsColumns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GalleryFlowWall wall = new GalleryFlowWall(activity);
        Items items = new Items();
        wall.setAdapter(items);
        wall.setSelection(1);
        activity.setContentView(wall, new ViewGroup.LayoutParams(480, 300));
        shadowOf(Looper.getMainLooper()).idle();
        // The new height of four cells a column shows only after the data change is announced and
        // the looper runs.
        wall.setWallHeight(4);
        items.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        // Four cells a column: the second column holds items 4 to 7.
        GalleryFlowWall.Row row = (GalleryFlowWall.Row) wall.getSelectedWrappedView();
        assertEquals(4, row.getChildCount());
        // With four cells a column the second column holds items 4 to 7, so its last cell holds
        // item 7.
        assertEquals(7, row.getCell(3).getCellView().getTag());
    }

    @Test
    public void aFlatCarouselGivesItsItemsTheirEffect() {
        GalleryFlowCarousel carousel = new GalleryFlowCarousel(context);
        // An edge angle of 0 keeps the carousel flat, so only the effect changes with distance
        // from the middle.
        carousel.setEdgeAngle(0);
        carousel.setEffectType(1);
        carousel.setEffectStrength(1);
        carousel.setAdapter(new Items());
        layout(carousel);
        class Item extends ReflectionLayout {
            Item() { super(context); }
            /**
             * The local subclass exposes the protected effect strength.
             */
            float strength() { return getEffectStrength(); }
        }
        Item item = new Item();
        // The item spans 0 to 50, so its centre of 25 is 215 px from 240; 215 / 240 is about
        // 0.896, and squared that is about 0.80.
        item.setRight(50);
        item.setBottom(50);
        carousel.applyReflectionTransform(item, new Transformation());
        // 215 px from the middle of 480: about (215 / 240)^2 of the full effect.
        assertEquals(0.8f, item.strength(), 0.01f);
    }

    @Test
    public void effectLayoutsGiveEachChildItsOwnParams() {
        View first = new Space(context);
        View second = new Space(context);
        // Each child goes into a layout of its own.
        new ViewEffectLayout(context).addView(first);
        new ViewEffectLayout(context).addView(second);
        // Widening one child must leave the other's width alone, so the two layouts must not share
        // one params object.
        first.getLayoutParams().width = 50;
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, second.getLayoutParams().width);
    }

    @Test
    public void aGreyEffectLayoutDrawsOpaqueAfterAGreyFadingOne() {
        List<Integer> alphas = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                // Records the paint alpha of each bitmap draw, one per layout.
                alphas.add(paint.getAlpha());
            }
        };
        // Type 4 then type 2, each with its reflection off and each drawn at strength 0.5.
        for (String type : new String[] { "4", "2" }) {
            ViewEffectLayout layout = new ViewEffectLayout(context, Robolectric.buildAttributeSet()
                    .addAttribute(com.bralavo.ui.res.gallery.R.attr.duxglr_withReflection, "false")
                    .addAttribute(com.bralavo.ui.res.gallery.R.attr.duxglr_viewEffect_type, type).build());
            View item = new View(context);
            layout.addView(item);
            // Bounds set directly, with no layout, give the item and its layout 50 by 50 to draw.
            item.setRight(50);
            item.setBottom(50);
            layout.setRight(50);
            layout.setBottom(50);
            layout.setEffectStrength(0.5f);
            layout.draw(canvas);
        }
        // Half faded, then grey only.
        assertEquals(Arrays.asList(127, 255), alphas);
    }

    static void assertCentred(View selected) {
        // Centred means the view's middle sits at x 240, half of 480; integer division of the
        // width rounds down.
        assertEquals(240, selected.getLeft() + selected.getWidth() / 2);
    }

    static Canvas canvas() {
        // A fresh bitmap canvas the size of the fixed layout.
        return new Canvas(Bitmap.createBitmap(480, 200, Bitmap.Config.ARGB_8888));
    }
}

/*
 * Builds each effect layout from Robolectric attribute sets that carry the library's own attrs,
 * then reads back what the getters expose and checks how far measure, layout and animation get.
 * Every test constructs its own views from the shared application context, so no view state passes
 * between tests. ReflectionLayout is measured and laid out to pin down its height arithmetic, and
 * the flipper's animation pair is sampled at a fixed time. A NullPointerException assert marks
 * where the rounded layout's layout pass stops.
 */
package com.bralavo.widget.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.bralavo.pro.FlipAnimation;

import org.alvinia.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The effect layouts, as far as the library's licence check lets them run. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * The Robolectric application, used only as a constructor argument, so every view here
     * resolves the same resources and theme.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void roundedCornersTakeTheirRadiiInOrderAndLayoutStopsAtTheCheck() {
        // A single 12px bralavo_radius fills all four corners, which the RectF read below carries
        // as 12 in every slot.
        RoundedCornerLayout layout = new RoundedCornerLayout(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bralavo_radius, "12px").build());
        RectF radii = new RectF();
        layout.getCornerRadius(radii);
        assertEquals(new RectF(12, 12, 12, 12), radii);

        // Read back as top-left, top-right, bottom-right, bottom-left.
        layout.setCornerRadius(1, 2, 3, 4);
        layout.getCornerRadius(radii);
        // Given the getter's order, setCornerRadius's first argument, 1, lands as bottom-left and
        // the other three follow clockwise from top-left.
        assertEquals(new RectF(2, 3, 4, 1), radii);

        // The layout pass itself is expected to throw NullPointerException, the point where this
        // run stops, so a change that lets layout go further must also change this assertion.
        assertThrows(NullPointerException.class, () -> layout.layout(0, 0, 10, 10));
    }

    @Test
    public void maskedLayoutReadsItsMask() {
        // The mask is given as a drawable reference, and the test only checks that it was resolved
        // into a non-null drawable.
        MaskedLayout layout = new MaskedLayout(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bralavo_maskBackground, "@drawable/bralavo_tab_strip").build());
        assertNotNull(layout.getMaskDrawable());
    }

    @Test
    public void reflectionMakesRoomBelowItsOneChild() {
        // The 0.75 ratio is what getReflectionStrength returns, the 0.5 maxRatio matches the
        // half-height reflection measured below, and the 5px minSize appears twice in that height.
        ReflectionLayout layout = new ReflectionLayout(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bralavo_minSize, "5px")
                .addAttribute(R.attr.bralavo_maxRatio, "0.5")
                .addAttribute(R.attr.bralavo_ratio, "0.75")
                .build());
        assertEquals(0.75f, layout.getReflectionStrength(), 0f);
        View item = new View(context);
        // Explicit 200x200 params give the measure below a fixed content height to add to.
        layout.addView(item, new FrameLayout.LayoutParams(200, 200));
        assertSame(item, layout.getWrappedView());
        // A second child is refused with IllegalStateException, so the layout wraps exactly one
        // view.
        assertThrows(IllegalStateException.class, () -> layout.addView(new View(context)));

        // 200 of content, 2 x 5 of floor gap and half the content's height of reflection.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Unspecified specs let the layout report its natural height: 200 + 2 * 5 + 200 * 0.5 =
        // 310.
        layout.measure(unspecified, unspecified);
        assertEquals(310, layout.getMeasuredHeight());
        layout.layout(0, 0, 200, 310);
        assertEquals(200, item.getBottom());
        // The reflection starts one 5 px gap below the child's bottom at 200, and 205 + 100 of
        // reflection leaves the second 5 px gap at the end of the 310.
        assertEquals(205, layout.getReflectionTop());

        // Turned off, it gives the room back on the next measure.
        layout.setReflected(false);
        layout.measure(unspecified, unspecified);
        // With the reflection off, only the child's 200 remains, so both the gaps and the
        // reflection height are dropped.
        assertEquals(200, layout.getMeasuredHeight());
    }

    @Test
    public void reflectionLayoutsGiveEachChildItsOwnParams() {
        View first = new View(context), second = new View(context);
        // Each child is added without params, so each ReflectionLayout creates its own, and the
        // test then changes one child's margin.
        new ReflectionLayout(context).addView(first);
        new ReflectionLayout(context).addView(second);
        ((FrameLayout.LayoutParams) first.getLayoutParams()).leftMargin = 10;
        // Had both layouts handed out one shared default params object, the 10 px margin would
        // show up here too.
        assertEquals(0, ((FrameLayout.LayoutParams) second.getLayoutParams()).leftMargin);
    }

    @Test
    public void flipperTurnsToTheNextChildInTwoHalves() {
        // The repeat mode takes the right-left flip constant as a string, and the damping of 0.5
        // and duration of 400 shape the FlipAnimation pair checked below.
        ViewFlipper3D flipper = new ViewFlipper3D(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bralavo_repeatMode, String.valueOf(ViewFlipper3D.FLIP_DIRECTION_RIGHT_LEFT))
                .addAttribute(R.attr.bralavo_damping, "0.5")
                .addAttribute(android.R.attr.duration, "400")
                .build());
        View first = new View(context), second = new View(context);
        flipper.addView(first);
        flipper.addView(second);

        // showNext moves from the first child to the second and hides the first with GONE rather
        // than INVISIBLE.
        flipper.showNext();
        assertSame(second, flipper.getCurrentView());
        assertEquals(View.GONE, first.getVisibility());
        FlipAnimation out = (FlipAnimation) flipper.getOutAnimation(), in = (FlipAnimation) flipper.getInAnimation();
        // The 400 ms duration is split into two halves: the out animation runs 200 and the in
        // animation starts at offset 200, just as the out half ends.
        assertEquals(200, out.getDuration());
        assertEquals(200, in.getStartOffset());

        // At the end of its half the old child is zoomed out to the scale, about the pivot.
        Transformation t = new Transformation();
        // Initialised for a 100x100 view in a 100x100 parent, started at 0 and sampled at 200, the
        // end of its half.
        out.initialize(100, 100, 100, 100);
        out.setStartTime(0);
        out.getTransformation(200, t);
        float[] point = {0, 100};
        t.getMatrix().mapPoints(point);
        // The bottom edge at y 100 mapping to about 50 matches the damping of 0.5 taken as the end
        // scale, and the 0.5 tolerance absorbs rounding in the mapped point.
        assertEquals(50f, point[1], 0.5f);
    }
}

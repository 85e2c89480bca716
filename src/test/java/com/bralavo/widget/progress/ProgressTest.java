/*
 * Checks that the progress controls wrap their drawables in TintDrawable or ShimmerDrawable layers
 * and carry the colours given as attributes. Layers are found by id in the bar's LayerDrawable
 * through the layer helper, so each assertion depends on the progress drawable staying layered
 * with the platform's progress ids. One test asserts that drawing a bar throws
 * NullPointerException, where an unlicensed run stops. Another drives ShimmerDrawable directly
 * with a platform ClipDrawable to pin down the bounds it hands its child.
 */
package com.bralavo.widget.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.bralavo.pro.DrawableWrapper;
import com.bralavo.pro.ShimmerDrawable;
import com.bralavo.pro.TintDrawable;

import org.alvinia.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The progress controls' colours, as far as the library's licence check lets them run. */
@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

    /**
     * Opaque ARGB colours that match the hex strings in the attribute sets, so a tint read back as
     * an int compares directly.
     */
    private static final int GREEN = 0xFF00FF00, RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Casts the bar's progress drawable to LayerDrawable, so a ClassCastException means it is no
     * longer layered, and a null result means no layer has that id.
     */
    private static Drawable layer(ProgressBar bar, int id) {
        return ((LayerDrawable) bar.getProgressDrawable()).findDrawableByLayerId(id);
    }

    @Test
    public void progressBarTintsItsLayersFromXmlAndCannotDrawUnlicensed() {
        // The platform's horizontal progress drawable supplies the layers, and the reads below
        // show base, pressed and disabled colours going to the progress layer, the secondary
        // progress layer and the indeterminate drawable in turn.
        EnhancedProgressBar bar = new EnhancedProgressBar(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.progressDrawable, "@android:drawable/progress_horizontal")
                .addAttribute(R.attr.bralavo_baseColor, "#FF00FF00")
                .addAttribute(R.attr.bralavo_pressedColor, "#FFFF0000")
                .addAttribute(R.attr.bralavo_disabledColor, "#FF0000FF")
                .addAttribute(R.attr.bralavo_animated, "false")
                .build());
        assertEquals(GREEN, ((TintDrawable) layer(bar, android.R.id.progress)).getTintColor());
        assertEquals(RED, ((TintDrawable) layer(bar, android.R.id.secondaryProgress)).getTintColor());
        assertEquals(BLUE, ((TintDrawable) bar.getIndeterminateDrawable()).getTintColor());
        // Still animatable, so the platform runs the spinner's animation through the tint.
        assertTrue(bar.getIndeterminateDrawable() instanceof Animatable);
        // The main progress layer reports itself unclipped while the secondary one stays clipped.
        assertFalse(bar.isProgressClipped());
        assertTrue(bar.isSecondaryProgressClipped());

        // setProgressColor retints the existing progress layer, so the same lookup now returns the
        // new colour.
        bar.setProgressColor(BLUE);
        assertEquals(BLUE, ((TintDrawable) layer(bar, android.R.id.progress)).getTintColor());

        // A 100x10 frame and a matching bitmap canvas let draw reach the point where it throws
        // NullPointerException.
        bar.layout(0, 0, 100, 10);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888));
        assertThrows(NullPointerException.class, () -> bar.draw(canvas));
    }

    @Test
    public void circularBarWrapsItsProgressForTheShimmer() {
        // Given only a progress drawable, the bar's progress layer comes back as a ShimmerDrawable
        // whose wrapped drawable is a DrawableWrapper.
        CircularProgressBar bar = new CircularProgressBar(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.progressDrawable, "@android:drawable/progress_horizontal")
                .build());
        ShimmerDrawable progress = (ShimmerDrawable) layer(bar, android.R.id.progress);
        assertTrue(progress.getWrappedDrawable() instanceof DrawableWrapper);
    }

    @Test
    public void unclippedProgressFillsItsShareFromItsLeftEdge() {
        // A left-gravity horizontal ClipDrawable over a solid colour, passed to the shimmer with
        // false, the unclipped case the test names.
        ClipDrawable progress = new ClipDrawable(new ColorDrawable(GREEN), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        ShimmerDrawable shimmer = new ShimmerDrawable(progress, false);
        shimmer.setBounds(100, 0, 200, 10);
        shimmer.setLevel(5000);
        // Level 5000 is half of the drawable level range of 10000, so the child gets half the 100
        // px width from the shimmer's left edge: 100 to 150, at the full height of 0 to 10.
        assertEquals(new Rect(100, 0, 150, 10), progress.getBounds());
    }

    @Test
    public void seekAndRatingBarsTakeTheirColoursFromXml() {
        // highlightColor tints the seek bar's thumb and baseColor its progress layer, while the
        // rating bar, given only a baseColor, tints its progress layer with it.
        EnhancedSeekBar seek = new EnhancedSeekBar(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bralavo_highlightColor, "#FFFF0000")
                .addAttribute(R.attr.bralavo_baseColor, "#FF00FF00")
                .build());
        assertEquals(RED, ((TintDrawable) seek.getThumb()).getTintColor());
        assertEquals(GREEN, ((TintDrawable) layer(seek, android.R.id.progress)).getTintColor());

        EnhancedRatingBar rating = new EnhancedRatingBar(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bralavo_baseColor, "#FF0000FF")
                .build());
        assertEquals(BLUE, ((TintDrawable) layer(rating, android.R.id.progress)).getTintColor());
    }
}

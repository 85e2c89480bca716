/*
 * Robolectric tests of the library's drawables, each drawing into an in-memory ARGB_8888 bitmap or
 * a Canvas subclass that records calls. The tests check the reflection drawable's sizes and how
 * its setters split the bounds, how the wrapper relays invalidation and hands on bounds, level and
 * state, and where the shadow goes. Where a draw reaches the library's licence check, the test
 * expects a NullPointerException. Draw calls with no assertion pass as long as they do not throw.
 * The tests share no state.
 */
package com.bralavo.graphics.drawable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.bralavo.pro.CheckerboardDrawable;
import com.bralavo.pro.DrawableWrapper;
import com.bralavo.pro.ShadowDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The reflection and mask drawables, as far as the library's licence check lets them run. */
@RunWith(RobolectricTestRunner.class)
public class DrawablesTest {

    @Test
    public void reflectionFitsBelowTheImageAndMasksDrawOnlyPastTheCheck() {
        // A 100 x 100 bitmap gives the image an intrinsic height of 100, the figure the
        // reflection's height is built from.
        FastBitmapDrawable image = new FastBitmapDrawable(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        ReflectionDrawable reflection = new ReflectionDrawable(image);
        // 100 of image, a quarter of it reflected and twice the gap of 2 between them.
        assertEquals(129, reflection.getIntrinsicHeight());
        // With bounds of exactly the intrinsic height, the image keeps its full 100 rows and the
        // rest goes to the gap and the reflection.
        reflection.setBounds(0, 0, 100, 129);
        assertEquals(100, image.getBounds().height());

        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 129, Bitmap.Config.ARGB_8888));
        // With no bounds and no mask, this draw returns without throwing, unlike the masked draw
        // below.
        new MaskedDrawable(new ColorDrawable(0xFF00FF00)).draw(canvas);
        MaskedDrawable masked = new MaskedDrawable(new ColorDrawable(0xFF00FF00), new ColorDrawable(0xFF000000));
        masked.setBounds(0, 0, 100, 129);
        // Once it has a mask and bounds, the masked draw stops at the licence check, as the
        // reflection's draw does on the next line.
        assertThrows(NullPointerException.class, () -> masked.draw(canvas));
        assertThrows(NullPointerException.class, () -> reflection.draw(canvas));
    }

    @Test
    public void wrapperRelaysItsDrawablesRedrawsAndHandsItsPlaceToAReplacement() {
        ColorDrawable inner = new ColorDrawable(Color.GREEN);
        // The wrapper becomes the inner drawable's callback, so the inner drawable's invalidation
        // is reported to the wrapper's callback under the wrapper.
        DrawableWrapper wrapper = new DrawableWrapper(inner);
        List<Drawable> invalidated = new ArrayList<>();
        wrapper.setCallback(new Drawable.Callback() {
            public void invalidateDrawable(Drawable who) { invalidated.add(who); }
            public void scheduleDrawable(Drawable who, Runnable what, long when) {}
            public void unscheduleDrawable(Drawable who, Runnable what) {}
        });
        inner.invalidateSelf();
        assertEquals(List.of(wrapper), invalidated);

        int[] pressed = { android.R.attr.state_pressed };
        wrapper.setBounds(0, 0, 10, 10);
        wrapper.setLevel(5);
        wrapper.setState(pressed);
        ColorDrawable fresh = new ColorDrawable(Color.RED);
        // The replacement takes the wrapper's current bounds, level and state, and the wrapper
        // becomes its callback in turn, as the asserts below show.
        wrapper.setWrappedDrawable(fresh);
        assertEquals(new Rect(0, 0, 10, 10), fresh.getBounds());
        assertEquals(5, fresh.getLevel());
        assertArrayEquals(pressed, fresh.getState());
        invalidated.clear();
        fresh.invalidateSelf();
        assertEquals(List.of(wrapper), invalidated);
    }

    @Test
    public void shadowLiesUnderTheBitmapWhereverItIsDrawn() {
        BitmapDrawable image = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // A black shadow of the 10 x 10 bitmap.
        ShadowDrawable shadow = new ShadowDrawable(image, ColorStateList.valueOf(Color.BLACK), 1);
        shadow.setBounds(20, 30, 40, 50);
        List<RectF> drawn = new ArrayList<>();
        // The canvas records where each bitmap would go instead of drawing it: the corner overload
        // as the bitmap's own size at (left, top), the rectangle overload as its destination.
        shadow.draw(new Canvas(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)) {
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight()));
            }
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) { drawn.add(new RectF(dst)); }
        });
        // The shadow, drawn first, about the middle of the bounds, where the image is drawn.
        assertEquals(30, drawn.get(0).centerX(), 0.5f);
        assertEquals(40, drawn.get(0).centerY(), 0.5f);
    }

    @Test
    public void checkerboardDrawsNothingBeforeItHasASize() {
        // No bounds are set, so the test only checks that this draw returns without throwing.
        new CheckerboardDrawable(10).draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void reflectionSettersResizeTheImageWithinTheBounds() {
        FastBitmapDrawable image = new FastBitmapDrawable(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        ReflectionDrawable reflection = new ReflectionDrawable(image);
        reflection.setBounds(0, 0, 100, 129);
        // (129 - 2 x 10) / 1.25
        reflection.setFloorGap(10);
        // (129 - 20) / 1.25 = 87.2, which comes out as 87 rows of image.
        assertEquals(87, image.getBounds().height());
        // With no reflection, the image takes the whole 129-row height of the bounds.
        reflection.setReflected(false);
        assertEquals(129, image.getBounds().height());
    }

    @Test
    public void reflectionOfASmallImageIsBuiltUpToTheCheck() {
        // A ColorDrawable has no intrinsic size, so the heights come from the bounds alone.
        ReflectionDrawable reflection = new ReflectionDrawable(new ColorDrawable(0xFF00FF00));
        // 4 of image reflects 1 row below the gap of 4.
        reflection.setBounds(0, 0, 100, 10);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888));
        // With room for a reflection, the draw reaches the licence check and throws.
        assertThrows(NullPointerException.class, () -> reflection.draw(canvas));
        // Laid out with no width, it draws the image alone.
        reflection.setBounds(0, 0, 0, 10);
        reflection.draw(canvas);
    }
}

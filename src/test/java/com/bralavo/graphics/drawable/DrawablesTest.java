package com.bralavo.graphics.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reflection and mask drawables, as far as the library's licence check lets them run. */
@RunWith(RobolectricTestRunner.class)
public class DrawablesTest {

    @Test
    public void reflectionFitsBelowTheImageAndMasksDrawOnlyPastTheCheck() {
        FastBitmapDrawable image = new FastBitmapDrawable(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        ReflectionDrawable reflection = new ReflectionDrawable(image);
        // 100 of image, a quarter of it reflected and twice the gap of 2 between them.
        assertEquals(129, reflection.getIntrinsicHeight());
        reflection.setBounds(0, 0, 100, 129);
        assertEquals(100, image.getBounds().height());

        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 129, Bitmap.Config.ARGB_8888));
        new MaskedDrawable(new ColorDrawable(0xFF00FF00)).draw(canvas);
        MaskedDrawable masked = new MaskedDrawable(new ColorDrawable(0xFF00FF00), new ColorDrawable(0xFF000000));
        masked.setBounds(0, 0, 100, 129);
        assertThrows(NullPointerException.class, () -> masked.draw(canvas));
        assertThrows(NullPointerException.class, () -> reflection.draw(canvas));
    }

    @Test
    public void reflectionSettersResizeTheImageWithinTheBounds() {
        FastBitmapDrawable image = new FastBitmapDrawable(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        ReflectionDrawable reflection = new ReflectionDrawable(image);
        reflection.setBounds(0, 0, 100, 129);
        // (129 - 2 x 10) / 1.25
        reflection.setFloorGap(10);
        assertEquals(87, image.getBounds().height());
        reflection.setReflected(false);
        assertEquals(129, image.getBounds().height());
    }

    @Test
    public void reflectionOfASmallImageIsBuiltUpToTheCheck() {
        ReflectionDrawable reflection = new ReflectionDrawable(new ColorDrawable(0xFF00FF00));
        // 4 of image reflects 1 row below the gap of 4.
        reflection.setBounds(0, 0, 100, 10);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888));
        assertThrows(NullPointerException.class, () -> reflection.draw(canvas));
        // Laid out with no width, it draws the image alone.
        reflection.setBounds(0, 0, 0, 10);
        reflection.draw(canvas);
    }
}
